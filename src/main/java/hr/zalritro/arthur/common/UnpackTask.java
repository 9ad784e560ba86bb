/*
 * Async task that unpacks the app's working set when the service reports it is needed, then
 * processes the start intent. The constructor picks the data path and shows a progress dialog when
 * an App instance exists. doInBackground unpacks and marks the set unpacked off the UI thread, and
 * onPostExecute checks mail if not yet done, dismisses the dialog and passes the intent to the
 * service.
 */
package hr.zalritro.arthur.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;

/**
 * Background task that unpacks the app's archive
 */
@SuppressWarnings("rawtypes")
final class UnpackTask extends AsyncTask {
    final Intent intent;
    final AppService service;

    public UnpackTask(AppService service, Intent intent) {
        super();
        this.service = service;

        // pick the data path, preferring the external files directory
        if (service.dataPath == null) {
	        // The path is picked once, always ends in a slash and falls back to internal storage
	        // when external storage is unavailable.
	        File f = service.getExternalFilesDir(null);
	        if (f != null && f.exists())
	        	service.dataPath = f.getAbsolutePath() + "/";
	        else
	        	service.dataPath = service.getFilesDir().getAbsolutePath() + "/";
        }
        
        this.intent = intent;
        if (App.getInstance() != null && service.needsUnpack())
            // start progress dialog if can be show
            App.getInstance().progressDialog =
                    ProgressDialog.show(
                            App.getInstance(), App.getInstance().getString(
                            R.string.unpack_title),
                            "Unpacking archive. Please wait...", true, false);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        if (service.needsUnpack()) {
            service.handleUnpackWorkingSet();
            service.handleMarkUnpacked();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread after unpacking; the intent is processed even when the activity is
        // gone.
        if (!service.mailChecked)
            service.handleCheckMail();
        if (App.getInstance() != null && !App.getInstance().isFinishing())
            // dismiss progress
            App.getInstance().dismissProgress();
    	service.processIntent(intent);
    }
}
