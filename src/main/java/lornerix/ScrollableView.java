/*
 * Draws a single line of subclass content shifted by a horizontal scroll offset, clipped to the
 * visible width, with triangle pointers showing that content is hidden on either side. Subclasses
 * supply padding, content width, baseline, pointer size and the drawing itself. Drags change the
 * offset through onScroll, and the scroll methods nudge or reset it; onDraw clamps it before each
 * paint. Taps go to a SingleTapUpListener if one is set, or else to the nearest ListView or
 * CalculatorDisplay parent.
 */
package lornerix;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

import cz.syredex.R;

/** Třída reprezentující scrollovatelný textový displej. */
public abstract class ScrollableView extends View implements GestureDetector.OnGestureListener
{
	private boolean scrollable;
	private boolean dark;

	private GestureHandler gestures;
	private SingleTapUpListener singleTapUpListener;

	/**
	 * After clamping this is between visible width minus content width and 0; negative values move
	 * content left.
	 */
	private float scrollOffset;

	public ScrollableView(Context context, boolean dark)
	{
		super(context);
		init(context, dark);
	}

	private void init(Context context, boolean dark)
	{
		this.dark = dark;
		scrollable = true;
		scrollOffset = 0;

		gestures = new GestureHandler(context, this);
	}

	public boolean getScrollable()
	{
		return scrollable;
	}

	public void setScrollable(boolean value)
	{
		scrollable = value;
		invalidate();
	}

	public boolean getDark()
	{
		return dark;
	}

	protected StyledNodeBase getTheme()
	{
		// dark views use the widget theme, others the app theme.
		return dark ? ThemeRegistry.getWidgetTheme() : AppHolder.getTheme();
	}

	public SingleTapUpListener getSingleTapUpListener()
	{
		return singleTapUpListener;
	}

	public void setSingleTapUpListener(SingleTapUpListener value)
	{
		singleTapUpListener = value;
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		// Gestures are handled only when scrolling is on and the content is wider than the visible
		// area; otherwise the default View handling applies.
		return (scrollable && getLineContentsWidth() > getVisibleWidth()) ? gestures.handleTouch(event) : super.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	public void onShowPress(MotionEvent e)
	{
	}

	public boolean onSingleTapUp(MotionEvent e)
	{
		if(singleTapUpListener == null)
		{
			ViewParent parent = getParent();
			// Walks up the parents; the first ListView or CalculatorDisplay found handles the tap.
			while(parent != null)
			{
				if(parent instanceof ListView)
				{
					ListView list = (ListView)parent;
					return list.performItemClick(this, list.getPositionForView(this), -1);
				}
				
				if(parent instanceof CalculatorDisplay)
				{
					return ((CalculatorDisplay)parent).onSingleTapUp(e);
				}
				
				parent = parent.getParent();
			}
			
			return false;
		}
		else
		{
			return singleTapUpListener.onTap(e);
		}
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Dragging left gives a positive distanceX, lowering the offset and revealing more of the
		// right side.
		scrollOffset -= distanceX;
		invalidate();
		return true;
	}

	public void onLongPress(MotionEvent e)
	{
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	public void scrollRight()
	{
		// Moves by 4 scale units; onDraw's clamp keeps the result in range.
		scrollOffset += 4.0f * AppHolder.getScale();
		invalidate();
	}

	public void scrollLeft()
	{
		scrollOffset -= 4.0f * AppHolder.getScale();
		invalidate();
	}

	public void resetScroll()
	{
		scrollOffset = 0;
		invalidate();
	}

	public void scrollToEnd()
	{
		// A very large negative value that clampScroll turns into the rightmost position, whatever
		// the content width.
		scrollOffset = -(int)Integer.MAX_VALUE;
		invalidate();
	}

	public void clampScroll(float lineLength, float viewWidth)
	{
		// With content 500 and view 300 the offset stays in [-200, 0]; when content fits, the
		// first bound is positive and the second check resets it to 0, as it does whenever
		// scrolling is off.
		if(scrollOffset < viewWidth - lineLength)
		{
			scrollOffset = viewWidth - lineLength;
		}

		if(scrollOffset > 0 || !scrollable)
		{
			scrollOffset = 0;
		}
	}

	public float getDrawXPos()
	{
		return scrollOffset;
	}

	private float getPointerSpace() {
		return getPointerWidth() / 3 * 4;
	}

	private float getVisibleWidth()
	{
		return getMeasuredWidth() - 2 * getHorizontalPadding();
	}

	/**
	 * Namalování šipky, značící zda je možné přetahovat výraz
	 */
	public void drawPointer(Canvas canvas, boolean bLeft, float x)
	{
		StyledNodeBase theme = getTheme();
		int fontColor = theme.getInteger("DISPLAY_FONT_COLOR");

		Paint pointerPaint = new Paint();
		pointerPaint.setColor(fontColor);
		pointerPaint.setStyle(Paint.Style.FILL);

		float size = getPointerWidth();

		if(!bLeft)
		{
			// The right pointer moves to the right end of its reserved space and points right; the
			// left pointer's tip is at x and points left.
			x += getPointerSpace();
		}

		// The triangle is centered one pointer size above the content baseline.
		float y = getExpressionBaseline() - size;

		Path triangle = new Path();
		triangle.moveTo(x, y);
		triangle.lineTo(bLeft ? x + size : (x - size), y - size);
		triangle.lineTo(bLeft ? x + size : (x - size), y + size);
		triangle.lineTo(x, y);
		canvas.drawPath(triangle, pointerPaint);
	}

	public void onDraw(Canvas canvas)
	{
		drawBackground(canvas);
		float available = getVisibleWidth();
		float lineWidth = getLineContentsWidth();

		clampScroll(lineWidth, available);

		float leftPadding = getHorizontalPadding();
		float leftSpace = 0;
		float rightSpace = 0;

		if(scrollable)
		{
			// The left pointer shows when content is scrolled away on the left, the right one when
			// content remains past the right edge.
			if(scrollOffset < 0)
			{
				leftSpace = getPointerSpace();
				drawPointer(canvas, true, leftPadding);
			}
			
			if(scrollOffset > available - lineWidth)
			{
				rightSpace = getPointerSpace();
				drawPointer(canvas, false, leftPadding + available - rightSpace);
			}
		}
		
		canvas.save();
		// The clip leaves out the space taken by any pointers.
		canvas.clipRect(leftPadding + leftSpace, 0, leftPadding + available - rightSpace,
				getHeight() - 0, Region.Op.INTERSECT);
		canvas.translate(scrollOffset + leftPadding, 0);
		drawContent(canvas);
		canvas.restore();
	}

	protected void drawBackground(Canvas canvas)
	{
		// Only dark views paint a background; when pressed the color comes from the
		// pressed-and-focused state of the button color list.
		if(dark)
		{
			Paint background = new Paint();
			if (isPressed()) {
				ColorStateList colorStates = getResources().getColorStateList(R.color.button_material_light);
				background.setColor(colorStates.getColorForState(PRESSED_FOCUSED_STATE_SET, 0));
			} else
				background.setColor(ThemeRegistry.getDefaultTheme().getInteger("DISPLAY_BACKGROUND_COLOR"));
			canvas.drawRect(0, 0, getWidth(), getHeight(), background);
		}
	}
	
	protected abstract float getHorizontalPadding();
	protected abstract float getLineContentsWidth();
	protected abstract float getExpressionBaseline();
	protected abstract void drawContent(Canvas canvas);
	protected abstract float getPointerWidth();
}
