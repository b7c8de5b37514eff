// Stand-in for the sign-in and accounts service (cloud.example/rest/auth/*, accounts.example/rest/v1/*,
// appcenter.example/rest/v1/account/*), with the user's own avatar and uploads on cloud.example
// (/rest/user/updateUserHeader, /rest/upload/doUpload, and /upload/<name>, which serves an upload back).
// Plain: it keeps accounts in memory, checks passwords (kept as the MD5 the app sends when it registers or
// changes one; a log-in sends the password as typed), hands out tokens, writes each verification code to its log
// (System.out; lastCode reads it back), keeps each user's baby, medals and check-ins, and holds each user's points,
// which it lends to the content server as its points hook. The medal catalogue and point rules are MEDALS, RULES.
package com.ralneza.stub.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountServer {

	/** One account; the family and content stand-ins read it by the token the app sends. */
	public static final class Account {
		public final String id, login;
		public volatile String passwordMd5, token = "", nickname, header = "";
		public volatile int points, continueDays;
		/** The first baby (baby_info fields), null until the app adds one. */
		public volatile Map<String, String> baby;
		/** Medal ids the user has earned (a test's own call: awardMedal). */
		public final List<String> medals = new ArrayList<>();
		volatile LocalDate lastCheckIn;

		Account(String id, String login, String passwordMd5) {
			this.id = id;
			this.login = login;
			this.passwordMd5 = passwordMd5;
			this.nickname = login;
		}
	}

	private static final Map<String, Account> BY_LOGIN = new ConcurrentHashMap<>();
	/** account -> {purpose, code} of the last verification code sent. */
	private static final Map<String, String[]> CODES = new ConcurrentHashMap<>();
	private static final Map<String, CloudServer.Reply> UPLOADS = new ConcurrentHashMap<>();
	/** The medal catalogue: id, custom id, name, course name. */
	static final String[][] MEDALS = { { "1", "m-rabbit", "Moon Rabbit medal", "The Moon Rabbit course" },
			{ "2", "m-fox", "Little Fox medal", "Little Fox Travels" }, { "3", "m-star", "Star medal", "Counting Stars" } };
	/** Point rules: id, description, points, action_flag (-1 spends). Rule 1 is the daily check-in. */
	static final String[][] RULES = { { "1", "Daily check-in", "5", "1" }, { "2", "Share a story", "2", "1" },
			{ "3", "Buy a course with points", "100", "-1" } };
	private static final Random IDS = new Random();

	private AccountServer() {
	}

	static synchronized void install() {
		CloudServer.register(AccountServer::cloud, "cloud.example");
		CloudServer.register(AccountServer::accounts, "accounts.example", "appcenter.example");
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

	/** A test's own call: the user has earned this medal (what finishing its course would give). */
	public static void awardMedal(Account a, String medalId) {
		synchronized (a.medals) {
			a.medals.add(medalId);
		}
	}

	/** The last verification code sent to this phone or email (as its log line shows), or null. */
	public static String lastCode(String account) {
		String[] c = CODES.get(account);
		return c == null ? null : c[1];
	}

	public static Account byLogin(String login) {
		return login == null ? null : BY_LOGIN.get(login);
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
		case "/rest/auth/unjoinProjectUserDeviceInfo":
			return CloudServer.ok(new LinkedHashMap<>());
		case "/rest/user/updateUserHeader": {
			Account a = byToken(tokenOf(call));
			if (a == null)
				return CloudServer.fail(401, "token invalid");
			a.header = String.valueOf(call.param("newUserHeader"));
			return CloudServer.ok(new LinkedHashMap<>());
		}
		case "/rest/upload/doUpload":
			return upload(call);
		default:
			return call.path.startsWith("/upload/") ? UPLOADS.get(call.path.substring(8)) : null;
		}
	}

	/** Multipart upload, file field "userFile": kept under a new name that /upload/<name> serves back. */
	private static CloudServer.Reply upload(CloudServer.Call call) {
		if (byToken(tokenOf(call)) == null)
			return CloudServer.fail(401, "token invalid");
		String type = String.valueOf(call.header("Content-Type"));
		int b = type.indexOf("boundary=");
		if (b < 0)
			return CloudServer.fail(471, "not multipart");
		String body = new String(call.body, StandardCharsets.ISO_8859_1), sep = "--" + type.substring(b + 9);
		for (String part : body.split(java.util.regex.Pattern.quote(sep))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.substring(0, head).contains("name=\"userFile\""))
				continue;
			String mime = part.substring(0, head).replaceAll("(?s).*Content-Type: *([^\r\n]*).*", "$1");
			byte[] data = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			boolean voice = "voice".equals(call.param("fileType"));
			String name = UUID.randomUUID().toString().replace("-", "") + (voice ? ".amr" : ".png");
			UPLOADS.put(name, CloudServer.file(mime.isEmpty() ? "application/octet-stream" : mime, data));
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("url", "http://cloud.example/upload/" + name);
			r.put("voice_len", voice ? String.valueOf(call.param("voiceLength")) : "0");
			return CloudServer.ok(r);
		}
		return CloudServer.fail(471, "no userFile");
	}

	/** accounts.example/rest/v1/* (the signed-in user by auth_token) and appcenter.example/rest/v1/account/*. */
	private static CloudServer.Reply accounts(CloudServer.Call call) {
		String account = call.param("account");
		String token = "auth_token".equals(call.param("query_type")) ? call.param("query_value") : call.param("auth_token");
		Account a = token != null ? byToken(token) : byLogin(account);
		boolean email = account != null && account.contains("@");
		switch (call.path) {
		case "/rest/v1/query/account_exists":
			return a != null ? CloudServer.ok(new LinkedHashMap<>()) : CloudServer.fail(email ? 40201 : 40200, "no such account");
		case "/rest/v1/account/reg_verify_message":
			return a != null ? CloudServer.fail(email ? 40101 : 40100, "already registered") : sendCode(account, "reg");
		case "/rest/v1/account/reset_password_verify_message":
			return a == null ? CloudServer.fail(email ? 40201 : 40200, "no such account") : sendCode(account, "reset_password");
		case "/rest/v1/account/validate_phone_verify_code":
		case "/rest/v1/account/validate_email_verify_code":
			return codeMatches(account, call.param("verify_purpose"), call.param("verify_code")) ? CloudServer.ok(new LinkedHashMap<>())
					: CloudServer.fail(40700, "wrong verification code");
		case "/rest/v1/account/reg_phone":
		case "/rest/v1/account/reg_email_v2":
			if (a != null)
				return CloudServer.fail(email ? 40101 : 40100, "already registered");
			if (!codeMatches(account, "reg", call.param("verify_code")))
				return CloudServer.fail(40700, "wrong verification code");
			synchronized (AccountServer.class) {
				BY_LOGIN.put(account, new Account(String.valueOf(100000 + IDS.nextInt(900000)), account, call.param("password")));
			}
			CODES.remove(account);
			return CloudServer.ok(new LinkedHashMap<>());
		case "/rest/v1/account/reset_password_phone":
		case "/rest/v1/account/reset_password_email_by_code":
			if (a == null)
				return CloudServer.fail(email ? 40201 : 40200, "no such account");
			if (!codeMatches(account, "reset_password", call.param("verify_code")))
				return CloudServer.fail(40700, "wrong verification code");
			a.passwordMd5 = call.param("new_password");
			CODES.remove(account);
			return CloudServer.ok(new LinkedHashMap<>());
		case "/rest/v1/query/medal_list": {
			List<Object> list = new ArrayList<>();
			for (String[] m : MEDALS)
				list.add(medal(m));
			return CloudServer.ok(list);
		}
		case "/rest/v1/query/point_rule_list": {
			List<Object> list = new ArrayList<>();
			for (String[] r : RULES)
				list.add(Map.of("id", Integer.parseInt(r[0]), "description", r[1], "points", r[2], "action_flag", r[3]));
			return CloudServer.ok(list);
		}
		default:
			if (!SIGNED_IN.contains(call.path))
				return null;
			return a == null ? CloudServer.fail(40600, "token invalid") : signedIn(call, a);
		}
	}

	private static final Set<String> SIGNED_IN = Set.of("/rest/v1/user/get_user_info", "/rest/v1/user/update_user_info",
			"/rest/v1/account/change_password", "/rest/v1/user/add_new_baby", "/rest/v1/user/update_baby_info",
			"/rest/v1/UserAction/check_in", "/rest/v1/UserAction/check_in_info", "/rest/v1/UserPoint/get",
			"/rest/v1/UserOpenAuth/get_weixin_bind_info");

	/** The paths that act on the signed-in user (SIGNED_IN). */
	private static CloudServer.Reply signedIn(CloudServer.Call call, Account a) {
		switch (call.path) {
		case "/rest/v1/user/get_user_info": {
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("user_info", userInfo(a));
			if (a.baby != null)
				r.put("baby_info", List.of(a.baby));
			r.put("credit_info", Map.of("user_point", a.points));
			return CloudServer.ok(r);
		}
		case "/rest/v1/user/update_user_info":
			if (call.param("nickname") != null)
				a.nickname = call.param("nickname");
			if (call.param("header") != null)
				a.header = call.param("header");
			return CloudServer.ok(new LinkedHashMap<>());
		case "/rest/v1/account/change_password":
			if (!a.passwordMd5.equalsIgnoreCase(String.valueOf(call.param("old_password"))))
				return CloudServer.fail(402, "wrong old password");
			if (a.passwordMd5.equalsIgnoreCase(String.valueOf(call.param("new_password"))))
				return CloudServer.fail(40800, "same as the old password");
			a.passwordMd5 = call.param("new_password");
			return CloudServer.ok(new LinkedHashMap<>());
		case "/rest/v1/user/add_new_baby":
		case "/rest/v1/user/update_baby_info": {
			Map<String, String> baby = new LinkedHashMap<>(a.baby != null ? a.baby : Map.of("id", String.valueOf(IDS.nextInt(900000) + 100000)));
			for (String f : new String[] { "nickname", "birthday", "gender", "header" })
				if (call.param(f) != null)
					baby.put(f, call.param(f));
			a.baby = baby;
			return CloudServer.ok(Map.of("baby_info", baby));
		}
		case "/rest/v1/UserAction/check_in":
			synchronized (AccountServer.class) {
				LocalDate today = LocalDate.now();
				if (today.equals(a.lastCheckIn))
					return CloudServer.fail(41000, "already checked in today");
				a.continueDays = today.minusDays(1).equals(a.lastCheckIn) ? a.continueDays + 1 : 1;
				a.lastCheckIn = today;
				a.points += Integer.parseInt(RULES[0][2]);
			}
			return CloudServer.ok(new LinkedHashMap<>());
		case "/rest/v1/UserAction/check_in_info": {
			LocalDate last = a.lastCheckIn, today = LocalDate.now();
			boolean running = today.equals(last) || today.minusDays(1).equals(last);
			return CloudServer.ok(Map.of("continue_days", String.valueOf(running ? a.continueDays : 0), "allow_check_in",
					String.valueOf(!today.equals(last))));
		}
		case "/rest/v1/UserPoint/get":
			return CloudServer.ok(a.points);
		case "/rest/v1/UserOpenAuth/get_weixin_bind_info":
			return CloudServer.ok(Map.of("bind_info", Map.of("wechat", 0)));
		default:
			return CloudServer.fail(40600, "token invalid");
		}
	}

	private static CloudServer.Reply sendCode(String account, String purpose) {
		String code = String.format("%04d", IDS.nextInt(10000));
		CODES.put(account, new String[] { purpose, code });
		System.out.println("[accounts stand-in] verification code for " + account + " (" + purpose + "): " + code);
		return CloudServer.ok(new LinkedHashMap<>());
	}

	private static boolean codeMatches(String account, String purpose, String code) {
		String[] c = account == null ? null : CODES.get(account);
		return c != null && c[0].equals(purpose) && c[1].equals(code);
	}

	private static Map<String, Object> medal(String[] m) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("medal_id", m[0]);
		r.put("medal_custom_id", m[1]);
		r.put("medal_name", m[2]);
		r.put("other_name", m[3]);
		r.put("medal_icon", "http://static.storyapp.example/img/" + m[1] + ".png");
		r.put("medal_gray_icon", "http://static.storyapp.example/img/" + m[1] + "-gray.png");
		return r;
	}

	/** LoginResult: authToken, user_info, baby_info[], credit_info, medal_info[], bind_info. */
	static Map<String, Object> loginResult(Account a) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("authToken", a.token);
		r.put("user_info", userInfo(a));
		if (a.baby != null)
			r.put("baby_info", List.of(a.baby));
		r.put("credit_info", Map.of("user_point", a.points));
		List<Object> medals = new ArrayList<>();
		for (String[] m : MEDALS)
			synchronized (a.medals) {
				if (a.medals.contains(m[0]))
					medals.add(medal(m));
			}
		r.put("medal_info", medals);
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
