/*
 * Builds and shows full-screen in-game dialogs over a semi-black backdrop. showAlertDialog is the
 * shared base: it creates the dialog, inflates the given layout, shows it and returns it. Every
 * other method calls it first and then fills the already visible dialog's views by id, so those
 * lookups only work when the chosen layout contains those ids. Several methods reuse the
 * spectate_dialog layout, changing only its description text and the listener on its spectate
 * view, and make the dialog non-cancelable so that the caller's listener decides how it closes.
 */
package co.garrivio.game.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.garrivio.R;

import com.bumptech.glide.Glide;

import sfs2x.client.entities.User;

public class GameDialogUtil {

    /**
     * Creates, styles and shows a dialog with the given layout. The returned dialog is already on
     * screen, so any view changes a caller makes afterward appear immediately.
     */
    public static Dialog showAlertDialog(Context context, int layoutId) {
        // The wallpaper no-title theme gives a full-screen window, so the layout covers the
        // activity behind it.
        Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        // android.R.id.content is the dialog's content frame, which wraps the inflated layout.
        View dialogView = dialog.findViewById(android.R.id.content);
        // Swallow clicks on the content so they don't fall through
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Replaces the window background with the semi-black color, so the activity below shows
        // dimmed around the layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.semi_black)));
        dialog.show();

        return dialog;
    }

    /**
     * Fills the already-attacked dialog with both players' names and pictures, taken from the
     * users' server-side variables: "un" for the name text and "ui" for the image source passed to
     * Glide. getStringValue is called directly on each lookup, so both users must carry both
     * variables.
     */
    public static Dialog show_Already_Attacked(Activity activity, User sender, User receiver) {
        Dialog dialog = showAlertDialog(activity, R.layout.player_already_attacked);
        ((TextView) dialog.findViewById(R.id.attacker_name)).setText(sender.getVariable("un").getStringValue());
        ((TextView) dialog.findViewById(R.id.attacked_name)).setText(receiver.getVariable("un").getStringValue());

        ImageView attacked = (ImageView) dialog.findViewById(R.id.attacked_player_image);
        // dontAnimate skips Glide's crossfade, so the picture appears at once.
        Glide.with(activity).load(receiver.getVariable("ui").getStringValue()).dontAnimate().into(attacked);

        ImageView attacker = (ImageView) dialog.findViewById(R.id.attacker_player_image);
        Glide.with(activity).load(sender.getVariable("ui").getStringValue()).dontAnimate().into(attacker);


        return dialog;
    }

    /**
     * Only the player name is filled; the rest of the attack-card layout is shown as inflated.
     */
    public static Dialog show_Won_AttackCard(Activity activity, String name) {
        Dialog dialog = showAlertDialog(activity, R.layout.game_attack_card_dialog);
        ((TextView) dialog.findViewById(R.id.player_name)).setText(name);
        return dialog;
    }

    /**
     * Reuses the attacked-opponent layout as a penalty notice. The second player's name and image
     * are hidden, the "you got" text is shown with a wrong-answer message, and the bonus-card area
     * is made visible with penalty glow, penalty card art, a label and a fixed point value.
     */
    public static Dialog show_Wrong_Card(Activity activity) {
        Dialog dialog = GameDialogUtil.showAlertDialog(activity, R.layout.game_attacked_opponent_dialog);
        ((TextView) dialog.findViewById(R.id.first_player_name)).setText("ALEX");
        ((TextView) dialog.findViewById(R.id.second_player_name)).setVisibility(View.GONE);
        ImageView firstPlayerImage = (ImageView) dialog.findViewById(R.id.first_player_image);
        ((ImageView) dialog.findViewById(R.id.second_player_image)).setVisibility(View.GONE);
        TextView you_got_text = ((TextView) dialog.findViewById(R.id.you_got_text));
        you_got_text.setVisibility(View.VISIBLE);
        you_got_text.setText("ANSWERED WRONG!");


        ((FrameLayout) dialog.findViewById(R.id.bounscard_layout)).setVisibility(View.VISIBLE);

        ((ImageView) dialog.findViewById(R.id.bouns_glow)).setImageResource(R.drawable.ic_penalty_card_glow);
        ((ImageView) dialog.findViewById(R.id.bouns_card)).setImageResource(R.drawable.ic_attack_penalty);
        ((TextView) dialog.findViewById(R.id.card_text)).setText("ATTACK PENALTY");
        ((TextView) dialog.findViewById(R.id.card_points)).setText("-06 PTS");
        return dialog;
    }

    /**
     * Non-cancelable, so back presses and outside touches do nothing, and the caller's listener on
     * the spectate view is what acts on it. The description keeps the layout's default text.
     */
    public static Dialog showLobbyFullDialog(Activity activity, View.OnClickListener onClickListener) {
        Dialog dialog = showAlertDialog(activity, R.layout.spectate_dialog);
        dialog.setCancelable(false);
        TextView spectate = (TextView) dialog.findViewById(R.id.spectate);
        spectate.setOnClickListener(onClickListener);
        return dialog;
    }

    /**
     * Same spectate_dialog pattern as the lobby-full dialog, with the description replaced by the
     * lobby-disconnect string.
     */
    public static Dialog showLobbyDisconnectionDialog(Activity activity, View.OnClickListener listener) {
        Dialog dialog = showAlertDialog(activity, R.layout.spectate_dialog);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.description)).setText(activity.getResources().getString(R.string.lobby_disconnect_msg));
        TextView spectate = (TextView) dialog.findViewById(R.id.spectate);
        spectate.setOnClickListener(listener);
        return dialog;
    }

    /**
     * isChallenge picks the description: true shows the challenge-expired string, false the
     * lobby-expired one. The lobby string is loaded in both cases.
     */
    public static Dialog showLobbyExpiredDialog(Activity activity, boolean isChallenge, View.OnClickListener listener) {
        Dialog dialog = showAlertDialog(activity, R.layout.spectate_dialog);
        dialog.setCancelable(false);
        TextView view = (TextView) dialog.findViewById(R.id.description);
        String lobbyExpiredMessage = activity.getResources().getString(R.string.lobby_expired_msg);
        view.setText(isChallenge ? activity.getResources().getString(R.string.challenge_expired_msg) : lobbyExpiredMessage);
        TextView spectate = (TextView) dialog.findViewById(R.id.spectate);
        spectate.setOnClickListener(listener);
        return dialog;
    }

    /**
     * Same spectate_dialog pattern, with the friend-match-not-allowed message as the description.
     */
    public static Dialog showFriendMatchNotAllowedForUnlimitedPass(Context context, View.OnClickListener listener) {
        Dialog dialog = showAlertDialog(context, R.layout.spectate_dialog);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.description)).setText(context.getResources().getString(R.string.friend_match_not_allowed_msg));
        TextView spectate = (TextView) dialog.findViewById(R.id.spectate);
        spectate.setOnClickListener(listener);
        return dialog;
    }

    /**
     * Shows the caller's errorText as the description, exactly as given.
     */
    public static Dialog showChallengeErrorDialog(Activity activity, String errorText, View.OnClickListener listener) {
        Dialog dialog = showAlertDialog(activity, R.layout.spectate_dialog);
        dialog.setCancelable(false);
        TextView view = (TextView) dialog.findViewById(R.id.description);
        view.setText(errorText);
        TextView spectate = (TextView) dialog.findViewById(R.id.spectate);
        spectate.setOnClickListener(listener);
        return dialog;
    }

    /**
     * Unlike the spectate dialogs, this one closes itself. It is non-cancelable, so the close
     * image, which dismisses it, is the only way out.
     */
    public static Dialog showWinningsLockDialog(Activity activity) {
        Dialog dialog = showAlertDialog(activity, R.layout.winnings_locked_dialog);
        dialog.setCancelable(false);
        ImageView close = (ImageView) dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

}
