/*
 * Shows one level of the library JSON as a list: the node's entries under this level's key,
 * followed by its "songs". The root level reads the whole library from FultonSheenUtils, and each
 * deeper level receives its node from the level above as a JSON string argument. Tapping a row
 * does one of three things: a song starts PlayerActivity with all of the node's songs, a "pro"
 * entry sends an unpurchased user to InAppPurchaseActivity, and any other entry asks MainActivity
 * to show the next level. A static map from level class to node title is filled when a view is
 * created and cleared when the fragment is destroyed.
 */
package com.valrania.fultonsheen.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.valrania.fultonsheen.InAppPurchaseActivity;
import com.valrania.fultonsheen.MainActivity;
import com.valrania.fultonsheen.PlayerActivity;
import com.valrania.fultonsheen.constants.FultonSheenUtils;
import com.valrania.fultonsheen.models.SubCategoryContentModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The four library levels: a node's items, which open the next level, then its songs. A level's
 * getTitle() gives its title while it is open, and null once it is gone.
 */
public abstract class LibraryListFragment extends ListFragment {
    private static final String NODE = "node";
    /**
     * Keyed by class, so only one title per level is kept: a newer fragment of the same class
     * overwrites the entry, and destroying either fragment removes it.
     */
    private static final Map<Class<?>, String> TITLES = new HashMap<Class<?>, String>();

    private final String mLevelKey;
    private JSONArray mLevels;
    private JSONArray mSongs;

    LibraryListFragment(String levelKey) {
        mLevelKey = levelKey;
    }

    /** The fragment that opens an item of this level; none for a level without items. */
    abstract Fragment newLevel();

    static String titleOf(Class<? extends LibraryListFragment> level) {
        return TITLES.get(level);
    }

    /** Runs after MainActivity.onCreate has loaded the library, also when fragments are restored. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments this is the root level, which shows the whole library.
        JSONObject node = FultonSheenUtils.getLibraryList();
        if (getArguments() != null) {
            try {
                // The node arrives as a string because a Bundle can't hold a JSONObject; it is
                // parsed again on every view creation, including after a restore.
                node = new JSONObject(getArguments().getString(NODE));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        // Missing arrays become empty ones, so the lengths and lookups below need no null checks.
        mLevels = orEmpty(node.optJSONArray(mLevelKey));
        mSongs = orEmpty(node.optJSONArray("songs"));
        // The null fallback stores null when the node has no title.
        TITLES.put(getClass(), node.optString("title", null));

        List<String> titles = new ArrayList<String>();
        // Rows list the entries first, then the songs. For example, with 1 entry and 1 song, row 0
        // is the entry and row 1 is the song.
        for (int i = 0; i < mLevels.length() + mSongs.length(); i++) {
            titles.add(item(i).optString("title"));
        }
        setListAdapter(new ArrayAdapter<String>(requireContext(),
                android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the entry by class here is what makes getTitle() return null once back has left
        // the level.
        TITLES.remove(getClass());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions past the entries are songs. For example, with 2 entries, position 3 plays song
        // 1.
        if (position >= mLevels.length()) {
            playSong(position - mLevels.length());
        } else if (item(position).optBoolean("pro") && !FultonSheenUtils
                .getSelectedItemStatus("InAppPurchaseStatus", requireContext())) {
            startActivity(new Intent(getActivity(), InAppPurchaseActivity.class));
        } else {
            Fragment fragment = newLevel();
            Bundle arguments = new Bundle();
            // The tapped entry, as JSON text, becomes the next level's node.
            arguments.putString(NODE, item(position).toString());
            fragment.setArguments(arguments);
            ((MainActivity) requireActivity()).switchFragment(fragment, true,
                    fragment.getClass().getSimpleName());
        }
    }

    private void playSong(int songNumber) {
        // The player receives every song of this node, together with the tapped index.
        List<SubCategoryContentModel> songs = new ArrayList<SubCategoryContentModel>();
        for (int i = 0; i < mSongs.length(); i++) {
            JSONObject song = mSongs.optJSONObject(i);
            songs.add(new SubCategoryContentModel(song.optString("title"), song.optString("url")));
        }
        // These values go through static fields of PlayerActivity rather than the intent, so they
        // must be set before startActivity.
        PlayerActivity.mSubCategorySongList = songs;
        PlayerActivity.SONG_NUMBER = songNumber;
        startActivity(new Intent(getActivity(), PlayerActivity.class));
    }

    private JSONObject item(int position) {
        // The same split as the rows: entries come first, then songs, offset by the number of
        // entries.
        return position < mLevels.length() ? mLevels.optJSONObject(position)
                : mSongs.optJSONObject(position - mLevels.length());
    }

    private static JSONArray orEmpty(JSONArray array) {
        return array == null ? new JSONArray() : array;
    }
}
