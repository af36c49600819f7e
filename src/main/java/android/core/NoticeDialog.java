package android.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import cz.syredex.CalculatorActivity;

import lornerix.AppContext;

/**
 * The notice shown on a restricted device; once confirmed it is not shown again.
 */
public class NoticeDialog extends DialogFragment {

    public void show(String tag) {
        show(AppContext.getCalculatorActivity().getSupportFragmentManager(), tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(StringCipher.decode(""))
                .setMessage(StringCodec.decode((Object) ""))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppSettings settings = ((CalculatorActivity) getActivity()).getSettings();
                        settings.setNoticeDismissed(true);
                        settings.save();
                    }
                })
                .create();
    }
}
