/*
 * A LinearLayout that applies power effects to four option buttons. setOptionButtons must be
 * called before any power method, because every effect touches those buttons. Yorker, trippy and
 * dipper share one ValueAnimator. Each use method sets a flag and starts its effect only while the
 * layout is visible. The matching shouldUse method restarts a flagged effect once the animator is
 * idle. Reverse, bouncer and slider act on the whole layout through rotation or view animations.
 * disablePower undoes one effect per call. Fifty-fifty disables two wrong options and remembers
 * their tags so it can reapply them.
 */
package co.garrivio.game.model;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Random;

public class PowerLayout extends LinearLayout {
    private Button optionA, optionB, optionC, optionD;
    /**
     * These four flags are set by the use methods and cleared one at a time by disablePower; the
     * shouldUse methods read them.
     */
    private boolean yorkerUsed = false;
    private boolean trippyUsed = false;
    private boolean reverseUsed = false;
    private boolean dipperUsed = false;
    private String correctFiftyAnswer = "";
    private boolean shouldUseFifty = false;
    /**
     * Holds the tags disabled by the latest fifty-fifty. disablePower does not clear it; only the
     * next useFiftyFifty replaces it.
     */
    private final ArrayList<String> fiftyDisabledTags = new ArrayList<>();

    /**
     * Shared by three effects and reconfigured on every start, so starting one effect replaces the
     * listeners of another. It emits integers 0 to 5 over each cycle.
     */
    private ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 5);
    private Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
    /**
     * Moves the layout horizontally from one own-width left of its position to one own-width right
     * of it.
     */
    private Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

    public PowerLayout(Context context) {
        super(context);
    }

    public PowerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public PowerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Combines the one-by-one reveal with the bouncer blink. The flag is kept even when the layout
     * is hidden, so shouldUseDipperPower can start it later.
     */
    public void useDipperPower() {
        dipperUsed = true;
        if (this.getVisibility() == VISIBLE) {
            startYorkerAnimation();
            useBouncerPower();
        }
    }

    public void shouldUseDipperPower() {
        // The isRunning check spans all three animator effects, so a running trippy or yorker also
        // blocks this restart.
        if (dipperUsed && !valueAnimator.isRunning()) {
            startYorkerAnimation();
            useBouncerPower();
        }
    }

    public void useYorkerPower() {
        yorkerUsed = true;
        if (this.getVisibility() == VISIBLE)
            startYorkerAnimation();
    }

    public void shouldUseYorkerPower() {
        if (yorkerUsed && !valueAnimator.isRunning())
            startYorkerAnimation();
    }

    /**
     * Hides all options, then reveals them one per step. The IntEvaluator truncates, so over 3000
     * ms with linear timing, value 1 arrives at 600 ms (A), 2 at 1200 (B), 3 at 1800 (C) and 4 at
     * 2400 (D).
     */
    private void startYorkerAnimation() {
        hideOptions();

        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setDuration(3000);
        // Drops the listeners of an earlier effect. Without this, for example, trippy's update
        // listener would keep toggling pairs during the reveal.
        valueAnimator.removeAllUpdateListeners();
        valueAnimator.removeAllListeners();
        valueAnimator.setInterpolator(new LinearInterpolator());

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                // Values 0 and 5 match no case and leave visibility unchanged.
                switch (progress) {
                    case 1:
                        optionA.setVisibility(VISIBLE);
                        break;
                    case 2:
                        optionB.setVisibility(VISIBLE);
                        break;
                    case 3:
                        optionC.setVisibility(VISIBLE);
                        break;
                    case 4:
                        optionD.setVisibility(VISIBLE);
                        break;
                }
            }

        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // Hides everything at each repeat so every cycle reveals the buttons from scratch.
                hideOptions();
            }
        });

        valueAnimator.start();
    }

    public void useTrippyPower() {
        trippyUsed = true;
        if (this.getVisibility() == VISIBLE)
            startTrippyAnimation();
    }

    public void shouldUseTrippyPower() {
        if (trippyUsed && !valueAnimator.isRunning())
            startTrippyAnimation();
    }

    /**
     * Over 2000 ms, value 2 arrives at 800 ms and shows A and B while hiding C and D; value 4
     * arrives at 1600 ms and swaps the pairs. Nothing is hidden at the start, so current
     * visibility holds until 800 ms.
     */
    private void startTrippyAnimation() {
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setDuration(2000);
        valueAnimator.removeAllUpdateListeners();
        // Also removes the yorker repeat listener, which would otherwise hide all four buttons at
        // each cycle.
        valueAnimator.removeAllListeners();
        valueAnimator.setInterpolator(new LinearInterpolator());

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int progress = (int) animation.getAnimatedValue();
                switch (progress) {
                    case 2:
                        optionA.setVisibility(VISIBLE);
                        optionB.setVisibility(VISIBLE);
                        optionC.setVisibility(INVISIBLE);
                        optionD.setVisibility(INVISIBLE);
                        break;
                    case 4:
                        optionA.setVisibility(INVISIBLE);
                        optionB.setVisibility(INVISIBLE);
                        optionC.setVisibility(VISIBLE);
                        optionD.setVisibility(VISIBLE);
                        break;
                }
            }

        });

        valueAnimator.start();
    }

    private void hideOptions() {
        optionA.setVisibility(INVISIBLE);
        optionB.setVisibility(INVISIBLE);
        optionC.setVisibility(INVISIBLE);
        optionD.setVisibility(INVISIBLE);
    }

    public void setOptionButtons(Button optionA, Button optionB, Button optionC, Button optionD) {
        this.optionA = optionA;
        this.optionB = optionB;
        this.optionC = optionC;
        this.optionD = optionD;
    }

    /**
     * Rotates the whole layout, text included. Unlike the animator effects, it ignores visibility
     * and has no shouldUse counterpart.
     */
    public void useReversePower() {
        reverseUsed = true;
        this.setRotation(180);
        this.postInvalidate();
    }

    /**
     * Fades from 0 to 1 in 150 ms and back in reverse, repeating forever, so one blink lasts 300
     * ms. startAnimation replaces any running view animation such as the slider.
     */
    public void useBouncerPower() {
        alphaAnimation.setDuration(150);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setFillAfter(true);
        this.startAnimation(alphaAnimation);
    }

    /**
     * Each 2000 ms pass jumps back to the start because of RESTART, so the layout slides
     * repeatedly in one direction.
     */
    public void useSliderPower() {
        translateAnimation.setDuration(2000);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setFillAfter(true);
        this.startAnimation(translateAnimation);
    }

    /**
     * Clears only the first matching effect, in the order yorker, reverse, trippy, blink, slide,
     * dipper. The blink and slide branches need dipperUsed false, so with it set a started blink
     * reaches the dipper branch. Fifty-fifty state is reset on every path.
     */
    public void disablePower() {
        if (yorkerUsed) {
            yorkerUsed = false;
            if (valueAnimator.isRunning())
                valueAnimator.cancel();

            this.clearAnimation();
            optionA.setVisibility(VISIBLE);
            optionB.setVisibility(VISIBLE);
            optionC.setVisibility(VISIBLE);
            optionD.setVisibility(VISIBLE);

        } else if (reverseUsed) {
            reverseUsed = false;
            this.setRotation(0);

        } else if (trippyUsed) {
            trippyUsed = false;
            if (valueAnimator.isRunning())
                valueAnimator.cancel();

            this.clearAnimation();
            optionA.setVisibility(VISIBLE);
            optionB.setVisibility(VISIBLE);
            optionC.setVisibility(VISIBLE);
            optionD.setVisibility(VISIBLE);

        } else if (!dipperUsed && alphaAnimation.hasStarted()) {
            this.clearAnimation();
            this.setAlpha(1f);
            this.invalidate();

        } else if (!dipperUsed && translateAnimation.hasStarted()) {
            this.clearAnimation();
            this.invalidate();
        } else if (dipperUsed && alphaAnimation.hasStarted()) {
            dipperUsed = false;
            if (valueAnimator.isRunning())
                valueAnimator.cancel();

            this.clearAnimation();
            this.setAlpha(1f);
            this.invalidate();

            optionA.setVisibility(VISIBLE);
            optionB.setVisibility(VISIBLE);
            optionC.setVisibility(VISIBLE);
            optionD.setVisibility(VISIBLE);
        }

        // Cancels only the pending reapply; buttons already disabled by fifty-fifty stay as they
        // are here.
        shouldUseFifty = false;
        correctFiftyAnswer = "";
        this.postInvalidate();
    }

    /**
     * remove(String) takes out the right tag, then remove(int) drops one of the three others at
     * random. Example: right "option_b" leaves [a, c, d]; nextInt(3) returning 1 removes
     * "option_c", so a and d get disabled. A tag outside the four removes nothing, and three
     * buttons end up disabled.
     */
    public void useFiftyFiftyPower(String rightAnswerTag) {
        this.shouldUseFifty = true;
        this.correctFiftyAnswer = rightAnswerTag;

        ArrayList<String> allTag = new ArrayList<>();
        allTag.add("option_a");
        allTag.add("option_b");
        allTag.add("option_c");
        allTag.add("option_d");
        allTag.remove(rightAnswerTag);
        allTag.remove(new Random().nextInt(allTag.size()));
        fiftyDisabledTags.clear();
        fiftyDisabledTags.addAll(allTag);

        // Re-enables all four first so options disabled by an earlier fifty-fifty do not stay
        // disabled.
        enableOptionButtonForFiftyFiftyPower(optionA);
        enableOptionButtonForFiftyFiftyPower(optionB);
        enableOptionButtonForFiftyFiftyPower(optionC);
        enableOptionButtonForFiftyFiftyPower(optionD);

        for (String tag : allTag) {
            // Relies on each button's tag equalling one of the four strings.
            Button toDisable = getOptionButton(tag);
            disableOptionButtonBasedOnFiftyFiftyPower(toDisable);
        }
    }

    private void disableOptionButtonBasedOnFiftyFiftyPower(Button optionButton) {
        // Clears the text; enabling again does not restore it.
        optionButton.setText("");
        optionButton.setClickable(false);
        optionButton.setEnabled(false);
        optionButton.setAlpha(0.5f);
    }

    private void enableOptionButtonForFiftyFiftyPower(Button optionButton) {
        optionButton.setClickable(true);
        optionButton.setEnabled(true);
        optionButton.setAlpha(1f);
    }

    /**
     * Compares the given string with each button's tag in order A to D and returns the first
     * match, or null when none matches.
     */
    private Button getOptionButton(String optionAlphabet) {
        if (optionAlphabet.equals(optionA.getTag()))
            return optionA;
        else if (optionAlphabet.equals(optionB.getTag()))
            return optionB;
        else if (optionAlphabet.equals(optionC.getTag()))
            return optionC;
        else if (optionAlphabet.equals(optionD.getTag()))
            return optionD;
        else
            return null;
    }

    /**
     * Reapplies a pending fifty-fifty to the same options that were disabled when it was used.
     */
    public void shouldUseFiftyFiftyPower() {
        if (shouldUseFifty) {
            // Reuses the stored tags rather than picking again at random, so repeated calls
            // disable the same two options.
            enableOptionButtonForFiftyFiftyPower(optionA);
            enableOptionButtonForFiftyFiftyPower(optionB);
            enableOptionButtonForFiftyFiftyPower(optionC);
            enableOptionButtonForFiftyFiftyPower(optionD);
            for (String tag : fiftyDisabledTags)
                disableOptionButtonBasedOnFiftyFiftyPower(getOptionButton(tag));
        }
    }
}
