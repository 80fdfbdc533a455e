/*
 * Paints a filled circle in a category colour over whatever the parent image view draws,
 * optionally with a white ring inset inside it. Nothing extra is drawn until setCategory or
 * initPaints has created the paints.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import app.core.ChallengeCategory;

/**
 * A special view which draws a filled circle in a defined color,
 * with the option for an inner rim.
 */
public class CategorySplitCircleView extends ShiningImageView {
	private Bitmap bitmap = null;

	private Canvas canvas = null;

	private boolean innerCircle = false;

	private Paint fillPaint = null, categoryPaint = null, innerCirclePaint = null;

	public CategorySplitCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private ChallengeCategory category = null;

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (categoryPaint != null && fillPaint != null) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();

			// A full 360-degree arc with useCenter true gives a solid disc, inset 1 px from the
			// edges.
			canvas.drawArc(1, 1, width - 1, height - 1, 0, 360, true, fillPaint);

			if (innerCircle) {

				int cx = width / 2;
				int cy = height / 2;
				// With a height of 96 px at density 2 the ring radius is 48 - 24 = 24 px.
				float r = cy - 12f * getResources().getDisplayMetrics().density;

				canvas.drawCircle(cx, cy, r, innerCirclePaint);
			}
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public ChallengeCategory getCategory() {
		return category;
	}

	/**
	 * Replaces both paints with new ones in the given colour, without setting a category.
	 */
	public void initPaints(int colCatTop, int i) {

		fillPaint = new Paint();
		categoryPaint = new Paint();
		fillPaint.setAntiAlias(true);
		categoryPaint.setAntiAlias(true);
		fillPaint.setColor(colCatTop);
		categoryPaint.setColor(colCatTop);
	}

	/**
	 * Paints are created only while no category is set yet; later calls recolour the existing
	 * paint. cat must not be null.
	 */
	public void setCategory(ChallengeCategory cat) {
		if (category == null) {
			fillPaint = new Paint();
			categoryPaint = new Paint();
			fillPaint.setAntiAlias(true);
			categoryPaint.setAntiAlias(true);
		}
		this.category = cat;
		int col = AvaCarApp.getInstance().getResources().getColor(cat.getColorRes());

		fillPaint.setColor(col);

		// Both fields now refer to one paint.
		categoryPaint = fillPaint;
	}

	/**
	 * The ring paint is created only here, so drawing the ring needs this call; it does not
	 * request a redraw.
	 */
	public void setInnerCircle(boolean b) {

		innerCircle = b;

		innerCirclePaint = new Paint();
		innerCirclePaint.setColor(getResources().getColor(R.color.vwWhite));
		innerCirclePaint.setStyle(Paint.Style.STROKE);
		innerCirclePaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
		innerCirclePaint.setAntiAlias(true);

	}
}
