/*
 * Software-rendered frame target: native code paints each frame into an RGB_565 bitmap, which is
 * then copied onto the SurfaceView's canvas. Surface callbacks drive the lifecycle: surfaceCreated
 * fetches the FrameLoop and creates and registers a native window, surfaceChanged reallocates the
 * bitmap, starts or resumes rendering and flags a size change, and surfaceDestroyed detaches the
 * view, then destroys and unregisters the window. hasSurfaceSize passes a flagged size change to
 * native before the next frame is drawn.
 */
package hr.zalritro.arthur.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Rendering target that displays the rendered frames in a SurfaceView container.
 */
final class ArthurSurfaceView extends SurfaceView implements SurfaceHolder.Callback, FrameTarget{
	/**
	 * Assigned in surfaceCreated, which must run before surfaceChanged or any frame callback uses
	 * it.
	 */
	private FrameLoop frameLoop;

	private Bitmap frameBuffer = null;
	private TouchHandler touchHandler = null;

	private SurfaceHolder holder;
	private long nativeWindow = 0;
	/**
	 * Set by surfaceChanged and cleared by the next hasSurfaceSize call, so native hears of each
	 * new size once.
	 */
	private boolean sizeDirty = false;

	public ArthurSurfaceView(Context context) {
		super(context);
		
		this.touchHandler = new TouchHandler();

		AppLog.debug("Create DpAppView");
		holder = getHolder();
		holder.addCallback(this);

		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}


	// ////////////////////////////////////////////////////////////////////////////
	// Message handlers
	// ////////////////////////////////////////////////////////////////////////////

	@Override
	public final boolean hasSurfaceSize() {
		final int width = this.getWidth();
		final int height = this.getHeight();

		// Allocates the bitmap at the view's current size when no surfaceChanged has supplied one
		// yet.
		if (frameBuffer == null)
			frameBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

		if (frameLoop.noScreens() || width == 0 || height == 0)
			// we can't render frames if we don't have the surface width and height
			return false;
		// The size is reported only while at least one screen is attached and both dimensions are
		// nonzero; otherwise the flag stays set for a later call.
		if (sizeDirty)
			Natives.sizeChanged(nativeWindow, width, height, App.getScreenDpi(this));
		sizeDirty = false;

		return true;
	}

	@Override
	public final boolean drawFrame() {
		if (getHolder().getSurface().isValid()) {
			Canvas canvas = null;

			if (frameLoop.prepareFrame(nativeWindow)) {
				// Native paints straight into frameBuffer; the bitmap is then drawn at the origin,
				// so it must match the surface size given in surfaceChanged.
				frameLoop.paintFrame(nativeWindow, frameBuffer);

				try {
					// lockCanvas can return null; the finally block posts only a canvas that was
					// obtained, so the surface is not left locked if drawing throws.
					canvas = this.holder.lockCanvas();
					if (canvas != null) {
						// draw the rendered bitmap
						canvas.drawBitmap(frameBuffer, 0, 0, null);
					}
				} finally {
					if (canvas != null)
						this.holder.unlockCanvasAndPost(canvas);
				}
			}
		}

		// Always false, as in the GL view; FrameLoop schedules the next frame itself.
		return false;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Unlike the GL view there is no zero-handle check or orientation lock test: menu, search
		// and back go to native with their own codes.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
			case KeyEvent.KEYCODE_BACK:
				break;
			default:
				if (msg.isPrintingKey())
					keyCode = msg.getUnicodeChar();
				else
					return false;
		}

		return Natives.key(this.nativeWindow, keyCode, msg.getMetaState(), true);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent msg) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
			case KeyEvent.KEYCODE_BACK:
				break;
			case KeyEvent.KEYCODE_DEL:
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
	public final boolean onTouchEvent(MotionEvent event) {
		return this.touchHandler.handleTouch(nativeWindow, event);
	}


    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        AppLog.debug("surfaceChanged");

        // A new bitmap is made for every size change, so frames are painted at the exact surface
        // dimensions.
        frameBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        // start rendering
        if (!frameLoop.noScreens())
            frameLoop.resumeScreen(this);
        else
            frameLoop.attachScreen(this);

        // Picked up by hasSurfaceSize, which informs native on the next frame.
        sizeDirty = true;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        AppLog.debug("surfaceCreated");

        holder.setKeepScreenOn(true);

        // Reads the singleton, so FrameLoop.create must already have run.
        frameLoop = FrameLoop.getInstance();

        if (nativeWindow == 0) {
            // Created only when no handle exists, so a second surfaceCreated without a destroy
            // reuses the window; the first argument is 0 here and 1 in GLRenderer.
            nativeWindow = Natives.createWindow(0, holder.getSurfaceFrame().width(), holder
                    .getSurfaceFrame().height(), App
                    .getScreenDpi(this), 31);

            DisplayRegistry.register(nativeWindow, this.getContext());
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        AppLog.debug("surfaceDestroyed");

        holder.setKeepScreenOn(false);

        // Detaching first removes this view's pending frame messages before the native window is
        // freed.
        frameLoop.detachScreen(this);

        Natives.destroyWindow(nativeWindow);
        DisplayRegistry.unregister(nativeWindow);
        // Zero lets the next surfaceCreated create a fresh window.
        nativeWindow = 0;
    }
}
