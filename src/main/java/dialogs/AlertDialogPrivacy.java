/*
 * Builds a cancelable dialog that shows whether ad data collection is on and lets the user turn it
 * off. onCreateDialog inflates the layout and reads AdPreferences once. That single reading picks
 * the status text and decides whether the stop button is shown. The stop button sets collection to
 * false and dismisses, while OK only dismisses. The AlertDialog is shown through its builder, and
 * create() is the fallback if showing throws.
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
import android.widget.TextView;

import com.evrarel.ads.R;

import app.prefs.AdPreferences;

public class AlertDialogPrivacy extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ViewGroup root = getActivity().findViewById(android.R.id.content);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The activity content view is passed only for layout parameters; attachToRoot false keeps
        // the view detached so the dialog can host it.
        View layoutView = inflater.inflate(R.layout.gap_adp, root, false);

        final AdPreferences adPreferences = new AdPreferences(getActivity());

        setCancelable(true);

        TextView tvEnableData = layoutView.findViewById(R.id.tvEnableData);
        if (adPreferences.grantedCollectData()) {
            tvEnableData.setText(getString(R.string.gap_enable_data_90567) + " " + getString(R.string.gap_enable_90567));
        } else {
            tvEnableData.setText(getString(R.string.gap_enable_data_90567) + " " + getString(R.string.gap_disable_90567));
        }

        final Button btnSopCollectData = layoutView.findViewById(R.id.btnSopCollectData);
        // INVISIBLE rather than GONE, so the hidden button still takes up its space in the layout.
        if (!adPreferences.grantedCollectData()) {
            btnSopCollectData.setVisibility(View.INVISIBLE);
        } else {
            btnSopCollectData.setVisibility(View.VISIBLE);
        }

        btnSopCollectData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only withdraws consent and nothing here grants it back, so the next time
                // the dialog opens the button is hidden.
                adPreferences.setCollectData(false);
                dismiss();
            }
        });

        Button btnOk = layoutView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(layoutView);

        AlertDialog vDialog;
        // show() displays the dialog at once; if that throws, create() still returns a built
        // dialog for the fragment to use.
        try {
            vDialog = dialogBuilder.show();
        } catch (Throwable e) {
            vDialog = dialogBuilder.create();
        }

        return vDialog;
    }
}
