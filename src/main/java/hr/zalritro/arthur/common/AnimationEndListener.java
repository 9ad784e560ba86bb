/*
 * Animation listener that, once an animation finishes, hides the web view's inner view and resets
 * its timestamp to zero; animation start and repeat events are ignored.
 */
package hr.zalritro.arthur.common;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the web view when its animation ends.
 */
final class AnimationEndListener implements Animation.AnimationListener {
    final ArthurWebView webView;

    AnimationEndListener(ArthurWebView webView) {
        this.webView = webView;
    }

	@Override
	public void onAnimationEnd(Animation animation) {
		this.webView.mWebView.setVisibility(View.GONE);
		// Zero is the same value a freshly cleared timestamp holds, so the next showing of the
		// view starts from an empty time.
		this.webView.mWebView.setTimestamp(0L);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationStart(Animation animation) {}
}
