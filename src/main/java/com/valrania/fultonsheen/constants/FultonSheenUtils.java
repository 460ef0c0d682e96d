/*
 * Holds app-wide static state and helpers: a verbose log that only runs in debug builds, boolean
 * flags kept in one private preferences file, the parsed library JSON with its database helper,
 * and a one-button alert. setLibraryList must run before getLibraryList, getDataBaseHelper or
 * getFavouriteMap, because those return or use the two static fields it fills, and those fields
 * are null until then. Callers share preference keys as plain strings, such as "AutoPlayNextTrack"
 * and "InAppPurchaseStatus".
 */
package com.valrania.fultonsheen.constants;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valrania.fultonsheen.BuildConfig;
import com.valrania.fultonsheen.R;
import com.valrania.fultonsheen.database.DataBaseHelper;
import com.valrania.fultonsheen.models.FavouriteModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class FultonSheenUtils {
    /**
     * Release builds drop every v() message, because the check below reads this build-time flag.
     */
    public static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = "FultonSheen";
    private static final String PREFERENCES = "FultonSheenPreferences";

    private static JSONObject mLibraryList;
    private static DataBaseHelper mDataBaseHelper;

    public static void v(String message) {
        if (DEBUG) {
            Log.v(TAG, message);
        }
    }

    public static void savePreferences(String key, boolean value, Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(key, value).apply();
    }

    /**
     * A key that was never saved reads as false, so a flag such as the purchase status starts off.
     */
    public static boolean getSelectedItemStatus(String key, Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    /** Loads res/raw/library.json and opens the database; MainActivity calls it at start. */
    public static void setLibraryList(Context context) {
        InputStream in = context.getResources().openRawResource(R.raw.library);
        try {
            // The \\A delimiter matches only at the start of the input, so next() returns the
            // whole resource as one token.
            mLibraryList = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (JSONException e) {
            throw new IllegalStateException("The library file is not valid JSON", e);
        }
        // Each call replaces any earlier helper; SQLiteOpenHelper opens the database itself
        // lazily, on the first read or write.
        mDataBaseHelper = new DataBaseHelper(context);
    }

    /** The library: its "categories", each with a title, a pro flag, songs and subCategories. */
    public static JSONObject getLibraryList() {
        return mLibraryList;
    }

    public static DataBaseHelper getDataBaseHelper() {
        return mDataBaseHelper;
    }

    public static Map<String, List<FavouriteModel>> getFavouriteMap() {
        return mDataBaseHelper.getFavouriteSongs();
    }

    public static void showAlertDialog(final Activity activity, String message,
                                       final boolean finishActivity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        // The transparent window background lets the custom layout's own shape show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Outside touches don't dismiss the dialog, but back still cancels it, and that path skips
        // the finish done by the OK button.
        dialog.setCanceledOnTouchOutside(false);

        ((TextView) dialog.findViewById(R.id.alert_message_textview)).setText(message);
        dialog.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (finishActivity) {
                    activity.finish();
                }
            }
        });
        dialog.show();
    }
}
