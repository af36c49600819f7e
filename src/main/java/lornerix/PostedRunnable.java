package lornerix;

/** Odložené volání obsluhy vlastníka pro zadaný řádek a sloupec. */
class PostedRunnable implements Runnable
{
	final CalculatorScreen owner;
	final int row;
	final int col;
	
	PostedRunnable(CalculatorScreen owner, int row, int col)
	{
		this.owner = owner;
		this.row = row;
		this.col = col;
	}

	@Override
	public void run()
	{
		// The target is read when run() executes, not when the runnable is created.
		owner.handle(owner.state.target, null, this.row, col);
	}
}
