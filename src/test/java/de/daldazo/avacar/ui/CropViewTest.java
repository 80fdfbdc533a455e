/*
 * Gives CropView a SurfaceHolder backed by a bitmap, set by reflection, and loads a red image into
 * it as PNG bytes. It then checks that createCroppedBitmap matches cropRect in size and is red at
 * its centre. Native graphics mode makes the bitmaps hold real pixels that can be read back. The
 * holder never runs surface callbacks, so the test calls surfaceCreated itself.
 */
package de.daldazo.avacar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

/**
 * Crops a bitmap that the test gives the image editing view: a 400x300 image on a 600x600 surface
 * comes back as the crop rectangle's pixels. Robolectric's SurfaceView holder hands out no canvas,
 * so the view gets a holder that draws into a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropViewTest {

    /** A surface of the given size backed by a bitmap. */
    static final class BitmapHolder implements SurfaceHolder {
        /**
         * Each lockCanvas wraps this bitmap in a new Canvas, so whatever the view draws lands
         * here.
         */
        final Bitmap surface;
        BitmapHolder(int w, int h) { surface = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); }
        /**
         * Callbacks are dropped here, which is why the test calls surfaceCreated directly.
         */
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return new Canvas(surface); }
        /**
         * The dirty rectangle is ignored; every lock draws over the whole bitmap.
         */
        @Override public Canvas lockCanvas(Rect dirty) { return new Canvas(surface); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        /**
         * Reports the bitmap's size as the frame, 600x600 in the test.
         */
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, surface.getWidth(), surface.getHeight()); }
        @Override public Surface getSurface() { return null; }
    }

    /**
     * Records only the readiness flag and the image state passed on image set. The remaining
     * callbacks are ignored.
     */
    static final class Recorder implements CropView.MatrixValueChangeListener {
        float[] imageState;
        boolean ready;
        @Override public void onSurfaceReady() { ready = true; }
        @Override public void onImageSet(float[] matrixState) { imageState = matrixState; }
        @Override public void onTranslationChanged(float x, float y) { }
        @Override public void onScaleChanged(float scale) { }
        @Override public void onMatrixStateChanged(float[] state) { }
        @Override public void onRotationChanged(float degree) { }
    }

    @Test
    public void cropsTheGivenBitmapToTheCropRectangle() throws Exception {
        CropView view = new CropView(RuntimeEnvironment.getApplication(), null);
        BitmapHolder holder = new BitmapHolder(600, 600);
        // Replaces the view's private holder so its drawing goes to the bitmap. If the field is
        // renamed, getDeclaredField throws NoSuchFieldException.
        Field field = CropView.class.getDeclaredField("surfaceHolder");
        field.setAccessible(true);
        field.set(view, holder);
        Recorder recorder = new Recorder();
        // The listener is set before surfaceCreated, so a readiness callback fired there reaches
        // the recorder.
        view.setMatrixValueChangeListener(recorder);

        view.surfaceCreated(holder);

        Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoded image is solid red and any pixel the crop covers is red
        // too.
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        view.setImageAsBytes(png.toByteArray());
        view.wrapCropBounds();

        Field cropField = CropView.class.getDeclaredField("cropRect");
        cropField.setAccessible(true);
        // Read after wrapCropBounds, since the cropped bitmap's size is compared with this
        // rectangle.
        Rect crop = (Rect) cropField.get(view);
        Bitmap cropped = view.createCroppedBitmap();

        assertEquals(true, recorder.ready);
        assertNotNull(recorder.imageState);
        assertEquals(crop.width(), cropped.getWidth());
        assertEquals(crop.height(), cropped.getHeight());
        // The image is scaled to cover the crop area, so its centre pixel is the image's colour.
        assertEquals(Color.RED, cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2) | 0xFF000000);
    }
}
