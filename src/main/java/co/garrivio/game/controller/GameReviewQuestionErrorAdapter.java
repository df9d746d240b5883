/*
 * Lists error types as checkable rows and collects which ones the player picks for a question
 * report. Each entry of the JSON array is itself an array whose first item is shown as the title
 * and whose second is the value stored when the row is checked. Checks are kept in a map keyed by
 * row position. Binding reads that map to restore check boxes on recycled rows, and a click
 * updates it before turning the caller's submit views on or off. getErrorDataList turns the
 * checked values into the array sent with the report.
 */
package co.garrivio.game.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.garrivio.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class GameReviewQuestionErrorAdapter extends RecyclerView.Adapter<GameReviewQuestionErrorAdapter.CustomViewHolder> {
    private Context context;
    private JSONArray errorList;
    /**
     * Maps position to error value for each checked row; an empty map means nothing is checked.
     */
    public HashMap<Integer, String> dataList = new HashMap<>();
    /**
     * These submit views belong to the activity; this adapter only changes their look and enabled
     * state.
     */
    private LinearLayout submitLayout;
    private TextView submit;

    public GameReviewQuestionErrorAdapter(Context context, JSONArray errorList,TextView submit, LinearLayout submitLayout){
        this.context = context;
        this.errorList = errorList;
        this.submit=submit;
        this.submitLayout= submitLayout;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.review_error_item, null);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, final int position) {
        try {
            // A row that is not a nested array, or lacks a title, keeps its old text; the
            // exception is only logged.
            JSONArray obj = errorList.getJSONArray(position);
            holder.errorTitle.setText(obj.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The tag carries the position for the shared click listener, which reads it back as an
        // int.
        holder.itemView.setTag(position);
        // Restores the check state from the map, so a recycled row does not show another row's
        // check.
        holder.checkBox.setChecked(dataList.containsKey(position));
        holder.itemView.setOnClickListener(itemClick);
    }

    @Override
    public int getItemCount() {
        return errorList.length();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView errorTitle;
        private CheckBox checkBox;

        public CustomViewHolder(View itemView) {
            super(itemView);
            errorTitle = itemView.findViewById(R.id.title);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int position = (int) view.getTag();


            // The cast chain below depends on the item layout; if it differs, the cast throws and
            // the toggle is skipped.
            try {
                // the check box is the second child of the item's inner frame
                FrameLayout inner = (FrameLayout) ((ViewGroup) view).getChildAt(0);
                CheckBox checkBox = (CheckBox)inner.getChildAt(1);
                // Unchecking removes the entry; checking stores item 1 of that row's array, e.g.
                // row 2 holding [title, value] maps 2 to value.
                if(checkBox.isChecked()){
                    checkBox.setChecked(false);
                    dataList.remove(position);
                }
                else{
                    checkBox.setChecked(true);
                    dataList.put(position, errorList.getJSONArray(position).getString(1));
                }

            } catch (Exception e) {
                // After a failed toggle the submit state below is still refreshed from the
                // unchanged map.
                e.printStackTrace();
            }

            // With no checks, submit is greyed and the layout disabled; with one or more, the
            // layout is enabled at full alpha. The submit text stays disabled in both cases, so
            // clicks are taken by the layout.
            if(dataList.size()<1){
                submit.setBackgroundColor(context.getResources().getColor(R.color.violet_dark_5));
                submit.setTextColor(context.getResources().getColor(R.color.disabled_text_color));
                submit.setEnabled(false);
                submit.setClickable(false);
                submitLayout.setEnabled(false);
                submitLayout.setClickable(false);
                submitLayout.setAlpha(0.8f);
            }else{
                submit.setBackground(context.getDrawable(R.drawable.bg_card_refresh));
                submit.setTextColor(context.getResources().getColor(R.color.violet_unselected));
                submit.setEnabled(false);
                submit.setClickable(false);
                submitLayout.setEnabled(true);
                submitLayout.setClickable(true);
                submitLayout.setAlpha(1f);

            }
        }
    };

    /**
     * The order follows HashMap iteration, not the order rows were checked; only values are kept
     * and positions are dropped.
     */
    public JSONArray getErrorDataList(){
        JSONArray array = new JSONArray();

        for(String item : dataList.values()){
            array.put(item);
        }

        return array;
    }
}
