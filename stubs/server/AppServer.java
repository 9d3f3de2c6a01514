/*
 * Stands in for the engine's app server (the "http.do" the program's server setting names), which
 * cannot be had: it answers the requests the client's transport sends, as the client reads them.
 * Runs on the JDK alone: java -cp target/classes server.AppServer PORT APPFOLDER
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Serves an app folder's pages, scripts and files (a "range" parameter asks for a byte range; the
 * Content-Type names the file: "TYPE;filename=NAME"), takes form posts, the four stages of a
 * chunked upload (checkfilestate, uploadfile, Filecomplete, uploadcomplete; chunks are kept under
 * uploads/), checks logins (USR) against the folder's users.properties (NAME=PASSWORD lines; the
 * file itself is not served), and hands queued push messages to the long link (ALT, one frame
 * each) and to polling (POL). A request with a "push" parameter (e.g. GET /?push=hello) queues a
 * message.
 */
public class AppServer {
	private static final String CS = "ISO-8859-1", USERS = "users.properties";
	private final File root;
	private final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<String>();
	private int nextId;

	public AppServer(File root) {
		this.root = root;
	}

	public static void main(String[] args) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		final AppServer server = new AppServer(new File(args[1]));
		http.createContext("/", ex -> {
			try {
				server.handle(ex, new String(ex.getRequestBody().readAllBytes(), CS));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ex.close();
			}
		});
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
		System.out.println("serving " + args[1] + " on port " + args[0]);
	}

	/** Answers one request whose body (read as ISO-8859-1) is given. */
	public void handle(HttpExchange ex, String body) throws Exception {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> p = new LinkedHashMap<String, String>();
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		parse(ex.getRequestURI().getRawQuery(), p);
		if (type != null && type.startsWith("multipart/")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9), p, parts);
		} else {
			parse(body, p);
		}
		String cmd = p.get("_MSC_CMD_"), action = p.get("_MSC_ACTION_");
		if (p.containsKey("push")) {
			messages.add("<message type=\"servermsg\" id=\"" + (++nextId) + "\"><content>" + p.get("push") + "</content></message>");
			send(ex, 200, "<msc type=\"servermsg\"><requestresult>0</requestresult></msc>");
		} else if ("USR".equals(cmd)) {
			java.util.Properties users = new java.util.Properties();
			File file = new File(root, USERS);
			if (file.isFile()) {
				try (java.io.Reader in = Files.newBufferedReader(file.toPath())) {
					users.load(in);
				}
			}
			String user = String.valueOf(p.get("username")), password = users.getProperty(user);
			if (password == null || !password.equals(p.get("password"))) {
				send(ex, 200, "<msc type=\"servermsg\"><requestresult>1</requestresult><msg>" + xml("wrong user name or password: " + user) + "</msg></msc>");
				return;
			}
			ex.getResponseHeaders().add("Login-Success", "true");
			ex.getResponseHeaders().add("Set-Cookie", "CLIENTID=" + user);
			ex.getResponseHeaders().add("Set-Cookie", "CLIENTSESSIONID=" + System.nanoTime());
			send(ex, 200, "<msc type=\"servermsg\"><requestresult>0</requestresult><msg>" + xml("welcome " + user) + "</msg></msc>");
		} else if ("ALT".equals(cmd)) {
			ex.sendResponseHeaders(200, 0);
			OutputStream out = ex.getResponseBody();
			for (String m; (m = messages.poll(60, TimeUnit.SECONDS)) != null;) {
				byte[] b = m.getBytes("UTF-8");
				out.write(ByteBuffer.allocate(13 + b.length).putInt(9 + b.length).put((byte) 1).putInt(0).putInt(0).put(b).array());
				out.flush();
			}
		} else if ("POL".equals(cmd)) {
			StringBuilder all = new StringBuilder("<msgs>");
			for (String m; (m = messages.poll()) != null;) {
				all.append(m);
			}
			send(ex, 200, all.append("</msgs>").toString());
		} else if (action != null) {
			send(ex, 200, upload(action, p, parts));
		} else {
			page(ex, p);
		}
	}

	/** The upload stages: the server keeps each file's bytes under uploads/ITEMID. */
	private String upload(String action, Map<String, String> p, Map<String, byte[]> parts) throws Exception {
		File item = new File(root, "uploads/" + p.get("itemid"));
		item.getParentFile().mkdirs();
		if ("checkfilestate".equals(action)) {
			return "<msc type=\"upload\" serverstate=\"0\"><file uploadBytes=\"" + item.length() + "\"/></msc>";
		} else if ("uploadfile".equals(action)) {
			if (parts.get("data") != null) {
				Files.write(item.toPath(), parts.get("data"), java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
			}
			return "<msc type=\"upload\"><file uploadBytes=\"" + item.length() + "\"/></msc>";
		} else if ("Filecomplete".equals(action)) {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(item.toPath()))) {
				hex.append(String.format("%02X", b));
			}
			boolean ok = p.get("hash") == null || hex.toString().equalsIgnoreCase(p.get("hash"));
			if (!ok) {
				item.delete();
			}
			return "<msc type=\"upload\"><file uploadState=\"" + (ok ? 0 : -1) + "\"/></msc>";
		}
		// The form's fields, a file field with the bytes kept for its items: "title=T,doc=9".
		StringBuilder fields = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().startsWith("_MSC_")) {
				String value = e.getValue();
				if (parts.containsKey(e.getKey())) {
					long kept = 0;
					for (String id : value.split(",")) {
						kept += new File(root, "uploads/" + id).length();
					}
					value = String.valueOf(kept);
				}
				fields.append(fields.length() > 0 ? "," : "").append(e.getKey()).append('=').append(value);
			}
		}
		return "<msc type=\"upload\" uploadState=\"0\" responseData=\"" + xml(fields.toString()) + "\"/>";
	}

	/** A file of the app folder named by page, file or action (or the path), whole or a range. */
	private void page(HttpExchange ex, Map<String, String> p) throws IOException {
		String name = p.containsKey("page") ? p.get("page") : p.containsKey("file") ? p.get("file") : p.get("action");
		if (name == null) {
			name = ex.getRequestURI().getPath().substring(1);
		}
		File f = new File(root, name.indexOf('.') < 0 ? name + ".xml" : name);
		if (!f.isFile() || !f.getCanonicalPath().startsWith(root.getCanonicalPath()) || f.getCanonicalFile().equals(new File(root, USERS).getCanonicalFile())) {
			send(ex, 404, "");
			return;
		}
		byte[] data = Files.readAllBytes(f.toPath());
		String kind = java.net.URLConnection.guessContentTypeFromName(f.getName());
		ex.getResponseHeaders().add("Content-Type", (kind != null ? kind : "application/octet-stream") + ";filename=" + f.getName());
		String range = p.get("range");
		if (range == null) {
			ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
			ex.getResponseBody().write(data);
			return;
		}
		String[] r = range.substring(range.indexOf('=') + 1).split("-");
		int from = Integer.parseInt(r[0].trim());
		int to = Math.min(data.length - 1, r.length > 1 && r[1].length() > 0 ? Integer.parseInt(r[1].trim()) : data.length - 1);
		ex.getResponseHeaders().add("Accept-Ranges", "bytes");
		ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		ex.sendResponseHeaders(206, to - from + 1);
		ex.getResponseBody().write(data, from, to - from + 1);
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int code, String text) throws IOException {
		byte[] b = text.getBytes("UTF-8");
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}

	/** Form fields; a name given twice keeps its last value (a resumed range, say). */
	private static void parse(String text, Map<String, String> p) throws IOException {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Text fields go to p; a field holding files (a nested multipart/mixed) goes to parts as bytes. */
	private static void multipart(String body, String boundary, Map<String, String> p, Map<String, byte[]> parts) throws IOException {
		for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int at = part.indexOf("name=");
			if (head < 0 || at < 0) {
				continue;
			}
			String name = part.substring(at + 5, part.indexOf("\r\n", at)).replace("\"", "");
			String headers = part.substring(0, head), content = part.substring(head + 4, part.length() - 2);
			int inner = headers.indexOf("boundary=");
			if (inner < 0) {
				p.put(name, new String(content.getBytes(CS), "UTF-8"));
				continue;
			}
			ByteArrayOutputStream files = new ByteArrayOutputStream();
			List<String> ids = new ArrayList<String>();
			for (String file : content.split("--" + java.util.regex.Pattern.quote(headers.substring(inner + 9).trim()))) {
				int fh = file.indexOf("\r\n\r\n");
				if (fh >= 0 && file.length() >= fh + 6) {
					files.write(file.substring(fh + 4, file.length() - 2).getBytes(CS));
				}
				java.util.regex.Matcher id = java.util.regex.Pattern.compile("DH-(?:UploadFileID|RemoteFileURL):(.*)\r\n").matcher(file);
				if (id.find()) {
					ids.add(id.group(1).trim());
				}
			}
			parts.put(name, files.toByteArray());
			p.put(name, String.join(",", ids));
		}
	}
}
