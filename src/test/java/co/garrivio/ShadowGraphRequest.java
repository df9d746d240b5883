package co.garrivio;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for the Facebook SDK: its Graph requests (the profile after a Facebook login,
 * the SDK's own settings) go to the game server's stand-in on this machine instead of Facebook's
 * Graph host, keeping their path and query; the SDK writes the request and reads the reply itself.
 */
@Implements(className = "com.facebook.GraphRequest", isInAndroidSdk = false)
public class ShadowGraphRequest {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        URL standIn = new URL(System.getProperty("garrivio.api.url"));
        return (HttpURLConnection) new URL(standIn.getProtocol(), standIn.getHost(), standIn.getPort(), url.getFile())
                .openConnection();
    }
}
