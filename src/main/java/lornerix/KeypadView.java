/*
 * Shows the calculator keypad in one of two ways. With an engine given to setEngine and then
 * setup, it holds either a CalculatorView bound to a Calculator engine or whatever an
 * AdvancedEngine shows into it, and setEngine swaps between these. Without an engine, each attach
 * to a window builds a function pad and a number pad as GridLayouts from the KeypadLayouts arrays,
 * picked by the current radix. addButtonPair sets each shift label above its button, and
 * measureKeypad sizes that pair of pads from theme values.
 */
package lornerix;

import android.content.Context;
import android.core.AdvancedEngine;
import android.core.CalculatorEngine;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import cz.syredex.CalculatorActivity;
import cz.syredex.view.CalculatorView;

public class KeypadView extends BaseCalcLayout
{
	/** Set only on the keyboard the activity shows; that one hosts the whole calculator. */
	private CalculatorEngine engine;

	/**
	 * Non-null only while the BASIC calculator is shown; setEngine, showMenu and refresh branch on
	 * it.
	 */
	private CalculatorView calculatorView;

	public KeypadView(Context context)
	{
		super(context);
	}

	/**
	 * An AdvancedEngine takes over only if a CalculatorView exists. Any other engine goes to an
	 * existing CalculatorView and must be a Calculator for the cast. With no CalculatorView and no
	 * children, only the field changes and setup must follow.
	 */
	public void setEngine(CalculatorEngine engine)
	{
		this.engine=engine;
		if(engine instanceof AdvancedEngine)
		{
			// a switch to the ADVANCED calculator: it takes the keyboard's place
			if(calculatorView != null)
			{
				removeView(calculatorView);
				// Cleared before showIn so later calls recognise the advanced state by a null
				// view.
				calculatorView=null;
				((AdvancedEngine)engine).showIn(this);
			}
		}else if(calculatorView != null)
		{
			calculatorView.setCalculator((Calculator)engine);
		}else if(getChildCount() > 0)
		{
			// back from the ADVANCED calculator
			removeAllViews();
			// The engine is not an AdvancedEngine on this branch, so setup builds a fresh
			// CalculatorView.
			setup();
		}
	}

	public CalculatorView getCalculatorView()
	{
		return calculatorView;
	}

	/**
	 * Builds the BASIC calculator inside the activity's keyboard: CalculatorView with the display
	 * above its button panel, filling this view.
	 */
	public void setup()
	{
		// The cast requires a CalculatorActivity as this view's context.
		AppHolder.setActivity((CalculatorActivity)getContext());
		setOrientation(VERTICAL);
		if(engine instanceof AdvancedEngine)
		{
			((AdvancedEngine)engine).showIn(this);
			return;
		}
		calculatorView=new CalculatorView(getContext());
		calculatorView.setCalculator((Calculator)engine);
		addView(calculatorView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		calculatorView.initialize();
	}

	/** Lays the calculator out once the engine has its state. */
	public void onReady()
	{
		if(calculatorView != null) calculatorView.reloadLayout();
		// engine must be non-null, since it is refreshed with or without a CalculatorView.
		engine.refresh(false);
	}

	public void showMenu()
	{
		if(calculatorView != null) calculatorView.showOverflowMenu();
	}

	public void refresh()
	{
		if(calculatorView != null) calculatorView.onSettingsChanged();
		else engine.refresh(false);
	}

	/**
	 * Number pad row r puts its shift label in grid row 2r and its button in 2r+1, so row 2 uses
	 * rows 4 and 5. Function pad row 0 gets only a button, in grid row 0, and each later row r
	 * uses 2r-1 and 2r, so row 1 uses rows 1 and 2.
	 */
	private void addButtonPair(GridLayout layout,boolean main,int row,int column,ButtonDefinition def1,ButtonDefinition def2)
	{
		Context context=getContext();
		CalcButton2 button=new CalcButton2(context);
		// the first row of the function pad has no label row above it
		boolean skipLabel=main == false && row == 0;

		if(skipLabel == false)
		{
			ButtonLabelView label=new ButtonLabelView(context,button);
			label.setText(Messages.getMessage(def2.getLabelKey(),new Object[0]));
			label.setButtonDefinition(def2);
			label.setMain(main);

			int labelRow=main ? row*2 : row*2-1;

			layout.addView(label,new GridLayout.LayoutParams(GridLayout.spec(labelRow,1),GridLayout.spec(column,1)));
		}

		button.setText(Messages.getMessage(def1.getLabelKey(),new Object[0]));
		button.setButtonDefinition(def1);

		if(skipLabel)
		{
			// Without a label the shift definition is def1 itself, so the shift entries listed for
			// function pad row 0 are not applied.
			button.setShiftDefinition(def1);
		}else
		{
			button.setShiftDefinition(def2);
		}

		button.setMain(main);
		button.setColumn(column);
		button.setRow(row);

		if(def1.getType() == Value.MENU)
		{
			menuButton=button;
		}

		int buttonRow=main ? row*2+1 : row*2;

		layout.addView(button,new GridLayout.LayoutParams(GridLayout.spec(buttonRow,1),GridLayout.spec(column,1)));
	}

	private View createFunctionPad()
	{
		ButtonSpec buttons[][];

		// Any radix but DEC selects the base pad. The radix is read per build, so a radix change
		// shows only after a rebuild.
		if(AppHolder.getCalculator().getState().getBase() == Radix.DEC)
		{
			buttons=KeypadLayouts.functionPadDec;
		}else
		{
			buttons=KeypadLayouts.functionPadBase;
		}

		Context context=getContext();
		GridLayout layout=new GridLayout(context);
		ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

		layout.setLayoutParams(lp);
		layout.setFocusableInTouchMode(false);

		for(int row=0;row < buttons.length;++row)
		{
			ButtonSpec rowButtons[]=buttons[row];

			for(int column=0;column < rowButtons.length;++column)
			{
				ButtonDefinition def1=rowButtons[column].getButton();
				ButtonDefinition def2=rowButtons[column].getShiftButton();
				// The spec's own column keeps the gaps in function pad row 0 empty.
				int gridColumn=rowButtons[column].getColumn();

				addButtonPair(layout,false,row,gridColumn,def1,def2);
			}
		}

		return layout;
	}

	private View createNumberPad()
	{
		ButtonSpec buttons[][];

		if(AppHolder.getCalculator().getState().getBase() == Radix.DEC)
		{
			buttons=KeypadLayouts.numberPadDec;
		}else
		{
			buttons=KeypadLayouts.numberPadBase;
		}

		Context context=getContext();
		GridLayout layout=new GridLayout(context);
		ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

		layout.setLayoutParams(lp);
		layout.setFocusableInTouchMode(false);

		for(int row=0;row < buttons.length;++row)
		{
			ButtonSpec rowButtons[]=buttons[row];

			for(int column=0;column < rowButtons.length;++column)
			{
				ButtonDefinition def1=rowButtons[column].getButton();
				ButtonDefinition def2=rowButtons[column].getShiftButton();

				// Placed by array index; ButtonSpec columns are not read here.
				addButtonPair(layout,true,row,column,def1,def2);
			}
		}

		return layout;
	}

	@Override
	public void refreshLayout()
	{
		boolean portrait=AppHolder.isPortrait();

		// A border of 4 at scale 2.5 gives 10 pixels after truncation to int, and only portrait
		// applies it.
		int padding=(int)(AppHolder.getTheme().getInt("CALCULATOR_BORDER") * AppHolder.getScale());

		setPadding(0,portrait ? padding : 0,0,0);
	}

	/**
	 * Adds to any existing children, so callers clear the view first, as onAttachedToWindow does.
	 * Portrait stacks the pads; landscape sets them side by side with the function pad at the
	 * bottom.
	 */
	public void rebuild()
	{
		boolean portrait=AppHolder.isPortrait();

		setOrientation(portrait ? VERTICAL : HORIZONTAL);

		View functionPad=createFunctionPad();

		if(portrait == false)
		{
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity=Gravity.BOTTOM;

			addView(functionPad,lp);
		}else
		{
			addView(functionPad);
		}

		addView(createNumberPad());

		refreshLayout();
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// the activity's keyboard holds the calculator view, not pads of its own
		if(engine == null)
		{
			// Drops the old pads so each attach rebuilds them for the current radix and
			// orientation.
			removeAllViews();
			rebuild();
		}
	}

	/**
	 * All sizes come from the theme's PORTRAIT values with no scale factor, and orientation only
	 * decides how they combine. The function pad counts a gap after every column, the number pad
	 * one fewer. For example, 6 columns of 40 with gap 4 give 264 and 5 columns of 50 give 266, so
	 * portrait width is 266 and landscape width is 530.
	 */
	public static Point measureKeypad()
	{
		Point size=new Point();
		StyledNodeBase style=AppHolder.getTheme();
		CalcMode mode=CalcMode.forLayout(ScreenLayout.PORTRAIT);

		int labelSize=style.getInt("BUTTON_LABEL_HEIGHT");

		int extColumns=mode.getColumns();
		int extButtonWidth=style.getIntFor("EXT_BUTTON_WIDTH",ScreenLayout.PORTRAIT);
		int extGap=style.getIntFor("EXT_GAP_X_SIZE",ScreenLayout.PORTRAIT);
		int extRows=mode.getRows();
		int extButtonHeight=style.getIntFor("EXT_BUTTON_HEIGHT",ScreenLayout.PORTRAIT);
		int extGapY=style.getIntFor("EXT_GAP_Y_SIZE",ScreenLayout.PORTRAIT);
		int extWidth=(extButtonWidth+extGap)*extColumns;

		// in portrait the first function row carries no label
		int extHeight=(AppHolder.isPortrait() ? extRows-1 : extRows)*labelSize + extRows*(extGapY+extButtonHeight);

		int mainColumns=mode.getMainColumns();
		int mainButtonWidth=style.getIntFor("MAIN_BUTTON_WIDTH",ScreenLayout.PORTRAIT);
		int mainGap=style.getIntFor("MAIN_GAP_X_SIZE",ScreenLayout.PORTRAIT);
		int mainRows=mode.getMainRows();
		int mainButtonHeight=style.getIntFor("MAIN_BUTTON_HEIGHT",ScreenLayout.PORTRAIT);
		int mainGapY=style.getIntFor("MAIN_GAP_Y_SIZE",ScreenLayout.PORTRAIT);
		int mainWidth=mainColumns*mainButtonWidth+mainGap*(mainColumns-1);
		int mainHeight=mainRows*(labelSize+mainGapY+mainButtonHeight);

		if(AppHolder.isPortrait())
		{
			int border=style.getIntFor("CALCULATOR_BORDER",ScreenLayout.PORTRAIT);

			size.x=Math.max(extWidth,mainWidth);
			size.y=extHeight + border + mainHeight;
		}else
		{
			size.x=mainWidth + extWidth;
			size.y=Math.max(extHeight,mainHeight);
		}

		return size;
	}

	@Override
	public Point getMinimumSize()
	{
		return measureKeypad();
	}
}
