/*
 * Stand-in for the native library "352" behind vng.com.gtsdk.core.helper.nH and AI.
 * Signatures are a plain digest of the inputs: FNV-1a (64 bit, hex) over the UTF-8 values joined with '|'.
 * The stand-in servers (stubs/server) check them the same way. It decodes nothing and holds no hidden value:
 * prt hands back its argument, and the latency key comes from the environment (GTSDK_LATENCY_KEY), empty when unset.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

static uint64_t feed(uint64_t h, const char *s) {
    for (; *s; s++) { h ^= (unsigned char) *s; h *= 1099511628211ULL; }
    return h;
}

static jstring digest(JNIEnv *env, jobjectArray values) {
    uint64_t h = 14695981039346656037ULL;
    jsize n = values ? (*env)->GetArrayLength(env, values) : 0;
    for (jsize i = 0; i < n; i++) {
        if (i > 0) h = feed(h, "|");
        jstring v = (jstring) (*env)->GetObjectArrayElement(env, values, i);
        if (v) {
            const char *c = (*env)->GetStringUTFChars(env, v, NULL);
            h = feed(h, c);
            (*env)->ReleaseStringUTFChars(env, v, c);
        }
    }
    char out[17];
    snprintf(out, sizeof out, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, out);
}

static jobjectArray pack(JNIEnv *env, jstring a, jstring b) {
    jobjectArray arr = (*env)->NewObjectArray(env, b ? 2 : 1, (*env)->FindClass(env, "java/lang/String"), NULL);
    (*env)->SetObjectArrayElement(env, arr, 0, a);
    if (b) (*env)->SetObjectArrayElement(env, arr, 1, b);
    return arr;
}

static jstring latency(JNIEnv *env) {
    const char *k = getenv("GTSDK_LATENCY_KEY");
    return (*env)->NewStringUTF(env, k ? k : "");
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_nH_a(JNIEnv *env, jclass c, jstring s) { return digest(env, pack(env, s, NULL)); }
JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_nH_b(JNIEnv *env, jclass c, jobjectArray v) { return digest(env, v); }
JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_nH_f(JNIEnv *env, jclass c, jstring key, jstring data) { return digest(env, pack(env, key, data)); }
JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_nH_latencyKey(JNIEnv *env, jclass c) { return latency(env); }
JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_AI_yml(JNIEnv *env, jclass c, jobjectArray v) { return digest(env, v); }
JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_AI_ggcl(JNIEnv *env, jclass c, jobjectArray v) { return digest(env, v); }
JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_AI_AIHelpSig(JNIEnv *env, jclass c, jobjectArray v) { return digest(env, v); }
JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_AI_latencyKey(JNIEnv *env, jclass c) { return latency(env); }
JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_AI_prt(JNIEnv *env, jclass c, jstring v) { return v; }
