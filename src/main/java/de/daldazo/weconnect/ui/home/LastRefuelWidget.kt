/*
 * Home-screen widget for the last refuelling stop. It nests its own layout inside the generic
 * widget frame from WidgetFragment. It observes LastRefuelViewModel and fills header and body
 * texts from it. Header setup happens once per view; every emission refreshes the body. Tapping
 * the widget action opens the refuel detail screen, either for a known stop id or in manual mode.
 */
package de.daldazo.weconnect.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import app.core.AnalyticsEvent
import app.core.LastRefuelViewModel
import app.core.NavActions
import androidx.navigation.fragment.NavHostFragment as NavigationHelper
import app.core.RefuellingStop
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.WidgetFragment
import app.core.WidgetType
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.ui.language.Language
import de.daldazo.vwconnect.R

class LastRefuelWidget :
    WidgetFragment(WidgetType.REFUEL) {
    /**
     * lateinit, assigned in onViewCreated. updateRefuellingStop and onActionClicked must not run
     * before that.
     */
    private lateinit var lastRefuelViewModel: LastRefuelViewModel
    /**
     * Per-view flag that guards the one-time header setup in the observer.
     */
    private var loaded = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The !! relies on WidgetFragment always returning a view.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        // Stores the nested container in the inherited field, and the refuel layout is inflated
        // straight into it.
        this.container = view.findViewById<ViewGroup>(R.id.widget_content_container)
        inflater.inflate(R.layout.layout_widget_last_refuel, this.container, true)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel is scoped to this fragment, so the same instance is returned after the
        // view is recreated.
        val environment = ViewModelProviders.of(this)
        lastRefuelViewModel = environment.get(LastRefuelViewModel::class.java)

        listener = AnalyticsEvent.Listener.WIDGET_FUEL
        // Reset for each new view, so a recreated view gets its header set up again even though
        // the ViewModel survived.
        loaded = false

        // Title, icon, initial value, colour and label are set only on the first emission for each
        // view. Every emission then refreshes the body through updateRefuellingStop.
        lastRefuelViewModel.refuellingStop.observe(viewLifecycleOwner) {
            if (!loaded) {
                setTitle(lastRefuelViewModel.getTitle(context!!))
                setHeaderIcon(
                    lastRefuelViewModel.getHeaderIcon(context!!))
                setValue(lastRefuelViewModel.getInitialValue(context!!))
                applyColor(R.color.myvw_widget_header_tint)
                (this.view?.findViewById<View>(ResourceIds.widget_last_refuel_text_primary) as TextView).text =
                    lastRefuelViewModel.getLabel(context!!)
                loaded = true
            }
            // Reads the LiveData's current value rather than the lambda argument; inside the
            // observer both hold the same emission.
            updateRefuellingStop(lastRefuelViewModel.refuellingStop.value)
        }
    }

    /**
     * For a null stop the body fields are left untouched, but the subtitle is still updated.
     */
    fun updateRefuellingStop(value: RefuellingStop?) {
        if (value != null) {
            setValue(lastRefuelViewModel.getMainValue(context!!))

            setHeaderSubline(
                lastRefuelViewModel.getSubline())

            view?.findViewById<TextView>(ResourceIds.widget_last_refuel_text_primary)?.text =
                lastRefuelViewModel.getLastValue(context!!)

            view?.findViewById<TextView>(ResourceIds.widget_last_refuel_text_secondary)?.text =
                lastRefuelViewModel.getSecondaryText()

            view?.findViewById<TextView>(ResourceIds.widget_last_refuel_text_tertiary)?.text =
                lastRefuelViewModel.getTertiaryText(
                    context!!
                )

            // The two branches swap the quarter and quinta fields: Japanese shows quinta with the
            // note text and hides quarter, other languages do the reverse. Senary gets the extra
            // text in both branches.
            if (AvaCarApp.getChosenLanguage() === Language.Japanese) {
                view?.findViewById<TextView>(ResourceIds.widget_last_refuel_text_quarter)
                    ?.setVisibility(
                        View.GONE
                    )
                (view?.findViewById<View>(ResourceIds.widget_last_refuel_text_quinta) as TextView)
                    .setVisibility(View.VISIBLE)

                view?.findViewById<TextView>(ResourceIds.widget_last_refuel_text_senary)?.text =
                    lastRefuelViewModel.getExtraText()

                view?.findViewById<TextView>(ResourceIds.widget_last_refuel_text_quinta)?.text =
                    lastRefuelViewModel.getNoteText()
            } else {
                view?.findViewById<TextView>(ResourceIds.widget_last_refuel_text_quarter)
                    ?.setVisibility(
                        View.VISIBLE
                    )
                (view?.findViewById<View>(ResourceIds.widget_last_refuel_text_quinta) as TextView)
                    .setVisibility(View.GONE)

                view?.findViewById<TextView>(ResourceIds.widget_last_refuel_text_senary)?.text =
                    lastRefuelViewModel.getExtraText()

                view?.findViewById<TextView>(ResourceIds.widget_last_refuel_text_quarter)?.text =
                    lastRefuelViewModel.getNoteText()
            }
        }

        // Runs for every call, including a null stop.
        setSubtitleRes(lastRefuelViewModel.getSubtitleRes())
    }

    /**
     * A known stop id opens its detail. Without one, the screen is opened in manual-entry mode,
     * e.g. id null → setRefuelStopManual(true).
     */
    override fun onActionClicked(v: View) {

        val navAction = NavActions.servicesRefuelDetail()
        val id = lastRefuelViewModel.getRefuelStopId()

        if (id != null) {
            navAction.setRefuelStopId(id)
        } else {
            navAction.setRefuelStopManual(true)
        }

        NavigationHelper.findNavController(this).navigate(navAction)
    }
}
