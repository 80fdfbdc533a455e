/*
 * Backs an expandable FAQ list: the constructor builds every group up front by probing string
 * resources, and the adapter then serves those fixed groups and their question/answer items to the
 * list view. Group rows show a title, an icon and an expand indicator. Child rows show a question
 * and, when tapped, send a tagging event, open the detail screen with question, answer and group
 * icon, and notify the challenge manager. Views are reused through holders kept in the view tag,
 * so each bind must overwrite every field and listener. The group list is filled once and never
 * changed afterwards, so counts and positions stay the same for the adapter's lifetime.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;
import de.daldazo.avacar.ui.support.ExpandableGroup;
import de.daldazo.avacar.ui.support.FAQDetailActivity;
import de.daldazo.avacar.ui.support.FAQFragment;
import de.daldazo.avacar.ui.support.SupportItem;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FaqExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Supplies resources and the package name during construction, and later the inflater and the
     * startActivity call made from the click handler.
     */
    private Context context;

    /**
     * List order is display order; the positions the list passes in index straight into it.
     */
    private List<ExpandableGroup> groups = new ArrayList<>();

    public FaqExpandableAdapter(Context context) {
        this.context = context;

        // Adding order fixes each group's position. 17 groups are always added; the heater and
        // around-the-car groups join only when their feature check passes at construction, giving
        // 17 to 19 groups, and each one that joins shifts the positions of the groups after it. A
        // feature that changes later shows up only in a newly built adapter.
        groups.add(createGroup("faq_tipps_", R.drawable.faq_tipstricks, R.string.faq_tipps_title));
        groups.add(createGroup("faq_allgemein_", R.drawable.faq_all, R.string.faq_allgemein_title));
        groups.add(createGroup("faq_dongle_", R.drawable.faq_dataplug, R.string.faq_dongle_title));
        groups.add(createGroup("faq_app_", R.drawable.faq_app, R.string.faq_app_title));
        groups.add(createGroup("faq_my_vw_", R.drawable.faq_myvw, R.string.faq_my_vw_title));
        groups.add(createGroup("faq_drive_history_", R.drawable.faq_trips, R.string.faq_drive_history_title));
        groups.add(createGroup("faq_drive_behavior_", R.drawable.faq_behavior, R.string.faq_drive_behavior_title));
        groups.add(createGroup("faq_challenges_", R.drawable.faq_challenges, R.string.faq_challenges_title));
        groups.add(createGroup("faq_service_partner_", R.drawable.faq_servicepartner, R.string.faq_service_partner_title));
        groups.add(createGroup("faq_service_lead_", R.drawable.faq_servicelead, R.string.faq_service_lead_title));
        groups.add(createGroup("faq_parking_area_", R.drawable.faq_location, R.string.faq_parking_area_title));
        groups.add(createGroup("faq_fuel_monitor_", R.drawable.faq_fuel, R.string.faq_fuel_monitor_title));
        groups.add(createGroup("faq_sos_", R.drawable.faq_assistance, R.string.faq_sos_title));
        groups.add(createGroup("faq_registration_", R.drawable.faq_registrations, R.string.faq_registration_title));
        if (Feature.DFREEEZE.checkConditions()) {
            groups.add(createGroup("faq_heater_", R.drawable.faq_dfreeeze, R.string.faq_heater_title));
        }
        groups.add(createGroup("faq_statistics_", R.drawable.faq_statistics, R.string.faq_statistics_title));
        groups.add(createGroup("faq_databackup_", R.drawable.faq_backup_data, R.string.faq_databackup_title));
        if (Feature.AROUND_THE_CAR.checkConditions()) {
            groups.add(createGroup("faq_around_the_car_", R.drawable.faq_insurance, R.string.faq_around_the_car_title));
        }
        groups.add(createGroup("faq_warning_lights_", R.drawable.faq_pdu, R.string.faq_warning_lights_title));
    }

    // Collects the numbered request/response string pairs (00..29) for the prefix,
    // falling back to the "_android" variants when the plain ones are missing.
    private ExpandableGroup createGroup(String prefix, int resourceId, int titleResId) {
        // The group starts empty; a prefix with no matching resources still yields a group, just
        // one with no children.
        ExpandableGroup group = new ExpandableGroup(resourceId, titleResId, new ArrayList<SupportItem>());
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        for (int i = 0; i < 30; i++) {
            // Pads to two digits, so i = 7 with prefix faq_app_ looks up faq_app_07_request and
            // faq_app_07_response.
            String itemNumber = (i < 10 ? "0" : "") + i;
            int reqResId = resources.getIdentifier(prefix + itemNumber + "_request", "string", packageName);
            int resResId = resources.getIdentifier(prefix + itemNumber + "_response", "string", packageName);

            // getIdentifier returns 0 when no resource of that name exists, which triggers the
            // fallback; request and response fall back separately, so a plain request can pair
            // with an _android response.
            if (reqResId == 0) {
                reqResId = resources.getIdentifier(prefix + itemNumber + "_request_android", "string", packageName);
            }

            if (resResId == 0) {
                resResId = resources.getIdentifier(prefix + itemNumber + "_response_android", "string", packageName);
            }

            // A number lacking either half is skipped rather than ending the loop, so gaps in the
            // numbering are allowed; numbers past 29 are never read.
            if (reqResId != 0 && resResId != 0) {
                group.addChild(new SupportItem(prefix + "_" + itemNumber, context.getString(reqResId), context.getString(resResId)));
            }
        }

        return group;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child and group id is 0; hasStableIds returning false tells the list not to rely
        // on them.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
        final ExpandableGroup group = groups.get(groupPosition);
        final SupportItem item = group.getChildren().get(childPosition);
        final String subtitle = item.getSubtitle();
        final ChildViewHolder holder;

        if (view == null) {
            // A new row caches its text view in a holder stored as the view tag, so recycled rows
            // skip findViewById.
            holder = new ChildViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.row_faq_child, null);

            holder.description = (TextView) view.findViewById(R.id.faq_entry_text_description);

            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }

        holder.description.setText(subtitle);

        // The lambda captures this row's group and item, which is why the listener is replaced on
        // each bind.
        view.setOnClickListener(v -> {
            String secondary = item.getBody();

            Intent detailIntent = new Intent(AvaCarApp.getInstance(), FAQDetailActivity.class);
            detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The group id doubles as its icon drawable, the same value getGroupView passes to
            // setImageResource, so the detail screen receives an image resource id.
            detailIntent.putExtra("FAQ_IMAGE", group.getGroupId());
            detailIntent.putExtra("FAQ_TITLE", subtitle);
            detailIntent.putExtra("FAQ_TEXT", secondary);

            // Tracked before the activity starts, carrying the question text and a fixed click
            // label in numbered event slots.
            final TaggingEvent event = new TaggingEvent(FAQFragment.class, "VWConnect_FAQOpen_Click");
            final Resources resources = AvaCarApp.getInstance().getApplicationContext().getResources();
            final Configuration config = new Configuration(resources.getConfiguration());
            config.locale = Locale.ENGLISH;
            event.setValue(5, subtitle);
            event.setValue(3, "Click_FAQ_Question");
            EnsightenTaggingUtil.track(event);

            context.startActivity(detailIntent);
            // Called after the detail screen is requested, handing the tapped item to the
            // challenge manager.
            ChallengeManager.getInstance().updateBackgroundChallenges(item);
        });

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts come from the lists built in createGroup, so a group whose strings were never
        // found reports 0 children.
        return groups.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        ExpandableGroup group = groups.get(groupPosition);

        final GroupViewHolder holder;

        if (view == null) {
            holder = new GroupViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.row_faq_group, null);

            holder.title = (TextView) view.findViewById(R.id.faq_titleText);
            holder.icon = (ImageView) view.findViewById(R.id.faq_image_view);
            holder.indicator = (ImageView) view.findViewById(R.id.faq_group_indicator);

            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        // Both the title string id and the icon drawable id were fixed when the group was created.
        holder.title.setText(group.getTitleResId());
        holder.icon.setImageResource(group.getGroupId());

        if (b) {
            holder.indicator.setImageResource(R.drawable.miniicons_lessinfos);
        } else {
            holder.indicator.setImageResource(R.drawable.miniicons_moreinfos);
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows be selected and clicked.
        return true;
    }

    private class GroupViewHolder {
        ImageView icon;
        TextView title;
        ImageView indicator;
    }

    private class ChildViewHolder {
        TextView description;
    }
}
