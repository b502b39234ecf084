/*
 * Persists unlock records in SharedPreferences, keyed by the item id as a string, each holding a
 * JSON-serialized UnlockedItemInfo. Subclasses choose the preference file through
 * getStoreFileName. addUnlockedItem writes a record; isUnlocked, getUnlockCode and
 * expirationDateOfUnlockedItem read it back and parse the expiration with the minute pattern.
 * Items with a zero price don't support locking and always count as unlocked.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import dorbevio.turizmo.rinkodara.com.turizmogidas.LockableItem
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount
import dorbevio.turizmo.rinkodara.com.turizmogidas.constants.DateFormats
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils
import java.text.ParseException
import java.util.Calendar
import java.util.Date

/**
 * Base class for storing information about unlocked items of the application.
 */
public abstract class UnlockedItemsRepo(private val appContext: Context) {
    private val persistence: SharedPreferences
    private val gson: Gson

    init {
        // getStoreFileName runs during base construction, so its implementation must not rely on
        // subclass fields.
        persistence = appContext.getSharedPreferences(getStoreFileName(), Context.MODE_PRIVATE)
        gson = Gson()
    }

    protected abstract fun getStoreFileName(): String

    fun isUnlocked(lockableItem: LockableItem): Boolean {
        if (!isSupportLocking(lockableItem)) return true

        // A missing key falls back to the empty default and is treated as locked.
        val unlockInformationString = persistence.getString(lockableItem.getId().toString(), "")!!
        if (Utils.isEmpty(unlockInformationString)) return false

        val unlockInformation = gson.fromJson(unlockInformationString, UnlockedItemInfo::class.java)
        // A mismatched date text throws ParseException, which is not caught here.
        val itemExpirationDate: Date = DateFormats.lockableItemExpiration.parse(unlockInformation.expirationDateString)
        // The item stays unlocked only until the stored minute has passed.
        return !Utils.isTimePassed(itemExpirationDate)
    }

    /**
     * Returns null when no record exists; expiry is not checked, so expired records still yield
     * their code.
     */
    fun getUnlockCode(itemId: Int): String? {
        val unlockInformationString = persistence.getString(itemId.toString(), "")!!
        if (!Utils.isEmpty(unlockInformationString)) {
            return gson.fromJson(unlockInformationString, UnlockedItemInfo::class.java).code
        }
        return null
    }

    fun expirationDateOfUnlockedItem(itemId: Int): Calendar {
        // Defaults to now, so with no stored record the current time is returned instead of an
        // error.
        val itemExpirationDate = Calendar.getInstance()
        val unlockInformationString = persistence.getString(itemId.toString(), "")!!
        if (!Utils.isEmpty(unlockInformationString)) {
            try {
                val unlockInformation = gson.fromJson(unlockInformationString, UnlockedItemInfo::class.java)
                itemExpirationDate.time = DateFormats.lockableItemExpiration.parse(unlockInformation.expirationDateString)
            } catch (e: ParseException) {
                // A parse failure is rethrown as IllegalArgumentException.
                throw IllegalArgumentException("Route with specified ID <$itemId> is NOT unlocked. It's either locked or does not support locking")
            }
        }
        return itemExpirationDate
    }

    fun isSupportLocking(lockableItem: LockableItem): Boolean = !CurrencyAmount.isZero(lockableItem.price)

    fun addUnlockedItem(itemId: Int, unlockedItemInfo: UnlockedItemInfo) {
        // Overwrites any earlier record for the same id; apply persists asynchronously.
        persistence.edit().putString(itemId.toString(), gson.toJson(unlockedItemInfo)).apply()
    }

}
