/*
 * Single-line text field that supplies its own Select all, Cut, Copy and Paste context menu in
 * place of the platform's selection action bar. The constructor picks a clipboard accessor by SDK
 * level and, from Honeycomb on, installs a NoOpActionModeCallback so that the system action mode
 * is never created. onCreateContextMenu builds four items whose ids equal their index in
 * menuLabels, and ContextMenuItemListener passes each click back to handleMenuAction, which
 * matches the clicked title against those same labels.
 */
package hr.zalritro.arthur.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.EditText;

final class ContextMenuEditText extends EditText {
  private ClipboardAccessor clipboard;
  private String[] menuLabels;

  public ContextMenuEditText(Context context) {
    super(context);
    // Before Honeycomb only the android.text clipboard exists; later levels use the ClipData-based
    // one.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      this.clipboard = new LegacyClipboardAccessor(context);
    } else {
      this.clipboard = new ModernClipboardAccessor(context);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      EditTextHolder holder = new EditTextHolder(this);
      holder.editText.setCustomSelectionActionModeCallback(new NoOpActionModeCallback(holder));
    }

        this.setFocusableInTouchMode(true);
        this.setSingleLine(true);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setTextColor(Color.BLACK);
        this.setHintTextColor(Color.LTGRAY);
        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The field is created hidden and takes no layout space.
        this.setVisibility(View.GONE);
        this.setPadding(0, 0, 0, 2);
        // If no typeface comes back, the default typeface stays.
        Typeface typeface = Typeface.create("Arial", Typeface.NORMAL);
    if (typeface != null) {
      this.setTypeface(typeface, Typeface.NORMAL);
    }
  }

  private static boolean isNotEmpty(CharSequence text) {
    return text != null && text.length() > 0;
  }

  /**
   * This must only run after onCreateContextMenu has filled menuLabels. It returns true for any of
   * the four labels, even when nothing changed, and false for any other title.
   */
  public final boolean handleMenuAction(CharSequence title) {
    if (TextUtils.equals(title, this.menuLabels[1])) {
      if (this.hasSelection()) {
        Editable text = this.getText();
        int start = this.getSelectionStart();
        int end = this.getSelectionEnd();
        // The selection start can lie after its end when the user selects backwards, so the bounds
        // are swapped before subSequence; for example, start 7 and end 3 become 3..7.
        if (start > end) {
          int tmp = start;
          start = end;
          end = tmp;
        }

        // The text is copied before it is deleted, because delete changes the Editable; the cursor
        // then sits where the cut began.
        this.clipboard.setText(text.subSequence(start, end));
        this.getText().delete(start, end);
        this.setSelection(start);
      }
      return true;
    }
    if (TextUtils.equals(title, this.menuLabels[2])) {
      if (this.hasSelection()) {
        Editable text = this.getText();
        int start = this.getSelectionStart();
        int end = this.getSelectionEnd();
        if (start > end) {
          int tmp = start;
          start = end;
          end = tmp;
        }

        this.clipboard.setText(text.subSequence(start, end));
        // Copy leaves the text unchanged and collapses the selection to its end.
        this.setSelection(end);
      }
      return true;
    }
    if (TextUtils.equals(title, this.menuLabels[3])) {
      CharSequence clip = this.clipboard.getText();
      if (isNotEmpty(clip)) {
        // The paste is inserted at the selection end and does not replace any selected text.
        this.getText().insert(this.getSelectionEnd(), clip);
      }
      return true;
    }
    if (TextUtils.equals(title, this.menuLabels[0])) {
      this.selectAll();
      return true;
    }
    return false;
  }

  @Override
  public final void onCreateContextMenu(ContextMenu menu) {
    ContextMenuItemListener itemListener = new ContextMenuItemListener(this);
    if (this.menuLabels == null) {
      Resources resources = this.getResources();
      this.menuLabels = new String[4];
      this.menuLabels[0] = resources.getString(android.R.string.selectAll);
      this.menuLabels[1] = resources.getString(android.R.string.cut);
      this.menuLabels[2] = resources.getString(android.R.string.copy);
      this.menuLabels[3] = resources.getString(android.R.string.paste);
    }

    // Each item's id and order equal its label index, so items 1, 2 and 3 below are Cut, Copy and
    // Paste.
    for (int i = 0; i < this.menuLabels.length; ++i) {
      menu.add(0, i, i, this.menuLabels[i]).setOnMenuItemClickListener(itemListener);
    }

    // Cut and Copy are hidden when nothing is selected, and Paste is hidden when the clipboard
    // holds no text.
    if (!this.hasSelection()) {
      menu.getItem(1).setVisible(false);
      menu.getItem(2).setVisible(false);
    }
    if (!isNotEmpty(this.clipboard.getText())) {
      menu.getItem(3).setVisible(false);
    }
  }
}
