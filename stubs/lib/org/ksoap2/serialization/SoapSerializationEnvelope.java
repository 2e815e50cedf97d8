// Stand-in for ksoap2-android (not served by any registry here): a small working SOAP 1.1 client with only the members this app calls.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** Writes a SoapObject as a SOAP 1.1 request and reads back the first result value of the response. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** Set by the app; the request is always written as .NET services expect, properties in the method's namespace. */
    public boolean dotNet;

    private Object bodyOut;
    private String result;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The text of the first element inside the response element, or null if there was none. */
    public Object getResponse() throws SoapFault {
        return result;
    }

    @Override
    public byte[] createRequest() throws IOException {
        if (!(bodyOut instanceof SoapObject)) {
            throw new IOException("No SoapObject set with setOutputSoapObject");
        }
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsi=\"").append(XSI).append("\">");
        xml.append("<soap:Body>");
        // The method's namespace is the default one, so the properties are in it too.
        xml.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
        for (int i = 0; i < request.propertyNames.size(); i++) {
            String name = request.propertyNames.get(i);
            Object value = request.propertyValues.get(i);
            if (value == null) {
                xml.append('<').append(name).append(" xsi:nil=\"true\"/>");
            } else {
                xml.append('<').append(name).append('>').append(escape(value.toString()));
                xml.append("</").append(name).append('>');
            }
        }
        xml.append("</").append(request.name).append('>');
        xml.append("</soap:Body></soap:Envelope>");
        return xml.toString().getBytes("UTF-8");
    }

    @Override
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        result = null;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);

        if (nextElement(parser) != XmlPullParser.START_TAG || !isEnv(parser, "Envelope")) {
            throw new XmlPullParserException("Expected soap:Envelope", parser, null);
        }
        // Find soap:Body among the Envelope's children (a soap:Header may come first).
        while (true) {
            if (nextElement(parser) != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No soap:Body in response", parser, null);
            }
            if (isEnv(parser, "Body")) {
                break;
            }
            skipElement(parser);
        }
        if (nextElement(parser) != XmlPullParser.START_TAG) {
            return; // empty body
        }
        if (isEnv(parser, "Fault")) {
            String code = null;
            String text = null;
            while (nextElement(parser) == XmlPullParser.START_TAG) {
                String child = parser.getName();
                if ("faultcode".equals(child)) {
                    code = readText(parser);
                } else if ("faultstring".equals(child)) {
                    text = readText(parser);
                } else {
                    skipElement(parser);
                }
            }
            throw new SoapFault(code, text);
        }
        // Inside the response element (e.g. MResponse) the first child is the result (MResult).
        if (nextElement(parser) == XmlPullParser.START_TAG) {
            boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
            String text = readText(parser);
            result = nil ? null : text;
        }
    }

    private static boolean isEnv(XmlPullParser parser, String name) {
        return ENV.equals(parser.getNamespace()) && name.equals(parser.getName());
    }

    /** Moves to the next start or end tag, skipping text, comments and the like. */
    private static int nextElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int event;
        do {
            event = parser.next();
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG
                && event != XmlPullParser.END_DOCUMENT);
        return event;
    }

    /** Reads all text inside the current element (nested tags dropped) and moves to its end tag. */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
        return text.toString();
    }

    private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        readText(parser);
    }

    private static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\r': out.append("&#13;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
