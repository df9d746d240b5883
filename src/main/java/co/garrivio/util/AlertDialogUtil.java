package co.garrivio.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A yes/no confirmation dialog: the positive button runs the given listener, the negative one
 * only closes the dialog.
 */
public class AlertDialogUtil {

    private final String header;
    private final String positiveText;
    private final String negativeText;
    private final Context context;
    private final DialogInterface.OnClickListener positiveListener;

    /**
     * dialogType names the kind of dialog; the one caller passes 4 and there is a single look, so
     * it does not change the dialog.
     */
    public AlertDialogUtil(int dialogType, String header, String positiveText, String negativeText, Context context,
                           DialogInterface.OnClickListener positiveListener) {
        this.header = header;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.context = context;
        this.positiveListener = positiveListener;
    }

    /**
     * context must be an activity with an AppCompat theme.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(header)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
