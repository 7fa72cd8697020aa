// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (the SOAP client library is not served
// here): the envelope version and the request/answer bodies that the transport writes and reads.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER12 = 120;

    /** The SOAP 1.2 envelope namespace. */
    public static final String ENV_12 = "http://www.w3.org/2003/05/soap-envelope";

    public final int version;
    /** What is sent. */
    public Object bodyOut;
    /** What came back: the answer element of the body, or null. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
