/*
 * Action mode callback whose onCreateActionMode returns false, which makes the platform abort the
 * text-selection action bar so ContextMenuEditText's own context menu appears instead.
 */
package hr.zalritro.arthur.common;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

final class NoOpActionModeCallback implements ActionMode.Callback {
  final EditTextHolder holder;

  NoOpActionModeCallback(EditTextHolder holder) {
    this.holder = holder;
  }

  @Override
  public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    return false;
  }

  @Override
  public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
    return false;
  }

  @Override
  public final void onDestroyActionMode(ActionMode mode) {}

  @Override
  public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    return false;
  }
}
