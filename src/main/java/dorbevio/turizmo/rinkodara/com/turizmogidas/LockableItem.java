package dorbevio.turizmo.rinkodara.com.turizmogidas;

/**
 * An item that stays locked until it is bought or unlocked with a code, unless it is free.
 */
public interface LockableItem {
    int getId();

    double getPrice();

    String getGooglePlayItemId();
}
