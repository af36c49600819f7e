/*
 * Mutable holder for a Node, its text and an end index, tied to a Formatter2 fixed at
 * construction. toString gives a one-line description.
 */
package android.core;

public final class TextMatch {
   public final Formatter2 parser;
   public Node node;
   public String text;
   public int endIndex;

   @Override
   public String toString() {
      // With text ab and endIndex 5, the result is the node's string followed by ": ab, endIndex =
      // 5". A null node or text appears as null.
      return this.node + ": " + this.text + ", endIndex = " + this.endIndex;
   }

   public TextMatch(Formatter2 parser, Node node, String text, int endIndex) {
      this.parser = parser;
      this.node = node;
      this.text = text;
      this.endIndex = endIndex;
   }

   public final Node getNode() {
      return this.node;
   }

   public final void setNode(Node node) {
      this.node = node;
   }

   public final int getEndIndex() {
      return this.endIndex;
   }

   public final void setEndIndex(int endIndex) {
      this.endIndex = endIndex;
   }

   public final String getText() {
      return this.text;
   }

   public final void setText(String text) {
      this.text = text;
   }
}
