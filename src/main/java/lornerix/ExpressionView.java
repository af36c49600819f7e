/*
 * Turns the token list of an Expression into a tree of formula nodes and draws that tree as one
 * line inside a scrollable view. Setting the expression or number base only marks the tree stale;
 * the next measure or background draw rebuilds it through buildTree and the recursive
 * buildExpression, then lays it out and stores the baseline that drawing uses. The builder splits
 * a token range at its loosest top-level binary operator, and otherwise folds the tokens left to
 * right into operator-specific nodes. When AppState reports the free state, an upgrade link is
 * drawn at the right edge, taps on it open the market, and the expression is clipped and faded
 * before it.
 */
package lornerix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Region;
import android.graphics.Shader;
import android.view.MotionEvent;

public class ExpressionView extends ScrollableView {
	private Expression expression;
	private Paint paint;
	/**
	 * True when the expression or base changed since the tree was last built; only
	 * setDisplayMetrics clears it.
	 */
	private boolean metricsDirty;
	private Radix numberBase;
	/**
	 * Set while buildExpression walks the tokens and meets a base-change key; buildTree resets it
	 * to EMPTY first and afterwards wraps the whole tree in a unary node for it.
	 */
	private Value baseOperator;
	/**
	 * Root of the built formula tree, null until the first rebuild; setDisplayMetrics lays it out
	 * and sets its position.
	 */
	private ExpressionNode rootNode;
	/**
	 * Only created in the free state, so a non-null handler both routes touches to the gesture
	 * handler and enables the upgrade-link tap in onSingleTapUp.
	 */
	private GestureHandler touchHandler;
	/**
	 * Y coordinate of the text baseline, derived in setDisplayMetrics and reused to draw the
	 * upgrade message on the same line as the expression.
	 */
	private float expressionBaseline;

	public ExpressionView(final Context context, final boolean interactive) {
		super(context, interactive);
		this.init();
	}

	private void init() {
		this.metricsDirty = false;
		this.numberBase = Radix.DEC;
		this.rootNode = null;

		// In the free state the view does not scroll and touches go to a gesture handler instead,
		// so the expression is cut off before the upgrade link.
		if (AppState.isFree()) {
			this.setScrollable(false);
			this.touchHandler = new GestureHandler(this.getContext(), this);
		}

		this.updatePaint();
	}

	private void updatePaint() {
		this.paint = this.getTheme().createPaint("EXPRESSION_MAIN_FAMILY",
				"EXPRESSION_VARIABLE_FONT_SIZE",
				"EXPRESSION_VARIABLE_FONT_COLOR", Settings2.getInstance()
						.getLayout());
	}

	/**
	 * The pocket layout uses a shorter message key, so the link takes less width.
	 */
	private String getUpgradeMessage() {
		final String key = (Settings2.getInstance().getLayout() == ScreenLayout.POCKET) ? "viewMode.upgradeMessage.short"
				: "viewMode.upgradeMessage";
		final String message = Messages.getMessage(key);
		return message;
	}

	public Radix getNBase() {
		return this.numberBase;
	}

	public void setNBase(final Radix base) {
		this.numberBase = base;
		// The base changes how every number label renders, so the tree must be rebuilt, not only
		// redrawn.
		this.metricsDirty = true;
		this.invalidate();
	}

	public Expression getExpression() {
		return this.expression;
	}

	public void setExpression(final Expression exp) {
		this.expression = exp;
		// The rebuild is deferred to the next measure or draw, so several set calls before a frame
		// cost one rebuild.
		this.metricsDirty = true;
		this.invalidate();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return (this.touchHandler != null) ? this.touchHandler.onTouchEvent(event) : super
				.onTouchEvent(event);
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		if (this.touchHandler == null) {
			return super.onSingleTapUp(e);
		}

		// Only taps at or right of the upgrade message's left edge open the market; any other tap
		// is reported as unhandled.
		int x = (int) e.getX(), y = (int) e.getY();
		if (AppState.isFree() && (x >= (int) this.getUpgradeMessageLeft())) {
			AppHolder.openProMarket();
			return true;
		}

		return false;
	}

	private float getMeasureRatio() {
		return AppHolder.getScale();
	}

	@Override
	protected float getHorizontalPadding() {
		return this.getDark() ? AppHolder.scale(8) : 0;
	}

	@Override
	protected float getPointerWidth() {
		// The insertion pointer is 40% as wide as the font's ascent is tall, e.g. an ascent of -20
		// gives 8.
		return -this.paint.ascent() * .4f;
	}

	@Override
	protected float getExpressionBaseline() {
		return this.expressionBaseline;
	}

	@Override
	protected float getLineContentsWidth() {
		return (this.rootNode != null) ? this.rootNode.getSize().x : 0.0f;
	}

	public float getLinePaddingTop() {
		return this.getDark() ? AppHolder.scale(5) : 0;
	}

	public float getExpressionHeight() {
		// The height of the expression line: top padding plus 1.65 lines of font height, used for
		// the measured height.
		return this.getLinePaddingTop() + (1.65f * (-this.paint.ascent() + this.paint.descent()));
	}

	/**
	 * Distance from the line top to the baseline without padding: an ascent of -20 gives 1.65 × 20
	 * = 33.
	 */
	public float getAscentOffset() {
		return 1.65f * (-this.paint.ascent());
	}

	/**
	 * Right-aligns the message against the right padding; with width 480, padding 10 and a
	 * 150-wide message it starts at 320. A result of zero or less means the message fills the
	 * view.
	 */
	public float getUpgradeMessageLeft() {
		final String message = this.getUpgradeMessage();
		final float fontWidth = this.paint.measureText(message);
		return this.getWidth() - this.getPaddingRight() - fontWidth;
	}

	/**
	 * The rebuildonly flag only decides whether the paint is refreshed; the tree is rebuilt
	 * whenever metricsDirty is set, whatever the flag.
	 */
	public void setDisplayMetrics(final boolean rebuildonly) {
		// Rebuild the expression tree if the expression has changed
		if (this.metricsDirty) {
			this.rootNode = this.buildTree();
			this.metricsDirty = false;
		}

		// Refresh the paint if necessary
		if (rebuildonly) {
			this.updatePaint();
		}

		// Do the real work calculating line sizes and offsets
		final float linePaddingTop = this.getLinePaddingTop();
		if (this.rootNode != null) {
			// Layout must run before setPosition, because the root's baseline used below comes
			// from layout.
			this.rootNode.layout();
			final float ascentOffset = this.getAscentOffset();
			// Shifts the root so its baseline lands at ascentOffset + linePaddingTop: with ascent
			// -20, padding 5 and a root baseline of 12, y = 33 + 5 - 12 = 26.
			this.rootNode.setPosition(0, ascentOffset + linePaddingTop
					- this.rootNode.getBaseline());
		}

		// With no tree the baseline falls back to padding plus 1.65 ascents, the same line a
		// laid-out root would sit on.
		this.expressionBaseline = (this.rootNode != null) ? (this.rootNode
				.getPosition().y + this.rootNode.getBaseline())
				: (linePaddingTop + (1.65f * (-this.paint.ascent())));
	}

	@Override
	public void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// The height is always exact: padding 0, ascent -20 and descent 5 give ceil(1.65 × 25) =
		// ceil(41.25) = 42 pixels.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.updatePaint();
		this.setDisplayMetrics(true);
		this.setMeasuredDimension(widthMeasureSpec, MeasureSpec
				.makeMeasureSpec((int) Math.ceil(this.getExpressionHeight()),
						MeasureSpec.EXACTLY));
	}

	private void drawUpgradeMessage(final Canvas canvas) {
		StyledNodeBase styles = AppHolder.getTheme();
		String message = this.getUpgradeMessage();
		
		Paint paint = new Paint(this.paint);
		// setFlags replaces every flag of the copied paint, leaving only underlining set.
		paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		paint.setColor(styles.getInteger("HYPERLINK_COLOR"));

		int offset = (int) this.getUpgradeMessageLeft();
		canvas.drawText(message,
				offset,
				this.expressionBaseline,
				paint);
		// The clip is applied after the message is drawn, so the message stays visible while
		// everything drawn later on this canvas, the expression included, is cut off at its left
		// edge.
		canvas.clipRect(0, 0, offset, this.getHeight(), Region.Op.INTERSECT);
	}

	@Override
	protected void drawBackground(final Canvas canvas) {
		// Rebuilding here makes the tree, its position and the baseline current before the
		// superclass draws the frame.
		if (this.metricsDirty) {
			this.setDisplayMetrics(false);
		}
		super.drawBackground(canvas);
	}

	@Override
	protected void drawContent(final Canvas canvas) {
		// The message and its clip come first so the clip already applies to the expression drawn
		// below.
		if (AppState.isFree()) {
			this.drawUpgradeMessage(canvas);
		}

		if (this.rootNode == null) {
			return;
		}

		PointF origin = this.rootNode.getPosition();
		// In the demo or pro state the tree is drawn at its laid-out origin with no clipping or
		// fade.
		if (AppState.isDemoOrPro()) {
			canvas.save();
			canvas.translate(origin.x, origin.y);
			this.rootNode.draw(canvas);
			canvas.restore();
		}
		else {
			int edge = (int) this.getUpgradeMessageLeft();
			// A zero or negative edge means the message takes the whole width, so nothing of the
			// expression is drawn.
			if (edge > 0) {
				int expressionWidth = (int) (edge - origin.x);
				int expressionHeight = (int) (this.getHeight() - origin.y);
				// The tree is drawn off-screen first so the fade below acts on the expression's
				// own pixels alone, not on the view behind it.
				Bitmap expression = Bitmap.createBitmap(expressionWidth, expressionHeight, Bitmap.Config.ARGB_8888);
				Canvas temp = new Canvas(expression);
				this.rootNode.draw(temp);

				// Gradually fade out invisible text close to the edge
				final float spaceWidth = this.paint.measureText(" ");
				// Example: a space width of 5 and an expression width of 300 give a start of
				// min(150, 50) = 50 and an end of min(300, 175) = 175.
				final int gradientStart = (int) Math.min(expressionWidth / 2, 10 * spaceWidth);
				final int gradientEnd = (int) Math.min(expressionWidth, 35 * spaceWidth);
				{
						Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					gradientPaint.setShader(null);
					// DST_IN keeps the drawn pixels scaled by the gradient's alpha: 192 up to
					// gradientStart, falling to fully transparent at gradientEnd and clamped there
					// beyond it.
					gradientPaint.setXfermode(new PorterDuffXfermode( PorterDuff.Mode.DST_IN ));
					Shader gradient = new LinearGradient(gradientStart, expressionHeight / 2, gradientEnd, expressionHeight / 2, Color.argb(192, 0, 0, 0), 0, Shader.TileMode.CLAMP);
					gradientPaint.setShader(gradient);
					temp.drawPaint(gradientPaint);
				}

				// Flush to the canvas
				Paint plainPaint = new Paint();
				canvas.drawBitmap(expression, origin.x, origin.y, plainPaint);
			}
		}
	}

	/**
	 * Returns the index of the binary operator with the smallest precedence value at bracket depth
	 * zero in [lowerLimit, upperLimit), or -1 if there is none. The <= test picks the rightmost of
	 * equals, so a - b + c splits at the + and builds (a - b) + c. Items carrying a number are
	 * skipped, and braces are counted after the operator test.
	 */
	private int findOperatorIndex(final int lowerLimit, final int upperLimit) {
		int result = -1;

		int numBrackets = 0;
		int currentLowest = Integer.MAX_VALUE;
		for (int i = lowerLimit; i < upperLimit; i++) {
			Result r = (Result) this.expression.getItems().get(i);
			if (!r.getUsesExpression()) {
				Value keypress = r.getValue();
				if ((numBrackets == 0) && (keypress.getCategory() == TokenType.BINARY_OPERATOR) && (keypress.getPrecedence() <= currentLowest)) {
					currentLowest = keypress.getPrecedence();
					result = i;
				}

				if (keypress == Value.OPENING_BRACE) {
					numBrackets++;
				}

				if (keypress == Value.CLOSING_BRACE) {
					numBrackets--;
				}
			}
		}

		return result;
	}

	/**
	 * Counts braces from startPos and returns the index where a closing brace brings the count
	 * back to zero, or -1 if the range ends first. For ( 2 ( 3 ) ) from index 0 the count goes 1,
	 * 2, 1, 0 and 5 is returned.
	 */
	private int findClosingBrace(final int startPos, final int endPos) {
		int curPos = startPos;
		int braceCount = 0;
		while (curPos < endPos) {
			Result r = (Result) this.expression.getItems().get(curPos);
			if (!r.getUsesExpression()) {
				Value keypress = r.getValue();
				if (keypress == Value.OPENING_BRACE) {
					braceCount++;
				}

				if (keypress == Value.CLOSING_BRACE) {
					braceCount--;
				}

				if (keypress == Value.CLOSING_BRACE && braceCount == 0) {
					return curPos;
				}
			}

			curPos++;
		}

		return -1;
	}

	/**
	 * Returns the last index of the group at startPos: the matching closing brace for an opening
	 * brace, endPos - 1 if it never closes, startPos for a single token, or -1 for an empty range.
	 */
	private int skipGroup(final int startPos, final int endPos) {
		if (startPos >= endPos) {
			return -1;
		}

		Result r = (Result) this.expression.getItems().get(startPos);
		if (!r.getUsesExpression()) {
			Value keypress = r.getValue();
			if (keypress == Value.OPENING_BRACE) {
				int foundPos = this.findClosingBrace(startPos, endPos);
				return (foundPos != -1) ? foundPos : (endPos - 1);
			}
		}
		return startPos;
	}

	/**
	 * Wraps a node in closed, round parentheses and makes the group its parent; a node that is
	 * already a bracket group is returned as is, so nothing is wrapped twice.
	 */
	private ExpressionBracketNode toGroup(final ExpressionNode node) {
		if (node instanceof ExpressionBracketNode) {
			return (ExpressionBracketNode) node;
		}

		ExpressionBracketNode group = new ExpressionBracketNode();
		group.setChild(node);
		group.setUsesBars(false);
		group.setClosingShown(true);
		node.setParent(group);

		return group;
	}

	/**
	 * True only for a bracket group with its closing brace shown whose child is a number label.
	 */
	private boolean isWrappedNumber(final ExpressionNode node) {
		return (node != null) && ((node instanceof ExpressionBracketNode) && ((ExpressionBracketNode) node).isClosingShown() && ((ExpressionBracketNode) node).getChild() instanceof ScientificLabel);
	}

	/**
	 * Uses the same test as isWrappedNumber; on a match the inner number label is returned,
	 * otherwise the node itself, null included.
	 */
	private ExpressionNode unwrapGroup(final ExpressionNode node) {
		return (node != null) && ((node instanceof ExpressionBracketNode) && ((ExpressionBracketNode) node).isClosingShown() && ((ExpressionBracketNode) node).getChild() instanceof ScientificLabel) ? ((ExpressionBracketNode) node).getChild()
				: node;
	}

	/**
	 * Fraction rendering is chosen when the number has a numerator, standard otherwise, and render
	 * adapts the digits to the current base before they go into the label. An index error while
	 * rendering is rethrown as an Error naming the number.
	 */
	private ScientificLabel createNumberNode(final NumberText value) {
		ScientificLabel result = new ScientificLabel();
		NumberText workingValue = new NumberText(value);
		// Adjust the number text to the current base
		try {
			ResultFormat defaultRenderMode = (workingValue.getNumerator().length() > 0) ? ResultFormat.FRACTION : ResultFormat.STANDARD;
			NumberFormatter.getInstance().render(workingValue, this.numberBase, defaultRenderMode, 0, DisplayNotation.NORM, false, false, false);
		} catch (StringIndexOutOfBoundsException e) {
			throw new Error("Adjusting number: " + value, e);
		}

		result.setContent(workingValue);
		result.setTheme(this.numberBase);
		return result;
	}

	private ExpressionNode createInfixNode(final ExpressionNode leftNode, final Value operator, final ExpressionNode rightNode) {
		// Take the operator as binary only if the second function is not
		// present, otherwise assume it's unary
		boolean isBinary = !operator.isSecondFunctionAvailable();

		// Trim redundant parentheses from the operands of a unary operator
		ExpressionNode workingLeft = isBinary ? leftNode : this.unwrapGroup(leftNode);
		ExpressionNode workingRight = isBinary ? rightNode : this.unwrapGroup(rightNode);

		ExpressionBinaryNode resultNode = new ExpressionBinaryNode();
		resultNode.setLeft(workingLeft);
		// An operator at the start of a range has no left side, so leftOperand may be null here.
		if (workingLeft != null) {
			workingLeft.setParent(resultNode);
		}
		// A unary-style operator is not shown between the operands; the binary node gets EMPTY and
		// the operator moves to the unary node built below.
		resultNode.setOperator(isBinary ? operator : Value.EMPTY);

		if (workingRight != null) {
			// A negated right operand of a unary-style operator is parenthesised so the two signs
			// stay apart.
			if (!isBinary && (workingRight instanceof UnaryNode) && (((UnaryNode) workingRight).getOperator() == Value.NEGATION)) {
				workingRight = this.toGroup(workingRight);
			}
			resultNode.setRight(workingRight);
			workingRight.setParent(resultNode);
		}

		// A unary operator wraps the grouped operands
		if (!isBinary) {
			// The pair is grouped first, so the unary node applies its operator to the whole
			// parenthesised pair.
			ExpressionNode resultUnary = this.createUnaryNode(this.toGroup(resultNode), operator);
			return resultUnary;
		}

		return resultNode;
	}

	/**
	 * Builds a script node whose base is the left value and whose argument is the right, used for
	 * LOGX and LOG10; either side may be null for an unfinished entry.
	 */
	private ExpressionNode createBinaryNode(final Value operator, final ExpressionNode workingLeft, final ExpressionNode workingRight) {
		ExpressionScriptNode resultNode = new ExpressionScriptNode();
		if (workingLeft != null) {
			resultNode.setBase(workingLeft);
			workingLeft.setParent(resultNode);
		}

		resultNode.setOperator(operator);
		if (workingRight != null) {
			resultNode.setArgument(workingRight);
			workingRight.setParent(resultNode);
		}

		return resultNode;
	}

	private SuperscriptNode createSquareOrCubeNode(final ExpressionNode exp, final Value operator) {
		// Create the exponent node
		ScientificLabel exponent = new ScientificLabel();
		exponent.setTheme(this.getNBase());
		// Callers pass only POW2, POW3 or RECIPROC, so any other operator here means the
		// reciprocal exponent -1.
		String exponentText = (operator == Value.POW2) ? "2" : ((operator == Value.POW3) ? "3" : "-1");
		exponent.setContent(new NumberText(new StringBuffer(exponentText),
				new StringBuffer(), new StringBuffer(), new StringBuffer(), -1,
				-1));

		// Create the superscript node with its base
		SuperscriptNode superNode = new SuperscriptNode();
		ExpressionNode workingExp = exp;
		if (exp != null) {
			// wrapOperand parenthesises bases that need it under a superscript, such as a negative
			// number.
			workingExp = this.wrapOperand(exp);
			workingExp.setParent(superNode);
		}
		superNode.setBase(workingExp);

		// Finish the superscript node
		superNode.setSuperscript(exponent);

		return superNode;
	}

	private RadicalNode createSqrtNode(final ExpressionNode exp, final Value operator) {
		// Root index, none for a square root
		ScientificLabel index = (operator == Value.ROOT2) ? null : new ScientificLabel();
		if (index != null) {
			index.setTheme(this.getNBase());
			// Any operator other than ROOT2 gets index 3, as the caller passes only ROOT2 or
			// ROOT3.
			index.setContent(new NumberText(new StringBuffer("3"),
					new StringBuffer(), new StringBuffer(), new StringBuffer(),
					-1, -1));
		}

		// The root
		RadicalNode rootNode = new RadicalNode();
		rootNode.setIndex(index);
		rootNode.setRadicand(this.unwrapGroup(exp));

		return rootNode;
	}

	/**
	 * The left side of ROOTY becomes the index and the right side the radicand, so 3 ROOTY 8 shows
	 * the cube root of 8.
	 */
	private RadicalNode createNthRootNode(final ExpressionNode indexNode, final ExpressionNode radicandNode) {
		// The root
		RadicalNode resultNode = new RadicalNode();
		resultNode.setIndex(indexNode);

		if (radicandNode != null) {
			ExpressionNode workingExp = this.unwrapGroup(radicandNode);
			workingExp.setParent(resultNode);
			resultNode.setRadicand(workingExp);
		}

		return resultNode;
	}

	/**
	 * Symbol nodes and non-negative numbers with no numerator or degree stay bare; anything else,
	 * such as -2 or a fraction, is grouped, so -2 squared shows as (-2)².
	 */
	ExpressionNode wrapOperand(final ExpressionNode exp) {
		// Some expression nodes don't need any wrapping
		return ((exp instanceof ExpressionSymbolNode) || ((exp instanceof ScientificLabel) && !((ScientificLabel) exp).getContent().isNegative() && !((ScientificLabel) exp).getContent()
				.hasNumerator() && !((ScientificLabel) exp).getContent()
				.hasDegree())) ? exp : this.toGroup(exp);
	}

	/**
	 * Unwraps only a group with its closing brace shown that holds a number label; an open group
	 * keeps its bracket, so an unfinished brace stays visible.
	 */
	ExpressionNode unwrapOperand(final ExpressionNode exp) {
		ExpressionNode result = exp;
		if (exp instanceof ExpressionBracketNode) {
			ExpressionBracketNode wrapperNode = (ExpressionBracketNode) exp;
			if ((wrapperNode.getChild() != null)
					&& (wrapperNode.getChild() instanceof ScientificLabel)
					&& wrapperNode.isClosingShown()) {
				result = wrapperNode.getChild();
			}
		}

		return result;
	}

	private SuperscriptNode createPowerNode(final ExpressionNode baseNode, final ExpressionNode exponentNode) {
		// Base wrapped in parentheses where needed
		SuperscriptNode superNode = new SuperscriptNode();
		ExpressionNode workingBase = baseNode;
		if (baseNode != null) {
			workingBase = this.wrapOperand(baseNode);
			workingBase.setParent(superNode);
		}
		superNode.setBase(workingBase);

		// Exponent without parentheses around a plain number
		ExpressionNode workingExp = this.unwrapOperand(exponentNode);
		superNode.setSuperscript(workingExp);
		if (workingExp != null) {
			workingExp.setParent(superNode);
		}

		return superNode;
	}

	/**
	 * Used for TEN_POW and E_POW: the operator symbol becomes the base and the argument its
	 * exponent.
	 */
	private SuperscriptNode createPrefixNode(final Value operator, final ExpressionNode exp) {
		// Operator symbol as the base, argument as the exponent
		ExpressionSymbolNode operatorSymbol = new ExpressionSymbolNode();
		operatorSymbol.setOperator(operator);

		SuperscriptNode superNode = new SuperscriptNode();
		superNode.setSuperscript(exp);
		superNode.setBase(operatorSymbol);
		operatorSymbol.setParent(superNode);

		return superNode;
	}

	private ExpressionBracketNode createAbsNode(final ExpressionNode exp) {
		ExpressionBracketNode bars = new ExpressionBracketNode();
		// The closing bar is hidden only when the argument is a bracket group whose closing brace
		// has not been entered yet.
		bars.setClosingShown((exp == null) || !(exp instanceof ExpressionBracketNode) || ((ExpressionBracketNode) exp).isClosingShown());
		bars.setUsesBars(true);
		bars.setChild(this.unwrapGroup(exp));

		return bars;
	}

	private UnaryNode createUnaryNode(ExpressionNode exp, final Value operator) {
		// Operators with no second function count as binary here and mark the node as wrapped.
		boolean isBinary = !operator.isSecondFunctionAvailable();

		UnaryNode resultNode = new UnaryNode();
		if (exp != null) {
			// Because && binds tighter than ||, symbols and number labels always take this branch
			// and radicals only for operators with a second function; any other operand is
			// parenthesised.
			if ((exp instanceof ExpressionSymbolNode) || (exp instanceof ScientificLabel) || (exp instanceof RadicalNode) && !isBinary) {
				if (operator == Value.NEGATION) {
					// A negative number under negation is parenthesised so it reads -(-5), not
					// --5.
					if (((exp instanceof UnaryNode) && (((UnaryNode) exp).getOperator() == Value.NEGATION)) || ((exp instanceof ScientificLabel) && ((ScientificLabel) exp).getContent().isNegative())) {
						exp = this.toGroup(exp);
					}
				}
				else {
					// Drop parentheses around a plain number
					exp = this.unwrapOperand(exp);
				}
			} else {
				exp = this.toGroup(exp);
			}
			resultNode.setOperand(exp);
		}

		resultNode.setOperator(operator);
		if (isBinary) {
			resultNode.setWrapped(true);
		}

		return resultNode;
	}

	private ExpressionSymbolNode createConstantNode(
			final Value constantButton) {
		ExpressionSymbolNode result = new ExpressionSymbolNode();
		result.setOperator(constantButton);
		return result;
	}

	/**
	 * Builds the node for items in [startPos, endPos) and returns null for an empty range. With a
	 * top-level binary operator it recurses on both sides and picks a node type by operator;
	 * otherwise it walks the tokens, each new node taking what was built so far where it needs an
	 * operand and becoming the new result.
	 */
	public ExpressionNode buildExpression(final int startPos, final int endPos) {
		ExpressionNode resultNode = null;

		if (startPos >= endPos) {
			return null;
		}

		int candidateOperatorIndex = this.findOperatorIndex(startPos, endPos);
		if (candidateOperatorIndex != -1) {
			ExpressionNode leftOperand = this.buildExpression(startPos,
					candidateOperatorIndex);
			ExpressionNode rightOperand = this.buildExpression(
					candidateOperatorIndex + 1, endPos);

			Result operatorInfo = (Result) this.expression.getItems().get(
					candidateOperatorIndex);
			if (operatorInfo.getValue() == Value.POWY) {
				resultNode = this.createPowerNode(leftOperand, rightOperand);
			}
			else if (operatorInfo.getValue() == Value.ROOTY) {
				resultNode = this.createNthRootNode(leftOperand, rightOperand);
			} else if (operatorInfo.getValue() == Value.LOGX) {
				resultNode = this.createBinaryNode(operatorInfo.getValue(),
						leftOperand, rightOperand);
			}
			else
			{
				resultNode = this.createInfixNode(leftOperand, operatorInfo.getValue(),
						rightOperand);
			}
		} else {
			int currentPos = startPos;

			while (currentPos < endPos) {
				Result currentValue = (Result) this.expression.getItems().get(
						currentPos);
				ExpressionNode currentNode = null;

				Value keycode = currentValue.getValue();
				
				if (keycode == Value.OPENING_BRACE) {
					int closingBracePos = this.findClosingBrace(currentPos, endPos);
					boolean isClosingShown = (closingBracePos != -1);
					if (!isClosingShown) {
						// An unclosed brace takes everything up to endPos as its content and is
						// drawn without a closing brace.
						closingBracePos = endPos;
					}

					ExpressionBracketNode childNode = new ExpressionBracketNode();
					childNode.setClosingShown(isClosingShown);

					ExpressionNode childExp = this.buildExpression(currentPos + 1, closingBracePos);
					if (childExp != null) {
						childExp.setParent(childNode);
					}
					currentNode = childNode;
					childNode.setChild(childExp);

					// Jumps to the closing brace or endPos; the ++ at the end of the loop then
					// steps past it.
					currentPos = closingBracePos;
				} else if (currentValue.getUsesExpression()) {
					ScientificLabel theLabel = this.createNumberNode(
							currentValue.getExpression());
					currentNode = theLabel;
				} else {
					if ((keycode.getCategory() == TokenType.UNARY_OPERATOR)
							|| (keycode.getCategory() == TokenType.GONIOMETRIC_FN)
							|| (keycode == Value.NEGATION)) {
						// Operators without isInverseAvailable act on the result built so far, as
						// with postfix squaring; operators with it take the following token or
						// bracket group as their argument.
						ExpressionNode expArg = resultNode;
						int theArg = currentPos;

						if (keycode.isInverseAvailable()) {
							// skipGroup gives -1 only for an empty range, and buildExpression then
							// also sees an empty range and returns null.
							int argEnd = this.skipGroup(currentPos + 1, endPos);
							expArg = this.buildExpression(currentPos + 1,
									argEnd + 1);
							theArg = argEnd;

							// Cancel out the end if it wasn't found
							if (theArg == -1) {
								theArg = currentPos;
							}
						}

						// A number inside closed parentheses is passed on bare, without its
						// brackets.
						if (this.isWrappedNumber(expArg)) {
							expArg = this.unwrapGroup(expArg);
						}

						if ((keycode == Value.POW2) || 
							(keycode == Value.POW3) ||
							(keycode == Value.RECIPROC)) {
							currentNode = this.createSquareOrCubeNode(expArg,
									keycode);
						}
						else if ((keycode == Value.ROOT2) || (keycode == Value.ROOT3))
						{
							currentNode = this.createSqrtNode(expArg, keycode);
						}
						else if (keycode == Value.ABS)
						{
							currentNode = this.createAbsNode(expArg);
						}
						else if ((keycode == Value.TEN_POW) || (currentValue.getValue() == Value.E_POW))
						{
							currentNode = this.createPrefixNode(keycode, expArg);
						}
						else if (keycode == Value.LOG10)
						{
							ScientificLabel theBase = new ScientificLabel();
							// LOG10 is shown as a logarithm with an explicit base label of 10
							// built here.
							NumberText baseNum = new NumberText();
							baseNum.getMantissa().append("10");
							theBase.setContent(baseNum);
							currentNode = this.createBinaryNode(keycode,
									theBase, expArg);
							theBase.setParent(currentNode);
						}
						else
						{
							currentNode = this.createUnaryNode(expArg, keycode);
						}

						// Moves past the consumed argument; for operators acting on the result so
						// far, theArg equals currentPos and only the ++ below advances.
						currentPos = theArg;
					} else if (  (keycode == Value.BASE_BIN) 
							  || (keycode == Value.BASE_OCT)
							  || (keycode == Value.BASE_DEC) 
							  || (keycode == Value.BASE_HEX)) {
						// A base key adds no node; the result so far is kept and buildTree applies
						// the base around the whole tree.
						this.baseOperator = keycode;
						currentNode = resultNode;
					} else if (keycode.getCategory() == TokenType.NULLARY_OPERATOR) {
						currentNode = this.createConstantNode(
								keycode);
					}
				}

				// The earlier result is parented to the new node, which in the postfix cases holds
				// it as its operand.
				if (resultNode != null) {
					resultNode.setParent(currentNode);
				}

				resultNode = currentNode;
				++currentPos;
			}
		}

		return resultNode;
	}

	private ExpressionNode buildTree() {
		ExpressionNode rootExpression;
		if ((this.expression != null) && (this.expression.getItems().size() != 0)) {
			// Reset before every build, since buildExpression only ever sets it.
			this.baseOperator = Value.EMPTY;

			try {
				rootExpression = this.buildExpression(0, this.expression
						.getItems().size());
			}
			catch (Throwable t)
			{
				throw new Error("Exception when creating expression object model for " + this.expression, t);
			}

			if (this.baseOperator != Value.EMPTY) {
				rootExpression = this
						.createUnaryNode(rootExpression, this.baseOperator);
			}

			Value terminator = this.expression.getTerminator();
			// A non-empty terminator is shown as a trailing operator with no right operand.
			if (terminator != Value.EMPTY) {
				ExpressionBinaryNode newNode = new ExpressionBinaryNode();
				newNode.setLeft(rootExpression);
				newNode.setOperator(terminator);
				newNode.setRight(null);
				rootExpression.setParent(newNode);
				rootExpression = newNode;
			}
			
			// Scrolls only after a real rebuild of a non-empty expression, bringing the newest
			// input into view.
			ExpressionView.this.scrollToEnd();
		} 
		else {
			// A null or empty expression shows a single 0 in the current base.
			rootExpression = this.createNumberNode(new NumberText("0", "", "", ""));
		}

		return rootExpression;
	}
}
