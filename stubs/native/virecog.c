/*
 * Stand-in for libvirecog, the native vehicle-invoice recognition engine of
 * com.pelrofen.nativelib.VehicleInvoice, which is not shipped. It holds only the entry point that
 * a job reaches (recognizeCardJpg): it recognizes nothing and answers -4, the engine's code for
 * an image it cannot recognize, leaving the result card untouched.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_VehicleInvoice_recognizeCardJpg(
        JNIEnv *env, jclass type, jstring filename, jobject resultCard) {
    return -4;
}
