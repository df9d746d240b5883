/*
 * Builds the read-only review pages of a finished game, one pager page per question in the list.
 * instantiateItem inflates a fresh page, hides its timer bar, sets the question text and then
 * branches on the question type. Type "t" goes to the text layout, and any other value goes to the
 * image layout. Both paths fill four option buttons from the question's options JSON and give the
 * button whose tag equals the correct option key the correct-option background. The questionImage
 * field is shared across pages and is reassigned on every inflate, so the render methods must run
 * inside the same instantiateItem call that set it.
 */
package co.garrivio.game.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.model.PowerLayout;
import co.garrivio.game.model.QuestionModel;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class GameReviewQuestionPagerAdapter extends PagerAdapter {
    /**
     * Backing list for the pages, with the page position used as the index; the constructor
     * replaces it with the caller's list reference, and getCount reports its size.
     */
    ArrayList<QuestionModel> questionModel = new ArrayList<>();
    private Context context;
    /**
     * Image view of the page most recently inflated; it is read by both render methods and is
     * overwritten on each instantiateItem call.
     */
    private ImageView questionImage;

    public GameReviewQuestionPagerAdapter(Context context, ArrayList<QuestionModel> questionModels) {
        this.context = context;
        this.questionModel = questionModels;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup viewGroup, int position) {
        // Inflated without a parent; the view is attached to the pager further down in this
        // method.
        View view = LayoutInflater.from(context).inflate(R.layout.game_play_question, null);

        ProgressBar mProgressBar = view.findViewById(R.id.quiz_timer);
        // The quiz timer bar is hidden on every review page.
        mProgressBar.setVisibility(View.GONE);
        TextView questionTextView = view.findViewById(R.id.question_text);
        questionImage = view.findViewById(R.id.question_image);

        QuestionModel question = questionModel.get(position);

        questionTextView.setText(question.getQuestion());

        // Only the exact value "t" selects the text layout; every other type falls through to the
        // image layout.
        if (question.getQuestionType().equals("t"))
            renderTextQuestion(view, question);
        else
            renderImageQuestion(view, question);

        // Adding at child index 0 does not affect page order, because the pager places pages by
        // the position passed in.
        viewGroup.addView(view, 0);
        return view;
    }

    @Override
    public int getCount() {
        return questionModel.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view itself as its key, so an equality check is enough
        // to match a page to its key.
        return view.equals(o);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key handed back is the view created in instantiateItem, so it can be removed
        // directly.
        container.removeView((View) object);
    }


    private void renderTextQuestion(View questionView, QuestionModel question) {
        LinearLayout textQuestionLayout = questionView.findViewById(R.id.layout_type_text);
        textQuestionLayout.setVisibility(View.VISIBLE);
        // In the text layout the shared question image is hidden.
        questionImage.setVisibility(View.GONE);

        PowerLayout textOptionLayout = questionView.findViewById(R.id.option_layout_t);
        textOptionLayout.setVisibility(View.VISIBLE);

        Button option_a = questionView.findViewById(R.id.option_a_t);
        Button option_b = questionView.findViewById(R.id.option_b_t);
        Button option_c = questionView.findViewById(R.id.option_c_t);
        Button option_d = questionView.findViewById(R.id.option_d_t);

        // Each button gets its normal background first, so afterwards only the correct button
        // differs.
        option_a.setBackground(context.getDrawable(R.drawable.ic_pressed_option_t));
        option_b.setBackground(context.getDrawable(R.drawable.ic_pressed_option_t));
        option_c.setBackground(context.getDrawable(R.drawable.ic_pressed_option_t));
        option_d.setBackground(context.getDrawable(R.drawable.ic_pressed_option_t));

        textOptionLayout.setOptionButtons(option_a, option_b, option_c, option_d);

        renderOptions(question.getOptions(), option_a, option_b, option_c, option_d);

        Button correctOption = getOptionButton(question.getCorrectOption(), option_a, option_b, option_c, option_d);

        correctOption.setBackgroundResource(R.drawable.ic_correct_option_t);
    }

    private void renderImageQuestion(View questionView, QuestionModel question) {
        LinearLayout imageQuestionLayout = questionView.findViewById(R.id.layout_type_image);
        imageQuestionLayout.setVisibility(View.VISIBLE);

        PowerLayout imageOptionLayout = questionView.findViewById(R.id.option_layout_i);
        imageOptionLayout.setVisibility(View.VISIBLE);

        questionImage.setVisibility(View.VISIBLE);

        // The game-play cache is checked first, keyed by the image URL; on a miss, Glide loads the
        // same URL into the view instead.
        Bitmap questionImageBitmap = GamePlayHandler.getInstance().getGamePlayLogic().getImagesFromCache(question.getImageUrl());

        if (questionImageBitmap != null) {
            questionImage.setImageBitmap(questionImageBitmap);
        } else {
            Glide.with(context).load(Uri.parse(question.getImageUrl())).dontAnimate().into(questionImage);
        }

        Button option_a = questionView.findViewById(R.id.option_a_i);
        Button option_b = questionView.findViewById(R.id.option_b_i);
        Button option_c = questionView.findViewById(R.id.option_c_i);
        Button option_d = questionView.findViewById(R.id.option_d_i);

        option_a.setBackground(context.getDrawable(R.drawable.ic_pressed_option_i));
        option_b.setBackground(context.getDrawable(R.drawable.ic_pressed_option_i));
        option_c.setBackground(context.getDrawable(R.drawable.ic_pressed_option_i));
        option_d.setBackground(context.getDrawable(R.drawable.ic_pressed_option_i));

        renderOptions(question.getOptions(), option_a, option_b, option_c, option_d);

        Button correctOption = getOptionButton(question.getCorrectOption(), option_a, option_b, option_c, option_d);

        correctOption.setBackgroundResource(R.drawable.ic_correct_option_i);
    }

    private void renderOptions(JSONObject options, Button option_a, Button option_b, Button option_c, Button option_d) {

        // The keys of the options JSON come from the options string array, in order: entry 0 fills
        // option_a through entry 3 filling option_d. The array therefore needs at least four
        // entries.
        List<String> optionList = Arrays.asList(context.getResources().getStringArray(R.array.options));

        // A missing key stops the loop at that button, and the exception is only printed. Buttons
        // filled earlier keep their new text, and the later ones keep the text from the layout.
        try {
            option_a.setText(options.getString(optionList.get(0)));
            option_b.setText(options.getString(optionList.get(1)));
            option_c.setText(options.getString(optionList.get(2)));
            option_d.setText(options.getString(optionList.get(3)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each button's tag is set in the layout, and the correct key is compared against the tags in
     * the order a, b, c, d, so the first match wins.
     */
    private Button getOptionButton(String optionTag, Button option_a, Button option_b, Button option_c, Button option_d) {
        // returns the button whose tag matches the option key, or null if none does

        if (optionTag.equals(option_a.getTag()))
            return option_a;
        else if (optionTag.equals(option_b.getTag()))
            return option_b;
        else if (optionTag.equals(option_c.getTag()))
            return option_c;
        else if (optionTag.equals(option_d.getTag()))
            return option_d;
        return null;
    }

}
