/*
 * Drives the render view of a launched App under Robolectric and checks what reaches the engine
 * through the lines Host.engine() returns. The helpers read those lines: window() takes the handle
 * from the last createWindow line, since() keeps the lines after a mark taken from the list's
 * size, and count() counts lines by prefix. One test feeds touches and keys to a surface's window.
 * The other destroys the surface and checks background mode, then recreates it and checks for a
 * new window and painted frames.
 */
package hr.zalritro.arthur.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {
	/**
	 * The handle of the last window the engine created.
	 */
	static long window() {
		// Stays 0 when no createWindow line has been logged, which the tests assert against. The
		// handle is the text after the line's last "= ", so a line ending "= 42" gives 42, and a
		// later window replaces an earlier one.
		long window = 0;
		for (String line : Host.engine())
			if (line.startsWith("createWindow("))
				window = Long.parseLong(line.substring(line.lastIndexOf("= ") + 2));
		return window;
	}

	static List<String> since(int mark) {
		List<String> lines = Host.engine();
		// The mark is a size read earlier from Host.engine(), so the result holds only the lines
		// logged since then; a mark above the current size throws.
		return lines.subList(mark, lines.size());
	}

	static long count(List<String> lines, String prefix) {
		return lines.stream().filter(line -> line.startsWith(prefix)).count();
	}

	static MotionEvent twoPointers(int action) {
		// Pointer 0 sits at (10,20) and keeps the default id 0, and pointer 1 sits at (30,40) with
		// id 1. The expected engine line lists them as "10:20 30:40".
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		props[1].id = 1;
		coords[0].x = 10;
		coords[0].y = 20;
		coords[1].x = 30;
		coords[1].y = 40;
		// Down and event time 0, two pointers, no meta or button state, x and y precision 1, and
		// device, edge flags, source and flags all 0.
		return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static boolean key(SurfaceView view, int action, int code, int meta) {
		// Times and repeat count are 0, with the given meta state; the returned flag is whether
		// the view handled the key.
		return view.dispatchKeyEvent(new KeyEvent(0, 0, action, code, 0, meta));
	}

	@Test
	public void surfaceCreatesWindowAndTakesTouchAndKeys() {
		App app = Host.launch();
		SurfaceView view = app.renderView;
		assertTrue(view instanceof ArthurSurfaceView);
		// The surface must exist before window() is called, since the createWindow line appears
		// only then and the window is registered to the activity.
		Host.createSurface(view);
		long window = window();
		assertNotEquals(0, window);
		assertSame(app, DisplayRegistry.getContext(window));

		// the masked action of a second pointer going down, with both pointers
		assertTrue(view.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
		// ACTION_POINTER_DOWN is 5, and pointer index 1 sits in the bits above
		// ACTION_POINTER_INDEX_SHIFT. The engine line shows 5, so only the masked action is
		// passed, with both pointers' coordinates and a count of 2.
		assertTrue(Host.engineGot("touchEvent(" + window + ", 5, [10:20 30:40], 2)"));

		assertTrue(key(view, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, KeyEvent.META_SHIFT_ON));
		// The line gives the printed character (65 for shifted A, 97 for plain A on release), then
		// 1 with shift held or 0 without, then 1 for down or 0 for up.
		assertTrue(Host.engineGot("key(" + window + ", 65, 1, 1)"));
		assertTrue(key(view, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0));
		assertTrue(Host.engineGot("key(" + window + ", 97, 0, 0)"));
		assertTrue(key(view, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		// Back prints nothing, so it goes as its key code, 4, on key-down.
		assertTrue(Host.engineGot("key(" + window + ", 4, 0, 1)"));
		// Delete is a key for the engine only on key-up, as code 8; other keys that print nothing never are
		int mark = Host.engine().size();
		assertFalse(key(view, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
		assertFalse(key(view, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0));
		// Neither Delete going down nor a Shift release adds a key line, and the view reports both
		// as unhandled.
		assertEquals(0, count(since(mark), "key("));
		assertTrue(key(view, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
		assertTrue(Host.engineGot("key(" + window + ", 8, 0, 0)"));
	}

	@Test
	public void destroyedSurfaceRunsInBackgroundUntilItComesBack() {
		App app = Host.launch();
		SurfaceView view = app.renderView;
		Host.createSurface(view);
		Host.run(100);
		long window = window();

		int mark = Host.engine().size();
		Host.destroySurface(view);
		assertTrue(since(mark).contains("background(1)"));
		Notification notification = shadowOf(Host.service).getLastForegroundNotification();
		assertNotNull(notification);
		assertEquals(App.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(since(mark).contains("destroyWindow(" + window + ")"));
		assertNull(DisplayRegistry.getContext(window));

		// no frames and no touches without a window, ticks about once a second instead
		assertFalse(view.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_DOWN)));
		Host.run(2000);
		// At about one tick a second, a 2000 ms run should give at least two ticks, while no paint
		// or touch line may appear in the same span.
		assertTrue(count(since(mark), "backgroundFrame()") >= 2);
		assertEquals(0, count(since(mark), "paintFrame("));
		assertEquals(0, count(since(mark), "touchEvent("));

		// a new surface gets a new window, frames again and no more ticks
		Host.createSurface(view);
		long second = window();
		assertNotEquals(window, second);
		assertSame(app, DisplayRegistry.getContext(second));
		// With the surface back, the service leaves the foreground and the new window is
		// registered to the same activity.
		assertTrue(shadowOf(Host.service).isForegroundStopped());
		Host.run(100);
		// The mark is taken after the first 100 ms, so the checks below cover only the later 2000
		// ms.
		mark = Host.engine().size();
		Host.run(2000);
		assertEquals(0, count(since(mark), "backgroundFrame()"));
		// Each paintFrame line names the window handle and the bitmap's class.
		assertTrue(since(mark).contains("paintFrame(" + second + ", android.graphics.Bitmap)"));
	}
}
