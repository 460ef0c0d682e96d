/*
 * An immutable pair of a favourite's title and url, built from database rows; the url is the
 * stored file path, such as "lectures/one.mp3" in the tests.
 */
package com.valrania.fultonsheen.models;

/** A favourite song as stored in the database. */
public class FavouriteModel {
    private final String mFavouriteTitle;
    private final String mFavouriteUrl;

    public FavouriteModel(String title, String url) {
        mFavouriteTitle = title;
        mFavouriteUrl = url;
    }

    public String getFavouriteTitle() {
        return mFavouriteTitle;
    }

    public String getFavouriteUrl() {
        return mFavouriteUrl;
    }
}
