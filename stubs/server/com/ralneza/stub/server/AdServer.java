// Stand-in for the pop-up ad service at www.service.example (Rest/AdApiV2/ad_get_are_there, asked by
// TinPopAD.check through ZenriRio's URL). Plain: there is no ad for any package or screen, so the app shows none.
// It keeps each question (package_id and screen) for a test to read.
package com.ralneza.stub.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdServer {

	private static final List<Map<String, String>> ASKED = new CopyOnWriteArrayList<>();

	private AdServer() {
	}

	static void install() {
		CloudServer.register(AdServer::handle, "www.service.example");
	}

	/** Every question asked so far, oldest first: package_id, platform, screen. */
	public static List<Map<String, String>> asked() {
		return ASKED;
	}

	private static CloudServer.Reply handle(CloudServer.Call call) {
		if (!call.path.equals("/Rest/AdApiV2/ad_get_are_there"))
			return null;
		ASKED.add(Map.copyOf(call.params));
		return CloudServer.ok(Map.of("has_ad", 0));
	}
}
