package hr.zalritro.arthur.common;

/**
 * The resource ids that the code uses.
 */
final class ResourceIds {
  static final int appName = R.string.app_name;
  static final int appLabel = R.string.app_label;
  static final int permissionMessage = R.string.permission_message;
  static final int permissionDeniedMessage = R.string.permission_denied_message;
  static final int device_id_order = R.string.device_id_order;
  static final int notificationTitle = R.string.notification_title;
  static final int notificationText = R.string.notification_text;
  static final int unpackTitle = R.string.unpack_title;
}
