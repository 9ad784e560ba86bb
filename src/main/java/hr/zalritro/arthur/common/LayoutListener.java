/*
 * Global layout listener that asks the web view to recheck, and possibly resize, its content on
 * each layout pass.
 */
package hr.zalritro.arthur.common;

import android.view.ViewTreeObserver;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ArthurWebView webView;

	LayoutListener(ArthurWebView webView) {
        this.webView = webView;
    }

	public void onGlobalLayout() {
		webView.possiblyResizeChildOfContent();
	}
}
