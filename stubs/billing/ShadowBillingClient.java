/*
 * Keeps products, purchases, flows, acknowledged tokens and the update listener in statics shared
 * by every built client; Robolectric runs reset between tests.
 */
package billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play billing service (there is none here): a Robolectric shadow of the billing
 * library's BillingClient.Builder that builds a client answering with the library's own
 * BillingResult, SkuDetails and Purchase objects. (The library's own client can't be shadowed:
 * Robolectric fails to instrument it.) It answers unpaid: no products and no purchases, but those
 * that a test's own call adds (addProduct, addPurchase). A purchase flow is recorded and ends as
 * cancelled by the user; updatePurchases is a test's own purchase update.
 */
@Implements(className = "com.android.billingclient.api.BillingClient$Builder", isInAndroidSdk = false)
public class ShadowBillingClient {
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<String> launchedFlows = new ArrayList<>();
    private static final List<String> acknowledged = new ArrayList<>();
    private static PurchasesUpdatedListener purchasesUpdatedListener;
    @RealObject
    private BillingClient.Builder builder;

    @Implementation
    public BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
        return builder;
    }

    /**
     * build() checks nothing here, unlike the library's builder, which throws when no purchases
     * listener is set or pending purchases are not enabled.
     */
    @Implementation
    public BillingClient build() {
        return new Client();
    }

    private static class Client extends BillingClient {
        private boolean connected;

        /**
         * Setup finishes before startConnection returns in this stub; the library binds to the
         * Play service and calls back later.
         */
        @Override
        public void startConnection(BillingClientStateListener listener) {
            connected = true;
            listener.onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK));
        }

        @Override
        public boolean isReady() {
            return connected;
        }

        @Override
        public int getConnectionState() {
            return connected ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        }

        @Override
        public void endConnection() {
            connected = false;
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            List<SkuDetails> found = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                if (products.containsKey(sku)) {
                    found.add(products.get(sku));
                }
            }
            listener.onSkuDetailsResponse(result(BillingClient.BillingResponseCode.OK), found);
        }

        /**
         * The sku type is ignored here, so every added purchase is returned; the library returns
         * only purchases of the requested type.
         */
        @Override
        public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
            listener.onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK), new ArrayList<>(purchases));
        }

        /**
         * The connection is not checked in this stub; the library returns SERVICE_DISCONNECTED
         * when the client is not ready.
         */
        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            for (SkuDetails sku : params.zzj()) {
                launchedFlows.add(sku.getSku());
            }
            purchasesUpdatedListener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
            return result(BillingClient.BillingResponseCode.OK);
        }

        /**
         * Stored purchases stay unacknowledged here; after a real acknowledgement Play reports
         * them as acknowledged.
         */
        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            acknowledged.add(params.getPurchaseToken());
            listener.onAcknowledgePurchaseResponse(result(BillingClient.BillingResponseCode.OK));
        }

        // What the app does not ask for is not supported here.
        @Override
        public BillingResult isFeatureSupported(String feature) {
            return result(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            return new Purchase.PurchasesResult(result(BillingClient.BillingResponseCode.OK), new ArrayList<>(purchases));
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            listener.onConsumeResponse(result(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED), params.getPurchaseToken());
        }

        @Override
        public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
            listener.onPurchaseHistoryResponse(result(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED), null);
        }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
            listener.onPriceChangeConfirmationResult(result(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED));
        }
    }

    public static void addProduct(String sku, String price) throws JSONException {
        products.put(sku, new SkuDetails(new JSONObject().put("productId", sku).put("type", BillingClient.SkuType.INAPP)
                .put("price", price).put("title", sku).toString()));
    }

    public static Purchase addPurchase(String sku) throws JSONException {
        Purchase purchase = purchase(sku);
        purchases.add(purchase);
        return purchase;
    }

    public static Purchase purchase(String sku) throws JSONException {
        return new Purchase(new JSONObject().put("orderId", "order-" + sku).put("productId", sku)
                .put("purchaseState", 0).put("purchaseToken", "token-" + sku).put("acknowledged", false).toString(), "");
    }

    public static void updatePurchases(Purchase... updated) {
        purchasesUpdatedListener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Arrays.asList(updated));
    }

    public static List<String> launchedFlows() {
        return launchedFlows;
    }

    public static List<String> acknowledged() {
        return acknowledged;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Resetter
    public static void reset() {
        products.clear();
        purchases.clear();
        launchedFlows.clear();
        acknowledged.clear();
        purchasesUpdatedListener = null;
    }
}
