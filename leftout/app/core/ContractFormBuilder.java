/*
 * Collects contract form values keyed by an enum whose constants carry the wire parameter names,
 * and turns them into a URL-encoded query string that also empties the collection. Static helpers
 * map a field map onto a StoredEntry and a DataRecord, and log rather than throw on bad input. One
 * shared instance is reached through getInstance, and setConfig must run before getUsername,
 * getPassword, the auth callback or the download listener are used, since each of them reads
 * config. The WebViewClient and DownloadListener it hands out use those credentials for HTTP auth
 * and Basic-auth downloads.
 */
package app.core;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.daldazo.avacar.AvaCarApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ContractFormBuilder {

    /**
     * HashMap, so the query parameter order is not fixed, and adding the same field twice keeps
     * only the last value.
     */
    private Map<FormField, String> fields = new HashMap<>();
    /**
     * Created on the first getInstance call and shared after that.
     */
    private static ContractFormBuilder instance;

    /**
     * Read by getUsername/getPassword through the login getters, and by the web client and
     * download listener through getUsername/getPassword of the credentials object.
     */
    private ServiceCredentials config;
    private static final String TAG = "DWIhRJ4zkx";

    public enum FormField {

        MODEL_CODE("modelcode"), HSN("hsn"), TSN("tsn"), REGISTER_DATE("registerdate"), MILAGE("milagecurrent"), CONTRACT_PERIOD("contractperiod"),
        MILAGE_PER_YEAR("milageperyear"), MILAGE_TOTAL("milagetotal"), LICENSE_PLATE("licenseplate"), VIN("vehiclenumber"), TITLE("title"), FIRSTNAME("firstname"),
        LASTNAME("lastname"), ORGANISATION("organisation"), STREET("street"), ZIP_CODE("postalcode"), CITY("city"),
        PHONE("telephonenumber"), EMAIL("email"), BIRTHDAY("birthday"), INSURANCE_BEGIN("insurancebeginn"), CONTRACT_BEGIN("contractbegin"),
        INSURANCE_START("insurancestart"), INSURANCE_END("insuranceend"), PRODUCT_NAME("productname"), APPLIED_FOR_DATE("metacompleteddatetime"),MONTHLY_FEE("price_price");

        String key;

        FormField(String key) {
            this.key = key;
        }

        /**
         * Exact, case-sensitive comparison with the wire key.
         */
        public boolean matchesKey(String key) {
            return this.key.equals(key);
        }

    }

    /**
     * Each value is parsed in turn. The first exception is logged and the partly filled object is
     * returned, so fields after the failing one stay unset. For example, a CONTRACT_PERIOD of "12
     * months" makes parseInt throw, which leaves position and page count unset.
     */
    public static StoredEntry buildMaintenanceObject(Map<FormField, String> fields) {

        StoredEntry maintenanceObject = new StoredEntry();

        try {
            maintenanceObject.setServerId(DateUtils.parseDateMillis(fields.get(FormField.APPLIED_FOR_DATE)));
            maintenanceObject.setName(fields.get(FormField.MONTHLY_FEE));
            // A missing key gives 0, but a key present with a null value makes parseInt throw.
            maintenanceObject.setPosition(fields.containsKey(FormField.CONTRACT_PERIOD) ? Integer.parseInt(fields.get(FormField.CONTRACT_PERIOD)) : 0);
            maintenanceObject.setPageCount(fields.containsKey(FormField.MILAGE_PER_YEAR) ? Integer.parseInt(fields.get(FormField.MILAGE_PER_YEAR)) : 0);
        } catch (Exception e) {
            Log.d(TAG, "error during fill the contractMaintenanceObject");
        }
        return maintenanceObject;
    }

    public static DataRecord buildWarrantyObject(Map<FormField, String> fields) {

        DataRecord warrantyObject = new DataRecord();

        try {
            // Both dates are parsed before either is set, so a bad CONTRACT_BEGIN leaves both
            // timestamps unset.
            long insuranceBegin = DateUtils.parseDateMillis(fields.get(FormField.INSURANCE_BEGIN));
            long contractBegin = DateUtils.parseDateMillis(fields.get(FormField.CONTRACT_BEGIN));
            warrantyObject.setLastAttempt(insuranceBegin);
            warrantyObject.setDeadline(contractBegin);
            warrantyObject.setRetryCount(fields.containsKey(FormField.CONTRACT_PERIOD) ? Integer.parseInt(fields.get(FormField.CONTRACT_PERIOD)) : 0);
            warrantyObject.setPriority(fields.containsKey(FormField.MILAGE_TOTAL) ? Integer.parseInt(fields.get(FormField.MILAGE_TOTAL)) : 0);
        } catch (Exception e) {
            Log.d(TAG, "error during fill the contractWarrantyObject");
        }
        return warrantyObject;
    }

    public static ContractFormBuilder getInstance() {
        if (instance == null) {
            instance = new ContractFormBuilder();
        }
        return instance;
    }

    public String getUsername() {
        return config.getLoginUser();
    }

    public String getPassword() {
        return config.getLoginSecret();
    }

    /**
     * Skips blank values and joins the rest as key=value with "&". For example, {HSN:"0603",
     * CITY:"Bad Homburg"} with the send flag set gives "hsn=0603&city=Bad+Homburg&send=true", in
     * map order. A null value throws at trim.
     */
    public String buildQuery(boolean sendBtnPressed) {
        StringBuilder sb = new StringBuilder();
        boolean firstItem = true;
        for (Map.Entry<FormField, String> entry : fields.entrySet()) {
            String key = entry.getKey().key;
            String value = entry.getValue();
            if (value.trim().isEmpty()) {
                continue;
            }
            if (firstItem) {
                firstItem = false;
            } else {
                sb.append("&");
            }
            try {
                sb.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                AppLog.logException(e);
            }
        }
        if (sendBtnPressed) {
            // Leaves out the separator when no field was written, which gives just "send=true".
            sb.append(firstItem ? "" : "&").append("send=true");
        }
        // Clearing here resets the builder, so a second call without new fields returns an empty
        // string, or just "send=true".
        fields.clear();
        return sb.toString();
    }

    /**
     * REGISTER_DATE must be epoch milliseconds as text, or Long.parseLong throws. A licence plate
     * has every hyphen turned into a space and then only the first space turned back, so
     * "F-AB-123" becomes "F-AB 123". Returns this for chaining.
     */
    public ContractFormBuilder addField(FormField field, String value) {
        if (field == FormField.REGISTER_DATE) {
            Date registerDate = new Date(Long.parseLong(value));
            value = DateUtils.formatDateDotted(registerDate);
        } else if (field == FormField.LICENSE_PLATE) {
            value = value.replace("-", " ").replaceFirst(" ", "-");
        }
        fields.put(field, value);
        return this;
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Supplies the configured credentials only when the handler allows stored credentials
            // to be used.
            if (handler.useHttpAuthUsernamePassword()) {
                handler.proceed(config.getUsername(), config.getPassword());
            }
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
            // Before each navigation decision, runs script that passes the page's html inner
            // content, wrapped in head tags, to processHTML on the JavaScript interface named
            // HTMLOUT. The return value stays the superclass's, so navigation itself is not
            // changed.
            view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            return super.shouldOverrideUrlLoading(view, url);
        }

    };

    /**
     * Hands the download to the system DownloadManager. The WebView's cookies and user agent are
     * forwarded so the server sees the same session, and the file goes to the app's external
     * Downloads folder under the guessed file name.
     */
    private DownloadListener downloadListener = (url, userAgent, contentDisposition, mimeType, contentLength) -> {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        String cookies = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader("cookie", cookies);
        request.addRequestHeader("User-Agent", userAgent);
        request.setDescription("Downloading file...");
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
        request.allowScanningByMediaScanner();
        if (config.isBasicAuth()) {
            // For example, user "a" and password "b" give "a:b", which encodes to the header
            // "Basic YTpi".
            String auth = config.getUsername() + ":" + config.getPassword();
            request.addRequestHeader("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
        }

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(AvaCarApp.getInstance(), Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
        DownloadManager dm = (DownloadManager) AvaCarApp.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
    };

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setConfig(ServiceCredentials credentials) {
        this.config = credentials;
    }


}
