package de.daldazo.vwconnect.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.navigation.Navigation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;

import app.core.ActiveVehicleManager;
import app.core.ApiResponse;
import app.core.CarportData;
import app.core.CredentialStore;
import app.core.HeaterCommand;
import app.core.HeaterListener;
import app.core.HeaterManager;
import app.core.ItemList;
import app.core.ItemListWrapper;
import app.core.ModelSerializer;
import app.core.ScheduleResponse;
import app.core.ServiceIntervalUpdater;
import app.core.TimestampedDataObject;
import app.core.UrlDataElement;
import app.core.UrlTranslationCache;
import app.core.VehicleDataHub;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.carport.CarportActivity;
import de.daldazo.avacar.ui.dasboard_indicators.DashboardIndicatorDetailActivity;
import de.daldazo.avacar.ui.dfreeeze.DFOverviewActivity;
import de.daldazo.avacar.ui.dfreeeze.onboarding.DFOnboardingActivity;
import de.daldazo.avacar.ui.lawfull.LawfulActivity;
import de.daldazo.avacar.ui.settings.EgolfSettingsActivity;
import de.daldazo.avacar.ui.settings.PartnerDeviceSettingsActivity;
import de.daldazo.avacar.ui.tires.TireOverviewActivity;
import de.daldazo.avacar.ui.vehicle_management.VehicleProfileDetailActivity;
import de.daldazo.avacar.ui.vehicle_management.VehicleProfileOverviewActivity;
import de.daldazo.avacar.ui.voltage.VoltageInfoActivity;
import de.daldazo.vwconnect.R;
import de.daldazo.vwconnect.StartApp;
import app.core.TestAndroidKeyStore;

/** The vehicle part's jobs (17-22, 24, 25), each from the screen the program opens. */
@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {

    @Before
    public void keystore() {
        TestAndroidKeyStore.install();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Vehicle currentVehicle() {
        return ActiveVehicleManager.instance.ensureCurrentVehicle();
    }

    /** A finger on the tyre's edit icon in the tyre list; gives the tyre's row there. */
    private static int tapTyre(Activity host, ListView tyres, de.daldazo.avacar.model.car.Tire tyre) {
        int row = 0;
        while (((de.daldazo.avacar.model.car.Tire) tyres.getAdapter().getItem(row)).getId() != tyre.getId()) {
            row++;
        }
        PlacesJobsTest.tap(host, tyres.getChildAt(row).findViewById(R.id.iv_tire_edit_icon));
        return row;
    }

    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        StartApp.collectTexts(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static List<String> texts(android.app.Dialog dialog) {
        List<String> out = new ArrayList<>();
        StartApp.collectTexts(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void confirmDialog() {
        PlacesJobsTest.shownDialog().findViewById(R.id.sp_ok_button).performClick();
        idle();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The battery voltage screen shows the current vehicle's stored voltage. */
    @Test
    public void voltageScreenShowsTheVehiclesVoltage() {
        Vehicle vehicle = currentVehicle();
        vehicle.setVoltage(12.4);
        AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(vehicle);
        ActiveVehicleManager.instance.refreshVehicles();

        Activity activity = Robolectric.buildActivity(VoltageInfoActivity.class).setup().get();
        idle();

        TextView headline = activity.findViewById(R.id.voltage_layout).findViewById(R.id.tv_header_headline);
        assertTrue(headline.getText().toString(), headline.getText().toString().contains("12"));
    }

    /** The data sheet lists the carport data stored for the current vehicle; a value it lacks reads as unknown. */
    @Test
    public void dataSheetListsTheStoredCarportData() {
        CarportData data = new CarportData();
        data.setVehicleId(currentVehicle().getId());
        data.setModel("Estate Variant");
        data.setModelYear("2019");
        data.setEngineType("TDI");
        data.setFuelType("Diesel");
        data.setColorOutside("Blue");
        data.setColorInside("Black/Grey");
        AvaCarDatabase.getInstance().getDeviceDao().insertAndReturnId(data);

        Activity activity = Robolectric.buildActivity(CarportActivity.class).setup().get();
        idle();

        ListView list = activity.findViewById(R.id.carport_list);
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            StartApp.collectTexts(rows.getView(i, null, list), values);
        }
        assertTrue(values.toString(), values.contains("Estate Variant") && values.contains("Diesel"));
        // gear type and power unit, which this car's data lacks, read as unknown
        List<String> gearType = new ArrayList<>();
        StartApp.collectTexts(rows.getView(4, null, list), gearType);
        assertTrue(gearType.toString(), gearType.contains(activity.getString(R.string.carport_vehicle_data_gear_type)) && gearType.contains(" - "));
    }

    /** The data sheet's consent changed twice before a backup: it stays unsent, not tied to a tyre's server record. */
    @Test
    public void carportConsentChangedTwiceStaysUnsent() {
        String vin = currentVehicle().getVin();
        app.core.CarportHelper.updateCarportConsent(vin, true);
        app.core.ConsentRepository consents = AvaCarDatabase.getInstance().getAccountDao();
        de.daldazo.avacar.model.car.Tire tyre = new de.daldazo.avacar.model.car.Tire();
        tyre.setId(consents.findByKeyAndLocale(vin, "CARPORT").getId());
        tyre.setVehicleId(currentVehicle().getId());
        tyre.setInterval(42);
        AvaCarDatabase.getInstance().getCarDao().insertTire(tyre);
        app.core.CarportHelper.updateCarportConsent(vin, false);
        assertEquals(-1, consents.findByKeyAndLocale(vin, "CARPORT").getInterval());
    }

    /** The vehicle list shows the stored vehicles; a tap opens that vehicle's detail. */
    @Test
    public void vehicleListOpensTheTappedVehiclesDetail() {
        currentVehicle();
        Vehicle second = new Vehicle();
        second.setName("Second car");
        second.setLicencePlate("B-XY 42");
        second.setId(AvaCarDatabase.getInstance().getNotificationDao().save(second));

        Activity overview = Robolectric.buildActivity(VehicleProfileOverviewActivity.class).setup().get();
        idle();
        ListView list = overview.findViewById(R.id.manageProfileList);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Vehicle) list.getAdapter().getItem(i)).getId() == second.getId()) position = i;
        }
        assertTrue("second car listed", position >= 0);
        list.performItemClick(null, position, position);

        Intent detail = nextStarted();
        assertEquals(VehicleProfileDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity detailActivity = Robolectric.buildActivity(VehicleProfileDetailActivity.class, detail).setup().get();
        idle();
        assertEquals("B-XY 42", ((TextView) detailActivity.findViewById(R.id.vehicle_detail_plate_value)).getText().toString());
    }

    /** Adding a tyre type on the tyre overview stores a tyre for the current car. */
    @Test
    public void addingATyreTypeStoresATyre() {
        Activity activity = Robolectric.buildActivity(TireOverviewActivity.class).setup().get();
        idle();
        confirmDialog(); // "no tyres chosen yet"
        activity.findViewById(R.id.tireOverviewAddTiresButton).performClick();
        idle();
        ListView types = PlacesJobsTest.shownDialog().findViewById(R.id.dialog_listview);
        int offered = types.getAdapter().getCount();
        types.performItemClick(null, 0, 0);
        idle();

        assertEquals(1, AvaCarDatabase.getInstance().getCarDao().getAll().size());
        assertEquals(currentVehicle().getId(), AvaCarDatabase.getInstance().getCarDao().getAll().get(0).getVehicleId());
        // A chosen type is not offered again.
        activity.findViewById(R.id.tireOverviewAddTiresButton).performClick();
        idle();
        ListView again = PlacesJobsTest.shownDialog().findViewById(R.id.dialog_listview);
        assertEquals(offered - 1, again.getAdapter().getCount());
        // With a second type added, the first tyre, held by finger on its edit icon, is deleted from the toolbar.
        again.performItemClick(null, 0, 0);
        idle();
        ListView tyres = activity.findViewById(R.id.list_view_tires);
        long gone = ((de.daldazo.avacar.model.car.Tire) tyres.getAdapter().getItem(0)).getId();
        longPress(activity, tyres.getChildAt(0).findViewById(R.id.iv_tire_edit_icon));
        View delete = fromOverflow(activity, "Delete");
        PlacesJobsTest.tap(delete.getRootView(), delete);
        confirmDialog();
        assertEquals(1, tyres.getAdapter().getCount());
        assertTrue(gone != ((de.daldazo.avacar.model.car.Tire) tyres.getAdapter().getItem(0)).getId()
                && AvaCarDatabase.getInstance().getCarDao().getTireById(gone) == null);
    }

    /** The first tyre held, the list dragged to its end and the last tyre's box ticked; Delete takes both. */
    @Test
    public void tyreTickedAfterDraggingTheListIsDeleted() {
        for (de.daldazo.avacar.model.car.Tire.TireType type : de.daldazo.avacar.model.car.Tire.TireType.values()) {
            app.core.VehicleUtils.addToGarage(null, type);
        }
        Activity activity = Robolectric.buildActivity(TireOverviewActivity.class).setup().get();
        TripsJobsTest.closeShownDialogs(); // "no tyres chosen yet", where it shows
        ListView tyres = activity.findViewById(R.id.list_view_tires);
        long first = ((de.daldazo.avacar.model.car.Tire) tyres.getAdapter().getItem(0)).getId();
        longPress(activity, tyres.getChildAt(0).findViewById(R.id.iv_tire_edit_icon));
        for (int drags = 0; drags < 10 && TripsJobsTest.drag(tyres, true); drags++) { } // dragged to its end: the first row's view shows the last
        assertEquals(3, tyres.getLastVisiblePosition());
        long last = ((de.daldazo.avacar.model.car.Tire) tyres.getAdapter().getItem(3)).getId();
        PlacesJobsTest.tap(activity, tyres.getChildAt(tyres.getChildCount() - 1).findViewById(R.id.rowTireCheckBox));
        View delete = fromOverflow(activity, "Delete");
        PlacesJobsTest.tap(delete.getRootView(), delete);
        confirmDialog();
        boolean gone = AvaCarDatabase.getInstance().getCarDao().getTireById(first) == null && AvaCarDatabase.getInstance().getCarDao().getTireById(last) == null;
        List<de.daldazo.avacar.model.car.Tire> left = AvaCarDatabase.getInstance().getCarDao().getAll();
        for (de.daldazo.avacar.model.car.Tire tyre : left) {
            AvaCarDatabase.getInstance().getCarDao().deleteTire(tyre); // the class's other cases count the stored tyres
        }
        assertTrue("first and last ticked tyres deleted", gone && left.size() == 2);
    }

    /** The toolbar's overflow button tapped by finger; returns the entry with the text in the menu it opens. */
    static View fromOverflow(Activity activity, String text) {
        android.view.ViewGroup items = org.robolectric.util.ReflectionHelpers.getField(activity.findViewById(R.id.tool_bar), "mMenuView");
        PlacesJobsTest.tap(activity, items.getChildAt(items.getChildCount() - 1));
        ListView entries = ((androidx.appcompat.view.menu.MenuPopupHelper) org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.getField(items, "mPresenter"), "mOverflowPopup")).getListView();
        return TripsJobsTest.withText(entries, text);
    }

    /** A finger held on the middle of the view past the long-press time, then lifted. */
    static void longPress(Activity activity, View view) {
        android.graphics.Rect seen = new android.graphics.Rect();
        view.getGlobalVisibleRect(seen);
        View screen = activity.getWindow().getDecorView();
        long down = android.os.SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, seen.centerX(), seen.centerY(), 0));
        idle(); // held past the long-press time
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 1000, android.view.MotionEvent.ACTION_UP, seen.centerX(), seen.centerY(), 0));
        idle();
    }

    /**
     * In the drawer host: the vehicle overview's tyres open the tyre overview; a tyre's edit icon tapped there
     * opens it for editing and its change is stored. Its tyre date asks the car's partner for a tyre change, which
     * the appointments overview then lists as tyres.
     */
    @Test
    public void drawerTyreOpensForEditingAndStoresTheChange() throws Exception {
        PlacesJobsTest.vehicleWithPartner("TYRES-31");
        de.daldazo.avacar.model.car.Tire tyre = app.core.VehicleUtils.addToGarage(null, de.daldazo.avacar.model.car.Tire.TireType.WINTER);
        de.daldazo.avacar.ui.MainActivity main = TripsJobsTest.drawerSection(R.string.title_section_MyVolskwagen);
        PlacesJobsTest.tap(main, main.findViewById(R.id.main_vehicle_tires));
        Activity overview = Robolectric.buildActivity(TireOverviewActivity.class, nextStarted()).setup().get();
        idle();
        TripsJobsTest.closeShownDialogs(); // "no tyres chosen yet", where it shows
        ListView tyres = overview.findViewById(R.id.list_view_tires);
        int row = tapTyre(overview, tyres, tyre);
        Intent opened = nextStarted();
        assertEquals("opened: " + opened, tyre.getId(), opened.getLongExtra("KEY_TIRE_ID", -1));
        org.robolectric.android.controller.ActivityController<de.daldazo.avacar.ui.tires.TireDetailActivity> detail =
                Robolectric.buildActivity(de.daldazo.avacar.ui.tires.TireDetailActivity.class, opened).setup();
        assertEquals(overview.getString(de.daldazo.avacar.model.car.Tire.TireType.WINTER.getNameId()),
                ((TextView) detail.get().findViewById(R.id.tv_header_headline)).getText().toString());
        ((de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText) detail.get().findViewById(R.id.tireDetailManufacturer)).setText("Nordreifen");
        // the tyre date: a tyre change, asked of the car's partner on the lead screen
        PlacesJobsTest.tap(detail.get(), detail.get().findViewById(R.id.btn_tires_date));
        android.app.Dialog services = PlacesJobsTest.shownDialog();
        PlacesJobsTest.tap(services.getWindow(), TripsJobsTest.withText(services.getWindow().getDecorView(), overview.getString(R.string.tires_change_title_change)));
        detail.pause();
        assertEquals("Nordreifen", AvaCarDatabase.getInstance().getCarDao().getTireById(tyre.getId()).getManufacturer());
        Activity lead = Robolectric.buildActivity(de.daldazo.avacar.ui.service_lead.ServiceLeadActivity.class, nextStarted()).setup().get();
        PlacesJobsTest.acceptsTheLead(lead, lead.getString(R.string.appointment_success_dialog_title));
        // the partner section's appointments list it as tyres
        main = TripsJobsTest.drawerSection(de.daldazo.avacar.ui.navigation_drawer.NavigationItem.SERVICE_PARTNER.getTitleRes());
        PlacesJobsTest.tap(main, main.findViewById(R.id.serviceAndAppointmentStarter));
        Activity appointments = Robolectric.buildActivity(de.daldazo.avacar.ui.service_appointment.ServiceAndDateOverviewActivity.class, nextStarted()).setup().get();
        DongleJobsTest.await("the appointment listed", () -> ((ListView) appointments.findViewById(R.id.date_inquiries)).getChildCount() > 0);
        assertTrue(texts(appointments).toString(), texts(appointments).contains(appointments.getString(R.string.appointment_reason_tire_rims)));
    }

    /**
     * In the bottom-bar host on a small phone: a tyre's edit icon tapped on the vehicle overview's tyre list opens
     * it with its rows' labels; "Send request", dragged into view, and "change" reach the lead screen with the tyre
     * warning, whose Accept and OK store it; the partner's appointments list it as tyres.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    public void bottomBarTyreOpensWithItsLabels() throws Exception {
        PlacesJobsTest.vehicleWithPartner("TYRES-20");
        de.daldazo.avacar.model.car.Tire tyre = app.core.VehicleUtils.addToGarage(null, de.daldazo.avacar.model.car.Tire.TireType.SUMMER);
        de.daldazo.weconnect.ui.MainActivity host = Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup().get();
        idle();
        Navigation.findNavController(host, R.id.main_bottom_nav_host_fragment).navigate(R.id.action_my_volkswagen_to_tireOverview);
        idle();
        TripsJobsTest.closeShownDialogs(); // "no tyres chosen yet", where it shows
        ListView tyres = host.findViewById(R.id.lvTires);
        int row = tapTyre(host, tyres, tyre);
        List<String> shown = new ArrayList<>();
        StartApp.collectTexts(host.getCurrentNavFragment().requireView(), shown);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(host.getString(R.string.tire_detail_editText_manufacturer),
                host.getString(R.string.tire_detail_sendServiceTicketButton))));
        // once "Send request", "change" and the lead screen's Cancel: one back key shows the tyre list; the tyre again
        PlacesJobsTest.tap(host, TripsJobsTest.dragIntoView(host.findViewById(R.id.tire_detail_sendServiceTicketButton)));
        PlacesJobsTest.tap(PlacesJobsTest.shownDialog().getWindow(), TripsJobsTest.withText(PlacesJobsTest.shownDialog().getWindow().getDecorView(), host.getString(R.string.tires_change_title_change)));
        PlacesJobsTest.tap(host, TripsJobsTest.dragIntoView(host.findViewById(R.id.btn_cancel_default_sp)));
        host.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        host.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        TripsJobsTest.closeShownDialogs(); // "no tyres chosen yet", where it shows
        tyres = host.findViewById(R.id.lvTires);
        assertTrue("the tyre list after Cancel and one back", tyres != null && tyres.isShown());
        PlacesJobsTest.tap(host, tyres.getChildAt(row).findViewById(R.id.iv_tire_edit_icon));
        // "Send request" by finger, then "change": the lead screen shows the tyre warning and Accept
        PlacesJobsTest.tap(host, TripsJobsTest.dragIntoView(host.findViewById(R.id.tire_detail_sendServiceTicketButton)));
        android.app.Dialog services = PlacesJobsTest.shownDialog();
        assertNotNull("no service type asked", services);
        PlacesJobsTest.tap(services.getWindow(), TripsJobsTest.withText(services.getWindow().getDecorView(), host.getString(R.string.tires_change_title_change)));
        List<String> lead = new ArrayList<>();
        StartApp.collectTexts(host.getCurrentNavFragment().requireView(), lead);
        assertTrue(lead.toString(), lead.containsAll(java.util.Arrays.asList(host.getString(R.string.tires_change_title_change),
                host.getString(R.string.btn_accept_default_sp))));
        List<String> told = PlacesJobsTest.acceptsTheLead(host, host.getString(R.string.appointment_success_dialog_title));
        assertTrue(told.toString(), told.contains(host.getString(R.string.appointment_success_dialog_message, "Autohaus Muster")));
        // the partner's appointments (Services, partner services) list it as tyres
        PlacesJobsTest.tap(host, host.getBottomNavigation().findViewById(R.id.services_overview));
        PlacesJobsTest.tap(host, TripsJobsTest.dragIntoView(host.findViewById(R.id.service_entry_partner_services)));
        PlacesJobsTest.tap(host, host.findViewById(R.id.serviceAndAppointmentStarter));
        DongleJobsTest.await("the appointment listed", () -> ((ListView) host.findViewById(R.id.date_inquiries)).getChildCount() > 0);
        assertTrue(texts(host).toString(), texts(host).contains(host.getString(R.string.appointment_reason_tire_rims)));
    }

    /**
     * In the bottom-bar host: a tyre made three months ago shows its age in months, in the plural, on its
     * detail screen.
     */
    @Test
    public void bottomBarTyreShowsItsAgeInMonths() throws Exception {
        PlacesJobsTest.vehicleWithPartner("TYRES-20");
        de.daldazo.avacar.model.car.Tire tyre = app.core.VehicleUtils.addToGarage(null, de.daldazo.avacar.model.car.Tire.TireType.SUMMER);
        java.util.Calendar made = java.util.Calendar.getInstance();
        made.add(java.util.Calendar.MONTH, -3);
        tyre.setManufacturingDate(made.getTimeInMillis());
        AvaCarDatabase.getInstance().getCarDao().updateTire(tyre);
        de.daldazo.weconnect.ui.MainActivity host = Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup().get();
        idle();
        Navigation.findNavController(host, R.id.main_bottom_nav_host_fragment).navigate(R.id.action_my_volkswagen_to_tireOverview);
        idle();
        TripsJobsTest.closeShownDialogs(); // "no tyres chosen yet", where it shows
        ListView tyres = host.findViewById(R.id.lvTires);
        tapTyre(host, tyres, tyre);
        String dot = ((de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText) host.findViewById(R.id.tire_detail_editText_manufacturingDate)).getText().toString();
        AvaCarDatabase.getInstance().getCarDao().deleteTire(tyre); // the class's other cases count the stored tyres
        assertTrue(dot, dot.endsWith(" 3 " + host.getString(R.string.months)));
    }

    /** The bottom-bar lead screen's edit icon opens the partner chooser. */
    @Test
    public void leadScreenEditOpensThePartnerChooser() throws Exception {
        PlacesJobsTest.vehicleWithPartner("EDIT-10");
        de.daldazo.weconnect.ui.MainActivity host = Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup().get();
        idle();
        Navigation.findNavController(host, R.id.main_bottom_nav_host_fragment).navigate(R.id.service_lead);
        idle();
        while (nextStarted() != null) { }
        PlacesJobsTest.tap(host, TripsJobsTest.dragIntoView(host.findViewById(R.id.ivEdit)));
        Intent chooser = nextStarted();
        assertNotNull("no partner chooser", chooser);
        assertEquals(de.daldazo.avacar.ui.service_partners.ServicePartnerActivity.class.getName(), chooser.getComponent().getClassName());
    }

    /** The bottom-bar lead screen, opened without a warning, comes back when the screen is turned. */
    @Test
    public void leadScreenWithoutWarningSurvivesATurn() throws Exception {
        PlacesJobsTest.vehicleWithPartner("TURN-10");
        org.robolectric.android.controller.ActivityController<de.daldazo.weconnect.ui.MainActivity> controller =
                Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
        idle();
        Navigation.findNavController(controller.get(), R.id.main_bottom_nav_host_fragment).navigate(R.id.service_lead);
        idle();
        controller.recreate();
        idle();
        assertNotNull("no lead screen after the turn", controller.get().findViewById(R.id.ivEdit));
    }

    /** A service-interval value from the dongle is stored on the current vehicle. */
    @Test
    public void serviceIntervalFromTheDongleIsStored() throws Exception {
        long id = currentVehicle().getId();
        TimestampedDataObject object = new TimestampedDataObject(UrlTranslationCache.getInstance().getUrlId("Service"));
        object.addElement(new UrlDataElement("Service", "NextServiceMilage", 1500.0, 4, 0, ""));
        VehicleDataHub.instance.onData(object);

        Vehicle stored = null;
        for (int i = 0; i < 200; i++) {
            stored = AvaCarDatabase.getInstance().getNotificationDao().findById(id);
            if (stored != null && stored.getOilChangeKilometer() == 1500.0) break;
            Thread.sleep(10);
        }
        assertEquals(1500.0, stored.getOilChangeKilometer(), 0.0);
    }

    /** A car that reports its next inspection and oil change in miles has them read back in kilometres. */
    @Test
    public void serviceDistancesInMilesAreReadInKilometres() {
        long id = currentVehicle().getId();
        // the hub hands the ESI values to the interval updater: both due in 1000 miles
        for (String service : new String[]{"Inspection", "Oil_change"}) {
            ServiceIntervalUpdater.INSTANCE.onDoubleValue(service + "_status_distance", 2.0);
            ServiceIntervalUpdater.INSTANCE.onDoubleValue(service + "_unit_of_distance", 1.0);
            ServiceIntervalUpdater.INSTANCE.onDoubleValue(service + "_distance", 1000.0);
        }
        Vehicle stored = AvaCarDatabase.getInstance().getNotificationDao().findById(id);
        assertEquals(1609, stored.getRemainingServiceDistance());
        assertEquals(1609.0, stored.getOilChangeDistanceLeft(), 0.0);
    }

    /** A backed-up vehicle with a fuel type this version doesn't know is read, and so is the vehicle after it. */
    @Test
    public void aVehicleOfAnUnknownFuelTypeIsRead() {
        @SuppressWarnings("unchecked")
        List<Vehicle> cars = ModelSerializer.forClass(Vehicle.class).parseList("[{\"vin\": \"TSTZZZ1KZAW000031\", \"vehicle\": {\"id\": 31, \"fuelType\": \"NEWER_FUEL\"}},"
                + " {\"vin\": \"TSTZZZ1KZAW000032\", \"vehicle\": {\"id\": 32, \"fuelType\": \"GASOLINE\"}}]");
        assertEquals(2, cars.size());
        assertEquals(Vehicle.FuelType.UNKNOWN, cars.get(0).getFuelType());
        assertEquals(Vehicle.FuelType.GASOLINE, cars.get(1).getFuelType());
    }

    /** The current vehicle can't be deleted from its detail; another vehicle can. */
    @Test
    public void onlyAnotherVehicleOffersDeletion() {
        Vehicle current = currentVehicle();
        Vehicle other = new Vehicle();
        other.setName("Other car");
        other.setId(AvaCarDatabase.getInstance().getNotificationDao().save(other));

        Intent forCurrent = new Intent(RuntimeEnvironment.getApplication(), VehicleProfileDetailActivity.class)
                .putExtra("DETAIL_VEHICLE_ID", current.getId());
        Activity currentDetail = Robolectric.buildActivity(VehicleProfileDetailActivity.class, forCurrent).setup().get();
        assertEquals(View.GONE, currentDetail.findViewById(R.id.vehicle_detail_delete_profile_btn).getVisibility());

        Intent forOther = new Intent(RuntimeEnvironment.getApplication(), VehicleProfileDetailActivity.class)
                .putExtra("DETAIL_VEHICLE_ID", other.getId());
        Activity otherDetail = Robolectric.buildActivity(VehicleProfileDetailActivity.class, forOther).setup().get();
        assertEquals(View.VISIBLE, otherDetail.findViewById(R.id.vehicle_detail_delete_profile_btn).getVisibility());
    }

    /** A vehicle's services, switched off from its detail's disclaimer with OK, show off and are stored off. */
    @Test
    public void servicesSwitchedOffFromTheDisclaimerAreStoredOff() {
        Vehicle vehicle = currentVehicle();
        vehicle.setServicesActivated(true);
        AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(vehicle);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleProfileDetailActivity.class)
                .putExtra("DETAIL_VEHICLE_ID", vehicle.getId());
        Activity detail = Robolectric.buildActivity(VehicleProfileDetailActivity.class, intent).setup().get();
        idle();
        android.widget.CompoundButton services = detail.findViewById(R.id.vehicle_detail_services_switch);
        assertTrue(services.isChecked());

        detail.findViewById(R.id.vehicle_detail_info_disclaimer).performClick();
        idle();
        confirmDialog();

        assertTrue(!services.isChecked());
        assertTrue(!AvaCarDatabase.getInstance().getNotificationDao().findById(vehicle.getId()).getServicesActivated());
    }

    /** A warning light's detail shows the warning's title and description. */
    @Test
    public void warningLightDetailShowsTheWarning() {
        Warning warning = new Warning();
        warning.setName("WN_oil");
        warning.setShortText(R.string.pre_heater);
        warning.setDescriptionRes(R.string.disclaimer_for_dfreeeze_content);
        warning.setTitleRes(R.string.pre_heater);
        warning.setIconRes(R.drawable.faq_servicepartner);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardIndicatorDetailActivity.class)
                .putExtra("DI_WARNING", warning);
        Activity activity = Robolectric.buildActivity(DashboardIndicatorDetailActivity.class, intent).setup().get();
        idle();

        List<String> shown = texts(activity);
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.pre_heater)));
        assertEquals(activity.getString(R.string.disclaimer_for_dfreeeze_content),
                ((TextView) activity.findViewById(R.id.warning_text_di)).getText().toString());
        assertEquals(activity.getString(R.string.contact_service_partner),
                ((TextView) activity.findViewById(R.id.contact_button_di)).getText().toString());
    }

    /** In the drawer host, the help section's first warning light with a service contact, tapped: its detail. */
    static Activity drawerWarningLight() {
        android.widget.GridView lights = TripsJobsTest.drawerSection(R.string.title_section_help).findViewById(R.id.assistance_alerts_listView_dbi);
        int position = 0;
        while (((app.core.WarningType) lights.getAdapter().getItem(position)).getService() != de.daldazo.avacar.data_processing.dashboardindicators.IndicatorCategory.SLI) {
            position++;
        }
        lights.performItemClick(null, position, position);
        idle();
        confirmDialog(); // the important note
        return Robolectric.buildActivity(DashboardIndicatorDetailActivity.class, nextStarted()).setup().get();
    }

    /** In the drawer host: a warning light's detail shows its text; its contact button reaches the service lead. */
    @Test
    public void drawerWarningLightContactReachesTheServiceLead() {
        Activity detail = drawerWarningLight();
        TextView contact = detail.findViewById(R.id.contact_button_di);
        assertEquals(detail.getString(R.string.contact_service_partner), contact.getText().toString());
        contact.performClick();
        Intent lead = nextStarted();
        assertEquals(de.daldazo.avacar.ui.service_lead.ServiceLeadActivity.class.getName(), lead.getComponent().getClassName());
        Warning carried = (Warning) lead.getSerializableExtra("warningSpReminder");
        assertTrue(texts(detail).toString(), texts(detail).contains(detail.getString(carried.getTitleRes())));
    }

    /** With two vehicles the partner-device screen shows its vehicle chooser's circles. */
    @Test
    public void partnerDeviceScreenShowsTheVehicleCircles() {
        currentVehicle();
        Vehicle second = new Vehicle();
        second.setName("Second car");
        AvaCarDatabase.getInstance().getNotificationDao().save(second);

        Activity activity = Robolectric.buildActivity(PartnerDeviceSettingsActivity.class).setup().get();
        idle();
        androidx.recyclerview.widget.RecyclerView chooser = activity.findViewById(R.id.vehicle_chooser);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        assertTrue(chooser.getChildCount() >= 2);
        assertNotNull(((android.widget.ImageView) chooser.getChildAt(1).findViewById(R.id.my_volkswagen_photo)).getDrawable());
    }

    /** The e-car settings show their rows' labels and open the privacy text. */
    @Test
    public void eCarSettingsOpenThePrivacyText() {
        Vehicle vehicle = currentVehicle();
        vehicle.setVin("WVWZZZ1KZAW000001");
        AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(vehicle);
        ActiveVehicleManager.instance.refreshVehicles();

        Activity activity = Robolectric.buildActivity(EgolfSettingsActivity.class).setup().get();
        idle();
        List<String> shown = texts(activity);
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.my_car_measurements))
                && shown.contains(activity.getString(R.string.vw_lawfull_datenschutzbedingung)));
        activity.findViewById(R.id.setting_item_egolf_privacy).performClick();
        idle();

        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(LawfulActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The user drags the screen up until the view shows whole (at most ten drags); returns the view. */
    private static <T extends View> T dragIntoView(T view) {
        View screen = view;
        while (!(screen instanceof android.widget.ScrollView) && screen.getParent() instanceof View) {
            screen = (View) screen.getParent();
        }
        android.graphics.Rect shown = new android.graphics.Rect();
        for (int drag = 0; drag < 10 && !(view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight()); drag++) {
            long down = android.os.SystemClock.uptimeMillis();
            float x = screen.getWidth() / 2f;
            float from = screen.getHeight() * 0.75f;
            float to = screen.getHeight() * 0.25f;
            screen.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
            for (int move = 1; move <= 10; move++) {
                screen.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + move * 50, android.view.MotionEvent.ACTION_MOVE, x, from + (to - from) * move / 10, 0));
            }
            screen.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 1000, android.view.MotionEvent.ACTION_UP, x, to, 0));
            idle();
        }
        assertTrue(view.getResources().getResourceEntryName(view.getId()) + " shows " + shown + " of " + view.getHeight() + " px",
                view.getHeight() > 0 && view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
        return view;
    }

    /** Whether the screen shows its "please wait" dialog. */
    private static boolean waiting() {
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (shown instanceof android.app.ProgressDialog && shown.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The heater overview's warning before a command, answered OK; then the user waits while it is sent. */
    private static void confirmHeaterWarning(Activity overview) throws Exception {
        idle();
        android.app.Dialog warning = PlacesJobsTest.shownDialog();
        assertTrue(texts(warning).toString(), texts(warning).contains(overview.getString(R.string.dfreeeze_warning)));
        warning.findViewById(R.id.sp_ok_button).performClick();
        DongleJobsTest.await("the command sent", () -> !waiting());
        idle();
    }

    /** A finger's tap on the view at (x, y) in its own coordinates. */
    private static void tap(View view, float x, float y) {
        long down = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The heater's last messages are read whole when one of them has fewer than four words. */
    @Test
    public void heaterMessagesAreReadPastAShortMessage() {
        String json = "{\"data\":[{\"scope\":\"FEEDBACK_STATUS\",\"message\":\"Heizung aus\",\"created\":\"2024-03-01 08:00:00\"},"
                + "{\"scope\":\"FEEDBACK_STATUS\",\"message\":\"Modus Heizen Restzeit 30 min bei 21.5C\",\"created\":\"2024-03-01 08:05:00\"}]}";
        ItemList messages = new com.google.gson.GsonBuilder().registerTypeAdapter(ItemList.class, new app.core.FeedbackDeserializer())
                .create().fromJson(json, ItemList.class);
        assertEquals(2, messages.getItems().size());
    }

    /**
     * The heater row of the drawer's vehicle section opens the onboarding, which signs in at the heater
     * cloud with what the user typed (a wrong password shows the error dialog) and keeps the credentials; the overview it
     * opens shows runtime, mode and departure time on screen, and the values the user sets there reach the
     * heater.
     */
    @Test
    public void heaterOnboardingSignsInAtTheHeaterCloud() throws Exception {
        // The credential store's key-pair alias in this tree is a placeholder that is no valid X.500 name,
        // so the pair can't be generated here; the test keystore holds one under that alias, and the
        // store is initialised again as the app does at start.
        TestAndroidKeyStore.holdKeyPair("<CREDENTIAL_CIPHER_KEY>");
        CredentialStore.getInstance().init(RuntimeEnvironment.getApplication());
        // The screens last paused with the current vehicle (earlier tests of this class change its VIN with no
        // screen paused; a VIN that differs from the last paused screen's restarts each screen after 3 s).
        app.core.PreferenceStore.INSTANCE.setString("last_vin", currentVehicle().getVin());
        // the user's account at the heater cloud, with the car linked to it
        app.core.HeaterCloudStandIn.get().addAccount("driver@example.com", "secret");
        app.core.HeaterCloudStandIn.get().addCar("driver@example.com", "Estate", "1");
        List<Integer> logins = new CopyOnWriteArrayList<>();
        HeaterListener recorder = new HeaterListener() {
            @Override public void onCallFailure(String carId, HeaterCommand command, Throwable throwable) { logins.add(-1); }
            @Override public void onLoginReady(ApiResponse<ResponseBody> response) { logins.add(response.code()); }
            @Override public void onGetCarsReady(ApiResponse<ItemListWrapper> response) { }
            @Override public void onGetStatusReady(String carId, ApiResponse<ResponseBody> response) { }
            @Override public void onProgramHeaterReady(String carId, ApiResponse<ResponseBody> response) { }
            @Override public void onCancelProgramReady(String carId, ApiResponse<ResponseBody> response) { }
            @Override public void onStartHeaterReady(String carId, ApiResponse<ResponseBody> response) { }
            @Override public void onGetLastScheduleReady(String carId, ApiResponse<ScheduleResponse> response) { }
            @Override public void onGetLastMessagesReady(String carId, ApiResponse<ItemList> response) { }
        };
        // Heard before the login screen, which registers itself when it resumes.
        HeaterManager.getInstance(RuntimeEnvironment.getApplication()).addListener(recorder);
        try {
            TripsJobsTest.drawerSection(R.string.title_section_MyVolskwagen).findViewById(R.id.main_vehicle_layout_dfreeze).performClick();
            Intent onboarding = nextStarted();
            assertEquals(DFOnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(DFOnboardingActivity.class, onboarding).setup().get();
            idle();
            activity.findViewById(R.id.dfreeeze_onboarding_question_btn_positive).performClick();
            idle();
            activity.findViewById(R.id.dfreeeze_onboarding_signin_btn).performClick();
            idle();
            confirmDialog(); // disclaimer
            activity.findViewById(R.id.dfreeeze_onboarding_signin_btn).performClick();
            idle();
            View email = activity.findViewById(R.id.dfreeeze_login_email_layout);
            View password = activity.findViewById(R.id.dfreeeze_login_password_layout);
            ((EditText) email.findViewById(R.id.layoutAdditionalDataEditText)).setText(" driver@example.com ");
            ((EditText) password.findViewById(R.id.layoutAdditionalDataEditText)).setText("wrong");
            activity.findViewById(R.id.dfreeeze_login_continue_btn).performClick(); // wrong password: refused
            DongleJobsTest.await("sign-in refused", () -> logins.size() == 1);
            idle();
            assertTrue(texts(PlacesJobsTest.shownDialog()).contains(activity.getString(R.string.login_failure)));
            confirmDialog(); // the next dialog waits until this one is closed
            ((EditText) password.findViewById(R.id.layoutAdditionalDataEditText)).setText("secret");
            activity.findViewById(R.id.dfreeeze_login_continue_btn).performClick();
            DongleJobsTest.await("signed in", () -> logins.size() == 2);
            idle();

            assertEquals("[403, 200]", logins.toString());
            assertTrue(texts(PlacesJobsTest.shownDialog()).contains(activity.getString(R.string.logged_in)));
            assertEquals("driver@example.com", CredentialStore.getInstance().load().getUsername());
            assertEquals("secret", CredentialStore.getInstance().load().getPassword());

            // The heater overview, which the logged-in dialog opens, loads the account's car.
            confirmDialog();
            Intent opened = nextStarted();
            assertEquals(DFOverviewActivity.class.getName(), opened.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<DFOverviewActivity> shownOverview =
                    Robolectric.buildActivity(DFOverviewActivity.class, opened).setup();
            Activity overview = shownOverview.get();
            android.widget.Spinner cars = overview.findViewById(R.id.layout_vehicleSelect).findViewById(R.id.layoutAdditionalDataSpinner);
            DongleJobsTest.await("the account's car", () -> "Estate".equals(String.valueOf(cars.getSelectedItem())) && !waiting());
            idle();

            // runtime: a tap on the runtime bar's eighth step from the left sets 45 minutes
            android.widget.SeekBar runtime = dragIntoView(overview.findViewById(R.id.bubbleSeekbar));
            float step = (runtime.getWidth() - runtime.getPaddingLeft() - runtime.getPaddingRight()) / (float) runtime.getMax();
            tap(runtime, runtime.getPaddingLeft() + 8 * step, runtime.getHeight() / 2f);
            String minutes = overview.getString(R.string.dfreeeze_runtime) + ": 45 " + overview.getString(R.string.minutes);
            assertEquals(minutes, ((TextView) overview.findViewById(R.id.tv_seekbar_header)).getText().toString());
            // mode: heating, picked from the mode field's list
            android.widget.Spinner mode = dragIntoView(overview.findViewById(R.id.control_mode)).findViewById(R.id.layoutAdditionalDataSpinner);
            mode.performClick();
            idle();
            ListView modes = ((androidx.appcompat.widget.ListPopupWindow) org.robolectric.util.ReflectionHelpers.getField(mode, "mPopup")).getListView();
            modes.performItemClick(modes.getAdapter().getView(1, null, modes), 1, 1);
            idle();
            assertEquals(overview.getString(R.string.dfreeeze_op_heat), mode.getSelectedItem());
            // the heater on with them: it asks first
            ((View) overview.findViewById(R.id.control_switch).findViewById(R.id.layoutAdditionalSwitch)).performClick();
            confirmHeaterWarning(overview);
            // departure time: the row's time picker, 06:45
            dragIntoView(overview.findViewById(R.id.planning_departure_time)).performClick();
            idle();
            android.app.TimePickerDialog picker = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            picker.updateTime(6, 45);
            picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            java.util.Calendar departure = java.util.Calendar.getInstance();
            departure.set(java.util.Calendar.HOUR_OF_DAY, 6);
            departure.set(java.util.Calendar.MINUTE, 45);
            String time = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(departure.getTime());
            TextView departureText = overview.findViewById(R.id.planning_departure_time).findViewById(R.id.layoutAdditionalTextView);
            assertTrue(departureText.getText().toString(), departureText.getText().toString().endsWith(", " + time));
            // programming on: it asks first
            ((View) overview.findViewById(R.id.planning_switch).findViewById(R.id.layoutAdditionalSwitch)).performClick();
            confirmHeaterWarning(overview);
            assertEquals(overview.getString(R.string.dfreeeze_programming_active),
                    ((TextView) overview.findViewById(R.id.planning_switch).findViewById(R.id.tv_switch_header)).getText().toString());

            // Left and opened again later, the overview shows the heater as the cloud now has it.
            shownOverview.pause().stop().destroy();
            Activity again = Robolectric.buildActivity(DFOverviewActivity.class, opened).setup().get();
            TextView runtimeText = again.findViewById(R.id.tv_seekbar_header);
            android.widget.Spinner modeAgain = again.findViewById(R.id.control_mode).findViewById(R.id.layoutAdditionalDataSpinner);
            TextView departureAgain = again.findViewById(R.id.planning_departure_time).findViewById(R.id.layoutAdditionalTextView);
            DongleJobsTest.await("the heater's state", () -> minutes.contentEquals(runtimeText.getText())
                    && overview.getString(R.string.dfreeeze_op_heat).equals(modeAgain.getSelectedItem())
                    && departureAgain.getText().toString().endsWith(time));
        } finally {
            HeaterManager.getInstance(RuntimeEnvironment.getApplication()).removeListener(recorder);
        }
    }
}
