/*
 * Takes a logged-in user from the start screen to the About screen. Checks that the version text
 * is shown, that each link view opens an ACTION_VIEW intent with its address, and that the back
 * button finishes the screen.
 */
package co.garrivio.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.garrivio.R;
import co.garrivio.TestHost;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void setUp() throws Exception {
        TestHost.fresh();
    }

    /**
     * Clicks the view and takes the intent that click started. getNextStartedActivity removes it
     * from the shadow's queue, so each call sees only its own click. Returns the intent's data
     * URI.
     */
    private String openedLink(Activity about, int id) {
        about.findViewById(id).performClick();
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void showsTheVersionAndOpensTheLinks() throws Exception {
        // A stored login comes first, so the start leads to the screen held as home, the one with
        // the about item.
        TestHost.saveLogin();
        Activity home = TestHost.start();
        home.findViewById(R.id.about).performClick();
        Activity about = TestHost.follow(home);

        assertTrue(TestHost.texts(about).contains("1.41"));
        assertEquals("https://quizhub.example/terms", openedLink(about, R.id.terms));
        assertEquals("https://quizhub.example/privacy", openedLink(about, R.id.privacy_policy));
        assertEquals("https://quizhub.example/", openedLink(about, R.id.sportsunity_co));
        about.findViewById(R.id.back_button).performClick();
        assertTrue(about.isFinishing());
    }
}
