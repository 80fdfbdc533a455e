/*
 * Lets the user edit a trip's notes text and attach photos to it. The Trip arrives as a
 * serializable intent extra. onCreate loads the trip's TRIP_NOTES documents through
 * AdditionalUrlDao, deletes records whose image file no longer exists, and shows the remaining
 * images in the picture grid. The notes text is kept in the trip's endLocation field. New photos
 * come from the camera or a gallery picker: a dialog leads to a permission request, then
 * startActivityForResult, and onActivityResult compresses the file, stores it as a CarDocument and
 * adds it to the grid. Grid positions are used as indexes into trip.documents, so both must stay
 * in the same order. finish writes the text back, updates a stored trip and returns the trip as
 * the activity result.
 */
package de.daldazo.avacar.ui.trips

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import app.core.AdditionalUrlDao
import app.core.BitmapUtils
import app.core.CollectionUtils2
import app.core.DialogBuilder
import app.core.FileOps
import app.core.ImageFileUtils
import app.core.PermissionHelper
import app.core.RefreshingObserver
import de.daldazo.avacar.model.car.CarDocument
import de.daldazo.avacar.model.car.CarDocument.DocumentCategory
import de.daldazo.avacar.model.car.CarDocument.FileType
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.BaseHomeActivity
import de.daldazo.avacar.ui.views.ExpandedImageActivity
import de.daldazo.avacar.ui.views.VWTypeFaceEditText
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.avacar.ui.views.layout_view.LayoutViewPictureGrid
import de.daldazo.avacar.ui.views.layouts.VWLinearLayout
import de.daldazo.vwconnect.R
import java.io.File
import kotlin.math.floor

class TripNotesActivity : BaseHomeActivity(), View.OnClickListener, LayoutViewPictureGrid.OnPictureActionListener {
    /**
     * Set from the intent extra in onCreate, which needs the extra to be present because every
     * later use dereferences this field with !!.
     */
    private var trip: Trip? = null
    /**
     * Target file of the last camera launch or the last picked image. It is kept in a field
     * because the camera writes to the URI passed in the intent and returns no path, so
     * onActivityResult reads it from here.
     */
    private var photoFile: File? = null

    @Synchronized
    private fun showPhotoDialog() {
        // The positive button starts the camera path and the neutral button starts the gallery
        // picker, and each asks for its permission before launching.
        val dialog = DialogBuilder(this, true)
        dialog.setTitle(R.string.profile_photo)
        dialog.setPositiveButton(R.string.take_photo) { d: DialogInterface?, which: Int -> onTakePhotoClicked(this, d, which) }
        dialog.setNeutralButton(R.string.choose_photo) { d: DialogInterface?, which: Int -> onPickPhotoClicked(this, d, which) }
        dialog.setThemeRes(R.string.cancel)
        dialog.show()
    }

    /**
     * Save the given file in a [CarDocument] and
     * then add it to the trip's document list.
     */
    private fun saveTripPhoto(file: File) {
        val carDocument = CarDocument()
        carDocument.updatedAt = System.currentTimeMillis()
        // The absolute path is stored as the title: onCreate rebuilds the File from it and
        // onPictureClick passes it as FILEPATH.
        carDocument.title = file.absolutePath
        carDocument.fileType = FileType.IMG
        // getDocuments in onCreate searches by this category plus the trip id stored in createdAt,
        // so both values are needed for the photo to be found again.
        carDocument.category = DocumentCategory.TRIP_NOTES
        // links the document to the trip
        carDocument.createdAt = trip!!.id
        AdditionalUrlDao.getInstance().insert(carDocument)
        // Adding to the list keeps the in-memory documents in step with the database, so later
        // clicks and removals by position find this photo.
        trip!!.documents!!.add(carDocument)
    }

    /**
     * Add the given picture to the had Pictures [LayoutViewPictureGrid], from a File.
     */
    private fun addPhotoFromFile(file: File) {
        // A file that cannot be decoded still adds a 1x1 placeholder, so the grid keeps one entry
        // for each document in trip.documents.
        val bitmap = BitmapUtils.decodeFile(file) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        addPictureToGrid(bitmap)
    }

    private fun updateMaxLines() {
        val noteEditText = findViewById<VWTypeFaceEditText>(notesEditText)
        val size = noteEditText.textSize
        // The line height is estimated as 1.2 times the text size plus 1 px. For example, a 40 px
        // text size gives 49 px lines, and a 1000 px container minus a 510 px grid leaves 490 / 49
        // = 10 lines.
        val lineHeight = size * 1.2f + 1
        // floor drops a partial line, so the last visible line is never cut off.
        val maxLines = floor((findViewById<VWLinearLayout>(R.id.notesContainer).height - findViewById<LayoutViewPictureGrid>(R.id.pictureGrid).height) / lineHeight).toInt()
        noteEditText.maxLines = maxLines
    }

    /**
     * Add the given picture to the had Pictures [LayoutViewPictureGrid].
     */
    private fun addPictureToGrid(photo: Bitmap) {
        val pictureGrid = findViewById<LayoutViewPictureGrid>(R.id.pictureGrid)
        pictureGrid.addPicture(photo)
    }

    private fun launchCamera() {
        val imageFile = ImageFileUtils.getImageFile(DocumentCategory.TRIP_NOTES.shortName, null)
        photoFile = imageFile
        // If no image file could be created, no camera is launched and photoFile stays null, so
        // onActivityResult ignores any camera result.
        if (photoFile != null) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The authority must match a FileProvider declared for this app, or getUriForFile
            // throws.
            val photoURI = FileProvider.getUriForFile(this, "de.daldazo.vwconnect.provider", photoFile!!)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(takePictureIntent, TAKE_PICTURE_REQUEST)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_notes)
        setTitle(R.string.notes)
        val toolbar = findViewById<View>(R.id.toolbarLayout).findViewById<Toolbar>(R.id.tool_bar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val mTitleTextView: VWTypeFaceTextView = toolbar.findViewById(com.mivanix.datlib.R.id.title)
        mTitleTextView.setText(R.string.notes)
        val imageView = toolbar.findViewById<View>(R.id.connectedCheckboxImage)
        imageView.visibility = View.GONE
        val connectedText = toolbar.findViewById<View>(R.id.connectionText)
        connectedText.visibility = View.GONE
        val extra = intent.getSerializableExtra(XTRA_TRIP_NOTES)
        if (extra != null) {
            setTrip(extra as Trip)
        }
        findViewById<LayoutViewPictureGrid>(R.id.pictureGrid).setOnAdditionalIconClickListener(this)
        findViewById<LayoutViewPictureGrid>(R.id.pictureGrid).setOnRemoveIconClickListener(this)
        // Each layout change of the grid, such as a new picture row, recomputes how many note
        // lines fit in the space left over.
        findViewById<LayoutViewPictureGrid>(R.id.pictureGrid).addOnLayoutChangeListener { view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int -> onLayoutChanged( this) }
        //Load list of photos from the DB and show them in the picture grid.
        val documents: MutableList<CarDocument> = AdditionalUrlDao.getInstance().getDocuments(DocumentCategory.TRIP_NOTES, trip!!.id)
        trip!!.documents = documents
        if (CollectionUtils2.isNotEmpty(documents)) {
            // An explicit iterator allows records to be removed while the list is being walked.
            val iterator = documents.iterator()
            while (iterator.hasNext()) {
                val carDoc = iterator.next()
                val file = File(carDoc.title)
                if (file.exists()) {
                    addPhotoFromFile(file)
                } else {
                    // The record is dropped from both the list and the database, so trip.documents
                    // holds only the images that were added to the grid, in the same order.
                    iterator.remove()
                    AdditionalUrlDao.getInstance().delete(carDoc)
                }
            }
        }
        //Notes
        val noteEditText = findViewById<VWTypeFaceEditText>(notesEditText)
        // The notes text is stored in the trip's endLocation field.
        noteEditText.setText(trip!!.endLocation)
        findViewById<ConstraintLayout>(R.id.notesConstraintLayout).requestLayout()
        findViewById<VWTypeFaceEditText>(notesEditText).setOnLongClickListener { v: View -> focusNotesOnLongClick( this, v) }
    }

    override fun onPause() {
        // The text is copied into the in-memory trip here, but it is written to the database only
        // in finish.
        val editText = findViewById<VWTypeFaceEditText>(notesEditText)
        val text = editText.text
        trip!!.endLocation = text!!.toString()
        super.onPause()
    }

    /**
     * A tap outside the focused text field clears its focus and hides the keyboard, and the event
     * is still passed on to normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val f = currentFocus
            if (f is EditText) {
                val r = Rect()
                f.getGlobalVisibleRect(r)
                if (!r.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    f.clearFocus()
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(f.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun finish() {
        val editText = findViewById<VWTypeFaceEditText>(notesEditText)
        val text = editText.text
        trip!!.endLocation = text!!.toString()
        //Only a trip that is already stored (id > 0) is updated
        if (trip!!.id > 0) {
            AvaCarDatabase.getInstance().assetDao.update(trip)
        }
        // The updated trip goes back to the caller under the same extra key, so the caller gets
        // the notes even for a trip that was not stored.
        val intent = Intent(this, TripDetailActivity::class.java)
        intent.putExtra(XTRA_TRIP_NOTES, trip!!)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The score and export items of the shared toolbar menu are hidden on this screen.
        val scoreMenuItem = scoreMenuItem
        scoreMenuItem?.isVisible = false
        val exportMenuItem = exportMenuItem
        exportMenuItem?.isVisible = false
        return true
    }

    /**
     * Gets called if an image inside the [LayoutViewPictureGrid] is clicked on.
     * Opens the ExpandedImageActivity so the picture can be viewed in fullscreen.
     */
    override fun onPictureClick(position: Int) {
        //open Activity for selected picture
        val intent = Intent(this@TripNotesActivity, ExpandedImageActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The position indexes trip.documents, which relies on the grid and the list keeping the
        // same order.
        intent.putExtra("FILEPATH", trip!!.documents!![position].title)
        startActivity(intent)
    }

    /**
     * On click action for the remove icon of the pictures inside the [LayoutViewPictureGrid].
     */
    override fun onPictureRemove(position: Int) {
        // Only the database record and the list entry are removed here, and the image file on disk
        // is not deleted.
        val toDel = trip!!.documents!!.removeAt(position)
        AdditionalUrlDao.getInstance().delete(toDel)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This local copy shadows the field. The PICK_PHOTO branch replaces both, so the later
        // reads of the local copy and of the field refer to the same file.
        var photoFile: File? = photoFile
        //Check if there is a photoFile if the camera picture is taken or
        //get one from the local phones from image picker
        when(requestCode){
            // For the camera, data is not checked because the image was written to the file
            // prepared in launchCamera.
            TAKE_PICTURE_REQUEST -> {
                if(resultCode != Activity.RESULT_OK){
                    return
                }
                if (photoFile == null) {
                    return
                }
            }
            PICK_PHOTO ->{
                if(data == null || resultCode != Activity.RESULT_OK){
                    return
                }
                // The picked image is turned into a local file, and the result is ignored if that
                // yields no file or a file that does not exist.
                photoFile = ImageFileUtils.getImageFromIntent(this, data, DocumentCategory.TRIP_NOTES.shortName)
                if(photoFile == null || !photoFile.exists()) {
                    return
                }
                this.photoFile = photoFile
            }
            else -> return
        }
        // The image is compressed before the document is saved and before the picture is shown.
        FileOps.compressImage(photoFile!!, false)

        //Save new Photo in the DB and update the picture grid and trip
        saveTripPhoto(photoFile!!)
        addPhotoFromFile(this.photoFile!!)
    }

    override fun onClick(view: View?) {
        // Only the grid's add icon opens the photo dialog.
        if (view?.id == R.id.layout_imageview_with_additional_icon_icon) {
            showPhotoDialog()
        }
    }

    fun setTrip(trip: Trip?) {
        this.trip = trip
    }

    companion object {
        private const val PICK_PHOTO = 7133
        private const val notesEditText = R.id.notesEditText
        private const val TAKE_PICTURE_REQUEST = 6745
        const val XTRA_TRIP_NOTES = "XTRA_TRIP_NOTES"

        fun onLayoutChanged(base: TripNotesActivity) {
            base.updateMaxLines()
        }

        private fun focusNotesOnLongClick(base: TripNotesActivity, view:View): Boolean {
            base.findViewById<VWTypeFaceEditText>(notesEditText).requestFocus()
            // Returning false leaves the long click unconsumed, so the field's default long-click
            // handling still runs after focusing.
            return false
        }

        private fun onPickPhotoClicked(base: TripNotesActivity, dialog: DialogInterface?, which: Int){
            // The observer's onStart launches the picker once the WRITE_EXTERNAL request is
            // handled. The result comes back in onActivityResult under PICK_PHOTO.
            PermissionHelper.requestPermission(base, PermissionHelper.Permission.WRITE_EXTERNAL,
                object : RefreshingObserver() {
                    override fun onStart() {
                        val pickPhoto = Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        // Restricts the picker to images of any format.
                        pickPhoto.type = "image/*"
                        base.startActivityForResult(Intent.createChooser(pickPhoto, base.getString(R.string.choose_app)), PICK_PHOTO)
                    }
                })
        }

        private fun onTakePhotoClicked(base: TripNotesActivity, dialog: DialogInterface?, which: Int){
            PermissionHelper.requestPermission(base, PermissionHelper.Permission.CAMERA,
                object : RefreshingObserver() {
                    // The lint check is suppressed because this callback runs through the CAMERA
                    // permission request.
                    @SuppressLint("MissingPermission")
                    override fun onStart() {
                        onCameraPermissionGranted(base)
                    }
                })
        }


        fun onCameraPermissionGranted(base: TripNotesActivity){
            base.launchCamera()
        }
    }
}
