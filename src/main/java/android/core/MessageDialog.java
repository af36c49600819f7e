package android.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import lornerix.AppContext;

/**
 * A message with a title and an OK button, shown over the calculator.
 */
public class MessageDialog extends DialogFragment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";

    public MessageDialog() {
        setArguments(new Bundle());
    }

    public void setTitle(String title) {
        getArguments().putString(KEY_TITLE, title);
    }

    public void setMessage(String message) {
        getArguments().putString(KEY_MESSAGE, message);
    }

    public void show(String tag) {
        show(AppContext.getCalculatorActivity().getSupportFragmentManager(), tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(KEY_TITLE))
                .setMessage(getArguments().getString(KEY_MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
