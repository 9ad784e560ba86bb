/*
 * Shows a dialog for a native display with a message and up to three buttons, each wired to its
 * own listener that holds this popup. Native code reads the result through done(), which returns
 * mSelected + 1. It gives 0 while mSelected is at its initial or reset value of -1. hide() resets
 * the selection and dismisses the dialog.
 */
package hr.zalritro.arthur.common;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NativePopup {
	private long mDisplayId;
	Dialog mDialog;
	int mSelected = -1;

	public NativePopup(long display_id) {
		mDisplayId = display_id;
	}

	public int done() {
		return mSelected + 1;
	}

	/**
	 * Clears the selection before dismissing, so done() returns 0 after a hide. Errors from
	 * dismiss are swallowed, and the dialog reference is dropped regardless.
	 */
	public void hide() {
		mSelected = -1;
		if (mDialog != null) {
			try {
				mDialog.dismiss();
			} catch(Exception e) {
				// ignore
			}
		}
		mDialog = null;
	}

	public void show(String title, String message, String label1, String label2, String label3) {
		Context ctx = DisplayRegistry.getContext(mDisplayId);
		mDialog = new Dialog(ctx);
		mDialog.setTitle(title);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(5, 5, 5, 5);

		TextView tv = new TextView(ctx);
		tv.setText(message);
		tv.setPadding(10, 0, 10, 20);

		layout.addView(tv);

		// Buttons are nested: the second appears only when the first has a label, and the third
		// only when the second does.
		if (label1 != null && label1.length() > 0) {
			Button button = new Button(ctx);
			button.setText(label1);
			button.setOnClickListener(new PopupButton1Listener(this));
			layout.addView(button);

			if (label2 != null && label2.length() > 0) {
				button = new Button(ctx);
				button.setText(label2);
				button.setOnClickListener(new PopupButton2Listener(this));
				layout.addView(button);

				if (label3 != null && label3.length() > 0) {
					button = new Button(ctx);
					button.setText(label3);
					button.setOnClickListener(new PopupButton3Listener(this));
					layout.addView(button);
				}
			}
		}

		mDialog.setContentView(layout);

		if (AppClass.getInstance().hasOrientationState()) {
			AppClass.getInstance().getOrientationState();
		}

		mDialog.show();
	}
}
