/*
 * Turns server JSON arrays into quiz data: question models, a points/time scoring table, scripted
 * answer lists sorted by points, and offline answer lists. Each method walks its array in order
 * and builds one model per element. Any missing or mistyped key makes org.json throw
 * JSONException, which propagates to the caller, so no partial list is returned.
 */
package co.garrivio.game.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameQuizParser {

    /*
    @param qArray should be a jsonArray of questions with type and value For Each Question.

    @return an Array Of QuestionModel.
     */
    public static ArrayList<QuestionModel> parseQuiz(JSONArray qArray) throws JSONException {
        ArrayList<QuestionModel> questionArrayList = new ArrayList<QuestionModel>();
        // Output order follows the array order; an empty array gives an empty list.
        for (int i = 0; i < qArray.length(); i++) {
            QuestionModel mQuestionModel = new QuestionModel();
            JSONObject jobj = qArray.getJSONObject(i);
            String qType = jobj.getString("question_type");
            String diff = jobj.getString("value");
            String questionText = jobj.getString("question_text");
            String qCat = jobj.getString("question_category");
            String correctOption = jobj.getString("correct_answer");
            mQuestionModel.setQuestion(questionText);
            mQuestionModel.setQuestionJson(jobj);
            mQuestionModel.setQuestionType(qType);
            mQuestionModel.setDifficulty(diff);
            // Only questions whose type is "i", in any case, read image_link; other types need not
            // carry that key.
            if (qType.equalsIgnoreCase("i")) mQuestionModel.setImageUrl(jobj.getString("image_link"));
            mQuestionModel.setCorrectOption(correctOption);
            mQuestionModel.setCategory(qCat);
            // The whole question object is passed to setOptions, which picks its own option fields
            // from it.
            mQuestionModel.setOptions(jobj);
            questionArrayList.add(mQuestionModel);
        }
        return questionArrayList;
    }


    /**
     * Returns two lists of the same length under "p" (points) and "t" (time_allowed), matched by
     * index; for example [{points:10,time_allowed:5},{points:20,time_allowed:3}] gives p=[10,20]
     * and t=[5,3].
     */
    public static HashMap<String, ArrayList<Integer>> parseScoringRules(JSONArray scoreArray) throws JSONException {
        ArrayList<Integer> points = new ArrayList<Integer>();
        ArrayList<Integer> times = new ArrayList<Integer>();
        for (int i = 0; i < scoreArray.length(); i++) {
            JSONObject scoreObj = scoreArray.getJSONObject(i);
            points.add(scoreObj.getInt("points"));
            times.add(scoreObj.getInt("time_allowed"));
        }
        HashMap<String, ArrayList<Integer>> scoringRules = new HashMap<String, ArrayList<Integer>>();
        scoringRules.put("p", points);
        scoringRules.put("t", times);
        return scoringRules;

    }

    /*
    This Will Create an ArrayList Of Answers.
     */
    public static ArrayList<AnswerModel> parseBotRules(JSONArray botRuleArray, ArrayList<QuestionModel> mQuestionList) throws JSONException {
        ArrayList<AnswerModel> answers = new ArrayList<AnswerModel>();
        for (int i = 0; i < botRuleArray.length(); i++) {
            JSONObject jobj = botRuleArray.getJSONObject(i);
            boolean answer = jobj.getBoolean("answer");
            int timeTaken = jobj.getInt("time");
            int points = jobj.getInt("points");
            // Every answer built here carries "option_a" as its option; only correctness, time and
            // points come from the rule object.
            AnswerModel answerModel = new AnswerModel("option_a", timeTaken);
            answerModel.setPoints(points);
            answerModel.setCorrect(answer);
            answers.add(answerModel);
        }
        // Sorts by points, highest first: inputs with points 5, 20 and 10 end up ordered 20, 10,
        // 5.
        Collections.sort(answers, new Comparator<AnswerModel>() {
            @Override
            public int compare(AnswerModel lhs, AnswerModel rhs) {
                return rhs.getPoints() - lhs.getPoints();
            }
        });
        return answers;
    }


    /**
     * Builds one AnswerModel per entry from its "option" and "time" values, keeping the input
     * order.
     */
    public static ArrayList<AnswerModel> parseOfflineAnswers(JSONArray offlineArray, ArrayList<QuestionModel> questions) throws JSONException {
        ArrayList<AnswerModel> botAnswers = new ArrayList<AnswerModel>();
        Random mGen = new Random();
        ArrayList<String> options = new ArrayList<String>(Arrays.asList("option_a", "option_b", "option_c", "option_d"));
        for (int i = 0; i < offlineArray.length(); i++) {
            JSONObject jobj = offlineArray.getJSONObject(i);
            String option = jobj.getString("option");
            int time = jobj.getInt("time");
            AnswerModel aM = new AnswerModel(option, time);
            botAnswers.add(aM);
        }
        return botAnswers;
    }

}
