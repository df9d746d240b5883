/*
 * Drives a game profile screen hosted by an Activity, showing either the logged-in user's profile
 * or another player's, chosen in initView by comparing a saved "ID" with the stored "userjid". The
 * host's lifecycle calls must start with onCreate, which inflates the bio and stats layouts into
 * the given ViewGroup and reads cached profile data from GamePlayHandler, before onAttach starts
 * any network loads. Results come back through gameContentListener keyed by request tag. The
 * listener replaces the shared profile and stats fields and posts view updates with runOnUiThread.
 * The bottom button is rewired by updatePlayButton to share, play a match or send a friend
 * request, depending on whose profile it is and the stored contact.
 */
package co.garrivio.game.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.R;
import co.garrivio.common.model.FontTypeface;
import co.garrivio.common.model.JobScheduler;
import co.garrivio.common.model.TinyDB;
import co.garrivio.common.view.CustomDsDigitalBoldTextView;
import co.garrivio.common.view.CustomRobotoCondenseBoldTextView;
import co.garrivio.common.view.CustomRobotoCondensedLightTextView;
import co.garrivio.game.model.DataVersionHandler;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.UserGameProfile;
import co.garrivio.game.model.UserGameStats;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.mqtt.ChatHelper;
import co.garrivio.mqtt.PersonalMessaging;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.network.FirebaseUtil;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameProfileFragment {

    /**
     * Single callback for every profile and stats load started in this class; the tag passed at
     * request time picks the branch, and view changes are posted through runOnUiThread rather than
     * done directly.
     */
    GamePlayHandler.GameContentListener gameContentListener = new GamePlayHandler.GameContentListener() {
        @Override
        public void handleContent(String tag, Object object, int responseCode) {
            if (tag.equals("TAG_OWN_PROFILE")) {
                handleContent_OwnUserProfile(object, responseCode);
            } else if (tag.equals("TAG_OTHER_PROFILE")) {
                handleContent_OtherUserProfile(object, responseCode);
            } else if (tag.equals("TAG_OWN_STATS")) {
                // Only a 200 response with a non-null body is used; other stats responses are
                // dropped without a message, unlike the profile branches, which show a toast.
                if (responseCode == 200 && object != null) {
                    stats = (UserGameStats) object;
                    UserGameStats.saveUserStats(stats, profile.getId(), getContext());
                    // Once a response for the overall level arrives, later updateStatLayout calls
                    // for that level stop refetching when a cached copy exists.
                    if (stats.getLevel() == overallStatsLevel) {
                        loadOwn_AllStats_Once = true;
                    }
                    // The stats field is replaced whatever level the response is for, but the
                    // views are refreshed only when that level is the one currently on display.
                    if (currentLevel_StatsOnDisplay == stats.getLevel()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateStats();
                            }
                        });
                    }
                }
            } else if (tag.equals("TAG_OTHER_STATS")) {
                if (responseCode == 200 && object != null) {
                    // Opponent stats are not saved here and are rendered whatever level they
                    // belong to.
                    stats = (UserGameStats) object;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateStats();
                        }
                    });
                }
            }

        }
    };

    /**
     * Decided once in initView and read by nearly every branch afterwards; true also when an
     * explicit ID equals the logged-in user's id.
     */
    private boolean ownProfile = false;

    /**
     * Level 0 stands for overall stats: updateStatLayout maps any requested level above the
     * profile's own level to this value.
     */
    private int overallStatsLevel = 0;

    private String userID = null;
    /**
     * Set in initStatLayout to the profile level plus one, e.g. profile level 3 gives 4, which
     * updateStatLayout turns into overallStatsLevel because 4 > 3.
     */
    private int level = 1;
    /**
     * Compared through isVersionChangedOfProfile in updateContentAsPerChanges and then replaced
     * with GamePlayHandler's getProfileOrStatsVersion, so each change triggers one refresh.
     */
    private int profileVersion = 0;
    /**
     * Snapshot of DataVersionHandler's profile version taken in onPause; onResume reloads photo
     * and name only when the current version is higher.
     */
    private int currentProfileVersion = 0;

    /**
     * Forces one network fetch of own overall stats even when a cached copy exists, so cached
     * totals get replaced by fresh ones at least once.
     */
    private boolean loadOwn_AllStats_Once = false;
    /**
     * Level whose stats the views show; the listener checks it so that a response for another
     * level does not redraw the screen.
     */
    private int currentLevel_StatsOnDisplay = 0;

    private UserGameProfile profile = null;
    private UserGameStats stats = null;
    private Activity activity = null;

    private FrameLayout statsLayout = null;
    private LinearLayout bioSpecificLayout = null;

    private AlertDialog inviteDialog = null;
    private TextView achievementText = null;

    /**
     * Built by initViewSwitcher and used by initTextSwitchers, so initViewSwitcher has to run
     * first, as onCreate does.
     */
    private ViewSwitcher.ViewFactory condensedBoldBlackSwitcherFactory = null;
    private ViewSwitcher.ViewFactory condensedBoldWhiteSwitcherFactory = null;
    private ViewSwitcher.ViewFactory condensedBoldBlueSwitcherFactory = null;
    private ViewSwitcher.ViewFactory digitalBoldTextSwitcherFactory = null;
    private ViewSwitcher.ViewFactory condensedLightSwitcherFactory = null;

    /**
     * Views are added straight into viewGroup, not returned. The factories are created before
     * initView because initView reaches initTextSwitchers through renderStatsLayout.
     */
    public View onCreate(Activity activity, ViewGroup viewGroup, Bundle bundle) {
        this.activity = activity;
        initViewSwitcher();
        GamePlayHandler.getInstance().addListeners();
        // The bundle may carry an "ID" naming another user; without one, the logged-in user's
        // profile is shown.
        initView(LayoutInflater.from(getContext()), bundle, viewGroup);
        return null;
    }

    public void onAttach(Context context) {
        // Depends on ownProfile, userID and profile set by initView, so it must be called after
        // onCreate.
        makeNetworkCallsIfRequired();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
        // Only the own profile can change elsewhere while paused, e.g. after editing photo or
        // name, so only it is reloaded here.
        if (ownProfile) {
            int latestProfileVersion = DataVersionHandler.getInstance().getProfileVersion();
            if (currentProfileVersion < latestProfileVersion) {
                profile = GamePlayHandler.getInstance().getOwnGameProfile(getContext());
                renderBioHelper_SetPhotoName(profile);
            }
        }
        // Runs on every resume; the bio and stats are refreshed only when GamePlayHandler reports
        // a profile version different from profileVersion.
        updateContentAsPerChanges();
    }

    public void onBackPressed() {
        // Removes the pending other-profile request tag from GamePlayHandler when the user leaves
        // with back; onDestroy does the same.
        GamePlayHandler.getInstance().removeRequestTag("TAG_OTHER_PROFILE");
    }

    public void onPause() {
        // The version is recorded on pause so that onResume can tell whether the profile changed
        // in between, e.g. recorded 2 and now 3 triggers a reload.
        currentProfileVersion = DataVersionHandler.getInstance().getProfileVersion();
    }

    public void onDestroy() {
        GamePlayHandler.getInstance().removeRequestTag("TAG_OTHER_PROFILE");
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns the Activity given to onCreate, so it is null before onCreate.
     */
    private Context getContext() {
        return activity;
    }

    private Resources getResources() {
        return getContext().getResources();
    }

    /* Game Fragment specific code */
    private void initView(LayoutInflater inflater, Bundle savedInstanceState, ViewGroup viewGroup) {
        LinearLayout.LayoutParams temp;
        // Only a restored or passed-in bundle can name another user; a null bundle leaves userID
        // null.
        if (savedInstanceState != null) {
            userID = savedInstanceState.getString("ID");
        }
        // No ID means the logged-in user's own profile, whose id is read from TinyDB under
        // "userjid".
        if (userID == null) {
            ownProfile = true;
            userID = TinyDB.getInstance(getContext()).getString("userjid");
        } else {

            String loggedInID = TinyDB.getInstance(getContext()).getString("userjid");
            if (userID.equals(loggedInID)) {
                ownProfile = true;
            } else {
                ownProfile = false;
            }
        }

        // Both branches add the bio layout (wrap_content height) and then the stats layout
        // (match_parent), so the bio comes first in the parent.
        if (ownProfile) {
            profile = GamePlayHandler.getInstance().getOwnGameProfile(getContext());
            bioSpecificLayout = (LinearLayout) inflater.inflate(R.layout.user_profile_bio, null);
            temp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewGroup.addView(bioSpecificLayout, temp);
            statsLayout = (FrameLayout) inflater.inflate(R.layout.game_user_stats, null);
            LinearLayout leaderboard = (LinearLayout) statsLayout.findViewById(R.id.leaderboard);
            // The leaderboard stays visible for the own profile and opens the ranking screen
            // through onClickListener.
            leaderboard.setOnClickListener(onClickListener);
            temp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewGroup.addView(statsLayout, temp);
            // Stats are rendered before the bio so that the play_match button already has its play
            // listener when renderBioLayout runs updatePlayButton, which replaces it with share.
            renderStatsLayout();
            renderBioLayout();
            renderBioHelper_SetPhotoName(profile);

        } else {
            // Taken only from GamePlayHandler's memory; when it is null nothing is inflated, and
            // makeNetworkCallsIfRequired also starts no load, since it checks profile too.
            profile = GamePlayHandler.getInstance().getOpponentGameProfile(userID);
            if (profile != null) {
                bioSpecificLayout = (LinearLayout) inflater.inflate(R.layout.user_profile_bio, null);
                temp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                viewGroup.addView(bioSpecificLayout, temp);
                statsLayout = (FrameLayout) inflater.inflate(R.layout.game_user_stats, null);
                LinearLayout leaderboard = (LinearLayout) statsLayout.findViewById(R.id.leaderboard);
                // Opponents get no leaderboard entry; the listener is attached anyway but cannot
                // be tapped while the view is GONE.
                leaderboard.setVisibility(View.GONE);
                leaderboard.setOnClickListener(onClickListener);
                temp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                viewGroup.addView(statsLayout, temp);
                // Opponent stats are not rendered here but later, either from
                // makeNetworkCallsIfRequired when a bio is cached or after the profile response
                // arrives.
                renderBioLayout();

                renderBioHelper_SetPhotoName(profile);
            }
        }

    }

    /**
     * Each factory builds the TextViews a TextSwitcher swaps between, all starting with "-" until
     * real values are set, with sizes read from dimension resources in pixels.
     */
    private void initViewSwitcher() {
        condensedBoldBlackSwitcherFactory = new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new CustomRobotoCondenseBoldTextView(getContext());
                textView.setText("-");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_small_large));
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return textView;
            }
        };

        // Produces white, large, light-typeface text centred in its switcher.
        condensedBoldWhiteSwitcherFactory = new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new CustomRobotoCondensedLightTextView(getContext());
                textView.setText("-");
                textView.setTextColor(getResources().getColor(android.R.color.white));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_large));
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return textView;
            }
        };

        // Used for the level label: typeface from FontTypeface via the Facebook SDK's application
        // context, 0.2 em letter spacing, filling the switcher in both directions.
        condensedBoldBlueSwitcherFactory = new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setTypeface(FontTypeface.getInstance(FacebookSdk.getApplicationContext()).getAlbertoRegular());
                textView.setLetterSpacing(0.2f);
                textView.setText("-");
                textView.setTextColor(getResources().getColor(R.color.violet_unselected));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_small_large));
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return textView;
            }
        };

        // Used for the highest score, in the digital typeface at the extra-large size.
        digitalBoldTextSwitcherFactory = new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new CustomDsDigitalBoldTextView(getContext());
                textView.setText("-");
                textView.setTextColor(getResources().getColor(android.R.color.white));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_xlarge));
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return textView;
            }
        };

        // Shared by the matches played, matches won and total runs switchers.
        condensedLightSwitcherFactory = new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new CustomRobotoCondensedLightTextView(getContext());
                textView.setText("-");
                textView.setTextColor(getResources().getColor(R.color.violet_unselected));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_large));
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return textView;
            }
        };

    }

    /**
     * Chooses between a network load and rendering from cache; its results arrive later through
     * gameContentListener.
     */
    private void makeNetworkCallsIfRequired() {
        if (ownProfile) {
            // GamePlayHandler decides whether the own profile needs a reload; the response is
            // handled under TAG_OWN_PROFILE.
            if (GamePlayHandler.getInstance().isOwnProfileRequestRequired(getContext())) {
                UserGameProfile.loadProfileFromNetwork(userID, "TAG_OWN_PROFILE",
                        gameContentListener, getContext());
            }

        } else if (profile != null) {
            // An opponent cached with a null or empty bio is fetched again, and its stats are
            // drawn after that response; with a bio present, stats are drawn right away.
            if (profile.getBio() == null || profile.getBio().length() == 0) {
                UserGameProfile.loadProfileFromNetwork(userID, "TAG_OTHER_PROFILE",
                        gameContentListener, getContext());
            } else {
                renderStatsLayout();
            }
        }
        if (ownProfile) {
            // Only the logged-in user's own screen asks GamePlayHandler to update the app version
            // on the server.
            GamePlayHandler.getInstance().updateAppVersionOnServerIfRequired(getContext());
        }
    }

    /**
     * Logs the tap to both analytics services, then opens the match search screen for the own
     * profile or a game invite for the opponent by name and id.
     */
    private void handleClickOn_PlayMatch() {
        Intent intent;
        HashMap<String, Object> props = new HashMap<>();
        props.put("called_from", "bio_page");
        FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(), "play_match", props);
        AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
        logger.logEvent("fb_play_match");

        if (ownProfile) {
            intent = new Intent(getContext(), GameSearchActivity.class);
            getActivity().startActivity(intent);
        } else {
            intent = GearUpActivity.getIntentFor_RequestGameInvite(activity, null,
                    profile.getName(), profile.getId());
            activity.startActivity(intent);
        }
    }

    /**
     * Logs the tap with "user_profile" as origin before opening the ranking screen.
     */
    public void handleClickOn_Ranking() {
        HashMap<String, Object> props = new HashMap<>();
        props.put("called_from", "user_profile");
        FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(), "global_leaderboard", props);
        Intent intent = new Intent(getContext(), GameRecordActivity.class);
        getActivity().startActivity(intent);
    }

    private void handleClickOn_AddFriend() {
        // Friend requests need a live chat connection; when there is none, only a toast is shown.
        if (ChatHelper.isConnected()) {

            // When sendFriendRequest returns false, nothing else happens: no analytics, no contact
            // row, no toast.
            boolean requestSent = PersonalMessaging.getInstance(getContext()).sendFriendRequest(userID);
            if (requestSent) {
                HashMap<String, Object> props = new HashMap<>();
                props.put("called_from", "bio");
                new FirebaseUtil();
                FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(), "add_friend", props);
                SportsUnityDBHelper dbHelper = SportsUnityDBHelper.getInstance(getContext());
                Contacts contact = dbHelper.getContactByUserID(userID);
                // A contact row is created only when none exists for userID, so repeated taps do
                // not add duplicates; the name and image come from the current profile.
                if (contact == null) {
                    dbHelper.addToContacts(profile.getName(),
                            userID, profile.getImage(), 2,
                            true);

                    // A job is queued so that contact chats are updated after the new contact is
                    // stored.
                    JobScheduler.getInstance().addJobToUpdateRequiredContactChat(getContext());
                }

                Toast.makeText(getContext(), "Sending...", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.conn_not_authenticated, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleContent_OwnUserProfile(Object object, int responseCode) {
        // On success the profile is saved and GamePlayHandler is told the request is done; on
        // failure the toast tells apart a server error from having no internet connection.
        if (responseCode == 200 && object != null) {
            profile = (UserGameProfile) object;
            UserGameProfile.saveUserProfile(profile, getContext());
            GamePlayHandler.getInstance().requestOwnProfile_Completed(getContext());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateBioLayout();
                }
            });
        } else if (CommonUtil.isInternetConnectionAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.oops_try_again, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.common_message_internet_not_available,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void handleContent_OtherUserProfile(Object object, int responseCode) {
        if (responseCode == 200 && object != null) {
            // The opponent profile is kept only in the field, not saved, so it is fetched again
            // the next time the screen opens without a cached bio.
            profile = (UserGameProfile) object;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Photo, name and title are redrawn first, then the button is set from the new
                    // bio, and then stats are rendered, which also calls updatePlayButton.
                    renderBioHelper_SetPhotoName(profile);
                    updateBioLayout();
                    updatePlayButton(statsLayout);
                    renderStatsLayout();
                }
            });

        } else if (CommonUtil.isInternetConnectionAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.oops_try_again, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.common_message_internet_not_available,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void initStatsPageShifters(FrameLayout layout) {
    }

    private void shiftToUpperLevelStats() {
    }

    private void shiftToLowerLevelStats() {
    }

    /**
     * Sets the title text and, for the own profile, a play listener on play_match that
     * updatePlayButton then replaces with share.
     */
    private void renderBioLayout() {
        if (bioSpecificLayout != null) {
            updateBioLayout();
            if (ownProfile) {
                statsLayout.findViewById(R.id.play_match).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleClickOn_PlayMatch();
                    }
                });
            }
        }
        // Runs even when no bio layout exists and needs statsLayout and, for opponents, profile to
        // be non-null.
        updatePlayButton(statsLayout);
    }

    private void renderStatsLayout() {
        if (statsLayout != null) {
            if (ownProfile) {
                statsLayout.findViewById(R.id.play_match).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleClickOn_PlayMatch();
                    }
                });
                // The ranking entry is hidden for the own profile while still getting a ranking
                // listener.
                LinearLayout leaderboard = (LinearLayout) statsLayout.findViewById(R.id.ranking);
                leaderboard.setVisibility(View.GONE);
                leaderboard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleClickOn_Ranking();
                    }
                });
            }
            // Whatever is already in the stats field is drawn first (no effect when null);
            // initStatLayout then looks up or loads stats for the level to show.
            switchToBatStats(stats);
            initStatLayout(statsLayout);
        } else {
            statsLayout.setVisibility(View.VISIBLE);
        }
        updatePlayButton(statsLayout);
    }

    /**
     * Button states: the own profile shows "share". An opponent without a bio gets INVISIBLE,
     * which keeps its space. With a bio and an available contact it becomes "PLAY MATCH";
     * otherwise it becomes "ADD FRIEND", which sends a friend request.
     */
    private void updatePlayButton(View layout) {
        if (ownProfile) {
            TextView textView = (TextView) layout.findViewById(R.id.play_match);
            textView.setText("share");
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareProfile();
                }
            });
        } else if (profile.getBio() == null || profile.getBio().length() == 0) {
            ((TextView) layout.findViewById(R.id.play_match)).setVisibility(View.INVISIBLE);
        } else {
             /* If Contact is available  */
            SportsUnityDBHelper dbHelper = SportsUnityDBHelper.getInstance(getContext());
            // The contact is looked up in the database on every call, so the label follows the
            // current contact state.
            Contacts contacts = dbHelper.getContactByUserID(userID);
            if (contacts != null && contacts.isAvailable()) {
                TextView textView = (TextView) layout.findViewById(R.id.play_match);
                textView.setVisibility(View.VISIBLE);
                textView.setText("PLAY MATCH");
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, Object> props = new HashMap<>();
                        props.put("called_from", "challenge_friend ");
                        FirebaseUtil.cleverTapPushEventswithProperties(FacebookSdk.getApplicationContext(),
                                "start_match", props);
                        // handleClickOn_PlayMatch logs its own "play_match" event, so this tap
                        // records both "start_match" and "play_match".
                        handleClickOn_PlayMatch();
                    }
                });
            } else {
                TextView textView = (TextView) layout.findViewById(R.id.play_match);
                textView.setText("ADD FRIEND");
                textView.setVisibility(View.VISIBLE);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleClickOn_AddFriend();
                    }
                });
            }
        }
    }

    /**
     * The level is pushed one above the profile level on purpose, so that the first display is
     * always the overall stats: level 3 becomes 4, which updateStatLayout maps to 0.
     */
    private void initStatLayout(FrameLayout statsLayout) {
        level = profile.getLevel();
        level++;
        // The switchers must have their factories before updateStatLayout calls setText on them.
        initTextSwitchers(statsLayout);
        initStatsPageShifters(statsLayout);
        updateStatLayout(level);
        updateStatsPageShifter();
    }

    /**
     * setFactory adds two children and a ViewSwitcher holds no more than two, so each stats layout
     * accepts its factories once; the in and out animations play on every setText.
     */
    private void initTextSwitchers(FrameLayout statsLayout) {

        TextSwitcher switcher = (TextSwitcher) statsLayout.findViewById(R.id.levelSwitcher);
        switcher.setFactory(condensedBoldBlueSwitcherFactory);
        switcher.setInAnimation(getContext(), R.anim.animate_in);
        switcher.setOutAnimation(getContext(), R.anim.animate_out);

        switcher = (TextSwitcher) statsLayout.findViewById(R.id.match_played);
        switcher.setFactory(condensedLightSwitcherFactory);
        switcher.setInAnimation(getContext(), R.anim.animate_in);
        switcher.setOutAnimation(getContext(), R.anim.animate_out);

        switcher = (TextSwitcher) statsLayout.findViewById(R.id.match_won);
        switcher.setFactory(condensedLightSwitcherFactory);
        switcher.setInAnimation(getContext(), R.anim.animate_in);
        switcher.setOutAnimation(getContext(), R.anim.animate_out);

        switcher = (TextSwitcher) statsLayout.findViewById(R.id.total_run);
        switcher.setFactory(condensedLightSwitcherFactory);
        switcher.setInAnimation(getContext(), R.anim.animate_in);
        switcher.setOutAnimation(getContext(), R.anim.animate_out);

        switcher = (TextSwitcher) statsLayout.findViewById(R.id.highest_score);
        switcher.setFactory(digitalBoldTextSwitcherFactory);
        switcher.setInAnimation(getContext(), R.anim.animate_in);
        switcher.setOutAnimation(getContext(), R.anim.animate_out);
    }

    private void updateStatsPageShifter() {
    }

    /**
     * Levels above the profile level become the overall level, e.g. with profile level 3 a request
     * for 4 shows level 0, while a request for 2 shows level 2.
     */
    private void updateStatLayout(int loadRequestedlevel) {

        if (loadRequestedlevel > profile.getLevel()) {
            loadRequestedlevel = overallStatsLevel;
        }
        currentLevel_StatsOnDisplay = loadRequestedlevel;

        if (ownProfile) {
            // Own stats are shown from cache right away; a network load follows when the cache is
            // empty or the overall stats have not been fetched once yet, e.g. cached level 0 stats
            // with loadOwn_AllStats_Once false are shown and also refetched.
            stats = GamePlayHandler.getInstance().getOwnGameStats(loadRequestedlevel, getContext());
            if (stats != null) {
                updateStats();
            }
            // Launch network call to get Stats for required level
            if (stats == null
                    || ((!loadOwn_AllStats_Once) && loadRequestedlevel == overallStatsLevel)) {
                UserGameStats.loadUserStatsFromNetwork(userID,
                        String.valueOf(loadRequestedlevel),
                        "TAG_OWN_STATS",
                        gameContentListener,
                        getContext()
                );
            }

        } else {
            // Opponent stats come from GamePlayHandler's memory or, when missing, from one network
            // load under TAG_OTHER_STATS, never both.
            stats = GamePlayHandler.getInstance().getOpponentGameStats(userID, loadRequestedlevel);
            if (stats != null) {
                updateStats();
            } else {
                UserGameStats.loadUserStatsFromNetwork(userID,
                        String.valueOf(loadRequestedlevel),
                        "TAG_OTHER_STATS",
                        gameContentListener, getContext()
                );
            }
        }
    }

    /**
     * Does nothing before the stats layout is inflated; otherwise it sets the level label and the
     * four counters from the stats field.
     */
    private void updateStats() {
        if (statsLayout != null) {

            if (stats != null) {
                TextSwitcher switcher = (TextSwitcher) statsLayout.findViewById(R.id.levelSwitcher);
                switcher.setText(stats.getLevelLabel());
            }
            switchToBatStats(stats);
        }
    }

    /**
     * Each caption is found next to its value: index 1 in the parent for the first three counters
     * (caption after the value) and index 0 for the highest score (caption before it), so changing
     * the layout order breaks these casts.
     */
    private void switchToBatStats(UserGameStats stats) {
        if (stats != null) {
            TextSwitcher switcher = (TextSwitcher) statsLayout.findViewById(R.id.match_played);
            switcher.setText(String.valueOf(stats.getMatchesPlayed()));
            TextView info = (TextView) ((ViewGroup) switcher.getParent()).getChildAt(1);
            info.setText("Matches Played");
            switcher = (TextSwitcher) statsLayout.findViewById(R.id.match_won);
            switcher.setText(String.valueOf(stats.getMatchesWon()));
            info = (TextView) ((ViewGroup) switcher.getParent()).getChildAt(1);
            info.setText("Matches Won");
            switcher = (TextSwitcher) statsLayout.findViewById(R.id.total_run);
            switcher.setText(String.valueOf(stats.getTotalRuns()));
            info = (TextView) ((ViewGroup) switcher.getParent()).getChildAt(1);
            info.setText("Total Points");
            switcher = (TextSwitcher) statsLayout.findViewById(R.id.highest_score);
            switcher.setText(String.valueOf(stats.getHighestInningRuns()));
            info = (TextView) ((ViewGroup) switcher.getParent()).getChildAt(0);
            info.setText("HIGHEST SCORE");
        }

    }

    /**
     * For the own profile, the profile is read again from GamePlayHandler instead of the field, so
     * the title follows what was saved last.
     */
    private void updateBioLayout() {
        if (ownProfile) {
            UserGameProfile ownProfile = GamePlayHandler.getInstance().getOwnGameProfile(getContext());
            UserGameStats stats = GamePlayHandler.getInstance().getOwnGameStats(ownProfile.getLevel(), getContext());
            if (GamePlayHandler.getInstance().isGenderPreferenceGiven(getContext())) {
                if ((ownProfile.getLevel() == 1) && (stats == null || stats.getMatchesPlayed() == 0)) {
                    renderBioHelper_SetValues(ownProfile);
                } else {
                    renderBioHelper_SetValues(ownProfile);
                }
            } else {
                renderBioHelper_SetValues(ownProfile);
            }
        } else {
            renderBioHelper_SetValues(profile);
        }
    }

    /**
     * Image source priority: stored image bytes, then a Glide load of the image link with ic_user
     * as placeholder, then ic_user. Requires bioSpecificLayout to be non-null.
     */
    private void renderBioHelper_SetPhotoName(UserGameProfile profile) {
        ImageView playerImage = (ImageView) bioSpecificLayout.findViewById(R.id.user_profile);
        if (profile.getImage() != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(profile.getImage(), 0, profile.getImage().length);
            playerImage.setImageBitmap(bitmap);
        } else if (profile.getImageLink() != null) {
            Glide.with(getActivity()).load(profile.getImageLink())
                    .dontAnimate()
                    .placeholder(R.drawable.ic_user)
                    .into(playerImage);
        } else {
            playerImage.setImageResource(R.drawable.ic_user);
        }

        if (profile.getName() != null) {
            // The name view is searched in the whole Activity, not in bioSpecificLayout, so it has
            // to exist in the host's layout.
            TextView playerName = (TextView) activity.findViewById(R.id.game_bio_player_name);
            playerName.setText(profile.getName());
        }
    }

    /**
     * The title joins both labels with a space, e.g. "Pro" and "II" give "Pro II"; if either label
     * is null, the old text stays.
     */
    private void renderBioHelper_SetValues(UserGameProfile profile) {
        if (bioSpecificLayout != null && profile.getLevelLabel() != null && profile.getSubLevelLabel() != null) {
            TextView playerTitle = (TextView) bioSpecificLayout.findViewById(R.id.game_bio_player_title);
            playerTitle.setText(profile.getLevelLabel() + " " + profile.getSubLevelLabel());
        }
    }

    /**
     * The reluctant pattern <.+?> removes each tag on its own, e.g. "<b>Hi</b>" becomes "Hi". A
     * lone "<", an empty "<>" and a tag that spans a line break are left, since the pattern needs
     * at least one character other than a line break.
     */
    private String removeHtmlTags(String html) {
        Pattern p = Pattern.compile("<.+?>");
        Matcher m = p.matcher(html);
        html = m.replaceAll("");
        return html;
    }

    /**
     * Only the leaderboard id is handled; GameSound is told not to pause before the ranking screen
     * opens.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.leaderboard:
                    GameSound.getInstance().setShouldPause(false);
                    handleClickOn_Ranking();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the own profile is refreshed, at the level already on display, so switching screens
     * does not reset the shown level.
     */
    private void updateContentAsPerChanges() {
        if (ownProfile && GamePlayHandler.getInstance().isVersionChangedOfProfile(profileVersion)) {
            updateBioLayout();
            updateStatLayout(currentLevel_StatsOnDisplay);
            profileVersion = GamePlayHandler.getInstance().getProfileOrStatsVersion();
        }
    }

    /**
     * Builds share text from the app name, with the same "<app name> Champ" string used as both
     * image text and dialog title, and anchors the dialog to the host's root_layout.
     */
    private void shareProfile() {

        GameSound.getInstance().setShouldPause(false);
        GamePlayHandler.getInstance().getOwnGameProfile(FacebookSdk.getApplicationContext());
        View rootLayout = activity.findViewById(R.id.root_layout);

        String imageURL = "https://images.example/bio_share.png";
        String imageData = getResources().getString(R.string.app_name) + " Champ";
        String message = "Join me on the " + getResources().getString(R.string.app_name) + " app and explore the fun way to learn more!";
        String title = imageData;

        CommonUtil.displayShareDialogue(getActivity(),rootLayout,imageURL,imageData,message,title);
    }
}
