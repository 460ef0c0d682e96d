/*
 * Runs the in-app purchase flow as a screen driven by state callbacks from BillingHandler:
 * creating the handler in onCreate starts the exchange, and each reported State picks the next
 * step. READY triggers a purchase check, and LOAD_PRODUCTS opens the purchase for the first SKU. A
 * successful purchase or an already-owned result stores the InAppPurchaseStatus preference as
 * true, the same key MainActivity reads at startup. Other states are mapped to a message shown in
 * a dialog whose OK button closes the activity.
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

import androidx.appcompat.app.AppCompatActivity;

import com.valrania.fultonsheen.constants.FultonSheenUtils;
import com.valrania.fultonsheen.util.BillingHandler;

import static com.valrania.fultonsheen.util.BillingHandler.State.*;

public class InAppPurchaseActivity extends AppCompatActivity implements BillingHandler.OnBillingStateChange {
    private static final String TAG ="InAppPurchaseActivity" ;
    private static final String mProductId="fultonsheen.pro";
    private BillingHandler billingHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Passing this twice gives the handler both a context and the callback listener; from here
        // on onStateChange drives what the screen does.
        billingHandler = new BillingHandler(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against calling release on a handler that was never assigned.
        if (billingHandler != null) {
            billingHandler.release();
        }
    }

    @Override
    public void onStateChange(BillingHandler.State state) {
        if (state == READY) {
            billingHandler.checkSubscription(BillingHandler.BillingType.PURCHASE);
        } else if (state == LOAD_PRODUCTS) {
            Log.i(TAG, "onStateChange: --> LOAD_PRODUCTS");
            // Requires getSkuList() to be non-empty; its first element is cast to String and used
            // as the product to purchase.
            billingHandler.openPurchase((String) BillingHandler.getSkuList().get(0));
        } else if (state == PURCHASED) {
            Log.i(TAG, "onStateChange: --> PURCHASED");
            dealWithPurchaseSuccess();
        } else if (state == ITEM_ALREADY_OWNED) {
            Log.i(TAG, "onStateChange: --> ITEM_ALREADY_OWNED");
            // An owned item unlocks the app the same way a new purchase does, by writing the
            // shared flag as true.
            FultonSheenUtils.savePreferences("InAppPurchaseStatus",true,getApplicationContext());
            showAlertDialog("Already Purchased.");
        } else {
            String errorMessage = errorCode(state);
            Log.i(TAG, "onStateChange: --> " + errorMessage);
            // An empty message means the state has no text mapping, so no dialog appears and the
            // screen stays open.
            if (!errorMessage.equals("")) {
                showAlertDialog(errorMessage);
            }
        }
    }

    /**
     * Maps failure states to user-facing text; any state not listed, including READY,
     * LOAD_PRODUCTS and PURCHASED, yields an empty string.
     */
    private String errorCode(final BillingHandler.State state) {
        if (state == SERVICE_DISCONNECTED) {
            return "Service Disconnected";
        } else if (state == SERVICE_TIMEOUT) {
            return "Service Timeout";
        } else if (state == FEATURE_NOT_SUPPORTED) {
            return "Feature not supported";
        } else if (state == USER_CANCELED) {
            return "Purchase Cancelled";
        } else if (state == SERVICE_UNAVAILABLE) {
            return "Service Unavailable";
        } else if (state == BILLING_UNAVAILABLE) {
            return "Billing Unavailable";
        } else if (state == ITEM_UNAVAILABLE) {
            return "Item Unavailable";
        } else if (state == DEVELOPER_ERROR) {
            return "Developer Error";
        } else if (state == ERROR) {
            return "Unknown Error";
        } else if (state == ITEM_ALREADY_OWNED) {
            return "Item already owned";
        } else if (state == ITEM_NOT_OWNED) {
            return "Item not owned";
        } else {
            return "";
        }
    }

    /**
     * Writes the unlock flag before the dialog appears, so it is stored even if the user never
     * taps OK; the toast shows only when DEBUG is set.
     */
    protected void dealWithPurchaseSuccess() {
        showToast("Purchase successful.");
        FultonSheenUtils.savePreferences("InAppPurchaseStatus",true,getApplicationContext());
        showAlertDialog("Purchase successful.");

    }

    private void showAlertDialog(final String message) {
        // runOnUiThread lets this be called from a billing callback on any thread, since dialog
        // and view work must run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(InAppPurchaseActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_alert_dialog);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Outside touches are ignored, so only the OK button closes the dialog.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                TextView mAlertMessageTextView = dialog
                        .findViewById(R.id.alert_message_textview);
                Button okButton = dialog.findViewById(R.id.ok_button);

                mAlertMessageTextView.setText(message);
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Every dialog from this screen finishes the activity on OK, sending the
                        // user back to whatever launched it.
                        InAppPurchaseActivity.this.finish();
                        if (FultonSheenUtils.DEBUG) {
                            billingHandler.consume();
                        }
                    }
                });

                dialog.show();
            }
        });
    }

    private void showToast(String message) {
        if (FultonSheenUtils.DEBUG) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
