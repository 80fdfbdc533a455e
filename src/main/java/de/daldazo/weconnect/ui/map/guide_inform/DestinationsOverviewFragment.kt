/*
 * Lists guide destinations and lets selected ones be deleted. onViewCreated gets an
 * activity-scoped ServiceLeadListViewModel, starts loading and attaches a DestinationsAdapter to
 * the list. On LOAD, the view model's state shows a blocking progress dialog. On DATA_SHOWN, it
 * sorts the destinations, replaces the adapter's items and re-runs setupUpButton, which wires the
 * INFO and DELETE menu actions.
 */
package de.daldazo.weconnect.ui.map.guide_inform

import android.app.ProgressDialog
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.core.DestinationsAdapter
import app.core.DestinationsOverviewDirections
import app.core.GuideDestination
import app.core.HomeFragment
import androidx.navigation.fragment.NavHostFragment
import de.daldazo.vwconnect.R.id as ResourceIds
import app.core.ServiceLeadListViewModel
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.MainActivity
import de.daldazo.weconnect.ui.utils.MainMenuManager

class DestinationsOverviewFragment : HomeFragment(R.layout.fragment_gi_destinations_overview) {
	private lateinit var viewModel: ServiceLeadListViewModel
	private lateinit var progress: ProgressDialog

	/**
	 * Returns true only when it has just ended selection mode and hidden DELETE. It assumes the
	 * view exists and that the adapter is a DestinationsAdapter.
	 */
	override fun isActive(): Boolean {
		val listView = view?.findViewById<ListView>(ResourceIds.destinations_list)
		val dataAdapter = listView!!.adapter as DestinationsAdapter
		return if (dataAdapter.isSelectionMode()) {
			dataAdapter.setSelectionMode(false)
			MainMenuManager.MenuAction.DELETE.setVisible(false)
			true
		} else {
			false
		}
	}
	
	override fun setupUpButton() {
		(activity as MainActivity).showNavigation()
		super.setupUpButton()

		// Every action is hidden first and then INFO is shown. DELETE only gets a listener here;
		// its visibility is set elsewhere.
		MainMenuManager.hideAllActions()
		MainMenuManager.MenuAction.INFO.apply {
			show()
			setClickListener(MenuItem.OnMenuItemClickListener {
				NavHostFragment.findNavController(this@DestinationsOverviewFragment).navigate(
					DestinationsOverviewDirections
						.actionToDestinationsInformation())
				true
			})
		}
		// Each selected destination is removed through the view model before the adapter is told.
		// Without a DestinationsAdapter nothing is removed, but the click still counts as handled.
		MainMenuManager.MenuAction.DELETE.setClickListener(
				MenuItem.OnMenuItemClickListener {
					val listView =
						view?.findViewById<ListView>(ResourceIds.destinations_list)
					val dataAdapter =
						listView!!.adapter as? DestinationsAdapter
					if (dataAdapter != null) {
						@Suppress("UNCHECKED_CAST")
						val selected = dataAdapter.getSelectedItems() as List<GuideDestination>
						for (destination in selected) {
							viewModel.removeDestination(destination)
						}
						dataAdapter.onItemsDeleted()
					}
					true
				})
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Activity scope gives every fragment of the same activity the same view model instance.
		viewModel = ViewModelProviders.of(activity!!)
				.get(ServiceLeadListViewModel::class.java)
		viewModel.loadDestinations()

		// Non-cancelable, so the dialog stays until the data arrives and dismisses it.
		progress = ProgressDialog(context!!)
		progress.setCancelable(false)
		progress.setIndeterminateDrawable(context!!.getDrawable(R.drawable.load_animation))
		progress.isIndeterminate = true
		progress.window!!.setBackgroundDrawable(
				resources.getDrawable(
						R.drawable.progress_background))
		val adapter = DestinationsAdapter(context!!)
		view.findViewById<ListView>(ResourceIds.destinations_list).adapter = adapter
		view.findViewById<ListView>(ResourceIds.destinations_list).emptyView = view.findViewById(ResourceIds.empty_view)

		adapter.setViewModel(viewModel)
		viewModel.state.observe(viewLifecycleOwner, Observer { uiState ->
			when (uiState) {
				ServiceLeadListViewModel.UiState.LOAD ->  {
					progress.isIndeterminate = true
					progress.setCancelable(false)
					progress.show()
				}
				ServiceLeadListViewModel.UiState.DATA_SHOWN -> {
					val data = uiState.content
					// Newest first: modification time, or creation time if never modified
					val sortedChargingPoints = data.sortedWith { p1, p2 ->
						val p1d = if (p1.modifiedAt > 0L) p1.modifiedAt else p1.createdAt
						(if (p2.modifiedAt > 0L) p2.modifiedAt else p2.createdAt)
							.compareTo(p1d)
					}
					progress.dismiss()
					// Clearing the selection together with the items means nothing is still
					// selected after a reload.
					adapter.clear()
					adapter.clearSelection()
					adapter.addAll(sortedChargingPoints)
					// Runs on every data update, so the menu actions are re-installed each time.
					setupUpButton()
				}
				else -> {}
			}
		})
	}

	override fun onDestroyView() {
		// progress is only assigned in onViewCreated, so this check covers views destroyed before
		// that point.
		if (::progress.isInitialized) {
			progress.dismiss()
		}
		super.onDestroyView()
	}
}
