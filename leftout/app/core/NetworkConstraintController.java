package app.core;

import android.content.Context;
import android.os.Build;

public class NetworkConstraintController extends AbstractSelectionHolder<NetworkStatus> {
    public NetworkConstraintController(Context context,  ServiceConfig config) {
        super(ComponentRegistry.getInstance(context, config).getDatabase());
    }

    @Override
    boolean matchesItem(SettingItem settingItem) {
        return settingItem.constraints.getRequiredNetworkType() == androidx.work.NetworkType.CONNECTED;
    }

    /**
     * On API 26 and above, true when there is no internet or the network is not validated. Below
     * 26, true only without internet. Example: validated and connected gives false on both.
     */
    @Override
    boolean isAllowedNetwork(NetworkStatus receiver) {
        int sdkInt = Build.VERSION.SDK_INT;
        return sdkInt >= Build.VERSION_CODES.O ? !receiver.hasInternet() || !receiver.isValidated() : !receiver.hasInternet();
    }
}
