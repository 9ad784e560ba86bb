/*
 * Connects MGLSurfaceView renderer callbacks to the native layer for one ArthurGLView. resize
 * creates or reuses the native window, prepares shared resources, registers the window, then
 * attaches the view or schedules a frame. drawFrame paints through FrameLoop, and releaseResources
 * frees resources, destroys the window unless it is the saved first screen, and detaches the view.
 */
package hr.zalritro.arthur.common;

final class GLRenderer implements MGLSurfaceView.Renderer {
	final ArthurGLView view;

	GLRenderer(ArthurGLView view) {
		this.view = view;
	}

    @Override
	public void drawFrame() {
		if (this.view.nativeWindow != 0) {
			this.view.frameLoop.paintFrame(view.nativeWindow, null);

			if (AppClass.getInstance().hasOrientationState())
				AppClass.getInstance().getOrientationState();
		}
	}

    @Override
	public void resize(int width, int height) {
		AppLog.debug(this,"onSurfaceCreated: " + width + ", " + height);

		// look if we already have a screen handle and reuse it
		long newHandle = AppClass.getInstance().getFirstScreen();
		// A saved first screen takes precedence over the view's own handle, so the first native
		// window is reused after the GL surface is lost.
		if (newHandle != 0)
			this.view.nativeWindow = newHandle;

		if (this.view.nativeWindow == 0) {
			AppLog.debug(this,"onSurfaceCreated - creating native window");
			this.view.nativeWindow = Natives.createWindow(1, width, height, App.getScreenDpi(view), 31);
			
			// prepare shared resources for all screens
			Natives.createResources(this.view.nativeWindow, App.getScreenDpi(view));
			
			// keep backup of the first screen
			AppClass.getInstance().setFirstScreen(this.view.nativeWindow);

			DisplayRegistry.register(this.view.nativeWindow, this.view.getContext());
		} else {
			AppLog.debug(this,"onSurfaceCreated: reusing screen " + this.view.nativeWindow);

			// prepare shared resources for all screens
			Natives.createResources(this.view.nativeWindow, App.getScreenDpi(view));
			// Reused windows receive the new size here; new windows get it at creation.
			Natives.sizeChanged(this.view.nativeWindow, width, height, App.getScreenDpi(view));
			DisplayRegistry.register(this.view.nativeWindow, this.view.getContext());
		}

		// start rendering

		if (this.view.frameLoop.noScreens()) {
			this.view.frameLoop.attachScreen(this.view);
		} else {
			this.view.frameLoop.scheduleFrame(this.view, 0);
		}
	}

    @Override
	public void releaseResources() {
		AppLog.debug(this, "clearing resources in GL thread");
		Natives.clearResources(this.view.nativeWindow);

		// The first screen is kept for reuse; any other window is destroyed and unregistered.
		if (this.view.nativeWindow != AppClass.getInstance().getFirstScreen()) {
			Natives.destroyWindow(this.view.nativeWindow);
			DisplayRegistry.unregister(this.view.nativeWindow);
		}

		this.view.frameLoop.detachScreen(this.view);
		// Zero makes the view ignore input until resize sets a handle again.
		this.view.nativeWindow = 0;
	}
}
