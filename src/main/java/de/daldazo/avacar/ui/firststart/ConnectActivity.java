/*
 * Hosts the first-start dongle connection screens in a single container. On creation it stops and
 * disables the bluetooth guard, stops its service and asks the connection manager to reconnect.
 * Below Android O, finishing the activity resets and restarts the guard. onResume shows a pin or
 * welcome fragment only when the container is empty, and a pin set by a fragment is returned to
 * the caller as the activity result.
 */
package de.daldazo.avacar.ui.firststart;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import app.core.BaseActivity;
import app.core.BluetoothHelper;
import app.core.ChallengeIconLoader;
import app.core.CarConnectionManager;
import app.core.HomeFragment;

public class ConnectActivity extends BaseActivity {
    String pinData;
    private boolean fromSettings = false;
    private boolean allowBackFinish;
    /**
     * Handed to fragments through the getter, so their back buttons follow the same back rules as
     * the system key.
     */
    View.OnClickListener backClickListener = this::onBackClicked;

    private void onBackClicked(View view) {
        onBackPressed();
    }

    public String getPinData() {
        return pinData;
    }

    /**
     * Each call replaces the pending result with code 8532 and a "PIN_DATA" extra, so the last pin
     * set before finishing is the one delivered.
     */
    public void setPinData(String pinData) {
        this.pinData = pinData;
        Intent intent = new Intent();
        intent.putExtra("PIN_DATA", this.pinData);
        setResult(8532, intent);
    }

    public boolean isFromSettings() {
        return fromSettings;
    }

    @Override
    public void finish() {
        // Start the bluetooth guard only for older API levels
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            BluetoothHelper.resetGuard();
            BluetoothHelper.startGuard();
            // The service is started only if the guard is not already running after startGuard.
            if (!BluetoothHelper.isGuardRunning()) {
                BluetoothHelper.startGuardService(this, null);
            }
        }
        super.finish();
    }

    public View.OnClickListener getBackClickListener() {
        return backClickListener;
    }

    void addFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // Tagged with the fragment's simple class name and added to the back stack, so a normal
        // back press removes it.
        fm.beginTransaction().add(R.id.container, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null).commit();
    }

    public void enableBackFinish() {
        allowBackFinish = true;
    }

    @Override
    public void onBackPressed() {
        // Once enabled, back closes the whole activity instead of popping fragments, and the shown
        // code never turns this off.
        if (allowBackFinish) {
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dongle_connection);
        if (getIntent().getExtras() != null) {
            // Stays false when the intent has no extras or lacks the key.
            fromSettings = getIntent().getExtras().getBoolean("FROM_SETTINGS");
        }
        if (!AvaCarApp.isSmallScreen())
            ChallengeIconLoader.setStatusBarColor(this, R.color.vwBackground);
        BluetoothHelper.stopGuard();
        BluetoothHelper.disableGuard();
        AvaCarApp.getInstance().onEmptyHook();
        CarConnectionManager.INSTANCE.reconnect();
        BluetoothHelper.stopGuardService(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // If there is nothing to show, bind the pin or the welcome fragment
        if (fragmentManager.findFragmentById(R.id.container) == null) {
            HomeFragment fragment;
            // A missing extra means false, which selects the welcome fragment.
            boolean getPin = getIntent().getBooleanExtra("GET_PIN", false);
            if (getPin) {
                fragment = new DonglePinFragment();
            } else {
                fragment = new DongleWelcomeFragment();
            }
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
