package hr.zalritro.arthur.common;

/**
 * Drawing callbacks that MGLSurfaceView invokes from swapBuffers and its surface callbacks.
 */
public interface MGLSurfaceView$Renderer {

	void drawFrame();
	void resize(int width, int height);
	void releaseResources();
}
