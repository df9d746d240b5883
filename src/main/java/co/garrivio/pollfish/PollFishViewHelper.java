/*
 * Drives the PollFish survey offer flow through full-screen dialogs and reports the user's choice
 * as analytics events. showDialog_TakeSurvey offers the survey, and its button opens
 * showDialog_SurveyPrepare. That dialog waits five seconds and then calls takeSurvey, which logs
 * the choice and shows the PollFish panel; cancelling the offer logs a decline instead. Both
 * events use the same price buckets. showDialog_SurveyCompleted is a separate dialog that shows
 * the earned XP. All methods are static and share no state; each dialog is kept alive only by its
 * own listeners.
 */
package co.garrivio.pollfish;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.view.CustomTypefaceSpan;
import co.garrivio.util.network.FirebaseUtil;

import com.facebook.FacebookSdk;
import com.pollfish.main.PollFish;

import java.util.HashMap;

public class PollFishViewHelper {


    /**
     * price does not appear in the dialog text; it is passed on to the prepare dialog and used for
     * the analytics buckets.
     */
    public static void showDialog_TakeSurvey(Activity activity, final int price){
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pollfish_survey_dialog);

        View rootView = dialog.findViewById(android.R.id.content);

        // A tap anywhere on the content dismisses the dialog; dismiss() does not fire the cancel
        // listener, so this path logs no event.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.black_semi_transparent)));

        // Runs only when the dialog is cancelled, for example by the back key, and records a
        // decline bucketed by price.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cleverTapLog_DoNotTakeSurvey(price);
            }
        });

        TextView takeSurveyButton = (TextView) dialog.findViewById(R.id.take_survey);
        TextView boltText = (TextView) dialog.findViewById(R.id.pollfish_bolt_text);

        SpannableStringBuilder sb = new SpannableStringBuilder("to take part\n in Paytm cash\n tournaments");
        Typeface boldTypeface = Typeface.createFromAsset(activity.getAssets(), "RobotoCondensed-Bold.ttf");
        // Bolds characters 17 to 22: the word after "in " on the second line, plus its trailing
        // space. Changing the literal means moving these offsets.
        sb.setSpan(new CustomTypefaceSpan("", boldTypeface), 17, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1f);
        sb.setSpan(sizeSpan, 0, 5, 0);

        boltText.setText(sb);

        takeSurveyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prepare dialog is shown before this one is dismissed; because that is a
                // dismiss and not a cancel, no decline is logged.
                showDialog_SurveyPrepare(activity,price);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Closes on a tap on the content or on the "awsome" text; earnedXP is shown as a plain
     * integer.
     */
    public static void showDialog_SurveyCompleted(Activity activity, int earnedXP, String pollFishSurveyPrice){
        Dialog doNotTakeSurveyDialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar);
        doNotTakeSurveyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        doNotTakeSurveyDialog.setContentView(R.layout.reward_dialog);

        final View rootView = doNotTakeSurveyDialog.findViewById(android.R.id.content);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doNotTakeSurveyDialog.dismiss();
            }
        });

        doNotTakeSurveyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.black_semi_transparent)));

        TextView earnedValue = (TextView) doNotTakeSurveyDialog.findViewById(R.id.earned_value);
        earnedValue.setText(String.valueOf(earnedXP));

        TextView awsomeTextView = (TextView) doNotTakeSurveyDialog.findViewById(R.id.awsome);
        awsomeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doNotTakeSurveyDialog.dismiss();
            }
        });

        doNotTakeSurveyDialog.show();
    }

    public static void showDialog_SurveyPrepare(Activity activity, final int price){
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pollfish_preparing_survey);

        View rootView = dialog.findViewById(android.R.id.content);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.black_semi_transparent)));

        // Not cancelable, so the back key cannot close it; it ends only when the timer fires or
        // through a programmatic dismiss.
        dialog.setCancelable(false);

        dialog.show();

        // A Handler built without a looper binds to the calling thread's looper, so this method
        // needs to run on a thread that has one, such as the main thread.
        final Handler handler = new Handler();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Dismissing first triggers the dismiss listener's removeCallbacks, which has no
                // effect because this runnable is already running; the survey opens after the
                // dialog is gone.
                dialog.dismiss();
                takeSurvey(price);
            }
        };

        // If the dialog is dismissed before the 5 s elapse, the pending runnable is removed, so
        // neither the take-survey event nor the survey happens.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(runnable);
            }
        });

        // 1000*5 is a 5000 ms wait before the survey opens.
        handler.postDelayed(runnable,1000*5);

    }

    /**
     * Can be called directly, skipping both dialogs; it logs the take-survey event before
     * PollFish.show().
     */
    public static void takeSurvey(int price){
        cleverTapLog_TakeSurvey(price);
        PollFish.show();
    }


    /**
     * Buckets by price: 0 gives "zero", 9 gives "less_than_10", 10 and 14 give "10_to_15", 15
     * gives "15_to_20", 29 gives "20_to_30", and 30 or more gives "30_and_above". A negative price
     * also lands in "less_than_10". Once reached, the last condition always holds, so every int
     * sends exactly one "pollfish" event.
     */
    private static void cleverTapLog_DoNotTakeSurvey(int price){
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();

        if (price == 0){
            prodViewedAction.put("dont_take_survey", "zero");
            // The context comes from FacebookSdk rather than from an activity, so logging needs no
            // activity reference.
            FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(),"pollfish",prodViewedAction);
        }
        else if (price < 10){
            prodViewedAction.put("dont_take_survey", "less_than_10");
            FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(),"pollfish",prodViewedAction);
        }
        else if (price < 15 ){
            prodViewedAction.put("dont_take_survey", "10_to_15");
            FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(),"pollfish",prodViewedAction);
        }

        else if (price < 20 ){
            prodViewedAction.put("dont_take_survey", "15_to_20");
            FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(),"pollfish",prodViewedAction);
        }

        else if (price < 30 ){
            prodViewedAction.put("dont_take_survey", "20_to_30");
            FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(),"pollfish",prodViewedAction);
        }

        else if (price >= 30){
            prodViewedAction.put("dont_take_survey", "30_and_above");
            FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(),"pollfish",prodViewedAction);
        }
    }

    /**
     * Uses the same boundaries as the decline log, under the key "take_survey"; for example, a
     * price of 12 is sent as "10_to_15".
     */
    private static void cleverTapLog_TakeSurvey(int price){
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();

        if (price == 0){
            prodViewedAction.put("take_survey", "zero");
            FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(),"pollfish",prodViewedAction);
        }
        else if (price < 10){
            prodViewedAction.put("take_survey", "less_than_10");
            FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(),"pollfish",prodViewedAction);
        }
        else if (price < 15 ){
            prodViewedAction.put("take_survey", "10_to_15");
            FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(),"pollfish",prodViewedAction);
        }

        else if (price < 20 ){
            prodViewedAction.put("take_survey", "15_to_20");
            FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(),"pollfish",prodViewedAction);
        }

        else if (price < 30 ){
            prodViewedAction.put("take_survey", "20_to_30");
            FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(),"pollfish",prodViewedAction);
        }

        else if (price >= 30){
            prodViewedAction.put("take_survey", "30_and_above");
            FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(),"pollfish",prodViewedAction);
        }
    }

}
