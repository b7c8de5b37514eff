/*
 * Joins a family from a saved picture of its QR code rather than from the camera. The admin's
 * family QR is drawn with Utils.genFamilyQR and saved as a PNG. The app user opens the scanner and
 * then the gallery's folder grid in QR mode, and picking the picture leads to the role screen.
 * Confirming a role leaves a pending request on the server. Native graphics mode is needed because
 * the PNG must hold real pixels for the code to be read back.
 */
package com.ralneza.jojo.family;

import static com.ralneza.jojo.family.FamilyTestSupport.familyOf;
import static com.ralneza.jojo.family.FamilyTestSupport.idleUntil;
import static com.ralneza.jojo.family.FamilyTestSupport.newAccount;
import static com.ralneza.jojo.family.FamilyTestSupport.phoneSignIn;
import static com.ralneza.jojo.family.FamilyTestSupport.shown;
import static com.ralneza.jojo.family.FamilyTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.GridView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.helper.FamilyMessageHelper;
import com.ralneza.jojo.ui.fragment.FamilyJoinSelectRoleFragment;
import com.ralneza.jojo.ui.fragment.FamilyMainActivity;
import com.ralneza.jojo.ui.fragment.FamilyNoFamilyFragment;
import com.ralneza.jojo.ui.fragment.FamilyScanQRFragment;
import com.ralneza.jojo.ui.fragment.FamilyWaittingFragment;
import com.ralneza.jojo.ui.fragment.UserAvartarLocalImageGroupFragment;
import com.ralneza.stub.server.AccountServer.Account;
import com.ralneza.stub.server.FamilyServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Joining a family from a picture of its QR code (real pixels, so native graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyJoinByQrTest {

	/**
	 * Clears the shared state left by this test's helpers.
	 */
	@After
	public void leave() {
		FamilyTestSupport.leave();
	}


	@Test
	public void joinByAQrPictureFromTheGallery() throws Exception {
		Account admin = newAccount("admin");
		phoneSignIn(admin);
		// The admin signs in on a phone and creates the family whose id the QR will carry.
		String familyId = familyOf(admin, "爸爸");
		// the picture the admin's phone saved (Utils.genFamilyQR) and sent over
		Bitmap qr = Utils.genFamilyQR(RuntimeEnvironment.getApplication(), "Home", familyId);
		// The picture is written under the app's voice cache directory, named after the family id.
		File picture = new File(FamilyMessageHelper.getInstance().getVoiceCachePath(), familyId + "-qr.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// PNG keeps every pixel as drawn, so decoding sees the exact code; the quality value
			// does not affect PNG.
			qr.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Account me = newAccount("me");
		signIn(me);
		// The app user has no family, so the family screen starts at the no-family fragment.
		FamilyMainActivity screen = FamilyTestSupport.open(FamilyMainActivity.class);
		idleUntil("no family", 5000, () -> shown(screen) instanceof FamilyNoFamilyFragment);
		// The QR button opens the scanner fragment, from which the gallery path continues.
		screen.findViewById(R.id.v2_btn_qr).performClick();
		idleUntil("scanner", 5000, () -> shown(screen) instanceof FamilyScanQRFragment);

		// the gallery's folder grid (UserAvatarLocalImageListFragment opens it with come=qr)
		UserAvartarLocalImageGroupFragment folder = new UserAvartarLocalImageGroupFragment();
		// The folder grid's arguments: "come" set to "qr" picks QR handling, and "data" lists the
		// one saved picture's path.
		Bundle args = new Bundle();
		args.putString("come", "qr");
		args.putStringArrayList("data", new ArrayList<>(List.of(picture.getPath())));
		folder.setArguments(args);
		// The fragment goes into the same container the family fragments use, so shown(screen)
		// sees what follows it.
		screen.getSupportFragmentManager().beginTransaction().add(R.id.v2_main_container, folder).commit();
		idleUntil("folder", 5000, () -> screen.findViewById(R.id.child_grid) != null);
		// Picking the one picture in the grid decodes it and moves on to the role screen.
		shadowOf((GridView) folder.getView().findViewById(R.id.child_grid)).performItemClick(0);
		// Ten seconds allows for decoding a real bitmap.
		idleUntil("role screen", 10000, () -> shown(screen) instanceof FamilyJoinSelectRoleFragment);
		screen.findViewById(R.id.v2_view_role_1).performClick();
		// The first role option and OK send the request for the decoded family.
		screen.findViewById(R.id.v2_btn_ok).performClick();
		idleUntil("waiting", 5000, () -> shown(screen) instanceof FamilyWaittingFragment);
		// The admin's family keeps the same id that was encoded in the picture.
		assertEquals(familyId, FamilyServer.familyOf(admin.id).id);
		idleUntil("applied", 5000, () -> FamilyServer.applyOf(me.id) != null);
	}
}
