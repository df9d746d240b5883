/*
 * Drives sign-in end to end under Robolectric: from the splash screen, or straight from
 * SocialLoginActivity, a test clicks a sign-in button and answers the SDK's activity-for-result
 * with a built result. It then reads the LOGIN request the server object recorded, the values
 * stored in TinyDB and the stored contact, and the class of the next started activity, which
 * TestHost.follow opens. The reply set for LOGIN chooses the route: new_user leads to the
 * onboarding, an expired valid_till to the daily life screen, a 500 status to a toast and a
 * sign-out. The "me" reply set in setUp serves the Facebook profile for every test.
 */
package co.garrivio.login.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.Utility;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.scottyab.rootbeer.RootBeer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.common.controller.SplashScreenActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.model.UserProfileHandler;
import co.garrivio.game.controller.DailyLifeStartActivity;
import co.garrivio.game.controller.HomeActivity;
import co.garrivio.game.controller.OnboardingActivity;
import co.garrivio.game.controller.UserIntroActivity;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.onboarding.OnBoardingTournamentActivity;
import co.garrivio.onboarding.OnBoardingTournamentChallengeActivity;
import co.garrivio.stub.GameServerStandIn;

/**
 * First run and sign-in. The sign-in services are not reachable: a test plays their answer as the
 * device gets it: the Google sign-in activity's result, and the Facebook login activity's result
 * with the Graph profile reply (served by the stand-in, see ShadowGraphRequest).
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginActivityTest {

    /**
     * The Facebook test expects this id, name and email in the LOGIN params, and this picture url
     * under image_url; the gender male is expected as "M".
     */
    private static final String GRAPH_PROFILE = "{\"id\":\"fb-77\",\"name\":\"Ravi Kumar\",\"email\":\"ravi@example.com\","
            + "\"gender\":\"male\",\"age_range\":{\"min\":21},\"picture\":{\"data\":{\"url\":\"https://images.example/ravi.png\"}}}";

    private GameServerStandIn server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        app = RuntimeEnvironment.getApplication();
        // The reply is set before any test runs, so every Facebook sign-in in the class receives
        // this profile.
        server.reply("me", GRAPH_PROFILE);
    }

    @Test
    public void newUserGoesFromTheIntroThroughGoogleSignInAndTheOnboardingToTheTutorial() throws Exception {
        JSONObject reply = new JSONObject(GameServerStandIn.readReply("LOGIN"));
        // With new_user true, the route after login is OnboardingActivity rather than home.
        reply.getJSONObject("user").put("new_user", true);
        server.reply("LOGIN", reply.toString());

        // The splash screen is followed to the activity it starts, which for a first run is
        // expected to be the intro.
        Activity intro = TestHost.follow(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        assertEquals(UserIntroActivity.class, intro.getClass());
        intro.findViewById(R.id.next).performClick();
        // An idle second lets the pager move after the click, before its page index is read.
        TestHost.idleFor(1000);
        assertEquals(1, ((ViewPager) intro.findViewById(R.id.viewpager)).getCurrentItem());
        intro.findViewById(R.id.lets_begin).performClick();
        Activity login = TestHost.follow(intro);
        assertEquals(SocialLoginActivity.class, login.getClass());

        signInWithGoogle(login, "g-123", "Asha Rao", "asha@example.com");
        // A next started activity appears only after the LOGIN reply has been handled, so the
        // recorded call and the stored values can be read after this wait.
        TestHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Map<String, String> params = server.calls("LOGIN").get(0).params();
        // A first sign-in is sent with type "new" and carries no username key at all.
        assertEquals("new", params.get("type"));
        assertFalse(params.containsKey("username"));
        assertEquals("google", params.get("mode"));
        assertEquals("g-123", params.get("mode_id"));
        assertEquals("Asha Rao", params.get("name"));
        assertEquals("asha@example.com", params.get("email"));
        // The account built by signInWithGoogle has no gender field, yet "M" is expected for
        // Google too.
        assertEquals("M", params.get("gender"));
        // The expected flag is RootBeer's own answer in the test run, so the check holds whether
        // or not the Robolectric device looks rooted.
        assertEquals(String.valueOf(new RootBeer(app).isRootedWithoutBusyBoxCheck()), params.get("is_rooted_device"));

        // These values come from the recorded LOGIN reply, so they show that the reply was stored
        // after sign-in.
        TinyDB db = TinyDB.getInstance(app);
        assertEquals("u1001", db.getString("userjid"));
        assertEquals("p1001x", db.getString("password"));
        assertEquals(7, db.getInt("tournament_metadata_version_key", 0));
        assertEquals("garrivio_pro", db.getString("app_mode"));
        Contacts contact = UserProfileHandler.getLoginUserDetail(app);
        assertEquals("u1001", contact.getUserID());
        assertEquals("Asha Rao", contact.getName());

        // The started activity is opened only after the stored values are checked, so those checks
        // see the state at the moment of routing.
        Activity onboarding = TestHost.follow(login);
        assertEquals(OnboardingActivity.class, onboarding.getClass());
        onboarding.findViewById(R.id.play_match).performClick();
        Activity challenge = TestHost.follow(onboarding);
        assertEquals(OnBoardingTournamentChallengeActivity.class, challenge.getClass());
        // The wait lasts until the animation has loaded; only then does the 11 second idle run the
        // challenge countdown up to the start of the tutorial match.
        LottieAnimationView spinner = challenge.findViewById(R.id.progress_lottie);
        TestHost.waitFor(() -> spinner.getComposition() != null);
        TestHost.idleFor(11000);
        assertEquals(OnBoardingTournamentActivity.class, TestHost.follow(challenge).getClass());
    }

    /** A copied link that is no game invite does not hold a new user on the sign-in screen. */
    @Test
    public void newUserWithAnotherLinkCopiedGoesToTheOnboarding() throws Exception {
        JSONObject reply = new JSONObject(GameServerStandIn.readReply("LOGIN"));
        reply.getJSONObject("user").put("new_user", true);
        server.reply("LOGIN", reply.toString());
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", "https://news.example/games/cricket"));
        // The test starts on the sign-in screen itself, skipping the splash and intro that the
        // first test goes through.
        Activity login = Robolectric.buildActivity(SocialLoginActivity.class).setup().get();
        signInWithGoogle(login, "g-123", "Asha Rao", "asha@example.com");
        TestHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(OnboardingActivity.class, TestHost.follow(login).getClass());
    }

    @Test
    public void returningUserReachesHomeOrTheDailyLifeWhenLivesHaveExpired() throws Exception {
        // The recorded LOGIN reply is left unchanged, so this sign-in is a returning user with
        // lives still valid.
        Activity login = Robolectric.buildActivity(SocialLoginActivity.class).setup().get();
        signInWithFacebook(login);
        // the routing waits a second after the LOGIN reply is stored
        TestHost.waitFor(() -> "garrivio_pro".equals(TinyDB.getInstance(app).getString("app_mode")));
        Map<String, String> params = server.calls("LOGIN").get(0).params();
        assertEquals("facebook", params.get("mode"));
        assertEquals("fb-77", params.get("mode_id"));
        assertEquals("Ravi Kumar", params.get("name"));
        assertEquals("ravi@example.com", params.get("email"));
        assertEquals("M", params.get("gender"));
        // The picture url from the Graph reply is stored for the profile image.
        assertEquals("https://images.example/ravi.png", TinyDB.getInstance(app).getString("image_url"));
        // The idle covers the delay between storing the reply and routing, so home is the next
        // started activity when it is followed.
        TestHost.idleFor(1000);
        Activity home = TestHost.follow(login);
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(TestHost.texts(home).contains("\u20B9 200"));

        JSONObject reply = new JSONObject(GameServerStandIn.readReply("LOGIN"));
        // valid_till is counted in seconds here, so currentTimeMillis() / 1000 - 60 puts it a
        // minute in the past.
        reply.put("valid_till", System.currentTimeMillis() / 1000 - 60);
        server.reply("LOGIN", reply.toString());
        Activity again = Robolectric.buildActivity(SocialLoginActivity.class).setup().get();
        signInWithGoogle(again, "g-123", "Asha Rao", "asha@example.com");
        // app_mode still holds "garrivio_pro" from the first sign-in, so the wait on the next line
        // alone would pass at once; waiting for a second LOGIN call ensures the new reply is the
        // one handled.
        TestHost.waitFor(() -> server.calls("LOGIN").size() == 2);
        TestHost.waitFor(() -> "garrivio_pro".equals(TinyDB.getInstance(app).getString("app_mode")));
        TestHost.idleFor(1000);
        assertEquals(DailyLifeStartActivity.class, TestHost.follow(again).getClass());
        // After the expired login, the lives balance is 0.
        assertEquals(0, VirtualCurrencyHandler.getLivesBalance(app));
    }

    @Test
    public void failedLoginWipesTheDataAndSignsOut() throws Exception {
        // Every LOGIN call in this test gets a 500 status.
        server.reply("LOGIN", 500, "{\"status\":500}");
        Activity login = Robolectric.buildActivity(SocialLoginActivity.class).setup().get();
        signInWithFacebook(login);
        // The toast marks the point where the failure has been handled, so the stores can be
        // checked after it.
        TestHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.oops_try_again), ShadowToast.getTextOfLatestToast());
        // The Facebook id and name that had been stored for the request are expected to be empty
        // after the failure.
        assertEquals("", TinyDB.getInstance(app).getString("mode_id"));
        assertEquals("", TinyDB.getInstance(app).getString("name"));
        // No Facebook access token remains, so the user is signed out of Facebook as well.
        assertNull(AccessToken.getCurrentAccessToken());
        // A failed login starts no next screen, so the user stays on sign-in.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    /** Clicks Google's button and returns the account from the sign-in activity, as the SDK does. */
    private static void signInWithGoogle(Activity login, String id, String name, String email) throws Exception {
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // The click starts the sign-in activity for result; its intent is kept so the result can
        // be matched to that request.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // Robolectric records the same start in the plain started list too, so taking it out here
        // means later peeks see only activities started after sign-in.
        shadowOf(login).getNextStartedActivity();
        JSONObject account = new JSONObject().put("id", id).put("displayName", name).put("email", email)
                .put("expirationTime", "4102444800").put("obfuscatedIdentifier", id)
                .put("grantedScopes", new org.json.JSONArray().put("profile").put("email"));
        // zaa(String) is the SDK's reading of an account from its JSON form
        Intent result = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()));
        // The account goes under the googleSignInAccount extra with RESULT_OK, answering the exact
        // intent the app started.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    /**
     * Clicks Facebook's button and returns a login from Facebook's activity, written the way that
     * activity writes its result; the SDK then asks the Graph API for the profile.
     */
    private static void signInWithFacebook(Activity login) throws Exception {
        login.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        // The request the SDK wrote into its launch intent is read back, so the built result
        // refers to that same request.
        Parcelable request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token's user id matches the id in GRAPH_PROFILE, and its application id is the one
        // FacebookSdk is configured with.
        AccessToken token = new AccessToken("token-77", FacebookSdk.getApplicationId(), "fb-77",
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(4102444800000L), new Date(), new Date(4102444800000L));
        // The fields are written in the order the Result's CREATOR reads them back: the code, the
        // token, two null strings, the request, and then two null string maps; a different order
        // would make it read the wrong fields.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("SUCCESS");
        parcel.writeParcelable(token, 0);
        parcel.writeString(null);
        parcel.writeString(null);
        parcel.writeParcelable(request, 0);
        Utility.writeStringMapToParcel(parcel, null);
        Utility.writeStringMapToParcel(parcel, null);
        // The parcel is rewound so createFromParcel starts from the first field written.
        parcel.setDataPosition(0);
        // Result's class is looked up by name, and its CREATOR is read by reflection.
        Parcelable.Creator<?> creator = (Parcelable.Creator<?>) Class.forName("com.facebook.login.LoginClient$Result")
                .getField("CREATOR").get(null);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) creator.createFromParcel(parcel));
        // The parcel is recycled only after createFromParcel has read it.
        parcel.recycle();
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, result);
    }
}
