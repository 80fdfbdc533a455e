/*
 * Reads trip.getDocuments() afresh for each count and bind, so the list held by the trip is the
 * data and a change to it needs a notify call. Each thumbnail is an ImageView built in code, and
 * every thumbnail gets the same click listener at bind time.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import de.daldazo.avacar.model.car.CarDocument;
import de.daldazo.avacar.model.car.Trip;

/**
 * The small horizontal strip of a trip row in the trip list: one thumbnail per note photo of the
 * trip. A click on a thumbnail opens the trip's notes through the note click listener.
 */
public class TripPointsAdapter extends RecyclerView.Adapter<TripPointsAdapter.PointViewHolder> {

    private final Activity activity;
    private final Trip trip;
    private View.OnClickListener noteClickListener;

    public TripPointsAdapter(Activity activity, Trip trip) {
        this.activity = activity;
        this.trip = trip;
    }

    public void setOnNoteClickListener(View.OnClickListener listener) {
        // Thumbnails already bound keep the previous listener until they are rebound, so set this
        // before the list is shown.
        noteClickListener = listener;
    }

    @NonNull
    @Override
    public PointViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 40 dp in pixels, truncated: density 2.0 gives 80, density 1.75 gives 70.
        int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PointViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull PointViewHolder holder, int position) {
        CarDocument document = trip.getDocuments().get(position);
        // The document's title is used as the image file path, and the file is decoded again on
        // every bind.
        holder.imageView.setImageBitmap(BitmapUtils.decodeFile(new File(document.getTitle())));
        holder.imageView.setOnClickListener(noteClickListener);
    }

    @Override
    public int getItemCount() {
        return trip.getDocuments().size();
    }

    static class PointViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        PointViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
