/*
 * Stand-in for the EVN electricity-bill web service, which can't be had here (see stubs/ in the
 * README). The JDK's HTTP(S) server and XML parser alone. It serves SOAP 1.1 at the address that
 * EVN_SOAP_ADDRESS of res/raw/emobile gives (over TLS, with the javax.net.ssl.keyStore key, for an
 * https address), with its customers and bills from evn-data.txt, kept in memory while it runs:
 *   GetHoadon(MaKH): the customer's unpaid bills, as a .NET data set (schema, then a diffgram
 *     whose one child holds a Table row per bill: SOTIEN, MOTA, MAHD, MAKH, TENKH, DIACHI).
 *   ThanhtoanHDTD(MaKH, TenKH, Hoadon, amount, Phone, ClientID, password): "000" for a bill it
 *     doesn't know (or already paid), "200" for a wrong password, "201" for an amount that is not
 *     the bill's, "111" when it pays the bill.
 *
 * Start: java -Djavax.net.ssl.keyStore=target/evn-tls.p12 -Djavax.net.ssl.keyStorePassword=evn-tls
 *   stubs/servers/evn/EvnService.java [res/raw/emobile] [evn-data.txt]
 */
package evn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EvnService {
	private final Path dataFile;
	private final URI address;
	/** code -> {password, name, address} */
	private final Map<String, String[]> customers = new HashMap<>();
	/** {customer, number, amount, month, paid} */
	private final List<String[]> bills = new ArrayList<>();
	private HttpServer server;

	public EvnService(Path configFile, Path dataFile) throws IOException {
		Properties config = new Properties();
		try (InputStream in = Files.newInputStream(configFile)) {
			config.load(in);
		}
		address = URI.create(config.getProperty("EVN_SOAP_ADDRESS"));
		this.dataFile = dataFile;
		reset();
	}

	/** Reloads the data file, so every bill is as it was at the start. */
	public synchronized void reset() throws IOException {
		customers.clear();
		bills.clear();
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals("customer")) customers.put(f[1], new String[] {f[2], f[3], f[4]});
			if (f[0].equals("bill")) bills.add(new String[] {f[1], f[2], f[3], f[4], f[5]});
		}
	}

	public EvnService start() throws IOException {
		InetSocketAddress at = new InetSocketAddress(address.getHost(), address.getPort());
		if (address.getScheme().equals("https")) {
			// TLS with the key of the javax.net.ssl.keyStore system property
			HttpsServer tls = HttpsServer.create(at, 0);
			try {
				tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
			server = tls;
		} else {
			server = HttpServer.create(at, 0);
		}
		server.createContext(address.getPath(), this::exchange);
		server.start();
		return this;
	}

	private void exchange(HttpExchange ex) throws IOException {
		int status = 200;
		String body;
		try {
			Element request = first(first(parse(ex.getRequestBody()).getDocumentElement(), "Body"), null);
			String method = request.getLocalName();
			String action = ex.getRequestHeaders().getFirst("SOAPAction");
			if (action == null || !action.replace("\"", "").endsWith(method)) throw new IllegalArgumentException("SOAPAction");
			String result = method.equals("GetHoadon") ? getHoadon(param(request, "MaKH"))
					: method.equals("ThanhtoanHDTD") ? escape(pay(request)) : null;
			if (result == null) throw new IllegalArgumentException("Unknown method " + method);
			body = "<" + method + "Response xmlns=\"" + request.getNamespaceURI() + "\"><" + method + "Result>"
					+ result + "</" + method + "Result></" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private synchronized String getHoadon(String code) {
		StringBuilder rows = new StringBuilder();
		String[] customer = customers.get(code);
		for (String[] b : bills) {
			if (customer != null && b[0].equals(code) && b[4].equals("no")) {
				rows.append("<Table><SOTIEN>").append(b[2]).append("</SOTIEN><MOTA>").append(escape(b[3]))
						.append("</MOTA><MAHD>").append(b[1]).append("</MAHD><MAKH>").append(code)
						.append("</MAKH><TENKH>").append(escape(customer[1])).append("</TENKH><DIACHI>")
						.append(escape(customer[2])).append("</DIACHI></Table>");
			}
		}
		return "<schema/><diffgram>" + (rows.length() == 0 ? "" : "<NewDataSet>" + rows + "</NewDataSet>") + "</diffgram>";
	}

	private synchronized String pay(Element request) {
		String code = param(request, "MaKH");
		for (String[] b : bills) {
			if (b[0].equals(code) && b[1].equals(param(request, "Hoadon")) && b[4].equals("no")) {
				if (!customers.get(code)[0].equals(param(request, "password"))) return "200";
				if (Double.parseDouble(param(request, "amount")) != Double.parseDouble(b[2])) return "201";
				b[4] = "yes";
				return "111";
			}
		}
		return "000";
	}

	private static String param(Element request, String name) {
		Element e = first(request, name);
		return e == null ? "" : e.getTextContent().trim();
	}

	private static Element first(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
		}
		return null;
	}

	private static org.w3c.dom.Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(in);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws Exception {
		Path config = Path.of(args.length > 0 ? args[0] : "res/raw/emobile");
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/servers/evn/evn-data.txt");
		EvnService service = new EvnService(config, data).start();
		System.out.println("EVN service stand-in on " + service.address);
		Thread.currentThread().join();
	}
}
