package hr.zalritro.arthur.common;

/**
 * How a blacklist entry's API level is compared with the device's.
 */
final class ApiLevelMatch {
  static final int MODE_API_EQUAL = 0;
  static final int MODE_API_LESS_THAN = 1;
  static final int MODE_API_GREATER_THAN = 2;
}
