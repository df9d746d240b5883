/*
 * Checks the profile screens on Robolectric against the GameServerStandIn server. It covers the
 * user's own profile opened from the home drawer, editing and saving it, another user's profile
 * reached from a leaderboard row, and the bio and achievements screens. Setup saves a login and
 * overrides the stats reply to level 0. Each test checks what the screens show and what the server
 * received, reading sent parameters back through server.calls. Tests also check what was stored in
 * TinyDB or in the contacts and game databases.
 */
package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.model.TinyDB;
import co.garrivio.messages.controller.activity.ChatScreenActivity;
import co.garrivio.stub.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    private GameServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        TestHost.saveLogin();
        app = RuntimeEnvironment.getApplication();
        // The first stats asked for are the overall ones, level 0.
        JSONObject stats = new JSONObject(GameServerStandIn.readReply("USER_GAME_STATS"));
        stats.getJSONObject("user_stats").put("level_id", 0).put("level_name", "All levels");
        server.reply("USER_GAME_STATS", stats.toString());
    }

    @Test
    public void theOwnProfileFromTheDrawerShowsProfileAndStatsAndLeadsToLeaderboardAndEdit() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.profile_layout).performClick();
        Activity profile = TestHost.follow(home);
        assertEquals(UserProfileActivity.class, profile.getClass());
        // The level line joins the level name and the sub-level name with a space; the other
        // user's profile below, for example, turns "Pro" and "Pro I" into "Pro Pro I".
        TestHost.waitFor(() -> TestHost.texts(profile).containsAll(Arrays.asList("Rookie Rookie III", "All levels", "12", "5", "320", "18")));
        assertEquals("Asha Rao", text(profile, R.id.game_bio_player_name));
        // Opened from the drawer with no ID extra, the profile still asks for the logged-in user's
        // id.
        assertEquals("u1001", server.calls("USER_GAME_PROFILE").get(0).params().get("ID"));
        assertEquals("0", server.calls("USER_GAME_STATS").get(0).params().get("LEVEL_ID"));
        // The bio and the server's app version reach TinyDB only after their replies arrive, so
        // these are waited for rather than asserted at once.
        TestHost.waitFor(() -> "Quiz lover".equals(TinyDB.getInstance(app).getString("game_bio")));
        TestHost.waitFor(() -> "41".equals(TinyDB.getInstance(app).getString("PREFERENCE_KEY_APP_VERSION_ON_SERVER")));
        assertEquals(1, server.calls("SUBMIT_APP_VERSION").size());
        // The chat button is hidden on the user's own profile.
        assertEquals(View.GONE, profile.findViewById(R.id.chat_button).getVisibility());

        profile.findViewById(R.id.leaderboard).performClick();
        assertEquals(GameRecordActivity.class, TestHost.follow(profile).getClass());
        profile.findViewById(R.id.edit_button).performClick();
        assertEquals(EditProfileActivity.class, TestHost.follow(profile).getClass());

        // Opened again, the profile and the app version are not asked for a second time.
        Robolectric.buildActivity(UserProfileActivity.class, new Intent(app, UserProfileActivity.class)).setup();
        // Waits for the second screen's stats call, then allows one real second, so that any extra
        // profile or version request would already have been counted.
        TestHost.waitFor(() -> server.calls("USER_GAME_STATS").size() == 2);
        Thread.sleep(1000);
        assertEquals(1, server.calls("USER_GAME_PROFILE").size());
        assertEquals(1, server.calls("SUBMIT_APP_VERSION").size());
    }

    @Test
    public void editingSavesNameGenderAndPhotoAndRefusesAnEmptyName() throws Exception {
        ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(app, UserProfileActivity.class).putExtra("ID", "u1001")).setup();
        profile.get().findViewById(R.id.edit_button).performClick();
        Activity edit = TestHost.follow(profile.get());
        // The profile screen is stopped while editing, so resuming it later shows whether it
        // rereads the saved name.
        profile.pause().stop();
        EditText name = edit.findViewById(R.id.name_text);
        assertEquals("Asha Rao", name.getText().toString());

        // A name of only spaces counts as no name. The save is refused with a toast, and the final
        // count of two calls shows no request went out.
        name.setText("  ");
        edit.findViewById(R.id.button_save).performClick();
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());

        // The reply carries the new name and photo URL, which the app then stores in TinyDB.
        server.reply("SET_USER_INFO", "{\"status\":200,\"name\":\"Asha Menon\",\"photo\":\"https://images.example/u1001-2.png\"}");
        name.setText("Asha Menon");
        ((Spinner) edit.findViewById(R.id.gender_text)).setSelection(1);
        edit.findViewById(R.id.button_save).performClick();
        TestHost.waitFor(() -> app.getString(R.string.message_submit_vcard_sucess).equals(ShadowToast.getTextOfLatestToast()));
        GameServerStandIn.Call save = server.calls("SET_USER_INFO").get(0);
        assertEquals("Asha Menon", save.params().get("name"));
        assertEquals("F", save.params().get("gender"));
        // The photo parameter is only checked to be non-empty.
        assertTrue(save.params().get("photo").length() > 0);
        assertEquals("u1001", save.params().get("username"));
        assertEquals("Asha Menon", TinyDB.getInstance(app).getString("name"));
        assertEquals("https://images.example/u1001-2.png", TinyDB.getInstance(app).getString("image_url"));
        // The save also gives the user's own contact row an image.
        assertNotNull(SportsUnityDBHelper.getInstance(app).getContactByUserID("u1001").getImage());

        // Once resumed, the stopped profile shows the new name.
        profile.start().resume();
        assertEquals("Asha Menon", text(profile.get(), R.id.game_bio_player_name));

        // A 500 reply brings the failure toast, and the request still counts as the second call.
        server.reply("SET_USER_INFO", 500, "{}");
        edit.findViewById(R.id.button_save).performClick();
        TestHost.waitFor(() -> app.getString(R.string.message_submit_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.calls("SET_USER_INFO").size());
    }

    @Test
    public void aSaveAnsweredWhileTheEditScreenIsPausedIsStillApplied() throws Exception {
        // The reply has no photo, and only the name is checked afterwards.
        server.reply("SET_USER_INFO", "{\"status\":200,\"name\":\"Asha Menon\"}");
        ActivityController<EditProfileActivity> edit = Robolectric.buildActivity(EditProfileActivity.class).setup();
        ((EditText) edit.get().findViewById(R.id.name_text)).setText("Asha Menon");
        edit.get().findViewById(R.id.button_save).performClick();
        // Pausing right after the tap lets the reply arrive while the screen is paused.
        edit.pause();
        TestHost.waitFor(() -> "Asha Menon".equals(TinyDB.getInstance(app).getString("name")));
        edit.resume();
        // After resume, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anotherUsersProfileFromALeaderboardRowOffersChatAddFriendAndPlay() throws Exception {
        // Reuses the file's profile reply with another user's name, level and bio and an empty
        // photo, and both the leaderboard and the profile read it.
        JSONObject other = new JSONObject(GameServerStandIn.readReply("USER_GAME_PROFILE"));
        other.getJSONObject("user_profile").put("username", "u2002").put("name", "Ravi Kumar")
                .put("level_id", 3).put("sub_level_name", "Pro I").put("level_name", "Pro").put("bio", "Cricket first")
                .put("user_photo", "");
        server.reply("USER_GAME_PROFILE", other.toString());
        Activity record = Robolectric.buildActivity(GameRecordActivity.class).setup().get();
        TestHost.waitFor(() -> TestHost.texts(record).contains("Ravi Kumar"));
        RecyclerView rows = record.findViewById(R.id.recycler_view);
        // Tapping the first row only starts an intent. The profile is then built from that intent
        // and its ID extra.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(record).getNextStartedActivity();
        assertEquals("u2002", opened.getStringExtra("ID"));
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class, opened).setup().get();

        // A non-friend's profile offers ADD FRIEND.
        TestHost.waitFor(() -> TestHost.texts(profile).containsAll(Arrays.asList("Pro Pro I", "320", "ADD FRIEND")));
        assertEquals("Ravi Kumar", text(profile, R.id.game_bio_player_name));
        assertEquals("u2002", server.calls("USER_GAME_PROFILE").get(0).params().get("ID"));
        assertEquals("u2002", server.calls("USER_GAME_STATS").get(0).params().get("ID"));
        // Edit and leaderboard are hidden on someone else's profile.
        assertEquals(View.GONE, profile.findViewById(R.id.edit_button).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.leaderboard).getVisibility());

        // Before the user is an available friend, the play button only shows the
        // conn_not_authenticated toast.
        profile.findViewById(R.id.play_match).performClick();
        assertEquals(app.getString(R.string.conn_not_authenticated), ShadowToast.getTextOfLatestToast());

        // Opening chat stores the other user as a contact under the profile's name.
        profile.findViewById(R.id.chat_button).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatScreenActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2002", chat.getStringExtra("ID"));
        assertEquals("Ravi Kumar", SportsUnityDBHelper.getInstance(app).getContactByUserID("u2002").getName());

        // Once the user is an available friend, the button plays a match against them.
        SportsUnityDBHelper.getInstance(app).updateContacts("u2002", "Ravi Kumar", null, 1);
        // A new screen built from the same intent reads the updated contact.
        Activity friend = Robolectric.buildActivity(UserProfileActivity.class, opened).setup().get();
        assertEquals("PLAY MATCH", text(friend, R.id.play_match));
        friend.findViewById(R.id.play_match).performClick();
        Intent play = shadowOf(friend).getNextStartedActivity();
        assertEquals(GearUpActivity.class.getName(), play.getComponent().getClassName());
        // A match against the friend starts GearUpActivity with the EVENT extra "RGI".
        assertEquals("RGI", play.getStringExtra("EVENT"));
    }

    @Test
    public void theBioAndTheAchievementsShelfShowWhatIsStored() throws Exception {
        // Building the user's own profile fetches and stores the bio that the bio screen then
        // reads.
        Robolectric.buildActivity(UserProfileActivity.class, new Intent(app, UserProfileActivity.class)).setup();
        TestHost.waitFor(() -> "Quiz lover".equals(TinyDB.getInstance(app).getString("game_bio")));
        Activity bio = Robolectric.buildActivity(CompleteBioActivity.class,
                new Intent(app, CompleteBioActivity.class).putExtra("ID", "u1001")).setup().get();
        assertTrue(TestHost.texts(bio).containsAll(Arrays.asList("Asha Rao", "3", "Quiz lover")));

        // With no achievements stored, the shelf shows its empty layout.
        Activity empty = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_layout).getVisibility());

        // Gets the helper for this application before the static save.
        GameDBHelper.getInstance(app);
        List<Object[]> rows = new ArrayList<>();
        // Each row has seven columns, and every row's last three are 0, null and null.
        rows.add(new Object[]{1, 1, "Starter", "First win", 0, null, null});
        rows.add(new Object[]{2, 2, "Rookie", "Ten wins", 0, null, null});
        rows.add(new Object[]{3, 3, "Pro", "Hundred wins", 0, null, null});
        GameDBHelper.saveAllAchievements(new ArrayList<>(rows));
        // Only achievement 2 is unlocked.
        GameDBHelper.getInstance(app).achievementUnLocked(2);
        Activity shelf = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
        // Three rows were saved but only two appear. The unlocked one comes first, under its name
        // in capitals plus ACHIEVEMENTS, then the first locked one; the third row is absent.
        assertEquals(Arrays.asList("Achievements", "ROOKIE ACHIEVEMENTS", "Ten wins", "STARTER ACHIEVEMENTS", "First win"),
                TestHost.texts(shelf));
        // Unlocked text uses app_theme_blue and locked text uses gray4.
        assertEquals(app.getResources().getColor(R.color.app_theme_blue), textView(shelf, "Ten wins").getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.gray4), textView(shelf, "First win").getCurrentTextColor());
    }

    /**
     * Reads a view's text by id; the view must be a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * With FIND_VIEWS_WITH_TEXT, findViewsWithText matches views whose text contains the string,
     * ignoring case. The first match is taken, and no match throws IndexOutOfBoundsException.
     */
    private static TextView textView(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }
}
