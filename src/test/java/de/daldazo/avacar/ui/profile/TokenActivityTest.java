package de.daldazo.avacar.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.support.customtabs.ICustomTabsService;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.AuthManager;
import app.core.KeystoreCipher;
import app.core.PreferenceStore;
import app.core.StandInSignIn;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;
import net.openid.appauth.AuthState;

/**
 * Sign-in: the sign-in service's answer comes back through the browser's redirect to
 * TokenActivity, which exchanges the code at the stand-in (over https, as AppAuth requires) and
 * stores the tokens encrypted; opening the main screens afterwards keeps the user signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenActivityTest {

    @After
    public void stopServer() {
        StandInSignIn.stop();
    }

    /** The More tab signs in through the sign-in page and the redirect, and signs out again. */
    @Test
    public void signInAndOutFromTheMoreTab() throws Exception {
        AvaCarApp app = StandInSignIn.startServer();
        AuthManager auth = app.getDataStore();
        assertFalse(auth.isAuthorized());
        de.daldazo.weconnect.ui.MainActivity host =
                Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup().get();
        host.bottomNavigation.setSelectedItemId(R.id.more_overview);
        shadowOf(Looper.getMainLooper()).idle();
        TextView button = host.findViewById(R.id.more_login_button);
        assertEquals(app.getString(R.string.title_section_login), button.getText().toString());

        assertTrue(StandInSignIn.signInAtBrowser(button, "driver@example.com")
                instanceof TokenActivity);
        StandInSignIn.awaitSignIn(auth);
        assertEquals("driver@example.com", auth.getSessionStatus().getUserId());
        String stored = app.getSharedPreferences("VWProfilePref", Context.MODE_PRIVATE)
                .getString("TOKEN_PREFERENCES_KEY", "");
        assertFalse("the sign-in state is stored encrypted", stored.isEmpty() || stored.contains("refreshToken"));
        // ... and is what a restart restores: the signed-in state
        String restored = new KeystoreCipher(app, "juE0XaGaGf1Y3zqYXtfI").decrypt(stored);
        assertTrue(AuthState.jsonDeserialize(restored).isAuthorized());
        StandInSignIn.await(() -> app.getString(R.string.title_section_logout).equals(button.getText().toString()));

        button.performClick();
        StandInSignIn.await(() -> app.getString(R.string.title_section_login).equals(button.getText().toString()));
        assertFalse(auth.isAuthorized());
    }

    /**
     * On a phone whose browser offers custom tabs, AppAuth binds to the browser's tab service for the
     * sign-in, the code exchange and each token refresh; once signed in from the More tab, none of
     * those bindings is kept.
     */
    @Test
    public void signInWithACustomTabsBrowserKeepsNoBindingToIt() throws Exception {
        AvaCarApp app = StandInSignIn.startServer();
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.tabs";
        browser.signatures = new Signature[]{new Signature("0304")};
        shadowOf(app.getPackageManager()).installPackage(browser);
        ComponentName page = new ComponentName(browser.packageName, browser.packageName + ".Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(page);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(page, web);
        ComponentName tabs = new ComponentName(browser.packageName, browser.packageName + ".Tabs");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(tabs);
        shadowOf(app.getPackageManager()).addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        // the tab service says yes to each call (warm-up, session)
        Object service = Proxy.newProxyInstance(ICustomTabsService.class.getClassLoader(), new Class<?>[]{ICustomTabsService.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? 0 : null);
        shadowOf(app).setComponentNameAndServiceForBindService(tabs, new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return (IInterface) service;
            }
        });
        de.daldazo.weconnect.ui.MainActivity host =
                Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup().get();
        host.bottomNavigation.setSelectedItemId(R.id.more_overview);
        shadowOf(Looper.getMainLooper()).idle();
        TextView button = host.findViewById(R.id.more_login_button);

        StandInSignIn.signInAtBrowser(button, "driver@example.com");
        StandInSignIn.awaitSignIn(app.getDataStore());
        StandInSignIn.await(() -> app.getString(R.string.title_section_logout).equals(button.getText().toString()));
        assertFalse("the sign-in went through the browser's tabs", shadowOf(app).getUnboundServiceConnections().isEmpty()
                && appAuthBindings(app).isEmpty());
        StandInSignIn.await(() -> appAuthBindings(app).isEmpty()); // each let go once its step is done
    }

    private static List<ServiceConnection> appAuthBindings(AvaCarApp app) {
        List<ServiceConnection> bound = new ArrayList<>(shadowOf(app).getBoundServiceConnections());
        bound.removeIf(connection -> !connection.getClass().getName().startsWith("net.openid.appauth."));
        return bound;
    }

    @Test
    public void openingTheMainScreensKeepsTheUserSignedIn() throws Exception {
        AuthManager auth = StandInSignIn.signIn("driver@example.com");
        // the first opening after the onboarding, which also asks for the first backup
        PreferenceStore.INSTANCE.removeKeys(new String[]{"finish_onBoard_TimeStamp"});

        Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
        Robolectric.buildActivity(de.daldazo.avacar.ui.MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("opening the main screen signed the user out", auth.isAuthorized());
    }
}
