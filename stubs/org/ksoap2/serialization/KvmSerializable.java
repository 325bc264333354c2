// Stand-in for the ksoap2 library (org.ksoap2.serialization), written for this project. Only the
// members the project's code uses are provided. Not the published ksoap2 source.
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * An object that writes itself as a SOAP element with indexed child properties. When it is
 * written, getPropertyInfo fills in the name (and optionally type) of each property and
 * getProperty supplies its value.
 */
public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
