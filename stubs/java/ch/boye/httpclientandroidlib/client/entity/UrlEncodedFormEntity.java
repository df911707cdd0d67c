// Stands in for the ch.boye httpclientandroidlib class client.entity.UrlEncodedFormEntity (library not served); hands on to cz.msebera.android.httpclient.
package ch.boye.httpclientandroidlib.client.entity;

import ch.boye.httpclientandroidlib.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class UrlEncodedFormEntity extends cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity {

	public UrlEncodedFormEntity(List<NameValuePair> parameters, String charset) throws UnsupportedEncodingException {
		super(parameters, charset);
	}
}
