package co.garrivio.messages.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.game.controller.UserProfileActivity;
import co.garrivio.game.model.GameSound;
import co.garrivio.messages.controller.model.Message;
import co.garrivio.mqtt.GroupMessaging;
import co.garrivio.mqtt.PersonalMessaging;
import co.garrivio.util.ActivityActionHandler;
import co.garrivio.util.ActivityActionListener;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.Constants;

import java.util.ArrayList;

/**
 * One conversation: the messages stored for the chat, a box to send a text, and the new messages
 * from the user shown, which arrive while the screen is visible.
 */
public class ChatScreenActivity extends CustomAppCompatActivity {

    private static final String INTENT_KEY_IS_GROUP = "is_group";
    private static final String INTENT_KEY_CHAT_ID = "chat_id";
    private static final String INTENT_KEY_IMAGE = "image";

    private boolean isGroup;
    private String jid;
    private int chatId;
    private ArrayAdapter<String> messageAdapter;
    private EditText messageText;

    /**
     * chatId is the row of the chat in contactChatTable. isOthers and availableStatus are not
     * needed by this screen. Callers pass the application context, hence NEW_TASK.
     */
    public static Intent createChatScreenIntent(Context context, boolean isGroup, String jid, String displayName, int chatId,
                                                byte[] image, boolean isOthers, int availableStatus) {
        Intent intent = new Intent(context, ChatScreenActivity.class);
        intent.putExtra(INTENT_KEY_IS_GROUP, isGroup);
        intent.putExtra(Constants.INTENT_KEY_ID, jid);
        intent.putExtra(Constants.INTENT_KEY_PLAYER_NAME, displayName);
        intent.putExtra(INTENT_KEY_CHAT_ID, chatId);
        intent.putExtra(INTENT_KEY_IMAGE, image);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Opens the profile of the user behind a 1:1 chat. Groups have no profile screen.
     */
    public static void viewProfile(Activity activity, boolean isGroup, int chatId, byte[] image, String name, String jid,
                                   int availableStatus) {
        if (!isGroup) {
            UserProfileActivity.startActivity(activity, jid);
        }
    }

    /**
     * Media messages store a file checksum as their text, so they are named by mime instead.
     */
    public static String getDisplayText(String mimeType, String textData) {
        if ("i".equals(mimeType)) {
            return "Photo";
        } else if ("v".equals(mimeType)) {
            return "Video";
        } else if ("a".equals(mimeType)) {
            return "Audio";
        } else if ("s".equals(mimeType)) {
            return "Sticker";
        }
        return textData;
    }

    /**
     * Messages arrive on the chat thread. Only those from the user shown are added; the row goes
     * in on the UI thread.
     */
    private ActivityActionListener activityActionListener = new ActivityActionListener() {
        @Override
        public void handleAction(int action) {
        }

        @Override
        public void handleAction(int action, Object data) {
            if (action == ActivityActionHandler.ACTION_NEW_MESSAGE) {
                final Message message = (Message) data;
                if (jid.equals(message.getUserID())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageAdapter.add(getDisplayText(message.getMimeType(), message.getTextData()));
                        }
                    });
                }
            }
        }

        @Override
        public void handleMediaContent(int action, String uri, Object cacheEntry, Object userData) {
        }

        @Override
        public void handleMediaContent(int action, String msgId, Object cacheEntry, String contentUUID, Object userData) {
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_button) {
                onBackPressed();
            } else if (v.getId() == R.id.send_button) {
                sendTextMessage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_screen);

        Intent intent = getIntent();
        isGroup = intent.getBooleanExtra(INTENT_KEY_IS_GROUP, false);
        jid = intent.getStringExtra(Constants.INTENT_KEY_ID);
        chatId = intent.getIntExtra(INTENT_KEY_CHAT_ID, SportsUnityDBHelper.DEFAULT_ENTRY_ID);
        initToolbar(intent.getStringExtra(Constants.INTENT_KEY_PLAYER_NAME), intent.getByteArrayExtra(INTENT_KEY_IMAGE));

        messageAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.message_list)).setAdapter(messageAdapter);
        messageText = (EditText) findViewById(R.id.message_text);
        findViewById(R.id.send_button).setOnClickListener(onClickListener);
    }

    /**
     * Messages that came while the screen was hidden were counted as unread and are only in the
     * database, so the list is reloaded and the count cleared on every return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GameSound.getInstance().setShouldPause(true);

        SportsUnityDBHelper sportsUnityDBHelper = SportsUnityDBHelper.getInstance(getApplicationContext());
        messageAdapter.clear();
        for (Message message : sportsUnityDBHelper.getMessages(chatId)) {
            messageAdapter.add(getDisplayText(message.getMimeType(), message.getTextData()));
        }
        sportsUnityDBHelper.clearUnreadCount(chatId, jid);

        ActivityActionHandler.getInstance().addActionListener("chat_screen_key", jid, activityActionListener);
    }

    /**
     * Removed on pause rather than stop: a chat screen opened over this one registers in its
     * onResume, which comes before this screen's onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ActivityActionHandler.getInstance().removeActionListener("chat_screen_key");
    }

    @Override
    public void onBackPressed() {
        GameSound.getInstance().setShouldPause(false);
        super.onBackPressed();
    }

    private void initToolbar(String name, byte[] image) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ImageView buttonBack = (ImageView) toolbar.findViewById(R.id.back_button);
        buttonBack.setBackgroundResource(CommonUtil.getDrawable("blue", true));
        buttonBack.setOnClickListener(onClickListener);

        ((TextView) toolbar.findViewById(R.id.name)).setText(name);
        if (image != null) {
            ((ImageView) toolbar.findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        }
    }

    /**
     * The messaging classes publish the text and store it against the chat.
     */
    private void sendTextMessage() {
        String text = messageText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        Message message;
        if (isGroup) {
            // Null when publishing or storing failed.
            message = GroupMessaging.getInstance().sendTextMessage(getApplicationContext(), text, chatId, jid);
        } else {
            message = PersonalMessaging.getInstance(getApplicationContext()).sendTextMessage(jid, text, chatId, PersonalMessaging.ChatType.SINGLE);
        }
        if (message != null) {
            messageAdapter.add(message.getTextData());
            messageText.setText("");
        }
    }
}
