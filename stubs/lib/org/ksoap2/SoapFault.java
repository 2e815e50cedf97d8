// Stand-in for ksoap2-android (not served by any registry here): a small working SOAP 1.1 client with only the members this app calls.
package org.ksoap2;

import java.io.IOException;

/** A soap:Fault returned by the server. */
public class SoapFault extends IOException {
    private static final long serialVersionUID = 1L;

    public SoapFault(String faultcode, String faultstring) {
        super("The server answered with a fault: " + faultstring + " (" + faultcode + ")");
    }
}
