/*
 * Builds the freedom-pass dialogs: a shared full-screen base dialog, an animated recharge sequence
 * and a static pass-status dialog, all filling the same card fields. Card data comes from
 * FreedomPassGamePlayHandler and the pass metadata. A metadata threshold from getShowBalAfter
 * decides whether a total-recharges line appears: it shows once total top-ups reach that value,
 * for example threshold 3 with 3 top-ups. The recharge dialog runs a chain of callbacks and closes
 * itself; the status dialog stays open until its caller dismisses it.
 */
package co.garrivio.game.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.model.ActionCompleteListener;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.FreedomPassGamePlayHandler;
import co.garrivio.game.model.FreedomPassMetadata;
import co.garrivio.game.model.FreedomPassMetadataHandler;
import co.garrivio.game.model.GameSound;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;

import org.json.JSONException;

public class FreedomPassDialogUtil {

    /**
     * Opens a dialog with the given layout over a semi-transparent black window and scales its
     * content root in through GameLifeUtil. The dialog is returned already showing, so callers
     * fill views after it is on screen.
     */
    public static Dialog showAlertDialog(Activity activity, int viewID) {
        final Dialog dialog = new Dialog(activity,
                android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(viewID);
        View view = dialog.findViewById(android.R.id.content);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.black_semi_transparent)));
        dialog.show();
        GameLifeUtil.scaleAnimation(view, 0, 0, 1, 1, 300, 0, 0);
        return dialog;
    }

    /**
     * Runs a chain of callbacks. The amount slides in with a sound at its start. When that ends,
     * the amount shrinks away, and the balance and top-up fields are animated with the passed
     * cardBalance and topUpAmount together with the stored totals. 1500 ms later the label changes
     * and the burst animation is loaded. Once loaded it plays once, and when it finishes the
     * listener is notified and the dialog cancelled. rechargeValue is only displayed.
     */
    public static Dialog showRechargingDialog(final Activity context, final int rechargeValue, final int cardBalance,
                                              final int topUpAmount, final ActionCompleteListener actionCompleteListener) {
        final Dialog dialog = FreedomPassDialogUtil.showAlertDialog(context, R.layout.recharging_dialog);
        setFreedomPassCradData(context, dialog.findViewById(android.R.id.content));

        FreedomPassMetadata metadata = getCurrentFreedomPassMetaData(context);
        // Relabels the recharges line only past the threshold; the matching amount view is made
        // visible later, in the end callback, under the same check.
        if (metadata.getShowBalAfter() <= FreedomPassGamePlayHandler.getFreedomPassTotalTopUps(context)) {
            ((TextView) dialog.findViewById(R.id.card_total_rchrg_text)).setText("RECHARGES\nGIVEN:");
        }
        ((TextView) dialog.findViewById(R.id.card_balance_text)).setText("BALANCE");
        final TextView rechargeValueText = (TextView) dialog.findViewById(R.id.recharge_value);
        final TextView rechargeTextView = (TextView) dialog.findViewById(R.id.recharge_text);
        rechargeValueText.setVisibility(View.VISIBLE);
        rechargeValueText.setText("\u20b9" + rechargeValue);


        GameLifeUtil.translateAnimation(rechargeValueText, 0, 0, -800, 0, 1000);
        rechargeTextView.setVisibility(View.VISIBLE);

        GameLifeUtil.startGlowing(rechargeTextView);

        // Attaches the listener to the animation that GameLifeUtil.translateAnimation has just set
        // on the text view. That call must come first, or getAnimation() has nothing to attach to.
        rechargeValueText.getAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                GameSound.getInstance().play("winning_sound", false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                GameLifeUtil.scaleAnimation(rechargeValueText, 1f, 1f, 0f, 0f, 500, 0, 0);
                animation.cancel();
                final TextView cardBalanceText = (TextView) dialog.findViewById(R.id.card_balance);
                FreedomPassMetadata metadata = getCurrentFreedomPassMetaData(context);
                if (metadata.getShowBalAfter() <= FreedomPassGamePlayHandler.getFreedomPassTotalTopUps(context)) {
                    TextView totalTopUpView = (TextView) dialog.findViewById(R.id.card_total_rchrg_amount);
                    totalTopUpView.setVisibility(View.VISIBLE);
                    GameLifeUtil.pointsAnimationWithDelay(topUpAmount, FreedomPassGamePlayHandler.getFreedomPassTotalTopUps(context),
                            totalTopUpView, 500, 1000);
                }
                GameLifeUtil.pointsAnimationWithDelay(cardBalance, FreedomPassGamePlayHandler.getFreedomPassBalance(context),
                        cardBalanceText, 500, 1000);

                // Registers both Lottie listeners before setAnimation runs in the delayed task.
                // The load callback is therefore in place when the composition arrives, and it
                // starts a single non-looping playback.
                final LottieAnimationView lottieAnimationView = (LottieAnimationView) dialog.findViewById(R.id.lottieAnimationView);
                lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        actionCompleteListener.onActionComplete();
                        dialog.cancel();
                    }
                });
                lottieAnimationView.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(LottieComposition composition) {
                        lottieAnimationView.loop(false);
                        lottieAnimationView.playAnimation();
                    }
                });
                // Posts through a Handler bound to the looper of the thread running this animation
                // callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rechargeTextView.setText("RECHARGE COMPLETE");
                        lottieAnimationView.setAnimation("triangle_bursting_multiple.json");
                        GameSound.getInstance().play("achievement", false);
                    }
                }, 1500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return dialog;
    }

    /**
     * Shows the pass status full screen. The close icon and the play button share one click
     * listener, so the caller must tell them apart by the clicked view. With showOkayText, the
     * button shows the okay string instead of its layout text. Card name and validity are filled
     * last, through setFreedomPassCradData.
     */
    public static Dialog showActivePassDialog(Activity activity, View.OnClickListener onClickListener, boolean showOkayText) {
        Dialog dialog = FreedomPassDialogUtil.showAlertDialog(activity, R.layout.freedom_pass_active_dialog);
        View dialogView = dialog.findViewById(android.R.id.content);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView cardBalance = (TextView) dialog.findViewById(R.id.card_balance);
        cardBalance.setText("\u20b9" + FreedomPassGamePlayHandler.getFreedomPassBalance(activity));

        FreedomPassMetadata metadata = getCurrentFreedomPassMetaData(activity);
        if (metadata.getShowBalAfter() <= FreedomPassGamePlayHandler.getFreedomPassTotalTopUps(activity)) {
            TextView totalTopUpText = (TextView) dialog.findViewById(R.id.card_total_rchrg_text);

            TextView totalTopUp = (TextView) dialog.findViewById(R.id.card_total_rchrg_amount);
            totalTopUp.setVisibility(View.VISIBLE);

            totalTopUpText.setText("RECHARGES\nGIVEN:");
            totalTopUp.setText("\u20b9" + FreedomPassGamePlayHandler.getFreedomPassTotalTopUps(activity));
        }

        dialog.getWindow().getDecorView();
        ImageView closeImage = (ImageView) dialog.findViewById(R.id.close_image);
        closeImage.setOnClickListener(onClickListener);
        ((TextView) dialog.findViewById(R.id.card_balance_text)).setText("BALANCE");

        TextView playNowButton = (TextView) dialog.findViewById(R.id.freedom_pass_play_now);
        if (showOkayText) {
            playNowButton.setText(activity.getResources().getString(R.string.okay));
        }
        playNowButton.setOnClickListener(onClickListener);

        setFreedomPassCradData(activity, dialogView);
        return dialog;
    }

    /**
     * Looks up metadata by the part of the current pass id before the first underscore: "abc_7"
     * gives "abc", and an id without an underscore is used whole. A JSONException is printed and
     * null is returned.
     */
    public static FreedomPassMetadata getCurrentFreedomPassMetaData(Context activity) {
        String currentFreedomPassId = FreedomPassGamePlayHandler.getCurrentFreedomPassId(activity);
        String metadataId = currentFreedomPassId.split("_")[0];
        FreedomPassMetadata metadata = null;
        try {
            metadata = FreedomPassMetadataHandler.getFreedomPassMetadata(activity, metadataId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return metadata;
    }

    /**
     * Fills in the user name stored under the TinyDB key "name". It then shows either the days
     * left on the unlimited pass or the word "expired".
     */
    public static void setFreedomPassCradData(Context activity, View dialogView) {
        ((TextView) dialogView.findViewById(R.id.user_name)).setText(TinyDB.getInstance(activity).getString("name"));
        TextView daysLeftMsg = (TextView) dialogView.findViewById(R.id.days_left_msg);
        daysLeftMsg.setVisibility(View.VISIBLE);
        TextView cardValidityText = (TextView) dialogView.findViewById(R.id.card_validity);
        if (!FreedomPassGamePlayHandler.isUnlimitedPassValidityOver(activity)) {
            cardValidityText.setText(String.valueOf(FreedomPassGamePlayHandler.getUnlimitedCardDaysLeft(activity)));
        } else {
            cardValidityText.setText("expired");
        }
    }
}
