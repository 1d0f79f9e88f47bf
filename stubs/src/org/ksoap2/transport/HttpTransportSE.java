/*
 * Stand-in for the ksoap2 library (not served by Maven Central): only the members this app calls.
 * call() POSTs a SOAP 1.1 envelope and parses the answer's body into SoapObject trees.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Sends the request SoapObject in bodyOut as a hand-built SOAP 1.1 POST, then parses the answer,
 * finds the Body's first element and stores it in bodyIn as a tree of SoapObjects and strings.
 */
public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] request = write(envelope).getBytes(StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(request);
		}
		int status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		Element body = null;
		try {
			Document doc = parse(in);
			body = first(doc.getDocumentElement(), "Body");
		} catch (Exception e) {
			if (status < 400) throw new IOException("bad SOAP answer: " + e.getMessage());
		}
		Element response = body == null ? null : first(body, null);
		if (response != null && "Fault".equals(response.getLocalName())) {
			throw new IOException("SOAP fault: " + response.getTextContent().trim());
		}
		if (status >= 400 || response == null) {
			throw new IOException("HTTP " + status);
		}
		envelope.bodyIn = read(response);
	}

	static String write(SoapSerializationEnvelope envelope) {
		SoapObject request = (SoapObject) envelope.bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(SoapEnvelope.ENV).append("\"><soap:Body>");
		String name = request.getName();
		xml.append('<').append(name).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
		String childNs = envelope.dotNet ? "" : " xmlns=\"\"";
		for (int i = 0; i < request.getPropertyCount(); i++) {
			PropertyInfo info = request.getPropertyInfo(i);
			xml.append('<').append(info.name).append(childNs).append('>');
			if (info.value != null) xml.append(escape(String.valueOf(info.value)));
			xml.append("</").append(info.name).append('>');
		}
		xml.append("</").append(name).append("></soap:Body></soap:Envelope>");
		return xml.toString();
	}

	/** An element with child elements, or with no text, becomes a SoapObject; one with text, its text. */
	static Object read(Element element) {
		Element child = first(element, null);
		String text = element.getTextContent();
		// A text-only element comes back here as a plain String, whereas ksoap2 wraps it in a
		// SoapPrimitive.
		if (child == null && !text.trim().isEmpty()) return text;
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				PropertyInfo info = new PropertyInfo();
				info.setName(n.getLocalName());
				info.setValue(read((Element) n));
				object.addProperty(info);
			}
		}
		return object;
	}

	static Element first(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(in);
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
