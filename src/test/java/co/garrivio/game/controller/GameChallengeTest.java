package co.garrivio.game.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;
import co.garrivio.TestHost;
import co.garrivio.gcm.SUPushServiceListener;
import co.garrivio.stub.GameServerStandIn;

/**
 * Game invites (J14): an invite push is stored and becomes HomeActivity's challenge dialog; IGNORE
 * tells the server, PLAY goes on to GearUpActivity with the invite.
 */
@RunWith(RobolectricTestRunner.class)
public class GameChallengeTest {

    private GameServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.fresh();
        TestHost.saveLogin();
    }

    @Test
    public void anInvitePushBecomesTheChallengeDialogWhereIgnoreAnswersTheServerAndPlayGearsUp() throws Exception {
        Activity home = TestHost.start();

        Intent tap = invite("u2002_1797000001");
        List<Object[]> invites = GameDBHelper.getInstance(home).listOfGameInvites();
        assertEquals(1, invites.size());
        assertEquals("u2002", invites.get(0)[0]);
        assertEquals("u2002_1797000001", invites.get(0)[2]);

        ActivityController<HomeActivity> challenged = Robolectric.buildActivity(HomeActivity.class, tap).setup();
        Dialog dialog = TestHost.shownDialog(R.id.game_dialog_title, null);
        assertEquals("Ravi Kumar", ((TextView) dialog.findViewById(R.id.game_dialog_title)).getText().toString());
        assertEquals("HAS CHALLENGED YOU TO PLAY", ((TextView) dialog.findViewById(R.id.game_dialog_subtitle)).getText().toString());
        int inviteCalls = server.calls("GAME_INVITE").size();
        dialog.findViewById(R.id.game_dialog_negative).performClick();
        TestHost.waitFor(() -> server.calls("GAME_INVITE").size() > inviteCalls);
        Map<String, String> ignored = server.calls("GAME_INVITE").get(inviteCalls).params();
        assertEquals("u2002", ignored.get("opponent_jid"));
        assertEquals("u2002_1797000001", ignored.get("msg"));
        assertTrue(GameDBHelper.getInstance(home).listOfGameInvites().isEmpty());

        challenged.newIntent(invite("u2002_1797000002"));
        TestHost.shownDialog(R.id.game_dialog_title, null).findViewById(R.id.game_dialog_positive).performClick();
        Intent gearUp = shadowOf(challenged.get()).getNextStartedActivity();
        assertEquals(GearUpActivity.class.getName(), gearUp.getComponent().getClassName());
        assertEquals("GI", gearUp.getStringExtra("EVENT"));
        assertEquals("u2002_1797000002", gearUp.getStringExtra("ROOM_NAME"));
        assertEquals("u2002", gearUp.getStringExtra("ID"));
        assertEquals("Ravi Kumar", gearUp.getStringExtra("player_name"));
        assertTrue(GameDBHelper.getInstance(home).listOfGameInvites().isEmpty());
    }

    /**
     * Delivers Ravi's invite to the room as the push service would, and gives the intent a tap on
     * its notification opens.
     */
    private static Intent invite(String room) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("data", new JSONObject().put("message", new JSONObject().put("e", 15).put("m", "u2002")
                .put("msg", room + ":Ravi Kumar")).toString());
        SUPushServiceListener listener = Robolectric.setupService(SUPushServiceListener.class);
        listener.onMessageReceived(new RemoteMessage("push-service", data));
        NotificationManager manager = (NotificationManager) listener.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Ravi Kumar has challenged you", shadowOf(notification).getContentText().toString());
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }
}
