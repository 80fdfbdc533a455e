/*
 * Collects form values keyed by an enum, turns them into a URL-encoded query string, and supplies
 * WebView clients and download listeners for a web form flow that can end in PDF downloads.
 * Callers add values with addParam, read them back, then build the query, which empties the map.
 * Static factories separately map a value map into warranty, motor insurance or maintenance
 * objects. The two WebView clients differ in which credential pair answers HTTP auth and in the
 * PDF client's handling of blob URLs. Download listeners enqueue requests with DownloadManager and
 * register the shared onComplete receiver, which checks the finished download against the stored
 * downloadId.
 */
package de.daldazo.avacar.backend_integration.fsag;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import de.daldazo.avacar.AvaCarApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.core.ContractWarranty;
import app.core.CarCardData;
import app.core.DateUtils;
import app.core.VwcLogger;
import app.core.ProtectionService;
import app.core.SslErrorHelper;
import app.core.ContractMaintenance;

public class ContractWebHelper {

    private static final String TAG = "DgSrW82yFS";
    /**
     * Created lazily by getInstance; the SSL error callbacks read their context through this field
     * rather than through the enclosing object.
     */
    private static ContractWebHelper instance;
    private Context context;
    /**
     * One entry per field, so adding the same field again replaces its value; buildQueryString
     * empties it.
     */
    private Map<FormField, String> formParams = new HashMap<>();
    /**
     * Id of the latest enqueued download; each new download overwrites it, and the receiver
     * ignores completions with other ids.
     */
    private long downloadId;
    /**
     * Built once in the constructor and registered again at every download start.
     */
    private BroadcastReceiver onComplete;

    public ContractWebHelper(Context c) {

        // Registered when a download starts
        onComplete = new BroadcastReceiver() {
            // Uses the context delivered with the broadcast, not the stored field, for both the
            // query and the unregistering.
            public void onReceive(Context ctxt, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equalsIgnoreCase(action)) {
                    // A missing extra yields 0.
                    long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    if (downloadId == reference) {
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(reference);
                        DownloadManager manager = (DownloadManager) ctxt.getSystemService(Context.DOWNLOAD_SERVICE);
                        Cursor cursor = manager.query(query);
                        if (cursor.moveToFirst()) {
                            int statusIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                            // Only a non-successful status is shown, as a toast with
                            // DownloadManager's numeric reason code; success stays silent apart
                            // from the system notification.
                            if (DownloadManager.STATUS_SUCCESSFUL != cursor.getInt(statusIndex)) {
                                int columnReason = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON);
                                int reason = cursor.getInt(columnReason);
                                Toast.makeText(ctxt, "Failed: " + reason, Toast.LENGTH_LONG).show();
                            }
                            // Unregistering here makes each registration serve a single
                            // completion, matching the registration in onDownloadStart.
                            ctxt.unregisterReceiver(this);
                        }
                        cursor.close();
                    }
                }
            }
        };

        this.context = c;
    }

    /**
     * The first caller's context is kept; later calls return the same object and ignore their
     * argument.
     */
    public static ContractWebHelper getInstance(Context c) {
        if (instance == null) {
            instance = new ContractWebHelper(c);
        }
        return instance;
    }

    /**
     * Fills the object step by step inside one try block, so the first failure stops the rest:
     * fields set before it keep their values and later ones stay at their defaults. For example, a
     * CONTRACT_PERIOD of "abc" throws NumberFormatException after both dates are set, so mileage
     * is never set. The failure is only logged and a non-null object is still returned.
     */
    public static ContractWarranty createContractWarranty(Map<FormField, String> params) {
        ContractWarranty cw = new ContractWarranty();
        try {
            long insuranceBegin = DateUtils.parseDateToMillis(params.get(FormField.INSURANCE_BEGIN));
            long contractBegin = DateUtils.parseDateToMillis(params.get(FormField.CONTRACT_BEGIN));

            cw.setInsuranceBeginn(insuranceBegin);
            cw.setContractBegin(contractBegin);

            // An absent key gives 0; a present but non-numeric value throws into the catch below.
            cw.setContractPeriod(params.containsKey(FormField.CONTRACT_PERIOD) ? Integer.parseInt(params.get(FormField.CONTRACT_PERIOD)) : 0);

            //Mileage
            cw.setMileageTotal(params.containsKey(FormField.MILAGE_TOTAL) ? Integer.parseInt(params.get(FormField.MILAGE_TOTAL)) : 0);
        } catch (Exception e) {
            VwcLogger.debug(TAG, "error during fill the contractWarrantyObject");
        }

        return cw;
    }

    /**
     * Maps insurance begin to the deadline, fee to title, additional data to VIN and insurance
     * type to subtitle; absent string keys become "". The date is parsed first, so if that throws,
     * none of the strings are set.
     */
    public static CarCardData createMotorInsurance(Map<FormField, String> params) {
        CarCardData c = new CarCardData();
        try {
            long insuranceBegin = DateUtils.parseDateToMillis(params.get(FormField.INSURANCE_BEGIN));
            c.setDeadline(insuranceBegin);
            c.setTitle(params.containsKey(FormField.MONTHLY_FEE) ? params.get(FormField.MONTHLY_FEE) : "");
            c.setVin(params.containsKey(FormField.ADDITIONA_DATA) ? params.get(FormField.ADDITIONA_DATA) : "");
            c.setSubtitle(params.containsKey(FormField.INSURANCE_TYPE) ? params.get(FormField.INSURANCE_TYPE) : "");
        } catch (Exception e) {
            VwcLogger.debug(TAG, "error during fill the getMotorInsurance");
        }

        return c;
    }

    /**
     * Follows the same step-by-step pattern, with the applied-for date parsed first and the period
     * and yearly mileage parsed as integers, absent keys giving "" or 0.
     */
    public static ContractMaintenance createContractMaintenance(Map<FormField, String> params) {
        ContractMaintenance c = new ContractMaintenance();
        try {

            long applyDate = DateUtils.parseDateToMillis(params.get(FormField.APPLIED_FOR_DATE));
            c.setAppliedFor(applyDate);
            c.setMonthlyFee(params.containsKey(FormField.MONTHLY_FEE) ? params.get(FormField.MONTHLY_FEE) : "");

            c.setContractPeriod(params.containsKey(FormField.CONTRACT_PERIOD) ? Integer.parseInt(params.get(FormField.CONTRACT_PERIOD)) : 0);

            //Mileage
            c.setMileageYear(params.containsKey(FormField.MILAGE_PER_YEAR) ? Integer.parseInt(params.get(FormField.MILAGE_PER_YEAR)) : 0);

        } catch (Exception e) {
            VwcLogger.debug(TAG, "error during fill the contractMaintenanceObject");
        }

        return c;
    }

    /**
     * Returns this so calls can be chained; any field other than REGISTER_DATE is stored exactly
     * as given.
     */
    public ContractWebHelper addParam(FormField param, String value) {
        if (param == FormField.REGISTER_DATE) {
            // REGISTER_DATE is expected as epoch milliseconds in text; a non-numeric value throws
            // NumberFormatException to the caller before anything is stored.
            Long register_date = Long.parseLong(value);
            Date register_date_str = new Date(register_date);
            // Stores the compact formatted date in place of the raw millisecond count.
            value = DateUtils.formatDateCompactMillis(register_date_str.getTime());
        }
        formParams.put(param, value);
        return this;
    }

    public String getRedirectUrl() {
        return formParams.get(FormField.REDIRECT_URL);
    }

    /**
     * Joins the stored pairs as key=value with "&", keys raw and values URL-encoded in UTF-8, in
     * HashMap order rather than insertion order. For example, MODEL_CODE "A B" plus a blank HSN
     * with submitForm true gives "modelcode=A+B&send=true".
     */
    public String buildQueryString(boolean submitForm) {
        StringBuilder htmlStringBuilder = new StringBuilder();
        boolean first = true;

        for (Map.Entry<FormField, String> entry : formParams.entrySet()) {
            String key = entry.getKey().value;
            String value = entry.getValue();
            // Values made only of whitespace are left out entirely, key included.
            if (value.trim().isEmpty())
                continue;

            // The flag puts separators only between pairs, never before the first one.
            if (first) {
                first = false;
            } else {
                htmlStringBuilder.append("&");
            }
            try {
                htmlStringBuilder.append(key);
                htmlStringBuilder.append("=");
                htmlStringBuilder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                VwcLogger.logThrowable(e);
            }
        }

        if (submitForm) {
            // With no pairs appended, the result is just "send=true".
            htmlStringBuilder.append(first ? "" : "&").append("send=true");
        }

        // After this, getParam and getRedirectUrl return null and a second call yields an empty
        // string or just "send=true".
        formParams.clear();
        return htmlStringBuilder.toString();
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public String getParam(FormField param) {
        return formParams.get(param);
    }

    /**
     * Each constant carries the exact parameter name written into the query string; matches
     * compares that name with case-sensitive equality.
     */
    public enum FormField {
        MODEL_CODE("modelcode"),
        HSN("hsn"),
        TSN("tsn"),
        MODEL_YEAR("modelyear"),
        REGISTER_DATE("registerdate"),
        MILAGE("milagecurrent"),
        CONTRACT_PERIOD("contractperiod"),
        MILAGE_PER_YEAR("milageperyear"),
        MILAGE_TOTAL("milagetotal"),
        INSURANCE_TYPE("insuranceType"),
        ADDITIONA_DATA("additional"),
        VIN("vehiclenumber"),
        TITLE("title"),
        FIRSTNAME("firstname"),
        LASTNAME("lastname"),
        ORGANISATION("organisation"),
        STREET("street"),
        ZIP_CODE("postalcode"),
        CITY("city"),
        EMAIL("email"),
        BIRTHDAY("birthday"),
        SALUTATION("salutation"),
        GENDER("gender"),
        INSURANCE_BEGIN("insurancebeginn"),
        CONTRACT_BEGIN("contractbegin"),
        INSURANCE_START("insurancestart"),
        INSURANCE_END("insuranceend"),
        PRODUCT_NAME("productname"),
        APPLIED_FOR_DATE("metacompleteddatetime"),
        MONTHLY_FEE("price_price"),
        DATA_ID("id"),
        REDIRECT_URL("redirectUrl");


        String value;

        FormField(String value) {
            this.value = value;
        }

        public boolean matches(String value) {
            return this.value.equals(value);
        }
    }

    /**
     * Inner class, so it reads the outer credentials and registers the outer onComplete receiver;
     * both flags default to false, which sends no Authorization header.
     */
    public class PdfDownloadListener implements DownloadListener {

        private boolean useBasicAuth = false;
        private boolean useDefaultCredentials = false;

        private PdfDownloadListener() {
        }

        private PdfDownloadListener(boolean useBasicAuth, boolean useDefaultCredentials) {
            this.useBasicAuth = useBasicAuth;
            this.useDefaultCredentials = useDefaultCredentials;
        }

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            VwcLogger.trace(TAG, "Download Start");
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimetype);
            // Takes the WebView's cookies for this URL so the download runs in the same session as
            // the page.
            String cookies = CookieManager.getInstance().getCookie(url);
            request.addRequestHeader("cookie", cookies);
            request.addRequestHeader("User-Agent", userAgent);
            request.setDescription("Downloading file...");
            // The guessed name serves both as the notification title and as the file name in the
            // destination folder.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            request.setTitle(fileName);
            request.allowScanningByMediaScanner();

            // The choice was captured when the listener was created; useDefaultCredentials picks
            // the main username and password, otherwise the PDF pair. For "user" and "pw" the
            // header is "Basic " plus Base64 of "user:pw" with no line breaks.
            if (useBasicAuth) {
                String credentials;
                if (useDefaultCredentials) {
                    credentials = Base64.encodeToString((ContractWebHelper.this.credentials.getUsername() + ":" + ContractWebHelper.this.credentials.getPassword()).getBytes(), Base64.NO_WRAP);
                } else {
                    credentials = Base64.encodeToString((ContractWebHelper.this.credentials.getPdfUsername() + ":" + ContractWebHelper.this.credentials.getPdfPassword()).getBytes(), Base64.NO_WRAP);
                }

                request.addRequestHeader("Authorization", "Basic " + credentials);
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Saves into the app-specific Downloads folder on external storage.
            request.setDestinationInExternalFilesDir(AvaCarApp.getInstance(), Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager dm = (DownloadManager) AvaCarApp.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
            // The download manager, another app, sends the completion, so the receiver is exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                AvaCarApp.getInstance().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
            } else {
                AvaCarApp.getInstance().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
            // The id is stored so the receiver can match the completion broadcast to this request.
            downloadId = dm.enqueue(request);
        }
    }

    /**
     * Client for the form pages; answers HTTP auth with the main username and password.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Checks the WebView's current URL, not the url argument, and fires on any URL
            // containing "success", including reloads.
            if (view.getUrl().contains("success") && successListener != null) {
                successListener.onFinished();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Sends the page's inner HTML, wrapped in head tags, to processHTML on a JavaScript
            // object named HTMLOUT, which the WebView must expose for this to do anything.
            view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Stored credentials are supplied only when the handler reports that they may be used.
            if (handler.useHttpAuthUsernamePassword()) {
                handler.proceed(credentials.getUsername(), credentials.getPassword());
            }
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Leaves the SSL decision to SslErrorHelper, passing the context from the static
            // instance.
            SslErrorHelper.handleSslError(instance.context, handler, view);
        }
    };

    /**
     * Read at every auth callback and download, so replacing it affects only later requests.
     */
    private WebCredentials credentials;
    private ProtectionService.ProtectionListener successListener;

    /**
     * Reads isBasicAuthEnabled now, so the listener keeps that setting even if the credentials
     * change later.
     */
    public DownloadListener createDownloadListener(boolean useDefaultCredentials) {
        return new PdfDownloadListener(credentials.isBasicAuthEnabled(), useDefaultCredentials);
    }

    public void setCredentials(WebCredentials credentials) {
        this.credentials = credentials;
    }

    public WebViewClient getPdfWebViewClient() {
        return pdfWebViewClient;
    }

    /**
     * Same as webViewClient except it answers auth with the PDF username and password and
     * intercepts blob URLs.
     */
    private WebViewClient pdfWebViewClient = new WebViewClient() {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (view.getUrl().contains("success") && successListener != null) {
                successListener.onFinished();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            if (handler.useHttpAuthUsernamePassword()) {
                handler.proceed(credentials.getPdfUsername(), credentials.getPdfPassword());
            }
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            SslErrorHelper.handleSslError(instance.context, handler, view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final String url = request.getUrl().toString();

            // A blob URL exists only inside the page, so the page itself fetches it by XHR, turns
            // it into a data URL with FileReader and hands it to HTMLOUT.getBase64FromBlobData;
            // only a 200 response is passed on.
            if (url.startsWith("blob")) {
                // Get the base64 string
                view.evaluateJavascript(
                        "javascript: var xhr = new XMLHttpRequest();" +
                                "xhr.open('GET', '" + request.getUrl().toString() + "', true);" +
                                "xhr.setRequestHeader('Content-type','application/pdf');" +
                                "xhr.responseType = 'blob';" +
                                "xhr.onload = function(e) {" +
                                "    if (this.status == 200) {" +
                                "        var blobFile = this.response;" +
                                "        var reader = new FileReader();" +
                                "        reader.readAsDataURL(blobFile);" +
                                "        reader.onloadend = function() {" +
                                "            base64data = reader.result;" +
                                "            HTMLOUT.getBase64FromBlobData(base64data);" +
                                "        }" +
                                "    }" +
                                "};" +
                                "xhr.send();"
                        , null);
                // Returning true stops the WebView from navigating to the blob URL; every other
                // URL returns false and loads normally.
                return true;
            }
            return false;
        }
    };

    /**
     * Shared by both clients; passing null turns off the success callback.
     */
    public void setSuccessListener(ProtectionService.ProtectionListener listener) {
        successListener = listener;
    }

    /**
     * Uses the no-argument constructor, so downloads from this listener carry no Authorization
     * header.
     */
    public DownloadListener createDownloadListener() {
        return new PdfDownloadListener();
    }
}
