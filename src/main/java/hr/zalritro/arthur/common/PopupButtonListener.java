package hr.zalritro.arthur.common;

import android.view.View;

/**
 * Chooses one of the popup's buttons: done() then gives its number. The dialog closes without
 * hide()'s reset of the choice.
 */
class PopupButtonListener implements View.OnClickListener {
	final NativePopup popup;
	final int choice;

	PopupButtonListener(NativePopup popup, int choice) {
		this.popup = popup;
		this.choice = choice;
	}

	@Override
	public void onClick(View view) {
		popup.mSelected = choice;
		if (popup.mDialog != null)
			popup.mDialog.dismiss();
		popup.mDialog = null;
	}
}
