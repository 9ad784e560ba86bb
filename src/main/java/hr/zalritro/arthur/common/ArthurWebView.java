package hr.zalritro.arthur.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A web page over the map, driven by the engine; the engine vets every link the page follows.
 */
public class ArthurWebView {
	/**
	 * A WebView that keeps the time it was last shown, 0 while hidden.
	 */
	static final class TimedWebView extends WebView {
		long timestamp;

		TimedWebView(Context context) {
			super(context);
		}

		void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
	}

	final long ref;
	final TimedWebView mWebView;
	/**
	 * The height that show asked for; the keyboard may shorten the view below it.
	 */
	private int requestedHeight;

	public ArthurWebView(final long ref) {
		this.ref = ref;
		App app = App.getInstance();
		mWebView = new TimedWebView(app);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// true: the engine took the link; false: the page loads it
				return Natives.webViewCheckUrl(url, ref);
			}
		});
		mWebView.setVisibility(View.GONE);
		app.addContentView(mWebView, new FrameLayout.LayoutParams(0, 0));
		app.findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
	}

	public void show(String url, int x, int y, int width, int height) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		lp.leftMargin = x;
		lp.topMargin = y;
		requestedHeight = height;
		// A fade that hide() started ends here, without hiding the new page.
		if (mWebView.getAnimation() != null)
			mWebView.getAnimation().setAnimationListener(null);
		mWebView.clearAnimation();
		mWebView.setLayoutParams(lp);
		mWebView.loadUrl(url);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.setTimestamp(System.currentTimeMillis());
	}

	public void hide() {
		Animation fade = new AlphaAnimation(1.0f, 0.0f);
		fade.setDuration(300);
		fade.setAnimationListener(new AnimationEndListener(this));
		mWebView.startAnimation(fade);
	}

	/**
	 * Fits the view into the visible frame, which the keyboard shrinks while it is open.
	 */
	void possiblyResizeChildOfContent() {
		if (mWebView.getVisibility() != View.VISIBLE)
			return;

		Rect frame = new Rect();
		mWebView.getWindowVisibleDisplayFrame(frame);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
		int height = Math.min(requestedHeight, frame.bottom - lp.topMargin);
		if (lp.height != height) {
			lp.height = height;
			mWebView.requestLayout();
		}
	}
}
