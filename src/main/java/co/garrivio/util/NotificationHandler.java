package co.garrivio.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import co.garrivio.R;
import co.garrivio.common.model.UserUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Keeps the chat messages not yet seen, grouped by chat id (as text), and shows them in one chat
 * notification. A chat's messages stay until clearNotificationMessages removes them.
 */
public class NotificationHandler {

    /**
     * The other notifications of the app use id 1, so the chat notification does not replace them.
     */
    private static final int CHAT_NOTIFICATION_ID = 2;

    private static NotificationHandler NOTIFICATION_HANDLER;

    private final Context context;
    private final LinkedHashMap<String, ArrayList<PendingMessage>> pendingMessages = new LinkedHashMap<>();

    private static class PendingMessage {
        final String displayName;
        final String message;
        final String mimeType;
        final byte[] thumbnail;

        PendingMessage(String displayName, String message, String mimeType, byte[] thumbnail) {
            this.displayName = displayName;
            this.message = message;
            this.mimeType = mimeType;
            this.thumbnail = thumbnail;
        }
    }

    public static synchronized NotificationHandler getInstance(Context context) {
        if (NOTIFICATION_HANDLER == null) {
            NOTIFICATION_HANDLER = new NotificationHandler(context.getApplicationContext());
        }
        return NOTIFICATION_HANDLER;
    }

    private NotificationHandler(Context context) {
        this.context = context;
    }

    /**
     * mimeType is the message's mime ("t" text, "i" image, "v" video, "a" audio, "s"); only text
     * is shown as it is. messageType (the sender's availability) does not change the notification.
     */
    public synchronized void addNotificationMessage(int chatId, String displayName, String message, String mimeType,
                                                    byte[] thumbnail, int messageType) {
        String key = String.valueOf(chatId);
        ArrayList<PendingMessage> messages = pendingMessages.get(key);
        if (messages == null) {
            messages = new ArrayList<>();
            pendingMessages.put(key, messages);
        }
        messages.add(new PendingMessage(displayName, message, mimeType, thumbnail));
    }

    /**
     * The number of distinct chats with messages waiting.
     */
    public synchronized int getNotificationChatCount() {
        return pendingMessages.size();
    }

    /**
     * Posts or updates the chat notification, one line per waiting message. With previews off the
     * lines say only who wrote. pendingIntent may be null, and then a tap only dismisses it.
     */
    public synchronized void showNotification(Context context, PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (pendingMessages.isEmpty()) {
            notificationManager.cancel(CHAT_NOTIFICATION_ID);
            return;
        }

        String channelId = this.context.getString(R.string.default_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Garrivio Notes",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        PendingMessage lastMessage = null;
        int messageCount = 0;
        for (ArrayList<PendingMessage> messages : pendingMessages.values()) {
            for (PendingMessage pendingMessage : messages) {
                inboxStyle.addLine(getLine(pendingMessage));
                lastMessage = pendingMessage;
                messageCount++;
            }
        }

        String title;
        if (pendingMessages.size() == 1) {
            title = lastMessage.displayName;
        } else {
            title = messageCount + " messages from " + pendingMessages.size() + " chats";
        }
        inboxStyle.setBigContentTitle(title);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, channelId);
        builder.setSmallIcon(R.drawable.ic_logo_white)
                .setColor(this.context.getResources().getColor(R.color.app_theme_blue))
                .setContentTitle(title)
                .setContentText(getLine(lastMessage))
                .setStyle(inboxStyle)
                .setNumber(messageCount)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        if (pendingMessages.size() == 1 && lastMessage.thumbnail != null) {
            builder.setLargeIcon(BitmapFactory.decodeByteArray(lastMessage.thumbnail, 0, lastMessage.thumbnail.length));
        }
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        builder.setDefaults(CommonUtil.getDefaults(this.context, 0, builder));

        notificationManager.notify(CHAT_NOTIFICATION_ID, builder.build());
    }

    /**
     * Forgets the chat's waiting messages; the notification is removed once no chat has any.
     */
    public synchronized void clearNotificationMessages(String chatId) {
        pendingMessages.remove(chatId);
        if (pendingMessages.isEmpty()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(CHAT_NOTIFICATION_ID);
        }
    }

    private String getLine(PendingMessage pendingMessage) {
        if (!UserUtil.isNotificationPreviews()) {
            return pendingMessage.displayName + ": New message";
        }
        return pendingMessage.displayName + ": " + getMessageText(pendingMessage);
    }

    private static String getMessageText(PendingMessage pendingMessage) {
        if ("i".equals(pendingMessage.mimeType)) {
            return "Photo";
        } else if ("v".equals(pendingMessage.mimeType)) {
            return "Video";
        } else if ("a".equals(pendingMessage.mimeType)) {
            return "Audio";
        }
        return pendingMessage.message;
    }
}
