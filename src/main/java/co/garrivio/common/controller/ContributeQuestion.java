/*
 * Collects a quiz question and four answers from the user and submits them to a server. Option A
 * is the correct answer and B to D are wrong ones. Submit trims every field and marks each empty
 * one with an error and a short shake. Only when all five are filled does it show a progress
 * dialog and send a request through ScoresContentHandler. The reply reaches contentListener, which
 * is registered under CONTRIBUTE_QUESTION_LISTENER_KEY in onResume and removed in onPause. A
 * success clears the form and shows a dialog, and the progress dialog is dismissed whatever the
 * outcome. A MyTextWatcher on each field keeps a character counter up to date and keeps a question
 * mark at the end of the question.
 */
package co.garrivio.common.controller;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.garrivio.R;
import co.garrivio.common.model.FontTypeface;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.view.GameLifeUtil;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ContributeQuestion extends CustomAppCompatActivity {
    private EditText questionText;
    private EditText optionAText;
    private EditText optionBText;
    private EditText optionCText;
    private EditText optionDText;

    /**
     * The same key is passed to requestCall and addResponseListener, which links the reply to
     * contentListener. If the activity is paused when the reply comes, nothing is registered under
     * this key.
     */
    private static final String CONTRIBUTE_QUESTION_LISTENER_KEY = "contribute_question_listener_key";
    private static final String CONTRIBUTE_QUESTION_TAG = "contribute_question_tag";


    /**
     * The dialog is created by showInDeterminateProgress and replaced on each call. It is
     * dismissed only if it is still showing.
     */
    private ProgressDialog progressDialog;

    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String tag, String content, int status_code) {
            // Success needs both an HTTP 200 and a body such as {"status":200,"info":"success"}. A
            // body of {"status":200,"info":"failed"} leads to showError. A body that cannot be
            // parsed, or that lacks either key, is caught, and only its stack trace is printed.
            if (status_code == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    String response = jsonObject.getString("info");
                    if (status == 200 && response.equals("success")) {
                        FirebaseUtil.cleverTapLogEventWithoutProperties(getApplicationContext(), "submit_question");
                        GameLifeUtil.displayContributeSuccessDialog(ContributeQuestion.this);
                        // Clearing the fields triggers each watcher with a length of 0, which
                        // hides every counter. For the question, the length falls (pre greater
                        // than post), so no "?" is added back.
                        clearForm();
                    } else {
                        showError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showError();
            }

            // This line runs on every path, including after a caught exception, so the progress
            // dialog never stays up after a reply.
            dismissInDeterminateProgress();
        }
    };

    private void showError() {
        Toast.makeText(getApplicationContext(), "Something went wrong! Try again",
                Toast.LENGTH_SHORT).show();
    }

    private void clearForm() {
        questionText.setText("");
        optionAText.setText("");
        optionBText.setText("");
        optionCText.setText("");
        optionDText.setText("");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribute_question);
        initView();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.submit_question:
                    submitQuestion();
                    break;
            }
        }
    };

    private void submitQuestion() {
        // Trimming means a field that holds only whitespace counts as empty.
        String question = questionText.getText().toString().trim();
        String correctAnswerA = optionAText.getText().toString().trim();
        String wrongAnswerB = optionBText.getText().toString().trim();
        String wrongAnswerC = optionCText.getText().toString().trim();
        String wrongAnswerD = optionDText.getText().toString().trim();

        // Every field is checked rather than stopping at the first gap, so all the empty ones are
        // marked and shaken at once.
        boolean allCorrect = true;

        if (TextUtils.isEmpty(question)) {
            allCorrect = false;
            questionText.setError("Enter question");
            vibrtaeAnimation((View) questionText.getParent());
        }

        if (TextUtils.isEmpty(correctAnswerA)) {
            allCorrect = false;
            optionAText.setError("Enter correct option A");
            vibrtaeAnimation((View) optionAText.getParent());
        }

        if (TextUtils.isEmpty(wrongAnswerB)) {
            allCorrect = false;
            optionBText.setError("Enter wrong option B");
            vibrtaeAnimation((View) optionBText.getParent());
        }

        if (TextUtils.isEmpty(wrongAnswerC)) {
            allCorrect = false;
            optionCText.setError("Enter wrong option C");
            vibrtaeAnimation((View) optionCText.getParent());
        }

        if (TextUtils.isEmpty(wrongAnswerD)) {
            allCorrect = false;
            optionDText.setError("Enter wrong option D");
            vibrtaeAnimation((View) optionDText.getParent());
        }

        if (allCorrect) {
            requestSubmitQuestion(question, correctAnswerA, wrongAnswerB, wrongAnswerC, wrongAnswerD);
        } else {
            Toast.makeText(getApplicationContext(), "Look you have missed something!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves the view from 0 to 10 pixels along x over 50 ms. With a repeat count of 1 the move
     * plays twice, about 100 ms in all. fillAfter is off by default, so the view then returns to
     * its place. Callers pass the field's parent, so the field and its counter move together.
     */
    private void vibrtaeAnimation(View view) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setRepeatCount(1);
        translateAnimation.setDuration(50);
        view.startAnimation(translateAnimation);
    }

    private void requestSubmitQuestion(String question, String correctAnswerA, String wrongAnswerB, String wrongAnswerC, String wrongAnswerD) {
        showInDeterminateProgress("Submitting...");
        // The request starts from CommonUtil.getDefaultParameters and then adds the stored "name"
        // from TinyDB along with the five form values.
        HashMap<String, String> parameter = CommonUtil.getDefaultParameters(getApplicationContext());
        parameter.put("name", TinyDB.getInstance(getApplicationContext()).getString("name"));
        parameter.put("question_text", question);
        parameter.put("option_a", correctAnswerA);
        parameter.put("option_b", wrongAnswerB);
        parameter.put("option_c", wrongAnswerC);
        parameter.put("option_d", wrongAnswerD);

        // "CALL_NAME_CONTRIBUTE_QUESTION" picks the request. The reply is routed by the listener
        // key, and the tag is handed back to handleContent.
        ScoresContentHandler.getInstance().requestCall(
                "CALL_NAME_CONTRIBUTE_QUESTION", parameter,
                CONTRIBUTE_QUESTION_LISTENER_KEY, CONTRIBUTE_QUESTION_TAG
        );
    }


    @Override
    protected void onResume() {
        super.onResume();
        GameSound.getInstance().setShouldPause(true);
        // The listener is registered again on every resume to match its removal in onPause.
        ScoresContentHandler.getInstance().addResponseListener(
                contentListener, CONTRIBUTE_QUESTION_LISTENER_KEY
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScoresContentHandler.getInstance().removeResponseListener(
                CONTRIBUTE_QUESTION_LISTENER_KEY
        );
    }

    @Override
    public void onBackPressed() {
        GameSound.getInstance().setShouldPause(false);
        super.onBackPressed();
    }

    private void initView() {
        ImageView backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(clickListener);

        TextView submitButton = (TextView) findViewById(R.id.submit_question);
        submitButton.setOnClickListener(clickListener);

        FontTypeface fontTypeface = FontTypeface.getInstance(getApplicationContext());

        questionText = (EditText) findViewById(R.id.question_text);
        questionText.setTypeface(fontTypeface.getRobotoSlabRegular());

        // Option A's hint reads as the correct answer "#1", while B to D reuse the wrong-answer
        // text with "#2" to "#4". This matches the messages in submitQuestion.
        String wrongOptionString = getString(R.string.wrong_answer);
        optionAText = (EditText) findViewById(R.id.option_a);
        optionAText.setTypeface(fontTypeface.getRobotoCondensedRegular());
        optionAText.setHint(getString(R.string.correct_answer) + " #1");

        optionBText = (EditText) findViewById(R.id.option_b);
        optionBText.setTypeface(fontTypeface.getRobotoCondensedRegular());
        optionBText.setHint(wrongOptionString + " #2");

        optionCText = (EditText) findViewById(R.id.option_c);
        optionCText.setTypeface(fontTypeface.getRobotoCondensedRegular());
        optionCText.setHint(wrongOptionString + " #3");

        optionDText = (EditText) findViewById(R.id.option_d);
        optionDText.setTypeface(fontTypeface.getRobotoCondensedRegular());
        optionDText.setHint(wrongOptionString + " #4");

        // Watchers are attached only after the hints and typefaces are set, so that setup does not
        // trigger them.
        questionText.addTextChangedListener(new MyTextWatcher(questionText));
        optionAText.addTextChangedListener(new MyTextWatcher(optionAText));
        optionBText.addTextChangedListener(new MyTextWatcher(optionBText));
        optionCText.addTextChangedListener(new MyTextWatcher(optionCText));
        optionDText.addTextChangedListener(new MyTextWatcher(optionDText));
    }

    /**
     * A ProgressBar is built here only to borrow its indeterminate drawable, tinted with
     * app_theme_blue using MULTIPLY, for the dialog. If the window is null, no dialog is made, and
     * the field keeps its old value.
     */
    private void showInDeterminateProgress(String message) {
        if (getWindow() != null) {
            ProgressBar loadingProgressBar = new ProgressBar(this);
            loadingProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_theme_blue), PorterDuff.Mode.MULTIPLY);
            progressDialog = android.app.ProgressDialog.show(this, "", message, true);
            progressDialog.setIndeterminateDrawable(loadingProgressBar.getIndeterminateDrawable());
        }
    }

    private void dismissInDeterminateProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * One watcher is made per field. preCount and postCount are tracked only for the question
     * field and are used only by afterTextChanged.
     */
    public class MyTextWatcher implements TextWatcher {

        private EditText editText;
        private int preCount = 0;
        private int postCount = 0;

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (editText.getId() == R.id.question_text) {
                // Records the length before the edit so that afterTextChanged can tell growth from
                // deletion.
                preCount = s.length();
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (editText.getId() == R.id.question_text) {
                postCount = s.length();
            }

            // Each field must have an InputFilter.LengthFilter as its first filter, and its parent
            // must hold the counter TextView as child 1. Otherwise the cast or the lookup fails.
            InputFilter[] FilterArray = editText.getFilters();
            int current = s.length();
            String maxChar = String.valueOf(((InputFilter.LengthFilter) FilterArray[0]).getMax());
            TextView characterCount = (TextView) ((ViewGroup) editText.getParent()).getChildAt(1);

            if (current > 0) {
                characterCount.setVisibility(View.VISIBLE);
                // The count is zero-padded to the width of the maximum. For example, with a
                // maximum of 150 and 7 characters the format is "%03d", which shows "007/150".
                characterCount.setText(String.format("%0" + maxChar.length() + "d", current) + "/" + maxChar);
            } else {
                characterCount.setVisibility(View.INVISIBLE);

            }
        }

        public void afterTextChanged(Editable editable) {
            // Keep a trailing question mark on the question while the user types
            if (editText.getId() == R.id.question_text && postCount > preCount) {
                if (!editable.toString().endsWith("?")) {
                    Log.d("max", "afterTextChanged: " + editable);
                    editText.setText(editable.toString() + "?");
                    // The cursor goes just before the "?", so the next characters the user types
                    // land ahead of it.
                    Selection.setSelection(editText.getText(), editText.getText().length() - 1);
                }
            }
        }
    }
}
