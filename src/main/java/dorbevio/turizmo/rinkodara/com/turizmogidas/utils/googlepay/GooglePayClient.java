/*
 * Wraps the Play Billing client in one shared instance that, for a LockableItem, fetches its
 * price, checks whether it is already owned, or starts a purchase. The item-based calls convert
 * the item to its Play product id, then go through connectToGooglePay, which creates and connects
 * the BillingClient lazily and runs the queued work once setup succeeds. Answers come back through
 * listener callbacks, not return values. Finished purchases arrive in purchasesUpdatedListener,
 * which acknowledges them and reports each product id's digits as an integer to the registered
 * OnItemPurchasedListener.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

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

import dorbevio.turizmo.rinkodara.com.turizmogidas.LockableItem;

import java.util.ArrayList;
import java.util.List;

public class GooglePayClient {

    /**
     * Created by the first getInstance call and reused for the life of the process.
     */
    private static GooglePayClient instance;
    /**
     * Null means there is no connected client: it starts null and is set back to null when setup
     * fails or the service disconnects, so the next call builds and connects a new client.
     */
    private BillingClient billingClient;
    /**
     * Holds the application context, so the long-lived instance never keeps an Activity reachable.
     */
    private final Context context;
    /**
     * May be null, in which case purchases are still acknowledged but not reported to anyone.
     */
    private OnItemPurchasedListener onItemPurchasedListener;

    /**
     * Only the context passed on the first call is used; later calls return the existing instance
     * and ignore their argument.
     */
    public static GooglePayClient getInstance(Context context) {
        if (instance == null) {
            instance = new GooglePayClient(context);
        }
        return instance;
    }

    public void setOnItemPurchasedListener(OnItemPurchasedListener onItemPurchasedListener) {
        this.onItemPurchasedListener = onItemPurchasedListener;
    }

    public void isPurchased(LockableItem item, OnItemPurchaseStateAvailableListener onItemPurchaseStateAvailableListener) {
        isPurchased(item.getGooglePlayItemId(), onItemPurchaseStateAvailableListener);
    }

    public void purchase(LockableItem item, Activity activity) {
        purchase(item.getGooglePlayItemId(), activity);
    }

    public void getPrice(LockableItem item, OnItemPriceAvailableListener onItemPriceAvailableListener) {
        getPrice(item.getGooglePlayItemId(), onItemPriceAvailableListener);
    }

    /**
     * Passes null to the listener when the query does not return OK or Play returns no product.
     * Otherwise it passes the first entry's formatted price; the query asks for a single id, so
     * there is at most one entry to pick.
     */
    private void getPrice(String sku, OnItemPriceAvailableListener onItemPriceAvailableListener) {
        connectToGooglePay(new Runnable() {
            @Override
            public void run() {
                SkuDetailsResponseListener detailsListener = new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                        String price = null;
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                            SkuDetails skuDetails = list.get(0);
                            price = skuDetails.getPrice();
                        }
                        onItemPriceAvailableListener.onItemPriceAvailable(price);
                    }
                };
                fetchGooglePlayProductDetails(sku, detailsListener);
            }
        });
    }

    private GooglePayClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Shows a toast if Play answers OK but does not know the id. On any other response code
     * nothing happens and the caller gets no signal.
     */
    private void purchase(String sku, Activity activity) {
        connectToGooglePay(new Runnable() {
            @Override
            public void run() {
                SkuDetailsResponseListener detailsListener = new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (list.isEmpty()) {
                                Toast.makeText(activity, "Product with sku " + sku + " not added in google play console...", Toast.LENGTH_SHORT).show();
                            } else {
                                launchPurchaseFlow(list.get(0), activity);
                            }
                        }
                    }
                };
                fetchGooglePlayProductDetails(sku, detailsListener);
            }
        });
    }

    /**
     * The listener gets true only when an owned, fully purchased product matches itemId.
     */
    private void isPurchased(String itemId, OnItemPurchaseStateAvailableListener onItemPurchaseStateAvailableListener) {
        connectToGooglePay(new Runnable() {
            @Override
            public void run() {
                hasActivePurchase(itemId, onItemPurchaseStateAvailableListener);
            }
        });
    }

    /**
     * If setup fails, the work is dropped without being run, so listeners waiting on getPrice or
     * isPurchased are never called. If a client already exists, the work runs at once without
     * re-checking its connection state.
     */
    private void connectToGooglePay(Runnable onConnectedListener) {
        if (billingClient == null) {
            // Registers purchasesUpdatedListener at build time; that is the only place where
            // purchase results started by launchPurchaseFlow are delivered.
            billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        onConnectedListener.run();
                    } else {
                        billingClient = null;
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    billingClient = null;
                }
            });
        } else {
            onConnectedListener.run();
        }
    }

    /**
     * Queries exactly one id as an in-app (non-subscription) product; the answer goes to
     * responseListener asynchronously.
     */
    private void fetchGooglePlayProductDetails(String sku, SkuDetailsResponseListener responseListener) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), responseListener);
    }

    /**
     * Purchases in the PENDING state do not count. For example, a pending purchase of this sku
     * makes the listener receive false. A failed query also yields false rather than an error.
     */
    private void hasActivePurchase(String sku, OnItemPurchaseStateAvailableListener onItemPurchaseStateAvailableListener) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                boolean purchaseFound = false;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                && purchase.getSkus().contains(sku)) {
                            purchaseFound = true;
                            break;
                        }
                    }
                }

                onItemPurchaseStateAvailableListener.onItemPurchaseStateAvailable(purchaseFound);
            }
        });
    }

    /**
     * The response code of launchBillingFlow is read but discarded; the outcome of the purchase
     * reaches the app only through purchasesUpdatedListener.
     */
    private void launchPurchaseFlow(SkuDetails skuDetails, Activity activity) {
        // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
    }

    /**
     * Any response code other than OK, such as a user cancel, is silently ignored. Pending
     * purchases are skipped here, so they are neither acknowledged nor reported.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchases) {
                    // Called before the state check; acknowledgePurchase does its own PURCHASED
                    // filtering, so pending purchases pass through it untouched.
                    acknowledgePurchase(purchase);

                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }

                    for (String sku : purchase.getSkus()) {
                        // Keeps only the digits of the product id. For example, "trip_42" becomes
                        // "42", which is reported as 42, and "a1b2" becomes "12". An id with no
                        // digits yields "", and Integer.valueOf then throws NumberFormatException.
                        String tripId = sku.replaceAll("\\D", "");
                        if (onItemPurchasedListener != null) {
                            onItemPurchasedListener.onItemPurchased(Integer.valueOf(tripId));
                        }
                    }
                }
            }
        }
    };

    /**
     * Acknowledges only purchases that are PURCHASED and not yet acknowledged, so repeated calls
     * for the same purchase send no second request.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // The acknowledgement result is read but not acted on; a failed
                        // acknowledgement is not retried here.
                        billingResult.getResponseCode();
                    }
                };
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }
}
