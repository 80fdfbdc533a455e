package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.configuration.AbstractConfiguration;
import de.daldazo.avacar.backend_integration.configuration.ConfigurationHolder;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;

/** Test helper: starts the backend stand-in over https, points the app at it and signs in there. */
public final class StandInSignIn {

    private StandInSignIn() {
    }

    /** The sign-in service's answer for a request like AuthenticationManager.startAuthentication's. */
    public static AuthorizationResponse authorize(String user) throws Exception {
        return authorize(user, null);
    }

    /** As authorize(user), with the scopes (consents) the user grants at the sign-in service. */
    public static AuthorizationResponse authorize(String user, String scope) throws Exception {
        AbstractConfiguration config = ConfigurationHolder.getConfiguration();
        AuthorizationRequest request = new AuthorizationRequest.Builder(
                new AuthorizationServiceConfiguration(Uri.parse(config.getTitle()), Uri.parse(config.getLabel())),
                config.getVin(), ResponseTypeValues.CODE, Uri.parse(config.getDescription()))
                .setScope(config.getScope())
                .build();
        HttpURLConnection page = (HttpURLConnection) new URL(config.getTitle()
                + "&redirect_uri=" + URLEncoder.encode(config.getDescription(), "UTF-8")
                + "&state=" + request.getState()
                + "&nonce=" + request.nonce
                + "&login_hint=" + URLEncoder.encode(user, "UTF-8")
                + (scope == null ? "" : "&scope=" + URLEncoder.encode(scope, "UTF-8"))).openConnection();
        page.setInstanceFollowRedirects(false);
        String code = Uri.parse(page.getHeaderField("Location")).getQueryParameter("code");
        return new AuthorizationResponse.Builder(request)
                .setState(request.getState())
                .setAuthorizationCode(code)
                .build();
    }

    /** Starts the stand-in, rebuilds the backend client against it; nobody is signed in yet. */
    public static AvaCarApp startServer() throws Exception {
        AvaCarApp app = AvaCarApp.getInstance();
        // a fresh key store, as on a new device: the AES keys the app wrapped with an earlier one go
        TestAndroidKeyStore.install();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("aes_key_")) {
                prefs.edit().remove(key).commit();
            }
        }
        BackendStandInServer server = BackendStandInServer.startHttps();
        HttpsURLConnection.setDefaultSSLSocketFactory(BackendStandInServer.trustContext().getSocketFactory());
        System.setProperty(EnvironmentConfig.BASE_URL_SETTING, server.getUrl());
        app.initBackend();
        return app;
    }

    /** Lets the main looper and the app's background work run until the condition holds right after an idle. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("the condition never held");
    }

    public static void awaitSignIn(AuthManager auth) throws InterruptedException {
        await(auth::isAuthorized);
    }

    /** startServer, then the token exchange the way TokenActivity.onResume hands it on. */
    public static AuthManager signIn(String user) throws Exception {
        return signIn(user, null);
    }

    /** signIn(user) where the user grants the given scopes (e.g. a consent) at the sign-in service. */
    public static AuthManager signIn(String user, String scope) throws Exception {
        AuthManager auth = startServer().getDataStore();
        auth.resumeAuthentication(authorize(user, scope).toIntent());
        awaitSignIn(auth);
        return auth;
    }

    /**
     * With a browser on the phone, the user taps the app's sign-in button and signs in at the page
     * it opens (through AppAuth's management activity); the page's redirect comes back through the
     * activity the manifest declares for it. Returns the screen AppAuth hands the answer to.
     */
    public static Activity signInAtBrowser(android.view.View signInButton, String user) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[]{new Signature("0102")};
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        ComponentName page = new ComponentName(browser.packageName, browser.packageName + ".Browser");
        shadowOf(app.getPackageManager()).installPackage(browser);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(page);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(page, web);
        shadowOf(app).clearNextStartedActivities();
        signInButton.performClick();
        // a sign-out button opens the page once the sign-out is done, off the main thread
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent authorization = shadowOf(app).getNextStartedActivity();

        ActivityController<?> management = Robolectric.buildActivity(
                Class.forName(authorization.getComponent().getClassName()).asSubclass(Activity.class), authorization).setup();
        Intent open = shadowOf(app).getNextStartedActivity();
        HttpURLConnection form = (HttpURLConnection) new URL(open.getDataString()
                + "&login_hint=" + URLEncoder.encode(user, "UTF-8")).openConnection();
        form.setInstanceFollowRedirects(false);
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(form.getHeaderField("Location")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo receiver = app.getPackageManager().resolveActivity(back, 0);
        assertNotNull("nothing receives " + back.getData(), receiver);
        back.setClassName(app, receiver.activityInfo.name);
        Activity received = Robolectric.buildActivity(
                Class.forName(receiver.activityInfo.name).asSubclass(Activity.class), back).create().get();
        management.pause().newIntent(shadowOf(received).getNextStartedActivity()).resume();
        Intent answer = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(
                Class.forName(answer.getComponent().getClassName()).asSubclass(Activity.class), answer).setup().get();
    }

    /** Stores a document at the stand-in that no account owns (a car's data, the service partners). */
    public static void put(String path, String json) throws Exception {
        put(null, path, json);
    }

    /** Stores a document at the stand-in as the account does, signed in there (null: not signed in). */
    public static void put(String account, String path, String json) throws Exception {
        HttpURLConnection put = open(account, path);
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Content-Type", "application/json");
        try (java.io.OutputStream out = put.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(2, put.getResponseCode() / 100);
    }

    /** What the stand-in holds at the path that no account owns (GET, as the app reads it), or "" when nothing. */
    public static String get(String path) throws Exception {
        return get(null, path);
    }

    /** What the stand-in holds at the path for the account (null: not signed in), or "" when nothing. */
    public static String get(String account, String path) throws Exception {
        HttpURLConnection get = open(account, path);
        if (get.getResponseCode() != 200) {
            return "";
        }
        try (java.io.InputStream in = get.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The token that the stand-in's sign-in service issued to each account, kept until the stand-in stops. */
    private static final java.util.Map<String, String> TOKENS = new java.util.concurrent.ConcurrentHashMap<>();

    /** A request to the stand-in, with the token that its sign-in service issues to the account. */
    private static HttpURLConnection open(String account, String path) throws Exception {
        HttpURLConnection request = (HttpURLConnection) new URL(BackendStandInServer.startHttps().getUrl() + path).openConnection();
        if (account != null) {
            request.setRequestProperty("Authorization", "Bearer " + TOKENS.computeIfAbsent(account, user -> {
                try {
                    String code = authorize(user).authorizationCode;
                    HttpURLConnection token = (HttpURLConnection) new URL(ConfigurationHolder.getConfiguration().getLabel()).openConnection();
                    token.setDoOutput(true);
                    try (java.io.OutputStream out = token.getOutputStream()) {
                        out.write(("grant_type=authorization_code&code=" + code).getBytes(StandardCharsets.UTF_8));
                    }
                    try (java.io.InputStream in = token.getInputStream()) {
                        return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                                .getAsJsonObject().get("access_token").getAsString();
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
        return request;
    }

    public static void stop() {
        BackendStandInServer.stop();
        // the tokens that the stopped stand-in issued: a stand-in started anew knows none of them
        TOKENS.clear();
        System.clearProperty(EnvironmentConfig.BASE_URL_SETTING);
    }
}
