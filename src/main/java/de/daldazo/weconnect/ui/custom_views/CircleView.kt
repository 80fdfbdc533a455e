/*
 * Draws a circular progress gauge whose curve has an open gap at the bottom. Settings come from
 * styled XML attributes when the view is built, and they choose between a large and a small pair
 * of curve drawables. On each draw, the plain curve goes straight onto the view's canvas. The
 * gradient curve goes into a fresh offscreen bitmap, where the part past the current progress is
 * erased with a CLEAR paint. The icon and the percent text are then drawn into that bitmap, and it
 * is composited over the curve.
 */
package de.daldazo.weconnect.ui.custom_views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

import app.core.BitmapUtils
import app.core.DecimalRounder
import app.core.StyleableAttrs
import app.core.ScaleUtilsKt
import de.daldazo.avacar.AvaCarApp
import de.daldazo.vwconnect.R

class CircleView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * Uses screen coordinates, where y grows downward, so angles run clockwise from the positive x
     * axis. For example, center (100,100), radius 50 and 90° give (100,150), the bottom of the
     * circle.
     */
    private fun pointOnCircle(centerX: Int, centerY: Int, radius: Int, angleDeg: Float): Point {
        val point = Point()
        val xVal = (centerX + radius * cos(angleDeg * (Math.PI / 180))).roundToInt()
        val yVal = (centerY + radius * sin(angleDeg * (Math.PI / 180))).roundToInt()
        point.x = xVal
        point.y = yVal
        return point
    }

    /**
     * Fraction from 0 to 1. It is shown as a whole percent, and it sets how much of the gradient
     * survives the clearing.
     */
    var progress: Float = 0F

    private var font: String = "@font/vwhead_regular"

    private var iconResId: Int = 0

    private var defStyleSize = 0
    private var textOffsetX = 0
    private var textColor = 0
    private var percentTextSize = 0
    private var unitTextSize = 0
    private var unitSpacing = 0

    private var showValue: Boolean = true

    /**
     * Each getter falls back to its default when the attribute is absent. The drawable pair is
     * chosen only after largeCurve has been read. Neither drawable is reloaded later, so changing
     * largeCurve afterwards has no effect on the drawing.
     */
    private fun readAttributes(attrs: AttributeSet, defStyleAttr: Int = 0, defStyleRes: Int = 0) {
        context.obtainStyledAttributes(
            attrs,
            StyleableAttrs.circleView,
            defStyleAttr,
            defStyleRes
        ).apply {
            // Rounds to two decimals, so 0.456 becomes 0.46 and is later shown as 46.
            progress = DecimalRounder.round(getFloat(7, 0F), 2).toFloat()

            iconResId = getResourceId(
                3,
                R.drawable.electro_fuel_costs
            )

            defStyleSize = getInt(0, 20)
            textOffsetX = getInt(8, 0)
            textColor = getColor(9, context.getColor(R.color.red_1))
            percentTextSize = getInt(10, 20)
            unitTextSize = getInt(6, 16)
            unitSpacing = getInt(5, 0)

            font = getString(2) ?: "@font/vwhead_regular"

            showValue = getBoolean(1, true)

            largeCurve = getBoolean(4, true)

            recycle()
        }

        // CLEAR mode turns every pixel under the paint transparent, whatever its colour. This only
        // works as an eraser because the target is the offscreen gradient bitmap and not the
        // view's canvas.
        clearPaint.apply {
            color = context.getColor(R.color.white_00_percent)
            isAntiAlias = true
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        if (largeCurve) {
            curveDrawable = resources.getDrawable(R.drawable.progress_curve, null)
            gradientDrawable = resources.getDrawable(R.drawable.progress_curve_gradient, null)
        } else {
            curveDrawable = resources.getDrawable(R.drawable.progress_curve_small, null)
            gradientDrawable = resources.getDrawable(R.drawable.progress_curve_gradient_small, null)
        }
    }

    private fun drawIcon(canvas: Canvas, point: Point) {
        // The icon is scaled to a square of toPx(defStyleSize) and centered on the given point.
        // The scaled copy is recycled right after drawing, since each draw makes a new one.
        BitmapUtils.loadBitmap(resources, iconResId)?.let { bitmap ->
            val resizedBitmap = Bitmap.createScaledBitmap(
                bitmap,
                ScaleUtilsKt.toPx(defStyleSize),
                ScaleUtilsKt.toPx(defStyleSize),
                true
            )
            canvas.drawBitmap(
                resizedBitmap,
                point.x.toFloat() - resizedBitmap.width / 2,
                point.y.toFloat() - resizedBitmap.width / 2,
                null
            )
            resizedBitmap.recycle()
        }
    }

    private var largeCurve: Boolean = true

    private var curveDrawable: Drawable? = null
    private var gradientDrawable: Drawable? = null

    private lateinit var bitmap: Bitmap
    private lateinit var gradientCanvas: Canvas
    private var clearPaint = Paint()
    private var valuePaint = Paint()
    private var unitPaint = Paint()

    /**
     * Must stay below every property declaration. Kotlin runs initializers and init blocks in
     * source order, so moving this up would let later initializers overwrite the values read here,
     * and clearPaint would not yet exist when it is configured.
     */
    init {
        readAttributes(attrs, 0, 0)
    }

    /**
     * Centers the number, the spacing and "%" as one block around centerX, then shifts it by
     * textOffsetX. For example, a 80 px number, a 30 px "%" and a 10 px gap give a half-width of
     * 60, so the number starts at centerX - 60 and "%" at centerX + 30. The baseline drops by half
     * the digits' bound height, which centers the digits vertically.
     */
    fun drawProgressText(centerX: Int, centerY: Int, canvas: Canvas) {
        val percentText = (progress * 100).roundToInt().toString()
        val percentBounds = Rect()
        val unitBounds = Rect()

        valuePaint.also { paint ->
            paint.color = textColor
            paint.typeface = when (font) {
                "res/font/vwhead_regular.otf" -> AvaCarApp.headRegular
                "res/font/vwhead_light.otf" -> AvaCarApp.headLight
                else -> AvaCarApp.headRegular
            }
            paint.textSize = ScaleUtilsKt.toPx(percentTextSize).toFloat()
            paint.isAntiAlias = true
            paint.getTextBounds(percentText, 0, percentText.length, percentBounds)
        }

        unitPaint.also { paint ->
            paint.color = textColor
            paint.typeface = AvaCarApp.headRegular
            paint.textSize = ScaleUtilsKt.toPx(unitTextSize).toFloat()
            paint.isAntiAlias = true
            paint.getTextBounds("%", 0, "%".length, unitBounds)
        }

        val textWidth = valuePaint.measureText(percentText)

        val textXOffset = (textWidth + unitPaint.measureText("%") + ScaleUtilsKt.toPx(unitSpacing)) / 2

        val xPos = centerX - textXOffset + ScaleUtilsKt.toPx(textOffsetX)
        val yPos = centerY.toFloat() + percentBounds.height() / 2
        val unitOffset = textWidth + xPos + ScaleUtilsKt.toPx(unitSpacing)
        canvas.drawText(
            percentText,
            xPos,
            yPos,
            valuePaint
        )
        canvas.drawText("%", unitOffset, yPos, unitPaint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until readAttributes has set both drawables.
        val curveDrawable = this.curveDrawable ?: return
        val gradientDrawable = this.gradientDrawable ?: return
        curveDrawable.setBounds(paddingStart, paddingTop, width - paddingEnd, height - paddingBottom)
        gradientDrawable.setBounds(paddingStart, paddingTop, width - paddingEnd, height - paddingBottom)
        canvas?.let {
            curveDrawable.draw(it)
            // The gradient needs its own bitmap so that clearing it leaves the curve already drawn
            // underneath intact.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            gradientCanvas = Canvas(bitmap)
            gradientDrawable.draw(gradientCanvas)
            val center = (width / 2).toFloat()

            val contentHeight = height - paddingTop - paddingBottom
            val contentWidth = width - paddingStart - paddingEnd
            val halfWidth = (contentWidth / 2).toFloat()
            val coneEndOffset = 5
            // Angle of the open gap at the bottom of the curve
            val arcStartAngle =
                Math.toDegrees(2.0 * acos(1.0 - (contentWidth - contentHeight) / halfWidth))
                    .toFloat()

            // The part still to erase. For example, with a 106.26° gap and progress 0.25, the
            // sweep is 253.74 × 0.75 ≈ 190.3°.
            val arcSweep = ((360 - arcStartAngle) * (1 - progress))
            val left = center - halfWidth - coneEndOffset
            val top = center - halfWidth - coneEndOffset
            val right = center + halfWidth + coneEndOffset
            val bottom = center + halfWidth + coneEndOffset
            // 90° is the bottom of the circle, so this is the right edge of the gap, nudged by
            // half the offset. In the example, 90 − 53.13 + 2.5 = 39.37°.
            val arcRealStart = 90 - arcStartAngle / 2 + coneEndOffset / 2F
            // Clears the part of the gradient that is beyond the current progress
            gradientCanvas.drawArc(
                left, top, right, bottom, arcRealStart, -arcSweep, true, clearPaint
            )

            // A NaN gap angle (content taller than wide) makes the sweep NaN too, and then the
            // icon is skipped.
            if (!arcSweep.isNaN()) {
                // Puts the icon where the gradient ends. In the example, 39.37 − 190.3 ≈ −150.9°,
                // which is the upper-left part of the circle.
                val circlePoint = pointOnCircle(
                    center.toInt(),
                    center.toInt(),
                    halfWidth.toInt() - coneEndOffset,
                    arcRealStart - arcSweep
                )
                // The icon and text are drawn after the clearing step, because drawing them before
                // it would risk erasing them.
                drawIcon(gradientCanvas, circlePoint)
            }
            if (showValue) {
                drawProgressText(
                    center.toInt(),
                    center.toInt(),
                    gradientCanvas
                )
            }

            it.drawBitmap(bitmap, 0F, 0F, null)

            // The bitmap is rebuilt on every draw, so it is released once it has been composited.
            bitmap.recycle()
        }
    }
}
