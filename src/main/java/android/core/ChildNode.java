/*
 * Lets a node report its root Evaluator, its parent and its children, and attach a ResultListener.
 */
package android.core;

import java.util.List;

public interface ChildNode {

  Evaluator getRoot();

  ChildNode getParent();

  List getChildren();

  void attach(ResultListener resultListener, boolean flag);

}
