package co.garrivio.messages.controller.fragment;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.messages.controller.model.Chats;

import java.util.ArrayList;

/**
 * The long-press menu of a chat: one text row per item. The mute row also shows the chat's mute
 * state in a switch, which MessagesActivity flips when the row is tapped.
 */
public class ChatFragmentDialogListAdapter extends BaseAdapter {

    /**
     * Position of "Mute Conversation" in the items MessagesActivity passes.
     */
    private static final int MUTE_POSITION = 2;

    private final ArrayList<String> items;
    private final Activity activity;
    private final Chats chat;

    public ChatFragmentDialogListAdapter(ArrayList<String> items, Activity activity, Chats chat) {
        this.items = items;
        this.activity = activity;
        this.chat = chat;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_chat_dialog_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_text)).setText(items.get(position));

        SwitchCompat muteSwitcher = (SwitchCompat) convertView.findViewById(R.id.mute_switcher);
        if (position == MUTE_POSITION) {
            muteSwitcher.setChecked(chat.mute);
            muteSwitcher.setVisibility(View.VISIBLE);
        } else {
            muteSwitcher.setVisibility(View.GONE);
        }
        return convertView;
    }
}
