// Stands in for the ch.boye httpclientandroidlib class entity.StringEntity (library not served); hands on to cz.msebera.android.httpclient.
package ch.boye.httpclientandroidlib.entity;

public class StringEntity extends cz.msebera.android.httpclient.entity.StringEntity {

	public StringEntity(String text, String charset) {
		super(text, charset);
	}
}
