// Stand-in for ksoap2-android (not served by any registry here): a small working SOAP 1.1 client with only the members this app calls.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/** Base of the envelopes the transport can send; only SOAP 1.1 is supported. */
public abstract class SoapEnvelope {
    public static final int VER11 = 11;

    protected SoapEnvelope(int version) {
        if (version != VER11) {
            throw new IllegalArgumentException("Only SOAP 1.1 (VER11) is supported, got " + version);
        }
    }

    /** Builds the full request document (UTF-8 bytes). Used by the transport. */
    public abstract byte[] createRequest() throws IOException;

    /** Reads a response document; throws SoapFault if the body holds a soap:Fault. Used by the transport. */
    public abstract void parseResponse(InputStream in) throws IOException, XmlPullParserException;
}
