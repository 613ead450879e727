/*
 * Stand-in for the game's native luaaux library: it only keeps the AssetManager that
 * MainActivity hands over, as the real library does before the engine reads assets through it.
 */
#include <jni.h>

static jobject asset_manager;

JNIEXPORT jlong JNICALL
Java_com_torbenix_ejoysdk_MainActivity_SetAuxAAssetManager(JNIEnv *env, jclass cls, jobject mgr) {
    (void) cls;
    if (asset_manager != NULL) (*env)->DeleteGlobalRef(env, asset_manager);
    asset_manager = mgr ? (*env)->NewGlobalRef(env, mgr) : NULL;
    return 0;
}
