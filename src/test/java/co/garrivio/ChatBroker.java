package co.garrivio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import co.garrivio.mqtt.ChatService;

/**
 * The host's part for the chat: the MQTT broker the app's ChatHelper connects to, served in this
 * JVM by Moquette on a local port ("garrivio.mqtt.uri" points at it), paho's MqttService bound as
 * the device binds it, ChatService started as the system starts it, and peers: other users' MQTT
 * clients. stop() ends all of it.
 */
public final class ChatBroker {

    private static final String URI_PROPERTY = "garrivio.mqtt.uri";

    private final Server server = new Server();
    private final List<String> subscriptions = Collections.synchronizedList(new ArrayList<String>());
    private final List<Peer> peers = new ArrayList<>();
    private ServiceController<MqttService> mqttService;
    private ServiceController<ChatService> chatService;

    private ChatBroker() {
    }

    /**
     * Points the app at a free local port, once per JVM: ChatHelper reads the setting when its
     * class is first loaded, so this runs before that (TestHost.server).
     */
    static void reservePort() throws IOException {
        if (System.getProperty(URI_PROPERTY) == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty(URI_PROPERTY, "tcp://127.0.0.1:" + socket.getLocalPort());
            }
        }
    }

    /** Serves the broker, accepting every login, and binds MqttService for the app. */
    public static ChatBroker start() throws IOException {
        return start(null);
    }

    /** Serves the broker, checking logins with the given authenticator, and binds MqttService. */
    public static ChatBroker start(IAuthenticator authenticator) throws IOException {
        reservePort();
        ChatBroker broker = new ChatBroker();
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", System.getProperty(URI_PROPERTY).replaceAll(".*:", ""));
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        broker.server.startServer(new MemoryConfig(properties), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "subscriptions";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage message) {
                broker.subscriptions.add(message.getClientID() + ":" + message.getTopicFilter());
            }
        }), null, authenticator, null);
        broker.bindMqttService();
        return broker;
    }

    /** MqttService, built as the system builds it, is what the app's bindService reaches. */
    private void bindMqttService() {
        Application app = RuntimeEnvironment.getApplication();
        mqttService = Robolectric.buildService(MqttService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                mqttService.get().onBind(new Intent()));
    }

    /** Creates and starts ChatService as the system does once the app has asked for it. */
    public ChatService startChatService() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ChatService.class.getName())) {
                chatService = Robolectric.buildService(ChatService.class, intent).create().startCommand(0, 1);
                return chatService.get();
            }
        }
        throw new AssertionError("the app did not start ChatService");
    }

    /** The subscriptions the broker got, as "clientId:topic". */
    public List<String> subscriptions() {
        synchronized (subscriptions) {
            return new ArrayList<>(subscriptions);
        }
    }

    /** Another user's client, connected and subscribed to its own jid as the app does. */
    public Peer peer(String jid) throws MqttException {
        Peer peer = new Peer(jid);
        peers.add(peer);
        return peer;
    }

    /** Disconnects the peers and the app's client, ends both services and stops the broker. */
    public void stop() throws Exception {
        for (Peer peer : peers) {
            peer.client.disconnect();
            peer.client.close();
        }
        if (chatService != null) {
            shadowOf(Looper.getMainLooper()).idle();
            ChatService.stop();
            chatService.destroy();
        }
        mqttService.destroy();
        long end = System.currentTimeMillis() + 5000;
        while (!server.listConnectedClients().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        server.stopServer();
        // the support library keeps one LocalBroadcastManager (and the receivers paho registered
        // with it) for the process; each test has its own application
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A user on another device: a plain MQTT client subscribed to its own jid. */
    public static final class Peer {
        private final MqttClient client;
        private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

        private Peer(String jid) throws MqttException {
            client = new MqttClient(System.getProperty(URI_PROPERTY), jid, new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(jid);
            options.setPassword("secret".toCharArray());
            client.connect(options);
            client.subscribe(jid, 1, (topic, message) ->
                    received.add(new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8))));
        }

        /** Publishes the JSON to the topic (a jid or a tournament id) with QoS 1. */
        public void publish(String topic, JSONObject json) throws MqttException {
            MqttMessage message = new MqttMessage(json.toString().getBytes(StandardCharsets.UTF_8));
            message.setQos(1);
            client.publish(topic, message);
        }

        /** The next message published to this peer's jid, waiting up to 10 s. */
        public JSONObject nextMessage() throws InterruptedException {
            JSONObject message = received.poll(10, TimeUnit.SECONDS);
            if (message == null) {
                throw new AssertionError("no message reached " + client.getClientId());
            }
            return message;
        }
    }
}
