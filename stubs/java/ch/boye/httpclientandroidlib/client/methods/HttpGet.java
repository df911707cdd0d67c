// Stands in for the ch.boye httpclientandroidlib class client.methods.HttpGet (library not served); hands on to cz.msebera.android.httpclient.
package ch.boye.httpclientandroidlib.client.methods;

public class HttpGet extends cz.msebera.android.httpclient.client.methods.HttpGet {

	public HttpGet(String uri) {
		super(uri);
	}
}
