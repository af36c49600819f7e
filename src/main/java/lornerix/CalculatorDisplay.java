/*
 * Shows the calculator's current value and status as a vertical LinearLayout: an optional
 * expression view stacked above a scrollable main value view, plus flag labels, an operation
 * indicator box and, for the free tier, an info line with an upgrade link drawn on its own canvas.
 * onAttachedToWindow fetches the calculator, its state and the display model from AppHolder;
 * refresh then formats the number and pushes it, the error text and the base into the child views.
 * onMeasure runs setDisplayMetrics, which adds up margins, two flag rows and the child line
 * heights, records the flag baselines that drawLabelAt uses, and sets padding and the upgrade hit
 * rectangle. Touches go through a GestureHandler to the gesture callbacks.
 */
package lornerix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import cz.syredex.view.CalculatorView;

import java.math.BigDecimal;

/** Třída realizující displej kalkulačky. */
public class CalculatorDisplay extends LinearLayout implements
		GestureDetector.OnGestureListener
{
	/**
	 * These three are set in onAttachedToWindow and stay null until then, which is why refresh
	 * checks them first.
	 */
	private CalcSession displayModel;
	private Calculator calculation;
	private CalcState engine;
	// Výška displeje
	private float displayHeight;

	/**
	 * Baseline of the flag row below the main line, used when drawLabelAt gets bBelow true;
	 * firstBaseline is the row above.
	 */
	private float secondBaseline;
	private float firstBaseline;
 
	/**
	 * Created once in updateChildViews and never removed; expressionView, in contrast, exists only
	 * while the enhanced display is enabled.
	 */
	private CalculatorDisplay2 mainView;
	private ExpressionView expressionView;

	private GestureHandler gestureHandler;

	/**
	 * Hit area of the free-tier upgrade link, rebuilt in each setDisplayMetrics; null when no
	 * upgrade info is shown, and then every tap counts as a display click.
	 */
	private Rect upgradeRect;

	public CalculatorDisplay(Context context)
	{
		super(context);
		initView();
	}

	private void initView()
	{
		setOrientation(LinearLayout.VERTICAL);
		// A LinearLayout skips onDraw by default, so without this the indicators and free-tier
		// text would never be painted.
		setWillNotDraw(false);
		updateChildViews();
	}

	/**
	 * Nastaví displeji potřebné pod-komponenty.
	 */
	public void updateChildViews()
	{
		Settings2 settings = Settings2.getInstance();

		if(mainView == null)
		{
			mainView = new CalculatorDisplay2(getContext(), false);
			mainView.setScrollable(true);
			addView(mainView);
		}

		// The expression line needs the enhanced setting, and in landscape also a demo or pro
		// state; for example, free plus landscape removes it even when enhanced is on.
		if(settings.isEnhanced() && (settings.getLayout() != ScreenLayout.LANDSCAPE || AppState.isDemoOrPro()))
		{
			if(expressionView == null)
			{
				expressionView = new ExpressionView(getContext(), false);
				// Index 0 places the expression above the main value in the vertical stack.
				addView(expressionView, 0);
			}
			else
			{
				expressionView.invalidate();
				expressionView.requestLayout();
			}
		}
		else if(expressionView != null)
		{
			removeView(expressionView);
			expressionView = null;
		}
	}

	/**
	 * Metoda volaná po přidání do okna.
	 */
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		CalculatorView calculatorView = AppHolder.getCalculatorView();
		calculation = AppHolder.getCalculator();
		// The state object comes from the calculator, so calculation must be fetched before
		// engine.
		engine = calculation.getOperands();
		displayModel = calculatorView.getDisplayModel();

		gestureHandler = new GestureHandler(getContext(), this);

		refresh();
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		return gestureHandler.handleTouch(event);
	}

	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	public void onShowPress(MotionEvent e)
	{
	}

	/**
	 * Reakce na jedno kliknutí na displej.
	 */
	public boolean onSingleTapUp(MotionEvent e)
	{
		int x = (int) e.getX();
		int y = (int) e.getY();

		// Tap rules: inside upgradeRect opens the market; outside it but at or left of its right
		// edge (for example below it) the tap is left unhandled; anything further right reaches
		// the calculator view. With right = 300, x = 320 is a display click and x = 250 below the
		// rect returns false.
		if(upgradeRect != null && upgradeRect.contains(x, y))
		{
			// Kliknuto na odkaz pro upgrade
			AppHolder.openProMarket();
			return true;
		}
		else
		{
			if(upgradeRect != null && x <= upgradeRect.right)
			{
				return false;
			}
			else
			{
				AppHolder.getCalculatorView().onDisplayClick();
				return true;
			}
		}
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		return false;
	}

	public void onLongPress(MotionEvent e)
	{
		// A long press behaves exactly like a single tap.
		onSingleTapUp(e);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		return false;
	}

	public void scrollValueRight()
	{
		// This view is invalidated as well as the child, so the indicators drawn over it are
		// repainted too.
		mainView.scrollRight();
		invalidate();
	}

	public void scrollValueLeft()
	{
		mainView.scrollLeft();
		invalidate();
	}

	public void resetValueScroll()
	{
		mainView.resetScroll();
		invalidate();
	}

	public void scrollValueToEnd()
	{
		mainView.scrollToEnd();
		invalidate();
	}

	private boolean showsUpgradeInfo()
	{
		ScreenLayout layout = Settings2.getInstance().getLayout();
		// True only for the free state in landscape or expanded layout, the two layouts onDraw
		// paints free-tier text in.
		return AppState.isFree()
				&& (layout == ScreenLayout.LANDSCAPE || layout == ScreenLayout.EXPANDED);
	}

	/** Vrátí informativní zprávu o verzi kalkulačky. */
	private String getPUFreeInfoMessage()
	{
		ScreenLayout layout = Settings2.getInstance().getLayout();
		// Any layout other than LANDSCAPE gets the expanded message.
		String key = (layout == ScreenLayout.LANDSCAPE ? "display.landscapeFreeInfoMessage"
				: "display.expandedFreeInfoMessage");
		return Messages.getMessage(key);
	}

	/**
	 * Vrátí informativní zprávu nabízející přechod do plné verze kaklulačky.
	 */
	private String getPUUpgradeInfoMessage()
	{
		ScreenLayout layout = Settings2.getInstance().getLayout();
		String key = (layout == ScreenLayout.LANDSCAPE ? "display.landscapeFreeUpgradeMessage"
				: "display.expandedFreeUpgradeMessage");
		return Messages.getMessage(key);
	}

	/**
	 * Metoda, která je volána před zobrazením čísla. Ve zlomkovém režimu
	 * odstraní z mantisy samotnou nulu; u -0 ponechá pouze znaménko.
	 */
	private void adjustMantissa(NumberText number, ResultFormat contentMode)
	{
		boolean fraction = contentMode == ResultFormat.FRACTION;
		StringBuffer mant = number.getMantissa();

		if(fraction && (mant.toString().equals("0".toString()) || mant.toString().equals("-0".toString())))
		{
			// Only "0" and "-0" reach this point, so a length of 2 means "-0", which keeps only
			// the sign; "0" becomes empty.
			if(mant.length() == 2)
			{
				mant.setLength(0);
				mant.append('-');
			}
			else
			{
				mant.setLength(0);
			}
		}
	}

	private String getErrorMessage()
	{
		CalcMode operationMode = CalcMode.forLayout(Settings2.getInstance().getLayout());
		CalcError error = displayModel.getError();
		
		StringBuilder buf = new StringBuilder();
		buf.append(Messages.getMessage("error"));
		buf.append(": ");
		// The text becomes the localized error label, ": ", then the full or short message,
		// depending on what the current layout's mode allows.
		buf.append(operationMode.showsFullErrors() ? error.getMessage() : error.getShortMessage());
		
		return buf.toString();
	}

	/** @return Výška displeje */
	public float getDisplayHeight()
	{
		return displayHeight;
	}

	private float getMeasureRatio()
	{
		// Scale factor that turns theme units into pixels.
		return AppHolder.getScale();
	}

	/** Vrátí rozměry indikátoru operace pro dané tlačítko. */
	public PointF getIndicatorSize(Value button)
	{
		StyledNodeBase theme = AppHolder.getTheme();
		ButtonDefinition btnDef = ButtonDefinition.valueOf(button.name());
		String text = Messages.getMessage(btnDef.getLabelKey());
		int fontSize = (int)theme.getPaintCopy("MAIN_DISPLAY_FONT").getTextSize();

		Float mul = theme.getFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", button);
		if(mul != null)
		{
			// The compound division truncates back to int; for example 30 with a reduction of 1.5
			// gives 20.
			fontSize /= mul;
		}

		String normalFontName = theme.getString("MAIN_BUTTON_NORMAL_FONT_NAME");
		String narrowFontName = theme.getString("MAIN_BUTTON_NARROW_FONT_NAME");
		String variableFontName = theme.getString("MAIN_BUTTON_VARIABLE_FONT_NAME");
		int color = theme.getInteger("DISPLAY_FONT_COLOR");
		TextLayout layout = new TextLayout(text, normalFontName, narrowFontName, variableFontName, fontSize, color, null, 0);
		float tWidth = layout.measureWidth();

		float margin = theme.getFloat("DISPLAY_MARGIN_Y") * getMeasureRatio();

		// Height is the space below the main view's significand baseline minus both vertical
		// margins, so it is meaningful only after layout. Width is never smaller than the height:
		// tHeight 20, text 10 and margin 4 give max(20, 18) = 20.
		float tHeight = getHeight() - (mainView.getY() + mainView.getSignificandBase()) - 2 * margin;
		return new PointF(Math.max(tHeight, tWidth + margin * 2), tHeight);
	}

	/**
	 * Nastaví metriky pro zobrazení displeje.
	 */
	public void setDisplayMetrics(boolean calculate)
	{
		StyledNodeBase theme = AppHolder.getTheme();

		ScreenLayout layout = Settings2.getInstance().getLayout();
		Paint mainPaint = theme.getPaintFor("MAIN_DISPLAY_FONT", layout);
		Paint flagsPaint = theme.getPaintFor("FLAGS_DISPLAY_FONT", layout);

		float top, eHeight = 0, bottom;

		// The height is built top to bottom: margin, flag row, expression, main line, flag row,
		// margin. With margin 4, ascent -10 and descent 3, firstBaseline is 14 and top is 17.
		displayHeight = theme.getFloat("DISPLAY_MARGIN_Y") * getMeasureRatio();
		firstBaseline = displayHeight + (-flagsPaint.ascent());
		displayHeight += (-flagsPaint.ascent()) + flagsPaint.descent();
		top = displayHeight;

		if(expressionView != null)
		{
			expressionView.setDisplayMetrics(calculate);
			eHeight = expressionView.getExpressionHeight();
			displayHeight += eHeight;
		}

		mainView.setDisplayMetrics(calculate);

		float mHeight = mainView.getLineHeight();
		displayHeight += mHeight;

		// The lower flag baseline sits one ascent below the end of the main line.
		secondBaseline = displayHeight + (-flagsPaint.ascent());

		displayHeight += (-flagsPaint.ascent()) + flagsPaint.descent();
		displayHeight += theme.getFloat("DISPLAY_MARGIN_Y") * getMeasureRatio();

		// What remains after removing top and the two child heights is the lower flag row plus the
		// bottom margin.
		bottom = displayHeight - mHeight - eHeight - top;

		float hMargin = theme.getFloat("DISPLAY_MARGIN_X") * getMeasureRatio();
		int left = (int) hMargin;
		int right = (int) hMargin;

		if(showsUpgradeInfo())
		{
			// A copy, so the underline flag does not touch the theme's paint; the width measures
			// both messages run together.
			Paint paint = new Paint(mainPaint);
			paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

			float linkSize = paint.measureText(getPUFreeInfoMessage()
					+ getPUUpgradeInfoMessage());

			int rWidth = (int) AppHolder.scale(20);
			// The hit area reaches 20 scaled units beyond the margin on each side and spans the
			// full display height.
			upgradeRect = new Rect(left - rWidth, 0, left + rWidth
					+ (int) linkSize, (int) displayHeight);

			if(mainView != null)
			{
				// The main value is pushed right by the link width so it does not overlap the info
				// text.
				mainView.setPadding((int) linkSize, 0, 0, 0);
			}
		}
		else
		{
			upgradeRect = null;
			mainView.setPadding(0, 0, 0, 0);
		}

		// The top and bottom padding reserve the flag rows, so the children are laid out between
		// them.
		setPadding(left, (int) top, right, (int) bottom);
	}

	public void onMeasure(int widthSpec, int heightSpec)
	{
		// Metrics are rebuilt before LinearLayout measures its children, so the padding it uses is
		// current.
		setDisplayMetrics(true);
		super.onMeasure(widthSpec, heightSpec);
	}

	/**
	 * Metoda pro vykreslení indikátoru na určitém offsetu.
	 */
	public void drawLabelAt(Canvas canvas, String key, int unit,
			float startOffset, boolean bBelow)
	{
		StyledNodeBase theme = AppHolder.getTheme();
		Paint flagsPaint = theme.getPaintFor("FLAGS_DISPLAY_FONT",
				Settings2.getInstance().getLayout());
		flagsPaint.setColor(theme.getInteger("DISPLAY_FONT_COLOR"));
		// Label positions are given in multiples of AppHolder.getScale(), for example unit 15
		// means 15 units from startOffset.
		float xPos = startOffset + unit * AppHolder.getScale();
		// bBelow picks the lower flag row; otherwise the upper one.
		float yPos = bBelow ? secondBaseline : firstBaseline;
		canvas.drawText(Messages.getMessage(key), xPos, yPos, flagsPaint);
	}

	/** Vykreslí indikátor. */
	public void drawLabel(Canvas canvas, String key, int unit, boolean bBelow)
	{
		drawLabelAt(canvas, key, unit, 0, bBelow);
	}

	/**
	 * Metoda, která vykreslí na displeji přepínací indikátory (2nd, hyp, ...)
	 */
	private void drawIndicators(Canvas canvas)
	{
		Settings2 settings = Settings2.getInstance();
		CalcMode operationMode = CalcMode.forLayout(settings.getLayout());

		// Only this group depends on the mode's flag setting; memory, brace count and repeat
		// labels further down are drawn in every mode.
		if(operationMode.showsFlags())
		{
			// Zobrazení indikátoru pro druhou funkci
			if(displayModel.isShiftActive())
			{
				drawLabel(canvas, "display.2ndf", 15, false);
			}

			// Uložená data
			if(displayModel.getRegisterOperation() == 1)
			{
				drawLabel(canvas, "display.store", 150, false);
			}

			if(displayModel.getRegisterOperation() == 2)
			{
				drawLabel(canvas, "display.recall", 130, false);
			}

			// Each nonzero register shows its digit at unit 180 plus i times one and a half widths
			// of "0", in pixels; with "0" 10 px wide, register 2 is drawn 30 px right of the
			// others' start.
			float base = AppHolder.getTheme().getPaintFor("FLAGS_DISPLAY_FONT", settings.getLayout()).measureText("0") * 3 / 2;
			for(int i = 0; i < CalcState.REGISTER_COUNT; i++)
			{
				if(!engine.getRegister(i).equals(BigDecimal.ZERO))
				{
					drawLabelAt(canvas, String.valueOf((char) ('0' + i)), 180, i * base, false);
				}
			}

			// The angle unit label is shown only in decimal base.
			if(calculation.getBase() == Radix.DEC)
			{
				String labelKey;
				int labelPos = 0;
				switch(engine.getAngleUnit())
				{
					case DEG:
						labelKey = "display.deg";
						labelPos = 55;
						break;
					case RAD:
						labelKey = "display.rad";
						labelPos = 70;
						break;
					case GRAD:
						labelKey = "display.grad";
						labelPos = 85;
						break;
					default:
						labelKey = null;
						assert false : "Neznámý mod trigonometrických operací.";
				}
				drawLabel(canvas, Messages.getMessage(labelKey), labelPos, false);
			}

			// Režim hyperbolických funkcí
			if(displayModel.isHypActive())
			{
				drawLabel(canvas, "display.hyp", 35, false);
			}

			// Formát číselného výstupu
			if(calculation.getBase() == Radix.DEC
					&& displayModel.getNumberFormat() != DisplayNotation.NORM)
			{
				String labelKey;
				int labelPos = 0;
				switch(displayModel.getNumberFormat())
				{
					case FIX:
						labelKey = "display.fix";
						labelPos = 15;
						break;
					case SCI:
						labelKey = "display.sci";
						labelPos = 30;
						break;
					case ENG:
						labelKey = "display.eng";
						labelPos = 45;
						break;
					case ENG_SI:
						labelKey = "display.eng_si";
						labelPos = 45;
						break;
					default:
						labelKey = null;
						assert false : "Neznámý mod zobrazení čísla na displayi.";
				}
				drawLabel(canvas, Messages.getMessage(labelKey), labelPos, true);
			}

			// Číselné soustavy
			if(calculation.getBase() != Radix.DEC)
			{
				String labelKey = null;
				int labelPos = 0;
				switch(calculation.getBase())
				{
					case BIN:
						labelKey = "display.bin";
						labelPos = 80;
						break;
					case OCT:
						labelKey = "display.oct";
						labelPos = 95;
						break;
					case HEX:
						labelKey = "display.hex";
						labelPos = 110;
						break;
					default:
						labelKey = null;
						assert false : "Neznámý mod zobrazení čísla na displayi.";
				}
				drawLabel(canvas, Messages.getMessage(labelKey), labelPos, true);
			}
		}

		// Paměť
		if(!engine.getMemory().equals(BigDecimal.ZERO))
		{
			drawLabel(canvas, "display.M", 170, false);
		}

		// Počet závorek
		int braces = engine.countTokens(Value.OPENING_BRACE);
		if(braces > 0)
		{
			drawLabel(canvas, "(" + Integer.toString(braces) + ")", 115, false);
		}

		if(engine.isInverse())
		{
			// Placed 55 units from the right edge: with width 720 and scale 2, unit 305 gives x =
			// 610.
			drawLabel(canvas, "display.repeatOperation", (int)(getWidth() / AppHolder.getScale())-55, true);
		}
	}

	/**
	 * Vykreslí indikátor právě provedené operace.
	 */
	public void drawOperationIndicator(Canvas canvas)
	{
		if(displayModel.hasLastToken())
		{
			Value token = displayModel.getLastToken();

			StyledNodeBase theme = AppHolder.getTheme();
			ButtonDefinition btnDef = ButtonDefinition.valueOf(token.name());
			String text = Messages.getMessage(btnDef.getLabelKey());
			Paint displayPaint = theme.getPaintCopy("MAIN_DISPLAY_FONT");
			int fontSize = (int)displayPaint.getTextSize();

			Float mul = theme.getFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", token);
			if(mul != null)
			{
				fontSize /= mul;
			}

			String normalFontName = theme.getString("MAIN_BUTTON_NORMAL_FONT_NAME");
			String narrowFontName = theme.getString("MAIN_BUTTON_NARROW_FONT_NAME");
			String variableFontName = theme.getString("MAIN_BUTTON_VARIABLE_FONT_NAME");
			int color = theme.getInteger("DISPLAY_FONT_COLOR");
			TextLayout layout = new TextLayout(text, normalFontName, narrowFontName,
					variableFontName, fontSize, color, null, 0);
			float tWidth = layout.measureWidth();
			float measureRatio = getMeasureRatio();
			float margin = theme.getFloat("DISPLAY_MARGIN_X") * getMeasureRatio();
			float yMargin = theme.getFloat("DISPLAY_MARGIN_Y")
					* getMeasureRatio();
			int dWidth = getWidth();
			int dHeight = getHeight();

			PointF iSize = getIndicatorSize(token);
			float iWidth = iSize.x;
			float iHeight = iSize.y;

			// The box is right-aligned inside the margin, but if the main view reports a fraction
			// right edge (not NaN), it moves to just right of it.
			float x0 = dWidth - iWidth - margin - measureRatio;
			float maxRight = mainView.getX() + mainView.getFractionRight();
			if(!Float.isNaN(maxRight))
			{
				x0 = Math.max(x0, maxRight + measureRatio);
			}

			float y0 = dHeight - iHeight - yMargin;
			float x1 = x0 + iWidth;
			float y1 = y0 + iHeight;

			// A box pushed past the right margin is skipped; one partly past it is cut by the clip
			// below.
			if(x0 < dWidth - margin)
			{
				// save and restore keep the clip from affecting later drawing.
				canvas.save();
				Paint paint = new Paint(displayPaint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(measureRatio);
				paint.setColor(color);

				// The clip is intersected with any earlier one; the right edge is capped at the
				// margin.
				canvas.clipRect(x0 - measureRatio, y0 - measureRatio,
						Math.min(x1 + measureRatio, dWidth - margin),
						y1 + measureRatio);
				canvas.drawRoundRect(new RectF(x0, y0, x1, y1), yMargin / 2,
						yMargin / 2, paint);

				float ascent = layout.getAscent();
				float descent = layout.getDescent();
				// Centers the text vertically in the box; the x argument below centers it
				// horizontally.
				float textOffset = (iHeight - (ascent + descent)) / 2;
				layout.draw(canvas, (iWidth - tWidth) / 2 + x0, dHeight - yMargin - textOffset - descent);
				canvas.restore();
			}
		}
	}

	private void drawFreeInfo(Canvas canvas, String infoKey,
			String upgradeInfoKey)
	{
		StyledNodeBase theme = AppHolder.getTheme();

		// The info text shares the baseline of the main view's significand.
		float yPos = mainView.getSignificandBase() + mainView.getY();
		Paint mainPaint = theme.getPaintFor("MAIN_DISPLAY_FONT",
				Settings2.getInstance().getLayout());

		String infoText = Messages.getMessage(infoKey);
		float margin = theme.getFloat("DISPLAY_MARGIN_X") * getMeasureRatio();
		canvas.drawText(infoText, margin, yPos, mainPaint);

		// The link starts after the info text and one space.
		float upgradeOffset = mainPaint.measureText(infoText + " ");

		String upgradeText = Messages.getMessage(upgradeInfoKey);
		Paint linkPaint = new Paint(mainPaint);
		linkPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		linkPaint.setColor(theme.getInteger("HYPERLINK_COLOR"));
		canvas.drawText(upgradeText, upgradeOffset + margin, yPos, linkPaint);
	}

	@Override
	public void onDraw(final Canvas canvas)
	{
		AppHolder.getTheme().drawDisplayDecoration(canvas, this);

		if(AppState.isFree()
				&& Settings2.getInstance().getLayout() == ScreenLayout.LANDSCAPE)
		{
			// In free landscape the main value is hidden and only the info line shows, with no
			// indicators.
			mainView.setWillNotDraw(true);
			drawFreeInfo(canvas, "display.landscapeFreeInfoMessage",
					"display.landscapeFreeUpgradeMessage");
		}
		else
		{
			mainView.setWillNotDraw(false);

			if(AppState.isFree()
					&& Settings2.getInstance().getLayout() == ScreenLayout.EXPANDED)
			{
				drawFreeInfo(canvas, "display.expandedFreeInfoMessage",
						"display.expandedFreeUpgradeMessage");
			}

			// On error the indicators and operation box are not drawn.
			if(!displayModel.hasError())
			{
				drawIndicators(canvas);
				drawOperationIndicator(canvas);
			}
		}
	}

	/**
	 * Formátuje čislo tak, aby bylo vhodné pro zobrazení na displeji kalkulačky.
	 * Pokud na displeji nyní nastala chyba, nastaví se navíc chybová zpráva.
	 */
	public void refresh()
	{
		// Does nothing before attachment, when these are still null.
		if(displayModel != null && this.calculation != null)
		{
			Settings2 settings = Settings2.getInstance();
			CalcMode operationMode = CalcMode.forLayout(settings.getLayout());

			NumberText number = displayModel.formatDisplay(calculation.getBase(), true);
			adjustMantissa(number, displayModel.getMode());

			mainView.setValue(number);
			mainView.setNBase(this.engine.getBase());

			mainView.setErrorMessage(displayModel.hasError() ? getErrorMessage() : null);

			// Exactly one of the two spaces is kept: exponent space when the mode asks for it,
			// indicator space otherwise.
			mainView.setKeepEmptyExponentSpace(operationMode.keepsExponentSpace());
			mainView.setKeepIndicatorSpace(!operationMode.keepsExponentSpace());

			if(expressionView != null)
			{
				expressionView.setExpression(displayModel.getEquation());
				expressionView.setNBase(engine.getBase());
			}

			invalidate();
		}
	}

	/** Rebuilds the child views after a change of settings. */
	public void reload()
	{
		// Child views are rebuilt first so refresh also fills a newly added expression view.
		updateChildViews();
		refresh();
	}

	public void update(boolean animate)
	{
		// The animate flag is ignored; this is a plain refresh.
		refresh();
	}

	public void start()
	{
		refresh();
	}

	public void resume()
	{
		refresh();
	}

	/** The display runs no work of its own, so there is nothing to hold while paused. */
	public void pause()
	{
	}

	public void stop()
	{
	}
}
