/*
 * Stand-in for the ksoap2 library (not served by Maven Central): only the members this app calls.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;

/** Holds the request object on the way out and the parsed body on the way back. */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET services want the request's children in the method's namespace. */
	public boolean dotNet;

	public Object bodyOut;
	/** The body's first element, the method's response (set by the transport). */
	public Object bodyIn;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** Answers are read as SoapObject trees and text, so no type is mapped to a class. */
	public void addMapping(String namespace, String name, Class<?> clazz) {
	}

	/** The first child of the response element, or null when it has none. */
	public Object getResponse() throws IOException {
		if (!(bodyIn instanceof SoapObject)) {
			throw new IOException("no SOAP response");
		}
		SoapObject response = (SoapObject) bodyIn;
		return response.getPropertyCount() == 0 ? null : response.getProperty(0);
	}
}
