// Stand-in for ksoap2-android's org.ksoap2.transport.HttpsServiceConnectionSE: an HTTPS
// connection (HttpsURLConnection) to host:port/file (or to the host:port given as host), POSTing the envelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpsServiceConnectionSE implements ServiceConnection {
    private final HttpsURLConnection connection;

    public HttpsServiceConnectionSE(String host, int port, String file, int timeout) throws IOException {
        // A host given as host:port (R.string.radioserviceHost, the stand-in server) keeps its own port.
        connection = (HttpsURLConnection) (host.contains(":") ? new URL("https://" + host + file) : new URL("https", host, port, file)).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
    }

    public void setSSLSocketFactory(SSLSocketFactory sf) {
        connection.setSSLSocketFactory(sf);
    }

    @Override
    public void connect() throws IOException {
        connection.connect();
    }

    @Override
    public void setRequestProperty(String name, String value) {
        connection.setRequestProperty(name, value);
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    /** The answer; a SOAP fault comes with an error status, so the error stream is read then. */
    @Override
    public InputStream openInputStream() throws IOException {
        int status = connection.getResponseCode();
        if (status >= 400 && connection.getErrorStream() != null) {
            return connection.getErrorStream();
        }
        return connection.getInputStream();
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }
}
