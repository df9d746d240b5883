/*
 * Slides the two images of a toggle inside a FrameLayout between left and right with 400 ms
 * TranslateAnimations, recording the chosen side in switchState. shouldConsumeSwitchClick is
 * cleared when an animation starts and set again in the shared listener's onAnimationEnd. All
 * state is static, so every switch in the process shares it. Child 0 stops three of its left
 * margins short of the right edge that child 1 reaches.
 */
package co.garrivio.common.viewhelper;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SwitchHelper {

    public static final int SWITCH_STATE_FIRST = 1;
    public static final int SWITCH_STATE_SECOND = 2;
    /**
     * Milliseconds, as passed to setDuration.
     */
    private static final int SWITCH_ANIMATION_DURATION = 400;

    public static boolean shouldConsumeSwitchClick = true;
    public static int switchState = SWITCH_STATE_FIRST;

    private static Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Runs at the end of either image's animation, so the flag is back on as soon as the
            // first of the pair finishes.
            shouldConsumeSwitchClick = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };



    public static void switchToRight(FrameLayout switchContainer) {
        switchState = SWITCH_STATE_SECOND;

        ImageView switchImage = (ImageView) switchContainer.getChildAt(0);
        // Example: image x 10, container width 300, image width 100 and left margin 10 give 10 +
        // 300 - 100 - 30 = 180.
        int finalXRight = (int) switchImage.getX() + switchContainer.getWidth() - switchImage.getWidth() - ((FrameLayout.LayoutParams) switchImage.getLayoutParams()).leftMargin * 3;
        animateToRight(switchImage, finalXRight);
        shouldConsumeSwitchClick = false;

        switchImage = (ImageView) switchContainer.getChildAt(1);
        // Child 1 travels to the container's right edge with no margin allowance.
        finalXRight = (int) switchImage.getX() + switchContainer.getWidth() - switchImage.getWidth();
        animateToRight(switchImage, finalXRight);
        shouldConsumeSwitchClick = false;

    }

    public static void animateToRight(ImageView switchImage, int finalX) {
        // fillAfter keeps the end position on screen, but the view's real x does not change. Later
        // calls to getX still return the starting position. finalX is an offset from that position.
        TranslateAnimation left_to_right = new TranslateAnimation(0, finalX, 0, 0);
        left_to_right.setDuration(SWITCH_ANIMATION_DURATION);
        left_to_right.setFillAfter(true);
        left_to_right.setInterpolator(new AccelerateDecelerateInterpolator());
        left_to_right.setAnimationListener(animationListener);
        switchImage.startAnimation(left_to_right);
    }

    public static void switchToLeft(FrameLayout switchContainer) {
        switchState = SWITCH_STATE_FIRST;

        ImageView switchImage = (ImageView) switchContainer.getChildAt(0);
        // Starts from the same offset switchToRight used, which the filled animation still shows;
        // with the numbers above it runs from 180 to 10 - 10 = 0.
        int initialXLeft = (int) switchImage.getX() + switchContainer.getWidth() - switchImage.getWidth() - ((FrameLayout.LayoutParams) switchImage.getLayoutParams()).leftMargin * 3;
        int finalXLeft =(int) switchImage.getX() - ((FrameLayout.LayoutParams) switchImage.getLayoutParams()).leftMargin;
        animateToLeft(switchImage, initialXLeft, finalXLeft);
        shouldConsumeSwitchClick = false;


        switchImage = (ImageView) switchContainer.getChildAt(1);
        initialXLeft =(int) switchImage.getX() + switchContainer.getWidth() - switchImage.getWidth();
        // Child 1 returns from the right-edge offset to an offset equal to its own x.
        finalXLeft = (int) switchImage.getX();
        animateToLeft(switchImage, initialXLeft, finalXLeft);
        shouldConsumeSwitchClick = false;
    }

    public static void animateToLeft(ImageView switchImage, int initialX, int finalX) {
        // Both x values are pixel offsets from the view's laid-out position, animated from
        // initialX to finalX.
        TranslateAnimation left_to_right = new TranslateAnimation(initialX, finalX, 0, 0);
        left_to_right.setDuration(SWITCH_ANIMATION_DURATION);
        left_to_right.setFillAfter(true);
        left_to_right.setInterpolator(new AccelerateDecelerateInterpolator());
        left_to_right.setAnimationListener(animationListener);
        switchImage.startAnimation(left_to_right);
    }

}
