package com.valrania.fultonsheen.models;

/** A song of the library: its title and the file name that the player appends to its media address. */
public class SubCategoryContentModel {
    private final String mSubCategoryTitle;
    private final String mSubCategoryUrl;

    public SubCategoryContentModel(String title, String url) {
        mSubCategoryTitle = title;
        mSubCategoryUrl = url;
    }

    public String getSubCategoryTitle() {
        return mSubCategoryTitle;
    }

    public String getSubCategoryUrl() {
        return mSubCategoryUrl;
    }
}
