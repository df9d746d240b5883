/*
 * Provides the RecyclerView adapter for the friends list. The adapter keeps the full contact list
 * apart from the list it actually displays, and filter() rebuilds the displayed list. A row's type
 * comes from its contact: a null user id means the invite row, anything else a contact row.
 * Contact rows put their contact in the tag of each clickable child, so one shared click listener
 * can find which contact was tapped. In selection mode the adapter also tracks the chosen user
 * ids.
 */
package co.garrivio.game.view;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.game.model.InviteFriendsMetadataHandler;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class FriendsListingViewHelper {

    public static final int VIEW_TYPE_CONTACT = 0;
    public static final int VIEW_TYPE_INVITE = 1;

    /**
     * Only contact rows look up and wire their child views. For invite rows those fields stay
     * null, and the row is handled through view alone.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        public View view = null;
        public View friendLayout = null;
        public View chatView = null;
        public View playView = null;
        public ImageView selectionView = null;
        public View inviteLayout = null;

        public ViewHolder(View itemView, View.OnClickListener onClickListener, int viewType) {
            super(itemView);
            this.view = itemView;
            if (viewType == VIEW_TYPE_CONTACT) {
                setup(onClickListener);
            }
        }

        /**
         * Gives all four clickable children the same listener; the bind step supplies the tags
         * that tell the listener which contact a click belongs to.
         */
        private void setup(View.OnClickListener onClickListener) {
            friendLayout = view.findViewById(R.id.friend_layout);
            chatView = view.findViewById(R.id.chat);
            playView = view.findViewById(R.id.play);
            selectionView = (ImageView) view.findViewById(R.id.selection);
            inviteLayout = view.findViewById(R.id.invite_layout);

            chatView.setOnClickListener(onClickListener);
            playView.setOnClickListener(onClickListener);
            selectionView.setOnClickListener(onClickListener);
            inviteLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * Displays nothing until filter is first called, because the displayed list starts empty. The
     * source list is held as passed in, and changes to it show only after the next filter call.
     */
    public static class FriendsRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {
        private ArrayList<Contacts> contactList = null;
        private ArrayList<Contacts> contactListAttachedToAdapter = null;
        private boolean selectionLayout = false;
        /**
         * Stores user ids, not Contacts, so a selection survives filtering and rebinding.
         */
        private HashSet<String> selectedContacts = new HashSet<>();
        private View.OnClickListener onClickListener = null;
        private Activity activity;

        /**
         * selectionLayout is fixed for the adapter's lifetime. It decides whether registered
         * contacts show chat and play buttons or a select toggle.
         */
        public FriendsRecyclerAdapter(Activity activity, ArrayList<Contacts> contactList, boolean selectionLayout, View.OnClickListener onClickListener) {
            this.contactList = contactList;
            this.contactListAttachedToAdapter = new ArrayList<>();
            this.selectionLayout = selectionLayout;
            this.onClickListener = onClickListener;
            this.activity = activity;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case VIEW_TYPE_CONTACT:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_friends_list_item, parent, false);
                    break;
                case VIEW_TYPE_INVITE:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_and_earn, parent, false);
                    break;
            }
            ViewHolder viewHolder = new ViewHolder(view, onClickListener, viewType);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (getItemViewType(position) == VIEW_TYPE_CONTACT) {
                Contacts currentItem = contactListAttachedToAdapter.get(position);
                ((TextView) holder.itemView.findViewById(R.id.name)).setText(CommonUtil.capitalize(currentItem.getName()));
                ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.image);
                // Decodes the image bytes on every bind; a null image falls back to the default
                // user icon.
                if (currentItem.getImage() != null) {
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(currentItem.getImage(), 0, currentItem.getImage().length));
                } else {
                    imageView.setImageResource(R.drawable.ic_user);
                }
                // Holders are recycled, so the friend-row listener is cleared first. Without this,
                // an unregistered contact could keep the click handler of a registered contact
                // shown earlier in the same holder. Both branches below also set every visibility.
                holder.friendLayout.setOnClickListener(null);
                if (currentItem.isRegistered()) {
                    // Registered contacts always show "--" as their level.
                    String level = "--";
                    ((TextView) holder.itemView.findViewById(R.id.level)).setText(level);
                    // In selection mode the icon reflects the current selection set: ic_selected
                    // when the id is in it, otherwise ic_add.
                    if (selectionLayout) {
                        holder.chatView.setVisibility(View.GONE);
                        holder.playView.setVisibility(View.GONE);
                        holder.selectionView.setVisibility(View.VISIBLE);
                        if (isContactSelected(currentItem.getUserID())) {
                            holder.selectionView.setImageResource(R.drawable.ic_selected);
                        } else {
                            holder.selectionView.setImageResource(R.drawable.ic_add);
                        }
                    } else {
                        holder.chatView.setVisibility(View.VISIBLE);
                        holder.playView.setVisibility(View.VISIBLE);
                        holder.selectionView.setVisibility(View.GONE);
                    }
                    holder.friendLayout.setOnClickListener(onClickListener);
                    holder.inviteLayout.setVisibility(View.GONE);
                } else {
                    ((TextView) holder.itemView.findViewById(R.id.level)).setText("");
                    holder.chatView.setVisibility(View.GONE);
                    holder.playView.setVisibility(View.GONE);
                    holder.selectionView.setVisibility(View.GONE);
                    holder.inviteLayout.setVisibility(View.VISIBLE);
                }
                // Sets the tags on every child in both branches, so the shared listener can read
                // the contact back with getTag().
                holder.friendLayout.setTag(currentItem);
                holder.chatView.setTag(currentItem);
                holder.playView.setTag(currentItem);
                holder.selectionView.setTag(currentItem);
                holder.inviteLayout.setTag(currentItem);
            } else {
                ((TextView) holder.view.findViewById(R.id.earn_text)).setText("EARN " + InviteFriendsMetadataHandler.getUnits(activity));
                ((ImageView) holder.view.findViewById(R.id.earn_img)).setImageResource(R.drawable.ic_life);
                // The invite row opens the app invite flow directly instead of using the shared
                // listener. Its earn text shows the units from InviteFriendsMetadataHandler.
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.appInvite(activity);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            if (contactListAttachedToAdapter != null) {
                return contactListAttachedToAdapter.size();
            } else {
                return 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The invite placeholder added by filter has a null user id, and that null is what
            // marks it as the invite row here.
            if (contactListAttachedToAdapter.get(position).getUserID() == null) {
                return VIEW_TYPE_INVITE;
            } else {
                return VIEW_TYPE_CONTACT;
            }
        }

        /**
         * An empty query shows every contact plus one trailing invite row, but only if there is at
         * least one contact. A non-empty query keeps contacts whose lowercased name contains the
         * lowercased query, so both "ann" and "Ann" match "Joanne". Filtered
         * results get no invite row.
         */
        public void filter(String string) {
            if (string == null || string.length() == 0) {
                contactListAttachedToAdapter.clear();
                contactListAttachedToAdapter.addAll(contactList);
                if (contactList.size() > 0) {
                    contactListAttachedToAdapter.add(new Contacts(null, null, null, 0, 0, 0));
                }
            } else {
                contactListAttachedToAdapter.clear();
                for (Contacts contact : contactList) {
                    if (contact.getName().toLowerCase().contains(string.toLowerCase())) {
                        contactListAttachedToAdapter.add(contact);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Selection changes do not notify the adapter, so the icons update only after rows are
         * rebound.
         */
        public boolean isContactSelected(String userID) {
            return selectedContacts.contains(userID);
        }

        /**
         * Ignores an id that is already selected.
         */
        public void addContactInSelectionSet(String userID) {
            if (!selectedContacts.contains(userID)) {
                selectedContacts.add(userID);
            }
        }

        public void removeContactFromSelectionSet(String userID) {
            selectedContacts.remove(userID);
        }

        /**
         * Returns the adapter's own set, so changes made by the caller alter the selection
         * directly.
         */
        public HashSet<String> getSelectedContacts() {
            return selectedContacts;
        }
    }
}
