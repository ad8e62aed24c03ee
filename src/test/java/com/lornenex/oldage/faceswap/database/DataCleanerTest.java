/*
 * Exercises DataCleaner on the Robolectric application: a duplicate story is stored once,
 * favourites match by story_id alone, and clearAll empties the categories while favourites
 * survive.
 */
package com.lornenex.oldage.faceswap.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.objects.ShayariData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataCleanerTest {

    private final DataCleaner store = new DataCleaner(RuntimeEnvironment.getApplication());

    private static ShayariData shayari(String storyId, String title) {
        ShayariData shayari = new ShayariData();
        shayari.story_id = storyId;
        shayari.title = title;
        return shayari;
    }

    @Test
    public void favouritesGoByStoryIdAndOutliveTheWipe() {
        // Story 101 is added twice to category "1" but still counts once.
        store.addShayari(shayari("101", "Rain"), "1");
        store.addShayari(shayari("101", "Rain"), "1");
        store.addFavourite(shayari("101", "Rain"));
        assertEquals(1, store.getShayaris("1").size());
        // A different title with the same story_id still counts as a favourite.
        assertTrue(store.isFavourite(shayari("101", "a copy from another page")));

        store.clearAll();

        assertTrue(store.getShayaris("1").isEmpty());
        List<ShayariData> favourites = store.getFavouriteShayaris();
        // After the wipe, the favourite keeps its stored title and comes back flagged
        // is_favourite.
        assertEquals("Rain", favourites.get(0).title);
        assertTrue(favourites.get(0).is_favourite);
        // A null title is enough to remove it, since only the story_id is matched.
        store.removeFavourite(shayari("101", null));
        assertFalse(store.isFavourite(shayari("101", "Rain")));
    }
}
