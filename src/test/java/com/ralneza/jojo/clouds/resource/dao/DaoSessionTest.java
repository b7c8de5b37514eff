/*
 * Writes rows through the greenDAO DAOs that the application opened at start, then reads them
 * back. It checks that insertOrReplace keeps one row per id, that a boolean property can be
 * queried, and that relations are resolved from higher_coll_id through the session. Both tests use
 * fixed ids, and each starts from the DAOs held in JojoApplication's static fields.
 */
package com.ralneza.jojo.clouds.resource.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralneza.jojo.clouds.resource.bean.DB_Coll;
import com.ralneza.jojo.clouds.resource.bean.DB_Story;

import com.ralneza.jojo.app.JojoApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

/** The local cache through the DAOs that JojoApplication opens at start (DevOpenHelper, DaoMaster, DaoSession). */
@RunWith(RobolectricTestRunner.class)
public class DaoSessionTest {

    private DB_CollDao collDao;
    private DB_StoryDao storyDao;

    @Before
    public void openDatabase() {
        // Robolectric creates the manifest's application before each test, and that start fills
        // these static DAOs.
        collDao = JojoApplication.mCollDao;
        storyDao = JojoApplication.mStoryDao;
    }

    @Test
    public void favouritesAreStoredOnceAndQueriedByFlag() {
        DB_Coll album = new DB_Coll(7L);
        album.setTitle("Bedtime");
        album.setIsFavorited(true);
        album.setDate_favorited(new Date(1000L));
        collDao.insertOrReplace(album);
        album.setTitle("Bedtime stories");
        // The same id 7 is written again, so the row is replaced rather than duplicated. The count
        // of 2 below depends on that.
        collDao.insertOrReplace(album);
        DB_Coll other = new DB_Coll(8L);
        other.setIsFavorited(false);
        collDao.insertOrReplace(other);

        // Only album 7 has the flag set, so the query returns one row, with the later title.
        List<DB_Coll> favourites = collDao.queryBuilder().where(DB_CollDao.Properties.IsFavorited.eq(true)).list();
        assertEquals(1, favourites.size());
        assertEquals("Bedtime stories", favourites.get(0).getTitle());
        assertEquals(new Date(1000L), favourites.get(0).getDate_favorited());
        assertEquals(2, collDao.count());
        // Loading an id that was never stored gives null, not an exception.
        assertNull(collDao.load(9L));
    }

    @Test
    public void anAlbumLoadsItsSubAlbumsAndStoriesThroughTheSession() {
        collDao.insertOrReplace(new DB_Coll(1L));
        DB_Coll sub = new DB_Coll(2L);
        // higher_coll_id is the link that getColls() and getStorys() follow to build the parent's
        // lists.
        sub.setHigher_coll_id(1L);
        collDao.insertOrReplace(sub);
        DB_Story story = new DB_Story(30L);
        story.setTitle("The moon");
        story.setHigher_coll_id(1L);
        story.setIsHistory(true);
        storyDao.insertOrReplace(story);
        DB_Story elsewhere = new DB_Story(31L);
        // This story hangs under album 2, so album 1's own story list stays at one.
        elsewhere.setHigher_coll_id(2L);
        storyDao.insertOrReplace(elsewhere);

        // Relations are read from the entity returned by load, which is attached to the session.
        DB_Coll album = collDao.load(1L);
        assertEquals(1, album.getColls().size());
        assertEquals(Long.valueOf(2L), album.getColls().get(0).getId());
        assertEquals(1, album.getStorys().size());
        assertEquals("The moon", album.getStorys().get(0).getTitle());
        assertTrue(album.getStorys().get(0).getIsHistory());
    }
}
