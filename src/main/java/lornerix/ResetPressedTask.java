/*
 * Delayed task from ClickListener that clears its button's pressed state and redraws it.
 */
package lornerix;

class ResetPressedTask implements Runnable {

    final ClickListener parent;

    ResetPressedTask(ClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.button.setPressed(false);
        parent.button.invalidate();
    }

}
