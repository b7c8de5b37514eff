/*
 * Drives the family screens under Robolectric against the in-process FamilyServer. Each test signs
 * the app in and builds a family, either through the app's FamilyHelper or through HTTP calls made
 * as another phone. It then opens the chat activity and its settings fragment, clicks views and
 * confirms dialogs, and polls with idleUntil until the server record or the screen shows the
 * change. Steps within a test depend on the ones before them, so each waits for the server state
 * before going on.
 */
package com.ralneza.jojo.family;

import static com.ralneza.jojo.family.FamilyTestSupport.appFamily;
import static com.ralneza.jojo.family.FamilyTestSupport.appJoins;
import static com.ralneza.jojo.family.FamilyTestSupport.call;
import static com.ralneza.jojo.family.FamilyTestSupport.confirmDialog;
import static com.ralneza.jojo.family.FamilyTestSupport.dialogText;
import static com.ralneza.jojo.family.FamilyTestSupport.familyOf;
import static com.ralneza.jojo.family.FamilyTestSupport.idleUntil;
import static com.ralneza.jojo.family.FamilyTestSupport.joined;
import static com.ralneza.jojo.family.FamilyTestSupport.newAccount;
import static com.ralneza.jojo.family.FamilyTestSupport.openChat;
import static com.ralneza.jojo.family.FamilyTestSupport.phoneSignIn;
import static com.ralneza.jojo.family.FamilyTestSupport.shown;
import static com.ralneza.jojo.family.FamilyTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.family.helper.FamilyChatDBHelper;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.FamilyMessageHelper;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.Members;
import com.ralneza.jojo.ui.dialog.FamilyQRDialog;
import com.ralneza.jojo.ui.fragment.FamilyMainActivity;
import com.ralneza.jojo.ui.fragment.FamilyMemberManagerFagment;
import com.ralneza.jojo.ui.fragment.FamilySettingFragment;
import com.ralneza.stub.server.AccountServer.Account;
import com.ralneza.stub.server.FamilyServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** Family settings, member profiles, and the family events every screen shows. */
@RunWith(RobolectricTestRunner.class)
public class FamilySettingsJobsTest {

	/**
	 * Runs after every test so the chat connection, session poll, MQTT client and screens of one
	 * test are gone before the next test signs in.
	 */
	@After
	public void leave() {
		FamilyTestSupport.leave();
	}


	/** The member's place in the settings grid, or -1. */
	private static int memberAt(FamilyMainActivity screen, String id) {
		// Returns -1 while the grid is not inflated or has no adapter, so callers can poll it
		// inside idleUntil; for a grid listing the admin then grandma, grandma's id gives 1.
		GridView members = screen.findViewById(R.id.gridview);
		for (int i = 0; members != null && members.getAdapter() != null && i < members.getAdapter().getCount(); i++)
			if (id.equals(((Members) members.getAdapter().getItem(i)).getUserId()))
				return i;
		return -1;
	}

	/**
	 * One admin session that renames the family, shows the QR dialog, clears the chat, kicks a
	 * member and dissolves the family, in that order.
	 */
	@Test
	public void adminRenamesShowsQrClearsChatKicksAndDissolves() throws Exception {
		Account me = newAccount("admin");
		signIn(me);
		// The app account creates the family and so becomes its admin.
		String familyId = appFamily(me, "爸爸");
		// Grandma signs in as a second phone over HTTP and is approved with the app's token,
		// giving the settings grid the second member that openSettings waits for.
		Account grandma = joined(familyId, me.token, "奶奶");
		FamilyMainActivity screen = openChat();
		FamilyTestSupport.openSettings(screen);
		// Grandma's cell can appear after the first grid load, so the test waits for it.
		idleUntil("grandma listed", 8000, () -> memberAt(screen, grandma.id) >= 0);

		screen.findViewById(R.id.admin_setting_family_update).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("The Lius");
		confirmDialog();
		// The check is made on the server record, not the screen, so the rename is known to have
		// reached the server.
		idleUntil("renamed", 5000, () -> "The Lius".equals(FamilyServer.familyOf(me.id).name));

		screen.findViewById(R.id.setting_family_qr).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof FamilyQRDialog);
		ShadowDialog.getLatestDialog().dismiss();

		// Writes a cached voice file and sends it, so clearing has both a file and a stored
		// message to remove.
		File voice = new File(FamilyMessageHelper.getInstance().getVoiceCachePath(), "old.amr");
		Files.write(voice.toPath(), new byte[] { 1, 2, 3 });
		FamilyMessageHelper.getInstance().sendMessage(voice.getPath(), 1);
		screen.findViewById(R.id.setting_clear_cache).performClick();
		idleUntil("clear asked", 5000, () -> "是否要清空对讲记录？".equals(dialogText()));
		confirmDialog();
		// Deleting the cached file marks the clear as done; the stored rows are checked right
		// after.
		idleUntil("cleared", 5000, () -> !voice.exists());
		// Queries the current user's messages for this family with the widest bounds, the same
		// query the message helper test uses.
		assertTrue(FamilyChatDBHelper.getInstance().QueryMessage(-1, Long.MAX_VALUE, UserLoginHelper.getInstance().getCurrentUser(),
				familyId).isEmpty());

		// Waits again for grandma's cell before the grid is read.
		idleUntil("grandma listed", 8000, () -> memberAt(screen, grandma.id) >= 0);
		// Edit mode is what puts delete buttons on the member cells.
		screen.findViewById(R.id.right_button_edit).performClick();
		GridView grid = screen.findViewById(R.id.gridview);
		int at = -1;
		// Draws every cell and keeps the last index whose member id is grandma's; at stays -1 if
		// she is not listed.
		for (int i = 0; i < grid.getCount(); i++) {
			grid.getAdapter().getView(i, null, grid);
			if (grandma.id.equals(((Members) grid.getAdapter().getItem(i)).getUserId()))
				at = i;
		}
		// The button is clicked on a freshly drawn cell view, which carries the adapter's
		// listeners.
		grid.getAdapter().getView(at, null, grid).findViewById(R.id.imgbtn_delete_member).performClick();
		confirmDialog();
		idleUntil("kicked", 5000, () -> !FamilyServer.familyOf(me.id).hasMember(grandma.id));
		// The newest push queued for grandma's account must carry the subtype "kicked".
		assertEquals("kicked", FamilyServer.pending(grandma.id).get(FamilyServer.pending(grandma.id).size() - 1).get("subtype"));

		// A new member joins so that the dissolve has someone to notify.
		Account grandpa = joined(familyId, me.token, "爷爷");
		screen.findViewById(R.id.admin_setting_family_dissolve).performClick();
		confirmDialog();
		// Dissolving must both delete the family on the server and finish the chat activity.
		idleUntil("dissolved", 5000, () -> FamilyServer.familyOf(me.id) == null && screen.isFinishing());
		assertEquals("dissolved", FamilyServer.pending(grandpa.id).get(FamilyServer.pending(grandpa.id).size() - 1).get("subtype"));
	}

	/**
	 * The app account joins as an ordinary member, then quits from the settings.
	 */
	@Test
	public void memberQuitsFromTheSettings() throws Exception {
		Account admin = newAccount("admin");
		// The admin's token comes from an HTTP sign-in, apart from the app's own session.
		String adminToken = phoneSignIn(admin);
		String familyId = familyOf(admin, "爸爸");
		Account me = newAccount("me");
		signIn(me);
		// Applies from the app, approves with the admin token, then waits for the chat connection.
		appJoins(me, familyId, adminToken, "妈妈");
		FamilyMainActivity screen = openChat();
		FamilyTestSupport.openSettings(screen);
		screen.findViewById(R.id.setting_quit_family).performClick();
		confirmDialog();
		idleUntil("quit", 5000, () -> FamilyServer.familyOf(me.id) == null && screen.isFinishing());
	}

	/**
	 * The admin changes its own role on the profile page, then renames the toy from its page.
	 */
	@Test
	public void memberProfileChangesOwnRoleAndAdminRenamesAToy() throws Exception {
		Account me = newAccount("admin");
		signIn(me);
		String familyId = appFamily(me, "爸爸");
		FamilyMainActivity screen = openChat();
		FamilyTestSupport.openSettings(screen);
		screen.findViewById(R.id.setting_personal_update).performClick();
		// The profile page first shows the role the family was created with.
		idleUntil("profile", 5000, () -> shown(screen) instanceof FamilyMemberManagerFagment
				&& "爸爸".contentEquals(((TextView) screen.findViewById(R.id.v2_tv_user_name)).getText()));
		screen.findViewById(R.id.v2_tv_update_name).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("老爸");
		confirmDialog();
		idleUntil("role changed", 5000, () -> "老爸".contentEquals(((TextView) screen.findViewById(R.id.v2_tv_user_name)).getText()));
		// The new role must also reach the server record, not only the label.
		assertEquals("老爸", FamilyServer.familyOf(me.id).role(me.id));

		// the toy's page, from the member grid
		screen.getSupportFragmentManager().popBackStack();
		// After popBackStack the settings fragment is rebuilt, so the test waits for its grid to
		// fill again.
		idleUntil("settings again", 5000, () -> shown(screen) instanceof FamilySettingFragment
				&& screen.findViewById(R.id.gridview) != null && ((GridView) screen.findViewById(R.id.gridview)).getCount() > 1);
		GridView grid = screen.findViewById(R.id.gridview);
		String toy = null;
		// Picks the first member whose userType is "jojotoy" and clicks its picture; setting toy
		// ends the loop.
		for (int i = 0; i < grid.getCount() && toy == null; i++)
			if ("jojotoy".equals(((Members) grid.getAdapter().getItem(i)).getUserType())) {
				toy = ((Members) grid.getAdapter().getItem(i)).getUserId();
				grid.getAdapter().getView(i, null, grid).findViewById(R.id.img_bg_member).performClick();
			}
		// The toy page shows "JOJO", the toy name that appFamily passes to newFamily.
		idleUntil("toy page", 5000, () -> shown(screen) instanceof FamilyMemberManagerFagment
				&& "JOJO".contentEquals(((TextView) screen.findViewById(R.id.v2_tv_user_name)).getText()));
		screen.findViewById(R.id.v2_tv_update_name).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("Bunny");
		confirmDialog();
		// Copied into a variable that is never reassigned, so the lambda below can capture it.
		String toyId = toy;
		idleUntil("toy renamed", 5000, () -> "Bunny".equals(FamilyServer.familyOf(me.id).role(toyId)));
	}

	/**
	 * Kick and dissolve are sent from the admin's phone while the app only shows its chat list.
	 */
	@Test
	public void everyScreenShowsBeingKickedAndTheFamilyDissolved() throws Exception {
		Account admin = newAccount("admin");
		String adminToken = phoneSignIn(admin);
		String familyId = familyOf(admin, "爸爸");
		Account me = newAccount("me");
		signIn(me);
		appJoins(me, familyId, adminToken, "妈妈");
		FamilyMainActivity screen = openChat();
		// The app learns of the kick only through its connection, so the dialog is awaited for up
		// to ten seconds.
		call("/rest/family/kickFamilyMember", "authToken", adminToken, "kickedUserId", me.id);
		idleUntil("kicked dialog", 10000, () -> ShadowDialog.getLatestDialog() != null && "您已被管理员踢出家庭圈".equals(dialogText()));
		// Being kicked also clears the app's cached family info.
		assertNull(FamilyHelper.getInstance().getFamilyInfo());

		// The app rejoins, so the dissolve has a family to end.
		appJoins(me, familyId, adminToken, "妈妈");
		call("/rest/family/dissolveFamily", "authToken", adminToken);
		idleUntil("dissolved dialog", 10000, () -> "家庭圈已被管理员解散".equals(dialogText()));
		assertNull(FamilyHelper.getInstance().getFamilyInfo());
	}
}
