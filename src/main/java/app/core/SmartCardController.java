/*
 * Keeps the smart card list in the activity's SmartCardViewModel in line with the app's data. The
 * constructor builds one FirstChangeObserver per data source, and each observer decides on every
 * update whether to add or remove cards of its types. All card changes go through two helpers:
 * addCard, which hands a config to the view model, and removeCardOfType, which removes every card
 * of one type. Because FirstChangeObserver reports whether an update is that observer's first, the
 * flag passed to the view model on an add is false for the first update and true for every later
 * one.
 */
package app.core;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.model.car.Tire;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.weconnect.ui.smartcards.cards.AdblueSmartcardFragment;
import de.daldazo.weconnect.ui.smartcards.cards.AutomaticServiceCard;
import de.daldazo.weconnect.ui.smartcards.cards.BackupSmartcardFragment;
import de.daldazo.weconnect.ui.smartcards.cards.CarManagementCard;
import de.daldazo.weconnect.ui.smartcards.cards.GeneralInspectionSmartCard;
import de.daldazo.weconnect.ui.smartcards.cards.IndividualTripTypeCard;
import de.daldazo.weconnect.ui.smartcards.cards.InspectionServiceCard;
import de.daldazo.weconnect.ui.smartcards.cards.NoDataPlugSmartCard;
import de.daldazo.weconnect.ui.smartcards.cards.OilServiceCard;
import de.daldazo.weconnect.ui.smartcards.cards.PduIdentificationCard;
import de.daldazo.weconnect.ui.smartcards.cards.PduSoftReminderCard;
import de.daldazo.weconnect.ui.smartcards.cards.RefuelReminderCard;
import de.daldazo.weconnect.ui.smartcards.cards.RefuelingDetectedCard;
import de.daldazo.weconnect.ui.smartcards.cards.RegistrationReminderFragment;
import de.daldazo.weconnect.ui.smartcards.cards.LoginReminderFragment;
import de.daldazo.weconnect.ui.smartcards.cards.SmartcardFragment;
import de.daldazo.weconnect.ui.smartcards.cards.TireAppointmentCard;
import de.daldazo.weconnect.ui.smartcards.cards.WarningLightsSmartCard;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Controls which Smartcard is shown to the user and updates shown cards based on model updates.
 * The controller observes LiveData changes and adds or removes individual cards from the view model.
 */
public final class SmartCardController {

    /**
     * Kept from the constructor argument; the view model below is scoped to this activity.
     */
    private final AppCompatActivity               activity;
    /**
     * Shared by every observer, so all of them add to and remove from one card list.
     */
    private final SmartCardViewModel              viewModel;

    /**
     * Each observer field holds one FirstChangeObserver instance with its own update counter, so
     * "first update" is tracked separately for each data source.
     */
    private final FirstChangeObserver<Vehicle>       carObserver;
    private final FirstChangeObserver<Boolean>       registrationObserver;
    private final FirstChangeObserver<Integer>       plugObserver;
    private final FirstChangeObserver<List<Warning>> warningObserver;
    private final FirstChangeObserver<List<AutomaticServiceLead>> automaticServiceObserver;
    private final FirstChangeObserver<List<ServiceAppointment>>   serviceAppointmentObserver;
    private final FirstChangeObserver<List<RefuellingStop>>       refuelObserver;
    private final FirstChangeObserver<List<Vehicle>> vehicleObserver;
    private final FirstChangeObserver<Boolean>       tripPhotoObserver;
    private final FirstChangeObserver<Boolean>       individualTripObserver;


    public SmartCardController(final AppCompatActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        // ViewModelProviders returns the same SmartCardViewModel for the same activity, so a
        // second controller on that activity would share this card list.
        ViewModel viewModel = ViewModelProviders.of(activity).get(SmartCardViewModel.class);
        // Throws at once if the provider returned null, rather than failing later on the cast.
        Intrinsics.checkNotNullExpressionValue(viewModel, "of(activity).get(Smartca…nerViewModel::class.java)");
        this.viewModel = (SmartCardViewModel) viewModel;
        // Ignores the vehicle it is given and re-reads the current vehicle, then re-checks each
        // car-based card on every update, adding it when its condition holds and removing its type
        // otherwise.
        this.carObserver = new FirstChangeObserver<Vehicle>() {
            @Override
            public void onValueChanged(final Vehicle vehicle, final boolean silent) {
                // Every check below uses this vehicle, not the observed value.
                final Vehicle currentCar = ActiveVehicleManager.ensureCurrentVehicle();

                if (CarExtensionsKt.shouldShowInspectionService(currentCar)) {
                    SmartCardController.addCard(SmartCardController.this, InspectionServiceCard.Companion.createConfig(currentCar), silent);
                } else {
                    SmartCardController.removeCardOfType(SmartCardController.this, SmartcardFragment.SmartcardType.InspectionService);
                }

                // The PDU identification and soft reminder cards depend only on
                // DataObjectConverter state, not on the vehicle, but they are re-checked on each
                // car update.
                if (DataObjectConverter.isPduIdentificationAvailable()) {
                    SmartCardController.addCard(SmartCardController.this, PduIdentificationCard.Companion.createConfig(null), silent);
                } else {
                    SmartCardController.removeCardOfType(SmartCardController.this, SmartcardFragment.SmartcardType.PduIdentification);
                }

                if (DataObjectConverter.isPduSoftReminderAvailable()) {
                    SmartCardController.addCard(SmartCardController.this, PduSoftReminderCard.Companion.createConfig(null), silent);
                } else {
                    SmartCardController.removeCardOfType(SmartCardController.this, SmartcardFragment.SmartcardType.PduSoftReminder);
                }

                if (CarExtensionsKt.shouldShowRefuelReminder(currentCar)) {
                    SmartCardController.addCard(SmartCardController.this, RefuelReminderCard.Companion.createConfig(currentCar), silent);
                } else {
                    SmartCardController.removeCardOfType(SmartCardController.this, SmartcardFragment.SmartcardType.RefuelingReminder);
                }

                if (CarExtensionsKt.shouldShowOilServiceReminder(currentCar)) {
                    SmartCardController.addCard(SmartCardController.this, OilServiceCard.Companion.createConfig(currentCar), silent);
                } else {
                    SmartCardController.removeCardOfType(SmartCardController.this, SmartcardFragment.SmartcardType.OilService);
                }

                if (CarExtensionsKt.shouldShowAdBlueWarning(currentCar)) {
                    SmartCardController.addCard(SmartCardController.this, AdblueSmartcardFragment.Companion.createConfig(currentCar), silent);
                } else {
                    SmartCardController.removeCardOfType(SmartCardController.this, SmartcardFragment.SmartcardType.Adblue);
                }

                // The tire card is added only when the car has a tire record. If the conditions
                // hold but the record is null, nothing is added or removed, so a tire card already
                // shown stays.
                if (CarExtensionsKt.shouldShowTireAppointment(currentCar) && !currentCar.isHideTireCard()) {
                    final Tire carRecord = CarExtensionsKt.getCarRecord(currentCar);
                    if (carRecord != null) {
                        SmartCardController.addCard(SmartCardController.this, TireAppointmentCard.Companion.createConfig(carRecord), silent);
                    }
                } else {
                    SmartCardController.removeCardOfType(SmartCardController.this, SmartcardFragment.SmartcardType.TireAppointment);
                }

                // The general inspection card needs inspection to be both configured and allowed
                // for this car and no dongle connection; while a dongle is connected the card is
                // removed.
                final InspectionGate.Rules instance = InspectionGate.INSTANCE;
                if (instance.isInspectionConfigured(currentCar) && instance.isInspectionAllowed(currentCar) && !DongleConnectionManager.INSTANCE.isConnected()) {
                    // Checked before adding so that an existing inspection card is not added a
                    // second time.
                    if (!SmartCardController.this.getViewModel().containsType(SmartcardFragment.SmartcardType.GeneralInspection)) {
                        SmartCardController.addCard(SmartCardController.this, GeneralInspectionSmartCard.Companion.createConfig(currentCar), silent);
                    }
                } else {
                    SmartCardController.removeCardOfType(SmartCardController.this, SmartcardFragment.SmartcardType.GeneralInspection);
                }

                // Runs on every car update, so the recommendation card is re-checked whenever the
                // car changes.
                SmartCardController.updateRecommendation(SmartCardController.this, silent);
                // The RemoveTripPhotoFunction card is also driven by tripPhotoObserver; both add
                // and remove the same type.
                if (RemovePhotoFunctionManager.Companion.getInstance().shouldShowCard()) {
                    SmartCardController.addCard(SmartCardController.this, BackupSmartcardFragment.Companion.createConfig(null), silent);
                } else {
                    SmartCardController.removeCardOfType(SmartCardController.this, SmartcardFragment.SmartcardType.RemoveTripPhotoFunction);
                }
            }
        };

        // A null value is ignored. True adds the login reminder config; false removes cards of
        // type RegistrationReminder.
        this.registrationObserver = (FirstChangeObserver<Boolean>) new FirstChangeObserver<Boolean>() {
            @Override
            public void onValueChanged(final Boolean b, final boolean b2) {

                if (b != null) {
                    if (b) {
                        SmartCardController.addCard(SmartCardController.this, LoginReminderFragment.Companion.createConfig(null), b2);
                    } else {
                        SmartCardController.removeCardOfType(SmartCardController.this, SmartcardFragment.SmartcardType.RegistrationReminder);
                    }
                }
            }
        };

        // Zero adds the no-data-plug card; any other count, for example 2, removes it.
        this.plugObserver = (FirstChangeObserver<Integer>) new FirstChangeObserver<Integer>() {

            @Override
            public void onValueChanged(final Integer n, final boolean b) {
                // Passing the Integer to an int parameter unboxes it, so a null update throws
                // NullPointerException.
                this.updatePlugCard(n, b);
            }

            public void updatePlugCard(final int n, final boolean b) {
                if (n == 0) {
                    SmartCardController.addCard(SmartCardController.this, NoDataPlugSmartCard.Companion.createConfig(null), b);
                } else {
                    SmartCardController.removeCardOfType(SmartCardController.this, SmartcardFragment.SmartcardType.NoDataplug);
                }
            }
        };

        // Adds a warning lights card for each active warning that has an indicator and is not yet
        // known to the view model. This observer never removes warning cards.
        this.warningObserver = (FirstChangeObserver<List<Warning>>) new FirstChangeObserver<List<Warning>>() {

            @Override
            public void onValueChanged(final List<Warning> list, final boolean b) {
                // Throws if the LiveData delivers a null list.
                Intrinsics.checkNotNullParameter(list, "warnings");
                // The whole list is handed to the view model before the per-warning lookups below.
                SmartCardController.this.getViewModel().updateWarnings(list);
                final SmartCardController smartCardController = SmartCardController.this;
                for (final Warning warning : list) {
                    final int index = smartCardController.getViewModel().indexOfWarning(warning);
                    // Example: an active warning with an indicator and lookup index -1 gets a
                    // card; the same warning on a later update, if its lookup no longer returns
                    // -1, is skipped.
                    if (warning.getValue() && index == -1 && warning.getIndicator() != null) {
                        SmartCardController.addCard(smartCardController, WarningLightsSmartCard.Companion.createConfig(warning), b);
                    }
                }
            }
        };

        // Cast through the raw type because the anonymous class takes List<? extends
        // AutomaticServiceLead>, which does not match the field's declared
        // List<AutomaticServiceLead>.
        this.automaticServiceObserver = (FirstChangeObserver<List<AutomaticServiceLead>>) (FirstChangeObserver) new FirstChangeObserver<List<? extends AutomaticServiceLead>>() {
            @Override
            public void onValueChanged(final List<? extends AutomaticServiceLead> list, final boolean b) {
                Intrinsics.checkNotNullParameter(list, "automaticServices");
                // Records whether any lead was still valid, so the type is removed only when none
                // was.
                boolean b2 = false;
                for (final AutomaticServiceLead automaticServiceLead : list) {
                    if (ExpiryCheckKt.isStillValid(automaticServiceLead)) {
                        SmartCardController.addCard(SmartCardController.this, AutomaticServiceCard.Companion.createConfig(automaticServiceLead), b);
                        b2 = true;
                    }
                }
                // Example: three leads with one still valid add one card and remove nothing; an
                // empty list, or one with no valid lead, removes all AutomaticService cards.
                if (!b2) {
                    SmartCardController.removeCardOfType(SmartCardController.this, SmartcardFragment.SmartcardType.AutomaticService);
                }
            }
        };

        // Each oil service or inspection appointment removes the matching service reminder card,
        // since a booked appointment replaces the reminder; this observer never adds cards.
        this.serviceAppointmentObserver = new FirstChangeObserver<List<ServiceAppointment>>() {
            @Override
            public void onValueChanged(final List<ServiceAppointment> list, final boolean b) {

                Intrinsics.checkNotNullParameter(list, "serviceAppointment");

                for (final ServiceAppointment serviceAppointment : list) {

                    final ServiceAppointment.AppointmentType type = serviceAppointment.getAppointmentType();
                    // A null type, or one other than oil service or inspection, is skipped and
                    // the remaining appointments are still handled.
                    if (type == null) {
                        continue;
                    }

                    final SmartcardFragment.SmartcardType smartcardType;

                    switch (type) {
                        case OILSERVICE:
                            smartcardType = SmartcardFragment.SmartcardType.OilService;
                            break;
                        case INSPECTION:
                            smartcardType = SmartcardFragment.SmartcardType.InspectionService;
                            break;
                        default:
                            // Inside the loop this continue skips to the next appointment, not
                            // just out of the switch.
                            continue;
                    }
                    // Runs once per matching appointment; two oil service appointments remove the
                    // same type twice.
                    SmartCardController.removeCardOfType(SmartCardController.this, smartcardType);
                }
            }
        };

        // Shows the refueling detected card for the latest refuelling stop if it is within the
        // last three days, replacing an older card, and removes the card otherwise.
        this.refuelObserver = (FirstChangeObserver<List<RefuellingStop>>) new FirstChangeObserver<List<RefuellingStop>>() {
            @Override
            public void onValueChanged(final List<RefuellingStop> list, final boolean b) {

                Intrinsics.checkNotNullParameter(list, "refuelList");

                if (!list.isEmpty()) {
                    // Only the latest stop counts; an empty list or a stop older than three days
                    // falls through to the removal at the bottom.
                    final RefuellingStop lastStop = kotlin.collections.CollectionsKt.last(list);
                    // Uses the stop's timestamp; a stop outside the three-day window leads to
                    // removal below.
                    if (SmartcardAnimations.Default.isWithinLastThreeDays(lastStop.getTimestamp())) {
                        final SmartCardViewModel viewModel = SmartCardController.this.getViewModel();
                        final SmartcardFragment.SmartcardType refuelingDetected = SmartcardFragment.SmartcardType.RefuelingDetected;
                        final AdapterConfig config = viewModel.findConfigOfType(refuelingDetected);
                        // The payload of an existing RefuelingDetected card is cast to
                        // RefuellingStop, so those cards must carry a stop as payload.
                        final RefuellingStop shownStop = (RefuellingStop)((config != null) ? config.getPayload() : null);
                        if (shownStop != null) {
                            // Example: the shown card is for stop 7 and the latest stop is 7, so
                            // nothing changes; if the latest is 8, the card for 7 is removed and
                            // one for 8 is added.
                            if (shownStop.getId() == lastStop.getId()) {
                                return;
                            }
                            SmartCardController.removeCardOfType(SmartCardController.this, refuelingDetected);
                        }
                        // Reached both when no card was shown and after the stale card was
                        // removed.
                        SmartCardController.addCard(SmartCardController.this, RefuelingDetectedCard.Companion.createConfig(lastStop), b);
                        return;
                    }
                }
                SmartCardController.removeCardOfType(SmartCardController.this, SmartcardFragment.SmartcardType.RefuelingDetected);
            }
        };

        // Shows a car management card for the first vehicle in the list that is due for car
        // management.
        this.vehicleObserver = (FirstChangeObserver<List<Vehicle>>) new FirstChangeObserver<List<Vehicle>>() {
            @Override
            public void onValueChanged(final List<Vehicle> list, final boolean b) {
                Intrinsics.checkNotNullParameter(list, "vehiclesToShow");
                // An empty list removes the card; the loop below then does nothing.
                if (list.isEmpty()) {
                    SmartCardController.removeCardOfType(SmartCardController.this, SmartcardFragment.SmartcardType.CarManagement);
                }
                // Only the first due vehicle is looked at, since both branches break. If no
                // vehicle is due, an existing card stays in place.
                for (final Vehicle vehicle : list) {
                    if (CarExtensionsKt.isCarManagementDue(vehicle)) {
                        final SmartCardController smartCardController = SmartCardController.this;
                        final String vin = vehicle.getVin();
                        // Throws if a due vehicle has no VIN.
                        Intrinsics.checkNotNull(vin);
                        // When the shown card already holds this VIN nothing changes; otherwise
                        // the old card is replaced so at most one card of this type is left from
                        // this path.
                        if (!matchesCurrentCar(smartCardController, vin)) {
                            SmartCardController.removeCardOfType(SmartCardController.this, SmartcardFragment.SmartcardType.CarManagement);
                            SmartCardController.addCard(SmartCardController.this, CarManagementCard.Companion.createConfig(vehicle), b);
                            break;
                        }
                        break;
                    }
                }
            }
        };

        // True adds the trip photo backup card; false removes cards of type
        // RemoveTripPhotoFunction.
        this.tripPhotoObserver = new FirstChangeObserver<Boolean>() {
            @Override
            public void onValueChanged(final Boolean b, final boolean b2) {
                // Unboxing the Boolean for updateTripPhotoCard throws NullPointerException on a
                // null update, unlike the other Boolean observers, which skip null.
                this.updateTripPhotoCard(b, b2);
            }

            public void updateTripPhotoCard(final boolean b, final boolean b2) {

                if (b) {
                    SmartCardController.addCard(SmartCardController.this, BackupSmartcardFragment.Companion.createConfig(null), b2);
                } else {
                    SmartCardController.removeCardOfType(SmartCardController.this, SmartcardFragment.SmartcardType.RemoveTripPhotoFunction);
                }
            }
        };

        // A null value is ignored; true adds the individual trip type card only if one is not
        // already shown, and false removes it.
        this.individualTripObserver = (FirstChangeObserver<Boolean>) new FirstChangeObserver<Boolean>() {
            @Override
            public void onValueChanged(final Boolean b, final boolean b2) {
                if (b != null) {
                    if (b) {
                        if (!SmartCardController.this.getViewModel().containsType(SmartcardFragment.SmartcardType.IndividualTypeTrip)) {
                            SmartCardController.addCard(SmartCardController.this, IndividualTripTypeCard.Companion.createConfig(null), b2);
                        }
                    } else {
                        SmartCardController.removeCardOfType(SmartCardController.this, SmartcardFragment.SmartcardType.IndividualTypeTrip);
                    }
                }
            }
        };
    }

    /**
     * Public static forwarders let the anonymous observers reach the controller's private methods
     * through an explicit controller argument.
     */
    public static final void addCard(final SmartCardController controller, final AdapterConfig adapterConfig, final boolean b) {
        // The boolean is the observer's first-update flag and is inverted before it reaches the
        // view model.
        controller.setCardDismissed(adapterConfig, b);
    }

    public static final void updateRecommendation(final SmartCardController controller, final boolean b) {
        controller.updateRecommendationCard(b);
    }

    /**
     * Used by vehicleObserver to see whether the car management card already shows this VIN.
     */
    public static final boolean matchesCurrentCar(final SmartCardController controller, final String vin) {
        return controller.isCurrentCar(vin);
    }

    public static final void removeCardOfType(final SmartCardController controller, final SmartcardFragment.SmartcardType smartcardType) {
        controller.removeCard(smartcardType);
    }

    /**
     * Returns false when no CarManagement card is shown, when its payload is null or when its VIN
     * is null; the payload is cast to Vehicle.
     */
    private boolean isCurrentCar(final String anObject) {
        final AdapterConfig config = this.viewModel.findConfigOfType(SmartcardFragment.SmartcardType.CarManagement);
        final Vehicle vehicle = (Vehicle)((config != null) ? config.getPayload() : null);
        boolean equals = false;
        if (vehicle != null) {
            final String vin = vehicle.getVin();
            if (vin != null) {
                equals = vin.equals(anObject);
            }
        }
        return equals;
    }

    /**
     * Removes all cards of the given type from the view model.
     */
    private void removeCard(final SmartcardFragment.SmartcardType smartcardType) {
        this.viewModel.removeCardsOfType(smartcardType);
    }

    /**
     * Passes the inverse of the first-update flag, so the first update sends false and every later
     * update sends true.
     */
    private void setCardDismissed(final AdapterConfig adapterConfig, final boolean b) {
        this.viewModel.addAdapterConfig(adapterConfig, !b);
    }

    /**
     * Adds the recommendation card while NotificationRecommendation is enabled and no
     * WCG_Recommendation card is shown; the config added comes from RegistrationReminderFragment.
     * When disabled, cards of that type are removed.
     */
    private void updateRecommendationCard(final boolean b) {
        if (NotificationRecommendation.INSTANCE.isEnabled()) {
            if (!this.viewModel.containsType(SmartcardFragment.SmartcardType.WCG_Recommendation)) {
                setCardDismissed(RegistrationReminderFragment.Companion.createConfig(null), b);
            }
        } else {
            removeCard(SmartcardFragment.SmartcardType.WCG_Recommendation);
        }
    }

    /**
     * Each getter returns the same observer instance on every call, so attaching one observer to
     * two sources would share its first-update counter.
     */
    public final FirstChangeObserver<Vehicle> getCarObserver() {
        return this.carObserver;
    }

    public final FirstChangeObserver<List<AutomaticServiceLead>> getAutomaticServiceObserver() {
        return this.automaticServiceObserver;
    }

    public final FirstChangeObserver<List<ServiceAppointment>> getServiceAppointmentObserver() {
        return this.serviceAppointmentObserver;
    }

    public final FirstChangeObserver<List<RefuellingStop>> getRefuelObserver() {
        return this.refuelObserver;
    }

    public final FirstChangeObserver<List<Vehicle>> getVehicleObserver() {
        return this.vehicleObserver;
    }

    public final FirstChangeObserver<Boolean> getTripPhotoObserver() {
        return this.tripPhotoObserver;
    }


    public final FirstChangeObserver<Boolean> getIndividualTripObserver() {
        return this.individualTripObserver;
    }

    public final FirstChangeObserver<Integer> getPlugObserver() {
        return this.plugObserver;
    }

    public final FirstChangeObserver<List<Warning>> getWarningObserver() {
        return this.warningObserver;
    }

    /**
     * Exposed so the observers can query and change the shared card list through the controller.
     */
    public final SmartCardViewModel getViewModel() {
        return this.viewModel;
    }

    public final FirstChangeObserver<Boolean> getRegistrationObserver() {
        return this.registrationObserver;
    }
}
