/*
 * Binds a JSONArray of earner records to RecyclerView rows. Each row reads "name",
 * "lifetime_reward" and "photo" from the object at its position. Glide loads the photo with a
 * user-icon placeholder, or clears the image when the URL is empty. A JSON error on any key resets
 * the row to blank text and the default icon.
 */
package co.garrivio.game.controller;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.garrivio.R;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentTopEarnersAdapter extends RecyclerView.Adapter<RecentTopEarnersAdapter.CustomViewHolder>  {

    private Context context;
    /**
     * Held by reference and read live: getItemCount and onBindViewHolder both use this array, so
     * it must not be null.
     */
    private JSONArray dataArray;

    public RecentTopEarnersAdapter(Context context, JSONArray jsonElements)
    {
        this.context = context;
        dataArray = jsonElements;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater =LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.recent_top_earners,null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;

    }
    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {

        JSONObject jsonObject = null;
        try {
            jsonObject = dataArray.getJSONObject(position);

            holder.userName.setText(jsonObject.getString("name"));
            holder.userEarning.setText(jsonObject.getString("lifetime_reward"));

            String imageUrl = jsonObject.getString("photo");

            // Both branches touch Glide because holders are recycled. Without clear(), a pending
            // load for an earlier row could still land in this ImageView.
            if (!TextUtils.isEmpty(imageUrl)) {

                Glide.with(context).load(Uri.parse(imageUrl)).dontAnimate().placeholder(R.drawable.ic_user).into(holder.userImage);
            } else {
                Glide.with(context).clear(holder.userImage);
                holder.userImage.setImageResource(R.drawable.ic_user);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            holder.userName.setText("");
            holder.userEarning.setText("");
            Glide.with(context).clear(holder.userImage);
            holder.userImage.setImageResource(R.drawable.ic_user);
        }
    }


    @Override
    public int getItemCount() {
        // The row count is the current length of the array, so an empty array shows no rows.
        return dataArray.length();
    }

    /**
     * Caches the three view lookups once per inflated row so binding does not repeat findViewById.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private ImageView userImage;
        private TextView userName,userEarning;

        public CustomViewHolder(View itemView) {
            super(itemView);

            userImage = itemView.findViewById(R.id.user_img);
            userName = itemView.findViewById(R.id.user_name);
            userEarning = itemView.findViewById(R.id.user_earning);
        }
    }
}
