/*
 * Plain holder of a ContextMenuEditText reference, passed to NoOpActionModeCallback.
 */
package hr.zalritro.arthur.common;

final class EditTextHolder {
  final ContextMenuEditText editText;

  EditTextHolder(ContextMenuEditText editText) {
    this.editText = editText;
  }
}
