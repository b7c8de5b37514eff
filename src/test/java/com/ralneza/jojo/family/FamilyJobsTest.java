/*
 * Walks through each family task the way a new user reaches it on screen: finding the family
 * section from the main screen, creating a family with a toy found on the LAN, an admin adding a
 * toy from the settings, joining by a typed family id, and an applicant cancelling and then being
 * approved. Setup through FamilyTestSupport and REST calls plays the other accounts, and each step
 * waits with idleUntil for the fragment the screen should show next. FamilyServer's state is
 * checked at the end of each test.
 */
package com.ralneza.jojo.family;

import static com.ralneza.jojo.family.FamilyTestSupport.call;
import static com.ralneza.jojo.family.FamilyTestSupport.appFamily;
import static com.ralneza.jojo.family.FamilyTestSupport.familyOf;
import static com.ralneza.jojo.family.FamilyTestSupport.openChat;
import static com.ralneza.jojo.family.FamilyTestSupport.idleUntil;
import static com.ralneza.jojo.family.FamilyTestSupport.newAccount;
import static com.ralneza.jojo.family.FamilyTestSupport.phoneSignIn;
import static com.ralneza.jojo.family.FamilyTestSupport.shown;
import static com.ralneza.jojo.family.FamilyTestSupport.signIn;
import static com.ralneza.jojo.family.FamilyTestSupport.toyOnLan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.ui.fragment.FamilyCreatFamilySelectJOJOFragment;
import com.ralneza.jojo.ui.fragment.FamilyCreateSelectRoleFragment;
import com.ralneza.jojo.ui.fragment.FamilyJoinHasIDFragment;
import com.ralneza.jojo.ui.fragment.FamilyJoinSelectRoleFragment;
import com.ralneza.jojo.ui.fragment.FamilySettingFragment;
import com.ralneza.jojo.ui.fragment.FamilyListFragment;
import com.ralneza.jojo.ui.fragment.FamilyMainActivity;
import com.ralneza.jojo.ui.fragment.FamilyNoFamilyFragment;
import com.ralneza.jojo.ui.fragment.FamilyWaittingFragment;
import com.ralneza.jojo.ui.fragment.MainToyControlActivity;
import com.ralneza.stub.server.AccountServer.Account;
import com.ralneza.stub.server.FamilyServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The family jobs, each tried as a new user would, from the screen the program opens it from. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {

	/**
	 * Undoes the sign-ins, connections and families the helpers set up so each test starts fresh.
	 */
	@After
	public void leave() {
		FamilyTestSupport.leave();
	}


	/** The list row of the toy, or -1. */
	private static int rowOf(ListView toys, String uuid) {
		// A null list, as before the screen has inflated it, counts as having no rows, so the wait
		// loops that call this keep polling instead of failing.
		for (int i = 0; toys != null && i < toys.getCount(); i++)
			if (uuid.equals(((FamilyCreatFamilySelectJOJOFragment.ToyFamilyItem) toys.getItemAtPosition(i)).jojo_uuid))
				return i;
		return -1;
	}

	/**
	 * Opens the family screen afresh, so it loads the user's current family state.
	 */
	private static FamilyMainActivity openFamily() {
		return FamilyTestSupport.open(FamilyMainActivity.class);
	}

	@Test
	public void familySectionShowsNoFamilyThenWaitingThenJoined() throws Exception {
		Account me = newAccount("me");
		signIn(me);
		// The tab clicks follow the route a user takes to the More tab, where the family entry is.
		MainToyControlActivity main = FamilyTestSupport.open(MainToyControlActivity.class);
		main.findViewById(R.id.view_tab_story).performClick();
		main.findViewById(R.id.view_tab_story).performClick();
		main.findViewById(R.id.view_tab_more).performClick();
		// Lets the More tab finish attaching its views before its family entry is clicked.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.view_family).performClick();
		// Robolectric records the started Intent instead of launching it; the test then opens the
		// screen with that same Intent.
		Intent family = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FamilyMainActivity.class.getName(), family.getComponent().getClassName());
		FamilyMainActivity screen = FamilyTestSupport.open(FamilyMainActivity.class, family);
		// A user with no family and no request must see the no-family fragment.
		idleUntil("no family", 5000, () -> shown(screen) instanceof FamilyNoFamilyFragment);

		// another family's admin, on another phone
		Account admin = newAccount("admin");
		String adminToken = phoneSignIn(admin);
		// The admin creates a family on another phone; its id is read from the response's "data"
		// object.
		String familyId = call("/rest/family/newFamily", "authToken", adminToken, "jojoToyId", "toy-" + me.id, "familyRole", "爸爸",
				"familyName", "Home", "jojotoyName", "JOJO").getAsJsonObject("data").get("familyId").getAsString();
		// The app user applies with their own token, which leaves them with a pending request.
		call("/rest/family/applyJoinFamily", "userType", "ralneza", "authToken", me.token, "familyId", familyId, "familyRole", "妈妈",
				"applyContent", "hi");
		// A new family screen is opened so it reads the request state that now exists.
		FamilyMainActivity waiting = openFamily();
		idleUntil("waiting", 5000, () -> shown(waiting) instanceof FamilyWaittingFragment);

		// The admin approves through the REST call with the request's id; status 200 means the
		// server accepted it.
		assertEquals(200, call("/rest/family/dealWithApply", "authToken", adminToken, "applyId", FamilyServer.applyOf(me.id), "result", "agree")
				.get("status").getAsInt());
		FamilyMainActivity joined = openFamily();
		idleUntil("joined", 5000, () -> shown(joined) instanceof FamilyListFragment);
		// The app's stored family is the one just joined.
		assertEquals(familyId, FamilyHelper.getInstance().getFamilyInfo().getId());
	}

	@Test
	public void createFamilyWithAToyOnTheLan() {
		Account me = newAccount("creator");
		signIn(me);
		FamilyMainActivity screen = openFamily();
		idleUntil("no family", 5000, () -> shown(screen) instanceof FamilyNoFamilyFragment);
		// Toy announced on the LAN; its uuid is what the list rows are matched against.
		String toy = toyOnLan("Little JOJO");
		// The create button leads to the toy list.
		screen.findViewById(R.id.v2_btn_family).performClick();
		ShadowLooper.idleMainLooper();
		// The list fills as the toy is found, so the wait needs both the fragment and the toy's
		// row.
		idleUntil("toy listed", 5000, () -> shown(screen) instanceof FamilyCreatFamilySelectJOJOFragment
				&& rowOf(screen.findViewById(R.id.v2_list_jojo), toy) >= 0);
		ListView toys = screen.findViewById(R.id.v2_list_jojo);
		// Picking the toy moves on to choosing a role.
		shadowOf(toys).performItemClick(rowOf(toys, toy));
		idleUntil("role screen", 5000, () -> shown(screen) instanceof FamilyCreateSelectRoleFragment);
		// Second role option, then a family name, then OK creates the family.
		screen.findViewById(R.id.v2_view_role_2).performClick();
		((EditText) screen.findViewById(R.id.v2_et_family_name)).setText("Sunny home");
		screen.findViewById(R.id.v2_btn_ok).performClick();
		// Both must hold: the server has the family and the screen has finished.
		idleUntil("family created", 8000, () -> FamilyServer.familyOf(me.id) != null && screen.isFinishing());
		FamilyServer.Family f = FamilyServer.familyOf(me.id);
		assertEquals("Sunny home", f.name);
		// The chosen toy is a member of the new family on the server.
		assertTrue(f.hasMember(toy));
		assertNotNull(FamilyHelper.getInstance().getFamilyInfo());
	}

	@Test
	public void adminAddsAToyFromTheFamilySettings() throws Exception {
		Account me = newAccount("admin");
		signIn(me);
		String familyId = appFamily(me, "爸爸");
		FamilyMainActivity screen = openChat();
		// The admin is in a family already, so the settings show the add-toy entry.
		FamilyTestSupport.openSettings(screen);
		String toy = toyOnLan("Second JOJO");
		screen.findViewById(R.id.admin_setting_addjojo).performClick();
		idleUntil("toy listed", 5000, () -> shown(screen) instanceof FamilyCreatFamilySelectJOJOFragment
				&& rowOf(screen.findViewById(R.id.v2_list_jojo), toy) >= 0);
		// Picking the toy from this list adds it to the existing family directly, with no role
		// screen.
		shadowOf((ListView) screen.findViewById(R.id.v2_list_jojo)).performItemClick(rowOf(screen.findViewById(R.id.v2_list_jojo), toy));
		// FamilyServer.familyOf is given the toy's uuid here, so the toy itself must now be a
		// member.
		idleUntil("toy added", 5000, () -> FamilyServer.familyOf(toy) != null);
		assertEquals(familyId, FamilyServer.familyOf(toy).id);
	}

	@Test
	public void joinByFamilyIdWaitsForTheAdmin() throws Exception {
		Account admin = newAccount("admin");
		phoneSignIn(admin);
		// Another account's phone owns the family the app user will ask to join.
		String familyId = familyOf(admin, "爸爸");
		Account me = newAccount("me");
		signIn(me);
		FamilyMainActivity screen = openFamily();
		idleUntil("no family", 5000, () -> shown(screen) instanceof FamilyNoFamilyFragment);
		screen.findViewById(R.id.v2_btn_id).performClick();
		idleUntil("id screen", 5000, () -> shown(screen) instanceof FamilyJoinHasIDFragment);
		((EditText) screen.findViewById(R.id.et_family_id)).setText(familyId.toLowerCase());
		screen.findViewById(R.id.btn_join_familyid).performClick();
		idleUntil("role screen", 5000, () -> shown(screen) instanceof FamilyJoinSelectRoleFragment);
		screen.findViewById(R.id.v2_view_role_2).performClick();
		// Choosing a role and confirming sends the request; the screen then waits for the admin.
		screen.findViewById(R.id.v2_btn_ok).performClick();
		idleUntil("waiting", 5000, () -> shown(screen) instanceof FamilyWaittingFragment);
		// The request must exist on the server, not only on screen.
		assertNotNull(FamilyServer.applyOf(me.id));
	}

	@Test
	public void waitingApplicantCancelsThenSeesTheApproval() throws Exception {
		Account admin = newAccount("admin");
		String adminToken = phoneSignIn(admin);
		String familyId = familyOf(admin, "爸爸");
		Account me = newAccount("me");
		signIn(me);
		// Applies through FamilyHelper directly, skipping the screens, and then waits for the
		// server to record it.
		FamilyHelper.getInstance().applyJoinFamily(familyId, "妈妈", "", null, "test");
		idleUntil("applied", 5000, () -> FamilyServer.applyOf(me.id) != null);
		FamilyMainActivity screen = openFamily();
		idleUntil("waiting", 5000, () -> shown(screen) instanceof FamilyWaittingFragment);
		// Cancelling returns the screen to no family and removes the request from the server.
		screen.findViewById(R.id.v2_btn_cancel_apply).performClick();
		idleUntil("cancelled", 5000, () -> shown(screen) instanceof FamilyNoFamilyFragment && FamilyServer.applyOf(me.id) == null);

		// A second request after cancelling must be accepted too.
		FamilyHelper.getInstance().applyJoinFamily(familyId, "妈妈", "", null, "test");
		idleUntil("applied", 5000, () -> FamilyServer.applyOf(me.id) != null);
		FamilyMainActivity again = openFamily();
		idleUntil("waiting", 5000, () -> shown(again) instanceof FamilyWaittingFragment);
		// The admin approves while the app shows the waiting fragment.
		call("/rest/family/dealWithApply", "authToken", adminToken, "applyId", FamilyServer.applyOf(me.id), "result", "agree");
		// the chat connection asks again every 10 s while waiting; the notice becomes the approved broadcast
		idleUntil("approved", 20000, () -> shown(again) instanceof FamilyListFragment);
		// After approval the stored family info reports 1 for having joined.
		assertEquals(1, FamilyHelper.getInstance().getFamilyInfo().getHasJoinFamily());
	}
}
