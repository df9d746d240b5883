/*
 * Shows the player's contacts, as returned by SportsUnityDBHelper.getContactList(true), in a
 * RecyclerView that the toolbar search filters as the user types. When there are no contacts, the
 * list is hidden and an invite panel labelled with InviteFriendsMetadataHandler's units is shown
 * instead. Every click goes through one listener and is routed by view id. Row buttons read their
 * Contacts from the view tag: play opens GearUpActivity's game-invite intent, and chat opens
 * ChatScreenActivity.
 */
package co.garrivio.game.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.R;
import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.game.model.InviteFriendsMetadataHandler;
import co.garrivio.game.view.FriendsListingViewHelper;
import co.garrivio.messages.controller.activity.ChatScreenActivity;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.util.CommonUtil;

import java.util.ArrayList;

public class GameFriendsListing extends CustomAppCompatActivity {

    /**
     * Stays null until prepareContactData runs in onCreate, then holds a copy of the database
     * list.
     */
    private ArrayList<Contacts> contactList = null;

    /**
     * Given both to the adapter and to the toolbar and invite views, so handleClickEvent sees all
     * of their clicks.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handleClickEvent(view);
        }
    };

    public static void startActivityToPlay(Activity activityFrom) {
        Intent intent = new Intent(activityFrom, GameFriendsListing.class);
        activityFrom.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_friends_listing);

        // Must run before initViewPage_ToPlayWithFriend, which reads contactList.size() and would
        // fail on null.
        prepareContactData();
        initToolbar();
        initViewPage_ToPlayWithFriend();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Wires the search field to the adapter's filter. While the list was empty at creation, no
     * adapter was ever set, so onQueryTextChange returns true and does nothing.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (((RecyclerView) findViewById(R.id.recycler_view)).getAdapter() == null) {
                    return true;
                }
                // Empty text is passed as "", the same filter call used when the adapter is first
                // set up.
                if (TextUtils.isEmpty(newText)) {
                    ((FriendsListingViewHelper.FriendsRecyclerAdapter)
                            ((RecyclerView) findViewById(R.id.recycler_view)).getAdapter()).filter("");
                } else {
                    ((FriendsListingViewHelper.FriendsRecyclerAdapter)
                            ((RecyclerView) findViewById(R.id.recycler_view)).getAdapter()).filter(newText);
                }
                return true;
            }
        });
        return true;
    }

    private void handleClickEvent(View view) {
        if (view.getId() == R.id.back) {
            clickEvent_Back();
        } else if (view.getId() == R.id.chat) {
            // The chat, play and selection views are expected to carry their row's Contacts as the
            // view tag.
            Contacts contact = (Contacts) view.getTag();
            clickEvent_Chat(contact);
        } else if (view.getId() == R.id.play) {
            Contacts contact = (Contacts) view.getTag();
            clickEvent_Play(contact);
        } else if (view.getId() == R.id.selection) {
            Contacts contact = (Contacts) view.getTag();
            clickEvent_Selection(contact);
        } else if (view.getId() == R.id.invite_layout) {
            CommonUtil.appInvite(GameFriendsListing.this);
        }

    }

    private void clickEvent_Selection(Contacts contact) {

    }

    private void clickEvent_Back() {
        onBackPressed();
    }

    /**
     * Unregistered contacts are ignored. Registered ones open the chat screen with the contact's
     * id, name, image and availability.
     */
    private void clickEvent_Chat(Contacts contact) {
        if (contact.isRegistered()) {
            String userJID = contact.getUserID();
            String name = contact.getName();
            int userId = contact.getId();
            byte[] image = contact.getImage();
            startActivity(ChatScreenActivity.createChatScreenIntent(
                    getBaseContext(), false, userJID, name, userId,
                    image, contact.isOthers(), contact.getAvailableStatus()));
        }
    }

    private void clickEvent_Play(Contacts contact) {

        // Opens GearUpActivity with null as its second argument, plus the contact's name and user
        // id.
        startActivity(GearUpActivity.getIntentFor_RequestGameInvite(GameFriendsListing.this, null, contact.getName(), contact.getUserID()));
    }

    private void clickEvent_Invite(Contacts contact) {
        CommonUtil.appInvite(GameFriendsListing.this);
    }

    private void initViewPage_ToPlayWithFriend() {
        //prepare contact list
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // With at least one contact, the adapter is built and filtered with "" before it is
        // attached.
        if (this.contactList.size() > 0) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            FriendsListingViewHelper.FriendsRecyclerAdapter adapter =
                    new FriendsListingViewHelper.FriendsRecyclerAdapter(this, this.contactList, false, onClickListener);
            adapter.filter("");
            recyclerView.setAdapter(adapter);
        } else {
            //should display no friends screen
            recyclerView.setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.no_friend)).setVisibility(View.VISIBLE);
            // The label combines "INVITE AND EARN " with the unit count, and the panel's click
            // reaches the invite_layout branch of handleClickEvent.
            LinearLayout invite_container = (LinearLayout) findViewById(R.id.invite_layout);
            ((TextView) invite_container.findViewById(R.id.invite)).setText("INVITE AND EARN "
                    + InviteFriendsMetadataHandler.getUnits(getApplicationContext()) + " ");
            invite_container.setOnClickListener(onClickListener);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.findViewById(R.id.back).setOnClickListener(onClickListener);
    }

    /**
     * Copies the database result into a new list, so later changes to contactList do not touch the
     * returned list.
     */
    private void prepareContactData() {
        final ArrayList<Contacts> contacts = SportsUnityDBHelper.
                getInstance(GameFriendsListing.this).getContactList(true);
        this.contactList = new ArrayList<>();
        this.contactList.addAll(contacts);
    }


}
