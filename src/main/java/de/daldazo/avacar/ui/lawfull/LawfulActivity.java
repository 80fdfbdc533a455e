/*
 * Shows one legal text in a WebView, either by loading its URL or, when the URL names a PDF asset,
 * by drawing each page to a PNG and embedding the pages in generated HTML. onCreate picks the
 * layout and toolbar from the onboarding flag and sets up the WebView, then hands the intent to
 * handleIntent. onNewIntent runs handleIntent again for the new intent and scrolls back to the
 * top. handleIntent derives mode from the extras, and mode decides which button is shown and which
 * terms version is loaded. Button handlers accept the terms or record the new version date, then
 * finish.
 */
package de.daldazo.avacar.ui.lawfull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.vwconnect.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.core.BaseActivity;

import app.core.LinkHandlingWebViewClient;
import app.core.LegalConsentDialogs;
import app.core.VwcLogger;
import app.core.MenuPopulator;
import app.core.ScaleUtilsKt;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;
import app.core.TermsOfUseWebHelper;
import app.core.WebViewHelper;

public class LawfulActivity extends BaseActivity implements MenuPopulator {

    /**
     * Built lazily by getInstance with the constructor; it is a separate object from any activity
     * the system creates through start().
     */
    private static LawfulActivity instance;
    /**
     * Static, so a dialog stored through any instance, including the one from getInstance, is the
     * one onConfirmClicked dismisses.
     */
    private static AlertDialog dialog;
    private WebView webView;
    /**
     * -1 means no accept flow, 0 shows the previous version of a text, and 1 shows the accept
     * button. It keeps its value across handleIntent calls unless reassigned.
     */
    private int mode = -1;
    boolean needJs;

    private void onAcceptClicked(View view){
        LegalConsentDialogs.getInstance().acceptTerms();
        finish();
    }

    /**
     * Used by the PDF button: in mode 1 it accepts the terms, and in any other mode it records the
     * new terms-of-use version date instead. The shared dialog, if set, is dismissed before the
     * activity finishes.
     */
    private void onConfirmClicked(View view){
        if(mode == 1)
            LegalConsentDialogs.getInstance().acceptTerms();
        else
            LegalText.TERMS_OF_USE.saveNewVersionDate();
        if(dialog != null)
            dialog.dismiss();
        finish();
    }

    private void showPdf(String uri) {
        Button accept_button = (Button) findViewById(R.id.btn_accept);
        accept_button.setVisibility(View.VISIBLE);
        accept_button.setOnClickListener(view -> onConfirmClicked(view));

        renderPdfToHtml(uri);
    }

    private void onOkClicked(View view){
        finish();
    }

    /**
     * Passes only the URL and the enum name of the text, which handleIntent turns back into a
     * LegalText with valueOf. The other extras fall back to their defaults, so a text newer than
     * the setting date gets mode 0. CLEAR_TOP removes activities stacked above an existing
     * LawfulActivity.
     */
    public static void start(Context context, LegalText text){
        Intent intent = new Intent(context, LawfulActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("URL_PARAMETER",text.getUrlParameter());
        intent.putExtra("TYPE",text.name());
        context.startActivity(intent);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; it closes neither stream, so the caller
     * owns both.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
    }

    private void handleIntent(Intent intent) {

        String url = intent.getExtras().getString("URL_PARAMETER");
        String type = intent.getExtras().getString("TYPE", null);

        // The onboarding flag comes from the activity's own intent, not from the intent parameter.
        final boolean calledOnboarding = getIntent().getExtras().getBoolean("CALLED_ONBOARDING", false);
        LegalText text = null;
        if (type != null) {
            text = LegalText.valueOf(type);
        }

        // Onboarding always forces -1. Otherwise mode is taken from the mode extra (default 0)
        // only for a text newer than the setting date, and is left unchanged in every other case.
        if(calledOnboarding)
            mode = -1;
        else if(text != null && text.isNewerThanNewSettingDate())
            mode = intent.getExtras().getInt("mode",0);

        // mode 0 shows the previous version, if there is one
        if(mode == 0) {
            // Without an old version URL there is nothing earlier to show, so the current URL is
            // kept and mode drops back to -1.
            if(text.getOldVersionUrl() != null)
                url = text.getOldVersionUrl();
            else
                mode = -1;
        }

        // The suffix test ignores case, so "terms.PDF" also takes the PDF path.
        if(url != null && url.toLowerCase().endsWith(".pdf"))
            showPdf(url);
        else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

            ScrollView scrollView = findViewById(R.id.lawful_scoll);
            LinearLayout btnContainer = (LinearLayout) findViewById(R.id.container_btn_accept);
            Button btnAccept = (Button) findViewById(R.id.btn_accept);

            // The default top margin is set first; the last branch below overrides it for terms of
            // use.
            setWebViewTopMargin((int)getResources().getDimension(R.dimen.spacingDynamic050));

            // previous terms of use
            if (mode == 0){
                btnAccept.setVisibility(View.GONE);
                setWebViewBottomMargin(0);
                // Terms of use load through the helper and return early; any other text falls
                // through to the plain loadUrl at the end, with the button hidden.
                if (text == LegalText.TERMS_OF_USE) {
                    TermsOfUseWebHelper.loadTermsVersion(url, TermsOfUseWebHelper.TermsVersion.Old, webView);
                    return;
                }
            }
            // terms of use screen
            else if (mode == 1) {
                // Reserves a bottom margin of 125, converted by toPx, while the accept button is
                // shown.
                setWebViewBottomMargin(ScaleUtilsKt.toPx(125));
                btnAccept.setVisibility(View.VISIBLE);
                btnAccept.setOnClickListener(view -> onAcceptClicked(view));
                // For terms of use the button container is hidden and the scroll view gets bottom
                // padding instead; other texts keep the container and load through loadUrl.
                if (text == LegalText.TERMS_OF_USE) {
                    btnContainer.setVisibility(View.GONE);
                    scrollView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.spacingDynamic075));
                    TermsOfUseWebHelper.loadTermsVersion(url, TermsOfUseWebHelper.TermsVersion.New, webView);
                    return;
                }
            }
            else if (text == LegalText.TERMS_OF_USE) {
                // Moves the page up by 20, converted by toPx, relative to the default margin set
                // above.
                setWebViewTopMargin((int)(getResources().getDimension(R.dimen.spacingDynamic050) - ScaleUtilsKt.toPx(20)));
                TermsOfUseWebHelper.loadTermsVersion(url, TermsOfUseWebHelper.TermsVersion.Normal, webView);
                return;
            }
            // Reached in every non-PDF case that the branches above did not return from, including
            // all texts other than terms of use.
            webView.loadUrl(url);
        }
    }

    /**
     * Only LinearLayout and ConstraintLayout parameters are adjusted; for a missing WebView or any
     * other parent type the call does nothing. setLayoutParams is called again so the changed
     * margin is applied.
     */
    private void setWebViewTopMargin(int topMargin){
        if (webView == null) {
            return;
        }
        ViewGroup.MarginLayoutParams coparams;
        if (webView.getLayoutParams() instanceof LinearLayout.LayoutParams ) {
            coparams = (LinearLayout.LayoutParams ) webView.getLayoutParams();
        } else if (webView.getLayoutParams() instanceof ConstraintLayout.LayoutParams ) {
            coparams = (ConstraintLayout.LayoutParams ) webView.getLayoutParams();
        } else {
            return;
        }

        coparams.topMargin = topMargin;
        webView.setLayoutParams(coparams);
    }

    /**
     * Writes the asset to the private file pdf.pdf, replacing any earlier copy. An I/O error is
     * only logged, and renderPdfToHtml then opens whatever that file holds.
     */
    private void copyAssetToFile(String uri){
        AssetManager am = getAssets();
        try (InputStream is = am.open(uri);
             OutputStream os = AvaCarApp.getInstance().getApplicationContext().openFileOutput("pdf.pdf", MODE_PRIVATE)) {

            copyStream(is,os);
            os.flush();
        } catch (IOException e) {
            VwcLogger.logThrowable(e);
        }
    }

    /**
     * Each page becomes a bitmap the size of the page in points, which is compressed to PNG,
     * Base64-encoded and added as a data URI image, so the whole document ends up in one HTML
     * string. At ARGB_8888 a 595 by 842 page takes 595 × 842 × 4 = 2,003,960 bytes before
     * compression.
     */
    private void renderPdfToHtml(String pdfUri) {
        copyAssetToFile(pdfUri);

        File file = new File(getFilesDir() + "/pdf.pdf");
        try(ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(fd)) {
            StringBuilder html = new StringBuilder();
            html.append("<html><body>");

            int pageCount = renderer.getPageCount();

            for (int i = 0; i < pageCount; i++) {
                Bitmap bmp = null;
                // PdfRenderer allows only one open page at a time, so each page is closed by
                // try-with-resources before the next is opened.
                try(PdfRenderer.Page page = renderer.openPage(i)) {
                    // Render the page as a bitmap.
                    bmp = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                    page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                    // Convert Bitmap to Base64 string
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    String base64Image = "data:image/png;base64," + Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                    html.append("<img src='").append(base64Image).append("' />");
                    // The page is closed when the try block ends.
                } catch (Exception e) {
                    VwcLogger.logThrowable(e);
                } finally {
                    // Frees the bitmap's pixel memory as soon as the PNG has been written, or
                    // after a failure.
                    if (bmp != null)
                        bmp.recycle();
                }
            }
            html.append("</body></html>");

            // The asset base URL lets relative references in the generated page resolve against
            // the app's assets.
            webView.loadDataWithBaseURL("file:///android_asset/" , html.toString(), "text/html", "utf-8", "");
        } catch (IOException e) {
            VwcLogger.logThrowable(e);
        }
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    }

    /**
     * Adds no menu entries.
     */
    @Override
    public void populateMenu(Menu menu) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String title = getIntent().getExtras().getString("TOOLBAR_TITLE","");
        final boolean calledOnboarding = getIntent().getExtras().getBoolean("CALLED_ONBOARDING", false);
        needJs = getIntent().getExtras().getBoolean("NEED_JS", false);

        // Onboarding uses a dialog-styled layout closed by an OK button and gets no toolbar. The
        // theme is set before setContentView so that it applies to the inflated views.
        if(calledOnboarding) {
            setTheme(R.style.Theme_WhiteNinetyFivePercent);
            setContentView(R.layout.activity_lawful_dialog_d6);
            findViewById(R.id.sp_ok_button).setOnClickListener(view -> onOkClicked(view));
        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.activity_lawful);
            LinearLayout layout;
            // With the redesign feature, the new toolbar is shown with the title from the extras,
            // and its back click area and the old toolbar are hidden. Both paths then install the
            // toolbar from the chosen layout as the action bar.
            if (Feature.REDESIGN.checkConditions()) {
                layout = (LinearLayout) findViewById(R.id.tool_bar_layout_new);
                TextView title_view = (TextView) layout.findViewById(com.mivanix.datlib.R.id.title);
                title_view.setText(title);
                FrameLayout click_area = (FrameLayout) layout.findViewById(R.id.home_as_up_wrapper_click);
                click_area.setVisibility(View.GONE);
                findViewById(R.id.tool_bar_layout).setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
            } else {
                layout = (LinearLayout) findViewById(R.id.tool_bar_layout);
            }

            setSupportActionBar((Toolbar) layout.findViewById(R.id.tool_bar));
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }

        webView = (WebView)findViewById(R.id.web_view_tos);
        webView.setWebViewClient(new LinkHandlingWebViewClient(this));
        WebViewHelper.disableHorizontalScroll(webView);
        webView.setHorizontalScrollBarEnabled(false);
        // File access is enabled for every text, and JavaScript only when NEED_JS was passed.
        webView.getSettings().setAllowFileAccess(true);
        if(needJs)
            webView.getSettings().setJavaScriptEnabled(true);

        trackScreen("Lawfulscreen");
        TaggingEvent ensightenTagging = new TaggingEvent(getClass());
        // Slot 2 gets the screen name joined by ">" to the EnsightenPath extra.
        ensightenTagging.setValue(2, ensightenTagging.getScreenName() + ">" + getIntent().getStringExtra("EnsightenPath"));
        EnsightenTaggingUtil.configure(ensightenTagging);

        if(calledOnboarding)
            overridePendingTransition(R.anim.do_nothing, R.anim.do_nothing);

        // Runs last because handleIntent needs the WebView and the views inflated above.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // Scrolls back to the top so that a newly loaded text does not open at the old scroll
        // position.
        findViewById(R.id.lawful_scoll).scrollTo(0,0);

    }
    /**
     * Creates an instance with the constructor on the first call and returns that same object
     * afterwards. Calling setDialog on it writes the static dialog field that every instance
     * shares.
     */
    public static LawfulActivity getInstance() {
        if(instance == null)
            instance = new LawfulActivity();
        return instance;
    }
    /**
     * Same rules as setWebViewTopMargin, applied to the bottom margin.
     */
    private void setWebViewBottomMargin(int bottomMargin){
        if (webView == null) {
            return;
        }
        ViewGroup.MarginLayoutParams coparams;
        if (webView.getLayoutParams() instanceof LinearLayout.LayoutParams ) {
            coparams = (LinearLayout.LayoutParams ) webView.getLayoutParams();
        } else if (webView.getLayoutParams() instanceof ConstraintLayout.LayoutParams ) {
            coparams = (ConstraintLayout.LayoutParams ) webView.getLayoutParams();
        } else {
            return;
        }

        coparams.bottomMargin = bottomMargin;
        webView.setLayoutParams(coparams);
    }
    /**
     * Writes the static field through this, so the dialog is shared by every instance rather than
     * owned by this one.
     */
    public void setDialog(AlertDialog dialog){
        this.dialog = dialog;
    }

}
