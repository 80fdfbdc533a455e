package de.daldazo.avacar.ui.views.layout_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import de.daldazo.avacar.feature.FeatureVisibilityHelper;

/**
 * Base class for the additional information layouts.
 */
public abstract class AdditionalInfoLayout extends LinearLayout {

    /**
     * Current attribute set from xml.
     */
    private AttributeSet attributeSet;

    /**
     * Without attributes, attributeSet stays null, so subclasses read only their default values in
     * initLayout.
     */
    public AdditionalInfoLayout(Context context) {
        super(context);
        initLayout();
    }

    public AdditionalInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attributeSet = attrs;
        initLayout();
    }

    public AdditionalInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Assigned before initLayout, which reads it through getAttributeSet.
        this.attributeSet = attrs;
        initLayout();
    }

    public AdditionalInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.attributeSet = attrs;
        initLayout();
    }

    /**
     * Obtains the styling attributes for this view.
     *
     * @param arrayIds (int[]) The array ids for obtaining the styling attributes.
     * @return (TypedArray) Contains the set attributes.
     */
    protected TypedArray obtainStyles(int[] arrayIds) {
        // The style attribute and style resource are 0, so values come only from the XML
        // attributes or the caller's defaults.
        return getContext().obtainStyledAttributes(getAttributeSet(), arrayIds, 0, 0);
    }

    /**
     * Inflates the layout from the given resource id and add it to this layout.
     *
     * @param resId (int) The resource id of the layout.
     * @return (View) The root view of the inflated layout.
     */
    protected View inflateLayout(int resId) {
        // With attachToRoot true, inflate returns this layout rather than the inflated root, so
        // lookups on the result search all children.
        return ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId, this, true);
    }

    /**
     * Inits the layout. Called from the constructors.
     */
    protected void initLayout() {
        // Subclasses call super.initLayout() first, so this setup and the visibility attribute
        // apply before their own views are added.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        FeatureVisibilityHelper.applyVisibility(this, attributeSet);
    }

    /**
     * Returns the current attribute set.
     *
     * @return (AttributeSet) The current attribute set.
     */
    protected AttributeSet getAttributeSet() {
        return attributeSet;
    }
}
