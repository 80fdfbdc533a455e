/*
 * Draws a country's flag clipped to a circle inside a thin grey ring. The flag drawable is looked
 * up at draw time by the name flag_<code>_big. The circle geometry, clip path and outline paint
 * are computed on the first draw that has a country code, then reused.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import app.core.ChallengeIconLoader;
import app.core.VwcLogger;

public class FlagView extends AppCompatImageView {

    private Path clipPath;

    // the bounds for the bigger circle and the symbol

    private RectF circleBounds;

    // the paint for drawing the outline circle around the flag

    private Paint outlinePaint;

    private boolean initialized = false;

    private float density, radius;

    private int centerX, centerY;

    /**
     * Null or empty means only the parent image view is drawn.
     */
    String countryCode;

    public FlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public FlagView(Context context, String countryCode) {
		super(context);
		this.countryCode = countryCode;
	}


    /**
     * Runs once; later size changes do not recompute the circle because initialized stays true.
     */
    private void initGeometry() {

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        density = getContext().getResources().getDisplayMetrics().density;

        // The inset uses integer division before density: width 200 at density 2 gives 200 / 40 =
        // 5, times 2 = 10, so the radius is 100 - 10 = 90.
        radius = centerX - ((getWidth() / 40) * density);

        // the top left and bottom right bounds for the bigger circle and the circle symbol
        circleBounds =
                new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        clipPath = new Path();
        clipPath.addOval(circleBounds, Path.Direction.CW);

        outlinePaint = new Paint();
        outlinePaint.setColor(getResources().getColor(R.color.vwLightGrey));
        outlinePaint.setAntiAlias(true);

        initialized = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		
		if (countryCode == null || countryCode.equalsIgnoreCase("")) {
			return;
		}

        if (!initialized) {
            initGeometry();
        }
		
		if (initialized) {
			
			// The outline paint fills by default, so this disc, 1.2 dp larger than the clip, shows
			// only as a ring once the flag covers its centre.
			canvas.drawCircle(centerX, centerY, radius + 1.2f * density, outlinePaint);
			
			// Saving first lets restore remove the clip so later drawing is not confined to the
			// circle.
			canvas.save();
			canvas.clipPath(clipPath);
			
			int resId = AvaCarApp.getInstance().getResources().getIdentifier("flag_" + countryCode.toLowerCase() + "_big",
				"drawable",
				AvaCarApp.getInstance().getPackageName()
			);
			
			// The bitmap is looked up and decoded on every draw.
			Bitmap flagBitmap = ChallengeIconLoader.decodeResource(getContext(), resId);
			
			if (flagBitmap != null) {
				canvas.drawBitmap(flagBitmap, null, circleBounds, null);
			} else {
				VwcLogger.debug("ChallengeCa", "flagBitmap == null ! ");
			}
			
			canvas.restore();
		}
    }

    public void setCountryCode(String code){
        countryCode = code;
        VwcLogger.debug("ChallengeCa-FlagView: ", "setCountryCode to " +countryCode);
        invalidate();
    }

    /**
     * set the outline paint for the circle if the outline paint was already initialized
     *
     * @param p the paint to set
     */
    public void setOutlinePaint(Paint p) {

        // initGeometry creates the paint on the first draw with a country code, so calls made
        // before that are ignored.
        if (outlinePaint != null) {
            outlinePaint = p;
        }
    }
}
