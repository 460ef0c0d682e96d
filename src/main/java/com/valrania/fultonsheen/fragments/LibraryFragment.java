/*
 * Top library level: lists the root's "categories" and songs through LibraryListFragment, and
 * opens a CategoryFragment for a tapped category. It adds an auto-play check box, which reads its
 * state from the "AutoPlayNextTrack" preference and writes each change straight back to it.
 */
package com.valrania.fultonsheen.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.valrania.fultonsheen.R;
import com.valrania.fultonsheen.constants.FultonSheenUtils;

/** The library's categories, under the auto-play check box. */
public class LibraryFragment extends LibraryListFragment {

    public LibraryFragment() {
        super("categories");
    }

    @Override
    Fragment newLevel() {
        return new CategoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This layout replaces ListFragment's default view, so it must contain a ListView with id
        // android.R.id.list for the list to attach.
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        CheckBox autoPlay = view.findViewById(R.id.auto_play_checkbox);
        // The state is set before the listener is attached, so loading the saved value doesn't
        // write it back.
        autoPlay.setChecked(FultonSheenUtils.getSelectedItemStatus("AutoPlayNextTrack",
                requireContext()));
        autoPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FultonSheenUtils.savePreferences("AutoPlayNextTrack", isChecked,
                        requireContext());
            }
        });
        return view;
    }
}
