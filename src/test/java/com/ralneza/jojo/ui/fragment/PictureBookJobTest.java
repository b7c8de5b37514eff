package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.ui.fragment.StoryJobs.follow;
import static com.ralneza.jojo.ui.fragment.StoryJobs.nextStarted;
import static com.ralneza.jojo.ui.fragment.StoryJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.resource.model.Book;
import com.ralneza.stub.server.CloudServer;
import com.vuforia.State;
import com.vuforia.Trackable;
import com.vuforia.TrackableResult;
import com.vuforia.Vuforia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The picture-book list, a book downloaded and unpacked, read page by page and in AR. */
@RunWith(RobolectricTestRunner.class)
public class PictureBookJobTest {

	@Before
	public void phone() {
		CloudServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Book.cacheDir).mkdirs(); // the app's folder on the card (the path is fixed when the class loads)
		// the page sounds as the book unpacks them, each 1 s long
		for (String page : new String[] { "p1", "p2" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Book.cacheDir + File.separator + "book-1" + File.separator + page + ".wav"),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** The book list with its banner; taps the book and, in its sheet, this button; returns the screen it opens. */
	private static Intent openBook(int button) {
		// the Story tab's page says "ready" through its bridge (expandAll hands it on)
		MainToyControlActivity main = Robolectric.buildActivity(MainToyControlActivity.class).setup().get();
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MainStoryFragment)
				((MainStoryFragment) f).handleJSResult("ready");
		BookListActivity list = follow(BookListActivity.class);
		RecyclerView grid = list.findViewById(R.id.id_recyclerview);
		waitFor(() -> {
			grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
			grid.layout(0, 0, 480, 4000);
			// banner, header, 1 book + 2 blanks, footer
			return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 6 && grid.findViewHolderForAdapterPosition(2) != null;
		});
		ViewPager banner = list.findViewById(R.id.v2_main_fragment_playlist_ad_viewpager);
		banner.getChildAt(0).performClick(); // the one banner, on every page of the endless pager
		assertEquals("http://web.example/helpcenter/index.html", nextStarted().getStringExtra("helpuri"));

		grid.findViewHolderForAdapterPosition(2).itemView.performClick();
		assertEquals("The Moon Rabbit", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_book_title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Intent[] opened = new Intent[1];
		waitFor(() -> opened[0] != null || (opened[0] = nextStarted()) != null);
		assertTrue(new File(opened[0].getStringExtra("bookinfo"), "Tbook.xml").isFile());
		return opened[0];
	}

	@Test
	public void aBookIsReadPageByPageWithItsSound() {
		Intent pages = openBook(R.id.btn_electronic_book);
		assertEquals(BookPagesActivity.class.getName(), pages.getComponent().getClassName());
		BookPagesActivity reader = Robolectric.buildActivity(BookPagesActivity.class, pages).setup().get();
		ViewPager pager = reader.findViewById(R.id.view_pager);
		TextView progress = reader.findViewById(R.id.tv_progress);
		assertEquals("The Moon Rabbit", ((TextView) reader.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("1/2", progress.getText().toString());
		// the first page's sound ends: the pager turns to the second, whose sound plays
		ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", progress.getText().toString());
		ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(reader.findViewById(R.id.view_control).isShown());
	}

	@Test
	public void theArReaderPlaysThePageItsTargetNames() {
		Intent ar = openBook(R.id.btn_ar_book);
		assertEquals(BookARActicity.class.getName(), ar.getComponent().getClassName());
		List<ShadowMediaPlayer> players = new java.util.ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		BookARActicity reader = Robolectric.buildActivity(BookARActicity.class, ar).setup().get();
		// first visit: the guide, then the scanner
		reader.findViewById(R.id.btn_ok).performClick();
		ShadowLooper.idleMainLooper();
		Vuforia.update(new State(List.of(new TrackableResult(new Trackable("p2", null)))));
		ShadowLooper.idleMainLooper();
		assertEquals("正在伴读《The Moon Rabbit》", ((TextView) reader.findViewById(R.id.tv_overlay_tips_1)).getText().toString());
		assertTrue(reader.findViewById(R.id.tv_overlay_tips_2).isShown());
		// the page the target names is read aloud
		ShadowMediaPlayer page = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(new File(ar.getStringExtra("bookinfo"), "p2.wav").getPath()), page.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, page.getState());
	}
}
