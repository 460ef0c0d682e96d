/*
 * Last library level: with no level key it lists only a child's songs, and newLevel returns null
 * because no row opens a further level.
 */
package com.valrania.fultonsheen.fragments;

import androidx.fragment.app.Fragment;

/** A sub-category's child: its songs only. */
public class SubCategoryChildFragment extends LibraryListFragment {

    public SubCategoryChildFragment() {
        super(null);
    }

    public static String getTitle() {
        return titleOf(SubCategoryChildFragment.class);
    }

    @Override
    Fragment newLevel() {
        return null;
    }
}
