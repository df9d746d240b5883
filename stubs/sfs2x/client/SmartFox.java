/*
 * Stand-in for the SmartFoxServer 2X client. It is not the vendor's code and it connects nowhere:
 * it answers the requests the app sends the way the game server would, keeps every request sent,
 * and lets a test run dispatch server events to the listeners.
 */
package sfs2x.client;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.requests.PingPongRequest;
import sfs2x.client.requests.PlayerToSpectatorRequest;
import sfs2x.client.requests.SetRoomVariablesRequest;
import sfs2x.client.requests.SetUserVariablesRequest;
import sfs2x.client.requests.SpectatorToPlayerRequest;
import sfs2x.client.requests.game.CreateSFSGameRequest;

/**
 * Answers are posted to the main looper, so like a server reply they arrive after send() or
 * connect() has returned. Extension requests get no answer: a run plays the server extension by
 * calling dispatchEvent with an "extensionResponse" event ("cmd" and "params").
 * <p>
 * dispatchEvent first updates the client's state as a received event would ("connection",
 * "connectionLost", "login", "logout", "roomJoin", "roomAdd", "roomRemove", "userEnterRoom",
 * "userExitRoom"), then calls the listeners of the event's type.
 */
public class SmartFox {

    private static final String TAG = "SmartFoxStandIn";

    private static SmartFox lastCreated;
    /**
     * The rooms on the server, which every client of the process shares: those the clients
     * created, and those a run adds for other players. A login lists them to the client.
     */
    private static final Map<String, Room> SERVER_ROOMS = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<IEventListener>> listeners = new HashMap<>();
    private final List<IRequest> sentRequests = new ArrayList<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private boolean connected;
    /** Counts disconnects; answers of an earlier connection are dropped. */
    private int session;
    private User mySelf;
    private Room lastJoinedRoom;
    private int nextUserId = 1;
    private int nextRoomId = 1;

    public SmartFox(boolean debug) {
        synchronized (SmartFox.class) {
            lastCreated = this;
        }
    }

    /**
     * The client created last, which is the one the app is using.
     */
    public static synchronized SmartFox getLastCreated() {
        return lastCreated;
    }

    /**
     * A room another player made on the server; clients that log in afterwards can join it.
     */
    public static void addServerRoom(Room room) {
        SERVER_ROOMS.put(room.getName(), room);
    }

    public synchronized void addEventListener(String eventType, IEventListener listener) {
        List<IEventListener> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventType, list);
        }
        list.add(listener);
    }

    public synchronized void removeAllEventListeners() {
        listeners.clear();
    }

    /**
     * Answers with a successful "connection" event.
     */
    public void connect(String host, int port) {
        Map<String, Object> args = new HashMap<>();
        args.put("success", true);
        final BaseEvent answer = new BaseEvent("connection", args);
        final int sentIn = currentSession();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sentIn == currentSession()) {
                    dispatchEvent(answer);
                }
            }
        });
    }

    /**
     * Answers not yet delivered are dropped.
     */
    public synchronized void disconnect() {
        connected = false;
        session++;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * There is no transport to tunnel here, so the setting has no effect.
     */
    public void setUseBlueBox(boolean useBlueBox) {
    }

    /**
     * Null before the first join and after the joined room is left.
     */
    public synchronized Room getLastJoinedRoom() {
        return lastJoinedRoom;
    }

    /**
     * Finds a room this client joined or was told about ("roomAdd"); null otherwise.
     */
    public synchronized Room getRoomByName(String name) {
        return rooms.get(name);
    }

    /**
     * The logged-in user; null before login and after logout.
     */
    public synchronized User getMySelf() {
        return mySelf;
    }

    /**
     * Keeps the request, then posts the answer the server would give.
     */
    public void send(final IRequest request) {
        final int sentIn;
        synchronized (this) {
            sentRequests.add(request);
            sentIn = session;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sentIn != currentSession()) {
                    return;
                }
                BaseEvent answer = answer(request);
                if (answer != null) {
                    dispatchEvent(answer);
                }
                if (request instanceof CreateSFSGameRequest && ((CreateSFSGameRequest) request).isAutoJoin()) {
                    dispatchEvent(answer(new JoinRoomRequest(((CreateSFSGameRequest) request).getSettings().getName())));
                }
            }
        });
    }

    /**
     * A copy of every request sent so far, in order.
     */
    public synchronized List<IRequest> getSentRequests() {
        return new ArrayList<>(sentRequests);
    }

    /**
     * Delivers the event at once on the calling thread, as the server's event would be delivered.
     * A listener's SFSException is rethrown as an IllegalStateException.
     */
    public void dispatchEvent(BaseEvent event) {
        List<IEventListener> targets;
        synchronized (this) {
            applyEvent(event);
            List<IEventListener> list = listeners.get(event.getType());
            targets = list == null ? new ArrayList<IEventListener>() : new ArrayList<>(list);
        }
        for (IEventListener listener : targets) {
            try {
                listener.dispatch(event);
            } catch (SFSException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private synchronized int currentSession() {
        return session;
    }

    /**
     * Builds the server's answer to a request, changing the server-side state it describes
     * (variables, player state). Returns null for requests the server does not answer here.
     */
    private synchronized BaseEvent answer(IRequest request) {
        Map<String, Object> args = new HashMap<>();
        if (request instanceof LoginRequest) {
            LoginRequest login = (LoginRequest) request;
            SFSUser user = new SFSUser(nextUserId++, login.getUserName());
            user.setMe(true);
            args.put("user", user);
            args.put("zone", login.getZoneName());
            return new BaseEvent("login", args);
        } else if (request instanceof LogoutRequest) {
            return new BaseEvent("logout", args);
        } else if (request instanceof JoinRoomRequest) {
            String roomName = ((JoinRoomRequest) request).getRoomName();
            Room room = rooms.get(roomName);
            if (room == null) {
                room = new SFSRoom(nextRoomId++, roomName);
            }
            if (mySelf instanceof SFSUser && room instanceof SFSRoom) {
                ((SFSRoom) room).addPlayer((SFSUser) mySelf);
            }
            args.put("room", room);
            return new BaseEvent("roomJoin", args);
        } else if (request instanceof LeaveRoomRequest) {
            args.put("user", mySelf);
            args.put("room", ((LeaveRoomRequest) request).getRoom());
            return new BaseEvent("userExitRoom", args);
        } else if (request instanceof SetUserVariablesRequest) {
            if (mySelf == null) {
                return null;
            }
            List<UserVariable> variables = ((SetUserVariablesRequest) request).getVariables();
            mySelf.setVariables(variables);
            ArrayList<String> changedVars = new ArrayList<>();
            for (UserVariable variable : variables) {
                changedVars.add(variable.getName());
            }
            args.put("user", mySelf);
            args.put("changedVars", changedVars);
            return new BaseEvent("userVariablesUpdate", args);
        } else if (request instanceof SetRoomVariablesRequest) {
            if (!(lastJoinedRoom instanceof SFSRoom)) {
                return null;
            }
            List<RoomVariable> variables = ((SetRoomVariablesRequest) request).getVariables();
            ((SFSRoom) lastJoinedRoom).setVariables(variables);
            ArrayList<String> changedVars = new ArrayList<>();
            for (RoomVariable variable : variables) {
                changedVars.add(variable.getName());
            }
            args.put("room", lastJoinedRoom);
            args.put("changedVars", changedVars);
            return new BaseEvent("roomVariablesUpdate", args);
        } else if (request instanceof PlayerToSpectatorRequest) {
            if (mySelf instanceof SFSUser) {
                ((SFSUser) mySelf).setPlayerId(-1);
            }
            args.put("user", mySelf);
            args.put("room", ((PlayerToSpectatorRequest) request).getRoom());
            return new BaseEvent("playerToSpectator", args);
        } else if (request instanceof SpectatorToPlayerRequest) {
            Room room = ((SpectatorToPlayerRequest) request).getRoom();
            if (mySelf instanceof SFSUser && room instanceof SFSRoom) {
                ((SFSRoom) room).addPlayer((SFSUser) mySelf);
            }
            args.put("user", mySelf);
            args.put("room", room);
            return new BaseEvent("spectatorToPlayer", args);
        } else if (request instanceof CreateSFSGameRequest) {
            CreateSFSGameRequest create = (CreateSFSGameRequest) request;
            SFSRoom room = new SFSRoom(nextRoomId++, create.getSettings().getName());
            room.setVariables(create.getSettings().getVariables());
            SERVER_ROOMS.put(room.getName(), room);
            args.put("room", room);
            return new BaseEvent("roomAdd", args);
        } else if (request instanceof PingPongRequest) {
            args.put("lagValue", 0);
            return new BaseEvent("pingPong", args);
        } else if (request instanceof ExtensionRequest) {
            return null;
        }
        Log.w(TAG, "No answer for " + request);
        return null;
    }

    /**
     * Updates the client's own state for a received event, before the listeners hear of it.
     */
    private void applyEvent(BaseEvent event) {
        Map<String, Object> args = event.getArguments();
        Object user = args.get("user");
        Object room = args.get("room");
        switch (event.getType()) {
            case "connection":
                connected = Boolean.TRUE.equals(args.get("success"));
                break;
            case "connectionLost":
                connected = false;
                break;
            case "login":
                mySelf = (User) user;
                rooms.putAll(SERVER_ROOMS);
                break;
            case "logout":
                mySelf = null;
                lastJoinedRoom = null;
                rooms.clear();
                break;
            case "roomJoin":
                lastJoinedRoom = (Room) room;
                rooms.put(lastJoinedRoom.getName(), lastJoinedRoom);
                break;
            case "roomAdd":
                rooms.put(((Room) room).getName(), (Room) room);
                break;
            case "roomRemove":
                rooms.remove(((Room) room).getName());
                break;
            case "userEnterRoom":
                if (room instanceof SFSRoom) {
                    ((SFSRoom) room).addUser((User) user);
                }
                break;
            case "userExitRoom":
                if (room instanceof SFSRoom) {
                    ((SFSRoom) room).removeUser((User) user);
                }
                if (user != null && user == mySelf && room == lastJoinedRoom) {
                    lastJoinedRoom = null;
                }
                break;
            default:
                break;
        }
    }
}
