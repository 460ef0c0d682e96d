/*
 * Hosts the app's fragment-based UI. On startup it prepares the TLS provider, writes the stored
 * InAppPurchaseStatus flag back, loads the library list into FultonSheenUtils, and on first
 * creation shows LibraryFragment in main_frame_container. switchFragment swaps the fragment in
 * that container and can push the change onto the back stack. The InAppPurchaseStatus key is the
 * one InAppPurchaseActivity sets to true after a purchase or an already-owned result.
 */
package com.valrania.fultonsheen;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valrania.fultonsheen.constants.FultonSheenUtils;
import com.valrania.fultonsheen.fragments.LibraryFragment;
import com.google.android.gms.security.ProviderInstaller;

import javax.net.ssl.SSLContext;

public class MainActivity extends FragmentActivity {
    private static final String mProductId="fultonsheen.pro";
    public static boolean IS_UNLOCK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs before the rest of startup; any failure is caught inside, so the activity still
        // comes up.
        activateTLSv12();

        boolean isInAppPurchaseStatus = FultonSheenUtils.getSelectedItemStatus("InAppPurchaseStatus",this);
        Log.d("BRX", "isInAppPurchaseStatus: "+isInAppPurchaseStatus);
        // Both branches write back the value just read, so the key ends up explicitly stored with
        // that same boolean.
        if(isInAppPurchaseStatus){
            FultonSheenUtils.savePreferences("InAppPurchaseStatus",true,getApplicationContext());
        }else{
            FultonSheenUtils.savePreferences("InAppPurchaseStatus",false,getApplicationContext());
        }

        FultonSheenUtils.setLibraryList(getApplicationContext());

        // Only on first creation; after recreation the FragmentManager restores the existing
        // fragment, and adding another would place a second one in the container.
        if (savedInstanceState == null) {
            switchFragment(new LibraryFragment(), false, "LibraryFragment");
        }

    }

    /**
     * Updates the security provider and sets up a TLSv1.2 context.
     */

    public void activateTLSv12() {

        // ProviderInstaller can throw when Google Play services is missing or needs an update; the
        // catch prints the trace and lets startup continue.
        try {
            // Update the security provider through Google Play services
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            // Null arguments select the default key managers, trust managers and random source.
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showAlertDialog(final String message) {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView mAlertMessageTextView = dialog
                .findViewById(R.id.alert_message_textview);
        Button okButton = dialog.findViewById(R.id.ok_button);

        mAlertMessageTextView.setText(message);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the purchase screen's dialog, OK here only dismisses the dialog and
                // leaves the activity running.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showToast(String message) {
        if (FultonSheenUtils.DEBUG)
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public void switchFragment(Fragment fragment, boolean addToBackStack, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // These animations apply only to the entering and exiting fragments of this one
        // transaction.
        ft.setCustomAnimations(R.anim.from_left, R.anim.from_right);
        ft.replace(R.id.main_frame_container, fragment, tag);
        // Without the back stack entry, Back leaves the activity instead of returning to the
        // replaced fragment.
        if (addToBackStack)
            ft.addToBackStack(null);
        // commit schedules the transaction to run later on the main thread rather than applying it
        // immediately.
        ft.commit();
    }
}
