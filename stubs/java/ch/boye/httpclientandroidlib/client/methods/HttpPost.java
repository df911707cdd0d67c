// Stands in for the ch.boye httpclientandroidlib class client.methods.HttpPost (library not served); hands on to cz.msebera.android.httpclient.
package ch.boye.httpclientandroidlib.client.methods;

public class HttpPost extends cz.msebera.android.httpclient.client.methods.HttpPost {

	public HttpPost(String uri) {
		super(uri);
	}
}
