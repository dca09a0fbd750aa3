/*
 * Stand-in for the native libraries the game loads: "hoh3" (the game engine) and "bass" (a
 * third-party sound library). Neither can be had, so the build compiles this one file into both.
 * It defines every native method that HgeJniBridge and MainCocosActivity declare, keeps what it is
 * given, prints one line per call through Java's System.out and answers plainly.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static char packageName[512], writablePath[1024], resourcesApkPath[1024], resourcesBasePath[512];
static char content[4096];
static int mainCalled = 0;

static void say(JNIEnv *env, const char *fmt, ...) {
	char line[4096];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
			(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static const char *keep(JNIEnv *env, jstring s, char *dst, size_t size) {
	if (s == NULL) {
		snprintf(dst, size, "null");
	} else {
		const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(dst, size, "%s", chars);
		(*env)->ReleaseStringUTFChars(env, s, chars);
	}
	return dst;
}

static void touches(JNIEnv *env, const char *name, jintArray ids, jfloatArray xs, jfloatArray ys) {
	char line[2048] = "";
	jsize n = (*env)->GetArrayLength(env, ids);
	jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
	jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
	jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
	for (jsize i = 0; i < n && strlen(line) < sizeof line - 64; i++) {
		snprintf(line + strlen(line), sizeof line - strlen(line), " %d:(%.1f,%.1f)", id[i], x[i], y[i]);
	}
	(*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
	say(env, "[engine] %s%s", name, line);
}

#define BRIDGE(ret, name) JNIEXPORT ret JNICALL Java_com_valletra_hge_HgeJniBridge_##name
#define GAME(ret, name) JNIEXPORT ret JNICALL Java_com_valletra_hoh3_MainCocosActivity_##name

BRIDGE(void, nativeSetPackageName)(JNIEnv *env, jclass c, jstring s) {
	say(env, "[engine] setPackageName %s", keep(env, s, packageName, sizeof packageName));
}

BRIDGE(void, nativeSetWritablePath)(JNIEnv *env, jclass c, jstring s) {
	say(env, "[engine] setWritablePath %s", keep(env, s, writablePath, sizeof writablePath));
}

BRIDGE(void, nativeSetResourcesApkPath)(JNIEnv *env, jclass c, jstring s) {
	say(env, "[engine] setResourcesApkPath %s", keep(env, s, resourcesApkPath, sizeof resourcesApkPath));
}

BRIDGE(void, nativeSetScreenParams)(JNIEnv *env, jclass c, jint width, jint height, jfloat pxPerUnit, jboolean forceUpdate) {
	say(env, "[engine] setScreenParams %dx%d density %.2f forceUpdate %s", width, height, pxPerUnit, forceUpdate ? "true" : "false");
}

BRIDGE(jboolean, nativeDoesMainCalledOnce)(JNIEnv *env, jclass c) {
	say(env, "[engine] doesMainCalledOnce %s", mainCalled ? "true" : "false");
	return mainCalled ? JNI_TRUE : JNI_FALSE;
}

BRIDGE(jint, main)(JNIEnv *env, jclass c) {
	mainCalled = 1;
	say(env, "[engine] main package %s resources %s", packageName, resourcesApkPath);
	return 0;
}

BRIDGE(void, nativeReloadGraphics)(JNIEnv *env, jclass c) {
	say(env, "[engine] reloadGraphics");
}

BRIDGE(jboolean, nativeRender)(JNIEnv *env, jclass c) {
	say(env, "[engine] render");
	return JNI_FALSE;
}

BRIDGE(void, nativeTouchesBegin)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
	say(env, "[engine] touchesBegin %d:(%.1f,%.1f)", id, x, y);
}

BRIDGE(void, nativeTouchesMove)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) {
	touches(env, "touchesMove", ids, xs, ys);
}

BRIDGE(void, nativeTouchesEnd)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
	say(env, "[engine] touchesEnd %d:(%.1f,%.1f)", id, x, y);
}

BRIDGE(void, nativeTouchesCancel)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) {
	touches(env, "touchesCancel", ids, xs, ys);
}

BRIDGE(jboolean, nativeKeyDown)(JNIEnv *env, jclass c, jint keyCode) {
	say(env, "[engine] keyDown %d", keyCode);
	return JNI_TRUE;
}

BRIDGE(void, nativeInsertText)(JNIEnv *env, jclass c, jstring s) {
	char text[1024];
	keep(env, s, text, sizeof text);
	strncat(content, text, sizeof content - strlen(content) - 1);
	say(env, "[engine] insertText %s", text);
}

BRIDGE(void, nativeDeleteBackward)(JNIEnv *env, jclass c) {
	size_t n = strlen(content);
	/* Drops the last UTF-8 character: its continuation bytes, then its first byte. */
	while (n > 0 && (content[n - 1] & 0xC0) == 0x80) {
		n--;
	}
	if (n > 0) {
		n--;
	}
	content[n] = '\0';
	say(env, "[engine] deleteBackward");
}

BRIDGE(jstring, nativeGetContentText)(JNIEnv *env, jclass c) {
	say(env, "[engine] getContentText %s", content);
	return (*env)->NewStringUTF(env, content);
}

BRIDGE(void, nativeOnPause)(JNIEnv *env, jclass c) {
	say(env, "[engine] onPause");
}

BRIDGE(void, nativeOnResume)(JNIEnv *env, jclass c) {
	say(env, "[engine] onResume");
}

GAME(void, nativeSetResourcesBasePath)(JNIEnv *env, jobject o, jstring s) {
	say(env, "[engine] setResourcesBasePath %s", keep(env, s, resourcesBasePath, sizeof resourcesBasePath));
}

GAME(void, nativePurchaseFinished)(JNIEnv *env, jobject o, jint requestId, jstring productId, jboolean success) {
	char id[256];
	say(env, "[engine] purchaseFinished %d %s %s", requestId, keep(env, productId, id, sizeof id), success ? "true" : "false");
}

GAME(void, nativeRestoreFinished)(JNIEnv *env, jobject o, jint requestId, jboolean success) {
	say(env, "[engine] restoreFinished %d %s", requestId, success ? "true" : "false");
}
