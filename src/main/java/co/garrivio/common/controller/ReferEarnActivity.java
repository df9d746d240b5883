/*
 * Runs the referral screen. On creation it fills the views from stored values and asks the server
 * for the user's referral progress, then lets the user share an invite or redeem someone else's
 * code. Both server calls go through ScoresContentHandler under one listener key, and the single
 * contentListener routes each reply by its tag. A referrer-data reply fills the progress bar and
 * stores the invite URL. A code-submission reply opens a reward dialog or shows the server's error
 * text. The listener is added in onResume and removed in onPause, and one shared progressDialog
 * field covers the requests.
 */
package co.garrivio.common.controller;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.garrivio.R;
import co.garrivio.common.model.FontTypeface;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.InviteFriendsMetadataHandler;
import co.garrivio.game.view.GameLifeUtil;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferEarnActivity extends CustomAppCompatActivity {
    private EditText editText;
    /**
     * Key under which contentListener is registered and removed; both requests pass this same key
     * so that their replies reach this listener.
     */
    private static final String REFER_LISTENER_KEY = "refer_listener_key";
    /**
     * Tags sent with each request and handed back as listenerKey in handleContent, which branches
     * on them: one for redeeming a code, the other for loading referral progress.
     */
    private static final String REFER_REQUEST_TAG = "refer_request_tag";
    private static final String REFERRER_DATA_LISTENER_TAG = "referrer_data_listener_tag";
    private TextView error, codeText;
    private LinearLayout errorLayout;
    private FrameLayout rootLayout;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    /**
     * Runs the delayed label placement in updateSeekBar; onDestroy clears its queue so that the
     * runnable does not touch views after the activity is gone.
     */
    private final Handler handler = new Handler();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClickEvent(v);
        }
    };

    /**
     * Each reply first dismisses the progress dialog. A non-200 HTTP status shows a toast for a
     * code submission or the retry layout for referrer data. A 200 reply is parsed as JSON and
     * routed by tag, and a JSONException is only printed, so the screen keeps whatever state it
     * had.
     */
    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String listenerKey, String jsonBlob, int statusCode) {
            dismissInDeterminateProgress();
            if (statusCode == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonBlob);
                    if (listenerKey.equals(REFER_REQUEST_TAG)) {
                        String errorText = null;
                        boolean success = false;
                        // The body carries its own status, and only 200 there counts as success;
                        // any other value puts the server's "info" text under the input.
                        if (jsonObject.getInt("status") == 200) {
                            boolean rewarded = jsonObject.getBoolean("rewarded");
                            displayRewardDialogToUser(rewarded);
                            success = true;
                            HashMap<String, Object> clevertapPayload = new HashMap<>();
                            clevertapPayload.put("called_from", "referral_page");
                            clevertapPayload.put("mode", "coins_referral");
                            FirebaseUtil.cleverTapPushEventswithProperties(ReferEarnActivity.this, "referral_detection", clevertapPayload);
                            // isNull guards against a JSON null, which org.json's getString would
                            // turn into the string "null" before it was stored.
                            if (!jsonObject.isNull("referred_by")) {
                                String referredBy = jsonObject.getString("referred_by");
                                TinyDB.getInstance(getApplicationContext()).putString("referred_by", referredBy);
                                CommonUtil.log("referrer", "referred by " + referredBy);
                            }
                        } else {
                            errorText = jsonObject.getString("info");
                        }
                        updateUI(success, errorText);
                    } else if (listenerKey.equals(REFERRER_DATA_LISTENER_TAG)) {
                        // On success the hidden content becomes visible, and the invite URL is
                        // saved so that shareOnWhatsapp can append it to the share text.
                        if (jsonObject.getInt("status") == 200) {
                            rootLayout.setVisibility(View.VISIBLE);
                            TinyDB.getInstance(getApplicationContext()).putString("garrivio_invite_url", jsonObject.getString("referral_url"));
                            int maxUnit = jsonObject.getInt("maximum_reward");
                            int totalRew = jsonObject.getInt("total_rewarded");
                            updateSeekBar(maxUnit, totalRew);
                        } else {
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else {
                // HTTP failure: a code submission only gets a toast, while referrer data shows the
                // retry layout, because the content stays hidden.
                if (listenerKey.equals(REFER_REQUEST_TAG))
                    dismissDialog();
                else if (listenerKey.equals(REFERRER_DATA_LISTENER_TAG))
                    errorLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Shows rewards earned out of the maximum on the display-only bar, both as rupee amounts
     * padded to two digits, so 5 becomes ₹05. Reaching the maximum hides the coin row and the max
     * label and changes the heading. The earned label is positioned one second later, under a
     * second progress dialog, because that step reads measured widths.
     */
    private void updateSeekBar(int maxUnit, int totalRew) {
        showInDeterminateProgress("Please wait...");
        progressBar.setMax(maxUnit);
        progressBar.setProgress(totalRew);
        TextView max = (TextView) findViewById(R.id.max_text);
        max.setText("₹" +String.format("%02d",maxUnit));
        TextView min = (TextView) findViewById(R.id.min_text);
        // With nothing earned, the minimum label is hidden.
        if(progressBar.getProgress() == 0)
            min.setVisibility(View.GONE);
        if (maxUnit == totalRew) {
            LinearLayout coinLayout = (LinearLayout) findViewById(R.id.coin_layout);
            coinLayout.setVisibility(View.GONE);
            TextView textView = (TextView) findViewById(R.id.refer_earn_text);
            textView.setText("REFER A FRIEND");
            max.setVisibility(View.GONE);
        }
        TextView textView = (TextView) findViewById(R.id.seek_text);
        textView.setText("₹" +String.format("%02d",progressBar.getProgress()) + "\nEARNED SO FAR");
        textView.setVisibility(View.VISIBLE);
        // Usable track width is the measured width minus both paddings. The label is moved to
        // progress/max of that width, less half its own width, so that it centers over the fill
        // point.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int progressLeft = progressBar.getPaddingLeft();
                int progressRight = progressBar.getPaddingRight();
                int seek_start = progressBar.getMeasuredWidth() - progressLeft - progressRight;
                // Example: width 600 with 20 padding on each side gives 560; progress 25 of 100
                // gives 140; an 80-wide label is shifted by 140 - 40 = 100.
                float max_ = (float) progressBar.getProgress() / (float) progressBar.getMax() * seek_start;
                Log.d("max","X= "+max_);
                float joinButtonHeight = textView.getWidth()/2;
                textView.setTranslationX(max_-joinButtonHeight);
                // Closes the dialog opened at the top of updateSeekBar, since handleContent had
                // already dismissed the earlier one.
                dismissInDeterminateProgress();
            }
        }, 1000);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer_earn_layout);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the shared sound's pause flag while this screen is open; onBackPressed clears it
        // again.
        GameSound.getInstance().setShouldPause(true);
        // Registration has to be in place before a reply arrives; initView sends the first request
        // during onCreate, before this runs.
        ScoresContentHandler.getInstance().addResponseListener(contentListener, REFER_LISTENER_KEY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScoresContentHandler.getInstance().removeResponseListener(REFER_LISTENER_KEY);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending label runnable and closes any open dialog so that neither outlives the
        // window.
        handler.removeCallbacksAndMessages(null);
        dismissInDeterminateProgress();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        GameSound.getInstance().setShouldPause(false);
        super.onBackPressed();
    }

    /**
     * Wires every clickable view to one listener and fills the user's own code and reward units
     * from storage. It ends by requesting referrer data, which needs rootLayout and errorLayout to
     * have been found above.
     */
    private void initView() {
        ((LinearLayout) findViewById(R.id.fb)).setOnClickListener(clickListener);
        ((LinearLayout) findViewById(R.id.whatsapp)).setOnClickListener(clickListener);
        ((ImageView) findViewById(R.id.close)).setOnClickListener(clickListener);
        ((LinearLayout) findViewById(R.id.others)).setOnClickListener(clickListener);
        rootLayout = (FrameLayout) findViewById(R.id.root);
        errorLayout = (LinearLayout) findViewById(R.id.data_error);
        error = (TextView) findViewById(R.id.error_text);
        error.setAllCaps(true);
        error.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.retry)).setOnClickListener(clickListener);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The bar only displays progress, so it is disabled.
        progressBar.setEnabled(false);
        ((ImageView) findViewById(R.id.done)).setOnClickListener(clickListener);
        codeText = (TextView) findViewById(R.id.code_text);
        String referralCode = TinyDB.getInstance(getApplicationContext()).getString("refferal_code_key");
        codeText.setText(referralCode);
        TextView coinCount = (TextView) findViewById(R.id.coin_count);
        coinCount.setText("₹"+ String.valueOf(InviteFriendsMetadataHandler.getUnits(getApplicationContext())));
        editText = (EditText) findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Typing anything hides the error again; INVISIBLE keeps the space it takes in the
            // layout.
            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().length() > 0){
                    findViewById(R.id.error_text).setVisibility(View.INVISIBLE);
                }
            }
        });
        requestForReferralData();
    }

    /**
     * Dispatches by view id. Every share option logs an analytics event first, and retry repeats
     * the referrer-data request.
     */
    private void handleClickEvent(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.done:
                submitCode();
                break;
            case R.id.fb:
                logReferralClevertap();
                CommonUtil.shareOnFb(ReferEarnActivity.this);
                break;
            case R.id.others:
                logReferralClevertap();
                CommonUtil.shareOnOthers(ReferEarnActivity.this);
                break;
            case R.id.retry:
                requestForReferralData();
                break;
            case R.id.whatsapp:
                // The dialog is shown and dismissed around a call that builds and writes the share
                // image synchronously on this thread.
                showInDeterminateProgress("Please wait...");
                logReferralClevertap();
                shareOnWhatsapp(ReferEarnActivity.this);
                dismissInDeterminateProgress();
                break;
        }
    }

    /**
     * Checks input before sending. Empty input shows the error view with its current text. The
     * user's own stored code shows own_code_error. Anything else is submitted behind an "Applying
     * code..." dialog.
     */
    private void submitCode() {
        editText = (EditText) findViewById(R.id.editText);
        String enteredCode = editText.getText().toString();
        if (TextUtils.isEmpty(enteredCode)) {
            TextView error = (TextView) findViewById(R.id.error_text);
            error.setVisibility(View.VISIBLE);
        } else if (enteredCode.equals(TinyDB.getInstance(getApplicationContext()).getString("refferal_code_key"))) {
            error.setVisibility(View.VISIBLE);
            error.setText(R.string.own_code_error);
        } else {
            showInDeterminateProgress("Applying code...");
            submitCall(enteredCode);
        }
    }

    private void logReferralClevertap() {
        HashMap<String, Object> clevertapPayload = new HashMap<>();
        clevertapPayload.put("called_from", "referral_page");
        FirebaseUtil.cleverTapPushEventswithProperties(this, "share_referral_code", clevertapPayload);
    }

    /**
     * Hides any earlier error and sends the code under REFER_REQUEST_TAG, so the reply lands in
     * the redeem branch of handleContent.
     */
    private void submitCall(String enteredCode) {
        error.setVisibility(View.GONE);
        CommonUtil.log("max", "submitting call is " + enteredCode);
        HashMap<String, String> query = submitJSON(enteredCode);
        ScoresContentHandler.getInstance().requestCall("SUBMIT_REDEEM_CODE", query, REFER_LISTENER_KEY, REFER_REQUEST_TAG);
    }

    /**
     * Builds the redeem query from the stored user id and password, the build string, the device
     * id and the entered code.
     */
    private HashMap<String, String> submitJSON(String enteredCode) {
        HashMap<String, String> query = new HashMap<>();
        TinyDB tinyDB = TinyDB.getInstance(getApplicationContext());
        query.put("username", tinyDB.getString("userjid"));
        query.put("password", tinyDB.getString("password"));
        query.put("apk_version", CommonUtil.getBuildConfig());
        query.put("udid", CommonUtil.getDeviceId(getApplicationContext()));
        query.put("referral_code", enteredCode);
        return query;
    }

    /**
     * Only failure changes the screen here; on success handleContent has already opened the reward
     * dialog.
     */
    public void updateUI(boolean success, String errorText) {
        dismissInDeterminateProgress();
        if (!success) {
            onUnSuccesfulAvail(errorText);
        }
    }

    /**
     * Shows the server's text in the error view, which initView set to all caps.
     */
    public void onUnSuccesfulAvail(String info) {
        error.setVisibility(View.VISIBLE);
        error.setText(info);
    }

    /**
     * Shows a toast chosen by connectivity: a retry message when online, a no-internet message
     * otherwise.
     */
    public void dismissDialog() {
        if (CommonUtil.isInternetConnectionAvailable(getApplicationContext()))
            Toast.makeText(getApplicationContext(), R.string.oops_try_again, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getApplicationContext(), R.string.common_message_internet_not_available, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears and unfocuses the input, then builds the claim dialog with the configured reward
     * units. When not rewarded, the title and subtitle say that the referrer reached the limit.
     * The OK button only dismisses the dialog.
     */
    private void displayRewardDialogToUser(boolean rewarded) throws JSONException {
        editText.setText("");
        editText.clearFocus();
        final Dialog dialog = GameLifeUtil.claimDialogForNowOrLater(ReferEarnActivity.this, InviteFriendsMetadataHandler.getUnits(getApplicationContext()));
        if (!rewarded) {
            ((TextView) dialog.findViewById(R.id.game_dialog_title)).setText("Whoops");
            ((TextView) dialog.findViewById(R.id.game_dialog_subtitle)).setText("This user has already earned\nupto maximum limit of coins");
        }
        TextView okBtn = (TextView) dialog.findViewById(R.id.game_dialog_positive);
        okBtn.setText("OKAY");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Request for status of referral for the user
     */

    private void requestForReferralData() {
        // Hides both the content and the retry layouts and shows progress until the reply reveals
        // one of them.
        String referralCode = TinyDB.getInstance(getApplicationContext()).getString("refferal_code_key");
        errorLayout.setVisibility(View.GONE);
        rootLayout.setVisibility(View.GONE);
        showInDeterminateProgress("Please wait...");
        HashMap<String, String> queryMap = CommonUtil.getDefaultParameters(getApplicationContext());
        queryMap.put("referral_code", referralCode);
        ScoresContentHandler.getInstance().requestCall("CALL_NAME_REFERRER_DATA", queryMap, REFER_LISTENER_KEY, REFERRER_DATA_LISTENER_TAG);
    }

    /**
     * Draws the stored user name and an invitation line onto a drawable, writes it as a JPEG to
     * cache/shot/image.jpg and returns a FileProvider URI for it. The file is overwritten on each
     * call. If writing fails, the method returns null.
     */
    private Uri getSharableImageUri(Context context) {
        Bitmap defaultBitmap = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.whatsapp);
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            Paint textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.thumb_text_size));
            textPaint.setTypeface(FontTypeface.getInstance(getApplicationContext()).getRobotoCondensedBold());
            textPaint.setTextAlign(Paint.Align.CENTER);
            defaultBitmap = Bitmap.createBitmap(bitmap);
            // Canvas needs a mutable bitmap, so the copy is made with the mutable flag set.
            defaultBitmap = defaultBitmap.copy(defaultBitmap.getConfig(), true);

            Canvas canvas = new Canvas(defaultBitmap);
            canvas.drawBitmap(bitmap, new Matrix(), null);
            Rect nameBound = new Rect();

            // inviter name
            String name = TinyDB.getInstance(getApplicationContext()).getString("name");
            textPaint.getTextBounds(name, 0, name.length(), nameBound);
            // Both lines are centered horizontally. The name sits above the vertical middle and
            // the title below it, each offset by text size / 1.5. Example: size 30 on a 400-high
            // image puts baselines at 180 and 220.
            canvas.drawText(name, bitmapWidth / 2, (int) (bitmapHeight / 2 - getResources().getDimensionPixelSize(R.dimen.thumb_text_size) / 1.5), textPaint);

            Rect appNameBound = new Rect();
            String title = "has invited you to join " + getString(R.string.app_name);
            textPaint.getTextBounds(title, 0, title.length(), appNameBound);
            canvas.drawText(title, bitmapWidth / 2, (int) (bitmapHeight / 2 + getResources().getDimensionPixelSize(R.dimen.thumb_text_size) / 1.5), textPaint);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        File cacheDir = context.getCacheDir();
        File cacheShotDir = new File(cacheDir, "shot");
        if (!cacheShotDir.exists()) {
            cacheShotDir.mkdir();
        }
        File shot = new File(cacheShotDir, "image.jpg");
        boolean failed = false;
        Uri shareableURI = null;
        FileOutputStream out = null;
        try {
            if (!shot.exists())
                shot.createNewFile();
            out = new FileOutputStream(shot);
            defaultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // The authority is the package name plus ".fileprovider"; it must match a provider
            // declared with that authority, or getUriForFile throws and null is returned.
            shareableURI = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", shot);
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
        if (!failed) {
            return shareableURI;
        }
        return null;
    }

    /**
     * Sends an image-type SEND intent limited to a single package, carrying the invite message,
     * the stored invite URL and the generated image. The intent grants read access to the image
     * URI. If no activity handles that package, a toast is shown instead.
     */
    private void shareOnWhatsapp(Context context) {
        HashMap<String, Object> clevertapPayload = new HashMap<>();
        clevertapPayload.put("action", "whatsapp_share");
        FirebaseUtil.cleverTapPushEventswithProperties(context, "invite_friends", clevertapPayload);
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        String invite_link = TinyDB.getInstance(context).getString("garrivio_invite_url");
        String shareBody = context.getString(R.string.refferal_invite_msg) + "\r\n" + invite_link;
        whatsappIntent.setType("image/*");
        whatsappIntent.setPackage("com.whatsapp");
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        whatsappIntent.putExtra(Intent.EXTRA_STREAM, getSharableImageUri(this));
        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(whatsappIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "Whatsapp is not installed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs only while the activity has a window. A throwaway ProgressBar supplies a theme-tinted
     * spinner drawable. Each call overwrites progressDialog, so dismissInDeterminateProgress
     * reaches only the latest dialog.
     */
    private void showInDeterminateProgress(String message) {
        if (getWindow() != null) {
            ProgressBar bar = new ProgressBar(this);
            bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_theme_blue), PorterDuff.Mode.MULTIPLY);
            progressDialog = ProgressDialog.show(this, "", message, true);
            progressDialog.setIndeterminateDrawable(bar.getIndeterminateDrawable());
        }
    }

    /**
     * Does nothing when no dialog was created or it is already closed.
     */
    private void dismissInDeterminateProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }
}
