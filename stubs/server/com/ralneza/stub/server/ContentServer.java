// Stand-in for the content servers api.content.example and api.storyapp.example (ContentSource V1, V2, V3,
// WebV1; SmartHardware device and channel; CommonServices heartbeat), and for stat.storyapp.example (access
// log), share.storyapp.example (voice sharing), api.vendor.example (toy firmware info) and
// static.storyapp.example (the icons, audio and book zips its data names). A small working replacement:
// the catalogue comes from content.json on the class path; favourites, baby albums (folders), bound toys and
// their channels, the course set on each toy, owned catalogs, praise and play logs are kept per account: the
// account whose token the app sends in its TM_UserAgent_appUserAuthToken header (AccountServer.byToken), so
// they outlast a new sign-in; a token no account holds keeps its own.
// Purchases stay in force: a pay/wechatApp order stays unpaid until a test calls markPaid; no exchange code
// is valid until a test calls addExchangeCode; points are taken through the points hook, which the
// accounts stand-in sets; until then every payment in points is refused.
package com.ralneza.stub.server;

import static com.ralneza.stub.server.CloudServer.GSON;
import static com.ralneza.stub.server.CloudServer.file;
import static com.ralneza.stub.server.CloudServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralneza.stub.server.CloudServer.Call;
import com.ralneza.stub.server.CloudServer.Reply;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ContentServer {

	/**
	 * Set by the accounts stand-in: takes the points (or, when negative, gives them back) from the balance of
	 * the user with this token, and says whether it could. Until it is set, payments in points are refused.
	 */
	public static volatile BiPredicate<String, Integer> points = (token, amount) -> false;

	static final String STATIC = "http://static.storyapp.example/";

	static final class User {
		final long id;
		String token; // of the account's latest sign-in
		final Folder favourites;
		final Set<Long> favColls = new LinkedHashSet<>(), owned = new LinkedHashSet<>(), praised = new HashSet<>(),
				studied = new HashSet<>();
		final Map<Long, Integer> coursePraise = new HashMap<>();
		final List<Map<String, String>> plays = new ArrayList<>();
		final Map<String, String> info = new HashMap<>();
		long currentCourse;

		User(long id, String token) {
			this.id = id;
			this.token = token;
			favourites = new Folder(nextId++, id, "default");
			FOLDERS.put(favourites.id, favourites);
		}
	}

	static final class Folder {
		final long id, owner;
		String name, ico;
		final List<Long> stories = new ArrayList<>();

		Folder(long id, long owner, String name) {
			this.id = id;
			this.owner = owner;
			this.name = name;
		}
	}

	static final class Toy {
		final String uuid;
		long owner, catalog, seen;
		final Set<Long> related = new HashSet<>();
		final Map<String, String> info = new HashMap<>();
		final TreeMap<Integer, long[]> channels = new TreeMap<>(); // channelNo -> {coll or folder id, flag 1|2}

		Toy(String uuid) {
			this.uuid = uuid;
		}
	}

	static final class Order {
		final String no;
		final User user;
		final long catalog;
		final int points;
		int status; // 0 closed, 1 waiting for payment, 2 paid

		Order(String no, User user, long catalog, int points, int status) {
			this.no = no;
			this.user = user;
			this.catalog = catalog;
			this.points = points;
			this.status = status;
		}
	}

	/** A refusal: answered as the envelope {status, info}. */
	static final class Refusal extends RuntimeException {
		final int status;

		Refusal(int status, String info) {
			super(info);
			this.status = status;
		}
	}

	private static final Map<Long, JsonObject> STORIES = new LinkedHashMap<>(), COLLS = new LinkedHashMap<>(),
			CATALOGS = new LinkedHashMap<>(), COURSES = new LinkedHashMap<>(), BOOKS = new LinkedHashMap<>();
	private static final Map<Long, Long> COURSE_CATALOG = new HashMap<>();
	private static final Map<Long, Integer> PLAYS = new HashMap<>();
	private static final Map<String, User> USERS = new HashMap<>();
	private static final Map<Long, Folder> FOLDERS = new LinkedHashMap<>();
	private static final Map<String, Toy> TOYS = new LinkedHashMap<>();
	private static final Map<String, Order> ORDERS = new HashMap<>();
	private static final Map<String, Long> CODES = new HashMap<>();
	private static final Set<String> USED_CODES = new HashSet<>();
	private static final Map<String, byte[]> VOICES = new HashMap<>();
	private static final List<Map<String, String>> LOG = new ArrayList<>();
	private static JsonObject data;
	private static byte[] png, wav;
	private static long nextId = 10001;

	private ContentServer() {
	}

	static synchronized void install() {
		if (data == null)
			load();
		CloudServer.register(ContentServer::handle, "api.content.example", "api.storyapp.example", "api.vendor.example",
				"cloud.example", "stat.storyapp.example", "share.storyapp.example", "static.storyapp.example");
	}

	/** A test's own call: the order is paid and its catalog owned. False if there is no such unpaid order. */
	public static synchronized boolean markPaid(String orderNo) {
		Order o = ORDERS.get(orderNo);
		if (o == null || o.status != 1)
			return false;
		o.status = 2;
		o.user.owned.add(o.catalog);
		return true;
	}

	/** A test's own call: from now on this code exchanges for the catalog, once. */
	public static synchronized void addExchangeCode(String code, long catalogId) {
		CODES.put(code, catalogId);
	}

	/** For a test: the play logs (story and course) the user with this token has sent, oldest first. */
	public static synchronized List<Map<String, String>> plays(String token) {
		User u = USERS.get(key(token));
		return u == null ? List.of() : new ArrayList<>(u.plays);
	}

	/** For the toy stand-in: the toy has told the cloud its address (after a Wi-Fi setup, also its akID). */
	public static synchronized void reportToy(String uuid, String ip, String akID) {
		Toy t = TOYS.computeIfAbsent(uuid, Toy::new);
		t.info.put("ip", ip);
		if (akID != null)
			t.info.put("akID", akID);
		t.seen = System.currentTimeMillis();
	}

	private static void load() {
		try (InputStream in = ContentServer.class.getResourceAsStream("/content.json")) {
			data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
			png = ContentServer.class.getResourceAsStream("/content-icon.png").readAllBytes();
			wav = ContentServer.class.getResourceAsStream("/content-audio.wav").readAllBytes();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (JsonElement e : data.getAsJsonArray("stories")) {
			STORIES.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
			PLAYS.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject().get("plays").getAsInt());
		}
		for (JsonElement e : data.getAsJsonArray("colls"))
			COLLS.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("books"))
			BOOKS.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("catalogs")) {
			long id = e.getAsJsonObject().get("id").getAsLong();
			CATALOGS.put(id, e.getAsJsonObject());
			for (JsonElement c : e.getAsJsonObject().getAsJsonArray("courses")) {
				COURSES.put(c.getAsJsonObject().get("id").getAsLong(), c.getAsJsonObject());
				COURSE_CATALOG.put(c.getAsJsonObject().get("id").getAsLong(), id);
			}
		}
	}

	private static synchronized Reply handle(Call c) throws IOException {
		try {
			User u = c.token().isEmpty() ? null
					: USERS.computeIfAbsent(key(c.token()), key -> new User(nextId++, c.token()));
			if (u != null)
				u.token = c.token();
			return route(c, u);
		} catch (Refusal r) {
			return CloudServer.fail(r.status, r.getMessage());
		} catch (NullPointerException | NumberFormatException | IndexOutOfBoundsException e) {
			return CloudServer.fail(-1001, "a parameter is missing or wrong: " + e);
		}
	}

	/** Whose data a token reaches: its account's, or, for a token no account holds, the token's own. */
	private static String key(String token) {
		AccountServer.Account a = AccountServer.byToken(token);
		return a == null ? token : "account " + a.id;
	}

	private static Reply route(Call c, User u) throws IOException {
		String p = c.path;
		if (p.startsWith("/ContentSource/"))
			return content(c, p.substring("/ContentSource/".length()), u);
		if (p.startsWith("/img/"))
			return file("image/png", png);
		if (p.startsWith("/audio/"))
			return CloudServer.stream("audio/wav", wav);
		if (p.matches("/book/book-\\d+\\.zip"))
			return file("application/zip", bookZip(book(Long.parseLong(p.replaceAll("\\D", "")))));
		if (p.startsWith("/voice/") && VOICES.containsKey(p.substring(7)))
			return file("audio/amr", VOICES.get(p.substring(7)));
		switch (p) {
		case "/SmartHardware/api/V2/device/getInfo":
			me(u);
			return ok(TOYS.values().stream().filter(t -> t.owner == u.id || t.related.contains(u.id))
					.map(t -> toyJson(t, u)).collect(Collectors.toList()));
		case "/SmartHardware/api/device/getInfoByAkID":
			return ok(TOYS.values().stream().filter(t -> String.valueOf(c.param("akID")).equals(t.info.get("akID"))).findFirst()
					.map(t -> toyJson(t, u)).orElse(null));
		case "/SmartHardware/api/channel/setChannel": {
			Toy t = myToy(c, u);
			String[] nos = c.param("channelNos").split(","), ids = c.param("setIds").split(","),
					flags = c.param("flags").split(",");
			for (int i = 0; i < nos.length; i++) {
				long id = Long.parseLong(ids[i].trim()), flag = Long.parseLong(flags[i].trim());
				if (flag == 1)
					coll(id);
				else
					folder(u, id);
				t.channels.put(Integer.parseInt(nos[i].trim()), new long[] { id, flag });
			}
			return ok(null);
		}
		case "/SmartHardware/api/projectRom/info":
			for (JsonElement rom : data.getAsJsonArray("roms"))
				if (rom.getAsJsonObject().get("version").getAsString().equals(c.param("version")))
					return ok(obj("info", rom));
			throw new Refusal(-4001, "no update");
		case "/admin/ServiceV1/get_new_rom": {
			JsonObject newest = null;
			for (JsonElement rom : data.getAsJsonArray("smartRoms"))
				if (rom.getAsJsonObject().get("pid").getAsString().equals(c.param("pid")) && (newest == null
						|| rom.getAsJsonObject().get("version").getAsInt() > newest.get("version").getAsInt()))
					newest = rom.getAsJsonObject();
			return ok(newest);
		}
		case "/CommonServices/V1/setHeartbeat":
			if (u != null)
				u.info.putAll(c.params);
			return ok(null);
		case "/rest/accessLog/addAccessLog":
			LOG.add(new HashMap<>(c.params));
			return ok(null);
		case "/rest/share/upload_voice":
			return uploadVoice(c);
		case "/rest/share/has_voice":
			return VOICES.containsKey(c.param("key")) ? ok("http://share.storyapp.example/voice/" + c.param("key"))
					: CloudServer.fail(-1203, "no such voice");
		case "/rest/share/toy_voice":
			return ok(obj("sharelink", "http://web.share.example/static/share/v2/voice.html?key=" + c.param("key"),
					"filelink", "http://share.storyapp.example/voice/" + c.param("key")));
		default:
			return null;
		}
	}

	private static Reply content(Call c, String m, User u) {
		switch (m) {
		// the catalogue
		case "V1/getClassifiedList":
			return ok(colls("classified"));
		case "V1/getThemeList":
			return ok(colls("theme"));
		case "V1/getSerializeList":
			return ok(colls("serial"));
		case "V1/getEmceeList":
			return ok(colls("emcee"));
		case "V1/getHotStoryList":
			return ok(stories(STORIES.keySet().stream().sorted(Comparator.comparing(id -> -PLAYS.get(id)))
					.collect(Collectors.toList())));
		case "V1/getNewStoryList":
			return ok(stories(STORIES.keySet().stream().sorted(Comparator.reverseOrder()).collect(Collectors.toList())));
		case "V1/getRandStoryList": {
			List<Long> pool = new ArrayList<>(c.num("collId", 0) > 0 ? storyIds(coll(c.num("collId", 0))) : STORIES.keySet());
			Collections.shuffle(pool, new Random());
			return ok(stories(pool.subList(0, (int) Math.min(pool.size(), c.num("num", 10)))));
		}
		case "V1/getGuessUserLikeStoryList":
			return ok(obj("story", stories(STORIES.keySet().stream()
					.filter(id -> u == null || !u.favourites.stories.contains(id))
					.sorted(Comparator.comparing(id -> -PLAYS.get(id))).limit(4).collect(Collectors.toList())),
					"coll", colls("theme")));
		case "V1/getCollInfo":
			return ok(collJson(c.num("id", 0)));
		case "V1/getCollLower": {
			JsonObject coll = coll(c.num("id", 0));
			return ok(obj("story", stories(storyIds(coll)), "coll", collsOf(ids(coll, "colls"))));
		}
		case "V1/getStoryInfo":
			return ok(storyJson(c.num("id", 0)));
		case "V1/getMainHeaderViewBannerList":
			return ok(List.of(colls("theme").get(0), storyJson(STORIES.keySet().iterator().next())));
		case "V1/getBanner":
			return ok(obj("bannerFileList", data.getAsJsonObject("banners").has(c.param("locationId"))
					? data.getAsJsonObject("banners").get(c.param("locationId")) : new JsonArray()));
		case "V1/searchAllByKeyWords": {
			int no = (int) c.num("pageNo", 1), size = (int) c.num("pageNum", 20);
			return ok(obj("story", obj("listData", stories(page(search(STORIES, c.param("keyWords")), no, size))),
					"coll", obj("listData", collsOf(page(search(COLLS, c.param("keyWords")), no, size)))));
		}
		case "V1/searchAll": { // the app URL-encodes the title before the form encodes it again
			String title = java.net.URLDecoder.decode(c.param("title"), StandardCharsets.UTF_8);
			return ok(obj("story", stories(search(STORIES, title)), "coll", collsOf(search(COLLS, title))));
		}
		case "V1/getHotWordList":
			return ok(data.get("hotWords"));
		case "V3/getNewCollList":
			return ok(obj("listData", collsOf(COLLS.keySet().stream().filter(id -> isNew(COLLS.get(id)))
					.collect(Collectors.toList()))));
		case "V3/getNewCourseCatalogIdList":
			return ok(obj("listData", CATALOGS.values().stream().filter(ContentServer::isNew)
					.map(x -> x.get("id").getAsLong()).collect(Collectors.toList())));
		case "V1/getBookList":
			return ok(obj("bookList", BOOKS.keySet().stream().map(ContentServer::bookJson).collect(Collectors.toList())));
		case "V1/logAddStoryPlayer":
			PLAYS.merge(story(c.num("storyId", 0)).get("id").getAsLong(), 1, Integer::sum);
			if (u != null)
				u.plays.add(new HashMap<>(c.params));
			return ok(null);
		case "V1/logAddStoryClick":
		case "V1/logAddCollClick":
			LOG.add(new HashMap<>(c.params));
			return ok(null);

		// favourites (the folder "default") and baby albums
		case "V1/userKeepAddStory": {
			Folder f = folder(u, c.num("folderId", me(u).favourites.id));
			int before = f.stories.size();
			for (long id : requestedStories(c))
				if (!f.stories.contains(id))
					f.stories.add(id);
			if (f.stories.size() == before)
				throw new Refusal(-1202, "already in the album");
			return ok(null);
		}
		case "V1/userKeepRemoveStory": {
			Folder f = folder(u, c.num("folderId", me(u).favourites.id));
			if (!f.stories.removeAll(requestedStories(c)))
				throw new Refusal(-1203, "not in the album");
			return ok(keepList(u, f));
		}
		case "V1/userKeepAddColl":
			if (!me(u).favColls.addAll(collIds(c.param("collId"))))
				throw new Refusal(-1202, "already a favourite");
			return ok(null);
		case "V1/userKeepRemoveColl":
			if (!me(u).favColls.removeAll(collIds(c.param("collId"))))
				throw new Refusal(-1203, "not a favourite");
			return ok(null);
		case "V1/userKeepGetList":
			return ok(keepList(u, folder(u, c.num("folderId", me(u).favourites.id))));
		case "V1/userKeepGetFolderList":
			return ok(folderList(me(u)));
		case "V1/userKeepCreateFolder": {
			Folder f = new Folder(nextId++, me(u).id, folderName(c.param("folderName")));
			FOLDERS.put(f.id, f);
			return ok(folderList(u));
		}
		case "V1/userKeepUpdateFolder": {
			Folder f = folder(u, c.num("folderId", 0));
			if (f == u.favourites)
				throw new Refusal(-1001, "the favourites cannot be changed");
			if (c.num("folderStatus", 1) == 0)
				FOLDERS.remove(f.id);
			if (c.param("folderName") != null)
				f.name = folderName(c.param("folderName"));
			if (c.param("folderIco") != null)
				f.ico = c.param("folderIco");
			return ok(null);
		}
		case "WebV1/userKeepGetFolderInfo": {
			Folder f = folder(u, c.num("folderId", 0));
			return ok(obj("stories", stories(f.stories), "ico", f.ico));
		}

		// the user and the toys
		case "V1/getUserInfo":
			return ok(obj("id", me(u).id));
		case "V1/setUserInfo":
			me(u).info.putAll(c.params);
			return ok(null);
		case "V1/setUserBind": {
			Toy t = TOYS.computeIfAbsent(c.param("uuid"), Toy::new);
			if (t.owner != 0 && t.owner != me(u).id)
				throw new Refusal(-1010, "bound to another user");
			t.owner = c.num("action", 1) == 1 ? u.id : 0;
			for (String k : new String[] { "nickName", "hardwareVer", "firmwareVer" })
				if (c.param(k) != null)
					t.info.put(k, c.param(k));
			return ok(null);
		}
		case "V1/setUserRelDevice": {
			Toy t = toy(c.param("uuid"));
			if (c.num("action", 1) == 1)
				t.related.add(me(u).id);
			else
				t.related.remove(me(u).id);
			return ok(null);
		}
		case "V1/getUserBind": {
			Toy t = TOYS.get(c.param("uuid"));
			return ok(t == null || t.owner == 0 ? null : Map.of("userId", String.valueOf(t.owner)));
		}
		case "V1/getChannel":
			return ok(toy(c.param("uuid")).channels.entrySet().stream().map(e -> {
				long id = e.getValue()[0];
				boolean isColl = e.getValue()[1] == 1;
				Folder f = isColl ? null : FOLDERS.get(id);
				return obj("channelNo", e.getKey(), "collId", id, "flag", e.getValue()[1], "title",
						isColl ? coll(id).get("title") : f == null ? null : f.name, "iconUrl",
						isColl ? img("coll-" + id).get("url") : f == null ? null : f.ico);
			}).collect(Collectors.toList()));
		case "V1/getChannelStoryList": {
			long[] ch = toy(c.param("uuid")).channels.get((int) c.num("channelNo", 0));
			if (ch == null)
				throw new Refusal(-1203, "no such channel");
			Folder f = FOLDERS.get(ch[0]);
			List<Long> ids = ch[1] == 1 ? storyIds(coll(ch[0])) : f == null ? List.of() : f.stories;
			return ok(stories(page(ids, (int) c.num("pageNo", 1), (int) c.num("pageSize", 20))));
		}

		// courses
		case "V1/getCourseCatalog":
			return ok(CATALOGS.keySet().stream().map(id -> catalogJson(id, u, false)).collect(Collectors.toList()));
		case "V3/getCourseCatalogList":
			return ok(obj("courseCatalogList", CATALOGS.keySet().stream().map(id -> catalogJson(id, u, false))
					.collect(Collectors.toList())));
		case "V3/getUserCourseCatalogList":
			return ok(obj("courseCatalogList", me(u).owned.stream().map(id -> catalogJson(id, u, false))
					.collect(Collectors.toList())));
		case "V3/getCourseCatalogInfo": {
			long id = c.param("uuid") != null ? toy(c.param("uuid")).catalog : c.num("courseCatalogId", 0);
			return ok(obj("courseCatalog", catalogJson(id, u, true)));
		}
		case "V1/getCourseForApp":
			return ok(courseJson(c.num("courseId", 0), u));
		case "V2/getUserCourseList":
			return ok(obj("courseInfoList", ids(catalog(c.num("courseCatalogId", 0)), "courses").stream()
					.map(id -> courseJson(id, u)).collect(Collectors.toList())));
		case "V3/getCurrentCourse": {
			List<Long> courses = ids(catalog(toy(c.param("uuid")).catalog), "courses");
			return ok(courseJson(courses.stream().filter(id -> u == null || !u.studied.contains(id)).findFirst()
					.orElse(courses.get(0)), u));
		}
		case "V3/setCurrentCourse": {
			Toy t = myToy(c, u);
			catalog(c.num("courseCatalogId", 0));
			if (!u.owned.contains(c.num("courseCatalogId", 0)))
				throw new Refusal(-1016, "the catalog is not yours");
			t.catalog = c.num("courseCatalogId", 0);
			return ok(null);
		}
		case "V1/setCurrentCourse":
			me(u).currentCourse = course(c.num("courseId", 0)).get("id").getAsLong();
			return ok(null);
		case "V3/setCoursePlayLog":
			me(u).studied.add(course(c.num("courseId", 0)).get("id").getAsLong());
			u.plays.add(new HashMap<>(c.params));
			return ok(null);
		case "V3/setCourseCatalogPraiseRecord":
			catalog(c.num("courseCatalogId", 0));
			if (c.num("action", 1) == 1)
				me(u).praised.add(c.num("courseCatalogId", 0));
			else
				me(u).praised.remove(c.num("courseCatalogId", 0));
			return ok(null);
		case "V1/setCoursePraiseRecord":
			course(c.num("courseId", 0));
			me(u).coursePraise.put(c.num("courseId", 0), c.num("action", 1) == 1 ? (int) c.num("flag", 1) : 0);
			return ok(null);
		case "V1/setCourseComment":
			course(c.num("courseId", 0));
			LOG.add(new HashMap<>(c.params));
			return ok(null);
		case "V3/getUserMedal": // one medal per owned catalog whose every course has been played
			return ok(obj("userMedal", obj("medalNum", me(u).owned.stream()
					.filter(id -> u.studied.containsAll(ids(catalog(id), "courses"))).count())));
		case "V1/setBuyCourse":
		case "V1/setBuyCourseCatalog": { // the old buy records: only a free catalog is had this way
			long id = m.endsWith("Catalog") ? c.num("courseCatalogId", 0)
					: COURSE_CATALOG.getOrDefault(c.num("courseIds", 0), 0L);
			if (cents(catalog(id)) != 0)
				throw new Refusal(-1015, "a priced catalog is bought through an order");
			me(u).owned.add(id);
			return ok(null);
		}
		case "V1/setExchangeCourseCatalog": {
			Long id = CODES.get(c.param("exchangeCode"));
			if (id == null)
				throw new Refusal(-1012, "no such code");
			if (USED_CODES.contains(c.param("exchangeCode")))
				throw new Refusal(-1014, "the code has been used");
			if (!me(u).owned.add(id))
				throw new Refusal(-1013, "the catalog is yours already");
			USED_CODES.add(c.param("exchangeCode"));
			return ok(null);
		}
		case "V3/getCodeCourseCatalog": {
			Long id = CODES.get(c.param("exchangeCode"));
			if (id == null)
				throw new Refusal(-1012, "no such code");
			return ok(obj("courseCatalogList", List.of(catalogJson(id, u, false))));
		}

		// payment
		case "V3/pay/exchange":
		case "V3/pay/wechatApp":
			return order(c, u, m.endsWith("exchange"));
		case "V3/pay/getOrderStatus":
			return ok(obj("status", myOrder(c, u).status));
		case "V3/pay/cancelOrder": {
			Order o = myOrder(c, u);
			if (o.status != 1)
				throw new Refusal(-1001, "the order is not waiting for payment");
			o.status = 0;
			if (o.points > 0)
				points.test(o.user.token, -o.points);
			return ok(null);
		}
		default:
			return null;
		}
	}

	/** pay/exchange pays the whole price in points (none for a free catalog) and is paid at once; pay/wechatApp
	 *  takes the points now and waits for a WeChat payment of the rest, which only markPaid completes. */
	private static Reply order(Call c, User u, boolean exchange) {
		long id = c.num("buyTargetId", 0);
		long cents = cents(catalog(id));
		int pts = (int) c.num("payPoint", 0);
		long fee = exchange ? 0 : Math.round(Double.parseDouble(c.params.getOrDefault("payFee", "0")) * 100);
		if (me(u).owned.contains(id))
			throw new Refusal(-1013, "the catalog is yours already");
		if (pts < 0 || pts > Math.min(cents, catalog(id).get("pointMax").getAsLong()) || pts + fee != cents
				|| (!exchange && fee <= 0))
			throw new Refusal(-1018, "the payment does not match the price");
		if (pts > 0 && !points.test(u.token, pts))
			throw new Refusal(-1019, "not enough points");
		Order o = new Order("JS" + nextId++, u, id, pts, exchange ? 2 : 1);
		ORDERS.put(o.no, o);
		if (exchange) {
			u.owned.add(id);
			return ok(Map.of("orderNo", o.no));
		}
		// The sign is a fixed text and the prepayId is made from the order number. In WeChat Pay,
		// the prepay id comes from WeChat's unified order, and the sign is computed over these
		// fields with the merchant's key. Here, only markPaid completes the order.
		return ok(Map.of("orderNo", o.no, "prepayId", "wx" + o.no, "noncestr", Long.toHexString(new Random().nextLong()),
				"timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", "stand-in"));
	}

	private static Reply uploadVoice(Call c) {
		String type = c.header("Content-Type"), body = new String(c.body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String key = null;
		byte[] voice = null;
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String name = part.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (name.equals("key"))
				key = new String(value, StandardCharsets.UTF_8);
			else if (name.equals("voice"))
				voice = value;
		}
		if (key == null || voice == null)
			throw new Refusal(-1001, "key and voice are needed");
		VOICES.put(key, voice);
		return ok(obj("url", "http://share.storyapp.example/voice/" + key, "voice_len", String.valueOf(voice.length)));
	}

	// --- lookups; each refuses what does not exist ---

	private static User me(User u) {
		if (u == null)
			throw new Refusal(40103, "sign in first");
		return u;
	}

	private static JsonObject find(Map<Long, JsonObject> map, long id, String what) {
		JsonObject o = map.get(id);
		if (o == null)
			throw new Refusal(-1203, "no such " + what);
		return o;
	}

	private static JsonObject story(long id) {
		return find(STORIES, id, "story");
	}

	private static JsonObject coll(long id) {
		return find(COLLS, id, "album");
	}

	private static JsonObject catalog(long id) {
		return find(CATALOGS, id, "course catalog");
	}

	private static JsonObject course(long id) {
		return find(COURSES, id, "course");
	}

	private static JsonObject book(long id) {
		return find(BOOKS, id, "book");
	}

	private static Folder folder(User u, long id) {
		Folder f = FOLDERS.get(id);
		if (f == null || f.owner != me(u).id)
			throw new Refusal(-1203, "no such album");
		return f;
	}

	private static Toy toy(String uuid) {
		Toy t = TOYS.get(uuid);
		if (t == null)
			throw new Refusal(-1203, "no such toy");
		return t;
	}

	private static Toy myToy(Call c, User u) {
		Toy t = toy(c.param("uuid"));
		if (t.owner != me(u).id && !t.related.contains(u.id))
			throw new Refusal(-1010, "the toy is not yours");
		return t;
	}

	private static Order myOrder(Call c, User u) {
		Order o = ORDERS.get(c.param("orderNo"));
		if (o == null || o.user != me(u))
			throw new Refusal(-1203, "no such order");
		return o;
	}

	/** The stories a favourite or folder call names: storyId (ids, ","-separated) or customId. */
	private static List<Long> requestedStories(Call c) {
		List<Long> out = new ArrayList<>();
		for (String id : (c.param("storyId") != null ? c.param("storyId") : c.param("customId")).split(","))
			out.add(story(id.trim().matches("\\d+") ? Long.parseLong(id.trim())
					: STORIES.values().stream().filter(s -> customId(s).equals(id.trim())).findFirst()
							.orElseThrow(() -> new Refusal(-1203, "no such story")).get("id").getAsLong()).get("id").getAsLong());
		return out;
	}

	private static List<Long> collIds(String csv) {
		List<Long> out = new ArrayList<>();
		for (String id : csv.split(","))
			out.add(coll(Long.parseLong(id.trim())).get("id").getAsLong());
		return out;
	}

	private static List<Long> ids(JsonObject o, String key) {
		List<Long> out = new ArrayList<>();
		if (o.has(key))
			o.getAsJsonArray(key).forEach(e -> out.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsLong() : e.getAsLong()));
		return out;
	}

	private static List<Long> storyIds(JsonObject coll) {
		return ids(coll, "stories");
	}

	private static String folderName(String name) {
		String n = name == null ? "" : name.trim();
		if (n.isEmpty() || n.length() > 32 || n.equalsIgnoreCase("default"))
			throw new Refusal(-1001, "an album name is 1 to 32 characters and not \"default\"");
		return n;
	}

	private static boolean isNew(JsonObject o) {
		return o.has("new") && o.get("new").getAsInt() == 1;
	}

	private static long cents(JsonObject catalog) {
		boolean limit = catalog.has("limitFlag") && catalog.get("limitFlag").getAsInt() == 1;
		return Math.round(catalog.get(limit ? "limitPrice" : "price").getAsDouble() * 100);
	}

	/** The ids of the items whose title holds every word of the query, in any case. */
	private static List<Long> search(Map<Long, JsonObject> items, String query) {
		List<Long> out = new ArrayList<>();
		items.forEach((id, o) -> {
			String title = o.get("title").getAsString().toLowerCase();
			boolean all = !query.isBlank();
			for (String word : query.toLowerCase().trim().split("\\s+"))
				all &= title.contains(word);
			if (all)
				out.add(id);
		});
		return out;
	}

	private static <T> List<T> page(List<T> list, int no, int size) {
		int from = Math.max(0, (no - 1) * size);
		return from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + size));
	}

	// --- replies, in the shapes of the app's @Expose models ---

	static JsonObject obj(Object... keysAndValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
			o.add((String) keysAndValues[i], keysAndValues[i + 1] instanceof JsonElement
					? (JsonElement) keysAndValues[i + 1] : GSON.toJsonTree(keysAndValues[i + 1]));
		return o;
	}

	private static JsonObject img(String name) {
		return obj("url", STATIC + "img/" + name + ".png", "formatName", "png", "typesof", "image", "fileSize", png.length,
				"width", 16, "height", 16);
	}

	private static String customId(JsonObject story) {
		return "js" + story.get("id").getAsLong();
	}

	private static List<JsonObject> stories(List<Long> ids) {
		return ids.stream().map(ContentServer::storyJson).collect(Collectors.toList());
	}

	private static JsonObject storyJson(long id) {
		JsonObject s = story(id);
		String title = s.get("title").getAsString();
		JsonObject audio = obj("url", STATIC + "audio/story_" + id + ".mp3", "voiceGender", s.get("gender"), "playerLines", "",
				"tracks", "[00:00.00]" + title, "bitRate", "64", "duration", s.get("duration"), "formatName", "wav",
				"fileSize", String.valueOf(wav.length), "typesof", "audio");
		return obj("id", id, "customId", customId(s), "title", title, "shortTitle", title, "age", s.get("age"),
				"icon", List.of(img("story-" + id)), "banner", List.of(img("story-" + id)), "className", "story",
				"_className", "story", "gender", s.get("gender"), "audioFile", List.of(audio),
				"daily", obj("downloadNumber", 0, "playerNumber", PLAYS.get(id), "shareNumber", 0, "collectNumber",
						USERS.values().stream().filter(x -> x.favourites.stories.contains(id)).count()),
				"higher", COLLS.values().stream().filter(x -> storyIds(x).contains(id))
						.map(x -> obj("id", x.get("id"), "title", x.get("title"), "_className", "coll")).collect(Collectors.toList()));
	}

	private static List<JsonObject> colls(String list) {
		return collsOf(COLLS.keySet().stream().filter(id -> COLLS.get(id).get("list").getAsString().equals(list))
				.collect(Collectors.toList()));
	}

	private static List<JsonObject> collsOf(java.util.Collection<Long> ids) {
		return ids.stream().map(ContentServer::collJson).collect(Collectors.toList());
	}

	private static JsonObject collJson(long id) {
		JsonObject x = coll(id);
		List<Long> stories = storyIds(x);
		Set<Integer> ages = new java.util.TreeSet<>();
		stories.forEach(s -> story(s).getAsJsonArray("age").forEach(a -> ages.add(a.getAsInt())));
		return obj("id", id, "customId", "jc" + id, "title", x.get("title"), "shortTitle", x.get("title"), "age", ages,
				"icon", List.of(img("coll-" + id)), "banner", List.of(img("coll-" + id)), "className", "coll",
				"_className", "coll", "introduce", x.has("introduce") ? x.get("introduce") : x.get("title"),
				"copyright", obj("title", "Stand-in Press", "link", "http://web.example/copyright.html"),
				"daily", obj("lowerNumber", stories.size() + ids(x, "colls").size(), "lowerCollNumber", ids(x, "colls").size(),
						"lowerStoryNumber", stories.size(), "lowerStoryPlayerNumber", stories.stream().mapToInt(PLAYS::get).sum()),
				"preface", obj("iconUrl", img("coll-" + id).get("url"), "audioUrl", STATIC + "audio/coll-" + id + "-preface.wav",
						"audioDuration", 1),
				"showRedDot", isNew(x) ? 1 : 0);
	}

	private static JsonObject keepList(User u, Folder f) {
		return obj("story", stories(f.stories), "coll", collsOf(f == u.favourites ? u.favColls : List.of()));
	}

	private static JsonObject folderList(User u) {
		return obj("folderList", FOLDERS.values().stream().filter(f -> f.owner == u.id)
				.map(f -> obj("id", f.id, "folderName", f.name, "ico", f.ico, "storyNum", f.stories.size()))
				.collect(Collectors.toList()));
	}

	private static JsonObject toyJson(Toy t, User u) {
		long age = t.seen == 0 ? Long.MAX_VALUE / 1000 : (System.currentTimeMillis() - t.seen) / 1000;
		return obj("uuid", t.uuid, "hardwareVer", t.info.get("hardwareVer"), "firmwareVer", t.info.get("firmwareVer"),
				"ip", t.info.get("ip"), "updateSeconds", age, "isOnline", age < 120, "isOnLine", age < 120,
				"nickname", t.info.get("nickName"), "nickName", t.info.get("nickName"), "akID", t.info.get("akID"),
				"flag", u != null && t.owner == u.id ? 1 : 2);
	}

	/** One object for CourseCatalog, CommonCourseCatalog, UserCourseCatalog and, with courses, CourseCatalogDetail. */
	private static JsonObject catalogJson(long id, User u, boolean detail) {
		JsonObject x = catalog(id);
		List<Long> courses = ids(x, "courses");
		JsonObject o = obj("id", id, "icon", img("catalog-" + id).get("url"), "banner", img("catalog-banner-" + id).get("url"),
				"hrefUrl", "", "title", x.get("title"), "description", x.get("description"), "speaker", x.get("speaker"),
				"ageGroup", x.get("ageGroup"), "singlePoints", 0, "fullPoints", x.get("pointMax"), "totalCourseNum", courses.size(),
				"studyPeopleNum", USERS.values().stream().filter(v -> v.owned.contains(id)).count(),
				"price", x.get("price"), "limitPrice", x.has("limitPrice") ? x.get("limitPrice") : x.get("price"),
				"limitFlag", x.has("limitFlag") ? x.get("limitFlag") : 0, "pointMax", x.get("pointMax"),
				"buyFlag", u != null && u.owned.contains(id) ? 1 : 0, "status", 1,
				"studyCourseNum", u == null ? 0 : courses.stream().filter(u.studied::contains).count(),
				"currentFlag", u != null && courses.contains(u.currentCourse) ? 1 : 0,
				"deviceList", TOYS.values().stream().filter(t -> t.catalog == id && u != null && (t.owner == u.id || t.related.contains(u.id)))
						.map(t -> obj("uuid", t.uuid, "nickname", t.info.get("nickName"))).collect(Collectors.toList()),
				"praiseNum", USERS.values().stream().filter(v -> v.praised.contains(id)).count(),
				"praiseFlag", u != null && u.praised.contains(id) ? 1 : 0, "setUser", "");
		if (detail)
			o.add("courseList", GSON.toJsonTree(courses.stream().map(c -> courseJson(c, u)).collect(Collectors.toList())));
		return o;
	}

	private static JsonObject courseJson(long id, User u) {
		JsonObject x = course(id), cat = catalog(COURSE_CATALOG.get(id));
		List<Long> stories = storyIds(x);
		boolean owned = u != null && u.owned.contains(cat.get("id").getAsLong()), listen = !owned && x.has("listen"),
				studied = u != null && u.studied.contains(id);
		int praise = u == null ? 0 : u.coursePraise.getOrDefault(id, 0);
		return obj("id", id, "customId", "jk" + id, "title", x.get("title"), "ageGroup", cat.get("ageGroup"),
				"introduce", x.get("title"), "iconImg", img("course-" + id).get("url"),
				"firstMp3", STATIC + "audio/course-" + id + "-first.wav", "endMp3", STATIC + "audio/course-" + id + "-end.wav",
				"firstMp3Duration", 1, "endMp3Duration", 1,
				"duration", stories.stream().mapToInt(s -> story(s).get("duration").getAsInt()).sum(),
				"storySimples", stories.stream().map(s -> {
					JsonObject full = storyJson(s);
					return obj("id", s, "title", full.get("title"), "audioFile", full.get("audioFile"));
				}).collect(Collectors.toList()),
				"percent", studied ? 100 : 0, "status", studied ? 1 : 0, "unLock", owned || listen ? 1 : 0,
				"showOrder", ids(cat, "courses").indexOf(id) + 1, "currentFlag", u != null && u.currentCourse == id ? 1 : 0,
				"buyFlag", owned ? 1 : 0, "unLockFlag", owned || listen ? 1 : 0, "listenFlag", listen ? 1 : 0,
				"playNum", USERS.values().stream().filter(v -> v.studied.contains(id)).count(),
				"goodNum", USERS.values().stream().filter(v -> v.coursePraise.getOrDefault(id, 0) > 0).count(),
				"badNum", USERS.values().stream().filter(v -> v.coursePraise.getOrDefault(id, 0) < 0).count(),
				"praiseFlag", praise, "courseCatalogName", cat.get("title"), "typeName", "course");
	}

	private static JsonObject bookJson(long id) {
		JsonObject x = book(id);
		return obj("id", id, "customId", "jb" + id, "title", x.get("title"), "fileSize", bookZip(x).length,
				"publish", x.get("publish"), "icon", img("book-" + id).get("url"), "img", img("book-cover-" + id).get("url"),
				"fileUrl", STATIC + "book/book-" + id + ".zip", "mallUrl", "http://shop.example", "introduce", x.get("introduce"));
	}

	/** The book as the app unpacks it: Tbook.conf (ARTbook JSON), Tbook.xml and Tbook.dat (the AR target set), and per page a picture and a sound. */
	private static byte[] bookZip(JsonObject book) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			JsonArray pages = new JsonArray();
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<QCARConfig><Tracking>");
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				int n = 0;
				for (JsonElement text : book.getAsJsonArray("pages")) {
					String p = "p" + ++n;
					pages.add(obj("Id", p, "Name", "Page " + n, "Image", p + ".png", "Sound", p + ".wav", "Text", text,
							"Description", text, "ARIds", List.of(obj("ARId", p))));
					xml.append("<ImageTarget name=\"").append(p).append("\" size=\"100 100\"/>");
					put(zip, p + ".png", png);
					put(zip, p + ".wav", wav);
				}
				put(zip, "Tbook.conf", GSON.toJson(obj("Tbook", obj("BookInfo", obj("BookId", book.get("id").getAsString(),
						"BookName", book.get("title"), "BookAbstract", book.get("introduce"), "BookCover", "p1.png"),
						"Pages", pages))).getBytes(StandardCharsets.UTF_8));
				put(zip, "Tbook.xml", xml.append("</Tracking></QCARConfig>\n").toString().getBytes(StandardCharsets.UTF_8));
				put(zip, "Tbook.dat", new byte[0]);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content);
		zip.closeEntry();
	}
}
