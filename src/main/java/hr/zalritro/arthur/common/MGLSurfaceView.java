/*
 * Provides a SurfaceView whose EGL display, context and surface are managed by EglHelper. Frames
 * are driven from outside: each swapBuffers call makes the context current, asks the renderer to
 * draw, and swaps. The surface callbacks create the EGL surface, resize the renderer, and release
 * renderer resources before the surface is destroyed. These callbacks call the renderer, so
 * setRenderer must be called before the surface is created.
 */
package hr.zalritro.arthur.common;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.opengles.GL10;

public class MGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	public interface Renderer {

		void drawFrame();
		void resize(int width, int height);
		void releaseResources();
	}

	private EglHelper eglHelper;
	private GL10 gl = null;
	private Renderer renderer;
	/**
	 * Set when surfaceCreated managed to create the EGL surface, so the first surfaceChanged does
	 * not create it again. It is cleared after that first resize.
	 */
	private boolean surfaceReady = false;

	@Override
	protected void finalize() throws java.lang.Throwable {
		super.finalize();
	}

	public MGLSurfaceView(Context context) {
		super(context);
		eglHelper = new EglHelper();
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
	}

	public final void setRenderer(Renderer renderer) {
		eglHelper.start();
		this.renderer = renderer;
	}

	public final void useRgb565Config() {
		eglHelper.setConfigChooser(new EglConfigChooser(5, 6, 5, 8));
	}

	public final void swapBuffers() {
		// Skips the frame entirely while there is no usable context or surface, for example before
		// surfaceCreated or after surfaceDestroyed.
		if (eglHelper.eglContext == null
				|| eglHelper.eglContext == EGL10.EGL_NO_CONTEXT
				|| eglHelper.eglSurface == null
				|| eglHelper.eglSurface == EGL10.EGL_NO_SURFACE) {
			return;
		}

		if (!eglHelper.makeCurrent()) {
			EglHelper.logEglError("MGLSurfaceView", "eglMakeCurrent", eglHelper.egl
					.eglGetError());
		}
        renderer.drawFrame();
		if (!eglHelper.egl.eglSwapBuffers(eglHelper.eglDisplay, eglHelper.eglSurface)) {
			int error = eglHelper.egl.eglGetError();
			switch (error) {
			case EGL10.EGL_SUCCESS:
				break;
			// On a lost context, the EGL surface and state are torn down. Later frames then skip
			// at the guard above until the surface is set up again.
			case EGL11.EGL_CONTEXT_LOST:
				Log.i("acmenav", "egl context lost tid=" + getId());
				eglHelper.destroy();
				eglHelper.finish();
				break;
			default:
				EglHelper.logEglError("MGLSurfaceView", "eglSwapBuffers", error);
			}
        }
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Creates the surface here only when surfaceCreated did not, for example after a failed
		// creation or a later size change after teardown.
		if (!surfaceReady) {
			eglHelper.createSurface(holder);
		}
		if (!eglHelper.hasSurface()) {
			Log.e("MGLSurfaceView", "surfaceChanged - surface is not valid");
			return;
		}
		surfaceReady = false;
		renderer.resize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		eglHelper.initialize();
		gl = (GL10) eglHelper.eglContext.getGL();
		if (eglHelper.createSurface(holder)) {
			surfaceReady = true;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		// Makes the context current before the renderer frees its GL objects, because those calls
		// act on the current context. The surface is destroyed only after that.
		if (eglHelper.hasSurface()) {
			eglHelper.makeCurrent();
			renderer.releaseResources();
			eglHelper.destroy();
		}
		eglHelper.finish();
		gl = null;
	}
}
