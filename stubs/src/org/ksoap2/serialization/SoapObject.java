/*
 * Stand-in for the ksoap2 library (not served by Maven Central): only the members this app calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * A SOAP element with named children, in document order: a child that has children (or is empty)
 * is a SoapObject, a child with text is that text.
 */
public class SoapObject {
	final String namespace;
	final String name;
	final ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public PropertyInfo getPropertyInfo(int index) {
		return properties.get(index);
	}

	public void addProperty(PropertyInfo info) {
		properties.add(info);
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	/** The first child of that name; a missing name throws, as the library does. */
	public Object getProperty(String name) {
		for (PropertyInfo info : properties) {
			if (info.name.equals(name)) {
				return info.value;
			}
		}
		throw new RuntimeException("illegal property: " + name);
	}

	public int getPropertyCount() {
		return properties.size();
	}
}
