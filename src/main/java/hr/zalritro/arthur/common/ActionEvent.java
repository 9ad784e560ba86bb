package hr.zalritro.arthur.common;

/**
 * A command for the engine; FrameLoop hands it to Natives.processRequest.
 */
final class ActionEvent {
  String url;
  String extra;
  long option;
}
