/*
 * Builds a slide-up menu drawer over a FrameLayout and keeps it parked mostly below the screen. It
 * moves the drawer between closed and open by animation, drag or tap. The constructor inflates the
 * layout and sets the parked offset from the screen height times a ratio, which depends on whether
 * a ticker is shown. It wires every menu row to one click listener that routes by view id to
 * screen launches, analytics events, a feedback email or an update check. Two flags track
 * position: isOpened changes as soon as an open or close starts, while currentState changes only
 * when the animation ends or a drag snaps. Other screens call the public setters to refresh the
 * balance, counts and indicator dots.
 */
package co.garrivio.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.garrivio.R;
import co.garrivio.common.controller.About;
import co.garrivio.common.controller.ContributeQuestion;
import co.garrivio.common.controller.ReferEarnActivity;
import co.garrivio.common.controller.RefundActivity;
import co.garrivio.common.controller.SettingsActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.controller.GameRecordActivity;
import co.garrivio.game.controller.GameRequestActivity;
import co.garrivio.game.controller.HomeActivity;
import co.garrivio.game.controller.UserProfileActivity;
import co.garrivio.game.controller.YourAccountActivity;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.InviteFriendsMetadataHandler;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.messages.controller.fragment.MessagesActivity;
import co.garrivio.updater.AppVerUpdater;
import co.garrivio.updater.Callback;
import co.garrivio.updater.UpdateErrors;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class DrawerMenuHelper {
    /**
     * Values for currentState, which the touch listener reads. It is set only when an animation
     * ends or a drag snaps, so during the 500 ms animation it still holds the old value.
     */
    private static final int STATE_OPENED = 1;
    private static final int STATE_CLOSED = 0;
    /**
     * Parked offset as a share of screen height. With the ticker the drawer sits 78% down instead
     * of 84%, so more of it shows; for example, height 2000 gives 1560 px instead of 1680.
     */
    private final float translateRatioWithTicker = 0.78f;
    private final float translateRatioWithoutTicker = 0.84f;
    /**
     * Current ratio. Every parked position, touch threshold and opening start point below is
     * multiplied by it.
     */
    private float translateRatio = 0.84f;
    private int currentState = STATE_CLOSED;
    /**
     * Screen height in pixels, assigned only in the constructor.
     */
    private int height;
    private View drawerView;
    private Context context;
    /**
     * Handed to the update checker so it can show its dialog.
     */
    private FragmentManager manager;

    public DrawerMenuHelper(Activity activity, FrameLayout parentView,
                            FragmentManager fm, boolean flag) {
        this.context = activity;
        manager = fm;
        drawerView = LayoutInflater.from(activity).inflate(R.layout.drawer_menu, null);
        // addView appends the drawer as the last child, so it draws on top of parentView's
        // existing content.
        parentView.addView(drawerView);
        TextView refer = drawerView.findViewById(R.id.refer_and_earn);
        //refer and earn Indecator
        refer.setText(" \u20B9" + InviteFriendsMetadataHandler.getUnits(activity));
        // The ticker flag only picks the starting ratio here; enableTickerView can change it
        // later.
        height = CommonUtil.getScreenHeight(activity);
        if (flag) {
            translateRatio = translateRatioWithTicker;
        } else {
            translateRatio = translateRatioWithoutTicker;
        }

        // Starts parked: shifted down by height times ratio, so only its top part stays on screen.
        drawerView.setTranslationY(height * translateRatio);
        initView(drawerView);
        updateBalance();
    }

    /**
     * Wires the handle and close button to both the click and the touch listener, and the menu
     * rows to the click listener only. Only the two handles can be dragged. It then fills in the
     * user's name and avatar.
     */
    private void initView(View itemView) {

        FrameLayout handle = itemView.findViewById(R.id.menu_handle);
        handle.setOnClickListener(clickListener);
        handle.setOnTouchListener(touchListener);

        FrameLayout close = itemView.findViewById(R.id.close);
        close.setOnClickListener(clickListener);
        close.setOnTouchListener(touchListener);

        LinearLayout chat = itemView.findViewById(R.id.chats);
        LinearLayout request = itemView.findViewById(R.id.request);
        LinearLayout leaderboard = itemView.findViewById(R.id.leaderboard);
        LinearLayout winning = itemView.findViewById(R.id.winning);
        LinearLayout feedback = itemView.findViewById(R.id.feedback);
        LinearLayout submitquestion = itemView.findViewById(R.id.submit_question);
        LinearLayout refer_earn = itemView.findViewById(R.id.refer_earn);
        LinearLayout settings = itemView.findViewById(R.id.settings);
        LinearLayout rate = itemView.findViewById(R.id.rate);
        LinearLayout about = itemView.findViewById(R.id.about);
        LinearLayout profile = drawerView.findViewById(R.id.profile_layout);
        LinearLayout refund = itemView.findViewById(R.id.refund);
        chat.setOnClickListener(clickListener);
        request.setOnClickListener(clickListener);
        leaderboard.setOnClickListener(clickListener);
        winning.setOnClickListener(clickListener);
        refer_earn.setOnClickListener(clickListener);
        settings.setOnClickListener(clickListener);
        feedback.setOnClickListener(clickListener);
        rate.setOnClickListener(clickListener);
        about.setOnClickListener(clickListener);
        profile.setOnClickListener(clickListener);
        submitquestion.setOnClickListener(clickListener);
        refund.setOnClickListener(clickListener);
        setUserProfile();
    }

    public void updateBalance() {
        TextView textView = drawerView.findViewById(R.id.account_balance);
        // The parentheses combine the cash value and the energy-drink value before they are
        // appended after the rupee sign.
        textView.setText("\u20B9" + (VirtualCurrencyHandler.getRespectiveCurrency(context, "cash") + TournamentHandler.getEnergyDrink(context)));
    }

    /**
     * Changes the parked ratio. When closed, the drawer jumps at once to the new spot; when open,
     * the new ratio takes effect on the next close.
     */
    public void enableTickerView(boolean flag) {
        if (flag) {
            translateRatio = translateRatioWithTicker;
        } else {
            translateRatio = translateRatioWithoutTicker;
        }

        if (!isOpened()) {
            drawerView.setTranslationY(height * translateRatio);
        }
    }

    /**
     * Routes a click by view id. For the handle and close ids, isOpened guards against a second
     * animation, because the touch listener runs first on the same ACTION_UP and may already have
     * set isOpened.
     */
    private void handleClickEvent(View view) {
        switch (view.getId()) {
            case R.id.menu_handle:
                if (!isOpened) openDrawer();
                break;
            case R.id.close:
                if (isOpened) closeDrawer();
                break;
            case R.id.chats:
                clickEvent_Chats();
                break;
            case R.id.request:
                clickEvent_Request();
                break;
            case R.id.refer_earn:
                clickEvent_ReferEarn();
                break;
            case R.id.leaderboard:
                clickEvent_Leaderboard();
                break;
            case R.id.winning:
                clickEvent_YourAccount();
                break;
            case R.id.settings:
                // GameSound is told not to pause before starting the settings, about, chats,
                // refer, account, profile, contribute and refund screens, but not the request or
                // leaderboard screens.
                GameSound.getInstance().setShouldPause(false);
                startActivity(SettingsActivity.class);
                break;
            case R.id.about:
                GameSound.getInstance().setShouldPause(false);
                startActivity(About.class);
                break;
            case R.id.feedback:
                getEmailIntent();
                break;
            case R.id.rate:
                // The rate row runs the update check with a dialog the user can dismiss.
                checkForUpdates(true);
                break;
            case R.id.profile_layout:
                GameSound.getInstance().setShouldPause(false);
                // Opens the profile for the id stored under userjid.
                UserProfileActivity.startActivity(context, TinyDB.getInstance(context).getString("userjid"));
                break;
            case R.id.submit_question:
                GameSound.getInstance().setShouldPause(false);
                startActivity(ContributeQuestion.class);
                break;
            case R.id.refund:
                // Starting the refund screen is left to HomeActivity. This item therefore needs
                // the helper to be built with a HomeActivity; any other Activity makes the cast
                // throw ClassCastException.
                GameSound.getInstance().setShouldPause(false);
                new Intent(context, RefundActivity.class);
                ((HomeActivity) context).startRefundActivity();
                break;
        }
    }

    /**
     * Builds and runs the update checker; b sets whether its dialog can be dismissed. Each listed
     * failure shows a toast and sends a download_failed event with the error name as its reason.
     * An error type not listed sends the event with an empty map and no toast. A finished check
     * does nothing here.
     */
    public void checkForUpdates(boolean b) {

        AppVerUpdater appUpdater = new AppVerUpdater();
        appUpdater.setAlertDialogCancelable(b)

                .setUpdateJSONUrl("https://api.updates.example/app_update/")
                .setShowNotUpdated(true)
                .setViewNotes(false)
                .setFragmentManager(manager)
                .setCallback(new Callback() {

                    @Override
                    public void onFailure(UpdateErrors errorType) {
                        HashMap<String, Object> errorMap = new HashMap<>();
                        if (errorType == UpdateErrors.NETWORK_NOT_AVAILABLE) {
                            errorMap.put("reason", "NETWORK_NOT_AVAILABLE");
                            Toast.makeText(context, "No internet connection.", Toast.LENGTH_LONG).show();
                        } else if (errorType == UpdateErrors.ERROR_CHECKING_UPDATES) {
                            errorMap.put("reason", "ERROR_CHECKING_UPDATES");
                            Toast.makeText(context, "An error occurred while checking for updates.", Toast.LENGTH_LONG).show();
                        } else if (errorType == UpdateErrors.ERROR_DOWNLOADING_UPDATES) {
                            errorMap.put("reason", "ERROR_DOWNLOADING_UPDATES");
                            Toast.makeText(context, "An error occurred when downloading updates.", Toast.LENGTH_LONG).show();
                        } else if (errorType == UpdateErrors.JSON_FILE_IS_MISSING) {
                            errorMap.put("reason", "JSON_FILE_IS_MISSING");
                            Toast.makeText(context, "Json file is missing.", Toast.LENGTH_LONG).show();
                        } else if (errorType == UpdateErrors.FILE_JSON_NO_DATA) {
                            errorMap.put("reason", "FILE_JSON_NO_DATA");
                            Toast.makeText(context, "The file containing information about the updates are empty.", Toast.LENGTH_LONG).show();
                        }
                        // Sent for every failure, after the branch has filled the map.
                        FirebaseUtil.cleverTapPushEventswithProperties(context, "download_failed", errorMap);

                    }

                    @Override
                    public void onDownloadSuccess() {
                        Toast.makeText(context, "downloaded", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onUpdateChecked(boolean updated) {

                    }
                }).build((Activity) context);

    }

    /**
     * Starts the given screen with a plain explicit intent from the stored context. That context
     * is the Activity passed to the constructor, so no new-task flag is needed.
     */
    private void startActivity(Class activity) {
        Intent intent = new Intent(context, activity);
        context.startActivity(intent);
    }

    /**
     * Each sidebar handler here logs an analytics event tagged called_from sidebar_menu, then
     * starts its screen.
     */
    private void clickEvent_Chats() {
        //Sending event
        HashMap<String, Object> prop = new HashMap<>();
        prop.put("called_from", "sidebar_menu");
        FirebaseUtil.cleverTapPushEventswithProperties(context, "chat_activity", prop);
        GameSound.getInstance().setShouldPause(false);
        startActivity(MessagesActivity.class);
    }

    private void clickEvent_ReferEarn() {
        //Sending event
        HashMap<String, Object> prop = new HashMap<>();
        prop.put("called_from", "sidebar_menu");
        FirebaseUtil.cleverTapPushEventswithProperties(context, "refer_earn_activity", prop);
        GameSound.getInstance().setShouldPause(false);
        startActivity(ReferEarnActivity.class);
    }

    private void clickEvent_Request() {
        //Sending event
        HashMap<String, Object> prop = new HashMap<>();
        prop.put("called_from", "sidebar_menu");
        FirebaseUtil.cleverTapPushEventswithProperties(context, "game_request", prop);
        startActivity(GameRequestActivity.class);
    }

    private void clickEvent_Leaderboard() {
        //Sending event
        HashMap<String, Object> prop = new HashMap<>();
        prop.put("called_from", "sidebar_menu");
        FirebaseUtil.cleverTapPushEventswithProperties(context, "global_leaderboard", prop);
        startActivity(GameRecordActivity.class);
    }

    /**
     * Only starts the account screen; no event is sent.
     */
    private void clickEvent_YourAccount() {
        GameSound.getInstance().setShouldPause(false);
        startActivity(YourAccountActivity.class);
    }

    /**
     * Builds a feedback email. Recipients come from resources, and the body holds the device
     * details, the app mode and the stored referral code. A match-status file is attached when one
     * can be written. The intent is then pointed at a Gmail activity if one resolves; otherwise
     * the system chooses the app.
     */
    private void getEmailIntent() {
        //Sending event
        HashMap<String, Object> prop = new HashMap<>();
        prop.put("share_feedback", "yes");
        FirebaseUtil.cleverTapPushEventswithProperties(context, "review_app", prop);
        Resources resources = this.context.getResources();
        String emailSubject = String.format(context.getString(R.string.email_subject));

        String deviceDetails = CommonUtil.getDeviceDetails();
        String refferalCode = "\n referrer code : " + TinyDB.getInstance(context).getString("refferal_code_key");
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, resources.getStringArray(R.array.receipients)); // needs to be a String array
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        String content = "\n\n\n********************\n" + "Please do not delete below information.\n" + "It helps us identify your account details.\n" + "********************" + deviceDetails + "\n App mode : " + "GarrivioPro" + refferalCode;

        emailIntent.putExtra(Intent.EXTRA_TEXT, content);
        // The message/rfc822 type limits resolution to apps that handle email messages.
        emailIntent.setType("message/rfc822");

        // A null Uri means no attachment. The read grant is added only together with the stream,
        // so the receiving app can open the file.
        Uri uri = CommonUtil.writeMatchStatusAndGetUri(context);
        if (uri != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Prefer the Gmail client when it is installed
        final PackageManager pm = this.context.getApplicationContext().getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
        // When several activities pass the test, the last one in the list wins. With none, the
        // intent stays implicit.
        ResolveInfo best = null;
        for (final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

        // An explicit Gmail target is set only if it was among the matches, so this throws only
        // when no activity at all accepts the intent.
        try {
            context.startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this.context.getApplicationContext(), "You do not have Gmail installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The public entry starts the opening animation at height times ratio, which is the parked
     * spot, and ends at zero.
     */
    public void openDrawer() {
        openDrawer(height);
    }

    /**
     * Sets isOpened at once, while currentState waits for the animation to end. The handle hides
     * and the close button shows, so the other control takes the next tap.
     */
    private void openDrawer(int startY) {
        animateWindow(true, startY);
        ((FrameLayout) drawerView.findViewById(R.id.menu_handle)).setVisibility(View.INVISIBLE);
        ((FrameLayout) drawerView.findViewById(R.id.close)).setVisibility(View.VISIBLE);
        drawerView.setClickable(true);
        isOpened = true;
    }

    /**
     * The public entry assumes the drawer is fully open and starts the close animation at zero.
     */
    public void closeDrawer() {
        closeDrawer(0);
    }

    /**
     * startY is a raw translation, unlike openDrawer, whose start is scaled by the ratio. The dim
     * background is removed at once, before the slide begins.
     */
    public void closeDrawer(int startY) {
        animateWindow(false, startY);
        ((FrameLayout) drawerView.findViewById(R.id.menu_handle)).setVisibility(View.VISIBLE);
        ((FrameLayout) drawerView.findViewById(R.id.close)).setVisibility(View.INVISIBLE);
        drawerView.setBackgroundColor(0);
        drawerView.setClickable(false);
        isOpened = false;
    }

    public boolean isOpened() {
        return isOpened;
    }

    /**
     * Set the moment an open or close begins. Click handling and enableTickerView read this flag;
     * the touch listener reads currentState instead.
     */
    private boolean isOpened = false;

    /**
     * Animates translationY over 500 ms. Opening runs from startY times ratio down to 0, and
     * closing runs from an unscaled startY to height times ratio. For example, with height 2000
     * and ratio 0.84, opening from 1900 starts at 1596. The overshoot interpolator with tension
     * 0.5 carries slightly past the end before settling. When the animation ends, opening adds the
     * semi-transparent dim, and both directions set currentState.
     */
    private void animateWindow(final boolean opening, int startY) {

        ValueAnimator animation;
        if (opening) {
            animation = ValueAnimator.ofFloat(startY * translateRatio, 0);
        } else {
            animation = ValueAnimator.ofFloat(startY, height * translateRatio);
        }
        animation.setDuration(500);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                drawerView.setTranslationY(value);
            }
        });
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (opening) {
                    drawerView.setBackgroundColor(context.getResources().getColor(R.color.black_semi_transparent));
                    currentState = STATE_OPENED;
                } else {
                    currentState = STATE_CLOSED;
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        animation.setInterpolator(new OvershootInterpolator(0.5f));
        animation.start();
    }

    /**
     * One listener for every clickable row; it passes each click to handleClickEvent.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClickEvent(v);
        }
    };

    /**
     * Hides the shared notification dot and the update marker, and restores the label. The same
     * dot also signals counts, so this hides it even while count frames are showing.
     */
    public void resetAppUpdateIndicator() {
        toggleDrawerNotification(View.INVISIBLE);
        ((ImageView) drawerView.findViewById(R.id.update_indicator)).setVisibility(View.GONE);
        ((TextView) drawerView.findViewById(R.id.update_text)).setText("APP UPDATE");
    }

    /**
     * Shows the shared dot together with the update marker and its label.
     */
    public void updateAppUpdateIndicator() {
        toggleDrawerNotification(View.VISIBLE);
        ((ImageView) drawerView.findViewById(R.id.update_indicator)).setVisibility(View.VISIBLE);
        ((TextView) drawerView.findViewById(R.id.update_text)).setText("UPDATE YOUR APP");
    }

    /**
     * True shows the refund marker; false makes it INVISIBLE, which keeps its space in the layout.
     */
    public void updateRefundIndecator(boolean flag) {
        ImageView updateIndicator = drawerView.findViewById(R.id.refund_indicator);
        if (flag) {
            updateIndicator.setVisibility(View.VISIBLE);
        } else {
            updateIndicator.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Shows the count frame and the shared dot. The count, zero included, is shown exactly as
     * given.
     */
    public void setUnreadMessageCount(int count) {
        toggleDrawerNotification(View.VISIBLE);
        ((FrameLayout) drawerView.findViewById(R.id.chat_frame_count)).setVisibility(View.VISIBLE);
        TextView tv = drawerView.findViewById(R.id.chat_count);
        tv.setText(String.valueOf(count));
    }

    public void setPendingRequestCount(int count) {
        toggleDrawerNotification(View.VISIBLE);
        ((FrameLayout) drawerView.findViewById(R.id.request_frame_count)).setVisibility(View.VISIBLE);
        TextView tv = drawerView.findViewById(R.id.request_count);
        tv.setText(String.valueOf(count));
    }

    /**
     * Hides only this frame; the shared dot stays as it was set.
     */
    public void hideChatCountFrame() {
        ((FrameLayout) drawerView.findViewById(R.id.chat_frame_count)).setVisibility(View.GONE);
    }

    public void hideRequestCountFrame() {
        ((FrameLayout) drawerView.findViewById(R.id.request_frame_count)).setVisibility(View.GONE);
    }

    /**
     * flag must be a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void toggleDrawerNotification(int flag) {
        ImageView view = drawerView.findViewById(R.id.pending_notification);
        view.setVisibility(flag);
    }

    /**
     * Reads the stored name and image url. Glide shows the placeholder until the image loads, and
     * dontAnimate skips its transition.
     */
    public void setUserProfile() {
        CircleImageView profile = drawerView.findViewById(R.id.user_profile);
        TextView name = drawerView.findViewById(R.id.user_name);
        name.setText(TinyDB.getInstance(context).getString("name"));
        String imageUrl = TinyDB.getInstance(context).getString("image_url");

        Glide.with(context).load(Uri.parse(imageUrl)).dontAnimate().placeholder(R.drawable.ic_user).into(profile);
    }

    /**
     * Handles drag and release for the handle and close button. While the drawer is closed, the
     * raw Y is scaled by the ratio, so a drag over the full screen maps into the parked range.
     * Returning false lets the view's own click handling run after this.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int Y = (int) motionEvent.getRawY();
            // While closed, scale the touch position into the drawer's translation range
            if (currentState == STATE_CLOSED) {
                Y = (int) (Y * translateRatio);
            }
            // ACTION_MASK drops the pointer-index bits so only the action itself is compared.
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    // A release above the threshold animates. From closed it opens starting at the
                    // raw Y; from open it closes starting at Y. For example, with height 2000 and
                    // ratio 0.84, a closed release at raw 1900 gives Y 1596, which is below 1680,
                    // so it opens.
                    if (Y < (height * translateRatio)) {
                        if (currentState == STATE_CLOSED) {
                            openDrawer((int) motionEvent.getRawY());
                        } else if (currentState == STATE_OPENED) {
                            closeDrawer(Y);
                        }
                    } else {
                        // A release at or past the threshold snaps without animation. A closed
                        // drawer jumps fully open, and an open one jumps to its parked spot.
                        FrameLayout menuHandle = drawerView.findViewById(R.id.menu_handle);
                        FrameLayout closeHandle = drawerView.findViewById(R.id.close);
                        if (currentState == STATE_CLOSED) {
                            // This snap path sets currentState and the translation directly,
                            // and keeps isOpened and the clickable state in step as openDrawer
                            // does.
                            drawerView.setTranslationY(0);
                            currentState = STATE_OPENED;
                            drawerView.setBackgroundColor(context.getResources().getColor(R.color.black_semi_transparent));
                            closeHandle.setVisibility(View.VISIBLE);
                            menuHandle.setVisibility(View.INVISIBLE);
                            drawerView.setClickable(true);
                            isOpened = true;

                        } else if (currentState == STATE_OPENED) {
                            drawerView.setTranslationY(height * translateRatio);
                            currentState = STATE_CLOSED;
                            closeHandle.setVisibility(View.INVISIBLE);
                            menuHandle.setVisibility(View.VISIBLE);
                            drawerView.setClickable(false);
                            isOpened = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The drawer follows the finger, with the dim cleared, only while Y stays
                    // above the parked spot; moves below it are ignored.
                    if (Y < height * translateRatio) {
                        drawerView.setBackgroundColor(0);
                        drawerView.setTranslationY(Y);
                    }
                    break;
            }
            return false;
        }
    };

}
