// Stand-in for ksoap2-android's org.ksoap2.transport.HttpsTransportSE: sends a SOAP envelope
// over HTTPS and reads the answer into it.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class HttpsTransportSE {
    private final String host;
    private final int port;
    private final String file;
    private final int timeout;
    private String xmlVersionTag = "";
    private HttpsServiceConnectionSE connection;

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        this.host = host;
        this.port = port;
        this.file = file;
        this.timeout = timeout;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    /** The connection the next call uses; it is opened here and may be set up before the call. */
    public ServiceConnection getServiceConnection() throws IOException {
        if (connection == null) {
            connection = new HttpsServiceConnectionSE(host, port, file, timeout);
        }
        return connection;
    }

    /**
     * Every envelope gets SOAP 1.2 headers; ksoap2 sends text/xml and SOAPAction for 1.1.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
        byte[] request = soap.write(xmlVersionTag).getBytes(StandardCharsets.UTF_8);
        ServiceConnection conn = getServiceConnection();
        connection = null;
        try {
            // SOAP 1.2 carries the action in the content type.
            conn.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
            conn.setRequestProperty("Content-Length", String.valueOf(request.length));
            conn.connect();
            try (OutputStream out = conn.openOutputStream()) {
                out.write(request);
            }
            try (InputStream in = conn.openInputStream()) {
                soap.parse(in);
            }
        } finally {
            conn.disconnect();
        }
    }
}
