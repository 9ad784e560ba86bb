/*
 * GL-backed frame target that forwards keys and touches to a native window handle and lets the
 * shared FrameLoop drive its rendering. The GLRenderer built in the constructor fills nativeWindow
 * once the surface is sized, and its release step sets it back to zero. While the handle is zero,
 * every input handler returns false and drawFrame only logs. A frame is shown by asking
 * FrameLoop.prepareFrame and swapping buffers only when that call reports a frame is ready.
 */
package hr.zalritro.arthur.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * GL rendering target in the App
 */

@SuppressLint("ViewConstructor")
@SuppressWarnings("deprecation")
public final class ArthurGLView extends MGLSurfaceView implements FrameTarget {
	/**
	 * Native window handle; zero means no window and is the guard checked by each handler below.
	 */
	protected long nativeWindow = 0;
	protected TouchHandler touchHandler = null;
	protected final FrameLoop frameLoop;

	public ArthurGLView(Context context) {
		super(context);

		this.frameLoop = FrameLoop.getInstance();

		this.touchHandler = new TouchHandler();

		getHolder().setFormat(PixelFormat.RGB_565);
		useRgb565Config();

		setRenderer(new GLRenderer(this));

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		// request focus
		this.requestFocus();
	}

    @Override
	public boolean hasSurfaceSize() {
		final int width = this.getWidth();
		final int height = this.getHeight();

		return width != 0 && height != 0;
	}

    @Override
	public boolean drawFrame() {
		if (this.nativeWindow == 0) {
			AppLog.error(this, "screen was destroyed");
		} else {
			if (this.frameLoop.prepareFrame(nativeWindow)) {
				swapBuffers();
			}
		}

		// Always false; FrameLoop.onFrame ignores the result and schedules the next frame itself.
		return false;
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (this.nativeWindow == 0)
			return false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// With orientation locked, back is consumed without reaching native; otherwise it
				// falls through to the break and is sent with its own key code.
				if (AppClass.getInstance().isOrientationLocked())
					return true;
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
				break;
			default:
				// A printing key is sent as its Unicode character for the current meta state, for
				// example Shift+A arrives as 65 ('A') rather than KEYCODE_A; other keys return
				// false for default handling.
				if (msg.isPrintingKey())
					keyCode = msg.getUnicodeChar();
				else
					return false;
		}

		return Natives.key(this.nativeWindow, keyCode, msg.getMetaState(), true);
	}

    @Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		if (this.nativeWindow == 0)
			return false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (AppClass.getInstance().isOrientationLocked())
					return true;
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
				break;
			case KeyEvent.KEYCODE_DEL:
				// Delete is translated to 8, the ASCII backspace value, only on key-up.
				keyCode = 8;
				break;
			default:
				if (msg.isPrintingKey())
					keyCode = msg.getUnicodeChar();
				else
					return false;
		}

		return Natives.key(this.nativeWindow, keyCode, msg.getMetaState(), false);
	}

    @Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.nativeWindow == 0)
			return false;

		return this.touchHandler.handleTouch(nativeWindow, event);
	}
}
