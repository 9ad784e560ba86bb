/*
 * Starts or stops services in this app's own package that handle the plugin START or STOP action.
 * dispatchAction asks the package manager for matching services and sends an explicit intent to
 * each one whose package equals this app's; the rest are logged and skipped. A static flag makes
 * start and stop alternate, so repeating either call does nothing.
 */
package hr.zalritro.arthur.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.List;

/**
 * Starts this app's plugin services for the plugin actions on application start and exit
 */
final class PluginServiceController {
	/**
	 * Process-wide; start sets it after dispatching, stop clears it before dispatching.
	 */
	private static boolean started = false;

    public static void start(Context context) {
        if (!started) {
            dispatchAction(context, "hr.zalritro.arthur.plugins.START");
            started = true;
        }
    }
    
    private static void dispatchAction(Context context, String action) {
        final Intent intent = new Intent(action);
        try {
            PackageManager pm = context.getPackageManager();
            
            List<ResolveInfo> services = pm.queryIntentServices(intent, 0);
            if (services != null && services.size() > 0) {
                for (final ResolveInfo ri : services) {
                    final ServiceInfo si = ri.serviceInfo;
                    // Only services in this app's package are started; handlers in other apps are
                    // logged and skipped.
                    if (si.packageName.equals(context.getPackageName())) {
                        AppLog.debug(context, "action: " + action + " service: " + si.name);    
                        
                        final ComponentName cmp = new ComponentName(si.packageName, si.name);
                        // Explicit component intent carrying the same action, so each service can
                        // tell start from stop.
                        final Intent i = new Intent(action);
                        i.setComponent(cmp);
                        context.startService(i);
                    }
                    else {
                    	AppLog.debug(context, "service: " + si.name + " for action: " + action + " not in the same app");
                    }
                }
            }
            else {
            	AppLog.debug(context, "service for action " + action + " not found");
            }
        }
        catch (Exception e) {
            // Errors are logged and swallowed, so start still marks the plugins as started.
            AppLog.error(context, "resolveService for action " + action + " failed");
        }
    }

    public static void stop(Context context)
    {
    	if( started ) {
	        started = false;
	        dispatchAction(context, "hr.zalritro.arthur.plugins.STOP");
    	}
    }
}
