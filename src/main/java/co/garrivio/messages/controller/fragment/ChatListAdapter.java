/*
 * Binds each Chats entry of one shared list to a row view, and gives every row the same header id
 * so the sticky list shows a single "CHATS" header. This adapter and ArrayAdapter read the same
 * list object, so updateList changes the rows by clearing and refilling that list and then
 * notifying. The last-message line goes through ChatScreenActivity.getDisplayText, so media
 * messages show a type name instead of their stored text.
 */
package co.garrivio.messages.controller.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.messages.controller.activity.ChatScreenActivity;
import co.garrivio.messages.controller.model.Chats;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Chat list rows: image, name, last message, unread count and a mark for muted chats, under one
 * sticky header. The resource argument is not used; rows have their own layout.
 */
public class ChatListAdapter extends ArrayAdapter<Chats> implements StickyListHeadersAdapter {

    private final ArrayList<Chats> chatArrayList;

    public ChatListAdapter(Context context, int resource, ArrayList<Chats> chats) {
        super(context, resource, chats);
        // ArrayAdapter keeps this same list, so updateList refills it in place.
        chatArrayList = chats;
    }

    /**
     * The list the rows are drawn from; a row position indexes it.
     */
    public ArrayList<Chats> getChatArrayList() {
        return chatArrayList;
    }

    /**
     * The argument must be a different list from the one held: clear runs first, so passing the
     * held list itself would leave it empty.
     */
    public void updateList(ArrayList<Chats> chats) {
        chatArrayList.clear();
        chatArrayList.addAll(chats);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the values of the chat it last showed, so every field below is set
        // on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_chat_msgs, parent, false);
        }
        Chats chat = chatArrayList.get(position);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        // A chat without an image gets the placeholder; without this branch a recycled row would
        // keep the previous chat's picture.
        if (chat.image != null) {
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(chat.image, 0, chat.image.length));
        } else {
            imageView.setImageResource(R.drawable.ic_user);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(chat.name);
        ((TextView) convertView.findViewById(R.id.last_message)).setText(ChatScreenActivity.getDisplayText(chat.lastMessageMimeType, chat.lastMessageText));

        TextView unreadCount = (TextView) convertView.findViewById(R.id.unread_count);
        // A count of zero or less hides the badge, while a count of 3 shows "3".
        if (chat.unreadCount > 0) {
            unreadCount.setText(String.valueOf(chat.unreadCount));
            unreadCount.setVisibility(View.VISIBLE);
        } else {
            unreadCount.setVisibility(View.GONE);
        }
        convertView.findViewById(R.id.muted).setVisibility(chat.mute ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_header_msgs, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.header_text)).setText("CHATS");
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Every position returns header id 0, so all rows fall under one header view.
        return 0;
    }
}
