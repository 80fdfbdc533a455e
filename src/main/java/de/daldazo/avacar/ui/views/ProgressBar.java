/*
 * Subclasses the framework ProgressBar with only the XML inflation constructor and no added
 * behaviour.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.util.AttributeSet;

public class ProgressBar extends android.widget.ProgressBar
{

    public ProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
