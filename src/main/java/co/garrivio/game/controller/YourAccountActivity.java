/*
 * Shows the player's account screen: winnings, deposited and total balances, a profile image, and
 * an add money label that advertises any piggy bank bonus. onPause records the virtual currency
 * version, and onResume redraws the balances only when that version has grown since, so amounts
 * that changed elsewhere refresh on return. initView routes every button through one listener that
 * uses the view id to open other activities or info dialogs. It also posts a delayed message to a
 * main-thread handler that starts the two Lottie animations.
 */
package co.garrivio.game.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.DataVersionHandler;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.InAppPurchasesMetadataHandler;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.game.view.FriendsTournamentDialogs;
import co.garrivio.util.network.FirebaseUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public class YourAccountActivity extends CustomAppCompatActivity {
    /**
     * Message code for the handler; initView posts it 500 ms after setup to start both animations.
     */
    private static final int CASH_LOTTIE = 101;
    /**
     * Zero until the first onPause, so the first onResume also redraws the balances whenever the
     * stored version is above zero.
     */
    private int currentCurrencyVersion = 0;
    private int currentProfileVersion = 0;
    private LottieAnimationView bgLottie;
    private LottieAnimationView cashLottie;
    private TextView addMoneyButton;
    /**
     * Bound to the main looper, so the animation views are changed on the UI thread; the
     * background loops while the cash notes play once.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == CASH_LOTTIE) {
                bgLottie.setVisibility(View.VISIBLE);
                bgLottie.loop(true);
                bgLottie.playAnimation();
                cashLottie.setVisibility(View.VISIBLE);
                cashLottie.loop(false);
                cashLottie.playAnimation();
            }
        }
    };

    /**
     * Static helper that other activities call to open this screen.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, YourAccountActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_account);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSound.getInstance().setShouldPause(true);
        int newCurrencyVersion = DataVersionHandler.getInstance().getVirtualCurrencyVersion();
        if (currentCurrencyVersion < newCurrencyVersion) {
            updateCurrencyOnScreen();
        }
        // A positive piggy bank value switches the label to the bonus offer; zero or less sets the
        // plain text, which also clears an offer shown on an earlier resume.
        int percentage = InAppPurchasesMetadataHandler.getPiggyBankBalance(this);
        if (percentage > 0) {
            // Leading spaces leave room for the piggy bank icon span
            String text = "     "+"ADD MONEY & GET UPTO ₹" + percentage + " FREE";
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            Drawable drw = getResources().getDrawable(R.drawable.ic_piggy);
            // The icon is sized to the button's line height so it sits level with the text.
            int size = (int) (addMoneyButton.getLineHeight()*1);
            drw.setBounds(0, 0, size, size);
            ImageSpan coloredSpan = new ImageSpan(drw, DynamicDrawableSpan.ALIGN_BOTTOM);
            // The span covers the first four of the five leading spaces, so those characters
            // render as the icon and one space remains before the words.
            builder.setSpan(
                    coloredSpan, 0,
                    4
                    , 0);
            addMoneyButton.setText(builder);
        } else {
            addMoneyButton.setText("ADD MONEY");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The versions are saved on pause so onResume can tell whether the balance data changed
        // while the screen was hidden.
        currentCurrencyVersion = DataVersionHandler.getInstance().getVirtualCurrencyVersion();
        currentProfileVersion = DataVersionHandler.getInstance().getProfileVersion();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initView() {
        FrameLayout topLayout = findViewById(R.id.top_layout);
        CircleImageView myImg = findViewById(R.id.my_img);
        ImageView back = findViewById(R.id.back);
        addMoneyButton = findViewById(R.id.add_money);
        back.setOnClickListener(itemClickListener);
        addMoneyButton.setOnClickListener(itemClickListener);
        bgLottie = findViewById(R.id.bg_lottie);
        // Both animations are loaded from asset files here but stay hidden until the delayed
        // handler message arrives.
        bgLottie.setAnimation("profile_bg.json");
        cashLottie = findViewById(R.id.cash_lottie);
        cashLottie.setAnimation("cash_notes.json");
        topLayout.setVisibility(View.VISIBLE);
        String imageUrl = TinyDB.getInstance(getApplicationContext()).getString("image_url");
        // With no saved image URL the view keeps its layout image; otherwise Glide loads it
        // without animation, showing ic_user until it arrives.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(getApplicationContext()).load(imageUrl).dontAnimate().placeholder(R.drawable.ic_user).into(myImg);
        }
        ImageView total_info = findViewById(R.id.winning_info);
        TextView withdraw = findViewById(R.id.withdraw);
        ImageView cash_info = findViewById(R.id.deposited_info);
        total_info.setOnClickListener(itemClickListener);
        withdraw.setOnClickListener(itemClickListener);
        cash_info.setOnClickListener(itemClickListener);

        updateCurrencyOnScreen();
        LinearLayout passbookLayout = findViewById(R.id.passbook_layout);
        passbookLayout.setOnClickListener(itemClickListener);
        handler.sendEmptyMessageDelayed(CASH_LOTTIE, 500);

    }
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClickEvents(v);
        }
    };
    private void handleClickEvents(View view) {
        // Clicks on ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.back: {
                onBackPressed();
                break;
            }
            case R.id.add_money: {
                moveToBuyEarn();
                break;
            }
            case R.id.withdraw:
                moveToWallet();
                break;

            case R.id.passbook_layout:
                moveToCashoutHistory();
                break;
            case R.id.winning_info:
                infoDialog("WINNINGS", "Money that you can withdraw or use to play cash matches");
                break;
            case R.id.deposited_info:
                infoDialog("DEPOSITED", "Money added by you and earned through referrals that you can use to play cash matches");
                break;

        }
    }

    private void moveToBuyEarn() {
        Intent intent = new Intent(this, BuyEarnActivity.class);
        startActivity(intent);
        HashMap<String, Object> map = new HashMap<>();
        map.put("called_from", "accounts_page");
        map.put("currency_type", "energy_drink");
        // Logs a currency_check event tagged with the accounts page and the energy_drink currency
        // type.
        FirebaseUtil.cleverTapPushEventswithProperties(getApplicationContext(), "currency_check", map);
    }

    private void moveToCashoutHistory() {
        Intent intent = new Intent(this, CashoutHistoryActivity.class);
        startActivity(intent);
    }


    private void moveToWallet() {
        Intent intent = new Intent(this, WalletHistory.class);
        startActivity(intent);
        FirebaseUtil.cleverTapLogEventWithoutProperties(getApplicationContext(), "winnings_check");
    }

    private void updateCurrencyOnScreen() {
        TextView winningBalanceText = findViewById(R.id.winning_balance);
        TextView cashBalanceText = findViewById(R.id.deposited_balance);
        TextView totalBalanceText = findViewById(R.id.total_balance);
        // Winnings come from the cash virtual currency and the deposited amount from the energy
        // drink count; the total is their sum, so 120 and 30 show as ₹ 150.
        int currencyCashValue = VirtualCurrencyHandler.getRespectiveCurrency(getApplicationContext(), "cash");
        int customCashValue = TournamentHandler.getEnergyDrink(getApplicationContext());
        winningBalanceText.setText("₹ " + currencyCashValue);
        cashBalanceText.setText("₹ " + customCashValue);
        totalBalanceText.setText("₹ " + (customCashValue + currencyCashValue));
    }
    private void infoDialog(String title, String desc) {
        // The dialog returned by FriendsTournamentDialogs provides the heading and description
        // views that are filled here.
        Dialog dialog = FriendsTournamentDialogs.showAlertDialog(this, R.layout.winning_deposited_info_dialog);
        TextView h_t = dialog.findViewById(R.id.heading_text);
        TextView d_t = dialog.findViewById(R.id.desc_text);
        h_t.setText(title);
        d_t.setText(desc);
    }
}
