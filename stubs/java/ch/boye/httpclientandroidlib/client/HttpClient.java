// Stands in for the ch.boye httpclientandroidlib class client.HttpClient (library not served); hands on to cz.msebera.android.httpclient.
package ch.boye.httpclientandroidlib.client;

import ch.boye.httpclientandroidlib.HttpResponse;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;

public interface HttpClient {

	HttpParams getParams();

	HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException;
}
