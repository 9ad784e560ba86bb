/*
 * Listens for the popup's second button and selects choice 1.
 */
package hr.zalritro.arthur.common;

final class PopupButton2Listener extends PopupButtonListener {
	PopupButton2Listener(NativePopup popup) {
		super(popup, 1);
	}
}
