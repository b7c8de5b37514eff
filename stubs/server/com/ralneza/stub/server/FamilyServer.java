// Stand-in for the family service: cloud.example/rest/family/* (families, members, join requests), /rest/message/
// unreadMessages, /rest/user/userInfo|userAvatar|updateJojotoyInfo; for the family chat gate and push relay
// (gate.message-service.example:9001 answers GetMessageServerIP with the push port, where Login, keeplive, say and
// validateMessage are spoken as unframed JSON; each message goes to the other members, is queued until they ack it);
// and for the cloud's MQTT system messages (toy online/offline on the system topic, a medal on a user's own topic).
// Accounts come from AccountServer; a token that a later log-in replaced answers 492 (logged in elsewhere).
package com.ralneza.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.ralneza.stub.server.AccountServer.Account;
import com.ralneza.stub.server.CloudServer.Call;
import com.ralneza.stub.server.CloudServer.Reply;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps families, join requests, toy details and per-account message queues in static maps, and
 * answers the family, message and user REST paths that install() registers for cloud.example.
 * install() opens the gate socket on 9001 and a push socket on a free port. The gate answers one
 * request and closes, giving the push address on success. A push connection gets its queued
 * messages after Login and relays say to the other account members. deliver() queues a copy with a
 * fresh ack and writes it to any live connection; validateMessage removes it by ack, and
 * unreadMessages drains the queue.
 */
public final class FamilyServer {

	/** A member: an account (userType ralneza) or a toy (jojotoy, id = the toy's uuid). */
	static final class Member {
		final String id, type;
		volatile String role;

		Member(String id, String type, String role) {
			this.id = id;
			this.type = type;
			this.role = role;
		}
	}

	static final class Apply {
		final String id, userId, role, content;

		Apply(String userId, String role, String content) {
			this.id = "ap" + SEQ.incrementAndGet();
			this.userId = userId;
			this.role = role;
			this.content = content;
		}
	}

	public static final class Family {
		public final String id;
		public volatile String name;
		final String creatorId;
		final Map<String, Member> members = new LinkedHashMap<>();
		final Map<String, Apply> applies = new LinkedHashMap<>();

		Family(String id, String name, String creatorId) {
			this.id = id;
			this.name = name;
			this.creatorId = creatorId;
		}

		public synchronized boolean hasMember(String id) {
			return members.containsKey(id);
		}

		/** The member's family role (a toy's: its name), or null. */
		public synchronized String role(String id) {
			Member m = members.get(id);
			return m == null ? null : m.role;
		}

		synchronized List<Member> others(String id) {
			List<Member> list = new ArrayList<>();
			for (Member m : members.values())
				if (!m.id.equals(id) && m.type.equals("ralneza"))
					list.add(m);
			return list;
		}
	}

	private static final Map<String, Family> FAMILIES = new ConcurrentHashMap<>();
	/** toy id -> name, birthday, gender, header */
	private static final Map<String, Map<String, String>> TOYS = new ConcurrentHashMap<>();
	/** account id -> messages not yet acked (validateMessage) or fetched (unreadMessages) */
	private static final Map<String, List<Map<String, Object>>> QUEUES = new ConcurrentHashMap<>();
	/** every token that once was valid -> its account, to tell "logged in elsewhere" (492) from invalid (401) */
	private static final Map<String, String> SEEN = new ConcurrentHashMap<>();
	/** account id -> its live push connection */
	private static final Map<String, Push> PUSH = new ConcurrentHashMap<>();
	private static final AtomicLong SEQ = new AtomicLong();
	private static final Random IDS = new Random();
	private static ServerSocket gate, push;
	/** A test's own call: while true the gate drops every connection at once, as if the relay were gone. */
	public static volatile boolean relayDown;
	/** Connections the gate has taken. */
	public static final AtomicLong GATE_CALLS = new AtomicLong();

	private FamilyServer() {
	}

	static synchronized void install() {
		CloudServer.register(FamilyServer::cloud, "cloud.example");
		try {
			InetAddress at = InetAddress.getByName("gate.message-service.example");
			gate = new ServerSocket(9001, 50, at);
			push = new ServerSocket(0, 50, at);
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on gate.message-service.example:9001", e);
		}
		accept(gate, true);
		accept(push, false);
	}

	public static Family familyOf(String memberId) {
		for (Family f : FAMILIES.values())
			if (f.hasMember(memberId))
				return f;
		return null;
	}

	private static Family applyingTo(String userId) {
		for (Family f : FAMILIES.values())
			synchronized (f) {
				for (Apply ap : f.applies.values())
					if (ap.userId.equals(userId))
						return f;
			}
		return null;
	}

	/** The id of the account's open join request, or null. */
	public static String applyOf(String userId) {
		Family f = applyingTo(userId);
		if (f != null)
			synchronized (f) {
				for (Apply ap : f.applies.values())
					if (ap.userId.equals(userId))
						return ap.id;
			}
		return null;
	}

	private static Account account(String token) {
		Account a = AccountServer.byToken(token);
		if (a != null)
			SEEN.put(token, a.id);
		return a;
	}

	/** 492 when another log-in replaced the token, else 401. */
	private static int refusal(String token) {
		String id = token == null ? null : SEEN.get(token);
		Account a = id == null ? null : AccountServer.byId(id);
		return a != null && !a.token.isEmpty() ? 492 : 401;
	}

	private static String role(Family f, String id) {
		Member m = f.members.get(id);
		return m == null ? "" : m.role;
	}

	// ------------------------------------------------------------------------------------------ HTTP

	private static Reply cloud(Call call) {
		String path = call.path;
		if (!path.startsWith("/rest/family/") && !path.startsWith("/rest/message/") && !path.equals("/rest/user/userInfo")
				&& !path.equals("/rest/user/userAvatar") && !path.equals("/rest/user/updateJojotoyInfo"))
			return null;
		switch (path) {
		case "/rest/family/familyBaseInfo": {
			Family f = FAMILIES.get(String.valueOf(call.param("value")));
			return f == null ? CloudServer.fail(414, "no such family") : CloudServer.ok(Map.of("id", f.id, "name", f.name));
		}
		case "/rest/user/userInfo":
			return userInfo(call.param("value"));
		case "/rest/user/userAvatar": {
			Map<String, String> avatars = new LinkedHashMap<>();
			for (String id : String.valueOf(call.param("userIdList")).split(","))
				if (!id.isEmpty())
					avatars.put(id, header(id));
			return CloudServer.ok(avatars);
		}
		default:
		}
		String token = call.param("authToken");
		if (path.equals("/rest/family/familyInfo") && TOYS.containsKey(token) && familyOf(token) != null)
			return CloudServer.ok(info(familyOf(token), token, 1));
		Account a = account(token);
		if (a == null && path.equals("/rest/family/familyInfo") && !SEEN.containsKey(token))
			return CloudServer.fail(414, "no family"); // a toy's id never given out as a token: a toy with no family
		if (a == null)
			return CloudServer.fail(refusal(token), "token invalid");
		Family mine = familyOf(a.id);
		switch (path) {
		case "/rest/family/familyInfo": {
			if (mine != null)
				return CloudServer.ok(info(mine, a.id, 1));
			Family waiting = applyingTo(a.id);
			return waiting == null ? CloudServer.fail(414, "no family") : CloudServer.ok(info(waiting, a.id, 0));
		}
		case "/rest/family/newFamily": {
			String toy = call.param("jojoToyId");
			if (mine != null)
				return CloudServer.fail(410, "already in a family");
			if (applyingTo(a.id) != null)
				return CloudServer.fail(412, "already applied");
			if (familyOf(toy) != null)
				return CloudServer.fail(411, "toy in a family");
			String id;
			do
				id = "JF" + (100000 + IDS.nextInt(900000));
			while (FAMILIES.containsKey(id));
			Family f = new Family(id, call.param("familyName"), a.id);
			f.members.put(a.id, new Member(a.id, "ralneza", call.param("familyRole")));
			f.members.put(toy, new Member(toy, "jojotoy", call.param("jojotoyName")));
			TOYS.computeIfAbsent(toy, t -> new ConcurrentHashMap<>()).put("name", call.param("jojotoyName"));
			FAMILIES.put(id, f);
			return CloudServer.ok(Map.of("familyId", id));
		}
		case "/rest/family/applyJoinFamily": {
			Family f = FAMILIES.get(String.valueOf(call.param("familyId")).toUpperCase());
			if (mine != null)
				return CloudServer.fail(410, "already in a family");
			if (applyingTo(a.id) != null)
				return CloudServer.fail(412, "already applied");
			if (f == null)
				return CloudServer.fail(414, "no such family");
			Apply ap = new Apply(a.id, call.param("familyRole"), call.param("applyContent"));
			synchronized (f) {
				f.applies.put(ap.id, ap);
			}
			Map<String, Object> msg = message("apply", null, a.id, ap.role, null, call.param("applyContent"));
			msg.put("apply_info", Map.of("apply_id", ap.id, "apply_familyRole", ap.role));
			deliver(f.creatorId, msg);
			return CloudServer.ok(Map.of("applyId", ap.id));
		}
		case "/rest/family/revokeApply": {
			Family f = applyingTo(a.id);
			if (f == null)
				return CloudServer.fail(422, "no apply");
			synchronized (f) {
				f.applies.values().removeIf(ap -> ap.userId.equals(a.id));
			}
			return CloudServer.ok(Map.of());
		}
		case "/rest/family/dealWithApply": {
			if (mine == null || !mine.creatorId.equals(a.id))
				return CloudServer.fail(415, "not the admin");
			Apply ap;
			synchronized (mine) {
				ap = mine.applies.remove(String.valueOf(call.param("applyId")));
				if (ap != null && "agree".equals(call.param("result")))
					mine.members.put(ap.userId, new Member(ap.userId, "ralneza", ap.role));
			}
			if (ap == null)
				return CloudServer.fail(422, "apply expired");
			boolean agreed = mine.hasMember(ap.userId);
			deliver(ap.userId, message("notice", agreed ? "applyhasbeenapproved" : "applyhasbeendenied", a.id,
					role(mine, a.id), null, null));
			return CloudServer.ok(Map.of());
		}
		case "/rest/family/addJojoToyToFamily": {
			String toy = call.param("jojotoyId");
			if (mine == null || !mine.creatorId.equals(a.id))
				return CloudServer.fail(415, "not the admin");
			if (familyOf(toy) != null)
				return CloudServer.fail(411, "toy in a family");
			synchronized (mine) {
				mine.members.put(toy, new Member(toy, "jojotoy", call.param("jojotoyName")));
			}
			TOYS.computeIfAbsent(toy, t -> new ConcurrentHashMap<>()).put("name", call.param("jojotoyName"));
			return CloudServer.ok(Map.of());
		}
		case "/rest/family/changeFamilyName":
			if (mine == null || !mine.creatorId.equals(a.id))
				return CloudServer.fail(415, "not the admin");
			mine.name = call.param("newFamilyName");
			return CloudServer.ok(Map.of());
		case "/rest/family/changeFamilyRole":
			if (mine == null)
				return CloudServer.fail(414, "no family");
			mine.members.get(a.id).role = call.param("newFamilyRole");
			return CloudServer.ok(Map.of());
		case "/rest/family/kickFamilyMember": {
			String kicked = String.valueOf(call.param("kickedUserId"));
			if (mine == null || !mine.creatorId.equals(a.id))
				return CloudServer.fail(415, "not the admin");
			if (kicked.equals(a.id))
				return CloudServer.fail(416, "admin cannot kick itself");
			synchronized (mine) {
				if (mine.members.remove(kicked) == null)
					return CloudServer.fail(423, "not in the family");
			}
			deliver(kicked, message("notice", "kicked", a.id, role(mine, a.id), null, null));
			return CloudServer.ok(Map.of());
		}
		case "/rest/family/quitFromFamily":
			if (mine == null)
				return CloudServer.fail(414, "no family");
			if (mine.creatorId.equals(a.id))
				return CloudServer.fail(417, "the admin dissolves");
			synchronized (mine) {
				mine.members.remove(a.id);
			}
			return CloudServer.ok(Map.of());
		case "/rest/family/dissolveFamily":
			if (mine == null || !mine.creatorId.equals(a.id))
				return CloudServer.fail(415, "not the admin");
			FAMILIES.remove(mine.id);
			for (Member m : mine.others(a.id))
				deliver(m.id, message("notice", "dissolved", a.id, role(mine, a.id), null, null));
			return CloudServer.ok(Map.of());
		case "/rest/message/unreadMessages": {
			List<Map<String, Object>> queue = queue(a.id);
			List<Map<String, Object>> content;
			synchronized (queue) {
				content = new ArrayList<>(queue);
				queue.clear();
			}
			return CloudServer.ok(Map.of("content", content));
		}
		case "/rest/user/updateJojotoyInfo": {
			String toy = String.valueOf(call.param("jojotoyId"));
			if (mine == null || !mine.hasMember(toy))
				return CloudServer.fail(424, "toy not in the family");
			Map<String, String> t = TOYS.computeIfAbsent(toy, k -> new ConcurrentHashMap<>());
			for (String k : new String[] { "Name", "Birthday", "Gender", "Header" })
				if (call.param("jojotoy" + k) != null)
					t.put(k.toLowerCase(), call.param("jojotoy" + k));
			if (call.param("jojotoyName") != null)
				mine.members.get(toy).role = call.param("jojotoyName");
			return CloudServer.ok(Map.of());
		}
		default:
			return null;
		}
	}

	/** FamilyInfoResult as the caller sees it. */
	private static Map<String, Object> info(Family f, String userId, int joined) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("id", f.id);
		r.put("name", f.name);
		r.put("userId", userId);
		r.put("hasJoinFamily", joined);
		List<Map<String, String>> members = new ArrayList<>();
		synchronized (f) {
			for (Member m : f.members.values())
				members.add(Map.of("userId", m.id, "userType", m.type, "familyRole", String.valueOf(m.role)));
			r.put("manager_info", Map.of("creator_id", f.creatorId, "creator_role", role(f, f.creatorId)));
		}
		r.put("members", members);
		return r;
	}

	private static String header(String id) {
		Account a = AccountServer.byId(id);
		if (a != null)
			return a.header;
		Map<String, String> toy = TOYS.get(id);
		return toy == null ? "" : toy.getOrDefault("header", "");
	}

	private static Reply userInfo(String id) {
		Account a = id == null ? null : AccountServer.byId(id);
		Map<String, String> u = new LinkedHashMap<>();
		if (a != null) {
			u.put("userType", "ralneza");
			Family f = familyOf(a.id);
			u.put("userName", f == null ? a.nickname : f.role(a.id)); // in a family, its role is the name shown
			u.put("userPhone", a.login);
		} else if (TOYS.containsKey(id)) {
			u.put("userType", "jojotoy");
			u.put("userName", TOYS.get(id).getOrDefault("name", ""));
		} else
			return CloudServer.fail(404, "no such user");
		u.put("userHeader", header(id));
		return CloudServer.ok(u);
	}

	// ------------------------------------------------------------------------------------------ messages

	private static List<Map<String, Object>> queue(String userId) {
		return QUEUES.computeIfAbsent(userId, k -> new ArrayList<>());
	}

	/** ChatMsgEntity: id, type, send_time, sender_info, message_info, subtype, ack (one per recipient). */
	private static Map<String, Object> message(String type, String subtype, String senderId, String senderName, String voice,
			String text) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", "msg" + SEQ.incrementAndGet());
		m.put("type", type);
		m.put("send_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		m.put("sender_info", Map.of("sender_id", senderId, "sender_name", String.valueOf(senderName)));
		Map<String, String> info = new LinkedHashMap<>();
		if (voice != null)
			info.put("voice", voice);
		info.put("voice_len", "0");
		if (text != null)
			info.put("text", text);
		m.put("message_info", info);
		if (subtype != null)
			m.put("subtype", subtype);
		return m;
	}

	/** Queues the message for the account and pushes it at once when it is connected. */
	private static void deliver(String userId, Map<String, Object> msg) {
		Map<String, Object> copy = new LinkedHashMap<>(msg);
		copy.put("ack", UUID.randomUUID().toString());
		List<Map<String, Object>> queue = queue(userId);
		synchronized (queue) {
			queue.add(copy);
		}
		Push p = PUSH.get(userId);
		if (p != null)
			p.write(CloudServer.GSON.toJson(copy));
	}

	/** The messages still waiting for the account's ack or fetch (what a test reads). */
	public static List<Map<String, Object>> pending(String userId) {
		List<Map<String, Object>> queue = queue(userId);
		synchronized (queue) {
			return new ArrayList<>(queue);
		}
	}

	// ------------------------------------------------------------------------------------------ gate and push

	private static void accept(ServerSocket server, boolean isGate) {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					if (isGate)
						GATE_CALLS.incrementAndGet();
					if (isGate && relayDown) {
						s.close();
						continue;
					}
					Thread c = new Thread(() -> new Push(s).serve(isGate), isGate ? "family-gate" : "family-push");
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "family-relay");
		t.setDaemon(true);
		t.start();
	}

	/** One client connection: requests are pretty-printed JSON objects with no framing. */
	static final class Push {
		private final Socket socket;
		private String userId;

		Push(Socket socket) {
			this.socket = socket;
		}

		/** One object per write, with a pause, as the app parses each read as one reply. */
		synchronized void write(String json) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(json.getBytes(StandardCharsets.UTF_8));
				out.flush();
				Thread.sleep(60);
			} catch (IOException | InterruptedException e) {
				close();
			}
		}

		void close() {
			if (userId != null)
				PUSH.remove(userId, this);
			try {
				socket.close();
			} catch (IOException e) {
				// gone
			}
		}

		void serve(boolean isGate) {
			try (JsonReader reader = new JsonReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				reader.setLenient(true);
				while (true) {
					JsonObject req = JsonParser.parseReader(reader).getAsJsonObject();
					String action = str(req, "action"), token = str(req, "token"), ack = str(req, "ack");
					Account a = account(token);
					if (isGate) {
						if (!"GetMessageServerIP".equals(action))
							write("{\"status\":470,\"info\":\"unknown action\"}");
						else if (a == null)
							write("{\"status\":" + refusal(token) + ",\"info\":\"token invalid\"}");
						else if (familyOf(a.id) == null)
							write("{\"status\":414,\"info\":\"no family\"}");
						else
							write(CloudServer.GSON.toJson(Map.of("status", 200, "info", "ok", "data",
									push.getInetAddress().getHostAddress() + ":" + push.getLocalPort())));
						break;
					}
					switch (action) {
					case "Login":
						if (a == null || familyOf(a.id) == null) {
							write("{\"status\":" + (a == null ? refusal(token) : 414) + "}");
							break;
						}
						userId = a.id;
						Push old = PUSH.put(userId, this);
						if (old != null && old != this)
							old.close();
						write("{\"status\":200}");
						for (Map<String, Object> m : pending(userId))
							write(CloudServer.GSON.toJson(m));
						break;
					case "keeplive":
						write(CloudServer.GSON.toJson(Map.of("status", a == null ? refusal(token) : 200, "ack", String.valueOf(ack))));
						break;
					case "say": {
						Family f = a == null ? null : familyOf(a.id);
						if (f == null) {
							write(CloudServer.GSON.toJson(Map.of("status", a == null ? refusal(token) : 414, "ack", String.valueOf(ack))));
							break;
						}
						JsonObject data = req.has("data") && req.get("data").isJsonObject() ? req.getAsJsonObject("data") : new JsonObject();
						Map<String, Object> msg = message("say", null, a.id, role(f, a.id), str(data, "voice"), str(data, "text"));
						if (str(data, "voice_len") != null)
							((Map<String, String>) msg.get("message_info")).put("voice_len", str(data, "voice_len"));
						for (Member m : f.others(a.id))
							deliver(m.id, msg);
						write(CloudServer.GSON.toJson(Map.of("status", 200, "ack", String.valueOf(ack))));
						break;
					}
					case "validateMessage":
						if (userId != null) {
							List<Map<String, Object>> queue = queue(userId);
							synchronized (queue) {
								queue.removeIf(m -> String.valueOf(ack).equals(m.get("ack")));
							}
						}
						break;
					default:
						write("{\"status\":470,\"ack\":\"" + ack + "\"}");
					}
				}
			} catch (Exception e) {
				// the client went away, or sent something that is not JSON
			} finally {
				close();
			}
		}

		private static String str(JsonObject o, String key) {
			return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
		}
	}

	// ------------------------------------------------------------------------------------------ MQTT system messages

	/** The cloud's system message that a toy came online or went offline, on the app's system topic. */
	public static void toyStatus(String toyUuid, boolean online) throws Exception {
		publish("ralneza/message/system/TP4BET/android/1.0", null, online ? 1 : 2, "td-v1-TP4BET-" + toyUuid);
	}

	/** The cloud's medal award (cmd 1000) on the account's own topic. */
	public static void awardMedal(Account account, Map<String, String> medal) throws Exception {
		String client = "app-" + account.id;
		publish("ralneza/message/private/TP4BET/" + client + "/msg", client, 1000, medal);
	}

	private static void publish(String topic, String toClient, int cmd, Object data) throws Exception {
		Broker.start();
		Map<String, Object> header = new LinkedHashMap<>();
		header.put("version", "1.0");
		header.put("product_key", "TP4BET");
		header.put("message_id", UUID.randomUUID().toString());
		header.put("sender_client_id", "cloud");
		if (toClient != null)
			header.put("to_client_id", toClient);
		header.put("send_time", System.currentTimeMillis() / 1000);
		Map<String, Object> msg = new LinkedHashMap<>();
		msg.put("message_type", 1);
		msg.put("header", header);
		msg.put("body", Map.of("sub_message_type", 1, "sub_message_data", Map.of("type", 1, "cmd", cmd, "data", data)));
		MqttClient client = new MqttClient(Broker.address(), "cloud-" + UUID.randomUUID(), new MemoryPersistence());
		try {
			client.connect();
			client.publish(topic, new MqttMessage(CloudServer.GSON.toJson(msg).getBytes(StandardCharsets.UTF_8)));
			client.disconnect();
		} finally {
			client.close();
		}
	}
}
