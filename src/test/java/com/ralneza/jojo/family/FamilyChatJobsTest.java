/*
 * Drives the family chat screen end to end against stub servers, as two accounts would use it. One
 * test has the admin answer two join requests from their chat rows and then checks the server
 * state and what each applicant is sent. The other sends a voice message that first fails because
 * no recording file exists, resends it once a file is there, and then receives, lists and plays a
 * voice message from a second account connected through a Phone. The shared helpers in
 * FamilyTestSupport set up accounts, sign-ins, families and waits, and leave() tears them down
 * after each test.
 */
package com.ralneza.jojo.family;

import static com.ralneza.jojo.family.FamilyTestSupport.appFamily;
import static com.ralneza.jojo.family.FamilyTestSupport.call;
import static com.ralneza.jojo.family.FamilyTestSupport.idleUntil;
import static com.ralneza.jojo.family.FamilyTestSupport.joined;
import static com.ralneza.jojo.family.FamilyTestSupport.newAccount;
import static com.ralneza.jojo.family.FamilyTestSupport.openChat;
import static com.ralneza.jojo.family.FamilyTestSupport.phoneSignIn;
import static com.ralneza.jojo.family.FamilyTestSupport.rowView;
import static com.ralneza.jojo.family.FamilyTestSupport.rows;
import static com.ralneza.jojo.family.FamilyTestSupport.signIn;
import static com.ralneza.jojo.family.FamilyTestSupport.voiceUploads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brinovel.JoJoStory.R;
import com.google.gson.JsonObject;
import com.ralneza.jojo.family.FamilyTestSupport.Phone;
import com.ralneza.jojo.family.helper.FamilyConnectHelper;
import com.ralneza.jojo.family.helper.FamilyMessageHelper;
import com.ralneza.jojo.family.model.ChatMsgDBEntity;
import com.ralneza.jojo.ui.fragment.FamilyMainActivity;
import com.ralneza.stub.server.AccountServer.Account;
import com.ralneza.stub.server.FamilyServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

/** The family chat between two accounts: join requests in the admin's chat, voice messages both ways. */
@RunWith(RobolectricTestRunner.class)
public class FamilyChatJobsTest {

	/**
	 * Resets the shared state the FamilyTestSupport helpers set up, so each test starts with no
	 * signed-in account or open connection left over.
	 */
	@After
	public void leave() {
		FamilyTestSupport.leave();
	}

	/**
	 * Scans every row of the chat list and keeps the last one of the given message type, so with
	 * two matches the later row wins; returns null when none match.
	 */
	private static ChatMsgDBEntity lastRow(ListView list, int type) {
		ChatMsgDBEntity found = null;
		for (ChatMsgDBEntity row : rows(list))
			if (row.getComMsgType() == type)
				found = row;
		return found;
	}

	/**
	 * The admin's app is signed in and owns a family; the two applicants apply from their own
	 * phone sessions through the REST call.
	 */
	@Test
	public void adminApprovesOneRequestAndDeniesAnotherInTheChat() throws Exception {
		Account me = newAccount("admin");
		signIn(me);
		String familyId = appFamily(me, "爸爸");
		Account grandpa = newAccount("grandpa"), stranger = newAccount("stranger");
		// The 爷爷 role goes to grandpa and 叔叔 to the stranger; the role matters later because the
		// approve/deny choice keys off the sender name.
		for (Account a : new Account[] { grandpa, stranger })
			call("/rest/family/applyJoinFamily", "userType", "ralneza", "authToken", phoneSignIn(a), "familyId", familyId,
					"familyRole", a == grandpa ? "爷爷" : "叔叔", "applyContent", "let me in");
		FamilyMainActivity screen = openChat();
		// Request rows have message type 13; the wait ends only when both have reached the admin's
		// chat.
		idleUntil("two requests", 15000, () -> rows(FamilyTestSupport.chat(screen)).stream().filter(r -> r.getComMsgType() == 13).count() == 2);

		// The rows are copied first because answering a request removes its row, and iterating the
		// live list while it shrinks would skip or break.
		for (ChatMsgDBEntity row : List.copyOf(rows(FamilyTestSupport.chat(screen))))
			if (row.getComMsgType() == 13) {
				// The row whose sender name is 爷爷 gets the yes button and every other request row
				// gets no, so grandpa is approved and the stranger denied.
				rowView(FamilyTestSupport.chat(screen), row).findViewById("爷爷".equals(row.getSender_name()) ? R.id.btn_confirm_yes : R.id.btn_confirm_no)
						.performClick();
				// Each answer is awaited before the next click so the next row view is looked up
				// in a settled list.
				idleUntil("answered", 5000, () -> !rows(FamilyTestSupport.chat(screen)).contains(row));
			}
		// Both requests, approved or denied, must be gone from the server.
		assertTrue(FamilyServer.applyOf(grandpa.id) == null && FamilyServer.applyOf(stranger.id) == null);
		assertTrue(FamilyServer.familyOf(me.id).hasMember(grandpa.id));
		assertFalse(FamilyServer.familyOf(me.id).hasMember(stranger.id));
		assertTrue(rows(FamilyTestSupport.chat(screen)).stream().noneMatch(r -> r.getComMsgType() == 13));
		// what each applicant's phone is told
		assertEquals("applyhasbeenapproved", FamilyServer.pending(grandpa.id).get(0).get("subtype"));
		assertEquals("applyhasbeendenied", FamilyServer.pending(stranger.id).get(0).get("subtype"));
	}

	/**
	 * Simulates pressing and holding the talk button: DOWN and UP share the same down time t, with
	 * 1200 ms of real time between them so the recording counts as held.
	 */
	private static void holdToTalk(View talk) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(1200);
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void voiceIsSentReceivedPlayedAndAFailedOneResent() throws Exception {
		// Sets up the stub server's handling of voice uploads before the app starts sending.
		voiceUploads();
		Account me = newAccount("mum");
		signIn(me);
		String familyId = appFamily(me, "妈妈");
		// Dad joins the same family, approved with the admin's token, so he can exchange messages
		// with mum.
		Account dad = joined(familyId, me.token, "爸爸");
		// The Phone is a second connected client using dad's token; try-with-resources closes it
		// when the test ends.
		try (Phone phone = new Phone(dad.token)) {
			FamilyMainActivity screen = openChat();
			ListView list = screen.findViewById(R.id.chatting_history_lv);
			// Waits until the app's chat connection is up, so sends and receives go through it.
			FamilyTestSupport.connected();

			// the recorder left no file: the message fails; once the file is there, the failed icon sends it again
			holdToTalk(screen.findViewById(R.id.btn_talk));
			// The outgoing row just added by the held talk button is the last row of the sent
			// type.
			ChatMsgDBEntity mine = lastRow(FamilyTestSupport.chat(screen), ChatMsgDBEntity.MSGTYP_TO);
			// With no recording file on disk the send must end in the failed status.
			idleUntil("failed", 5000, () -> mine.getSend_status() == FamilyMessageHelper.SEND_STATUS_FAILED);
			// Writing a small file at the row's local voice path gives the resend something to
			// upload.
			Files.write(Paths.get(mine.getVoice_local()), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
			// Tapping the tips icon of a failed row sends that same row again rather than creating
			// a new one.
			rowView(FamilyTestSupport.chat(screen), mine).findViewById(R.id.img_message_tips).performClick();
			idleUntil("sent", 10000, () -> mine.getSend_status() == FamilyMessageHelper.SEND_STATUS_SUCCESS);
			// Dad's phone must receive a "say" frame; frames without "type" are mapped to null so
			// they never match.
			JsonObject heard = phone.await(o -> "say".equals(o.has("type") ? o.get("type").getAsString() : null));
			// The voice URL the phone hears is the one recorded on the sent row, and the sender
			// name is mum's role.
			assertEquals(mine.getVoice(), heard.getAsJsonObject("message_info").get("voice").getAsString());
			assertEquals("妈妈", heard.getAsJsonObject("sender_info").get("sender_name").getAsString());

			// dad answers; the voice arrives, is downloaded, listed and played
			JsonObject say = new JsonObject();
			say.addProperty("voice", "http://static.storyapp.example/audio/dad.wav");
			say.addProperty("voice_len", "3");
			// A fresh ack id lets the test pick out the server's reply to this one send among
			// other frames.
			String ack = UUID.randomUUID().toString();
			phone.send("say", ack, say);
			// Status 200 in the matching ack means the server took dad's message.
			phone.await(o -> o.has("ack") && ack.equals(o.get("ack").getAsString()) && o.get("status").getAsInt() == 200);
			// The incoming row appears first and its voice is downloaded after; both the row and a
			// real file at its local path are required.
			idleUntil("dad's voice", 15000, () -> lastRow(FamilyTestSupport.chat(screen), ChatMsgDBEntity.MSGTYP_COME) != null
					&& new java.io.File(lastRow(FamilyTestSupport.chat(screen), ChatMsgDBEntity.MSGTYP_COME).getVoice_local()).isFile());
			ChatMsgDBEntity his = lastRow(FamilyTestSupport.chat(screen), ChatMsgDBEntity.MSGTYP_COME);
			assertEquals("爸爸", his.getSender_name());
			// ShadowMediaPlayer only plays data sources it has info for; this registers the
			// downloaded file with a 3000 ms duration and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(his.getVoice_local()), new ShadowMediaPlayer.MediaInfo(3000, 0));
			// Tapping the message marks it read and starts playback, shown by an AnimationDrawable
			// on the playing icon.
			rowView(FamilyTestSupport.chat(screen), his).findViewById(R.id.view_msg).performClick();
			assertTrue(his.isReaded());
			assertTrue(rowView(FamilyTestSupport.chat(screen), his).findViewById(R.id.img_playing).getBackground() instanceof AnimationDrawable);
			// Once the app acks dad's message, nothing for mum stays queued on the server.
			idleUntil("acked", 5000, () -> FamilyServer.pending(me.id).isEmpty());
		}
	}
}
