/*
 * Runnable that queries AppClass's orientation state when run.
 */
package hr.zalritro.arthur.common;

final class RefreshRunnable implements Runnable {
    final App app;

    RefreshRunnable(App app) {
        this.app = app;
    }

    public void run() {
        AppClass.getInstance().getOrientationState();
    }
}
