/*
 * Holds two fixed quiz sets as JSON text in string constants and turns one of them into question
 * models on demand. getQuestions hands the gkQuestions text to a new JSONArray for parsing, then
 * passes that array to GameQuizParser.parseQuiz, which builds the ArrayList of QuestionModel that
 * is returned. The two strings are the only state; they are static and final and are read fresh on
 * every call, so there is no setup step or required call order. Changing the quiz means editing a
 * literal, and a syntax slip in it only shows up as a JSONException when getQuestions runs.
 */
package co.garrivio;

import co.garrivio.game.model.GameQuizParser;
import co.garrivio.game.model.QuestionModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * All three members are static, so callers reach the data through the class name and no instance
 * state is involved. Every object in both arrays carries the same fifteen keys: question_text,
 * question_type, option_a through option_d, bucket, value, image_link, rnc, question_category,
 * question_category_id, correct_answer, rn and id. Keeping exactly that key set when adding or
 * editing entries keeps every object in the same shape as the ones parseQuiz already receives.
 */
public class DemoQuestionsData {

    /**
     * Twelve cricket questions as one JSON array; the "\n" pieces and indentation are whitespace
     * between JSON tokens and never reach a parsed value. The keys appear as option_b, option_c,
     * option_a, then option_d, which does not matter because org.json looks values up by name.
     * correct_answer holds the key of the right option, not its text: the second entry's
     * "option_b" points to "6". In every entry bucket equals id and question_category_id is 1,
     * while question_category varies. image_link is JSON null or a URL string: both "i" entries
     * carry a URL, and one "t" entry does too.
     */
    private static final String cricketQuestions = "[\n" +
            " {\n" +
            "     \"question_text\": \"What is the shape of a cricket ball?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"Square\",\n" +
            "     \"option_c\": \"Rectangle\",\n" +
            "     \"option_a\": \"Round\",\n" +
            "     \"bucket\": 1129,\n" +
            "     \"value\": \"E\",\n" +
            "     \"image_link\": null,\n" +
            "     \"rnc\": 1,\n" +
            "     \"option_d\": \"Hexagon\",\n" +
            "     \"question_category\": \"IPL\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_a\",\n" +
            "     \"rn\": 1,\n" +
            "     \"id\": 1129\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"How many balls in one over?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"6\",\n" +
            "     \"option_c\": \"1\",\n" +
            "     \"option_a\": \"10\",\n" +
            "     \"bucket\": 1729,\n" +
            "     \"value\": \"E\",\n" +
            "     \"image_link\": null,\n" +
            "     \"rnc\": 2,\n" +
            "     \"option_d\": \"3\",\n" +
            "     \"question_category\": \"ODIs\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_b\",\n" +
            "     \"rn\": 6,\n" +
            "     \"id\": 1729\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"Which of them have represented India in International Cricket?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"Shahid Afridi\",\n" +
            "     \"option_c\": \"Amir Khan\",\n" +
            "     \"option_a\": \"Sachin Tendulkar\",\n" +
            "     \"bucket\": 1516,\n" +
            "     \"value\": \"E\",\n" +
            "     \"image_link\": null,\n" +
            "     \"rnc\": 3,\n" +
            "     \"option_d\": \"Shane Watson\",\n" +
            "     \"question_category\": \"ODIs\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_a\",\n" +
            "     \"rn\": 7,\n" +
            "     \"id\": 1516\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"Which of these countries has played in a Cricket World cup?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"Nepal\",\n" +
            "     \"option_c\": \"India\",\n" +
            "     \"option_a\": \"Uganda\",\n" +
            "     \"bucket\": 2481,\n" +
            "     \"value\": \"E\",\n" +
            "     \"image_link\": null,\n" +
            "     \"rnc\": 4,\n" +
            "     \"option_d\": \"Russia\",\n" +
            "     \"question_category\": \"IPL\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_c\",\n" +
            "     \"rn\": 9,\n" +
            "     \"id\": 2481\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"Which one of these countries won the ICC 2011 World cup?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"Bhutan\",\n" +
            "     \"option_c\": \"China\",\n" +
            "     \"option_a\": \"Nigeria\",\n" +
            "     \"bucket\": 83,\n" +
            "     \"value\": \"E\",\n" +
            "     \"image_link\": null,\n" +
            "     \"rnc\": 1,\n" +
            "     \"option_d\": \"India\",\n" +
            "     \"question_category\": \"General\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_d\",\n" +
            "     \"rn\": 2,\n" +
            "     \"id\": 83\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"How many players are there in a cricket team?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"01\",\n" +
            "     \"option_c\": \"03\",\n" +
            "     \"option_a\": \"11\",\n" +
            "     \"bucket\": 2247,\n" +
            "     \"value\": \"E\",\n" +
            "     \"image_link\": \"https://images.example/2476.png\",\n" +
            "     \"rnc\": 2,\n" +
            "     \"option_d\": \"40\",\n" +
            "     \"question_category\": \"General\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_a\",\n" +
            "     \"rn\": 3,\n" +
            "     \"id\": 2247\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"What cricket equipment is this?\",\n" +
            "     \"question_type\": \"i\",\n" +
            "     \"option_b\": \"Bat\",\n" +
            "     \"option_c\": \"Wicket\",\n" +
            "     \"option_a\": \"Ball\",\n" +
            "     \"bucket\": 129,\n" +
            "     \"value\": \"E\",\n" +
            "     \"image_link\": \"https://s3.amazonaws.com/sharing.images/cricket.png\",\n" +
            "     \"rnc\": 3,\n" +
            "     \"option_d\": \"Gloves\",\n" +
            "     \"question_category\": \"General\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_b\",\n" +
            "     \"rn\": 4,\n" +
            "     \"id\": 129\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"Who is this famous cricketer?\",\n" +
            "     \"question_type\": \"i\",\n" +
            "     \"option_b\": \"Shane Watson\",\n" +
            "     \"option_c\": \"Wasim Akram\",\n" +
            "     \"option_a\": \"MS Dhoni\",\n" +
            "     \"bucket\": 197,\n" +
            "     \"value\": \"E\",\n" +
            "     \"image_link\": \"https://s3.amazonaws.com/sharing.images/1.png\",\n" +
            "     \"rnc\": 4,\n" +
            "     \"option_d\": \"Saurav Ganguly\",\n" +
            "     \"question_category\": \"General\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_a\",\n" +
            "     \"rn\": 5,\n" +
            "     \"id\": 197\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"What is the format of Indian Premier League?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"T20\",\n" +
            "     \"option_c\": \"ODI\",\n" +
            "     \"option_a\": \"Test\",\n" +
            "     \"bucket\": 66,\n" +
            "     \"value\": \"E\",\n" +
            "     \"image_link\": null,\n" +
            "     \"rnc\": 5,\n" +
            "     \"option_d\": \"5 Over\",\n" +
            "     \"question_category\": \"General\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_b\",\n" +
            "     \"rn\": 8,\n" +
            "     \"id\": 66\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"Which one of them is a cricketer?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"Ranbir Kapoor\",\n" +
            "     \"option_c\": \"Amitabh Bachchan\",\n" +
            "     \"option_a\": \"Kapil Dev\",\n" +
            "     \"bucket\": 58,\n" +
            "     \"value\": \"SE\",\n" +
            "     \"image_link\": null,\n" +
            "     \"rnc\": 1,\n" +
            "     \"option_d\": \"Shahrukh Khan\",\n" +
            "     \"question_category\": \"General\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_a\",\n" +
            "     \"rn\": 1,\n" +
            "     \"id\": 58\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"Which of these is an \\\"\\\"extra\\\"\\\" in cricket?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"Six\",\n" +
            "     \"option_c\": \"LBW\",\n" +
            "     \"option_a\": \"Four\",\n" +
            "     \"bucket\": 33,\n" +
            "     \"value\": \"SE\",\n" +
            "     \"image_link\": null,\n" +
            "     \"rnc\": 2,\n" +
            "     \"option_d\": \"Leg bye\",\n" +
            "     \"question_category\": \"General\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_d\",\n" +
            "     \"rn\": 2,\n" +
            "     \"id\": 33\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"Who won the 2011 ICC World Cup?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"Australia\",\n" +
            "     \"option_c\": \"Sri Lanka\",\n" +
            "     \"option_a\": \"India\",\n" +
            "     \"bucket\": 199,\n" +
            "     \"value\": \"SE\",\n" +
            "     \"image_link\": null,\n" +
            "     \"rnc\": 3,\n" +
            "     \"option_d\": \"Pakistan\",\n" +
            "     \"question_category\": \"General\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_a\",\n" +
            "     \"rn\": 3,\n" +
            "     \"id\": 199\n" +
            " }\n" +
            " ]";

    /**
     * Twelve general-knowledge questions in the same layout. Entry for entry they reuse the id,
     * bucket, rn, rnc and value of cricketQuestions, and the last two entries match the cricket
     * ones exactly, so an id alone does not tell the two sets apart. In both arrays the nine "E"
     * entries use each rn from 1 to 9 once and the three "SE" entries use 1 to 3, though the array
     * is not ordered by rn. The "extra" question is unescaped twice: the Java literal holds \"\"
     * around the word, JSON turns each \" into a quote, and the parsed text reads ""extra"".
     */
    private static final String gkQuestions = "[\n" +
            " {\n" +
            "     \"question_text\": \"What is the first letter in the English alphabet?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"A\",\n" +
            "     \"option_c\": \"C\",\n" +
            "     \"option_a\": \"B\",\n" +
            "     \"bucket\": 1129,\n" +
            "     \"value\": \"E\",\n" +
            "     \"image_link\": null,\n" +
            "     \"rnc\": 1,\n" +
            "     \"option_d\": \"D\",\n" +
            "     \"question_category\": \"IPL\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_b\",\n" +
            "     \"rn\": 1,\n" +
            "     \"id\": 1129\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"The city of Mumbai lies in which state?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"Gujarat\",\n" +
            "     \"option_c\": \"Maharashtra\",\n" +
            "     \"option_a\": \"Rajasthan\",\n" +
            "     \"bucket\": 1729,\n" +
            "     \"value\": \"E\",\n" +
            "     \"image_link\": null,\n" +
            "     \"rnc\": 2,\n" +
            "     \"option_d\": \"Andhra Pradesh\",\n" +
            "     \"question_category\": \"ODIs\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_c\",\n" +
            "     \"rn\": 6,\n" +
            "     \"id\": 1729\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"In which year did India gain independence?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"1909\",\n" +
            "     \"option_c\": \"1932\",\n" +
            "     \"option_a\": \"1947\",\n" +
            "     \"bucket\": 1516,\n" +
            "     \"value\": \"E\",\n" +
            "     \"image_link\": null,\n" +
            "     \"rnc\": 3,\n" +
            "     \"option_d\": \"1964\",\n" +
            "     \"question_category\": \"ODIs\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_a\",\n" +
            "     \"rn\": 7,\n" +
            "     \"id\": 1516\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"Which of these planets has rings around it?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"Saturn\",\n" +
            "     \"option_c\": \"Venus\",\n" +
            "     \"option_a\": \"Mars\",\n" +
            "     \"bucket\": 2481,\n" +
            "     \"value\": \"E\",\n" +
            "     \"image_link\": null,\n" +
            "     \"rnc\": 4,\n" +
            "     \"option_d\": \"Mercury\",\n" +
            "     \"question_category\": \"IPL\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_b\",\n" +
            "     \"rn\": 9,\n" +
            "     \"id\": 2481\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"Which of these is a sport?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"Skimmy\",\n" +
            "     \"option_c\": \"Hockey\",\n" +
            "     \"option_a\": \"Pilot Ball\",\n" +
            "     \"bucket\": 83,\n" +
            "     \"value\": \"E\",\n" +
            "     \"image_link\": null,\n" +
            "     \"rnc\": 1,\n" +
            "     \"option_d\": \"Racketing\",\n" +
            "     \"question_category\": \"General\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_c\",\n" +
            "     \"rn\": 2,\n" +
            "     \"id\": 83\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"Which of these is the national bird of India?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"Sparrow\",\n" +
            "     \"option_c\": \"Pigeon\",\n" +
            "     \"option_a\": \"Peacock\",\n" +
            "     \"bucket\": 2247,\n" +
            "     \"value\": \"E\",\n" +
            "     \"image_link\": \"https://images.example/2476.png\",\n" +
            "     \"rnc\": 2,\n" +
            "     \"option_d\": \"Crow\",\n" +
            "     \"question_category\": \"General\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_a\",\n" +
            "     \"rn\": 3,\n" +
            "     \"id\": 2247\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"Which continent does China belong to?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"Africa\",\n" +
            "     \"option_c\": \"Europe\",\n" +
            "     \"option_a\": \"Asia\",\n" +
            "     \"bucket\": 129,\n" +
            "     \"value\": \"E\",\n" +
            "     \"image_link\": \"https://s3.amazonaws.com/sharing.images/cricket.png\",\n" +
            "     \"rnc\": 3,\n" +
            "     \"option_d\": \"South America\",\n" +
            "     \"question_category\": \"General\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_a\",\n" +
            "     \"rn\": 4,\n" +
            "     \"id\": 129\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"Which of these is an Apple product?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"Surface\",\n" +
            "     \"option_c\": \"iPhone\",\n" +
            "     \"option_a\": \"Chrome\",\n" +
            "     \"bucket\": 197,\n" +
            "     \"value\": \"E\",\n" +
            "     \"image_link\": \"https://s3.amazonaws.com/sharing.images/1.png\",\n" +
            "     \"rnc\": 4,\n" +
            "     \"option_d\": \"Facebook\",\n" +
            "     \"question_category\": \"General\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_c\",\n" +
            "     \"rn\": 5,\n" +
            "     \"id\": 197\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"Which of these is a famous music composer?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"Aamir Khan\",\n" +
            "     \"option_c\": \"Rajnikanth\",\n" +
            "     \"option_a\": \"R. Madhavan\",\n" +
            "     \"bucket\": 66,\n" +
            "     \"value\": \"E\",\n" +
            "     \"image_link\": null,\n" +
            "     \"rnc\": 5,\n" +
            "     \"option_d\": \"A.R. Rahman\",\n" +
            "     \"question_category\": \"General\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_d\",\n" +
            "     \"rn\": 8,\n" +
            "     \"id\": 66\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"Which organ pumps blood to the rest of the body?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"Heart\",\n" +
            "     \"option_c\": \"Lungs\",\n" +
            "     \"option_a\": \"Liver\",\n" +
            "     \"bucket\": 58,\n" +
            "     \"value\": \"SE\",\n" +
            "     \"image_link\": null,\n" +
            "     \"rnc\": 1,\n" +
            "     \"option_d\": \"Stomach\",\n" +
            "     \"question_category\": \"General\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_b\",\n" +
            "     \"rn\": 1,\n" +
            "     \"id\": 58\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"Which of these is an \\\"\\\"extra\\\"\\\" in cricket?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"Six\",\n" +
            "     \"option_c\": \"LBW\",\n" +
            "     \"option_a\": \"Four\",\n" +
            "     \"bucket\": 33,\n" +
            "     \"value\": \"SE\",\n" +
            "     \"image_link\": null,\n" +
            "     \"rnc\": 2,\n" +
            "     \"option_d\": \"Leg bye\",\n" +
            "     \"question_category\": \"General\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_d\",\n" +
            "     \"rn\": 2,\n" +
            "     \"id\": 33\n" +
            " },\n" +
            " {\n" +
            "     \"question_text\": \"Who won the 2011 ICC World Cup?\",\n" +
            "     \"question_type\": \"t\",\n" +
            "     \"option_b\": \"Australia\",\n" +
            "     \"option_c\": \"Sri Lanka\",\n" +
            "     \"option_a\": \"India\",\n" +
            "     \"bucket\": 199,\n" +
            "     \"value\": \"SE\",\n" +
            "     \"image_link\": null,\n" +
            "     \"rnc\": 3,\n" +
            "     \"option_d\": \"Pakistan\",\n" +
            "     \"question_category\": \"General\",\n" +
            "     \"question_category_id\": 1,\n" +
            "     \"correct_answer\": \"option_a\",\n" +
            "     \"rn\": 3,\n" +
            "     \"id\": 199\n" +
            " }\n" +
            " ]";

    /**
     * Each call parses gkQuestions from scratch, because nothing caches the parsed array or the
     * resulting list. new JSONArray throws JSONException if the text is not a valid JSON array,
     * and any JSONException raised inside GameQuizParser.parseQuiz also reaches the caller
     * unchanged, since nothing here catches it.
     */
    public static ArrayList<QuestionModel> getQuestions() throws JSONException {
        // Both constants share one entry shape, so either could be handed to parseQuiz without
        // changing what keys the parser sees. The returned list is whatever parseQuiz builds from
        // the twelve parsed objects.
        return GameQuizParser.parseQuiz(new JSONArray(gkQuestions));
    }

}
