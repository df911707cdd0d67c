// Stands in for the ch.boye httpclientandroidlib class util.EntityUtils (library not served); hands on to cz.msebera.android.httpclient.
package ch.boye.httpclientandroidlib.util;

import cz.msebera.android.httpclient.HttpEntity;

import java.io.IOException;

public final class EntityUtils {

	private EntityUtils() {
	}

	// the entity's text in the charset of its content type (ISO-8859-1 when unknown)
	public static String toString(HttpEntity entity) throws IOException {
		return cz.msebera.android.httpclient.util.EntityUtils.toString(entity);
	}
}
