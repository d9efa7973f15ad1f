/*
 * Bridges Play Billing product-details results to a Flurry revenue callback by passing each
 * response, unchanged, to the callback supplied at construction.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.flurry.android.common.revenue.ProductsDetailsCallback;

import java.util.List;

/**
 * Adapts Google Play Billing's ProductDetailsResponseListener to
 * Flurry's ProductsDetailsCallback.
 */
public final class ProductDetailsForwarder implements ProductDetailsResponseListener {

    /**
     * Set once by the constructor and not checked for null.
     */
    public final ProductsDetailsCallback callback;

    public ProductDetailsForwarder(ProductsDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails) {
        // Both arguments pass through as received, including the billing response code.
        callback.onProductsDetailsResponse(billingResult, productDetails);
    }
}
