/*
 * Contract FrameLoop relies on: a size check before each frame, then a draw.
 */
package hr.zalritro.arthur.common;

public interface FrameTarget {
	boolean hasSurfaceSize();

	boolean drawFrame();
}
