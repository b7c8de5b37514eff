// Stand-in for the sign-in and accounts service (cloud.example/rest/auth/*, accounts.example/rest/v1/*,
// appcenter.example/rest/v1/account/*). Plain: it keeps accounts in memory, checks passwords (kept as the MD5
// the app sends when it registers or changes one; a log-in sends the password as typed), hands out tokens, and
// holds each user's points, which it lends to the content server as its points hook.
package com.ralneza.stub.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountServer {

	/** One account; the family and content stand-ins read it by the token the app sends. */
	public static final class Account {
		public final String id, login;
		public volatile String passwordMd5, token = "", nickname, header = "";
		public volatile int points;

		Account(String id, String login, String passwordMd5) {
			this.id = id;
			this.login = login;
			this.passwordMd5 = passwordMd5;
			this.nickname = login;
		}
	}

	private static final Map<String, Account> BY_LOGIN = new ConcurrentHashMap<>();
	private static final Random IDS = new Random();

	private AccountServer() {
	}

	static synchronized void install() {
		CloudServer.register(AccountServer::cloud, "cloud.example");
		ContentServer.points = (token, amount) -> {
			Account a = byToken(token);
			synchronized (AccountServer.class) {
				if (a == null || a.points < amount)
					return false;
				a.points -= amount;
				return true;
			}
		};
	}

	/** A test's own call: an account that exists before the app signs in. */
	public static synchronized Account addAccount(String login, String password) {
		Account a = new Account(String.valueOf(100000 + IDS.nextInt(900000)), login, md5(password));
		BY_LOGIN.put(login, a);
		return a;
	}

	public static Account byToken(String token) {
		if (token == null || token.isEmpty())
			return null;
		for (Account a : BY_LOGIN.values())
			if (token.equals(a.token))
				return a;
		return null;
	}

	public static Account byId(String id) {
		for (Account a : BY_LOGIN.values())
			if (a.id.equals(id))
				return a;
		return null;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String tokenOf(CloudServer.Call call) {
		String t = call.param("authToken");
		return t != null ? t : call.token();
	}

	private static CloudServer.Reply cloud(CloudServer.Call call) {
		switch (call.path) {
		case "/rest/auth/doLogin": {
			Account a = BY_LOGIN.get(String.valueOf(call.param("loginKey")));
			if (a == null)
				return CloudServer.fail(404, "no such account");
			String pw = String.valueOf(call.param("loginPassword"));
			if (!a.passwordMd5.equalsIgnoreCase(md5(pw)) && !a.passwordMd5.equalsIgnoreCase(pw))
				return CloudServer.fail(402, "wrong password");
			a.token = UUID.randomUUID().toString().replace("-", "");
			return CloudServer.ok(loginResult(a));
		}
		case "/rest/auth/doLogout": {
			Account a = byToken(tokenOf(call));
			if (a != null)
				a.token = "";
			return CloudServer.ok(new LinkedHashMap<>());
		}
		case "/rest/auth/updateAuthTokenExpireTime":
			return byToken(tokenOf(call)) == null ? CloudServer.fail(401, "token invalid") : CloudServer.ok(new LinkedHashMap<>());
		default:
			return null;
		}
	}

	/** LoginResult: authToken, user_info, baby_info[], credit_info, medal_info[], bind_info. */
	static Map<String, Object> loginResult(Account a) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("authToken", a.token);
		r.put("user_info", userInfo(a));
		r.put("baby_info", new ArrayList<>());
		r.put("credit_info", Map.of("user_point", a.points));
		r.put("medal_info", new ArrayList<>());
		r.put("bind_info", Map.of("wechat", 0));
		return r;
	}

	static Map<String, Object> userInfo(Account a) {
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("id", a.id);
		u.put("mqtt_client_id", "app-" + a.id);
		u.put("header", a.header);
		u.put("nickname", a.nickname);
		u.put(a.login.contains("@") ? "email" : "phone", a.login);
		return u;
	}

	static List<Account> all() {
		return new ArrayList<>(BY_LOGIN.values());
	}
}
