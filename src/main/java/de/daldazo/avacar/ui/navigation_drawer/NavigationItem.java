/*
 * Defines the navigation drawer's entries. Each constant bundles a title resource, an icon
 * resource, a tier, the fragment class it opens, the action taken on selection and an optional
 * feature gate. Most service entries read their tier from MenuAccessConfig while the enum is
 * initialised. A static block then changes shared mutable fields: the home icon inside a date
 * window, and the service partner title when a feature's conditions fail. Lookup goes by title
 * resource id, visibility needs both a fragment class and a passing feature, and getDestinationRes
 * maps entries onto bottom-bar graph destinations.
 */
package de.daldazo.avacar.ui.navigation_drawer;

import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.ui.PartnerAppFragment;
import de.daldazo.avacar.ui.lawfull.LegalFragment;
import de.daldazo.avacar.ui.SkodaOtherAppsFragment;
import de.daldazo.avacar.ui.protection.ProtectionStartFragment;
import de.daldazo.avacar.ui.refuelling_stops.RefuelOverviewFragment;
import de.daldazo.avacar.ui.service_partners.ServicePartnersFragment;
import de.daldazo.avacar.ui.settings.SettingsFragment;
import de.daldazo.avacar.ui.trips.TripOverviewListFragment;
import de.daldazo.vwconnect.R;

import app.core.HomeFragment2;
import app.core.SosFragment;
import de.daldazo.avacar.ui.parking.ParkingFragment;
import app.core.DateUtils;
import app.core.MenuAccessConfig;

public enum NavigationItem {
    /**
     * CONNECTION and LOGIN have no fragment class, and neither do DEMO, TEST, TESTDATA and
     * SMOOTH_DRIVE_CONFIG, so isAvailable is false for all of them whatever their feature.
     */
    CONNECTION(R.string.title_section_Connect, R.drawable.menu_disconnected, Type.CONNECT, null, Action.CONNECT_ACTION, null),
    HOMESCREEN(R.string.app_name_home, R.drawable.menu_home, Type.REGULAR, HomeFragment2.class, Action.HOME, null),
    /**
     * The tier is fetched from MenuAccessConfig once, while the enum constants are built. It is
     * then kept in the field, so later changes to that config do not reach these entries.
     */
    MYVOLKSWAGEN(R.string.title_section_MyVolskwagen, R.drawable.menu_myvw, MenuAccessConfig.getInstance().getMenuType("MENU_MY_VW"), de.daldazo.avacar.ui.vehicle_management.MyVolkswagenFragment.class, Action.FRAGMENT, null),
    TRIPS(R.string.title_section_Fahrten, R.drawable.menu_trips, MenuAccessConfig.getInstance().getMenuType("MENU_TRIPS"), TripOverviewListFragment.class, Action.FRAGMENT, null),
    STATISTICS(R.string.title_section_statistic, R.drawable.menu_statistics, MenuAccessConfig.getInstance().getMenuType("STATISTICS"), de.daldazo.avacar.ui.statistics.StatisticsOverviewFragment.class, Action.FRAGMENT, null),
    CHALLENGES(R.string.title_section_MeineChallenges, R.drawable.menu_challenges, MenuAccessConfig.getInstance().getMenuType("MENU_CHALLENGES"), de.daldazo.avacar.ui.challenges.ChallengeCategoryOverviewFragment.class, Action.FRAGMENT, null),
    SERVICE_PARTNER(R.string.title_section_ServicePartnerAndAppointment, R.drawable.menu_service_partner, MenuAccessConfig.getInstance().getMenuType("MENU_SERVICE_PARTNER"), ServicePartnersFragment.class, Action.FRAGMENT, null),
    PARKING(R.string.title_section_Parkplatz, R.drawable.menu_location, MenuAccessConfig.getInstance().getMenuType("MENU_PARKING"), ParkingFragment.class, Action.FRAGMENT, null),
    REFUEL(R.string.title_section_Tankstelle, R.drawable.menu_fuel, MenuAccessConfig.getInstance().getMenuType("MENU_REFUEL_STOPS"), RefuelOverviewFragment.class, Action.FRAGMENT, null),
    SOS(R.string.title_section_help, R.drawable.menu_sos, MenuAccessConfig.getInstance().getMenuType("MENU_EMERGENCY"), SosFragment.class, Action.FRAGMENT, null),
    PROTECTION(R.string.title_section_protection, R.drawable.menu_insurance, MenuAccessConfig.getInstance().getMenuType("PROTECTION"), ProtectionStartFragment.class, Action.FRAGMENT, Feature.AROUND_THE_CAR),
    VOLKSWAGENIM(R.string.title_section_volkswagenim, R.drawable.menu_vwnim, MenuAccessConfig.getInstance().getMenuType("VOLKSWAGENIM"), PartnerAppFragment.class, Action.FRAGMENT, Feature.VOLKSWAGENIM),
    SKODA_OTHER_APPS(R.string.other_apps, 0, Type.SMALL, SkodaOtherAppsFragment.class, Action.FRAGMENT, Feature.OTHER_APPS),
    SUPPORT(R.string.support_title, 0, Type.SMALL, de.daldazo.avacar.ui.support.FAQFragment.class, Action.FRAGMENT, null),
    SETTINGS(R.string.title_section_Einstellungen, 0, Type.SMALL, SettingsFragment.class, Action.FRAGMENT, null),
    LEGALS(R.string.title_section_Rechtliches, 0, Type.SMALL, LegalFragment.class, Action.FRAGMENT, null),
    DEMO(R.string.demo_functions, 0, Type.SMALL, null, Action.FRAGMENT, null),
    TEST(R.string.test, 0, Type.SMALL, null, Action.FRAGMENT, null),
    TESTDATA(R.string.test_data, 0, Type.SMALL, null, Action.FRAGMENT, null),
    SMOOTH_DRIVE_CONFIG(R.string.smooth_drive_configuration, 0, Type.SMALL, null, Action.FRAGMENT, null),
    LOGIN(R.string.title_section_login, R.drawable.menu_login, Type.REGULAR, null, Action.PROFILE_CONNECT, null);

    /**
     * These fields are not final. Enum constants are single shared instances, so a setter call
     * changes the entry for every reader in the process.
     */
    private int titleResId;
    private int iconResId;
    private Type tier;
    private Feature feature;
    private Action target;
    private Class<?> fragmentClass;

    /**
     * Runs after every constant has been constructed, so it can overwrite their fields before any
     * caller sees the enum.
     */
    static
    {
        if(isChristmasPeriod())
            applyChristmasIcon();

        // When the feature's conditions fail, SERVICE_PARTNER gets a different title id.
        // fromTitleResId only finds it by that new id; the old id falls back to HOMESCREEN.
        if(!Feature.MARTEN_SERVICE_APPOINMENT.checkConditions())
        {
            SERVICE_PARTNER.setTitleResId(R.string.title_section_ServicePartner);
        }
    }

    /**
     * Scans the constants in declaration order and returns the first whose current title id
     * matches, so a shared id would resolve to the earlier entry. An unknown id gives HOMESCREEN,
     * never null.
     */
    public static NavigationItem fromTitleResId(final int titleResId) {
        for (final NavigationItem item : values()) {
            if (item.titleResId == titleResId) {
                return item;
            }
        }
        return HOMESCREEN;
    }

    private static boolean isChristmasPeriod() {
        // Both bounds are parsed on each call. The comparisons are strict, so a time exactly on
        // either bound counts as outside the window.
        final long startChristmasSeason = DateUtils.parseCompactDateTimeMillis("23.12.2018, 00:01");
        final long endChristmasSeason = DateUtils.parseCompactDateTimeMillis("27.12.2018, 23:59");
        final long now = System.currentTimeMillis();
        return startChristmasSeason < now && endChristmasSeason > now;
    }

    private static void applyChristmasIcon() {
        HOMESCREEN.setIconResId(R.drawable.weihnachtsmann);
    }

    NavigationItem(final int titleResId, final int iconResId, final Type tier,
                         final Class<?> fragmentClass, Action target, final Feature feature) {
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.tier = tier;
        this.target = target;
        this.fragmentClass = fragmentClass;
        this.feature = feature;
    }

    public int getTitleResId()
    {
        return titleResId;
    }

    public void setTitleResId(int titleResId)
    {
        this.titleResId = titleResId;
    }

    public int getIconResId()
    {
        return iconResId;
    }

    public void setIconResId(int iconResId)
    {
        this.iconResId = iconResId;
    }

    public Type getTier() {
        return tier;
    }

    public Action getTarget() {
        return target;
    }

    // Number of available items up to and including this one.
    public int countVisibleUpTo() {
        int visibleCount = 0;
        for (int i = 0; i <= this.ordinal(); i++) {
            if (values()[i].isAvailable()) {
                visibleCount++;
            }
        }
        return visibleCount;
    }

    boolean isAvailable()
    {
        // A null feature means the entry has no gate. Otherwise the feature's conditions are
        // checked again on every call, so the result can change at runtime.
        return this.fragmentClass != null
                && (this.feature == null || this.feature.checkConditions());
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    // Callers read these members under the following names as well.
    public static NavigationItem fromTitle(final int titleResId) {
        return fromTitleResId(titleResId);
    }

    public int getTitleRes() {
        return titleResId;
    }

    public int getIconRes() {
        return iconResId;
    }

    public Type getType() {
        return tier;
    }

    public Action getAction() {
        return target;
    }

    public Type getAccess() {
        return tier;
    }

    /**
     * Destination of this entry in the bottom-bar graph (services tab); 0 for entries the graph
     * does not hold.
     */
    public int getDestinationRes() {
        // Entries without a case here, for example PARKING, SETTINGS or LOGIN, fall to the default
        // and return 0.
        switch (this) {
            case HOMESCREEN: return R.id.main_homescreen;
            case MYVOLKSWAGEN: return R.id.Service_my_volkswagen;
            case TRIPS: return R.id.services_trips_new;
            case STATISTICS: return R.id.Service_statistics;
            case CHALLENGES: return R.id.challenges;
            case SERVICE_PARTNER: return R.id.services_service_partner;
            case REFUEL: return R.id.services_refuel;
            case SOS: return R.id.services_sos;
            case PROTECTION: return R.id.services_nav_protection;
            case TEST: return R.id.services_test;
            case TESTDATA: return R.id.services_test_data;
            default: return 0;
        }
    }

    public int getDestinationId() {
        return getDestinationRes();
    }

    public void setTitleRes(int titleResId) {
        setTitleResId(titleResId);
    }

    public void setIconRes(int iconResId) {
        setIconResId(iconResId);
    }

    /**
     * Called by the drawer when the user picks this item; the section keeps no state of its own.
     */
    public void onSelected() {
    }

    /**
     * The action picks how a selection is handled: HOME and FRAGMENT entries name a screen, while
     * the two connect actions belong to entries that have no fragment class.
     */
    public enum Action {HOME, FRAGMENT, CONNECT_ACTION, PROFILE_CONNECT }

    public enum Type {AVA_CAR, REGULAR, FREEMIUM, SMALL, CONNECT}
}
