/*
 * Clipboard access through the ClipData-based manager, which ContextMenuEditText uses from
 * Honeycomb on.
 */
package hr.zalritro.arthur.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

final class ModernClipboardAccessor extends ClipboardAccessor {
  private final Context context;
  private final ClipboardManager clipboardManager;

  public ModernClipboardAccessor(Context context) {
    this.context = context;
    this.clipboardManager = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
  }

  @Override
  public final CharSequence getText() {
    // Returns the first item whose coerceToText result is non-empty, so text can still come from a
    // later item when the first one is empty. Returns null when there is no clip or no such item.
    ClipData clip = this.clipboardManager.getPrimaryClip();
    if (clip == null || clip.getItemCount() == 0) {
      return null;
    }

    for (int i = 0; i < clip.getItemCount(); ++i) {
      CharSequence charSequence = clip.getItemAt(i).coerceToText(this.context);
      if (charSequence != null && charSequence.length() > 0) {
        return charSequence;
      }
    }

    return null;
  }

  @Override
  public final void setText(CharSequence text) {
    // Replaces the whole primary clip with one plain-text item that has no label.
    this.clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
  }
}
