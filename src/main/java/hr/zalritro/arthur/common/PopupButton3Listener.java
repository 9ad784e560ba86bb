/*
 * Listens for the popup's third button and selects choice 2.
 */
package hr.zalritro.arthur.common;

final class PopupButton3Listener extends PopupButtonListener {
	PopupButton3Listener(NativePopup popup) {
		super(popup, 2);
	}
}
