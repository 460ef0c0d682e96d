/*
 * Walks the library through the LibraryScreen rule and checks the rows of each level, what a song
 * tap hands to PlayerActivity, and the titles of the open levels. Rows show a level's entries
 * before its songs. The player receives the whole song list of the tapped node with the tapped
 * index, and going back clears the titles of the levels that were left.
 */
package com.valrania.fultonsheen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.valrania.fultonsheen.fragments.CategoryFragment;
import com.valrania.fultonsheen.fragments.SubCategoryChildFragment;
import com.valrania.fultonsheen.fragments.SubCategoryFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule
    public final LibraryScreen library = new LibraryScreen();

    @Test
    public void startShowsEveryCategory() {
        MainActivity activity = library.start();
        assertEquals(Arrays.asList("Talks", "Lectures", "Pro Collection"), LibraryScreen.rows(activity));
    }

    @Test
    public void songOfAChildStartsThePlayerWithThatChildsSongs() {
        MainActivity activity = library.start();
        LibraryScreen.tap(activity, "Talks");
        assertEquals(Arrays.asList("Series One", "Opening Talk"), LibraryScreen.rows(activity));
        LibraryScreen.tap(activity, "Series One");
        assertEquals(Arrays.asList("Part A", "Series Intro"), LibraryScreen.rows(activity));
        // Part A is a child with two songs, so tapping the second gives index 1 of a two-song
        // list.
        Intent player = LibraryScreen.tap(activity, "Part A", "Part A, Second");

        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(2, PlayerActivity.mSubCategorySongList.size());
        assertEquals("Part A, Second", PlayerActivity.mSubCategorySongList.get(1).getSubCategoryTitle());
        assertEquals(1, PlayerActivity.SONG_NUMBER);
        // While the child is open, each level's getTitle() reports its own node's title.
        assertEquals(Arrays.asList("Talks", "Series One", "Part A"), Arrays.asList(CategoryFragment.getTitle(),
                SubCategoryFragment.getTitle(), SubCategoryChildFragment.getTitle()));
    }

    @Test
    public void backClearsTheTitlesOfTheLevelsLeft() {
        MainActivity activity = library.start();
        LibraryScreen.tap(activity, "Talks", "Series One", "Part A");
        // Two backs leave the child and sub-category levels and return to the Talks category.
        activity.onBackPressed();
        activity.onBackPressed();
        // Opening Talk comes after the category's one sub-category row, so as a song it has index
        // 0.
        Intent player = LibraryScreen.tap(activity, "Opening Talk");

        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Opening Talk", PlayerActivity.mSubCategorySongList.get(0).getSubCategoryTitle());
        assertEquals(0, PlayerActivity.SONG_NUMBER);
        assertEquals("Talks", CategoryFragment.getTitle());
        assertNull(SubCategoryFragment.getTitle());
        assertNull(SubCategoryChildFragment.getTitle());

        activity.onBackPressed();
        // rows() idles the main looper, so the fragment removal and onDestroy caused by back run
        // before the title is checked.
        LibraryScreen.rows(activity);
        assertNull(CategoryFragment.getTitle());
    }
}
