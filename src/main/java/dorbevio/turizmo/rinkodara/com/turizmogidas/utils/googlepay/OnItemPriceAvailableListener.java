/*
 * Callback interface that hands a caller an item's price as a string.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay;

public interface OnItemPriceAvailableListener {
    void onItemPriceAvailable(String price);
}
