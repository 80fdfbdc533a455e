/*
 * Lets the user pan, pinch-scale and rotate an image in a CropView, then saves the cropped result.
 * onCreate reads the image bytes from a file path in the intent, optionally deleting the file, and
 * loads a vehicle when an id is given; onSurfaceReady then hands the bytes to the view. Touches on
 * the view drag and scale the image, and the slider rotates it. The view reports each new matrix
 * back through the listener methods, which keep offset, scale and the undo stack in step.
 * Confirming stores the crop as PNG on the vehicle record, or as the encoded profile image in
 * preferences.
 */
package de.daldazo.avacar.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.views.InfiniteSlider;
import de.daldazo.vwconnect.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Stack;

import app.core.AppLog;
import app.core.BitmapUtils;
import app.core.CarProfileManager;

/**
 * Cropping Activity currently to be used also for Rotating etc.
 */
public class ImageEditingActivity extends AppCompatActivity implements CropView.MatrixValueChangeListener {

    public static final String TAG = ImageEditingActivity.class.getSimpleName();
    private CropView cropView;

    View.OnTouchListener cropTouchListener;

    boolean saveAsVehicle;

    Vehicle vehicleImage;

    /**
     * Mirror the view's translation and scale. Drags add to the offsets in unscaled units and
     * pinches change the scale, so onImageSet must seed both before the first gesture.
     */
    float offsetX = 0, offsetY = 0, scale = 1;

    private float rotationDegree = 0.0f;

    byte[] imageBytes;

    View rotationIconsLayout;

    /**
     * Pivot of the view's rotation, read in onSurfaceReady and used to turn drag movement back
     * into the unrotated frame.
     */
    float translationPivotX;
    float translationPivotY;

    private InfiniteSlider rotationSlider;

    /**
     * Each matrix state change pushes the state it replaces, so popping returns to the state
     * before the latest change.
     */
    Stack<float[]> undoStack = new Stack<>();

    float[] currentMatrix;

    TextView rotationText;

    /**
     * Matrix values reported when the image was first set; undo falls back to these when the stack
     * is empty. Index 0 and 1 hold the offsets and index 3 the scale, as read in onImageSet.
     */
    float[] initialMatrix = new float[4];

    @Override public void onSurfaceReady() {
        // The image is handed over first and the pivot is read afterwards, once the surface
        // exists.
        this.cropView.setImageAsBytes(imageBytes);

        float[] vals = cropView.getTranslationPivot();
        translationPivotX = vals[0];
        translationPivotY = vals[1];
    }

    private void setRotationControlsVisibility(int visibility) {
        this.rotationIconsLayout.findViewById(R.id.iedit_rotation_icons_reset).setVisibility(visibility);
        this.rotationIconsLayout.findViewById(R.id.iedit_rotation_icons_textview).setVisibility(visibility);
    }

    /**
     * Saves the cropped image to the vehicle in the database or as the profile image
     */
    private void saveImage() {
        // A null bitmap means nothing is stored.
        Bitmap bitmap = this.cropView.createCroppedBitmap();
        if (bitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            if (this.saveAsVehicle) {
                if (vehicleImage != null) {
                    this.vehicleImage.setCarPhoto(bitmapdata);
                    AvaCarDatabase.requireInstance().getNotificationDao().updateVehicle(this.vehicleImage);
                    // Listeners are told with a key built from the vehicle id, e.g. vehicle 7
                    // gives "vehicleimage/7/0".
                    AvaCarDatabase.requireInstance().getNotificationDao().notifyListeners("vehicleimage/" + this.vehicleImage.getId() + "/" + 0);
                    CarProfileManager.getInstance().reloadCurrentProfile();
                    AppLog.error(TAG, "Updated Database and all...");
                }
            } else {
                // Without the vehicle flag the crop becomes the profile image, kept as an encoded
                // string under a fixed preference key.
                PreferenceStore.INSTANCE.setString("VW_PROFILE_PROFILE_IMAGE_KEY", BitmapUtils.encodeBytes(bitmapdata));
            }
        }
    }

    @Override public void onRotationChanged(float degree) {
        this.rotationDegree = degree;
        // The reset button and angle label show only for a non-zero angle.
        int visibility = degree == 0.0f ? View.GONE : View.VISIBLE;
        this.setRotationControlsVisibility(visibility);
        // The pattern needs no integer digit and allows at most two decimals, so 12.5 shows as
        // "12.5°" and 0.5 as ".5°".
        DecimalFormat df = new DecimalFormat(".##");
        this.rotationText.setText(df.format(degree) + "\u00B0");
    }

    @Override public void onMatrixStateChanged(float[] matrixValues) {
        // The replaced state is saved before the new array becomes current.
        this.undoStack.push(this.currentMatrix);
        this.currentMatrix = matrixValues;
    }

    @Override public void onScaleChanged(float scale) {
        this.scale = scale;
    }

    @Override public void onTranslationChanged(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override public void onImageSet(float[] matrixValues) {
        // currentMatrix then points at the same array as initialMatrix, so the first state change
        // pushes the initial values onto the undo stack.
        this.initialMatrix = matrixValues;
        this.offsetX = matrixValues[0];
        this.offsetY = matrixValues[1];
        this.scale = matrixValues[3];
        this.currentMatrix = initialMatrix;
    }

    @SuppressLint("ClickableViewAccessibility") @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // With the delete flag set, the file is removed right after its bytes are read.
        boolean shallDelete = intent.getBooleanExtra("IE_SHALL_DELETE_EXTRA", false);
        String pathExtra = intent.getStringExtra("IE_PATH_EXTRA");
        if (pathExtra != null) {
            File temp = new File(pathExtra);
            this.imageBytes = BitmapUtils.readBytes(temp);
            if (shallDelete) {
                temp.delete();
            }
        }
        // An id of 0, the default when the extra is absent, skips the lookup and leaves
        // vehicleImage null, so a vehicle save then stores nothing.
        long carId = intent.getLongExtra("IE_VEHICLE_EXTRA", 0L);
        saveAsVehicle = intent.getBooleanExtra("IE_SAVE_AS_VEHICLE", false);
        if (carId != 0) {
            vehicleImage = AvaCarDatabase.requireInstance().getNotificationDao().getVehicleById(carId);
        }

        setContentView(R.layout.activity_image_editing);
        this.cropView = findViewById(R.id.iedit_surface);
        this.rotationIconsLayout = findViewById(R.id.iedit_rotation_icons_layout);
        // touchState is 1 after a single pointer goes down and 2 once a pinch starts. While it is
        // 2, one-pointer moves do not drag, until the next ACTION_DOWN sets it back to 1.
        this.cropTouchListener = new View.OnTouchListener() {

            private double initialDistance;
            private int touchState = 0;

            // Holds the previous point in slots 0 and 1 and the current point in slots 2 and 3, so
            // one mapPoints call rotates both.
            private float[] toUntransformedCoords = new float[4];

            private Matrix rotateMatrix = new Matrix();

            private double distance(float x0, float y0, float x1, float y1) {
                return Math.sqrt(Math.pow(x1 - x0, 2) + Math.pow(y1 - y0, 2));
            }

            @Override public boolean onTouch(View v, MotionEvent event) {
                CropView cV = (CropView) v;
                int action = event.getActionMasked();
                int pointerCount = event.getPointerCount();
                int index = event.getActionIndex();
                switch (action) {
                default:
                    // Other actions, such as a second pointer going down or up, go to the
                    // activity's own onTouchEvent.
                    return onTouchEvent(event);
                case MotionEvent.ACTION_UP:
                    AppLog.error(TAG, "Action was UP " + index + "/" + pointerCount);
                    // When the last pointer lifts, the view is asked to wrapCropBounds before the
                    // next gesture.
                    ImageEditingActivity.this.cropView.wrapCropBounds();
                    return true;
                case MotionEvent.ACTION_DOWN:
                    int x = (int) event.getX(index);
                    int y = (int) event.getY(index);
                    toUntransformedCoords[0] = x;
                    toUntransformedCoords[1] = y;
                    touchState = 1;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    /*
                     * One pointer drags the image, two pointers scale it.
                     */
                    if (pointerCount == 1 && touchState != 2) {
                        // Rotating by 360 minus the view's angle about the same pivot undoes the
                        // view rotation, so a screen drag becomes a drag in the image's own frame;
                        // at 90 degrees the points are turned by 270.
                        rotateMatrix.setRotate(360 - rotationDegree, translationPivotX, translationPivotY);

                        toUntransformedCoords[2] = event.getX(index);
                        toUntransformedCoords[3] = event.getY(index);
                        rotateMatrix.mapPoints(toUntransformedCoords);
                        // Deltas are truncated to whole pixels and then divided by the scale, so a
                        // 10 px drag at scale 2 moves the offset by 5.
                        int deltaX = (int) (toUntransformedCoords[2] - toUntransformedCoords[0]);
                        int deltaY = (int) (toUntransformedCoords[3] - toUntransformedCoords[1]);
                        float correctedDeltaX = deltaX / scale;
                        float correctedDeltaY = deltaY / scale;
                        offsetX += correctedDeltaX;
                        offsetY += correctedDeltaY;
                        cV.setTranslation(offsetX, offsetY);

                        int x1 = (int) event.getX(index);
                        int y1 = (int) event.getY(index);

                        // The raw screen position, not the rotated one, becomes the previous
                        // point, because the next move rotates both points again.
                        toUntransformedCoords[0] = x1;
                        toUntransformedCoords[1] = y1;
                    } else if (pointerCount == 2) {
                        if (touchState != 2) {
                            touchState = 2;
                            // The distance is taken when the pinch starts and again at each applied
                            // scale step, so the scale follows the change in finger distance.
                            this.initialDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                            AppLog.error(TAG, "Setting initial Distance to " + this.initialDistance);
                        }
                        double dist = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                        double scaleChange = dist - this.initialDistance;
                        // The reference distance moves only when a step is applied, so changes of
                        // 1 px or less add up across events instead of being lost.
                        if (Math.abs(scaleChange) > 1) {
                            // The change grows with the current scale. For example, at scale 1
                            // with the fingers 100 px further apart than at the last applied step,
                            // the scale grows by 100 * 1 / 2000 = 0.05.
                            scale += scaleChange * (scale / 2000.0f);
                            // Scale never drops below 0.1.
                            scale = scale > 0.1f ? scale : 0.1f;
                            this.initialDistance = dist;
                            cV.setScale(scale);
                            cV.redraw();
                        }
                    }
                    // Redraws after every move, whether or not anything changed.
                    cV.redraw();
                    break;
                }
                return true;
            }
        };

        this.cropView.setOnTouchListener(cropTouchListener);

        // Reset sets the angle back to 0 and hides its own controls before redrawing.
        this.rotationIconsLayout.findViewById(R.id.iedit_rotation_icons_reset).setOnClickListener((e) -> {
                    rotationDegree = 0.0f;
                    setRotationControlsVisibility(View.GONE);
                    cropView.setRotationDegree(rotationDegree);
                    cropView.redraw();
        });

        this.rotationSlider = findViewById(R.id.iedit_slider);
        this.rotationSlider.setOnTouchListener(new View.OnTouchListener() {
            // Last pointer x; reset to 0 on UP and set again on the next single-pointer DOWN.
            private int lastX;
            @Override public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                int pointerCount = event.getPointerCount();
                int x = (int) event.getX();
                switch (action) {
                    default:
                        return false;
                    case android.view.MotionEvent.ACTION_UP:
                        lastX = 0;
                        AppLog.error(TAG, "Slider: Action was UP");
                        ImageEditingActivity.this.cropView.wrapCropBounds();
                        return true;
                    case android.view.MotionEvent.ACTION_DOWN:
                        if (pointerCount == 1) {
                            lastX = x;
                        }
                        return true;
                    case android.view.MotionEvent.ACTION_MOVE:
                        // The slider moves by a fifth of the finger's movement with the sign
                        // reversed: dragging 50 px to the left moves it by +10.
                        rotationSlider.moveBy((lastX - x) / 5.0f);
                        rotationSlider.invalidate();
                        lastX = x;
                        // The remainder keeps the angle between -360 and 360, e.g. 370 becomes 10.
                        rotationDegree = rotationSlider.getValue() % 360.0f;
                        // Any non-zero angle smaller than 0.1 in size is raised to 0.1 with its
                        // sign kept, e.g. -0.04 becomes -0.1; exactly 0 stays 0.
                        rotationDegree = (Math.abs(rotationDegree) > 0.1f) ? rotationDegree : Math.signum(rotationDegree) * 0.1f;
                        cropView.setRotationDegree(rotationDegree);
                        cropView.redraw();


                }
                return true;
            }
        });
        findViewById(R.id.ie_back).setOnClickListener((e) -> finish());
        findViewById(R.id.ie_undo).setOnClickListener((v) -> {
            // With nothing to undo, the view returns to the matrix reported when the image was
            // set.
            if (undoStack.empty()) {
                AppLog.error(TAG, "Stack is empty - revert to initial State");
                this.cropView.restoreMatrixState(initialMatrix);
                this.currentMatrix = initialMatrix;
            } else {
                this.currentMatrix = undoStack.pop();
                cropView.restoreMatrixState(currentMatrix);
            }

        });

        this.rotationText = findViewById(R.id.iedit_rotation_icons_textview);
        this.cropView.setMatrixValueChangeListener(this);
        this.findViewById(R.id.ie_cancel_crop).setOnClickListener((e) -> finish());

        this.findViewById(R.id.ie_confirm_crop).setOnClickListener((e) ->
                                                                    {
                                                                        // The image is saved before RESULT_OK is set and the
                                                                        // activity closes.
                                                                        this.saveImage();
                                                                        setResult(Activity.RESULT_OK);
                                                                        finish();
                                                                    });
        // Rotation controls start hidden; onRotationChanged shows them for a non-zero angle.
        this.setRotationControlsVisibility(View.GONE);
    }
}
