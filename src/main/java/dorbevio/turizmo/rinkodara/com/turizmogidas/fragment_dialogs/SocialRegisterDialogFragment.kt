package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import dorbevio.turizmo.rinkodara.com.turizmogidas.R

/**
 * Offers sign-in, so that the routes ordered for the user can be shown.
 */
class SocialRegisterDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.login)
            .setNegativeButton(R.string.close, null)
            .create()
}
