/*
 * Exercises download, listing and deletion of album 21's stories on Robolectric against the stub
 * cloud server. Two stories are downloaded from their row menus, and the album tab's count and
 * downloads list are checked. One story is then deleted from its row and the rest with delete-all.
 * The static story DAO and the files under Story.cacheDir carry the state between steps. Downloads
 * and deletes finish in the background, so each outcome is polled with waitFor rather than read at
 * once.
 */
package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.ui.fragment.StoryJobs.album;
import static com.ralneza.jojo.ui.fragment.StoryJobs.albumTab;
import static com.ralneza.jojo.ui.fragment.StoryJobs.dialogButton;
import static com.ralneza.jojo.ui.fragment.StoryJobs.follow;
import static com.ralneza.jojo.ui.fragment.StoryJobs.menu;
import static com.ralneza.jojo.ui.fragment.StoryJobs.rowMenu;
import static com.ralneza.jojo.ui.fragment.StoryJobs.storyList;
import static com.ralneza.jojo.ui.fragment.StoryJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.adapter.DialogItem.DialogItemType;
import com.ralneza.stub.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Downloading stories to the phone (the audio comes with no Content-Length), the list, deleting one and all. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsJobTest {

	/** The row's download item: to the phone, or, once a toy of the user's is known, to where the sheet asks (the phone first). */
	private static void downloadToPhone(ListView list, long storyId) {
		// An empty device list means the row offers a direct phone download. Otherwise a generic
		// download item opens a sheet of destinations, and its entry at position 0 is clicked.
		if (JojoDeviceManager.getInstance().getJojoDeviceList().isEmpty()) {
			rowMenu(list, storyId, DialogItemType.DOWNLOAD_PHONE);
			return;
		}
		rowMenu(list, storyId, DialogItemType.DOWNLOAD);
		// The sheet is read as the latest dialog Robolectric recorded, so this must run straight
		// after rowMenu opens it.
		ListView where = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		where.performItemClick(where.getAdapter().getView(0, null, where), 0, 0);
	}

	@Test
	public void storiesDownloadAndAreDeletedOneAndAll() {
		CloudServer.start();
		// Story.cacheDir sits on external storage, so the storage state is set to mounted before
		// anything is fetched.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Story.cacheDir).mkdirs(); // the app's folder on the card (the path is fixed when the class loads)
		StoryBaseActivity album = album(21);
		ListView list = storyList(album, 2);
		// The first story row comes after the list's header views, so its position equals
		// getHeaderViewsCount().
		Story fox = (Story) list.getItemAtPosition(list.getHeaderViewsCount());
		downloadToPhone(list, 104);
		downloadToPhone(list, 105);
		// Both downloads run asynchronously; the DAO rows' download flags are polled until both
		// are set.
		waitFor(() -> JojoApplication.mStoryDao.load(104L).getIsDownloaded() && JojoApplication.mStoryDao.load(105L).getIsDownloaded());
		// isStoryCacheExist yields the cached file's path here, and a non-empty file shows the
		// audio bytes were written.
		File file = new File(fox.isStoryCacheExist());
		assertTrue(file.length() > 0);

		MainToyControlActivity main = albumTab();
		// Two downloaded stories make the album tab's download counter read "2首".
		assertEquals("2首", ((TextView) main.findViewById(R.id.tv_count_download)).getText().toString());
		main.findViewById(R.id.view_download).performClick();
		StoryBaseActivity downloads = follow(StoryBaseActivity.class);
		ListView downloaded = storyList(downloads, 2);
		// The downloads screen reuses the same row menu; its DELETE item removes story 104's
		// download.
		rowMenu(downloaded, 104, DialogItemType.DELETE);
		waitFor(() -> !JojoApplication.mStoryDao.load(104L).getIsDownloaded());
		// Once the flag clears, the cached file must be gone from disk as well.
		assertTrue(!file.exists());
		// The downloads list reloads asynchronously, so it is polled until one story row is left
		// beside the headers.
		waitFor(() -> {
			ListView left = storyList(downloads, 1);
			return left.getCount() - left.getHeaderViewsCount() == 1;
		});

		// On the downloads screen this button opens the menu from which DELETE_ALL is picked and
		// confirmed with OK.
		downloads.findViewById(R.id.v2_btn_share_album).performClick();
		menu(DialogItemType.DELETE_ALL);
		dialogButton(R.id.btn_ok);
		waitFor(() -> !JojoApplication.mStoryDao.load(105L).getIsDownloaded());
		waitFor(() -> downloads.findViewById(R.id.view_empty).isShown());
		// The album list built earlier is read again: the row after the first story now has no
		// cache path, so isStoryCacheExist returns null.
		assertNull(((Story) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).isStoryCacheExist());
	}
}
