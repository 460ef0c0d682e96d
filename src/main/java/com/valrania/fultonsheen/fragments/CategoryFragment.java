/*
 * Second library level: lists an opened category's "subCategories" and songs, and opens a
 * SubCategoryFragment for a tapped sub-category.
 */
package com.valrania.fultonsheen.fragments;

import androidx.fragment.app.Fragment;

/** A category's sub-categories and songs. */
public class CategoryFragment extends LibraryListFragment {

    public CategoryFragment() {
        super("subCategories");
    }

    public static String getTitle() {
        return titleOf(CategoryFragment.class);
    }

    @Override
    Fragment newLevel() {
        return new SubCategoryFragment();
    }
}
