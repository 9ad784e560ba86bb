package hr.zalritro.arthur.common;

import android.opengl.EGL14;
import android.util.Log;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The EGL display, context and window surface that MGLSurfaceView draws through.
 */
final class EglHelper {
	EGL10 egl;
	EGLDisplay eglDisplay;
	EGLSurface eglSurface;
	EGLContext eglContext;
	private EGLConfig eglConfig;
	private EglConfigChooser configChooser;

	static void logEglError(String tag, String function, int error) {
		Log.e(tag, function + " failed: EGL error 0x" + Integer.toHexString(error));
	}

	void start() {
		egl = (EGL10) EGLContext.getEGL();
	}

	void setConfigChooser(EglConfigChooser chooser) {
		configChooser = chooser;
	}

	/**
	 * Opens the display and creates an OpenGL ES 2 context on the chosen config.
	 */
	void initialize() {
		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(eglDisplay, new int[2]);
		eglConfig = configChooser.chooseConfig(egl, eglDisplay);
		eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT,
				new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE });
		if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT)
			logEglError("EglHelper", "eglCreateContext", egl.eglGetError());
		eglSurface = null;
	}

	/**
	 * Replaces the window surface with one for the holder and makes it current.
	 *
	 * @return True if the surface was created and made current
	 */
	boolean createSurface(SurfaceHolder holder) {
		destroy();
		eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);
		if (!hasSurface()) {
			logEglError("EglHelper", "eglCreateWindowSurface", egl.eglGetError());
			return false;
		}
		return makeCurrent();
	}

	boolean hasSurface() {
		return eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE;
	}

	boolean makeCurrent() {
		return egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
	}

	/**
	 * Releases the window surface; the context stays.
	 */
	void destroy() {
		if (hasSurface()) {
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(eglDisplay, eglSurface);
		}
		eglSurface = null;
	}

	/**
	 * Releases the context and the display.
	 */
	void finish() {
		if (eglContext != null && eglContext != EGL10.EGL_NO_CONTEXT)
			egl.eglDestroyContext(eglDisplay, eglContext);
		eglContext = null;
		if (eglDisplay != null)
			egl.eglTerminate(eglDisplay);
		eglDisplay = null;
	}
}
