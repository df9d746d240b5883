/*
 * Shows the welcome step of onboarding: it loads the sound sets, greets the user by the stored
 * name and starts the home media sound. It also loads a bundled HTML asset into a WebView and
 * moves on to the tournament-challenge onboarding screen when "play match" is tapped. Back presses
 * are ignored, so that tap is the only way forward.
 */
package co.garrivio.game.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.GameSound;
import co.garrivio.onboarding.OnBoardingTournamentChallengeActivity;

public class OnboardingActivity extends CustomAppCompatActivity {

    private TextView welcomeNext ;
    private TextView trainingNext ;
    private TextView congrtsNext ;
    private TextView playMatch ;
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;
    private LinearLayout thirdLayout;
    private LinearLayout fourthLayout;

    private int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_welcome);
        // All three sound sets are loaded before initView runs, so the media playback that
        // initView starts at its end comes after these loads.
        GameSound.getInstance().loadMediaSoundForHome(this);
        GameSound.getInstance().loadSoundForGameChallenge(getApplicationContext());
        GameSound.getInstance().loadSoundForGamePlay(getApplicationContext());
        initView();
    }

    private void initView(){
        thirdLayout = (LinearLayout) findViewById(R.id.third_layout);

        TextView textView = (TextView) thirdLayout.findViewById(R.id.name);
        textView.setAllCaps(true);
        // The name comes from the value stored under "name"; setAllCaps above makes the whole
        // greeting display in capitals.
        textView.setText("Hi "+TinyDB.getInstance(getApplicationContext()).getString("name"));

        playMatch = (TextView) thirdLayout.findViewById(R.id.play_match);


        playMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent wcintent = new Intent(OnboardingActivity.this, OnBoardingTournamentChallengeActivity.class);
                startActivity(wcintent);
                // Finishing removes this screen from the back stack, so returning from the next
                // screen does not land here again.
                finish();
            }
        });

        GameSound.getInstance().startMediaSound(getApplicationContext(),true);

        WebView webView = findViewById(R.id.webView1);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        // JavaScript is switched on for the local asset page.
        webSettings.setJavaScriptEnabled(true);

        // Setting a WebViewClient keeps any navigation from the page inside this WebView instead
        // of handing it to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/fbpixel_registration.html");
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }


}
