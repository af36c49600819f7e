package android.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import cz.syredex.CalculatorActivity;
import cz.syredex.R;

import lornerix.AppContext;

/**
 * Asks the user to rate the app: rate opens the store page, later asks again after some days,
 * no never asks again.
 */
public class RatingDialog extends DialogFragment {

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
                        openStorePage();
                    }
                })
                .setNeutralButton(R.string.rating_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppSettings settings = ((CalculatorActivity) getActivity()).getSettings();
                        settings.setRatingShown(false);
                        settings.setRatingReminderTime(System.currentTimeMillis());
                        settings.save();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** The user chose to rate: opens the app's store page from the calculator. */
    public static void markRated() {
        CalculatorActivity activity = AppContext.getCalculatorActivity();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no store on this device
        }
    }

    private void openStorePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getActivity().getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no store on this device
        }
    }
}
