package com.flurry.android.common.revenue;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Stand-in for Flurry's revenue callback, which no served Flurry artifact holds: the one member that
 * app.billing.ProductDetailsForwarder calls.
 */
public interface ProductsDetailsCallback {
    void onProductsDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails);
}
