package hr.zalritro.arthur.common;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

import java.util.List;

/**
 * Called from the permission prompt
 */
final class PermissionRequestClick implements DialogInterface.OnClickListener {
    final App app;
    final List<String> permissions;

    PermissionRequestClick(App app, List<String> list) {
        this.app = app;
        this.permissions = list;
    }

    public void onClick(DialogInterface dialog, int which) {
        // All listed permissions are requested at once under code 124. The result callback must
        // check that same code.
        ActivityCompat.requestPermissions(this.app, this.permissions.toArray(new String[this.permissions.size()]), App.permissionRequestCode);
    }
}
