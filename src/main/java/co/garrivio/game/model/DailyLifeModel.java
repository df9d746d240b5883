/*
 * Process-wide holder for the daily-life offer: setData parses a JSON payload into reward rules, a
 * validity value and a QuestionModel, and later calls read them back. The question image is used
 * as a bitmap if one was supplied and is loaded from the question's URL otherwise.
 * destroyDailyLife frees the bitmap and drops the instance, so the next getInstance starts empty.
 */
package co.garrivio.game.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyLifeModel {

    private static DailyLifeModel DAILY_LIFE_MODEL;
    private QuestionModel questionModel = null;
    private JSONObject rulesObject = null;
    private long lifeValidity = 0;
    private Bitmap questionImage = null;

    private DailyLifeModel() {
    }

    public static DailyLifeModel getInstance() {
        if (DAILY_LIFE_MODEL == null)
            DAILY_LIFE_MODEL = new DailyLifeModel();

        return DAILY_LIFE_MODEL;
    }

    /**
     * Any parse error is printed and swallowed. Fields set before the failing key keep their new
     * values, so a failure can leave a half-filled question model.
     */
    public void setData(String data) {

        try {

            JSONObject requestObject = new JSONObject(data);

            this.rulesObject = requestObject.getJSONObject("rules");
            this.lifeValidity = requestObject.getLong("valid_till");

            Log.d("max", "valid " + lifeValidity + "   time "+ System.currentTimeMillis());

            this.questionModel = new QuestionModel();
            JSONObject questionObject = requestObject.getJSONObject("question");
            String questionType = questionObject.getString("question_type");

            this.questionModel.setQuestion(questionObject.getString("question_text"));
            this.questionModel.setQuestionType(questionType);

            // Only image questions, type "i" in any case, read image_link; no URL is set here for
            // other types.
            if (questionType.equalsIgnoreCase("i")) {

                this.questionModel.setImageUrl(questionObject.getString("image_link"));
            }

            this.questionModel.setCorrectOption(questionObject.getString("correct_answer"));
            this.questionModel.setOptions(questionObject);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void setQuestionImage(Bitmap image) {

        questionImage = image;
    }

    public String getRewardedLifeCount(int count) {

        int rewardType = 0;

        try {

            // Rules are keyed by the count as a string, and a missing key leaves rewardType at 0;
            // for example, rules {"3":5} and count 3 give "05".
            rewardType = rulesObject.getInt(String.valueOf(count));
        } catch (JSONException exception) {

            exception.printStackTrace();
        }

        return String.format("%02d", rewardType);
    }

    public QuestionModel getQuestionModel() {

        return this.questionModel;
    }

    public long getLifeValidity() {

        return this.lifeValidity;
    }

    public void setBitmapToImageView(ImageView imageView) {

        // Without a stored bitmap, Glide loads the question's image URL into the view.
        if (this.questionImage != null) {

            imageView.setImageBitmap(this.questionImage);
        } else {

            //load image from URL using glide and set to imageView
            Glide.with(imageView.getContext()).load(Uri.parse(this.questionModel.getImageUrl())).dontAnimate().into(imageView);
        }
    }

    public void destroyDailyLife() {

        if (this.questionImage != null) {

            // Recycling frees the pixels, so the bitmap must not be drawn after this.
            this.questionImage.recycle();
            this.questionImage = null;
        }

        DAILY_LIFE_MODEL = null;
    }
}
