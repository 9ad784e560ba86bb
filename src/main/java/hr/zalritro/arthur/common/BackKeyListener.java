package hr.zalritro.arthur.common;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener {
	final TextInputCallback callback;

	BackKeyListener(TextInputCallback callback) {
		this.callback = callback;
	}


	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back is consumed on every event so the edit box never handles it itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// It is forwarded to native, pressed or released as the event is, only while orientation
			// is unlocked.
			if (!AppClass.getInstance().isOrientationLocked())
				Natives.key(this.callback._displayID, keyCode, event.getMetaState(), event.getAction() == KeyEvent.ACTION_DOWN);
			return true;
		}

		return false;
	}
}
