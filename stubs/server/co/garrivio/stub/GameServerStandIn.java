/*
 * Stand-in for the game's HTTP server, which is not rebuilt here. It serves on this machine
 * through okhttp's MockWebServer and answers each call name (the path ScoresContentHandler
 * posts to: the base URL plus the call name in lower case) from the JSON reply the run gives it,
 * keeping every request it got so a run can read them. It also serves ContactsHandler's friend
 * lookups and the update check. start() points the app's server settings at it.
 */
package co.garrivio.stub;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class GameServerStandIn extends Dispatcher {

    /** The reply files that ship with the stand-in, one per call name. */
    public static final Path REPLIES = Paths.get(System.getProperty("garrivio.replies", "stubs/server/replies"));

    private final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> replies = new HashMap<>();
    private final Map<String, Deque<MockResponse>> nextReplies = new HashMap<>();
    private final List<Call> calls = new ArrayList<>();

    /** One request as the server got it. */
    public static class Call {
        public final String name;
        public final String body;

        Call(String name, String body) {
            this.name = name;
            this.body = body;
        }

        /** The form parameters of a 4-argument requestCall. */
        public Map<String, String> params() {
            Map<String, String> params = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return params;
        }
    }

    /** Starts serving and points the app's server settings (system properties) at this machine. */
    public GameServerStandIn start() throws IOException {
        server.setDispatcher(this);
        server.start();
        pointSettingsHere();
        return this;
    }

    /** Points the app's server settings (system properties) at this stand-in. */
    public void pointSettingsHere() {
        System.setProperty("garrivio.api.url", server.url("/v1/").toString());
        System.setProperty("garrivio.update.url", server.url("/app_update/").toString());
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Answers the call name with HTTP 200 and this JSON. */
    public GameServerStandIn reply(String callName, String json) {
        return reply(callName, 200, json);
    }

    public synchronized GameServerStandIn reply(String callName, int httpCode, String body) {
        replies.put(callName.toLowerCase(Locale.US), new MockResponse().setResponseCode(httpCode).setBody(body));
        nextReplies.remove(callName.toLowerCase(Locale.US));
        return this;
    }

    /** Answers the call name's next request with HTTP 200 and this JSON, later ones as before. */
    public synchronized GameServerStandIn replyOnce(String callName, String json) {
        nextReplies.computeIfAbsent(callName.toLowerCase(Locale.US), name -> new ArrayDeque<>())
                .add(new MockResponse().setResponseCode(200).setBody(json));
        return this;
    }

    /** Answers the call name from its reply file, stubs/server/replies/{call name in lower case}.json. */
    public GameServerStandIn replyFromFile(String callName) throws IOException {
        return reply(callName, readReply(callName));
    }

    public static String readReply(String callName) throws IOException {
        return new String(Files.readAllBytes(REPLIES.resolve(callName.toLowerCase(Locale.US) + ".json")), StandardCharsets.UTF_8);
    }

    /** Forgets the requests got so far, so a new test sees only its own. */
    public synchronized void forgetCalls() {
        calls.clear();
    }

    /** The requests got for the call name, oldest first. */
    public synchronized List<Call> calls(String callName) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.name.equals(callName.toLowerCase(Locale.US))) {
                found.add(call);
            }
        }
        return found;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        String[] parts = path.split("\\?")[0].split("/");
        String name = parts.length == 0 ? "" : parts[parts.length - 1];
        calls.add(new Call(name, request.getBody().readUtf8()));
        Deque<MockResponse> next = nextReplies.get(name);
        MockResponse reply = next != null && !next.isEmpty() ? next.poll() : replies.get(name);
        return reply != null ? reply : new MockResponse().setResponseCode(404).setBody("{\"status\":404}");
    }
}
