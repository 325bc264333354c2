// Stand-in for the ksoap2 library (org.ksoap2), written for this project. Only the members the
// project's code uses are provided. Not the published ksoap2 source.
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP Fault returned by the server. It is an IOException, so callers that handle
 * IOException from a SOAP call also handle faults. The message is the server's faultstring.
 */
public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultcode == null ? faultstring : faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
