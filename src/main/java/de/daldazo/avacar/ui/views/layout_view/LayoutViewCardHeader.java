package de.daldazo.avacar.ui.views.layout_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import de.daldazo.vwconnect.R;

import app.core.StyleableAttrs;

/**
 * Custom view header class.
 */
public class LayoutViewCardHeader extends BaseLayoutView
{
    /**
     * TextViews of the final layout.
     */
    private TextView titleText, subHeadlineText;

    /**
     * Separator of the card header
     */
    private View separator;

    /**
     * Layout containing subheading
     */
    private View subHeadlineLayout;

    /**
     * Images of the final view.
     */
    private ImageView logoImage, subHeadlineIcon, rightIcon;

    /**
     * {@inheritDoc}
     */
    public LayoutViewCardHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ImageView getImageViewLogo()
    {
        return logoImage;
    }

    public ImageView getImageViewRight()
    {
        return rightIcon;
    }

    public ImageView getImageViewSubheadline()
    {
        return subHeadlineIcon;
    }

    /**
     * @return the header title text label
     */
    public String getTitleText()
    {
        // titleText is assigned in setupViews during construction, so this is usable right after
        // the view is created.
        return titleText.getText().toString();
    }

    public TextView getTitleTextView()
    {
        return titleText;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setupViews()
    {
        super.setupViews();

        //Inflate the layout
        View layout = super.inflateLayout(R.layout.view_card_header_info);

        //Parse attributes
        final TypedArray attrs = super.obtainTypedArray(StyleableAttrs.cardHeader);
        // Attribute indexes follow StyleableAttrs.cardHeader. Flags default to false, subheadline
        // visibility to VISIBLE, and resource ids to -1.
        final String headline = attrs.getString(11);
        final String subHeadline = attrs.getString(10);
        final boolean separatorVisible = attrs.getBoolean(9, false);
        final boolean rightIconVisible = attrs.getBoolean(7, false);
        final boolean subHeadlineIconVisible = attrs.getBoolean(8, false);
        // The raw value goes straight to setVisibility, so the XML must supply VISIBLE, INVISIBLE
        // or GONE.
        final int subHeadlineVisibility = attrs.getInteger(12, View.VISIBLE);
        final int iconLogo = attrs.getResourceId(2, -1);
        final int subHeadlineIconLogo = attrs.getResourceId(4, -1);
        final int rightIconImage = attrs.getResourceId(3, -1);
        final int backgroundImage = attrs.getResourceId(1, -1);
        final int textColor = attrs.getResourceId(0, -1);
        final int iconColorMask = attrs.getResourceId(5, -1);
        attrs.recycle();

        //Find all visible views
        titleText = layout.findViewById(R.id.tv_header_headline);
        subHeadlineText = layout.findViewById(R.id.tv_header_subheadline);
        logoImage = layout.findViewById(R.id.iv_header_logo);
        subHeadlineIcon = layout.findViewById(R.id.iv_header_subheadline_icon);
        rightIcon = layout.findViewById(R.id.icon_right);
        separator = layout.findViewById(R.id.separator_header);
        subHeadlineLayout = layout.findViewById(R.id.ll_header_subheadline);

        //Update the UI, based on current tag attributes
        separator.setVisibility(separatorVisible ? View.VISIBLE : View.INVISIBLE);
        rightIcon.setVisibility(rightIconVisible ? View.VISIBLE : View.INVISIBLE);
        subHeadlineIcon.setVisibility(subHeadlineIconVisible ? View.VISIBLE : View.INVISIBLE);
        subHeadlineLayout.setVisibility(subHeadlineVisibility);

        titleText.setText(headline);

        // The subheadline text and icon are filled only when it starts visible. If it is later
        // shown with setSubHeadlineVisible, it keeps the layout's defaults until setSubText is
        // called.
        if (subHeadlineVisibility == View.VISIBLE)
        {
            // The icon needs both a positive id and the visibility flag; a flag without an id
            // leaves the layout's own image.
            if (subHeadlineIconLogo > 0 && subHeadlineIconVisible)
            {
                subHeadlineIcon.setImageResource(subHeadlineIconLogo);
            }

            subHeadlineText.setText(subHeadline);
        }

        if (iconLogo > 0)
        {
            setIconLogo(iconLogo);
        }

        // The right icon resource is applied only when the icon is also flagged visible.
        if (rightIconImage > 0 && rightIconVisible)
        {
            rightIcon.setImageResource(rightIconImage);
        }

        if (backgroundImage != -1)
        {
            setBackgroundResource(backgroundImage);
        }

        if (textColor != -1)
        {
            // textColor holds a color resource id and is applied to both the title and the
            // subheadline.
            titleText.setTextColor(getResources().getColor(textColor));
            subHeadlineText.setTextColor(getResources().getColor(textColor));
        }

        if (iconColorMask != -1)
        {
            // Runs after the logo is set; the filter belongs to the ImageView, so a later
            // setIconLogo keeps it.
            setLogoColorMask(iconColorMask);
        }
    }

    /**
     * Changes the source resources of the left icon.
     *
     * @param iconLogo the icon resource
     */
    public void setIconLogo(@DrawableRes int iconLogo)
    {
        logoImage.setImageResource(iconLogo);
    }

    /**
     * Sets the click listener of the right icon.
     *
     * @param clickListener the on click listener
     */
    public void setImageViewRightClickListener(View.OnClickListener clickListener)
    {
        rightIcon.setOnClickListener(clickListener);
    }

    /**
     * @param colorId the color resource id
     */
    public void setLogoColorMask(@ColorRes int colorId)
    {
        // The color is resolved without a theme, so theme-dependent color resources use their
        // default value.
        logoImage.setColorFilter(getResources().getColor(colorId, null));
    }

    /**
     * Updates the right icon visibility.
     *
     * @param visibility the new visibility
     */
    public void setMiniiconVisibility(int visibility)
    {
        // Expects a View visibility constant; the initial state comes from the right-icon flag in
        // setupViews.
        rightIcon.setVisibility(visibility);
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
     * @param text the new sub text
     */
    public void setSubText(String text)
    {
        subHeadlineText.setText(text);
    }

    /**
     * Updates the content of the main header text view.
     *
     * @param id the strings resource id
     */
    public void setTitleText(@StringRes int id)
    {
        titleText.setText(id);
    }

    /**
     * Updates the content of the main header text view.
     *
     * @param text the desired text
     */
    public void setTitleText(String text)
    {
        titleText.setText(text);
    }
}
