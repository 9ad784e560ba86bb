/*
 * Chooses an EGL config for an OpenGL ES 2 context, asking EGL for configs that meet the minimums
 * and then preferring exact colour sizes.
 */
package hr.zalritro.arthur.common;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2 config with the given colour sizes and at least the given depth.
 */
final class EglConfigChooser {
	private final int red;
	private final int green;
	private final int blue;
	private final int depth;

	EglConfigChooser(int red, int green, int blue, int depth) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.depth = depth;
	}

	/**
	 * @return The first matching config, or null when the display has none.
	 */
	EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] spec = {
				EGL10.EGL_RED_SIZE, red,
				EGL10.EGL_GREEN_SIZE, green,
				EGL10.EGL_BLUE_SIZE, blue,
				EGL10.EGL_DEPTH_SIZE, depth,
				EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE
		};
		// The first query passes no array and only fills count, which sizes the array for the
		// second query.
		int[] count = new int[1];
		egl.eglChooseConfig(display, spec, null, 0, count);
		// No config meets the spec, so the caller gets null.
		if (count[0] <= 0)
			return null;

		EGLConfig[] configs = new EGLConfig[count[0]];
		egl.eglChooseConfig(display, spec, configs, count[0], count);
		int[] value = new int[1];
		// eglChooseConfig treats the sizes as minimums, so this loop wants exact red, green and
		// blue sizes and at least the depth: asking 5/6/5/16, an 8/8/8/24 config is skipped and a
		// 5/6/5/24 one is taken.
		for (EGLConfig config : configs) {
			if (attribute(egl, display, config, EGL10.EGL_RED_SIZE, value) == red
					&& attribute(egl, display, config, EGL10.EGL_GREEN_SIZE, value) == green
					&& attribute(egl, display, config, EGL10.EGL_BLUE_SIZE, value) == blue
					&& attribute(egl, display, config, EGL10.EGL_DEPTH_SIZE, value) >= depth)
				return config;
		}
		// When nothing matches exactly, the first config EGL returned is used.
		return configs[0];
	}

	private static int attribute(EGL10 egl, EGLDisplay display, EGLConfig config, int name, int[] value) {
		// A failed query reads as 0, which never equals a nonzero colour size, so that config is
		// passed over.
		return egl.eglGetConfigAttrib(display, config, name, value) ? value[0] : 0;
	}
}
