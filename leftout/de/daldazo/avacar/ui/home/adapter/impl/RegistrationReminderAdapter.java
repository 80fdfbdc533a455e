/*
 * Shows one pager card that asks the user to register, but only when the service manager reports
 * the app as unregistered and the vehicle table holds at least one vehicle. getCount checks this
 * on every call and keeps the last result in a static field shared by all instances, calling
 * refreshCards whenever it changes. isCardVisible goes through getCount. instantiateItem inflates
 * the card, adds it to the container and records it in the inherited fields, and the card's button
 * starts TokenActivity for a result.
 */
package de.daldazo.avacar.ui.home.adapter.impl;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.profile.TokenActivity;
import de.daldazo.vwconnect.R;

import app.core.CardPagerAdapter;

public class RegistrationReminderAdapter extends CardPagerAdapter {
    /**
     * Last value getCount returned, 0 or 1; static, so it is shared by every instance. It starts
     * at 0, matching a hidden card.
     */
    private static int cachedState = 0;

    private View inflateCard(int position, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return buildCardView(parent, inflater);
    }

    private View buildCardView(final ViewGroup parent, LayoutInflater inflater) {

        final Context context = parent.getContext();

        final View vwCardView = inflater.inflate(R.layout.view_card_registration, parent, false);


        // set image
        ((ImageView)vwCardView.findViewById(R.id.iv_header_logo)).setImageResource(R.drawable.menu_login);

        // set the headline
        ((TextView)vwCardView.findViewById(R.id.tv_header_headline)).setText(R.string.registration_reminder_popup_title);
        // remove the subheadline
        vwCardView.findViewById(R.id.tv_header_subheadline).setVisibility(View.GONE);


        // Each entry becomes one bullet line under the bold list title, so six entries give six
        // bullets.
        int[] arr = {
                R.string.settings_backup_title,
                R.string.carport_vehicle_details,
                R.string.registration_reminder_popup_list_fuel,
                R.string.last_parking,
                R.string.registration_reminder_popup_list_statistics,
                R.string.registration_reminder_popup_list_more
        };

        // Builds markup such as "<b>title</b><br/>&#8226;  first", and Html.fromHtml turns the
        // &#8226; entity into a bullet character.
        String str = "<b>" + context.getString(R.string.registration_reminder_popup_list_title) + "</b>";
        for(int text : arr) {
            str += "<br/>&#8226;  " + context.getString(text);
        }
        TextView advantageList = vwCardView.findViewById(R.id.registration_card_advantage_list);
        advantageList.setText(Html.fromHtml(str));

        View registerButton = vwCardView.findViewById(R.id.registration_card_button);
        registerButton.setOnClickListener(view -> {
            final Intent tokenIntent = new Intent(context, TokenActivity.class);
            tokenIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            tokenIntent.putExtra("FIRST_START", false);
            // Request code 791 goes to the service manager's startForResult, together with
            // FIRST_START set to false.
            AvaCarApp.getInstance().getServiceManager().startForResult(context, tokenIntent, 791);
        });


        return vwCardView;
    }

    @Override
    public int getCount() {
        // Queries the database on each call.
        boolean hasVehicles = AvaCarDatabase.requireInstance().getVehicleDao().countAll() > 0;

        int val = 0;

        if(!AvaCarApp.getInstance().getServiceManager().isRegistered() && hasVehicles){
            val = 1;
        }

        // Refreshes only when the 0/1 result changes: after registering, 1 becomes 0 and triggers
        // one refresh, while later calls returning 0 trigger none.
        if (val != cachedState) {
            cachedState = val;
            refreshCards();
        }

        return val;
    }

    @Override
    public boolean isCardVisible() {
        // Calling getCount here means a visibility check can also update cachedState and refresh
        // the cards.
        return getCount() > 0;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = inflateCard(position, container);
        container.addView(view, 0);

        this.container = container;
        views.add(view);

        refreshCards();

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        refreshCards();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
