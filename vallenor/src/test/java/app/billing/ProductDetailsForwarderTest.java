/*
 * Checks that ProductDetailsForwarder passes the billing result and product list it receives to
 * its callback as the very same objects.
 */
package app.billing;

import static org.junit.Assert.assertSame;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ProductDetailsForwarderTest {

    @Test
    public void handsTheResultAndDetailsToItsCallback() {
        // The lambda cannot assign local variables, so it records what it receives in this array.
        Object[] received = new Object[2];
        ProductDetailsForwarder forwarder = new ProductDetailsForwarder((result, details) -> {
            received[0] = result;
            received[1] = details;
        });
        // Only object identity is checked, so the response code is not significant.
        BillingResult result = BillingResult.newBuilder().setResponseCode(BillingClientCodes.OK).build();
        List<ProductDetails> details = new ArrayList<>();
        forwarder.onProductDetailsResponse(result, details);
        assertSame(result, received[0]);
        assertSame(details, received[1]);
    }

    private static final class BillingClientCodes {
        static final int OK = 0;
    }
}
