/*
 * Hosts the two-page intro pager, with two radio buttons acting as page selectors. On creation it
 * reads campaign data from the clipboard and takes the text after the last '?'. That text is
 * URL-decoded and parsed as JSON. If utm_source is exactly "conversionx" and utm_term is present,
 * it sends an install call carrying utm_term. The response listener is registered only between
 * onResume and onPause under the same key used for the request. Back moves from page 1 to page 0
 * and does nothing on page 0.
 */
package co.garrivio.game.controller;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class UserIntroActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TextView textView;
    private TextView getStarted;
    private RadioButton radioButton_challenge;
    private RadioButton radioButton_play;

    /**
     * The request in onCreate and the listener in onResume/onPause share this key, so changing one
     * without the other detaches the response from the listener.
     */
    private static final String LISTENER_KEY = "conversion_x_key";
    private static final String LISTENER_TAG = "conversion_x_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userintro);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        UserIntroAdapter userIntroAdapter = new UserIntroAdapter(getSupportFragmentManager());
        viewPager.setAdapter(userIntroAdapter);
        // Keeps the radio buttons in step with swipes as well as with clicks.
        viewPager.addOnPageChangeListener(onPageChangeListener);

        radioButton_challenge = (RadioButton) findViewById(R.id.radio_button1);
        radioButton_play = (RadioButton) findViewById(R.id.radio_button2);

        radioButton_challenge.setChecked(true);
        radioButton_challenge.setOnClickListener(onClickListener);
        radioButton_play.setOnClickListener(onClickListener);

        try {

            // Everything from the clipboard read to the request sits in one try. Missing keys,
            // malformed JSON or a bad encoding are printed, and the activity carries on.
            String conversionXdata = CommonUtil.getCampaignDataFromClipboard(getApplicationContext());
            if (conversionXdata != null) {

                // With no '?', the index is -1 and substring(0) keeps the whole string. For
                // "x?a?{...}", only "{...}" after the last '?' is parsed.
                int index = conversionXdata.lastIndexOf("?");
                String s2 = conversionXdata.substring(index+1);

                // Decoding turns %-escapes into characters and '+' into a space before the JSON is
                // parsed.
                s2 = URLDecoder.decode(s2, "UTF-8");

                JSONObject json = new JSONObject(s2);
                if(json.has("utm_source") && json.has("utm_term")) {

                    String source = json.getString("utm_source");
                    String utm_term = json.getString("utm_term");

                    // The comparison is exact and case-sensitive, so any other source sends
                    // nothing.
                    if (source.equals("conversionx")) {
                        HashMap<String, String> arg = new HashMap<>();
                        arg.put("utm_term", utm_term);
                        // The call is made in onCreate, before onResume adds the listener.
                        ScoresContentHandler.getInstance().requestCall("CALL_NAME_CONVERSIONX_INSTALL", arg, LISTENER_KEY, LISTENER_TAG);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the shared ScoresContentHandler holds this activity's listener
        // only while it is in the foreground.
        ScoresContentHandler.getInstance().addResponseListener(contentListener, LISTENER_KEY);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removal is by key, matching the key used when adding.
        ScoresContentHandler.getInstance().removeResponseListener(LISTENER_KEY);
    }

    /**
     * handleContent ignores every result, so the outcome of the install call is not acted on here.
     */
    private ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String listenerKey, String callName, int result) {
        }
    };

    @Override
    public void onBackPressed() {
        // Only page 1 reacts; on page 0 the override does nothing and the activity stays open.
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // On page 0 only the first button ends checked; on page 1 both do.
            if(position == 0) {
                radioButton_challenge.setChecked(true);
                radioButton_play.setChecked(false);
            } else if(position == 1) {
                radioButton_challenge.setChecked(true);
                radioButton_play.setChecked(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    /**
     * Moving to page 1 fires onPageSelected, which then checks the second button too. If the pager
     * is already on page 1, no page change fires and only the first stays checked.
     */
    public void nextToSecond(){
        radioButton_challenge.setChecked(true);
        radioButton_play.setChecked(false);

        viewPager.setCurrentItem(1);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks pick the page by view id; onPageSelected then sets the checked states.
            if (v.getId() == R.id.radio_button1) {
                viewPager.setCurrentItem(0);
            } else if (v.getId() == R.id.radio_button2) {
                viewPager.setCurrentItem(1);
            }
        }
    };
}
