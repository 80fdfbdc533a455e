/*
 * Lists the tire types stored for the current vehicle, lets the user add a type that is not yet
 * stored through a chooser dialog, and switches the vehicle's active tire type when a row is
 * tapped. Both switching paths refuse the change with a toast while SpeedObserver is monitoring;
 * otherwise they write the vehicle back through notificationDao. Adding a tire inserts it through
 * carDao and rebuilds the list adapter so the new row appears. The adapter field is first set in
 * onViewCreated, and onResume and isActive rely on that having happened. A first-use hint dialog
 * keeps appearing until its OK button sets a preference flag.
 */
package de.daldazo.weconnect.ui.tires

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import app.core.DialogBuilder
import app.core.HomeFragment
import app.core.VwcLogger
import app.core.PreferenceStore
import app.core.SpeedObserver
import app.core.TireListAdapter
import app.core.ActiveVehicleManager.ensureCurrentVehicle
import app.core.AlertHelper.showToastResource
import de.daldazo.avacar.model.car.Tire
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.utils.MainMenuManager

class TireOverviewFragment : HomeFragment() {
    /**
     * Set in onViewCreated and replaced by TireTypeClickListener after each add; reading it before
     * onViewCreated throws.
     */
    private lateinit var tireListAdapter: TireListAdapter

    private val logTag = TireOverviewFragment::class.java.simpleName

    private fun onSelectTypeClick(view: View) {
        showTireTypeChooser()
    }

    /**
     * The parameters are unused and exist so the method matches a dialog button callback; the
     * stored flag stops scheduleFirstUseDialog from showing the hint again.
     */
    private fun markTiresVisited(di: DialogInterface, i: Int) {
        PreferenceStore.setBoolean("tires_visited", true)
    }

    /**
     * Called only when the first tire is added. Unlike onTireItemClick, it does not run
     * carDao.updateAll or refresh the adapter, because its caller rebuilds the adapter right
     * afterwards.
     */
    private fun applyTireType(tireType: Tire.TireType?) {
        if (ensureCurrentVehicle().tireType != tireType) {
            // A type change is refused while monitoring is on, which the toast text ties to a
            // running trip.
            if (SpeedObserver.instance.monitoring.get()) {
                showToastResource(R.string.tires_not_changing_during_trip)
            } else {
                ensureCurrentVehicle().tireType = tireType
                ensureCurrentVehicle().isHideTireCard = false
                ensureCurrentVehicle().isTireContacted = false
                AvaCarDatabase.getInstance().notificationDao.update(ensureCurrentVehicle())
            }
        }
    }

    private fun onTireItemClick(adapterView: AdapterView<*>?, itemView: View?, position: Int, rowId: Long) {
        // The position comes from the list; the !! throws if the adapter returns no item for it.
        val item = tireListAdapter.getItem(position)
        val tireType = item!!.tireType
        if (ensureCurrentVehicle().tireType != tireType) {
            if (SpeedObserver.instance.monitoring.get()) {
                showToastResource(R.string.tires_not_changing_during_trip)
            } else {
                ensureCurrentVehicle().tireType = tireType
                ensureCurrentVehicle().isHideTireCard = false
                ensureCurrentVehicle().isTireContacted = false
                AvaCarDatabase.getInstance().notificationDao.update(ensureCurrentVehicle())

                // After the vehicle is saved, the rows carDao returns for this vehicle are
                // re-queried and written back with updateAll.
                AvaCarDatabase.getInstance().carDao.let { it.updateAll(it.query(ensureCurrentVehicle())) }
            }
        }
        // Runs even when the change was refused or the type was unchanged.
        tireListAdapter.notifyDataSetChanged()
    }

    /**
     * Holds the adapter so a tapped index can be mapped back to its label, and the fragment so its
     * private members can be reached.
     */
    private class TireTypeClickListener(private val adapter: ArrayAdapter<String>,
                                        private val fragment: TireOverviewFragment) : DialogInterface.OnClickListener {
        /**
         * The chooser shows only localized names, so the label is matched back to an enum value by
         * comparing each type's string resource. It returns silently if the fragment has no
         * context or if no name matches.
         */
        private fun saveTireType(s: String) {
            val context = fragment.context
            context ?: return
            fun getTireTypeFromString(): Tire.TireType? {
                for (tireType in Tire.TireType.values()) {
                    if (context.getString(tireType.nameId) == s) {
                        return tireType
                    }
                }
                return null
            }
            val tireType = getTireTypeFromString() ?: return

            // A new tire starts at mileage 0.0 and belongs to the current vehicle's id.
            val tireToAdd = Tire().apply {
                this.tireType = tireType
                mileage = 0.0
                vehicleId = ensureCurrentVehicle().id
            }
            ensureCurrentVehicle().isHideTireCard = false
            AvaCarDatabase.getInstance().notificationDao.update(ensureCurrentVehicle())

            AvaCarDatabase.getInstance().carDao.insert(tireToAdd)
            AvaCarDatabase.getInstance().carDao.let { it.updateAll(it.query(ensureCurrentVehicle())) }
            // if it is the first tire type set do update the selected tire type
            if (AvaCarDatabase.getInstance().carDao.allTires.size == 1) {
                fragment.applyTireType(tireType)
            }
            VwcLogger.debug(fragment.logTag, "setting adapter")
            // A new adapter is built because it takes the active tire type at construction, and
            // applyTireType may have just changed that type. If the view is gone, the empty-state
            // view passed here is null, and requireView on the next line throws.
            fragment.tireListAdapter = TireListAdapter(fragment.activity, ensureCurrentVehicle().tireType, fragment.view?.findViewById(R.id.rlNoTires))
            fragment.requireView().findViewById<ListView>(R.id.lvTires).adapter = fragment.tireListAdapter
            fragment.tireListAdapter.refreshList(fragment.view?.findViewById(R.id.lvTires))
        }

        override fun onClick(dialog: DialogInterface, i: Int) {
            saveTireType(adapter.getItem(i))
        }
    }

    /**
     * Returns early because requireActivity below would throw without an activity.
     */
    private fun showTireTypeChooser() {
        if (activity == null) {
            return
        }
        // Runs a full allTires query for each candidate type and compares localized names.
        fun isTireTypeAdded(s: String?): Boolean {
            for (tire in AvaCarDatabase.getInstance().carDao.allTires) {
                if (getString(tire.tireType.nameId) == s) {
                    return true
                }
            }
            return false
        }

        var dialogBuilder = DialogBuilder(requireActivity()).apply {
            setTitle(R.string.tires_chose_type)
        }

        val adapter = ArrayAdapter<String>(requireActivity(), R.layout.item_list_text_view)
        for (tireType in Tire.TireType.values()) {
            val cTireTypeName = getString(tireType.nameId)
            if (!isTireTypeAdded(cTireTypeName)) {
                adapter.add(cTireTypeName)
            }
        }

        dialogBuilder.setAdapter(adapter, TireTypeClickListener(adapter, this))
        // If every type is already stored, the list dialog built above is dropped in favour of an
        // information dialog that has only OK.
        if (adapter.isEmpty) {
            dialogBuilder = DialogBuilder(requireActivity()).apply {
                setTitle(getString(R.string.information))
                setMessage(getString(R.string.tires_all_exist))
                setCancelable(true)
                setPositiveButton(getString(R.string.OK), null)
            }
        } else {
            dialogBuilder.setPositiveButton(getString(R.string.cancel), null)
        }
        dialogBuilder.show()
    }

    /**
     * Returns true when it handled the call by leaving selection mode: it hides DELETE, clears the
     * checks and redraws the list.
     */
    override fun isActive(): Boolean =
            if (tireListAdapter.isSelectionMode) {
                MainMenuManager.MenuAction.DELETE.hide()
                // reset all checked
                tireListAdapter.resetCheckedStates()
                tireListAdapter.isSelectionMode = false
                tireListAdapter.notifyDataSetChanged()
                true
            } else {
                super.isActive()
            }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_tire_overview, container, false)

    override fun onResume() {
        super.onResume()
        // Reloads the rows on every resume, and DELETE's visibility follows the adapter's
        // selection mode.
        tireListAdapter.refreshList(view?.findViewById(R.id.lvTires))
        MainMenuManager.MenuAction.DELETE.setVisibility(tireListAdapter.isSelectionMode)
        setActivityTitle(getString(R.string.notification_settings_tires))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(requireView()) {
            findViewById<ImageView>(R.id.ivNotificationImage).setImageResource(R.drawable.myvw_tyres)
            findViewById<VWTypeFaceTextView>(R.id.tvNotificationTitle).text = getString(R.string.title_section_tires)
            findViewById<VWTypeFaceTextView>(R.id.tvNotificationSubtitle).setText(R.string.tires_subtitle)
            // The adapter receives the vehicle's active type and the rlNoTires empty-state layout.
            tireListAdapter = TireListAdapter(activity, ensureCurrentVehicle().tireType, findViewById<RelativeLayout>(R.id.rlNoTires))
            findViewById<ListView>(R.id.lvTires).apply {
                adapter = tireListAdapter
                // when tapping a tire type we switch to it
                setOnItemClickListener { adapterView: AdapterView<*>?, itemView: View?, position: Int, rowId: Long -> onTireItemClick(adapterView, itemView, position, rowId) }
            }
            findViewById<VWTypeFaceButton>(R.id.btnNotificationAddTire).setOnClickListener { onSelectTypeClick(it) }
        }

        fun scheduleFirstUseDialog() {
            // Handler() binds to the calling thread's looper. The 1 ms post runs the check after
            // onViewCreated returns; requireActivity throws if the fragment has detached by then.
            Handler().postDelayed({
                // The hint shows on every view creation until OK is pressed, because only
                // markTiresVisited sets the flag.
                if (!PreferenceStore.getBoolean("tires_visited")) {
                    with(DialogBuilder(requireActivity())) {
                        setTitle(R.string.title_section_tires)
                        setMessage(getString(R.string.tires_not_chosen))
                        setPositiveButton(
                            getString(R.string.OK)
                        ) { di, i -> markTiresVisited(di, i) }
                        show()
                    }
                }
            }, 1)
        }
        scheduleFirstUseDialog()
    }
}
