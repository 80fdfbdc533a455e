/*
 * Shows a borderless list of help and legal links that opens and closes without transition
 * animation. onCreate builds an InfoAdapter from the "type" extra, and the adapter fills its rows
 * once in loadItems. onItemClicked dispatches each click by the row intent's action: calls go
 * through a phone dialog, email rows check for a mail client first, and every other row starts its
 * intent and closes this screen.
 */
package de.daldazo.avacar.ui.firststart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.BaseActivity;
import app.core.EmailHelper;
import app.core.PhoneUtils;
import app.core.SupportUtils;

public class MoreInformationActivity extends BaseActivity {
    private void onCloseClicked(View singleVehicleView) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.do_nothing, R.anim.do_nothing);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, because Android throws once content has
        // been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_more_info);
        findViewById(R.id.more_info_close_area).setOnClickListener(this::onCloseClicked);
        ListView infoListView = findViewById(R.id.list_view_info);
        // A missing "type" extra defaults to 0; only type 1 adds the ID information row.
        infoListView.setAdapter(new InfoAdapter(this, getIntent().getIntExtra("type", 0)));

        // Suppresses the opening animation, and the finish() override does the same for closing.
        overridePendingTransition(R.anim.do_nothing, R.anim.do_nothing);
    }

    /**
     * One list row holds a drawable resource id, a string resource id and the intent to launch; a
     * null intent makes the row do nothing on click.
     */
    private static class RowItem {
        int iconRes;
        int titleRes;
        Intent intent;

        public RowItem(int icon, int title, Intent intent) {
            iconRes = icon;
            titleRes = title;
            this.intent = intent;
        }
    }

    private class InfoAdapter extends BaseAdapter {
        List<RowItem> items = new ArrayList<>();
        int infoType;

        public InfoAdapter(Context context, int infoType) {
            this.infoType = infoType;
            loadItems();
        }

        private void onItemClicked(RowItem item, View view) {
            if (item.intent != null) {
                // The call row's intent carries no number, so its action only marks the row;
                // startCall takes the number from the chosen country.
                if (Intent.ACTION_CALL.equals(item.intent.getAction())) {
                    startCall();
                } else if (Intent.ACTION_SENDTO.equals(item.intent.getAction())) {
                    // Email rows do not finish this activity, so the user comes back to the list.
                    // Without a mail client, a dialog is shown instead of starting the intent.
                    if (EmailHelper.EmailClientSupport.hasEmailClient()) {
                        startActivity(item.intent);
                    } else {
                        EmailHelper.EmailClientSupport.createNoEmailDialog(MoreInformationActivity.this).show();
                    }
                } else {
                    // Web and legal rows replace this screen, because the activity finishes right
                    // after launching them.
                    startActivity(item.intent);
                    finish();
                }
            }
        }

        private void startCall() {
            final String message = getString(R.string.support_call_request);
            PhoneUtils.showCallDialog(MoreInformationActivity.this, AvaCarApp.getChosenCountry().getCustomerCareTollFreeNumber(), message, this::finishActivity);
        }

        private void loadItems() {
            // Exactly one support row is added: a phone row when the chosen country has a
            // toll-free customer care number, otherwise an email row.
            if (AvaCarApp.getChosenCountry().hasCustomerCareTollFreeNumber()){
                items.add(new RowItem(R.drawable.onboarding_info_phone, R.string.support_call_request,
                        new Intent(Intent.ACTION_CALL)));
            }else {
                items.add(new RowItem(R.drawable.onboarding_info_mail, R.string.support_title,
                        SupportUtils.createSupportEmailIntent(MoreInformationActivity.this)));
            }
            if (infoType == 1) {
                String url = getString(R.string.idk_landing_page);
                items.add(new RowItem(R.drawable.onboarding_info_earth, R.string.vw_id_information,
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
            }
            addLegalItem(LegalText.IMPRINT, R.string.title_section_Impressum);
            addLegalItem(LegalText.TERMS_OF_USE, R.string.title_activity_terms_of_use);
            addLegalItem(LegalText.PRIVACY, R.string.vw_lawfull_datenschutzbedingung);
            addLegalItem(LegalText.COOKIE, R.string.vw_lawfull_cookie_guideline);
            addLegalItem(LegalText.THIRD_PARTY_LICENCE, R.string.vw_lawfull_license_agreements);
            // Beta builds get an extra services entry, and its title id is looked up by resource
            // name at runtime instead of through R.
            if (AvaCarApp.isBetaBuild()) {
                int titleId = getResources().getIdentifier("title_section_services", "string",
                        getPackageName());
                addLegalItem(LegalText.SERVICES, titleId);
            }
        }

        /**
         * Every legal row shares the imprint icon and gets the same two flag extras, plus the
         * LegalText constant's enum name under TYPE.
         */
        private void addLegalItem(LegalText legalText, int titleId) {
            Intent intent = legalText.createIntent(MoreInformationActivity.this);
            intent.putExtra("HIDE_SCORE_BUTTON", true);
            intent.putExtra("CALLED_ONBOARDING", true);
            intent.putExtra("TYPE", legalText.name());
            items.add(new RowItem(R.drawable.onboarding_info_imprint, titleId,
                    intent));
        }

        private void finishActivity() {
            finish();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowItem item = (RowItem) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(MoreInformationActivity.this).inflate(R.layout.row_listitem_icon, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.item_image_view)).setImageResource(item.iconRes);
            ((TextView) convertView.findViewById(R.id.item_titleText)).setText(item.titleRes);
            // Rows are recycled, so the separator has to be set both ways: it is hidden only on
            // the last row and shown again on every other row.
            if (position == getCount() - 1) {
                convertView.findViewById(R.id.separator).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.separator).setVisibility(View.VISIBLE);
            }
            // The listener is reattached on every bind, so a recycled view never keeps the click
            // target of the row it showed before.
            convertView.setOnClickListener(view -> onItemClicked(item, view));

            return convertView;
        }
    }
}
