package de.daldazo.avacar.ui.views.layout_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;

import de.daldazo.avacar.feature.FeatureVisibilityHelper;

/**
 * Base class for the custom view layout.
 */
public abstract class BaseLayoutView extends LinearLayout
{
    private AttributeSet attributes;

    public BaseLayoutView(Context context)
    {
        super(context);
        // Without an AttributeSet, attributes stays null, so setupViews and obtainTypedArray see
        // only theme defaults.
        setupViews();
    }

    public BaseLayoutView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Must be assigned before setupViews, because subclass overrides read it through
        // getAttributeSet().
        attributes = attrs;
        // setupViews runs inside this constructor, before subclass field initializers, so subclass
        // fields assigned there must not get initializers or they would be reset.
        setupViews();
    }

    /**
     * @param styleableResIds the array resource
     * @return a TypedArray filtered by the custom attributes defined by styleableResIds
     */
    protected TypedArray obtainTypedArray(int[] styleableResIds)
    {
        // Both default style arguments are 0, so only the XML attributes and theme values are
        // resolved.
        return getContext().obtainStyledAttributes(getAttributeSet(), styleableResIds, 0, 0);
    }

    /**
     * @param layoutRes layout
     * @return the view for the layout
     */
    protected View inflateLayout(@LayoutRes int layoutRes)
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so this view is returned and findViewById on it searches the whole
        // inflated tree.
        return inflater.inflate(layoutRes, this, true);
    }

    /**
     * @return the set of attributes
     */
    protected AttributeSet getAttributeSet()
    {
        return attributes;
    }

    /**
     * This method should be called to layout the views
     */
    protected void setupViews()
    {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        //Handle view visibility
        FeatureVisibilityHelper.applyVisibility(this, attributes);
    }
}
