/*
 * Lists the stored dongle records in a ListView and lets the user delete one through a long-press
 * context menu. Each resume rebuilds the adapter from the database, sizes the list and registers
 * the menu, and each pause unregisters it. A delete is refused with a toast while
 * DongleConnectionManager reports a connection to that item. Otherwise a yes/no dialog leads to
 * confirmDelete, which checks the connection again, deletes the record and rebuilds the list,
 * navigating up once it is empty.
 */
package de.daldazo.weconnect.ui.settings

import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.navigation.Navigation
import app.core.DialogBuilder
import app.core.AlertHelper
import app.core.PersistedItem
import de.daldazo.avacar.ui.connect.settings.DongleAdapter
import app.core.DongleConnectionManager
import app.core.KnownDongles
import app.core.HomeFragment
import app.core.ListViewHelper
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.vwconnect.R

class DongleOverviewFragment : HomeFragment() {

    /**
     * Replaced with a new adapter on every refreshAdapter call and null until the first resume.
     */
    private var dongleAdapter: DongleAdapter? = null
    /**
     * The same id is used to add the delete entry and to match the chosen item.
     */
    private val deleteItemId = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dongle_overview, container, false)
    }

    override fun onResume() {
        super.onResume()

        refreshAdapter()

        // Skips sizing and menu registration when the view or list cannot be found.
        if (view?.findViewById<ListView>(R.id.list) == null) return

        ListViewHelper.setListViewHeightBasedOnChildren(requireView().findViewById<ListView>(R.id.list))

        // Registered here and unregistered in onPause, so the long-press menu only exists while
        // the fragment is resumed.
        registerForContextMenu(requireView().findViewById<ListView>(R.id.list))
    }

    override fun onPause() {
        super.onPause()

        if (view?.findViewById<ListView>(R.id.list) == null) return

        unregisterForContextMenu(requireView().findViewById<ListView>(R.id.list))
    }

    override fun onCreateContextMenu(menu: ContextMenu, view: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, view, menuInfo)

        menu.add(0, deleteItemId, 0, R.string.delete_dataplug)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (item.itemId == deleteItemId) {
            // Carries the adapter position of the long-pressed row in the list registered in
            // onResume.
            val info = item.menuInfo as AdapterView.AdapterContextMenuInfo
            val position = info.position
            val dongleItem = dongleAdapter!!.getItem(position)

            val deletedDongle = dongleItem as PersistedItem?

            if (DongleConnectionManager.isConnectedTo(deletedDongle)) {
                AlertHelper.showToastResource(R.string.delete_dataplug_error)
            } else {
                DialogBuilder(requireActivity())
                    .setTitle(R.string.delete_dataplug)
                    .setMessage(R.string.delete_dataplug_confirmation)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes) { _, _ -> confirmDelete(deletedDongle, this) }
                    .show()
            }

            // The event counts as handled in both branches, the toast and the dialog.
            return true
        }

        return super.onContextItemSelected(item)
    }

    private fun refreshAdapter() {
        // Runs before the database is read, so the adapter below sees the records as they are
        // after pruning.
        KnownDongles.pruneUnknownDongles()

        // always reload the dongles from the database
        dongleAdapter = DongleAdapter(activity, AvaCarDatabase.getInstance().eventDao.all)
        requireView().findViewById<ListView>(R.id.list).adapter = dongleAdapter

        // After the last dongle is deleted the count is 0, and the fragment pops back to the
        // previous destination.
        if (dongleAdapter!!.count == 0) {
            Navigation.findNavController(requireView()).navigateUp()
        }
    }

    private fun confirmDelete(deletedDongle: PersistedItem?, fragment: DongleOverviewFragment) {
        var result = false

        // Checked again because the connection may have changed while the dialog was open.
        if (!DongleConnectionManager.isConnectedTo(deletedDongle)) {
            val dao = AvaCarDatabase.getInstance().eventDao
            // A return of -1 counts as failure; any other value counts as success.
            result = dao.deleteAndLog(deletedDongle!!) != -1
        }

        if (!result) {
            AlertHelper.showToastResource(R.string.delete_dataplug_error)
        }

        // The list is rebuilt and resized even when the delete failed.
        fragment.refreshAdapter()
        ListViewHelper.setListViewHeightBasedOnChildren(fragment.view?.findViewById<ListView>(R.id.list)!!)
    }
}
