/*
 * Runs the screen where a vehicle identifier is typed in or shown, sent to VinCheckViewModel for
 * checking, and the check's results turned into layout changes and dialogs. onViewCreated gets the
 * activity-scoped view model, passes it the navigation argument, forwards every edit of the input
 * field, and registers one LiveData observer per view-model output. Each observer calls a
 * companion helper that consumes the emitted value and, if the result is not null, calls one
 * private method of the fragment that restyles views, opens an eyecatcher dialog, or navigates.
 * The viewModel field must be set by onViewCreated before anything else reads it, and alertDialog
 * holds the one message-progress dialog that several methods replace or dismiss.
 */
package de.daldazo.weconnect.ui.guide_inform

import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.Navigation
import android.app.AlertDialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.textfield.TextInputLayout

import de.daldazo.avacar.ui.views.EyecatcherDialogFragment
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceEditText
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

import app.core.AccessibilityHelper
import app.core.ActiveVehicleManager
import app.core.ConsumableValue
import app.core.DialogBuilder
import app.core.EyecatcherGuideFragment
import app.core.MainNavHomeDirections
import app.core.GuideDialogs
import app.core.GuideInformController
import app.core.GuideInformNavActions
import app.core.HomeFragment
import app.core.GuideAndInformAvailableCheckFragmentArgs
import app.core.VinCheckViewModel
import app.core.AlertHelper

/**
 * The layout is inflated once per view, so views found with requireView() always belong to the
 * view that currently exists.
 */
class GuideAndInformAvailableCheckFragment : HomeFragment() {

    /**
     * Assigned in onViewCreated from the activity's ViewModelProviders store, so fragments of the
     * same activity share one instance; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: VinCheckViewModel

    /**
     * The single message-progress dialog that is currently tracked. showErrorDialog replaces it,
     * and dismissDialog and the positive button of the destination-import dialog dismiss it.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Clicking the linked part of the message sets explanation and closes the dialog, and onClose
     * then navigates to the explanation. Either button opens a user-role dialog and closes this
     * one with explanation still false, so onClose navigates nowhere.
     */
    private fun showAvailableDialog() {
        var explanation = false
        var dialog: EyecatcherGuideFragment? = null
        val messageText : CharSequence = AccessibilityHelper.applyClickableText(getString(R.string.gi_available_message), AccessibilityHelper.ClickAction {
            explanation = true
            dialog?.close()
        })
        dialog = EyecatcherGuideFragment.createWithNegativeButton(
            EyecatcherDialogFragment.EyecatcherType.ServicePartner,
            R.drawable.guideinform_enrollment_positivetest,
            getText(R.string.gi_available_title),
            messageText,
            getString(R.string.gi_become_main_user),
            getString(R.string.gi_become_co_user),
            activity?.getColor(R.color.green_100));
        dialog?.addListener(object : EyecatcherDialogFragment.EyecatcherListenerAdapter() {

            override fun onPositiveClicked() {
                // activity!! requires the fragment to still be attached when the button is
                // pressed.
                GuideDialogs.showExistingMainUserDialog(activity!!)
                dialog?.close()
            }

            override fun onNegativeClicked() {
                GuideDialogs.showBecomeCoUserDialog((activity!!))
                dialog?.close()
            }

            override fun onClose() {
                if (explanation) {
                    navigateToExplanation()
                }
            }

        })
        dialog?.show(childFragmentManager, dialog?.tag);
    }

    /**
     * Each helper receives the fragment explicitly. The observe helpers cast the consumed value,
     * which throws ClassCastException if it is a different non-null type, and do nothing when the
     * cast result is null.
     */
    companion object
    {
        private fun onBackClicked(fragment: GuideAndInformAvailableCheckFragment, view: View)
        {
            fragment.activity?.onBackPressed()
        }

        private fun onWhereToFindVinClicked(fragment: GuideAndInformAvailableCheckFragment, view: View)
        {
            fragment.navigateToWhereToFindVin()
        }

        private fun onCarnetDisclaimerClicked(fragment: GuideAndInformAvailableCheckFragment)
        {
            fragment.navigateToCarnetDisclaimer()
        }

        private fun onSubmitClicked(fragment: GuideAndInformAvailableCheckFragment, v: View?)
        {
            fragment.viewModel.submitVin()
        }

        // Only whether a value is present matters. A consumed false shows the same non-cancelable
        // error dialog as true, because let runs for any non-null Boolean.
        private fun observeGenericError(fragment: GuideAndInformAvailableCheckFragment, y : ConsumableValue<*>) {
            (y.consume() as Boolean?)?.let {
                DialogBuilder(fragment.requireContext())
                        .setTitle(R.string.wxp_dialog_error_title)
                        .setMessage(R.string.wxp_dialog_error_generic_message)
                        .setPositiveButton(R.string.OK) {
                            di, _ -> di.dismiss();
                        }
                        .setCancelable(false)
                        .show()
            }
        }

        // Sets the consumed string as the input layout's error and colours the error text, the
        // field text and the field's background tint red_100. It also adds a red warning icon at
        // the end of the field. onTextChanged reverts the text colour, the error and the icon on
        // the next edit.
        private fun observeVinError(fragment: GuideAndInformAvailableCheckFragment, y : ConsumableValue<*>) {
            (y.consume() as String?)?.let {
                val color = ColorStateList.valueOf(ContextCompat.getColor(fragment.context!!, R.color.red_100))
                fragment.requireView().findViewById<TextInputLayout>(R.id.vin_input_layout).error = it
                fragment.requireView().findViewById<TextInputLayout>(R.id.vin_input_layout).setErrorTextColor(color)
                fragment.requireView().findViewById<VWTypeFaceEditText>(R.id.vin_edit_text).setTextColor(ContextCompat.getColor(fragment.context!!, R.color.red_100))
                ViewCompat.setBackgroundTintList(fragment.requireView().findViewById<VWTypeFaceEditText>(R.id.vin_edit_text), color)
                val d = fragment.resources.getDrawable(R.drawable.guideinform_enrollment_warning);
                d.setTint(ContextCompat.getColor(fragment.context!!, R.color.red_100))
                // setCompoundDrawables draws the drawable at the bounds it already has, so without
                // this 0..50 by 0..50 box the icon would have empty bounds and not appear.
                d.setBounds(0,0,50,50)
                fragment.requireView().findViewById<VWTypeFaceEditText>(R.id.vin_edit_text).setCompoundDrawables(null, null, d, null);
            }
        }

        // Replaces the input layout with the status layout, hides the watermark, and shows the
        // consumed text; observeVinInputMode reverses these three visibility changes.
        private fun showStatusText(fragment: GuideAndInformAvailableCheckFragment, y : ConsumableValue<*>)
        {
            (y.consume() as CharSequence?)?.let {
            fragment.requireView().findViewById<TextInputLayout>(R.id.vin_input_layout).visibility = View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.vin_status_layout).visibility = View.VISIBLE
            fragment.requireView().findViewById<VWTypeFaceTextView>(R.id.watermark_text).visibility = View.GONE
            fragment.requireView().findViewById<VWTypeFaceTextView>(R.id.vin_display).text = it
            }
        }

        // The message is neither consumed nor read, so every emission restores input mode. This
        // includes the value that LiveData delivers again to the observer registered after the
        // view is recreated.
        private fun observeVinInputMode(fragment: GuideAndInformAvailableCheckFragment, message : ConsumableValue<*>)
        {
            fragment.requireView().findViewById<TextInputLayout>(R.id.vin_input_layout).visibility = View.VISIBLE
            fragment.requireView().findViewById<LinearLayout>(R.id.vin_status_layout).visibility = View.GONE
            fragment.requireView().findViewById<VWTypeFaceTextView>(R.id.watermark_text).visibility = View.VISIBLE
        }

        // A null emission throws at the !! conversion, so vinValid must only ever carry true or
        // false.
        private fun setSubmitEnabled(fragment: GuideAndInformAvailableCheckFragment, enabled: Boolean?)
        {
            fragment.requireView().findViewById<VWTypeFaceButton>(R.id.submit_button).isEnabled = enabled!!
        }

        private fun observeConsentNeeded(fragment: GuideAndInformAvailableCheckFragment, y : ConsumableValue<*>) {
            (y.consume() as Boolean?)?.let { fragment.showConsentNeededDialog() };
        }

        private fun observeActivateVehicle(fragment: GuideAndInformAvailableCheckFragment, y : ConsumableValue<*>) {
            (y.consume() as Boolean?)?.let { fragment.showActivateVehicleDialog() };
        }

        private fun observeShowAvailable(fragment: GuideAndInformAvailableCheckFragment, y : ConsumableValue<*>) {
            (y.consume() as Boolean?)?.let { fragment.showAvailableDialog() };
        }

        private fun observeDestinationImport(fragment: GuideAndInformAvailableCheckFragment, y : ConsumableValue<*>) {
            (y.consume() as Boolean?)?.let { fragment.showDestinationImportDialog() };
        }

        // The consumed string only decides whether the dialog opens; its text is not used.
        private fun observeNoDestinationImport(fragment: GuideAndInformAvailableCheckFragment, y : ConsumableValue<*>) {
            (y.consume() as String?)?.let { fragment.showNoDestinationImportDialog() };
        }

        private fun observeExtendLicence(fragment: GuideAndInformAvailableCheckFragment, y : ConsumableValue<*>) {
            (y.consume() as Boolean?)?.let { fragment.showExtendLicenceDialog() };
        }

        // Unlike the Boolean helpers, this passes the consumed string on as the dialog message.
        private fun observeErrorDialog(fragment: GuideAndInformAvailableCheckFragment, y : ConsumableValue<*>) {
            (y.consume() as String?)?.let { fragment.showErrorDialog(it) };
        }

        private fun observeDismissDialog(fragment: GuideAndInformAvailableCheckFragment, y : ConsumableValue<*>) {
            (y.consume() as Boolean?)?.let{ fragment.dismissDialog() };
        }

        // Pops this screen off the navigation back stack when a value is consumed.
        private fun observeNavigateBack(fragment: GuideAndInformAvailableCheckFragment, y : ConsumableValue<*>) {
            (y.consume() as Boolean?)?.let { NavHostFragment.findNavController(fragment).popBackStack() };
        }
    }

    /**
     * Positive closes the dialog, sets the guide flag to false, and starts connectService if the
     * fragment is still attached. Negative sets the flag to true and navigates with homeGiAction.
     * Closing without a button has no listener here, so nothing else happens.
     */
    private fun showActivateVehicleDialog() {
        // Inside the anonymous listener, this refers to the listener, so the fragment is captured
        // here to reach viewModel and view.
        val fragment: GuideAndInformAvailableCheckFragment = this;
        val dialog = EyecatcherGuideFragment.createWithNegativeButton(
                EyecatcherDialogFragment.EyecatcherType.Help,
                R.drawable.guideinform_enrollment_caractivation,
                getText(R.string.gi_activate_vehicle_title),
                getText(R.string.gi_activate_vehicle_message),
                getString(R.string.gi_activate_vehicle_action),
                getString(R.string.action_not_now),
            activity?.getColor(R.color.purple_100));
        dialog.addListener(object : EyecatcherDialogFragment.EyecatcherListenerAdapter() {

            override fun onPositiveClicked() {
                dialog.close()
                GuideInformController.instance.setGuideInformFlag(false);
                fragment.activity?.let {
                    fragment.viewModel.connectService(it)
                }

            }

            override fun onNegativeClicked() {
                dialog.close()
                GuideInformController.instance.setGuideInformFlag(true);
                val action = MainNavHomeDirections.homeGiAction()
                // view!! throws if the button is pressed after the fragment's view has been
                // destroyed.
                Navigation.findNavController(fragment.view!!).navigate(action)
            }

        })
        dialog.show(childFragmentManager, dialog.tag);
    }

    private fun showExtendLicenceDialog() {
        // Built with create rather than createWithNegativeButton, so the dialog has only the OK
        // button.
        val dialog = EyecatcherGuideFragment.create(
                EyecatcherDialogFragment.EyecatcherType.Help,
                R.drawable.guideinform_enrollment_license,
                getText(R.string.gi_extend_licence_catcher_title),
                getText(R.string.gi_extend_licence_catcher_description),
                getString(R.string.OK),
                activity?.getColor(R.color.purple_100));
        dialog.addListener(object : EyecatcherDialogFragment.EyecatcherListenerAdapter() {

            // Both the button and closing the dialog end in the same call on NavHostFragment.
            override fun onPositiveClicked() {
                NavHostFragment.findNavController(this@GuideAndInformAvailableCheckFragment).popBackStack()
            }

            override fun onClose() {
                NavHostFragment.findNavController(this@GuideAndInformAvailableCheckFragment).popBackStack()
            }

        })
        dialog.show(childFragmentManager, dialog.tag);
    }

    /**
     * Reached by tapping the watermark text under the input field.
     */
    private fun navigateToWhereToFindVin()
    {
        val action = GuideInformNavActions.whereToFindVinAction()
        NavHostFragment.findNavController(this).navigate(action)
    }

    /**
     * Accepting starts connectService and then closes the dialog. Declining triggers the
     * activity's back handling without closing the dialog itself. requireActivity throws if the
     * fragment is detached at click time.
     */
    private fun showConsentNeededDialog() {
        val dialog = EyecatcherGuideFragment.createWithNegativeButton(
                EyecatcherDialogFragment.EyecatcherType.Help,
                R.drawable.guideinform_enrollment_agreement,
                getText(R.string.gi_consent_needed_title),
                getText(R.string.gi_consent_needed_message),
                getString(R.string.accept),
                getString(R.string.wxp_wa_text_later),
            activity?.getColor(R.color.red_100));
        dialog.addListener(object : EyecatcherDialogFragment.EyecatcherListenerAdapter() {

            override fun onPositiveClicked() {
                viewModel.connectService(requireActivity())
                dialog.close()
            }

            override fun onNegativeClicked() {
                activity?.onBackPressed()
            }

        })
        dialog.show(childFragmentManager, dialog.tag);
    }

    private fun showDestinationImportDialog() {
        val dialog = EyecatcherGuideFragment.create(
                EyecatcherDialogFragment.EyecatcherType.Help,
                R.drawable.guideinform_enrollment_positivetest,
                getText(R.string.gi_destination_import_catcher_title),
                getText(R.string.gi_destination_import_catcher_description),
                getString(R.string.ready),
            activity?.getColor(R.color.green_300));
        dialog.addListener(object : EyecatcherDialogFragment.EyecatcherListenerAdapter() {

            override fun onPositiveClicked() {
                // Removes any message-progress dialog still tracked in alertDialog before leaving
                // for the activated destination.
                alertDialog?.dismiss()
                val action = GuideInformNavActions.activatedAction()
                NavHostFragment.findNavController(this@GuideAndInformAvailableCheckFragment).navigate(action)
            }

            // Any other way of closing this dialog leaves the screen by popping the back stack.
            override fun onClose() {
                NavHostFragment.findNavController(this@GuideAndInformAvailableCheckFragment).popBackStack()
            }

        })
        dialog.show(childFragmentManager, dialog.tag);
    }

    /**
     * The single button only closes the dialog. The screen stays where it is, with no navigation.
     */
    private fun showNoDestinationImportDialog() {
        val dialog = EyecatcherGuideFragment.create(
                EyecatcherDialogFragment.EyecatcherType.Help,
                R.drawable.guideinform_enrollment_noimport,
                getText(R.string.gi_no_destination_import_possible_catcher_title),
                getText(R.string.gi_no_destination_import_possible_catcher_description),
                getString(R.string.OK),
            activity?.getColor(R.color.red_100));
        dialog.addListener(object : EyecatcherDialogFragment.EyecatcherListenerAdapter() {

            override fun onPositiveClicked() {
                dialog.close()
            }

        })
        dialog.show(childFragmentManager, dialog.tag);
    }

    private fun showErrorDialog(message: String) {
        // Dismissing the previous dialog first keeps at most one tracked dialog. Because it is not
        // cancelable, only dismissDialog or the destination-import button removes it.
        alertDialog?.dismiss()
        alertDialog = AlertHelper.createMessageProgressDialog(activity, message).setCancelable(false).show();
    }

    private fun dismissDialog() {
        // Called through observeDismissDialog when loading emits. The reference is kept after
        // dismissal.
        alertDialog?.dismiss()
    }

    private fun navigateToCarnetDisclaimer()
    {
        val action = GuideInformNavActions.carnetDisclaimerAction()
        NavHostFragment.findNavController(this).navigate(action)
    }

    /**
     * Called from onClose of the available dialog once the linked text in its message was tapped.
     */
    fun navigateToExplanation()
    {
        val action = GuideInformNavActions.explanationAction()
        NavHostFragment.findNavController(this).navigate(action)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_guide_inform_available_check, container, false)
    }

    override fun onResume() {
        // Runs only after onViewCreated in the fragment lifecycle, so viewModel is assigned by
        // then. activity!! requires the fragment to be attached.
        super.onResume()
        viewModel.onResume(activity!!);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! throws if the fragment has no activity; the activity scope makes the state
        // outlive this view.
        viewModel = activity?.let { ViewModelProviders.of(it).get(VinCheckViewModel::class.java) }!!
        // Passes null when the fragment was opened without arguments; otherwise passes the vin
        // argument from the navigation bundle.
        viewModel.setVin(
            (arguments)?.let { GuideAndInformAvailableCheckFragmentArgs.fromBundle(it).vin }
        )

        requireView().findViewById<VWTypeFaceButton>(R.id.submit_button).setOnClickListener {
            v -> onSubmitClicked(this, v)
        }

        requireView().findViewById<VWTypeFaceButton>(R.id.back_button).setOnClickListener{
            v -> onBackClicked(this, v)
        }

        // LinkMovementMethod makes clickable spans in the text respond to taps; without it the
        // disclaimer link set below would do nothing.
        requireView().findViewById<VWTypeFaceTextView>(R.id.vin_disclaimer).setMovementMethod(
            LinkMovementMethod.getInstance())
        // Reads the disclaimer text inflated from the layout and sets it back with a clickable
        // part that navigates to the disclaimer screen.
        requireView().findViewById<VWTypeFaceTextView>(R.id.vin_disclaimer).setText(
            AccessibilityHelper.applyClickableText(requireView().findViewById<VWTypeFaceTextView>(R.id.vin_disclaimer)
                .getText().toString(),
                {onCarnetDisclaimerClicked(this)}));
        // AllCaps upper-cases what is typed or pasted, and LengthFilter cuts input to at most 17
        // characters. For example, pasting 20 characters keeps only the first 17.
        requireView().findViewById<VWTypeFaceEditText>(R.id.vin_edit_text).setFilters(arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(17)));
        requireView().findViewById<VWTypeFaceEditText>(R.id.vin_edit_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Every change clears the red styling set by observeVinError (text colour, error and
            // end icon) and sends the current text to the view model.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                requireView().findViewById<VWTypeFaceEditText>(R.id.vin_edit_text).setTextColor(resources.getColor(R.color.vwDarkGrey))
                requireView().findViewById<TextInputLayout>(R.id.vin_input_layout).setError(null);
                requireView().findViewById<VWTypeFaceEditText>(R.id.vin_edit_text).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                viewModel.setManualVin(s.toString());
            }
        })

        // Appends to the text inflated from the layout. A recreated view starts from the layout
        // text again, so the suffix is not doubled.
        requireView().findViewById<VWTypeFaceTextView>(R.id.vin_label).append(": ");
        requireView().findViewById<VWTypeFaceTextView>(R.id.watermark_text).setOnClickListener{
                v -> onWhereToFindVinClicked(this, v)
        }

        // Observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and requireView() inside them has a view to return.
        viewModel.vinMessage.observe(viewLifecycleOwner, Observer {
            m -> observeVinInputMode(this, m)
        })

        viewModel.vinDisplay.observe(viewLifecycleOwner, Observer {
            m -> showStatusText(this, m)
        })

        viewModel.vinValid.observe(viewLifecycleOwner, Observer {
            enabled -> setSubmitEnabled(this, enabled)
        })

        viewModel.vinAccepted.observe(viewLifecycleOwner, Observer {
            a -> observeConsentNeeded(this, a)
        })

        // Each non-null string emitted here opens the non-cancelable message-progress dialog
        // through showErrorDialog.
        viewModel.loadingMessage.observe(viewLifecycleOwner, Observer {
            m -> observeErrorDialog(this, m)
        })

        viewModel.loading.observe(viewLifecycleOwner, Observer {
            m -> observeDismissDialog(this, m)
        })

        viewModel.vinError.observe(viewLifecycleOwner, Observer {
            m -> observeVinError(this, m)
        })

        viewModel.checkMessage.observe(viewLifecycleOwner, Observer {
            m -> observeNoDestinationImport(this, m)
        })

        viewModel.serviceUnavailable.observe(viewLifecycleOwner, Observer {
            m -> observeShowAvailable(this, m)
        })

        viewModel.notCompatible.observe(viewLifecycleOwner, Observer {
            m -> observeActivateVehicle(this, m);
        })

        viewModel.navigateToConnect.observe(viewLifecycleOwner, Observer {
            m -> observeDestinationImport(this, m)
        })

        viewModel.vehicleUnsupported.observe(viewLifecycleOwner, Observer {
            m -> observeExtendLicence(this, m)
        })

        viewModel.checking.observe(viewLifecycleOwner, Observer {
            m -> observeNavigateBack(this, m)
        })

        viewModel.serviceError.observe(viewLifecycleOwner, Observer {
            y -> observeGenericError(this, y)
        })

        // With an active guide, the activate-vehicle dialog opens at once, before
        // initializeGuideInform runs on the line below.
        if (GuideInformController.instance.hasActiveGuide())
        {
            showActivateVehicleDialog()
        }

        // Passes the vehicle returned by ActiveVehicleManager.ensureCurrentVehicle() to the
        // controller every time the view is created.
        GuideInformController.instance.initializeGuideInform(ActiveVehicleManager.ensureCurrentVehicle())
    }

}
