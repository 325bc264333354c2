// Stand-in for the ksoap2 library (org.ksoap2.serialization), written for this project. Only the
// members the project's code uses are provided. Not the published ksoap2 source.
package org.ksoap2.serialization;

/** A text-only element of a SOAP answer; toString() gives its text. */
public class SoapPrimitive {

    private final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
