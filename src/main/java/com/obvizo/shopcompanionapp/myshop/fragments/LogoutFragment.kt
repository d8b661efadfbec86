/*
 * Shows a full-width logout sheet pinned to the bottom of the screen with three buttons: keep the
 * shop and log out, discard the shop and log out, or cancel. onCreateDialog positions the window,
 * onCreateView inflates the layout and calls one setup method per button, and onStart clears the
 * window background. Both logout buttons share one sequence: post LOGOUT to LoginManager.loggedIn,
 * cancel the optional job passed to the constructor, delete stored data on an IO coroutine once
 * that job has finished, then navigate away and finish the host activity.
 */
package com.obvizo.shopcompanionapp.myshop.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.obvizo.gbuikit.components.button.GBUIButton
import com.obvizo.gbuikit.styles.GBUIButtonStyle
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.login.activities.LoginScreenActivity
import com.obvizo.shopcompanionapp.login.activities.StoreRegistrationActivity
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.login.models.LoginStatus
import com.obvizo.shopcompanionapp.shopinfo.managers.ShopInfoManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Bottom dialog letting the user log out, either keeping the shop information
 * (back to the [LoginScreenActivity]) or discarding it (back to the [StoreRegistrationActivity]),
 * or cancel.
 */
class LogoutFragment(val job: Job? = null) : DialogFragment() {

    companion object {

        /**
         * Fragment tag under which this dialog can be shown and looked up.
         */
        const val LOGOUT_FRAGMENT_TAG = "LogoutFragment"

    }

    /********************************************************************/
    // region Overrides
    /********************************************************************/

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The window can be null, so every attribute change uses safe calls and is skipped when
        // there is no window.
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        val wlp = window?.attributes

        wlp?.gravity = Gravity.BOTTOM
        wlp?.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = wlp

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.logout_dialog_fragment, container, false)

        setupSaveButton(view)
        setupNoSaveButton(view)
        setupCancelButton(view)

        return view
    }

    override fun onStart() {
        super.onStart();

        //Set the background to transparent in order for the background stretch to transparent.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Applies the full-width, content-height size again to the window itself, after the
        // transparent background is set, matching what onCreateDialog put in the attributes.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    // endregion Overrides

    /********************************************************************/
    // region Setups
    /********************************************************************/

    private fun setupSaveButton(view: View) {

        // Stroke and text size come from dimension resources in pixels, truncated to Int and
        // passed through GBUiUtils.convertPxToSp before being applied.
        val saveStyle = GBUIButtonStyle()
        saveStyle.buttonType = GBUIButtonStyle.ButtonType.SQUAREROUNDED
        saveStyle.normalBackgroundColor = GBUIColor(ContextCompat.getColor(view.context, R.color.colorLogoutButtons))
        saveStyle.selectedBackgroundColor = GBUIColor(ContextCompat.getColor(view.context, R.color.colorLogoutButtons))
        saveStyle.font.color =  GBUIColor(ContextCompat.getColor(view.context, R.color.black))
        saveStyle.normalBorderStroke =  GBUiUtils.convertPxToSp(requireContext(), resources.getDimension(R.dimen.companion_logout_fragment_buttons_stroke).toInt())
        saveStyle.font.size = GBUiUtils.convertPxToSp(requireContext(), resources.getDimension(R.dimen.companion_logout_fragment_text_size).toInt())
        // The button is looked up again for each property; all lookups return the same view from
        // this layout.
        view.findViewById<GBUIButton>(R.id.btnSaveLogin).buttonStyle = saveStyle
        view.findViewById<GBUIButton>(R.id.btnSaveLogin).isAllCaps = false
        view.findViewById<GBUIButton>(R.id.btnSaveLogin).text = resources.getString(R.string.COMPANION_LOGOUT_SAVE)

        view.findViewById<GBUIButton>(R.id.btnSaveLogin).setOnClickListener {
            // Observers of loggedIn get LOGOUT before any data is deleted; postValue delivers it
            // on the main thread later, not immediately.
            LoginManager.loggedIn.postValue(LoginStatus.LOGOUT)
            // Cancellation is cooperative, so the job may still be running here; join in the
            // coroutine below waits for it to complete. With a null job both calls are skipped and
            // deletion starts at once.
            job?.cancel()
            // This scope belongs to neither the fragment nor the activity, so the deletion keeps
            // running after dismiss and finish below.
            CoroutineScope(Dispatchers.IO).launch {
                //Wait for the cancelled job to finish before deleting the login info.
                job?.join()
                LoginManager.deleteLoginInfo()
            }

            // Navigation does not wait for the deletion coroutine; the next screen can start while
            // login data is still being removed. finish removes the current activity from the back
            // stack.
            dismiss()
            LoginScreenActivity.startActivity(requireContext())
            requireActivity().finish()
        }
    }

    private fun setupNoSaveButton(view: View) {
        val discardStyle = GBUIButtonStyle()
        // Unlike the save button, this style is CUSTOM with an explicit border radius from
        // resources, and it uses a separate text colour.
        discardStyle.buttonType = GBUIButtonStyle.ButtonType.CUSTOM
        discardStyle.borderRadius = GBUiUtils.convertPxToSp(requireContext(), resources.getDimension(R.dimen.companion_logout_fragment_buttons_radius).toInt())
        discardStyle.normalBackgroundColor = GBUIColor(ContextCompat.getColor(view.context, R.color.colorLogoutButtons))
        discardStyle.selectedBackgroundColor = GBUIColor(ContextCompat.getColor(view.context, R.color.colorLogoutButtons))
        discardStyle.font.color =  GBUIColor(ContextCompat.getColor(view.context, R.color.colorLogoutDiscardText))
        discardStyle.normalBorderStroke =  GBUiUtils.convertPxToSp(requireContext(), resources.getDimension(R.dimen.companion_logout_fragment_buttons_stroke).toInt())
        discardStyle.font.size = GBUiUtils.convertPxToSp(requireContext(), resources.getDimension(R.dimen.companion_logout_fragment_text_size).toInt())
        view.findViewById<GBUIButton>(R.id.btnDiscardLogin).buttonStyle = discardStyle
        view.findViewById<GBUIButton>(R.id.btnDiscardLogin).isAllCaps = false
        view.findViewById<GBUIButton>(R.id.btnDiscardLogin).text = resources.getString(R.string.COMPANION_LOGOUT_NOSAVE)

        view.findViewById<GBUIButton>(R.id.btnDiscardLogin).setOnClickListener {
            val bundle = Bundle()
            // Passes false under SPLASH_SCREEN_KEY_BUNDLE to the registration screen started
            // below.
            bundle.putBoolean(StoreRegistrationActivity.SPLASH_SCREEN_KEY_BUNDLE, false)
            LoginManager.loggedIn.postValue(LoginStatus.LOGOUT)
            job?.cancel()
            CoroutineScope(Dispatchers.IO).launch {
                //Wait for the cancelled job to finish before deleting the login and shop info.
                job?.join()
                LoginManager.deleteLoginInfo()
                // Runs only after deleteLoginInfo returns, in the same coroutine, so login data is
                // always removed before shop information.
                ShopInfoManager.deleteShopInformation()
            }

            dismiss()
            StoreRegistrationActivity.startActivity(requireContext(), bundle)
            requireActivity().finish()
        }
    }

    private fun setupCancelButton(view: View) {
        val cancelStyle = GBUIButtonStyle()
        // No border stroke is set for this button, so it keeps the default stroke of
        // GBUIButtonStyle, on a white background.
        cancelStyle.buttonType = GBUIButtonStyle.ButtonType.CUSTOM
        cancelStyle.borderRadius = GBUiUtils.convertPxToSp(requireContext(), resources.getDimension(R.dimen.companion_logout_fragment_buttons_radius).toInt())
        cancelStyle.normalBackgroundColor = GBUIColor(ContextCompat.getColor(view.context, R.color.white))
        cancelStyle.selectedBackgroundColor = GBUIColor(ContextCompat.getColor(view.context, R.color.white))
        cancelStyle.font.color =  GBUIColor(ContextCompat.getColor(view.context, R.color.colorLogoutCancelText))
        cancelStyle.font.size = GBUiUtils.convertPxToSp(requireContext(),
            resources.getDimension(R.dimen.companion_logout_fragment_text_size).toInt())
        view.findViewById<GBUIButton>(R.id.btnCancelLogin).buttonStyle = cancelStyle
        view.findViewById<GBUIButton>(R.id.btnCancelLogin).isAllCaps = false
        view.findViewById<GBUIButton>(R.id.btnCancelLogin).text = resources.getString(R.string.COMPANION_LOGOUT_CANCEL)

        view.findViewById<GBUIButton>(R.id.btnCancelLogin).setOnClickListener {
            // Cancel only closes the dialog: loggedIn is not changed, the job keeps running, and
            // no data is deleted.
            dismiss()
        }

    }


// endregion Setups

}
