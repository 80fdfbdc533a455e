/*
 * Shows a full-screen dialog with a paged carousel of the current vehicle's locked pro values. It
 * opens on the value passed in. newInstance puts that value in the arguments and sets the invest
 * listener. onCreate loads the list and finds the start index, and onCreateView builds the pager
 * from both. The dialog hands itself to the pager adapter as its close listener, and onClose
 * dismisses it.
 */
package app.core

import de.daldazo.vwconnect.R.id as ViewIds
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import de.daldazo.avacar.ui.trips.provalues.TripProValue
import de.daldazo.avacar.ui.views.MeasuredViewPager
import de.daldazo.avacar.ui.views.pagination.ViewPagerIndicatorLayout
import de.daldazo.vwconnect.R

class TrophyShowreelDialog : DialogFragment(), ProValueInvestDialog.OnCloseListener {

    /**
     * Filled in onCreate from the locked value types of the current vehicle.
     */
    lateinit var unlockableProValues: List<TripProValue>
    private var initialPageIndex = 0
    /**
     * Assigned only when the arguments hold a value, so it may stay uninitialized.
     */
    lateinit var initialProValue: TripProValue
    /**
     * Must be set before onCreateView reads it. newInstance assigns it; a dialog that the system
     * recreates takes the fragment or activity that opened it, or nothing where that host is no
     * listener.
     */
    lateinit var onInvestListener: ProValueInvestDialog.OnInvestListener

    override fun onClose() {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super restores the pages, which take it from here.
        if (!::onInvestListener.isInitialized) {
            // A host that is not a listener gets an empty listener, so investing does nothing.
            onInvestListener = (parentFragment ?: activity) as? ProValueInvestDialog.OnInvestListener
                    ?: object : ProValueInvestDialog.OnInvestListener { override fun onInvest() {} }
        }
        super.onCreate(savedInstanceState)

        unlockableProValues = ProValueDao.getInstance().run {
            getLockedValueTypes(ActiveVehicleManager.ensureCurrentVehicle().id)
        }

        arguments?.getParcelable<TripProValue?>(ARG_PROVALUE)?.let {
            initialProValue = it
            val indexOf = unlockableProValues.indexOf(initialProValue)
            // A value missing from the list gives -1, which falls back to the first page.
            initialPageIndex = indexOf.takeIf { it >= 0 } ?: 0
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_showreel_trophy, null)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val showreel = view.findViewById<MeasuredViewPager>(ViewIds.showreel)
        // The layout's other pager (the trophies' pager) stays unused here and takes no room.
        view.findViewById<View>(ViewIds.viewpager).visibility = View.GONE
        val childFragmentManager = childFragmentManager
        val pagerAdapter = ShowreelPagerAdapter(childFragmentManager, this, onInvestListener)
        pagerAdapter.setProValues(unlockableProValues)
        showreel.setPageTransformer(true, ScalePageTransformer(0.7f, 0.9f))
        showreel.adapter = pagerAdapter
        val context = context!!
        // Pads each side by 25 dp, for example 50 px at density 2, so the neighbouring pages show
        // at the edges.
        val i = (25.0f * context.resources.displayMetrics.density).toInt()
        showreel.setPadding(i, 0, i, 0)
        showreel.clipToPadding = false
        showreel.currentItem = initialPageIndex
        // A negative margin of 50 dp, which is -100 px at density 2, makes the pages overlap.
        showreel.pageMargin = (context.resources.displayMetrics.density * 50.0f).toInt() * -1
        view.findViewById<ViewPagerIndicatorLayout>(R.id.viewPagerIndicator).setViewPager(showreel)
        return view
    }

    override fun onStart() {
        super.onStart()
        // The value -1 means MATCH_PARENT, so the window fills the screen in both directions.
        dialog?.window?.setLayout(-1, -1)
    }

    companion object {

        private val ARG_PROVALUE: String = "PROVALUE_PARAM"

        @JvmStatic
        fun newInstance(proValue: TripProValue, onInvestListener: ProValueInvestDialog.OnInvestListener): TrophyShowreelDialog {
            val trophyShowreelDialog = TrophyShowreelDialog()
            val bundle = Bundle()
            bundle.putParcelable(ARG_PROVALUE, proValue)
            trophyShowreelDialog.arguments = bundle
            trophyShowreelDialog.onInvestListener = onInvestListener
            return trophyShowreelDialog
        }
    }
}
