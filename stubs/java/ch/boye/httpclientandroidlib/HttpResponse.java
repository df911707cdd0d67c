// Stands in for the ch.boye httpclientandroidlib class HttpResponse (library not served); hands on to cz.msebera.android.httpclient.
package ch.boye.httpclientandroidlib;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.StatusLine;

public class HttpResponse {
	private final cz.msebera.android.httpclient.HttpResponse target;

	public HttpResponse(cz.msebera.android.httpclient.HttpResponse target) {
		this.target = target;
	}

	public StatusLine getStatusLine() {
		return target.getStatusLine();
	}

	public HttpEntity getEntity() {
		return target.getEntity();
	}
}
