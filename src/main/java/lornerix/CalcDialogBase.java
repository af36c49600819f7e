/*
 * Builds dialog views in code from the activity held by AppHolder, converting dp sizes to pixels
 * and looking up text through Messages. Subclasses start from createContentLayout and stack
 * section headers, labels and separator lines into it. They then use the restore helpers to put
 * saved widget state back from a Bundle. Each helper appends to the given layout, so the order of
 * calls decides what appears on screen.
 */
package lornerix;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;

public class CalcDialogBase extends BaseDialog {

	/**
	 * Thin factory for weighted LinearLayout parameters, used to let the header text fill the row.
	 */
	protected LinearLayout.LayoutParams newLayoutParams(int width, int height, float weight) {
		return new LinearLayout.LayoutParams(width, height, weight);
	}

	/**
	 * Looks up the activity's content view and appends the text there through addLabel, so message
	 * is passed to Messages.getMessage as a key and a separator line follows it.
	 */
	public void showMessage(String message) {
		final ViewGroup layout = (ViewGroup) AppHolder.getActivity().findViewById(android.R.id.content);
		addLabel(layout, message);
	}
	
	/**
	 * Close the dialogue.
	 */
	public void closeDialog() {
		dismiss();
	}

	/**
	 * Vertical layout with 15 dp padding on the left, right and bottom and none on top.
	 */
	protected LinearLayout createContentLayout() {
		LinearLayout linearLayout = new LinearLayout(AppHolder.getActivity());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		int dp15 = (int) AppHolder.dpToPx(15);
		linearLayout.setPadding(dp15, 0, dp15, dp15);
		
		return linearLayout;
	}
	
	/**
	 * Adds a centered, uppercased header above a blue line; unless first is true, a 15 dp spacer
	 * and a second blue line come before it, so the first section needs no top line.
	 */
	protected void addSectionHeader(ViewGroup layout, final String headerMessageKey, boolean first) {
		int dp15 = (int)AppHolder.dpToPx(15);
		
		CalculatorActivity activity = AppHolder.getActivity();
		if (!first) {
			final FrameLayout vspacer = new FrameLayout(activity);
			vspacer.setPadding(0, dp15, 0, 0);
			layout.addView(vspacer);
			
			LineView lineTop = new LineView(activity);
			lineTop.setLineWidth(2);
			lineTop.setLineColorResource(android.R.color.holo_blue_light);
			layout.addView(lineTop);
		}
		
		// Text view
		final String headerMessage = Messages.getMessage(
				headerMessageKey);
					
		TextView tv = new TextView(activity);
		tv.setText(headerMessage.toUpperCase());
		tv.setTextAppearance(activity, android.R.style.TextAppearance_Widget_TabWidget);
		tv.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
		tv.setGravity(Gravity.CENTER);
		// Integer division: if dpToPx(15) gives 45 px, the header gets 22 px above and below.
		tv.setPadding(0, dp15/2, 0, dp15/2);
		
		layout.addView(tv, newLayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		
		final LineView lineMid = new LineView(activity);
		lineMid.setLineWidth(2);
		lineMid.setLineColorResource(android.R.color.holo_blue_light);
		layout.addView(lineMid);
	}
	
	/**
	 * Add label for a section, optionally followed by a separator line.
	 * Returns the label view, or null if no label key is given.
	 */
	protected TextView addLabel(ViewGroup layout, final String labelMessageKey, boolean drawLineAfter, boolean noTopPadding) {
		CalculatorActivity activity = AppHolder.getActivity();
		
		int dp15 = (int) AppHolder.dpToPx(15);
		
		TextView labelView = null;
		if (labelMessageKey != null) {
			final String labelMessage = Messages.getMessage(
					labelMessageKey);
					
			labelView = new TextView(activity);
			labelView.setText(labelMessage.toUpperCase());
			labelView.setTextAppearance(activity, android.R.style.TextAppearance_Widget_TabWidget);
			labelView.setTextColor(getResources().getColor(android.R.color.tab_indicator_text));
			// Top padding is a full 15 dp, or a third of it when noTopPadding is set; with dp15 at
			// 45 px that is 45 or 15 px, and the bottom is 15 px.
			labelView.setPadding(0, noTopPadding ? dp15/3 : dp15, 0, dp15/3);
			layout.addView(labelView);
		}

		// The line and its spacer are added even when the label key is null, so a null key still
		// yields a plain separator.
		if (drawLineAfter) {
			var line = new LineView(activity);
			line.setLineWidth(2);
			layout.addView(line);
		
			// Bottom padding after line
			FrameLayout vspacer = new FrameLayout(activity);
			vspacer.setPadding(0, dp15/3, 0, 0);
			layout.addView(vspacer);
		}
		return labelView;
	}
	
	protected TextView addLabel(ViewGroup layout, final String labelMessageKey) {
		return addLabel(layout, labelMessageKey, true, false);
	}

	
	/**
	 * Each restore helper changes the widget only when the bundle exists and holds the key, so a
	 * fresh dialog keeps the widget's initial state.
	 */
	protected void restoreText(Bundle savedInstance, EditText editText, String key) {
		if (savedInstance != null && savedInstance.containsKey(key)) {
			editText.setText(savedInstance.getString(key));
		}
	}

	protected void restoreCheck(Bundle savedInstance, CheckBox checkBox, String key) {
		if (savedInstance != null && savedInstance.containsKey(key)) {
			checkBox.setChecked(savedInstance.getBoolean(key));
		}
	}
	
	protected void restoreRadio(Bundle savedInstance, RadioGroup radioGroup, String key) {
		if (savedInstance != null && savedInstance.containsKey(key)) {
			// The saved int is taken as the view id of the radio button to check.
			int checkedId = savedInstance.getInt(key);
			radioGroup.check(checkedId);
		}
	}
	
	protected void restoreSpinner(Bundle savedInstance, Spinner spinner, String key) {
		if (savedInstance != null && savedInstance.containsKey(key)) {
			// The saved int is the selection position in the spinner's adapter.
			spinner.setSelection(savedInstance.getInt(key));
		}
	}
	
	/**
	 * Makes the view focusable even in touch mode and attaches FocusClickListener, so gaining
	 * focus performs a click on the view.
	 */
	protected void enableFocusClick(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		
		view.setOnFocusChangeListener(new FocusClickListener(this));
	}
	
	/**
	 * Wrap a view to a new LinearLayout with horizontal orientation and put Pro label after it.
	 */
	LinearLayout wrapWithProLabel(View view) {
		CalculatorActivity activity = AppHolder.getActivity();
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(view);
		
		TextView proText = new TextView(activity);
		// The leading space separates the Pro text from the wrapped view.
		proText.setText(" " + Messages.getMessage("dialog.pro"));
		proText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
		proText.setTypeface(null, Typeface.BOLD);
		layout.addView(proText);
		
		return layout;
	}
	
	EditText createEditText() {
		CalculatorActivity activity = AppHolder.getActivity();
		EditText editText = new EditText(activity);
		return editText;
	}
}
