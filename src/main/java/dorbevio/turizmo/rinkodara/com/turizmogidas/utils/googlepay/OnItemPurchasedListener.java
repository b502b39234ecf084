/*
 * Callback interface that is given the integer id of a purchased item.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay;

public interface OnItemPurchasedListener {
    void onItemPurchased(int itemId);
}
