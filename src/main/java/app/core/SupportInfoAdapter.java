/*
 * Shows support diagnostics in an expandable list with exactly one group. The constructor copies
 * ten label/value pairs, taken from a SupportRequest and the device's Build.HARDWARE, into a list,
 * and every child position of that group reads straight from it. Group and child rows reuse
 * recycled views through holders kept in view tags. Binding the group row sets its container
 * height for the expanded or collapsed state, swaps the indicator icon, and reports the expanded
 * state to an optional listener.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

public class SupportInfoAdapter extends BaseExpandableListAdapter {
    /**
     * Fixed after construction; its order is the on-screen row order.
     */
    private final List<InfoItem> items = new ArrayList<>();
    private final Context context;
    private ExpandListener listener;

    public SupportInfoAdapter(Context ctx, SupportRequest supportRequest) {
        context = ctx;
        // Tenant country and labelled value are joined with one space into a single row.
        items.add(new InfoItem(context.getString(R.string.support_request_country_tenant), supportRequest.getTenantCountry() + " " + supportRequest.getLabelledValue()));
        items.add(new InfoItem(context.getString(R.string.support_request_vin), supportRequest.getVin()));
        items.add(new InfoItem(context.getString(R.string.support_request_smartphone_model), supportRequest.getSmartphoneModel()));
        items.add(new InfoItem(context.getString(R.string.support_request_smartphone_system_version), supportRequest.getOsName() + " " + supportRequest.getOsVersion()));
        items.add(new InfoItem(context.getString(R.string.appVersionHeadline), supportRequest.getAppVersion()));
        items.add(new InfoItem(context.getString(R.string.support_dataplug_seriennummer), supportRequest.getDataplugSerialNumber()));
        items.add(new InfoItem(context.getString(R.string.support_dataplug_firmware), supportRequest.getDataplugFirmware()));
        items.add(new InfoItem(context.getString(R.string.support_dataplug_database_version), supportRequest.getDataplugDatabaseVersion()));
        items.add(new InfoItem(context.getString(R.string.model_name), supportRequest.getModelName()));
        items.add(new InfoItem(context.getString(R.string.smartphone_codename), Build.HARDWARE));
    }

    public void setListener(ExpandListener listener) {
        this.listener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // groupPosition is ignored since there is only one group; childPosition indexes items
        // directly.
        return items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A constant id is returned; hasStableIds() is false, so the list does not rely on these
        // ids.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        InfoItem infoItem = items.get(childPosition);

        ChildViewHolder holder;

        if (convertView == null) {
            holder = new ChildViewHolder();
            // Inflated with a null root, so the row's own layout_ attributes are not applied as
            // LayoutParams.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_additional_info_child_d6, null);
            convertView.setBackground(parent.getContext().getDrawable(R.drawable.expandable_background));

            holder.description = convertView.findViewById(R.id.carport_entry_text_description);
            holder.value = convertView.findViewById(R.id.carport_entry_text_value);

            // The holder is stored in the tag so that a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.description.setText(infoItem.getTitle());
        holder.value.setText(infoItem.getValue());

        // A value equal to the app's localized not-available text is shown as a dash. The check
        // runs on the text just set, so a null value, which displays as empty, is left alone.
        if (holder.value.getText().toString().equals(AvaCarApp.getInstance().getString(R.string.not_available))) {
            holder.value.setText("-");
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Group 0 returns the first info item; getGroupView does not use this object.
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Always one group, so every child call sees the whole list.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;

        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.row_faq_group, null);
            holder.container = convertView.findViewById(R.id.rowFaqContainer);
            holder.title = convertView.findViewById(R.id.faq_titleText);
            holder.indicator = convertView.findViewById(R.id.faq_group_indicator);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The title is fixed, and nothing from items appears on the group row.
        holder.title.setText(R.string.support_request_headline_additional_info);
        ViewGroup.LayoutParams layoutParam = holder.container.getLayoutParams();
        if (isExpanded) {
            // A container without LayoutParams first gets match-parent width and wrap-content
            // height before its height is set.
            if (layoutParam == null) {
                holder.container.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
            }
            // a very large AT_MOST bound lets the content decide the height
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST);
            ViewUtilsKt.setHeight(holder.container, heightMeasureSpec, false);
            holder.indicator.setImageResource(R.drawable.miniicons_moreinfos);
        } else {
            if (layoutParam == null) {
                holder.container.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
            }
            // Collapsed: a fixed 60f is passed together with true, whereas the expanded path
            // passes a measure spec and false.
            ViewUtilsKt.setHeight(holder.container, 60f, true);
            holder.indicator.setImageResource(R.drawable.miniicons_arrow);
        }

        // A listener, where one is set, receives the expanded state on every group bind.
        if (listener != null) {
            // Called from inside the bind, so the listener can fire repeatedly with the same value
            // as the list rebinds the group row.
            listener.onExpandedChanged(isExpanded);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Cached child row views, looked up once per inflated row.
     */
    private static class ChildViewHolder {
        TextView description;
        TextView value;
    }

    private static class GroupViewHolder {
        ConstraintLayout container;
        TextView title;
        ImageView indicator;
    }

    /**
     * Plain title/value pair backing one child row.
     */
    private static class InfoItem {
        String title, value;

        public InfoItem(String title, String value) {
            this.title = title;
            this.value = value;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }
    }
}
