/*
 * Shows a list of preferences inside an ordinary fragment by creating its own PreferenceManager
 * and calling that manager's non-public members through reflection. onCreate builds the manager
 * and onCreateView builds the ListView. Subclasses then inflate XML into a screen, and the screen
 * is bound to the list once it is set and the activity has been created, in whichever order those
 * happen. The preferencesSet and activityCreated flags track that order. Other lifecycle callbacks
 * forward stop, destroy and activity results to the manager, and the screen's hierarchy state is
 * saved and restored through a nested bundle under "android:preferences".
 */
package de.daldazo.avacar.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.daldazo.avacar.ensighten_integration.LifecycleLoggingFragment;
import de.daldazo.vwconnect.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import app.core.AppLog;

public abstract class BasePreferenceFragment extends LifecycleLoggingFragment {

    private static final String TAG = "UXQ6XtVWIv";

    private PreferenceManager preferenceManager;
    private ListView listView;
    private boolean preferencesSet;
    private boolean activityCreated;

    /**
     * Stores the new list in the listView field as well as returning it. Padding is 8 dp in pixels
     * on the left, right and bottom only; for example, density 2.0 gives 16 px.
     */
    private ListView createListView() {
        listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        listView.setPadding(padding, 0, padding, padding);
        return listView;
    }

    /**
     * Called from both setPreferenceScreen and onActivityCreated, so whichever runs second
     * attaches the screen to the current listView.
     */
    private void bindPreferenceScreen() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            screen.bind(listView);
        }
    }

    /**
     * Calls {@code findPreference} on the PreferenceManager instance
     *
     * @param name key (ID) of the preference to look for
     * @return instance of the preference
     */
    public Preference findPreference2(CharSequence name) {
        // Uses the manager assigned in onCreate, so this relies on onCreate having run.
        return preferenceManager.findPreference(name);
    }

    /**
     * Retrieves the PreferenceScreen via reflection.
     *
     * @return the current {@link PreferenceScreen}
     */
    public PreferenceScreen getPreferenceScreen() {
        try {
            // Any reflection failure is logged and yields null, and each caller in this class
            // checks for that null.
            Method m = PreferenceManager.class.getDeclaredMethod("getPreferenceScreen");
            m.setAccessible(true);
            return (PreferenceScreen) m.invoke(preferenceManager);
        } catch (Exception ex) {
            AppLog.warnWithException(TAG, ex.getMessage(), ex);
        }

        return null;
    }

    /**
     * Inflate the preferences referred to by the given resource id.
     *
     * @param resourceId the xml resource id of the preferences to add
     */
    public void inflatePreferences(int resourceId) {
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
                    Context.class, int.class, PreferenceScreen.class);
            m.setAccessible(true);

            // The current screen is passed as the root to inflate into, so it is null on the first
            // call.
            PreferenceScreen root = (PreferenceScreen)
                    m.invoke(preferenceManager, getActivity(), resourceId, getPreferenceScreen());

            setPreferenceScreen(root);
        } catch (Exception ex) {
            AppLog.warnWithException(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Sets the {@link PreferenceScreen} via reflection.
     */
    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
            m.setAccessible(true);
            // Only a true result together with a non-null screen marks the preferences as set;
            // otherwise neither the flag nor the binding changes.
            boolean result = (Boolean) m.invoke(preferenceManager, preferenceScreen);
            if (result && preferenceScreen != null) {
                preferencesSet = true;
                // Before the activity exists, binding is deferred to onActivityCreated, which
                // checks preferencesSet.
                if (activityCreated) {
                    bindPreferenceScreen();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A screen set earlier is bound here, now that the list exists.
        if (preferencesSet) {
            bindPreferenceScreen();
        }

        // From this point on, setPreferenceScreen binds immediately instead of waiting.
        activityCreated = true;

        if (savedInstanceState != null) {
            // Reads the nested bundle that onSaveInstanceState writes under the same key.
            Bundle container = savedInstanceState.getBundle("android:preferences");
            if (container != null) {
                final PreferenceScreen preferenceScreen = getPreferenceScreen();
                if (preferenceScreen != null) {
                    preferenceScreen.restoreHierarchyState(container);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Forwards the result so the manager can hand it on to preferences that started other
            // activities.
            Method m = PreferenceManager.class.getDeclaredMethod("dispatchActivityResult",
                    int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(preferenceManager, requestCode, resultCode, data);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Uses the manager's constructor that takes an Activity and an int, with 100 passed as
            // the int. A failure is only logged and leaves the field unset.
            Constructor c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            c.setAccessible(true);
            preferenceManager = (PreferenceManager) c.newInstance(getActivity(), 100);
        } catch (Exception ex) {
            AppLog.warnWithException(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout layout = new RelativeLayout(getActivity());
        // A root layout with a background color wraps the list.
        layout.setBackgroundColor(getResources().getColor(R.color.vwBackground));

        // Each view creation replaces listView, so later binding targets the newest list.
        listView = createListView();
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listSeparator)));
        // The divider is 1 dp in pixels; for example, density 3.0 gives 3 px.
        listView.setDividerHeight((int) (1 * getResources().getDisplayMetrics().density));

        layout.addView(listView);

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Tells the manager the hosting activity is being destroyed, after the fragment's own
            // teardown.
            Method m = PreferenceManager.class.getDeclaredMethod("dispatchActivityDestroy");
            m.setAccessible(true);
            m.invoke(preferenceManager);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        final PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null) {
            Bundle container = new Bundle();
            // State is kept in its own bundle so that it does not mix with other keys in outState.
            preferenceScreen.saveHierarchyState(container);
            outState.putBundle("android:preferences", container);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Tells the manager the host has stopped, after the superclass call.
            Method m = PreferenceManager.class.getDeclaredMethod("dispatchActivityStop");
            m.setAccessible(true);
            m.invoke(preferenceManager);
        } catch (Exception ex) {
            AppLog.warnWithException(TAG, ex.getMessage(), ex);
        }
    }
}
