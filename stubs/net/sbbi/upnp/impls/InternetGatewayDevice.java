/*
 * Discovers gateways by sending one SSDP M-SEARCH to the host and port named by the upnp.ssdp.host
 * and upnp.ssdp.port system properties, then taking each distinct location header that arrives
 * before timeout ms run out. For each location it fetches the device description and keeps the
 * first WANIPConnection or WANPPPConnection service, resolving its controlURL against URLBase or
 * else the description's own URL. getExternalIPAddress POSTs a SOAP GetExternalIPAddress request
 * there and reads NewExternalIPAddress from the reply, turning a fault's errorCode into
 * UPNPResponseException.
 */
package net.sbbi.upnp.impls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sbbi.upnp.devices.UPNPRootDevice;
import net.sbbi.upnp.messages.UPNPResponseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stand-in for the sbbi UPnP library's InternetGatewayDevice: not the real library.
 * Finds gateways with an SSDP M-SEARCH sent to the system properties upnp.ssdp.host (default
 * 239.255.255.250) and upnp.ssdp.port (default 1900), reads each answer's device description
 * and asks its WAN connection service for the external address over SOAP.
 */
public class InternetGatewayDevice {

	private static final String ST = "urn:schemas-upnp-org:device:InternetGatewayDevice:1";

	private UPNPRootDevice root;
	private String serviceType;
	private URL controlURL;

	private InternetGatewayDevice(UPNPRootDevice root, String serviceType, URL controlURL) {
		this.root = root;
		this.serviceType = serviceType;
		this.controlURL = controlURL;
	}

	/** Gateways that answered within timeout ms, or null when none did. */
	public static InternetGatewayDevice[] getDevices(int timeout) throws IOException {
		String host = System.getProperty("upnp.ssdp.host", "239.255.255.250");
		int port = Integer.parseInt(System.getProperty("upnp.ssdp.port", "1900"));
		byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: " + host + ":" + port + "\r\nST: " + ST
				+ "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\n\r\n").getBytes("UTF-8");
		List<String> locations = new ArrayList<String>();
		List<InternetGatewayDevice> found = new ArrayList<InternetGatewayDevice>();
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.send(new DatagramPacket(search, search.length, InetAddress.getByName(host), port));
			long end = System.currentTimeMillis() + timeout;
			byte[] buf = new byte[2048];
			for (long left; (left = end - System.currentTimeMillis()) > 0;) {
				socket.setSoTimeout((int) left);
				DatagramPacket answer = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(answer);
				} catch (SocketTimeoutException e) {
					break;
				}
				for (String line : new String(buf, 0, answer.getLength(), "UTF-8").split("\r\n")) {
					if (line.toLowerCase().startsWith("location:")) {
						String location = line.substring(9).trim();
						if (!locations.contains(location)) {
							locations.add(location);
							try {
								InternetGatewayDevice igd = describe(new URL(location));
								if (igd != null) {
									found.add(igd);
								}
							} catch (IOException e) {
								// a gateway whose description can't be read is skipped
							}
						}
					}
				}
			}
		} finally {
			socket.close();
		}
		return found.isEmpty() ? null : found.toArray(new InternetGatewayDevice[found.size()]);
	}

	/** Reads the device description; null when it has no WANIPConnection or WANPPPConnection service. */
	private static InternetGatewayDevice describe(URL location) throws IOException {
		Document doc = parse(location.openStream());
		String base = text(doc.getDocumentElement(), "URLBase");
		URL baseURL = base == null ? location : new URL(base);
		NodeList services = doc.getElementsByTagName("service");
		for (int i = 0; i < services.getLength(); i++) {
			Element service = (Element) services.item(i);
			String type = text(service, "serviceType");
			if (type != null && (type.contains(":WANIPConnection:") || type.contains(":WANPPPConnection:"))) {
				Element device = (Element) doc.getElementsByTagName("device").item(0);
				UPNPRootDevice root = new UPNPRootDevice(childText(device, "modelName"), childText(device, "manufacturer"),
						childText(device, "modelNumber"), childText(device, "manufacturerURL"));
				return new InternetGatewayDevice(root, type, new URL(baseURL, text(service, "controlURL")));
			}
		}
		return null;
	}

	private static Document parse(InputStream in) throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	/** Text of the first element named tag below e (in document order), or null. */
	private static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
	}

	/** Text of e's own child element named tag (not a deeper one), or null. */
	private static String childText(Element e, String tag) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tag.equals(((Element) n).getTagName())) {
				return n.getTextContent().trim();
			}
		}
		return null;
	}

	public UPNPRootDevice getIGDRootDevice() {
		return root;
	}

	/** Calls GetExternalIPAddress; a SOAP fault becomes UPNPResponseException. */
	public String getExternalIPAddress() throws UPNPResponseException, IOException {
		byte[] body = ("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:GetExternalIPAddress xmlns:u=\""
				+ serviceType + "\"/></s:Body></s:Envelope>").getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) controlURL.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
		conn.setRequestProperty("SOAPAction", "\"" + serviceType + "#GetExternalIPAddress\"");
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		int code = conn.getResponseCode();
		InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
		if (in == null) {
			throw new IOException("HTTP " + code);
		}
		Element env = parse(in).getDocumentElement();
		conn.disconnect();
		if (code != 200) {
			String error = text(env, "errorCode");
			if (error == null) {
				throw new IOException("HTTP " + code);
			}
			throw new UPNPResponseException(Integer.parseInt(error), text(env, "errorDescription"));
		}
		return text(env, "NewExternalIPAddress");
	}
}
