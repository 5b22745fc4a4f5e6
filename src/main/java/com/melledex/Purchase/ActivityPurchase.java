package com.melledex.Purchase;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.farsitel.bazaar.billing.BazaarBilling;
import com.melledex.UtilLibrary;

/**
 * Purchase screen started by UtilLibrary.startPurchaseActivity. The store bills this device for
 * app_code; a purchase of app_code or of its parent app app_code_parent counts as bought, and only
 * then does the caller get RESULT_OK.
 */
public class ActivityPurchase extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appCode = getIntent().getStringExtra("app_code");
        String appCodeParent = getIntent().getStringExtra("app_code_parent");
        String imei = getIntent().getStringExtra("imei");

        if (BazaarBilling.isPurchased(imei, appCodeParent) || BazaarBilling.purchase(imei, appCode)) {
            setResult(RESULT_OK);
        } else {
            UtilLibrary.showToast("خرید انجام نشد", this, this);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
