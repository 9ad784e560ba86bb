/*
 * State queries used for rendering: surface size, render readiness, suspension, destruction,
 * orientation state and connection.
 */
package hr.zalritro.arthur.common;

public interface StateProvider {
    boolean hasSurfaceSize();
    
    boolean canRender();
    
    boolean isSuspended();
    
    boolean isDestroyed();

    boolean hasOrientationState();

    boolean isConnected();
}
