package hr.zalritro.arthur.common.analytics;

import android.content.Context;

import hr.zalritro.arthur.common.AppLog;

/**
 * Stand-in for the analytics module: no analytics service can be had here. It keeps what init was
 * given, is available only for the tracking it was initialised for, and logs each call through
 * AppLog instead of sending it.
 */
public final class Analytics {
	private static Analytics instance = null;

	private String trackingId;
	private String trackingMode;
	private boolean dispatchPeriod;

	public static synchronized Analytics getInstance() {
		if (instance == null)
			instance = new Analytics();
		return instance;
	}

	public void init(String id, Context context, String trackingMode, boolean dispatchPeriod) {
		this.trackingId = id;
		this.trackingMode = trackingMode;
		this.dispatchPeriod = dispatchPeriod;
		log("init " + id + " " + trackingMode + " dispatchPeriod=" + dispatchPeriod);
	}

	public boolean isAvailable(String tracking) {
		return trackingMode != null && trackingMode.equals(tracking);
	}

	public void setCampaign(String url) {
		log("campaign " + url);
	}

	public void setDimension(int dimension, String name) {
		log("dimension " + dimension + " " + name);
	}

	public void sendEvent(String category, String action, String label) {
		log("event " + category + " " + action + " " + label);
	}

	public void sendItemEvent(String orderNum, String itemId, String price, String name, double quantity, String currency) {
		log("item event " + orderNum + " " + itemId + " " + price + " " + name + " " + quantity + " " + currency);
	}

	public void setScreen(String screen) {
		log("screen " + screen);
	}

	public void pause(Context context) {
		log("pause");
	}

	public void resume(Context context) {
		log("resume");
	}

	private void log(String call) {
		AppLog.info(this, "[" + trackingId + "] " + call);
	}
}
