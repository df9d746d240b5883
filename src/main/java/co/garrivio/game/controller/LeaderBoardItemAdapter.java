/*
 * Binds a JSON array of ranking records to a RecyclerView in a mode chosen at construction:
 * leaderboard, top earners or Q rating. For each position, getItemViewType picks a card or a
 * separator, initView builds the matching view for the mode, and setUpData reads the record into
 * the holder through that mode's setter. Cards carry the record's username as a view tag, and the
 * shared click listener reads that tag to open the user's profile. updateData swaps in a new array
 * and redraws every row.
 */
package co.garrivio.game.controller;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.model.GameSound;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoardItemAdapter extends RecyclerView.Adapter<LeaderBoardItemAdapter.CustomViewHolder> {

    /**
     * Rows are read by position. setUpData needs a "username" in each object, and the mode setters
     * need a "rank".
     */
    private JSONArray recordArray;
    private Context context;
    /**
     * Mode flags. Leaderboard is tested first, then top earners. Q rating shares the leaderboard
     * layout, and setUpData treats any row that is in neither of the first two modes as Q rating.
     */
    private boolean isLeaderBoard = false;
    private boolean isTopEarners = false;
    private boolean isQRating = false;

    public LeaderBoardItemAdapter(Context context, JSONArray recordArray, boolean isLeaderBoard, boolean isTopEarners,boolean isQRating) {
        this.context = context;
        this.recordArray = recordArray;
        this.isLeaderBoard = isLeaderBoard;
        this.isTopEarners = isTopEarners;
        this.isQRating = isQRating;
    }



    @Override
    public LeaderBoardItemAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return initView(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(LeaderBoardItemAdapter.CustomViewHolder holder, int position) {
        setUpData(holder, position);
    }

    // Rows with rank -1 are shown as a dotted separator (type 2), all others as cards (type 1)
    @Override
    public int getItemViewType(int position) {
        // Example: a row with rank -1 gives 2. A row with rank 5 gives 1, and so does a row with
        // no rank, because getInt throws and the exception is caught.
        try {
            JSONObject dataObj = recordArray.getJSONObject(position);
            int rank = dataObj.getInt("rank");
            if (rank == -1) return 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return recordArray.length();
    }

    /**
     * The profile image id is used as a tag key on the row view, and its value is the username set
     * by the data setters. A null tag, as left by clearRow, makes the tap do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String userName = (String) view.getTag(R.id.top_earners_profile_image);
            if (userName != null) UserProfileActivity.startActivity(context, userName);
        }
    };

    /**
     * Holds the views of one row. Separator rows (type 2) keep every field null, because their
     * view is a bare ImageView with no children to look up.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView recordImage;
        TextView ranks, playerName, topEarners,runs;
        View highlighter;
        ImageView userImage;

        public CustomViewHolder(View view, int type) {
            super(view);
            if (type == 1) {
                // Leaderboard and Q rating share one card layout, so the same ids are looked up,
                // and runs shows either total runs or the Q rating.
                if (isLeaderBoard || isQRating) {
                    highlighter = view.findViewById(R.id.highlighter);
                    playerName = (TextView) view.findViewById(R.id.player_name);
                    ranks = (TextView) view.findViewById(R.id.rank_no);
                    runs = (TextView) view.findViewById(R.id.runs);
                    userImage = (ImageView) view.findViewById(R.id.top_earners_profile_image);
                } else if (isTopEarners) {
                    highlighter = view.findViewById(R.id.highlighter);
                    ranks = (TextView) view.findViewById(R.id.rank_no);
                    playerName = (TextView) view.findViewById(R.id.player_name);
                    topEarners = (TextView) view.findViewById(R.id.top_earners);
                    recordImage = (ImageView) view.findViewById(R.id.record_image);
                    userImage = (ImageView) view.findViewById(R.id.top_earners_profile_image);
                }
                if (view != null){
                    // Runs once for each card holder created. Separator holders get neither the
                    // sound flag change nor the profile listener.
                    GameSound.getInstance().setShouldPause(false);
                    view.setOnClickListener(clickListener);
                }
            }
        }
    }

    /**
     * Picks the view builder by mode. Both builders make a card for type 1 and a grey dotted
     * separator for any other type.
     */
    private CustomViewHolder initView(ViewGroup viewGroup, int type) {
        View v = null;
        if (isLeaderBoard || isQRating) {
            v = getLeaderBoardView(viewGroup, type);
        } else if (isTopEarners) {
            v = getTopEarnersView(viewGroup, type);
        }
        return new CustomViewHolder(v, type);
    }

    private View getLeaderBoardView(ViewGroup viewGroup, int type) {
        View v;
        if (type == 1) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.game_leaderboard_card, viewGroup, false);
        } else {
            // The separator is the dotted drawable, with the small vertical padding as its top and
            // bottom margins.
            int margin = (int) context.getResources().getDimension(R.dimen.vertical_padding_small);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, margin, 0, margin);
            v = new ImageView(context);
            ((ImageView) v).setImageResource(R.drawable.ic_dots_green);
            ColorMatrix matrix = new ColorMatrix();
            // A saturation of 0 maps every pixel to its grey luminance, so the green dots are
            // drawn grey.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            ((ImageView) v).setColorFilter(filter);
            v.setLayoutParams(params);
        }
        return v;
    }

    private View getTopEarnersView(ViewGroup viewGroup, int type) {
        View v;
        if (type == 1) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.game_top_earners_card, viewGroup, false);
        } else {
            // Builds the same separator as getLeaderBoardView; only the type 1 card layout
            // differs.
            int margin = (int) context.getResources().getDimension(R.dimen.vertical_padding_small);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, margin, 0, margin);
            v = new ImageView(context);
            ((ImageView) v).setImageResource(R.drawable.ic_dots_green);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            ((ImageView) v).setColorFilter(filter);
            v.setLayoutParams(params);
        }
        return v;
    }

    /**
     * Any JSON error here, such as a missing "username", is caught and printed. The holder is then
     * cleared so it shows nothing from an earlier binding.
     */
    private void setUpData(CustomViewHolder holder, int positon) {
        try {
            // When "name" is missing, realName stays empty, so the name cell shows blank instead
            // of throwing.
            JSONObject dataObj = recordArray.getJSONObject(positon);
            String userName = dataObj.getString("username");
            String realName = "";
            if (dataObj.has("name")) {
                realName = dataObj.getString("name");
            }
            // The order of the checks decides the mode. If isLeaderBoard is true, leaderboard
            // fields are read even when another flag is also set. A row is read as Q rating only
            // when both isLeaderBoard and isTopEarners are false.
            if (isLeaderBoard) {
                setLeaerboardData(holder, dataObj, userName, realName);
            } else if (isTopEarners) {
                setTopEarnersData(holder, dataObj, userName, realName);
            }else {
                setQRatingData(holder, dataObj, userName, realName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            clearRow(holder);
        }
    }

    /**
     * Resets every view a card might hold. The null checks are needed because each mode looks up a
     * different subset of views. Glide's clear cancels any pending load, so a late image cannot
     * land on a recycled row.
     */
    private void clearRow(CustomViewHolder holder) {
        holder.itemView.setTag(R.id.top_earners_profile_image, null);
        if (holder.playerName != null) holder.playerName.setText("");
        if (holder.ranks != null) holder.ranks.setText("");
        if (holder.runs != null) holder.runs.setText("");
        if (holder.topEarners != null) holder.topEarners.setText("");
        if (holder.userImage != null) {
            Glide.with(context).clear(holder.userImage);
            holder.userImage.setImageResource(R.drawable.ic_user);
        }
    }

    private void setLeaerboardData(CustomViewHolder holder, JSONObject dataObj, String userName, String realName) throws JSONException {
        // Separator rows with rank -1 get no data. Otherwise photo, runs and username are all
        // required, and a missing one throws to setUpData, which clears the row.
        int rank = dataObj.getInt("rank");
        if (rank != -1) {
            String profileImage = dataObj.getString("user_photo");
            String username = dataObj.getString("username");
            String totalRuns = dataObj.getString("total_runs_scored");
            holder.runs.setText(totalRuns);
            holder.playerName.setText(realName);
            holder.ranks.setText(String.valueOf(rank));
            // The signed-in player's row is highlighted. The comparison ignores case, so profile
            // id "player7" matches row username "PLAYER7" and gets the green bar on a lighter
            // background. All other rows use the dark colour for both.
            if (GamePlayHandler.getInstance().getOwnGameProfile(context).getId().equalsIgnoreCase(username)) {
                holder.highlighter.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.violet_unselected));
            } else {
                holder.highlighter.setBackgroundColor(context.getResources().getColor(R.color.violet_dark_7));
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.violet_dark_7));
            }
            // The tag is set only after every field has been read. A row that fails never reaches
            // this line, and clearRow sets its tag to null instead.
            holder.itemView.setTag(R.id.top_earners_profile_image, userName);
            // While the image loads, the placeholder shows the user icon. dontAnimate turns off
            // Glide's transition, so the image appears directly.
            Glide.with(context)
                    .load(profileImage)
                    .dontAnimate()
                    .placeholder(R.drawable.ic_user)
                    .into(holder.userImage);
        }
    }

    private void setQRatingData(CustomViewHolder holder, JSONObject dataObj, String userName, String realName) throws JSONException {
        // Follows the same steps as setLeaerboardData, except that the photo comes from "photo"
        // and the runs cell shows the "q_rating" value as text.
        int rank = dataObj.getInt("rank");
        if (rank != -1) {
            String profileImage = dataObj.getString("photo");
            String username = dataObj.getString("username");
            String math_runs = dataObj.getString("q_rating");
            holder.runs.setText(math_runs);
            holder.playerName.setText(realName);
            holder.ranks.setText(String.valueOf(rank));
            if (GamePlayHandler.getInstance().getOwnGameProfile(context).getId().equalsIgnoreCase(username)) {
                holder.highlighter.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.violet_unselected));
            } else {
                holder.highlighter.setBackgroundColor(context.getResources().getColor(R.color.violet_dark_7));
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.violet_dark_7));
            }
            holder.itemView.setTag(R.id.top_earners_profile_image, userName);
            Glide.with(context)
                    .load(profileImage)
                    .dontAnimate()
                    .placeholder(R.drawable.ic_user)
                    .into(holder.userImage);
        }
    }

    /**
     * "user_photo" is optional here. If it is missing or empty, Glide is not called, and the image
     * view shows the default user icon.
     */
    private void setTopEarnersData(CustomViewHolder holder, JSONObject dataObj, String userName, String realName) throws JSONException {
        if (dataObj.getInt("rank") != -1) {
            int rank = dataObj.getInt("rank");
            String totalEarned = dataObj.getString("total_earned");
            String profileUrl = null;
            if (dataObj.has("user_photo")) {
                profileUrl = dataObj.getString("user_photo");
            }
            String username = dataObj.getString("username");
            holder.ranks.setText(String.valueOf(rank));
            // The amount is shown exactly as received, after the rupee sign, with no number
            // formatting. For example, "1500.5" is shown as the rupee sign followed by 1500.5.
            holder.topEarners.setText("\u20b9" + totalEarned);
            holder.playerName.setText(realName);
            // A missing key leaves profileUrl null. TextUtils.isEmpty treats null and an empty
            // string alike, so both take the default-icon branch.
            if (!TextUtils.isEmpty(profileUrl)) {
                Glide.with(context)
                        .load(profileUrl)
                        .dontAnimate()
                        .placeholder(R.drawable.ic_user)
                        .into(holder.userImage);
            } else {
                Glide.with(context).clear(holder.userImage);
                holder.userImage.setImageResource(R.drawable.ic_user);
            }
            if (GamePlayHandler.getInstance().getOwnGameProfile(context).getId().equalsIgnoreCase(username)) {
                holder.highlighter.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.violet_unselected));
            } else {
                holder.highlighter.setBackgroundColor(context.getResources().getColor(R.color.violet_dark_7));
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.violet_dark_7));
            }
            holder.itemView.setTag(R.id.top_earners_profile_image, userName);
        }
    }



    /**
     * Only the array reference is replaced. notifyDataSetChanged then rebinds every row, which
     * runs getItemViewType again for each position.
     */
    public void updateData(JSONArray tempData) {
        this.recordArray = tempData;
        notifyDataSetChanged();
    }

}
