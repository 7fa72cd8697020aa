// Stand-in for ksoap2-android's org.ksoap2.transport.ServiceConnection: the connection a
// transport sends its envelope over.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ServiceConnection {
    void connect() throws IOException;

    void setRequestProperty(String name, String value) throws IOException;

    OutputStream openOutputStream() throws IOException;

    InputStream openInputStream() throws IOException;

    void disconnect() throws IOException;
}
