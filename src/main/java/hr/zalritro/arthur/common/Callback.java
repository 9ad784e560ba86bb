package hr.zalritro.arthur.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.WindowManager;

import hr.zalritro.arthur.api.ApiNotifications;
import hr.zalritro.arthur.common.analytics.Analytics;
import hr.zalritro.arthur.common.codec.Base64Codec;
import hr.zalritro.arthur.common.weblink.WeblinkLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class acts as a communication channel between C/C++ and Java.
 * <br/><br/>
 * The application starts and creates this class via {@link #create(android.content.Context)}.
 * After the class instance is created all further calls to JNI are routed via a
 * single instance that can be accessed via the {@link #instance()} method.
 * The {@link #destroy()} method disposes of this class instance.
 */

@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class Callback {
	Context mCtx;
	/**
	 * Audio manager instance for controlling the phone's volume.
	 */

	final AudioManager mAudioManager;
	/**
	 * Default audio stream type identifier.
	 * @see android.media.AudioManager
	 */
	int mDefAudioStream;
	/**
	 * A map of request IDs and response tags for activity returns.
	 */
	public static SparseArray<String> response_map = new SparseArray<>();
	/**
	 * Saves the singleton instance of the class. The instance is used to access the
	 * class via the {@link #instance()} call.
	 */
	static Callback mInstance = null;
	/**
	 * Holds a reference to the tone player instance.
	 */
	AudioPlayer mTonePlayer = null;
	/**
	 * The handler for the incoming tone messages.
	 */
	Handler mToneHandler = null;
	/**
	 * The message queue looper that handles the handler communication.
	 */
	Looper mToneLooper = null;
	/**
	 * The tone data message ID used in the {@code mToneHandler} communication.
	 */
	public static final int PLAY_TONE_MSG = 1;
	/**
	  * The unique device ID. The device ID is a combination of a primary ID
	  * (IMEI number, serial, ...) and the GoogleID hash.
	  *
	  * @see #mCachedZeroID
	  * @see #mGoogleIDHash
	  */
	String mDeviceID = "";
	/**
	 * A cached zero ID.
	 *
	 * @see #mDeviceID
	 */
	String mCachedZeroID = "";
	/**
	 * This string holds the google ID (Google account name) of the current user.
	 */
	String mGoogleID = "";
	/**
	 * The phone's network operator string (for IMEI access).
	 */
	String mNetworkOperator = "";
	/**
	 * The first 10 characters of the encoded SHA1 hash of the GoogleID.
	 */
	String mGoogleIDHash = "";
	/**
	 * True if the audio is captured and not played by the local player.
	 */
	private boolean mAudioCaptured = false;
	/**
	 * The source the zero ID was last taken from.
	 */
	IdSourceType mActiveId = IdSourceType.none;

	/**
	 * The SMS intent variant that was last started successfully.
	 */
	private int mCachedSmsVariant = SmsVariant.UNKNOWN;

	/**
	 * Creates a {@code Callback} instance from a context.
	 * <br/><br/>
	 * Use {@link #instance()} to access this class after creation.
	 *
	 * @param ctx The context used to create this class.
	 */
	private Callback(Context ctx) {
		// IDs, the account, and the tone thread are set up before the instance reaches Natives.
		// This way any callback through the wrapper finds them initialized.
		mCtx = ctx;

		mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mDefAudioStream = ForYouSupport.getAudioStream();

		mCachedZeroID = getZeroID();
		obtainGoogleAccount();

		initTone();

		Natives.initWrapper(this);
		Natives.initHttpWrapper(HttpCallback.create(0L));
	}

	/**
	 * Checks the analytics module availability.
	 *
	 * @return True if the analytics is available, false otherwise.
	 */
	@SuppressWarnings("unused")
	private boolean analyticsAvailable(String analytics) {
		boolean available = Analytics.getInstance().isAvailable(analytics);
		AppLog.debug(this, "analyticsAvailable " + analytics + (available ? " - YES" : " - NO"));
		return available;
	}

	/**
	 * Checks the Bosch module availability.
	 *
	 * @return True if the Bosch module is available, false otherwise.
	 */
	private boolean boschAvailable() {
		return AppClass.getInstance().isBoschAvailable();
	}

	/**
	 * A shutdown function that should be called on system exit, to properly dispose
	 * of this class.
	 */
	private void clear() {
		Natives.clearWrapper();

		// Quitting the looper drops queued tone messages. The handler is nulled so that tonePlay
		// returns early from then on.
		mToneLooper.quit();
		mToneHandler = null;

		mTonePlayer.release();
		mTonePlayer = null;
	}

	/**
	 * Creates a {@code Callback} instance from a context.
	 * <br/><br/>
	 * Use {@link #instance()} to access this class after creation.
	 *
	 * @param ctx The context used to create this class.
	 */
	public static void create(Context ctx) { if (mInstance == null) mInstance = new Callback(ctx);	}

	/**
	 * Used to free the singleton instance of the class. The instance is no longer
	 * available after the destruction and a new must be created.
	 */
	public static void destroy() {
		// After destroy(), instance() returns null until create() is called again.
		if (mInstance != null) {
			mInstance.clear();
			mInstance = null;
		}
	}

	/**
	 * Reads the "read_uuid" system setting.
	 *
	 * @return A string with the UUID, or an empty string if it isn't obtainable.
	 */
	private String getBuzzUUID() {
		String szBUZZID = null;
		try {
			// Any exception, a null, or an empty value all yield "".
			szBUZZID = Settings.System.getString(mCtx.getContentResolver(), "read_uuid");
		} catch (Exception ex) {
			szBUZZID = null;
		}

		if (szBUZZID == null || szBUZZID.length() == 0)
			szBUZZID = "";

		return szBUZZID;
	}

	/**
	 * Reads the {@code Build.SERIAL} field via reflection.
	 *
	 * @return The device's serial number on success, an empty string otherwise.
	 */
	private String getGingerbreadSerial() {
		try {
			// Build.SERIAL is read reflectively, and any failure gives "".
			Class<?> c = Class.forName("android.os.Build");
			Field f = c.getField("SERIAL");
			if (f != null)
				return (String) f.get(c);
		} catch (Exception ignored) {
		}
		return "";
	}

	/**
	 * Obtains the devices MAC address via the WIFI manager. The WIFI adapter must be
	 * enabled in order for this call to work. We turn the adapter on before reading
	 * the MAC address and turn it off after.
	 * @return The MAC address of the WIFI adapter.
	 */
	@SuppressWarnings({"SleepWhileHoldingLock", "WeakerAccess"})
	private String getMACAddress() {
		WifiManager wifiManager = (WifiManager) mCtx.getSystemService(Context.WIFI_SERVICE);

		if (wifiManager != null) {
			boolean originalState = wifiManager.isWifiEnabled();
			// Wi-Fi is enabled only for this read. The caller blocks, polling every 10 ms, for up
			// to about 500 ms until the adapter reports enabled.
			if (!originalState) {
				wifiManager.setWifiEnabled(true);
				long delta = SystemClock.uptimeMillis() + 500;
				do {
					if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
						break;

					SystemClock.sleep(10);
				} while (SystemClock.uptimeMillis() <= delta);
			}

			WifiInfo info = wifiManager.getConnectionInfo();

			// Wi-Fi is turned off again only if it was off before, so the user's setting is kept.
			if (!originalState)
				wifiManager.setWifiEnabled(false);

			if (info != null)
				return info.getMacAddress();
		}

		return "";
	}

	/**
	 * Tries to obtain the device's serial number via accessing the
	 * "ro.serialno" property.
	 *
	 * @return The device's serial number if possible, or an empty string
	 * otherwise.
	 */
	private String getSerialNumber2() {
		try {
			// Any reflection failure gives "".
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method m = c.getMethod("get", String.class);
			if (m != null)
				return (String) m.invoke(c, "ro.serialno");
		} catch (Exception ignored) {
		}

		return "";
	}

	/**
	 * Returns the first valid ID from the sources in the configured device order.
	 */
	private String getZeroID() {
		// mActiveId is set before each attempt, so on return it names the source that gave the ID.
		// It is reset to none only when every source fails.
		for (IdSourceType id : parseDeviceOrder()) {
			mActiveId = id;

			switch (id) {
			case imei:
				TelephonyManager man = (TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);
				if (man != null) {
					// mNetworkOperator is refreshed as a side effect whenever the imei source is
					// tried.
					mNetworkOperator = man.getNetworkOperator();
					if (mNetworkOperator == null)
						mNetworkOperator = "";

					String imei = man.getDeviceId();
					if (isValidID(imei))
						return imei;
				}

				break;

			case ginger:
				String serial = getGingerbreadSerial();
				if (isValidID(serial))
					return serial;

				break;

			case sno2:
				String sno2 = getSerialNumber2();
				if (isValidID(sno2))
					return sno2;

				break;

			case mac:
				String mac = getMACAddress();
				if (isValidID(mac))
					return mac;

				break;

			case guid:
				String androidID = getSpecificID("android.provider.Settings.Secure.ANDROID_ID");
				if (isValidID(androidID))
					return androidID;

				break;
			case buzz:
				String buzz = getBuzzUUID();
				if (isValidID(buzz))
					return buzz;

				break;
			}
		}

		mActiveId = IdSourceType.none;
		return "";
	}

	/**
	 * Initializes the class fields and the player thread for receiving the system tones.
	 */
	private void initTone() {
		// The track buffer is four times the minimum for 44100 Hz.
		final int BUFFER_SIZE = 4 *
				AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

		AudioTrack toneTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				BUFFER_SIZE, AudioTrack.MODE_STREAM);

		mTonePlayer = new AudioPlayer(mAudioManager, AudioManager.STREAM_MUSIC, toneTrack);

		// A dedicated thread runs the tone handler, which keeps tone playback off the caller's
		// thread.
		HandlerThread thread = new HandlerThread("tone handler");
		thread.start();

		mToneLooper = thread.getLooper();
		mToneHandler = new Handler(mToneLooper, new ToneDataCallback(this));
	}

	/**
	 * A singleton accessor for the instance variable.
	 *
	 * @return The class instance used for all JNI callbacks.
	 */
	public static Callback instance() { return mInstance; }

	/**
	 * Determines if the intent targets a component whose class name contains "ProxyAuth".
	 *
	 * @return true if the component class name contains "ProxyAuth", false otherwise
	 */
	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	private boolean isFacebookIntent(Intent i) {
		return i.getComponent() != null && i.getComponent().getClassName() != null &&
				i.getComponent().getClassName().contains("ProxyAuth");
	}

	/**
	 * Determines if the intent resolves to a non-exported activity of this application.
	 *
	 * @return true if the intent targets an activity that is internal to this application
	 */
	private boolean targetsPrivateActivity(Intent i) {
		ResolveInfo info = App.getInstance().getPackageManager().resolveActivity(i, 0);
		return info != null && info.activityInfo != null && !info.activityInfo.exported &&
				mCtx.getPackageName().equals(info.activityInfo.packageName);
	}

	/**
	 * Returns true if the ID string is not empty, does not start
	 * with 00000000 and is not a placeholder that newer platforms give every app.
	 *
	 * @param  str The string ID to be checked.
	 * @return True if the ID string is valid, False otherwise.
	 */
	private boolean isValidID(String str) {
		// Rejects null, empty, the serial "unknown", the MAC 02:00:00:00:00:00 and any ID that
		// starts with eight zeros, e.g. "00000000abc". An ID starting with only seven zeros passes.
		return str != null && str.length() > 0 && !str.startsWith("00000000") &&
				!str.equals(Build.UNKNOWN) && !str.equals("02:00:00:00:00:00");
	}

	private static ApiNotifications notifications() {
		return ApiNotifications.getInstance();
	}

	/**
	 * Obtains the first Google account on the current device and caches its name
	 * and hash.
	 */
	private void obtainGoogleAccount() {
		AccountManager account_man = AccountManager.get(mCtx);

		if (account_man != null) {
			Account[] acc = account_man.getAccountsByType("com.google");

			// Only the first Google account is used. Its trimmed name is hashed with the platform
			// default charset.
			if (acc.length != 0) {
				mGoogleID = acc[0].name.trim();

				try {
					MessageDigest digest = MessageDigest.getInstance("SHA1");
					String hash = Base64Codec.encode(digest.digest(mGoogleID.getBytes()));

					// A 20-byte SHA-1 digest encodes to far more than 10 characters, so the prefix
					// always fits.
					mGoogleIDHash = hash.substring(0, 10);
				} catch (NoSuchAlgorithmException ex) {
					AppLog.error(ex.getLocalizedMessage());
				}
			}
		}
	}

	/**
	 * Parses the device priority order list and returns a list of enumerators
	 * signaling all possible device identifier sources.
	 *
	 * @return A list of all possible device identifier enumerators.
	 */
	private List<IdSourceType> parseDeviceOrder() {
		List<IdSourceType> res = new ArrayList<>();

		// The resource is a colon-separated list of IdSourceType names, e.g. "imei:mac:guid".
		// Names are case-sensitive, and unknown ones are logged and skipped.
		StringTokenizer tok = new StringTokenizer(mCtx.getString(R.string.device_id_order), ":");
		while (tok.hasMoreElements()) {
			String token = tok.nextToken();
			try {
				IdSourceType type = IdSourceType.valueOf(token);
				res.add(type);
			} catch (IllegalArgumentException ignored) {
				AppLog.error(this, "Invalid device ID token: " + token);
			}
		}

		return res;
	}

	private boolean trySendSms2Kitkat(String text, String number) {
		// Once a variant has started successfully it is cached, and from then on only that variant
		// is tried.
		if ((mCachedSmsVariant != SmsVariant.UNKNOWN) && (mCachedSmsVariant != SmsVariant.KITKAT2))
			return false;

		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("sms_body", text);
		if (number.length() > 0)
			intent.putExtra("address", number);

		try {
			mCtx.startActivity(intent);
			mCachedSmsVariant = SmsVariant.KITKAT2;
			return true;
		} catch (Exception ex) {
			AppLog.error(ex.getLocalizedMessage());
			return false;
		}
	}

	private boolean trySendSmsKitkat(String text, String number) {
		if ((mCachedSmsVariant != SmsVariant.UNKNOWN) && (mCachedSmsVariant != SmsVariant.KITKAT))
			return false;

		String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(mCtx);
		// With a number, this sends SENDTO to smsto:<number> with "sms_body". Without one, it
		// sends a plain SEND with EXTRA_TEXT.
		Intent intent = new Intent((number.length() > 0) ?
				Intent.ACTION_SENDTO : Intent.ACTION_SEND);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("text/plain");
		intent.putExtra((number.length() > 0) ? "sms_body" : Intent.EXTRA_TEXT, text);

		if (number.length() > 0) {
			intent.putExtra("address", number);
			intent.setData(Uri.parse("smsto:" + number));
		}

		// When a default SMS app exists, the intent is restricted to that package.
		if (defaultSmsPackageName != null)
			intent.setPackage(defaultSmsPackageName);

		try {
			mCtx.startActivity(intent);
			mCachedSmsVariant = SmsVariant.KITKAT;
			return true;
		} catch (Exception ex) {
			AppLog.error(ex.getLocalizedMessage());
			return false;
		}
	}

	/**
	 * Gets the availability information from the weblink loader.
	 *
	 * @return True if weblink is available, false otherwise.
	 */
	@SuppressWarnings("MethodMayBeStatic")
	private boolean weblinkAvailable() { return WeblinkLoader.getInstance().isAvailable(); }

	@SuppressWarnings("UnusedDeclaration")
	public void analyticsCampaign(String strUrl) {
		Analytics.getInstance().setCampaign(strUrl);
	}

	@SuppressWarnings("UnusedDeclaration")
	public void analyticsDimension(int dimension, String name) {
		Analytics.getInstance().setDimension(dimension, name);
	}

	@SuppressWarnings("UnusedDeclaration")
	public void analyticsEvent(String cat, String act, String lbl) {
		Analytics.getInstance().sendEvent(cat, act, lbl);
	}

	/**
	 * Initializes the analytics instance.
	 *
	 * @param id The analytics ID.
	 * @param trackingMode The analytics tracking string.
	 */
	public void analyticsInit(String id, String trackingMode, boolean dispatchPeriod) {
		Analytics.getInstance().init(id, mCtx, trackingMode, dispatchPeriod);
	}

	/**
	 * Sends an e-commerce item event to the analytics module.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public void analyticsItemEvent(String orderNum, String itemId, String price, String pName, double qnt, String cur) {
		Analytics.getInstance().sendItemEvent(orderNum, itemId, price, pName, qnt, cur);
	}

	/**
	 * Sets the current screen inside the analytics module.
	 * @param screen A string containing the current screen tag (or view name).
	 */
	@SuppressWarnings("UnusedDeclaration")
	public void analyticsScreen(String screen) {
		Analytics.getInstance().setScreen(screen);
	}

	@SuppressWarnings("UnusedDeclaration")
	public void apiNotification(int request, String info) {
		ApiDispatcher.getInstance().enqueueNotification(mCtx, request, info);
	}

	/**
	 * Sends a response to the application calling the API.
	 *
	 * @param request An integer value identifying the request.
	 * @param info The response string.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public void apiResponse(int request, String info) {
		ApiDispatcher.getInstance().enqueueResponse(mCtx, request, info);
	}

	/**
	 * Creates a C++ passable audio player using the default audio stream.
	 *
	 * @param sampleRate The playing sample rate.
	 */
	public Object audioCreate(int sampleRate, int stereo, int PCM16) {
		return new AudioPlayer(mAudioManager, mDefAudioStream, sampleRate, stereo, PCM16);
	}

	/**
	 * Returns the audio buffer size used for playing.
	 *
	 * @param sampleRate The playing sample rate.
	 */
	public int audioGetBufferSize(int sampleRate, int stereo, int PCM16) {
		return AudioPlayer.getBufferSize(sampleRate, stereo, PCM16);
	}

	public void audioPlay(Object audio) {
		// While notifications are available, the audio counts as captured. The local player is not
		// started, writes are dropped and stop skips the player.
		mAudioCaptured = notifications().isAvailable();
		if (!mAudioCaptured) {
			AudioPlayer player = (AudioPlayer) audio;
			if (player == null) return;

			player.play();
		}

		notifications().dispatch(4096L, "");
	}

	public void audioRelease(Object audio) {
		mAudioCaptured = false;
		if (audio != null) {
			((AudioPlayer) audio).release();
		}
	}

	public void audioStop(Object audio) {
		if (!mAudioCaptured) {
			AudioPlayer player = (AudioPlayer) audio;
			if (player == null) return;

			player.stop();
		}

		// The captured state lasts only until stop or release, so the next audioPlay checks it
		// again.
		mAudioCaptured = false;
		notifications();
		notifications().dispatch(8192L, "");
	}

	public void audioWrite(Object audio, byte[] audioData) {
		if (mAudioCaptured) {
			notifications();
			return;
		}

		AudioPlayer player = (AudioPlayer) audio;
		if (player != null)
			player.write(audioData);
	}

	public boolean boschConnected() {
		return AppClass.getInstance().isOrientationLocked();
	}

	public void call(String number) {
		// When the orientation is locked and a state is present, no dial screen is started.
		if (AppClass.getInstance().isOrientationLocked() &&
				AppClass.getInstance().getOrientationState().hasOrientationState())
			AppClass.getInstance().getOrientationState();
		else {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mCtx.startActivity(intent);
		}
	}

	public boolean canOpenUrl(String url) {
		if (url == null || url.length() == 0)
			return false;

		boolean callResult = false;

		try {
			if (url.startsWith("permission:")) {
				String rqst = url.substring(url.indexOf("://") + 3);
				String[] list = rqst.split(",");
				App activity = App.getInstance();
				boolean granted = true;

				// True only if every listed permission is already granted. Nothing is requested
				// here.
				for (String per : list)
					granted &= ContextCompat.checkSelfPermission(activity, per) == PackageManager.PERMISSION_GRANTED;

				return granted;
			}
			else {
				Intent callIntent;

				if (url.startsWith("intent:")) {
					// Unlike openUrl, this only checks whether the stripped intent resolves. The
					// list extras are never re-added.
					String clean = url.replaceAll("A[Si]\\..+?=.+?;", ""); //strip the list extras
					callIntent = Intent.parseUri(clean, Intent.URI_INTENT_SCHEME);
				}
				else {
					callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}

				PackageManager mgr = App.getInstance().getPackageManager();
				callResult = (mgr.resolveActivity(callIntent, 0) != null);
			}
		} catch (Exception ex) {
			AppLog.error(ex.getLocalizedMessage());
		}

		return callResult;
	}

	/**
	 * Should be called whenever an internal failure is detected, leading to an
	 * application shutdown.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public void crashed() {
		new RuntimeException("Arthur crashed").printStackTrace();
		((Service)mCtx).stopSelf();
	}

	/**
	 * This method is accessible from the Native interface to allow creation of
	 * a native popup window.
	 *
	 * @param handle A pointer to the native window instance.
	 */
	public Object createNativePopup(long handle) { return new NativePopup(handle);	}

	/**
	 * Creates a text input helper instance for showing Android's keyboard.
	 *
	 * @param ref A pointer to the native text input instance.
	 * @param scale The text scale factor.
	 */
	public Object createTextInput(long ref, float scale) {
		return new TextInputCallback(ref, scale);
	}

	/**
	 * Creates an {@link ArthurWebView} for the native side. The reference pointer is used
	 * to call the C++ callbacks.
	 *
	 * @param ref A reference to the C++ instance (used in callbacks).
	 * @return The {@link ArthurWebView} instance.
	 */
	public Object createWebView(long ref) { return new ArthurWebView(ref); }

	public boolean featureAvailable(String name) {
		boolean val = false;

		if (name.equals("bosch"))
			val = boschAvailable();
		else if (name.equals("weblink"))
			val = weblinkAvailable();
		else if (name.endsWith("_analytics")) {
				// The analytics name is the text before the first "_analytics", e.g.
				// "foo_analytics" gives "foo".
				String anName = name.substring(0, name.indexOf("_analytics"));
				val = analyticsAvailable(anName);
		}

		return val;
	}

	/**
	 * Returns the device ID.
	 *
	 * @return The zero ID, followed by the GoogleID hash when one is available.
	 */
	public String getDeviceID() {
		// The ID is built once and cached. Later calls return it without touching the ID sources
		// or the account again.
		if (mDeviceID.length() == 0) {
			/*
			 * A valid buzz ID is used on its own.
			 */
			mCachedZeroID = getZeroID();
			if (mActiveId == IdSourceType.buzz && isValidID(mCachedZeroID)) {
				mDeviceID = mCachedZeroID;
				return mDeviceID;
			}

			/*
			 * Rerun the Google account check.
			 */
			if (mGoogleIDHash.length() == 0)
				obtainGoogleAccount();

			// The ID is zero ID, '-', then hash, e.g. "12345" and "abcdefghij" give
			// "12345-abcdefghij". With an empty zero ID the result starts with '-'.
			if (mGoogleIDHash.length() > 0)
				mDeviceID = mCachedZeroID + '-' + mGoogleIDHash;
			else
				mDeviceID = mCachedZeroID;
		}

		return mDeviceID;
	}

	/**
	 * Returns the account identification string (google ID) for this phone.
	 *
	 * @return The Google account name.
	 */
	public String getGoogleID() { return mGoogleID; }

	/**
	 * Returns the default locale string.
	 *
	 * @return The default locale, e.g. "en_US".
	 */
	public String getLanguageISOCode() { return Locale.getDefault().toString(); }

	public String getNetworkOperator() { return mNetworkOperator; }

	public String getSpecificID(String identifier) {
		String resultID = "";

		if (identifier.equals("android.os.build.SERIAL")) {
			resultID = getGingerbreadSerial();
			if (!isValidID(resultID))
				resultID = getSerialNumber2();
		}
		else if (identifier.equals("android.provider.Settings.Secure.ANDROID_ID"))
			resultID = Settings.Secure.getString(mCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
		else if (identifier.equals("MAC"))
			resultID = getMACAddress();
		else if (identifier.equals("BUZZ_UUID"))
			resultID = getBuzzUUID();
		else if (identifier.equals("FACTORY_IMEI"))
			resultID = getZeroID();

		// Unknown identifiers and IDs that fail isValidID both come back as "".
		return !isValidID(resultID) ? "" : resultID;
	}

	/**
	 * Creates a JSON string with typical support information.
	 *
	 * @return Returns a valid JSON string
	 */
	public String getSupportInfo() {
		String label;
		JSONObject jo = new JSONObject();

		try {
			jo.put("Version", App.getVersionName(mCtx));
			jo.put("Model", Build.MANUFACTURER + ' ' + Build.MODEL);
			// Only the last digit of the version code is reported, e.g. "1234" gives "4".
			jo.put("Build", String.valueOf(Long.parseLong(App.getVersionCode(mCtx)) % 10));
			jo.put("OS", "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ')');
			jo.put("IMEI", mCachedZeroID);
			jo.put("Mail", getGoogleID());
			label = jo.toString();
		} catch (JSONException e) {
			// The fallback JSON carries only the model and OS fields.
			label = "{\"Model\":\"" + Build.MANUFACTURER + ' ' + Build.MODEL +
					"\",\"Android\":\"" + Build.VERSION.RELEASE + " (SDK " +
					Build.VERSION.SDK_INT + ")\"}";
		}

		return label;
	}

	public int getVolume() {
		int maxLevel = mAudioManager.getStreamMaxVolume(mDefAudioStream);
		int currentLevel = mAudioManager.getStreamVolume(mDefAudioStream);

		// Returns the volume as a percentage of the stream maximum, e.g. 7 of 15 gives 46.
		return (currentLevel * 100) / maxLevel;
	}

	public void gotoSleep() {
		Activity main = App.getInstance();
		main.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public boolean isOnBluetooth() { return mAudioManager.isBluetoothA2dpOn(); }

	/**
	 * Opens a URL link, requests permissions for "permission:" links, or starts
	 * an intent for "intent:" links.
	 *
	 * @param url The URL to be executed.
	 * @param requestTag If not empty, the activity is started for a result under this tag.
	 * @return Returns true if the intent was dispatched successfully, false otherwise.
	 */
	@SuppressWarnings({"UnusedDeclaration", "unchecked"})
	public boolean openUrl(String url, String requestTag) {
		if (url == null || url.length() == 0)
			return  false;

		boolean callResult = false;

		try {
			if (url.startsWith("permission:")) {
				String rqst = url.substring(url.indexOf("://") + 3);
				String[] temp = rqst.split(",");
				App activity = App.getInstance();
				ArrayList<String> askList = new ArrayList<>();
				ArrayList<String> rspList = new ArrayList<>();

				// Permissions already granted are not requested again. They are reported through
				// onRequestPermissionsResult with the same code 125, so granted and newly
				// requested results reach one handler.
				for (String pms : temp)
					if (ContextCompat.checkSelfPermission(activity, pms) != PackageManager.PERMISSION_GRANTED)
						askList.add(pms);
					else
						rspList.add(pms);

				if (askList.size() > 0)
					ActivityCompat.requestPermissions(activity, askList.toArray(new String[askList.size()]), App.permissionResultCode);

				if (rspList.size() > 0) {
					int[] rspCode = new int[rspList.size()];
					Arrays.fill(rspCode, PackageManager.PERMISSION_GRANTED);
					activity.onRequestPermissionsResult(App.permissionResultCode, rspList.toArray(new String[rspList.size()]), rspCode);
				}

				// Returns true once the requests are dispatched, whether or not the user grants
				// them.
				return true;
			}
			else {
				Intent callIntent;

				if (url.startsWith("intent:")) {
					// List extras such as "AS.names=%5B%22a%22%5D;" are removed before parsing and
					// re-added from the unmodified url by the regex loop below.
					String clean = url.replaceAll("A[Si]\\..+?=.+?;", ""); //strip the list extras, they are added below
					callIntent = Intent.parseUri(clean, Intent.URI_INTENT_SCHEME);
					// Dropping the selector makes the target resolve from the intent itself, so
					// the private-activity check below sees the real target.
					callIntent.setSelector(null);
					// Clears all URI grant flags a parsed intent URI may carry, so starting it
					// cannot pass this app's URI read or write access on to the target.
					callIntent.setFlags(callIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION |
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
							Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
							Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));

					// When the component class name contains "ProxyAuth", the action is cleared
					// and the component alone decides the target.
					if (isFacebookIntent(callIntent))
						callIntent.setAction(null);

					//parse the list arguments manually and add them to callIntent
					Pattern regex = Pattern.compile("A([Si])\\.(.+?)=(.+?);");
					Matcher extrasMatcher = regex.matcher(url);

					while (extrasMatcher.find()) {
						String type = extrasMatcher.group(1);
						String key = extrasMatcher.group(2);

						// The value is percent-decoded and read as a JSON array, e.g.
						// "%5B%22a%22%5D" becomes ["a"] and is stored under key "names".
						JSONArray arr = new JSONArray(Uri.decode(extrasMatcher.group(3)));
						ArrayList list = new ArrayList();
						for (int i=0; i<arr.length(); i++)
							list.add(arr.get(i));

						if (type.matches("S"))
							callIntent.putStringArrayListExtra(key, list);
						else if (type.matches("i"))
							callIntent.putIntegerArrayListExtra(key, list);
					}

					// Refuses any intent that resolves to a non-exported activity of this package,
					// even one built from a url.
					if (targetsPrivateActivity(callIntent)) {
						AppLog.error(this, "Intent targets an internal activity: " + callIntent.getComponent());
						return false;
					}

				}
				else {
					// In mailto links an encoded backslash-n ("%5Cn") becomes an encoded newline
					// ("%0A").
					String url2 = url.startsWith("mailto:") ? url.replace("%5Cn", "%0A") : url;
					callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}

				if (requestTag != null && requestTag.length() != 0) {
					// The request code is the millisecond clock mod 365, times 86400, e.g. a
					// remainder of 10 gives 864000. The largest value, 364 * 86400 = 31449600,
					// still fits in an int.
					int index = (int) (((System.currentTimeMillis()) % 365) * 86400);
					// The tag stays in the static map under that request code, so the result
					// handler can find it.
					response_map.put(index, requestTag);

					App activity = App.getInstance();
					activity.startActivityForResult(callIntent, index);
				}
				else
					App.getInstance().startActivity(callIntent);

				callResult = true;
			}
		} catch (Exception ex) {
			AppLog.error(ex.getLocalizedMessage());
		}

		return callResult;
	}

	public void setVolume(int volumeLevel) {
		int max = mAudioManager.getStreamMaxVolume(mDefAudioStream);
		// A percentage maps onto the stream's steps with floor division, e.g. 50% of 15 gives 7.
		// The notification stream gets the same percentage.
		int currVol = max * volumeLevel / 100;
		mAudioManager.setStreamVolume(mDefAudioStream, currVol, 0);

		max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		currVol = max * volumeLevel / 100;
		mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, currVol, 0);
	}

	public void sms(String text, String number) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Starting with the default-SMS-app intent, this falls back to the generic smsto:
			// intent only if that intent fails.
			if (!trySendSmsKitkat(text, number))
				trySendSms2Kitkat(text, number);
		}
		else { // Prior to KitKat use the mms-sms content type
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sms_body", text);
			if (number.length() > 0)
				intent.putExtra("address", number);
			intent.setType("vnd.android-dir/mms-sms");

			try {
				mCtx.startActivity(intent);
			} catch (Exception ex) {
				AppLog.error(ex.getLocalizedMessage());
			}
		}
	}

	/**
	 * A C++ callable function for registering with the Google messaging
	 * service (GCM).
	 */
	@SuppressWarnings("UnusedDeclaration")
	public void startMessagingRegistration() { GCMIntentService.initialize(mCtx); }

	public void tonePlay(byte[] toneData) {
		// Tones are ignored after clear() and while notifications are available.
		if ((mToneHandler == null) || notifications().isAvailable())
			return;

		// Playback is queued to the tone thread, so the caller never blocks on audio output.
		Message msg = mToneHandler.obtainMessage(PLAY_TONE_MSG, toneData);
		mToneHandler.sendMessage(msg);
	}

	public void updateApplication(String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mCtx.startActivity(intent);
	}

	/**
	 * This method is accessible from the Native interface and returns the
	 * voice command delay.
	 * @return The voice command delay.
	 */
	public int voiceCmdDelay() {
		return ForYouSupport.getTimeout();
	}

	/**
	 * Keeps the screen on.
	 */
	public void wakeUp() {
		Activity main = App.getInstance();
		main.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
