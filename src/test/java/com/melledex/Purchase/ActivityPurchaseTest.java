/*
 * Runs the purchase flow. A caller activity asks UtilLibrary to start the purchase screen, and the
 * recorded intent is replayed into ActivityPurchase. The result code it sets is checked against
 * purchases stored in BazaarBilling.
 */
package com.melledex.Purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ellatro.janama.ActivityMain;
import com.farsitel.bazaar.billing.BazaarBilling;
import com.melledex.UtilLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityPurchaseTest {

    /**
     * The app code is pro and its parent is suite, with request code 9. Returns the result code
     * that ActivityPurchase sets.
     */
    private int purchase(String imei) {
        Activity caller = Robolectric.buildActivity(ActivityMain.class).setup().get();
        UtilLibrary.startPurchaseActivity("pro", "suite", imei, caller, 9);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ActivityPurchase purchase = Robolectric.buildActivity(ActivityPurchase.class, intent).setup().get();
        // ActivityPurchase decides inside onCreate, so it must already be finishing once setup
        // returns.
        assertTrue(purchase.isFinishing());
        return shadowOf(purchase).getResultCode();
    }

    @Test
    public void cancelledUntilTheStoreReportsThePurchase() {
        assertEquals(Activity.RESULT_CANCELED, purchase("device-1"));
        assertNotNull(ShadowToast.getLatestToast());
        // BazaarBilling.purchase reports paid only for a stored item, so storing pro for this
        // device turns the second run into RESULT_OK.
        BazaarBilling.recordPurchase("device-1", "pro");
        assertEquals(Activity.RESULT_OK, purchase("device-1"));
    }

    @Test
    public void purchaseOfTheParentAppCounts() {
        // Only the parent suite is stored, yet the run still succeeds through the isPurchased
        // check on the parent.
        BazaarBilling.recordPurchase("device-2", "suite");
        assertEquals(Activity.RESULT_OK, purchase("device-2"));
    }
}
