/*
 * Stand-in for the native library datas_lib (libdatas_lib.so) that
 * tw.com.privaza.twradio.controller.EncryToken loads. The real library is not available and its
 * values are secret, so each of the four functions returns an empty byte array. With these empty
 * values the app's own fallbacks apply (buildAzureToken's "radio_service_token", parameters sent
 * unencrypted, stream info that cannot be decrypted falls back to its placeholder).
 * Built for the host by the pom (gcc with the JDK's include/ and include/linux headers).
 */
#include <jni.h>

static jbyteArray empty(JNIEnv *env) {
	return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jbyteArray JNICALL
Java_tw_com_privaza_twradio_controller_EncryToken_getToken(JNIEnv *env, jclass cls, jobject context) {
	return empty(env);
}

JNIEXPORT jbyteArray JNICALL
Java_tw_com_privaza_twradio_controller_EncryToken_getIV(JNIEnv *env, jclass cls, jint index) {
	return empty(env);
}

JNIEXPORT jbyteArray JNICALL
Java_tw_com_privaza_twradio_controller_EncryToken_getKey(JNIEnv *env, jclass cls, jint index) {
	return empty(env);
}

JNIEXPORT jbyteArray JNICALL
Java_tw_com_privaza_twradio_controller_EncryToken_getHiKey(JNIEnv *env, jclass cls, jint index) {
	return empty(env);
}
