/*
 * Draws a rounded label box whose text depends on progress, with a bracket below it pointing down
 * at an anchor x. The box is shifted left from the anchor by progress/max of its own width.
 * Callers set circle size, max and progress, then call setXBounds, which stores the anchor and
 * requests the redraw that picks up all of them. Each onDraw rebuilds the paints, measures the
 * text, places the box through getXForStep and passes the box's bottom edge to drawBracket.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

public class ProgressMarkerView extends View {

	private int circleSize = 0;
	private Paint linePaint = new Paint(); 
	private Paint fillPaint = new Paint(); 
	private Paint textPaint = new Paint(); 
	private RectF bounds = new RectF();
	private int xBound;
	protected int progress;
	private int max = 4;
	
	/**
	 * Small mutable point used only by drawBracket; only x can change after construction.
	 */
	private class Point2 {
		private float x;
		private float y;

		public Point2(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float getY() {
			return y;
		}

		public float getX() {
			return x;
		}

		public void setX(float x) {
			this.x = x;
		}		
	}
	
    /**
     * Measures with a throwaway TextView's own paint, not textPaint, so the box is sized by that
     * paint's font and size.
     */
    private Rect measureText(String text) {
		TextView view = new TextView(getContext());
    	view.setText(text);
    	Rect rect = new Rect();
    	view.getPaint().getTextBounds(text, 0, text.length(), rect);
    	return rect;
	}

	/**
	 * The corners start as a on the box's bottom edge, b half a wing to its right and c one wing
	 * below a. The white stroke from a to b, inset 1.8 px at each end, blanks that stretch of the
	 * border before b–c and c–a are stroked over it. With left 100 and wing 24: progress 0 gives a
	 * 112, b 124; progress 3 of 4 gives a 100, b 88; progress 4 of 4 gives a 88, b 76.
	 */
	private void drawBracket(Canvas canvas, float left, float top,
			float wingHeight) {
		
		Point2 a = new Point2(left, top);
		Point2 b = new Point2(left + wingHeight / 2, top);
		Point2 c = new Point2(left, top + wingHeight);
		
		float fatFrom;
		float fatTo;
		float fatFromY;
		float fatToY;
		if (progress == 0) {

			a.setX(a.getX() + wingHeight / 2);
			b.setX(b.getX() + wingHeight / 2);
			
			fatFrom = a.getX() + 1.8f;
			fatFromY = a.getY();
			fatTo = b.getX() - 1.8f;
			fatToY = b.getY();

		} else {

			if (progress > 2) {
				b.setX(left - wingHeight / 2);
				
				if (progress == max) {
					a.setX(a.getX() - wingHeight / 2);
					b.setX(b.getX() - wingHeight / 2);
				}
				
				fatFrom = a.getX() - 1.8f;
				fatFromY = a.getY();
				fatTo = b.getX() + 1.8f;
				fatToY = b.getY();
			} else {
				fatFrom = a.getX() + 1.8f;
				fatFromY = a.getY();
				fatTo = b.getX() - 1.8f;
				fatToY = b.getY();
			}
		}
		
		canvas.drawLine(fatFrom, fatFromY, fatTo, fatToY, fillPaint);

		canvas.drawLine(b.getX(), b.getY(), c.getX(), c.getY(), linePaint);
		canvas.drawLine(c.getX(), c.getY(), a.getX(), a.getY(), linePaint);
	}
	
	public ProgressMarkerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ProgressMarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressMarkerView(Context context) {
		super(context);
	}
	
	/**
	 * Multiplies before the integer divide, so xBound 400, width 200, progress 2 and max 4 give
	 * 400 − 100 = 300; max must not be zero.
	 */
	public int getXForStep(int width) {
		return xBound - (width * progress / max); 
	}

	/**
	 * Progress 0 to 3 each picks its own resource; any other value, such as 4 with the default
	 * max, keeps the first one.
	 */
	protected String getTextResourceForProgress() {
		int desc = R.string.remove_export_last_all_trips;
		switch (progress) {
		case 0:
			desc = R.string.remove_export_last_trip;
			break;
		case 1:
			desc = R.string.remove_export_last_week_trips;
			break;
		case 2:
			desc = R.string.remove_export_last_month_trips;
			break;
		case 3:
			desc = R.string.remove_export_last_year_trips;
			break;
		}
		return getContext().getString(desc);
	}
	
    @Override
    protected void onDraw(Canvas canvas) 
    {
    	linePaint.setColor(getContext().getResources().getColor(R.color.vwPrimaryBlue));
    	linePaint.setStyle(Paint.Style.STROKE);
    	
    	// Density is truncated to an int, so 1.5 becomes 1 and the stroke 1.5 px.
    	int density = (int)getContext().getResources().getDisplayMetrics().density;
		float w = density * 1.5f;
		linePaint.setStrokeWidth(w);
    	
    	fillPaint.set(linePaint);
    	fillPaint.setColor(getContext().getResources().getColor(R.color.vwWhite));

    	textPaint.setColor(getContext().getResources().getColor(R.color.vwTextDarkGrey));
    	textPaint.setTextSize(getContext().getResources().getDisplayMetrics().density * 14f);
    	textPaint.setTypeface(AvaCarApp.textRegular);
    	
    	String text = getTextResourceForProgress();
    	Rect bounds2 = measureText(text);
    	
        RectF bounds = this.bounds;
        
        float padding = 12f * getContext().getResources().getDisplayMetrics().density;
        
        // Text width plus padding on both sides; the height leaves one padding free below the box
        // for the bracket.
        float width = bounds2.width() + (int)(padding * 2);
        float height = (int) (getHeight() - padding);
        
        float left = getXForStep((int)width) + circleSize - 12; 
        float right = left + width + 12;
        float top = w;
        float bottom = height;
        bounds.set(left, top, right, bottom);

        float scale = 15f * 1.0f;
        canvas.drawRoundRect(bounds, scale, scale, linePaint);
        
        canvas.drawText(text, left + padding, bottom - padding + w, textPaint);

        // The wing equals the padding, so the bracket ends at about the view's bottom edge; its x
        // does not depend on progress while the box moves.
        drawBracket(canvas, xBound + circleSize - 12, bottom, (int) padding);
    }
	/**
	 * These setters don't invalidate; new values show on the next draw, such as the one setXBounds
	 * requests.
	 */
	public void setCircleSize(int s) {
		this.circleSize = s;		
	}
	public void setMax(int max) {
		this.max  = max;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	public void setXBounds(int width) {
		xBound = width;
		
		invalidate();		
	}
}
