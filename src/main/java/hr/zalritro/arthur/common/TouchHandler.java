package hr.zalritro.arthur.common;

import android.view.MotionEvent;

/**
 * Hands touch events to the engine with every pointer.
 */
final class TouchHandler {
	/**
	 * @return True if the event went to a native window, false when there is none.
	 */
	boolean handleTouch(long window, MotionEvent event) {
		if (window == 0)
			return false;

		int count = event.getPointerCount();
		long[] downtimes = new long[count];
		int[] xs = new int[count];
		int[] ys = new int[count];
		for (int i = 0; i < count; i++) {
			downtimes[i] = event.getDownTime();
			xs[i] = (int) event.getX(i);
			ys[i] = (int) event.getY(i);
		}
		Natives.touchEvent(window, event.getActionMasked(), downtimes, xs, ys, count);
		return true;
	}
}
