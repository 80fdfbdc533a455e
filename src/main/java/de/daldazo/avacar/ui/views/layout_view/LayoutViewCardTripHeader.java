package de.daldazo.avacar.ui.views.layout_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.vwconnect.R;

import app.core.StyleableAttrs;

/**
 * Custom view header class.
 */
public class LayoutViewCardTripHeader extends BaseLayoutView
{
    /**
     * TextViews of the final layout.
     */
    private TextView headlineText, subHeadlineText;

    /**
     * Separator of the card header
     */
    private View separator;

    /**
     * layout containing subheading
     */
    private View subHeadlineLayout;

    /**
     * Images of the final view.
     */
    private ImageView logoImage, subHeadlineIcon;

    /**
     * {@inheritDoc}
     */
    public LayoutViewCardTripHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setupViews()
    {
        // Reads the same cardHeader styleable and indexes as LayoutViewCardHeader, but only the
        // headline, subheadline, separator, subheadline icon and logo attributes.
        super.setupViews();

        //Parse attributes
        final TypedArray attrs = super.obtainTypedArray(StyleableAttrs.cardHeader);
        final String headline = attrs.getString(11);
        final String subHeadline = attrs.getString(10);
        final boolean separatorVisible = attrs.getBoolean(9, false);
        final boolean subHeadlineIconVisible = attrs.getBoolean(8, false);
        final int subHeadlineVisibility = attrs.getInteger(12, View.VISIBLE);
        final int iconLogo = attrs.getResourceId(2, -1);
        final int subHeadlineIconLogo = attrs.getResourceId(4, -1);
        attrs.recycle();

        //Inflate the layout
        View layout = super.inflateLayout(R.layout.view_card_trip_header);

        //Find all visible views
        headlineText = layout.findViewById(R.id.tv_header_headline);
        subHeadlineText = layout.findViewById(R.id.tv_header_subheadline);
        logoImage = layout.findViewById(R.id.iv_header_logo);
        subHeadlineIcon = layout.findViewById(R.id.iv_header_subheadline_icon);
        separator = layout.findViewById(R.id.separator_header);
        subHeadlineLayout = layout.findViewById(R.id.ll_header_subheadline);

        //Update the UI, based on current tag attributes
        separator.setVisibility(separatorVisible ? View.VISIBLE : View.INVISIBLE);
        subHeadlineIcon.setVisibility(subHeadlineIconVisible ? View.VISIBLE : View.INVISIBLE);
        // The raw attribute value goes straight to setVisibility, so it must be a View visibility
        // constant.
        subHeadlineLayout.setVisibility(subHeadlineVisibility);

        headlineText.setText(headline);

        // A subheadline that is hidden at first keeps the layout's default text until setSubText
        // is called.
        if (subHeadlineVisibility == View.VISIBLE)
        {
            // The icon is set only when it has a positive id and is flagged visible.
            if (subHeadlineIconLogo > 0 && subHeadlineIconVisible)
            {
                subHeadlineIcon.setImageResource(subHeadlineIconLogo);
            }

            subHeadlineText.setText(subHeadline);
        }

        if (iconLogo > 0)
        {
            logoImage.setImageResource(iconLogo);
        }
    }

    /**
     * Changes the source resource of the logo icon.
     *
     * @param icon the icon resource
     */
    public void setIconLogo(int icon)
    {
        logoImage.setImageResource(icon);
    }

    /**
     * Adjusts the visibility of the sub headline view
     *
     * @param visibility view visibility
     */
    public void setSubHeadlineVisible(int visibility)
    {
        subHeadlineLayout.setVisibility(visibility);
    }

    /**
     * Updates the content of the secondary text view.
     *
     * @param text the string to be shown on the bottom of the card
     */
    public void setSubText(String text)
    {
        subHeadlineText.setText(text);
    }

    /**
     * Updates the content of the main header text view.
     *
     * @param text the new main title
     */
    public void setTitleText(String text)
    {
        headlineText.setText(text);
    }
}
