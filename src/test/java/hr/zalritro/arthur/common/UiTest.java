/*
 * Exercises the engine's UI objects that Callback.instance() creates: a native popup, a text input
 * backed by a window's ContextMenuEditText, and a web view. window() launches the app, gives it a
 * surface and returns the new window handle, storing the activity in app for later lookups of its
 * views and services. labels and labelled find buttons inside a dialog's view tree. The tests
 * check both what Android shows and what reaches the engine through Host.engineGot.
 */
package hr.zalritro.arthur.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UiTest {
	/**
	 * Set by window(), so every test calls window() before it uses app.
	 */
	App app;

	/**
	 * Launches the app and gives its render view a surface: the native window the engine's UI objects are for.
	 */
	long window() {
		app = Host.launch();
		Host.createSurface(app.renderView);
		Host.run(100);
		// The handle comes from the createWindow line that createSurface has just added.
		return RenderTest.window();
	}

	/**
	 * Walks the tree depth-first, so labels come in view-tree order; only Button text is
	 * collected, and a Button's children are not searched.
	 */
	static List<String> labels(View view, List<String> labels) {
		if (view instanceof Button)
			labels.add(((Button) view).getText().toString());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				labels(((ViewGroup) view).getChildAt(i), labels);
		return labels;
	}

	static View labelled(View root, String label) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		// Takes the first view containing the text; if none does, get(0) throws.
		return found.get(0);
	}

	@Test
	public void popupShowsItsChoicesAndTellsTheChosenOne() {
		NativePopup popup = (NativePopup) Callback.instance().createNativePopup(window());
		popup.show("Title", "Message", "A", "B", "C");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(List.of("A", "B", "C"), labels(dialog.getWindow().getDecorView(), new ArrayList<>()));
		// done() is 0 until a choice is made; choosing B then gives 2, so the buttons count from 1
		// in the order given.
		assertEquals(0, popup.done());
		labelled(dialog.getWindow().getDecorView(), "B").performClick();
		assertEquals(2, popup.done());
		assertFalse(dialog.isShowing());
		// hide sets done back to 0.
		popup.hide();
		assertEquals(0, popup.done());

		// a button shows only with the one before it
		popup.show("Title", "Message", "A", "", "C");
		// An empty second label also drops the third, leaving only A.
		assertEquals(List.of("A"), labels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()));
		popup.hide();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void textInputEditsAtItsPlaceAndFinishesOnItsReturnKey() {
		long window = window();
		TextInputCallback input = (TextInputCallback) Callback.instance().createTextInput(window, 20f);
		// return_key_done picks which editor action finishes the input.
		input.setReturnKey(TextInputCallback.return_key_done);
		// Arguments go right, top, left, bottom, so (100, 50, 40, 110) places the edit at left 40
		// and top 50, with width 60 and height 60.
		input.show(100, 50, 40, 110);
		ContextMenuEditText edit = (ContextMenuEditText) DisplayRegistry.getEditText(window);
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertTrue(input.isVisible());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) edit.getLayoutParams();
		assertEquals(new Rect(40, 50, 100, 110), new Rect(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height));
		// The size given at creation, 20, becomes the text size.
		assertEquals(20f, edit.getTextSize(), 0);
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());

		edit.setText("hello");
		assertEquals("hello", input.getText());

		// another action than the return key asked for leaves it open
		edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertFalse(input.isDone());
		// The action matching the return key marks the input done and hides the soft keyboard.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(input.isDone());
		assertFalse(shadowOf(imm).isSoftInputVisible());

		// Back goes to the engine as 4 with 1 on down and 0 on up, and the edit reports both as
		// handled; the up line appears only after the up event.
		assertTrue(edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(Host.engineGot("key(" + window + ", 4, 0, 1)"));
		assertFalse(Host.engineGot("key(" + window + ", 4, 0, 0)"));
		assertTrue(edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(Host.engineGot("key(" + window + ", 4, 0, 0)"));

		// copy and paste through the context menu: cut, copy, paste show only when they can work
		ContextMenuBuilder menu = new ContextMenuBuilder(app);
		edit.onCreateContextMenu(menu);
		// With nothing selected, the item at index 2 is hidden; once all five characters are
		// selected, the action with id 2 puts them on the clipboard.
		assertFalse(menu.getItem(2).isVisible());
		edit.setSelection(0, 5);
		assertTrue(menu.performIdentifierAction(2, 0));
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// The paste item is found by the title at index 3, and pasting "hello" here gives
		// "hellohello".
		assertTrue(edit.handleMenuAction(menu.getItem(3).getTitle()));
		assertEquals("hellohello", input.getText());
		menu = new ContextMenuBuilder(app);
		edit.onCreateContextMenu(menu);
		// A menu built once the clipboard holds text shows item 3.
		assertTrue(menu.getItem(3).isVisible());
	}

	@Test
	public void textGoesOnlyToTheLastShownInputOfADisplay() {
		long window = window();
		TextInputCallback first = (TextInputCallback) Callback.instance().createTextInput(window, 20f);
		TextInputCallback second = (TextInputCallback) Callback.instance().createTextInput(window, 20f);
		first.show(0, 0, 100, 40);
		// Both inputs share the window's single edit, so the text goes only to the input shown
		// last, and the first stays empty.
		second.show(0, 0, 100, 40);
		DisplayRegistry.getEditText(window).setText("second");
		assertEquals("second", second.getText());
		assertEquals("", first.getText());
	}

	@Test
	public void webViewShowsPagesAndLetsTheEngineVetLinks() {
		window();
		// 77 is the id the engine gets back in webViewCheckUrl.
		ArthurWebView web = (ArthurWebView) Callback.instance().createWebView(77);
		web.show("http://127.0.0.1/page", 10, 20, 200, 300);
		// show adds the web view to the activity's content frame.
		assertSame(app.findViewById(android.R.id.content), web.mWebView.getParent());
		assertEquals(View.VISIBLE, web.mWebView.getVisibility());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) web.mWebView.getLayoutParams();
		// Margins and size are read straight into the Rect, so show takes left 10, top 20, width
		// 200 and height 300.
		assertEquals(new Rect(10, 20, 200, 300), new Rect(lp.leftMargin, lp.topMargin, lp.width, lp.height));
		assertEquals("http://127.0.0.1/page", shadowOf(web.mWebView).getLastLoadedUrl());

		// The client returns false, so the web view loads the link itself, after passing it to the
		// engine with the view's id.
		assertFalse(shadowOf(web.mWebView).getWebViewClient().shouldOverrideUrlLoading(web.mWebView, "http://127.0.0.1/link"));
		assertTrue(Host.engineGot("webViewCheckUrl(http://127.0.0.1/link, 77)"));

		// a page taller than the visible frame is cut to it on the next layout
		web.show("http://127.0.0.1/page", 10, 20, 200, 100000);
		Host.run(100);
		Rect frame = new Rect();
		web.mWebView.getWindowVisibleDisplayFrame(frame);
		// The 100000 height is cut, after the run lets a layout happen, to the visible frame's
		// bottom minus the top margin of 20.
		assertEquals(frame.bottom - 20, web.mWebView.getLayoutParams().height);

		web.hide();
		// hide acts with a delay: the view is still visible right away and becomes GONE only after
		// a 1000 ms run.
		assertEquals(View.VISIBLE, web.mWebView.getVisibility());
		Host.run(1000);
		assertEquals(View.GONE, web.mWebView.getVisibility());
	}

	@Test
	public void pageShownRightAfterHideStaysVisible() {
		window();
		ArthurWebView web = (ArthurWebView) Callback.instance().createWebView(77);
		web.show("http://127.0.0.1/page", 10, 20, 200, 300);
		Host.run(100);
		web.hide();
		// A show that follows hide at once keeps the view visible past that delay.
		web.show("http://127.0.0.1/next", 10, 20, 200, 300);
		Host.run(1000);
		assertEquals(View.VISIBLE, web.mWebView.getVisibility());
		assertNotEquals(0, web.mWebView.timestamp);
	}
}
