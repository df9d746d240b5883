/*
 * Binds each challenge object of a JSONArray to a list row that shows whose challenge it is, the
 * rank or score, the creation time and the time left. Tapping a row opens OfflineDetailActivity
 * with that whole object. The adapter holds the array by reference and uses its length as the item
 * count. One shared click listener finds the tapped object through the position stored in each
 * row's tag.
 */
package co.garrivio.game.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.model.TinyDB;
import co.garrivio.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineChallengeAdapter extends RecyclerView.Adapter<OfflineChallengeAdapter.CustomViewHolder> {

    private JSONArray lobbyArray;
    private Context context;
    private String myJid;

    public OfflineChallengeAdapter(Context context, JSONArray lobbyArray) {
        this.context = context;
        this.lobbyArray = lobbyArray;
        // Compared with each match_id prefix to mark the user's own challenges.
        myJid = TinyDB.getInstance(context).getString("userjid");
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offline_challenge_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        try {
            JSONObject jsonObject = lobbyArray.getJSONObject(position);
            String lobbyId = jsonObject.getString("match_id");
            String creatorName = jsonObject.getString("creator_name");
            // Only the text before the first space is kept, so a two-word name yields its first
            // word plus "'s challenge"; a one-word name is used whole.
            String fanClubName = creatorName;
            if (fanClubName.contains(" ")) {
                int index = fanClubName.indexOf(" ");
                fanClubName = fanClubName.substring(0, index) + "'s challenge";
            } else
                fanClubName = creatorName + "'s challenge";
            // For the user's own challenges, this label replaces the creator-based one whatever
            // the creator name is.
            if (lobbyId.startsWith(myJid))
                fanClubName = "Your Challenge";
            holder.ownerName.setText(fanClubName);

            // created_at is in seconds, and a lobby lasts 24 h from creation. Created 90 minutes
            // ago shows "22 Hr 30 min left". Past expiry, both parts stay at 0.
            long createdTime = jsonObject.getLong("created_at") * 1000;
            long timeLeftInMillis = Math.max(0, createdTime + (24 * 60 * 60 * 1000) - System.currentTimeMillis());

            long minutes = (timeLeftInMillis / (60 * 1000)) % 60;
            long hours = timeLeftInMillis / (60 * 60 * 1000);
            int total_players = jsonObject.getInt("total_players");
            int rank = jsonObject.getInt("rank");
            int score = jsonObject.getInt("score");

            String rankString = "#Current Rank: " + rank + "/" + total_players
                    + "     #Score: " + score;
            // With a single player there is no ranking to show, so only the score appears, for
            // example "#You Scored: 40".
            if (total_players == 1)
                rankString = "#You Scored: " + score;
            holder.rankText.setText(rankString);

            //Display the creation time
            String leftTime = hours + " Hr " + minutes + " min left";
            String timeDisplay = "Created at " + CommonUtil.getLobbyCreationTime(createdTime) + ", " + leftTime;
            holder.time.setText(timeDisplay);

            // The shared itemClickListener reads this position back. It must be set on every bind
            // because rows are recycled.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(itemClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lobbyArray.length();
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                // Reads the position set in onBindViewHolder and sends the row's whole JSON
                // object, as a string, under the "ID" extra.
                int position = (int) view.getTag();
                JSONObject jsonObject = lobbyArray.getJSONObject(position);
                String clubData = jsonObject.toString();
                Intent intent = new Intent(context, OfflineDetailActivity.class);
                intent.putExtra("ID", clubData);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView ownerName, time, rankText;
        ImageView viewArena;

        public CustomViewHolder(View itemView) {
            super(itemView);
            ownerName = (TextView) itemView.findViewById(R.id.owner_name);
            time = (TextView) itemView.findViewById(R.id.date_time);
            rankText = (TextView) itemView.findViewById(R.id.rank);
            viewArena = (ImageView) itemView.findViewById(R.id.view_arena);
        }
    }
}
