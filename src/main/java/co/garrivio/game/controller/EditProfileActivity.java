/*
 * Lets the player change their display name, gender and profile photo, and sends the result to the
 * server. onCreate fills the form from the own game profile and the name stored in TinyDB, then
 * registers contentListener. Tapping the photo or its label goes through a storage-permission
 * check to openChooser, and onActivityResult puts the camera or gallery image into
 * circleImageView, so the view itself holds the photo to be saved. onSaveProfile encodes whatever
 * that view shows and requestSetInfo posts it with a wait dialog. handleContent closes the dialog
 * and, on success, successfulVCardSubmit writes the name and image to the login contact, the
 * tournament table and ownProfile.
 */
package co.garrivio.game.controller;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;
import co.garrivio.common.model.FontTypeface;
import co.garrivio.common.model.PermissionUtil;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserProfileHandler;
import co.garrivio.game.model.DataVersionHandler;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.UserGameProfile;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.Constants;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity {
    /**
     * Passed with the SET_USER_INFO call in requestSetInfo and compared in handleContent, so only
     * responses to that call update the profile.
     */
    public static final String REQUEST_TAG_SET_USER_INFO = "request_tag_set_user_info";
    /**
     * Used both to register contentListener and as the listener key of each request, which is how
     * SET_USER_INFO responses are routed back to this screen.
     */
    private static final String LISTENER_KEY = "profile_listener_key";
    /**
     * Request codes for the two startActivityForResult calls in openChooser; onActivityResult
     * switches on them to decide how to read the returned image.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_GALLARY = 2;
    private final int PERMISSION_ALL = 1;
    private TextView changePhoto;
    private CircleImageView circleImageView;
    private EditText name;
    private Spinner genderSpinnerItem;
    /**
     * Filled in onCreate with "Male" at index 0 and "Female" at index 1; the initial spinner
     * selection and the isMale test in onSaveProfile both depend on that order.
     */
    private ArrayList<String> genderList = new ArrayList<>();
    private Button saveDetails;
    /**
     * Loaded in onCreate and read again after a successful save, when its id selects the
     * tournament row to update and its name and image are replaced.
     */
    private UserGameProfile ownProfile;
    /**
     * Holds the dialog currently on screen; showInDeterminateProgress replaces the one made in
     * onCreate, and dismissInDeterminateProgress closes whichever is stored.
     */
    private ProgressDialog progressDialog;
    /**
     * This listener is registered under LISTENER_KEY from onCreate until onDestroy, so
     * responses that arrive while the screen is paused are still delivered here.
     */
    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String requestTag, String content, int requestCode) {
            CommonUtil.log("videoAd", "res" + requestCode + " content" + content);
            // Closed before any status check, so every response, whether it succeeds, fails or
            // fails to parse, ends the wait.
            dismissInDeterminateProgress();
            // This is the response code of the call; any code other than 200 shows the failure
            // toast without reading the body.
            if (requestCode == 200) {
                try {
                    // The body is parsed before the tag is checked, so unparseable content with
                    // any tag ends in the catch and the failure toast.
                    JSONObject jsonObject = new JSONObject(content);
                    if (requestTag.equals(REQUEST_TAG_SET_USER_INFO)) {
                        // A 200 response still counts as failed unless the body's own "status"
                        // field is 200; a missing field throws and also lands in the catch.
                        if (jsonObject.getInt("status") == 200) {
                            // "name" and "photo" are each optional in the reply; "name" is the key
                            // setOwnProfleDetails reads the next time the screen opens.
                            if (jsonObject.has("name")) {
                                String userName = jsonObject.getString("name");
                                TinyDB.getInstance(getApplicationContext()).putString("name", userName);
                            }
                            if (jsonObject.has("photo")) {
                                String imageUrl = jsonObject.getString("photo");
                                TinyDB.getInstance(getApplicationContext()).putString("image_url", imageUrl);
                            }
                            successfulVCardSubmit();

                        } else {
                            onUnSuccessfulVCardSubmit();
                        }
                    }
                } catch (Exception E) {
                    onUnSuccessfulVCardSubmit();
                }
            } else {
                onUnSuccessfulVCardSubmit();

            }
        }
    };

    /**
     * Collects each of the three permissions not yet granted and asks for them in one request with
     * code 1. Returns true only when all three are already granted, and false once a request has
     * been started.
     */
    private boolean checkAndRequestPermissions() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }

    /**
     * Returns a BitmapDrawable's own bitmap, or renders any other drawable at its intrinsic size
     * into a new ARGB_8888 bitmap. Bitmap.createBitmap throws for a drawable without an intrinsic
     * size (-1), which onSaveProfile's catch turns into the generic toast.
     */
    private static Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are saved and restored around the draw so that resizing the drawable to the
        // canvas does not change how it is laid out in its own view.
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }

    private void onUnSuccessfulVCardSubmit() {
        Toast.makeText(EditProfileActivity.this, R.string.message_submit_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs only after the server has accepted the update. The image is re-read from the view and
     * stored locally as JPEG at quality 100, while the request itself carried PNG bytes.
     */
    private void successfulVCardSubmit() {
        Toast.makeText(EditProfileActivity.this, R.string.message_submit_vcard_sucess, Toast.LENGTH_SHORT).show();
        // Drawables that are not a BitmapDrawable are drawn into a new bitmap.
        Bitmap src = getBitmapFromDrawable(circleImageView.getDrawable());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] imageByteData = bos.toByteArray();
        // The logged-in user's contact record is loaded, given the current field text and image,
        // and saved back.
        Contacts contacts = UserProfileHandler.getLoginUserDetail(EditProfileActivity.this);
        contacts.setName(name.getText().toString());
        contacts.setImage(imageByteData);
        UserProfileHandler.saveLoginUserDetail(EditProfileActivity.this, contacts);
        // Updates the photo in this player's tournament user row, keyed by the profile id.
        GameDBHelper.getInstance(getBaseContext()).updateTournamentUserPhoto(ownProfile.getId(), imageByteData);
        ownProfile.setProfile(name.getText().toString(), imageByteData);
        DataVersionHandler.getInstance().updateProfileVersion();

    }

    /**
     * A throwaway ProgressBar is created only to obtain its indeterminate drawable tinted with
     * app_theme_blue, which is then set on a new indeterminate dialog. When the activity has no
     * window, nothing is shown and the old dialog stays in the field.
     */
    private void showInDeterminateProgress(String msg) {
        if (this.getWindow() != null) {
            ProgressBar mProgressBar = new ProgressBar(EditProfileActivity.this);
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(
                    R.color.app_theme_blue), PorterDuff.Mode.MULTIPLY);
            progressDialog = ProgressDialog.show(EditProfileActivity.this, "", msg, true);
            progressDialog.setIndeterminateDrawable(mProgressBar.getIndeterminateDrawable());
        }
    }

    /**
     * Does nothing when no dialog is showing, so handleContent can call it for any response.
     */
    private void dismissInDeterminateProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shared by the save button, the toolbar back button, the photo label and the photo itself,
     * and dispatched by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_save:
                    onSaveProfile();
                    break;
                case R.id.back_button:
                    onBackPressed();
                    break;
                case R.id.change_photo_text:
                // The label and the picture both open the same source chooser.
                case R.id.user_profile_pic:
                    checkForPermissionsAndOpenChooser();
                    break;
            }
        }
    };

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. Where PermissionUtil reports that no runtime
     * permission is needed, the chooser opens directly; otherwise a missing grant starts a
     * request, and onRequestPermissionsResult continues under
     * REQUEST_CODE_GALLERY_STORAGE_PERMISSION.
     */
    private void checkForPermissionsAndOpenChooser() {
        if (PermissionUtil.getInstance().isRuntimePermissionRequired()) {
            if (!PermissionUtil.getInstance().isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtil.getInstance().
                        requestPermission(this,
                                new ArrayList<String>(
                                        Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE)),
                                getResources().getString(R.string.gallery_permission_message),
                                Constants.REQUEST_CODE_GALLERY_STORAGE_PERMISSION);
            } else {
                openChooser();
            }
        } else {
            openChooser();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets GameSound's pause flag to true each time this screen comes to the front.
        GameSound.getInstance().setShouldPause(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After removal, responses for LISTENER_KEY are no longer delivered to contentListener.
        ScoresContentHandler.getInstance().removeResponseListener(LISTENER_KEY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        genderList.add("Male");
        genderList.add("Female");
        initToolbar();
        // This dialog is not cancelable, but showInDeterminateProgress replaces it with a newly
        // built one before it is ever shown.
        progressDialog = new ProgressDialog(EditProfileActivity.this);
        progressDialog.setMessage("updating details...");
        progressDialog.setCancelable(false);
        changePhoto = (TextView) findViewById(R.id.change_photo_text);
        // Must not be null, because setOwnProfleDetails and successfulVCardSubmit dereference it
        // directly.
        ownProfile = GamePlayHandler.getInstance().getOwnGameProfile(getApplicationContext());
        saveDetails = (Button) findViewById(R.id.button_save);
        circleImageView = (CircleImageView) findViewById(R.id.user_profile_pic);
        circleImageView.setOnClickListener(onClickListener);
        saveDetails.setOnClickListener(onClickListener);
        changePhoto.setOnClickListener(onClickListener);
        name = (EditText) findViewById(R.id.name_text);
        name.setTypeface(FontTypeface.getInstance(getApplicationContext()).getRobotoCondensedLight());
        name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_username, 0, R.drawable.ic_edit_violet, 0);
        name.setCompoundDrawablePadding(8);
        // The field starts non-focusable, so the keyboard does not open on entry. The first touch
        // enables focus in touch mode, and returning false lets the EditText still handle that
        // touch.
        name.setFocusable(false);
        name.setSingleLine(true);
        name.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                name.setFocusableInTouchMode(true);
                return false;
            }
        });
        genderSpinnerItem = (Spinner) findViewById(R.id.gender_text);
        CustomSpinnerAdapterForEditProfile customSpinnerAdapter = new CustomSpinnerAdapterForEditProfile(this, genderList);
        genderSpinnerItem.setAdapter(customSpinnerAdapter);
        // Selects index 0 (Male) when the stored preference is male and index 1 (Female)
        // otherwise.
        genderSpinnerItem.setSelection(GamePlayHandler.getInstance().isGenderPreferenceMale(getApplicationContext()) ? 0 : 1);
        // Selection changes are not acted on here; the position is read only when saving.
        genderSpinnerItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Fills the photo and name before the listener is registered, so no response can arrive
        // before the form is populated.
        setOwnProfleDetails(ownProfile);
        // Paired with the removal in onDestroy under the same key, so at most one listener is
        // registered for this screen.
        ScoresContentHandler.getInstance().addResponseListener(contentListener, LISTENER_KEY);
    }

    /**
     * Hides the toolbar's edit button on this screen and routes the back button through
     * onClickListener.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((ImageView) toolbar.findViewById(R.id.edit_button)).setVisibility(View.GONE);
        ((ImageView) toolbar.findViewById(R.id.back_button)).setOnClickListener(onClickListener);
    }

    /**
     * The photo comes from the stored image bytes if present, else from the image link via Glide
     * with ic_user as placeholder, else from ic_user. Glide loads asynchronously, so the
     * placeholder shows until the load completes. The name comes from TinyDB's "name" key rather
     * than from the profile object.
     */
    private void setOwnProfleDetails(UserGameProfile ownProfile) {
        if (ownProfile.getImage() != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(ownProfile.getImage(), 0,
                    ownProfile.getImage().length);
            circleImageView.setImageBitmap(bitmap);

        } else if (ownProfile.getImageLink() != null) {
            Glide.with(this).load(ownProfile.getImageLink()).dontAnimate().
                    placeholder(R.drawable.ic_user).into(circleImageView);
        } else {

            circleImageView.setImageResource(R.drawable.ic_user);
        }
        String userName = TinyDB.getInstance(getApplicationContext()).getString("name");
        name.setText(userName);
    }

    /**
     * Item 0 opens a gallery chooser and item 1 the camera. The capture intent carries no output
     * location, so the camera returns only a small bitmap in the "data" extra read by
     * onActivityResult.
     */
    private void openChooser() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Choose Image Source");
        final CharSequence[] items = new CharSequence[]{"Gallery", "Camera"};
        alertDialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 1:
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
                        break;
                    case 0:
                        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        galleryIntent.setType("image/*");
                        Intent chooserIntent = Intent.createChooser(galleryIntent, "Choose a Picture");
                        startActivityForResult(chooserIntent, PICK_FROM_GALLARY);
                        break;
                }
            }
        });
        alertDialog.show();
    }

    private void onSaveProfile() {
        // The blank check trims the text, but the untrimmed text is what is sent.
        if (name.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter a name", Toast.LENGTH_SHORT).show();
        } else {
            String userName = name.getText().toString();
            TinyDB tinyDB = TinyDB.getInstance(getApplicationContext());
            String userId = tinyDB.getString("userjid");
            // Spinner position 0 is "Male", matching the order genderList was filled in.
            boolean isMale = genderSpinnerItem.getSelectedItemPosition() == 0 ? true : false;
            try {
                // If the bitmap cannot be obtained or encoded, for example because the view holds
                // no drawable, the catch shows the generic toast.
                Bitmap src = getBitmapFromDrawable(circleImageView.getDrawable());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The image sent is whatever circleImageView shows, whether that is a new pick,
                // the stored photo or the placeholder. PNG is lossless, so the quality value 90
                // has no effect on its output.
                src.compress(Bitmap.CompressFormat.PNG, 90, bos);
                byte[] imageByteData = bos.toByteArray();
                if (imageByteData != null) {
                    requestSetInfo(imageByteData, userName, isMale);
                } else {
                    Toast.makeText(getApplicationContext(), "Oops! Something went wrong. Try again", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Oops! Something went wrong. Try again", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_FROM_GALLARY:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    try {
                        Bitmap bitmap = getBitmapFromUri(selectedImage, getApplicationContext());
                        if (bitmap != null) {
                            circleImageView.setImageBitmap(scaleBitmap(bitmap));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case PICK_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    // With no output location given, the camera app returns its bitmap in the
                    // "data" extra.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    if (photo != null) {
                        circleImageView.setImageBitmap(photo);
                    }
                }
                break;
        }
    }

    /**
     * Decodes the image subsampled by a power of two while its longer side stays at least
     * MAX_DIMENSION. Returns null if the content cannot be decoded as a bitmap.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        // The bounds pass may have consumed the descriptor, so the image is read from a new one.
        parcelFileDescriptor.close();
        parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        int sampleSize = 1;
        // The loop doubles sampleSize while halving again would keep the longer side at least 640.
        // For example, 3000x2000: 3000/2=1500 and 3000/4=750 pass, but 3000/8=375 stops, so
        // sampleSize is 4 and the decode gives 750x500. If the bounds pass failed and outWidth and
        // outHeight are -1, the loop exits at once with sampleSize 1.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_DIMENSION) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
        parcelFileDescriptor.close();
        return image;
    }

    /**
     * Shared by getBitmapFromUri as the lower bound for subsampling and by scaleBitmap as the
     * target for the longer side.
     */
    private static final int MAX_DIMENSION = 640;

    /**
     * Scales so that the longer side becomes exactly 640, keeping the aspect ratio and truncating
     * the shorter side. Smaller images are enlarged too. For example, 750x500 gives a factor of
     * 1.171875 and 500/1.171875=426.67, so the result is 640x426; 200x100 becomes 640x320, and a
     * square image becomes 640x640.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int newWidth = -1;
        int newHeight = -1;
        float multFactor = -1.0F;
        if (originalHeight > originalWidth) {
            newHeight = MAX_DIMENSION;
            multFactor = (float) originalHeight / MAX_DIMENSION;
            newWidth = (int) (originalWidth / multFactor);
        } else if (originalWidth > originalHeight) {
            newWidth = MAX_DIMENSION;
            multFactor = (float) originalWidth / MAX_DIMENSION;
            newHeight = (int) (originalHeight / multFactor);
        } else if (originalHeight == originalWidth) {
            newHeight = MAX_DIMENSION;
            newWidth = MAX_DIMENSION;
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constants.REQUEST_CODE_GALLERY_STORAGE_PERMISSION: {
                if (PermissionUtil.getInstance().verifyPermissions(grantResults)) {
                    openChooser();
                } else {
                    PermissionUtil.getInstance().
                            requestPermission(this,
                                    new ArrayList<String>(
                                            Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE)),
                                    getResources().getString(R.string.gallery_permission_message),
                                    Constants.REQUEST_CODE_GALLERY_STORAGE_PERMISSION);
                    Toast.makeText(getApplicationContext(), " Permissions were not granted",
                            Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

    /**
     * Adds name, gender ("M" or "F") and the image as Base64 DEFAULT, which inserts line breaks,
     * to the default parameters. The reply reaches contentListener through LISTENER_KEY, where
     * REQUEST_TAG_SET_USER_INFO identifies it.
     */
    private void requestSetInfo(byte[] bytes, String name, boolean isMale) {
        showInDeterminateProgress("Please wait...");
        HashMap<String, String> parmMap = CommonUtil.getDefaultParameters(getApplicationContext());
        parmMap.put("name", name);
        parmMap.put("gender", isMale ? "M" : "F");
        parmMap.put("photo", Base64.encodeToString(bytes, Base64.DEFAULT));
        ScoresContentHandler.getInstance().requestCall("SET_USER_INFO", parmMap,
                LISTENER_KEY, REQUEST_TAG_SET_USER_INFO);
    }
}
