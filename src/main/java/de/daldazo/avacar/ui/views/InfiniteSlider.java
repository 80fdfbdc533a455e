/*
 * Draws a row of dots that seems to scroll endlessly. moveBy shifts an offset by four times the
 * delta and adds the delta to value, and onDraw places the dots from that offset modulo the dot
 * pitch. Width, spacing and radius are fixed on the first measure.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import de.daldazo.vwconnect.R;

import app.core.VwcLogger;

public class InfiniteSlider extends View {
	
	private static final String TAG = InfiniteSlider.class.getSimpleName();
	
	private float circleRadius;
	
	private float spacing;
	
	private float value;
	
	private Paint dotPaint;
	
	private float offset = 0;
	
	private int dotCount = 24;
	
	private int measuredWidth;
	
	private int measuredHeight;
	
	private boolean measured = false;
	
	public InfiniteSlider(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initPaint();
	}
	
	private void initPaint() {
		dotPaint = new Paint();
		dotPaint.setColor(getResources().getColor(R.color.vwLightGrey));
		dotPaint.setStyle(Paint.Style.FILL);
	}
	
	/**
	 * Does not invalidate; callers must request a redraw to see the move.
	 */
	public void moveBy(float delta) {
		float move = 4 * delta;
		offset += move;
		value += delta;
		VwcLogger.debug(TAG, "Move by " + delta + " = " + offset);
	}
	
	public float getValue() {
		return value;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float cy = this.circleRadius;
		// With width 480 and 24 dots, spacing is 20, radius 10 and pitch 30, so offset 100 starts
		// at 10. Java's remainder keeps the sign, so a negative offset starts left of 0.
		float cx = offset % (circleRadius + spacing);
		
		for (int i = 0; i < dotCount; i++) {
			
			// Only dots lying fully inside the measured width are drawn.
			if (cx >= circleRadius && cx < measuredWidth - circleRadius) {
				canvas.drawCircle(cx, cy, circleRadius, dotPaint);
			}
			
			cx = cx + circleRadius + spacing;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Measured only once; later measure specs are ignored and the first size is reported
		// again.
		if (!measured) {
			
			this.measuredWidth = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(),
				widthMeasureSpec,
				1
			);
			
			float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
			
			// integer division: the spacing is a whole number of pixels
			float spacing = measuredWidth / dotCount;
			
			this.circleRadius = spacing / 2f;
			
			// The height is a fixed 120 px.
			measuredHeight = 120;
			
			setMeasuredDimension(measuredWidth, measuredHeight);
			
			this.spacing = spacing;
			
			VwcLogger.debug(TAG, "Infi Sli onMeasure: " + measuredWidth + ", " + spacing + ", " + circleRadius + ", " + spacing);
			
			measured = true;
		} else {
			setMeasuredDimension(measuredWidth, measuredHeight);
		}
	}
}
