/*
 * Binds a list of friend-lobby JSON objects to rows showing the owner's arena and its time, and
 * enters a lobby when its row is tapped. onBindViewHolder stores each row's position in its tag,
 * and the shared click listener reads that tag back to pick the JSON object. On a tap it reports
 * an enter-tournament event, saves the quiz type to TinyDB and switches the zone. If the lobby is
 * at most a day old and no unlimited pass is active, it records the lobby in GameDBHelper and
 * starts FriendLobbyActivity. With an unlimited pass it shows a not-allowed dialog instead, kept
 * in the dialog field so the dialog's button can cancel it.
 */
package co.garrivio.game.controller;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.FreedomPassGamePlayHandler;
import co.garrivio.game.model.GameSound;
import co.garrivio.game.model.TournamentHandler;
import co.garrivio.game.model.TournamentMetadata;
import co.garrivio.game.model.ZoneChanger;
import co.garrivio.game.view.GameDialogUtil;
import co.garrivio.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActiveLobbyAdapter extends RecyclerView.Adapter<ActiveLobbyAdapter.CustomViewHolder> {

    private Context context;
    /**
     * Holds the last not-allowed dialog shown; that dialog's own button listener reads it to
     * cancel it.
     */
    private Dialog dialog;
    private ArrayList<JSONObject> lobbyArray;

    public ActiveLobbyAdapter(Context context, ArrayList<JSONObject> lobbyArray) {
        this.context = context;
        this.lobbyArray = lobbyArray;
    }

    /**
     * A single listener serves every row and finds its row by the position tag set in
     * onBindViewHolder.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                int position = (int) view.getTag();

                JSONObject lobbyObject = lobbyArray.get(position);

                // A missing key, a bad tag or a parse failure anywhere in this handler lands in
                // the catch below, which only prints the trace, so the tap then has no further
                // effect.
                TournamentMetadata metaData = TournamentHandler.getTournamentDetail(context, lobbyObject.getString("g_metadata"));

                //Submit event
                TournamentHandler.eventEnterTournament(context, "friends", metaData.getType(), metaData.getGameType(), null);

                String quizType = lobbyObject.getString("g_quiz_type");
                TinyDB.getInstance(context).putString("key_selected_quiz_type", quizType);

                // Any quiz type other than quiz_type_cricket selects the GK zone.
                if (quizType.equals("quiz_type_cricket"))
                    ZoneChanger.getInstance().setCricketZone();
                else
                    ZoneChanger.getInstance().setGKZone();

                String roomName = lobbyObject.getString("g_room_name");
                // The start time is the digits after the last underscore of the room name, in
                // seconds; "room_abc_120" gives 120, which the check below compares as 120000 ms.
                // A name with no underscore is parsed whole, and non-digit text throws
                // NumberFormatException.
                long tournamentStartTime = Long.parseLong(roomName.substring(roomName.lastIndexOf("_") + 1));

                // only lobbies created within the last 24 hours can be entered
                if (tournamentStartTime * 1000 > System.currentTimeMillis() - 24 * 60 * 60 * 1000) {

                    // Lobbies older than a day fall through without any message. Entry is only
                    // allowed when the unlimited card status is off.
                    if (!FreedomPassGamePlayHandler.getUnlimitedCardStatus(context)) {

                        String ownerName = lobbyObject.getString("g_owner");
                        String tournamentName = metaData.getType();

                        // The lobby is stored with its owner, quiz type and parsed start time
                        // before the lobby screen opens.
                        GameDBHelper.getInstance(context).addActiveGameLobby(roomName, tournamentName, quizType, ownerName, tournamentStartTime);

                        GameSound.getInstance().setShouldPause(false);
                        FriendLobbyActivity.startLobbyActivity(context, lobbyObject.getString("g_room_name"), false, false);
                    } else {
                        dialog = GameDialogUtil.showFriendMatchNotAllowedForUnlimitedPass(context, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null)
                                    dialog.cancel();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    @Override
    public CustomViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_group_item,
                parent, false);

        return new CustomViewHolder(view);

    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        JSONObject lobbyObject = lobbyArray.get(position);
        try {

            String ownerName = lobbyObject.getString("g_owner");
            holder.ownerName.setText(ownerName + "'s arena");

            // The value of g_end_time is formatted and shown as the creation time.
            long creationTime = lobbyObject.getLong("g_end_time");
            String creationTimeString = CommonUtil.getLobbyCreationTime(creationTime);
            holder.time.setText("Created at " + creationTimeString);

            // The tag carries the bind-time position that itemClickListener reads back.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(itemClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lobbyArray.size();
    }

    /**
     * Caches the row's views, which are looked up once per inflated row.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView ownerName, time;
        LinearLayout viewArena;

        public CustomViewHolder(View itemView) {
            super(itemView);

            ownerName = (TextView) itemView.findViewById(R.id.owner_name);
            time = (TextView) itemView.findViewById(R.id.date_time);
            viewArena = (LinearLayout) itemView.findViewById(R.id.view_arena);
        }
    }
}
