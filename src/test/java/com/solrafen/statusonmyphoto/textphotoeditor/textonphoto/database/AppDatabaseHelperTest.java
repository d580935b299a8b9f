/*
 * Robolectric tests of AppDatabaseHelper. A shayari favourite can be saved, found and removed;
 * gallery paths are stored once per category id and read back in insertion order; clearCache
 * empties cached gallery paths and shayari lists but leaves favourites.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.objects.ShayariData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseHelperTest {

    private final AppDatabaseHelper db = new AppDatabaseHelper(RuntimeEnvironment.getApplication());

    private static ShayariData shayari(String id, String title) {
        ShayariData data = new ShayariData();
        data.story_id = id;
        data.title = title;
        return data;
    }

    @Test
    public void shayariFavouriteIsKeptAndRemoved() {
        ShayariData data = shayari("11001", "<b>Dil</b>");
        db.saveShayariFavourite(data);
        assertTrue(db.isShayariFavouriteExists(data));
        // The title comes back with its HTML tags as stored.
        assertEquals("<b>Dil</b>", db.getShayariFavourites().get(0).title);
        db.removeShayariFavourite(data);
        assertFalse(db.isShayariFavouriteExists(data));
    }

    @Test
    public void galleryPathsAreKeptPerCategoryOnce() {
        db.saveDirectoryWall("21", "http://host/a.png");
        // A repeated path for the same category adds no second row.
        db.saveDirectoryWall("21", "http://host/a.png");
        db.saveDirectoryWall("21", "http://host/b.png");
        db.saveDirectoryWall("22", "http://host/c.png");
        // c.png is saved under category 22, so it is left out, and a is still read before b.
        assertEquals(Arrays.asList("http://host/a.png", "http://host/b.png"), db.getDirectoryWallPaths("21"));
    }

    @Test
    public void clearCacheEmptiesListsButKeepsFavourites() {
        db.saveDirectoryWall("21", "http://host/a.png");
        // The two trailing ids also key the read, so getShayaris below must be called with the
        // same "11" and "1".
        db.saveShayari(shayari("11002", "cached"), "11", "1");
        db.saveShayariFavourite(shayari("11003", "liked"));
        db.clearCache();
        assertTrue(db.getDirectoryWallPaths("21").isEmpty());
        assertTrue(db.getShayaris("11", "1").isEmpty());
        assertEquals(1, db.getShayariFavourites().size());
    }
}
