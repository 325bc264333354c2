/*
 * Lets kSOAP2 serialize a list of strings as a SOAP array: each element is exposed as a
 * string-typed property named anyType, and values set during parsing are appended as their
 * toString text.
 */
package com.pelnerel.trackitassessment.utilities;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The type String array serializer.
 */
public class StringArraySerializer extends Vector<String> implements KvmSerializable {

	@Override
	public Object getProperty(int index) {
		return this.get(index);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo propertyInfo) {
		propertyInfo.name = "anyType";
		propertyInfo.type = PropertyInfo.STRING_CLASS;
	}

	@Override
	public void setProperty(int index, Object value) {
		this.add(value.toString());
	}

	@Override
	public int getPropertyCount() {
		return this.size();
	}

}
