// Stand-in for the app-update check at ads.example (AppVersionV1/get_latest_version, asked by
// FamilyController.get_new_app) and for the download it names. Plain: the latest release of each package comes
// from app-update.json on the class path; a test's own call (publish) puts out a newer one. The download is a
// small zip (an APK is one) naming the package and version, served at AppVersionV1/download/<package>-<version>.apk.
package com.ralneza.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class AppUpdateServer {

	private static final String DOWNLOAD = "/AppVersionV1/download/";
	private static final Map<String, JsonObject> DATA = new ConcurrentHashMap<>(), LATEST = new ConcurrentHashMap<>();

	private AppUpdateServer() {
	}

	static void install() {
		try (InputStream in = AppUpdateServer.class.getResourceAsStream("/app-update.json")) {
			JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			for (String pkg : data.keySet()) {
				DATA.put(pkg, data.getAsJsonObject(pkg));
				publish(pkg, null, null, false);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		CloudServer.register(AppUpdateServer::handle, "ads.example");
	}

	/** A test's own call: the package's latest release becomes this one (back to the data's when given null). */
	public static void publish(String pkg, String version, String description, boolean enforce) {
		JsonObject r = DATA.get(pkg).deepCopy();
		if (version != null) {
			r.addProperty("latest_version", version);
			r.addProperty("version_description", description);
			r.addProperty("if_enforce_update", enforce);
		}
		LATEST.put(pkg, withDownload(pkg, r));
	}

	private static JsonObject withDownload(String pkg, JsonObject release) {
		release.addProperty("download_url",
				"http://ads.example" + DOWNLOAD + pkg + "-" + release.get("latest_version").getAsString() + ".apk");
		return release;
	}

	private static CloudServer.Reply handle(CloudServer.Call call) throws IOException {
		if (call.path.equals("/AppVersionV1/get_latest_version")) {
			JsonObject r = LATEST.get(String.valueOf(call.param("package")));
			return r == null ? CloudServer.fail(404, "no such package") : CloudServer.ok(r);
		}
		if (!call.path.startsWith(DOWNLOAD))
			return null;
		String name = call.path.substring(DOWNLOAD.length());
		for (JsonObject r : LATEST.values())
			if (r.get("download_url").getAsString().endsWith(DOWNLOAD + name))
				return CloudServer.file("application/vnd.android.package-archive", apk(name));
		return null;
	}

	private static byte[] apk(String name) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("release.txt"));
			zip.write(name.getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}
}
