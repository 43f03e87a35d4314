/* The app's own native library, loaded by App's static block. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_landario_recoverbin_subs_App_udlt(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}
