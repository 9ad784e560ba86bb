/*
 * Overlays native-drawn text fields with one EditText per display, which is stored in and looked
 * up through DisplayRegistry. Native code sets the text, placeholder, keyboard type and return
 * key, then calls show with the field's rectangle. show rebinds the shared control to this
 * callback, positions it and raises the soft keyboard. Native code then polls getText and isDone.
 * The shared control always reports to whichever callback ran show last, because init swaps its
 * watcher and listeners.
 */
package hr.zalritro.arthur.common;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import hr.zalritro.arthur.common.weblink.WeblinkLoader;

import java.lang.ref.WeakReference;

public class TextInputCallback {
	private String _placeHolder ="";
	private int _keyboardType = 0;
	private float _textSize = 12;
	/**
	 * Context the shared control was created for. When the display's context changes, init builds
	 * a new control instead of reusing one tied to the old context.
	 */
	private WeakReference<Context> mSaveContext;
	boolean _done = false;
	int _returnType = 0;
	String _text = "";
	long _displayID = 1;
	/**
	 * Return-key codes used by native code. cvtReturnType maps them to IME actions, and any other
	 * value becomes IME_ACTION_UNSPECIFIED.
	 */
	static final int return_key_default = 0;
	static final int return_key_done = 1;
	static final int return_key_next = 2;
	static final int return_key_search = 3;

	private TextWatcher _watcher = new TextInputWatcher(this);

	/**
	 * Used when orientation is locked: the field gets an opaque white background and is inset by
	 * 10 pixels at the top and bottom.
	 */
	static final int bosch_offset = 10;
	static final int bosch_background = 0xffffffff;

	public TextInputCallback(long display_id, float textSize) {
		_textSize = textSize;
		_displayID = display_id;
		mSaveContext = new WeakReference<Context>(DisplayRegistry.getContext(_displayID));
	}

	/**
	 * Returns false when the display has no context. The new control starts hidden until show
	 * makes it visible.
	 */
	private boolean createEditText() {
		Context context = DisplayRegistry.getContext(_displayID);
		if (context == null) {
			return false;
		}
		RelativeLayout box = new KeyboardLayout(this, context);
		ContextMenuEditText control = new ContextMenuEditText(context);
		control.setVisibility(View.GONE);
		control.setFocusable(true);
		control.setFocusableInTouchMode(true);
		box.addView(control);
		DisplayRegistry.addView(_displayID, box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        DisplayRegistry.setEditText(_displayID, control);
		return true;
	}

	static int cvtReturnType(int return_key) {
		int result = EditorInfo.IME_ACTION_UNSPECIFIED;

		switch (return_key) {
		case return_key_done: // done
			result = EditorInfo.IME_ACTION_DONE;
			break;
		case return_key_next: // next
			result = EditorInfo.IME_ACTION_NEXT;
			break;
		case return_key_search: // search
			result = EditorInfo.IME_ACTION_SEARCH;
			break;
		}

		return result;
	}

	final EditText getControl() {
		return DisplayRegistry.getEditText(_displayID);
	}

	private void init() {
		EditText edit = getControl();
		Context context = DisplayRegistry.getContext(_displayID);
		// Rebuilds the control when it is missing or when it belongs to an earlier context.
		if (edit == null || mSaveContext.get() != context) {
			createEditText();
			mSaveContext = new WeakReference<Context>(context);
			edit = getControl();
		}
		// Text size is applied in raw pixels, and only when it differs from the current size.
		if (edit.getTextSize() != _textSize) {
			edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, _textSize);
		}
		// The shared control keeps one watcher: the last shown callback's.
		edit.removeTextChangedListener((TextWatcher) edit.getTag());
		edit.setTag(_watcher);
		edit.addTextChangedListener(_watcher);
		edit.setOnEditorActionListener(new EditorActionListener(this));
		edit.setOnKeyListener(new BackKeyListener(this));
	}

	/**
	 * Showing is skipped entirely while orientation is locked. restartInput makes an active input
	 * method pick up changed IME options before the keyboard is forced up.
	 */
	public static void showKeyboard(long display_id, boolean show) {
		EditText control = DisplayRegistry.getEditText(display_id);
		if (control != null) {
			InputMethodManager imm = (InputMethodManager)
				DisplayRegistry.getContext(display_id).getSystemService(Context.INPUT_METHOD_SERVICE);

			if (show) {
				if (!AppClass.getInstance().isOrientationLocked()) {
					if (imm.isActive(control)) {
						imm.restartInput(control);
					}
					imm.showSoftInput(control, InputMethodManager.SHOW_FORCED);
					WeblinkLoader.getInstance();
				}
			} else {
				imm.hideSoftInputFromWindow(control.getWindowToken(), 0);
				WeblinkLoader.getInstance();
			}
		}
	}

	public int getKeyboardType() {
		return _keyboardType;
	}

	public String getPlaceholder() {
		return _placeHolder;
	}

	public int getReturnKey() {
		return _returnType;
	}

	public String getText() {
		return _text;
	}

	public void hide() {
		showKeyboard(_displayID, false);
		EditText edit = getControl();
		edit.setVisibility(View.GONE);
	}

	public boolean isDone() {
		return _done;
	}

	public boolean isVisible() {
		EditText text = getControl();
		return text.getVisibility() == View.VISIBLE;
	}

	public void setDone(boolean done) {
		_done = done;
		if (_done) {
			hide();
		}
	}

	public void setKeyboardType(int type) {
		_keyboardType = type;
		EditText edit = getControl();
		if (edit != null) {
			// 0 selects text with sentence capitals. Any other value selects the number keyboard.
			edit.setInputType(type == 0 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES : InputType.TYPE_CLASS_NUMBER);
		}
	}

	public void setPlaceholder(String text) {
		_placeHolder = text;
	}

	public void setReturnKey(int type) {
		_returnType = type;
	}

	public void setText(String text) {
		_text = text;
		EditText edit = getControl();
		// Pushes the text to the control only while it is on screen. Otherwise show copies _text
		// in when it next runs.
		if (edit != null && edit.isShown()) {
			edit.setText(_text);
			edit.setSelection(_text.length());
		}
	}

	/**
	 * Normalizes the rectangle, so swapped edges also work. For example, left 100, right 20, top
	 * 50 and bottom 90 give x 20, width 80, y 50 and height 40. With a locked orientation, the
	 * inset turns this into y 60 and height 20.
	 */
	public void show(int left, int top, int right, int bottom) {
		init();

		// Keeps the done flag when the field is already visible, and starts a fresh edit when it
		// was hidden.
		if (!isVisible()) {
			_done = false;
		}
		int x = Math.min(left, right);
		int width = Math.abs(right - left);
		int y = Math.min(top, bottom);
		int height = Math.abs(bottom - top);

		EditText edit = getControl();

		if (!_text.equals(edit.getText().toString())) {
			edit.setText(_text);
			edit.setSelection(_text.length());
		}

		if(!_placeHolder.equals(edit.getHint())){
			edit.setHint(_placeHolder);
		}

		int flags = 0;
		if (AppClass.getInstance().isOrientationLocked()) {
			edit.setBackgroundColor(bosch_background);
			height -= bosch_offset * 2;
			y += bosch_offset;
		} else {
			flags = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
			edit.setBackgroundColor(Color.TRANSPARENT);
		}
		// The IME options combine no-extract mode (only when unlocked) with the return-key action.
		flags |= cvtReturnType(_returnType);
		boolean has_change = false;
		if (edit.getImeOptions() != flags) {
			edit.setImeOptions(flags);
			has_change = true;
		}

		if (edit.getWidth() != width) {
			edit.setWidth(width);
		}
		if (edit.getHeight() != height) {
			edit.setHeight(height);
		}
		if (edit.getVisibility() != View.VISIBLE) {
			edit.setVisibility(View.VISIBLE);
		}
		if (!edit.hasFocus()) {
			has_change = true;
		}

		// Focus is requested and the keyboard raised only when the IME options changed or focus
		// was lost, so repeated show calls do not restart input each time.
		if (has_change) {
			edit.requestFocus();
			showKeyboard(_displayID, true);
		}

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)edit.getLayoutParams();
		// Layout params are written only when a margin or size changed, because setLayoutParams
		// triggers a new layout pass.
		if (lp.leftMargin != x || lp.topMargin != y
				|| lp.height != height || lp.width != width) {
			lp.leftMargin = x;
			lp.topMargin = y;
			lp.height = height;
			lp.width = width;
			edit.setLayoutParams(lp);
		}
	}
}
