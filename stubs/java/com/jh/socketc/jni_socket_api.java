/*
 * Stand-in for the native push-socket library's JNI class, which can't be had here: it polls the
 * stand-in server (stubs/server) over plain HTTP. Not the library's code.
 */
package com.jh.socketc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native push-socket library (its JNI class): instead of a socket it polls
 * the stand-in server over plain HTTP, POST http://host:port/push/GetPacket with the
 * registrations and the packets to acknowledge, at the host and port InitSocketEnv gives it.
 * A packet's fields are kept under the id the server gave it until DestroyPacket.
 */
public class jni_socket_api {

	private static String base;
	private static final List<String[]> registrations = new ArrayList<String[]>();
	private static final List<Long> acks = new ArrayList<Long>();
	private static final Map<Long, Map<String, String>> packets = new HashMap<Long, Map<String, String>>();

	public static synchronized void InitSocketEnv(String host, int port, String userId, String appId) {
		base = "http://" + host + ":" + port;
		registrations.clear();
		packets.clear();
		acks.clear();
		registrations.add(new String[] { userId, appId });
	}

	public static synchronized void AddApp(String userId, String appId) {
		RemoveApp(userId, appId);
		registrations.add(new String[] { userId, appId });
	}

	public static synchronized void RemoveApp(String userId, String appId) {
		for (int i = registrations.size() - 1; i >= 0; i--) {
			String[] r = registrations.get(i);
			if (same(r[0], userId) && same(r[1], appId)) {
				registrations.remove(i);
			}
		}
	}

	/** The id of the next packet, 0 when there is none (or the server can't be reached). */
	public static synchronized long GetPacket() {
		if (base == null || registrations.isEmpty()) {
			return 0;
		}
		JsonObject request = new JsonObject();
		JsonArray regs = new JsonArray();
		for (String[] r : registrations) {
			JsonObject reg = new JsonObject();
			reg.addProperty("userId", r[0]);
			reg.addProperty("appId", r[1]);
			regs.add(reg);
		}
		request.add("registrations", regs);
		JsonArray ackIds = new JsonArray();
		for (Long id : acks) {
			ackIds.add(id);
		}
		request.add("acks", ackIds);
		try {
			String answer = post(base + "/push/GetPacket", request.toString());
			acks.clear();
			JsonElement json = answer == null ? null : JsonParser.parseString(answer);
			if (json == null || !json.isJsonObject()) {
				return 0;
			}
			long id = json.getAsJsonObject().get("packetId").getAsLong();
			Map<String, String> fields = new HashMap<String, String>();
			for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().getAsJsonObject("fields").entrySet()) {
				JsonElement v = e.getValue();
				fields.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
			}
			packets.put(id, fields);
			return id;
		} catch (Exception e) {
			return 0;
		}
	}

	public static synchronized String GetCommand(long packet, String key) {
		Map<String, String> fields = packets.get(packet);
		return fields == null ? null : fields.get(key);
	}

	public static synchronized byte[] GetCommand_GBK(long packet, String key) {
		String value = GetCommand(packet, key);
		try {
			return value == null ? null : value.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static synchronized void SendAckPacket(long packet) {
		acks.add(packet);
	}

	public static synchronized void DestroyPacket(long packet) {
		packets.remove(packet);
	}

	public static synchronized void CloseSocket() {
		base = null;
		registrations.clear();
		packets.clear();
		acks.clear();
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	private static String post(String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(10 * 1000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != 200) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
