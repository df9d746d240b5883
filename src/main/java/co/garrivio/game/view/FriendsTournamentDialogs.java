/*
 * Builds and shows the game's pop-up dialogs: low-balance warnings, entry-fee and rematch
 * confirmations, app-update prompts, referral and piggy-bank explainers, match rules and a
 * store-review prompt. Most methods start from showAlertDialog, which creates a full-screen dialog
 * with a dimmed background, shows it at once and animates it in; the caller then gets a dialog
 * that is already visible and only needs text and listeners filled in. Main actions usually go to
 * a View.OnClickListener supplied by the caller, which tells buttons apart by view id or by tags
 * set here. Checkbox state lives only in view tags (0 unchecked, 1 checked). Persisted values come
 * from TinyDB, and analytics events are sent through FirebaseUtil.
 */
package co.garrivio.game.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.model.FontTypeface;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.view.CustomTypefaceSpan;
import co.garrivio.game.controller.BuyEarnActivity;
import co.garrivio.game.model.DailyRewardMetadataHandler;
import co.garrivio.game.model.FreedomPassGamePlayHandler;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.InAppPurchasesMetadataHandler;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.TournamentMetadata;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.facebook.FacebookSdk;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Has only static methods and no fields, so no state is shared between calls. Each dialog is
 * created per call; the caller holds it through the returned Dialog, and for void methods only the
 * dialog's own buttons can close it.
 */
public class FriendsTournamentDialogs {

    /**
     * Shared base for most dialogs here: sets the layout, makes a tap on the root content view
     * dismiss the dialog, dims the window, shows it and starts the entry animation. Methods that
     * must ignore outside taps set an empty click listener on the same content view, because a
     * view keeps only one click listener and the new one replaces the dismiss.
     */
    public static Dialog showAlertDialog(Context context, int layout) {
        final Dialog dialog = new Dialog(context,android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // android.R.id.content is the frame that holds the inflated layout, so any tap that no
        // child consumes reaches this listener and closes the dialog.
        View contentLayout = dialog.findViewById(android.R.id.content);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The semi-transparent colour replaces the window background, so the screen behind stays
        // visible but dimmed.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_semi_transparent)));
        // The dialog is shown here, so every caller of this helper receives a dialog that is
        // already on screen.
        dialog.show();
        // Passes the content view to GameLifeUtil.scaleAnimation with from values 0 and to values
        // 1, which gives the dialog its entry animation. This runs after show(), once the content
        // belongs to a visible window.
        GameLifeUtil.scaleAnimation(contentLayout,0.0f,0.0f,1.0f,1.0f,300,0,0);
        return dialog;
    }
    /**
     * type and page are compared with equals on the argument itself, so a null value throws when
     * it is read. The title and subtitle stay the same for every type; only the button label and
     * image change.
     */
    public static void show_LowPotion_GearUp(final Activity context,final String type,final String page){
        final Dialog dialog = showAlertDialog(context, R.layout.game_rematch_dialog);
        ((TextView)dialog.findViewById(R.id.game_dialog_title)).setText("YOU ARE LOW ON COINS!");
        ((TextView)dialog.findViewById(R.id.game_dialog_subtitle)).setText("YOU NEED MORE COINS TO CONTINUE.");
        TextView getCoins = (TextView) dialog.findViewById(R.id.game_dialog_positive);
        // Only the exact value "energy_drinks" gets the "GET COINS" label. Every other value,
        // "energy_bars" included, gets "GET POTION".
        if(type.equals("energy_drinks"))
            getCoins.setText("GET COINS");
        else
            getCoins.setText("GET POTION");
        getCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the shop activity starts, so it is not left behind over
                // the game screen.
                dialog.dismiss();
                HashMap<String, Object> properties = new HashMap<>();
                    // An analytics event is sent only for the pages "Gearup" and "TournamentCard".
                    // Any other page skips tracking but still opens the shop below.
                    if(page.equals("Gearup")){
                        properties.put("called_from", "gear_up_page");
                        // "energy_drinks" maps to currency_type "energy_drink"; any other type
                        // maps to "energy_bar".
                        if(type.equals("energy_drinks"))
                            properties.put("currency_type","energy_drink");
                        else
                            properties.put("currency_type", "energy_bar");
                        FirebaseUtil.cleverTapPushEventswithProperties(context,"currency_check" , properties);
                    }
                    else if(page.equals("TournamentCard")){
                        // Same event and mapping as the Gearup branch; only called_from differs.
                        properties.put("called_from", "tournament_card");
                        if(type.equals("energy_drinks"))
                            properties.put("currency_type","energy_drink");
                        else
                            properties.put("currency_type", "energy_bar");
                        FirebaseUtil.cleverTapPushEventswithProperties(context,"currency_check" , properties);
                    }
                BuyEarnActivity.startActivity(context, true);
            }
        });
        TextView cancel = (TextView) dialog.findViewById(R.id.game_dialog_negative);
        cancel.setText("CANCEL");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        // cancel() calls an OnCancelListener if one is set and then dismisses.
                        // This method returns nothing, so no caller can attach one.
                        dialog.cancel();
            }
        });
        ImageView image = (ImageView)dialog.findViewById(R.id.game_dialog_image);
        // The image check uses "energy_bars", while the label check above uses "energy_drinks".
        // "energy_bars" shows the low-potion image and every other value shows the low-coin image.
        if(type.equals("energy_bars"))
            image.setImageResource(R.drawable.ic_low_potion);
        else
            image.setImageResource(R.drawable.ic_low_coin);
    }
    /**
     * Shows the entry fee and how far the account balance falls short of it. The amounts shown
     * come only from cash and balanceCoins.
     */
    public static void show_LowPotion(final Activity context,int cash,int life,int requireLife,String item,int balanceCoins) {
        final Dialog dialog = showAlertDialog(context, R.layout.low_potion_dialog);
        // balance is the shortfall. For example, cash 25 and balanceCoins 7 give 18.
        int balance = cash-balanceCoins;
        TextView entryFee = (TextView) dialog.findViewById(R.id.entry_fee);
        entryFee.setText("₹"+cash);
        TextView accBalance = (TextView) dialog.findViewById(R.id.balance_text);
        // %02d pads to at least two digits. With the numbers above the text becomes "Acc. balance
        // ₹07, Need ₹18 more to play!".
        String entryFeeString = "Acc. balance ₹"+String.format("%02d", balanceCoins)+", Need ₹"+String.format("%02d",balance)+" more to play!";
        Spannable WordtoSpan = new SpannableString(entryFeeString);
        // Span offsets come from searching the built string for the same formatted pieces, so they
        // follow the text when the wording around them changes. In the example idx1 is 13 and l1
        // is 3, covering "₹07".
        int idx1 = entryFeeString.indexOf("₹"+String.format("%02d",balanceCoins));
        String term1 = String.valueOf("₹"+String.format("%02d",balanceCoins));
        int l1 = term1.length();
        int idx2 = entryFeeString.indexOf("Need ₹"+String.format("%02d",balance)+" more to play!");
        String term2 = String.valueOf("Need ₹"+String.format("%02d",balance)+" more to play!");
        int l2 = term2.length();
        int idx3 = entryFeeString.indexOf("₹"+String.format("%02d",balance));
        String term3 = String.valueOf("₹"+String.format("%02d",balance));
        int l3 = term3.length();
        // Both amounts are coloured gold, and the whole "Need … more to play!" phrase is set bold.
        // The bold span contains the second gold span, and overlapping spans both apply.
        WordtoSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.currency_golden)), idx1, idx1 + l1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        WordtoSpan.setSpan(new CustomTypefaceSpan("", FontTypeface.getInstance(context).getRobotoBold()), idx2, idx2 + l2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        WordtoSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.currency_golden)), idx3, idx3 + l3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        accBalance.setText(WordtoSpan);
        LinearLayout piggylayout = dialog.findViewById(R.id.piggy_balance_layout);
        TextView piggyText = dialog.findViewById(R.id.piggy_balance_text);
        // The piggy-bank row keeps its layout default visibility unless the balance is above zero.
        // Each time the dialog opens with a positive balance, a "low_balance_with_piggy" event
        // records that balance.
        int piggyBalance = InAppPurchasesMetadataHandler.getPiggyBankBalance(context);
        if(piggyBalance > 0){
            piggylayout.setVisibility(View.VISIBLE);
            piggyText.setText("YOUR ₹" + piggyBalance + " PIGGYBANK CASH");
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("piggy_bal", piggyBalance);
            FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(), "low_balance_with_piggy", properties);
        }
        final LinearLayout getMoreLayout = (LinearLayout)dialog.findViewById(R.id.get_more_layout);
        // The get-more button is animated through GameLifeUtil.rotateAnimation for as long as the
        // dialog is open.
        GameLifeUtil.rotateAnimation(getMoreLayout);
        getMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap plays the button sound, closes the dialog, logs a currency_check from
                // "entry_fee_modal" (always with energy_drink) and then opens the shop.
                GameSound.getInstance().play("universal_button", false);
                dialog.dismiss();
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("called_from","entry_fee_modal");
                properties.put("currency_type", "energy_drink");
                FirebaseUtil.cleverTapPushEventswithProperties(context, "currency_check", properties);
                BuyEarnActivity.startActivity(context, true);
            }
        });
}
    /**
     * "Add more friends" only closes the dialog. "Change tournament" goes to the caller's
     * listener, and that tap does not dismiss the dialog here.
     */
    public static void show_TournamentAddFriends(Context context, View.OnClickListener listener){
        final Dialog dialog = showAlertDialog(context, R.layout.game_tournament_add_friends);
        TextView addFriends = (TextView) dialog.findViewById(R.id.add_more_friends);
        addFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView changeTournament = (TextView) dialog.findViewById(R.id.change_tournament);
        changeTournament.setOnClickListener(listener);
    }
    /**
     * Reuses the add-friends layout: changes the texts, hides the add-more button and the "or"
     * row, and relabels the change-tournament button. No click listener is attached to that button
     * here, so only a tap on the empty area closes the dialog.
     */
    public static void show_AppUpdate(Context context) {
        final Dialog dialog = showAlertDialog(context, R.layout.game_tournament_add_friends);
        ((TextView)dialog.findViewById(R.id.oops_text)).setText("UH OH!");
        ((TextView)dialog.findViewById(R.id.msg)).setText("YOUR FRIENDS'S APP NEED TO BE UPDATE");
        ((TextView) dialog.findViewById(R.id.add_more_friends)).setVisibility(View.GONE);
        ((LinearLayout)dialog.findViewById(R.id.or_layout)).setVisibility(View.GONE);
        ((TextView)dialog.findViewById(R.id.change_tournament)).setText("SEND APP UPDATE MESSAGE");
    }
    /**
     * Builds its own dialog instead of using showAlertDialog, so there is no entry animation and
     * no show() until every view is filled in at the end. The sign-out layout is reused, with its
     * button relabelled PLAY.
     */
    public static Dialog show_ConfirmationCashRandom(final Context context, final TournamentMetadata tournamentMetadata, View.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_semi_transparent)));
        dialog.setContentView(R.layout.sign_out_dialog);
        View contentLayout = dialog.findViewById(android.R.id.content);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.oops_text)).setText("ENTRY FEE");
        LinearLayout ageCheckLayout = (LinearLayout) dialog.findViewById(R.id.age_check);
        // The age checkbox appears only when the cash fee is positive. Otherwise the whole row is
        // removed with GONE.
        if (tournamentMetadata.getCashFee() > 0) {
            ageCheckLayout.setVisibility(View.VISIBLE);
            final FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.accept_checkbox_layout);
            // The tag on the checkbox frame is the checkbox's state: 0 unchecked, 1 checked. It
            // starts from the "checkbox_check" value saved in TinyDB. Taps only flip the icon and
            // the tag; nothing here writes back to TinyDB.
            frameLayout.setTag(0);
            final ImageView acceptCheckbox = (ImageView) ageCheckLayout.findViewById(R.id.accept_checkbox);
            if (TinyDB.getInstance(FacebookSdk.getApplicationContext()).getBoolean("checkbox_check", false)) {
                acceptCheckbox.setVisibility(View.VISIBLE);
                frameLayout.setTag(1);
            } else {
                acceptCheckbox.setVisibility(View.INVISIBLE);
            }
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is set before the listener is attached, so the Integer unboxed here
                    // is never null.
                    if ((int) view.getTag() == 0) {
                        acceptCheckbox.setVisibility(View.VISIBLE);
                        view.setTag(1);
                    } else {
                        acceptCheckbox.setVisibility(View.INVISIBLE);
                        view.setTag(0);
                    }
                }
            });
        } else {
            ageCheckLayout.setVisibility(View.GONE);
        }
        ((TextView) dialog.findViewById(R.id.description)).setVisibility(View.GONE);
        LinearLayout confirm_layout = (LinearLayout) dialog.findViewById(R.id.confirm_layout);
        confirm_layout.setVisibility(View.VISIBLE);
        TextView entryFee = (TextView) confirm_layout.findViewById(R.id.entry_fee);
        ImageView potion = (ImageView) confirm_layout.findViewById(R.id.potion);
        // A non-zero cash fee shows the cash with a coin icon plus the required life in
        // format_text. For example, fee 10 and life 3 show "10" and "03". A zero fee shows the
        // required life as the fee with a life icon and hides the separate life row.
        if (tournamentMetadata.getCashFee() != 0) {
            entryFee.setText(String.valueOf(tournamentMetadata.getCashFee()));
            potion.setImageResource(R.drawable.ic_coin);
            TextView timerText = (TextView) dialog.findViewById(R.id.format_text);
            timerText.setVisibility(View.VISIBLE);
            timerText.setText(String.format("%02d", tournamentMetadata.getRequiredLife()));
        } else {
            entryFee.setText(String.valueOf(tournamentMetadata.getRequiredLife()));
            potion.setImageResource(R.drawable.ic_life);
            ((LinearLayout) dialog.findViewById(R.id.life_layout)).setVisibility(View.GONE);
        }
        // The caller's listener handles PLAY. This method never reads the checkbox tag itself.
        TextView signOut = (TextView) dialog.findViewById(R.id.sign_out);
        signOut.setText("PLAY");
        signOut.setOnClickListener(listener);
        dialog.show();
        return dialog;
    }
    /**
     * The text spans use fixed character offsets into the literal below, so any change to its
     * wording means recounting them. For example, 41 to 51 covers "40 MINUTES" and 125 to 134
     * covers "ENTRY FEE".
     */
    public static Dialog show_Confirmation(Context context,View.OnClickListener listener) {
        final Dialog dialog = showAlertDialog(context, R.layout.game_confirmation_dialog);
        TextView message = (TextView) dialog.findViewById(R.id.msg);
        SpannableStringBuilder WordtoSpan = new SpannableStringBuilder("IF AT LEAST 4 FRIENDS DO NOT JOIN WITHIN 40 MINUTES, THERE WILL BE NO CASH REWARD.\n IN SUCH CASES, WINNER WILL GET 40    AND ENTRY FEE WILL BE FULLY REFUNDED FOR ALL THE PARTICIPANTS.");
        // The font is loaded again from the assets on every call.
        Typeface newFont = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Bold.ttf");
        WordtoSpan.setSpan(new CustomTypefaceSpan("",newFont), 41,51,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        WordtoSpan.setSpan(new CustomTypefaceSpan("",newFont), 111,118,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        WordtoSpan.setSpan(new CustomTypefaceSpan("",newFont), 125,134,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        WordtoSpan.setSpan(new CustomTypefaceSpan("",newFont), 143,158,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Drawable imgCoin = context.getResources().getDrawable(R.drawable.ic_coin);
        // The coin is sized relative to the message's line height: height is 0.7 of it and width
        // is half the height. A 40 px line gives a 14 by 28 coin.
        float imageHeightFactor = 0.7f;
        int lineheight = message.getLineHeight();
        int height = (int) (imageHeightFactor * lineheight);
        int width = height / 2;
        imgCoin.setBounds(0, 0, width, height);
        // Offset 119 falls inside the run of blanks after "GET 40", so the coin replaces one blank
        // and appears right after the amount.
        WordtoSpan.setSpan(new ImageSpan(imgCoin, DynamicDrawableSpan.ALIGN_BASELINE), 119, 120, 0);
        message.setText(WordtoSpan);
        final FrameLayout frameLayout = (FrameLayout)dialog.findViewById(R.id.accept_checkbox_layout);
        final ImageView acceptCheckBox = (ImageView)dialog.findViewById(R.id.accept_checkbox);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The frame's tag is unset until the first tap and is then set to 0. The play
                // button's tag mirrors the checkbox only from the first tap onward; before that
                // this method leaves it unset.
                if(frameLayout.getTag()==null)
                    frameLayout.setTag(0);
                int state = (int)frameLayout.getTag();
                if(state==0) {
                    acceptCheckBox.setVisibility(View.VISIBLE);
                    acceptCheckBox.setImageResource(R.drawable.ic_tick);
                    frameLayout.setTag(1);
                    dialog.findViewById(R.id.play).setTag(1);
                }
                else{
                    acceptCheckBox.setVisibility(View.INVISIBLE);
                    frameLayout.setTag(0);
                    dialog.findViewById(R.id.play).setTag(0);
                }
            }
        });
        ((TextView)dialog.findViewById(R.id.play)).setOnClickListener(listener);
        ((ImageView)dialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon cancels the dialog, while PLAY is left entirely to the caller's
                // listener.
                dialog.cancel();
            }
        });
        return dialog;
    }
    /**
     * Builds its own cancelable dialog and shows it before its views are filled in. The progress
     * bar is tinted with the theme colour and kept hidden until COLLECT is tapped.
     */
    public static Dialog renderFreePotionDialog(final Context context,final String passportListener, final String brokerKeyUniqueTag){
        final Dialog dialog = new Dialog(context,android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_semi_transparent)));
        dialog.setContentView(R.layout.free_potion_dialog);
        dialog.setCancelable(true);
        dialog.show();
        final ProgressBar progressBar = (ProgressBar)dialog.findViewById(R.id.progress);
        progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.app_theme_blue), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);
        TextView totalUnits = (TextView) dialog.findViewById(R.id.energy_drink_text);
        // The reward amount and type come from DailyRewardMetadataHandler. Type "energy_bars"
        // shows the green potion icon and any other type shows the coin.
        totalUnits.setText(String.valueOf(DailyRewardMetadataHandler.getUnits(context)));
        ImageView image = (ImageView) dialog.findViewById(R.id.type_image);
        if(DailyRewardMetadataHandler.getType(context).equals("energy_bars")){
            image.setImageResource(R.drawable.ic_green_potion);
        } else {
            image.setImageResource(R.drawable.ic_coin);
        }
        TextView collect = (TextView) dialog.findViewById(R.id.game_dialog_positive);
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap shows the spinner and sends a new request, because nothing here
                // disables the button after the first tap.
                progressBar.setVisibility(View.VISIBLE);
                HashMap<String,String> data = new HashMap<>();
                // The request sends the username and password saved in TinyDB, the build
                // configuration, the device id and the reward reason string.
                data.put("username", TinyDB.getInstance(context).getString("userjid"));
                data.put("password", TinyDB.getInstance(context).getString("password"));
                data.put("apk_version",CommonUtil.getBuildConfig());
                data.put("udid",CommonUtil.getDeviceId(context));
                data.put("reason", context.getString(R.string.daily_reward_reason_text));
                // passportListener and brokerKeyUniqueTag are passed straight to requestCall, so
                // the reply is handled elsewhere. Nothing in this method hides the spinner again
                // or dismisses the dialog; the caller does that through the returned Dialog.
                ScoresContentHandler.getInstance().requestCall("DAILY_REWARD",data,passportListener,brokerKeyUniqueTag);
            }
        });
        return dialog;
    }

    /**
     * A plain dialog with no entry animation, which closes on any tap that reaches the content
     * view.
     */
    public static Dialog renderPushToTalkDialog(final Context context){
        final Dialog dialog = new Dialog(context,android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_semi_transparent)));
        dialog.setContentView(R.layout.push_to_talk_dialog);
        View contentLayout = dialog.findViewById(android.R.id.content);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Only creates and shows the phone-number layout; the caller wires its fields and buttons
     * through the returned Dialog.
     */
    public static Dialog ask_paytm_number_dialog(Context context){
        return showAlertDialog(context,R.layout.dialog_enter_paytm_phonenumber);
    }

    /**
     * The hours are shown as whole hours. For example, 2 and 23 read "between 02:00 and 23:00".
     */
    public static void showInactiveTournamentDialog(Activity activity, int startTime, int endTime){
        final Dialog showWithdrawalSuspended = showAlertDialog(activity,R.layout.sign_out_dialog);

        ((TextView) showWithdrawalSuspended.findViewById(R.id.oops_text)).setText("Uh Oh!");
        TextView description = (TextView) showWithdrawalSuspended.findViewById(R.id.description);
        description.setTextColor(Color.WHITE);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        description.setText("This game format is not available between "+String.format("%02d",startTime)+":00 and "+String.format("%02d",endTime)+":00");

        TextView okay = (TextView) showWithdrawalSuspended.findViewById(R.id.sign_out);
        okay.setText("OKAY");
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameSound.getInstance().play("universal_button",false);
                showWithdrawalSuspended.dismiss();
            }
        });
        showWithdrawalSuspended.show();
    }

    /**
     * A deducted value of 0 means a life was taken and shows a life icon. Any other value is read
     * as rupees and shown as text.
     */
    public static Dialog showLeaveMatchDialog(final Activity activity, int deducted, View.OnClickListener yesListener){
        final Dialog dialog = showAlertDialog(activity, R.layout.game_rematch_dialog);
        ImageView sad = (ImageView) dialog.findViewById(R.id.game_dialog_image);
        sad.setImageResource(R.drawable.ic_sign_out_character);
        ((TextView) dialog.findViewById(R.id.game_dialog_title)).setText("HEY");
        TextView desc = (TextView) dialog.findViewById(R.id.game_dialog_subtitle);
        // The literal keeps a run of blanks after "YOUR". Offsets 5 to 9 cover four of those
        // blanks, and the image span replaces them with a square life icon 0.7 of the line height.
        SpannableStringBuilder txt = new SpannableStringBuilder("YOUR      HAVE BEEN DEDUCTED\nYOU STILL WANT TO LEAVE?");
        if(deducted==0) {//life
            Drawable food = activity.getResources().getDrawable(R.drawable.ic_life);
            float imageHeightFactor = 0.7f;
            int lineheight = desc.getLineHeight();
            int height = (int) (imageHeightFactor * lineheight);
            int width = height;
            food.setBounds(0, 0, width, height);
            txt.setSpan(new ImageSpan(food, DynamicDrawableSpan.ALIGN_BASELINE), 5, 9, 0);
            desc.setText(txt);
        }
        else{//cash
            // The cash branch builds a new string without the blanks. For example, deducted 15
            // gives "YOUR ₹15 HAVE BEEN DEDUCTED…", with the gold span at index 5 and length 3.
            String entryFeeString = "YOUR ₹"+deducted+" HAVE BEEN DEDUCTED\nYOU STILL WANT TO LEAVE?";
            Spannable WordtoSpan = new SpannableString(entryFeeString);
            int idx1 = entryFeeString.indexOf("₹"+deducted);
            String term1 = String.valueOf("₹"+deducted);
            int l1 = term1.length();
            WordtoSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.currency_golden)), idx1, idx1 + l1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            desc.setText(WordtoSpan);
        }

        // NO only closes the dialog. YES goes to the caller's listener and does not dismiss
        // anything here.
        final TextView negative = (TextView) dialog.findViewById(R.id.game_dialog_negative);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        negative.setText("NO");
        TextView positive = (TextView) dialog.findViewById(R.id.game_dialog_positive);
        positive.setText("YES");
        positive.setOnClickListener(yesListener);
        dialog.show();

        return dialog;
    }
    /**
     * The empty content listener replaces showAlertDialog's dismiss-on-tap, so outside taps do
     * nothing. The same listener handles both buttons and has to tell them apart by view id.
     */
    public static Dialog rematchOneOnOne_dialog(final Context context, TournamentMetadata tournamentMetadata, String username, View.OnClickListener listener) {
        final Dialog dialog = showAlertDialog(context, R.layout.rematch_one_on_one_dialog);
        dialog.findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ((TextView) dialog.findViewById(R.id.game_dialog_subtitle)).setText(username+" HAS CHALLENGED YOU FOR REMATCH");
        ((TextView) dialog.findViewById(R.id.entry_fee)).setText(String.valueOf(tournamentMetadata.getCashFee()));
        // Unlike the entry dialog, the age checkbox here is shown no matter what the fee is, using
        // the same tag scheme preloaded from "checkbox_check".
        final LinearLayout ageCheckLayout = (LinearLayout)dialog.findViewById(R.id.age_check);
        ageCheckLayout.setVisibility(View.VISIBLE);
        final FrameLayout frameLayout = (FrameLayout)dialog.findViewById(R.id.accept_checkbox_layout);
        frameLayout.setTag(0);
        final ImageView acceptCheckbox = (ImageView)ageCheckLayout.findViewById(R.id.accept_checkbox);
        if(TinyDB.getInstance(FacebookSdk.getApplicationContext()).getBoolean("checkbox_check",false)){
            acceptCheckbox.setVisibility(View.VISIBLE);
            frameLayout.setTag(1);
        }
        else{
            acceptCheckbox.setVisibility(View.INVISIBLE);
        }
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if((int)view.getTag()==0) {
                    acceptCheckbox.setVisibility(View.VISIBLE);
                    view.setTag(1);
                }
                else{
                    acceptCheckbox.setVisibility(View.INVISIBLE);
                    view.setTag(0);
                }
            }
        });
        TextView cancel = (TextView) dialog.findViewById(R.id.game_dialog_negative);
        cancel.setOnClickListener(listener);
        TextView play = (TextView) dialog.findViewById(R.id.game_dialog_positive);
        play.setOnClickListener(listener);
        return dialog;
    }
    /**
     * Tapping outside closes this dialog. A positive cash fee shows the fee and a balance row;
     * otherwise the required life count is shown.
     */
    public static Dialog one_on_oneEntry_dialog(final Context context, TournamentMetadata tournamentMetadata, View.OnClickListener listener) {
        final Dialog dialog = showAlertDialog(context, R.layout.match_entry_layout);
        dialog.findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        if (tournamentMetadata.getCashFee() > 0) {
            TextView entry = (TextView) dialog.findViewById(R.id.entry_fee);
            entry.setVisibility(View.VISIBLE);
            entry.setText(String.valueOf("₹" + tournamentMetadata.getCashFee()));
            ((LinearLayout) dialog.findViewById(R.id.balance_layout)).setVisibility(View.VISIBLE);
            TextView balanceText = (TextView)dialog.findViewById(R.id.balance_text);
            // When the pass is active, the balance title changes and the pass balance is shown.
            // Otherwise the layout's own title stays and the total balance from CommonUtil is
            // shown. Both texts end with " )" to close the bracket that the title opens.
            if(FreedomPassGamePlayHandler.getUnlimitedCardStatus(context)){
                ((TextView)dialog.findViewById(R.id.balance_title)).setText("( Pass balance: ");
                balanceText.setText("₹" + FreedomPassGamePlayHandler.getFreedomPassBalance(context) + " )");
            }
            else
                balanceText.setText("₹" + CommonUtil.getTotalBalance(context) + " )");

            ((TextView) dialog.findViewById(R.id.desc_msg)).setVisibility(View.VISIBLE);
        } else {
            TextView life = (TextView) dialog.findViewById(R.id.life_count);
            life.setVisibility(View.VISIBLE);
            // The life count is padded to two digits, so 3 shows as "03".
            life.setText(String.format("%02d", tournamentMetadata.getRequiredLife()));
            ((ImageView) dialog.findViewById(R.id.life)).setVisibility(View.VISIBLE);
        }
        TextView play = (TextView) dialog.findViewById(R.id.play);
        play.setText("PLAY");
        play.setOnClickListener(listener);
        return dialog;
    }

    /**
     * Saves "update_available_tag" as true in TinyDB before building the dialog, so the flag is
     * set even if the dialog is never acted on. The dialog is not cancelable, so Back does not
     * close it.
     */
    public static Dialog showUpdateDialog(final Activity activity, boolean forceupdate,JSONObject updaterInfo,View.OnClickListener listener){
            TinyDB.getInstance(FacebookSdk.getApplicationContext()).putBoolean("update_available_tag",true);
            activity.getPackageName();
            final Dialog dialog = new Dialog(activity,android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.black_semi_transparent)));
            dialog.setContentView(R.layout.app_update_dailog);
            dialog.setCancelable(false);
            dialog.show();
            // "Update now" goes to the caller's listener in both modes.
            dialog.findViewById(R.id.update_now).setOnClickListener(listener);
            // A forced update removes "remind later" and sets the update button's weight to 2, so
            // it fills the row the two buttons shared.
            if(forceupdate){
                TextView updateNow =  (TextView) dialog.findViewById(R.id.update_now);
                LinearLayout.LayoutParams buttonParam = (LinearLayout.LayoutParams)updateNow.getLayoutParams();
                buttonParam.weight = 2.0f;
                updateNow.setLayoutParams(buttonParam);
                dialog.findViewById(R.id.remind_later).setVisibility(View.GONE);
            }
            else{
                dialog.findViewById(R.id.remind_later).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameSound.getInstance().play("universal_button",false);
                        // "Remind later" dismisses only while the dialog is still showing.
                        if(dialog!=null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                });
            }
    return dialog;
    }
    /**
     * Outside taps are ignored. The pay row and the get-more row share one listener, which tells
     * them apart by view id. cash fills the entry-fee field, and entireCash is used both in the
     * "PAY ₹… USING WINNINGS" label and in the shortfall line.
     */
    public static Dialog showWinningDeductionEntryDialog(final Context context, final int cash, int entireCash, View.OnClickListener listener, int currentBalance, int entireLife) {
        final Dialog dialog = showAlertDialog(context, R.layout.winning_balance_deduction_dialog);
        dialog.findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
            TextView entry = (TextView) dialog.findViewById(R.id.entry_fee);
            entry.setText(String.valueOf(cash));
            // The age checkbox keeps its state in the frame's tag (0 or 1), preloaded from
            // "checkbox_check" in TinyDB.
            final LinearLayout ageCheckLayout = (LinearLayout)dialog.findViewById(R.id.age_check);
            ageCheckLayout.setVisibility(View.VISIBLE);
            final FrameLayout frameLayout = (FrameLayout)dialog.findViewById(R.id.accept_checkbox_layout);
            frameLayout.setTag(0);
            final ImageView acceptCheckbox = (ImageView)ageCheckLayout.findViewById(R.id.accept_checkbox);
            if(TinyDB.getInstance(FacebookSdk.getApplicationContext()).getBoolean("checkbox_check",false)){
                acceptCheckbox.setVisibility(View.VISIBLE);
                frameLayout.setTag(1);
            }
            else{
                acceptCheckbox.setVisibility(View.INVISIBLE);
            }
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if((int)view.getTag()==0) {
                        acceptCheckbox.setVisibility(View.VISIBLE);
                        view.setTag(1);
                    }
                    else{
                        acceptCheckbox.setVisibility(View.INVISIBLE);
                        view.setTag(0);
                    }
                }
            });
        LinearLayout payLayout = (LinearLayout) dialog.findViewById(R.id.pay_layout);
        payLayout.setOnClickListener(listener);
        ((TextView)payLayout.findViewById(R.id.pay_text)).setText("PAY ₹"+entireCash+" USING WINNINGS");
        ((TextView)dialog.findViewById(R.id.need_coins)).setText("YOU NEED "  + entireCash + " MORE");
        ((TextView)payLayout.findViewById(R.id.current_balance)).setText("( YOUR CURRENT BALANCE ₹"+currentBalance+")");
        ((LinearLayout)dialog.findViewById(R.id.get_more_layout)).setOnClickListener(listener);
        // entireLife is padded to two digits, so 5 shows as "05".
        TextView timerText = (TextView)dialog.findViewById(R.id.format_text);
        timerText.setVisibility(View.VISIBLE);
        timerText.setText(String.format("%02d", entireLife));
        return dialog;
    }
    /**
     * Shows the free-potion reward for a friend who joined. OK does not close this dialog; it
     * opens the hint dialog on top, passing along the values captured here.
     */
    public static void showReferrerJoinedDialog(final Context context,String jid,String name,int matchCount,int freePotionCount,int referrerPotionCount,View.OnClickListener listener){
        final Dialog dialog = showAlertDialog(context, R.layout.free_past_pass_dialog);
        TextView description = (TextView) dialog.findViewById(R.id.description);
        description.setText(name+" HAS JOINED\nYOU HAVE EARNED");
        ((TextView)dialog.findViewById(R.id.free_potion)).setText(String.valueOf(freePotionCount));
        ((TextView) dialog.findViewById(R.id.okay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameSound.getInstance().play("universal_button",false);
                showReferrerJoinedHintDialog(context,jid,name,matchCount,referrerPotionCount,listener);
            }
        });
        dialog.show();
    }
    /**
     * The jid is stored as the tag of the tell-friend button, so the shared listener can read
     * which friend it is about. The "what is a fast pass" row uses the same listener. With a count
     * of 3, the label reads "X 03".
     */
    public static void showReferrerJoinedHintDialog(Context context, String jid, String name, int matchCount, int referrerPotionCount, View.OnClickListener listener){
        final Dialog dialog = showAlertDialog(context, R.layout.friend_free_fast_pass_dialog);
        ((TextView) dialog.findViewById(R.id.fast_pass_count)).setText("X " + String.format("%02d", referrerPotionCount));
        ((TextView)dialog.findViewById(R.id.description)).setText("FAST PASSES FREE WHEN\n"+name+" PLAYS "+matchCount+" MATCHES");
        ((LinearLayout)dialog.findViewById(R.id.what_fastpass)).setOnClickListener(listener);
        TextView tellFriend = (TextView)dialog.findViewById(R.id.tell_friend);
        tellFriend.setTag(jid);
        tellFriend.setOnClickListener(listener);
        dialog.show();
    }
    /**
     * Reuses the free-pass layout with the fast-pass image. The count is shown without padding or
     * a space, so 3 reads "X3".
     */
    public static void showReferrerCompleteDialog(Context context,String name,int matchCount,int referrerPotionCount){
        final Dialog dialog = showAlertDialog(context, R.layout.free_past_pass_dialog);
        TextView description = (TextView) dialog.findViewById(R.id.description);
        String desc = name+" HAS PLAYED\n"+matchCount+" MATCHES. YOU WON FREE";
        ((TextView)dialog.findViewById(R.id.free_potion)).setText("X"+referrerPotionCount);
        ((ImageView)dialog.findViewById(R.id.potion_image)).setImageResource(R.drawable.ic_fast_pass);
        ((TextView) dialog.findViewById(R.id.okay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameSound.getInstance().play("universal_button",false);
                dialog.dismiss();
            }
        });
        description.setText(desc);
        dialog.show();
    }
    /**
     * The two cash-out thresholds come from TinyDB, and default to 50 and 100 when those keys are
     * missing. setAllCaps makes the whole text display in upper case.
     */
    public static void showReferrerInfoDialog(Context context) {
            final Dialog dialog = showAlertDialog(context, R.layout.sign_out_dialog);
            ((ImageView)dialog.findViewById(R.id.dialog_image)).setImageResource(R.drawable.ic_refer_earn_character);
            ((TextView) dialog.findViewById(R.id.oops_text)).setText("INFORMATION");
            TextView description = (TextView) dialog.findViewById(R.id.description);
            description.setTextColor(Color.WHITE);
            description.setGravity(Gravity.LEFT);
            description.setText("● Fast pass allows you to cash out your paytm winnings faster.\n● With a fast pass, you can cash out at Rs. "+TinyDB.getInstance(context).getInt("minimum_fastpass_cashout_amount", 50)+"\n● Without a fast pass, you can cash out only at Rs. "+TinyDB.getInstance(context).getInt("minimum_cashout_amount_winnings", 100)+" and above.");
            ((TextView) dialog.findViewById(R.id.description)).setAllCaps(true);
            TextView okay = (TextView) dialog.findViewById(R.id.sign_out);
            okay.setText("OKAY");
            okay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GameSound.getInstance().play("universal_button",false);
                    dialog.cancel();
                }
            });
            dialog.show();
       }
    /**
     * Outside taps are ignored and only OKAY closes the dialog. The instructions are looked up by
     * match id, and each one adds a row; an empty array leaves the list blank.
     */
    public static void showMatchInfoDialog(Context context, String matchid, String matchDesc) {
        final Dialog dialog = showAlertDialog(context, R.layout.match_info_dialog);
        dialog.findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ((TextView)dialog.findViewById(R.id.match_text)).setText(matchDesc);
        LinearLayout instructionView = (LinearLayout) dialog.findViewById(R.id.instruction_view);
        String[] instruction = TournamentHandler.getInstructions(matchid);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        for (int i=0; i< instruction.length;i++) {
            // Inflating with a null root means the row's own layout_* attributes are not applied,
            // and addView gives it default layout parameters.
            LinearLayout layout = (LinearLayout)layoutInflater.inflate(R.layout.instruction_text_view,null,false);
            ((TextView)layout.findViewById(R.id.text)).setText(instruction[i]);
            instructionView.addView(layout);
        }
        TextView okay = (TextView) dialog.findViewById(R.id.okay);
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameSound.getInstance().play("universal_button",false);
                dialog.dismiss();
            }
        });
    }
    /**
     * The bold span starts at the first "₹" and covers the amount after it. For example, "150"
     * spans 4 characters, "₹150".
     */
    public static void showReviewDialog(Context context, String withdrawAmount, String phoneNumber){
        final Dialog dialog = showAlertDialog(context, R.layout.review_dialog);
            TextView description = (TextView) dialog.findViewById(R.id.description);
            description.setText("TRANSFER OF ₹" + withdrawAmount + " TO YOUR PAYTM WALLET ACCOUNT " + phoneNumber + " IS COMPLETE!");
            String desc = description.getText().toString();
            SpannableString str1 = new SpannableString(desc);
            CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", FontTypeface.getInstance(FacebookSdk.getApplicationContext()).getRobotoCondensedBold());
            str1.setSpan(typefaceSpan, desc.indexOf("₹"), (desc.indexOf("₹") + String.valueOf(withdrawAmount).length() + 1), 0);
            description.setText(str1);
            TextView okay = (TextView) dialog.findViewById(R.id.okay);
            okay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GameSound.getInstance().play("universal_button",false);
                    dialog.cancel();
                }
            });
            TextView writeReview = (TextView) dialog.findViewById(R.id.write_a_review);
            writeReview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GameSound.getInstance().play("universal_button",false);
                    dialog.cancel();
                    // The store app's market: URI is tried first. If no activity handles it,
                    // ActivityNotFoundException triggers the fallback to the Play web page for the
                    // same package.
                    final String appPackageName = context.getPackageName();
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
            }
        });
    }
    /**
     * Shows the cash prize for 2, 3, 4 and 5 players from the metadata. Both the outside area and
     * the close icon dismiss the dialog.
     */
    public static Dialog showGameRuleDialog(Context context, TournamentMetadata metadata, View.OnClickListener listener){
        final Dialog dialog = showAlertDialog(context, R.layout.game_rule_dialog);
        dialog.findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((ImageView)dialog.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView player2 = (TextView) dialog.findViewById(R.id.two_player_winning);
        TextView player3 = (TextView) dialog.findViewById(R.id.three_player_winning);
        TextView player4 = (TextView) dialog.findViewById(R.id.four_player_winning);
        TextView player5 = (TextView) dialog.findViewById(R.id.five_player_winning);
        player2.setText("₹" + metadata.getCashForPlayers(2));
        player3.setText("₹" + metadata.getCashForPlayers(3));
        player4.setText("₹" + metadata.getCashForPlayers(4));
        player5.setText("₹" + metadata.getCashForPlayers(5));
        final LinearLayout ageCheckLayout = (LinearLayout)dialog.findViewById(R.id.age_check);
        // This checkbox keeps its state on the age-check row itself, not on a checkbox frame. It
        // always starts at 0, with no TinyDB preload.
        ageCheckLayout.setTag(0);
        final ImageView acceptCheckbox = (ImageView)dialog.findViewById(R.id.accept_checkbox);
        ageCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if((int)view.getTag()==0) {
                    acceptCheckbox.setVisibility(View.VISIBLE);
                    view.setTag(1);
                }
                else{
                    acceptCheckbox.setVisibility(View.INVISIBLE);
                    view.setTag(0);
                }
            }
        });
        ((TextView)dialog.findViewById(R.id.continue_button)).setOnClickListener(listener);
        return dialog;
    }

    /**
     * Hides the middle and description areas and shows only the amount added. Once the Lottie
     * composition is ready, the listener plays the looping animation with the money sound.
     */
    public static Dialog showFirstPiggyBankDialog(final Activity context, int points,View.OnClickListener listener){
        final Dialog dialog = showAlertDialog(context, R.layout.piggy_bank_dialog);
        dialog.findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        LinearLayout middleLayout = (LinearLayout) dialog.findViewById(R.id.middle_layout);
        middleLayout.setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.desc_text)).setVisibility(View.GONE);
        LottieAnimationView lottieAnimationView = (LottieAnimationView) dialog.findViewById(R.id.lottieAnimationView);
        // setAnimation loads the named JSON from the app assets, and the composition-loaded
        // listener runs when it is ready.
        lottieAnimationView.setAnimation("piggy_money_added.json");
        lottieAnimationView.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                dialog.show();
                lottieAnimationView.loop(true);
                lottieAnimationView.playAnimation();
                GameSound.getInstance().play("money_added",false);
            }
        });
        ((TextView) dialog.findViewById(R.id.piggy_value)).setText("WE ADDED ₹" + points);
        ((TextView) dialog.findViewById(R.id.what_piggy_bank)).setVisibility(View.GONE);
        TextView greatText = (TextView) dialog.findViewById(R.id.great);
        greatText.setText("WHAT IS PIGGY BANK?");
        // The button is relabelled "WHAT IS PIGGY BANK?" and handed to the caller's listener,
        // which can move on to the explainer dialogs.
        greatText.setOnClickListener(listener);
        return dialog;
    }
    /**
     * Shows the piggy-bank balance before, the amount added and the total, with the same looping
     * animation and sound as the first-time dialog.
     */
    public static Dialog showPiggyBankDialog(final Activity context, int piggyBalance,int usableBalance, View.OnClickListener listener){
        final Dialog dialog = showAlertDialog(context, R.layout.piggy_bank_dialog);
        dialog.findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        final LottieAnimationView lottieAnimationView = (LottieAnimationView) dialog.findViewById(R.id.lottieAnimationView);
        lottieAnimationView.setAnimation("piggy_money_added.json");
        lottieAnimationView.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                dialog.show();
                lottieAnimationView.loop(true);
                lottieAnimationView.playAnimation();
                GameSound.getInstance().play("money_added",false);
            }
        });
        // The amount added is the difference between the two balances. For example, piggyBalance
        // 20 and usableBalance 35 give 15.
        int pointsAdded = usableBalance - piggyBalance;
        ((TextView) dialog.findViewById(R.id.piggy_value)).setText("WE ADDED ₹"+pointsAdded);
        ((TextView) dialog.findViewById(R.id.desc_text)).setText("This cash will be unlocked the next time you add money");
        ((TextView) dialog.findViewById(R.id.old_piggy_value)).setText("₹"+piggyBalance);
        ((TextView) dialog.findViewById(R.id.added_piggy_value)).setText("₹"+pointsAdded);
        ((TextView) dialog.findViewById(R.id.new_piggy_value)).setText("₹"+usableBalance);
        ((TextView) dialog.findViewById(R.id.great)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView piggyWhat = (TextView) dialog.findViewById(R.id.what_piggy_bank);
        // The "what is piggy bank" text is underlined so it reads as a link; its tap goes to the
        // caller's listener.
        piggyWhat.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        piggyWhat.setOnClickListener(listener);
        return dialog;
    }
    /**
     * First step of the three-step piggy-bank explainer. The three steps share one layout and one
     * listener, and the tag on the next button (0, 1, 2) tells the listener which step was tapped.
     */
    public static Dialog showWhatPiggyBankDialog(final Activity context, View.OnClickListener listener){
        final Dialog dialog = showAlertDialog(context, R.layout.what_piggy_bank_dialog);
        View contentview = dialog.findViewById(android.R.id.content);
        contentview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        final LottieAnimationView lottieAnimationView = (LottieAnimationView) dialog.findViewById(R.id.lottieAnimationView);
        lottieAnimationView.setAnimation("piggy_money_added.json");
        lottieAnimationView.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                dialog.show();
                lottieAnimationView.loop(true);
                lottieAnimationView.playAnimation();
            }
        });
        ((TextView)dialog.findViewById(R.id.title_text1)).setText("WHAT IS");
        ((TextView)dialog.findViewById(R.id.title_text2)).setText("PIGGY BANK?");
        ((TextView)dialog.findViewById(R.id.desc_text)).setText("Piggy Bank cash is bonus cash reserved for you which you can use to play paytm cash matches.The more you play, the more piggy bank cash you get.");
        TextView next = (TextView)dialog.findViewById(R.id.next);
        next.setOnClickListener(listener);
        next.setTag(0);
        dialog.show();
        return dialog;
    }
    /**
     * Second step of the explainer, with the locked-bank animation; tag 1 marks this step.
     */
    public static Dialog showWherePiggyBankDialog(final Activity context, View.OnClickListener listener){
        final Dialog dialog = showAlertDialog(context, R.layout.what_piggy_bank_dialog);
        View contentview = dialog.findViewById(android.R.id.content);
        contentview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        final LottieAnimationView lottieAnimationView = (LottieAnimationView) dialog.findViewById(R.id.lottieAnimationView);
        lottieAnimationView.setAnimation("piggy_bank_locked.json");
        lottieAnimationView.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                dialog.show();
                lottieAnimationView.loop(true);
                lottieAnimationView.playAnimation();
            }
        });
        ((TextView)dialog.findViewById(R.id.title_text1)).setText("WHERE IS THIS");
        ((TextView)dialog.findViewById(R.id.title_text2)).setText("CASH?");
        ((TextView)dialog.findViewById(R.id.desc_text)).setText("This cash is kept safely with us which you can claim later.");
        TextView next = (TextView)dialog.findViewById(R.id.next);
        next.setOnClickListener(listener);
        next.setTag(1);
        return dialog;
    }
    /**
     * Last step of the explainer. The button reads "GOT IT" and tag 2 marks the final step for the
     * shared listener.
     */
    public static Dialog showHowPiggyBankDialog(final Activity context, View.OnClickListener listener){
        final Dialog dialog = showAlertDialog(context, R.layout.what_piggy_bank_dialog);
        View contentview = dialog.findViewById(android.R.id.content);
        contentview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        final LottieAnimationView lottieAnimationView = (LottieAnimationView) dialog.findViewById(R.id.lottieAnimationView);
        lottieAnimationView.setAnimation("piggy_bank_to_Wallet.json");
        lottieAnimationView.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                dialog.show();
                lottieAnimationView.loop(true);
                lottieAnimationView.playAnimation();
            }
        });
        ((TextView)dialog.findViewById(R.id.title_text1)).setText("HOW DO I GET THIS");
        ((TextView)dialog.findViewById(R.id.title_text2)).setText("CASH?");
        ((TextView)dialog.findViewById(R.id.desc_text)).setText("The next time you add money to your account, you can claim the entire piggy bank cash that has been reserved for you.");
        TextView next = (TextView)dialog.findViewById(R.id.next);
        next.setOnClickListener(listener);
        next.setText("GOT IT");
        next.setTag(2);
        return dialog;
    }
}
