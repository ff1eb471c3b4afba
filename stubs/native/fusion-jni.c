/*
 * Stand-in for the native crash library (breakpad) that Bugly's natives belong to; the real
 * library is outside code and can't be had. nativeInitBreakpad keeps the dump folder;
 * nativeException plays a native crash without killing the process: it writes a minidump file
 * there and hands its path to BuglyMinidumpCallback.onMinidumpCallback, as breakpad does.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

static char dump_dir[4096];

JNIEXPORT void JNICALL
Java_com_sydevo_android_bugly_Bugly_nativeInitBreakpad(JNIEnv *env, jclass clazz, jstring path) {
    const char *dir = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(dump_dir, sizeof(dump_dir), "%s", dir);
    (*env)->ReleaseStringUTFChars(env, path, dir);
}

JNIEXPORT void JNICALL
Java_com_sydevo_android_bugly_Bugly_nativeException(JNIEnv *env, jclass clazz) {
    char dump_path[4200];
    FILE *file;
    jclass callbackClass;
    jmethodID constructor, callback;
    jobject receiver;

    if (dump_dir[0] == '\0') {
        return;
    }
    snprintf(dump_path, sizeof(dump_path), "%s/native_%ld.dmp", dump_dir, (long) time(NULL));
    file = fopen(dump_path, "w");
    if (file != NULL) {
        fputs("MDMP native crash (stand-in)\n", file);
        fclose(file);
    }
    callbackClass = (*env)->FindClass(env, "com/sydevo/android/bugly/BuglyMinidumpCallback");
    if (callbackClass == NULL) {
        return;
    }
    constructor = (*env)->GetMethodID(env, callbackClass, "<init>", "()V");
    callback = (*env)->GetMethodID(env, callbackClass, "onMinidumpCallback", "(Ljava/lang/String;Z)V");
    receiver = (*env)->NewObject(env, callbackClass, constructor);
    (*env)->CallVoidMethod(env, receiver, callback, (*env)->NewStringUTF(env, dump_path), file != NULL);
}
