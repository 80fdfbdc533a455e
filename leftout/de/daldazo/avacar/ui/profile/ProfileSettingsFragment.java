/*
 * Shows and edits the user's profile screen: name, phone and mail rows, a round profile photo or a
 * letter placeholder circle, and buttons to change data, add a photo and delete it. The photo flow
 * runs through chained activity results: a camera capture or gallery pick leaves a file in
 * photoFile, whose path goes to the image editing activity. When editing returns OK, the image is
 * read back from the stored preference key, shown, and the temporary file is deleted. The
 * change-data button opens a web page in a custom tab, using the session of a connection bound in
 * onStart, warmed up by a background poll and unbound in onStop. showProfile, showProgress and
 * hideProgress post their work to the UI thread, so they can be called from other threads.
 */
package de.daldazo.avacar.ui.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.ImageEditingActivity;
import de.daldazo.avacar.ui.views.VWRoundedImageView;
import de.daldazo.vwconnect.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.core.DialogBuilder;
import app.core.AppLog;
import app.core.BadgeRenderer;
import app.core.CameraFileStore;
import app.core.CustomTabsLauncher;
import app.core.CustomTabsServiceConnection;
import app.core.EnvironmentProvider;
import app.core.LabeledOption;
import app.core.PermissionCallback;
import app.core.PermissionHelper;
import app.core.ProfileUtils;
import app.core.SalutationOptions;
import app.core.TrackedFragment;
import app.core.UserProfile;

public class ProfileSettingsFragment extends TrackedFragment {
    public static final String TAG = "e2aduAmLIU";

    /**
     * Image from the last camera capture or gallery save; launchCamera deletes it before creating
     * a new one, and it is deleted and nulled once the edited photo is shown or the photo is
     * deleted.
     */
    protected File photoFile;
    /**
     * Starts true, is cleared when showProfile receives a non-null profile, and is set true again
     * after the change-data page opens; isDataPending reports it.
     */
    private  boolean dataPending =true;
    /**
     * Created lazily by showProgress and nulled by hideProgress, so the next showProgress builds a
     * fresh dialog.
     */
    private Dialog loadingDialog;


    /**
     * Null until the first onStart and replaced on every start; the change-data click uses its
     * session and pollUploader its warmUp.
     */
    private CustomTabsServiceConnection imageUploader;

    protected ImageView deleteButton;
    protected FrameLayout circleLayout;
    protected ImageView profilePhoto;

    protected View nameRow;
    protected View phoneRow;
    protected View mailRow;
    protected Button changeDataButton;
    private FrameLayout progressBar;

    /**
     * Neither argument is read in this class; because showBackButton is a boxed Boolean, passing
     * null throws NullPointerException when putBoolean unboxes it.
     */
    public static ProfileSettingsFragment newInstance(Boolean showBackButton, boolean fromTerms) {
        ProfileSettingsFragment fragment = new ProfileSettingsFragment();
        Bundle args = new Bundle();
        args.putBoolean("FIRST_START", showBackButton);
        args.putBoolean("FROM_AGREEMENT", fromTerms);
        fragment.setArguments(args);
        return fragment;
    }

    protected void setupEditButton() {
        changeDataButton.setOnClickListener(view -> {
            TextView mailTextView = (TextView) mailRow.findViewById(R.id.layoutAdditionalTextView);
            String mailAddress = mailTextView.getText().toString();
            String cloudBaseUrl = EnvironmentProvider.getInstance().getBaseUrl();
            String uriString = cloudBaseUrl + mailAddress;
            CustomTabsLauncher launcher =new CustomTabsLauncher.Builder(imageUploader.getSession()).build();
            launcher.launchUrl(getActivity(), Uri.parse(uriString));
            // Set after launching, so isDataPending reports true until the next showProfile call
            // with a profile.
            dataPending = true;
        });

    }

    public boolean isDataPending() {
        return dataPending;
    }

    public void hideProgress() {
        // If showProgress never ran, the dialog is null and only the bar is hidden.
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.INVISIBLE);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        });
    }

    /**
     * Must run before setupEditButton and showProfile, which use the rows and the button assigned
     * here. The stored image key decides the photo state: a non-empty value is loaded as a bitmap,
     * shown, and the delete button is made active. An empty value keeps the placeholder circle,
     * hides the photo and detaches the delete listener.
     */
    protected void initViews(View rootView) {
        initInfoRows(rootView);
        changeDataButton = (Button) rootView.findViewById(R.id.vw_id_change_data_button);
        progressBar = (FrameLayout) rootView.findViewById(R.id.vwProfileProgressBar);
        circleLayout = (FrameLayout) rootView.findViewById(R.id.myVolkswagenCircleLayout);
        profilePhoto = (ImageView) rootView.findViewById(R.id.my_volkswagen_photo);
        circleLayout = (FrameLayout) rootView.findViewById(R.id.myVolkswagenCircleLayout);
        profilePhoto = (VWRoundedImageView) rootView.findViewById(R.id.my_volkswagen_photo);
        deleteButton = (ImageView) rootView.findViewById(R.id.myVolkswagenDelete);
        // The placeholder circle and its letter are shown first; the stored-image branch below
        // hides the circle again.
        circleLayout.setVisibility(View.VISIBLE);
        circleLayout.findViewById(R.id.myVolkswagenCircleText).setVisibility(View.VISIBLE);
        String profileImage = PreferenceStore.INSTANCE.getStringOrEmpty("VW_PROFILE_PROFILE_IMAGE_KEY");
        if (null!=profileImage && !profileImage.isEmpty()){
            Bitmap bitmap = BadgeRenderer.loadBitmap(profileImage);
            profilePhoto.setImageBitmap(bitmap);
            circleLayout.setVisibility(View.GONE);
            deleteButton.setImageResource(R.drawable.trash);
            deleteButton.setOnClickListener(v -> showDeletePhotoDialog());
        } else {
            profilePhoto.setVisibility(View.INVISIBLE);
            deleteButton.setImageResource(R.drawable.trash_inactive);
            deleteButton.setOnClickListener(null);
        }
        // The camera button is wired in both branches, so a photo can always be added or replaced.
        rootView.findViewById(R.id.myVolkswagenCamera).setOnClickListener(v -> showPhotoChooser());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(TAG, " onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_profile_settings, container, false);
        initViews(rootView);
        setupEditButton();
        // Null arguments fill the hints and blank out name and phone before any data arrives,
        // leaving dataPending true.
        showProfile(null, null);
        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard for this fragment's window when it pauses.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * All three rows share one layout; only the description label differs here, and the value view
     * in each row is looked up later by the same id.
     */
    private void initInfoRows(View rootView) {
        nameRow = rootView.findViewById(R.id.vw_id_name);
        TextView firstTextView = (TextView) nameRow.findViewById(R.id.layoutAdditionalDataDescription);
        firstTextView.setText(R.string.vw_id_name);

        phoneRow = rootView.findViewById(R.id.vw_id_phone);
        TextView secondTextView = (TextView) phoneRow.findViewById(R.id.layoutAdditionalDataDescription);
        secondTextView.setText(R.string.vw_id_phone_number);

        mailRow = rootView.findViewById(R.id.vw_id_mail);
        TextView thirdTextView = (TextView) mailRow.findViewById(R.id.layoutAdditionalDataDescription);
        thirdTextView.setText(R.string.support_request_mailaddress);
    }

    private void showDeletePhotoDialog() {
        // On confirm, it deletes any temporary file, switches back to the placeholder, disables
        // delete and stores an empty image key. initViews and the editing result treat that empty
        // key as no photo.
        synchronized (this) {
            DialogBuilder alertDialog = new DialogBuilder(getActivity());
            alertDialog.setTitle(R.string.delete_photo_title);
            alertDialog.setMessage(R.string.delete_photo);
            alertDialog.setPositiveButton(getActivity().getResources().getString(R.string.yes), (dialog, which) -> {
                if (photoFile != null) {
                    photoFile.delete();
                    photoFile = null;
                }
                profilePhoto.setVisibility(View.GONE);
                circleLayout.setVisibility(View.VISIBLE);
                deleteButton.setImageResource(R.drawable.trash_inactive);
                deleteButton.setOnClickListener(null);
                PreferenceStore.INSTANCE.setString("VW_PROFILE_PROFILE_IMAGE_KEY", "");
            });
            alertDialog.setNegativeButton(getActivity().getResources().getString(R.string.cancel), null);
            alertDialog.show();
        }
    }

    private void launchCamera() {
        try {
            // Removing the previous capture first means at most one camera temp file is kept
            // through this method.
            if (photoFile != null && photoFile.exists()) {
                photoFile.delete();
            }
            photoFile = CameraFileStore.createTempJpegFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes into the file through a content URI from the FileProvider
            // authority, not a raw file path.
            Uri providerUri = FileProvider.getUriForFile(getActivity(),
                    "de.daldazo.vwconnect.provider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, providerUri);
            // The request is started on the hosting activity, not the fragment, so the result is
            // delivered to that activity's onActivityResult.
            getActivity().startActivityForResult(intent, 6745);
        } catch (IOException ex) {
            // If creating the temp file fails, no camera is launched and photoFile still refers to
            // the file deleted above.
            AppLog.logException(ex);
            AppLog.error(TAG, ex.toString());
        }
    }

    private void showPhotoChooser() {
        // Both photo actions run only inside onGranted, so a denied permission leaves the dialog's
        // action with no effect here.
        synchronized (this) {
            DialogBuilder alertDialog = new DialogBuilder(getActivity(), true);
            alertDialog.setTitle(R.string.profile_photo);

            alertDialog.setPositiveButton(R.string.take_photo, (dialog, which) -> {
                Activity activity = getActivity();
                PermissionHelper.requestPermission(activity, PermissionHelper.Permission.CAMERA, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        launchCamera();
                    }
                });
            });

            alertDialog.setNegativeButton(R.string.choose_photo, (dialog, which) -> {
                Activity activity = getActivity();
                PermissionHelper.requestPermission(activity, PermissionHelper.Permission.WRITE_EXTERNAL, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        photoPickerIntent.setType("image/*");
                        Activity activity = getActivity();
                        // The picker is wrapped in a system chooser so the user can pick which app
                        // supplies the image.
                        activity.startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.choose_app)), 7133);
                    }
                });
            });
            alertDialog.setNeutralButton(R.string.cancel, null);
            alertDialog.show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The editing result ignores the returned intent and reads the image back from the stored
        // preference key.
        super.onActivityResult(requestCode, resultCode, data);
        Intent resultIntent;
        // request codes: 6745 camera capture, 7133 gallery pick, 62583 image editing
        switch (requestCode) {
            case 62583:
                if (resultCode == Activity.RESULT_OK) {
                    String photo = PreferenceStore.INSTANCE.getStringOrEmpty("VW_PROFILE_PROFILE_IMAGE_KEY");
                    if (null != photo && !photo.isEmpty()) {
                        Bitmap fullSizeImage = BadgeRenderer.loadBitmap(photo);
                        // The loaded bitmap is cropped to a square before it is shown in the round
                        // photo view.
                        Bitmap squareProfilePhoto = CameraFileStore.cropToSquare(fullSizeImage);
                        profilePhoto.setImageBitmap(squareProfilePhoto);
                        profilePhoto.setVisibility(View.VISIBLE);
                        circleLayout.setVisibility(View.GONE);
                        deleteButton.setImageResource(R.drawable.trash);
                        deleteButton.setOnClickListener(v -> showDeletePhotoDialog());
                        // The display now comes from the stored key, so the temporary capture or
                        // gallery file is removed.
                        if (photoFile != null) {
                            photoFile.delete();
                            photoFile = null;
                        }
                    }
                }
                break;
            case 6745:
                // A cancelled capture or a null photoFile ends the flow here, and no editing
                // activity is started.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (photoFile == null) {
                    return;
                }
                resultIntent = new Intent(getActivity(), ImageEditingActivity.class);
                resultIntent.putExtra("IE_PATH_EXTRA", photoFile.getAbsolutePath());
                getActivity().startActivityForResult(resultIntent, 62583);
                break;

            case 7133:
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                // The picked image is saved to a file via CameraFileStore; a null or non-existent
                // result ends the flow silently.
                File result = CameraFileStore.saveIntentImage(getContext(), data, null);
                if (result == null) {
                    return;
                }
                if (!result.exists()) {
                    return;
                }
                photoFile = result;
                resultIntent = new Intent(getActivity(), ImageEditingActivity.class);
                resultIntent.putExtra("IE_PATH_EXTRA", photoFile.getAbsolutePath());
                // Unlike the camera path, the gallery file is sent with the delete flag set to
                // true.
                resultIntent.putExtra("IE_SHALL_DELETE_EXTRA", true);
                getActivity().startActivityForResult(resultIntent, 62583);
                break;
        }
    }

    public void showProgress() {
        // The dialog is created once and shown again on later calls until hideProgress nulls it;
        // it cannot be cancelled by the back key.
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.VISIBLE);
            if (null == loadingDialog) {
                loadingDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
                loadingDialog.setCancelable(false);
            }
            loadingDialog.show();
        });
    }

    public void showProfile(UserProfile userProfile, String userImageURI) {
        getActivity().runOnUiThread(() -> {
            TextView nameTextView = (TextView) nameRow.findViewById(R.id.layoutAdditionalTextView);
            TextView mobileTextView = (TextView) phoneRow.findViewById(R.id.layoutAdditionalTextView);
            TextView mailTextView = (TextView) mailRow.findViewById(R.id.layoutAdditionalTextView);
            nameTextView.setHint(R.string.no_name);
            mobileTextView.setHint(R.string.no_mobileNumber);
            mailTextView.setHint(R.string.no_mail);

            String full = "";
            String mobileNumber="";
            String mail="";

            // A null profile leaves mail, name and phone empty, so only their hints show.
            if (null != userProfile) {
                dataPending =false;
                String additionalName = userProfile.getFullName();
                // The name is the salutation's looked-up label, a space, and the full name; for
                // example, label "Mr" and full name "Ann Lee" give "Mr Ann Lee" before titles are
                // replaced.
                full = ProfileUtils.lookupLabel(userProfile.getSalutation()) + " " + additionalName;
                List<LabeledOption> titles = SalutationOptions.academicTitles();
                // Each academic title key is replaced by its localized label, going from the last
                // title to the first; replaceAll treats each key as a regular expression.
                for (int x = titles.size() - 1; x >= 0; x--) {
                    LabeledOption item = titles.get(x);
                    full = full.replaceAll(item.getReferenceKey(), item.getLocalizedLabel());
                }
                nameTextView.setText(full);

                String circleString="";
                String firstLetter = "";
                // The placeholder circle shows the upper-cased first letter of the first name, so
                // "ann" gives "A", or "?" when the first name is empty.
                if (!userProfile.getFirstName().isEmpty()) {
                    firstLetter = userProfile.getFirstName().toUpperCase().charAt(0) + "";
                    circleString +=firstLetter;
                }else {
                    circleString = "?";
                }
                TextView circleText = (TextView) circleLayout.findViewById(R.id.myVolkswagenCircleText);
                circleText.setText(circleString);

                nameTextView.setText(full);
                mobileNumber =userProfile.getMobilePhone();
                mail =userProfile.getEmail();
                mobileTextView.setText(mobileNumber);
            } else {
                nameTextView.setText("");
                mobileTextView.setText("");
            }
            mailTextView.setText(mail);
        });
    }


    /*
        pollUploader
        Asks the connection to prepare the base URL, every 500 ms, until it succeeds or five attempts were made.
    */
    private void pollUploader(){

        // Runs on the app executor, so the sleeps stay off the UI thread; each attempt sleeps 500
        // ms first, for at most about 2.5 s of sleeping in all.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                int loopCounter = 0;
                boolean result;
                do {
                    try {
                        Thread.sleep(500);
                    }  catch (InterruptedException e) {
                        AppLog.logException(e);
                        // Restoring the interrupt flag does not end the loop, and every later
                        // sleep then throws at once, so the remaining attempts run without
                        // waiting.
                        Thread.currentThread().interrupt();
                    }
                    // The base URL is read again on each attempt.
                    result = imageUploader.warmUp(Uri.parse(EnvironmentProvider.getInstance().getBaseUrl()));
                    loopCounter++;
                } while (!result && loopCounter < 5);
                return null;
            }
        }.executeOnExecutor(AvaCarApp.getInstance().getExecutor());

    }

    @Override
    public void onStart() {
        super.onStart();
        // A new connection is created and bound on each start; onStop unbinds the current one with
        // the same activity.
        imageUploader = new CustomTabsServiceConnection();
        imageUploader.bind(getActivity());
        // Polling starts right after binding, while the connection may still be connecting.
        pollUploader();
    }

    @Override
    public void onStop() {
        super.onStop();
        imageUploader.unbind(getActivity());
    }
}
