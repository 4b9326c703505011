/*
 * Stand-in for the game's native library (libcocos2dcpp.so, the cocos2d-x C++ game). It holds every
 * native method of DeviceManager and ShanyanManager. User defaults go through Cocos2dxHelper's store;
 * whatever the Java side hands to the game (nativeCallAction, LoginSuccess, LoginFail) is logged with
 * android.util.Log under the tag "JellyNative" as "<action> <json>", so a run can read every callback.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LOG_TAG "JellyNative"
#define HELPER "org/cocos2dx/lib/Cocos2dxHelper"

static void log_info(JNIEnv *env, const char *message) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, LOG_TAG);
    jstring text = (*env)->NewStringUTF(env, message);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
}

/* Logs "<first> <second>", either part may be null. */
static void log_pair(JNIEnv *env, const char *first, jstring second) {
    const char *value = second ? (*env)->GetStringUTFChars(env, second, NULL) : "null";
    size_t size = strlen(first) + strlen(value) + 2;
    char *message = malloc(size);
    snprintf(message, size, "%s %s", first, value);
    log_info(env, message);
    free(message);
    if (second) {
        (*env)->ReleaseStringUTFChars(env, second, value);
    }
}

static jmethodID helper_method(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, HELPER);
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

static jstring get_string(JNIEnv *env, const char *key, jstring def) {
    jclass cls;
    jmethodID m = helper_method(env, &cls, "getStringForKey", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, cls, m, (*env)->NewStringUTF(env, key), def);
}

static jint get_int(JNIEnv *env, jstring key, jint def) {
    jclass cls;
    jmethodID m = helper_method(env, &cls, "getIntegerForKey", "(Ljava/lang/String;I)I");
    return (*env)->CallStaticIntMethod(env, cls, m, key, def);
}

JNIEXPORT jstring JNICALL Java_com_branozo_client_jni_DeviceManager_nativeClientVersion(JNIEnv *env, jclass clazz) {
    jmethodID m = (*env)->GetStaticMethodID(env, clazz, "getVersionName", "()Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, clazz, m);
}

JNIEXPORT jstring JNICALL Java_com_branozo_client_jni_DeviceManager_nativeGateway(JNIEnv *env, jclass clazz) {
    return get_string(env, "gateway", (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jint JNICALL Java_com_branozo_client_jni_DeviceManager_nativeGetIntUserDefault(JNIEnv *env, jclass clazz, jstring key, jint def) {
    return get_int(env, key, def);
}

JNIEXPORT jfloat JNICALL Java_com_branozo_client_jni_DeviceManager_nativeGetFloatUserDefault(JNIEnv *env, jclass clazz, jstring key, jfloat def) {
    jclass cls;
    jmethodID m = helper_method(env, &cls, "getFloatForKey", "(Ljava/lang/String;F)F");
    return (*env)->CallStaticFloatMethod(env, cls, m, key, def);
}

JNIEXPORT jstring JNICALL Java_com_branozo_client_jni_DeviceManager_nativeGetStringUserDefault(JNIEnv *env, jclass clazz, jstring key, jstring def) {
    jclass cls;
    jmethodID m = helper_method(env, &cls, "getStringForKey", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, cls, m, key, def);
}

JNIEXPORT jboolean JNICALL Java_com_branozo_client_jni_DeviceManager_nativeGetBooleanUserDefault(JNIEnv *env, jclass clazz, jstring key, jboolean def) {
    jclass cls;
    jmethodID m = helper_method(env, &cls, "getBoolForKey", "(Ljava/lang/String;Z)Z");
    return (*env)->CallStaticBooleanMethod(env, cls, m, key, def);
}

JNIEXPORT void JNICALL Java_com_branozo_client_jni_DeviceManager_nativeSetIntUserDefault(JNIEnv *env, jclass clazz, jstring key, jint value) {
    jclass cls;
    jmethodID m = helper_method(env, &cls, "setIntegerForKey", "(Ljava/lang/String;I)V");
    (*env)->CallStaticVoidMethod(env, cls, m, key, value);
}

JNIEXPORT void JNICALL Java_com_branozo_client_jni_DeviceManager_nativeSetFloatUserDefault(JNIEnv *env, jclass clazz, jstring key, jfloat value) {
    jclass cls;
    jmethodID m = helper_method(env, &cls, "setFloatForKey", "(Ljava/lang/String;F)V");
    (*env)->CallStaticVoidMethod(env, cls, m, key, value);
}

JNIEXPORT void JNICALL Java_com_branozo_client_jni_DeviceManager_nativeSetStringUserDefault(JNIEnv *env, jclass clazz, jstring key, jstring value) {
    jclass cls;
    jmethodID m = helper_method(env, &cls, "setStringForKey", "(Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, cls, m, key, value);
}

JNIEXPORT void JNICALL Java_com_branozo_client_jni_DeviceManager_nativeSetBooleanUserDefault(JNIEnv *env, jclass clazz, jstring key, jboolean value) {
    jclass cls;
    jmethodID m = helper_method(env, &cls, "setBoolForKey", "(Ljava/lang/String;Z)V");
    (*env)->CallStaticVoidMethod(env, cls, m, key, value);
}

JNIEXPORT jstring JNICALL Java_com_branozo_client_jni_DeviceManager_nativeGetUserID(JNIEnv *env, jclass clazz) {
    return get_string(env, "user_id", (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jstring JNICALL Java_com_branozo_client_jni_DeviceManager_nativeGetUserName(JNIEnv *env, jclass clazz) {
    return get_string(env, "user_name", (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jint JNICALL Java_com_branozo_client_jni_DeviceManager_nativeGetUserLevel(JNIEnv *env, jclass clazz) {
    return get_int(env, (*env)->NewStringUTF(env, "user_level"), 0);
}

JNIEXPORT jint JNICALL Java_com_branozo_client_jni_DeviceManager_nativeIsTestMode(JNIEnv *env, jclass clazz) {
    return get_int(env, (*env)->NewStringUTF(env, "test_mode"), 0);
}

JNIEXPORT void JNICALL Java_com_branozo_client_jni_DeviceManager_nativeCallAction(JNIEnv *env, jclass clazz, jstring action, jstring json) {
    const char *name = action ? (*env)->GetStringUTFChars(env, action, NULL) : "null";
    log_pair(env, name, json);
    if (action) {
        (*env)->ReleaseStringUTFChars(env, action, name);
    }
}

JNIEXPORT void JNICALL Java_com_branozo_jelly_ShanyanManager_LoginSuccess(JNIEnv *env, jclass clazz, jstring authCode) {
    log_pair(env, "LoginSuccess", authCode);
}

JNIEXPORT void JNICALL Java_com_branozo_jelly_ShanyanManager_LoginFail(JNIEnv *env, jclass clazz, jint code, jstring result) {
    char prefix[48];
    snprintf(prefix, sizeof(prefix), "LoginFail %d", code);
    log_pair(env, prefix, result);
}
