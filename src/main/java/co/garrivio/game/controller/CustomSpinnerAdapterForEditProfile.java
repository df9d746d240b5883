/*
 * Supplies a spinner with one TextView per string in a list, each drawn in the light condensed
 * Roboto typeface with black text. The closed spinner shows the selected string between a left
 * icon and a right drop-down arrow. Each row of the open drop-down is plain text with larger
 * padding and text.
 */
package co.garrivio.game.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.common.model.FontTypeface;

import java.util.ArrayList;

public class CustomSpinnerAdapterForEditProfile extends BaseAdapter implements SpinnerAdapter {
    /**
     * Holds the caller's list itself, not a copy, so later changes to that list change what
     * getCount and both view methods return.
     */
    private ArrayList<String> items;
    private final Context activity;

    public CustomSpinnerAdapterForEditProfile(Context context, ArrayList<String> items) {
        this.items = items;
        this.activity = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the strings.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Builds a fresh TextView on every call and ignores convertView, so no styling from an
        // earlier row carries over.
        TextView txt = new TextView(activity);
        txt.setTypeface(FontTypeface.getInstance(activity).getRobotoCondensedLight());
        txt.setPadding(32,32,32,32);
        txt.setTextSize(18);
        txt.setGravity(Gravity.CENTER_VERTICAL);
        txt.setText(items.get(position));
        txt.setTextColor(Color.parseColor("#000000"));
        return txt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

            TextView txt = new TextView(activity);
            txt.setTypeface(FontTypeface.getInstance(activity).getRobotoCondensedLight());
            txt.setGravity(Gravity.LEFT);
            txt.setPadding(16,16,16,16);
            txt.setTextSize(16);
            // Puts the icon on the left and the violet arrow on the right; the zeros leave top and
            // bottom empty.
            txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sex, 0, R.drawable.ic_img_drop_down_arrow_violet, 0);
            txt.setCompoundDrawablePadding(8);
            txt.setText(items.get(position));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;

}

}
