/*
 * Implements Play Billing's purchase-update callback interface.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Receives purchase updates delivered by Google Play Billing.
 */
public final class PurchasesUpdateListener implements PurchasesUpdatedListener {

    /**
     * Play Billing calls this after a purchase flow; purchases may be null when the result is not
     * OK.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }
}
