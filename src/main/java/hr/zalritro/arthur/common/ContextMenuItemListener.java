package hr.zalritro.arthur.common;

import android.view.MenuItem;

final class ContextMenuItemListener implements MenuItem.OnMenuItemClickListener {
  final ContextMenuEditText editText;

  private ContextMenuItemListener(ContextMenuEditText editText) {
    this.editText = editText;
  }

  ContextMenuItemListener(ContextMenuEditText editText, byte marker) {
    this(editText);
  }

  @Override
  public final boolean onMenuItemClick(MenuItem menuItem) {
    return this.editText.handleMenuAction(menuItem.getTitle());
  }
}
