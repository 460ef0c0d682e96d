package com.valrania.fultonsheen.models;

/** A favourite song as stored in the database. */
public class FavouriteModel {
    private final String mFavouriteTile;
    private final String mFavouriteUrl;

    public FavouriteModel(String title, String url) {
        mFavouriteTile = title;
        mFavouriteUrl = url;
    }

    public String getFavouriteTile() {
        return mFavouriteTile;
    }

    public String getFavouriteUrl() {
        return mFavouriteUrl;
    }
}
