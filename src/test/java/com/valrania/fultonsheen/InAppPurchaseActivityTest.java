/*
 * Checks the purchase screen that opens when the "Pro Collection" category is tapped. Without a
 * store connection, the alert reads "Billing Unavailable", OK finishes the screen, and the
 * category stays locked. Store answers handed straight to the screen's BillingHandler produce the
 * cancelled, already-owned and successful alerts, and only the successful answer sets the
 * "InAppPurchaseStatus" flag and lets the category open. Screens are started through the
 * LibraryScreen rule, which destroys them after each test.
 */
package com.valrania.fultonsheen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.valrania.fultonsheen.constants.FultonSheenUtils;
import com.valrania.fultonsheen.util.BillingHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseActivityTest {
    @Rule
    public final LibraryScreen library = new LibraryScreen();

    private InAppPurchaseActivity tapProCategory(MainActivity main) {
        Intent intent = LibraryScreen.tap(main, "Pro Collection");
        // A locked pro category starts InAppPurchaseActivity instead of opening its level.
        assertEquals(InAppPurchaseActivity.class.getName(), intent.getComponent().getClassName());
        return library.launch(InAppPurchaseActivity.class, intent);
    }

    /** Hands the store's answer to the screen's own handler, as the billing library does. */
    private static void storeAnswers(InAppPurchaseActivity screen, int responseCode, Purchase purchase) {
        // Reads the private billingHandler field by reflection, so renaming that field breaks
        // these tests.
        ReflectionHelpers.<BillingHandler>getField(screen, "billingHandler").onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(responseCode).build(), purchase == null ? null : Collections.singletonList(purchase));
    }

    @Test
    public void withoutPlayStoreThePurchaseEndsUnpaidAndTheProCategoryStaysLocked() {
        MainActivity main = library.start();
        InAppPurchaseActivity screen = tapProCategory(main);
        assertEquals("Billing Unavailable", LibraryScreen.alertText());

        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(FultonSheenUtils.getSelectedItemStatus("InAppPurchaseStatus", main));
        tapProCategory(main);
        // The category is still locked: the second tap starts the purchase screen again instead of
        // opening the level, so the root list still shows.
        assertEquals(Arrays.asList("Talks", "Lectures", "Pro Collection"), LibraryScreen.rows(main));
    }

    @Test
    public void storeAnswersEndThePurchaseAndOnlyACompletedOneUnlocks() throws Exception {
        MainActivity main = library.start();
        InAppPurchaseActivity screen = tapProCategory(main);
        storeAnswers(screen, BillingResponseCode.USER_CANCELED, null);
        assertEquals("Purchase Cancelled", LibraryScreen.alertText());
        assertFalse(FultonSheenUtils.getSelectedItemStatus("InAppPurchaseStatus", main));
        storeAnswers(screen, BillingResponseCode.ITEM_ALREADY_OWNED, null);
        assertEquals("Already Purchased.", LibraryScreen.alertText());

        // The flag is cleared here, so a true value afterwards can only come from the successful
        // answer.
        FultonSheenUtils.savePreferences("InAppPurchaseStatus", false, main);
        // The purchase JSON names the one product and is already acknowledged, so BillingHandler
        // reports PURCHASED without an acknowledge call.
        storeAnswers(tapProCategory(main), BillingResponseCode.OK, new Purchase("{\"productId\":\"fultonsheen.pro\","
                + "\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature"));
        assertEquals("Purchase successful.", LibraryScreen.alertText());
        assertTrue(FultonSheenUtils.getSelectedItemStatus("InAppPurchaseStatus", main));
        // Now unlocked, the category opens and lists its single song.
        LibraryScreen.tap(main, "Pro Collection");
        assertEquals(Collections.singletonList("Pro Talk"), LibraryScreen.rows(main));
    }
}
