/*
 * Runnable that calls WeblinkLoader.getInstance when run, discarding the result.
 */
package hr.zalritro.arthur.common;

import hr.zalritro.arthur.common.weblink.WeblinkLoader;

final class WeblinkStarter implements Runnable {
    final App app;

    WeblinkStarter(App app) {
        this.app = app;
    }

    public void run() {
        WeblinkLoader.getInstance();
    }
}
