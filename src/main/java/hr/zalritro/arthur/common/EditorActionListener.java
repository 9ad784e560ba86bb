package hr.zalritro.arthur.common;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Hides the virtual keyboard on an editor action and marks the input as done
 * when the action matches the requested return type.
 * @see TextInputCallback
 */
final class EditorActionListener implements TextView.OnEditorActionListener {
	final TextInputCallback callback;

	EditorActionListener(TextInputCallback callback) {
		this.callback = callback;
	}


	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// The keyboard is hidden for every editor action, including ones that do not complete the
		// input.
		TextInputCallback.showKeyboard(this.callback._displayID, false);
		// IME_NULL or the action matching the configured return type marks the input done; any
		// other action clears it.
		if ((actionId != EditorInfo.IME_NULL) && (actionId != TextInputCallback.cvtReturnType(this.callback._returnType)))
			this.callback._done = false;
		else
			this.callback._done = true;
		// The action is always consumed, whatever _done ends up as.
		return true;
	}
}
