/*
 * Turns referral push messages, given as JSON, into system notifications and credits referral
 * rewards. handleSystemNotificationMessage reads the integer message_type and maps each of the two
 * known types to a fixed notification id. It then hands off to displayNotificationToUser, which
 * builds the notification from the nested message object and attaches an intent that opens
 * HomeActivity with the raw message. For the joined type it also adds bonus energy bars before
 * posting. The singleton keeps no per-message state, and any JSON error ends with a printed stack
 * trace and no notification.
 */
package co.garrivio.mqtt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import co.garrivio.R;
import co.garrivio.game.controller.HomeActivity;
import co.garrivio.game.model.VirtualCurrencyHandler;
import co.garrivio.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemNotificationHandler {

    public static final String PARAM_MESSAGE_TYPE = "message_type";

    /**
     * Values of message_type that produce a notification; any other value falls through the switch
     * and is ignored.
     */
    public static final int MESSAGE_TYPE_REFERRER_JOINED = 201;
    public static final int MESSAGE_TYPE_REFERRER_COMPLETE = 202;
    
    /**
     * Each id is both the notify() id and the PendingIntent request code, so a newer message of
     * the same type replaces the notification already on screen.
     */
    private static final int USER_JOINED_NOTI_ID = 1;
    private static final int REF_COMPLETE_NOTI_ID = 2;

    /**
     * Lazily created on first getInstance call; the handler holds no fields of its own.
     */
    private static SystemNotificationHandler SYSTEM_NOTIFICATION_HANDLER;


    public static SystemNotificationHandler getInstance() {
        if (SYSTEM_NOTIFICATION_HANDLER == null)
            SYSTEM_NOTIFICATION_HANDLER = new SystemNotificationHandler();
        return SYSTEM_NOTIFICATION_HANDLER;
    }

    public void handleSystemNotificationMessage(Context ctx, JSONObject message) {
        int messageType;
        try {
            messageType = message.getInt(PARAM_MESSAGE_TYPE);
            switch (messageType) {

                case MESSAGE_TYPE_REFERRER_JOINED:
                    displayNotificationToUser(ctx,message,USER_JOINED_NOTI_ID);
                    break;

                case MESSAGE_TYPE_REFERRER_COMPLETE:
                    displayNotificationToUser(ctx,message,REF_COMPLETE_NOTI_ID);
                    break;
            }
        } catch (JSONException e) {
            // Reached when message_type, the nested "message" object or one of its fields is
            // missing or has the wrong type; the message is dropped without notifying.
            e.printStackTrace();
        }
    }

    private void displayNotificationToUser(Context ctx,JSONObject message,int notificationId) throws JSONException {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);

        int defaults = CommonUtil.getDefaults(ctx, 0 , mBuilder);

        // The nested object carries the title "tt", the body "bt" and type-specific numbers; a
        // missing key throws JSONException before anything is posted.
        JSONObject notificationData = message.getJSONObject("message");

        Bitmap largeIcon = BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.ic_logo_grey);


        mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setLargeIcon(largeIcon)
                .setContentTitle(notificationData.getString("tt"))
                .setContentText(notificationData.getString("bt"))
                .setDefaults(defaults)
                .setColor(ctx.getResources().getColor(R.color.app_theme_blue))
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);

        Intent intent = new Intent(ctx, HomeActivity.class);
        // HomeActivity gets the whole raw message as a string, plus the EVENT tag, when the
        // notification is tapped.
        intent.putExtra("messageObject", message.toString());
        intent.putExtra("EVENT", "referral");

        PendingIntent pendingIntent = getPendingIntentForHomeFragment(ctx, intent, notificationId);
        mBuilder.setContentIntent(pendingIntent);

        // The currency update runs before notify, so a missing "potion" throws with neither the
        // credit nor the notification applied. It reads, adds and writes back: with 5 stored bars
        // and potion 3, 8 is stored.
        if(notificationId==USER_JOINED_NOTI_ID){
            int respectiveCurrency = VirtualCurrencyHandler.getRespectiveCurrency(ctx, "energy_bars");
            int bonusEnergyBars = notificationData.getInt("potion");
            respectiveCurrency = respectiveCurrency + bonusEnergyBars;
            VirtualCurrencyHandler.updateRespectiveCurrency(ctx, respectiveCurrency, "energy_bars");
        }
        else if(notificationId==REF_COMPLETE_NOTI_ID){
            int count = notificationData.getInt("count");
            int cash = notificationData.getInt("cash");

        }

        // Build the notification and issues it with notification manager.
        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, mBuilder.build());

    }

    /**
     * Each notification id uses its own request code with FLAG_UPDATE_CURRENT. A newer message
     * therefore replaces only the extras behind an earlier notification of the same type.
     */
    private PendingIntent getPendingIntentForHomeFragment(Context ctx, Intent intent, int notificationId) {
        return PendingIntent.getActivities(ctx, notificationId,
                new Intent[] {intent}, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
