/*
 * Lets the user attach photos and free text to a trip, with the note text kept in the trip's
 * endLocation field. When the view is created, the trip comes from the fragment arguments. Its
 * TRIP_NOTES documents are loaded into trip.documents, and each file that still exists is drawn in
 * the picture grid. Records whose file is missing are deleted. New images arrive through the
 * camera or gallery in onActivityResult, which stores a CarDocument and appends a thumbnail, so
 * grid positions keep matching trip.documents indexes. A full-size preview ImageView is dismissed
 * first by both isActive and onTouchEvent.
 */
package de.daldazo.weconnect.ui.trips

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import app.core.AdditionalUrlDao
import app.core.BitmapUtils
import app.core.CollectionUtils2
import app.core.DialogBuilder
import app.core.FileOps
import app.core.HomeFragment
import app.core.ImageFileUtils
import app.core.KeyboardUtils
import app.core.PermissionHelper
import app.core.RefreshingObserver
import app.core.TouchListener
import app.core.TripNotesFragmentArgs
import de.daldazo.avacar.model.car.CarDocument
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.views.VWTypeFaceEditText
import de.daldazo.avacar.ui.views.layout_view.LayoutViewPictureGrid
import de.daldazo.vwconnect.R
import java.io.File

class TripNotesFragment : HomeFragment(), View.OnClickListener, LayoutViewPictureGrid.OnPictureActionListener, TouchListener {

    /**
     * Target of the camera capture, created in launchCamera before the intent starts and read
     * again in onActivityResult; a gallery pick replaces it with the file returned by
     * ImageFileUtils.
     */
    private var photoFile: File? = null
    /**
     * Its documents list is indexed in step with the picture grid, so onPictureClick and
     * onPictureRemove can use grid positions directly.
     */
    private var currentTrip: Trip? = null
    private var imageView: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_trip_notes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageView = view.findViewById(R.id.image_preview_imageview)
        // Throws if the fragment was opened without arguments.
        currentTrip = TripNotesFragmentArgs.fromBundle(arguments!!).tripForNotes
        view.findViewById<LayoutViewPictureGrid>(R.id.layout_image_grid_view).setOnAdditionalIconClickListener(this)
        view.findViewById<LayoutViewPictureGrid>(R.id.layout_image_grid_view).setOnRemoveIconClickListener(this)
        currentTrip?.let { trip ->
            val list = AdditionalUrlDao.getInstance().getDocuments(CarDocument.DocumentCategory.TRIP_NOTES, trip.id)
            trip.documents = list
            if (CollectionUtils2.isNotEmpty(list)) {
                val iterator = list.iterator()
                // Show stored images and drop entries whose file no longer exists
                while (iterator.hasNext()) {
                    val image = iterator.next()
                    // The title holds the image's absolute path, as written by addImageNote.
                    val file = File(image.title)
                    if (file.exists()) {
                        showImage(file)
                    } else {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // and keeps the list free of entries that have no grid slot.
                        iterator.remove()
                        AdditionalUrlDao.getInstance().delete(image)
                    }
                }
            }
            view.findViewById<VWTypeFaceEditText>(R.id.edit_text_trip_notes).setText(trip.endLocation)
            // The black text colour is applied only when a stored note exists; otherwise the view
            // keeps its default colour.
            if (trip.endLocation != null) {
                view.findViewById<VWTypeFaceEditText>(R.id.edit_text_trip_notes).setTextColor(resources.getColor(R.color.black))
            }
        }
        view.findViewById<ConstraintLayout>(R.id.edit_text_notes_constraint_layout).requestLayout()

        val context = this
        // Returning false from the handler lets the normal long-press behaviour continue after
        // focus is requested.
        view.findViewById<VWTypeFaceEditText>(R.id.edit_text_trip_notes).setOnLongClickListener { onNotesLongClick(context, it) }
    }

    private fun showImage(file: File) {
        // A file that cannot be decoded still takes a grid slot, so positions match trip.documents.
        val bitmap = BitmapUtils.decodeFile(file) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        addBitmapToGrid(bitmap)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A camera result falls through only when a target file exists. Any other request, cancel
        // or missing data returns early. For example, CAMERA_REQUEST with RESULT_CANCELED reaches
        // the else-if, where requestCode != CHOOSE_PHOTO holds, and returns.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            if (photoFile == null) {
                return
            }
        } else if (requestCode != CHOOSE_PHOTO || data == null || resultCode != Activity.RESULT_OK) {
            return
        } else {
            val f = ImageFileUtils.getImageFromIntent(context, data, CarDocument.DocumentCategory.TRIP_NOTES.shortName)
            if (f == null || !f.exists()) {
                return
            }
            photoFile = f
        }
        photoFile?.let { pf ->
            FileOps.compressImage(pf, false)
            // The document is appended before the thumbnail is added, which keeps list index and
            // grid position equal.
            addImageNote(pf)
            showImage(pf)
        }

    }

    private fun addBitmapToGrid(bitmap: Bitmap) {
        requireView().findViewById<LayoutViewPictureGrid>(R.id.layout_image_grid_view).addPicture(bitmap)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_imageview_with_additional_icon_icon -> showPhotoChooser()
        }
    }

    /**
     * The grid index is used directly as an index into trip.documents. The full image file is
     * decoded again for the preview, and the preview is shown even if decoding fails.
     */
    override fun onPictureClick(index: Int) {
        KeyboardUtils.hideKeyboard(activity)
        requireView().findViewById<VWTypeFaceEditText>(R.id.edit_text_trip_notes).clearFocus()
        val bitmap = BitmapUtils.decodeFile(File(currentTrip!!.documents!![index].title))
        if (bitmap != null) {
            imageView?.setImageBitmap(bitmap)
        }
        imageView?.setVisibility(View.VISIBLE)
        imageView?.setOnClickListener { n -> onPreviewClick(n, this) }
    }

    private fun onPreviewClick(n: View, tripNotesFragment: TripNotesFragment) {
        tripNotesFragment.hidePreview()
    }

    override fun onPictureRemove(index: Int) {
        // Removing by index relies on the grid having already dropped the same position; only the
        // database record is deleted here.
        val image = currentTrip!!.documents!!.removeAt(index)
        AdditionalUrlDao.getInstance().delete(image)
    }

    @Synchronized
    private fun showPhotoChooser() {
        val dialogBuilder = DialogBuilder(requireContext())
        dialogBuilder.setCanceledOnTouchOutside(false)
        val context = this
        // The positive button opens the camera and the negative button opens the gallery; both are
        // passed the fragment so they can launch activities for a result.
        dialogBuilder.setPositiveButton(R.string.take_photo) { dialog, which -> openCamera(context, dialog, which) }
        dialogBuilder.setNegativeButton(R.string.choose_photo) { dialog, which -> openGallery(context, dialog, which) }
        dialogBuilder.setViewRes(R.string.cancel)
        dialogBuilder.show()
    }

    override fun onPause() {
        currentTrip?.let {
            // Only copies the text into the in-memory trip; the database write happens in
            // isActive.
            it.endLocation = requireView().findViewById<VWTypeFaceEditText>(R.id.edit_text_trip_notes).text.toString()
        }
        super.onPause()
    }

    private fun addImageNote(file: File) {
        val image = CarDocument()
        image.updatedAt = System.currentTimeMillis()
        image.title = file.absolutePath
        image.fileType = CarDocument.FileType.IMG
        image.category = CarDocument.DocumentCategory.TRIP_NOTES
        val trip = currentTrip!!
        // createdAt is set to the trip id rather than a time.
        image.createdAt = trip.id
        AdditionalUrlDao.getInstance().insert(image)
        // Needs documents to have been loaded in onViewCreated.
        currentTrip!!.documents!!.add(image)
    }

    override fun isActive(): Boolean {
        // While the preview is visible, that call only hides it and returns true, without saving
        // the note.
        if (hidePreview()) {
            return true
        }
        currentTrip?.let {
            it.endLocation = requireView().findViewById<VWTypeFaceEditText>(R.id.edit_text_trip_notes).text.toString()
            // Trips with an id of zero or less are not written to the database.
            if (it.id > 0) {
                AvaCarDatabase.getInstance().assetDao.update(it)
            }
        }
        return super.isActive()
    }

    /**
     * Events are consumed only to close the preview or to dismiss the keyboard.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (hidePreview()) {
            return true
        }

        if (event.action == MotionEvent.ACTION_DOWN) {
            activity?.currentFocus?.let { focused ->
                if (focused is EditText) {
                    val outRect = Rect()
                    focused.getGlobalVisibleRect(outRect)
                    // getGlobalVisibleRect and rawX/rawY are both in screen coordinates. With a
                    // field covering x 0–1080 and y 400–520, a tap at y 900 falls outside, so the
                    // keyboard is hidden and focus is cleared.
                    if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                        KeyboardUtils.hideKeyboard(activity)
                        focused.clearFocus()
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Returns true only when it actually changed the preview from visible to gone.
     */
    fun hidePreview(): Boolean {
        imageView?.let {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.GONE
                return true
            }
        }
        return false
    }

    companion object {
        /**
         * These request codes are what onActivityResult uses to tell camera results from gallery
         * results.
         */
        private const val CAMERA_REQUEST = 6745
        private const val CHOOSE_PHOTO = 7133

        fun startCamera(context: TripNotesFragment) {
            context.launchCamera()
        }

        /**
         * The camera is started only from the permission observer's onStart callback.
         */
        private fun openCamera(context: TripNotesFragment, dialog: DialogInterface, which: Int) {
            context.activity?.let {
                PermissionHelper.requestPermission(it, PermissionHelper.Permission.CAMERA, object : RefreshingObserver() {
                    @SuppressLint("MissingPermission")
                    override fun onStart() {
                        startCamera(context)
                    }
                })
            }

        }

        private fun openGallery(context: TripNotesFragment, dialog: DialogInterface, which: Int) {
            context.activity?.let {
                PermissionHelper.requestPermission(
                    it,
                    PermissionHelper.Permission.WRITE_EXTERNAL,
                    object : RefreshingObserver() {
                        override fun onStart() {
                            val i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            i.type = "image/*"
                            context.startActivityForResult(
                                Intent.createChooser(
                                    i, context.getString(R.string.choose_app)
                                ), CHOOSE_PHOTO
                            )
                        }
                    })
            }
        }

        private fun onNotesLongClick(context: TripNotesFragment, v: View): Boolean {
            val editTextNotes = context.requireView().findViewById<VWTypeFaceEditText>(R.id.edit_text_trip_notes)
            editTextNotes.requestFocus()
            return false
        }
    }

    private fun launchCamera() {
        // If no file can be created, no intent is sent.
        photoFile = ImageFileUtils.getImageFile(CarDocument.DocumentCategory.TRIP_NOTES.shortName, null)
        photoFile?.let {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(
                MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    requireContext(), "de.daldazo.vwconnect.provider", it
                )
            )
            startActivityForResult(intent, CAMERA_REQUEST)
        }
    }
}
