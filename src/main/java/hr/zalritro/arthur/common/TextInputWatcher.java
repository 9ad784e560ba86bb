package hr.zalritro.arthur.common;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Implements the TextWatcher and keeps the text of the callback in sync with the edit box.
 * @see TextInputCallback
 */
final class TextInputWatcher implements TextWatcher {
	/**
	 * Holds the callback whose _text is overwritten after every edit.
	 */
	final TextInputCallback callback;

	TextInputWatcher(TextInputCallback callback) {
		this.callback = callback;
	}


	@Override
	public void afterTextChanged(Editable text) {
		// Copies the whole text after each change, so _text always holds the edit box's current
		// contents.
		this.callback._text = text.toString();
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
