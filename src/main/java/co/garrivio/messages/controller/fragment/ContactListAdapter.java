package co.garrivio.messages.controller.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.messages.controller.model.Contacts;

import java.util.ArrayList;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Friend list rows under one sticky header, searchable by name. The list ends with a blank
 * contact, shown as the "Invite" row. registeredContactCount counts the rows of that list, the
 * blank one included; the flag and the selected contacts belong to a selection mode that
 * MessagesActivity never turns on, so none of the three is kept.
 */
public class ContactListAdapter extends BaseAdapter implements StickyListHeadersAdapter, Filterable {

    private final Context context;
    private final int resource;
    private ArrayList<Contacts> contacts;
    private ArrayList<Contacts> usedContacts;

    public ContactListAdapter(Context context, int resource, ArrayList<Contacts> contacts, boolean flag,
                              int registeredContactCount, ArrayList<Contacts> selected) {
        this.context = context;
        this.resource = resource;
        updateContacts(contacts, registeredContactCount);
    }

    /**
     * The rows shown, search applied; a row position indexes it.
     */
    public ArrayList<Contacts> getUsedContact() {
        return usedContacts;
    }

    /**
     * Copies the list: the caller refills its own list in place, and the filter reads this copy
     * off the main thread.
     */
    public void updateContacts(ArrayList<Contacts> contacts, int registeredContactCount) {
        this.contacts = new ArrayList<>(contacts);
        usedContacts = this.contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return usedContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return usedContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);
        }
        Contacts contact = usedContacts.get(position);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView invite = (TextView) convertView.findViewById(R.id.invite);
        if (contact.isRegistered()) {
            if (contact.getImage() != null) {
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(contact.getImage(), 0, contact.getImage().length));
            } else {
                imageView.setImageResource(R.drawable.ic_user);
            }
            imageView.setVisibility(View.VISIBLE);
            name.setText(contact.getName());
            invite.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.GONE);
            name.setText("");
            invite.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_header_msgs, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.header_text)).setText("FRIENDS");
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    /**
     * Keeps the contacts whose name contains the typed text, ignoring case, and always the Invite
     * row. Empty text shows every row.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Contacts> all = contacts;
                ArrayList<Contacts> matching;
                if (constraint == null || constraint.length() == 0) {
                    matching = all;
                } else {
                    String searchKey = constraint.toString().toLowerCase(Locale.getDefault());
                    matching = new ArrayList<>();
                    for (Contacts contact : all) {
                        if (!contact.isRegistered() || (contact.getName() != null
                                && contact.getName().toLowerCase(Locale.getDefault()).contains(searchKey))) {
                            matching.add(contact);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matching;
                results.count = matching.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                usedContacts = (ArrayList<Contacts>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
