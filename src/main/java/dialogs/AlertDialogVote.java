/*
 * Builds a cancelable rating prompt. The llRate row and the rate button both open the rating flow
 * through AppRater, record the vote in UserPreferences and dismiss. The later button only
 * dismisses, so no vote is saved. The dialog is shown through the builder, and create() is the
 * fallback if showing throws.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.unbrained.app.R;

import app.prefs.UserPreferences;

import app.util.AppRater;

public class AlertDialogVote extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ViewGroup root = getActivity().findViewById(android.R.id.content);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layoutView = inflater.inflate(R.layout.alert_dialog_vote, root, false);

        final UserPreferences preferences = new UserPreferences(getActivity());

        setCancelable(true);

        LinearLayout llRate = layoutView.findViewById(com.evrarel.ads.R.id.llRate);
        llRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppRater.rateApp(getActivity());
                // The vote is saved as soon as the rating flow starts, whether or not the user
                // actually rates.
                preferences.saveVote(true);
                getDialog().dismiss();
            }
        });

        Button btnRate = layoutView.findViewById(R.id.btnRate);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppRater.rateApp(getActivity());
                preferences.saveVote(true);
                getDialog().dismiss();
            }
        });

        Button btnLater = layoutView.findViewById(R.id.btnLater);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing here leaves the stored vote as it was.
                getDialog().dismiss();
            }
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(layoutView);

        AlertDialog vDialog;
        try {
            vDialog = dialogBuilder.show();
        } catch (Throwable e) {
            vDialog = dialogBuilder.create();
        }

        return vDialog;
    }
}
