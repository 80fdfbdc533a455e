package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import de.daldazo.avacar.ui.challenges.piechart.PieChartPaints;

/**
 * Draws a filled circle with the given bitmap scaled on top, surrounded by two white rings.
 */
public class CircleBitmapFactory {

    public static Bitmap createCircleBitmap(final float desiredSize, float startY, final float margin, final int duration, int defaultDuration, Bitmap linker, int color){

        Bitmap output = Bitmap.createBitmap((int) desiredSize,
                (int) desiredSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float xVal = desiredSize / 2;

        // 0.75 is just use 75 percent of the bitmap.
        float mainRadius = Math.min(0.75f * desiredSize / 2, (desiredSize - (2.0f * defaultDuration)) / 2);

        // the outer ring grows with the duration
        float circleRadius = mainRadius - startY + duration;

        //outside ring of circle
        Paint gray = new Paint();

        gray.setStrokeWidth(startY);
        gray.setStyle(Paint.Style.STROKE);
        gray.setColor(Color.WHITE);
        gray.setAlpha(0xFF);

        if (duration >= 15) {
            // fade the outer ring out from a duration of 15 on
            gray.setAlpha(0xFF - (duration - 14) * (0xFF / (defaultDuration - 14)));
        }


        gray.setAntiAlias(true);

        //white ring inside the outer ring
        Paint secondsGray = new Paint();

        secondsGray.setStrokeWidth(startY);
        secondsGray.setStyle(Paint.Style.STROKE);
        secondsGray.setColor(Color.WHITE);
        secondsGray.setAlpha(0xFF);
        secondsGray.setAntiAlias(true);

        canvas.drawCircle(xVal, xVal, circleRadius, gray);
        canvas.drawCircle(xVal, xVal, circleRadius - (startY + margin), secondsGray);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAlpha(0xFF);

        // The fill is drawn after the rings, so it covers any part of them inside mainRadius.
        canvas.drawCircle(xVal, xVal, mainRadius, paint);

        // draw the scaled bitmap centred on the circle
        int desired = ((int) mainRadius) * 2;
        // The side is twice the truncated radius, e.g. 70.6 gives 140.
        Bitmap src = Bitmap.createScaledBitmap(linker, desired, desired, true);
        canvas.drawBitmap(src, (xVal) - (src.getWidth() / 2), xVal - (src.getHeight() / 2), PieChartPaints.getInstance().getStrokeThickPaint());

        return output;
    }



}
