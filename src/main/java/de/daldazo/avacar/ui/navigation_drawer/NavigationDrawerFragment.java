/*
 * Hosts the navigation drawer. onCreate builds a static menu list, onCreateView shows it through
 * NavigationDrawerAdapter, and setupDrawer attaches the DrawerLayout and toolbar toggle. Clicks
 * and programmatic selections go through selectItem, which records the checked position for
 * ordinary entries and updates MainActivity. navigateTo then closes the drawer after a short delay
 * and informs every registered DrawerListener. Connection, login and freemium updates enter
 * through public methods that use runOnUiThread before touching views or the adapter. The selected
 * position is kept across recreation through the saved instance state.
 */
package de.daldazo.avacar.ui.navigation_drawer;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.ConnectionState;
import de.daldazo.avacar.connectivity.bluetooth.BaseBluetoothReceiver;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.AuthManager;
import app.core.AuthenticationManager;
import app.core.CarConnectionManager;
import app.core.FreemiumManager;
import app.core.PreferenceStore;

public class NavigationDrawerFragment extends Fragment implements FreemiumManager.FreemiumListener
{
    /**
     * Static, so it is shared by every instance and by indexOfMenuEntry; it is rebuilt on each
     * onCreate, and updateConnectionItem relies on CONNECTION being at index 0.
     */
    private static List<NavigationItem> menuItems;
    private ViewGroup rootView;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView listView;
    private View fragmentContainer;
    private NavigationDrawerAdapter adapter;
    /**
     * Synchronized list; the notify methods iterate over a copy, so a listener can add or remove
     * listeners from inside its callback.
     */
    private List<NavigationDrawerFragment.DrawerListener> listeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set when onCreate receives saved state; it stops setupDrawer from opening the drawer
     * automatically after recreation.
     */
    private boolean savedStateRestored;
    /**
     * Persisted under "navigation_drawer_learned"; once the drawer has been opened, setupDrawer no
     * longer opens it on start.
     */
    private boolean drawerLearned;
    /**
     * Default 1 is HOMESCREEN, given the order in which onCreate fills menuItems.
     */
    private int selectedPosition = 1;
    private boolean selectInitialItem = true;
    private NavigationItem loginItem;
    /**
     * The login entry is a separate view outside the ListView, shown or hidden by
     * updateLoginVisibility.
     */
    private View loginView;
    private Handler handler;

    private void closeDrawerContainer()
    {
        if (drawerLayout != null && fragmentContainer != null)
        {
            drawerLayout.closeDrawer(fragmentContainer);
        }
    }

    /**
     * Only called when background sync is supported; it appends at most one entry, for Turkey or
     * Germany, before SUPPORT.
     */
    private void addCountrySpecificItems()
    {
        Country country = AvaCarApp.getChosenCountry();
        switch (country)
        {
            case Turkey:
                menuItems.add(NavigationItem.VOLKSWAGENIM);
                break;
            case Germany:
                menuItems.add(NavigationItem.PROTECTION);
                break;
            default:
                break;
        }
    }

    private void updateLoginVisibility()
    {
        if (loginItem != null)
        {
            AuthManager authManager = AvaCarApp.getInstance().getDataStore();

            // && binds tighter than ||, so the login row shows when not authorized, or whenever
            // the manager is an AuthenticationManager holding a valid refresh token, whatever the
            // authorization state.
            if (!authManager.isAuthorized() || authManager instanceof AuthenticationManager && ((AuthenticationManager)authManager).hasValidRefreshToken())
            {
                loginView.setVisibility(View.VISIBLE);
            }
            else
            {
                loginView.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
        }
    }

    private void refreshAdapter()
    {
        adapter.notifyDataSetChanged();
    }

    private void addSkodaOtherApps()
    {
        menuItems.add(NavigationItem.SKODA_OTHER_APPS);
    }

    private void navigateTo(NavigationItem pItem)
    {
        if (drawerLayout != null && isDrawerOpen())
        {
            // The close is delayed by 200 ms, while listeners below are told at once, so they
            // react before the drawer finishes closing.
            handler.postDelayed(() -> closeDrawerContainer(), 200);
        }

        notifyItemSelected(pItem);
    }

    /**
     * Mutates the shared CONNECTION constant in place. For example, VIN_FAILURE gives the
     * disconnected icon and the Connect title, and any unlisted state gives "connecting".
     */
    private void updateConnectionItem()
    {
        ConnectionState state = CarConnectionManager.instance.getConnectionState();
        NavigationItem connect = menuItems.get(0);

        switch (state)
        {
            case BLUETOOTH_OK_DONGLE_OK:
                connect.setIconRes(R.drawable.menu_connected);
                connect.setTitleRes(R.string.status_connected);
                break;
            case NOT_STARTED:
            case AUTHORIZATION_FAILURE:
            case VIN_FAILURE:
                connect.setIconRes(R.drawable.menu_disconnected);
                connect.setTitleRes(R.string.title_section_Connect);
                break;
            default:
                connect.setIconRes(R.drawable.menu_disconnected);
                connect.setTitleRes(R.string.menu_status_connecting);
                break;
        }

        // A ready Bluetooth adapter overrides every state above, including connected, with the
        // connecting icon and title.
        if (BaseBluetoothReceiver.isBluetoothReady())
        {
            connect.setIconRes(R.drawable.menu_disconnected);
            connect.setTitleRes(R.string.menu_status_connecting);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search on each item's current title resource. Titles are mutable (the connection item
     * and SERVICE_PARTNER change them), so the match uses today's title. A miss returns size(),
     * which getItemAt maps to index 1. Relies on onCreate having built the list.
     */
    public static int indexOfMenuEntry(int pRes)
    {
        for (int i = 0; i < menuItems.size(); i++)
        {
            if (menuItems.get(i).getTitleRes() == pRes)
            {
                return i;
            }
        }

        return menuItems.size();
    }

    private void syncDrawerToggle()
    {
        drawerToggle.syncState();
    }

    private void onLoginClicked(View pView)
    {
        navigateTo(loginItem);
    }

    private void onListItemClick(AdapterView pAdapterView, View pView, int pPosition, long pId)
    {
        NavigationItem item = (NavigationItem)listView.getAdapter().getItem(pPosition);
        // The connection row is never left in the selected state, since choosing it does not
        // change the checked position.
        pView.setSelected(item != NavigationItem.CONNECTION);
        selectItem(item, pPosition);
    }

    public synchronized void notifyDrawerVisibility(boolean pShown)
    {
        for (NavigationDrawerFragment.DrawerListener listener : new ArrayList<>(listeners))
        {
            listener.onDrawerVisibilityChanged(pShown);
        }
    }

    /**
     * Posts the refresh to the UI thread and does nothing when the fragment has no activity.
     */
    @Override
    public void onFreemiumChanged(boolean pStatus)
    {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> refreshAdapter());
        }
    }

    public View findViewInDrawer(int pId)
    {
        if (rootView != null) { return rootView.findViewById(pId); }
        else { return null; }
    }

    public void selectLoginItem()
    {
        navigateTo(loginItem);
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    /**
     * An index past the end falls back to HOMESCREEN: with 14 entries, getItemAt(20) returns the
     * item at index 1.
     */
    public NavigationItem getItemAt(int pIndex)
    {
        if (pIndex >= menuItems.size())
        {
            pIndex = 1;      // if out of bounds -> navigate to homescreen
        }

        return menuItems.get(pIndex);
    }

    public void setupDrawer(int pFragmentId, DrawerLayout pDrawerLayout, Toolbar pToolbar)
    {
        fragmentContainer = getActivity().findViewById(pFragmentId);
        drawerLayout = pDrawerLayout;
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, pToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        {
            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is removed, when getActivity()
                // would be null.
                if (!NavigationDrawerFragment.this.isAdded()) { return; }
                notifyDrawerVisibility(false);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) { return; }

                // The first opening marks the drawer as learned and persists it, which suppresses
                // the automatic opening in later setupDrawer calls.
                if (!drawerLearned)
                {
                    drawerLearned = true;
                    PreferenceStore.INSTANCE.setBoolean("navigation_drawer_learned", drawerLearned);
                }

                notifyDrawerVisibility(true);
                getActivity().invalidateOptionsMenu();
                // Hides the soft keyboard of whatever view has focus, so it does not cover the
                // opened drawer.
                InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                View currentFocus = getActivity().getCurrentFocus();
                if (currentFocus != null)
                {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        };
        // First launch only: opens the drawer unless the user has already opened it or the
        // fragment was recreated from saved state.
        if (!drawerLearned && !savedStateRestored && fragmentContainer != null)
        {
            drawerLayout.openDrawer(fragmentContainer);
        }

        // Posted so the toggle's indicator syncs after the drawer layout has finished its pending
        // layout and state restore.
        drawerLayout.post(() -> syncDrawerToggle());
        drawerLayout.setDrawerListener(drawerToggle);
        if (listView != null)
        {
            listView.smoothScrollToPosition(0);
        }
    }

    public void onLoginStateChanged()
    {
        if (getActivity() == null)
        {
            return;
        }
        getActivity().runOnUiThread(() -> updateLoginVisibility());
    }

    /**
     * Every item gets onSelected first. CONNECTION and LOGIN are actions, so they neither change
     * selectedPosition nor update MainActivity's drawer position.
     */
    public void selectItem(NavigationItem pItem, int pPosition)
    {
        if (pItem != null)
        {
            pItem.onSelected();
        }

        if (pItem != NavigationItem.CONNECTION && pItem != NavigationItem.LOGIN)
        {
            selectedPosition = pPosition;
            if (getActivity() instanceof MainActivity)
            {
                MainActivity activity = (MainActivity) getActivity();
                activity.setDrawerPosition(pPosition);

                // OPEN_OUTSIDE_DRAWER is consumed once by resetting it to false. Only when it was
                // not set does choosing SERVICE_PARTNER clear spContactActive.
                if (activity.getIntent().getBooleanExtra("OPEN_OUTSIDE_DRAWER", false))
                {
                    activity.getIntent().putExtra("OPEN_OUTSIDE_DRAWER", false);
                }
                else if (pItem == NavigationItem.SERVICE_PARTNER)
                {
                    activity.getIntent().putExtra("spContactActive", false);
                }
            }
        }

        if (listView != null)
        {
            // For CONNECTION or LOGIN the previous row stays checked: after TRIPS at 3, tapping
            // the connection entry at 0 keeps row 3 checked.
            listView.setItemChecked((pItem == NavigationItem.CONNECTION || pItem == NavigationItem.LOGIN) ? selectedPosition : pPosition, true);
        }

        // LOGIN is routed through loginItem, which onCreate sets to NavigationItem.LOGIN.
        navigateTo((pItem == NavigationItem.LOGIN) ? loginItem : pItem);
    }

    public void closeDrawer()
    {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            drawerLayout.closeDrawers();
        }
    }

    public synchronized void notifyItemSelected(NavigationItem pItem)
    {
        for (NavigationDrawerFragment.DrawerListener listener : new ArrayList<NavigationDrawerFragment.DrawerListener>(listeners))
        {
            listener.onItemSelected(pItem);
        }
    }

    public void refreshConnectionItem()
    {
        if (getActivity() == null)
        {
            return;
        }

        getActivity().runOnUiThread(() -> updateConnectionItem());
    }

    public boolean isDrawerOpen()
    {
        return !(drawerLayout == null) && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Goes through getItemAt, so an out-of-range position selects the HOMESCREEN item.
     */
    public void selectPosition(int pPosition)
    {
        selectItem(getItemAt(pPosition), pPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created in onCreate on the UI thread, so the delayed drawer close in navigateTo runs
        // there.
        handler = new Handler();
        drawerLearned = PreferenceStore.INSTANCE.getBoolean("navigation_drawer_learned");
        if (savedInstanceState != null)
        {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            savedStateRestored = true;
        }

        // The insertion order fixes the indices that saved positions refer to: 0 CONNECTION, 1
        // HOMESCREEN, then the remaining entries, ending with LEGALS.
        menuItems = new ArrayList<>();
        menuItems.add(NavigationItem.CONNECTION);
        menuItems.add(NavigationItem.HOMESCREEN);
        menuItems.add(NavigationItem.MYVOLKSWAGEN);
        menuItems.add(NavigationItem.TRIPS);
        menuItems.add(NavigationItem.STATISTICS);
        menuItems.add(NavigationItem.CHALLENGES);
        menuItems.add(NavigationItem.SERVICE_PARTNER);
        menuItems.add(NavigationItem.PARKING);
        menuItems.add(NavigationItem.REFUEL);
        menuItems.add(NavigationItem.SOS);

        if (!Feature.SLI.checkConditions())
        {
            // Changes the title on the shared SERVICE_PARTNER constant when the SLI feature
            // conditions do not hold, which also affects indexOfMenuEntry lookups.
            NavigationItem.SERVICE_PARTNER.setTitleRes(R.string.title_section_ServicePartner);
        }

        if (AvaCarApp.supportsBackgroundSync())
        {
            addCountrySpecificItems();
        }

        menuItems.add(NavigationItem.SUPPORT);
        menuItems.add(NavigationItem.SETTINGS);

        if (AvaCarApp.isBetaBuild())
        {
            addSkodaOtherApps();
        }

        menuItems.add(NavigationItem.LEGALS);
        loginItem = NavigationItem.LOGIN;
        if (selectInitialItem)
        {
            // Runs before onCreateView, so listView and drawerLayout are still null. Only
            // onSelected, the MainActivity update and listener notification take effect here.
            selectPosition(selectedPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        listView = rootView.findViewById(R.id.navigation_drawer_list);
        listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(parent, view, position, id));
        // The resource id is -1 because getView inflates its own layouts; the adapter shares the
        // static menuItems list.
        adapter = new NavigationDrawerAdapter(getActivity(), -1, menuItems);
        listView.setAdapter(adapter);
        // Restores the highlight for the position chosen in onCreate, whether the default or the
        // saved one.
        listView.setItemChecked(selectedPosition, true);
        listView.setSelection(selectedPosition);
        // Registration here is paired with unregistration in onDestroyView, so freemium changes
        // refresh only a live adapter.
        FreemiumManager.getInstance().registerListener(this);
        // The login row is filled by hand from loginItem, using the same ids as a regular menu
        // entry layout.
        loginView = rootView.findViewById(R.id.navigation_drawer_login_field);
        loginView.setOnClickListener(v -> onLoginClicked(v));
        loginView.findViewById(R.id.menu_entry_separator).setVisibility(View.VISIBLE);
        ((TextView)loginView.findViewById(R.id.menu_title)).setText(loginItem.getTitleRes());
        if (AvaCarApp.supportsBackgroundSync())
        {
            ((TextView)loginView.findViewById(R.id.menu_title)).setAllCaps(false);
        }
        ((ImageView)loginView.findViewById(R.id.menuEntryRegularIcon)).setImageResource(loginItem.getIconRes());
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Stops freemium callbacks once the list view is gone.
        FreemiumManager.getInstance().unregisterListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Hides any soft keyboard left open by the previous screen when the fragment resumes.
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the selection and to suppress the automatic drawer
        // opening.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    /**
     * onItemSelected fires on every navigateTo, including for CONNECTION and LOGIN;
     * onDrawerVisibilityChanged fires from the toggle's open and close callbacks.
     */
    public interface DrawerListener
    {
        void onItemSelected(NavigationItem pItem);

        void onDrawerVisibilityChanged(boolean pVisibility);
    }

    /**
     * Removes the listener only if it is registered; an unknown listener is ignored.
     */
    public synchronized void removeListener(NavigationDrawerFragment.DrawerListener pListener)
    {
        if (listeners.contains(pListener))
        {
            listeners.remove(pListener);
        }
    }

    /**
     * Ignores a listener that is already registered, so each listener is notified at most once per
     * event.
     */
    public synchronized void addListener(NavigationDrawerFragment.DrawerListener pListener)
    {
        if (!listeners.contains(pListener))
        {
            listeners.add(pListener);
        }
    }
}
