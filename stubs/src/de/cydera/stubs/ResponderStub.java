package de.cydera.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the responder server that the framework talks to, which can't be had here. One URL
 * takes every call as a POST of {"target", "command", "parameter"} and answers {"status":"ok",
 * "result":...} or {"status":"failed","message":...}. It answers the calls the app makes from its
 * own state: the product list, sessions handed out at login that expire, a tree of configuration
 * entries read from stubs/descript.json, and tracks that are created, filled and closed.
 *
 * Contracts are bought outside the app, so the stand-in knows none: a user's contracts are in
 * {@link #contracts}, which nothing here fills.
 */
public class ResponderStub {

	public static final String PATH = "/ALTempestAccess/json/dispatchCall";

	/** One entry of the configuration tree. */
	public static class Entry {
		public final String key;
		public final String name;
		public final JsonElement content;
		public final List<Entry> children = new ArrayList<>();

		Entry(String key, String name, JsonElement content) {
			this.key = key;
			this.name = name;
			this.content = content;
		}
	}

	/** A track as the app uploads it. */
	public static class Track {
		public final String key;
		public final String name;
		public final String type;
		public final String description;
		public final List<JsonObject> points = new ArrayList<>();
		public boolean closed;

		Track(String key, String name, String type, String description) {
			this.key = key;
			this.name = name;
			this.type = type;
			this.description = description;
		}
	}

	/** The products the server sells: access key to access name. */
	public final Map<String, String> products = new LinkedHashMap<>();
	/** The contracts each user has bought: user name to contract access key and name. */
	public final Map<String, Map<String, String>> contracts = new HashMap<>();
	public final Map<String, Track> tracks = new LinkedHashMap<>();
	public final List<String> loggedOut = new ArrayList<>();
	/** The open sessions: session key to the time it expires at. */
	final Map<String, Long> sessions = new HashMap<>();
	final Map<String, Entry> entries = new HashMap<>();
	final List<Entry> roots = new ArrayList<>();
	final long sessionLifetimeMs;
	private HttpServer server;

	/**
	 * @param data the configuration tree: {"products": {key: name}, "entries": [{"name", "content",
	 *        "children"}]}
	 */
	public ResponderStub(Path data, long sessionLifetimeMs) throws IOException {
		this.sessionLifetimeMs = sessionLifetimeMs;
		JsonObject json = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> product : json.getAsJsonObject("products").entrySet()) {
			products.put(product.getKey(), product.getValue().getAsString());
		}
		for (JsonElement root : json.getAsJsonArray("entries")) {
			roots.add(load(root.getAsJsonObject()));
		}
	}

	private Entry load(JsonObject json) {
		Entry entry = new Entry("d" + (entries.size() + 1), json.get("name").getAsString(), json.get("content"));
		entries.put(entry.key, entry);
		if (json.has("children")) {
			for (JsonElement child : json.getAsJsonArray("children")) {
				entry.children.add(load(child.getAsJsonObject()));
			}
		}
		return entry;
	}

	/** Starts serving on 127.0.0.1; port 0 takes a free one. */
	public ResponderStub start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, this::handle);
		server.start();
		return this;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		JsonObject reply;
		try {
			JsonObject call = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			JsonElement result = answer(call.get("target").getAsString(), call.get("command").getAsString(),
					call.has("parameter") ? call.getAsJsonObject("parameter") : new JsonObject());
			reply = new JsonObject();
			reply.addProperty("status", "ok");
			reply.add("result", result);
		} catch (Exception e) {
			reply = new JsonObject();
			reply.addProperty("status", "failed");
			reply.addProperty("message", String.valueOf(e.getMessage()));
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	synchronized JsonElement answer(String target, String command, JsonObject p) {
		switch (target + "/" + command) {
		case "BaseAccess/retrieveProductsByUser":
			return keyNameList(products);
		case "BaseAccess/retrieveContractsByUserAndProduct":
			return keyNameList(contracts.getOrDefault(text(p, "nameUser"), Map.of()));
		case "BaseAccess/login": {
			String user = text(p, "userName");
			String contract = text(p, "contractKey");
			if (!contracts.getOrDefault(user, Map.of()).containsKey(contract)) {
				throw new IllegalArgumentException("no contract " + contract + " for " + user);
			}
			String itentis = UUID.randomUUID().toString();
			sessions.put(itentis, System.currentTimeMillis() + sessionLifetimeMs);
			return new JsonPrimitive(itentis);
		}
		case "BaseAccess/retrieveRemainingSessionTime":
			return new JsonPrimitive(expiry(p) - System.currentTimeMillis());
		case "BaseAccess/logout":
			expiry(p);
			sessions.remove(text(p, "itentis"));
			loggedOut.add(text(p, "itentis"));
			return new JsonPrimitive(true);
		default:
			break;
		}
		expiry(p);
		switch (target + "/" + command) {
		case "DescriptAccess/searchDescriptEntry": {
			JsonArray keys = new JsonArray();
			for (Entry root : roots) {
				if (root.name.equals(text(p, "descriptName"))) {
					keys.add(root.key);
				}
			}
			return keys;
		}
		case "DescriptAccess/retrieveFirstKeyOccurrenceByName":
			for (Entry child : entry(text(p, "descriptKey")).children) {
				if (child.name.equals(text(p, "descriptName"))) {
					return new JsonPrimitive(child.key);
				}
			}
			throw new IllegalArgumentException("no entry " + text(p, "descriptName"));
		case "DescriptAccess/retrieveDescriptObjectContentAsJson":
			return entry(text(p, "descriptKey")).content;
		case "GeoPositionAccess/createTrack": {
			Track track = new Track("t" + (tracks.size() + 1), text(p, "trackName"), text(p, "trackType"), text(p, "trackDescription"));
			tracks.put(track.key, track);
			return new JsonPrimitive(track.key);
		}
		case "GeoPositionAccess/appendBulkOfPoints": {
			Track track = openTrack(text(p, "trackKey"));
			for (JsonElement point : p.getAsJsonArray("bulkOfPoints")) {
				track.points.add(point.getAsJsonObject());
			}
			return new JsonPrimitive(true);
		}
		case "GeoPositionAccess/closeTrack":
			openTrack(text(p, "trackKey")).closed = true;
			return new JsonPrimitive(true);
		default:
			throw new IllegalArgumentException("unknown call " + target + "/" + command);
		}
	}

	/** The expiry of the call's session; fails where the session is unknown or expired. */
	private long expiry(JsonObject p) {
		Long expiresAt = sessions.get(text(p, "itentis"));
		if (expiresAt == null || expiresAt < System.currentTimeMillis()) {
			throw new IllegalStateException("session expired or unknown");
		}
		return expiresAt;
	}

	private Entry entry(String key) {
		Entry entry = entries.get(key);
		if (entry == null) {
			throw new IllegalArgumentException("no entry " + key);
		}
		return entry;
	}

	private Track openTrack(String key) {
		Track track = tracks.get(key);
		if (track == null || track.closed) {
			throw new IllegalStateException("no open track " + key);
		}
		return track;
	}

	private static String text(JsonObject p, String key) {
		return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsString() : null;
	}

	private static JsonArray keyNameList(Map<String, String> keyNames) {
		JsonArray list = new JsonArray();
		for (Map.Entry<String, String> keyName : keyNames.entrySet()) {
			JsonObject pair = new JsonObject();
			pair.addProperty("accessKey", keyName.getKey());
			pair.addProperty("accessName", keyName.getValue());
			list.add(pair);
		}
		return list;
	}

	/** Serves on the port given as the first argument, 8765 without one. */
	public static void main(String[] args) throws IOException {
		ResponderStub stub = new ResponderStub(Paths.get("stubs/descript.json"), 60 * 60 * 1000L)
				.start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Responder stand-in at " + stub.url());
	}
}
