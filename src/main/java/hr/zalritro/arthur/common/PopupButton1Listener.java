/*
 * Listens for the popup's first button and selects choice 0.
 */
package hr.zalritro.arthur.common;

final class PopupButton1Listener extends PopupButtonListener {
	PopupButton1Listener(NativePopup popup) {
		super(popup, 0);
	}
}
