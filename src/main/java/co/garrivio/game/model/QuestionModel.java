package co.garrivio.game.model;

import org.json.JSONObject;

/**
 * One quiz question. The options are read from the question JSON by the keys "option_a" to
 * "option_d", and the correct option is one of those keys.
 */
public class QuestionModel {

    private String question;
    private String questionType;
    private String imageUrl;
    private String correctOption;
    private JSONObject options;
    private JSONObject questionJson;
    private String category;
    private String difficulty;

    public QuestionModel() {
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * "t" for a text question, "i" for an image question.
     */
    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCorrectOption() {
        return correctOption;
    }

    public void setCorrectOption(String correctOption) {
        this.correctOption = correctOption;
    }

    public JSONObject getOptions() {
        return options;
    }

    public void setOptions(JSONObject options) {
        this.options = options;
    }

    public JSONObject getQuestionJson() {
        return questionJson;
    }

    public void setQuestionJson(JSONObject questionJson) {
        this.questionJson = questionJson;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * "question_category_id" of the question JSON, or 0 when the JSON or the key is absent.
     */
    public int getCategoryId() {
        if (questionJson == null) {
            return 0;
        }
        return questionJson.optInt("question_category_id", 0);
    }

    /**
     * The question's "value": "E" easy, "M" medium or "H" hard.
     */
    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public boolean isEasy() {
        return "E".equalsIgnoreCase(difficulty);
    }

    public boolean isHard() {
        return "H".equalsIgnoreCase(difficulty);
    }
}
