/*
 * Shows one service appointment, received as a serialized intent extra, and lets the user edit its
 * note and attach pictures. onCreate binds the views and then calls fillViews, which fills the
 * header, the partner, the note and one grid preview for each stored document whose file still
 * exists. Pictures come from the camera or the gallery through startActivityForResult, each after
 * a permission request. onActivityResult saves each one as a CarDocument through AdditionalUrlDao,
 * appends it to the appointment's document list and adds its preview. Grid positions are used
 * directly as indices into that document list, so both must keep the same order. Saving writes the
 * note, updates the appointment through AppointmentRepository and closes the screen.
 */
package de.daldazo.avacar.ui.service_appointment;

import app.core.AccessibilityHelper;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.core.AdditionalUrlDao;
import app.core.AppointmentRepository;
import app.core.BitmapUtils;
import app.core.CollectionUtils2;
import app.core.DateUtils;
import app.core.DialogBuilder;
import app.core.FileOps;
import app.core.ImageFileUtils;
import app.core.ServicePartner;
import app.core.PermissionHelper;
import app.core.RefreshingObserver;
import app.core.ServiceAppointmentActionMenu;
import app.core.ServicePartnerDao;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.CarDocument;
import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.views.ExpandedImageActivity;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewCardHeader;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewMultilineText;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewPictureGrid;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage;
import de.daldazo.vwconnect.R;

import java.io.File;
import java.util.Iterator;

public class DateHistoryActivity extends BaseHomeActivity implements View.OnClickListener,
        LayoutViewPictureGrid.OnPictureActionListener {

    /**
     * This is the camera target file, set in dispatchTakePicture and read back in
     * onActivityResult. After a gallery pick it is overwritten with the picked file, so both paths
     * save and preview the same field.
     */
    protected File photoFile;
    private ServiceAppointment appointment;
    private LayoutViewCardHeader headerView;
    private LayoutViewTextInfoImage partnerView;
    private Button saveButton;
    private Button deleteButton;
    private LayoutViewMultilineText noticeView;
    private LayoutViewPictureGrid pictureGrid;

    private void addPictureToGrid(Bitmap toAdd) {
        pictureGrid.addPicture(toAdd);
    }

    private void fillViews() {
        final String dateArg = DateUtils.formatDateTimeWithComma(appointment.getAppointmentDate());

        headerView.setIconLogo(appointment.getServiceType().getIconRes());
        headerView.setTitleText(getString(appointment.getServiceType().getTitleRes()));
        headerView.setSubText(dateArg);

        // With no partner id, the partner view keeps its layout default. An id with no matching
        // partner is shown raw as the title.
        if (AccessibilityHelper.hasText(appointment.getPartnerId())) {
            final ServicePartner partner = ServicePartnerDao.getInstance().findServicePartner(appointment.getPartnerId());
            if (partner == null) {
                partnerView.setTitleText(appointment.getPartnerId());
            } else {
                partnerView.setTitleText(partner.getModel());
            }
        }

        noticeView.setText(appointment.getNote());

        if (CollectionUtils2.isNotEmpty(appointment.getDocuments())) {
            // show stored pictures and drop documents whose file no longer exists
            for (Iterator<CarDocument> iterator = appointment.getDocuments().iterator(); iterator.hasNext(); ) {
                final CarDocument carDocument = iterator.next();
                // The document title holds an absolute file path, as written by saveCarDocument.
                final File file = new File(carDocument.getTitle());
                if (file.exists()) {
                    showPhotoPreview(file);
                } else {
                    // Removal goes through the iterator so the loop can keep running, and it
                    // changes only the in-memory list, with no DAO delete here. Skipping the
                    // preview keeps grid positions equal to list indices.
                    iterator.remove();
                }
            }
        }
    }

    private void onTakePhotoClicked(final DialogInterface dialog, final int which) {
        // The camera is launched only from the observer's onStart, after the permission request
        // has gone through.
        PermissionHelper.requestPermission(this, PermissionHelper.Permission.CAMERA, new RefreshingObserver() {
            @Override
            @SuppressLint("MissingPermission")
            public void onStart() {
                DateHistoryActivity.launchCamera(DateHistoryActivity.this);
            }
        });
    }

    private synchronized void showPhotoDialog() {
        final DialogBuilder builder = new DialogBuilder(this, true);
        final DateHistoryActivity context = this;
        builder.setTitle(R.string.profile_photo);
        builder.setPositiveButton(R.string.take_photo, (dialog, which) -> context.onTakePhotoClicked(dialog, which));
        builder.setNeutralButton(R.string.choose_photo, (dialog, which) -> context.onChoosePhotoClicked(dialog, which));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void onChoosePhotoClicked(final DialogInterface dialog, final int which) {
        PermissionHelper.requestPermission(this, PermissionHelper.Permission.WRITE_EXTERNAL, new RefreshingObserver() {
            @Override
            public void onStart() {
                Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // Request code 7133 routes the result to the gallery branch of onActivityResult.
                DateHistoryActivity.this.startActivityForResult(Intent.createChooser(intent, DateHistoryActivity.this.getString(R.string.choose_app)), 7133);
            }
        });
    }

    private void saveCarDocument(File file) {
        final CarDocument carDocument = new CarDocument();
        carDocument.setUpdatedAt(System.currentTimeMillis());
        // The path is stored as the title, so fillViews and onPictureClick can reopen the file
        // from it.
        carDocument.setTitle(file.getAbsolutePath());
        carDocument.setFileType(CarDocument.FileType.IMG);
        carDocument.setCategory(CarDocument.DocumentCategory.SERVICE_AND_DATE);
        carDocument.setCreatedAt(appointment.getId());
        AdditionalUrlDao.getInstance().insert(carDocument);
        // Appending after the preview count stays in step, because onActivityResult adds the
        // matching preview right after this call, at the same index.
        appointment.getDocuments().add(carDocument);
    }

    static void launchCamera(DateHistoryActivity activity) {
        activity.dispatchTakePicture();
    }

    private void showPhotoPreview(File file) {
        final Bitmap decodeFile = BitmapUtils.loadFromFile(file);
        addPictureToGrid(decodeFile);
    }

    private void dispatchTakePicture() {
        photoFile = ImageFileUtils.getImageFile(CarDocument.DocumentCategory.SERVICE_AND_DATE.getShortName(), null);
        // If no image file could be created, no camera intent is sent.
        if (photoFile != null) {
            Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The camera app writes the full image to this content URI. The authority must match
            // the app's declared FileProvider, or getUriForFile fails.
            final Uri uriForFile = FileProvider.getUriForFile(this, "de.daldazo.vwconnect.provider", this.photoFile);
            takePictureIntent.putExtra("output", uriForFile);
            // Request code 6745 routes the result to the camera branch of onActivityResult.
            startActivityForResult(takePictureIntent, 6745);
        }
    }

    @Override
    public void onPictureClick(int elementNumber) {
        final Intent intent = new Intent(this, ExpandedImageActivity.class);
        intent.setFlags(67108864);
        // elementNumber is used directly as a document list index, which relies on the grid and
        // the list having the same order.
        intent.putExtra("FILEPATH", appointment.getDocuments().get(elementNumber).getTitle());
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File f;
        // 6745: camera capture, 7133: gallery pick
        if (requestCode == 6745 && resultCode == -1) {
            // Without a recorded capture file there is nothing to save, so the result is dropped.
            if (this.photoFile == null) {
                return;
            }
            f = this.photoFile;
        } else if (requestCode != 7133 || data == null || resultCode != -1) {
            return;
        } else {
            // The picked image is resolved to a local file, and a null or missing file aborts the
            // whole result.
            f = ImageFileUtils.getImageFromIntent(this, data, CarDocument.DocumentCategory.SERVICE_AND_DATE.getShortName());
            if (f == null || !f.exists()) {
                return;
            }
            photoFile = f;
        }
        // The file goes through compressImage before its path is recorded and previewed.
        FileOps.compressImage(f, false);
        saveCarDocument(photoFile);
        showPhotoPreview(photoFile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.layout_imageview_with_additional_icon_icon:
                showPhotoDialog();
                break;

            case R.id.save_date_inquiry:
                // Only the note is copied here. Picture additions and removals were already
                // written through AdditionalUrlDao when they happened.
                appointment.setNote(noticeView.getText().toString());
                final AppointmentRepository repo = AppointmentRepository.getInstance();
                repo.updateAppointment(appointment);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sad_date_history);

        final Toolbar toolbar = findViewById(R.id.tool_bar_layout).findViewById(R.id.tool_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.setTitle(R.string.title_section_ServicePartnerAndAppointment);

        // This extra is required: fillViews and the delete menu dereference the appointment
        // without a null check.
        appointment = (ServiceAppointment) getIntent().getSerializableExtra("XTRA_SERVICE_APPOINTMENT");

        headerView = findViewById(R.id.header);

        noticeView = findViewById(R.id.notice);

        partnerView = findViewById(R.id.chosenServicePartner);

        saveButton = findViewById(R.id.save_date_inquiry);
        deleteButton = findViewById(R.id.delete_date_inquiry);

        pictureGrid = findViewById(R.id.pictureGrid);

        // Beta builds tint this icon with the primary colour.
        if (AvaCarApp.isBetaBuild()) {
            ImageView colorFilterView = findViewById(R.id.layout_imageview_with_additional_icon_icon);
            colorFilterView.setColorFilter(getResources().getColor(R.color.primaryColor));
        }

        // This activity is passed as both the additional-icon listener and the remove-icon
        // listener of the grid.
        pictureGrid.setOnAdditionalIconClickListener(this);
        pictureGrid.setOnRemoveIconClickListener(this);

        saveButton.setOnClickListener(this);

        // The menu performs the delete action for this appointment; the callback only closes the
        // screen once the action reports back.
        deleteButton.setOnClickListener(new ServiceAppointmentActionMenu(this, appointment) {
            @Override
            public void onAppointmentAction(ServiceAppointment appointment) {
                DateHistoryActivity.this.finish();
            }
        });

        // Runs last because it needs the appointment and all the views bound above.
        fillViews();
    }

    @Override
    public void onPictureRemove(int elementNumber) {
        // The document is removed by position from both the list and the DAO. This method does not
        // touch pictureGrid itself.
        CarDocument removed = appointment.getDocuments().remove(elementNumber);
        AdditionalUrlDao.getInstance().delete(removed);
    }
}
