/*
 * Checks the toy side of PlayActivity with no toy selected, and the page sounds of an electronic
 * book. setUp starts CloudServer, mounts external storage and makes every media source report a
 * two-second length, recording each source in played. The book test reads the last entry of played
 * to learn which page sound was loaded. The PlayerScreens rule opens activities and closes them
 * after each test. Time moves only through ShadowLooper, so the thirty-second search timeout and
 * the page sounds elapse at once.
 */
package com.ralneza.jojo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.resource.helper.V3FMHelperTest;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.play.helper.PlayerScreens;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Book;
import com.ralneza.jojo.resource.model.BookList;
import com.ralneza.jojo.ui.dialog.BookSelectDialog;
import com.ralneza.stub.server.CloudServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The player's toy side with no toy (the searching screen and its help sheet), and a book page's sound. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSideScreensTest {

	/**
	 * JUnit creates a new instance for each test, so every test starts with an empty list; it is
	 * filled from the media-info callback.
	 */
	private final List<DataSource> played = new ArrayList<DataSource>();
	/** The screens this test opened; they close after it, so no screen of it listens to the players later. */
	@Rule
	public final PlayerScreens screens = new PlayerScreens();

	@Before
	public void setUp() {
		CloudServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// every page sound lasts two seconds
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
	}

	@Test
	public void withNoToyTheToySideSearchesAndOffersHelp() {
		// The test depends on no device being selected, which is the case that shows the searching
		// fragment.
		assertEquals(null, JojoDeviceManager.getInstance().getCurrentSelectDevice());
		PlayActivity activity = screens.open(PlayActivity.class, null);
		activity.findViewById(R.id.rb_toy).performClick();
		// Runs the fragment change that the radio button tap posted.
		ShadowLooper.idleMainLooper();
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals(PlaySearchingToyFragment.class, shown.getClass());
		TextView searching = (TextView) activity.findViewById(R.id.tv_searching);
		String failed = activity.getString(R.string.searching_tips_faild);
		// Before the timeout, the searching text must differ from the failure text.
		assertFalse(failed.equals(searching.getText().toString()));
		// Thirty seconds of looper time must be enough for the search to give up and show the
		// failure text.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals(failed, searching.getText().toString());

		// Each of the help sheet's three buttons starts one activity; nextStarted pops intents in
		// order, so each check reads the intent of the tap just made.
		activity.findViewById(R.id.btn_question).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.btn_buy).performClick();
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://toystore.example", store.getDataString());
		help.findViewById(R.id.btn_connect_guid).performClick();
		Intent guide = nextStarted();
		assertEquals(EasyLinkSelectDeviceModeActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("main", guide.getStringExtra("flag"));
		help.findViewById(R.id.btn_connect_help).performClick();
		assertEquals(JojoHelpActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aBookReadsEachPageSoundAndTurnsThePage() {
		V3FMHelperTest.Reply<BookList> books = new V3FMHelperTest.Reply<BookList>();
		// Fetches the book list through the app's helper; the reply supplies the first book used
		// below.
		V3FMHelper.getInstance().getBookList(books, this);
		Book book = books.data().getBookList().get(0);
		// as the book list does: the book's sheet, then "electronic book"
		new File(Book.cacheDir).mkdirs();
		BookListActivity list = screens.open(BookListActivity.class, null);
		BookSelectDialog sheet = new BookSelectDialog(list, book);
		sheet.show();
		sheet.findViewById(R.id.btn_electronic_book).performClick();
		// The electronic book opens asynchronously, so the test waits until an activity start is
		// queued.
		V3FMHelperTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent opened = nextStarted();
		assertEquals(BookPagesActivity.class.getName(), opened.getComponent().getClassName());
		// The bookinfo extra carries the book's directory, under which the page sounds p1.wav and
		// p2.wav are expected.
		String dir = opened.getStringExtra("bookinfo");

		BookPagesActivity pages = screens.open(BookPagesActivity.class, opened);
		ShadowLooper.idleMainLooper();
		// The last source handed to the media player must be page 1's sound, with the progress
		// reading 1 of 2.
		assertEquals(DataSource.toDataSource(dir + File.separator + "p1.wav"), played.get(played.size() - 1));
		assertEquals("1/2", ((TextView) pages.findViewById(R.id.tv_progress)).getText().toString());

		// the page's sound ends: the next page turns and reads
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(DataSource.toDataSource(dir + File.separator + "p2.wav"), played.get(played.size() - 1));
		assertEquals("2/2", ((TextView) pages.findViewById(R.id.tv_progress)).getText().toString());
		CheckBox playing = (CheckBox) pages.findViewById(R.id.chk_pause_resume);
		assertTrue(playing.isChecked());
		// After the second two-second sound the book is finished, and the play check box must
		// clear.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse("the book has been read", playing.isChecked());
	}

	private static Intent nextStarted() {
		// Pops the next started intent, so each call reads a different one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
