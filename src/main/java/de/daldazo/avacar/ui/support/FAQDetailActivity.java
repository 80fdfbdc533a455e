/*
 * Shows one FAQ entry passed in through intent extras: an icon and question in the header, and the
 * answer text with its web URLs made tappable. onCreate reads the extras, fills the views,
 * installs the toolbar with an up arrow, then linkifies the answer; onResume logs a screen view
 * each time the screen comes back to the foreground.
 */
package de.daldazo.avacar.ui.support;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.AvaCarBaseActivity;
import de.daldazo.vwconnect.R;

import app.core.ProfileResult;
import app.core.TextHelper;

public class FAQDetailActivity extends AvaCarBaseActivity {

    /**
     * Links only open on tap because LinkMovementMethod is set; Linkify alone just adds URL spans.
     */
    private void setLinkifiedText(TextView view, String text) {
        SpannableString str = new SpannableString(text);
        Linkify.addLinks(str, Linkify.WEB_URLS);
        view.setText(str, TextView.BufferType.SPANNABLE);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setLinkTextColor(AvaCarApp.getInstance().getResources().getColor(R.color.vwLinkColor));
        // Color 0 is fully transparent, so a tapped link shows no highlight.
        view.setHighlightColor(0);
        TextHelper.stripLinkUnderlines(view);
    }

    @Override
    public void onConsentResult(ProfileResult resultCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq_detail);

        // Falls back to the dataplug icon when the caller passes no FAQ_IMAGE.
        int iconResource = getIntent().getIntExtra("FAQ_IMAGE", R.drawable.faq_dataplug);
        String questionString = getIntent().getStringExtra("FAQ_TITLE");
        String resultString = getIntent().getStringExtra("FAQ_TEXT");

        View faqHeader = findViewById(R.id.faqHeader);
        ImageView img = ((ImageView) faqHeader.findViewById(R.id.iv_header_logo));
        TextView tv_header_headline = ((TextView) faqHeader.findViewById(R.id.tv_header_headline));

        img.setImageResource(iconResource);
        tv_header_headline.setText(questionString);

        TextView tv = (TextView) findViewById(R.id.faqDetailTextView);
        tv.setText(resultString);

        LinearLayout toolBarLayout = (LinearLayout) findViewById(R.id.tool_bar_layout);
        Toolbar toolbar = (Toolbar) toolBarLayout.findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Replaces the plain answer set above with the spannable, linkified copy; the
        // SpannableString needs a non-null FAQ_TEXT.
        setLinkifiedText(tv, resultString);
    }

    @Override
    protected void onResume() {
        super.onResume();
        track("FAQDetailScreen");
    }
}
