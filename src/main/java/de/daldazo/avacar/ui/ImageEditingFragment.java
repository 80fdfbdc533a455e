/*
 * Shows a car photo in a crop view where one finger pans, two fingers pinch-zoom and a horizontal
 * slider rotates the image, then saves the cropped result. onCreateView loads the image bytes from
 * the path in the navigation arguments, and onSurfaceReady later hands them to the CropView. The
 * CropView's listener callbacks keep this fragment's offset, scale, rotation and matrix fields in
 * step with the view. Each reported matrix change pushes the previous matrix onto an undo stack,
 * which the menu's refresh action pops. Confirm writes the cropped PNG either to the vehicle's
 * database record or to a preference and then navigates up, while cancel only navigates up.
 */
package de.daldazo.avacar.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.ActiveVehicleManager;
import app.core.BitmapUtils;
import app.core.HomeFragment;
import app.core.ImageEditingArgs;
import app.core.VwcLogger;
import androidx.navigation.Navigation;
import app.core.PreferenceStore;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.views.InfiniteSlider;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.utils.MainMenuManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Stack;

/**
 * Fragment to view/edit an already taken car picture
 *
 */

public class ImageEditingFragment extends HomeFragment implements CropView.MatrixValueChangeListener {

    public static final String TAG = ImageEditingFragment.class.getSimpleName();

    @Override
    public void onScaleChanged(float newScale) {
        // Keeps the divisor for one-finger panning and the base for pinch steps equal to the
        // view's actual scale.
        scale = newScale;
    }

    @Override
    public void onMatrixStateChanged(float[] newMatrixState) {
        // The matrix being replaced is pushed before it is overwritten, so popping returns the
        // state before this change. The first push after onImageSet is the initial matrix itself.
        undoStack.push(currentMatrix);
        currentMatrix = newMatrixState;
    }

    @Override
    public void onImageSet(float[] imageMatrix) {
        // The array is treated as offsetX, offsetY, an entry that is not used here, and scale. It
        // is also kept as the state that undo falls back to once the stack is empty.
        initialMatrix = imageMatrix;
        offsetX = imageMatrix[0];
        offsetY = imageMatrix[1];
        scale = imageMatrix[3];
        currentMatrix = imageMatrix;
    }

    /**
     * The matrix the crop view shows now. Undo replaces it with the popped or initial matrix.
     */
    float[] currentMatrix;
    Stack<float[]> undoStack = new Stack<>();

    /**
     * Read from the navigation arguments. When it is true, the result goes to vehicleImage,
     * otherwise to the profile image preference.
     */
    boolean saveToDatabase;
    Vehicle vehicleImage;

    /**
     * Filled in onCreateView, which must run before onSurfaceReady passes the bytes to the crop
     * view.
     */
    byte[] imageBytes;
    @Override
    public void onSurfaceReady() {
        cropView.setImageAsBytes(imageBytes);

        // The pivot is the rotation centre that the pan handler uses to undo the image's rotation
        // on touch points.
        float[] pivot = cropView.getTranslationPivot();
        pivotX = pivot[0];
        pivotY = pivot[1];
    }

    private CropView cropView;
    private InfiniteSlider slider;

    float pivotX;
    float pivotY;

    float offsetX = 0f;
    float offsetY = 0f;
    float scale = 1F;

    float[] initialMatrix = new float[4];


    @Override
    public void onTranslationChanged(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    TextView rotationTextView;
    View rotationIconsLayout;
    @Override
    public void onRotationChanged(float rotationDegree) {
        this.rotationDegree = rotationDegree;
        // Icons show only while some rotation is applied, and a value of exactly 0 hides them.
        int visibility = rotationDegree != 0f ? View.VISIBLE : View.GONE;
        setRotationIconsVisibility(visibility);


        // The pattern gives at most two fraction digits and needs no integer digit, so 12.5 shows
        // as "12.5°".
        DecimalFormat format = new DecimalFormat(".##");
        String s = format.format(rotationDegree);

        rotationTextView.setText(s + "°");

    }

    private void setRotationIconsVisibility(int visibility) {
        rotationIconsLayout.findViewById(R.id.iedit_rotation_icons_reset).setVisibility(visibility);
        rotationIconsLayout.findViewById(R.id.iedit_rotation_icons_textview).setVisibility(visibility);
    }

    View.OnTouchListener touchListener;
    private float rotationDegree = 0f;

    private void saveEditedImage() {
        // A null bitmap skips saving entirely, and the caller still navigates up.
        Bitmap croppedBitmap = cropView.createCroppedBitmap();
        if (croppedBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            byte[] data = baos.toByteArray();
            if (saveToDatabase) {
                // When database saving is requested but no vehicle was loaded, for example with a
                // vehicle id of 0, nothing is written.
                if (vehicleImage != null) {
                    vehicleImage.setCarPhoto(data);
                    AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(vehicleImage);
                    // Updates the stored vehicle, signals listeners of this vehicle's image key,
                    // and then asks the active-vehicle manager to refresh.
                    AvaCarDatabase.getInstance().getNotificationDao().notifyListeners("vehicleimage/" + vehicleImage.getId() + "/0");
                    ActiveVehicleManager.instance.refreshVehicle();
                    VwcLogger.debug(TAG, "Updated Database and all...");

                }
            } else {
                // The PNG bytes are encoded to a string by BitmapUtils before being stored under
                // this preference key.
                PreferenceStore.INSTANCE.setString("VW_PROFILE_PROFILE_IMAGE_KEY", BitmapUtils.encodeBytes(data));
            }
        }
    }

    private void onCancelCropClicked(View v) {
        Navigation.findNavController(getView()).navigateUp();
    }

    private void onResetRotationClicked(View v) {
        rotationDegree = 0f;
        setRotationIconsVisibility(View.GONE);
        // The slider's value is left as is, so the next slider move restores the rotation from the
        // slider's position.
        cropView.setRotationDegree(rotationDegree);
        cropView.redraw();

    }

    private void onConfirmCropClicked(View v) {
        // Saving runs synchronously before navigation, so the result is written before the
        // previous screen resumes.
        saveEditedImage();
        Navigation.findNavController(getView()).navigateUp();
    }

    private boolean undoLastEdit(MenuItem item) {
        // With an empty stack, repeated undo keeps returning to the matrix given at onImageSet
        // instead of failing on pop.
        if (undoStack.empty()) {
            VwcLogger.debug(TAG, "Stack is empty - revert to initial State");
            cropView.restoreMatrixState(initialMatrix);
            currentMatrix = initialMatrix;
        } else {
            currentMatrix = undoStack.pop();
            cropView.restoreMatrixState(currentMatrix);
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageEditingArgs imageEditingArgs = ImageEditingArgs.fromBundle(getArguments());
        boolean deleteSource = imageEditingArgs.shouldDeleteSource();

        String imagePath = imageEditingArgs.getImagePath();
        File f = new File(imagePath);
        // Bytes are read before the optional delete, so a source file that is then removed is
        // still shown and can be saved.
        imageBytes = BitmapUtils.readBytes(f);
        if (deleteSource) {
            f.delete();
        }

        long vehicleId = imageEditingArgs.getVehicleId();
        saveToDatabase = imageEditingArgs.isSaveToDatabase();
        // An id of 0 means no vehicle, and vehicleImage then stays null.
        if (vehicleId != 0) {
            vehicleImage = AvaCarDatabase.getInstance().getNotificationDao().getVehicleById(vehicleId);
        }


        return inflater.inflate(R.layout.activity_image_editing, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        MainMenuManager.MenuAction refreshAction = MainMenuManager.MenuAction.REFRESH;
        refreshAction.setVisibility(true);
        refreshAction.setEnabled(true);
        refreshAction.setIconRes(R.drawable.miniicons_back);
        // Reuses the refresh menu slot, with a back icon, as the undo button. The handler returns
        // true to report the click as handled.
        refreshAction.setClickListener(this::undoLastEdit);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The handlers below use cropView, so it is looked up first.
        cropView = getView().findViewById(R.id.iedit_surface);

        rotationIconsLayout = getView().findViewById(R.id.iedit_rotation_icons_layout);

        // Reused on each pan move to rotate touch points, which avoids allocating a matrix per
        // event.
        final Matrix transformMatrix = new Matrix();


        touchListener = new View.OnTouchListener() {

            /**
             * Calculate the distance between two points of interest in the form (x1, y1, x2, y2)
             * @return the distance between the points
             */
            private double distance(float x1, float y1, float x2, float y2) {
                return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
            }

            // 0 means no gesture yet, 1 means a one-finger pan, and 2 means a pinch. Only
            // ACTION_DOWN sets it back to 1, so after a pinch the remaining finger does not pan
            // until a new touch begins.
            private int touchMode = 0;

            // Finger distance at the last applied scale step of the current pinch.
            private double initialDistance = 0d;

            // Holds the previous point in slots 0 and 1 and the current point in slots 2 and 3, so
            // one mapPoints call rotates both.
            private float[] touchPoints = new float[4];

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                CropView image = (CropView) v;
                int action = e.getActionMasked();
                int pointers = e.getPointerCount();
                int index = e.getActionIndex();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Coordinates are truncated to whole pixels.
                        touchPoints[0] = (int) e.getX(index);
                        touchPoints[1] = (int) e.getY(index);

                        touchMode = 1;
                        break;
                    case MotionEvent.ACTION_UP:
                        VwcLogger.debug(TAG, "Action was UP " + index + "/" + pointers);
                        // After the last finger lifts, the crop view is asked to wrap its crop
                        // bounds. Execution then reaches the shared break below.
                        cropView.wrapCropBounds();
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if ((pointers == 1) && (touchMode != 2)) {

                            // Rotating by the inverse of the image rotation maps screen motion
                            // into the image's own axes, so a drag moves the image along the
                            // direction the finger moved.
                            transformMatrix.setRotate(360f - rotationDegree, pivotX, pivotY);

                            touchPoints[2] = e.getX(index);
                            touchPoints[3] = e.getY(index);

                            transformMatrix.mapPoints(touchPoints);
                            int diffx = (int) (touchPoints[2] - touchPoints[0]);
                            int diffy = (int) (touchPoints[3] - touchPoints[1]);


                            // The pixel movement is divided by the scale, so the same drag moves
                            // the image less when zoomed in. For example, a 30 px drag at scale 2
                            // adds 15 to the offset.
                            offsetX += diffx / scale;
                            offsetY += diffy / scale;
                            image.setTranslation(offsetX, offsetY);

                            // The unmapped screen point is stored, because the next move maps both
                            // points again.
                            touchPoints[0] = (int) e.getX(index);
                            touchPoints[1] = (int) e.getY(index);

                        } else if (pointers == 2) {
                            if (touchMode != 2) {
                                touchMode = 2;
                                // Set once when the second finger joins, so the first step
                                // measures change from this distance.
                                initialDistance = distance(e.getX(0), e.getY(0), e.getX(1), e.getY(1));
                                VwcLogger.debug(TAG, "Setting initial Distance to " + initialDistance);
                            }

                            double currentDistance = distance(e.getX(0), e.getY(0), e.getX(1), e.getY(1));

                            // Delta is measured from the distance at the last applied scale step,
                            // so the scale follows the change in finger distance.
                            double delta = currentDistance - initialDistance;

                            if (Math.abs(delta) > 1.0) {

                                // For example, at scale 1 with fingers 200 px wider than at the
                                // last applied step, the scale grows by 200 × 1/2000 = 0.1. The
                                // scale never drops below 0.1, and a delta of 1 px or less is
                                // carried over until it grows larger.
                                scale += delta * (scale / 2000);
                                scale = Math.max(scale, 0.1f);
                                initialDistance = currentDistance;
                                image.setScale(scale);
                                image.redraw();
                            }

                        }


                        // Runs for every move, including pinch moves below the threshold and moves
                        // with three or more fingers.
                        image.redraw();
                        break;
                }
                // Every event is consumed, so the crop view receives the full gesture sequence.
                return true;
            }
        };

        cropView.setOnTouchListener(touchListener);
        rotationIconsLayout.findViewById(R.id.iedit_rotation_icons_reset).setOnClickListener(this::onResetRotationClicked);

        slider = getView().findViewById(R.id.iedit_slider);


        slider.setOnTouchListener(new View.OnTouchListener() {
            // The last x position seen, used to turn finger motion into slider movement.
            private int pastX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                int action = e.getActionMasked();
                int pointers = e.getPointerCount();
                int x = (int) e.getX();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // The start point is recorded only for a single-finger press.
                        if (pointers == 1) {
                            pastX = x;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Each drag starts fresh from its own ACTION_DOWN, so the old position is
                        // discarded.
                        pastX = 0;
                        VwcLogger.debug(TAG, "Slider: Action was UP");
                        cropView.wrapCropBounds();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The motion is reversed and divided by 5. For example, dragging 50 px to
                        // the right gives dU of -50 and moves the slider by -10.
                        float dU = pastX - x;
                        slider.moveBy(dU / 5f);
                        slider.invalidate();

                        pastX = x;
                        // Java's remainder keeps the sign, so a slider value of -370 gives -10
                        // degrees.
                        rotationDegree = slider.getValue() % 360.0f;

                        // Rotations closer to zero than 0.1 degrees are pushed out to ±0.1, for
                        // example 0.05 becomes 0.1 and -0.05 becomes -0.1. An exact 0 stays 0,
                        // because its signum is 0.
                        rotationDegree = Math.abs(rotationDegree) > 0.1f ? rotationDegree : (Math.signum(rotationDegree) * 0.1f);
                        cropView.setRotationDegree(rotationDegree);
                        cropView.redraw();
                        break;
                    default:
                        // Other actions, such as cancel or a second pointer, are not consumed and
                        // pass on to the view's normal handling.
                        return false;
                }

                return true;
            }
        });

        rotationTextView = getView().findViewById(R.id.iedit_rotation_icons_textview);
        // Registered after rotationTextView and rotationIconsLayout are looked up, because
        // onRotationChanged writes to both.
        cropView.setMatrixValueChangeListener(this);
        getView().findViewById(R.id.ie_cancel_crop).setOnClickListener(this::onCancelCropClicked);
        getView().findViewById(R.id.ie_confirm_crop).setOnClickListener(this::onConfirmCropClicked);

        // Rotation starts at 0, so the reset icon and the degree text start hidden.
        setRotationIconsVisibility(View.GONE);
    }


}
