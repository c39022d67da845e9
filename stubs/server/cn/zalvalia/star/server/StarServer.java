// Stand-in for the app's server: the HTTP front (loopback, JDK HttpServer) at Constants.SERVER_URL, and the room socket on the next port; actions live in Actions and the *Actions classes.
package cn.zalvalia.star.server;

import cn.zalvalia.star.app.Constants;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class StarServer {

	/** One action: reads the request, answers the data fields (errorCode 0 and msg are added when absent). */
	interface Action {
		JsonObject run(Request r);
	}

	/** Thrown by an action to answer a non-zero errorCode with a user-facing msg. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private static StarServer running;

	/*
	 * The port is bound once per JVM. Robolectric may load this class once per sandbox, so the
	 * HttpServer is kept by the copy of this class in the system class loader (if it has one),
	 * and the copy that last called start() has its handler installed.
	 */
	private static HttpServer http;
	private static ExecutorService pool;
	private static HttpHandler owner;
	private static ServerSocket roomSocket;
	private static volatile Consumer<Socket> roomOwner;

	final String host;
	final int port;
	/** SERVER_URL, ending in "/". */
	final String base;
	private final String basePath;
	final State state = new State();
	private final Map<String, Action> actions = new HashMap<>();
	private final HttpHandler handler = this::handle;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final RoomSockets rooms = new RoomSockets(this);
	private final Consumer<Socket> roomHandler = rooms::accept;

	private StarServer() {
		String url = Constants.SERVER_URL.endsWith("/") ? Constants.SERVER_URL : Constants.SERVER_URL + "/";
		URI uri = URI.create(url);
		host = uri.getHost();
		port = uri.getPort();
		base = url;
		basePath = uri.getPath();
		new Actions(this, actions);
		new RoomActions(this, actions);
		new SquareActions(this, actions);
		new FeedActions(this, actions);
		new RankActions(this, actions);
		new PersonalActions(this, actions);
		new NoticeActions(this, actions);
		new ChatActions(this, actions);
	}

	/** Starts the server (once per JVM) and returns the running instance. */
	public static synchronized StarServer start() {
		if (running == null) {
			running = new StarServer();
		}
		home("bind", running.host, running.port, running.handler, running.roomHandler);
		return running;
	}

	/** Begins again from the seed, keeping the ports bound (so the app's open connections stay good). */
	public static synchronized StarServer restart() {
		if (running != null) {
			running.rooms.close();
		}
		running = null;
		return start();
	}

	/** Stops the server; the next start() begins again from the seed. */
	public static synchronized void stop() {
		home("unbind");
		if (running != null) {
			running.rooms.close();
		}
		running = null;
	}

	/** The last verify code kept for a phone, or null. */
	public String verifyCode(String phone) {
		synchronized (state) {
			return state.codes.get(phone);
		}
	}

	/** The bytes served at files/name (name, or the absolute URL handed to the app), or null. */
	public byte[] file(String name) {
		if (name.startsWith(base + "files/")) {
			name = name.substring((base + "files/").length());
		}
		synchronized (state) {
			return state.files.get(name);
		}
	}

	/** The absolute URL of a file served under files/. */
	String url(String name) {
		return base + "files/" + name;
	}

	/** The absolute URL of the user's head picture, "" for none. */
	String headUrl(State.User u) {
		return u.head.isEmpty() ? "" : url(u.head);
	}

	/** The page of the list that the request's "page" (from 1) and "page_size" ask for; all without them. */
	static <T> List<T> page(List<T> all, Request r) {
		if (r.str("page").isEmpty() || r.str("page_size").isEmpty()) {
			return all;
		}
		long from = (long) (r.integer("page") - 1) * r.integer("page_size");
		if (from < 0 || from >= all.size()) {
			return all.subList(0, 0);
		}
		return all.subList((int) from, (int) Math.min(all.size(), from + r.integer("page_size")));
	}

	private static void home(String method, Object... args) {
		Class<?> home;
		try {
			home = Class.forName(StarServer.class.getName(), true, ClassLoader.getSystemClassLoader());
		} catch (ClassNotFoundException e) {
			home = StarServer.class;
		}
		try {
			for (Method m : home.getDeclaredMethods()) {
				if (m.getName().equals(method)) {
					m.setAccessible(true);
					m.invoke(null, args);
				}
			}
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("StarServer " + method + " failed: " + e.getCause(), e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized void bind(String host, int port, HttpHandler handler, Consumer<Socket> rooms)
			throws IOException {
		if (http == null) {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "StarServer-http");
				t.setDaemon(true);
				return t;
			});
			http.setExecutor(pool);
			http.start();
			owner = null;
			System.out.println("StarServer listening on " + host + ":" + port);
		}
		if (owner != handler) {
			if (owner != null) {
				http.removeContext("/");
			}
			http.createContext("/", handler);
			owner = handler;
		}
		roomOwner = rooms;
		if (roomSocket == null) {
			roomSocket = new ServerSocket(port + 1, 50, InetAddress.getByName(host));
			ServerSocket listening = roomSocket;
			Thread accept = new Thread(() -> {
				while (!listening.isClosed()) {
					try {
						Socket socket = listening.accept();
						// the owner is read after the accept: a restart may have changed it meanwhile
						roomOwner.accept(socket);
					} catch (IOException e) {
						// closed by unbind
					}
				}
			}, "StarServer-room-accept");
			accept.setDaemon(true);
			accept.start();
		}
	}

	private static synchronized void unbind() {
		if (http != null) {
			http.stop(0);
			pool.shutdown();
			http = null;
			pool = null;
			owner = null;
		}
		if (roomSocket != null) {
			try {
				roomSocket.close();
			} catch (IOException e) {
				// already closed
			}
			roomSocket = null;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String name = ex.getRequestURI().getPath();
			name = name.startsWith(basePath) ? name.substring(basePath.length()) : name;
			if (name.startsWith("files/")) {
				byte[] bytes = file(name.substring("files/".length()));
				if (bytes == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, contentType(name), bytes);
				}
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			JsonObject out = new JsonObject();
			try {
				Request r = new Request(ex.getRequestURI().getRawQuery(),
						ex.getRequestHeaders().getFirst("Content-Type"), body);
				Action action = actions.get(name);
				if (action == null) {
					throw new Fail(1, "未知的请求：" + name);
				}
				JsonObject data;
				synchronized (state) {
					data = action.run(r);
				}
				if (data.has("html")) { // a web page (the pay page, the user agreement), not a JSON answer
					send(ex, 200, "text/html; charset=utf-8",
							data.get("html").getAsString().getBytes(StandardCharsets.UTF_8));
					return;
				}
				out.addProperty("errorCode", data.has("errorCode") ? data.get("errorCode").getAsInt() : 0);
				out.addProperty("msg", data.has("msg") ? data.get("msg").getAsString() : "成功");
				for (Map.Entry<String, JsonElement> e : data.entrySet()) {
					if (!out.has(e.getKey())) {
						out.add(e.getKey(), e.getValue());
					}
				}
			} catch (Fail f) {
				out = new JsonObject();
				out.addProperty("errorCode", f.code);
				out.addProperty("msg", f.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				out = new JsonObject();
				out.addProperty("errorCode", 1);
				out.addProperty("msg", "服务器错误");
			}
			send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		} else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (n.endsWith(".gif")) {
			return "image/gif";
		} else if (n.endsWith(".mp4")) {
			return "video/mp4";
		} else if (n.endsWith(".html")) {
			return "text/html; charset=utf-8";
		}
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
