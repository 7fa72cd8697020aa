// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: writes the
// request object as the envelope's body and reads the answer's first element back.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET (ASMX) services take the parameters in the method's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of the answer: its text as a SoapPrimitive, or null when there is none. */
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject answer = (SoapObject) bodyIn;
        return answer.getPropertyCount() == 0 ? null : answer.getProperty(0);
    }

    /** The request as the bytes of a SOAP envelope. */
    public String write(String xmlVersionTag) {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder();
        if (xmlVersionTag != null) {
            xml.append(xmlVersionTag);
        }
        // Always SOAP 1.2 here; ksoap2 picks the namespace from the envelope version.
        xml.append("<v:Envelope xmlns:v=\"").append(ENV_12).append("\"><v:Header />");
        xml.append("<v:Body>");
        if (dotNet) {
            xml.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
        } else {
            xml.append("<n0:").append(request.name).append(" xmlns:n0=\"").append(escape(request.namespace)).append("\">");
        }
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.propertyNames.get(i);
            Object value = request.propertyValues.get(i);
            xml.append('<').append(name).append(dotNet ? "" : " xmlns=\"\"").append('>');
            // A nested SoapObject is written as its toString text; ksoap2 writes its child
            // elements.
            xml.append(value == null ? "" : escape(value.toString()));
            xml.append("</").append(name).append('>');
        }
        xml.append(dotNet ? "</" + request.name + ">" : "</n0:" + request.name + ">");
        xml.append("</v:Body></v:Envelope>");
        return xml.toString();
    }

    /** Reads the answer envelope: the body's first element becomes bodyIn; a Fault is thrown. */
    public void parse(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("unreadable SOAP answer", e);
        }
        Element body = firstChild(document.getDocumentElement(), "Body");
        if (body == null) {
            throw new IOException("SOAP answer without a body");
        }
        Element answer = firstChild(body, null);
        if (answer == null) {
            bodyIn = null;
            return;
        }
        if ("Fault".equals(answer.getLocalName())) {
            // A plain IOException here; ksoap2 gives a SoapFault, itself an IOException.
            throw new IOException("SOAP fault: " + answer.getTextContent().trim());
        }
        SoapObject result = new SoapObject(answer.getNamespaceURI(), answer.getLocalName());
        for (Node n = answer.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                result.addProperty(n.getLocalName(), new SoapPrimitive(n.getNamespaceURI(), n.getLocalName(), n.getTextContent()));
            }
        }
        bodyIn = result;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
