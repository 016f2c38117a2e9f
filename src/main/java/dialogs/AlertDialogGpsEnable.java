/*
 * Shows a cancelable dialog saying that location is off; its positive button opens the system
 * location source settings, and its negative button only dismisses the dialog.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.unbrained.app.R;

/**
 * Says that location is off and offers the location settings.
 */
public class AlertDialogGpsEnable extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.gps_disabled)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the settings screen on top of the host activity; the AlertDialog
                        // button dismisses the dialog by itself.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
