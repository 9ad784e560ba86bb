package hr.zalritro.arthur.common.codec;

/**
 * Thrown when a text is not valid Base64.
 */
public class Base64DecodeException extends Exception {
	public Base64DecodeException(String message) {
		super(message);
	}
}
