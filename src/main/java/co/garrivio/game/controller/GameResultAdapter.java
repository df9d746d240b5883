/*
 * Binds a list of player result records, one JSON object per row, into leaderboard cards in a
 * RecyclerView. The constructor keeps the row list and asks the shared GamePlayHandler's game
 * logic for its winner list. Each bind reads one object by position and tags the crown view when
 * the row's "ud" id is in that list. It then fills the name, the points, a left-state overlay and
 * an avatar loaded through Glide. Card views are looked up once per holder, and the holder hides
 * the attack-related views so they stay out of the results card.
 */
package co.garrivio.game.controller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.game.model.GamePlayHandler;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONObject;

public class GameResultAdapter extends RecyclerView.Adapter<GameResultAdapter.MyViewHolder> {
    private Context context;
    /**
     * Row data in display order; getItemCount reports its size, so a change to this list needs the
     * usual RecyclerView notify call before the view reflects it.
     */
    private ArrayList<JSONObject> dataArray;
    private ArrayList<String> winnerList;

    public GameResultAdapter(Context context, ArrayList<JSONObject> dataArray) {

        this.context = context;
        this.dataArray = dataArray;
        // Fetched once here; each bind checks ids against this list with contains, which compares
        // strings by equality.
        winnerList = GamePlayHandler.getInstance().getGamePlayLogic().getWinnerList();

    }

    @Override
    public GameResultAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.leaderboard_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        try {
            JSONObject object = dataArray.get(position);

            String userId = object.getString("ud");

            // A match sets the crown's tag to "winner"; no other tag value is written by this
            // adapter.
            if(winnerList.contains(userId)){
                holder.winnerCrown.setTag("winner");
            }

            holder.playerName.setText(object.getString("un"));
            // Points arrive as a string and get a suffix, e.g. "120" becomes "120 PTS".
            holder.playerPoints.setText(object.getString("ct")+" PTS");

            // getBoolean throws when "is_left" is missing, which lands in the catch below. Both
            // branches set both views, so a recycled card never keeps the previous row's state;
            // INVISIBLE keeps the glow's space while GONE removes the overlay from layout.
            if(object.getBoolean("is_left")){

                holder.glowImage.setVisibility(View.INVISIBLE);
                holder.leftLayout.setVisibility(View.VISIBLE);
            }else{
                holder.glowImage.setVisibility(View.VISIBLE);
                holder.leftLayout.setVisibility(View.GONE);
            }

            // Glide loads the "ui" string into the avatar; dontAnimate skips the fade, so a
            // recycled card swaps images at once.
            Glide.with(context).load(object.getString("ui")).dontAnimate().into(holder.playerImage);

        }catch (Exception e){
            // A missing key or type mismatch stops binding at that field, so the card keeps
            // whatever the earlier steps already set.
            Log.e("GameResultAdapter", "Could not bind row " + position, e);
        }

    }

    @Override
    public int getItemCount() {
        return dataArray.size();
    }

    /**
     * Holds the card's child views so binding does not search the view tree each time; the casts
     * assume leaderboard_card uses these view types for these ids.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout rootLayout;
        private ImageView playerImage;
        public TextView playerName;
        private TextView playerPoints;
        public ImageView winnerCrown;
        public LinearLayout winningAmount;
        private TextView attack;
        private LinearLayout underAttackLayout;
        private ImageView attackerImage;
        private TextView postAttackPoints;
        private ImageView glowImage;
        public FrameLayout leftLayout;




        public MyViewHolder(View view) {
            super(view);

            rootLayout = (FrameLayout) view.findViewById(R.id.root);
            playerImage = (ImageView) view.findViewById(R.id.player_image);
            playerName = (TextView) view.findViewById(R.id.player_name);
            playerPoints = (TextView) view.findViewById(R.id.player_points);
            winnerCrown = (ImageView) view.findViewById(R.id.winner_crown);
            winningAmount = (LinearLayout) view.findViewById(R.id.winning_amount);
            attack = (TextView) view.findViewById(R.id.attack_text);
            underAttackLayout = (LinearLayout) view.findViewById(R.id.under_attack_layout);
            attackerImage = (ImageView) view.findViewById(R.id.attacker_image);
            postAttackPoints = (TextView) view.findViewById(R.id.post_attack_points);
            glowImage = (ImageView) view.findViewById(R.id.glow_img);
            leftLayout = (FrameLayout) view.findViewById(R.id.left_layout);

            // These attack views are hidden once per holder and never shown by this adapter, so
            // they stay hidden on every reuse.
            attack.setVisibility(View.GONE);
            underAttackLayout.setVisibility(View.GONE);
            attackerImage.setVisibility(View.GONE);
            postAttackPoints.setVisibility(View.GONE);



        }
    }
}
