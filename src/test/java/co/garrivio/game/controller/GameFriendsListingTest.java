/*
 * Tests the friends listing opened with no extras. Two contacts saved in SportsUnityDBHelper
 * appear as rows, and each row's chat and play buttons start ChatScreenActivity or GearUpActivity
 * with that contact's id and stored name. A search narrows the rows, and with no contacts the list
 * is hidden behind an invite. openWithTwoContacts saves the contacts before calling open(), so
 * they are in place when the screen is built. Each test runs after TestHost.fresh() and a saved
 * login.
 */
package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.messages.controller.activity.ChatScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class GameFriendsListingTest {

    @Before
    public void setUp() throws Exception {
        TestHost.fresh();
        TestHost.saveLogin();
    }

    /** Opened the way startActivityToPlay opens it: an explicit intent with no extras. */
    private Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameFriendsListing.class);
        // setup() takes the activity through create, start and resume; idleFor then lets posted
        // work run before the caller looks at the views.
        Activity listing = Robolectric.buildActivity(GameFriendsListing.class, intent).setup().get();
        TestHost.idleFor(10);
        return listing;
    }

    private Activity openWithTwoContacts() {
        SportsUnityDBHelper contacts = SportsUnityDBHelper.getInstance(RuntimeEnvironment.getApplication());
        // Names are stored in lower case. The rows show each word capitalised ("ravi kumar" as
        // "Ravi Kumar"), while the started intents carry the stored form.
        contacts.addToContacts("ravi kumar", "u2002", null, 1);
        contacts.addToContacts("meera", "u3003", null, 1);
        return open();
    }

    private void search(Activity listing, String query) {
        // setQuery with false changes the search text without submitting it, so the narrowing
        // checked below comes from the screen reacting to the text as it changes.
        Toolbar toolbar = (Toolbar) listing.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
    }

    private View row(Activity listing, int position) {
        // getChildAt counts laid-out children, which match adapter positions only while the list
        // has not scrolled; with two rows both are on screen.
        return ((RecyclerView) listing.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    @Test
    public void listsTheContactsAndOpensAChatOrAChallenge() throws Exception {
        Activity listing = openWithTwoContacts();
        assertTrue(TestHost.texts(listing).containsAll(Arrays.asList("Meera", "Ravi Kumar")));

        // Position 1 is ravi kumar and position 0 is meera, so the rows are not in the order the
        // contacts were saved.
        row(listing, 1).findViewById(R.id.chat).performClick();
        Intent chat = shadowOf(listing).getNextStartedActivity();
        assertEquals(ChatScreenActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2002", chat.getStringExtra("ID"));
        assertEquals("ravi kumar", chat.getStringExtra("player_name"));
        // Building the chat screen from the captured intent checks that its extras are enough for
        // it to show the friend's name.
        Activity chatScreen = Robolectric.buildActivity(ChatScreenActivity.class, chat).setup().get();
        assertTrue(TestHost.texts(chatScreen).contains("ravi kumar"));

        row(listing, 0).findViewById(R.id.play).performClick();
        Intent challenge = shadowOf(listing).getNextStartedActivity();
        assertEquals(GearUpActivity.class.getName(), challenge.getComponent().getClassName());
        assertEquals("RGI", challenge.getStringExtra("EVENT"));
        assertEquals("meera", challenge.getStringExtra("player_name"));
        assertEquals("u3003", challenge.getStringExtra("ID"));
    }

    @Test
    public void aSearchAsTheNameIsShownFindsTheContact() throws Exception {
        Activity listing = openWithTwoContacts();
        // The query "Ravi" uses the capitalisation of the shown name, not the stored "ravi kumar".
        search(listing, "Ravi");
        TestHost.idleFor(10);
        List<String> texts = TestHost.texts(listing);
        assertTrue(texts.toString(), texts.contains("Ravi Kumar"));
        assertFalse(texts.contains("Meera"));
    }

    @Test
    public void withoutContactsOffersAnInvite() throws Exception {
        Activity listing = open();
        // With no contacts the recycler view is GONE, and the invite text is shown in its place.
        assertEquals(View.GONE, listing.findViewById(R.id.recycler_view).getVisibility());
        assertTrue(TestHost.texts(listing).contains("INVITE AND EARN 10 "));
        listing.findViewById(R.id.invite_layout).performClick();
        Intent chooser = shadowOf(listing).getNextStartedActivity();
        // The invite layout starts a share chooser rather than a screen of the app.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void searchingWithoutContactsKeepsTheInvite() throws Exception {
        Activity listing = open();
        // A query typed with nothing to filter leaves the invite in place.
        search(listing, "ra");
        assertTrue(TestHost.texts(listing).contains("INVITE AND EARN 10 "));
    }
}
