package app.billing;

import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * Receives purchase updates delivered by Google Play Billing.
 */
public final class PurchasesUpdateListener implements PurchasesUpdatedListener {
}
