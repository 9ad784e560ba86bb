/*
 * Declares the JNI entry points into the native engine. These cover lifecycle (init,
 * activateState, background, exit), per-display resources, frames and input keyed by a display ID,
 * location and satellite data, HTTP state dispatch, the messaging token and billing results. None
 * of these methods has a Java body. The native library must be loaded before any of them is
 * called, or the call fails with an UnsatisfiedLinkError.
 */
package hr.zalritro.arthur.common;

public class Natives {
	public static native boolean isBackground();
	static native void setBatteryLevel(int battery);
	static native void setNetworkState(int level);
	static native boolean webViewCheckUrl(String url, long callbackId);

	native static boolean initialized();
	native static int init(String dataPath, String filesPath, String url);
	native static int activateState();
	native static boolean allowScreenChange();
	native static int background(boolean immediately);
	native static int backgroundFrame();
	native static void clearWrapper();
	/**
	 * tokenType 0 carries a device token. Negative values carry an error text instead: -1
	 * unsupported device, -2 bad manifest, -3 recoverable error and -4 error, as sent by
	 * GCMIntentService.
	 */
	static native void setMessagingDeviceToken(int tokenType, String token);
	native static boolean prepareFrame(long displayId);
	native static int paintFrame(long displayId, Object canvas);
	native static int processInputs();
	native static void exit();
	native static void endSatellites();
	native static void startSatellites(int satelliteUpdateInterval);
	native static boolean isSoftwareRenderingForced();
	native static void satelliteData(boolean hasFix, float latitude, float longitude, int satellite, float accuracy);
	native static void processRequest(String url, String extra, long displayId);
	native static void forceSoftwareRendering(boolean force);
	native static void initWrapper(Object androidService);
	native static void initHttpWrapper(Object httpCallback);
	public static native void initBilling(Object billing);
	public static native void clearResources(long displayId);
	public static native void createResources(long display_id, int dpi);
	public static native long createWindow(int x_display, int width, int height, int dpi, int d);
	public static native void destroyWindow(long display);
	public static native void finishRestore();
	public static native boolean key(long display, int key_code, int metaState, boolean pressed);
	public static native void nmeaStringReceived(String nmeaData);
	public static native void setLocation(double altitude, double latitude, long timeStamp, float accuracy, float bearing, float speed, double longitude, float heading);
	public static native void setGpsStatus(boolean available);
	/**
	 * The three arrays run in parallel, and only their first tlen entries describe touch points.
	 */
	static native void touchEvent(long display, int touchType, long[] downtime, int[] tx, int[] ty, int tlen);
	public static native void sizeChanged(long display_id, int width, int height, int dpi);
	public static native void setPaymentResult (boolean success, String receipt, String receiptSignature, String product, String message);
	public static native void setInfoResult (boolean success, String SKU, String priceCode, String description, String price, double priceValue, String currencyCode);
    /**
     * ptr is the native peer held by HttpCallback. chunk is non-null only for the LOADING state,
     * where status carries the number of valid bytes in it. For other states, status is the HTTP
     * code or 0.
     */
    static native void dispatchState(long ptr, short state, byte[] chunk, int status);
}
