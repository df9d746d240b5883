/*
 * Renders the challenge result as rows of grouped players. Each entry of winnerList and playerList
 * is itself a JSONArray holding one row, so getItemCount counts rows, not players. Rows before
 * winnerList.length() inflate the winner layout with two slots, and later rows use the other
 * layout with three slots. Binding hides every slot in the row, then shows one slot per player
 * with photo, name, two-digit rank and score. Each shown slot is tagged with the username so a
 * click opens UserProfileActivity.
 */
package co.garrivio.game.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.garrivio.R;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineDetailAdapter extends RecyclerView.Adapter<OfflineDetailAdapter.CustomViewHolder> {
    private JSONArray winnerList, playerList;
    private Context context;

    public OfflineDetailAdapter(Context context, JSONArray winnerList, JSONArray playerList) {
        this.context = context;
        this.winnerList = winnerList;
        this.playerList = playerList;
    }

    @Override
    @NonNull
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // View type 1 marks winner rows, as decided by getItemViewType.
        if (viewType == 1)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_detail_winner_layout, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_detail_looser_layout, parent, false);
        return new CustomViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        try {
            // Positions below the winner row count index winnerList; the rest index playerList
            // after subtracting that count.
            if (position < winnerList.length()) {
                JSONArray winner = winnerList.getJSONArray(position);
                ImageView player_img = null;
                TextView player_rank = null, player_name = null, player_score = null;
                // Holders are recycled, so hiding the slots first keeps a shorter row from showing
                // players or click targets left by an earlier binding.
                clearSlots(holder.layout1, holder.layout2);
                for (int index = 0; index < winner.length(); index++) {
                    JSONObject playerObj = winner.getJSONObject(index);

                    if (index == 0) {
                        player_img = (ImageView) holder.layout1.findViewById(R.id.img_1);
                        player_rank = (TextView) holder.layout1.findViewById(R.id.rank_1);
                        player_name = (TextView) holder.layout1.findViewById(R.id.name_1);
                        player_score = (TextView) holder.layout1.findViewById(R.id.point_1);
                        holder.layout1.setVisibility(View.VISIBLE);
                        // The username tag is what clickListener reads to open the profile.
                        holder.layout1.setTag(playerObj.getString("username"));
                        holder.layout1.setOnClickListener(clickListener);
                    } else if (index == 1) {
                        player_img = (ImageView) holder.layout2.findViewById(R.id.img_2);
                        player_rank = (TextView) holder.layout2.findViewById(R.id.rank_2);
                        player_name = (TextView) holder.layout2.findViewById(R.id.name_2);
                        player_score = (TextView) holder.layout2.findViewById(R.id.point_2);
                        holder.layout2.setVisibility(View.VISIBLE);
                        holder.layout2.setTag(playerObj.getString("username"));
                        holder.layout2.setOnClickListener(clickListener);
                    }
                    String player_photo = playerObj.getString("photo");
                    String player_name_str = playerObj.getString("name");
                    int player_rank_str = playerObj.getInt("rank");
                    int player_score_str = playerObj.getInt("score");
                    // The placeholder shows while the photo loads and when it cannot be loaded.
                    // dontAnimate avoids a fade as rows are recycled.
                    Glide.with(context).load(player_photo).dontAnimate().placeholder(R.drawable.ic_user).into(player_img);
                    player_name.setText(player_name_str);
                    // The rank is zero-padded to two digits, so 3 shows as "03".
                    player_rank.setText(String.format("%02d", player_rank_str));
                    player_score.setText(player_score_str + " PTS");
                }
            } else {
                // For example, with 2 winner rows, position 3 maps to player row 1.
                int playerPosition = position - winnerList.length();
                JSONArray player = playerList.getJSONArray(playerPosition);
                TextView player_rank = null, player_name = null, player_score = null;
                ImageView player_img = null;
                // Player rows have a third slot, which winner rows never touch.
                clearSlots(holder.layout1, holder.layout2, holder.layout3);
                for (int index = 0; index < player.length(); index++) {
                    JSONObject playerObj = player.getJSONObject(index);

                    if (index == 0) {
                        player_img = (ImageView) holder.layout1.findViewById(R.id.img_1);
                        player_rank = (TextView) holder.layout1.findViewById(R.id.rank_1);
                        player_name = (TextView) holder.layout1.findViewById(R.id.name_1);
                        player_score = (TextView) holder.layout1.findViewById(R.id.point_1);
                        holder.layout1.setVisibility(View.VISIBLE);
                        holder.layout1.setTag(playerObj.getString("username"));
                        holder.layout1.setOnClickListener(clickListener);
                    } else if (index == 1) {
                        player_img = (ImageView) holder.layout2.findViewById(R.id.img_2);
                        player_rank = (TextView) holder.layout2.findViewById(R.id.rank_2);
                        player_name = (TextView) holder.layout2.findViewById(R.id.name_2);
                        player_score = (TextView) holder.layout2.findViewById(R.id.point_2);
                        holder.layout2.setVisibility(View.VISIBLE);
                        holder.layout2.setTag(playerObj.getString("username"));
                        holder.layout2.setOnClickListener(clickListener);
                    } else if (index == 2) {
                        player_img = (ImageView) holder.layout3.findViewById(R.id.img_3);
                        player_rank = (TextView) holder.layout3.findViewById(R.id.rank_3);
                        player_name = (TextView) holder.layout3.findViewById(R.id.name_3);
                        player_score = (TextView) holder.layout3.findViewById(R.id.point_3);
                        holder.layout3.setVisibility(View.VISIBLE);
                        holder.layout3.setTag(playerObj.getString("username"));
                        holder.layout3.setOnClickListener(clickListener);
                    }
                    String player_photo = playerObj.getString("photo");
                    String player_name_str = playerObj.getString("name");
                    int player_rank_str = playerObj.getInt("rank");
                    int player_score_str = playerObj.getInt("score");
                    Glide.with(context).load(player_photo).dontAnimate().placeholder(R.drawable.ic_user).into(player_img);
                    player_name.setText(player_name_str);
                    player_rank.setText(String.format("%02d", player_rank_str));
                    player_score.setText(player_score_str + " PTS");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // One item per row, winner rows first.
        return winnerList.length() + playerList.length();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        return position < winnerList.length() ? 1 : 2;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout1, layout2, layout3;

        public CustomViewHolder(View itemView, int viewType) {
            super(itemView);
            layout1 = (LinearLayout) itemView.findViewById(R.id.layout_1);
            layout2 = (LinearLayout) itemView.findViewById(R.id.layout_2);
            // layout3 stays null for winner rows, whose layout has only two slots.
            if (viewType == 2)
                layout3 = (LinearLayout) itemView.findViewById(R.id.layout_3);
        }
    }

    /**
     * Hides the slots and drops what an earlier binding left on them.
     */
    private void clearSlots(LinearLayout... slots) {
        for (LinearLayout slot : slots) {
            slot.setVisibility(View.INVISIBLE);
            slot.setTag(null);
            slot.setOnClickListener(null);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set during binding holds the username of the slot's player.
            String userName = (String) v.getTag();
            UserProfileActivity.startActivity(context, userName);
        }
    };
}
