// Stands in for the ch.boye httpclientandroidlib class NameValuePair (library not served); hands on to cz.msebera.android.httpclient.
package ch.boye.httpclientandroidlib;

public interface NameValuePair extends cz.msebera.android.httpclient.NameValuePair {
}
