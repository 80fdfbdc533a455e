/*
 * Shows up to three running challenges in a dashboard widget, each in a fixed slot made of a
 * progress view and a name label. onCreateView inflates the challenge layout into the base
 * container. onViewCreated gets the view model and observes its challenge list, and every emission
 * rebinds all three slots. Tapping a filled slot opens a dialog for that challenge. Empty slots
 * and the widget action lead to the challenges screen, through a welcome dialog when one is shown.
 */
package app.core

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import de.daldazo.avacar.ui.challenges.ChallengeProgressView
import de.daldazo.vwconnect.R

class ChallengesWidgetFragment: WidgetFragment(WidgetType.RUNNING_CHALLENGES) {
    private lateinit var viewModel: WidgetChallengesViewModel

    /**
     * progressIds and nameIds pair by index into slots, and bindChallenges reads indices 0 to 2 of
     * both.
     */
    private val progressIds = listOf(R.id.challenge_widget_progress_1, R.id.challenge_widget_progress_2, R.id.challenge_widget_progress_3)
    private val nameIds = listOf(R.id.challenge_widget_name_1, R.id.challenge_widget_name_2, R.id.challenge_widget_name_3)

    private fun navigateToChallenges(v: View) {
        // When this call returns true, navigation happens only from the dialog's click handler.
        // When it returns false, the code navigates straight away.
        if (!ChallengeSimpleDialog.showWelcomeIfNeeded(context, (DialogInterface.OnClickListener { di, _ ->
                onChallengesDialogClick(v, di)
            }))) {
            androidx.navigation.Navigation.findNavController(v).navigate(NavActions.challenges())
        }
    }

    private fun onChallengesDialogClick(view: View, di: DialogInterface) {
        androidx.navigation.Navigation.findNavController(view).navigate(NavActions.challenges())
    }

    override fun onActionClicked(v: View) {
        navigateToChallenges(v)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The base view is forced non-null and must contain widget_content_container, which
        // receives the challenge layout.
        val rootView =  super.onCreateView(inflater, container, savedInstanceState)!!

        this.container = rootView.findViewById(R.id.widget_content_container)
        inflater.inflate(R.layout.layout_widget_challenges, this.container, true)

        return rootView
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(WidgetChallengesViewModel::class.java)

        setHeaderVisibility(View.GONE)
        setTitleRes(R.string.widget_active_challenges_title)
        setSubtitleRes(R.string.widget_cta_challenge_details)
        listener = AnalyticsEvent.Listener.WIDGET_CHALLENGES

        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed.
        viewModel.challenges.observe(viewLifecycleOwner) { challenges -> bindChallenges(view, this, challenges) }
    }

    private fun onChallengeClick(frag: ChallengesWidgetFragment, chg: Challenge, view: View) {
        val hostActivity = frag.activity
        if (hostActivity != null) {
            ChallengeSimpleDialog.newForChallenge(chg.id)
                .show(hostActivity.supportFragmentManager, "")
        }
    }

    private fun onAddChallengeClick(frag: ChallengesWidgetFragment, view: View) {
        frag.navigateToChallenges(view)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindChallenges(rootView: View, frag: ChallengesWidgetFragment, challenges: List<Challenge>) {
        for (i in 0..2) {
            val slotView = rootView.findViewById<View?>(progressIds[i])
            // A slot may hold the original progress view, or an ImageView placeholder whose tag
            // keeps the detached progress view. Either way, controlProgress recovers the progress
            // view.
            val controlProgress = (slotView as? ChallengeProgressView) ?: (slotView?.tag as? ChallengeProgressView)
            val controlName = rootView.findViewById<TextView>(nameIds[i])

            if ((controlProgress != null) && (controlName != null)) {
                // control is whatever view currently sits in the layout for this slot.
                var control: View = slotView ?: controlProgress
                val onClickListener: View.OnClickListener

                // For example, with one challenge, slot 0 shows it and slots 1 and 2 become "add"
                // images.
                if (i >= challenges.size) {
                    // Empty slot: the progress view is replaced by an "add challenge" image.
                    controlName.setText(R.string.challenge_new)
                    val newControl = ImageView(frag.context)
                    ViewTransitions.impl.replaceView(control, newControl)
                    // The placeholder takes the progress id so the next binding finds it, and
                    // keeps the progress view in its tag for restoring later.
                    newControl.id = progressIds[i]
                    newControl.tag = controlProgress
                    newControl.setImageResource(R.drawable.mychallenges_inactivechallenges)
                    newControl.isClickable = true
                    onClickListener = View.OnClickListener { v -> onAddChallengeClick(frag, v) }
                    control = newControl
                } else {
                    val chg = challenges[i]
                    // Puts the progress view back when a placeholder from an earlier, shorter list
                    // is still in place.
                    if (control !== controlProgress) {
                        ViewTransitions.impl.replaceView(control, controlProgress)
                        control = controlProgress
                    }
                    controlName.text = chg.resolveName()
                    controlProgress.bindChallenge(chg)
                    onClickListener = View.OnClickListener { v -> onChallengeClick(frag, chg, v) }
                }

                // Clicks are handled here, not through a click listener. Every event is consumed,
                // and ACTION_UP fires the action wherever the touch ends. DOWN shows pressed
                // feedback (a grey tint or setClicked), and CANCEL clears it without firing the
                // action.
                control.setOnTouchListener { v, event ->
                    if (MotionEvent.ACTION_UP == event.action) {
                        if (v is ImageView) v.clearColorFilter()
                        if (v is ChallengeProgressView) v.setClicked(false)
                        onClickListener.onClick(v)
                    } else if (MotionEvent.ACTION_DOWN == event.action) {
                        // context!! throws if the fragment is no longer attached when the touch
                        // arrives.
                        if (v is ImageView) v.setColorFilter(frag.context!!.resources.getColor(R.color.vwGreyDark), PorterDuff.Mode.MULTIPLY)
                        if (v is ChallengeProgressView) v.setClicked(true)
                    } else if (MotionEvent.ACTION_CANCEL == event.action) {
                        if (v is ImageView) v.clearColorFilter()
                        if (v is ChallengeProgressView) v.setClicked(false)
                    }
                    true
                }
            }
        }
    }
}
