/*
 * Installed as the ResponseDispatcher instance, it parses each message as JSON and hands it to the
 * callback stored under its request_id, removing that callback after it runs. The parsed object is
 * returned either way.
 */
package hr.zalritro.arthur.common;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONException;
import org.json.JSONObject;

import hr.zalritro.arthur.api.ResponseCallback;
import hr.zalritro.arthur.api.ResponseDispatcher;

/**
 * Passes JSON responses to the handler registered for their request id
 */
final class ResponseHandler extends ResponseDispatcher {
	/**
	 * Thread-safe map, so responses can arrive on any thread.
	 */
	private ConcurrentMap<Long, ResponseCallback> pendingRequests = new ConcurrentHashMap<Long, ResponseCallback>();
	
	public static void install() {
		ResponseDispatcher.instance = new ResponseHandler();
	}
	
	@Override
	public JSONObject handleResponse(Object message) { 
		JSONObject rv = null;
		try {
			rv = new JSONObject((String)message);
			// optLong gives 0 when request_id is absent, so such a response reaches only a
			// callback stored under 0.
			long request_id = rv.optLong("request_id");
			ResponseCallback requestHandler = pendingRequests.get(request_id);
			if (requestHandler != null) {
				requestHandler.onResponse(rv);
				pendingRequests.remove(request_id);				
			}
		} catch (JSONException e) {
			// Unparsable messages are logged and null is returned.
			AppLog.warn(e.getLocalizedMessage());			
		}
		return rv;
	}
}
