// Server stand-in (test code, not part of the app): answers the app's own server (*.example) and the
// railway booking site (https://kyfw.12306.cn/otn/..., through CONNECT, TLS ended here with a
// self-signed key made by keytool). The app reaches it only as the JVM's HTTP and HTTPS proxy
// (http(s).proxyHost/Port = 127.0.0.1 and port()). -Dstub.verbose=true prints each request served.
package com.mirazo.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StubServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String RAILWAY_HOST = "kyfw.12306.cn";
	/** The https hosts the self-signed key names: the railway site and WeChat pay. */
	private static final String TLS_HOSTS = "dns:" + RAILWAY_HOST + ",dns:api.mch.weixin.qq.com";
	private static final char[] STORE_PASS = "stubstub".toCharArray();
	private static StubServer instance;

	public final Data data;
	/** Messages the stand-in "sent" (SMS, mail), oldest first, as "to: text". */
	public final List<String> outbox = new ArrayList<String>();
	final Registry registry = new Registry();
	final Map<String, Map<String, Object>> sessions = new HashMap<String, Map<String, Object>>();
	private final boolean verbose = Boolean.getBoolean("stub.verbose");
	private final ServerSocket socket;
	private SSLContext tls;

	/** The one stand-in of this class loader, started on a free loopback port at first use. */
	public static synchronized StubServer get() throws IOException {
		if (instance == null) {
			instance = new StubServer();
		}
		return instance;
	}

	private StubServer() throws IOException {
		data = new Data();
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (true) {
				Socket s = socket.accept();
				daemon(() -> serve(s, null));
			}
		});
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** The registered area of this type (to read or change its state from a test). */
	public <T extends Area> T area(Class<T> type) {
		return type.cast(registry.areas.get(type));
	}

	/** "Sends" a message (a code by SMS, ...): printed, and kept in outbox. */
	public synchronized void send(String to, String text) {
		outbox.add(to + ": " + text);
		System.out.println("[stub] sends to " + to + ": " + text);
	}

	private interface Job {
		void run() throws Exception;
	}

	private static void daemon(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
				// connection closed
			}
		}, "stub-server");
		t.setDaemon(true);
		t.start();
	}

	/** Serves the requests of one connection; tunnelHost is the CONNECT target inside a tunnel. */
	private void serve(Socket s, String tunnelHost) throws Exception {
		try (Socket closing = s) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String head;
			while ((head = readHead(in)) != null) {
				String[] lines = head.split("\r\n");
				String[] line = lines[0].split(" ");
				Map<String, String> headers = new HashMap<String, String>();
				for (int i = 1; i < lines.length; i++) {
					int colon = lines[i].indexOf(':');
					if (colon > 0) {
						headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
					}
				}
				if (line[0].equals("CONNECT")) {
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					out.flush();
					SSLSocket t = (SSLSocket) tls().getSocketFactory().createSocket(s, null, s.getPort(), false);
					t.setUseClientMode(false);
					serve(t, line[1].split(":")[0]);
					return;
				}
				String length = headers.get("content-length");
				// Only Content-Length frames a request body here; a chunked body
				// (Transfer-Encoding: chunked), which an HTTP/1.1 server accepts, is not read, and
				// its bytes would be taken as the next request head.
				byte[] body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
				String uri = line[1];
				String host = tunnelHost != null ? tunnelHost : headers.getOrDefault("host", "");
				int scheme = uri.indexOf("://");
				if (scheme > 0) {
					int slash = uri.indexOf('/', scheme + 3);
					host = uri.substring(scheme + 3, slash < 0 ? uri.length() : slash);
					uri = slash < 0 ? "/" : uri.substring(slash);
				}
				host = host.split(":")[0];
				int q = uri.indexOf('?');
				Request r = new Request(this, line[0], host, q < 0 ? uri : uri.substring(0, q), q < 0 ? null : uri.substring(q + 1), headers, body);
				Reply reply = answer(r);
				if (verbose) {
					System.out.println("[stub] " + line[0] + " " + (tunnelHost != null ? "https://" : "http://") + host + uri + " -> " + reply.code);
				}
				// Every code but 200 gets the reason phrase "Error" here, where a real HTTP server
				// sends the code's own phrase, such as "Not Found".
				StringBuilder h = new StringBuilder("HTTP/1.1 ").append(reply.code).append(reply.code == 200 ? " OK" : " Error")
						.append("\r\nContent-Type: ").append(reply.contentType)
						.append("\r\nContent-Length: ").append(reply.body.length).append("\r\n");
				for (String[] header : reply.headers) {
					h.append(header[0]).append(": ").append(header[1]).append("\r\n");
				}
				out.write(h.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
				out.write(reply.body);
				out.flush();
				if ("close".equalsIgnoreCase(headers.get("connection"))) {
					return;
				}
			}
		}
	}

	/** Reads up to and including the blank line after the head; null at the end of the stream. */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			head.write(c);
			byte[] b = head.toByteArray();
			int n = b.length;
			if (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r' && b[n - 1] == '\n') {
				return new String(b, 0, n - 4, StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** Picks the handler by host, then by railway path, action name or help page. */
	private Reply answer(Request r) {
		Object result;
		try {
			synchronized (this) {
				if (r.host.equals(RAILWAY_HOST) && r.path.startsWith("/otn/")) {
					String path = r.path.substring(5).replaceAll("/+", "/").replaceAll("^/", "");
					Action action = registry.otn.get(path);
					result = action != null ? action.handle(r) : missing("railway path /otn/" + path);
				} else if (r.host.endsWith(".example") && r.host.startsWith("www.")) {
					result = helpPage(r.path);
				} else if (registry.pages.containsKey(r.host + r.path)) {
					result = registry.pages.get(r.host + r.path).handle(r);
				} else if (r.host.endsWith(".example")) {
					Action action = registry.actions.get(r.param("ac"));
					result = action != null ? action.handle(r) : missing("action ac=" + r.param("ac"));
				} else {
					result = missing("host " + r.host);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = Reply.json(500, Action.fail(500, "stand-in failed: " + e));
		}
		Reply reply = result instanceof Reply ? (Reply) result
				: result instanceof String ? Reply.html((String) result) : Reply.json(200, result);
		if (r.newSessionId != null) {
			reply.header("Set-Cookie", Request.SESSION_COOKIE + "=" + r.newSessionId + "; Path=/otn");
		}
		return reply;
	}

	private static Reply missing(String what) {
		System.out.println("[stub] 404: the stand-in has no " + what);
		return Reply.json(404, Action.fail(404, "the stand-in has no " + what));
	}

	/** www.*.example/help/...: a small page naming what it is, for the WebViews. */
	private static Object helpPage(String path) {
		if (!path.startsWith("/help/")) {
			return missing("page " + path);
		}
		String title = path.equals("/help/mobile") ? "常见问题" : path.startsWith("/help/exception/") ? "免责声明" : "帮助";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>" + path + "</p></body></html>";
	}

	/** TLS for the tunnelled https sites: a self-signed key for TLS_HOSTS made by keytool at first use. */
	private synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			File store = new File(System.getProperty("stub.tls", "target/stub-tls"), "stub.p12");
			if (!store.exists()) {
				store.getParentFile().mkdirs();
				File tmp = File.createTempFile("kyfw", ".p12", store.getParentFile());
				tmp.delete();
				Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
						"-alias", "kyfw", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
						"-dname", "CN=" + RAILWAY_HOST, "-ext", "SAN=" + TLS_HOSTS,
						"-storetype", "PKCS12", "-keystore", tmp.getPath(),
						"-storepass", new String(STORE_PASS), "-keypass", new String(STORE_PASS))
						.redirectErrorStream(true).start();
				String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				if (p.waitFor() != 0) {
					throw new IOException("keytool failed: " + output);
				}
				Files.move(tmp.toPath(), store.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, STORE_PASS);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, STORE_PASS);
			tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
		}
		return tls;
	}
}
