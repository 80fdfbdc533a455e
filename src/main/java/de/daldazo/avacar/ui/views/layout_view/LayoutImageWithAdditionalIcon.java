package de.daldazo.avacar.ui.views.layout_view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import app.core.StyleableAttrs;

/**
 * Custom view - an image with an additional icon
 */
public class LayoutImageWithAdditionalIcon extends BaseLayoutView
{
    /**
     * Additional icon of the final view.
     */
    private ImageView additionalIcon;

    /**
     * Image of the final view.
     */
    private ImageView image;

    /**
     * {@inheritDoc}
     */
    public LayoutImageWithAdditionalIcon(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Runs from the base constructor before this class's field initializers, so the fields
     * assigned here are declared without initializers.
     */
    @Override
    protected void setupViews()
    {
        super.setupViews();

        //Inflate the layout
        View layout = super.inflateLayout(R.layout.item_sad_picture);

        additionalIcon = layout.findViewById(R.id.layout_imageview_with_additional_icon_icon);
        image = layout.findViewById(R.id.layout_imageview_with_additional_icon_image);

        //Parse core attributes
        final TypedArray attrs = super.obtainTypedArray(StyleableAttrs.imageWithAdditionalIcon);
        // Index 1 of the styleable holds the main image and index 0 the icon; -1 means unset, and
        // only positive ids are applied.
        final int imageRes = attrs.getResourceId(1, -1);

        if (imageRes > 0)
        {
            image.setImageResource(imageRes);
        }

        final int iconRes = attrs.getResourceId(0, -1);
        if (iconRes > 0)
        {
            additionalIcon.setImageResource(iconRes);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The spec with the smaller size is used for both dimensions, so the view measures
        // square; an unspecified spec is only used when both are unspecified.
        boolean useWidth = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                || (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED
                && View.MeasureSpec.getSize(widthMeasureSpec) < View.MeasureSpec.getSize(heightMeasureSpec));
        int size = useWidth ? widthMeasureSpec : heightMeasureSpec;
        super.onMeasure(size, size);
    }

    /**
     * Updates the additional icon.
     *
     * @param iconRes the icon resource
     */
    public void setAdditionalIcon(@DrawableRes int iconRes)
    {
        // The views are found by id in setupViews, so each setter is a no-op if the layout lacks
        // that id.
        if (additionalIcon != null)
        {
            additionalIcon.setImageResource(iconRes);
            // Clears any tint set by setAdditionalIconTint, so a tint for the new icon must be
            // applied after this call.
            additionalIcon.setImageTintList(null);
        }
    }

    /**
     * Change the color filter of additional icons.
     *
     * @param colorResId the color id
     */
    public void setAdditionalIconTint(int colorResId)
    {
        if (additionalIcon != null)
        {
            // The color is resolved through the application's base context, not this view's
            // context.
            Context context = AvaCarApp.getInstance().getBaseContext();
            int iconTint = ContextCompat.getColor(context, colorResId);
            additionalIcon.setImageTintList(ColorStateList.valueOf(iconTint));
        }
    }

    /**
     * Changes the source bitmap of the image view.
     *
     * @param bmp the bitmap representing the source
     */
    public void setImageBitmap(Bitmap bmp)
    {
        if (image != null)
        {
            image.setImageBitmap(bmp);
        }
    }

    /**
     * Changes the source resource of the image view.
     *
     * @param imageRes the image resource
     */
    public void setImageResource(@DrawableRes int imageRes)
    {
        if (image != null)
        {
            image.setImageResource(imageRes);
        }
    }

    /**
     * Adds a click listener to the additional icon
     *
     * @param clickListener the click listener
     */
    public void setOnAdditionalIconClickListener(View.OnClickListener clickListener)
    {
        if (additionalIcon != null)
        {
            additionalIcon.setOnClickListener(clickListener);
        }
    }

    /**
     * Adds a click listener to the image.
     *
     * @param clickListener the click listener
     */
    public void setOnImageClickListener(View.OnClickListener clickListener)
    {
        if (image != null)
        {
            image.setOnClickListener(clickListener);
        }
    }
}
