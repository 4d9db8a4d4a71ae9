package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in backend written for this project: a small raw-socket HTTP/1.1 server on a loopback port that
 * answers the app's {@code /interface.php?action=NAME} calls (state and answers in {@link Store}, seeded from
 * /backend/seed.json), serves uploaded images back, and answers any other GET with a generated PNG (image
 * paths) or a small HTML page. start() makes it the JVM's HTTP proxy, so every host the app names
 * (licai.example, api.example, ...) reaches it without touching the app's URLs; https
 * arrives as CONNECT and is served over TLS with a keystore made by keytool and trusted by the JVM.
 * Every response closes its connection.
 */
public final class Backend {

	private static final String PASSWORD = "changeit";
	private static Backend running;

	private final Store store = new Store();
	/** Bodies that answer the next call of an action instead of the store (answerNext). */
	private final Map<String, String> next = new HashMap<>();
	private final Map<String, String> answers = new ConcurrentHashMap<>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final ServerSocket server;
	private final SSLContext tls;
	private final Set<String> cleartext = ConcurrentHashMap.newKeySet();

	private Backend(int port) throws Exception {
		tls = tls();
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::acceptLoop, "backend-accept");
		accept.setDaemon(true);
		accept.start();
	}

	/** Starts the server on a free port, or returns the running one; either way makes it the JVM's proxy. */
	public static Backend start() {
		return start(0);
	}

	/** As start(), on the given port (0 = a free one) when nothing runs yet. */
	public static synchronized Backend start(int port) {
		if (running == null) {
			try {
				running = new Backend(port);
			} catch (Exception e) {
				throw new IllegalStateException("backend did not start", e);
			}
		}
		String p = String.valueOf(running.server.getLocalPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", p);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", p);
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("http.keepAlive", "false");
		return running;
	}

	/** Stops the server and takes the proxy settings away again. */
	public static synchronized void stop() {
		if (running == null) return;
		try {
			running.server.close();
		} catch (IOException ignored) {
		}
		running = null;
		for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "http.nonProxyHosts"}) {
			System.clearProperty(key);
		}
	}

	/** The port of the running server. */
	public static synchronized int port() {
		return running.server.getLocalPort();
	}

	/** The last verification code that action verify handed out for the phone, or null. */
	public static synchronized String verifyCode(String phone) {
		return running == null ? null : running.store.verifyCode(phone);
	}

	/** Whether the running server got the action over plain HTTP rather than TLS. */
	public static synchronized boolean cleartext(String action) {
		return running.cleartext.contains(action);
	}

	/** Publishes a release on the running server: andriodappup and up compare the app's version with it. */
	public static synchronized void release(String versionName, int versionCode) {
		running.store.release(versionName, versionCode);
	}

	/** The next call of the action is answered with this body (empty or not JSON, as a broken server may), once. */
	public static synchronized void answerNext(String action, String body) {
		synchronized (running.next) {
			running.next.put(action, body);
		}
	}

	/** From now on the action answers with this JSON text as it stands (an error object, say); null gives it its own answer again. */
	public static synchronized void answer(String action, String json) {
		if (json == null) running.answers.remove(action);
		else running.answers.put(action, json);
	}

	/** By-hand start: {@code java backend.Backend [port]} (default 8808); runs until killed. */
	public static void main(String[] args) throws InterruptedException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8808);
		System.out.println("backend: HTTP proxy and server on 127.0.0.1:" + port()
				+ ", e.g. curl -x 127.0.0.1:" + port() + " -d 'jsonstr={}' 'http://api.example/interface.php?action=get_carousels'");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- TLS

	/**
	 * The server's TLS context. The key pair (SAN: the app's https hosts, localhost, 127.0.0.1) is made once by keytool
	 * into target/ (or the temp dir); its certificate goes into a trust store that the JVM is told to use, and
	 * HttpsURLConnection's default factory trusts it too, in case the JVM's default SSLContext already exists.
	 */
	private static SSLContext tls() throws Exception {
		File dir = new File("target").isDirectory() ? new File("target") : new File(System.getProperty("java.io.tmpdir"));
		File keys = new File(dir, "backend-tls.p12"), trust = new File(dir, "backend-trust.p12");
		char[] pw = PASSWORD.toCharArray();
		if (!keys.isFile() || !trust.isFile()) {
			keys.delete();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
					"-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=quotes.example", "-ext", "SAN=dns:quotes.example,dns:server.example,dns:app-server.example,dns:api.example,dns:api.licai.example,dns:licai.example,dns:app.example,dns:forum.example,dns:api.backend.example,dns:backend.example,dns:update-server.example,dns:localhost,ip:127.0.0.1",
					"-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
					.redirectErrorStream(true).start();
			String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + out);
			KeyStore made = load(keys, pw);
			KeyStore ts = KeyStore.getInstance("PKCS12");
			ts.load(null, null);
			ts.setCertificateEntry("backend", made.getCertificate("backend"));
			try (FileOutputStream f = new FileOutputStream(trust)) {
				ts.store(f, pw);
			}
		}
		System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(load(trust, pw));
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(load(keys, pw), pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static KeyStore load(File file, char[] pw) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(file)) {
			ks.load(in, pw);
		}
		return ks;
	}

	// ---------------------------------------------------------------- HTTP

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "backend-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop(), or a failed accept
			}
		}
	}

	/** One connection: a plain request (origin or absolute form), or CONNECT followed by one request over TLS. */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(30000);
			Request req = Request.read(new BufferedInputStream(s.getInputStream()));
			if (req == null) return;
			if (!"CONNECT".equals(req.method)) {
				Map<String, String> query = new LinkedHashMap<>();
				form(req.query, query);
				if (query.containsKey("action")) cleartext.add(query.get("action"));
				respond(req, s.getOutputStream());
				return;
			}
			OutputStream out = s.getOutputStream();
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			String host = req.target.contains(":") ? req.target.substring(0, req.target.lastIndexOf(':')) : req.target;
			try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true)) {
				ssl.setUseClientMode(false);
				Request inner = Request.read(new BufferedInputStream(ssl.getInputStream()));
				if (inner != null) respond(inner, ssl.getOutputStream());
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private void respond(Request req, OutputStream out) throws IOException {
		byte[] body;
		String type;
		String path = req.path.toLowerCase(Locale.ROOT);
		byte[] kept = store.file(req.path);
		if (path.endsWith("/interface.php")) {
			Map<String, String> query = new LinkedHashMap<>();
			form(req.query, query);
			String canned;
			synchronized (next) {
				canned = next.remove(query.getOrDefault("action", ""));
			}
			if (canned == null) canned = answers.get(query.getOrDefault("action", ""));
			body = (canned != null ? canned : gson.toJson(action(req))).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		} else if (kept != null || path.matches(".*\\.(png|jpe?g|gif|bmp|webp)")) {
			body = kept != null ? kept : png(path.hashCode());
			type = kept == null || path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg";
		} else {
			body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>理财</title></head><body><p>"
					+ req.host + req.path + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		}
		String head = "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		if (!"HEAD".equals(req.method)) out.write(body);
		out.flush();
	}

	/** The action's answer: jsonstr gives the parameters; other form or query fields are added beside them. */
	private JsonElement action(Request req) {
		Map<String, String> fields = new LinkedHashMap<>();
		List<Store.Upload> uploads = new ArrayList<>();
		form(req.query, fields);
		String ctype = req.headers.getOrDefault("content-type", "");
		if (ctype.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
			multipart(req.body, ctype, fields, uploads);
		} else {
			form(new String(req.body, StandardCharsets.UTF_8), fields);
		}
		JsonObject p = new JsonObject();
		String json = fields.get("jsonstr");
		if (json != null) {
			try {
				JsonElement e = JsonParser.parseString(json);
				if (e.isJsonObject()) p = e.getAsJsonObject();
			} catch (RuntimeException ignored) {
				// not JSON: no parameters
			}
		}
		for (Map.Entry<String, String> f : fields.entrySet()) {
			if (!f.getKey().equals("jsonstr") && !f.getKey().equals("action") && !p.has(f.getKey())) p.addProperty(f.getKey(), f.getValue());
		}
		return store.handle(fields.get("action"), p, uploads);
	}

	/** Adds the fields of an application/x-www-form-urlencoded text (UTF-8). */
	private static void form(String text, Map<String, String> fields) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

	/** Splits a multipart/form-data body into text fields and file parts (those with a filename). */
	private static void multipart(byte[] body, String ctype, Map<String, String> fields, List<Store.Upload> uploads) {
		Matcher m = Pattern.compile("(?i)boundary=(\"[^\"]+\"|[^;\\s]+)").matcher(ctype);
		if (!m.find()) return;
		String boundary = m.group(1).replace("\"", "");
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] b = new byte[body.length + 2];
		b[0] = '\r';
		b[1] = '\n';
		System.arraycopy(body, 0, b, 2, body.length);
		int at = indexOf(b, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
			int headStart = indexOf(b, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int headEnd = headStart < 0 ? -1 : indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = headEnd < 0 ? -1 : indexOf(b, delim, headEnd + 4);
			if (next < 0) break;
			String head = new String(b, headStart + 2, Math.max(0, headEnd - headStart - 2), StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(b, headEnd + 4, next);
			Matcher name = NAME.matcher(head), file = FILENAME.matcher(head);
			if (name.find()) {
				if (file.find()) uploads.add(new Store.Upload(name.group(1), file.group(1), content));
				else fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int k = Math.max(0, from); k <= hay.length - needle.length; k++) {
			for (int j = 0; j < needle.length; j++) if (hay[k + j] != needle[j]) continue outer;
			return k;
		}
		return -1;
	}

	/** A 16x16 PNG of one colour (picked from the seed), made by hand: signature, IHDR, IDAT, IEND. */
	static byte[] png(int seed) {
		int w = 16, h = 16;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++) {
			int row = y * (1 + w * 3);
			for (int x = 0; x < w; x++) {
				raw[row + 1 + x * 3] = (byte) (seed >> 16);
				raw[row + 2 + x * 3] = (byte) (seed >> 8);
				raw[row + 3 + x * 3] = (byte) seed;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
		deflater.end();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, data.length);
		out.writeBytes(t);
		out.writeBytes(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** A request: method, target (absolute-form reduced to host + path), lower-case headers and the body. */
	static final class Request {
		String method, target, host = "", path, query = "";
		final Map<String, String> headers = new HashMap<>();
		byte[] body = new byte[0];

		static Request read(InputStream in) throws IOException {
			String line = line(in);
			if (line == null || line.isEmpty()) return null;
			String[] parts = line.split(" ");
			if (parts.length < 2) return null;
			Request r = new Request();
			r.method = parts[0].toUpperCase(Locale.ROOT);
			r.target = parts[1];
			for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
				int colon = h.indexOf(':');
				if (colon > 0) r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
			}
			String t = r.target;
			r.host = r.headers.getOrDefault("host", "");
			int scheme = t.indexOf("://");
			if (scheme > 0 && !t.startsWith("/")) {
				int slash = t.indexOf('/', scheme + 3);
				r.host = t.substring(scheme + 3, slash < 0 ? t.length() : slash);
				t = slash < 0 ? "/" : t.substring(slash);
			}
			int q = t.indexOf('?');
			r.path = q < 0 ? t : t.substring(0, q);
			r.query = q < 0 ? "" : t.substring(q + 1);
			if ("chunked".equalsIgnoreCase(r.headers.getOrDefault("transfer-encoding", ""))) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				for (String size = line(in); size != null; size = line(in)) {
					int n = Integer.parseInt(size.split(";")[0].trim(), 16);
					if (n == 0) {
						while (true) {
							String trailer = line(in);
							if (trailer == null || trailer.isEmpty()) break;
						}
						break;
					}
					body.write(in.readNBytes(n));
					line(in);
				}
				r.body = body.toByteArray();
			} else if (r.headers.containsKey("content-length")) {
				r.body = in.readNBytes(Integer.parseInt(r.headers.get("content-length")));
			}
			return r;
		}

		/** A CRLF (or LF) ended line, or null at the end of the stream. */
		private static String line(InputStream in) throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1 && c != '\n') b.write(c);
			if (c == -1 && b.size() == 0) return null;
			String s = b.toString(StandardCharsets.ISO_8859_1);
			return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
		}
	}
}
