/*
 * Shows the questions of the finished game in a pager, lets the player flag a question as wrong,
 * and sends that report. On start it requests the list of error types. The reply goes through a
 * listener that onResume registers and onPause removes, and is routed by tag; it builds the error
 * adapter and then the question pager, with one radio indicator per question. Tapping report_error
 * swaps the pager for the error list, and once a type is checked the submit area sends the current
 * question with its options, answer and chosen errors. Back first leaves the report view before
 * leaving the screen.
 */
package co.garrivio.game.controller;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.QuestionModel;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameReviewQuestionActivity extends CustomAppCompatActivity {


    /**
     * Both requests pass this key, so the one listener registered in onResume receives both
     * replies, told apart by the tags below.
     */
    private static final String LIST_ERROR_TYPES_LISTENER_KEY = "list_error_types_listener_key";
    private static final String LIST_ERROR_TYPES_TAG = "list_error_types_tag";
    private static final String QUESTION_ERROR_REPORT_TAG = "question_error_report_tag";

    /**
     * Replaced by the game logic's question list once the error types load; pager pages and radio
     * rows follow its order.
     */
    ArrayList<QuestionModel> questionModel = new ArrayList<>();
    private RadioButton radioButton;
    private QuestionModel currentQuestionModel;
    private TextView titleText;
    private ViewPager viewPager;
    private GameReviewQuestionPagerAdapter pagerAdapter;

    /**
     * Index of the page whose radio button is checked; starts at 0 to match the first page.
     */
    private int currentIndex;
    private LinearLayout radioButtonLayout;
    private LinearLayout bottomLayout;
    private LinearLayout errorLayout;
    private JSONArray dataArray;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private LinearLayout submitLayout;
    private TextView submit;
    /**
     * Read from the stored "elo_rating" and sent with each report; stays 0 when nothing is stored
     * or the text fails to parse.
     */
    private int qRating;
    private GameReviewQuestionErrorAdapter gameReviewQuestionAdapter;
    private HashMap<Integer, String> dataList = new HashMap<>();
    /**
     * Keys into a question's options JSON, read from R.array.options; the report uses the first
     * four.
     */
    List<String> option;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            handleClickEvent(view);

        }
    };
    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String tag, String body, int statusCode) {
            // Error types reply: the question view is only built after it succeeds, so on any
            // failure the player sees the retry layout instead of the questions.
            if (tag.equals(LIST_ERROR_TYPES_TAG)) {
                if (statusCode == 200) {
                    try {
                        JSONObject object = new JSONObject(body);
                        if (object.getInt("status") == 200) {
                            // When "error_types" is absent, dataArray keeps its earlier value and
                            // the adapter is built from that.
                            if (object.has("error_types"))
                                dataArray = object.getJSONArray("error_types");
                            errorLayout.setVisibility(View.GONE);
                            setUpAdapter();
                            setUpQuestionLayout();
                        } else {
                            showErrorLayout();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorLayout();
                    }
                } else {
                    showErrorLayout();
                }
            } else if (tag.equals(QUESTION_ERROR_REPORT_TAG)) {
                if (statusCode == 200) {
                    try {

                        JSONObject object = new JSONObject(body);
                        int status = object.getInt("status");
                        String info = object.getString("info");

                        // The HTTP code and the body's status and info must all indicate success;
                        // anything else, or a parse failure, shows a toast and leaves the report
                        // view open.
                        if (status == 200 && info.equals("success")) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("status", "completed");
                            FirebaseUtil.cleverTapPushEventswithProperties(GameReviewQuestionActivity.this, "report_question", map);
                            Toast.makeText(GameReviewQuestionActivity.this, "SUCCESS", Toast.LENGTH_SHORT).show();
                            // The delay lets the toast be seen; by then the report view is
                            // showing, so onBackPressed returns to the question pager rather than
                            // closing the screen.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onBackPressed();
                                }
                            }, 1000);

                        } else {
                            showError();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showError();
                    }
                } else {
                    showError();
                }
            }
            // Runs for every reply, success or not, so the dialog opened by either request is
            // closed.
            dismissInDeterminateProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_review_question_layout);
        // FLAG_SECURE keeps the question content out of screenshots and off non-secure displays.
        if (Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The error types request starts here; its reply is handled by the listener that onResume
        // registers.
        initView();
        option = Arrays.asList(getResources().getStringArray(R.array.options));
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSound.getInstance().setShouldPause(true);
        ScoresContentHandler.getInstance().addResponseListener(contentListener, LIST_ERROR_TYPES_LISTENER_KEY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the add in onResume under the same key.
        ScoresContentHandler.getInstance().removeResponseListener(LIST_ERROR_TYPES_LISTENER_KEY);
    }

    private void handleClickEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // Swaps the review for the error list; setUpAdapter builds a fresh adapter, so checks
            // from an earlier visit are cleared and submit starts disabled.
            case R.id.report_error:
                viewPager.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                radioButtonLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                submitLayout.setVisibility(View.VISIBLE);
                setUpAdapter();
                break;
            case R.id.finish:
                onBackPressed();
                break;
            // Repeats the error types request; the error layout stays visible until a successful
            // reply hides it.
            case R.id.retry:
                requestListErrorTypes();
                break;

            case R.id.submit_layout:
                requestQuestionErrorReport();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Neither the pager nor the error layout being visible means the report list is up, e.g.
        // after report_error; back then restores the review views and title. With the pager or the
        // error layout showing, back leaves as usual.
        if ( viewPager.getVisibility() != View.VISIBLE  && errorLayout.getVisibility() != View.VISIBLE ) {
            viewPager.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            radioButtonLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            submitLayout.setVisibility(View.GONE);
            titleText.setText("REVIEW QUIZ");
        } else {
            super.onBackPressed();
        }
}

    private void initView() {
        requestListErrorTypes();
        setUpToolBar();
        // elo_rating is stored as JSON text; only its "q_rating" field is used.
        String eloRating = TinyDB.getInstance(getApplicationContext()).getString("elo_rating");
        if (!TextUtils.isEmpty(eloRating)) {
            try {
                qRating = new JSONObject(eloRating).getInt("q_rating");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        viewPager = findViewById(R.id.view_pager);
        bottomLayout = findViewById(R.id.bottom_layout);
        errorLayout = findViewById(R.id.error_layout);

    }

    private void setUpToolBar() {
        ImageView backButton = findViewById(R.id.back);
        backButton.setOnClickListener(clickListener);
        titleText = findViewById(R.id.title_text);

    }


    private void setUpQuestionLayout() {
        // Assumes a non-empty list: get(0) below sets the question a report refers to before any
        // page change.
        questionModel = GamePlayHandler.getInstance().getGamePlayLogic().getQuestions();

        bottomLayout.setVisibility(View.VISIBLE);
        TextView finish = findViewById(R.id.finish);
        TextView reportError = findViewById(R.id.report_error);
        finish.setOnClickListener(clickListener);
        reportError.setOnClickListener(clickListener);
        currentQuestionModel = questionModel.get(0);
        viewPager.setVisibility(View.VISIBLE);
        pagerAdapter = new GameReviewQuestionPagerAdapter(GameReviewQuestionActivity.this, questionModel);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        radioButtonLayout = findViewById(R.id.radio_button_layout);
        // One indicator row per question, so row i matches page i.
        for (int i = 0; i < questionModel.size(); i++) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.radio_button_layout, null, false);
            radioButton = linearLayout.findViewById(R.id.radio_button);
            radioButtonLayout.addView(linearLayout);
        }
        // currentIndex is 0 here unless a page change ran earlier, so the first indicator is
        // checked.
        setRadioButtonSelected(currentIndex, true);
        viewPager.setCurrentItem(0);
        titleText.setText("REVIEW QUIZ");
    }

    private void setUpAdapter() {
        submitLayout = findViewById(R.id.submit_layout);
        submit = findViewById(R.id.submit);
        // Submit starts dimmed and disabled; the error adapter's item clicks enable the submit
        // layout once at least one error type is checked.
        submit.setBackgroundColor(getResources().getColor(R.color.violet_dark_5));
        submit.setTextColor(getResources().getColor(R.color.disabled_text_color));
        submit.setEnabled(false);
        submit.setClickable(false);
        submitLayout.setEnabled(false);
        submitLayout.setClickable(false);
        submit.setAlpha(0.8f);
        // The listener sits on the layout, not the text, because the adapter only ever enables the
        // layout.
        submitLayout.setOnClickListener(clickListener);

        // The adapter gets the submit views so it can toggle them; dataArray is the error types
        // list from the last successful reply.
        gameReviewQuestionAdapter = new GameReviewQuestionErrorAdapter(GameReviewQuestionActivity.this, dataArray, submit, submitLayout);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(gameReviewQuestionAdapter);
        titleText.setText("REPORT ERROR");
    }


    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Unchecks the old indicator before moving the index, so only one stays checked; e.g.
            // swiping from page 0 to 2 clears row 0 and checks row 2.
            setRadioButtonSelected(currentIndex, false);
            currentIndex = i;
            setRadioButtonSelected(currentIndex, true);
            // A report always describes the question on the current page.
            currentQuestionModel = questionModel.get(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private void setRadioButtonSelected(int currentIndex, boolean b) {
        // Expects each row's first child to be the RadioButton, as laid out in
        // radio_button_layout.
        LinearLayout linearLayout = (LinearLayout) radioButtonLayout.getChildAt(currentIndex);
        RadioButton radioButton = (RadioButton) linearLayout.getChildAt(0);
        radioButton.setChecked(b);
    }

    private void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        TextView retry = findViewById(R.id.retry);
        retry.setOnClickListener(clickListener);
    }

    private void showError() {
        Toast.makeText(getApplicationContext(), "Something went wrong! Try again", Toast.LENGTH_SHORT).show();
    }

    private void requestListErrorTypes() {
        showInDeterminateProgress("Please wait...");
        // Only the default parameters are sent; the tag routes the reply to the error types branch
        // of the listener.
        HashMap<String, String> params = CommonUtil.getDefaultParameters(getApplicationContext());
        ScoresContentHandler.getInstance().requestCall("CALL_NAME_LIST_ERROR_TYPES", params, LIST_ERROR_TYPES_LISTENER_KEY, LIST_ERROR_TYPES_TAG);
    }

    private void requestQuestionErrorReport() {
        showInDeterminateProgress("Submitting...");
        HashMap<String, String> params = CommonUtil.getDefaultParameters(getApplicationContext());
        // Report fields: the player name from storage, the rating, the question text, four
        // options, the correct answer and the checked error values.
        params.put("name", TinyDB.getInstance(getApplicationContext()).getString("name"));
        params.put("q_rating", String.valueOf(qRating));
        params.put("question_text", currentQuestionModel.getQuestion());
        try {
            // Options are looked up by the first four keys from R.array.options; a missing key
            // throws and skips the remaining puts, e.g. a missing third key sends only option_a
            // and option_b.
            params.put("option_a", currentQuestionModel.getOptions().getString(option.get(0)));
            params.put("option_b", currentQuestionModel.getOptions().getString(option.get(1)));
            params.put("option_c", currentQuestionModel.getOptions().getString(option.get(2)));
            params.put("option_d", currentQuestionModel.getOptions().getString(option.get(3)));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("correct_answer", currentQuestionModel.getCorrectOption());
        // Sent as the JSON array text of the values checked in the error adapter.
        params.put("possible_errors", gameReviewQuestionAdapter.getErrorDataList().toString());
        ScoresContentHandler.getInstance().requestCall("CALL_NAME_QUESTION_ERROR_REPORT", params, LIST_ERROR_TYPES_LISTENER_KEY, QUESTION_ERROR_REPORT_TAG);
    }

    private void showInDeterminateProgress(String message) {
        if (getWindow() != null) {
            // This ProgressBar is never shown; it only supplies an indeterminate drawable, tinted
            // with the theme blue, for the dialog.
            ProgressBar mProgressBar = new ProgressBar(this);
            mProgressBar.getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.app_theme_blue), PorterDuff.Mode.MULTIPLY);
            progressDialog = ProgressDialog.show(this, "", message, true);
            progressDialog.setIndeterminateDrawable(mProgressBar.getIndeterminateDrawable());
        }
    }

    private void dismissInDeterminateProgress() {
        // Does nothing when no dialog was opened or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
