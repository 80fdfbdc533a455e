/*
 * Draws a diagonal highlight sweeping over an image taken from the view's tag, which is a Bitmap
 * or a drawable resource id. prepareShine scales that source, paints one line into a strip bitmap
 * and builds a ValueAnimator whose ticks store animatedOffset and invalidate. onDraw combines the
 * line and the source at that offset. startShine prepares on first use and starts the run, and an
 * end listener replays it until repeatCount runs are done.
 */
package de.daldazo.avacar.ui.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

public class ShiningImageView extends AppCompatImageView {

    private Paint shinePaint;

    private Bitmap sourceBitmap;

    private Bitmap shineGradientBitmap;

    private ValueAnimator shineAnimator;

    /**
     * This and shineWidth are read only when prepareShine builds the animator and strip, so later
     * setter calls do not change an existing shine.
     */
    private int shineDuration = 700;

    private int shineWidth = 40;

    private int animationColorID = R.color.vwWhite;

    private int animatedOffset = 0;

    private int repeatCount = 0;

    private void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.animatedOffset = (int) valueAnimator.getAnimatedValue();
        invalidate();
    }

    private boolean shining = false;

    public ShiningImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private void prepareShine() {
        // Without a tag nothing is built and shineAnimator stays null, so startShine then does
        // nothing.
        if (getTag() == null) return;
        if (getTag() instanceof Bitmap)
            sourceBitmap = (Bitmap) getTag();
        else
            sourceBitmap = BitmapFactory.decodeResource(getResources(), (int) getTag());

        // An unmeasured view has zero size, so 96.5% of the source's own size is used; for
        // example, 400x200 becomes 386x193.
        int width = getWidth();
        if (width == 0)
            width = (int) (sourceBitmap.getWidth() * 0.965);
        int height = getHeight();

        if (height == 0)
            height = (int) (sourceBitmap.getHeight() * 0.965);

        sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);

        shinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shinePaint.setAntiAlias(true);

        shinePaint.setStrokeWidth(shineWidth);
        shinePaint.setColor(AvaCarApp.getInstance().getResources().getColor(animationColorID));
        shinePaint.setAlpha(150);

        shineGradientBitmap = Bitmap.createBitmap(sourceBitmap.getWidth() * 2, sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas tempCanvas = new Canvas(shineGradientBitmap);

        tempCanvas.save();
        tempCanvas.drawLine(0, shineGradientBitmap.getHeight() / 2, shineGradientBitmap.getWidth(), shineGradientBitmap.getHeight() / 2, shinePaint);
        tempCanvas.restore();

        // The offset runs from minus half the source width to the full width, so a 200 px wide
        // source goes from -100 to 200 over shineDuration ms.
        shineAnimator = ValueAnimator.ofInt(-sourceBitmap.getWidth() / 2, sourceBitmap.getWidth());
        shineAnimator.setDuration(shineDuration);

        shineAnimator.addUpdateListener(valueAnimator -> onAnimationUpdate(valueAnimator));

        shineAnimator.addListener(new Animator.AnimatorListener() {
            int playCount = 0;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            /**
             * Am Ende der Animation ueberpruefen, ob nochmal abgespielt werden soll
             */
            @Override
            public void onAnimationEnd(Animator animator) {
                // Counts finished runs: with repeatCount 3 the run plays three times, the later
                // two after a 5000 ms delay, and repeatCount 0 or 1 gives one run. The delay and
                // shining are reset at the end so the next startShine starts at once.
                playCount++;
                if (playCount < repeatCount) {
                    shineAnimator.setStartDelay(5000);
                    shineAnimator.start();
                } else {
                    shineAnimator.cancel();
                    shineAnimator.setStartDelay(0);
                    playCount = 0;
                    shining = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        if (shining) {
            shineAnimator.start();
        }

    }

    /**
     * Stores repeatCount even while a shine is running, which changes when the current cycle
     * stops; a running shine is not restarted.
     */
    public void startShine(int repeatCount) {
        if (shineAnimator == null) {
            prepareShine();
        }

        this.repeatCount = repeatCount;
        if (!shining && shineAnimator != null) {
            shining = true;
            shineAnimator.start();
        }
    }

    public int getAnimationColorID() {
        return animationColorID;
    }

    public int getShineDuration() {
        return shineDuration;
    }

    public int getShineWidth() {
        return shineWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {


        // The first draw prepares from the tag; later draws decode and rescale the tag's source
        // again, following its current value and the view size.
        if (sourceBitmap == null) {
            prepareShine();
        } else {

            if (getTag() instanceof Bitmap)
                sourceBitmap = (Bitmap) getTag();
            else
                sourceBitmap = BitmapFactory.decodeResource(getResources(), (int) getTag());

            int width = getWidth();
            if (width == 0)
                width = (int) (sourceBitmap.getWidth() * 0.965);
            int height = getHeight();

            if (height == 0)
                height = (int) (sourceBitmap.getHeight() * 0.965);

            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);
        }

        if (shining) {
            Bitmap mask = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas tempCanvas = new Canvas(mask);

            // SRC_ATOP makes the line appear only where the source bitmap already has pixels,
            // keeping the source's transparency.
            shinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

            tempCanvas.drawBitmap(sourceBitmap, 0, 0, null);

            // In a canvas turned 45 degrees counter-clockwise and shifted left by one source
            // width, the strip moves by animatedOffset on both axes, so the line sweeps
            // diagonally.
            tempCanvas.rotate(-45);
            tempCanvas.translate(-shineGradientBitmap.getWidth() / 2, 0);
            tempCanvas.drawBitmap(shineGradientBitmap, animatedOffset, animatedOffset, shinePaint);
            tempCanvas.rotate(45);

            shinePaint.setXfermode(null);

            // super.onDraw is skipped while shining, so the composed mask replaces the ImageView's
            // own drawable.
            canvas.drawBitmap(mask, 0, 0, new Paint());


        } else {
            super.onDraw(canvas);
        }
    }

    public void setAnimationColorID(int animationColorID) {
        this.animationColorID = animationColorID;
        // setColor also replaces the alpha, so 150 is applied again; the line already drawn in
        // shineGradientBitmap is not redrawn.
        if (shinePaint != null) {
            shinePaint.setColor(AvaCarApp.getInstance().getResources().getColor(this.animationColorID));
            shinePaint.setAlpha(150);
        }
    }

    public void setShineDuration(int shineDuration) {
        this.shineDuration = shineDuration;
    }

    public void setShineWidth(int shineWidth) {
        this.shineWidth = shineWidth;
    }
}
