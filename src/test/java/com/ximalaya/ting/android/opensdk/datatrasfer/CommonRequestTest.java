/*
 * Tests what CommonRequest's getTags, getAlbums and getTracks answer for given query parameters:
 * which tag names, album ids and track ids come back, how they are paged and sorted, and which
 * parameter sets make it call onError instead of onSuccess. Each request goes through ask, which
 * builds the parameter map from alternating keys and values, records the callback in an Answer,
 * then drains the main looper so callbacks posted there have run before any assertion. Two tests
 * set the default page size on the shared CommonRequest instance, so each sets the size it relies
 * on before asking.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rules of the Ximalaya stand-in's catalogue (stubs/sdk/ximalaya-catalogue.json) that the app's lists rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonRequestTest {

    /** Records one answer of CommonRequest. */
    private static class Answer<T> implements IDataCallBack<T> {
        /**
         * A test reads both fields to tell success from error; each stays null until its own
         * callback runs.
         */
        T result;
        Integer errorCode;

        @Override
        public void onSuccess(T object) {
            result = object;
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
        }
    }

    /**
     * Lets method references such as CommonRequest::getTags be handed to ask, since all three
     * requests take a parameter map and a callback.
     */
    private interface Request<T> {
        void send(Map<String, String> params, IDataCallBack<T> callBack);
    }

    /**
     * Keys and values alternate, so ("album_id", "6001", "page", "0") becomes {album_id=6001,
     * page=0}; an odd count throws ArrayIndexOutOfBoundsException when reading the last key's
     * value.
     */
    private static <T> Answer<T> ask(Request<T> request, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Answer<T> answer = new Answer<>();
        request.send(params, answer);
        // Answers are posted to the main looper, so without this step result and errorCode would
        // still both be null here.
        ShadowLooper.idleMainLooper();
        return answer;
    }

    /**
     * Throws NullPointerException if the request answered with an error, because result is then
     * null; the same holds for albumIds and trackIds.
     */
    private static List<String> tagNames(Answer<TagList> answer) {
        List<String> names = new ArrayList<>();
        for (Tag tag : answer.result.getTagList()) {
            names.add(tag.getTagName());
        }
        return names;
    }

    private static List<Long> albumIds(Answer<AlbumList> answer) {
        List<Long> ids = new ArrayList<>();
        for (Album album : answer.result.getAlbums()) {
            ids.add(album.getId());
        }
        return ids;
    }

    private static List<Long> trackIds(Answer<TrackList> answer) {
        List<Long> ids = new ArrayList<>();
        for (Track track : answer.result.getTracks()) {
            ids.add(track.getDataId());
        }
        return ids;
    }

    @Test
    public void tagsAreThoseOfTheCategoryAndArriveOnTheMainLooper() {
        Answer<TagList> pending = new Answer<>();
        Map<String, String> params = new HashMap<>();
        params.put("category_id", "6");
        params.put("type", "0");
        CommonRequest.getTags(params, pending);
        // Nothing is delivered synchronously: the answer only appears once the main looper is
        // idled below.
        assertNull(pending.result);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("童话故事", "儿歌", "睡前故事"), tagNames(pending));

        assertEquals(Arrays.asList("轻音乐"), tagNames(ask(CommonRequest::getTags, "category_id", "2")));
        assertTrue(ask(CommonRequest::getTags, "category_id", "99").result.getTagList().isEmpty());
    }

    @Test
    public void albumsOfCategoryAndTagArePagedByDefaultOrRequestedSize() {
        // With a page size of 2 over the three albums under this tag, page 1 holds 6001 and 6002,
        // page 2 holds 6004 and page 3 is empty; a count of 10 overrides the default and returns
        // all three in one page.
        CommonRequest.getInstanse().setDefaultPagesize(2);
        Answer<AlbumList> page1 = ask(CommonRequest::getAlbums, "category_id", "6", "tag_name", "童话故事", "page", "1");
        assertEquals(Arrays.asList(6001L, 6002L), albumIds(page1));
        Album first = page1.result.getAlbums().get(0);
        assertEquals("安徒生童话精选", first.getAlbumTitle());
        assertEquals(6, first.getIncludeTrackCount());
        assertNotNull(first.getCoverUrlMiddle());
        assertEquals(Arrays.asList(6004L),
                albumIds(ask(CommonRequest::getAlbums, "category_id", "6", "tag_name", "童话故事", "page", "2")));
        assertTrue(albumIds(ask(CommonRequest::getAlbums, "category_id", "6", "tag_name", "童话故事", "page", "3")).isEmpty());
        assertEquals(Arrays.asList(6001L, 6002L, 6004L),
                albumIds(ask(CommonRequest::getAlbums, "category_id", "6", "tag_name", "童话故事", "count", "10")));

        assertEquals(Arrays.asList(6003L), albumIds(ask(CommonRequest::getAlbums, "category_id", "6", "tag_name", "儿歌")));
        assertTrue(albumIds(ask(CommonRequest::getAlbums, "category_id", "3", "tag_name", "童话故事")).isEmpty());
        assertTrue(albumIds(ask(CommonRequest::getAlbums, "category_id", "99")).isEmpty());
    }

    @Test
    public void tracksOfAnAlbumArePagedInAlbumOrderOrReversed() {
        // With a page size of 4 over the six tracks of album 6001, page 2 holds only the fifth and
        // sixth, 600105 and 600106, and page 3 is empty; with desc and a count of 2, the first
        // page holds those same two in reverse.
        CommonRequest.getInstanse().setDefaultPagesize(4);
        Answer<TrackList> page2 = ask(CommonRequest::getTracks, "album_id", "6001", "sort", "asc", "page", "2");
        assertEquals(Arrays.asList(600105L, 600106L), trackIds(page2));
        Track track = page2.result.getTracks().get(0);
        assertEquals(6001L, track.getAlbum().getAlbumId());
        assertEquals("安徒生童话精选", track.getAlbum().getAlbumTitle());
        // A track's cover is expected to match its album's cover.
        assertEquals(track.getAlbum().getCoverUrlMiddle(), track.getCoverUrlMiddle());
        assertTrue(track.getPlayUrl64M4a().startsWith("http://audio.ximalaya.example/"));
        assertTrue(track.getDuration() > 0);

        assertEquals(Arrays.asList(600106L, 600105L),
                trackIds(ask(CommonRequest::getTracks, "album_id", "6001", "sort", "desc", "count", "2")));
        assertTrue(trackIds(ask(CommonRequest::getTracks, "album_id", "6001", "page", "3")).isEmpty());
    }

    @Test
    public void unknownAlbumAnswersAnEmptyList() {
        Answer<TrackList> answer = ask(CommonRequest::getTracks, "album_id", "9999", "sort", "asc", "page", "1");
        // An unknown album is not an error: onSuccess runs with an empty list.
        assertNull(answer.errorCode);
        assertTrue(answer.result.getTracks().isEmpty());
    }

    @Test
    public void badParametersCallOnError() {
        // The sets fail on a non-numeric album_id, a missing album_id, page 0, an unknown sort
        // value and a non-numeric count; each is printed in the assertion message.
        String[][] bad = {{"album_id", "abc"}, {"sort", "asc"}, {"album_id", "6001", "page", "0"},
                {"album_id", "6001", "sort", "up"}, {"album_id", "6001", "count", "x"}};
        for (String[] params : bad) {
            Answer<TrackList> answer = ask(CommonRequest::getTracks, params);
            assertNotNull(Arrays.toString(params), answer.errorCode);
            assertNull(answer.result);
        }
        // getAlbums without a category_id is an error, and so is getTags with type 7, while
        // getTags without any type succeeds.
        assertNotNull(ask(CommonRequest::getAlbums, "tag_name", "儿歌").errorCode);
        assertNotNull(ask(CommonRequest::getTags, "category_id", "6", "type", "7").errorCode);
        assertNull(ask(CommonRequest::getTags, "category_id", "6").errorCode);
    }
}
