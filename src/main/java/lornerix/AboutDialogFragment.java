package lornerix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;
import cz.syredex.R;

/**
 * About dialog with the application name, version, info and release notes.
 */
public class AboutDialogFragment extends CalcDialogBase {
    
    /**
     * Reached from AboutUpgradeClickListener through the show listener's owner field, so the
     * upgrade button opens the Pro market page without dismissing the dialog.
     */
    final void openProMarket() {
        AppHolder.openProMarket();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder and every view below use the same activity held by AppHolder, so setActivity
        // must have run before the dialog is created.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppHolder.getActivity());
        CalculatorActivity context = AppHolder.getActivity();
        LinearLayout main;
        // Used as padding and as spacing below label groups; at density 2.0, 15 dp gives 30 px.
        int margin = (int)AppHolder.dpToPx(15);
        // Side-by-side layout: the icon goes on the left and the labels in a column to its right;
        // otherwise the labels stack directly in main.
        boolean horizontal = AppState.getDeviceType() == DeviceType.TABLET || !AppHolder.isPortrait();
        
        ScrollView scroll = new ScrollView(context);
        main = new LinearLayout(context);
        main.setOrientation(LinearLayout.VERTICAL);
        main.setPadding(margin, margin, margin, margin);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout horizontalLayout = null;
        // Target for the labels: main by default, replaced below by the nested column when
        // horizontal is true.
        ViewGroup intoGroup = main;

        if (horizontal) {
            horizontalLayout = new LinearLayout(context);
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            ImageView image = new ImageView(context);
            final int imgSize = 120;
            
            Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.syredex_icon);
            // The width keeps the icon's aspect ratio at a fixed 120 dp height; at density 2.0 a
            // 200x100 source becomes 240 px tall and 240*200/100 = 480 px wide, with the
            // multiplication done before the integer division.
            int width = (int)AppHolder.dpToPx(imgSize) * src.getWidth() / src.getHeight();
            int height = (int)AppHolder.dpToPx(imgSize);
            image.setImageBitmap(Bitmap.createScaledBitmap(src, width, height, true));

            // Double margin on the left and a single margin between the icon and the text column.
            image.setPadding(margin * 2, 0, margin, 0);
            horizontalLayout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Nested vertical column that takes the labels in horizontal mode, filling the
            // remaining width through layoutParams.
            intoGroup = new LinearLayout(context);
            ((LinearLayout)intoGroup).setOrientation(LinearLayout.VERTICAL);
            horizontalLayout.addView(intoGroup, layoutParams);
        }
        TextView label;

        final String linkPro = "market://details?id=cz.syredex.pro";
        // The Pro and free builds get different name texts; the Pro market link is passed as a
        // format argument to both keys.
        String description = Messages.getMessage(AppState.isPro() ? "about.appName.pro" : "about.appName", linkPro);
        label = new TextView(context);
        label.setText(description);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        label.setTypeface(label.getTypeface(), Typeface.BOLD);
        label.setTextColor(getResources().getColor(android.R.color.black));
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        // Bottom padding of one margin after the name, the version and the company labels splits
        // the text into visual groups; the labels between them get zero padding.
        label.setPadding(0, 0, 0, margin);
        intoGroup.addView(label, layoutParams);

        description = Messages.getMessage("about.appNameDetailed");
        label = new TextView(context);
        label.setText(description);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        label.setTextColor(getResources().getColor(android.R.color.black));
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setPadding(0, 0, 0, 0);
        intoGroup.addView(label, layoutParams);

        description = Messages.getMessage("about.appVersion", AppState.getVariant());
        label = new TextView(context);
        label.setText(description);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        label.setTextColor(getResources().getColor(android.R.color.black));
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setPadding(0, 0, 0, margin);
        intoGroup.addView(label, layoutParams);

        description = Messages.getMessage("about.copyright");
        label = new TextView(context);
        label.setText(description);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        label.setTextColor(getResources().getColor(android.R.color.black));
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setPadding(0, 0, 0, 0);
        intoGroup.addView(label, layoutParams);

        description = Messages.getMessage("about.company");
        label = new TextView(context);
        label.setText(description);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        label.setTextColor(getResources().getColor(android.R.color.black));
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setPadding(0, 0, 0, margin);
        label.setTypeface(label.getTypeface(), Typeface.BOLD);
        intoGroup.addView(label, layoutParams);

        // The row is attached only after all labels were added to its inner column; in vertical
        // mode the labels are already children of main.
        if (horizontal) {
            main.addView(horizontalLayout);
        }
        addLabel(main, null);
        String messageKey = AppState.isPro() ? "about.info.pro" : "about.info";
        // The info text takes four format arguments: Pro and free market links, a mail link and a
        // web page link, in that order.
        String aboutMessage = Messages.getMessage(messageKey, linkPro, "market://details?id=cz.syredex", "mailto:contact@developer.example", "http://www.developer.example/home");

        WebView info = new WebView(AppHolder.getActivity());
        // The message is loaded as HTML with no explicit encoding, so the WebView's default
        // applies.
        info.loadData(aboutMessage, "text/html", null);
        info.setBackgroundColor(Color.TRANSPARENT);
        main.addView(info);
        
        String androidReleaseNotes = Messages.getMessage("about.releaseNotes.android");
        addLabel(main, androidReleaseNotes);
        info = new WebView(AppHolder.getActivity());
        info.loadData(Messages.getMessage("releaseNotes"), "text/html", null);
        info.setBackgroundColor(Color.TRANSPARENT);
        main.addView(info);

        scroll.addView(main);
        builder.setView(scroll);
        
        // A null listener leaves only the default behaviour, so OK simply dismisses the dialog.
        builder.setPositiveButton(Messages.getMessage("dialog.okButton"), null);
        if (!AppState.isPro()) {
            builder.setNeutralButton(Messages.getMessage("dialog.upgradeButton"), null);
        }
        
        final AlertDialog dialog = builder.create();
        // The upgrade listener is set on show because the dialog's buttons can only be fetched
        // after it is displayed; replacing the button's own click listener keeps the dialog open
        // after a click.
        if (!AppState.isPro()) {
            dialog.setOnShowListener(new AboutDialogShowListener(this, dialog));
        }
        return dialog;
    }
    
}
