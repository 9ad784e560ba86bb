package hr.zalritro.arthur.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
 * The native windows with the context that shows each, and the one edit box per display.
 */
final class DisplayRegistry {
	private static final Map<Long, Context> contexts = new HashMap<Long, Context>();
	private static final Map<Long, EditText> editTexts = new HashMap<Long, EditText>();

	static synchronized void register(long display, Context context) {
		contexts.put(display, context);
	}

	static synchronized void unregister(long display) {
		contexts.remove(display);
		editTexts.remove(display);
	}

	static synchronized Context getContext(long display) {
		return contexts.get(display);
	}

	/**
	 * Adds a view over the content of the display's activity.
	 */
	static void addView(long display, View view, ViewGroup.LayoutParams params) {
		((Activity) getContext(display)).addContentView(view, params);
	}

	static synchronized void setEditText(long display, EditText editText) {
		editTexts.put(display, editText);
	}

	static synchronized EditText getEditText(long display) {
		return editTexts.get(display);
	}
}
