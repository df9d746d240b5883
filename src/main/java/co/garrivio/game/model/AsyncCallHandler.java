/*
 * Submits question-hardness data through ScoresContentHandler and watches the replies on its own
 * listener key. Each submitted body is kept in dataMap under its question id. The listener takes
 * the id back out of the request tag and, when the reply's status field is not 200, removes the
 * body and sends it again.
 */
package co.garrivio.game.model;

import android.text.TextUtils;

import co.garrivio.scores.model.ScoresContentHandler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Singleton that submits question hardness data. It sends the data again once when the server reply
 * reports a status other than 200.
 */
public class AsyncCallHandler {

    private static AsyncCallHandler ASYNC_CALL_HANDLER;
    public static final String ASYNC_LISTENER_KEY = "async_listener_key",
            REQUEST_TAG_QUESTION_HARDNESS = "request_tag_question_hardness";

    /**
     * Maps question id to pending body; an entry stays until a non-200 status triggers its one
     * resend.
     */
    private HashMap<String, String> dataMap = new HashMap<>();

    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String responseTag, String responseContent, int responseCode) {

            // Replies with any other response code are ignored and never retried.
            if (responseCode == 200) {

                try {

                    JSONObject responseObject = new JSONObject(responseContent);
                    if (responseTag.startsWith(REQUEST_TAG_QUESTION_HARDNESS)) {

                        // Tags are built as the prefix, '*', then the id, so for
                        // "request_tag_question_hardness*42" the first '*' is at index 29 and the
                        // id is "42".
                        int extractingIndex = responseTag.indexOf("*");
                        String questionId = responseTag.substring(extractingIndex + 1);

                        // retry the submission when the server did not accept it
                        if (responseObject.getInt("status") != 200 && dataMap.containsKey(questionId)) {

                            // Removing before resending means the retry's own reply finds no
                            // entry, so a second failure is not sent again.
                            String content = dataMap.remove(questionId);
                            ScoresContentHandler.getInstance().requestCall("call_name_submit_question_hardness", null, ASYNC_LISTENER_KEY, REQUEST_TAG_QUESTION_HARDNESS + "*" + questionId, content);
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    };

    private AsyncCallHandler() {

        ScoresContentHandler.getInstance().addResponseListener(contentListener, ASYNC_LISTENER_KEY);
    }

    public static AsyncCallHandler getInstance() {

        if (ASYNC_CALL_HANDLER == null) {

            ASYNC_CALL_HANDLER = new AsyncCallHandler();
        }

        return ASYNC_CALL_HANDLER;
    }

    public void postDataForQuestionHardnessTracker(String questionId, String content) {

        // TextUtils.isEmpty also covers null, so nothing is stored or sent for null or empty
        // content.
        if (!TextUtils.isEmpty(content)) {

            dataMap.put(questionId, content);
            ScoresContentHandler.getInstance().requestCall("call_name_submit_question_hardness", null, ASYNC_LISTENER_KEY, REQUEST_TAG_QUESTION_HARDNESS + "*" + questionId, content);
        }
    }
}
