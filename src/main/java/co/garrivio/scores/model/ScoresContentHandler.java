package co.garrivio.scores.model;

import co.garrivio.util.CommonUtil;
import co.garrivio.util.Constants;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's HTTP layer to the game server. Every call is a POST to the base URL plus the call name
 * in lower case and a slash, e.g. "USER_CURRENCY" goes to {base}user_currency/. The reply goes to
 * the listener registered under the request's listener key when it arrives, on the main thread,
 * with the request tag unchanged; a reply whose key has no listener by then is dropped.
 */
public class ScoresContentHandler {

    private static final String TAG = "scores_content_handler";
    /**
     * A system property of this name replaces the default base URL, e.g. to reach a stand-in
     * server. It is read for every call and must end with a slash.
     */
    private static final String BASE_URL_PROPERTY = "garrivio.api.url";
    private static final String DEFAULT_BASE_URL = "https://api.service.example/v1/";
    /**
     * Code passed to the listener when no HTTP reply came back (timeout, no connection), as in
     * ContactsHandler.makeHttpCall.
     */
    private static final int NO_RESPONSE_CODE = 0;

    private static ScoresContentHandler SCORES_CONTENT_HANDLER;

    private final HashMap<String, ContentListener> listeners = new HashMap<>();
    private final RequestQueue requestQueue;

    public interface ContentListener {
        void handleContent(String requestTag, String content, int responseCode);
    }

    public static synchronized ScoresContentHandler getInstance() {
        if (SCORES_CONTENT_HANDLER == null) {
            SCORES_CONTENT_HANDLER = new ScoresContentHandler();
        }
        return SCORES_CONTENT_HANDLER;
    }

    private ScoresContentHandler() {
        // POST replies are never cached, so the queue needs no cache directory and no Context.
        // Its default delivery posts every reply to the main looper.
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new TimeoutHurlStack()));
        requestQueue.start();
    }

    /**
     * One listener per key: registering under a key already in use replaces the earlier listener.
     */
    public void addResponseListener(ContentListener listener, String listenerKey) {
        synchronized (listeners) {
            listeners.put(listenerKey, listener);
        }
    }

    public void removeResponseListener(String listenerKey) {
        synchronized (listeners) {
            listeners.remove(listenerKey);
        }
    }

    /**
     * Sends params as form fields.
     */
    public void requestCall(String callName, HashMap<String, String> params, String listenerKey, String requestTag) {
        requestCall(callName, params, listenerKey, requestTag, null);
    }

    /**
     * Sends jsonBody as an application/json body. params are sent as form fields only when
     * jsonBody is null (the JSON callers pass null params).
     */
    public void requestCall(String callName, HashMap<String, String> params, String listenerKey, String requestTag, String jsonBody) {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + callName.toLowerCase(Locale.US) + "/";
        CommonUtil.log(TAG, "request " + callName + " : " + url);

        ContentRequest request = new ContentRequest(url, params, jsonBody, listenerKey, requestTag);
        // No retry: these calls buy, consume and convert, so a POST must not be sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.CONNECTION_READ_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Runs on the main thread. The listener is looked up now, not when the request was made.
     */
    private void deliver(String listenerKey, String requestTag, String content, int responseCode) {
        ContentListener listener;
        synchronized (listeners) {
            listener = listeners.get(listenerKey);
        }
        if (listener != null) {
            listener.handleContent(requestTag, content, responseCode);
        } else {
            CommonUtil.log(TAG, "no listener for " + listenerKey + ", reply dropped");
        }
    }

    private static String getContent(NetworkResponse response) {
        try {
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }

    private class ContentRequest extends Request<NetworkResponse> {

        private final HashMap<String, String> params;
        private final String jsonBody;
        private final String listenerKey;
        private final String requestTag;

        ContentRequest(String url, HashMap<String, String> params, String jsonBody, String listenerKey, String requestTag) {
            super(Method.POST, url, null);
            this.params = params;
            this.jsonBody = jsonBody;
            this.listenerKey = listenerKey;
            this.requestTag = requestTag;
        }

        /**
         * A form field cannot carry null (LOGIN sends a null username for a new user), so keys
         * with a null value are left out.
         */
        @Override
        protected Map<String, String> getParams() {
            HashMap<String, String> formParams = new HashMap<>();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        formParams.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            return formParams;
        }

        @Override
        public String getBodyContentType() {
            if (jsonBody != null) {
                return "application/json; charset=utf-8";
            }
            return super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            if (jsonBody != null) {
                try {
                    return jsonBody.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return jsonBody.getBytes();
                }
            }
            return super.getBody();
        }

        @Override
        protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
            return Response.success(response, null);
        }

        @Override
        protected void deliverResponse(NetworkResponse response) {
            deliver(listenerKey, requestTag, getContent(response), response.statusCode);
        }

        /**
         * Errors reach the listener too: with the server's status and body when there is one,
         * else with Constants.ERRORRESPONSE.
         */
        @Override
        public void deliverError(VolleyError error) {
            NetworkResponse response = error.networkResponse;
            int responseCode = response != null ? response.statusCode : NO_RESPONSE_CODE;
            String content = Constants.ERRORRESPONSE;
            if (response != null && response.data != null && response.data.length > 0) {
                content = getContent(response);
            }
            CommonUtil.log(TAG, "error " + responseCode + " for " + getUrl() + " : " + error);
            deliver(listenerKey, requestTag, content, responseCode);
        }
    }

    /**
     * Volley gives a connection one timeout for both connecting and reading. The request's
     * timeout is the read timeout (CONNECTION_READ_TIME_OUT); the connect timeout is set back to
     * CONNECTION_TIME_OUT just before the body opens the connection.
     */
    private static class TimeoutHurlStack extends HurlStack {
        @Override
        protected OutputStream createOutputStream(Request<?> request, HttpURLConnection connection, int length) throws IOException {
            connection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            return super.createOutputStream(request, connection, length);
        }
    }
}
