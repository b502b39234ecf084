package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig
import dorbevio.turizmo.rinkodara.com.turizmogidas.R

/**
 * Offers sign-in, so that the routes ordered for the user can be shown, and tells how it went.
 */
class SocialRegisterDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.login)
            .setMessage(R.string.login_to_view_individual_routes)
            .setPositiveButton(R.string.sign_in_with_google, null)
            .setNegativeButton(R.string.close, null)
            .create()
            .apply {
                // Set on show, so that the button does not close the dialog before the answer.
                setOnShowListener { getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { signIn(this) } }
            }

    private fun signIn(dialog: AlertDialog) {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(BuildConfig.GOOGLE_CLIENT_ID)
            .requestEmail()
            .build()
        GoogleSignIn.getClient(requireActivity(), options).silentSignIn().addOnCompleteListener(requireActivity()) { task ->
            dialog.setMessage(
                if (task.isSuccessful) getString(R.string.signed_in_as, task.result?.email)
                else getString(R.string.no_account_signed_in))
        }
    }
}
