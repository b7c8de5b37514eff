/*
 * Tests FamilyMessageHelper directly, with no chat connection. Before each test, logIn sets up a
 * fresh user and token and stores a "familyinfo" envelope, from which the helper takes the
 * sender's id and role name. The tests then send or receive messages and read the results back
 * through FamilyChatDBHelper rows and the broadcasts Robolectric records. One test takes a voice
 * send through the sending, failed and success states. The other checks that received messages are
 * stored once, counted as unread and broadcast in arrival order, with a voice held back until its
 * download from a local HTTP server ends.
 */
package com.ralneza.jojo.family.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.family.model.ChatMsgDBEntity;
import com.ralneza.jojo.family.model.ChatMsgEntity;
import com.ralneza.jojo.family.model.apply_info;
import com.ralneza.jojo.family.model.message_info;
import com.ralneza.jojo.family.model.sender_info;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The family chat engine: an outgoing voice's send states and a received message's storing, unread count and broadcast. */
@RunWith(RobolectricTestRunner.class)
public class FamilyMessageHelperTest {

	/**
	 * Family id and member id that FAMILY_INFO names; rows are queried by this family id.
	 */
	private static final String FAMILY_ID = "f-100";
	private static final String MY_MEMBER_ID = "m-7";
	/** familyInfoForTCP stores the whole reply envelope under "familyinfo" */
	private static final String FAMILY_INFO = "{\"status\":200,\"info\":\"ok\",\"data\":{\"id\":\"" + FAMILY_ID
			+ "\",\"name\":\"Home\",\"userId\":\"" + MY_MEMBER_ID + "\",\"hasJoinFamily\":1,\"members\":["
			+ "{\"userId\":\"" + MY_MEMBER_ID + "\",\"userType\":\"user\",\"familyRole\":\"妈妈\"},"
			+ "{\"userId\":\"m-8\",\"userType\":\"user\",\"familyRole\":\"爸爸\"}]}}";

	/**
	 * A singleton shared by all tests, which is why logIn resets the helpers' state.
	 */
	private final FamilyMessageHelper chat = FamilyMessageHelper.getInstance();
	private String user;
	/**
	 * Started only by the receiving test; stays null in the other one.
	 */
	private HttpServer voiceServer;

	@Before
	public void logIn() {
		// a fresh account for each test, so rows from other tests are not read back
		user = "parent-" + UUID.randomUUID();
		JojoConfig.getInstance().setUserName(user);
		UserLoginHelper.getInstance().setUserToken("token-" + user);
		// Clearing the cached family info and ids leaves the helper to read the "familyinfo" entry
		// set below.
		FamilyHelper.getInstance().setFamilyInfo(null);
		FamilyHelper.getInstance().setCurrentUserId(null);
		FamilyHelper.getInstance().setCurrentUserName("");
		JojoConfig.getInstance().setCustomInfo("familyinfo", FAMILY_INFO);
	}

	@After
	public void stopServer() {
		// The sending test never starts a server, so null is skipped.
		if (voiceServer != null) {
			voiceServer.stop(0);
		}
	}

	@Test
	public void voiceSentOfflineIsQueuedMarkedFailedAndSentAfterResend() throws Exception {
		// With no connection the send cannot go out and stays queued.
		assertFalse(FamilyConnectHelper.getInstance().isConnected());
		File recording = new File(chat.getVoiceCachePath(), "rec-" + UUID.randomUUID() + ".amr");
		Files.write(recording.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2});

		// The second argument becomes the row's voice length, stored as the string "4".
		ChatMsgDBEntity msg = chat.sendMessage(recording.getPath(), 4);
		String ack = msg.getAck();
		// rowByAck also checks that exactly one row carries the ack.
		ChatMsgDBEntity row = rowByAck(ack);
		assertEquals(FamilyMessageHelper.SEND_STATUS_SENDING, row.getSend_status());
		assertEquals(ChatMsgDBEntity.MSGTYP_TO, row.getComMsgType());
		// Sender id and name come from the FAMILY_INFO member whose userId equals data.userId.
		assertEquals(MY_MEMBER_ID, row.getSender_id());
		assertEquals("妈妈", row.getSender_name());
		assertEquals("4", row.getVoice_len());
		// the clock is not moved past the upload delay: the upload would go to the cloud host
		ShadowLooper.idleMainLooper();
		// No failure is broadcast while the upload delay has not run out.
		assertTrue(acks(FamilyMessageHelper.ACTION_MSG_SEND_FAILED).isEmpty());

		// what a failed upload, a refused say or a run-out timer reports
		chat.MessageSendFailed(ack);
		assertEquals(FamilyMessageHelper.SEND_STATUS_FAILED, rowByAck(ack).getSend_status());
		// The failure is written both to the stored row and to the entity that sendMessage
		// returned.
		assertEquals(FamilyMessageHelper.SEND_STATUS_FAILED, msg.getSend_status());
		assertEquals(Collections.singletonList(ack), acks(FamilyMessageHelper.ACTION_MSG_SEND_FAILED));

		// the voice is on the cloud already (as upload() records it), so a resend only waits for the connection
		String url = "http://cloud.example/voice/" + ack + ".amr";
		// The url is set both on the entity and in the database, matching what an upload records.
		msg.setVoice(url);
		FamilyChatDBHelper.getInstance().UpdateVoice_url(ack, url);
		chat.reSendMessage(msg);
		assertEquals(FamilyMessageHelper.SEND_STATUS_SENDING, msg.getSend_status());
		// Five seconds offline leave the message in the sending state and add no second failure
		// broadcast.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(FamilyMessageHelper.SEND_STATUS_SENDING, rowByAck(ack).getSend_status());
		assertEquals(1, acks(FamilyMessageHelper.ACTION_MSG_SEND_FAILED).size());

		// An ack with no stored row sends out no success broadcast.
		chat.MessageSended("keeplive-" + UUID.randomUUID());
		assertTrue(acks(FamilyMessageHelper.ACTION_MSG_SEND_SUCCESS).isEmpty());
		chat.MessageSended(ack);
		assertEquals(FamilyMessageHelper.SEND_STATUS_SUCCESS, rowByAck(ack).getSend_status());
		assertEquals(Collections.singletonList(ack), acks(FamilyMessageHelper.ACTION_MSG_SEND_SUCCESS));
	}

	@Test
	public void receivedMessageIsStoredOnceCountedUnreadAndBroadcastInArrivalOrder() throws Exception {
		// The unread count lives in JojoConfig and carries over between tests, so only the change
		// is checked.
		int unread = JojoConfig.getInstance().getUnreadMsgCount();
		sender_info dad = new sender_info("m-8", "爸爸");

		ChatMsgEntity text = message("say", dad, new message_info(null, 0, "晚饭好了"), null);
		chat.receiveMessage(text);
		// The same entity is received twice, and only one row is expected.
		chat.receiveMessage(text);
		ChatMsgEntity apply = message("apply", new sender_info("m-9", "爷爷"), new message_info(null, 0, "我是爷爷"),
				new apply_info("ap-1", "爷爷"));
		chat.receiveMessage(apply);
		assertEquals(1, rowsById(text.getId()).size());
		// This text "say" from another member is stored as MSGTYP_SYSTEM_NOTCE and left unread.
		assertEquals(ChatMsgDBEntity.MSGTYP_SYSTEM_NOTCE, rowsById(text.getId()).get(0).getComMsgType());
		assertFalse(rowsById(text.getId()).get(0).isReaded());
		assertEquals(ChatMsgDBEntity.MSGTYP_SYSTEM_CONFIRM, rowsById(apply.getId()).get(0).getComMsgType());
		// Plus two, not three: the duplicate text is not counted again.
		assertEquals(unread + 2, JojoConfig.getInstance().getUnreadMsgCount());
		assertEquals(Arrays.asList(text.getId(), apply.getId()), receivedIds());

		// a voice is broadcast once downloaded, and a message after it waits its turn
		byte[] sound = {'#', '!', 'A', 'M', 'R', '\n', 9, 8, 7};
		// The latch holds the HTTP handler, so the voice download stays pending until it is
		// released.
		CountDownLatch serve = new CountDownLatch(1);
		// Port 0 lets the system choose a free port, read back when the url is built.
		voiceServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		voiceServer.createContext("/voice/", exchange -> {
			try {
				serve.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, sound.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(sound);
			}
		});
		voiceServer.start();
		String url = "http://127.0.0.1:" + voiceServer.getAddress().getPort() + "/voice/a.amr";
		ChatMsgEntity voice = message("say", dad, new message_info(url, 6, null), null);
		ChatMsgEntity after = message("say", dad, new message_info(null, 0, "听到了吗"), null);
		chat.receiveMessage(voice);
		chat.receiveMessage(after);
		// The voice row is stored as MSGTYP_COME at once, before its file has arrived.
		ChatMsgDBEntity voiceRow = rowsById(voice.getId()).get(0);
		assertEquals(ChatMsgDBEntity.MSGTYP_COME, voiceRow.getComMsgType());
		assertEquals(1, rowsById(after.getId()).size());
		// Both new rows count as unread right away, bringing the total to the baseline plus four.
		assertEquals(unread + 4, JojoConfig.getInstance().getUnreadMsgCount());
		ShadowLooper.idleMainLooper();
		// Still two broadcasts: the voice waits for its download and the text after it waits its
		// turn.
		assertEquals(2, receivedIds().size());

		serve.countDown();
		// Polls for up to eight seconds, idling the main looper so that posted broadcasts are
		// delivered.
		for (long end = System.currentTimeMillis() + 8000; receivedIds().size() < 4 && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Arrays.asList(text.getId(), apply.getId(), voice.getId(), after.getId()), receivedIds());
		File downloaded = new File(voiceRow.getVoice_local());
		// The downloaded file sits in the voice cache under the message id plus ".amr".
		assertEquals(new File(chat.getVoiceCachePath(), voice.getId() + ".amr"), downloaded);
		assertArrayEquals(sound, Files.readAllBytes(downloaded.toPath()));
	}

	private static ChatMsgEntity message(String type, sender_info sender, message_info info, apply_info apply) {
		// Each message gets a random id; the time and the remaining fields are fixed.
		return new ChatMsgEntity(null, "msg-" + UUID.randomUUID(), type, "2024-05-01 18:30:00", sender, info, apply, 0, null);
	}

	private List<ChatMsgDBEntity> rows() {
		// All rows for this test's user and FAMILY_ID, read with the widest bounds.
		return FamilyChatDBHelper.getInstance().QueryMessage(-1, Long.MAX_VALUE, user, FAMILY_ID);
	}

	private ChatMsgDBEntity rowByAck(String ack) {
		ChatMsgDBEntity found = null;
		for (ChatMsgDBEntity row : rows()) {
			if (ack.equals(row.getAck())) {
				assertNull("one row per ack", found);
				found = row;
			}
		}
		assertNotNull("no row for ack " + ack, found);
		return found;
	}

	private List<ChatMsgDBEntity> rowsById(String id) {
		List<ChatMsgDBEntity> found = new ArrayList<ChatMsgDBEntity>();
		for (ChatMsgDBEntity row : rows()) {
			if (id.equals(row.getId())) {
				found.add(row);
			}
		}
		return found;
	}

	private static List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		// Robolectric keeps every broadcast the application sent, so earlier ones are counted too.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	private static List<String> acks(String action) {
		List<String> acks = new ArrayList<String>();
		for (Intent intent : broadcasts(action)) {
			acks.add(intent.getStringExtra(FamilyMessageHelper.EXTRA_ACK));
		}
		return acks;
	}

	private static List<String> receivedIds() {
		List<String> ids = new ArrayList<String>();
		for (Intent intent : broadcasts(FamilyMessageHelper.ACTION_MSG_RECEIVED)) {
			// The received message travels as a serialized ChatMsgDBEntity, and only its id is
			// compared.
			ids.add(((ChatMsgDBEntity) intent.getSerializableExtra(FamilyMessageHelper.EXTRA_MSG)).getId());
		}
		return ids;
	}
}
