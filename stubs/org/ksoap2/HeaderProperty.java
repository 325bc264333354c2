// Stand-in for the ksoap2 library (org.ksoap2), written for this project. Only the members the
// project's code uses are provided. Not the published ksoap2 source.
package org.ksoap2;

/** One HTTP header (name and value), sent with a request or read from a response. */
public class HeaderProperty {

    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
