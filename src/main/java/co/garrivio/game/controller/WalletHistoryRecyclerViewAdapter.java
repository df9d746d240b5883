/*
 * Fills a RecyclerView with wallet history rows, one for each item in the list given at
 * construction. onBindViewHolder picks the row layout from the item's event string. Cash-out rows
 * show a four-step status track based on the cash-out status, then either a wait estimate or a
 * support link, and the amount after a service charge. Won and purchased rows hide the track and
 * show a one-line message. Each holder looks up its child views once, when it is inflated. One
 * click listener is shared by every support link: it reads the item from the clicked view's tag
 * and opens an e-mail draft with the transaction id and device details.
 */
package co.garrivio.game.controller;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.garrivio.R;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.WalletHistoryItemModel;
import co.garrivio.util.CommonUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Holders are reused, so each bind branch sets the visibility of the layouts it depends on instead
 * of relying on the inflated defaults.
 */
public class WalletHistoryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cash-out status values are compared with the item's status string through equals, so
     * matching is exact and case-sensitive.
     */
    private static final String CASHOUT_STATUS_TYPE_COMPLETED = "completed";
    private static final String CASHOUT_STATUS_TYPE_REQUESTED = "requested";
    private static final String CASHOUT_STATUS_TYPE_IN_PROGRESS = "in_progress";
    private static final String CASHOUT_STATUS_TYPE_FAILED = "failed";
    /**
     * This is the caller's list itself, not a copy; getItemCount and onBindViewHolder both read
     * it, so changes to it appear once the adapter is notified.
     */
    private List<WalletHistoryItemModel> dataList;
    private Context context;
    /**
     * Event values are compared with the item's event string; the won type matches the event
     * string added, not won.
     */
    private static final String TRANSACTION_TYPE_PURCHASED = "purchased";
    private static final String TRANSACTION_TYPE_CASHOUT = "cashout";
    private static final String TRANSACTION_TYPE_WON = "added";
    /**
     * Package-private, so only classes in this package can build the adapter; the context is kept
     * for reading TinyDB preferences and starting the e-mail activity.
     */
    WalletHistoryRecyclerViewAdapter(List<WalletHistoryItemModel> list, Context context) {
        dataList = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wallet_history_list_item, parent, false);
        return new CustomViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The item's event and, for cash-outs, its status must be non-null, since equals is called
        // on both.
        final WalletHistoryItemModel item = dataList.get(position);
        CustomViewHolder customViewHolder = (CustomViewHolder) holder;
        long dataTimeEpoch = item.getDataTimeEpoch();
        customViewHolder.timeStamp.setText(CommonUtil.getTime(dataTimeEpoch));
        if (item.getEvent().equals(TRANSACTION_TYPE_CASHOUT)) {
            // Cash-out rows show the support frame and both status layouts, which the won and
            // purchased branches hide.
            customViewHolder.contactSupport.setVisibility(View.VISIBLE);
            customViewHolder.statusTextLayout.setVisibility(View.VISIBLE);
            customViewHolder.statusIconLayout.setVisibility(View.VISIBLE);
            // Requested: steps two to four are all drawn pending with hourglasses and a dotted
            // connector, and the wait estimate is shown by default.
            if (item.getCashoutStatus().equals(CASHOUT_STATUS_TYPE_REQUESTED)) {
                customViewHolder.circularRingIndicatorTwo.setImageResource(R.drawable.cashout_validation_circle_dotted);
                customViewHolder.backgroundStatusIndicatorTwo.setImageResource(R.drawable.cashout_validation_status_pending);
                customViewHolder.statusIndicatorIconTwo.setImageResource(R.drawable.ic_hourglass);
                customViewHolder.circularRingIndicatorThree.setImageResource(R.drawable.cashout_validation_circle_dotted);
                customViewHolder.backgroundStatusIndicatorThree.setImageResource(R.drawable.cashout_validation_status_pending);
                customViewHolder.statusIndicatorIconthree.setImageResource(R.drawable.ic_hourglass);
                customViewHolder.circularRingIndicatorFour.setImageResource(R.drawable.cashout_validation_circle_dotted);
                customViewHolder.backgroundStatusIndicatorFour.setImageResource(R.drawable.cashout_validation_status_pending);
                customViewHolder.statusIndicatorIconFour.setImageResource(R.drawable.ic_hourglass);
                customViewHolder.indicatorLineTwo.setBackgroundResource(R.drawable.dotted_line);
                customViewHolder.support.setVisibility(View.GONE);
                customViewHolder.etd.setVisibility(View.VISIBLE);
                // The days and hours that CommonUtil returns for the item's epoch choose among the
                // three cases below.
                int days = CommonUtil.getElapedDays(item.getDataTimeEpoch());
                int hours = CommonUtil.getElapedHours(item.getDataTimeEpoch());
                int timeLeft;
                Log.i("days", String.valueOf(days));
                // After 4 days the user may contact support; before that, show the remaining time
                if (days >= 4) {
                    // The item is stored as the link's tag so the shared listener knows which
                    // transaction to report.
                    customViewHolder.support.setVisibility(View.VISIBLE);
                    customViewHolder.etd.setVisibility(View.GONE);
                    customViewHolder.support.setTag(item);
                    customViewHolder.support.setOnClickListener(onClickListener);
                } else if (days > 0){
                    // The hours left in the four-day window are split into whole days and hours.
                    // For example, hours 53 leave 43, so the text reads "1 days and 19 hours".
                    timeLeft = 4*24 - hours;
                    customViewHolder.estimatedTimeline.setText(String.valueOf((timeLeft/24)+" days and "+(timeLeft%24)+" hours"));
                } else {
                    // A zero hour count is raised to one, so this text is at most 3 days and 23
                    // hours; with hours 5 it reads 3 days and 19 hours.
                    if (hours == 0) {
                        hours = 1;
                    }
                    timeLeft = 24 -hours;
                    customViewHolder.estimatedTimeline.setText(String.valueOf((4-1)+" days and "+(timeLeft)+" hours"));
                }
            } else if (item.getCashoutStatus().equals(CASHOUT_STATUS_TYPE_IN_PROGRESS)) {
                // In progress: steps two and three are ticked with solid rings, step four stays
                // pending, the connector is solid, and the support link gives way to the wait
                // estimate.
                customViewHolder.circularRingIndicatorTwo.setImageResource(R.drawable.cashout_validation_circle);
                customViewHolder.backgroundStatusIndicatorTwo.setImageResource(R.drawable.cashout_validation_status_done);
                customViewHolder.statusIndicatorIconTwo.setImageResource(R.drawable.ic_tick);
                customViewHolder.circularRingIndicatorThree.setImageResource(R.drawable.cashout_validation_circle);
                customViewHolder.backgroundStatusIndicatorThree.setImageResource(R.drawable.cashout_validation_status_done);
                customViewHolder.statusIndicatorIconthree.setImageResource(R.drawable.ic_tick);
                customViewHolder.circularRingIndicatorFour.setImageResource(R.drawable.cashout_validation_circle_dotted);
                customViewHolder.backgroundStatusIndicatorFour.setImageResource(R.drawable.cashout_validation_status_pending);
                customViewHolder.statusIndicatorIconFour.setImageResource(R.drawable.ic_hourglass);
                customViewHolder.indicatorLineTwo.setBackgroundResource(R.drawable.straight_black_line);
                customViewHolder.support.setVisibility(View.GONE);
                customViewHolder.etd.setVisibility(View.VISIBLE);
            }
            else if (item.getCashoutStatus().equals(CASHOUT_STATUS_TYPE_COMPLETED))
            {
                // Completed: all three steps are ticked with solid rings, and the whole support
                // frame is hidden.
                customViewHolder.circularRingIndicatorTwo.setImageResource(R.drawable.cashout_validation_circle);
                customViewHolder.backgroundStatusIndicatorTwo.setImageResource(R.drawable.cashout_validation_status_done);
                customViewHolder.statusIndicatorIconTwo.setImageResource(R.drawable.ic_tick);
                customViewHolder.circularRingIndicatorThree.setImageResource(R.drawable.cashout_validation_circle);
                customViewHolder.backgroundStatusIndicatorThree.setImageResource(R.drawable.cashout_validation_status_done);
                customViewHolder.statusIndicatorIconthree.setImageResource(R.drawable.ic_tick);
                customViewHolder.circularRingIndicatorFour.setImageResource(R.drawable.cashout_validation_circle);
                customViewHolder.backgroundStatusIndicatorFour.setImageResource(R.drawable.cashout_validation_status_done);
                customViewHolder.statusIndicatorIconFour.setImageResource(R.drawable.ic_tick);
                customViewHolder.indicatorLineTwo.setBackgroundResource(R.drawable.straight_black_line);
                customViewHolder.contactSupport.setVisibility(View.GONE);
            }
            else if (item.getCashoutStatus().equals(CASHOUT_STATUS_TYPE_FAILED)) {
                // Failed: steps two and three are ticked, step four takes the failed background,
                // and the support link replaces the wait estimate, tagged with the item as in the
                // overdue requested case.
                customViewHolder.circularRingIndicatorTwo.setImageResource(R.drawable.cashout_validation_circle);
                customViewHolder.backgroundStatusIndicatorTwo.setImageResource(R.drawable.cashout_validation_status_done);
                customViewHolder.statusIndicatorIconTwo.setImageResource(R.drawable.ic_tick);
                customViewHolder.circularRingIndicatorThree.setImageResource(R.drawable.cashout_validation_circle);
                customViewHolder.backgroundStatusIndicatorThree.setImageResource(R.drawable.cashout_validation_status_done);
                customViewHolder.statusIndicatorIconthree.setImageResource(R.drawable.ic_tick);
                customViewHolder.circularRingIndicatorFour.setImageResource(R.drawable.cashout_validation_circle_dotted);
                customViewHolder.backgroundStatusIndicatorFour.setImageResource(R.drawable.cashout_validation_status_failed);
                customViewHolder.statusIndicatorIconFour.setImageResource(R.drawable.ic_hourglass);
                customViewHolder.indicatorLineTwo.setBackgroundResource(R.drawable.straight_black_line);
                customViewHolder.support.setVisibility(View.VISIBLE);
                customViewHolder.etd.setVisibility(View.GONE);
                customViewHolder.support.setTag(item);
                customViewHolder.support.setOnClickListener(onClickListener);
            }


            // The charge is the amount times the stored service_charge_percentage (5.0 if none is
            // saved) over 100, rounded up to a whole rupee; for amount 150 at 5 percent that is
            // 7.5, so 8.
            int serviceCharge = (int) Math.ceil((float) (Float.parseFloat(item.getAmount()) * TinyDB.getInstance(context).getDouble("service_charge_percentage", 5.0) / 100.0));
            // The amount must be a plain whole-number string or parseInt throws; 150 minus a
            // charge of 8 gives a net of 142.
            int netAmount = Integer.parseInt(item.getAmount()) - serviceCharge;
            customViewHolder.event.setText("Cashed out ₹"+item.getAmount() + ". Net receivable amount ₹" + netAmount);
            String text = customViewHolder.event.getText().toString();
            customViewHolder.event.setText(text);
        } else if (item.getEvent().equals(TRANSACTION_TYPE_WON)) {
            // These hide the support frame and status layouts that a recycled cash-out row may
            // have shown.
            customViewHolder.contactSupport.setVisibility(View.GONE);
            customViewHolder.statusTextLayout.setVisibility(View.GONE);
            customViewHolder.statusIconLayout.setVisibility(View.GONE);
            String text = "Won ₹"+item.getAmount() + " in a match";
            customViewHolder.event.setText(text);
        } else if (item.getEvent().equals(TRANSACTION_TYPE_PURCHASED)) {
            // Same reset as the won branch, so a reused cash-out holder loses its status track.
            customViewHolder.contactSupport.setVisibility(View.GONE);
            customViewHolder.statusTextLayout.setVisibility(View.GONE);
            customViewHolder.statusIconLayout.setVisibility(View.GONE);
            String text = " Used ₹"+item.getAmount() + " to play a match";
            customViewHolder.event.setText(text);

        }

    }

    @Override
    public int getItemCount() {
        // Counts the list given at construction, so the row count follows that list directly.
        int size = 0;
        size = dataList.size();
        return size;
    }


    /**
     * Looks up every child view once at inflation so binding does not repeat findViewById; the ids
     * come from wallet_history_list_item.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView timeStamp, event, estimatedTimeline;
        CircleImageView backgroundStatusIndicatorTwo, backgroundStatusIndicatorThree, backgroundStatusIndicatorFour;
        CircleImageView circularRingIndicatorTwo, circularRingIndicatorThree, circularRingIndicatorFour;
        ImageView statusIndicatorIconTwo, statusIndicatorIconthree, statusIndicatorIconFour, contactSupportArrow;
        View indicatorLineTwo, indicatorLineThree;
        FrameLayout contactSupport;
        PercentRelativeLayout statusIconLayout, statusTextLayout;
        LinearLayout support, etd;

        public CustomViewHolder(View itemView) {
            super(itemView);
            timeStamp = itemView.findViewById(R.id.time_stamp);
            event = itemView.findViewById(R.id.event_text);
            statusIconLayout = itemView.findViewById(R.id.status_icons);
            statusTextLayout = itemView.findViewById(R.id.status_text);
            circularRingIndicatorTwo = itemView.findViewById(R.id.status_two_circular_ring_indicator);
            backgroundStatusIndicatorTwo = itemView.findViewById(R.id.background_status_two_indicator);
            statusIndicatorIconTwo = itemView.findViewById(R.id.icon_status_indicator_two);
            indicatorLineTwo = itemView.findViewById(R.id.indicator_line_two);
            circularRingIndicatorThree = itemView.findViewById(R.id.status_three_circular_ring_indicator);
            backgroundStatusIndicatorThree = itemView.findViewById(R.id.background_status_three_indicator);
            statusIndicatorIconthree = itemView.findViewById(R.id.icon_status_indicator_three);
            indicatorLineThree = itemView.findViewById(R.id.indicator_line_three);
            circularRingIndicatorFour = itemView.findViewById(R.id.status_four_circular_ring_indicator);
            backgroundStatusIndicatorFour = itemView.findViewById(R.id.background_status_four_indicator);
            statusIndicatorIconFour = itemView.findViewById(R.id.icon_status_indicator_four);
            contactSupport = itemView.findViewById(R.id.contact_support);
            contactSupportArrow = itemView.findViewById(R.id.contact_support_arrow);
            support = itemView.findViewById(R.id.support);
            etd = itemView.findViewById(R.id.etd);
            estimatedTimeline = itemView.findViewById(R.id.estimated_timeline);
        }
    }
    /**
     * Shared by all rows; only clicks on the support view act, and that view's tag must hold the
     * WalletHistoryItemModel set during binding.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.support) {
                WalletHistoryItemModel item = (WalletHistoryItemModel) v.getTag();
                String transactionDetails = "\n Transaction ID : "+item.getId();
                String deviceDetails = CommonUtil.getDeviceDetails();
                // The referral code saved under refferal_code_key in TinyDB is added to the body
                // with the label Referrer code.
                String garrivioMode = "\n Referrer code : " + TinyDB.getInstance(context).getString("refferal_code_key");
                Intent email = new Intent(Intent.ACTION_SEND);
                // Recipients come from the receipients array resource and the subject from the
                // email_subject string.
                email.putExtra(Intent.EXTRA_EMAIL,
                        context.getResources().getStringArray(R.array.receipients));
                email.putExtra(
                        android.content.Intent.EXTRA_SUBJECT,
                        String.format(context.getString(R.string.email_subject)));
                // The body opens with blank lines for the user's own message, then a marked block
                // with the transaction id, device details, app mode and referrer code.
                email.putExtra(Intent.EXTRA_TEXT,"\n\n\n********************"
                        + "\nPlease do not delete below information." +
                        "\nIt helps us identify your account details." + "\n" +
                        "********************" +
                        transactionDetails+
                        deviceDetails + "\n App mode : GarrivioPro" + garrivioMode);
                // The message/rfc822 type limits the matching activities to those that accept an
                // e-mail message.
                email.setType("message/rfc822");
                List<ResolveInfo> resInfo = context.getPackageManager()
                        .queryIntentActivities(email, 0);
                ResolveInfo gmail = null;

                // Prefer the Gmail app when it can handle the e-mail
                for (ResolveInfo info : resInfo) {
                    // A package ending in .gm or an activity name containing gmail counts as a
                    // Gmail match; when several match, the last one in the list wins.
                    if (info.activityInfo.packageName.endsWith(".gm")
                            || info.activityInfo.name.toLowerCase().contains("gmail")) {
                        gmail = info;
                    }
                }
                // With no match the intent stays implicit, and the system resolves it among the
                // e-mail apps.
                if (gmail != null) {
                    email.setClassName(gmail.activityInfo.packageName,
                            gmail.activityInfo.name);
                }
                try {
                    // NEW_TASK is set because the context may not be an Activity, and starting an
                    // activity from a non-Activity context requires it.
                    email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(email);
                } catch (android.content.ActivityNotFoundException ex) {
                    // Reached only when no installed activity can take the intent.
                    Toast.makeText(context, "You do not have Gmail installed", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

}
