// Stands in for the ch.boye httpclientandroidlib class message.BasicNameValuePair (library not served); hands on to cz.msebera.android.httpclient.
package ch.boye.httpclientandroidlib.message;

import ch.boye.httpclientandroidlib.NameValuePair;

public class BasicNameValuePair extends cz.msebera.android.httpclient.message.BasicNameValuePair implements NameValuePair {

	public BasicNameValuePair(String name, String value) {
		super(name, value);
	}
}
