/*
 * Forwards a context menu click to the edit text, which decides from the item title whether it
 * handled the click.
 */
package hr.zalritro.arthur.common;

import android.view.MenuItem;

final class ContextMenuItemListener implements MenuItem.OnMenuItemClickListener {
  final ContextMenuEditText editText;

  ContextMenuItemListener(ContextMenuEditText editText) {
    this.editText = editText;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem menuItem) {
    return this.editText.handleMenuAction(menuItem.getTitle());
  }
}
