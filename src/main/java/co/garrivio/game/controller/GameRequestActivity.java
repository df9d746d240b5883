/*
 * Shows the gifts other players have sent the user through referrals. On create it shows a
 * progress dialog and sends an OPEN_REFERRAL request through ScoresContentHandler. The reply
 * reaches contentListener only while the activity is resumed, because the listener is added in
 * onResume and removed in onPause. A successful reply resets the lives-notification settings,
 * updates the energy-drink count and saves each referral as a stored notification. The list is
 * then built from all stored notifications, or the empty view is shown, and this happens whether
 * or not the request succeeded.
 */
package co.garrivio.game.controller;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;

import com.bumptech.glide.Glide;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameRequestActivity extends CustomAppCompatActivity {


    /**
     * One key used both to register the listener and to tag the OPEN_REFERRAL request, so the
     * handler can send the reply back here.
     */
    public static final String GAME_REQUEST_LISTENER_KEY = "game_request_listener_key";
    public static final String GAME_REQUEST_REFERRAL_TAG = "game_request_referral_tag";

    private ProgressDialog progressDialog;

    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String key, String body, int responseCode) {
            // Data is saved only when both the HTTP code and the body's "status" field are 200. A
            // JSON error is caught and printed, and whatever steps already ran stay in effect.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject jsonBody = new JSONObject(body);
                    int status = jsonBody.getInt("status");
                    if (status == HttpURLConnection.HTTP_OK) {
                        TinyDB.getInstance(getApplicationContext()).putBoolean("lives_notification_delay", false);
                        // The count is first reset to 0, then set to the number of referrals when
                        // there are any. With three referrals it ends at 3.
                        TinyDB.getInstance(getApplicationContext()).putInt("lives_notification_count", 0);
                        int serverEnergyCount=jsonBody.getJSONObject("user").getInt("energy_drinks");
                        // Replaces the local energy-drink count with the server's value.
                        VirtualCurrencyHandler.updateRespectiveCurrency(getApplicationContext(),serverEnergyCount, "energy_drinks");
                        JSONArray referredList = jsonBody.getJSONArray("referral_list");
                        if (referredList.length() > 0) {
                            TinyDB.getInstance(getApplicationContext()).putInt("lives_notification_count", referredList.length());
                            for (int i = 0; i < referredList.length(); i++) {
                                JSONObject item = referredList.getJSONObject(i);
                                GameDBHelper
                                        .getInstance(getApplicationContext())
                                        .addAppNotification(19, item.toString());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs on every reply, including failures, so notifications saved earlier are still
            // listed and the progress dialog is always dismissed.
            setUpRecyclerView();
            dismissInDeterminateProgress();
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleItemClick(v);
        }
    };

    private void setUpRecyclerView() {
        ArrayList<JSONObject> dataSet = GameDBHelper.getInstance(getApplicationContext()).getAppNotifications();
        // The list or the empty view is made visible only here, so both stay hidden until a reply
        // arrives.
        if (dataSet.size() > 0) {
            RecyclerView recyclerView = findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setVisibility(View.VISIBLE);
            GameRequestAdapter adapter = new GameRequestAdapter(dataSet);
            recyclerView.setAdapter(adapter);
        } else {
            findViewById(R.id.no_game_request).setVisibility(View.VISIBLE);
        }
    }

    private void handleItemClick(View view) {
        switch (view.getId()) {
            case R.id.back:
            case R.id.okay:
                // Both buttons close the screen in the same way. Clicks on any other view are
                // ignored.
                super.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_request);
        initView();
        requestOpenReferrals();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScoresContentHandler.getInstance().addResponseListener(contentListener, GAME_REQUEST_LISTENER_KEY);
        GameSound.getInstance().setShouldPause(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScoresContentHandler.getInstance().removeResponseListener(GAME_REQUEST_LISTENER_KEY);
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(itemClickListener);
        findViewById(R.id.okay).setOnClickListener(itemClickListener);
    }

    private void requestOpenReferrals() {
        showInDeterminateProgress("Please wait...");
        HashMap<String, String> params = CommonUtil.getDefaultParameters(getApplicationContext());
        ScoresContentHandler.getInstance()
                .requestCall("OPEN_REFERRAL", params, GAME_REQUEST_LISTENER_KEY, GAME_REQUEST_REFERRAL_TAG);
    }

    private void showInDeterminateProgress(String message) {
        // The dialog is created only when there is a window. If it was never created,
        // progressDialog stays null, which the dismiss guard handles.
        if (getWindow() != null) {
            ProgressBar progressBar = new ProgressBar(this);
            // A temporary ProgressBar supplies an indeterminate drawable tinted with the theme
            // blue, which then replaces the dialog's default spinner.
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_theme_blue), PorterDuff.Mode.MULTIPLY);
            progressDialog = ProgressDialog.show(this, "", message, true);
            progressDialog.setIndeterminateDrawable(progressBar.getIndeterminateDrawable());
        }
    }

    private void dismissInDeterminateProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public class GameRequestAdapter extends RecyclerView.Adapter<GameRequestAdapter.CustomViewHolder> {

        private ArrayList<JSONObject> data;

        /**
         * Holds the list it is given. Rows follow its order, and getItemCount reports its size.
         */
        public GameRequestAdapter(ArrayList<JSONObject> data) {
            this.data = data;
        }

        @NonNull
        @Override
        public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_of_game_request, parent, false);
            return new CustomViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(@NonNull CustomViewHolder customViewHolder, int i) {

            try {
                JSONObject data = this.data.get(i);
                // "notification_data" holds the referral JSON as a string, so it is parsed a
                // second time. A missing key or bad JSON is caught and printed, and the rest of
                // the binding for that row is skipped.
                String value = data.getString("notification_data");
                JSONObject obj = new JSONObject(value);
                customViewHolder.title.setText(obj.getString("referred_name"));
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        "has gifted you " + String.format("%02d", obj.getInt("units")) + "    ");
                Drawable d = getResources().getDrawable(R.drawable.ic_coin);
                // The icon side equals the text's line height, so the coin is square and as tall
                // as one line of text.
                int myIconWidth = (int) (customViewHolder.msg.getLineHeight() * 1);
                d.setBounds(0, 0, myIconWidth, myIconWidth);
                ImageSpan graySpan = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM);
                // "has gifted you " is 15 characters, and a count such as 5 is padded to "05" at
                // indexes 15 and 16. Spaces follow at 17 to 20, and the coin image replaces the
                // two at 18 and 19.
                builder.setSpan(graySpan, 18, 20, 0);
                customViewHolder.msg.setText(builder);
                // The referrer's ID is stored on the row so the shared click listener knows which
                // profile to open.
                customViewHolder.itemView.setTag(obj.getString("referred_jid"));
                customViewHolder.itemView.setOnClickListener(clickListener);

                Glide
                        .with(getApplicationContext())
                        .load(Uri.parse(obj.getString("photo")))
                        .dontAnimate()
                        .placeholder(R.drawable.ic_user)
                        .into(customViewHolder.imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return this.data.size();
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the ID set as the tag during binding and opens that user's profile.
                String jid = (String) v.getTag();
                UserProfileActivity.startActivity(getApplicationContext(), jid);
            }
        };

        /**
         * Looks up the icon, title and message views once per row, so binding does not have to
         * search for them again.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder {

            public TextView title;
            public TextView msg;
            public ImageView imageView;

            public CustomViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.user_icon);
                title = view.findViewById(R.id.title);
                msg = view.findViewById(R.id.msg);
            }
        }
    }
}
