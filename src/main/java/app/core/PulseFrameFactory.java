package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws one frame of a pulsing map marker: the marker centred in a square of the pulse size and a
 * ring in the given colour that grows from the gap around the marker to the square's edge and
 * fades out while it grows, over frameCount frames.
 */
public final class PulseFrameFactory {

    private PulseFrameFactory() {
    }

    public static Bitmap createFrame(float pulseSize, float strokeWidth, float gap, int frame, int frameCount, Bitmap marker, int color) {
        int size = (int) Math.ceil(Math.max(pulseSize, Math.max(marker.getWidth(), marker.getHeight())));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float center = size / 2f;
        float progress = frameCount > 1 ? frame / (float) (frameCount - 1) : 1f;

        float innerRadius = Math.max(marker.getWidth(), marker.getHeight()) / 2f + gap + strokeWidth / 2f;
        float outerRadius = center - strokeWidth / 2f;
        Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(color);
        ringPaint.setAlpha((int) (Color.alpha(color) * (1f - progress)));
        canvas.drawCircle(center, center, innerRadius + (Math.max(outerRadius, innerRadius) - innerRadius) * progress, ringPaint);

        canvas.drawBitmap(marker, center - marker.getWidth() / 2f, center - marker.getHeight() / 2f, null);
        return bitmap;
    }
}
