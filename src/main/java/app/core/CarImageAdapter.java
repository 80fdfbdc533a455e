/*
 * Shows a row of circular car images in a RecyclerView, with the current profile's vehicle first
 * and the vehicles from the database after it, and marks one item as selected. The constructor
 * builds the car list and a parallel list of selection flags. onCreateViewHolder sizes each
 * circle, and onBindViewHolder sets the edge margins, the photo or placeholder and the selection
 * background. A tap moves the selection to the tapped item, reports it to the listener and rebinds
 * every item, so setOnImageClickListener has to be called before the first tap.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.recyclerview.widget.RecyclerView;

import de.daldazo.avacar.model.car.Vehicle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.views.VWRoundedImageView;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CarImageAdapter extends RecyclerView.Adapter {
    private List<Vehicle> cars = new ArrayList<>();
    private OnImageClickListener clickListener;
    /**
     * Holds one flag per entry of cars at the same index; the constructor and the click handler
     * each leave exactly one flag TRUE.
     */
    private List<Boolean> selected;
    private Context context;

    public CarImageAdapter(Context context) {
        Vehicle myVW = CarProfileManager.getInstance().getCurrentProfile();
        List<Vehicle> carImages = AvaCarDatabase.requireInstance().getNotificationDao().getAll();
        cars.add(myVW);
        cars.addAll(carImages);
        // Arrays.asList over a new Boolean array gives cars.size() nulls, which the fill turns
        // into FALSE. Setting index 0 cannot go out of range, because cars always holds at least
        // the profile entry added above.
        selected = new ArrayList<>(Arrays.asList(new Boolean[cars.size()]));
        Collections.fill(selected, Boolean.FALSE);
        selected.set(0, Boolean.TRUE);
        this.context = context;
    }

    /**
     * With a photo, the photo view shows it and the circle layout is hidden. Without one, the
     * circle layout is shown and the placeholder drawable, cropped square, is drawn with a border.
     */
    private void bindImage(CarImageHolder holder, int position, VWRoundedImageView photo) {
        Vehicle car = cars.get(position);
        if (car.getCarPhoto() != null) {
            photo.setImageBitmap(car.getCarPhotoBitmap());
            photo.setVisibility(View.VISIBLE);
            View vw = holder.itemView.findViewById(R.id.myVolkswagenCircleLayout);
            vw.setVisibility(View.GONE);
            photo.setBorder(false);
        } else {
            holder.itemView.findViewById(R.id.myVolkswagenCircleLayout).setVisibility(View.VISIBLE);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.myvolkswagen_placeholder);
            photo.setImageBitmap(CameraFileStore.cropToSquare(bitmap));
            photo.setBorder(true);
        }
    }

    public Vehicle getItem(int position) {
        return cars.get(position);
    }

    /**
     * The position argument receives onCreateViewHolder's viewType and is not read. Sizes are dp
     * times display density, truncated: at density 1.5 the circle is 150 px square, the end margin
     * is 10 px (10.5 truncated) and the padding is 1 px.
     */
    public CarImageHolder createHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.car_image_circle_view, parent, false);
        float scale = context.getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (100 * scale);
        int dpMarginAsPixels = (int) (7 * scale);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpAsPixels, dpAsPixels);
        params.setMarginEnd(dpMarginAsPixels);
        FrameLayout outerLayout = (FrameLayout) view.findViewById(R.id.myOuterVolkswagenCircleLayout);
        outerLayout.setLayoutParams(params);
        int dpPaddingAsPixels = (int) (scale * 1);
        outerLayout.setPadding(dpPaddingAsPixels, dpPaddingAsPixels, dpPaddingAsPixels, dpPaddingAsPixels);
        CarImageHolder carImageHolder = new CarImageHolder(view);
        return carImageHolder;
    }

    @Override
    public int getItemCount() {
        return cars.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CarImageHolder) holder, position);
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.clickListener = listener;
    }

    public void bindItem(CarImageHolder holder, int position) {
        VWRoundedImageView photo = (VWRoundedImageView) holder.itemView.findViewById(R.id.my_volkswagen_photo);
        // Margins are reset to 0 first because a recycled holder keeps the margins of the item it
        // showed before. With a single item, position 0 is also the last, but the else-if gives it
        // only the start margin.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setMarginStart(0);
        layoutParams.setMarginEnd(0);
        if (position == 0) {
            layoutParams.setMarginStart((int) (16 * context.getResources().getDisplayMetrics().density));
        } else if (position == cars.size() - 1) {
            layoutParams.setMarginEnd((int) (16 * context.getResources().getDisplayMetrics().density));
        }
        holder.itemView.setLayoutParams(layoutParams);
        bindImage(holder, position, photo);
        if (selected.get(position)) {
            holder.itemView.findViewById(R.id.myOuterVolkswagenCircleLayout).setBackground(context.getDrawable(R.drawable.shape_circle_filled_blue));
        } else {
            holder.itemView.findViewById(R.id.myOuterVolkswagenCircleLayout).setBackground(context.getDrawable(R.color.vwTransparent));
        }
        // The lambda keeps the position it was bound with. notifyDataSetChanged rebinds every
        // item, so the old selection loses its blue background and the new one gains it.
        holder.itemView.setOnClickListener(view -> {
            Collections.fill(selected, Boolean.FALSE);
            selected.set(position, Boolean.TRUE);
            clickListener.onItemClick(position, view);
            notifyDataSetChanged();
        });
    }

    public class CarImageHolder extends RecyclerView.ViewHolder {

        public CarImageHolder(View view) {
            super(view);
        }
    }

    public interface OnImageClickListener {
        void onItemClick(int position, View view);
    }
}
