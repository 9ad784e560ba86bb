/*
 * Stand-in for libArthur, the native navigation engine behind hr.zalritro.arthur.common.Natives,
 * which is not part of this code. It implements every native method of Natives with the same
 * signature, prints one line per call with its arguments, and appends the same line to the file
 * named by the environment variable ARTHUR_NATIVES_LOG when that is set. It returns plain values
 * that let the Java side run; it holds no engine logic.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NAT(ret, name) JNIEXPORT ret JNICALL Java_hr_zalritro_arthur_common_Natives_##name

static int engine_initialized = 0;
static jlong last_window = 0;
static jint inputs_result = 0;

static void logline(const char *fmt, ...)
{
	char line[8192];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	printf("natives: %s\n", line);
	fflush(stdout);
	const char *path = getenv("ARTHUR_NATIVES_LOG");
	if (path != NULL && *path) {
		FILE *f = fopen(path, "a");
		if (f != NULL) {
			fprintf(f, "%s\n", line);
			fclose(f);
		}
	}
}

/* A Java string as UTF-8 in buf; "null" for null. */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL)
		return "null";
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

/* The class name of an object; "null" for null. */
static const char *cls(JNIEnv *env, jobject o, char *buf, size_t size)
{
	if (o == NULL)
		return "null";
	jclass c = (*env)->GetObjectClass(env, o);
	jmethodID getName = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, c), "getName", "()Ljava/lang/String;");
	return str(env, (jstring) (*env)->CallObjectMethod(env, c, getName), buf, size);
}

#define S(x, b) str(env, x, b, sizeof b)

NAT(jboolean, isBackground)(JNIEnv *env, jclass c) { logline("isBackground()"); return JNI_FALSE; }
NAT(void, setBatteryLevel)(JNIEnv *env, jclass c, jint battery) { logline("setBatteryLevel(%d)", battery); }
NAT(void, setNetworkState)(JNIEnv *env, jclass c, jint level) { logline("setNetworkState(%d)", level); }

NAT(jboolean, webViewCheckUrl)(JNIEnv *env, jclass c, jstring url, jlong callbackId)
{
	char b[4096];
	logline("webViewCheckUrl(%s, %lld)", S(url, b), (long long) callbackId);
	return JNI_FALSE;
}

NAT(jboolean, initialized)(JNIEnv *env, jclass c) { logline("initialized()"); return engine_initialized ? JNI_TRUE : JNI_FALSE; }

NAT(jint, init)(JNIEnv *env, jclass c, jstring dataPath, jstring filesPath, jstring url)
{
	char a[4096], b[4096], d[4096];
	logline("init(%s, %s, %s)", S(dataPath, a), S(filesPath, b), S(url, d));
	engine_initialized = 1;
	return 0;
}

NAT(jint, activateState)(JNIEnv *env, jclass c) { logline("activateState()"); return 0; }
NAT(jboolean, allowScreenChange)(JNIEnv *env, jclass c) { logline("allowScreenChange()"); return JNI_TRUE; }
NAT(jint, background)(JNIEnv *env, jclass c, jboolean immediately) { logline("background(%d)", immediately); return 0; }
NAT(jint, backgroundFrame)(JNIEnv *env, jclass c) { logline("backgroundFrame()"); return 0; }
NAT(void, clearWrapper)(JNIEnv *env, jclass c) { logline("clearWrapper()"); }

NAT(void, setMessagingDeviceToken)(JNIEnv *env, jclass c, jint type, jstring token)
{
	char b[4096];
	logline("setMessagingDeviceToken(%d, %s)", type, S(token, b));
}

NAT(jboolean, prepareFrame)(JNIEnv *env, jclass c, jlong display) { logline("prepareFrame(%lld)", (long long) display); return JNI_TRUE; }

NAT(jint, paintFrame)(JNIEnv *env, jclass c, jlong display, jobject canvas)
{
	char b[256];
	logline("paintFrame(%lld, %s)", (long long) display, cls(env, canvas, b, sizeof b));
	return 0;
}

NAT(jint, processInputs)(JNIEnv *env, jclass c) { logline("processInputs()"); return inputs_result; }
NAT(void, exit)(JNIEnv *env, jclass c) { logline("exit()"); engine_initialized = 0; }
NAT(void, endSatellites)(JNIEnv *env, jclass c) { logline("endSatellites()"); }
NAT(void, startSatellites)(JNIEnv *env, jclass c, jint interval) { logline("startSatellites(%d)", interval); }
NAT(jboolean, isSoftwareRenderingForced)(JNIEnv *env, jclass c) { logline("isSoftwareRenderingForced()"); return JNI_FALSE; }

NAT(void, satelliteData)(JNIEnv *env, jclass c, jboolean fix, jfloat lat, jfloat lon, jint sat, jfloat acc)
{
	logline("satelliteData(%d, %f, %f, %d, %f)", fix, lat, lon, sat, acc);
}

NAT(void, processRequest)(JNIEnv *env, jclass c, jstring url, jstring extra, jlong display)
{
	char a[4096], b[4096];
	logline("processRequest(%s, %s, %lld)", S(url, a), S(extra, b), (long long) display);
}

NAT(void, forceSoftwareRendering)(JNIEnv *env, jclass c, jboolean force) { logline("forceSoftwareRendering(%d)", force); }

NAT(void, initWrapper)(JNIEnv *env, jclass c, jobject o) { char b[256]; logline("initWrapper(%s)", cls(env, o, b, sizeof b)); }
NAT(void, initHttpWrapper)(JNIEnv *env, jclass c, jobject o) { char b[256]; logline("initHttpWrapper(%s)", cls(env, o, b, sizeof b)); }
NAT(void, initBilling)(JNIEnv *env, jclass c, jobject o) { char b[256]; logline("initBilling(%s)", cls(env, o, b, sizeof b)); }
NAT(void, clearResources)(JNIEnv *env, jclass c, jlong d) { logline("clearResources(%lld)", (long long) d); }
NAT(void, createResources)(JNIEnv *env, jclass c, jlong d, jint dpi) { logline("createResources(%lld, %d)", (long long) d, dpi); }

NAT(jlong, createWindow)(JNIEnv *env, jclass c, jint xd, jint width, jint height, jint dpi, jint d)
{
	jlong handle = ++last_window;
	logline("createWindow(%d, %d, %d, %d, %d) = %lld", xd, width, height, dpi, d, (long long) handle);
	return handle;
}

NAT(void, destroyWindow)(JNIEnv *env, jclass c, jlong d) { logline("destroyWindow(%lld)", (long long) d); }
NAT(void, finishRestore)(JNIEnv *env, jclass c) { logline("finishRestore()"); }

NAT(jboolean, key)(JNIEnv *env, jclass c, jlong d, jint code, jint meta, jboolean pressed)
{
	logline("key(%lld, %d, %d, %d)", (long long) d, code, meta, pressed);
	return JNI_TRUE;
}

NAT(void, nmeaStringReceived)(JNIEnv *env, jclass c, jstring nmea) { char b[4096]; logline("nmeaStringReceived(%s)", S(nmea, b)); }

NAT(void, setLocation)(JNIEnv *env, jclass c, jdouble alt, jdouble lat, jlong time, jfloat acc, jfloat bearing,
		jfloat speed, jdouble lon, jfloat heading)
{
	logline("setLocation(altitude=%f, latitude=%f, timeStamp=%lld, accuracy=%f, bearing=%f, speed=%f, longitude=%f, heading=%f)",
			alt, lat, (long long) time, acc, bearing, speed, lon, heading);
}

NAT(void, setGpsStatus)(JNIEnv *env, jclass c, jboolean available) { logline("setGpsStatus(%d)", available); }

NAT(void, touchEvent)(JNIEnv *env, jclass c, jlong d, jint type, jlongArray downtime, jintArray tx, jintArray ty, jint len)
{
	char points[4096] = "";
	jint *xs = (*env)->GetIntArrayElements(env, tx, NULL);
	jint *ys = (*env)->GetIntArrayElements(env, ty, NULL);
	for (jint i = 0; i < len; i++) {
		size_t used = strlen(points);
		snprintf(points + used, sizeof points - used, "%s%d:%d", i ? " " : "", xs[i], ys[i]);
	}
	(*env)->ReleaseIntArrayElements(env, tx, xs, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, ty, ys, JNI_ABORT);
	logline("touchEvent(%lld, %d, [%s], %d)", (long long) d, type, points, len);
}

NAT(void, sizeChanged)(JNIEnv *env, jclass c, jlong d, jint w, jint h, jint dpi)
{
	logline("sizeChanged(%lld, %d, %d, %d)", (long long) d, w, h, dpi);
}

NAT(void, setPaymentResult)(JNIEnv *env, jclass c, jboolean success, jstring receipt, jstring signature,
		jstring product, jstring message)
{
	char a[4096], b[4096], d[4096], e[4096];
	logline("setPaymentResult(%d, %s, %s, %s, %s)", success, S(receipt, a), S(signature, b), S(product, d), S(message, e));
}

NAT(void, setInfoResult)(JNIEnv *env, jclass c, jboolean success, jstring sku, jstring priceCode, jstring desc,
		jstring price, jdouble value, jstring currency)
{
	char a[1024], b[1024], d[1024], e[1024], f[1024];
	logline("setInfoResult(%d, %s, %s, %s, %s, %f, %s)", success, S(sku, a), S(priceCode, b), S(desc, d), S(price, e), value,
			S(currency, f));
}

NAT(void, dispatchState)(JNIEnv *env, jclass c, jlong ptr, jshort state, jbyteArray chunk, jint status)
{
	char text[4096 * 4 + 1] = "";
	if (chunk != NULL) {
		jbyte *bytes = (*env)->GetByteArrayElements(env, chunk, NULL);
		size_t used = 0;
		for (jint i = 0; i < status && used + 5 < sizeof text; i++) {
			unsigned char ch = (unsigned char) bytes[i];
			used += snprintf(text + used, sizeof text - used, (ch >= 32 && ch < 127 && ch != '\\') ? "%c" : "\\x%02x", ch);
		}
		(*env)->ReleaseByteArrayElements(env, chunk, bytes, JNI_ABORT);
	}
	logline("dispatchState(%lld, %d, %s, %d)", (long long) ptr, state, chunk != NULL ? text : "null", status);
}

/* Test hook, not part of the engine: the value processInputs returns from now on. */
JNIEXPORT void JNICALL Java_hr_zalritro_arthur_common_EngineStandIn_setProcessInputsResult(JNIEnv *env, jclass c, jint result)
{
	inputs_result = result;
}
