/*
 * Stand-in for the native library MyJniUtil that
 * jp.co.fenrovex.ic.camcomapp.cw.remotecapture.MyUtilLib loads. Each native method forwards to
 * the static Java method of the same name in MyJniUtilStandIn (stubs/java), which does the work.
 */
#include <jni.h>

static jclass standIn(JNIEnv *env) {
    return (*env)->FindClass(env, "jp/co/fenrovex/ic/camcomapp/cw/remotecapture/MyJniUtilStandIn");
}

JNIEXPORT jint JNICALL Java_jp_co_fenrovex_ic_camcomapp_cw_remotecapture_MyUtilLib_resizeBitmapJNI(JNIEnv *env,
        jclass self, jobject bitmap, jstring path, jint dwi, jint dhi, jint swi, jint shi, jint rot) {
    jclass c = standIn(env);
    jmethodID m = (*env)->GetStaticMethodID(env, c, "resizeBitmapJNI",
            "(Landroid/graphics/Bitmap;Ljava/lang/String;IIIII)I");
    return (*env)->CallStaticIntMethod(env, c, m, bitmap, path, dwi, dhi, swi, shi, rot);
}

JNIEXPORT jint JNICALL Java_jp_co_fenrovex_ic_camcomapp_cw_remotecapture_MyUtilLib_resizeJpegJNI(JNIEnv *env,
        jclass self, jstring srcPath, jstring dstPath, jint dwi, jint dhi, jint rot) {
    jclass c = standIn(env);
    jmethodID m = (*env)->GetStaticMethodID(env, c, "resizeJpegJNI",
            "(Ljava/lang/String;Ljava/lang/String;III)I");
    return (*env)->CallStaticIntMethod(env, c, m, srcPath, dstPath, dwi, dhi, rot);
}
