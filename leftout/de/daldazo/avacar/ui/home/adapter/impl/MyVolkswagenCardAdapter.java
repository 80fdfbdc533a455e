package de.daldazo.avacar.ui.home.adapter.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.data_processing.WarningMapper;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.CardPagerAdapter;
import app.core.CarProfileManager;
import app.core.HomeNavigator;
import app.core.HomeScreenFragment;
import app.core.HomeSection;
import app.core.RefuelStop;
import app.core.Vehicle;
import app.core.VehicleStatus;

/**
 * Own impl of {@link CardPagerAdapter} for my volkswagen card.
 */
public class MyVolkswagenCardAdapter extends CardPagerAdapter {

    final private MainActivity activity;
    final private HomeNavigator navigator;
    /**
     * Profile captured once in the constructor; every card view built later shows this profile,
     * not a later selection.
     */
    final private Vehicle cardData;

    public MyVolkswagenCardAdapter(MainActivity activity, List<RefuelStop> refuelStops,
                                   List<VehicleStatus> statuses, HomeNavigator navigator,
                                   HomeScreenFragment fragment) {

        this.cardData = CarProfileManager.getInstance().getCurrentProfile();
        this.activity = activity;
        this.navigator = navigator;

        final List<VehicleStatus> list;
        // A null status list is treated as empty, so WarningMapper always gets a list.
        if (statuses == null) {
            list = new ArrayList<>();
        } else {
            list = statuses;
        }
        // Building the adapter also pushes the mapped warnings to the activity.
        activity.setWarnings((new WarningMapper(list)).mapByType());
    }

    /**
     * Inflates the my volkswagen card view. If clicked, the my volkswagen section is opened.
     *
     * @return view (card) to be attached to the view pager
     */
    private View inflateCard(int position, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return buildCardView(parent, inflater);
    }

    private View buildCardView(final ViewGroup parent, LayoutInflater inflater) {
        // Not attached here because instantiateItem adds the view itself. The layout root must be
        // a MyVolkswagenCustomView, as it is cast below.
        final View vwCardView = inflater.inflate(R.layout.view_card_my_volkswagen, parent, false);

        // let's cast it directly to the custom parameter
        final MyVolkswagenCustomView vwCardLayout = (MyVolkswagenCustomView) vwCardView;
        vwCardLayout.setActivity(activity);

        final View headerLayout = vwCardView.findViewById(R.id.my_volkswagen_header_view);
        final View fuelLayout = vwCardView.findViewById(R.id.my_volkswagen_fuelstate);

        // set the headline
        ((TextView)headerLayout.findViewById(R.id.tv_header_headline)).setText(cardData.getDisplayName());
        String carCode = cardData.getCode();
        // A null or empty code hides the whole subheadline container; the text below is still set
        // but not shown.
        if(carCode == null || carCode.isEmpty() ) {
            // remove the subheadline - including its container
            headerLayout.findViewById(R.id.ll_header_subheadline).setVisibility(View.GONE);
        }
        // set the subheadline
        ((TextView)headerLayout.findViewById(R.id.tv_header_subheadline)).setText(carCode);

        // set image
        ((ImageView)headerLayout.findViewById(R.id.iv_header_logo)).setImageResource(R.drawable.menu_myvw);

        // set image
        ((ImageView)fuelLayout.findViewById(R.id.layoutAdditionalDataImage)).setImageResource(R.drawable.myvw_fuellevel);

        // set the description
        ((TextView)fuelLayout.findViewById(R.id.layoutAdditionalDataDescription)).setText(R.string.refuel_state);

        // hide the separator line for the additional data layout
        ((View)fuelLayout.findViewById(R.id.layoutAdditionalDataSeparator)).setVisibility(View.GONE);

        // A click anywhere on the card opens the my volkswagen section.
        vwCardView.setOnClickListener(view -> {
            (navigator).openSection(HomeSection.MYVOLKSWAGEN);
        });

        // updating of the my volkswagen screen...
        vwCardLayout.updateServiceState();
        vwCardLayout.updateFuelState();
        vwCardLayout.updateTankLevel(cardData, cardData.getTankLevel());

        return vwCardView;
    }

    /**
     * The my volkswagen card is expected to be always visible
     *
     * @return count of cards
     */
    @Override
    public int getCount() {
        return 1;
    }

    /**
     * The my volkswagen card is expected to be always visible
     *
     * @return visibility on screen
     */
    @Override
    public boolean isCardVisible() {
        return true;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = inflateCard(position, container);
        // Index 0 puts the new page in front of any child already in the container.
        container.addView(view, 0);

        // Container and view are stored in the inherited fields before refreshCards, which runs
        // after every instantiation.
        this.container = container;
        views.add(view);

        refreshCards();

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself, so an identity comparison is enough.
        return view == object;
    }

}
