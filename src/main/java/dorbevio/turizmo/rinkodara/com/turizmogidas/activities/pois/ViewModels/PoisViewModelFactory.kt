/*
 * Hands the ViewModel provider a PoisViewModel built on the application this factory holds,
 * whatever ViewModel class is asked for.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PoisViewModelFactory private constructor(private val application: Application) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PoisViewModel(application) as T

    companion object {
        private var instance: PoisViewModelFactory? = null

        /**
         * The first call creates the factory and keeps it, and every later call gets that same
         * factory with the first call's application.
         */
        @JvmStatic
        fun getInstance(application: Application): PoisViewModelFactory =
            instance ?: PoisViewModelFactory(application).also { instance = it }
    }
}
