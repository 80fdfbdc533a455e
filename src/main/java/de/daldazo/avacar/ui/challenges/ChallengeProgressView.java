/*
 * Draws one challenge as a badge. The badge is a disc, or a square for overcategory challenges,
 * with a clockwise progress wedge starting at twelve o'clock, the challenge icon, a percentage
 * banner, a country flag, a pause bitmap and a darkening overlay while clicked. bindChallenge
 * turns a Challenge into the view's flags and values and then invalidates. onDraw reads those
 * fields on each pass. Paints, bounds, bitmaps and the flag view are built once, on the first
 * onDraw, from the size the view has at that moment. Later size changes do not move them. The
 * setters only store values; apart from setClicked they do not redraw, so callers invalidate
 * afterwards.
 */
package de.daldazo.avacar.ui.challenges;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.core.Challenge;
import app.core.ChallengeCategory;
import app.core.ChallengeIconLoader;
import app.core.ChallengeRepository;
import app.core.PreferenceStore;
import app.core.ViewTransitions;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.ui.views.FlagView;
import de.daldazo.vwconnect.R;

/**
 * This view is used to draw Challenge objects.
 */
public class ChallengeProgressView extends View {
    /**
     * Only useIconBounds reads this value: 0 selects the icon-sized bounds, and so does any value
     * other than 1 in redesign mode.
     */
    private int status = -1;
    private boolean redesign = false;
    private Paint ringPaint;
    private Paint innerCirclePaint;
    private Paint fillPaint;
    private Paint outerCirclePaint;
    /**
     * Stays null unless the redesign feature is on at first draw, in which case it tints the icon
     * white.
     */
    private Paint iconPaint = null;
    private boolean initialized = false;
    private boolean hasBorder = false;
    private int centerY;
    private int centerX;
    /**
     * Set to half the width on first draw, so the disc spans the full width.
     */
    private float radius;
    private RectF iconBounds;
    private RectF clipBounds;
    private Path clipPath;
    private boolean activated = false;
    private boolean overcategory = false;
    private boolean hasPercentageBorder = false;
    private float density;
    private float percent;
    private String country;
    private ChallengeCategory category;
    private boolean clicked;
    private boolean showPause;
    private boolean showPercentBanner;
    private Bitmap activeBitmap;
    private RectF bannerBounds;
    private Bitmap brakeBitmap;
    private RectF brakeBounds;
    private Bitmap challengeIcon;
    FlagView flagView;

    public ChallengeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The start angle 270 is twelve o'clock, and the sweep runs clockwise. Because useCenter is
     * true, the shape is a filled wedge rather than an arc line.
     */
    private void drawSector(Canvas canvas, float radius, float angleDegree, Paint paint) {
        canvas.drawArc(centerX - radius, centerY - radius, centerX + radius, centerY + radius,
                270.0f, angleDegree, true, paint);
    }

    private void drawProgressArc(Canvas canvas) {
        // Converts percent to a sweep angle, for example 25 gives 90 degrees and 100 gives a full
        // circle.
        float sector = percent * 360 / 100;
        // category must be set before a draw reaches this point, because its color is read on
        // every call.
        ringPaint.setColor(getContext().getColor(category.getColorRes()));
        // The save and restore pair keeps the overcategory clip from affecting the icon and banner
        // drawn later.
        canvas.save();
        float stroke = 0;
        float radius = this.radius;

        // A 500 px wedge clipped to the square fills its corners too, so overcategory progress
        // reads as a square. Only this draw's wedge takes 500; the view keeps its own radius.
        if (overcategory) {
            canvas.clipRect(clipBounds);
            radius = 500f;
        }

        if (hasBorder) {
            // With a border, the wedge shrinks by 1 dp so the white border drawn underneath stays
            // visible around it.
            stroke = 1f * density;
        }

        drawSector(canvas, radius - stroke, sector, ringPaint);
        canvas.restore();
    }

    private void drawPauseIcon(Canvas canvas) {
        if (showPause) {
            // The pause bitmap is scaled into the top-right quarter of the view.
            canvas.drawBitmap(brakeBitmap, null, brakeBounds, null);
        }
    }

    private void drawFlag(Canvas canvas) {
        if (!hasCountryFlag()) {
            return;
        }

        canvas.save();
        // Moves the origin so the flag sits in the top-right corner.
        canvas.translate(getWidth() - flagView.getWidth(), 0);
        flagView.draw(canvas);
        canvas.restore();
    }

    private boolean hasCountryFlag() {
        // A flag is drawn only when the challenge has a country and it differs, ignoring case,
        // from the stored chosen country. When no country is stored, the fallback string is used
        // for the comparison.
        String r = PreferenceStore.INSTANCE.getStringWithDefault("chosen_country", ":-(");
        return country != null && !country.equalsIgnoreCase(r);
    }

    private void drawPercentBanner(Canvas canvas) {
        if (showPercentBanner) {
            // The value is rounded up, so 42.1 percent reads as 43%.
            String text = (int) Math.ceil(percent) + "%";
            float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
            // The banner bitmap is copied on every draw that shows the banner.
            Bitmap bmp = activeBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas actual = new Canvas(bmp);

            Paint paint = new Paint();
            paint.setColor(getContext().getColor(R.color.challenge_banner_text_color));
            paint.setTypeface(AvaCarApp.headRegular);
            paint.setTextSize(fontSize);
            paint.setAntiAlias(true);
            paint.setSubpixelText(true);

            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);

            canvas.drawBitmap(bmp, null, bannerBounds, null);
            // The text is centered horizontally. Its baseline is set from the bottom edge, half
            // the text's bounds height higher and then 12 px lower.
            canvas.drawText(text, (getWidth() / 2f) - bounds.exactCenterX(), getHeight() + bounds.exactCenterY() + 12, paint);
        }
    }

    private boolean useIconBounds() {
        // Chooses between the small centered iconBounds and the full clipBounds square used in
        // onDraw.
        return status == 0 || (redesign && status != 1);
    }

    private void initDrawingObjects() {
        // All geometry below comes from the first draw's width and height.
        if (initialized) {
            // Only execute the rest once
            return;
        }

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        density = getContext().getResources().getDisplayMetrics().density;

        radius = (float) centerX;
        initialized = true;

        fillPaint = new Paint();
        fillPaint.setColor(getContext().getColor(R.color.vwWhite));
        fillPaint.setAntiAlias(true);

        outerCirclePaint = new Paint();
        outerCirclePaint.setColor(getContext().getColor(R.color.outer_circle_grey_color));
        outerCirclePaint.setAntiAlias(true);

        innerCirclePaint = new Paint();
        innerCirclePaint.setColor(getContext().getColor(R.color.inner_circle_grey_color));
        innerCirclePaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(category != null ? getContext().getColor(category.getColorRes()) : getContext().getColor(R.color.vwPieGreen));

        // Badge parts such as the redesign banner reach beyond the view's own rectangle.
        ViewTransitions.disableClipChildren(this, 3);

        RectF fullCircle = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        clipPath = new Path();
        clipPath.addOval(fullCircle, Path.Direction.CW);
        // This square encloses the disc. It serves as the clip and shape for overcategory badges
        // and as the icon area when icon bounds are not used.
        clipBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        activeBitmap = ((BitmapDrawable) getContext().getDrawable(R.drawable.mychallenges_active)).getBitmap();

        if (Feature.REDESIGN.checkConditions()) {
            // Half of the icon size dimension, so a 48 px dimension gives a 48 by 48 square
            // centered on the badge.
            int iconSize = AvaCarApp.getInstance().getResources().getDimensionPixelSize(R.dimen.default_icon_size) / 2;
            iconBounds = new RectF(centerX - iconSize, centerY - iconSize, centerX + iconSize, centerY + iconSize);
            // The redesign banner is 20 px wider than the view on each side and ends 10 px below
            // it.
            bannerBounds = new RectF(-20, getHeight() - activeBitmap.getScaledHeight(getContext().getResources().getDisplayMetrics()) + 5, getWidth() + 20, getHeight() + 10);
            iconPaint = new Paint();
            iconPaint.setColorFilter(new PorterDuffColorFilter(getContext().getColor(R.color.vwWhite), PorterDuff.Mode.SRC_IN));
            iconPaint.setAntiAlias(true);
        } else {
            // With width 200 the disc is 200 high, so the banner spans y 125 to 162.5 across the
            // full width.
            bannerBounds = new RectF(0, centerY + (fullCircle.height() / 8), getWidth(), (float) (centerY + (fullCircle.height() * 2.5 / 8)));
        }

        brakeBitmap = ((BitmapDrawable) getContext().getDrawable(R.drawable.mychallenges_brake)).getBitmap();
        brakeBounds = new RectF(centerX, 0, getWidth(), centerY);

        flagView = new FlagView(getContext(), country);
        // The flag is a square with a side of three quarters of the radius, for example 75 px for
        // radius 100.
        float height = radius * 0.75f;
        Paint borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(R.color.vwGreyDark));
        borderPaint.setStrokeWidth(0.5f);
        borderPaint.setAntiAlias(true);
        flagView.setOutlinePaint(borderPaint);
        // The flag view is drawn by hand in drawFlag, so this layout call is what gives it its
        // size.
        flagView.layout(0, 0, (int)height, (int)height);
     }

    public void bindChallenge(Challenge challenge) {
        // A null challenge leaves the previous state and draws nothing new.
        if (challenge == null) {
            return;
        }

        setCategory(challenge.getType());
        setHasBorder(false);
        setPercent((float) challenge.getProgressPercent(null));
        setChallengeIcon(ChallengeRepository.instance.getChallengeIconResId(challenge));
        
        // Redesign styling applies only to unfinished challenges, and only while the feature is
        // on.
        redesign = Feature.REDESIGN.checkConditions() && !challenge.isCompleted();
        // Running, pending and completed challenges get the progress wedge. Other challenges show
        // only the grey base.
        setActivated(challenge.isRunning() || challenge.isPending() || challenge.isCompleted());
        setOvercategory(challenge.isOverCategory());

        // A challenge that matches the chosen country shows no flag, so a reused view drops the
        // previous challenge's country.
        if (TextUtils.isEmpty(challenge.getTiedCountry())) {
            if (!challenge.matchesCountry(AvaCarApp.getChosenCountry())) {
                // A filter starting with "-" or listing several comma-separated values shows no
                // flag. For example "DE" shows DE, while "DE,AT" gives null.
                setCountry(challenge.getCountryFilter().startsWith("-") || challenge.getCountryFilter().split(",").length > 1 ? null : challenge.getCountryFilter());
            } else {
                setCountry(null);
            }
        } else {
            setCountry(challenge.getCountryFilter());
        }

        setShowPause(challenge.isPending());
        boolean hasProgress = challenge.isRunning() || challenge.isPending();
        // Exploration challenges and challenges that are neither running nor pending get no banner
        // from this rule.
        boolean showBanner = (challenge.getType() != ChallengeCategory.EXPLORATION) & hasProgress;
        // Unfinished overcategory challenges always show the banner
        setShowPercentBanner(!challenge.isOverCategory() || challenge.isCompleted() ? showBanner : true);
        invalidate();
     }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Must run before any field below is read, because the paints and bounds are created
        // there.
        initDrawingObjects();

        // Percentage-border mode draws a grey base, then a full-radius wedge, then an inner disc
        // at seven eighths of the radius. This leaves a ring, for example 10 px wide at radius 80.
        // activated is not checked in this mode.
        if (hasPercentageBorder) {
            if (!overcategory) {
                canvas.drawCircle(centerX, centerY, radius, outerCirclePaint);
            } else {
                canvas.drawRect(clipBounds, outerCirclePaint);
            }

            RectF oval = new RectF();
            oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            canvas.drawArc(oval, 270, percent * 360 / 100, true, ringPaint);

            canvas.drawCircle(centerX, centerY, radius - (radius / 8), innerCirclePaint);
        } else {
            if (hasBorder) {
                if (!overcategory) {
                    // The white disc or square is 1.2 dp larger than the radius, for example 2.4
                    // px at density 2, and forms the border behind the wedge.
                    canvas.drawCircle(centerX, centerY, radius + (1.2f * density), fillPaint);
                } else {
                    float rr = radius + (1.2f * density);
                    canvas.drawRect(centerX - rr, centerY - rr, centerX + rr, centerY + rr, fillPaint);
                }
                // Border mode overwrites percent with 100, so later draws keep the full wedge
                // until setPercent is called again.
                setPercent(100);
            } else {
                if (!overcategory) {
                    canvas.drawCircle(centerX, centerY, radius, innerCirclePaint);
                } else {
                    canvas.drawRect(clipBounds, innerCirclePaint);
                }
            }

            if (activated) {
                drawProgressArc(canvas);
            }
        }

        if (challengeIcon != null) {
            RectF drawBounds;

            if (useIconBounds()) {
                drawBounds = iconBounds;
            } else {
                drawBounds = clipBounds;
            }

            // iconPaint is null when the redesign feature was off at first draw, and the bitmap is
            // then drawn untinted.
            canvas.drawBitmap(challengeIcon, null, drawBounds, iconPaint);
        }

        // Banner, flag and pause icon are drawn after the icon, in this order, so they cover it.
        drawPercentBanner(canvas);
        drawFlag(canvas);
        drawPauseIcon(canvas);

        if (clicked) {
            if (!overcategory) {
                // The clip limits the darkening to the badge's shape. MULTIPLY then darkens
                // everything already drawn there.
                canvas.clipPath(clipPath);
            } else {
                canvas.clipRect(clipBounds);
            }
            canvas.drawColor(getResources().getColor(R.color.vwGreyDark), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void setActivated(boolean a) {
        this.activated = a;
    }

    public void setCategory(ChallengeCategory c) {
        this.category = c;
    }

    public void setChallengeIcon(int iconResId) {
        this.challengeIcon = ChallengeIconLoader.loadIcon(getContext(), iconResId);
    }

    public void setChallengeIcon(Bitmap bitmap) {
        this.challengeIcon = bitmap;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
        // This is the only setter that redraws by itself.
        invalidate();
    }

    public void setColor(Paint paint) {
        // The first draw creates a new ring paint and replaces one set earlier. drawProgressArc
        // also resets the color to the category's color.
        this.ringPaint = paint;
    }

    public void setCountry(String country) {
        this.country = country;
        // The flag view exists from the first draw on; a later country is drawn with it too.
        if (flagView != null) {
            flagView.setCountryCode(country);
        }
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
    }

    public void setHasPercentageBorder(boolean hasBorder) {
        this.hasPercentageBorder = hasBorder;
    }

    public void setOvercategory(boolean overcategory) {
        this.overcategory = overcategory;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public void setShowPause(boolean b) {
        this.showPause = b;
    }
    public void setShowPercentBanner(boolean showPercentBanner) {
        this.showPercentBanner = showPercentBanner;
    }
}
