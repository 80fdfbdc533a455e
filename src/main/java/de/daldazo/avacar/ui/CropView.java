/*
 * Shows a bitmap on a SurfaceView under a rotate, scale and translate matrix, keeps it covering a
 * crop rectangle inset from the surface, and can cut that rectangle out as a new bitmap.
 * surfaceCreated must run first to set the frame and crop rectangle. A listener must be set before
 * any setter, image load or wrap, because those call it without a null check. setImageAsBytes fits
 * the image to the surface; after that, setTranslation, setRotationDegree and setScale each
 * rebuild the matrix through updateMatrix and report to the listener. wrapCropBounds shifts and
 * scales until the image covers the crop rectangle, then reports the four-value state that
 * restoreMatrixState accepts back.
 */
package de.daldazo.avacar.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.daldazo.vwconnect.R;

import java.util.Arrays;

import app.core.VwcLogger;

public class CropView extends SurfaceView implements SurfaceHolder.Callback {

  /**
   * Rotation in degrees about the fixed pivot built in updateMatrix; the containment checks undo
   * it before comparing rectangles.
   */
  private float rotationDegree = 0f;
  /**
   * Added when the wrap step shrinks the image, so a computed 0.94 becomes ceil(9.4) / 10 + 0.01 =
   * 1.01.
   */
  private float scaleStep = 0.01f;

  private static final String TAG = CropView.class.getSimpleName();
  private Canvas surfaceCanvas;
  private SurfaceHolder surfaceHolder;
  private Bitmap bitmap;
  private Matrix imageMatrix;
  private Matrix tempMatrix;
  /**
   * Translation in surface pixels, applied last in updateMatrix; indexes 0 and 1 of the matrix
   * state.
   */
  private float translateX = 0;
  private float translateY = 0;
  /**
   * Uniform scale, index 3 of the matrix state; first set by transformToFitView.
   */
  private float scale = 1f;
  /**
   * Translation chosen by transformToFitView. updateMatrix uses it so that rotation and scaling
   * always pivot on the same surface point, wherever later translations move the image.
   */
  private float translationXOffset;
  private float translationYOffset;
  private float[] originalImageCorners = new float[8]; //Koordinaten des unskalierten, untranslaterten Bildes
  private float[] currentImageCorners = new float[8]; //Aktuelle Eckpunkte des Bildes (scale + translation)
  /**
   * Bitmap corners mapped through imageMatrix at the last updateBitmapCorners call; null until an
   * image is set.
   */
  private float[] bitmapCorners;
  private float[] bitmapCenter = new float[2];
  /**
   * bitmapCenter mapped through imageMatrix by updateMatrix; the wrap step measures its distance
   * from the crop rectangle centre.
   */
  private float[] currentImageCenter = new float[2];
  /**
   * Set in surfaceCreated, inset from the surface frame by the same margin on every side.
   */
  private Rect cropRect;
  private Rect surfaceFrame;
  /**
   * Wrap offsets smaller than this many pixels are dropped.
   */
  private float minTranslateDelta = 1f;
  private MatrixValueChangeListener listener;

  public CropView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  /**
   * onImageSet and onMatrixStateChanged receive the array built by getMatrixState.
   */
  public interface MatrixValueChangeListener {
    void onSurfaceReady();

    void onImageSet(float[] matrixState);

    void onTranslationChanged(float x, float y);

    void onScaleChanged(float scale);

    void onMatrixStateChanged(float[] state);

    void onRotationChanged(float degree);
  }

  private void init() {
    this.surfaceHolder = getHolder();
    this.surfaceHolder.addCallback(this);
	  this.imageMatrix = new Matrix();
	  this.tempMatrix = new Matrix();
  }

  /**
   * Expects the getMatrixState layout: translate x, translate y, rotation degrees, scale. Each
   * setter rebuilds the matrix and notifies the listener, so the listener hears three separate
   * changes before the draw.
   */
  public void restoreMatrixState(float[] matrixState) {
    setTranslation(matrixState[0], matrixState[1]);
    setRotationDegree(matrixState[2]);
    setScale(matrixState[3]);
    draw(surfaceCanvas);
  }

  /**
   * Renders the image with the current matrix into a surface-sized RGB_565 bitmap, then copies
   * only the crop rectangle's pixels into a bitmap of the crop size. cropRect must lie inside
   * surfaceFrame, or getPixels throws.
   */
  public Bitmap createCroppedBitmap() {
    Bitmap result = Bitmap.createBitmap(surfaceFrame.width(), surfaceFrame.height(), Bitmap.Config.RGB_565);
    Canvas c = new Canvas(result);
    c.drawBitmap(bitmap, imageMatrix, null);
    int[] cropPixels = new int[cropRect.width() * cropRect.height()];
    int width = cropRect.width();
    int height = cropRect.height();
    result.getPixels(cropPixels, 0, width, cropRect.left, cropRect.top, width, height);

    return Bitmap.createBitmap(cropPixels, width, height, Bitmap.Config.RGB_565);
  }

  /*
   * Skalierung des Bitmaps an die Ausmaße des Surfaces
   */
  public void transformToFitView(Rect cropRect) {
    VwcLogger.debug(TAG, "---TRANSFORM TO FIT VIEW---");
    float targetScale;

    // A portrait or square rectangle is fitted to the surface width and a landscape one to the
    // height; a 100x100 image on a 1080-wide surface gets scale 10.8.
    if (cropRect.height() >= cropRect.width()) {
      targetScale = ((float) this.surfaceFrame.width()) / cropRect.width();
    } else {
      targetScale = ((float) this.surfaceFrame.height()) / cropRect.height();
    }
    this.scale = targetScale;

    float scaledWidth = bitmap.getWidth() * targetScale;
    float scaledHeight = bitmap.getHeight() * targetScale;
    // Centres the scaled size on the surface, for example (1080 - 1080) / 2 = 0 horizontally.
    this.translateX = (this.surfaceFrame.width() - scaledWidth) / 2f;
    this.translateY = (this.surfaceFrame.height() - scaledHeight) / 2f;
    VwcLogger.debug(TAG, "   set Scale to : " + targetScale + " (Breiten:" + this.surfaceFrame.width() + "," + cropRect.width() + " / H\u00f6hen:" + this.surfaceFrame.height() + ", " + cropRect.height() + ")");
    // Scaling about the bitmap centre moves the top-left corner off the origin. In the example it
    // lands at 50 - 50 * 10.8 = -490, and subtracting that gives translateX = 490, which returns
    // the corner to 0 once updateMatrix scales about the same pivot.
    imageMatrix.setScale(targetScale, targetScale, bitmapCenter[0], bitmapCenter[1]);
    imageMatrix.mapPoints(currentImageCorners, originalImageCorners);
    this.translateX -= currentImageCorners[0];
    this.translateY -= currentImageCorners[1];
    translationXOffset = this.translateX;
    translationYOffset = this.translateY;
    // This leaves the matrix as a bare translation; the scale only comes back when updateMatrix
    // runs, as setImageAsBytes does right after.
    imageMatrix.setTranslate(this.translateX, this.translateY);
  }

  public void redraw() {
    draw(surfaceCanvas);
  }

  /**
   * Diese Methode prüft ob das Bild innerhalb des ZuschnittRechtecks liegt. Ist dies nicht der Fall so wird das Bild so verschoben oder skaliert, dass es passt.
   */
  public boolean wrapImageToCropBounds() {
    float targetScale = scale;

    // Only currentImageCorners is tested; bitmapCorners is refreshed for getBitmapCoords and the
    // log.
    updateBitmapCorners();
    boolean currentFit = isImageWrapCropBounds(currentImageCorners);
    if (!currentFit) { //wenn aktuelles nicht passt
      float[] tempCurrentImageCorners = currentImageCorners;
      float scaleAdjust;
      float centerX = currentImageCenter[0];
      float centerY = currentImageCenter[1];
      float diffX, diffY;
      float[] temp;
      VwcLogger.debug(TAG, "CurrentImageCenter: " + arrayToString(currentImageCenter));
      // First tries moving the image centre onto the crop centre, testing the shifted corners on a
      // copy so the real corners stay untouched.
      diffX = cropRect.centerX() - centerX;
      diffY = cropRect.centerY() - centerY;
      tempMatrix.reset();
      tempMatrix.setTranslate(diffX, diffY);
      temp = Arrays.copyOf(tempCurrentImageCorners, tempCurrentImageCorners.length);
      tempMatrix.mapPoints(temp);
      boolean willFit = isImageWrapCropBounds(temp);
      if (willFit) {
        // Indents are gaps between the unrotated bounding boxes, and their sum is negated: a 10 px
        // gap on the left gives diffX = -10, which moves the image left to close it.
        float[] indents = calculateImageIndents();
        diffX = -(indents[0] + indents[2]);
        diffY = -(indents[1] + indents[3]);
        scaleAdjust = 0;
        VwcLogger.debug(TAG, "Will fit after translate by: " + diffX + " / " + diffY);
      } else {
        // Otherwise scales: the bounding box of the crop rectangle at the current rotation is
        // compared with the first two lengths from GeometryUtils.segmentLengths, used as width and
        // height, and the larger ratio wins. For example, scale 1, a box 800 wide and an image 700
        // wide give 1.143, rounded up to the next tenth, 1.2. The centring offsets from above stay
        // in diffX and diffY.
        RectF tempCropRect = new RectF(cropRect);
        tempMatrix.reset();
        tempMatrix.setRotate(rotationDegree);
        tempMatrix.mapRect(tempCropRect);
        temp = GeometryUtils.segmentLengths(currentImageCorners);
        float currentImageWidth = temp[0];
        float currentImageHeight = temp[1];
        float widthScale = tempCropRect.width() / currentImageWidth;
        float heightScale = tempCropRect.height() / currentImageHeight;
        float extraScale = Math.max(widthScale, heightScale);
        scaleAdjust = (scale * extraScale) - scale;
        targetScale = (float) (Math.ceil((scale + scaleAdjust) * 10)) / 10f;
        if (scaleAdjust < 0) targetScale += scaleStep;

        VwcLogger.debug(TAG, "Will NOT fit after translate. Scale by: " + scaleAdjust + " to: " + targetScale);
      }

      // Returning false here ends the loop in wrapCropBounds.
      if (scaleAdjust == 0 && diffX == 0 && diffY == 0)
        return false;

      //zu kleine Verschiebungen auf Null setzen
      diffX = (diffX == Float.NaN || (diffX != 0 && Math.abs(diffX) < minTranslateDelta)) ? 0 : diffX;
      diffY = (diffY == Float.NaN || (diffY != 0 && Math.abs(diffY) < minTranslateDelta)) ? 0 : diffY;

      // Offsets are divided by the current scale before they are added to the translation.
      float targetTranslateX = translateX + diffX / scale;
      float targetTranslateY = translateY + diffY / scale;
      VwcLogger.debug(TAG, "Translate by: " + diffX / scale + " / " + diffY / scale + " to " + targetTranslateX + " / " + targetTranslateY);

      // Translation is set before scale, and each setter rebuilds the matrix and notifies the
      // listener.
      setTranslation(targetTranslateX, targetTranslateY);
      setScale(targetScale);
      return true;
    } else {
      VwcLogger.debug(TAG, "setImageToWrapCropBounds - passt!");
      return false;
    }
  }

  public String arrayToString(float[] a) {
    String res = "";
    for (float v : a) {

      res = res + (v + ", ");
    }

    return res;
  }

  /**
   * Diese Methode wird nach jeder Bearbeitungsaktion durchgeführt. Sie prüft ob das Bild / der
   * Zuschnittrahmen stimmen und korrigiert dies ggf.
   */
  public void wrapCropBounds() {
    // wrapImageToCropBounds is evaluated before i is tested, so it runs at most three times; the
    // third call ends the loop at i = 2 even if it changed something. The result is then drawn and
    // reported.
    int i = 0;
    while (wrapImageToCropBounds() && i < 2) {
      i++;
    }
    redraw();
    listener.onMatrixStateChanged(getMatrixState());
    VwcLogger.debug(TAG, "<--KEEP WRAPPING. (i=" + i + ")\n ");
  }

  public float[] getBitmapCoords() {
    return bitmapCorners;
  }

  /**
   * Get Surface Canvas
   */
  public Canvas getCanvas() {
    return surfaceCanvas;
  }

  /*
   * Get current Image transform values.
   *
   */
  public float[] getMatrixState() {
    // A new array on every call, in the order restoreMatrixState reads.
    float[] values = new float[4];
    values[0] = translateX;
    values[1] = translateY;
    values[2] = rotationDegree;
    values[3] = scale;
    VwcLogger.debug(TAG, "Get Matrix State: " + arrayToString(values));
    return values;
  }

  /*
   * Drehpunkt für Translationen.
   *
   */
  public float[] getTranslationPivot() {
    // The surface centre, computed on each call; needs surfaceCreated first.
    float[] pivot = new float[2];
    pivot[0] = this.surfaceFrame.centerX();
    pivot[1] = this.surfaceFrame.centerY();
    return pivot;
  }

  /*
   * Bilder nur über diese Methode translatieren
   */
  public void setTranslation(float x, float y) {
    this.translateX = x;
    this.translateY = y;
    updateMatrix();
    listener.onTranslationChanged(x, y);
  }

  /**
   * Diese Methode prüft ob ein Satz von Ecken (corners) des Bildes (in Koordinaten des originalen / unbearbeiteten Bildes jedoch mit der Drehung des aktuellen Bildes)
   * komplett innerhalb der Zuschnittränder liegt.
   *
   * @param imageCorners Ecken in Originalbildkoordinaten
   * @return true wenn die Ecken innerhalb der Zuschnittränder liegen
   */
  protected boolean isImageWrapCropBounds(float[] imageCorners) {
    // Both point sets are rotated by -rotationDegree about the origin so the image edges become
    // axis-aligned. The image's bounding box must then contain the crop's bounding box, with
    // touching edges counting as inside.
    tempMatrix.reset();
    tempMatrix.setRotate(-rotationDegree);
    float[] unrotatedImageCorners = Arrays.copyOf(imageCorners, imageCorners.length);
    tempMatrix.mapPoints(unrotatedImageCorners);

    float[] unrotatedCropBoundsCorners = GeometryUtils.rectCorners(new RectF(cropRect));
    tempMatrix.mapPoints(unrotatedCropBoundsCorners);

    RectF unrotatedImageRect = GeometryUtils.boundingRect(unrotatedImageCorners);
    RectF unrotatedCropRect = GeometryUtils.boundingRect(unrotatedCropBoundsCorners);
    boolean result = unrotatedImageRect.contains(unrotatedCropRect);

    VwcLogger.debug(TAG, "---isImageWrapCropBounds---");
    String str = "";
    // The log label is picked by array identity, so any copy is reported as temporary corners.
    if (imageCorners == currentImageCorners) {
      str = "   ImageCorners = mCurrentImageCorners";
    } else if (imageCorners == bitmapCorners) {
      str = "   ImageCorners = BitmapCorners";
    } else {
      str = "   ImageCorners = tempCurrentCorners";
    }
    VwcLogger.debug(TAG, str);
    VwcLogger.debug(TAG, "   Unrotated ImageCorners: " + arrayToString(unrotatedImageCorners)
            + "\n   Unrotated CropBoundCorners: " + arrayToString(unrotatedCropBoundsCorners)
            + "\n   " + result + "\n---");
    return result;
  }

  /**
   * Same unrotation as isImageWrapCropBounds, applied to currentImageCorners. Returns left, top,
   * right and bottom, keeping only gaps that expose the crop area: left and top as positive
   * values, right and bottom as negative, and 0 otherwise.
   */
  private float[] calculateImageIndents() {
    tempMatrix.reset();
    tempMatrix.setRotate(-rotationDegree);
    float[] unrotatedImageCorners = Arrays.copyOf(currentImageCorners, currentImageCorners.length);
    float[] unrotatedCropBoundsCorners = GeometryUtils.rectCorners(new RectF(cropRect));

    tempMatrix.mapPoints(unrotatedImageCorners);
    tempMatrix.mapPoints(unrotatedCropBoundsCorners);

    RectF unrotatedImageRect = GeometryUtils.boundingRect(unrotatedImageCorners);
    RectF unrotatedCropRect = GeometryUtils.boundingRect(unrotatedCropBoundsCorners);

    float deltaLeft = unrotatedImageRect.left - unrotatedCropRect.left;
    float deltaRight = unrotatedImageRect.right - unrotatedCropRect.right;
    float deltaTop = unrotatedImageRect.top - unrotatedCropRect.top;
    float deltaBottom = unrotatedImageRect.bottom - unrotatedCropRect.bottom;

    float[] indents = new float[4];
    indents[0] = deltaLeft > 0 ? deltaLeft : 0;
    indents[1] = deltaTop > 0 ? deltaTop : 0;
    indents[2] = deltaRight < 0 ? deltaRight : 0;
    indents[3] = deltaBottom < 0 ? deltaBottom : 0;

    VwcLogger.debug(TAG, "---Calculate Image Indents---\n"
            + "   deltaL/R/T/B : " + deltaLeft + "/" + deltaRight + "/" + deltaTop + "/" + deltaBottom);
    VwcLogger.debug(TAG, "   Indents: " + arrayToString(indents));
    tempMatrix.reset();
    tempMatrix.setRotate(rotationDegree);
    VwcLogger.debug(TAG, "   Mapped Indents: " + arrayToString(indents) + "\n---");

    return indents;
  }

  /*
   * Bitmap Eckpunkte im Surface.
   *
   */

  private void updateBitmapCorners() {
    // Rebuilt from the bitmap size each time in top-left, top-right, bottom-right, bottom-left
    // order, then mapped to surface coordinates.
    bitmapCorners = new float[]{0f, 0f, bitmap.getWidth(), 0f, bitmap.getWidth(), bitmap.getHeight(), 0f, bitmap.getHeight()};
    imageMatrix.mapPoints(bitmapCorners);
  }

  private void updateMatrix() {
    // The pivot lies at bitmapCenter + offset - translate in bitmap space, and postTranslate moves
    // it to bitmapCenter + offset on the surface, so rotation and scale always turn about that
    // fixed point; in the fit example, 50 + 490 - 490 = 50 maps to 540.
    float pivotX = this.bitmapCenter[0] + translationXOffset - this.translateX;
    float pivotY = this.bitmapCenter[1] + translationYOffset - this.translateY;
    imageMatrix.reset();
    imageMatrix.postRotate(rotationDegree, pivotX, pivotY); //Drehung
    imageMatrix.postScale(scale, scale, pivotX, pivotY); //Skalierung
    imageMatrix.postTranslate(translateX, translateY); //Translation
    imageMatrix.mapPoints(currentImageCorners, originalImageCorners); //Aktuelle Eckpunkte
    imageMatrix.mapPoints(currentImageCenter, bitmapCenter);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Ignores the canvas argument and paints through the holder: a white background, then the
    // bitmap under imageMatrix.
    Canvas c = surfaceHolder.lockCanvas();
    c.drawColor(Color.WHITE);
    c.drawBitmap(bitmap, imageMatrix, null);
    surfaceHolder.unlockCanvasAndPost(c);
  }

  public void setImageAsBytes(byte[] imageBytes) {
    // Without decodable bytes, a blank 100x100 bitmap takes the image's place.
    if (imageBytes != null) {
      this.bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }
    if (imageBytes == null || this.bitmap == null) {
      this.bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
    }
    // Corners and centre are in bitmap pixels; the centre uses integer division, so a width of 101
    // gives 50.
    this.originalImageCorners = new float[]{0f, 0f, bitmap.getWidth(), 0f, bitmap.getWidth(), bitmap.getHeight(), 0f, bitmap.getHeight()};
    this.bitmapCenter = new float[]{bitmap.getWidth() / 2, bitmap.getHeight() / 2};
    // A rectangle the size of the whole bitmap, so transformToFitView fits the image itself rather
    // than the crop area.
    Rect cropRect = new Rect();
    cropRect.set(0, 0, (int) originalImageCorners[4], (int) originalImageCorners[5]);
    transformToFitView(cropRect);
    // Must follow transformToFitView to put the scale back into the matrix and fill the current
    // corners and centre.
    updateMatrix();
    listener.onImageSet(getMatrixState());
    redraw();
    updateBitmapCorners();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    VwcLogger.debug(TAG, "surfaceCreated: " + holder.getSurfaceFrame().flattenToString() + "\nDisplay Metrics: " + getResources().getDisplayMetrics().toString());
    // The template drawable is decoded only for its width. The margin is floor(width / 4.8 / 2),
    // so 960 gives 100, and a 1080x1920 frame gets a crop rectangle from 100,100 to 980,1820.
    this.surfaceFrame = holder.getSurfaceFrame();
    Bitmap template = BitmapFactory.decodeResource(getResources(), R.drawable.imageediting_window);
    int templateSize = template.getWidth();
    template.recycle();
    int cropMargin = (int) Math.floor((templateSize / 4.80) / 2);
    this.cropRect = new Rect(cropMargin, cropMargin, this.surfaceFrame.width() - cropMargin, this.surfaceFrame.height() - cropMargin);
    VwcLogger.debug(TAG, "CropRect: " + cropRect.left + "/" + cropRect.top + " - " + cropRect.right + "/" + cropRect.bottom);
    // Locked and posted once, then kept in surfaceCanvas for later draw calls; onDraw locks its
    // own canvas.
    surfaceCanvas = holder.lockCanvas(null);
    holder.unlockCanvasAndPost(surfaceCanvas);
    // onSurfaceReady fires only after the frame and crop rectangle exist, which setImageAsBytes
    // needs.
    if (listener != null) {
      listener.onSurfaceReady();
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
  }

  public void setMatrixValueChangeListener(MatrixValueChangeListener listener) {
    this.listener = listener;
  }

  /**
   * Like setScale and setTranslation, this rebuilds the matrix and notifies the listener without
   * redrawing or checking the crop bounds.
   */
  public void setRotationDegree(float degree) {
    rotationDegree = degree;
    updateMatrix();
    listener.onRotationChanged(degree);
  }

  public void setScale(float targetScale) {
    scale = targetScale;
    updateMatrix();
    listener.onScaleChanged(scale);
  }

}
