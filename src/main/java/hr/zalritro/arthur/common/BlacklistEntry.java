package hr.zalritro.arthur.common;

/**
 * A device whose OpenGL rendering does not work: a model name pattern, an API level and how the
 * device's API level is compared with it (ApiLevelMatch).
 */
final class BlacklistEntry {
    final String model;
    final int apiLevel;
    final int mode;

    /**
     * Fields are fixed at construction.
     */
    public BlacklistEntry(String model, int apiLevel, int mode) {
        this.model = model;
        this.apiLevel = apiLevel;
        this.mode = mode;
    }
}
