/*
 * ServicePartnersAdapter binds service partner rows in a list. For each row it inflates or
 * recycles the view, fills in the name, street, city and an optional distance, and marks the
 * partner whose code matches the current vehicle's favourite. Clicking a favourite icon passes
 * that partner to every registered listener. Each row can play a staggered wave animation, either
 * started inside getView or, when deferral is on, queued until startPendingAnimations runs the
 * queue. The end of the first animation clears animate, so rows bound afterwards hide their
 * animation view.
 */
package app.core;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.service_partners.ServicePartnersFragment;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds ServicePartner rows with a favourite marker for the current car and optional staggered row
 * animations.
 */
public class ServicePartnersAdapter extends BaseAdapter {
    /**
     * Kept free of duplicates because addListener checks contains before adding.
     */
    private List<ServicePartnersFragment.ServicePartnerSelectionListener> listeners;
    private Context context;
    boolean animate;
    /**
     * When true, getView queues each row animation in pendingAnimations instead of starting it.
     */
    boolean deferAnimations;
    private int rowLayoutId;
    /**
     * When true, getView leaves the favourite icon's image as it was and only updates visibility
     * and the click handler.
     */
    private boolean hideFavorites;
    /**
     * Selects between wrapping the formatted distance in the distance_to_target string and showing
     * it bare.
     */
    private boolean showDistance;
    /**
     * When false, the first row's separator is hidden in addition to the last row's.
     */
    private boolean showFirstSeparator;
    private List<ServicePartner> partners;
    private Vehicle currentCar;
    /**
     * Created lazily on the first deferred animation; insertion order keeps the start order equal
     * to the order in which rows were bound.
     */
    private LinkedHashMap<Animation, View> pendingAnimations;

    public ServicePartnersAdapter(Context context, List<ServicePartner> places, long carId, boolean animate, boolean deferAnimation) {
        this(context, places, carId, animate, deferAnimation, R.layout.row_service_partner);
    }

    public ServicePartnersAdapter(Context context, List<ServicePartner> places, long carId, boolean animate, boolean deferAnimation, int rowLayoutId) {
        this.listeners = new ArrayList<ServicePartnersFragment.ServicePartnerSelectionListener>();
        // These defaults are overwritten by the constructor parameters a few lines below.
        this.animate = true;
        this.deferAnimations = false;
        this.rowLayoutId = R.layout.row_service_partner;
        this.hideFavorites = false;
        this.showDistance = true;
        this.showFirstSeparator = true;
        this.context = context;
        this.partners = places;
        this.animate = animate;
        this.deferAnimations = deferAnimation;
        this.rowLayoutId = rowLayoutId;
        Vehicle vehicle;
        // A carId of -1 means the current vehicle from ActiveVehicleManager; any other id is
        // looked up in the database on the calling thread.
        if (carId != -1) {
            vehicle = AvaCarDatabase.getInstance().getNotificationDao().getVehicleById(carId);
        } else {
            vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        }
        this.currentCar = vehicle;
    }

    /**
     * The view argument goes unused; each listener, in registration order, receives the clicked
     * partner.
     */
    private void onFavoriteClicked(final ServicePartner place, View v) {
        for (final ServicePartnersFragment.ServicePartnerSelectionListener servicePartnersListener : this.listeners) {
            servicePartnersListener.onServicePartnerSelected(place);
        }
    }

    public void addListener(final ServicePartnersFragment.ServicePartnerSelectionListener servicePartnersListener) {
        if (!this.listeners.contains(servicePartnersListener)) {
            this.listeners.add(servicePartnersListener);
        }
    }

    /**
     * Stores the given list reference itself and asks the list view to rebind all rows.
     */
    public void setPartners(final List<ServicePartner> partners) {
        this.partners = partners;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.partners.size();
    }

    @Override
    public ServicePartner getItem(int n) {
        return this.partners.get(n);
    }

    /**
     * Row ids come from the partner, and together with hasStableIds returning true they let the
     * list view match rows across data changes.
     */
    @Override
    public long getItemId(int n) {
        return this.getItem(n).getId();
    }

    @Override
    public View getView(final int n, final View view, final ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View rowView;
        // Only newly inflated rows look up their child views; recycled rows reuse the holder
        // stored in the view tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            rowView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(this.rowLayoutId, viewGroup, false);
            viewHolder.favoriteIcon = (ImageView) rowView.findViewById(R.id.iv_favorite);
            viewHolder.favoriteAnimView = (ImageView) rowView.findViewById(R.id.iv_favorite_anim);
            viewHolder.partnerNameView = (TextView) rowView.findViewById(R.id.tv_partner_name);
            viewHolder.cityView = (TextView) rowView.findViewById(R.id.tv_city);
            viewHolder.streetView = (TextView) rowView.findViewById(R.id.tv_street);
            viewHolder.distanceView = (TextView) rowView.findViewById(R.id.tv_distance);
            viewHolder.separator = rowView.findViewById(R.id.partner_row_separator);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            rowView = view;
        }
        final ServicePartner item = this.partners.get(n);
        final String model = item.getModel();
        final String formatCityCountry = item.formatCityCountry();
        final String street = item.getStreet();
        final TextView partnerNameView = viewHolder.partnerNameView;
        String text;
        if (model == null) {
            text = "";
        } else {
            text = model;
        }
        partnerNameView.setText(text);
        final TextView streetView = viewHolder.streetView;
        String text2;
        if (street == null) {
            text2 = "";
        } else {
            text2 = street;
        }
        streetView.setText(text2);
        final TextView cityView = viewHolder.cityView;
        String text3;
        // The exact text "null null" is shown as blank, while any other city text is shown as
        // given.
        if (formatCityCountry.equals("null null")) {
            text3 = "";
        } else {
            text3 = formatCityCountry;
        }
        cityView.setText(text3);
        // Distance shows only when an end location exists and neither coordinate is exactly 0.0;
        // otherwise the text is cleared and the view set INVISIBLE (4), so it keeps its space.
        if (item.getEndLocation() != null && item.getEndLocation().getLatitude() != 0.0 && item.getEndLocation().getLongitude() != 0.0) {
            viewHolder.distanceView.setVisibility(0);
            final float distance = item.getDistance();
            String s = DistanceFormatter.formatDistance(this.context, distance);
            if (this.showDistance) {
                viewHolder.distanceView.setText(this.context.getString(R.string.distance_to_target, s));
            } else {
                viewHolder.distanceView.setText(s);
            }
        }
        else {
            viewHolder.distanceView.setText("");
            viewHolder.distanceView.setVisibility(4);
        }
        viewHolder.favoriteIcon.setVisibility(0);
        viewHolder.favoriteIcon.setOnClickListener(v -> this.onFavoriteClicked(item, v));
        if (!this.hideFavorites) {
            // Compares the partner code against the vehicle's favourite id, so getCode must not
            // return null and currentCar must already be set.
            if (item.getCode().equals(this.currentCar.getFavouriteServicePartnerId())) {
                viewHolder.favoriteIcon.setImageResource(R.drawable.service_fav_yes);
            }
            else {
                viewHolder.favoriteIcon.setImageResource(R.drawable.service_fav_no);
            }
        }
        // GONE (8) on the last row, and on the first row when showFirstSeparator is false; every
        // other row sets VISIBLE again because a recycled row may still carry GONE.
        if (n == this.getCount() - 1 || (n == 0 && !this.showFirstSeparator)) {
            viewHolder.separator.setVisibility(8);
        }
        else {
            viewHolder.separator.setVisibility(0);
        }
        if (viewHolder.favoriteAnimView != null) {
            if (this.animate) {
                final Animation loadAnimation = AnimationUtils.loadAnimation(this.context, R.anim.wave);
                // Staggers rows: row 0 starts after 500 ms, row 2 after 500 + 2*230 = 960 ms, and
                // each animation runs 300 ms.
                loadAnimation.setStartOffset(500L + n * 230);
                loadAnimation.setDuration(300L);
                final ViewHolder holder = viewHolder;
                loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        holder.favoriteAnimView.setVisibility(8);
                        // The first animation to finish disables animation for all later bindings,
                        // so rows rebound while scrolling hide their overlay.
                        ServicePartnersAdapter.this.animate = false;
                    }
                    
                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                    }
                    
                    @Override
                    public void onAnimationStart(final Animation animation) {
                    }
                });
                // Deferred animations only queue here, leaving the overlay's visibility untouched;
                // startPendingAnimations makes the view visible when it starts them.
                if (this.deferAnimations) {
                    if (this.pendingAnimations == null) {
                        this.pendingAnimations = new LinkedHashMap<Animation, View>();
                    }
                    this.pendingAnimations.put(loadAnimation, viewHolder.favoriteAnimView);
                }
                else {
                    viewHolder.favoriteAnimView.setVisibility(0);
                    viewHolder.favoriteAnimView.startAnimation(loadAnimation);
                }
            }
            else {
                // Hiding the overlay here keeps recycled rows from showing one left over from an
                // earlier binding.
                viewHolder.favoriteAnimView.setVisibility(8);
            }
        }
        return rowView;
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Sets the last known location as every partner's distance origin and redraws the rows.
     */
    public void refreshLocation() {
        // With no known location the partners keep their previous end locations, yet rows are
        // still redrawn.
        final Location location = LocationHelper.getLastKnownLocation(this.context);
        if (location != null) {
            for (ServicePartner partner : this.partners) {
                partner.setEndLocation(location);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * No redraw is triggered, so the new vehicle's favourite shows only when rows are next bound.
     */
    public void setCurrentCar(final Vehicle currentCar) {
        this.currentCar = currentCar;
    }

    /**
     * Starts every queued animation in binding order and leaves the queue intact, so a second call
     * starts the same animations again.
     */
    public void startPendingAnimations() {
        if (this.pendingAnimations != null) {
            for (final Map.Entry<Animation, View> entry : this.pendingAnimations.entrySet()) {
                final View view = entry.getValue();
                view.setVisibility(0);
                view.startAnimation(entry.getKey());
            }
        }
    }

    /**
     * Caches a row's child views in its tag; favoriteAnimView is null when the row layout lacks
     * that view, which getView checks before animating.
     */
    static class ViewHolder {
        ImageView favoriteIcon;
        TextView cityView;
        ImageView favoriteAnimView;
        View separator;
        TextView distanceView;
        TextView partnerNameView;
        TextView streetView;
    }
}
