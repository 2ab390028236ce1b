/*
 * Stand-in for the native image library ALCIOS that com.fenrovex.ALIPL.JNIALCIOS loads.
 * Each native method forwards to the static Java method of the same name in
 * com.fenrovex.ALIPL.ALCIOSStandIn (stubs/java), which does the work.
 */
#include <jni.h>

static jclass standIn(JNIEnv *env) {
    return (*env)->FindClass(env, "com/fenrovex/ALIPL/ALCIOSStandIn");
}

JNIEXPORT jint JNICALL Java_com_fenrovex_ALIPL_JNIALCIOS_StartLCIOS(JNIEnv *env, jobject self) {
    jclass c = standIn(env);
    return (*env)->CallStaticIntMethod(env, c, (*env)->GetStaticMethodID(env, c, "StartLCIOS", "()I"));
}

JNIEXPORT jint JNICALL Java_com_fenrovex_ALIPL_JNIALCIOS_EndLCIOS(JNIEnv *env, jobject self) {
    jclass c = standIn(env);
    return (*env)->CallStaticIntMethod(env, c, (*env)->GetStaticMethodID(env, c, "EndLCIOS", "()I"));
}

JNIEXPORT jint JNICALL Java_com_fenrovex_ALIPL_JNIALCIOS_GetImagePropertiesForALIPL(JNIEnv *env, jobject self,
        jstring path, jbyteArray buf, jlong size, jobject out) {
    jclass c = standIn(env);
    jmethodID m = (*env)->GetStaticMethodID(env, c, "GetImagePropertiesForALIPL",
            "(Ljava/lang/String;[BJLcom/fenrovex/ALIPL/ALIPLExifData;)I");
    return (*env)->CallStaticIntMethod(env, c, m, path, buf, size, out);
}
