/*
 * Callback interface that reports, as one boolean, whether an item is purchased.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay;

public interface OnItemPurchaseStateAvailableListener {
    void onItemPurchaseStateAvailable(boolean purchased);
}
