/*
 * Binds a list of Place objects into rows inflated from row_service_partner. Each row shows the
 * title, region, street line, a distance when the place's reference point has nonzero coordinates,
 * and a favorite icon whose image depends on whether the place code equals the label of the
 * favorites object. Rows are reused through a ViewHolder kept as the view tag. While shouldAnimate
 * is set, each bound row gets a staggered wave animation on its overlay image. The animation
 * starts at once, or is queued in pendingAnimations until startPendingAnimations when
 * deferAnimations is set.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServicePartnerAdapter extends BaseAdapter {

    /**
     * Cleared by the first animation that ends in getView, after which rows hide their overlay
     * image instead of animating it.
     */
    boolean shouldAnimate = true;
    /**
     * When true, getView queues animations instead of starting them.
     */
    boolean deferAnimations = false;

    public interface OnFavoriteClickListener {
        void onFavoriteSelected(String code);
    }

    private List<Place> partners;
    private Context context;
    private Vehicle favorites;
    private OnFavoriteClickListener listener;
    /**
     * Insertion-ordered, so queued animations start in the order their rows were bound; each bind
     * creates a new Animation key, so one recycled overlay view can appear in several entries.
     */
    private LinkedHashMap<Animation, View> pendingAnimations;

    public ServicePartnerAdapter(Context context, List<Place> partners, long profileId, boolean shouldAnimate, boolean deferAnimations) {
        this.context = context;
        this.partners = partners;
        this.shouldAnimate = shouldAnimate;
        this.deferAnimations = deferAnimations;
        // A profileId of -1 selects the current profile from CarProfileManager; any other value is
        // looked up by id in the database.
        if (profileId != -1) {
            favorites = AvaCarDatabase.requireInstance().getNotificationDao().getById(profileId);
        } else {
            favorites = CarProfileManager.getInstance().getCurrentProfile();
        }
    }

    public Place getPartner(int position) {
        return partners.get(position);
    }

    /**
     * Makes each queued overlay visible and starts its animation; does nothing if nothing was ever
     * queued, and entries remain afterwards, so a second call starts them again.
     */
    public void startPendingAnimations() {
        if (null != pendingAnimations) {
            for (Map.Entry<Animation,View> entry : pendingAnimations.entrySet()) {
                View v = entry.getValue();
                v.setVisibility(View.VISIBLE);
                v.startAnimation(entry.getKey());
            }
        }
    }

    public void setPartners(List<Place> places) {
        this.partners = places;
        // Notifying makes the list rebind visible rows against the new list.
        notifyDataSetChanged();
    }

    /**
     * No notifyDataSetChanged here, so icons reflect the new favorites only when rows are next
     * bound.
     */
    public void setFavorites(Vehicle favorites) {
        this.favorites = favorites;
    }

    public void setListener(OnFavoriteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return partners.size();
    }

    @Override
    public Object getItem(int pos) {
        return getPartner(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The place timestamp serves as the row id that hasStableIds below declares stable.
        return getPartner(pos).getTimestamp();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A new row is inflated once and its child views are cached in the holder; recycled rows
        // skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_service_partner, parent, false);
            holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.iv_favorite);
            holder.favoriteAnim = (ImageView) convertView.findViewById(R.id.iv_favorite_anim);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_partner_name);
            holder.cityView = (TextView) convertView.findViewById(R.id.tv_city);
            holder.streetView = (TextView) convertView.findViewById(R.id.tv_street);
            holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.separator = convertView.findViewById(R.id.partner_row_separator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Place item = getPartner(position);

        String title = item.getTitle();
        String street = item.formatStreetLine();
        String adress = item.getRegion();

        holder.nameView.setText(title == null ? "" : title);
        // The region goes into streetView and the formatted street line into cityView.
        holder.streetView.setText(adress == null ? "" : adress);
        // A street line equal to "null null" is shown as blank text.
        holder.cityView.setText(street.equals("null null") ? "" : street);

        // A latitude or longitude of exactly zero counts as having no position; INVISIBLE keeps
        // the row's layout space.
        if (item.getReference() != null && item.getReference().getLatitude() != 0 && item.getReference().getLongitude() != 0) {
            holder.distanceView.setVisibility(View.VISIBLE);
            float distance = item.getDistance();
            String formattedDistance = DistanceFormatter.formatDistance(context, distance);
            holder.distanceView.setText(context.getString(R.string.distance_to_target, formattedDistance));
        } else {
            holder.distanceView.setText("");
            holder.distanceView.setVisibility(View.INVISIBLE);
        }

        // Places without a code get no visible favorite icon; otherwise a click passes the code to
        // the listener.
        if(IdUtils.isEmpty(item.getCode())){
            holder.favoriteIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.favoriteIcon.setVisibility(View.VISIBLE);
            holder.favoriteIcon.setOnClickListener(v -> listener.onFavoriteSelected(item.getCode()));
            // The filled icon marks the place whose code equals the favorites label.
            if (item.getCode().equals(favorites.getLabel())) {
                holder.favoriteIcon.setImageResource(R.drawable.service_fav_yes);
            } else {
                holder.favoriteIcon.setImageResource(R.drawable.service_fav_no);
            }
        }

        // Only the last row hides its separator, and GONE also removes its space.
        if (position + 1 == getCount()) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }

        if(shouldAnimate){
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.wave);
            // Staggers rows, e.g. position 0 starts after 500 ms and position 3 after 3*200+500 =
            // 1100 ms, each running 300 ms.
            animation.setStartOffset(position*200 + 500); //0,2s
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    holder.favoriteAnim.setVisibility(View.GONE);
                    // Clearing the adapter-wide flag means rows bound after the first finished
                    // animation are not animated.
                    shouldAnimate = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Deferred overlays keep their current visibility until startPendingAnimations shows
            // them.
            if (deferAnimations) {
                if (null == pendingAnimations) {
                    pendingAnimations = new LinkedHashMap<>();
                }
                pendingAnimations.put(animation,holder.favoriteAnim);
            } else {
                holder.favoriteAnim.setVisibility(View.VISIBLE);
                holder.favoriteAnim.startAnimation(animation);
            }
        } else {
            holder.favoriteAnim.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView favoriteIcon;
        ImageView favoriteAnim;
        TextView nameView;
        TextView cityView;
        TextView streetView;
        TextView distanceView;
        View separator;
    }
}
