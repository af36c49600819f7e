/*
 * Single-method callback interface; implementers put the work in run().
 */
package lornerix;

public interface Action {

    public void run();

}
