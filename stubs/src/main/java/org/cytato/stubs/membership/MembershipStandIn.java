/*
 * Stand-in for the membership service: answers GET <context>/<consumerId> with the consumer's
 * groups, innermost first, as <group><path>..</path></group>, from a properties file of
 * "consumerId = group, group, ..."; 404 for a consumer it does not know. Given "user:password",
 * it asks for HTTP basic authentication.
 */
package org.cytato.stubs.membership;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;

public class MembershipStandIn {

	public static HttpServer start(int port, String context, Properties groups, String credentials)
			throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String expected = credentials == null ? null
				: "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
		server.createContext(context, exchange -> {
			String path = exchange.getRequestURI().getPath();
			String consumerId = path.substring(path.lastIndexOf('/') + 1);
			String body = "";
			int status;
			if (expected != null && !expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				status = 401;
			} else if (!groups.containsKey(consumerId)) {
				status = 404;
			} else {
				status = 200;
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><group>");
				for (String group : groups.getProperty(consumerId).split(","))
					xml.append("<path>").append(escape(group.trim())).append("</path>");
				body = xml.append("</group>").toString();
				exchange.getResponseHeaders().set("Content-Type", "application/xml");
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Arguments: the groups file, the port, and optionally user:password. */
	public static void main(String[] args) throws Exception {
		Properties groups = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			groups.load(in);
		}
		HttpServer server = start(Integer.parseInt(args[1]), "/membership", groups, args.length > 2 ? args[2] : null);
		System.out.println("membership stand-in on http://" + server.getAddress().getHostString() + ":"
				+ server.getAddress().getPort() + "/membership");
	}
}
