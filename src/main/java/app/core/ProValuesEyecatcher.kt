/*
 * Decides whether the pro-values eyecatcher is due, builds it, and wires its buttons so the
 * eyecatcher is shown once. A pending app tutorial, the REDESIGN feature, or an already shown
 * tutorial suppresses it. Any button press or close clears the "PRO_VALUES_SHOULD_SHOW_EYCATCHER"
 * preference. The same helper seeds each vehicle's default pro value records through ProValueDao,
 * inserting only type and manual-flag combinations that are missing. correctProValues wipes a
 * vehicle's stored values, reseeds the defaults, and re-inserts the old values as pro values.
 */
package app.core

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.ui.trips.provalues.TripProValue
import de.daldazo.avacar.ui.views.EyecatcherDialogFragment
import de.daldazo.vwconnect.R

class ProValuesEyecatcher {

  companion object Helper {
    fun getEyecatcherIfPending(fragment: Fragment): EyecatcherDialogFragment? {
      // The app tutorial takes priority, and because the preference defaults to true, nothing is
      // returned until that preference has been set to false.
      if (shouldShowAppTutorial()) {
        return null
      }

      if (shouldShowEyecatcherFlag()) {
        return createEyecatcher(fragment)
      }
      return null
    }

    @JvmStatic
    fun shouldShowAppTutorial(): Boolean {
      return PreferenceStore.getBooleanValue("show_eyecatcher_apptutorial", true)
    }

    @JvmStatic
    fun shouldShowEyecatcherFlag(): Boolean {
      // Returns true only when REDESIGN is off, the eyecatcher preference is still true (its
      // default), and the tutorial-shown flag is not set.
      return if (Feature.REDESIGN.checkConditions()) false else PreferenceStore.getBooleanValue("PRO_VALUES_SHOULD_SHOW_EYCATCHER", true) && !PreferenceStore.isFlagSet(
        "PRO_VALUES_WAS_TUTORIAL_SHOWN")
    }


    @JvmStatic
    fun refreshVehicle(vehicle: Vehicle) {
      refreshVehicleIfNeeded(vehicle, false)
    }

    @JvmStatic
    fun refreshAll() {
      refreshAllVehicles(false)
    }

    @JvmStatic
    fun buildProValues(vehicle: Vehicle): List<ProValue> {
      val proValues = mutableListOf<ProValue>()

      // Order comes from the position in the overview list. A basic overview type yields two
      // entries, the manual one first. For example, [A basic, B] gives A manual (order 0), A
      // (order 0), B (order 1).
      for ((i, proValueType) in TripProValue.getOverviewValues().withIndex()) {
        val innerProValue = ProValue().apply {
          order = i
          isUnlocked = true
          vehicleId = vehicle.id
          type = proValueType
          isProValue = false
          isManualTrip = false
        }

        if (proValueType.isBasicOverview) {
          val manualProValue = innerProValue.copy().apply { isManualTrip = true }
          proValues.add(manualProValue)
        }
        proValues.add(innerProValue)
      }

      // Default-inactive types get isAvailable false and no order, and the index is ignored.
      for ((_, proValueType) in TripProValue.getDefaultInactive().withIndex()) {
        val prototype = ProValue().apply {
          isUnlocked = true
          vehicleId = vehicle.id
          type = proValueType
          isAvailable = false
          isProValue = false
          isManualTrip = false
        }

        if (proValueType.isBasicOverview) {
          val manualProValue = prototype.copy().apply { isManualTrip = true }
          proValues.add(manualProValue)
        }
        val innerProValue = prototype.apply {
          isUnlocked = true
          vehicleId = vehicle.id
          type = proValueType
        }
        proValues.add(innerProValue)
      }

      return proValues
    }

    fun refreshAllVehicles(onlyDefault: Boolean) {
      VehicleDao2.getInstance().findAll().forEach { car -> refreshVehicleIfNeeded(car, onlyDefault) }
    }

    fun refreshVehicleIfNeeded(vehicle: Vehicle, onlyDefault: Boolean) {
      // onlyDefault true runs the seeding even when the vehicle already has stored values.
      // Existing records with the same vehicle, type and manual flag are never replaced, so a
      // repeated call inserts nothing new.
      if ((ProValueDao.getInstance().loadProValues(vehicle.id).isEmpty() || onlyDefault)) {
        for (proValue in buildProValues(vehicle)) {
          val values = ProValueDao.getInstance().getProValuesByTypeAndFlag(proValue.vehicleId, proValue.type, proValue.isManualTrip)
          if ((values == null || values.isEmpty())) {
            ProValueDao.getInstance().insert(proValue)
          }
        }
      }
    }

    // Rebuilds the defaults of every vehicle that has stored pro values and re-inserts those values flagged as pro values.
    fun correctProValues() {
      val iterator = VehicleDao2.getInstance().findAll().iterator()

      while (iterator.hasNext()) {
        val car = iterator.next()
        val list = ProValueDao.getInstance().getProValuesForTrip(car.id)
        // Vehicles without stored trip values keep their rows untouched.
        if (!list.any()) {
          continue
        }

        ProValueDao.getInstance().deleteByTrip(car.id)
        // refreshVehicle passes onlyDefault false, so defaults are inserted only if loadProValues
        // finds nothing after the delete.
        refreshVehicle(car)
        for (proValue in list) {
          proValue.isProValue = true
          ProValueDao.getInstance().insert(proValue)
        }
      }

      // Set after the loop, even when no vehicle was changed.
      PreferenceStore.setBoolean("provalues_corrected", true)
    }

    @JvmStatic
    fun getEyecatcher(fragment: Fragment): EyecatcherDialogFragment? {
      // Unlike getEyecatcherIfPending, this skips the app tutorial, REDESIGN and tutorial-shown
      // checks.
      if (!PreferenceStore.getBooleanValue("PRO_VALUES_SHOULD_SHOW_EYCATCHER", true)) {
        return null
      }

      return createEyecatcher(fragment)
    }

    private fun showEyecatcherDialog(fragment: Fragment) {
      // Without an activity nothing is shown and the preference stays unchanged.
      val activity: FragmentActivity = fragment.activity ?: return
      // Skips the work if a tutorial dialog with this tag is already present. The preference is
      // cleared only on the path that shows the tutorial.
      if (activity.supportFragmentManager.findFragmentByTag(ProValuesTutorialDialog.TAG) == null) {
        PreferenceStore.setBoolean("PRO_VALUES_SHOULD_SHOW_EYCATCHER", false)
        if (Feature.REDESIGN.checkConditions() && activity is de.daldazo.weconnect.ui.MainActivity) {
          // If the fragment has no view, no navigation happens even though the preference was
          // already cleared.
          fragment.view?.let { view ->
            val action = NavActions.provalueTutorial()
            action.setShowLastCard(true)
            Navigation.findNavController(view).navigate(action)
          }
        } else {
          ProValuesTutorialDialog.newInstance(true).show(activity.supportFragmentManager, ProValuesTutorialDialog.TAG)
        }
      }
    }

    fun createEyecatcher(parentFragment: Fragment): EyecatcherDialogFragment {
      return EyecatcherDialogFragment.newInstanceWithOkButton(
        EyecatcherDialogFragment.EyecatcherType.Support,
        R.drawable.eyecatcher_trips,
        R.string.provalues_tutorial_eyecatcher_title,
        R.string.provalues_tutorial_eyecatcher_message,
        R.string.provalues_tutorial_eyecatcher_button).apply {
        // All three callbacks clear the preference, so after any response the eyecatcher is not
        // offered again. A positive click also opens the tutorial before closing.
        addListener(object : EyecatcherDialogFragment.EyecatcherListener {
          override fun onPositiveClicked() {
            showEyecatcherDialog(parentFragment)
            PreferenceStore.setBoolean("PRO_VALUES_SHOULD_SHOW_EYCATCHER", false)
            close()
          }

          override fun onClose() {
            PreferenceStore.setBoolean("PRO_VALUES_SHOULD_SHOW_EYCATCHER", false)
          }

          override fun onNegativeClicked() {
            PreferenceStore.setBoolean("PRO_VALUES_SHOULD_SHOW_EYCATCHER", false)
          }
        })
      }
    }
  }
}
