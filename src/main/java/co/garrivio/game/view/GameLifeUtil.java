/*
 * Static helpers that build the game's life, refund and info dialogs and run view animations, with
 * no shared state between calls. Each dialog method gets its Dialog from
 * FriendsTournamentDialogs.showAlertDialog with a layout, then fills in its texts and click
 * handlers; several return the Dialog so the caller keeps control of it. Many life messages pad
 * their text with spaces and lay an ImageSpan life icon over fixed character positions, sized to
 * one line of the description. The animation helpers wrap view Animations and ValueAnimators, and
 * some dialogs schedule them through Handler delays, so callers need a thread with a Looper,
 * normally the main thread.
 */
package co.garrivio.game.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.model.FontTypeface;
import co.garrivio.common.view.CustomTypefaceSpan;
import co.garrivio.game.controller.HomeActivity;
import co.garrivio.game.controller.MyBounceInterpolator;
import co.garrivio.game.model.GameSound;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Holds no fields; every member is static, so nothing carries over between calls.
 */
public class GameLifeUtil {

    //////// LIFE DIALOGS /////////////
    public static void showLifeOverDialog(final Activity context, int tournamentId){
        // Builds the out-of-lives notice on the shared sign-out layout; nothing is returned, and
        // the OKAY button is the only close action attached here.
        final Dialog dialog = FriendsTournamentDialogs.showAlertDialog(context, R.layout.sign_out_dialog);
        ((TextView)dialog.findViewById(R.id.oops_text)).setText("Uh Oh!");
        TextView description = ((TextView)dialog.findViewById(R.id.description));
        // -1 is the int form of opaque white, with all ARGB bits set, the same value as
        // Color.WHITE.
        description.setTextColor(-1);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        String text = new String("YOUR LIVES     ARE OVER. YOU WILL BE GIVEN MORE LIVES TOMORROW.");

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        Drawable lifeIcon = context.getResources().getDrawable(R.drawable.ic_life);
        // Multiplying by 1 leaves the height unchanged; the square icon is one line tall so it
        // sits in the text like a glyph.
        int textSize = (int) ((description.getLineHeight()) * 1);
        lifeIcon.setBounds(0, 0, textSize, textSize);
        ImageSpan imageSpan = new ImageSpan(lifeIcon,ImageSpan.ALIGN_BOTTOM);
        // "LIVES" ends at index 9 and five spaces fill 10–14, so the span 12–14 draws the icon
        // over the spaces at 12 and 13; editing the sentence moves these positions.
        ssb.setSpan(imageSpan, 12, 14, 0);

        description.setText(ssb);
        TextView signOut = ((TextView)dialog.findViewById(R.id.sign_out));
        signOut.setText(context.getString(R.string.okay));
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    public static void showAboutLifeDialog(final Activity context){
        // The refer_earn_life button is the only close action attached here.
        final Dialog dialog = FriendsTournamentDialogs.showAlertDialog(context, R.layout.about_life_dialog);

        ImageView life = ((ImageView)dialog.findViewById(R.id.life));

        TextView refer_earn_life = ((TextView)dialog.findViewById(R.id.refer_earn_life));
        refer_earn_life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the "universal_button" sound through the GameSound singleton before
                // closing.
                GameSound.getInstance().play("universal_button", false);
                dialog.dismiss();
            }
        });

        // The two delayed runs chain: at 600 ms the icon grows from 0 to full size over 300 ms; at
        // 900 ms, as that first pass ends and before its reversed repeat starts, startAnimation
        // replaces it with an endless 1→0.8 pulse.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                life.setVisibility(View.VISIBLE);
                scaleAnimation(life, 0, 0, (float) 1, (float) 1, 300, 1, Animation.REVERSE);
            }
        },600);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                life.setVisibility(View.VISIBLE);
                scaleAnimation(life, 1, 1, (float) .8, (float) .8, 300, -1, Animation.REVERSE);
            }
        },900);

    }

    /**
     * Returns the dialog to the caller; the proceed button runs the caller's listener, and nothing
     * here dismisses the dialog.
     */
    public static Dialog showLastMatchDialog(final Activity context, View.OnClickListener playClickListener){
        final Dialog dialog = FriendsTournamentDialogs.showAlertDialog(context, R.layout.last_match_dialog);

        ((TextView) dialog.findViewById(R.id.proceed)).setOnClickListener(playClickListener);

        final ImageView life1 = ((ImageView) dialog.findViewById(R.id.life1));
        final ImageView life2 = ((ImageView) dialog.findViewById(R.id.life2));
        final ImageView life3 = ((ImageView) dialog.findViewById(R.id.life3));
        final ImageView life4 = ((ImageView) dialog.findViewById(R.id.life4));
        final ImageView life5 = ((ImageView) dialog.findViewById(R.id.life5));
        final ImageView life6 = ((ImageView) dialog.findViewById(R.id.life6));
        final ImageView life7 = ((ImageView) dialog.findViewById(R.id.life7));
        final ImageView life8 = ((ImageView) dialog.findViewById(R.id.life8));
        final ImageView life9 = ((ImageView) dialog.findViewById(R.id.life9));

        final LinearLayout lifeLayout = ((LinearLayout) dialog.findViewById(R.id.life_layout));

        // At 500 ms five of the nine icons (1 and 6–9) become visible, and the whole row slides in
        // over one second from 1000 px left of its layout position.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                life1.setVisibility(View.VISIBLE);
                life6.setVisibility(View.VISIBLE);
                life7.setVisibility(View.VISIBLE);
                life8.setVisibility(View.VISIBLE);
                life9.setVisibility(View.VISIBLE);
                translateAnimation(lifeLayout, -1000, 0, 0, 0, 1000);
            }
        }, 500);
        // At 1000 ms, halfway through the slide, life1 starts pulsing between 1× and 2× forever
        // (-1 repeats, mode 2 is Animation.REVERSE); the child's scale combines with the parent's
        // translation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scaleAnimation(life1, 1, 1, 2, 2, 300, -1, 2);
            }
        }, 1000);

        return dialog;

    }

    public static void oneDayLifeEarnDialog(final Activity context, int noOfChallenges){
        final Dialog dialog = FriendsTournamentDialogs.showAlertDialog(context, R.layout.sign_out_dialog);
        ((TextView)dialog.findViewById(R.id.oops_text)).setText("Uh Oh!");
        TextView description = ((TextView)dialog.findViewById(R.id.description));
        description.setTextColor(-1);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        String text = "";
        text += "YOU CAN EARN ONLY UPTO ";
        // "%02d" pads the count to two digits, so 5 becomes "05" at indices 23–24.
        text += String.format("%02d", noOfChallenges);
        text += "    IN A DAY. PLEASE TRY CLAIMING TOMORROW!";

        SpannableStringBuilder builder = new SpannableStringBuilder(text);


        // indexOf finds the digits because the prefix contains none; with "05" at 23, the bold
        // span covers 23–26, which is both digits plus the first padding space.
        builder.setSpan(new CustomTypefaceSpan("", FontTypeface.getInstance(context).getRobotoCondensedBold()),
                text.indexOf(String.format("%02d", noOfChallenges)),
                text.indexOf(String.format("%02d", noOfChallenges)) + 3,
                0);


        Drawable lifeIcon = context.getResources().getDrawable(R.drawable.ic_life);
        int textSize = (int) ((description.getLineHeight()) * 1);
        lifeIcon.setBounds(0, 0, textSize, textSize);
        ImageSpan imageSpan = new ImageSpan(lifeIcon,ImageSpan.ALIGN_BOTTOM);
        // Index 26 is the second space after a two-digit count, so the icon lands on padding only
        // while the count is 0–99; a three-digit count shifts the text one place right.
        builder.setSpan(imageSpan, 26, 27, 0);

        description.setText(builder);
        TextView signOut = ((TextView)dialog.findViewById(R.id.sign_out));
        signOut.setText("OKAY");
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    public static Dialog claimDialogForNowOrLater(final Activity context, int point){
        // Reuses the rematch layout as a success notice: the title is set, the negative button
        // hidden, and the gifted points padded to two digits (7 → "07"). No click handler is
        // attached here.
        final Dialog dialog = FriendsTournamentDialogs.showAlertDialog(context, R.layout.game_rematch_dialog);
        ((TextView)dialog.findViewById(R.id.game_dialog_title)).setText("AWESOME");
        ((TextView)dialog.findViewById(R.id.game_dialog_negative)).setVisibility(View.GONE);
        ((TextView)dialog.findViewById(R.id.game_dialog_subtitle)).setText("YOU HAVE GIFTED " + String.format("%02d", point)+ "\nTO YOUR FRIENDS");
        ((ImageView)dialog.findViewById(R.id.game_dialog_image)).setImageResource(R.drawable.ic_yellow_character);

        return(dialog);
    }

    public static Dialog errorLifeDialog(final Activity context, View.OnClickListener okayClickListener){
        final Dialog dialog = FriendsTournamentDialogs.showAlertDialog(context, R.layout.sign_out_dialog);

        // Back cannot close it; the RETRY button runs the caller's listener.
        dialog.setCancelable(false);
        // Passing null drops any click listener already set on the content root, so a tap there
        // runs no handler.
        dialog.findViewById(android.R.id.content).setOnClickListener(null);
        ((TextView)dialog.findViewById(R.id.oops_text)).setText("OOPS!");
        TextView description = ((TextView)dialog.findViewById(R.id.description));
        description.setTextColor(-1);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        String text = new String("SOMETHING WENT WRONG, PLEASE TRY AGAIN TO CLAIM LIVES  ");

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        Drawable lifeIcon = context.getResources().getDrawable(R.drawable.ic_life);
        int textSize = (int) ((description.getLineHeight()) * 1);
        lifeIcon.setBounds(0, 0, textSize, textSize);
        ImageSpan imageSpan = new ImageSpan(lifeIcon,ImageSpan.ALIGN_BOTTOM);
        // The text is 55 characters; the span covers index 54, the last of the two trailing spaces
        // after "LIVES".
        ssb.setSpan(imageSpan, 54, 55, 0);

        description.setText(ssb);
        TextView signOut = ((TextView)dialog.findViewById(R.id.sign_out));
        signOut.setText("RETRY");
        signOut.setOnClickListener(okayClickListener);
        return(dialog);
    }

    public static Dialog insufficientLifeError(final Activity context){
        final Dialog dialog = FriendsTournamentDialogs.showAlertDialog(context, R.layout.sign_out_dialog);

        // Not cancelable, so the OKAY button, which dismisses, is the exit attached here.
        dialog.setCancelable(false);
        dialog.findViewById(android.R.id.content).setOnClickListener(null);
        ((TextView)dialog.findViewById(R.id.oops_text)).setText("OOPS!");
        TextView description = ((TextView)dialog.findViewById(R.id.description));
        description.setTextColor(-1);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        String text = new String("YOU DON'T HAVE ENOUGH LIVES    \nTO PLAY THIS MATCH");

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        Drawable lifeIcon = context.getResources().getDrawable(R.drawable.ic_life);
        int textSize = (int) ((description.getLineHeight()) * 1);
        lifeIcon.setBounds(0, 0, textSize, textSize);
        ImageSpan imageSpan = new ImageSpan(lifeIcon,ImageSpan.ALIGN_BOTTOM);
        // "LIVES" ends at 26 and four spaces fill 27–30 before the line break at 31; the span
        // 28–31 covers the last three spaces.
        ssb.setSpan(imageSpan, 28, 31, 0);

        description.setText(ssb);
        TextView signOut = ((TextView)dialog.findViewById(R.id.sign_out));
        signOut.setText("OKAY");
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return(dialog);

    }

    public static Dialog showLifeConsumedError(final Activity context){
        final Dialog dialog = FriendsTournamentDialogs.showAlertDialog(context, R.layout.sign_out_dialog);

        // Not cancelable; the OKAY button is the only exit, and it also leaves the current screen.
        dialog.setCancelable(false);
        dialog.findViewById(android.R.id.content).setOnClickListener(null);
        ((TextView)dialog.findViewById(R.id.oops_text)).setText("UH OH!");
        TextView description = ((TextView)dialog.findViewById(R.id.description));
        description.setTextColor(-1);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        String text = new String("PLEASE COME BACK TOMORROW TO EARN MORE LIVES     ");

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        Drawable lifeIcon = context.getResources().getDrawable(R.drawable.ic_life);
        int textSize = (int) ((description.getLineHeight()) * 1);
        lifeIcon.setBounds(0, 0, textSize, textSize);
        ImageSpan imageSpan = new ImageSpan(lifeIcon,ImageSpan.ALIGN_BOTTOM);
        // "LIVES" ends at 43 and five spaces fill 44–48; the icon covers 45–47.
        ssb.setSpan(imageSpan, 45, 48, 0);

        description.setText(ssb);
        TextView signOut = ((TextView)dialog.findViewById(R.id.sign_out));
        signOut.setText("OKAY");
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // After dismissing, opens HomeActivity and finishes this activity, so back
                // navigation does not return to it.
                Intent intent = new Intent(context, HomeActivity.class);
                context.startActivity(intent);
                context.finish();
            }
        });
        return(dialog);
    }

    public static Dialog lifeUpError(final Activity context, View.OnClickListener okayClickListener){
        final Dialog dialog = FriendsTournamentDialogs.showAlertDialog(context, R.layout.sign_out_dialog);

        // The GET LIVES button only runs the caller's listener; this code never dismisses the
        // dialog.
        dialog.setCancelable(false);
        dialog.findViewById(android.R.id.content).setOnClickListener(null);
        ((TextView)dialog.findViewById(R.id.oops_text)).setText("OOPS!");
        TextView description = ((TextView)dialog.findViewById(R.id.description));
        description.setTextColor(-1);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        String text = new String("   OVER, GET MORE LIVES FOR THE DAY");

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        Drawable lifeIcon = context.getResources().getDrawable(R.drawable.ic_life);
        int textSize = (int) ((description.getLineHeight()) * 1);
        lifeIcon.setBounds(0, 0, textSize, textSize);
        ImageSpan imageSpan = new ImageSpan(lifeIcon,ImageSpan.ALIGN_BOTTOM);
        // The icon covers index 1, the middle of the three leading spaces, so it reads in front of
        // "OVER".
        ssb.setSpan(imageSpan, 1, 2, 0);

        description.setText(ssb);
        TextView signOut = ((TextView)dialog.findViewById(R.id.sign_out));
        signOut.setText("GET LIVES");
        signOut.setOnClickListener(okayClickListener);
        return(dialog);
    }

    public static void showLifeClaimDialog(final Activity context){
        final Dialog dialog = FriendsTournamentDialogs.showAlertDialog(context, R.layout.life_claim_dialog);

        // With cancelling turned off, the okay button is the only close path attached here.
        dialog.setCancelable(false);
        TextView okayButton = ((TextView)dialog.findViewById(R.id.okay));
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() rather than dismiss() also fires any cancel listener set on the dialog.
                dialog.cancel();
            }
        });

    }

    public static void showLifeMaxDialog(final Activity context){
        // Same flow as the claim dialog, on the max-lives layout.
        final Dialog dialog = FriendsTournamentDialogs.showAlertDialog(context, R.layout.life_max_dialog);

        dialog.setCancelable(false);
        TextView okayButton = ((TextView)dialog.findViewById(R.id.okay));
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

    }

    public static void showOnBoardingCongratulationDialog(final Activity context){
        final Dialog dialog = FriendsTournamentDialogs.showAlertDialog(context, R.layout.onboarding_congratulation_dialog);

        TextView okayView = ((TextView)dialog.findViewById(R.id.okay));
        okayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }



    //////////// Life Animations ////////////////////
    public static void scaleAnimation(View view, float fromX, float fromY, float toX, float toY, int duration, int repeatCount, int repeatMode){

        // The helper takes fromX, fromY, toX, toY, but ScaleAnimation expects fromX, toX, fromY,
        // toY, so the arguments are reordered here; the pivot is the view's centre, at half its
        // own width and height.
        Animation animation = new ScaleAnimation(fromX,toX,fromY,toY,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        // Fill-after keeps the last frame drawn once the animation stops, so a 0→1 scale leaves
        // the view at full size instead of snapping back.
        animation.setFillAfter(true);

        animation.setDuration(duration);
        // The repeat count counts extra runs: 1 plays twice, and -1 (Animation.INFINITE) never
        // stops.
        animation.setRepeatCount(repeatCount);
        animation.setRepeatMode(repeatMode);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(animation);

    }

    public static void scaleAnimationWithOffset(View view, float fromX, float fromY, float toX, float toY, int duration, int repeatCount, int repeatMode, long offset){

        Animation animation = new ScaleAnimation(fromX,toX,fromY,toY,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setFillAfter(true);

        animation.setDuration(duration);
        // Delays the first frame by this many milliseconds after startAnimation.
        animation.setStartOffset(offset);
        animation.setRepeatCount(repeatCount);
        animation.setRepeatMode(repeatMode);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(animation);

    }

    public static void translateAnimation(View view, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, int duration){
        // These deltas are absolute pixels from the view's layout position; a view Animation moves
        // only the drawing, not the bounds used for layout and touch.
        Animation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        animation.setFillAfter(true);

        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    public static void translateAnimationWithOffset(View view, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, int duration, long offset){
        Animation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        animation.setFillAfter(true);
        animation.setStartOffset(offset);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    public static void playBubbleBounceAnimation(Context context, View view, MyBounceInterpolator interpolator, int offset){
        // Loads the bubble_bounce resource and replaces its interpolator with the bounce one
        // passed in.
        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.bubble_bounce);

        myAnim.setInterpolator(interpolator);
        myAnim.setStartOffset(offset);
        view.startAnimation(myAnim);
    }

    public static void playRespectiveAnimation(Context context, View view, MyBounceInterpolator interpolator, int offset, int animation){
        Animation myAnim = AnimationUtils.loadAnimation(context, animation);

        // A null interpolator keeps whatever the animation resource defines.
        if(interpolator != null)
            myAnim.setInterpolator(interpolator);
        myAnim.setStartOffset(offset);
        view.startAnimation(myAnim);
    }

    public static void translateToPositionAnimation(View view, ViewGroup.LayoutParams params, float endPointX, float endPointY, int duration){
        // The old on-screen position is read before the new params take effect and then set as the
        // translation. If the new params put the view at its parent's origin, it appears where it
        // was and then moves to the end point. The end point is a translation from the new layout
        // position, not an absolute position.
        float initialPointX = view.getX();
        float initialPointY = view.getY();
        view.setLayoutParams(params);
        view.setTranslationX(initialPointX);
        view.setTranslationY(initialPointY);
        view.animate()
                .translationX(endPointX)
                .translationY(endPointY)
                .setDuration(duration)
                .start();
    }

    /**
     * repeatMode comes before repeatCount here, the reverse of the order in scaleAnimation.
     */
    public static void rotateAnimation(View view, float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue, int duration, int repeatMode, int repeatCount){

        Animation rotateAnimation1 = new RotateAnimation(fromDegrees,toDegrees,
                pivotXType,pivotXValue,
                pivotYType,pivotYValue
               );

        rotateAnimation1.setDuration(duration);
        rotateAnimation1.setRepeatMode(repeatMode);
        rotateAnimation1.setRepeatCount(repeatCount);
        rotateAnimation1.setFillAfter(true);

        view.startAnimation(rotateAnimation1);
    }





    public static void pointsAnimationWithDelay(int fromPoint, int toPoint, final TextView textView, int delay, int duration){

        // Shows the start value at once, so the text is right during the start delay.
        textView.setText("₹" + String.format("%02d", fromPoint));
        ValueAnimator animator = ValueAnimator.ofInt(fromPoint, toPoint);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                textView.setText("₹" + String.format("%02d", valueAnimator.getAnimatedValue()));
            }
        });

        // Rounds instead of truncating the way the default integer evaluator does: from 0 to 5 at
        // fraction 0.3 gives 1.5, shown as 2 rather than 1.
        animator.setEvaluator(new TypeEvaluator<Integer>() {
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                int startInt = startValue;
                return Math.round(startInt + (endValue - startInt) * fraction);
            }
        });

        animator.setStartDelay(delay);
        animator.setDuration(duration);
        animator.start();

    }

    public static void startGlowing(final TextView textView){
        // Each 500 ms pass fades from opaque to clear and the next pass reverses it, forever; the
        // caller stops it with clearAnimation on the view.
        textView.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(500);//You can manage the time of the blink with this parameter
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        textView.startAnimation(animation);
    }

    public static ValueAnimator textColorAnimation(final TextView glowText){
        // IntEvaluator truncates 5 × fraction, so the value stays at 2 or below while the eased
        // fraction is under 0.6. Under ValueAnimator's default accelerate-decelerate interpolator,
        // that is about the first 560 ms of each 1000 ms cycle. The text is white for that part
        // and golden for the rest; each repeat restarts at 0, so every cycle begins white.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 5);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnim) {
                if ((int)valueAnim.getAnimatedValue() <= 2 ){
                    glowText.setTextColor(Color.WHITE);
                }else {
                    glowText.setTextColor(Color.parseColor("#ffb600"));
                }

            }
        });
        valueAnimator.setDuration(1000);
        valueAnimator.setRepeatCount(Animation.INFINITE);
        valueAnimator.start();

        // Returned because it repeats forever; the caller must cancel it to stop the colour
        // updates.
        return valueAnimator;
    }

    public static void showQRatingDialog(final Activity context){
        final Dialog dialog = FriendsTournamentDialogs.showAlertDialog(context, R.layout.qrating_info_dialog);
        // Stretches the dialog window to fill the screen in both directions.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ((TextView)dialog.findViewById(R.id.tap_to_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        String[] qRatingText={
                "Q-rating is a measurement to track your performance over time. Your Q-rating increases when you win and decreases when you lose.",
                "There are 14 different levels on Garrivio based on your Q-rating:",
                "Qurious Mind [0-1199], Quiz Ninja [1200-1219], Genius Optimus [1220- 1259], Brain Storm [1260-1319], Q Tycoon [1320-1380], Mega Nerd [1381-1450], Qureka [1451-1549], Q Magnet [1550-1649], Quizologist [1650-1749], Trivia Champ [1750-1849], Quizard [1850-1999], Master Mind [2000-2399], Legend of Q [2400-2999], Encyclopedia [3000 and above]"

        };

        LinearLayout instructionLayout = (LinearLayout) dialog.findViewById(R.id.instruction_view);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object with a small top margin is shared by every row added below.
        layoutParams.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.vertical_padding_very_small), 0,0);

        for (int i=0; i<qRatingText.length; i++){
            // Inflating with a null parent drops the row root's own layout params; addView then
            // applies the shared params, giving each row wrap-content size and the top margin.
            LinearLayout instructionItemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.instruction_text_view, null, false);
            TextView textView = instructionItemView.findViewById(R.id.text);
            textView.setText(qRatingText[i]);

            instructionLayout.addView(instructionItemView, layoutParams);
        }

    }

    // Coin Dialog
    public static Dialog coin_Deduct_Checking_Dialog(Activity context){
        final Dialog dialog = FriendsTournamentDialogs.showAlertDialog(context, R.layout.coin_deduct_check_dialog);
        // Neither back nor an outside touch closes it, and nothing here dismisses it, so the
        // returned dialog is left to the caller to close.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(android.R.id.content).setOnClickListener(null);

        LottieAnimationView animationView = dialog.findViewById(R.id.lottieAnimationView);
        // Loops the "refund_checking.json" asset continuously.
        animationView.setAnimation("refund_checking.json");
        animationView.loop(true);
        animationView.playAnimation();
        ((TextView)dialog.findViewById(R.id.description)).setText("A recent match didn't start, checking if your coins were deducted...");

        return dialog;
    }

    public static Dialog refund_Coin_Dialog(Activity context, int coins, boolean isRefund, boolean isCash){
        // These final copies let the click listener below read the arguments.
        final boolean fIsRefund = isRefund;
        final Activity fContext = context;
        final int fCoins = coins;
        final Dialog dialog = FriendsTournamentDialogs.showAlertDialog(context, R.layout.refund_coin_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(android.R.id.content).setOnClickListener(null);

        TextView noWorriesText = dialog.findViewById(R.id.no_worries_text);
        TextView description = dialog.findViewById(R.id.description);
        // isCash only changes the destination word in the message.
        String  account = isCash ? "pass balance" : "account";
        String desc_text = "₹"+coins +" added back to your " +account;
        if (!isRefund) {
            desc_text = "₹"+coins +" added back to your " +account +"\nfor a recent match that didn't start";
        }
        // Highlight the amount in golden
        Spannable spannableString = new SpannableString(desc_text);
        // The message starts with the amount, so start is 0, and end holds the amount's length,
        // not an index. For example, 25 coins give "₹25", length 3, and the golden span covers
        // 0–3.
        int start = desc_text.indexOf("₹"+coins);
        int end = String.valueOf("₹"+coins).length();
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.currency_golden)),  start, start+end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        TextView play_again = dialog.findViewById(R.id.play_again);
        // There are four outcomes. Zero with a refund shows CHECK COMPLETE and OKAY; zero without
        // one shows ALL OKAY and PLAY NOW. A nonzero refund shows REFUNDED and PLAY NOW; nonzero
        // without a refund keeps the layout's button label. Only the nonzero cases show the
        // highlighted amount, and a negative count takes the nonzero branch.
        if (coins == 0) {
           if (isRefund){
               noWorriesText.setText("CHECK COMPLETE!");
               description.setText("There is no refund for this match");
               play_again.setText("OKAY");
           }else{
               noWorriesText.setText("ALL OKAY!");
               description.setText("No coins were deducted");
               play_again.setText("PLAY NOW");
           }


        } else {
            if(isRefund){
                noWorriesText.setText("REFUNDED!");
                play_again.setText("PLAY NOW");
            }else {
                noWorriesText.setText("REFUNDED!");
            }
            description.setText(spannableString);

        }
        ImageView back = dialog.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        play_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A refund above 0 coins returns RESULT_OK to the calling activity and finishes
                // it. Any non-refund call casts the context to HomeActivity, so that case needs
                // the dialog shown from HomeActivity. A refund of 0 or fewer coins only dismisses.
                dialog.dismiss();
                // Return the result to the calling activity
                if(fIsRefund && fCoins>0) {
                    fContext.setResult(Activity.RESULT_OK);
                    fContext.finish();
                }else if(!fIsRefund){
                    ((HomeActivity)fContext).changeFragment(false);
                }
            }
        });

        return dialog;
    }

    public static Dialog displayContributeSuccessDialog( Activity context){
        // Reuses the refund layout as a submission thank-you; the back icon and the OKAY button
        // both only dismiss.
        final Dialog dialog = FriendsTournamentDialogs.showAlertDialog(context, R.layout.refund_coin_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(android.R.id.content).setOnClickListener(null);

        TextView noWorriesText = dialog.findViewById(R.id.no_worries_text);
        TextView description = dialog.findViewById(R.id.description);
        TextView play_again = dialog.findViewById(R.id.play_again);
        play_again.setText("OKAY");



        noWorriesText.setText("THANK YOU!");
        description.setText("Your question has been submitted successfully ");


        ImageView back = dialog.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();


            }
        });


        play_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public static Dialog coinRupeesConversionDialog( Activity context, int cashBalance , int piggyBalance){
        final Dialog dialog = FriendsTournamentDialogs.showAlertDialog(context, R.layout.coin_rupees_conversion_dialog);
        // Back and outside touches cannot close it, and the empty listener on the content root
        // makes taps there do nothing. The header shows the two balances summed, so 30 and 20 give
        // "₹50".
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        ((TextView) dialog.findViewById(R.id.desc_text)).setText("Your balance of ₹"+String.valueOf(cashBalance+piggyBalance) + " is transferred to the Garrivio Pro App");

        TextView descText1 = dialog.findViewById(R.id.cash_desc_text);
        String original1 = "Use to play cash matches to win Paytm Cash";
        SpannableString spannableString1 = new SpannableString(original1);
        String searchDescText1 = "Paytm Cash";
        // The bold span is found by searching for the phrase and runs from its start for its
        // length, so it stays right while the phrase remains in the sentence unchanged.
        int start = original1.indexOf(searchDescText1);
        int end = searchDescText1.length();
        spannableString1.setSpan(new CustomTypefaceSpan("",FontTypeface.getInstance(context).getRobotoBold()), start, start+end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descText1.setText(spannableString1);

        TextView descText2 = dialog.findViewById(R.id.piggy_desc_text);
        String original2 = "Use to get Extra playing Cash on top-up";
        SpannableString spannableString2 = new SpannableString(original2);
        String searchText2 = "Extra playing Cash";
        int start2 = original2.indexOf(searchText2);
        int end2 = searchText2.length();
        spannableString2.setSpan(new CustomTypefaceSpan("",FontTypeface.getInstance(context).getRobotoBold()), start2, start2+end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descText2.setText(spannableString2);

        ((TextView)dialog.findViewById(R.id.cash_balance_value)).setText("₹"+String.valueOf(cashBalance));
        ((TextView)dialog.findViewById(R.id.piggy_balance_value)).setText("₹"+String.valueOf(piggyBalance));


        ImageView close = dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Both the close icon and this button only dismiss the dialog.
        ImageView playButton = (ImageView) dialog.findViewById(R.id.play_cash_matches);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        return dialog;
    }

    // Shakes the view, pausing 750 ms between rounds
    public static void rotateAnimation(View view){

        // Rocks between -2° and +2° about the top centre, at half the width and zero height. Six
        // reversed repeats make seven passes of 100 ms, about 700 ms of shaking per round.
        RotateAnimation rotate = new RotateAnimation(-2, +2,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.f);

        rotate.setFillAfter(true);

        rotate.setRepeatCount(6);
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setDuration(100);
        view.startAnimation(rotate);
        final View v = view;

        // The listener is attached after startAnimation; this still works because the animation's
        // first frame is drawn later.
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                animation.setFillAfter(true);
                // Clearing drops the filled end frame, so the view rests upright during the 750 ms
                // gap.
                v.clearAnimation();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The same Animation object keeps this listener, so every end schedules
                        // another round: about 700 ms of shaking, then a 750 ms pause. Nothing in
                        // this method stops the loop.
                        animation.setRepeatCount(6);
                        animation.setRepeatMode(Animation.REVERSE);
                        animation.setDuration(100);
                        v.startAnimation(animation);

                    }
                },750);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }




}
