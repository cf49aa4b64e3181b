/*
 * A stand-in for the TI-Navigator server, which can't be had here. It answers, on this machine
 * only, the requests that the calculator connection's network layer sends: a login that gives a
 * ticket cookie, the class data that calculators send, values uploaded and downloaded, and
 * activities and components read from a folder. It listens directly and as a web proxy alike.
 *
 * java stubs/navigator/NavigatorServer.java PORT FOLDER ENABLED-ACTIVITY USERID:PASSWORD...
 *
 * Each line typed on its standard input is a calculator sending a value:
 * USERID FIRST LAST NAME VALUE, one space apart (two for a blank name), VALUE being the rest of
 * the line as the calculator writes it.
 */
package navigator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class NavigatorServer
		implements HttpHandler {
	private static final String NO_CONTENT = "HTTP/1.1 204 No Content\n";
	private final HttpServer server;
	private final File folder;
	private final String enabledActivity;
	private final Map<String, String> accounts;
	private final Map<String, String> tickets = new HashMap<>();
	// rowId, timestamp, first, last, name, value, userId
	private final List<String[]> rows = new ArrayList<>();
	// each name's latest value of each user, and its latest value of all
	private final Map<String, Map<String, String>> latestOfUsers = new HashMap<>();
	private final Map<String, String> latest = new HashMap<>();

	public NavigatorServer(int port, File folder, String enabledActivity, Map<String, String> accounts)
			throws IOException {
		this.folder = folder;
		this.enabledActivity = enabledActivity;
		this.accounts = accounts;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * A calculator sends a value: "USERID FIRST LAST NAME VALUE".
	 */
	public synchronized void calculator(String line) {
		final String[] w = line.trim().split(" ", 5);
		final String rowId = String.valueOf(rows.size() + 1);
		rows.add(new String[] {rowId, LocalDateTime.now().withNano(0).toString(), w[1], w[2], w[3], w[4], w[0]});
		keep(w[0], w[3], w[4]);
		System.out.println("row " + rowId + ": " + w[0] + " sent " + w[3] + " = " + w[4]);
	}

	/**
	 * The latest value of the name, uploaded or sent by a calculator; null where there is none.
	 */
	public synchronized String value(String name) {
		return latest.get(name);
	}

	private void keep(String user, String name, String value) {
		final Map<String, String> users = latestOfUsers.computeIfAbsent(name, n -> new LinkedHashMap<>());
		users.remove(user);
		users.put(user, value);
		latest.put(name, value);
	}

	public synchronized void handle(HttpExchange exchange)
			throws IOException {
		// name=value&name=value&, not URL-encoded
		final Map<String, String> p = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes()).trim().split("&")) {
			final String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2)
				p.put(nameValue[0], nameValue[1]);
		}
		// a request through the proxy carries the whole URL
		final String path = exchange.getRequestURI().getPath();
		String answer = "";
		if (path.equals("/TISchoolNet/Login")) {
			final String password = accounts.get(p.get("UserName"));
			if ((password != null) && password.equals(p.get("Password"))) {
				final String ticket = UUID.randomUUID().toString();
				tickets.put(ticket, p.get("UserName"));
				exchange.getResponseHeaders().add("Set-Cookie", "Ticket=" + ticket + "; Path=/");
			}
		}
		else {
			final String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			final String user = (cookie == null) ? null : tickets.get(cookie.replaceFirst("^Ticket=", ""));
			answer = (user == null) ? "Invalid Ticket\n" : answer(path, p, user);
		}
		final byte[] bytes = (answer == null) ? new byte[0] : answer.getBytes();
		exchange.sendResponseHeaders((answer == null) ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(String path, Map<String, String> p, String user)
			throws IOException {
		final String name = p.get("DataItemName");
		switch (path) {
			case "/TISchoolNet/ClassData":
				final StringBuilder sb = new StringBuilder();
				final int last = Integer.parseInt(p.get("LastDataReceived"));
				for (String[] row : rows) {
					if (row[4].equals(name) && (Integer.parseInt(row[0]) > last))
						sb.append(String.join(",", row)).append('\n');
				}
				return sb.toString();
			case "/TISchoolNet/UploadData":
				keep(user, name, p.get("DataItemValue"));
				System.out.println(user + " uploaded " + name + " = " + p.get("DataItemValue") + " (type " + p.get("DataItemType") + ")");
				return "";
			case "/TISchoolNet/DownloadData":
				final Map<String, String> users = latestOfUsers.getOrDefault(name, Map.of());
				final String value;
				if (p.containsKey("DataItemCommand"))
					value = users.isEmpty() ? null : String.join("\n", users.values());
				else
					value = p.containsKey("DataItemUser") ? users.get(p.get("DataItemUser")) : latest.get(name);
				return (value == null) ? NO_CONTENT : value + "\n";
			case "/TISchoolNet/DownloadActivity":
				return file(p.getOrDefault("APN", enabledActivity), p.get("AVN"));
			case "/TISchoolNet/DownloadComponent":
				return file(p.get("CDD"), p.get("CDDVN"));
			default:
				return null;
		}
	}

	// the file ID, or ID-VERSION, in the folder
	private String file(String id, String version)
			throws IOException {
		final File f = new File(folder, (version == null) ? String.valueOf(id) : id + "-" + version);
		return ((id != null) && f.isFile()) ? Files.readString(f.toPath()) : NO_CONTENT;
	}

	public static void main(String[] args)
			throws IOException {
		if (args.length < 4) {
			System.err.println("usage: NavigatorServer PORT FOLDER ENABLED-ACTIVITY USERID:PASSWORD...");
			System.exit(2);
		}
		final Map<String, String> accounts = new HashMap<>();
		for (int i = 3; i < args.length; i++) {
			final String[] account = args[i].split(":", 2);
			accounts.put(account[0], account[1]);
		}
		final NavigatorServer server = new NavigatorServer(Integer.parseInt(args[0]), new File(args[1]), args[2], accounts);
		System.out.println("Navigator stand-in on port " + args[0] + "; type USERID FIRST LAST NAME VALUE to send a value");
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().split(" ", 5).length == 5)
				server.calculator(line);
			else if (!line.isBlank())
				System.out.println("a calculator sends: USERID FIRST LAST NAME VALUE");
		}
	}
}
