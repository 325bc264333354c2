// Stand-in for the ksoap2 library (org.ksoap2.serialization), written for this project. Only the
// members the project's code uses are provided. Not the published ksoap2 source.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An element with ordered, named child properties: the request body a caller builds, or an
 * element with child elements (or an empty element) read from an answer. Objects read from an
 * answer are named "anyType", so an empty element prints as "anyType{}".
 */
public class SoapObject extends AttributeContainer {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    public Object getProperty(int index) {
        return properties.get(index).value();
    }

    /** Returns the first property with this name; throws RuntimeException if there is none. */
    public Object getProperty(String name) {
        PropertyInfo property = find(name);
        if (property == null) {
            throw new RuntimeException("illegal property: " + name);
        }
        return property.value();
    }

    public String getPropertyAsString(int index) {
        return String.valueOf(getProperty(index));
    }

    public String getPropertyAsString(String name) {
        return String.valueOf(getProperty(name));
    }

    public boolean hasProperty(String name) {
        return find(name) != null;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    String namespace() {
        return namespace;
    }

    String name() {
        return name;
    }

    PropertyInfo propertyInfo(int index) {
        return properties.get(index);
    }

    private PropertyInfo find(String name) {
        for (PropertyInfo property : properties) {
            if (name.equals(property.name)) {
                return property;
            }
        }
        return null;
    }

    /** Prints as name{prop=value; prop=value; }. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder().append(name).append('{');
        for (PropertyInfo property : properties) {
            text.append(property.name).append('=').append(property.value()).append("; ");
        }
        return text.append('}').toString();
    }
}
