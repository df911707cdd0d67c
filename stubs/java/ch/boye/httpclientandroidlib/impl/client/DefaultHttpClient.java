// Stands in for the ch.boye httpclientandroidlib class impl.client.DefaultHttpClient (library not served); hands on to cz.msebera.android.httpclient.
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;

public class DefaultHttpClient implements HttpClient {
	private final cz.msebera.android.httpclient.impl.client.DefaultHttpClient target =
			new cz.msebera.android.httpclient.impl.client.DefaultHttpClient();

	// the timeouts "http.connection.timeout" / "http.socket.timeout" are read from here
	@Override
	public HttpParams getParams() {
		return target.getParams();
	}

	@Override
	public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
		try {
			return new HttpResponse(target.execute(request));
		} catch (cz.msebera.android.httpclient.client.ClientProtocolException e) {
			throw new ClientProtocolException(e.getMessage(), e);
		}
	}
}
