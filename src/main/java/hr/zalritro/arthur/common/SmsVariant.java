package hr.zalritro.arthur.common;

/**
 * The SMS intents that Callback.sms tries: none started yet, the default SMS app's, the generic one.
 */
final class SmsVariant {
	static final int UNKNOWN = 0;
	static final int KITKAT = 1;
	static final int KITKAT2 = 2;
}
