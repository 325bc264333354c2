// Stand-in for the ksoap2 library (org.ksoap2.serialization), written for this project. Only the
// members the project's code uses are provided. Not the published ksoap2 source.
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/** The XML attributes read with an element of a SOAP answer. */
public class AttributeContainer {

    private final Map<String, Object> attributes = new LinkedHashMap<>();

    /** Returns the attribute's value; throws RuntimeException if there is no such attribute. */
    public Object getAttribute(String name) {
        if (!attributes.containsKey(name)) {
            throw new RuntimeException("illegal attribute: " + name);
        }
        return attributes.get(name);
    }

    /** Returns the attribute's value as a string; throws RuntimeException if it is absent. */
    public String getAttributeAsString(String name) {
        return String.valueOf(getAttribute(name));
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }

    void addAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
