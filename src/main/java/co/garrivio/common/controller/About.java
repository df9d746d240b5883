/*
 * Shows an information screen with the app's version name and three tappable text links, each of
 * which opens a URL taken from a string resource through CommonUtil.openLinkOnBrowser. onCreate
 * sets up the toolbar first and the text views second, and both steps attach the same click
 * listener, which chooses an action by view id. The screen also toggles GameSound's shouldPause
 * flag: true each time it resumes, false when the user leaves through back.
 */
package co.garrivio.common.controller;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.model.FontTypeface;
import co.garrivio.game.model.GameSound;
import co.garrivio.util.CommonUtil;

public class About extends CustomAppCompatActivity {

    /**
     * One listener is shared by the toolbar back button and the three links. A view whose id
     * matches no branch does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_button) {
                // This goes through this class's onBackPressed, so the toolbar button also resets
                // the GameSound flag before leaving.
                onBackPressed();
            } else if (v.getId() == R.id.terms) {
                CommonUtil.openLinkOnBrowser(About.this, getResources().getString(R.string.link_of_terms_of_use));
            } else if (v.getId() == R.id.privacy_policy) {
                CommonUtil.openLinkOnBrowser(About.this, getResources().getString(R.string.link_of_privacy_policy));
            } else if (v.getId() == R.id.sportsunity_co) {
                CommonUtil.openLinkOnBrowser(About.this, getResources().getString(R.string.link_of_sportsunity_co));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initToolbar();
        initCustomFonts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set to true on every resume, including a return from the browser opened by a
        // link. It is set back to false only in onBackPressed.
        GameSound.getInstance().setShouldPause(true);
    }

    private void initCustomFonts() {
        TextView textViewSportsunityCo = (TextView) findViewById(R.id.sportsunity_co);
        TextView textViewTerms = (TextView) findViewById(R.id.terms);
        TextView textViewPrivacy = (TextView) findViewById(R.id.privacy_policy);
        TextView textViewCopyright = (TextView) findViewById(R.id.copyright);

        TextView textViewVersion = (TextView) findViewById(R.id.version);
        TextView textViewVersionInt = (TextView) findViewById(R.id.version_int);

        // The same Roboto Regular typeface is applied to all six text views. FontTypeface is
        // fetched through getInstance for each call.
        textViewCopyright.setTypeface(FontTypeface.getInstance(getApplicationContext()).getRobotoRegular());
        textViewVersion.setTypeface(FontTypeface.getInstance(getApplicationContext()).getRobotoRegular());
        textViewVersionInt.setTypeface(FontTypeface.getInstance(getApplicationContext()).getRobotoRegular());
        textViewSportsunityCo.setTypeface(FontTypeface.getInstance(getApplicationContext()).getRobotoRegular());
        textViewTerms.setTypeface(FontTypeface.getInstance(getApplicationContext()).getRobotoRegular());
        textViewPrivacy.setTypeface(FontTypeface.getInstance(getApplicationContext()).getRobotoRegular());
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for no optional data. versionName is part of the basic PackageInfo
            // either way.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        textViewVersionInt.setText(packageInfo.versionName);
        textViewTerms.setOnClickListener(onClickListener);
        textViewTerms.setBackgroundResource(CommonUtil.getDrawable("white", false));
        textViewPrivacy.setOnClickListener(onClickListener);
        textViewPrivacy.setBackgroundResource(CommonUtil.getDrawable("blue", false));
        textViewSportsunityCo.setOnClickListener(onClickListener);
        textViewSportsunityCo.setBackgroundResource(CommonUtil.getDrawable("white", false));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Turns off the title text the action bar would otherwise draw on this toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The back button is looked up inside the toolbar view rather than the whole activity
        // layout.
        ImageView buttonBack = (ImageView) toolbar.findViewById(R.id.back_button);
        buttonBack.setBackgroundResource(CommonUtil.getDrawable("blue", true));
        buttonBack.setOnClickListener(onClickListener);
    }

    @Override
    public void onBackPressed() {
        // The flag is reset before super.onBackPressed, which finishes the activity.
        GameSound.getInstance().setShouldPause(false);
        super.onBackPressed();
    }
}
