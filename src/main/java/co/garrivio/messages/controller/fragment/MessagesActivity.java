/*
 * Shows a messaging screen whose single sticky-header list switches between recent chats and
 * contacts, both loaded from SportsUnityDBHelper into ChatListAdapter and ContactListAdapter.
 * Clicking the switch frame flips the mode read from SwitchHelper.switchState, where this code
 * treats 1 as the chat list and 2 as the contact list, and shows or hides the search box, refresh
 * button and empty views to match. Tapping a chat or a registered contact opens
 * ChatScreenActivity, and long-pressing a chat opens a menu to view the profile, delete or exit,
 * or mute it. While the screen is resumed, an action listener registered under "chat_list_key"
 * reloads whichever list is active, and onStop removes it.
 */
package co.garrivio.messages.controller.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.FontTypeface;
import co.garrivio.common.model.JobScheduler;
import co.garrivio.common.viewhelper.SwitchHelper;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.InviteFriendsMetadataHandler;
import co.garrivio.messages.controller.activity.ChatScreenActivity;
import co.garrivio.messages.controller.model.Chats;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.util.ActivityActionHandler;
import co.garrivio.util.ActivityActionListener;
import co.garrivio.util.AlertDialogUtil;
import co.garrivio.util.CommonUtil;
import co.garrivio.util.NotificationHandler;
import co.garrivio.util.network.FirebaseUtil;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MessagesActivity extends CustomAppCompatActivity {
    private StickyListHeadersListView listView;
    private TextView emptyListText;
    private LinearLayout emptyFriendsView;
    private FrameLayout emptyViewContainer;
    private ImageView refreshFriendListButton;
    private EditText searchFriends_Edittext;
    private LinearLayout inviteLayout;
    private FrameLayout switchFrame;
    private ImageView backButtonImage;
    private ChatFragmentDialogListAdapter chatFragmentDialogListAdapter;
    private ContactListAdapter contactsAdapter;
    private ChatListAdapter chatAdapter;
    /**
     * Recomputed in updateContentForContacts as the size of contactList, counting its trailing
     * blank entry, and passed to the contacts adapter along with the list.
     */
    private int registeredContactCount = 0;
    /**
     * The contacts adapter is constructed over this same instance, which is cleared and refilled
     * in place on each contacts refresh rather than replaced.
     */
    private ArrayList<Contacts> contactList = new ArrayList<Contacts>();
    /**
     * Reassigned on every chat refresh to the list the database helper returns, which is then
     * handed to the chat adapter.
     */
    private ArrayList<Chats> chats = new ArrayList<Chats>();

    /**
     * Receives change notifications from ActivityActionHandler while registered; only the
     * action-only callback does work, and the payload and media callbacks are empty.
     */
    private ActivityActionListener activityActionListener = new ActivityActionListener() {
        @Override
        public void handleAction(final int action, final Object parcelable) {}

        @Override
        public void handleAction(final int action) {
            // The refresh touches the list view and adapters, which Android allows only on the UI
            // thread, so it is posted there whatever thread delivered the action.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (SwitchHelper.switchState == 1)
                        updateContentForChats();
                    else
                        updateContentForContacts();

                }
            });
        }

        @Override
        public void handleMediaContent(int action, String uri, Object cacheEntry, Object userData) {
        }

        @Override
        public void handleMediaContent(int action, String uri, Object cacheEntry, String contentUUID, Object userData) {
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The switch reacts only when SwitchHelper.shouldConsumeSwitchClick is set; otherwise
            // the click matches no other branch and does nothing.
            if (id == R.id.switch_frame && SwitchHelper.shouldConsumeSwitchClick) {
                if (SwitchHelper.switchState == 1) {
                    switchToFriend();
                    // Going from chats to contacts only installs the contacts adapter without
                    // reloading, while going back to chats also reloads the chat list from the
                    // database.
                    MessagesActivity.this.listView.setAdapter(contactsAdapter);
                } else {
                    switchToChat();
                    MessagesActivity.this.listView.setAdapter(chatAdapter);
                    updateContentForChats();
                }
            } else if (id == R.id.invite_layout) {
                CommonUtil.appInvite(MessagesActivity.this);

            } else if (id == R.id.back_button_image) {
                onBackPressed();

            } else if (id == R.id.refresh_button) {
                // Queues a background sync of social contacts; the toast appears immediately and
                // does not wait for the job.
                JobScheduler.getInstance().addJobToGetLatestSocialContacts(MessagesActivity.this);
                Toast.makeText(MessagesActivity.this.getApplicationContext(), "Syncing Friend List", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Returning true consumes the long press in both modes so the normal item click does not also
     * fire, but the chat menu opens only in chat mode.
     */
    private AdapterView.OnItemLongClickListener onListItemLongClick = new
            AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
                    if (SwitchHelper.switchState == 1) {
                        // The position indexes the adapter's current chat list, so it must match
                        // the rows the adapter is showing.
                        Chats chatObject = chatAdapter.getChatArrayList().get(position);
                        showDialogWindow(position, chatObject);
                    }
                    return true;
                }
            };

    @Override
    public void onResume() {
        super.onResume();
        // Sets the game sound's pause flag while this screen is in front; onBackPressed clears it
        // again.
        GameSound.getInstance().setShouldPause(true);

        // Only the chat list is reloaded on resume; in contacts mode the rows shown stay as they
        // were.
        if (SwitchHelper.switchState == 1)
            updateContentForChats();

        // Registered on every resume under a fixed key and removed in onStop, so list updates
        // arrive only between those two callbacks.
        ActivityActionHandler.getInstance().addActionListener("chat_list_key", activityActionListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityActionHandler.getInstance().removeActionListener("chat_list_key");
    }

    public void onBecomingVisible() {
        if (SwitchHelper.switchState == 1)
            updateContentForContacts();
        else {
            updateContentForContacts();
            listView.setAdapter(contactsAdapter);
        }
    }

    private AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
        @SuppressWarnings("rawtypes")
        @Override
        public void onItemClick(final AdapterView parent, View view, int pos, long rowId) {
            // Mode 1 opens the tapped chat, mode 2 opens or invites the tapped contact, and any
            // other state ignores the tap.
            if (SwitchHelper.switchState == 1) {
                moveToNextActivity(pos);
            } else {
                if (SwitchHelper.switchState == 2) {
                    // The position is resolved against the adapter's getUsedContact list rather
                    // than contactList, so it matches what the adapter currently lists.
                    final Contacts contactObject = contactsAdapter.getUsedContact().get(pos);
                    // A registered contact opens a one-to-one chat (the false group flag) after
                    // logging a "contact_su" event; an unregistered one triggers an app invite
                    // instead.
                    if (contactObject.isRegistered()) {
                        logScreensToFireBase("contact_su");
                        String userID = contactObject.getUserID();
                        String name = contactObject.getName();
                        int id = contactObject.getId();
                        byte[] image = contactObject.getImage();
                        Intent intent = ChatScreenActivity.createChatScreenIntent(getApplicationContext(), false, userID, name, id, image, contactObject.isOthers(), contactObject.getAvailableStatus());
                        startActivity(intent);
                    } else {
                        CommonUtil.appInvite(MessagesActivity.this);
                    }
                }
            }
        }
    };

    /**
     * Builds the chat screen intent from the tapped chat row, taking the group flag, id, name and
     * image from the row and the availability status from the contact stored under the same id.
     */
    private void moveToNextActivity(int pos) {
        Chats chatObject = chatAdapter.getChatArrayList().get(pos);
        Contacts contacts = SportsUnityDBHelper.getInstance(getApplicationContext()).getContact(chatObject.id);
        String userID = chatObject.userID;
        String name = chatObject.name;
        int id = chatObject.id;
        byte[] image = chatObject.image;
        Intent intent = ChatScreenActivity.createChatScreenIntent(getApplicationContext(), chatObject.isGroupChat, userID, name, id, image, false, contacts.getAvailableStatus());
        // FLAG_ACTIVITY_NEW_TASK is set only on this path; the contact path starts the chat screen
        // without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Builds a three-entry popup whose positions 0, 1 and 2 map to view contact, delete or exit,
     * and mute.
     */
    private void showDialogWindow(int position, final Chats chatObject) {

        ArrayList<String> alertDialogList = new ArrayList<String>();
        alertDialogList.add("View Contact");
        alertDialogList.add("Delete Chat");
        alertDialogList.add("Mute Conversation");

        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.singlechatpopupdialog, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.popup_list_menu);
        // Kept in a field, and each long press replaces it with a new adapter bound to the pressed
        // chat.
        chatFragmentDialogListAdapter = new ChatFragmentDialogListAdapter(alertDialogList, this, chatObject);
        listView.setAdapter(chatFragmentDialogListAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // builder.show() both creates and displays the dialog; the returned handle lets the item
        // handler dismiss it.
        final AlertDialog alert = builder.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
                switch (pos) {
                    case 0:
                        Contacts contacts = SportsUnityDBHelper.getInstance(getApplicationContext()).getContact(chatObject.id);
                        ChatScreenActivity.viewProfile(MessagesActivity.this, chatObject.isGroupChat, chatObject.id, chatObject.image, chatObject.name, chatObject.userID, contacts.getAvailableStatus());
                        alert.dismiss();
                        break;
                    case 1:
                        // Dismissed before the confirmation dialog opens so the two dialogs are
                        // not stacked.
                        alert.dismiss();
                        showAlertDialogToDeleteChatOrExitGroup(chatObject);
                        break;
                    case 2:
                        // Mute keeps the popup open: the flag is flipped on the shared chat
                        // object, saved through muteConversation, mirrored on the row's switch,
                        // and the chat list reloaded. For example, a chat with mute true becomes
                        // false, false is stored, and the switch shows unchecked.
                        SwitchCompat switchButton = (SwitchCompat) view.findViewById(R.id.mute_switcher);
                        if (chatObject.mute) {
                            chatObject.mute = false;
                        } else {
                            chatObject.mute = true;
                        }
                        SportsUnityDBHelper.getInstance(MessagesActivity.this).muteConversation(chatObject.id, chatObject.mute);
                        switchButton.setChecked(chatObject.mute);
                        updateContentForChats();
                        break;
                    default:
                        break;
                }

            }
        });

    }

    /**
     * Wording and positive label depend on chat type: "DELETE" for a one-to-one chat, "EXIT" for a
     * group. On confirmation a one-to-one chat is deleted, while for a group this listener only
     * reloads the chat list.
     */
    private void showAlertDialogToDeleteChatOrExitGroup(final Chats chatObject) {
        DialogInterface.OnClickListener deleteOrExitListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (!chatObject.isGroupChat)
                    deleteSingleChat(chatObject);
                updateContentForChats();
            }
        };
        String header, yes;
        if (!chatObject.isGroupChat) {
            header = "Are you sure you want to delete chat with " + chatObject.name + " ?";
            yes = "DELETE";
        } else {
            header = "Are you sure you want to exit group " + chatObject.name + " ?";
            yes = "EXIT";
        }

        String no = "CANCEL";
        AlertDialogUtil alertDialogUtil = new AlertDialogUtil(4, header, yes, no, MessagesActivity.this, deleteOrExitListener);
        alertDialogUtil.show();
    }

    /**
     * Removes the chat's messages, then its chat-list entry, then any notifications filed under
     * the chat id as a string, and finally reloads the list.
     */
    private void deleteSingleChat(Chats chatObject) {
        SportsUnityDBHelper.getInstance(MessagesActivity.this).clearChat(MessagesActivity.this, chatObject.id);
        SportsUnityDBHelper.getInstance(MessagesActivity.this).clearChatEntry(chatObject.id, chatObject.isGroupChat);
        NotificationHandler.getInstance(getApplicationContext()).clearNotificationMessages(String.valueOf(chatObject.id));
        updateContentForChats();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages);
        backButtonImage = (ImageView) findViewById(R.id.back_button_image);
        switchFrame = (FrameLayout) findViewById(R.id.switch_frame);
        // Only the switch and back button get listeners here; initContent wires the remaining
        // views.
        switchFrame.setOnClickListener(onClickListener);
        backButtonImage.setOnClickListener(onClickListener);
        initContent();
    }

    @Override
    public void onBackPressed() {
        // Clears the pause flag set in onResume before the normal back handling finishes the
        // screen.
        GameSound.getInstance().setShouldPause(false);
        super.onBackPressed();
    }

    private void initContent() {

        listView = (StickyListHeadersListView) findViewById(R.id.list);
        emptyListText = (TextView) findViewById(R.id.empty);
        emptyFriendsView = (LinearLayout) findViewById(R.id.no_friend);
        emptyViewContainer = (FrameLayout) findViewById(R.id.emptyview_container);
        refreshFriendListButton = (ImageView) findViewById(R.id.refresh_button);
        // The invite layout is looked up inside the empty-view container rather than across the
        // whole layout.
        inviteLayout = (LinearLayout) emptyViewContainer.findViewById(R.id.invite_layout);
        searchFriends_Edittext = (EditText) findViewById(R.id.search_edit_text);

        searchFriends_Edittext.setTypeface(FontTypeface.getInstance(getApplicationContext()).getRobotoCondensedLight());
        searchFriends_Edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-filters the contacts adapter with the full current text; the
                // chat list is never filtered.
                contactsAdapter.getFilter().filter(s.toString());
            }
        });

        listView.setOnItemClickListener(onListItemClick);
        listView.setOnItemLongClickListener(onListItemLongClick);
        // Android shows this container in place of the list whenever the installed adapter has no
        // rows.
        listView.setEmptyView(emptyViewContainer);
        TextView invite = (TextView) emptyFriendsView.findViewById(R.id.invite);
        // The label is built from the units value, so a value of 5 gives "INVITE AND EARN 5 ".
        String units = String.valueOf(InviteFriendsMetadataHandler.getUnits(getApplicationContext()));
        invite.setText("INVITE AND EARN " + units + " ");
        ImageView energyBar = (ImageView) emptyFriendsView.findViewById(R.id.energy_bar);
        energyBar.setImageResource(R.drawable.ic_life);
        emptyFriendsView.setVisibility(View.GONE);
        emptyListText.setVisibility(View.VISIBLE);
        inviteLayout.setOnClickListener(onClickListener);
        refreshFriendListButton.setOnClickListener(onClickListener);
        // The chat adapter starts empty, and the contacts adapter starts over the shared
        // contactList with a count of 0; updateContent fills both just after.
        chatAdapter = new ChatListAdapter(this, 0, new ArrayList<Chats>());
        contactsAdapter = new ContactListAdapter(this, R.layout.list_contact_msgs, contactList, false, registeredContactCount, new ArrayList<Contacts>());
        updateContent();
        // The screen starts on chats, since updateContentForChats installs the chat adapter and
        // switchToChat sets the matching controls.
        switchToChat();
    }

    private void updateContent() {
        updateContentForChats();
        updateContentForContacts();
    }

    /**
     * Installs the chat adapter on every call, so calling this also switches the visible list to
     * chats regardless of the current mode. The adapter is updated only when getChatList returns a
     * non-null list.
     */
    private void updateContentForChats() {
        chats.clear();

        chats = SportsUnityDBHelper.getInstance(getApplicationContext()).getChatList(1);
        listView.setAdapter(chatAdapter);
        if (chats != null)
            chatAdapter.updateList(chats);
    }

    /**
     * Example: 3 contacts from getContactList(true) become 4 entries with the blank one, so
     * registeredContactCount is 4; an empty result gets no blank entry and a count of 0.
     */
    private void updateContentForContacts() {
        contactList.clear();
        contactList.addAll(SportsUnityDBHelper.getInstance(
                getApplicationContext()).getContactList(true));
        // A blank trailing entry is appended after the registered contacts
        if (contactList.size() > 0)
            contactList.add(new Contacts(null, null, null, 0, 0));
        registeredContactCount = contactList.size();
        contactsAdapter.updateContacts(contactList, registeredContactCount);
    }

    /**
     * The switch's left position corresponds to chats; search and refresh are hidden because they
     * act only on contacts.
     */
    private void switchToChat() {
        SwitchHelper.switchToLeft(switchFrame);
        emptyListText.setVisibility(View.VISIBLE);
        emptyFriendsView.setVisibility(View.GONE);
        searchFriends_Edittext.setVisibility(View.GONE);
        refreshFriendListButton.setVisibility(View.GONE);
    }

    /**
     * The switch's right position corresponds to contacts, which shows the search box, refresh
     * button and invite view.
     */
    private void switchToFriend() {
        SwitchHelper.switchToRight(switchFrame);
        emptyListText.setVisibility(View.GONE);
        emptyFriendsView.setVisibility(View.VISIBLE);
        searchFriends_Edittext.setVisibility(View.VISIBLE);
        refreshFriendListButton.setVisibility(View.VISIBLE);
    }

    /**
     * Logs eventId to Firebase Analytics with an empty bundle.
     */
    private void logScreensToFireBase(String eventId) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseUtil.getInstance(this);
        Bundle bundle = new Bundle();
        FirebaseUtil.logEvent(getApplicationContext(), mFirebaseAnalytics, bundle, eventId);    }

}
