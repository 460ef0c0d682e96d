/*
 * Third library level: lists a sub-category's "children" and songs, and opens a
 * SubCategoryChildFragment for a tapped child.
 */
package com.valrania.fultonsheen.fragments;

import androidx.fragment.app.Fragment;

/** A sub-category's children and songs. */
public class SubCategoryFragment extends LibraryListFragment {

    public SubCategoryFragment() {
        super("children");
    }

    public static String getTitle() {
        return titleOf(SubCategoryFragment.class);
    }

    @Override
    Fragment newLevel() {
        return new SubCategoryChildFragment();
    }
}
