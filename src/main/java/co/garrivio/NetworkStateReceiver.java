/*
 * Checks internet availability once per broadcast and starts ChatService only for the
 * connectivity-change action, when online and UserUtil reports a registered user. It then reports
 * that same flag to GlobalEventHandler for every broadcast.
 */
package co.garrivio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.garrivio.common.model.UserUtil;
import co.garrivio.mqtt.ChatService;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.GlobalEventHandler;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean hasInternet = CommonUtil.isInternetConnectionAvailable(context);

        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") && hasInternet && UserUtil.isUserRegistered()) {
            ChatService.startService(context);
        }

        GlobalEventHandler.getInstance().internetStateChanged(hasInternet);
    }
}
