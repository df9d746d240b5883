/*
 * Wraps a shared SmartFox client as a single game session that connects, logs in and exchanges
 * match messages with a server-side extension. Callers obtain the singleton, attach a
 * GameListener, then call connectAndLogin; the connection event triggers login with the stored
 * userID, and later server events are routed through dispatch into handleServerEvent, which
 * translates them into GameListener callbacks. Outgoing actions are sent either as zone-level "g"
 * extension requests to find or create a match, or as "q" and "uid" requests addressed to the last
 * joined room, told apart by their payload keys. Disconnecting clears listeners and the singleton,
 * so the next getInstance builds and wires a fresh client.
 */
package co.garrivio.game.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import co.garrivio.common.model.TinyDB;
import co.garrivio.util.CommonUtil;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.requests.PingPongRequest;
import sfs2x.client.requests.PlayerToSpectatorRequest;
import sfs2x.client.requests.RoomExtension;
import sfs2x.client.requests.SetRoomVariablesRequest;
import sfs2x.client.requests.SetUserVariablesRequest;
import sfs2x.client.requests.SpectatorToPlayerRequest;
import sfs2x.client.requests.game.CreateSFSGameRequest;
import sfs2x.client.requests.game.SFSGameSettings;

public class GameClient implements IEventListener {

    /**
     * Kept as a string and parsed to an int in connectAndLogin.
     */
    private static final String SERVER_PORT = "9933";
    private static final String SERVER_IP = "smartfox.gameserver.example";
    private static final String EXTENSION_ID = "dmax";
    private static final String EXTENSIONS_CLASS = "co.garrivio.GameLogicExtension";
    private static final String ROOM_GROUP_ID_FREE = "free";
    private static final String ROOM_GROUP_ID_CASH = "cash";
    private static final String INVITATION_ROOM_ID = "ig";
    /**
     * Singleton instance; disconnect sets it back to null so the next getInstance call creates a
     * new client and registers its event listeners again.
     */
    private static GameClient GAME_CLIENT;
    /**
     * Set by connectAndLogin and used as the login name once the connection event reports success.
     */
    private String userID = null;
    /**
     * Only one listener is held; handleServerEvent drops every event while this is null.
     */
    private GameListener gameListener;

    public static GameClient getInstance() {
        if (GAME_CLIENT == null) {
            GAME_CLIENT = new GameClient();
        }
        return GAME_CLIENT;
    }

        /**
         * The constructor registers this object for all server events, so each new instance must
         * be the only one wired to the shared client.
         */
        private GameClient() {
            initSmartFox();
        }

        @Override
        public void dispatch(BaseEvent baseEvent) throws SFSException {
            handleServerEvent(baseEvent);
    }

    public void addGameListener(GameListener gameListener) {
        this.gameListener = gameListener;
    }

    public void removeGameListener() {
        this.gameListener = null;
    }

    /**
     * When not yet connected, login happens later from the connection event; when already
     * connected, loggedIn is reported at once without a new login, so the listener must be
     * attached first.
     */
    public void connectAndLogin(String userID) {
        this.userID = userID;
        SmartFox sfsClient = SFSController.getSFSClient();

        if (!sfsClient.isConnected())
            sfsClient.connect(SERVER_IP, Integer.parseInt(SERVER_PORT));
        else
            gameListener.loggedIn();
    }

    public boolean isConnected() {
        SmartFox sfsClient = SFSController.getSFSClient();
        return sfsClient.isConnected();
    }

    /**
     * Relies on a room having been joined; with none, getLastJoinedRoom has nothing to name.
     */
    public String getLastJoinedRoomName() {
        return SFSController.getSFSClient().getLastJoinedRoom().getName();
    }

    public Room getLastJoinedRoom() {
        return SFSController.getSFSClient().getLastJoinedRoom();
    }

    /**
     * The rating is chosen by scope and quiz type, e.g. scope 0 with the cricket quiz reads
     * "free_elo_rating_cricket", any other scope with another quiz reads "cash_elo_rating_gk".
     * With no stored ratings, or a missing key, elo stays 1200; the search range defaults to 50. A
     * fresh room key is generated before reading it for the zone, and the request goes to the zone
     * extension as command "g" with no room attached.
     */
    public void requestRandomGame(Context context,String zone, int scope, int maxUsers, int lobbyTime, String extension) {
        String elo_rating = TinyDB.getInstance(context).getString("elo_rating");
        int elo = 1200;
        if (!TextUtils.isEmpty(elo_rating)) {
            try {
                JSONObject json = new JSONObject(elo_rating);
                String quizType = "";
                if (TournamentHandler.getSelectedQuizType(context).equals("quiz_type_cricket")) {
                    quizType = "cricket";
                } else {
                    quizType = "gk";
                }
                if (scope == 0) {
                    elo = json.getInt("free_elo_rating_" + quizType);
                } else {
                    elo = json.getInt("cash_elo_rating_" + quizType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The range travels with the rating as "er", so the server side can match players whose
        // ratings lie within it.
        int range = TinyDB.getInstance(context).getInt("elo_range", 50);
        GameKeyGenerator.getInstance().generateRoomKey();
        String matchkey = GameKeyGenerator.getInstance().getRoomKey(zone);

        ISFSObject isfsObject = new SFSObject();
        isfsObject.putUtfString("rg", extension);
        isfsObject.putUtfString("rn", matchkey);
        isfsObject.putInt("el", elo);
        isfsObject.putInt("er", range);
        isfsObject.putInt("mx", maxUsers);
        isfsObject.putInt("lt", lobbyTime);
        ExtensionRequest request = new ExtensionRequest("g", isfsObject);
        SFSController.getSFSClient().send(request);
    }

    /**
     * Uses the same "g" command as requestRandomGame but names the room after the given gameId and
     * sets the "fm" flag instead of sending rating and range; friendId is not sent.
     */
    public void requestFriendsGame(String friendId, int maxUsers, int lobbyTime, String scope, String gameId) {
        ISFSObject isfsObject = new SFSObject();
        isfsObject.putUtfString("rg", scope);
        isfsObject.putUtfString("rn", gameId);
        isfsObject.putInt("mx", maxUsers);
        isfsObject.putInt("lt", lobbyTime);
        isfsObject.putBool("fm",true);
        ExtensionRequest request = new ExtensionRequest("g", isfsObject);
        SFSController.getSFSClient().send(request);
    }

    /**
     * Both role switches act on the last joined room, and their outcome comes back as
     * playerToSpectator or spectatorToPlayer events handled below.
     */
    public void requestForSpectator() {
        SmartFox sfsClient = SFSController.getSFSClient();
        sfsClient.send(new PlayerToSpectatorRequest(getLastJoinedRoom()));
    }

    public void requestForPlayer() {
        SmartFox sfsClient = SFSController.getSFSClient();
        sfsClient.send(new SpectatorToPlayerRequest(getLastJoinedRoom()));
    }

    /**
     * Publishes the leaderboard text as room variable "ld" so other room members receive it as a
     * room variable update.
     */
    public void sendLeaderBoardData(String ld) {
        SFSRoomVariable room = new SFSRoomVariable("ld", ld);
        List<RoomVariable> roomVariables = Arrays.asList(new RoomVariable[]{room});
        SetRoomVariablesRequest request = new SetRoomVariablesRequest(roomVariables);
        SFSController.getSFSClient().send(request);
    }

    /**
     * Only the full name is used: it becomes the room name and the start of its "mk" label.
     */
    public void challengeFriend(String userFullName, String userID) {
        createGameRoom(userFullName);
    }

    /**
     * Looks the room up in the client's local room list; true means only that a join request was
     * sent, and the result arrives as a roomJoin event.
     */
    public boolean joinRoom(String roomName) {
        SmartFox sfsClient = SFSController.getSFSClient();
        Room room = sfsClient.getRoomByName(roomName);
        if (room != null) {
            sfsClient.send(new JoinRoomRequest(room.getName()));
            return true;
        }
        return false;
    }

    /**
     * Both role checks read the local user object, so they are only meaningful after login.
     */
    public boolean isSpectator() {
        boolean isSpectator = false;
        isSpectator = getMySelf().isSpectator();
        return isSpectator;
    }

    public boolean isPlayer() {
        return getMySelf().isPlayer();
    }

    /**
     * Does nothing when no room has been joined.
     */
    public void leaveRoom() {
        SmartFox sfsClient = SFSController.getSFSClient();
        Room currentRoom = sfsClient.getLastJoinedRoom();
        if (currentRoom != null)
            sfsClient.send(new LeaveRoomRequest(currentRoom));
    }

    /**
     * Every "uid" request goes to the last joined room and is told apart by its keys: "lr" for
     * ready, "re" for rematch, "a"/"c" for a question, "pc"/"c" for consumption, "p" for pong and
     * "ae"/"qn" for an attack card.
     */
    public void sendReady() {
        SmartFox sfsClient = SFSController.getSFSClient();
        ISFSObject obj = new SFSObject();
        obj.putBool("lr", true);
        ExtensionRequest extensionRequest = new ExtensionRequest("uid", obj, sfsClient.getLastJoinedRoom());
        sfsClient.send(extensionRequest);
    }

    public void requestRematch() {
        SmartFox sfsClient = SFSController.getSFSClient();
        ISFSObject obj = new SFSObject();
        obj.putUtfString("re", "re");
        ExtensionRequest extensionRequest = new ExtensionRequest("uid", obj, sfsClient.getLastJoinedRoom());
        sfsClient.send(extensionRequest);
    }

    /**
     * The answer, its question number and the time taken travel together under command "q" so the
     * room extension can relay them.
     */
    public void sendAnswerToOpponent(int questionNumber, String selectedAnswer, int timeRequired) {
        SmartFox sfsClient = SFSController.getSFSClient();
        ISFSObject isfsObject = new SFSObject();
        isfsObject.putInt("qn", questionNumber);
        isfsObject.putUtfString("ao", selectedAnswer);
        isfsObject.putInt("d", timeRequired);
        ExtensionRequest extRequest = new ExtensionRequest("q", isfsObject, sfsClient.getLastJoinedRoom());
        sfsClient.send(extRequest);
    }

    /**
     * Publishes name, image, ratings, badge and rank-unlock state as six user variables in a
     * single request. Ratings follow the same key choice as requestRandomGame, using
     * quizTypeFragmentViewMode in place of scope. Reads stop at the first failing key: if
     * "q_rating" is missing, userElo keeps its parsed value while qElo stays 1200 and the badge
     * stays an empty object.
     */
    public void pushProfile(Context context, int quizTypeFragmentViewMode) {
        SmartFox sfsClient = SFSController.getSFSClient();
        String name = TinyDB.getInstance(context).getString("name");
        String image_url = TinyDB.getInstance(context).getString("image_url");
        UserVariable userNameVariable = new SFSUserVariable("un", name);
        UserVariable userImageVariable = new SFSUserVariable("ui", image_url);
        String elo_rating = TinyDB.getInstance(context).getString("elo_rating");
        int userElo = 1200;
        int qElo = 1200;
        JSONObject badge = new JSONObject();
        if (!TextUtils.isEmpty(elo_rating)) {
            try {
                JSONObject json = new JSONObject(elo_rating);
                String quizType = "";
                if (TournamentHandler.getSelectedQuizType(context).equals("quiz_type_cricket")) {
                    quizType = "cricket";
                } else {
                    quizType = "gk";
                }
                if (quizTypeFragmentViewMode == 0) {
                    userElo = json.getInt("free_elo_rating_" + quizType);
                } else {
                    userElo = json.getInt("cash_elo_rating_" + quizType);
                }
                qElo = json.getInt("q_rating");
                badge = json.getJSONObject("badge");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        UserVariable userEloVariable = new SFSUserVariable("uer", userElo);
        UserVariable qEloVariable = new SFSUserVariable("qer", qElo);
        // The badge is sent as JSON text; a change to "ubd" is what handleServerEvent watches to
        // report another user's rating update.
        UserVariable userBadgeVariable = new SFSUserVariable("ubd", badge.toString());
        UserVariable userRankUnlockStatus = new SFSUserVariable("uru", RankUnlockHandler.isRankUnlocked(context));
        sfsClient.send(new SetUserVariablesRequest(Arrays.asList(userNameVariable,
                userImageVariable,
                userEloVariable,
                qEloVariable,
                userBadgeVariable,
                userRankUnlockStatus)));
    }

    /**
     * Reuses the "q" command and keys of sendAnswerToOpponent, with a fixed "qn" of 500 and the
     * card type in place of an answer.
     */
    public void sendPowerToOpponent(String powerCardType) {
        SmartFox sfsClient = SFSController.getSFSClient();
        ISFSObject isfsObject = new SFSObject();
        isfsObject.putInt("qn", 500);
        isfsObject.putUtfString("ao", powerCardType);

        ExtensionRequest extRequest = new ExtensionRequest("q", isfsObject, sfsClient.getLastJoinedRoom());

        sfsClient.send(extRequest);
    }

    public void sendPing() {
        SmartFox sfsClient = SFSController.getSFSClient();
        sfsClient.send(new PingPongRequest());
    }

    /**
     * The leave request is sent first, while the connection is still open, since disconnect drops
     * the connection and all listeners.
     */
    public void onDestroy() {
        leaveRoom();
        disconnect();
    }

    private void initSmartFox() {
        SmartFox sfsClient = SFSController.getSFSClient();

        // Enable Blue Box
        sfsClient.setUseBlueBox(true);

        // Hook up SFS events
        sfsClient.addEventListener("connection", this);
        // Each event type must be registered here for dispatch to receive it; handleServerEvent
        // has no effect for types not listed.
        sfsClient.addEventListener("connectionLost", this);
        sfsClient.addEventListener("login", this);
        sfsClient.addEventListener("loginError", this);
        sfsClient.addEventListener("roomJoin", this);
        sfsClient.addEventListener("userEnterRoom", this);
        sfsClient.addEventListener("userExitRoom", this);
        sfsClient.addEventListener("publicMessage", this);
        sfsClient.addEventListener("roomAdd", this);
        sfsClient.addEventListener("roomRemove", this);
        sfsClient.addEventListener("roomJoinError", this);
        sfsClient.addEventListener("extensionResponse", this);
        sfsClient.addEventListener("invitation", this);
        sfsClient.addEventListener("invitationReply", this);
        sfsClient.addEventListener("pingPong", this);
        sfsClient.addEventListener("roomVariablesUpdate", this);
        sfsClient.addEventListener("spectatorToPlayer", this);
        sfsClient.addEventListener("spectatorToPlayerError", this);
        sfsClient.addEventListener("playerToSpectator", this);
        sfsClient.addEventListener("playerToSpectatorError", this);
        sfsClient.addEventListener("userVariablesUpdate", this);
    }

    /**
     * The password is empty and the zone comes from ZoneChanger at the moment of login.
     */
    private void login(String username) {
        SmartFox sfsClient = SFSController.getSFSClient();
        LoginRequest loginRequest = new LoginRequest(username, "", ZoneChanger.getInstance().getCurrentZone());
        sfsClient.send(loginRequest);
    }

    /**
     * Events are only translated when a listener is attached; otherwise they are logged nowhere
     * and discarded.
     */
    private void handleServerEvent(BaseEvent baseEvent) {
        if (gameListener != null) {
            CommonUtil.log("max", "Base_event= " + baseEvent.getType());

            if (baseEvent.getType().equalsIgnoreCase("connection")) {
                // On success, login starts immediately with the userID stored by connectAndLogin;
                // on failure the listener is told and no retry is made.
                if (baseEvent.getArguments().get("success").equals(true)) {
                    gameListener.connected(true);
                    login(userID);
                } else {
                    gameListener.connected(false);
                }
            } else if (baseEvent.getType().equalsIgnoreCase("login")) {
                gameListener.loggedIn();
            } else if (baseEvent.getType().equals("logout")) {
                gameListener.connected(false);
                disconnect();
            } else if (baseEvent.getType().equalsIgnoreCase("connectionLost")) {
                gameListener.connected(false);
                disconnect();
            } else if (baseEvent.getType().equalsIgnoreCase("roomJoin")) {
                // A successful join clears the pending match key before the listener sees the
                // room.
                GameKeyGenerator.getInstance().resetMatchKey();
                Room room = (Room) baseEvent.getArguments().get("room");
                gameListener.roomJoined(room);
            }else if (baseEvent.getType().equals("userEnterRoom")) {
                User user = (User) baseEvent.getArguments().get("user");
                Room room = (Room) baseEvent.getArguments().get("room");
                gameListener.userUpdate(true,room,user);
            } else if (baseEvent.getType().equals("userExitRoom")) {
                User user = (User) baseEvent.getArguments().get("user");
                Room room = (Room) baseEvent.getArguments().get("room");
                gameListener.userUpdate(false,room,user);
            } else if (baseEvent.getType().equalsIgnoreCase("spectatorToPlayer")) {
                User user = (User) baseEvent.getArguments().get("user");
                gameListener.playerStateChanged(user,true);
            } else if (baseEvent.getType().equalsIgnoreCase("playerToSpectator")) {
                User user = (User) baseEvent.getArguments().get("user");
                gameListener.playerStateChanged(user,false);
            } else if (baseEvent.getType().equals("roomVariablesUpdate")) {
                Room room = (Room) baseEvent.getArguments().get("room");
                ArrayList<String> changedVars = (ArrayList<String>) baseEvent.getArguments().get("changedVars");

                // The three variables are checked independently, so one update can raise several
                // callbacks, e.g. a change to both "lt" and "pc" calls updateSearchTime and then
                // updatePlayerCount.
                if (changedVars.contains("ll")) {
                    boolean isLobbyLocked = room.getVariable("ll").getBoolValue();
                    if (isLobbyLocked) {
                        gameListener.lobbyLocked();
                    } else {
                        gameListener.lobbyUnlocked();
                    }
                }

                if(changedVars.contains("lt")){
                    int time = room.getVariable("lt").getIntValue();
                    gameListener.updateSearchTime(time);
                }

                if(changedVars.contains("pc")){
                    int count = room.getVariable("pc").getIntValue();
                    gameListener.updatePlayerCount(count);
                }

            } else if (baseEvent.getType().equals("userVariablesUpdate")) {
                User user = (User) baseEvent.getArguments().get("user");
                ArrayList<String> changedVars = (ArrayList<String>) baseEvent.getArguments()
                        .get(
                        "changedVars");
                // Reports only when the badge changed, the user has rank unlocked and the user is
                // someone else, so the local user's own profile push raises no callback.
                if (changedVars.contains("ubd")) {
                    if (user.getVariable("uru").getBoolValue()) {
                        if (!user.isItMe()) {
                            gameListener.userEloUpdate(user);
                        }
                    }
                }
            } else if (baseEvent.getType().equalsIgnoreCase("extensionResponse")) {
                String cmd = baseEvent.getArguments().get("cmd").toString();
                ISFSObject param = (ISFSObject) baseEvent.getArguments().get("params");

                // A "cp" command is answered with a pong first, yet it is still forwarded to the
                // listener like every other command.
                if(cmd.equalsIgnoreCase("cp")){
                    Log.d("max","smartfoxping");
                    sendPongToSmartfox();
                }
                gameListener.dispatchGameEvent(cmd, param);
            }
        }
    }

    /**
     * Builds a public two-player game room in the invitation group with no spectators, and joins
     * it.
     */
    private void createGameRoom(String userFullName) {
        SmartFox sfsClient = SFSController.getSFSClient();
        SFSGameSettings settings = new SFSGameSettings(userFullName);
        RoomExtension extension = new RoomExtension(EXTENSION_ID, EXTENSIONS_CLASS);
        settings.setName(userFullName);
        settings.setGroupId(INVITATION_ROOM_ID);
        settings.setExtension(extension);
        settings.setGame(true);
        settings.setMinPlayersToStartGame(2);
        settings.setMaxUsers(2);
        settings.setMaxSpectators(0);
        settings.setPublic(true);

        // Appending the current time makes the label differ per room, e.g. "Player" becomes
        // "Player1700000000000"; setting it persistent keeps the variable on the room.
        String label = userFullName + System.currentTimeMillis();
        SFSRoomVariable room = new SFSRoomVariable("mk", label);
        room.setPersistent(true);
        settings.setVariables(Arrays.asList(new RoomVariable[]{room}));

        CreateSFSGameRequest createRoomRequest = new CreateSFSGameRequest(settings, true);
        sfsClient.send(createRoomRequest);
    }

    /**
     * Logout is only sent while connected, but listeners are always removed; the guard on
     * GAME_CLIENT makes a second call skip clearing the shared client.
     */
    private void disconnect() {
        SmartFox sfsClient = SFSController.getSFSClient();
        if (sfsClient.isConnected()) {
            sfsClient.send(new LogoutRequest());
            sfsClient.disconnect();
        }

        sfsClient.removeAllEventListeners();

        if (GAME_CLIENT != null) {
            GAME_CLIENT.removeGameListener();
            SFSController.clearSmartFox();
            GAME_CLIENT = null;
        }
    }

    public User getMySelf() {
        SmartFox sfsClient = SFSController.getSFSClient();
        return sfsClient.getMySelf();
    }

    /**
     * The question number is sent as text under "a", unlike the integer "qn" used by the "q"
     * command.
     */
    public void sendQuestionsToSmartfox(String questionNumber,int consumedTime) {
        SmartFox sfsClient = SFSController.getSFSClient();
        ISFSObject obj = new SFSObject();
        obj.putUtfString("a", questionNumber);
        obj.putInt("c", consumedTime);

        ExtensionRequest extensionRequest = new ExtensionRequest("uid", obj, sfsClient.getLastJoinedRoom());
        sfsClient.send(extensionRequest);
    }

    public void sendConsumptionToSmartfox(int consumedTime) {
        SmartFox sfsClient = SFSController.getSFSClient();
        ISFSObject obj = new SFSObject();
        obj.putBool("pc", true);
        obj.putInt("c", consumedTime);

        ExtensionRequest extensionRequest = new ExtensionRequest("uid", obj, sfsClient.getLastJoinedRoom());
        sfsClient.send(extensionRequest);
    }

    public void sendPongToSmartfox() {
        SmartFox sfsClient = SFSController.getSFSClient();
        ISFSObject obj = new SFSObject();
        obj.putUtfString("p", "p");

        ExtensionRequest extensionRequest = new ExtensionRequest("uid", obj, sfsClient.getLastJoinedRoom());
        sfsClient.send(extensionRequest);
    }

    /**
     * The question number is sent one higher than given, e.g. 3 is sent as 4.
     */
    public void sendAttackCardToSmartfox(String cardDesc, int questionNumber) {
        SmartFox sfsClient = SFSController.getSFSClient();
        ISFSObject obj = new SFSObject();
        obj.putUtfString("ae", cardDesc);
        obj.putInt("qn",questionNumber + 1);

        ExtensionRequest extensionRequest = new ExtensionRequest("uid", obj, sfsClient.getLastJoinedRoom());
        sfsClient.send(extensionRequest);
    }
}
