package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.stub.GameServerStandIn;
import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;

/**
 * The run's part in a match: the user's taps from the home screen to the search, and the game
 * server, played by sending the events its extension would send through the SmartFox stand-in.
 */
final class MatchRun {

    static final String ME = "u1001";

    private MatchRun() {
    }

    /**
     * Home, its play button, a card of the stake menu (free, 10), the random play button and, for a
     * paid card, its entry dialog; then gear-up and the search.
     */
    static Activity searchFromHome(int card) throws Exception {
        boolean entryDialog = card > 0;
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_play_now).performClick();
        pass(1000);
        tapCard(home.findViewById(R.id.radial_menu), card, 2);
        home.findViewById(R.id.play_random).performClick();
        waitFor(() -> entryDialog ? ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.play) != null
                : Shadows.shadowOf(home).peekNextStartedActivity() != null);
        if (entryDialog) {
            ShadowDialog.getLatestDialog().findViewById(R.id.play).performClick();
        }
        Activity gearUp = TestHost.follow(home);
        assertEquals(GearUpActivity.class, gearUp.getClass());
        // the device-animation check: a running animator passes 2 on its way to 5
        pass(1000);
        Activity search = TestHost.follow(gearUp);
        assertEquals(GameSearchActivity.class, search.getClass());
        // logged in, the profile stored as user variables, and the match asked for
        waitFor(() -> sent("g").size() == 1 && client().getMySelf().containsVariable("un"));
        return search;
    }

    /** Taps the radial menu segment of the given index, of count, as a finger would. */
    static void tapCard(View menu, int index, int count) {
        float outer = Math.min(menu.getWidth() / 2f, menu.getHeight());
        double radius = outer * (1 + 0.45) / 2;
        double angle = Math.toRadians(180 + (index + 0.5) * 180 / count);
        float x = (float) (menu.getWidth() / 2f + radius * Math.cos(angle));
        float y = (float) (menu.getHeight() + radius * Math.sin(angle));
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    static SmartFox client() {
        return SmartFox.getLastCreated();
    }

    /** The extension requests sent with this command, in order. */
    static List<ISFSObject> sent(String command) {
        List<ISFSObject> out = new ArrayList<>();
        if (client() == null) {
            return out;
        }
        for (IRequest request : client().getSentRequests()) {
            if (request instanceof ExtensionRequest && ((ExtensionRequest) request).getCommand().equals(command)) {
                out.add(((ExtensionRequest) request).getParams());
            }
        }
        return out;
    }

    static SFSUser player(int id, String jid, String name, int elo) {
        SFSUser user = new SFSUser(id, jid);
        user.setVariables(Arrays.<UserVariable>asList(new SFSUserVariable("un", name),
                new SFSUserVariable("ui", ""), new SFSUserVariable("uer", elo), new SFSUserVariable("qer", 1200)));
        return user;
    }

    /** The server puts the client, and the given opponents, in a room with a match key and a search time. */
    static SFSRoom joinRoom(String matchKey, SFSUser... opponents) {
        SFSRoom room = new SFSRoom(7, "room_" + matchKey);
        room.setVariables(Arrays.<RoomVariable>asList(new SFSRoomVariable("mk", matchKey), new SFSRoomVariable("lt", 15)));
        room.addPlayer((SFSUser) client().getMySelf());
        for (SFSUser opponent : opponents) {
            room.addPlayer(opponent);
        }
        Map<String, Object> args = new HashMap<>();
        args.put("room", room);
        client().dispatchEvent(new BaseEvent("roomJoin", args));
        return room;
    }

    /** The server keeps the questions a client shared ("uid" with "a") as the room's "rq". */
    static void keepSharedQuestions(SFSRoom room) {
        List<ISFSObject> shared = new ArrayList<>();
        for (ISFSObject params : sent("uid")) {
            if (params.getUtfString("a") != null) {
                shared.add(params);
            }
        }
        room.setVariables(Arrays.<RoomVariable>asList(new SFSRoomVariable("rq", shared.get(shared.size() - 1).getUtfString("a"))));
    }

    static void lockLobby(SFSRoom room) {
        room.setVariables(Arrays.<RoomVariable>asList(new SFSRoomVariable("ll", true)));
        Map<String, Object> args = new HashMap<>();
        args.put("room", room);
        args.put("changedVars", new ArrayList<>(Arrays.asList("ll")));
        client().dispatchEvent(new BaseEvent("roomVariablesUpdate", args));
    }

    static void send(String command, ISFSObject params) {
        Map<String, Object> args = new HashMap<>();
        args.put("cmd", command);
        args.put("params", params);
        client().dispatchEvent(new BaseEvent("extensionResponse", args));
    }

    /** An SFSObject of key, value pairs (String, Integer, Boolean or ISFSObject values). */
    static ISFSObject obj(Object... keyValues) {
        ISFSObject o = new SFSObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof String) {
                o.putUtfString(key, (String) value);
            } else if (value instanceof Integer) {
                o.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                o.putBool(key, (Boolean) value);
            } else {
                o.putSFSObject(key, (ISFSObject) value);
            }
        }
        return o;
    }

    /** The correct option key of the question with this text, in the given GAME_QUESTIONS reply's questions. */
    static String correctOption(JSONArray questions, String questionText) throws Exception {
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            if (q.getString("question_text").equals(questionText)) {
                return q.getString("correct_answer");
            }
        }
        throw new AssertionError("no such question: " + questionText);
    }

    static JSONObject questionsReply() throws Exception {
        return new JSONObject(GameServerStandIn.readReply("GAME_QUESTIONS"));
    }

    /** The question on screen. */
    static String question(Activity game) {
        return ((TextView) game.findViewById(R.id.question_text)).getText().toString();
    }

    /** Taps the option with this key, wherever the shuffle put it. */
    static void tap(Activity game, String option) {
        game.findViewById(R.id.option_layout_t).findViewWithTag(option).performClick();
    }

    /**
     * Lets the time pass as on a screen: a frame every 16 ms. With the choreographer paused, an
     * animation advances one frame per TestHost.idleFor call, so a longer step would skip values.
     */
    static void pass(long millis) {
        for (long left = millis; left > 0; left -= 16) {
            TestHost.idleFor(Math.min(16, left));
        }
    }

    /**
     * Waits for a reply from another thread (HTTP) as TestHost.waitFor does, but lets time pass,
     * a frame at a time, while it waits: with the choreographer paused, layouts and animations
     * need it.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // counted, not timed: with the app's packages instrumented, this class reads the simulated clock
        for (int i = 0; i < 3000; i++) {
            pass(16);
            if (condition.call()) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Lets time pass a frame at a time until the condition holds, at most two simulated minutes. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 7500; i++) {
            if (condition.call()) {
                return;
            }
            pass(16);
        }
        throw new AssertionError("the condition never held");
    }

    /**
     * Plays a match the client runs itself (bot or ghost opponents): for each question, once its
     * options take taps, waits the given time and taps the option the player picks for that
     * question (by its text). The last screen started is returned, the result.
     */
    static Activity playLocally(Activity game, long thinking, Function<String, String> pick) throws Exception {
        String previous = "";
        for (int n = 0; n < 3; n++) {
            final String before = previous;
            idleUntil(() -> optionsOpen(game) && !question(game).equals(before));
            previous = question(game);
            pass(thinking);
            tap(game, pick.apply(previous));
        }
        idleUntil(() -> Shadows.shadowOf(game).peekNextStartedActivity() != null);
        return result(game);
    }

    /** The screen the game started, once it has been laid out. */
    static Activity result(Activity game) throws Exception {
        Activity result = TestHost.follow(game);
        pass(100);
        return result;
    }

    /** The question's options take taps: their entry animation is over. */
    static boolean optionsOpen(Activity game) {
        View option = game.findViewById(R.id.option_a_t);
        return option != null && option.hasOnClickListeners() && option.isClickable();
    }
}
