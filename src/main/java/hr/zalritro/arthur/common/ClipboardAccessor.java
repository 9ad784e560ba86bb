/*
 * Common plain-text clipboard interface that hides which platform clipboard API is used.
 */
package hr.zalritro.arthur.common;

abstract class ClipboardAccessor {
  public abstract CharSequence getText();

  public abstract void setText(CharSequence text);
}
