/*
 * Seven constants with none first; their ordinals follow this declaration order.
 */
package hr.zalritro.arthur.common;

enum IdSourceType {
  none,
  buzz,
  imei,
  ginger,
  sno2,
  mac,
  guid
}
