package hr.zalritro.arthur.common;

import android.content.Context;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * Layout class which shows or hides the keyboard together with the window
 * focus while the edit box is shown.
 * @see TextInputCallback
 */
final class KeyboardLayout extends RelativeLayout {
	final TextInputCallback callback;

	public KeyboardLayout(TextInputCallback callback, Context context) {
		super(context);
		this.callback = callback;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The keyboard follows window focus only while the edit control exists and is on screen.
		final EditText text = this.callback.getControl();
		if ((text != null) && (text.isShown()))
			TextInputCallback.showKeyboard(this.callback._displayID, hasFocus);
	}
}
