/*
 * Builds and holds the Paint objects used to draw pie charts, score rings, charge states and score
 * text, so drawing code reuses one set instead of allocating paints while drawing. A lazily
 * created singleton reads the display density and colour resources from the application instance
 * when first requested, and getters then hand out those same shared Paint objects. Some getters
 * change the text size or stroke width of the shared object before returning it, so every holder
 * of that object sees the new value until the next such call. When the app reports background sync
 * support, the constructor overrides several alphas, colours, widths and fonts after the defaults
 * are set. createPaint is the one method that returns a fresh Paint.
 */
package de.daldazo.avacar.ui.challenges.piechart;

import android.app.Application;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import app.core.ChallengeIconLoader;
import androidx.core.content.res.ResourcesCompat;

/**
 * @brief Provides shared Paint objects, e.g. for ScoreView
 */
public class PieChartPaints {

    /// singleton instance
    private static PieChartPaints instance;

    /**
     * Pixels per dp from the display metrics, multiplied into stroke widths and text sizes so they
     * keep the same physical size across screens; on a density-2.0 screen 14 * density gives 28
     * px.
     */
    private float density;

    private Paint strokeThinPaint;
    private Paint strokeThickPaint;
    private Paint blackPaint;
    private Paint outerGreyPaint;
    private Paint outerCircleGreyPaint;
    private Paint redPaint;
    private Paint yellowPaint;
    private Paint greenPaint;
    private Paint redDirtyPaint;
    private Paint yellowDirtyPaint;
    private Paint greenDirtyPaint;
    private Paint silverLightPaint;
    private Paint silverDarkPaint;
    private Paint whitePaint;
    private Paint largeTextPaint;
    private Paint smallTextPaint;
    private Paint blackLargeTextPaint;
    private Paint blackSmallTextPaint;
    private Paint greyTextPaint;
    private Paint ringStrokePaint;
    private Paint whiteAlphaPaint;
    private Paint translucentWhitePaint;

    private Paint mediumGreyStrokePaint;
    private Paint whiteStrokePaint;
    private Paint primaryFillPaint;
    private Paint copiedTextPaint;
    private Paint chargedPaint;
    private Paint unchargedPaint;

    /**
     * Needs AvaCarApp.getInstance() to return a live application with resources, because every
     * colour and the density are resolved from it here.
     */
    private PieChartPaints() {
        Application application = AvaCarApp.getInstance();
        density = application.getResources().getDisplayMetrics().density;

        // strokes
        strokeThinPaint = new Paint();
        strokeThinPaint.setColor(application.getResources().getColor(R.color.vwWhite));
        // The int cast truncates the scaled width: at density 2.0, 1.2 * 2.0 = 2.4 becomes 2 px;
        // at density 3.0, 3.6 becomes 3 px.
        strokeThinPaint.setStrokeWidth((int) (1.2F * density));
        strokeThinPaint.setStyle(Paint.Style.STROKE);
        strokeThinPaint.setAntiAlias(true);

        strokeThickPaint = new Paint();
        strokeThickPaint.setColor(application.getResources().getColor(R.color.vwWhite));
        strokeThickPaint.setStrokeWidth((int) (3.5F * density));
        strokeThickPaint.setStyle(Paint.Style.STROKE);
        strokeThickPaint.setAntiAlias(true);

        // background paints
        blackPaint = new Paint();
        blackPaint.setColor(AvaCarApp.getInstance().getResources().getColor(R.color.black));
        blackPaint.setAntiAlias(true);

        outerGreyPaint = new Paint();
        outerGreyPaint.setColor(AvaCarApp.getInstance().getResources().getColor(R.color.vwMenuPieOuterGrey));
        outerGreyPaint.setAntiAlias(true);

        outerCircleGreyPaint = new Paint();
        outerCircleGreyPaint.setColor(AvaCarApp.getInstance().getResources().getColor(R.color.outer_circle_grey_color));
        outerCircleGreyPaint.setAntiAlias(true);

        // "normal" pies
        redPaint = new Paint();
        redPaint.setColor(application.getResources().getColor(R.color.vwPieRed));
        redPaint.setAntiAlias(true);

        yellowPaint = new Paint();
        yellowPaint.setColor(application.getResources().getColor(R.color.vwPieYellow));
        yellowPaint.setAntiAlias(true);

        greenPaint = new Paint();
        greenPaint.setColor(application.getResources().getColor(R.color.vwPieGreen));
        greenPaint.setAntiAlias(true);

        // "dirty" pies
        redDirtyPaint = new Paint();
        redDirtyPaint.setColor(application.getResources().getColor(R.color.vwPieRedDirty));
        redDirtyPaint.setAntiAlias(true);

        yellowDirtyPaint = new Paint();
        yellowDirtyPaint.setColor(application.getResources().getColor(R.color.vwPieYellowDirty));
        yellowDirtyPaint.setAntiAlias(true);

        greenDirtyPaint = new Paint();
        greenDirtyPaint.setColor(application.getResources().getColor(R.color.vwPieGreenDirty));
        greenDirtyPaint.setAntiAlias(true);

        // Silver paints
        silverLightPaint = new Paint();
        silverLightPaint.setColor(application.getResources().getColor(R.color.vwLevelSilverLight));
        silverLightPaint.setAntiAlias(true);

        silverDarkPaint = new Paint();
        silverDarkPaint.setColor(application.getResources().getColor(R.color.scoreViewSilverDark));
        silverDarkPaint.setAntiAlias(true);

        // white
        whitePaint = new Paint();
        whitePaint.setColor(application.getResources().getColor(R.color.vwWhite));
        whitePaint.setAntiAlias(true);

        // text paints
        largeTextPaint = new Paint();
        largeTextPaint.setColor(application.getResources().getColor(R.color.vwWhite));
        // Text sizes start at the MEDIUM score size, but getLargeTextPaint and getSmallTextPaint
        // overwrite them with the caller's size on every call.
        largeTextPaint.setTextSize(ScoreView.ScoreSize.MEDIUM.getTextSize());
        largeTextPaint.setTypeface(AvaCarApp.textBoldThird);
        largeTextPaint.setAntiAlias(true);

        smallTextPaint = new Paint();
        smallTextPaint.setColor(application.getColor(R.color.vwWhite));
        smallTextPaint.setTextSize(ScoreView.ScoreSize.MEDIUM.getHalfTextSize());
        smallTextPaint.setTypeface(AvaCarApp.textBoldAlt);
        smallTextPaint.setAntiAlias(true);

        blackLargeTextPaint = new Paint();
        blackLargeTextPaint.setColor(application.getResources().getColor(R.color.black));
        blackLargeTextPaint.setTextSize(ScoreView.ScoreSize.MEDIUM.getTextSize());
        blackLargeTextPaint.setTypeface(AvaCarApp.textBold);
        blackLargeTextPaint.setAntiAlias(true);

        blackSmallTextPaint = new Paint();
        blackSmallTextPaint.setColor(application.getResources().getColor(R.color.black));
        blackSmallTextPaint.setTextSize(ScoreView.ScoreSize.MEDIUM.getHalfTextSize());
        blackSmallTextPaint.setTypeface(AvaCarApp.textBoldAlt);
        blackSmallTextPaint.setAntiAlias(true);

        greyTextPaint = new Paint();
        greyTextPaint.setColor(application.getResources().getColor(R.color.vwTextDarkGrey));
        greyTextPaint.setTextSize(ScoreView.ScoreSize.MEDIUM.getTextSize());
        greyTextPaint.setTypeface(AvaCarApp.textBold);
        greyTextPaint.setAntiAlias(true);

        // other paints
        ringStrokePaint = new Paint();
        ringStrokePaint.setColor(application.getResources().getColor(R.color.vwWhite));
        ringStrokePaint.setStyle(Paint.Style.STROKE);
        ringStrokePaint.setStrokeWidth(2 * density);
        ringStrokePaint.setAntiAlias(true);

        whiteAlphaPaint = new Paint();
        whiteAlphaPaint.setColor(AvaCarApp.getInstance().getResources().getColor(R.color.vwWhite));
        // Alpha 180 of 255 is about 71 % opaque; with SRC transfer mode the drawn pixels replace
        // what is underneath, alpha included, instead of blending over it.
        whiteAlphaPaint.setAlpha(180);
        whiteAlphaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        whiteAlphaPaint.setAntiAlias(true);

        translucentWhitePaint = new Paint();
        translucentWhitePaint.setColor(application.getResources().getColor(R.color.vwWhite));
        // Same colour and alpha as whiteAlphaPaint but with the default source-over blending, so
        // it tints the existing content rather than replacing it.
        translucentWhitePaint.setAlpha(180);
        translucentWhitePaint.setAntiAlias(true);

        // No stroke width is set, so the Paint default of 0 applies, which Android draws as a
        // one-pixel hairline.
        mediumGreyStrokePaint = new Paint();

        mediumGreyStrokePaint.setColor(application.getResources().getColor(R.color.vwMediumGrey));
        mediumGreyStrokePaint.setStyle(Paint.Style.STROKE);
        mediumGreyStrokePaint.setAntiAlias(true);

        whiteStrokePaint = new Paint();
        whiteStrokePaint.setStyle(Paint.Style.STROKE);
        // Unlike strokeThinPaint, this width is not cast to int, so at density 2.75 it stays 3.3
        // px while strokeThinPaint gets 3 px.
        whiteStrokePaint.setStrokeWidth(1.2F * density);
        whiteStrokePaint.setColor(application.getResources().getColor(R.color.vwWhite));
        whiteStrokePaint.setAntiAlias(true);

        primaryFillPaint = new Paint();
        primaryFillPaint.setStyle(Paint.Style.FILL);
        primaryFillPaint.setColor(application.getResources().getColor(R.color.primaryColor));
        primaryFillPaint.setAntiAlias(true);

        // The copy constructor takes smallTextPaint's colour, typeface and anti-aliasing as they
        // stand at this point, so the changes made to smallTextPaint in the background-sync branch
        // below do not reach this copy; only the size is then set to 16 dp.
        copiedTextPaint = new Paint(smallTextPaint);
        copiedTextPaint.setTextSize(16 * density);

        chargedPaint = new Paint();
        chargedPaint.setColor(application.getResources().getColor(R.color.charge_state_view_charged));
        chargedPaint.setStyle(Paint.Style.FILL);
        chargedPaint.setAntiAlias(true);

        unchargedPaint = new Paint();
        unchargedPaint.setColor(application.getResources().getColor(R.color.charge_state_view_uncharged));
        unchargedPaint.setStyle(Paint.Style.FILL);
        unchargedPaint.setAntiAlias(true);

        // alternative colors, strokes and fonts when the app flag is set
        if (AvaCarApp.supportsBackgroundSync()) {
            // Alpha 140 of 255 is about 55 % opaque; with SRC added, translucentWhitePaint now
            // matches whiteAlphaPaint in both alpha and transfer mode.
            translucentWhitePaint.setAlpha(140);
            translucentWhitePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

            whiteAlphaPaint.setAlpha(140);

            // getRingStrokePaint resets the stroke width on every call, so the 1 dp width set here
            // only lasts until the first call to that getter.
            ringStrokePaint.setColor(application.getResources().getColor(R.color.grey_100));
            ringStrokePaint.setStyle(Paint.Style.STROKE);
            ringStrokePaint.setStrokeWidth(1 * density);
            ringStrokePaint.setAntiAlias(true);

            strokeThinPaint.setColor(application.getResources().getColor(R.color.white));
            strokeThinPaint.setStrokeWidth((int) (1.0F * density));

            strokeThickPaint.setColor(application.getResources().getColor(R.color.white));
            strokeThickPaint.setStrokeWidth((int) (3.5F * density));

            // Sizes come from ChallengeIconLoader.getScaledSize instead of the score sizes, but
            // they too are overwritten whenever getLargeTextPaint or getSmallTextPaint is called.
            largeTextPaint.setTextSize(ChallengeIconLoader.getScaledSize(AvaCarApp.getInstance(), 64));
            largeTextPaint.setTypeface(ResourcesCompat.getFont(AvaCarApp.getInstance(), R.font.vwhead_light));

            smallTextPaint.setTextSize(ChallengeIconLoader.getScaledSize(AvaCarApp.getInstance(), 25));
            smallTextPaint.setTypeface(ResourcesCompat.getFont(AvaCarApp.getInstance(), R.font.vwhead_regular));

            // The field is replaced by a fresh Paint rather than changed, so only the colour, size
            // and typeface set here apply; settings made on the earlier object do not carry over.
            greyTextPaint = new Paint();
            greyTextPaint.setColor(application.getResources().getColor(R.color.grey_300));
            greyTextPaint.setTextSize(ChallengeIconLoader.getScaledSize(AvaCarApp.getInstance(), 14));
            greyTextPaint.setTypeface(AvaCarApp.headRegular);
        }
    }

    /**
     * Creates the instance on the first call and returns the same object after that, so every
     * caller shares the paints built by one constructor run.
     */
    public static PieChartPaints getInstance() {
        if (instance == null) {
            instance = new PieChartPaints();
        }
        return instance;
    }

    //////////////////////////////////////////////////////////////////////////
    // Getter methods
    /////////////////////////////////////////////////////////////////////////

    public Paint getYellowPaint() {
        // Returns the shared instance itself; any change a caller makes to it shows up for every
        // other user of the singleton, as with the other plain getters below.
        return yellowPaint;
    }

    public Paint getRedDirtyPaint() {
        return redDirtyPaint;
    }

    public Paint getYellowDirtyPaint() {
        return yellowDirtyPaint;
    }

    public Paint getGreenDirtyPaint() {
        return greenDirtyPaint;
    }

    public Paint getRedPaint() {
        return redPaint;
    }

    public Paint getGreenPaint() {
        return greenPaint;
    }

    public Paint getBlackPaint() {
        return blackPaint;
    }

    public Paint getOuterGreyPaint() {
        return outerGreyPaint;
    }

    public Paint getOuterCircleGreyPaint() {
        return outerCircleGreyPaint;
    }

    public Paint getChargedPaint() {
        return chargedPaint;
    }

    public Paint getUnchargedPaint() {
        return unchargedPaint;
    }

    /**
     * Picks the black or the white large-text paint, sets its size on the shared object and
     * returns it; a call with SMALL followed by one with MEDIUM and the same colour leaves both
     * references at the MEDIUM size.
     */
    public Paint getLargeTextPaint(ScoreView.ScoreSize size, boolean blackFontColor) {
        Paint paint = largeTextPaint;
        if (blackFontColor) {
            paint = blackLargeTextPaint;
        }
        paint.setTextSize(size.getTextSize());
        return paint;
    }

    /**
     * Works like getLargeTextPaint but uses the half text size of the given score size, so small
     * text is half the height of large text at the same score size.
     */
    public Paint getSmallTextPaint(ScoreView.ScoreSize size, boolean blackFontColor) {
        Paint paint = smallTextPaint;
        if (blackFontColor) {
            paint = blackSmallTextPaint;
        }
        paint.setTextSize(size.getHalfTextSize());
        return paint;
    }

    /**
     * Sets 14 dp or 26 dp on the shared grey paint, replacing the size from the constructor; at
     * density 3.0 that is 42 px or 78 px.
     */
    public Paint getGreyTextPaint(boolean small) {
        Paint paint = greyTextPaint;
        if (small) {
            paint.setTextSize(14 * density);
        } else {
            paint.setTextSize(26 * density);
        }
        return paint;
    }

    public Paint getStrokeThickPaint() {
        return strokeThickPaint;
    }

    public Paint getStrokeThinPaint() {
        return strokeThinPaint;
    }

    public Paint getSilverLightPaint() {
        return silverLightPaint;
    }

    public Paint getSilverDarkPaint() {
        return silverDarkPaint;
    }

    public Paint getWhitePaint() {
        return whitePaint;
    }

    /**
     * SMALL gets a 1 dp ring and any other size 2 dp; at density 2.0 that is 2 px versus 4 px,
     * written into the shared paint on each call.
     */
    public Paint getRingStrokePaint(ScoreView.ScoreSize size) {
        if (size == ScoreView.ScoreSize.SMALL) {
            ringStrokePaint.setStrokeWidth(1 * density);
        } else {
            ringStrokePaint.setStrokeWidth(2 * density);
        }
        return ringStrokePaint;
    }

    public Paint getWhiteAlphaPaint() {
        return whiteAlphaPaint;
    }

    public Paint getTranslucentWhitePaint() {
        return translucentWhitePaint;
    }

    //////////////////////////////////////////////////////////////////////////
    // Create new paint
    /////////////////////////////////////////////////////////////////////////

    public Paint createPaint(int textColorId) {
        // A new Paint on each call, so the caller may change it without affecting the shared
        // paints; the colour is resolved from the given resource id, and an unknown id makes the
        // resource lookup throw.
        Paint paint = new Paint();
        paint.setColor(AvaCarApp.getInstance().getResources().getColor(textColorId));
        paint.setAntiAlias(true);
        return paint;
    }
}
