/*
 * Shows the details of one offline challenge and lets the user share it. onCreate reads the
 * intent's "ID" extra as JSON and takes its match_id. initView then asks ScoresContentHandler for
 * FETCH_CHALLENGE_DETAILS, and the reply comes back through contentListener. That listener either
 * renders the result with showResult or shows the retry layout. showResult splits winners into
 * rows of two and other players into rows of three for OfflineDetailAdapter, or shows a waiting
 * layout when only one player has played. Share clicks build a short Firebase dynamic link once
 * and keep the invitation text in a field. The text is then sent with a generated image through an
 * ACTION_SEND intent.
 */
package co.garrivio.game.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.FontTypeface;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("SpellCheckingInspection")
public class OfflineDetailActivity extends CustomAppCompatActivity {
    /**
     * One key ties together three calls: registration in onResume, removal in onPause, and the
     * request in requestMyChallenges. The handler uses it to route the fetch response to
     * contentListener.
     */
    private static final String LISTENER_KEY = "OC_LISTENER_KEY";
    private static final String REQUEST_TAG = "OC_REQUEST_TAG";
    /**
     * appInstalledOrNot checks this package to decide whether the icon in the waiting layout stays
     * visible. shareChallengeViaIntent targets the same package as a literal.
     */
    private static final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";

    private RecyclerView recyclerView;
    private LinearLayout resultLayout, errorLayout;
    private TextView friendGroupCount;
    /**
     * initView sets this from the intent JSON, and showResult overwrites it with the server's
     * match_id. The retry button uses it to refetch, and the share path uses it as the lobby id.
     */
    String matchId;
    /**
     * Starts as the intent JSON and is replaced by the response's match_info in showResult.
     * getSharableImageUri reads creator_name from whichever object is current.
     */
    private JSONObject dataObject;
    /**
     * Null until a short link has been built. Once it is set, share clicks reuse it and skip link
     * creation.
     */
    private String invitation;
    /**
     * True whenever the intent JSON has a "home" key, whatever its value.
     */
    private boolean goBackToHome = false;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_detail_layout);
        try {
            // A JSONException leaves dataObject null. initView then fails to read match_id,
            // catches it, and sends no request.
            dataObject = new JSONObject(getIntent().getStringExtra("ID"));
            goBackToHome = dataObject.has("home");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSound.getInstance().setShouldPause(true);
        // Registered on every resume because onPause removes it by the same key.
        ScoresContentHandler.getInstance().addResponseListener(contentListener, LISTENER_KEY);
    }



    @Override
    public void onBackPressed() {
        GameSound.getInstance().setShouldPause(false);
        // With the home flag set, back opens HomeActivity and finishes this screen instead of
        // popping the back stack.
        if (goBackToHome) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScoresContentHandler.getInstance().removeResponseListener(LISTENER_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("ConstantConditions")
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        friendGroupCount = (TextView) findViewById(R.id.friend_group_count);
        errorLayout = (LinearLayout) findViewById(R.id.something_went_wrong);
        resultLayout = (LinearLayout) findViewById(R.id.result_layout);
        // Any failure to read match_id, including a null dataObject, skips the fetch entirely.
        try {
            matchId = dataObject.getString("match_id");
            requestMyChallenges(matchId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.share).setOnClickListener(clickListener);
        findViewById(R.id.back).setOnClickListener(clickListener);
    }

    private void requestMyChallenges(String lobbyId) {
        // Both layouts stay hidden while loading. handleContent then decides which one appears.
        errorLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        showInDeterminateProgress("Please wait...");
        HashMap<String, String> eventParam = CommonUtil.getDefaultParameters(getApplicationContext());
        // unique_key carries the match id on top of the default parameters.
        eventParam.put("unique_key", lobbyId);

        ScoresContentHandler.getInstance().requestCall("FETCH_CHALLENGE_DETAILS", eventParam, LISTENER_KEY, REQUEST_TAG);
    }

    private void showErrorLayout() {
        resultLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // The retry listener is attached every time the error layout is shown. Setting it again
        // just replaces the same listener.
        errorLayout.findViewById(R.id.retry).setOnClickListener(clickListener);

    }

    private void showResult(JSONObject jsonObject) {
        try {
            dataObject = jsonObject.getJSONObject("match_info");
            //show creation time and time left
            long createTime = (dataObject.getLong("created_at") * 1000);
            // Time left runs out 24 hours after creation and is clamped at zero. For example,
            // 5,400,000 ms left gives hrs 1 and min 30, shown as "1 Hr 30 min left".
            long timeRemaining = Math.max(0, (createTime + 86400000) - System.currentTimeMillis());// 86400000 milliseconds in 24 hour
            int min = (int) (timeRemaining / (1000 * 60) % 60);
            // Hours are not wrapped, so this can reach 24 while minutes wrap at 60.
            int hrs = (int) (timeRemaining / (1000 * 60 * 60));
            String timeRemaining_str;
            timeRemaining_str = hrs + " Hr " + min + " min left";
            String timeStamp = CommonUtil.getLobbyCreationTime(createTime);
            String remainingTimeText = "Created at " + timeStamp + ", " + timeRemaining_str;
            friendGroupCount.setText(remainingTimeText);
            // Only the first space-separated word is kept, so a name "A B" becomes "A's
            // challenge". A name with no space is used whole.
            String creatorName = dataObject.getString("creator_name").contains(" ") ? dataObject.getString("creator_name").substring(0, dataObject.getString("creator_name").indexOf(" ")) + "'s challenge" : dataObject.getString("creator_name") + "'s challenge";
            matchId = dataObject.getString("match_id");
            // Match ids that begin with the stored userjid belong to the current user, who sees
            // "Your Challenge" instead.
            String showName = matchId.startsWith(TinyDB.getInstance(getApplicationContext()).getString("userjid")) ? "Your Challenge" : creatorName;
            ((TextView) findViewById(R.id.name)).setText(showName);
            JSONArray winnersObject = jsonObject.getJSONArray("winners");
            JSONArray playerObject = jsonObject.getJSONArray("players");
            // More than one player means the challenge has been answered, so the ranked lists are
            // shown. Otherwise the screen waits for a challenger.
            if (dataObject.getInt("total_players") > 1) {
                //show full result
                errorLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                JSONArray winnerVector = createPlayerSets(winnersObject, 2);
                // Winners are grouped in twos and other players in threes, which matches the two
                // and three slots of the adapter's row layouts.
                JSONArray playerVector = playerObject.length() > 0 ? createPlayerSets(playerObject, 3) : new JSONArray();
                recyclerView.setAdapter(new OfflineDetailAdapter(OfflineDetailActivity.this, winnerVector, playerVector));
                LinearLayout bottomContent = (LinearLayout) findViewById(R.id.bottom_content);
                bottomContent.setVisibility(View.VISIBLE);
                TextView shareChallenge = (TextView) bottomContent.findViewById(R.id.share_challenge);
                TextView shareSuccess = (TextView) bottomContent.findViewById(R.id.share_success);
                shareChallenge.setOnClickListener(clickListener);
                shareSuccess.setOnClickListener(clickListener);
            } else {
                //show waiting for challengee
                recyclerView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                // Waiting state: the list is hidden and the invite button starts the same share
                // flow as the other share buttons.
                LinearLayout waitLayout = (LinearLayout) findViewById(R.id.wait_layout);
                waitLayout.setVisibility(View.VISIBLE);
                waitLayout.findViewById(R.id.invite_frnds_cr).setOnClickListener(clickListener);
                boolean isWhatsappInstalled = appInstalledOrNot(WHATSAPP_PACKAGE_NAME);
                if (!isWhatsappInstalled)
                    findViewById(R.id.whatsapp_img1).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean appInstalledOrNot(String uri) {
        // getPackageInfo throws NameNotFoundException for an unknown package, which is turned into
        // false.
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Chunks a flat array into rows of at most maxCount. For example, five players with maxCount 2
     * become [[p1,p2],[p3,p4],[p5]]. An empty input gives an empty result.
     */
    private JSONArray createPlayerSets(JSONArray array, int maxCount) throws JSONException {
        JSONArray vector = new JSONArray();
        JSONArray playerSet = new JSONArray();
        int curSetCount = 0;
        for (int i = 0; i < array.length(); i++) {
            curSetCount++;
            playerSet.put(array.getJSONObject(i));

            if (curSetCount % maxCount == 0) {
                vector.put(playerSet);
                playerSet = new JSONArray();
            } else if (curSetCount == array.length()) {
                vector.put(playerSet);
            }
        }
        return vector;
    }

    private final ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String tag, String response, int statusCode) {
            // The HTTP status and the "status" field in the body must both be 200 before the
            // result is shown.
            if (statusCode == 200) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.getInt("status") == 200) {
                        showResult(jsonResponse);
                    } else {
                        showErrorLayout();
                    }
                } catch (Exception e) {
                    // A parse failure shows neither the result nor the error layout.
                    e.printStackTrace();
                }
            } else {
                showErrorLayout();
            }
            // Runs on every path, because the catch above does not rethrow.
            dismissInDeterminateProgress();
        }
    };

    private void showInDeterminateProgress(String content) {
        if (getWindow() != null) {
            // This ProgressBar is never shown. It only supplies its indeterminate drawable, tinted
            // with the theme blue, for the dialog.
            ProgressBar progressBar = new ProgressBar(OfflineDetailActivity.this);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_theme_blue),
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            // Each call stores the new dialog, so dismissInDeterminateProgress closes the most
            // recent one.
            progressDialog = ProgressDialog.show(OfflineDetailActivity.this, "", content, true);
            progressDialog.setIndeterminateDrawable(progressBar.getIndeterminateDrawable());
        }
    }

    private void dismissInDeterminateProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void shareOfflineChallenge(String lobbyId) {
        JSONObject json = new JSONObject();
        try {
            // The jid is the part of the lobby id before the first underscore, so "abc_123" gives
            // "abc". An id without an underscore throws before the dialog opens, and the catch
            // ends the share.
            String jid = lobbyId.substring(0, lobbyId.indexOf("_"));
            showInDeterminateProgress("Please wait...");
            long l_time = System.currentTimeMillis() / 1000;
            final String metaData = TournamentHandler.getMultiPlayerMatches(getApplicationContext()).get(0);
            String userName = TinyDB.getInstance(getApplicationContext()).getString("name");
            json.put("g_key", lobbyId);
            json.put("g_owner", userName);
            json.put("g_jid", jid);
            json.put("g_metadata", metaData);
            json.put("g_quiz_type", TournamentHandler.getSelectedQuizType(getApplicationContext()));
            // This field holds the current time in seconds.
            json.put("g_exp_time", l_time);
            json.put("android_app_type", "Garrivio");
            json.put("utm_source", "organic");
            json.put("utm_term", TinyDB.getInstance(getApplicationContext()).getString("refferal_code_key"));
            json.put("utm_medium", "ghost_match");
            // The JSON is URL-encoded so it can sit in the query of the deep link. That deep link
            // is itself the "link" parameter of the long dynamic link.
            String encodedString = URLEncoder.encode(json.toString(), "UTF-8");
            String sharableLink = "https://YOUR_DYNAMIC_LINK_DOMAIN.app.goo.gl/?link=https://" + getResources().getString(R.string.sportsunity_co) + "/ghost_match/?" + encodedString;
            Log.d("max", "http://" + getResources().getString(R.string.sportsunity_co) + "/ghost_match/?" + encodedString);
            FirebaseDynamicLinks.getInstance()
                    .createDynamicLink()
                    .setLongLink(Uri.parse(sharableLink))
                    .buildShortDynamicLink()
                    .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                            if (task.isSuccessful()) {
                                Uri shortLink = task.getResult().getShortLink();
                                // The result is stored in invitation, so later share clicks go
                                // straight to shareChallengeViaIntent.
                                invitation = "Can you beat my score on the Garrivio Quiz Challenge?\r\n" + shortLink;
                                shareChallengeViaIntent();
                            } else
                                Toast.makeText(getApplicationContext(), "Something went wrong! Try again", Toast.LENGTH_LONG).show();
                            // Dismissed after both success and failure so the dialog never stays
                            // up.
                            dismissInDeterminateProgress();
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareChallengeViaIntent() {
        // The first attempt targets one package and attaches the generated image alongside the
        // invitation text.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setPackage("com.whatsapp");
        shareIntent.putExtra(Intent.EXTRA_TEXT, invitation);
        Uri uri = getSharableImageUri(OfflineDetailActivity.this);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        // The receiving app needs read permission on the FileProvider URI to open the image.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // If the targeted app cannot be started, a text-only chooser without the image is used
            // instead.
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, invitation);
            startActivity(Intent.createChooser(share, "Share using..."));
        }
    }

    /**
     * Draws the creator's name and a message onto the bundled share image, saves it as a JPEG in
     * the cache, and returns a FileProvider URI. It returns null when writing fails.
     */
    private Uri getSharableImageUri(Context inContext) {

        boolean success = true;
        Uri uri = null;
        Bitmap inImage = null;
        try {
            Bitmap mainImage = BitmapFactory.decodeResource(inContext.getResources(), R.drawable.whatsapp);
            int W = mainImage.getWidth();
            int H = mainImage.getHeight();
            TextPaint myTextPaint = new TextPaint();
            myTextPaint.setColor(Color.WHITE);
            myTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.thumb_text_size));
            myTextPaint.setTypeface(FontTypeface.getInstance(getApplicationContext()).getRobotoCondensedBold());
            myTextPaint.setTextAlign(Paint.Align.CENTER);

            inImage = Bitmap.createBitmap(mainImage);
            // Canvas needs a mutable bitmap, so the copy is made with mutable set to true.
            inImage = inImage.copy(inImage.getConfig(), true);

            Canvas canvas = new Canvas(inImage);
            canvas.drawBitmap(mainImage, new Matrix(), null);
            Matrix m = new Matrix();
            m.postScale(1.5f, 1.5f);
            Rect textBounds = new Rect();
            // If creator_name is missing, the catch below is reached after the copy, so the image
            // is saved without text.
            String creatorName = dataObject.getString("creator_name");
            myTextPaint.getTextBounds(creatorName, 0, creatorName.length(), textBounds);
            // The text is centred at W/2 because of Align.CENTER. The baseline is 10% of the
            // height plus 1.5 text sizes plus 100 px; with H 1000 and size 40 that is 100 + 60 +
            // 100 = 260.
            canvas.drawText(creatorName, (W / 2), ((int) (H * .1)) + (int) (getResources().getDimensionPixelSize(R.dimen.thumb_text_size) * 1.5) + 100, myTextPaint);

            Rect messageBounds = new Rect();
            String message = "\nhas challenged you on " + getString(R.string.app_name);
            myTextPaint.getTextBounds(message, 0, message.length(), messageBounds);
            // The message baseline sits three text sizes down instead of 1.5, which gives 320 for
            // the same H 1000 and size 40.
            canvas.drawText(message, (W / 2), ((int) (H * .1)) + getResources().getDimensionPixelSize(R.dimen.thumb_text_size) * 3 + 100, myTextPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same cache file, shot/image.jpg, is overwritten on each share.
        File path = new File(inContext.getCacheDir(), "shot");
        if (!path.exists()) {
            path.mkdir();
        }
        File file = new File(path, "image.jpg");
        try {
            if (!file.exists())
                file.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file);
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            ostream.close();
            // The authority is the package name plus ".fileprovider", and it must match a provider
            // declared for the app.
            uri = FileProvider.getUriForFile(inContext, inContext.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        // Any write failure, including a null bitmap when decoding failed, yields a null URI.
        return success ? uri : null;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.retry:
                    requestMyChallenges(matchId);
                    break;
                case R.id.share_challenge:
                // Three buttons share one path. It logs an invite event, then reuses the cached
                // invitation or builds a new link.
                case R.id.share:
                case R.id.invite_frnds_cr:
                    HashMap<String, Object> mMap = new HashMap<>();
                    mMap.put("called_from", "ghost_detail_page");
                    mMap.put("mode", "ghost_challenge");
                    FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "invite_friends", mMap);
                    if (!TextUtils.isEmpty(invitation))
                        shareChallengeViaIntent();
                    else
                        shareOfflineChallenge(matchId);
                    break;
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.share_success:
                    try {
                        // The app name is joined directly before the fixed text with no separator.
                        String subject = getResources().getString(R.string.app_name) + "Garrivio Quiz Challenge";
                        String imageUrl = "https://s3.amazonaws.com/sharing.images/garrivio_match_won.png";
                        String description = "Check out the Garrivio Challenge result!";
                        String title = "Check out the Garrivio Challenge result!";
                        handleClickOn_ShareScreenshot(findViewById(R.id.root_layout), imageUrl, subject, description, title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Logs a share event and an app-events entry before handing the root layout and link details
     * to CommonUtil's share dialog.
     */
    private void handleClickOn_ShareScreenshot(View root_layout, String imageUrl, String subject, String description, String title) {
        HashMap<String, Object> mMap = new HashMap<>();
        mMap.put("called_from", "post_match_modal");
        FirebaseUtil.cleverTapPushEventswithProperties(this, "share", mMap);

        final AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("fb_share_modal");
        CommonUtil.displayShareDialogue(this, root_layout, imageUrl, subject, description, title);
    }
}
