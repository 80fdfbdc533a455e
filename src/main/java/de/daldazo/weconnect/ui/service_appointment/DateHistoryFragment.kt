/*
 * Shows one service appointment passed in through navigation arguments and lets the user attach
 * photos to it and edit its note before saving. Photos come from a camera capture written into a
 * FileProvider file or from a gallery pick. Both paths end in onActivityResult, which compresses
 * the image, records it as a CarDocument in AdditionalUrlDao and on the appointment, and adds a
 * preview to the picture grid. photoFile carries the camera target across the activity round-trip.
 * serviceAppointment is assigned in onViewCreated and must be set before any click, result or grid
 * callback reads it.
 */
package de.daldazo.weconnect.ui.service_appointment

import app.core.AccessibilityHelper
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ScrollView
import androidx.core.content.FileProvider
import androidx.navigation.fragment.navArgs
import app.core.AdditionalUrlDao
import app.core.AppointmentFragmentArgs
import app.core.AppointmentRepository
import app.core.BitmapUtils
import app.core.CollectionUtils2
import app.core.DateUtils
import app.core.DialogBuilder
import app.core.FileOps
import app.core.HomeFragment
import app.core.ImageFileUtils
import app.core.PermissionHelper
import app.core.RefreshingObserver
import app.core.ServiceAppointmentActionMenu
import app.core.ServicePartnerDao
import de.daldazo.avacar.model.car.CarDocument
import de.daldazo.avacar.model.car.ServiceAppointment
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.layout_view.LayoutViewCardHeader
import de.daldazo.avacar.ui.views.layout_view.LayoutViewMultilineText
import de.daldazo.avacar.ui.views.layout_view.LayoutViewPictureGrid
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage
import de.daldazo.vwconnect.R
import java.io.File

class DateHistoryFragment : HomeFragment(R.layout.fragment_sad_date_history), View.OnClickListener, LayoutViewPictureGrid.OnPictureActionListener {

    /**
     * Camera target file for a pending capture, or the picked gallery file while it is stored. It
     * is reset to null once the image is stored.
     */
    private var photoFile: File? = null
    private lateinit var serviceAppointment: ServiceAppointment
    /**
     * Lazily reads the appointment and any other arguments from the fragment's navigation
     * arguments.
     */
    val args: AppointmentFragmentArgs by navArgs()

    /**
     * The camera button asks for the CAMERA permission and the other button asks for
     * WRITE_EXTERNAL. Each action runs only in the RefreshingObserver's onStart callback that
     * PermissionHelper is given.
     */
    @Synchronized
    private fun showPhotoChooser() {
        DialogBuilder(requireActivity()).also {
            it.setTitle(R.string.profile_photo)
            it.setPositiveButton(R.string.take_photo) { _, _ ->
                activity?.let { hostActivity ->
                    PermissionHelper.requestPermission(
                        hostActivity, PermissionHelper.Permission.CAMERA,
                        object : RefreshingObserver() {
                            @SuppressLint("MissingPermission")
                            override fun onStart() {
                                startCameraCapture()
                            }
                        }
                    )
                }
            }
            it.setNegativeButton(R.string.choose_photo) { _, _ ->
                activity?.let { hostActivity ->
                    PermissionHelper.requestPermission(
                        hostActivity, PermissionHelper.Permission.WRITE_EXTERNAL,
                        object : RefreshingObserver() {
                            override fun onStart() {
                                // ACTION_PICK on external images, limited to image MIME types. The
                                // result comes back under PHOTO_PICKED_GALLERY.
                                val pickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).also { intent ->
                                    intent.type = "image/*"
                                }
                                this@DateHistoryFragment.startActivityForResult(
                                    Intent.createChooser(pickerIntent, this@DateHistoryFragment.getString(R.string.choose_app)), PHOTO_PICKED_GALLERY
                                )
                            }
                        }
                    )
                }
            }
            it.setViewRes(R.string.cancel)
        }.show()
    }

    /**
     * Any result that is not RESULT_OK leaves image null, so nothing is stored. For the camera,
     * only photoFile is read and the data intent is ignored, since the capture was told to write
     * into that file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var image: File? = null
        when (requestCode) {
            PHOTO_PICKED_CAMERA -> {
                if (resultCode == Activity.RESULT_OK) {
                    image = photoFile
                }
            }
            PHOTO_PICKED_GALLERY -> {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    // The pick is resolved to a File, and only a non-null file that exists on disk
                    // is accepted.
                    val pickedImage = ImageFileUtils.getImageFromIntent(
                        activity, data, CarDocument.DocumentCategory.SERVICE_AND_DATE.shortName
                    )
                    if (pickedImage != null && pickedImage.exists()) {
                        image = pickedImage
                        // photoFile tracks the last image received until it is stored below.
                        photoFile = pickedImage
                    }
                }
            }
        }
        // Compression runs first so the stored document and the preview both use the compressed
        // file. Clearing photoFile afterwards stops startCameraCapture from deleting this stored
        // image on the next capture.
        if (image != null) {
            FileOps.compressImage(image, false)
            addImageToAppointment(image)
            showPreview(image)
            photoFile = null
        }
    }

    /**
     * The grid's extra icon opens the photo chooser. The save button copies the current note text
     * into the appointment, persists it and leaves the screen.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_imageview_with_additional_icon_icon -> {
                showPhotoChooser()
            }
            R.id.save_date_inquiry -> {
                serviceAppointment.meno = requireView().findViewById<LayoutViewMultilineText>(R.id.layout_text_multiline3).text.toString()
                val repository = AppointmentRepository.getInstance()
                repository.updateAppointment(serviceAppointment)
                handleNavigateUp()
            }
        }
    }

    /**
     * The document's title holds the image's absolute path, and bindAppointment and
     * onPictureRemove rebuild Files from it. If documents is null, only the DAO receives the new
     * document.
     */
    private fun addImageToAppointment(image: File) {
        val document = CarDocument().also {
            it.updatedAt = System.currentTimeMillis()
            it.title = image.absolutePath
            it.fileType = CarDocument.FileType.IMG
            it.category = CarDocument.DocumentCategory.SERVICE_AND_DATE
            it.createdAt = serviceAppointment.id
        }
        AdditionalUrlDao.getInstance().insert(document)
        serviceAppointment.documents?.add(document)
    }

    private fun showPreview(image: File) {
        // If decoding fails, a 1x1 placeholder is added instead, so the grid still gets one entry
        // per image shown.
        val bitmap = BitmapUtils.decodeFile(image) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        addBitmapToGrid(bitmap)
    }

    private fun addBitmapToGrid(bitmap: Bitmap) {
        val pictureGrid = requireView().findViewById<LayoutViewPictureGrid>(R.id.layout_picture_grid)
        pictureGrid.addPicture(bitmap)
    }

    /**
     * A leftover photoFile here is a capture target whose result was never stored, so it is
     * deleted before a new target is made. If getImageFile returns null, no capture is launched.
     */
    private fun startCameraCapture() {
        photoFile?.also {
            if (it.exists()) it.delete()
        }
        photoFile = ImageFileUtils.getImageFile(CarDocument.DocumentCategory.SERVICE_AND_DATE.shortName, null)
        photoFile?.also { f ->
            val pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The content URI lets the camera app write into the app's own file through the
            // FileProvider.
            val photoURI =
                FileProvider.getUriForFile(requireContext(), "de.daldazo.vwconnect.provider", f)
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(pictureIntent, PHOTO_PICKED_CAMERA)
        }
    }

    /**
     * Sets up the save button, the grid's add and remove callbacks and the more menu, then fills
     * the views. bindAppointment runs last because it needs serviceAppointment to be set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ScrollView>(R.id.scroll_view_id).clipToOutline = true
        serviceAppointment = args.serviceAppointment
        requireView().findViewById<VWTypeFaceButton>(R.id.save_date_inquiry).setOnClickListener(this)
        requireView().findViewById<LayoutViewPictureGrid>(R.id.layout_picture_grid).setOnAdditionalIconClickListener(this)
        requireView().findViewById<LayoutViewPictureGrid>(R.id.layout_picture_grid).setOnRemoveIconClickListener(this)

        val moreButton = requireView().findViewById<VWTypeFaceButton>(R.id.button_more)
        // After the menu finishes an action on the appointment, the fragment navigates up.
        val serviceAppointmentActionMenu = object : ServiceAppointmentActionMenu(activity, serviceAppointment) {
            override fun onAppointmentAction(serviceAppointment: ServiceAppointment) {
                handleNavigateUp()
            }
        }
        moreButton.setOnClickListener(serviceAppointmentActionMenu)
        bindAppointment()
    }

    /**
     * Fills the card header, the partner line, the note and the picture grid from
     * serviceAppointment.
     */
    private fun bindAppointment() {
        val formattedDate = DateUtils.formatDateTimeWithComma(serviceAppointment.appointmentTimestamp)
        // A null type falls back to icon resource id 0 and an empty title.
        requireView().findViewById<LayoutViewCardHeader>(R.id.layout_card_header).setIconLogo(serviceAppointment.appointmentType?.iconRes ?: 0)
        requireView().findViewById<LayoutViewCardHeader>(R.id.layout_card_header).setTitleText(serviceAppointment.appointmentType?.let { getString(it.titleRes) } ?: "")
        requireView().findViewById<LayoutViewCardHeader>(R.id.layout_card_header).setSubText(formattedDate)

        // The partner line is set only when kvpsid has text. It shows the partner's model when the
        // DAO finds one, and otherwise the raw kvpsid.
        if (AccessibilityHelper.hasText(serviceAppointment.kvpsid)) {
            val servicePartner = ServicePartnerDao.getInstance().findServicePartner(serviceAppointment.kvpsid)
            if (servicePartner == null) {
                requireView().findViewById<LayoutViewTextInfoImage>(R.id.layout_text_info_addresslayout).setTitleText(serviceAppointment.kvpsid)
            } else {
                requireView().findViewById<LayoutViewTextInfoImage>(R.id.layout_text_info_addresslayout).setTitleText(servicePartner.model)
            }
        }

        requireView().findViewById<LayoutViewMultilineText>(R.id.layout_text_multiline3).text = serviceAppointment.meno

        if (CollectionUtils2.isNotEmpty(serviceAppointment.documents)) {
            // Shows a preview for every stored photo; documents whose file is gone are collected
            val missingDocuments = serviceAppointment.documents?.filter {
                // The title is read as a file path, as written by addImageToAppointment.
                val file = File(it.title)
                if (file.exists()) {
                    showPreview(file)
                    false
                } else {
                    true
                }
            }
        }
    }

    /**
     * Tapping a picture does nothing.
     */
    override fun onPictureClick(position: Int) {}

    /**
     * The grid holds only documents whose file exists, in list order, so the list is filtered the
     * same way before indexing. For example, with documents [A missing, B, C] the grid shows B and
     * C, and position 1 maps to C. A position out of range yields null, and nothing is removed
     * from the list.
     */
    override fun onPictureRemove(position: Int) {
        val removedDocument: CarDocument? = serviceAppointment.documents?.filter { File(it.title).exists() }?.getOrNull(position)
        if (removedDocument != null) serviceAppointment.documents?.remove(removedDocument)
        AdditionalUrlDao.getInstance().delete(removedDocument)
    }

    /**
     * Request codes that tell camera results from gallery results in onActivityResult.
     */
    companion object {
        private const val PHOTO_PICKED_CAMERA = 6745
        private const val PHOTO_PICKED_GALLERY = 7133
    }
}
