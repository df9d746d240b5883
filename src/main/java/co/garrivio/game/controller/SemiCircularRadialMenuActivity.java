/*
 * Holds a character ImageView and two ways to change its drawable. changeCharacter may be called
 * from any thread; startChangeImageThread sets it on the calling thread.
 */
package co.garrivio.game.controller;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import co.garrivio.game.view.SemiCircularRadialMenu;
import co.garrivio.game.view.SemiCircularRadialMenuItem;

public class SemiCircularRadialMenuActivity extends AppCompatActivity {

    private SemiCircularRadialMenu mMenu;

    private SemiCircularRadialMenuItem cash_25, cash_50, cash_100, cash_200, cash_500, free;

    private ImageView characterImage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void changeCharacter(final @DrawableRes int drawable) {
        // runOnUiThread runs the change at once on the UI thread, and posts it there from any
        // other thread.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                characterImage.setImageResource(drawable);
            }
        });
    }

    private void startChangeImageThread(@DrawableRes int drawable) {
        // This touches the view directly, so callers must already be on the UI thread.
        characterImage.setImageResource(drawable);
    }
}
