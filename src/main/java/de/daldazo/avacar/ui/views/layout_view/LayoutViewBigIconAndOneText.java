/*
 * Inflates a row of a left icon, a label, an optional right image and separators, and styles it
 * from XML attributes. setupViews is called by the BaseLayoutView constructor, so every child view
 * is inflated and configured before any public setter can run. The two setters look their child
 * view up by id on each call instead of keeping fields, and take -1 to mean clear.
 */
package de.daldazo.avacar.ui.views.layout_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.daldazo.vwconnect.R;

import app.core.StyleableAttrs;

/**
 * Custom view - an icon with one text, an optional right image and separators.
 */
public class LayoutViewBigIconAndOneText extends BaseLayoutView
{
    /**
     * {@inheritDoc}
     */
    public LayoutViewBigIconAndOneText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void setupViews()
    {
        super.setupViews();

        //Parse attributes
        final TypedArray attrs = super.obtainTypedArray(StyleableAttrs.bigIconAndOneText);
        // Attributes are read by index in the styleable array; the -1 defaults mark an attribute
        // as unset for the checks below.
        final String labelText = attrs.getString(6);
        // The separator shows unless the XML turns it off.
        final boolean showSeparator = attrs.getBoolean(5, true);
        final int imageLeft = attrs.getResourceId(0, -1);
        final int imageRight = attrs.getResourceId(1, -1);
        final float imageScale = attrs.getFloat(2, -1f);
        final int separatorStyle = attrs.getInteger(4, -1);
        final int tintColor = attrs.getColor(3, -1);

        //Inflate layout
        View layout = inflateLayout(R.layout.layout_icon_and_text);

        final TextView additionalTextView = layout.findViewById(R.id.layoutAdditionalTextView);
        final ImageView additionalDataImage = layout.findViewById(R.id.layoutAdditionalDataImage);
        final View layoutAdditionalDataSeparator = layout.findViewById(R.id.layoutAdditionalDataSeparator);
        final ImageView rightImage = layout.findViewById(R.id.layoutAdditionalImageRight);
        final View fullSeparator = layout.findViewById(R.id.full_separator);

        additionalTextView.setText(labelText);
        // INVISIBLE rather than GONE, so the row keeps its spacing when the separator is hidden.
        layoutAdditionalDataSeparator.setVisibility(showSeparator ? View.VISIBLE : View.INVISIBLE);

        if (imageLeft > 0)
        {
            additionalDataImage.setImageResource(imageLeft);
        }

        // The right image is only made visible when a resource is given.
        if (imageRight > 0)
        {
            rightImage.setImageResource(imageRight);
            rightImage.setVisibility(View.VISIBLE);
        }

        // Scales the left image on both axes, so 1.5 draws it half again as large; the -1 default
        // skips scaling.
        if (imageScale > 0)
        {
            additionalDataImage.setScaleX(imageScale);
            additionalDataImage.setScaleY(imageScale);
        }

        // Style 1 gives a start margin of 25 and an end margin of 0; any other non-negative style
        // gives 50 and 25. The cast requires the separator's parent to be a LinearLayout.
        if (separatorStyle >= 0 && fullSeparator != null)
        {
            fullSeparator.setVisibility(View.VISIBLE);
            int marginBase = separatorStyle == 1 ? 0 : 25;

            ViewGroup.LayoutParams layoutParams = fullSeparator.getLayoutParams();
            ((LinearLayout.LayoutParams) layoutParams).setMarginStart(25 + marginBase);
            ((LinearLayout.LayoutParams) layoutParams).setMarginEnd(marginBase);
            // Setting the params again makes the view pick up the changed margins.
            fullSeparator.setLayoutParams(layoutParams);
        }

        // The -1 default stands for no tint, so a color whose int value is -1 (opaque white)
        // leaves the image untinted.
        if (tintColor != -1)
        {
            rightImage.setColorFilter(tintColor);
        }
    }

    /**
     * @param resId the new image source resource
     */
    public void setImageResource(int resId)
    {
        View view = findViewById(R.id.layoutAdditionalDataImage);

        if (view != null && view instanceof ImageView)
        {
            ImageView image = (ImageView) view;
            // -1 clears the image instead of loading a resource.
            if (resId != -1)
            {
                image.setImageResource(resId);
            }
            else
            {
                image.setImageDrawable(null);
            }
        }
    }

    /**
     * @param resId the new string resource for the text
     */
    public void setText(int resId)
    {
        View view = findViewById(R.id.layoutAdditionalTextView);

        if (view != null && view instanceof TextView)
        {
            TextView textView = (TextView) view;
            if (resId != -1)
            {
                textView.setText(resId);
            }
            else
            {
                // -1 empties the text instead of loading a string resource.
                textView.setText("");
            }
        }
    }
}
