/*
 * A JUnit rule that starts activities under Robolectric, reads a screen's list rows, taps rows by
 * label and reads the latest alert's text. Each launched controller is kept newest first and
 * destroyed after the test in that order, so later screens end before the ones that started them.
 */
package com.valrania.fultonsheen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Drives the app as its user does, and ends the activities it started after each test. */
final class LibraryScreen extends ExternalResource {
    private final List<ActivityController<?>> mStarted = new ArrayList<ActivityController<?>>();

    MainActivity start() {
        return launch(MainActivity.class, null);
    }

    <T extends Activity> T launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        mStarted.add(0, controller);
        return controller.get();
    }

    @Override
    protected void after() {
        // Tests may also call after() themselves; the list empties as it goes, so a second run
        // does nothing.
        while (!mStarted.isEmpty()) {
            mStarted.remove(0).destroy();
        }
    }

    static List<String> rows(MainActivity activity) {
        // Runs pending main-thread work first, such as a fragment transaction from an earlier tap,
        // so the list shows the current level.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // The rows are the adapter's strings, which are the titles LibraryListFragment puts in
            // its ArrayAdapter.
            rows.add((String) list.getItemAtPosition(i));
        }
        return rows;
    }

    /** Taps the rows in turn; returns the intent that the last tap started. */
    static Intent tap(MainActivity activity, String... path) {
        for (String row : path) {
            // Each label is looked up among the rows left by the previous tap, so a path walks
            // down through the levels.
            int position = rows(activity).indexOf(row);
            assertTrue(row + " not listed", position >= 0);
            ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, position, position);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no activity was started, for example when the taps only changed
        // levels.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String alertText() {
        // Reads whichever dialog was shown last, so the lookup fails if that dialog is not the
        // custom alert.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message_textview)).getText().toString();
    }
}
