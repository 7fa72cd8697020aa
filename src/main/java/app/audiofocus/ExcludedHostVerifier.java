/*
 * Checks HTTPS host names: a null or empty host, or one that exactly matches an entry of
 * excludedHosts, is refused. Every other host is passed to the platform default verifier, which is
 * captured when the object is built.
 */
package app.audiofocus;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 啟用https
 *
 */
 
public final class ExcludedHostVerifier implements HostnameVerifier
{
    public final String[] excludedHosts;

    private final HostnameVerifier platformVerifier;

    public ExcludedHostVerifier() {
        excludedHosts = new String[]{"sample-one.example", "sample-two.example", "sample-three.example"};
        platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    }

    @Override
    public final boolean verify(String host, SSLSession trustedChain)
    {
        // An empty host is refused before any list lookup or delegation.
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        List<String> hostList = Arrays.asList(excludedHosts);
        if (hostList.contains(host)) {
            return false;
        }

        return platformVerifier != null && platformVerifier != this
                && platformVerifier.verify(host, trustedChain);
    }
}
