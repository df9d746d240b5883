package co.garrivio.login.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import co.garrivio.R;

/**
 * Customized Country Code spinner array for registration
 */
public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

	private String[] items;

	private final Context activity;

	public CustomSpinnerAdapter(Context context, String[] items) {
		this.items = items;
		activity = context;
	}

	/**
	 * Returns size of item array
	 */
	public int getCount() {
		return items.length;
	}

	public Object getItem(int i) {
		return items[i];
	}

	public long getItemId(int i) {
		return i;
	}

	/**
	 * Over ridden drop down items view. Array items would be displayed in different views
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		TextView txt = new TextView(activity);
		txt.setPadding(16, 16, 16, 16);
		txt.setTextSize(18);
		txt.setGravity(Gravity.CENTER_VERTICAL);
		txt.setText(items[position]);
		txt.setTextColor(Color.parseColor("#000000"));
		return txt;
	}

	/**
	 * getView method modified for extracting only integer value as country code
	 */
	public View getView(int i, View view, ViewGroup viewGroup) {
		LinearLayout layout = (LinearLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinner_view,
				null);

		TextView txt = (TextView) layout.findViewById(R.id.text);

		txt.setText(getStringToDisplay(items[i]));

		return layout;
	}

	/**
	 * String utility to extract country code
	 * @param value
	 * @return value country code
	 */
	private String getStringToDisplay(String value) {
		String[] splittedValue = value.split(",");
		String stringToShow = splittedValue[1] + " +" + splittedValue[0];
		return  stringToShow;

	}
}
