package dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money;

public class CurrencyAmount {
    /**
     * Prices are in euros; anything below half a cent counts as free.
     */
    public static boolean isZero(double price) {
        return Math.abs(price) < 0.005;
    }
}
