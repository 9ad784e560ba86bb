package hr.zalritro.arthur.common;

import android.content.DialogInterface;

/**
 * Finishes the app when the dialog button is clicked.
 */
final class FinishOnClickListener implements DialogInterface.OnClickListener {
    final App app;

    FinishOnClickListener(App app) {
        this.app = app;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Finishes the activity whichever button was pressed.
        this.app.finish();
    }
}
