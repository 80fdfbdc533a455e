/*
 * Fills Android Spinners with arbitrary lists. ListSpinnerAdapter shows each element's toString in
 * the spinner_item layout. setupSpinner also sets an image and a title found in a given root
 * layout, while bindSpinner only attaches an adapter.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerHelper {

    public static class ListSpinnerAdapter<T> extends BaseAdapter implements SpinnerAdapter {

        /**
         * Starts empty for the one-argument constructor. The two-argument constructor keeps the
         * caller's list itself, so later changes to that list are read by the adapter.
         */
        private List<T> elements = new ArrayList<>();
        private Activity activity;

        public ListSpinnerAdapter(Activity activity) {
            this.activity = activity;
        }

        public ListSpinnerAdapter(Activity activity, List<T> elements) {
            this(activity);
            this.elements = elements;
        }

        @Override
        public int getCount() {
            return elements.size();
        }

        @Override
        public Object getItem(int i) {
            return elements.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0, so ids cannot tell items apart.
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled view is reused; a new one is inflated without a parent, so layout params
            // on the XML root are not applied. BaseAdapter's default drop-down view also comes
            // from this method.
            if (view == null) view = activity.getLayoutInflater().inflate(R.layout.spinner_item, null);

            TextView titleView = (TextView) view.findViewById(R.id.spinnerText);
            titleView.setText(elements.get(i).toString());

            return view;
        }
    }

    /**
     * Creates a {@link android.widget.Spinner} containing a List of Elements.
     *
     * @param rootView The root view of the custom layout
     * @param image The image
     * @param title The title
     * @param elements A List of values to display in the {@link Spinner}
     *
     * @return The {@link Spinner}
     */
    public static <T> Spinner setupSpinner(Activity activity, View rootView, int image, String title, List<T> elements) {
        ListSpinnerAdapter<T> adapter = new ListSpinnerAdapter(activity, elements);

        // rootView must contain the spinner, image and description ids; a missing one yields null,
        // and the calls below then fail.
        Spinner spinner = (Spinner) rootView.findViewById(R.id.layoutAdditionalDataSpinner);
        ImageView challengeImage = (ImageView) rootView.findViewById(R.id.layoutAdditionalDataImage);
        challengeImage.setImageResource(image);
        TextView challengeTitle = (TextView) rootView.findViewById(R.id.layoutAdditionalDataDescription);
        challengeTitle.setText(title);
        spinner.setAdapter(adapter);

        return spinner;
    }

    public static <T> void bindSpinner(Activity activity, Spinner spinner, List<T> elements) {
        // Replaces any adapter the spinner had and sets no image or title, unlike setupSpinner.
        ListSpinnerAdapter<T> adapter = new ListSpinnerAdapter<>(activity, elements);
        spinner.setAdapter(adapter);
    }

}
