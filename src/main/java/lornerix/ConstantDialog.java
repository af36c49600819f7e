package lornerix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;

/**
 * Two-level picker: first a list of constant groups, then the constants of the chosen group; the
 * neutral button goes back.
 */
public 
class ConstantDialog extends CalcDialogBase {

	// Lets the group list listener run the private showGroup
	static void showGroupFor(ConstantDialog dialog, int position) {
		dialog.showGroup(position);
	}

	/**
	 * position indexes the constants of the group currently shown, so groupIndex must not be -1.
	 */
	public void selectConstant(int position) {
		Calculator calculator = AppHolder.getCalculator();
		CalcConstant constant = (CalcConstant) 
			((ConstantGroup) PhysicalConstants.constantGroups.get(groupIndex)).getConstants().get(position);
		calculator.enterValue(constant.getValue());
		
		closeDialog();
		
		// Refresh after closing so the entered value appears on the main display.
		AppHolder.getCalculator().refresh();
	}
	
	private void showGroup(int position) {
		constantAdapter.clear();
		ConstantGroup group = (ConstantGroup) PhysicalConstants.constantGroups.get(position);
		constantAdapter.addAll(group.getConstants());
		// The constants layout is only swapped in when not already attached, so showing another
		// group never adds it twice.
		if (constantsLayout.getParent() == null) {
			contentLayout.removeAllViews();
			contentLayout.addView(constantsLayout);
		}
		{
			// The dialog may not exist yet during restoreState, so the Back button is enabled only
			// when present; onStart covers the rest.
			AlertDialog alertDialog = (AlertDialog)getDialog();
			if (alertDialog != null) {
				Button button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
				if (button != null) {
					button.setEnabled(true);
				}
			}
		}
		
		titleView.setText(group.getName().toUpperCase());
		// Set last; toggleGroup and onStart read it to decide between going back and closing.
		groupIndex = position;
	}
	
	/**
	 * Back from a group to the group list, or close when the group list is already shown.
	 */
	final void toggleGroup() {
		if (groupIndex != -1) {
			// Back
			contentLayout.removeAllViews();
			contentLayout.addView(groupsLayout);
			{
				AlertDialog alertDialog = (AlertDialog)getDialog();
				if (alertDialog != null) {
					Button button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
					if (button != null) {
						button.setEnabled(false);
					}
				}
			}
			
			groupIndex = -1;
		}
		else {
			// Close
			closeDialog();
		}
	}

	private void buildGroupsView() {
		CalculatorActivity activity = AppHolder.getActivity();
		groupsLayout = new LinearLayout(activity);
		groupsLayout.setOrientation(LinearLayout.VERTICAL);
		{
			addLabel(groupsLayout, "constantDialog.groupLabel");
			
			final ListView listView = new ListView(AppHolder.getActivity());
			final ConstantGroupAdapter listAdapter = new ConstantGroupAdapter(this, activity);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(new ConstantGroupClickListener(this));
			groupsLayout.addView(listView);
		}
	}

	private void buildConstantsView() {
		CalculatorActivity activity = AppHolder.getActivity();
		constantsLayout = new LinearLayout(activity);
		constantsLayout.setOrientation(LinearLayout.VERTICAL);
		{
			// add a label, will be updated when we display a new group
			titleView = addLabel(constantsLayout, "");
			
			final ListView listView = new ListView(AppHolder.getActivity());
			constantAdapter = new ConstantAdapter(this, activity);
			listView.setAdapter(constantAdapter);
			listView.setOnItemClickListener(new ConstantClickListener(this));
			constantsLayout.addView(listView);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CalculatorActivity activity = AppHolder.getActivity(); 
		
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		// A menu title...
		dialogBuilder.setTitle(Messages.getMessage("constantDialog.title"));
		
		// Create the content layout
		contentLayout = createContentLayout();
		dialogBuilder.setView(contentLayout);

		// Both views are built up front; only groupsLayout is attached at first.
		buildGroupsView();
		// Start with the list of groups
		contentLayout.addView(groupsLayout);

		buildConstantsView();

		groupIndex = -1;
		
		// Must be set before measureSymbolWidth, which sizes the symbol column from it.
		textSize = AppHolder.getThemeTextSize(android.R.attr.textAppearanceLarge);
		
		measureSymbolWidth();
		
		// Restoring may switch straight to the saved group.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
		
		//Add a dialog button: cancel
		dialogBuilder.setNegativeButton(
				Messages.getMessage("dialog.cancelButton"),
				new ConstantCancelListener(this));
		// The Back button gets its own click listener in onStart, so that clicking it
		// does not close the dialog.
		dialogBuilder.setNeutralButton(
				Messages.getMessage("dialog.backButton"),
				new ConstantNoopListener(this));
		return dialogBuilder.create();
	}
	
	/**
	 * Replaces the neutral button's listener after the dialog is shown, because the builder's
	 * listeners always dismiss the dialog.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		AlertDialog dlg = (AlertDialog)getDialog();
		Button button = dlg.getButton(AlertDialog.BUTTON_NEUTRAL);
		button.setOnClickListener(new ConstantToggleListener(this));
		// Back is disabled while the group list is shown.
		if (groupIndex == -1) {
			button.setEnabled(false);
		}
	}

	public void restoreState(Bundle savedInstanceState) {
		// A missing key gives -1 and keeps the group list.
		int groupIndex = savedInstanceState.getInt("cd.constantGroupIndex", -1);
		if (groupIndex != -1) {
			showGroup(groupIndex);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putInt("cd.constantGroupIndex", groupIndex);
		}
	}

	/**
	 * Minimum symbol column width is the width of "mm" in bold italic at the constant text size,
	 * so symbols align.
	 */
	final void measureSymbolWidth() {
		// Compute pad size.
		// It is sized according to string "mm".
		// We need do pad to this width, so that the symbols align
		final Paint paint = new Paint(); 
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, android.graphics.Typeface.BOLD_ITALIC));
		int width = (int) paint.measureText(sampleText);
		textWidth = width;
	}
	
	/** Text size to be used in every row of the constant list */
	int textSize;
	
	/** Width of the symbol field */
	int textWidth;
	
	/** Dialog content layout. Its only child is either groupsLayout or constantsLayout. */
	private LinearLayout contentLayout;
	
	/** Layout with the list of constant groups. */
	private LinearLayout groupsLayout;
	/** Layout for the list of constants in a group. */
	private LinearLayout constantsLayout;
	
	/** Current selected group, or -1 if all groups are shown */
	private int groupIndex;
	
	/** Adapter displaying the constants of the current group. */
	private ConstantAdapter constantAdapter;
	
	/** Label showing the name of the current group. */
	private TextView titleView;
	
	private final String sampleText = "mm";
}
