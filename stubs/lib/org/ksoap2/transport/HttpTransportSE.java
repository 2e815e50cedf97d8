// Stand-in for ksoap2-android (not served by any registry here): a small working SOAP 1.1 client with only the members this app calls.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/** Posts a SOAP 1.1 envelope to a URL over HttpURLConnection. */
public class HttpTransportSE {
    private static final int TIMEOUT_MS = 20000;

    private final String url;

    /** Accepted for compatibility; this stand-in keeps no request/response dumps. */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.createRequest();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setFixedLengthStreamingMode(request.length);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(request);
            } finally {
                out.close();
            }

            int status = connection.getResponseCode();
            byte[] body = readAll(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (status == HttpURLConnection.HTTP_OK) {
                envelope.parseResponse(new ByteArrayInputStream(body));
            } else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                // A 500 normally carries a soap:Fault, which parseResponse throws as SoapFault.
                try {
                    envelope.parseResponse(new ByteArrayInputStream(body));
                } catch (XmlPullParserException e) {
                    // not a SOAP document; fall through to the plain HTTP error
                }
                throw new IOException("The server answered HTTP " + status);
            } else {
                throw new IOException("The server answered HTTP " + status);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in == null) {
            return bytes.toByteArray();
        }
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }
}
