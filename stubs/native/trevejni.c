/*
 * Stand-in for the JNI library trevejni that jp.co.fenrovex.android.nfc.NfcService loads.
 * nativeParse and nativeGenerate forward to the static Java methods parse and generate of
 * jp.co.fenrovex.android.nfc.TreveStandIn (stubs/java), which encode and decode the records.
 */
#include <jni.h>

static jclass standIn(JNIEnv *env) {
    return (*env)->FindClass(env, "jp/co/fenrovex/android/nfc/TreveStandIn");
}

JNIEXPORT jobject JNICALL Java_jp_co_fenrovex_android_nfc_NfcService_nativeParse(JNIEnv *env, jobject self,
        jlong type, jbyteArray payload) {
    jclass c = standIn(env);
    jmethodID m = (*env)->GetStaticMethodID(env, c, "parse", "(J[B)Ljava/lang/Object;");
    return (*env)->CallStaticObjectMethod(env, c, m, type, payload);
}

JNIEXPORT jbyteArray JNICALL Java_jp_co_fenrovex_android_nfc_NfcService_nativeGenerate(JNIEnv *env, jobject self,
        jlong type, jobject obj) {
    jclass c = standIn(env);
    jmethodID m = (*env)->GetStaticMethodID(env, c, "generate", "(JLjava/lang/Object;)[B");
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, type, obj);
}
