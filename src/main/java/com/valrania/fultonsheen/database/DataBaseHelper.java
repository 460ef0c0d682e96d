/*
 * Wraps a version-1 SQLite file with two tables: favourites (category, title, url) and
 * played_songs (category, sub_category, child, song), each with an autoincrement _id that records
 * insert order. Favourites are added and removed by category and title, played songs are only
 * appended, and getFavouriteSongs reads the favourites back grouped by category. Each method asks
 * SQLiteOpenHelper for its database, which creates the file and runs onCreate on first use.
 */
package com.valrania.fultonsheen.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valrania.fultonsheen.models.FavouriteModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's database: favourite songs by category, and the songs played to their end. */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String FAVOURITES = "favourites";
    private static final String PLAYED_SONGS = "played_songs";

    public DataBaseHelper(Context context) {
        // A null factory uses the default cursor; raising the version number makes
        // SQLiteOpenHelper call onUpgrade on existing installs.
        super(context, "fultonsheen.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + FAVOURITES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " category TEXT, title TEXT, url TEXT)");
        db.execSQL("CREATE TABLE " + PLAYED_SONGS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " category TEXT, sub_category TEXT, child TEXT, song TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row id, or -1 if the insert fails; nothing here stops the same category and
     * title from being stored twice.
     */
    public long insertFavouriteSong(String category, String title, String url) {
        ContentValues values = new ContentValues();
        values.put("category", category);
        values.put("title", title);
        values.put("url", url);
        return getWritableDatabase().insert(FAVOURITES, null, values);
    }

    /**
     * Removes every row that matches both category and title, so duplicates go together and the
     * url is not compared; returns the number removed, 0 if none match.
     */
    public int deleteFavoriteSong(String category, String title) {
        return getWritableDatabase().delete(FAVOURITES, "category = ? AND title = ?",
                new String[]{category, title});
    }

    public long insertPlayedSong(String category, String subCategory, String child, String song) {
        ContentValues values = new ContentValues();
        values.put("category", category);
        values.put("sub_category", subCategory);
        values.put("child", child);
        values.put("song", song);
        return getWritableDatabase().insert(PLAYED_SONGS, null, values);
    }

    /** The favourite songs, listed under their category's title. */
    public Map<String, List<FavouriteModel>> getFavouriteSongs() {
        // The map is a HashMap, so categories come back in no fixed order; an empty table gives an
        // empty map, never null.
        Map<String, List<FavouriteModel>> favourites = new HashMap<String, List<FavouriteModel>>();
        // Ordering by _id keeps each category's list in the order its songs were favourited.
        Cursor cursor = getReadableDatabase().query(FAVOURITES,
                new String[]{"category", "title", "url"}, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            // Column 0 is category, 1 is title and 2 is url, following the projection above.
            List<FavouriteModel> list = favourites.get(cursor.getString(0));
            // The first row of a category creates its list. For example, rows (A,x), (B,y), (A,z)
            // give A→[x,z] and B→[y].
            if (list == null) {
                list = new ArrayList<FavouriteModel>();
                favourites.put(cursor.getString(0), list);
            }
            list.add(new FavouriteModel(cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return favourites;
    }
}
