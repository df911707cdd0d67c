// Stands in for the app's servers (friend groups and permissions under /openadmin, the chat service
// under ecLite/convers, group files under openfile, a sharing app's light-app callback): one small
// HTTP server on com.sun.net.httpserver whose state lives in memory, loaded at each start from
// stubs/server/stub-data.json.
package com.melvenix.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	public static final String DATA = "stubs/server/stub-data.json";
	public static final String MANIFEST = "src/main/AndroidManifest.xml";
	public static final int DEFAULT_PORT = 18080;

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer server;
	private final StubState state;

	private StubServer(HttpServer server, StubState state) {
		this.server = server;
		this.state = state;
	}

	/** Starts on 127.0.0.1:port (0 = any free port) with fresh state read from the data file. */
	public static StubServer start(int port) throws IOException {
		File file = new File(DATA);
		if (!file.isFile()) {
			throw new IOException("data file not found: " + file.getAbsolutePath() + " (run from the project root)");
		}
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		StubState state = new StubState(JsonParser.parseString(text).getAsJsonObject());
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		final StubServer stub = new StubServer(http, state);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				stub.serve(exchange);
			}
		});
		http.start();
		return stub;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** A copy of everything the server now holds (users, friendGroups, groups, messages, bulletins, files). */
	public JsonObject state() {
		synchronized (state) {
			return state.root.deepCopy();
		}
	}

	/** The id of the user the data file marks as signed in. */
	public String signedInId() {
		return state.root.get("signedIn").getAsString();
	}

	/** The signed-in user's object: the keys the sign-in leaves in UserPrefs. */
	public JsonObject signedInUser() {
		synchronized (state) {
			return state.user(signedInId()).deepCopy();
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : manifestPort();
		StubServer stub = start(port);
		System.out.println("stand-in server on http://127.0.0.1:" + stub.getPort() + "/, signed-in user " + stub.signedInId());
		Thread.currentThread().join();
	}

	/** The port of the manifest's open_endpoint meta-data ("host:port"), or 18080. */
	public static int manifestPort() {
		try {
			String xml = new String(Files.readAllBytes(new File(MANIFEST).toPath()), StandardCharsets.UTF_8);
			Matcher tag = Pattern.compile("<meta-data[^>]*\"open_endpoint\"[^>]*>").matcher(xml);
			if (tag.find()) {
				Matcher value = Pattern.compile("android:value=\"[^\"]*:(\\d+)\"").matcher(tag.group());
				if (value.find()) {
					return Integer.parseInt(value.group(1));
				}
			}
		} catch (IOException e) {
			System.err.println("manifest not read: " + e);
		}
		return DEFAULT_PORT;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		JsonObject reply;
		int code = 200;
		try {
			byte[] body = IOUtils.toByteArray(ex.getRequestBody());
			Map<String, String> p = new LinkedHashMap<String, String>();
			putForm(p, ex.getRequestURI().getRawQuery());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
			String text = new String(body, StandardCharsets.UTF_8);
			if (type.contains("json")) {
				putJson(p, text);
			} else if (!type.contains("octet-stream")) {
				putForm(p, text);
			}
			String openId = ex.getRequestHeaders().getFirst("openId");
			synchronized (state) {
				reply = dispatch(path, p, openId == null ? "" : openId.trim(), body);
			}
			if (reply == null) {
				code = 404;
				reply = failure(path, "接口不存在");
			}
		} catch (StubState.Refusal r) {
			reply = failure(path, r.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			reply = failure(path, "服务器错误");
		}
		byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** Runs the path's operation and wraps its data in the reply format of that path's family. */
	private JsonObject dispatch(String path, Map<String, String> p, String openId, byte[] body) {
		StubState s = state;
		if (path.startsWith("openadmin/")) {
			JsonObject data;
			String verb = path.substring("openadmin/".length());
			if (verb.equals("getMyGroup.action")) data = s.getMyGroup(p);
			else if (verb.equals("addGroup.action")) data = s.addGroup(p);
			else if (verb.equals("deleteGroup.action")) data = s.deleteGroup(p);
			else if (verb.equals("updateGroup.action")) data = s.updateGroup(p);
			else if (verb.equals("deleteGroupFriend.action")) data = s.deleteGroupFriend(p, openId);
			else if (verb.equals("addGroupFriend.action")) data = s.addGroupFriend(p, openId);
			else if (verb.equals("moveGroupFriend.action")) data = s.moveGroupFriend(p, openId);
			else if (verb.equals("getChatAuth.action")) data = s.getChatAuth(p);
			else if (verb.equals("getDelGroupAuth.action")) data = s.getDelGroupAuth(p, openId);
			else return null;
			// data travels as JSON text; resultRow and msg are also copied to the top level
			JsonObject r = ok(new JsonPrimitive(GSON.toJson(data)));
			if (data.has("resultRow")) {
				r.add("resultRow", data.get("resultRow"));
				r.add("msg", data.get("msg"));
			}
			return r;
		}
		if (path.equals("lightapp/callback.action")) {
			JsonObject r = ok(new JsonPrimitive(s.lightAppCallback(p)));
			r.addProperty("errorMessage", "");
			return r;
		}
		JsonElement data;
		if (path.startsWith("ecLite/convers/")) {
			String verb = path.substring("ecLite/convers/".length());
			if (verb.equals("groupList.action")) data = s.groupList(p, openId);
			else if (verb.equals("createGroup.action")) data = s.createGroup(p, openId);
			else if (verb.equals("addGroupUser.action")) data = s.addGroupUser(p, openId);
			else if (verb.equals("acceptInviteAddGroupUser.action")) data = s.acceptInvite(p, openId);
			else if (verb.equals("ignoreInviteAddGroupUser.action")) data = s.ignoreInvite(p, openId);
			else if (verb.equals("delGroupUser.action")) data = s.delGroupUser(p, openId);
			else if (verb.equals("updateGroupName.action")) data = s.updateGroupName(p, openId);
			else if (verb.equals("toggleGroupRemind.action")) data = s.toggleBit(p, openId, StubState.BIT_PUSH);
			else if (verb.equals("toggleCollect.action")) data = s.toggleBit(p, openId, StubState.BIT_COLLECT);
			else if (verb.equals("toggleQrCode.action")) data = s.toggleBit(p, openId, StubState.BIT_QR);
			else if (verb.equals("settingGroupShutUp.action")) data = s.settingGroupShutUp(p, openId);
			else if (verb.equals("settingGroupManager.action")) data = s.settingGroupManager(p, openId);
			else if (verb.equals("transferManager.action")) data = s.transferManager(p, openId);
			else if (verb.equals("delGroupRecord.action")) data = s.delGroupRecord(p, openId);
			else if (verb.equals("markAllAsRead.action")) data = s.markAllAsRead(p, openId);
			else if (verb.equals("listGroupBulletin.action")) data = s.listGroupBulletin(p, openId);
			else if (verb.equals("send.action")) data = s.send(p, openId, null);
			else if (verb.equals("messageList.action")) data = s.messageList(p, openId);
			else if (verb.equals("sendFile.action")) data = s.send(p, openId, body);
			else return null;
		} else if (path.equals("openfile/recentFiles.action")) {
			data = s.recentFiles(p, openId);
		} else if (path.equals("openfile/filesByType.action")) {
			data = s.filesByType(p, openId);
		} else if (path.equals("openfile/myFiles.action")) {
			data = s.myFiles(p, openId);
		} else {
			return null;
		}
		return ok(data);
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject r = new JsonObject();
		r.addProperty("success", true);
		r.addProperty("error", "");
		r.add("data", data);
		return r;
	}

	private static JsonObject failure(String path, String text) {
		JsonObject r = new JsonObject();
		r.addProperty("success", false);
		r.addProperty("error", text);
		if (path.startsWith("openadmin/")) {
			r.addProperty("resultRow", -1);
			r.addProperty("msg", text);
		} else if (path.startsWith("lightapp/")) {
			r.addProperty("errorMessage", text);
		}
		return r;
	}

	private static void putForm(Map<String, String> p, String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		try {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				if (!k.isEmpty()) {
					p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			throw new StubState.Refusal("参数格式错误");
		}
	}

	private static void putJson(Map<String, String> p, String text) {
		JsonObject o;
		try {
			o = JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new StubState.Refusal("参数格式错误");
		}
		for (Entry<String, JsonElement> e : o.entrySet()) {
			JsonElement v = e.getValue();
			p.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
		}
	}
}
