/*
 * Array adapter that draws each Appointment as a service-date row, and replaceItems swaps the
 * whole list. Rows are recycled through a ViewHolder kept in the view tag, so each field lookup
 * runs only once per inflated row. An appointment with expiry 0 shows the "sent" text and an
 * add-date button. Any other appointment shows its formatted date and hides the button. A
 * paperclip appears only when some attached URL names a file that exists on the device.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ServiceDateAdapter extends ArrayAdapter<Appointment> {

    public ServiceDateAdapter(Context context) {
        // Starts from its own ArrayList so replaceItems can later clear and add to it.
        this(context, new ArrayList<>());
    }

    public ServiceDateAdapter(Context context, List<Appointment> servicedates) {
        super(context, R.layout.row_service_date, servicedates);
    }

    public void replaceItems(List<Appointment> servicedates) {
        super.clear();
        super.addAll(servicedates);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        View itemView;
        // Lookups run once per new row, and the holder is stored in the tag for reuse.
        if (convertView == null) {
            vh = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.row_service_date, parent, false);
            vh.logoView = itemView.findViewById(R.id.iv_header_logo);
            vh.titleView = itemView.findViewById(R.id.tv_title);
            vh.subTitleView = itemView.findViewById(R.id.tv_subTitle);
            vh.paperclipView = itemView.findViewById(R.id.iv_paperclip);
            vh.addDateButton = itemView.findViewById(R.id.button_addDateInquiry);
            vh.separatorView = itemView.findViewById(R.id.row_separator);
            itemView.setTag(vh);
        } else {
            itemView = convertView;
            vh = (ViewHolder) itemView.getTag();
        }

        Appointment event = getItem(position);
        vh.logoView.setImageResource(event.getReason().getIconRes());
        vh.titleView.setText(getContext().getString(event.getReason().getTitleRes()));

        // Expiry 0 means no date has been set yet.
        if (event.getExpiry() == 0) {
            vh.addDateButton.setVisibility(View.VISIBLE);
            vh.subTitleView.setText(getContext().getString(R.string.appointment_sent));
        } else {
            String dateString = DateUtils.formatDateTimeWithComma(event.getExpiry());
            vh.subTitleView.setText(dateString);
            vh.addDateButton.setVisibility(View.GONE);
        }

        if (CollectionUtils.isEmpty(event.getTasks())) {
            vh.paperclipView.setVisibility(View.GONE);
        } else {
            // Hidden first, because a recycled row may still show the clip from its last item.
            vh.paperclipView.setVisibility(View.GONE);
            for (AdditionalUrl c : event.getTasks()) {
                // Each URL is treated as a local path, and the first one that exists shows the
                // clip and stops the loop.
                boolean fileExist = TextHelper.hasText(c.getUrl()) && new File(c.getUrl()).exists();
                if (fileExist) {
                    vh.paperclipView.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        return itemView;
    }

    static class ViewHolder {

        ImageView logoView;

        VWTypeFaceTextView titleView;

        VWTypeFaceTextView subTitleView;

        View paperclipView;

        View addDateButton;

        View separatorView;
    }

}
