// Stands in for the ch.boye httpclientandroidlib class client.ClientProtocolException (library not served); hands on to cz.msebera.android.httpclient.
package ch.boye.httpclientandroidlib.client;

import java.io.IOException;

public class ClientProtocolException extends IOException {

	public ClientProtocolException(String message, Throwable cause) {
		super(message, cause);
	}
}
