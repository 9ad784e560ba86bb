package hr.zalritro.arthur.common;

/**
 * Command with two integer arguments
 */
final class PendingRequest {
    final String command;
	final int argument;
    final int option;

    /**
     * Fields are fixed at construction.
     */
    public PendingRequest(String cmd, int arg, int opt) {
        this.command = cmd;
        this.argument = arg;
        this.option = opt;
    }
}
