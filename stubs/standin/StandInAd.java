/* Shared helper of the ad SDK stand-ins (the real SDKs are not available): shows a plain AlertDialog
 * naming the network and the spot in place of an ad, so it can be seen and closed. */
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

public final class StandInAd {
    private static final String TAG = "StandInAd";

    private StandInAd() {
    }

    /** Shows the dialog (call on the UI thread); onClose, if not null, runs when it is closed in any way. */
    public static AlertDialog show(Activity activity, final String network, final String spot,
                                   final DialogInterface.OnDismissListener onClose) {
        Log.d(TAG, "show " + network + " " + spot);
        // A plain dialog takes the place of the ad, so no ad is fetched or shown.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(network)
                .setMessage(spot)
                .setPositiveButton("Close", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                Log.d(TAG, "closed " + network + " " + spot);
                if (onClose != null) {
                    onClose.onDismiss(d);
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
