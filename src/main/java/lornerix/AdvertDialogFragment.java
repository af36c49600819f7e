/*
 * Builds a short advert dialog in code: a bold app name and a version line over a WebView with the
 * advert text, all inside a scroll view. Apart from a Got it button, non-Pro users get an upgrade
 * button. Like the about dialog, its click handler is attached on show by AdvertDialogShowListener
 * and calls openProMarket through AdvertUpgradeClickListener, so the dialog stays open.
 */
package lornerix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;

public class AdvertDialogFragment extends CalcDialogBase {
    
    /**
     * Entry point for AdvertUpgradeClickListener through the show listener's owner reference.
     */
    final void openProMarket() {
        AppHolder.openProMarket();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppHolder.getActivity());
        CalculatorActivity context = AppHolder.getActivity();
        LinearLayout main;
        int margin = (int)AppHolder.dpToPx(15);

        ScrollView scroll = new ScrollView(context);
        main = new LinearLayout(context);
        main.setOrientation(LinearLayout.VERTICAL);
        // No bottom padding here, unlike the about dialog, so the WebView runs to the bottom edge.
        main.setPadding(margin, margin, margin, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup intoGroup = main;
        TextView label;

        final String linkPro = "market://details?id=cz.syredex.pro";
        // The same name keys as the about dialog, with the Pro market link as format argument.
        String description = Messages.getMessage(AppState.isPro() ? "about.appName.pro" : "about.appName", linkPro);
        label = new TextView(context);
        label.setText(description);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        label.setTypeface(label.getTypeface(), Typeface.BOLD);
        label.setTextColor(getResources().getColor(android.R.color.black));
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setPadding(0, 0, 0, margin);
        intoGroup.addView(label, layoutParams);

        description = Messages.getMessage("about.appVersion", AppState.getVariant());
        label = new TextView(context);
        label.setText(description);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        label.setTextColor(getResources().getColor(android.R.color.black));
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setPadding(0, 0, 0, margin);
        intoGroup.addView(label, layoutParams);

        addLabel(main, null);
        // The advert text is formatted with the number 10 and a mail link as its two arguments.
        String aboutMessage = Messages.getMessage(AppState.isPro() ? "advert.info.pro" : "advert.info", 10, "mailto:contact@developer.example");

        WebView info = new WebView(AppHolder.getActivity());
        // Loaded with an explicit utf-8 encoding and a null base URL, so non-ASCII text in the
        // message decodes as UTF-8.
        info.loadDataWithBaseURL(null, aboutMessage, "text/html", "utf-8", null);
        info.setBackgroundColor(Color.TRANSPARENT);
        main.addView(info);

        scroll.addView(main);
        builder.setView(scroll);
        
        // A null listener means Got it just dismisses the dialog.
        builder.setPositiveButton(Messages.getMessage("dialog.gotItButton"), null);
        if (!AppState.isPro()) {
            builder.setNeutralButton(Messages.getMessage("dialog.upgradeButton"), null);
        }
        
        final AlertDialog dialog = builder.create();
        // Only non-Pro dialogs need the show listener, since only they have the neutral upgrade
        // button it looks up.
        if (!AppState.isPro()) {
            dialog.setOnShowListener(new AdvertDialogShowListener(this, dialog));
        }
        return dialog;
    }
    
}
