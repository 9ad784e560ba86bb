/*
 * Holds a fixed English message saying GPS is turned off.
 */
package hr.zalritro.arthur.common;

final class Strings {
  static final String gpsDisabled = "GPS is disabled. Turn it on to navigate.";
}
