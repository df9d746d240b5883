/*
 * Supplies ticker rows to a RecyclerView. Each data entry is a JSON string with "text", "winnings"
 * and "photo" fields, bound to a name label, an amount label and an image loaded with Glide. The
 * item count is twice the data size and positions wrap with a modulo, so every entry appears twice
 * in a row of items. setData swaps the list and redraws.
 */
package co.garrivio.common.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.garrivio.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ScrollAdapter extends RecyclerView.Adapter<ScrollAdapter.CustomViewHolder> {

    private ArrayList<String> data;
    private Context context;
    /**
     * The caller's list is kept as is, not copied.
     */
    public ScrollAdapter(Context context, ArrayList<String> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    @NonNull
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ticker_item, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ScrollAdapter.CustomViewHolder customViewHolder, int position) {
        JSONObject obj;
        try {
            // Items repeat so the ticker can scroll past the end of the data
            obj = new JSONObject(data.get(position % data.size()));
            customViewHolder.textName.setText(obj.getString("text"));
            // The amount is the winnings string with a currency symbol in front.
            customViewHolder.money.setText("\u20B9" + obj.getString("winnings"));
            RequestBuilder<Drawable> requestBuilder =
                    Glide.with(context)
                            .load(obj.getString("photo"))
                            .dontAnimate();
            // Shows ic_user until the photo loads, with no fade-in.
            requestBuilder.placeholder(R.drawable.ic_user).into(customViewHolder.im);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows.
        return data == null ? 0 : (data.size()) * 2;
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView textName;
        public ImageView im;
        public TextView money;

        public CustomViewHolder(View view) {
            super(view);
            this.textName = (TextView) view.findViewById(R.id.name);
            this.im = (ImageView) view.findViewById(R.id.im);
            this.money = (TextView) view.findViewById(R.id.rupee);
        }
    }
}
