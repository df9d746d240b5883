/*
 * Drives the game invite flow on the inviting side. handleClickToInviteForGame builds a room key
 * from the player's own profile and, when needed, completes the opponent's profile from the local
 * contacts database. It then hands the invite to the GamePlayHandler singleton. showInviteDialog
 * creates or updates a single AlertDialog, switching it between a "sending" progress state and a
 * retryable error state. handleClickOnRetry reconnects the game client and puts that dialog back
 * into the progress state. When the invitee's app is too old,
 * handleEvent_InviteGameCallCompleted_LowerVersion replaces the invite dialog with a prompt to
 * share an update link.
 */
package co.garrivio.game.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.garrivio.Database.SportsUnityDBHelper;
import co.garrivio.R;
import co.garrivio.game.model.GameClient;
import co.garrivio.game.model.GameKeyGenerator;
import co.garrivio.game.model.GamePlayHandler;
import co.garrivio.game.model.UserGameProfile;
import co.garrivio.messages.controller.model.Contacts;
import co.garrivio.util.CommonUtil;

import com.facebook.FacebookSdk;

public class GameInviteHelper {
    /**
     * The room key is the generated key for the own profile id, a colon, then the own display
     * name. For example, key "abc" and name "P" give "abc:P".
     */
    public static void handleClickToInviteForGame(Context context, String inviteeId, final GamePlayHandler.GameContentListener gameContentListener) {
        UserGameProfile profile = GamePlayHandler.getInstance().getOwnGameProfile(FacebookSdk.getApplicationContext());
        String roomKey = GameKeyGenerator.getInstance().getRoomKey(profile.getId());
        roomKey = roomKey + ":" + profile.getName();

        UserGameProfile gameProfile = GamePlayHandler.getInstance().getOpponentGameProfile(inviteeId);
        // The contact is looked up only when either the name or the image is missing. The profile
        // object is updated in place, so the handler's opponent profile carries the contact data
        // when the invite is sent.
        if (gameProfile.getName() == null || gameProfile.getImage() == null) {
            Contacts contact = SportsUnityDBHelper.getInstance(context).getContactByUserID(inviteeId);
            gameProfile.setProfile(contact);
        }

        GamePlayHandler.getInstance().inviteForGame(inviteeId, roomKey, "TAG_INVITE_GAME", gameContentListener, context);
    }

    /**
     * Serves two purposes. With create true, it inflates and shows a new dialog, wires the retry
     * view to clickListener and ignores the dialog passed in. With create false, it restyles the
     * dialog passed in, which must then be non-null. progress true selects the sending state;
     * false selects the error state.
     */
    public static AlertDialog showInviteDialog(Context context, AlertDialog dialog, View.OnClickListener clickListener, boolean create, boolean progress) {
        View view = null;
        if (create) {
            // Inflated with the application context and no parent, then given to the builder as
            // the dialog's view.
            view = LayoutInflater.from(FacebookSdk.getApplicationContext()).inflate(R.layout.invite_progress_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            dialog = builder.create();
            // show must run before dialog.findViewById, because an AlertDialog installs its
            // content only when first shown. Before that, the lookup finds nothing.
            dialog.show();
            dialog.findViewById(R.id.retry).setOnClickListener(clickListener);
        }

        if (progress) {
            // For a just-created dialog, views are read from the inflated view; otherwise they are
            // read from the existing dialog.
            View button = view == null ? dialog.findViewById(R.id.progress) : view.findViewById(R.id.progress);
            button.setVisibility(View.VISIBLE);
            ((ProgressBar) button).getIndeterminateDrawable().setColorFilter(context.getResources()
                    .getColor(R.color.app_theme_blue), PorterDuff.Mode.MULTIPLY);

            TextView textView = (TextView) ((view == null) ? dialog.findViewById(R.id.title) : view.findViewById(R.id.title));
            textView.setText("Sending Match Request");

            textView = (TextView) ((view == null) ? dialog.findViewById(R.id.subtitle) : view.findViewById(R.id.subtitle));
            // INVISIBLE rather than GONE keeps the subtitle's space, so the layout keeps its size
            // when it switches to the error state.
            textView.setVisibility(View.INVISIBLE);

            button = (view == null) ? dialog.findViewById(R.id.retry) : view.findViewById(R.id.retry);
            button.setVisibility(View.GONE);
            // The dialog is not cancelable while a request is in flight, so it cannot be closed
            // before a result arrives.
            dialog.setCancelable(false);
        } else {
            // Error state: hides the spinner, shows the apology text and the retry view, and makes
            // the dialog cancelable again. Views are read from the dialog, which also works for a
            // freshly created one because it is already shown.
            dialog.findViewById(R.id.progress).setVisibility(View.GONE);
            TextView textView = (TextView) dialog.findViewById(R.id.title);
            textView.setText("Sorry !");

            textView = (TextView) dialog.findViewById(R.id.subtitle);
            textView.setText("Something went wrong");
            textView.setVisibility(View.VISIBLE);

            View button = dialog.findViewById(R.id.retry);
            button.setVisibility(View.VISIBLE);
            dialog.setCancelable(true);
        }
        return dialog;
    }

    /**
     * Dismisses the pending invite dialog if there is one, then shows a dialog saying the
     * opponent's app needs updating. The name comes from the contacts database when a contact
     * exists, otherwise from the game profile. The image is set only when the contact has stored
     * image bytes.
     */
    public static void handleEvent_InviteGameCallCompleted_LowerVersion(final Context context, Dialog inviteDialog) {

        if (inviteDialog != null) {
            inviteDialog.dismiss();
        }

        UserGameProfile gameProfile = GamePlayHandler.getInstance().getOpponentGameProfile();
        final Contacts contact = SportsUnityDBHelper.getInstance(FacebookSdk.getApplicationContext())
                .getContactByUserID(gameProfile.getId());
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background lets only the layout's own shape show. setLayout runs after
        // setContentView and stretches the width to the full screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.challenge_friend_older_version_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.show();

        ImageView imageView = (ImageView) dialog.findViewById(R.id.user_image);
        if (contact != null && contact.getImage() != null) {

            // The contact image is stored as encoded bytes and decoded whole into a bitmap.
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(contact.getImage(), 0, contact.getImage().length));
        }

        String contactName = contact != null ? contact.getName() : gameProfile.getName();
        ((TextView) dialog.findViewById(R.id.info)).setText(Html.fromHtml("<b>" + contactName + "'s" + "</b> app needs to be updated<br>to play with you."));
        ((ImageView) dialog.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        ((TextView) dialog.findViewById(R.id.send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a plain-text message with the own profile name and a store link, then
                // hands it to whichever app handles ACTION_SEND. After that it cancels the dialog
                // and logs a screen event through CommonUtil.
                String message = GamePlayHandler.getInstance().getOwnGameProfile(context).getName() + " has challenged you to a match on SportsUnity. Update your app to play - \r\n" + "https://play.google.com/store/apps/details?id=co.garrivio&referrer=utm_source%3Din_app%26utm_medium%3Dchallenge_friend%26utm_term%3Dapp_update";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                context.startActivity(sendIntent);
                dialog.cancel();

                CommonUtil.logScreensToFireBase(FacebookSdk.getApplicationContext(), "app_update_message_to_friend");
            }
        });

    }

    /**
     * The view supplies the context. The method logs the game client back in with the own profile
     * id, then switches the existing invite dialog to the progress state.
     */
    public static void handleClickOnRetry(View view, AlertDialog inviteDialog, GamePlayHandler.GameContentListener listener) {
        GameClient client = GameClient.getInstance();
        client.connectAndLogin(GamePlayHandler.getInstance().getOwnGameProfile(view.getContext()).getId());
        showInviteDialog(view.getContext(), inviteDialog, null, false, true);
    }
}
