/*
 * Checks rules the family tasks rely on, using stub servers and the app's screens. Messages sent
 * while the app's chat connection is stopped queue on the server and are delivered in order, and
 * acked, when it reconnects. A non-admin member gets no admin settings, and the server refuses
 * admin-only calls from the wrong role. A denied applicant is told so and left without a family,
 * and a request withdrawn before the admin answers it leaves the admin's chat without adding
 * anyone.
 */
package com.ralneza.jojo.family;

import static com.ralneza.jojo.family.FamilyTestSupport.appFamily;
import static com.ralneza.jojo.family.FamilyTestSupport.appJoins;
import static com.ralneza.jojo.family.FamilyTestSupport.call;
import static com.ralneza.jojo.family.FamilyTestSupport.connected;
import static com.ralneza.jojo.family.FamilyTestSupport.dialogText;
import static com.ralneza.jojo.family.FamilyTestSupport.familyOf;
import static com.ralneza.jojo.family.FamilyTestSupport.idleUntil;
import static com.ralneza.jojo.family.FamilyTestSupport.joined;
import static com.ralneza.jojo.family.FamilyTestSupport.newAccount;
import static com.ralneza.jojo.family.FamilyTestSupport.openChat;
import static com.ralneza.jojo.family.FamilyTestSupport.phoneSignIn;
import static com.ralneza.jojo.family.FamilyTestSupport.rowView;
import static com.ralneza.jojo.family.FamilyTestSupport.rows;
import static com.ralneza.jojo.family.FamilyTestSupport.shown;
import static com.ralneza.jojo.family.FamilyTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.brinovel.JoJoStory.R;
import com.google.gson.JsonObject;
import com.ralneza.jojo.family.FamilyTestSupport.Phone;
import com.ralneza.jojo.family.helper.FamilyConnectHelper;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.model.ChatMsgDBEntity;
import com.ralneza.jojo.family.model.Members;
import com.ralneza.jojo.ui.fragment.FamilyMainActivity;
import com.ralneza.jojo.ui.fragment.FamilySettingFragment;
import com.ralneza.jojo.ui.fragment.FamilyWaittingFragment;
import com.ralneza.stub.server.AccountServer.Account;
import com.ralneza.stub.server.FamilyServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The rules the family jobs rest on: messages queued while away and acked once, roles, refused and expired requests. */
@RunWith(RobolectricTestRunner.class)
public class FamilyRulesTest {

	/**
	 * Resets the helpers' shared state after each test.
	 */
	@After
	public void leave() {
		FamilyTestSupport.leave();
	}


	@Test
	public void messagesSentWhileAwayArriveInOrderOnReturnAndAreAckedOnce() throws Exception {
		Account me = newAccount("mum");
		signIn(me);
		String familyId = appFamily(me, "妈妈");
		Account dad = joined(familyId, me.token, "爸爸");
		connected();
		FamilyConnectHelper.getInstance().stopFamilyConnect(); // the app went to the background
		try (Phone phone = new Phone(dad.token)) {
			// Each send waits for its ack before the next, so the server queues one, two, three in
			// that order.
			for (String text : new String[] { "one", "two", "three" }) {
				JsonObject data = new JsonObject();
				data.addProperty("text", text);
				String ack = UUID.randomUUID().toString();
				phone.send("say", ack, data);
				phone.await(o -> o.has("ack") && ack.equals(o.get("ack").getAsString()));
			}
		}
		// All three messages must be queued for mum while her app is away.
		assertEquals(3, FamilyServer.pending(me.id).size());
		FamilyMainActivity screen = openChat();
		FamilyConnectHelper.getInstance().startFamilyConnect(); // back in front (BaseActivity.onStart)
		connected();
		// In this flow dad's text messages appear as rows of the system-notice type; the wait
		// needs at least three.
		idleUntil("three rows", 10000, () -> rows(FamilyTestSupport.chat(screen)).stream().filter(r -> r.getComMsgType() == ChatMsgDBEntity.MSGTYP_SYSTEM_NOTCE).count() >= 3);
		List<String> texts = new ArrayList<>();
		// Only dad's rows of that type are collected, in list order, to compare with the send
		// order.
		for (ChatMsgDBEntity r : rows(FamilyTestSupport.chat(screen)))
			if ("爸爸".equals(r.getSender_name()) && r.getComMsgType() == ChatMsgDBEntity.MSGTYP_SYSTEM_NOTCE)
				texts.add(r.getText());
		assertEquals(List.of("one", "two", "three"), texts);
		// An empty queue after delivery shows each message was acked.
		assertTrue(FamilyServer.pending(me.id).isEmpty());
	}

	@Test
	public void onlyTheAdminGetsTheAdminSettings() throws Exception {
		Account admin = newAccount("admin");
		String adminToken = phoneSignIn(admin);
		String familyId = familyOf(admin, "爸爸");
		Account me = newAccount("me");
		signIn(me);
		// The app user joins the admin's family as an ordinary member.
		appJoins(me, familyId, adminToken, "妈妈");
		FamilyMainActivity screen = openChat();
		FamilyTestSupport.openSettings(screen);
		// A member sees the quit entry but neither the dissolve nor the add-toy entry.
		assertNotNull(screen.findViewById(R.id.setting_quit_family));
		assertNull(screen.findViewById(R.id.admin_setting_family_dissolve));
		assertNull(screen.findViewById(R.id.admin_setting_addjojo));
		GridView grid = screen.findViewById(R.id.gridview);
		List<String> types = new ArrayList<>();
		// The admin's grid entry is prefixed "admin:" so its user type can be told apart from the
		// others.
		for (int i = 0; i < grid.getCount(); i++)
			types.add(((Members) grid.getAdapter().getItem(i)).getUserId().equals(admin.id) ? "admin:"
					+ ((Members) grid.getAdapter().getItem(i)).getUserType() : ((Members) grid.getAdapter().getItem(i)).getUserType());
		// The admin's entry has user type "admin", and no "addjojoo" entry is offered to a member.
		assertTrue(types.contains("admin:admin"));
		assertTrue(!types.contains("addjojoo"));
		// the server refuses what only the admin may do
		assertEquals(415, call("/rest/family/dissolveFamily", "authToken", me.token).get("status").getAsInt());
		assertEquals(417, call("/rest/family/quitFromFamily", "authToken", adminToken).get("status").getAsInt());
	}

	@Test
	public void aDeniedApplicantIsToldAndLeftWithoutAFamily() throws Exception {
		Account admin = newAccount("admin");
		String adminToken = phoneSignIn(admin);
		String familyId = familyOf(admin, "爸爸");
		Account me = newAccount("me");
		signIn(me);
		// The app applies directly through FamilyHelper, then waits for the server to record the
		// request.
		FamilyHelper.getInstance().applyJoinFamily(familyId, "舅舅", "", null, "test");
		idleUntil("applied", 5000, () -> FamilyServer.applyOf(me.id) != null);
		FamilyMainActivity screen = FamilyTestSupport.open(FamilyMainActivity.class);
		idleUntil("waiting", 5000, () -> shown(screen) instanceof FamilyWaittingFragment);
		// The admin's "disagree" rejects the request while the app shows the waiting fragment.
		call("/rest/family/dealWithApply", "authToken", adminToken, "applyId", FamilyServer.applyOf(me.id), "result", "disagree");
		// Up to 20 s is allowed for the rejection to reach the app and show its dialog.
		idleUntil("denied dialog", 20000, () -> "您的申请消息被管理员拒绝了".equals(dialogText()));
		// A denied applicant has no stored family.
		assertNull(FamilyHelper.getInstance().getFamilyInfo());
	}

	@Test
	public void aRequestWithdrawnMeanwhileLeavesTheAdminsChatWhenAnswered() throws Exception {
		Account me = newAccount("admin");
		signIn(me);
		String familyId = appFamily(me, "爸爸");
		Account other = newAccount("other");
		// The second account applies from its own phone so a request row appears in the admin's
		// chat.
		String token = phoneSignIn(other);
		call("/rest/family/applyJoinFamily", "userType", "ralneza", "authToken", token, "familyId", familyId, "familyRole", "姑姑",
				"applyContent", "");
		FamilyMainActivity screen = openChat();
		idleUntil("request", 15000, () -> rows(FamilyTestSupport.chat(screen)).stream().anyMatch(r -> r.getComMsgType() == ChatMsgDBEntity.MSGTYP_SYSTEM_CONFIRM));
		// The applicant withdraws after the row has reached the chat, so the row is out of date.
		call("/rest/family/revokeApply", "userType", "ralneza", "authToken", token);
		// The out-of-date row is still listed and can be tapped.
		ChatMsgDBEntity row = rows(FamilyTestSupport.chat(screen)).stream().filter(r -> r.getComMsgType() == ChatMsgDBEntity.MSGTYP_SYSTEM_CONFIRM).findFirst().get();
		// Approving a withdrawn request must remove its row rather than leave it.
		rowView(FamilyTestSupport.chat(screen), row).findViewById(R.id.btn_confirm_yes).performClick();
		idleUntil("row gone (422)", 5000, () -> !rows(FamilyTestSupport.chat(screen)).contains(row));
		// The withdrawn applicant did not become a member.
		assertTrue(!FamilyServer.familyOf(me.id).hasMember(other.id));
	}
}
