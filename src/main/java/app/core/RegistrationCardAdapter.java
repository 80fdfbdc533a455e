package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;

/**
 * Pager adapter that shows at most one page, a registration reminder card. The card appears only
 * when trip statistics exist and the user has not dismissed it.
 */
public class RegistrationCardAdapter extends CardPagerAdapter {

    private Activity activity;

    /** Caches the visible count. */
    private static int cachedVisibleCount = 0;


    public RegistrationCardAdapter(Activity activity) {
        this.activity = activity;
    }


    /**
     * Creates the registration card view.
     *
     * @param parent container for the card view
     * @param inflater inflater to use for this task
     * @return newly created view for this card
     */
    private View createView(ViewGroup parent, LayoutInflater inflater) {
        Context context = parent.getContext();

        View view = inflater.inflate(R.layout.view_card_registration, parent, false);

        ((ImageView)view.findViewById(R.id.iv_header_logo)).setImageResource(R.drawable.menu_login);
        ((TextView)view.findViewById(R.id.tv_header_headline)).setText(R.string.registration_reminder_popup_title);
        (view.findViewById(R.id.tv_header_subheadline)).setVisibility(View.GONE);

        // Convert html text for list items from resources
        int[] ids = {R.string.settings_backup_title,
                R.string.carport_vehicle_details,
                R.string.registration_reminder_popup_list_fuel,
                R.string.last_parking,
                R.string.registration_reminder_popup_list_statistics,
                R.string.registration_reminder_popup_list_more  };
        // Builds a bold title followed by one bullet line per string id, with a wide space after
        // each bullet. The resource strings are joined as they are, so any HTML they contain is
        // rendered too.
        String text = "<b>" + context.getString(R.string.registration_reminder_popup_list_title) + "</b>";

        for (int i=0; i < ids.length; i++) {
            text += "<br/>&#8226;&emsp;" + context.getString(ids[i]);
        }

        CharSequence lines = HtmlCompat.fromHtml(text, 0);
        ((TextView)view.findViewById(R.id.registration_card_advantage_list)).setText(lines);

        // The click always opens onboarding from the activity passed to the constructor, not from
        // the clicked view's context.
        view.findViewById(R.id.registration_card_button).setOnClickListener(view1 -> onRegisterClick(view1));

        return view;
    }


    /**
     * Called when the user clicks the registration button.
     *
     * @param view view that was clicked
     */
    private void onRegisterClick(View view) {
        ProfileNavigation.openOnboardingTokenScreen(activity);
    }


    /**
     * Inflates the card view for the given position.
     *
     * @param position position of the card
     * @param parentView container for the card view
     * @return newly created view for this card
     */
    private View inflateCard(int position, ViewGroup parentView) {
        LayoutInflater inflater = (LayoutInflater)parentView.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View view = createView(parentView, inflater);
        return view;
    }


    /**
     * @see BaseViewPagerAdapter#isViewFromObject(View, Object)
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object returned by instantiateItem is the page's view itself.
        return view == object;
    }


    /**
     * @see BaseViewPagerAdapter#destroyItem(ViewGroup, int, Object)
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
        notifyDataSetChanged();
    }


    @Override
    public boolean hasItems() {
        return getCount() > 0;
    }


    /**
     * @see BaseViewPagerAdapter#instantiateItem(ViewGroup, int)
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.container = container;
        View view = inflateCard(position, container);
        // Adds the card at index 0 and tracks it in the shared views list before notifying, so the
        // base class can find it later.
        container.addView(view, 0);
        pageViews.add(view);
        notifyDataSetChanged();

        return view;
    }


    /**
     * @see BaseViewPagerAdapter#getCount()
     *
     * @return 1 if we have trips and the card was not dismissed, 0 otherwise
     */
    @Override
    public int getCount() {
        // Queries the database and preferences on every call, so the count reflects dismissal and
        // new trips without an explicit refresh.
        boolean hasTrips = !AvaCarDatabase.getInstance().getDebugDao().getAllStatistics().isEmpty();
        boolean dismissed = PreferenceStore.INSTANCE.getBoolean("DEACTIVATE_REGISTRATION_POPUP");
        int visibleCount = (!dismissed && hasTrips) ? 1 : 0;

        // If visible count has changed update cachedVisibleCount and notifyDataSetChanged
        if (visibleCount != cachedVisibleCount) {
            cachedVisibleCount = visibleCount;
            // Notifying from inside getCount makes the pager ask for the count again. The cache
            // update above comes first, so the second call sees an equal value and stops.
            notifyDataSetChanged();
        }

        return visibleCount;
    }
}
