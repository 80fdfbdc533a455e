/*
 * Builds the one "My Volkswagen" home card that a view pager shows, and reports clicks on it
 * through a navigation callback. The constructor reads the current vehicle once and publishes the
 * given warnings, grouped by type, to the shared warning dashboard before any page exists. When
 * the pager asks for its single page, the card layout is inflated and its header and rows are
 * filled from that vehicle. The card view's own update methods are then called, and in beta builds
 * rows with missing values are dimmed.
 */
package de.daldazo.avacar.ui.home.adapter.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.ActiveVehicleManager;
import app.core.BaseViewPagerAdapter;
import app.core.NavigationCallback;
import app.core.HomeCardType;
import app.core.WarningDashboard;
import app.core.WarningIndex;

public class MyVolkswagenPagerAdapter extends BaseViewPagerAdapter
{
    /**
     * Captured once in the constructor and used for every card built later; applyWarningAlpha
     * reads the vehicle again instead of using this field.
     */
    private Vehicle car;
    private NavigationCallback cardClickListener;

    public MyVolkswagenPagerAdapter(List<Warning> warnings, NavigationCallback cardClickListener)
    {
        ActiveVehicleManager mActiveVehicleManager = ActiveVehicleManager.instance;
        car = mActiveVehicleManager.ensureCurrentVehicle();
        this.cardClickListener = cardClickListener;
        // A null list is replaced by an empty one, so WarningIndex always gets a list and the
        // dashboard is still updated when no warnings are passed.
        if(warnings == null)
        {
            warnings = new ArrayList<>();
        }

        WarningIndex mWarningIndex = new WarningIndex(warnings);

        WarningDashboard.INSTANCE.setActiveWarnings(mWarningIndex.byType());

    }

    @Override
    public boolean hasItems()
    {
        // Returns true whatever warnings were given, so the card is offered even when there are
        // none.
        return true;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        // Records the container and page view for the base class before notifyDataSetChanged runs. The
        // new view is inserted at index 0.
        this.container = container;
        View view = createCardForPosition(position, container);
        container.addView(view, 0);
        pageViews.add(view);
        notifyDataSetChanged();
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object o)
    {
        // Each page object is its view, so an identity check is enough.
        return view == o;
    }

    @Override
    public int getCount()
    {
        // Exactly one page, which is why createCardForPosition never uses its position.
        return 1;
    }

    private View createCardForPosition(int position, ViewGroup container)
    {
        LayoutInflater mLayoutInflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return createCardView(container, mLayoutInflater);
    }

    private View createCardView(ViewGroup container, LayoutInflater mLayoutInflater)
    {
        View mView = mLayoutInflater.inflate(R.layout.view_card_my_volkswagen, container, false);
        View headerView = mView.findViewById(R.id.my_volkswagen_header_view);
        View additionalViewRow1 = mView.findViewById(R.id.my_volkswagen_row_1);
        View additionalViewRow2 = mView.findViewById(R.id.my_volkswagen_row_2);

        ((TextView) headerView.findViewById(R.id.tv_header_headline)).setText(car.getDisplayName());
        String carModel = car.getModelName();

        // Only the subheadline container is hidden for a null or empty model; the text below is
        // still set on the hidden view.
        if((carModel == null) || carModel.isEmpty())
        {
            headerView.findViewById(R.id.ll_header_subheadline).setVisibility(View.GONE);
        }
        ((TextView) headerView.findViewById(R.id.tv_header_subheadline)).setText(carModel);

        ((ImageView) headerView.findViewById(R.id.iv_header_logo)).setImageResource(R.drawable.menu_myvw);
        ImageView myvolkswagen_row1_image = additionalViewRow1.findViewById(R.id.layoutAdditionalDataImage);
        TextView myvolkswagen_row1_image_caption = additionalViewRow1.findViewById(
                R.id.layoutAdditionalDataDescription);
        TextView myvolkswagen_row2_voltage_caption = additionalViewRow2.findViewById(
                R.id.layoutAdditionalDataDescription);
        myvolkswagen_row2_voltage_caption.setText(R.string.title_section_voltage);

        // MQBA0 and MQBAB cars show the cruising-range icon and caption in row 1; every other
        // platform falls to the fuel-level pair.
        switch(car.getCarPlatform())
        {
            case MQBA0:
            case MQBAB:
                myvolkswagen_row1_image.setImageResource(R.drawable.myvw_sprit);
                myvolkswagen_row1_image_caption.setText(R.string.cruising_range);
                break;
            default:
                myvolkswagen_row1_image.setImageResource(R.drawable.myvw_fuellevel);
                myvolkswagen_row1_image_caption.setText(R.string.refuel_state);
        }

        View myvolkswagen_row1_separator = additionalViewRow1.findViewById(R.id.layoutAdditionalDataSeparator);
        // The row-1 separator is always hidden, while the full separator follows a boolean
        // resource that can differ by resource qualifier.
        myvolkswagen_row1_separator.setVisibility(View.GONE);

        boolean showFullSeparator = additionalViewRow1.getResources().getBoolean(R.bool.showFullSeparator);
        View myvolkswagen_full_separator = additionalViewRow1.findViewById(R.id.full_separator);
        myvolkswagen_full_separator.setVisibility(showFullSeparator ? View.VISIBLE : View.GONE);

        mView.setOnClickListener(v -> onCardClicked(v));

        // update the rows with car information
        MyVolkswagenCustomView customCardview = (MyVolkswagenCustomView) mView;
        // The cast requires the root of view_card_my_volkswagen to be a MyVolkswagenCustomView,
        // otherwise it throws ClassCastException.
        customCardview.updateServiceRows();

        customCardview.updateRow1();

        // The energy row is refreshed with the vehicle captured in the constructor and its current
        // voltage.
        customCardview.refreshEnergyRow(car, car.getVoltage());

        applyWarningAlpha(mView);

        return mView;
    }

    private void applyWarningAlpha(View view)
    {
        ActiveVehicleManager mActiveVehicleManager = ActiveVehicleManager.instance;
        // Fetches the current vehicle again rather than using the field.
        Vehicle car = mActiveVehicleManager.ensureCurrentVehicle();
        // in beta builds, dim the rows whose values are missing
        if(AvaCarApp.isBetaBuild())
        {
            // Voltage dims at zero or below, but fuel and odometer dim only when negative; for
            // example a voltage of 0.0 dims row 2, while a fuel value of 0.0 leaves row 1 at full
            // opacity.
            if(car.getVoltage() <= 0.0)
            {
                view.findViewById(R.id.my_volkswagen_row_2).setAlpha(0.25f);
            }

            if(car.getFuelValue() < 0.0)
            {
                view.findViewById(R.id.my_volkswagen_row_1).setAlpha(0.25f);
            }

            if(car.getOdometerValue() < 0.0)
            {
                view.findViewById(R.id.my_volkswagen_row_3).setAlpha(0.25f);
            }
        }
    }

    private void onCardClicked(View mView)
    {
        // The clicked view is ignored. Every click reports HomeCardType.MYVOLKSWAGEN.
        cardClickListener.onNavigate(HomeCardType.MYVOLKSWAGEN);
    }
}
