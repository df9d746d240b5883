package co.garrivio.gcm;

import android.content.Context;

import co.garrivio.common.model.TinyDB;
import co.garrivio.scores.model.ScoresContentHandler;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.Constants;

import java.util.HashMap;

/**
 * Registers the FCM token with the game server, or removes it, through ScoresContentHandler
 * (calls REGISTER_TOKEN and REMOVE_TOKEN). The reply body goes to the listener last added.
 */
public class TokenRegistrationHandler {

    private static final String LISTENER_KEY = "token_registration_listener_key";
    private static final String REQUEST_TAG_REGISTER = "token_registration_tag";
    private static final String REQUEST_TAG_REMOVE = "token_removal_tag";

    private static TokenRegistrationHandler TOKEN_REGISTRATION_HANDLER;

    private TokenRegistrationContentListener listener;

    public interface TokenRegistrationContentListener {
        void handleContent(String result);
    }

    public static synchronized TokenRegistrationHandler getInstance() {
        if (TOKEN_REGISTRATION_HANDLER == null) {
            TOKEN_REGISTRATION_HANDLER = new TokenRegistrationHandler();
        }
        return TOKEN_REGISTRATION_HANDLER;
    }

    private TokenRegistrationHandler() {
        ScoresContentHandler.getInstance().addResponseListener(contentListener, LISTENER_KEY);
    }

    /**
     * Replaces the earlier listener; the shared instance serves one caller at a time.
     */
    public void addListener(TokenRegistrationContentListener listener) {
        this.listener = listener;
    }

    public void registrerToken(String token, Context context) {
        HashMap<String, String> parameters = CommonUtil.getDefaultParameters(context);
        parameters.put(Constants.REQUEST_PARAMETER_KEY_TOKEN, token);
        parameters.put(Constants.PLATFORM, Constants.DEFAULT_PLATFORM_NAME);
        ScoresContentHandler.getInstance().requestCall("REGISTER_TOKEN", parameters, LISTENER_KEY, REQUEST_TAG_REGISTER);
    }

    /**
     * Removes the token stored under TinyDB "token" by RegistrationIntentService.
     */
    public void removeToken(Context context) {
        HashMap<String, String> parameters = CommonUtil.getDefaultParameters(context);
        parameters.put(Constants.REQUEST_PARAMETER_KEY_TOKEN, TinyDB.getInstance(context).getString("token"));
        parameters.put(Constants.PLATFORM, Constants.DEFAULT_PLATFORM_NAME);
        ScoresContentHandler.getInstance().requestCall("REMOVE_TOKEN", parameters, LISTENER_KEY, REQUEST_TAG_REMOVE);
    }

    /**
     * Error replies carry Constants.ERRORRESPONSE or the server's error body, which the listener
     * reads as a failure.
     */
    private final ScoresContentHandler.ContentListener contentListener = new ScoresContentHandler.ContentListener() {
        @Override
        public void handleContent(String requestTag, String content, int responseCode) {
            listener.handleContent(content);
        }
    };
}
