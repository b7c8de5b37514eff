// Stand-in for the share-data store of the accounts service (POST accounts.example/rest/v1/UserCustomData/save,
// data_row = the JSON of what is shared, such as a toy recording): it keeps each row under a new key and answers
// the key, which the app puts in the share page's link. Plain.
package com.ralneza.stub.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ShareDataServer {

	/** The rows saved, by key (for a test to read). */
	public static final Map<String, String> ROWS = new ConcurrentHashMap<>();

	private ShareDataServer() {
	}

	static void install() {
		CloudServer.register(ShareDataServer::handle, "accounts.example");
	}

	private static CloudServer.Reply handle(CloudServer.Call c) {
		if (!c.path.equals("/rest/v1/UserCustomData/save"))
			return null;
		if (c.param("data_row") == null)
			return CloudServer.fail(-1, "no data_row");
		String key = UUID.randomUUID().toString().replace("-", "");
		ROWS.put(key, c.param("data_row"));
		return CloudServer.ok(key);
	}
}
