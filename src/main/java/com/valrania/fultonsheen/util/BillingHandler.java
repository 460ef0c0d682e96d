/*
 * Runs the in-app purchase of the single product in SKU_LIST over the Play Billing Library and
 * reports each outcome to one OnBillingStateChange listener as a State. The constructor connects
 * and reports READY on success. checkSubscription then looks for an owned purchase and reports
 * ITEM_ALREADY_OWNED, or else loads the product details and reports LOAD_PRODUCTS. openPurchase
 * needs those details to launch the billing flow, whose result arrives in onPurchasesUpdated; an
 * unacknowledged purchase is acknowledged before PURCHASED is sent. Every library callback passes
 * its BillingResult through report, which maps a failing response code to the State that carries
 * it.
 */
package com.valrania.fultonsheen.util;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.valrania.fultonsheen.constants.FultonSheenUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The purchase flow over the Play Billing Library; a failing response code reports its State. */
public class BillingHandler implements BillingClientStateListener, PurchasesResponseListener,
        SkuDetailsResponseListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener,
        ConsumeResponseListener {

    /**
     * The success states share the OK code, so report never picks them from a code; they only
     * arrive as its success argument. Each other constant mirrors one response code.
     */
    public enum State {
        READY(BillingResponseCode.OK),
        LOAD_PRODUCTS(BillingResponseCode.OK),
        PURCHASED(BillingResponseCode.OK),
        SERVICE_TIMEOUT(BillingResponseCode.SERVICE_TIMEOUT),
        FEATURE_NOT_SUPPORTED(BillingResponseCode.FEATURE_NOT_SUPPORTED),
        SERVICE_DISCONNECTED(BillingResponseCode.SERVICE_DISCONNECTED),
        USER_CANCELED(BillingResponseCode.USER_CANCELED),
        SERVICE_UNAVAILABLE(BillingResponseCode.SERVICE_UNAVAILABLE),
        BILLING_UNAVAILABLE(BillingResponseCode.BILLING_UNAVAILABLE),
        ITEM_UNAVAILABLE(BillingResponseCode.ITEM_UNAVAILABLE),
        DEVELOPER_ERROR(BillingResponseCode.DEVELOPER_ERROR),
        ERROR(BillingResponseCode.ERROR),
        ITEM_ALREADY_OWNED(BillingResponseCode.ITEM_ALREADY_OWNED),
        ITEM_NOT_OWNED(BillingResponseCode.ITEM_NOT_OWNED);

        private final int mResponseCode;

        State(int responseCode) {
            mResponseCode = responseCode;
        }
    }

    public enum BillingType {
        PURCHASE
    }

    public interface OnBillingStateChange {
        void onStateChange(State state);
    }

    /**
     * There is only one product id, and isPurchased requires a purchase to include all of this
     * list.
     */
    private static final List<String> SKU_LIST = Collections.singletonList("fultonsheen.pro");

    private final Activity mActivity;
    private final OnBillingStateChange mListener;
    private final BillingClient mBillingClient;
    /**
     * Filled by onSkuDetailsResponse and read by openPurchase; it stays empty until product
     * details load, so calling openPurchase before then reports ITEM_UNAVAILABLE.
     */
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();
    /**
     * The last owned purchase found, kept for consume(); it is null until a query or update finds
     * one.
     */
    private Purchase mPurchase;

    public BillingHandler(Activity activity, OnBillingStateChange listener) {
        mActivity = activity;
        mListener = listener;
        // With pending purchases enabled, a purchase can arrive in a pending state, and
        // isPurchased skips it until it completes.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this)
                .enablePendingPurchases().build();
        // The connection is asynchronous; its result arrives in onBillingSetupFinished or
        // onBillingServiceDisconnected.
        mBillingClient.startConnection(this);
    }

    public static List<String> getSkuList() {
        return SKU_LIST;
    }

    /** Reports ITEM_ALREADY_OWNED when the product is owned, else loads it: LOAD_PRODUCTS. */
    public void checkSubscription(BillingType billingType) {
        // Queries one-time products only; the answer comes to onQueryPurchasesResponse.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
    }

    public void openPurchase(String sku) {
        // The details exist only after a checkSubscription that reached LOAD_PRODUCTS.
        SkuDetails skuDetails = mSkuDetails.get(sku);
        if (skuDetails == null) {
            mListener.onStateChange(State.ITEM_UNAVAILABLE);
            return;
        }
        // The result of launchBillingFlow only reports a failure to start the flow; on OK, the
        // null success sends nothing until onPurchasesUpdated.
        report(mBillingClient.launchBillingFlow(mActivity,
                BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()), null);
    }

    /** Consumes the owned product so that it can be bought again (for debug builds). */
    public void consume() {
        // Without a known purchase nothing happens; the consume result is only logged, in
        // onConsumeResponse.
        if (mPurchase != null) {
            mBillingClient.consumeAsync(ConsumeParams.newBuilder()
                    .setPurchaseToken(mPurchase.getPurchaseToken()).build(), this);
        }
    }

    public void release() {
        mBillingClient.endConnection();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // READY is sent only on OK; any other code is reported as its own State.
        report(billingResult, State.READY);
    }

    @Override
    public void onBillingServiceDisconnected() {
        mListener.onStateChange(State.SERVICE_DISCONNECTED);
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            report(billingResult, null);
            return;
        }
        // The first owned purchase ends the check, so product details load only when none is
        // owned.
        for (Purchase purchase : purchases) {
            if (isPurchased(purchase)) {
                mPurchase = purchase;
                mListener.onStateChange(State.ITEM_ALREADY_OWNED);
                return;
            }
        }
        mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(SKU_LIST)
                .setType(BillingClient.SkuType.INAPP).build(), this);
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A null list is tolerated. Details from earlier answers stay in the map, so LOAD_PRODUCTS
        // follows as long as any product has ever loaded.
        if (skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                mSkuDetails.put(skuDetails.getSku(), skuDetails);
            }
        }
        // On a failing code, report ignores the success state chosen here and sends that code's
        // State instead.
        report(billingResult, mSkuDetails.isEmpty() ? State.ITEM_UNAVAILABLE : State.LOAD_PRODUCTS);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with a null list sends nothing, because report with a null success sends no state for
        // OK.
        if (billingResult.getResponseCode() != BillingResponseCode.OK || purchases == null) {
            report(billingResult, null);
            return;
        }
        // Each matching purchase in the list is handled, so a list holding two of them reports
        // twice.
        for (Purchase purchase : purchases) {
            if (isPurchased(purchase)) {
                mPurchase = purchase;
                // An acknowledged purchase reports PURCHASED at once; otherwise PURCHASED waits
                // for onAcknowledgePurchaseResponse.
                if (purchase.isAcknowledged()) {
                    mListener.onStateChange(State.PURCHASED);
                } else {
                    mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), this);
                }
            }
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        report(billingResult, State.PURCHASED);
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        FultonSheenUtils.v("Consumed: " + billingResult.getResponseCode());
    }

    private static boolean isPurchased(Purchase purchase) {
        // Both conditions must hold: a pending purchase, or one for a different product, doesn't
        // count.
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && purchase.getSkus().containsAll(SKU_LIST);
    }

    private void report(BillingResult billingResult, State success) {
        int responseCode = billingResult.getResponseCode();
        // OK with a null success sends nothing; this happens, for example, when a billing flow
        // starts.
        if (responseCode == BillingResponseCode.OK) {
            if (success != null) {
                mListener.onStateChange(success);
            }
            return;
        }
        // Codes are matched in declaration order, and a code with no matching constant falls
        // through to ERROR. For example, USER_CANCELED reports USER_CANCELED.
        for (State state : State.values()) {
            if (state.mResponseCode == responseCode) {
                mListener.onStateChange(state);
                return;
            }
        }
        mListener.onStateChange(State.ERROR);
    }
}
