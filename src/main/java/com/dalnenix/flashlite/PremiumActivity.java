/*
 * Sells the upgrade tiers through IabHelper. onCreate creates the helper, starts its setup and
 * gives each offer view a click that launches the purchase flow for one SKU. Cancel finishes the
 * screen. A completed purchase reaches mPurchaseFinishedListener, which turns the SKU into Torch
 * preference flags, applies them and finishes. A failure is only logged and leaves the screen
 * open. onDestroy disposes the helper.
 */
package com.dalnenix.flashlite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.dalnenix.flashlite.util.IabHelper;
import com.dalnenix.flashlite.util.IabResult;
import com.dalnenix.flashlite.util.Purchase;

/**
 * The upgrade screen. Each tier starts the store's purchase flow; a completed purchase is saved
 * under the keys that Torch reads, and cancel closes the screen.
 */
public class PremiumActivity extends Activity {

    private static final String TAG = "PremiumActivity";

    IabHelper mHelper;

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // On failure the purchase is never read and nothing is written, so the user stays on
            // this screen and can try again.
            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                return;
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PremiumActivity.this).edit();
            String sku = purchase.getSku();
            // The bundle SKU_SUPER sets both PLUS and EXTENDED. PRIME and SUPREME each set only
            // their own flag. An unmatched SKU sets no flag, but the screen still finishes.
            if (sku.equals(Torch.SKU_PLUS) || sku.equals(Torch.SKU_SUPER))
                editor.putBoolean(Torch.PLUS, true);
            if (sku.equals(Torch.SKU_EXTENDED) || sku.equals(Torch.SKU_SUPER))
                editor.putBoolean(Torch.EXTENDED, true);
            if (sku.equals(Torch.SKU_PRIME))
                editor.putBoolean(Torch.PRIME, true);
            if (sku.equals(Torch.SKU_SUPREME))
                editor.putBoolean(Torch.SUPREME, true);
            // apply updates the in-memory preferences at once and writes to disk later, so Torch
            // sees the new flags as soon as this screen closes.
            editor.apply();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium);

        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Only a failed setup is reported. The offer buttons are wired whatever the
                // result.
                if (!result.isSuccess())
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
            }
        });

        offer(R.id.themos_Rel, Torch.SKU_PLUS);
        offer(R.id.flashos_Rel, Torch.SKU_EXTENDED);
        offer(R.id.windos_Rel, Torch.SKU_PRIME);
        offer(R.id.super_Rel, Torch.SKU_SUPER);
        offer(R.id.supreme_Rel, Torch.SKU_SUPREME);
        findViewById(R.id.action_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Because sku is final, each listener captures its own value. Every flow uses Torch.RC_REQUEST
     * as the request code and an empty payload.
     */
    private void offer(int viewId, final String sku) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHelper.launchPurchaseFlow(PremiumActivity.this, sku, Torch.RC_REQUEST, mPurchaseFinishedListener, "");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHelper.dispose();
    }
}
