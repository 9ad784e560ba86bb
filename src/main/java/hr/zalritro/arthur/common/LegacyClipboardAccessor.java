/*
 * Clipboard access through the pre-Honeycomb android.text.ClipboardManager, which holds a single
 * text value; get and set pass straight through to it.
 */
package hr.zalritro.arthur.common;

import android.content.Context;
import android.text.ClipboardManager;

final class LegacyClipboardAccessor extends ClipboardAccessor {
  final ClipboardManager clipboardManager;

  public LegacyClipboardAccessor(Context context) {
    this.clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
  }

  @Override
  public final CharSequence getText() {
    return this.clipboardManager.getText();
  }

  @Override
  public final void setText(CharSequence text) {
    this.clipboardManager.setText(text);
  }
}
