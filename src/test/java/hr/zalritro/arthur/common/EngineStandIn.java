package hr.zalritro.arthur.common;

/**
 * The test hook of the engine stand-in (stubs/native).
 */
final class EngineStandIn {
	static native void setProcessInputsResult(int result);
}
