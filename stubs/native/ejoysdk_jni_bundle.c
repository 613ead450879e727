/*
 * Stand-in for the game's native ejoysdk_jni_bundle (the Lua engine side): a real Lua 5.4 state
 * with the standard libraries. ejoySDKinit gives the state a global table "ejoysdk" whose
 * functions async_call, sync_call and invoke call LuaCall's static methods, as the game's Lua code
 * does; luaCallback calls the Lua global function named by method with (cbid, msg, chunk).
 */
#include <jni.h>
#include <stdint.h>
#include <lua.h>
#include <lauxlib.h>
#include <lualib.h>

static JavaVM *jvm;
static jclass lua_call_class;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    jvm = vm;
    return JNI_VERSION_1_6;
}

static lua_State *state(jlong l) { return (lua_State *) (intptr_t) l; }

static JNIEnv *env_of(void) {
    JNIEnv *env = NULL;
    (*jvm)->GetEnv(jvm, (void **) &env, JNI_VERSION_1_6);
    return env;
}

static jstring to_jstring(JNIEnv *env, lua_State *L, int idx) {
    const char *s = luaL_optstring(L, idx, "{}");
    return (*env)->NewStringUTF(env, s);
}

static jbyteArray to_chunk(JNIEnv *env, lua_State *L, int idx) {
    size_t len;
    const char *s = lua_tolstring(L, idx, &len);
    if (s == NULL) return NULL;
    jbyteArray a = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, a, 0, (jsize) len, (const jbyte *) s);
    return a;
}

/* A Java exception becomes a Lua error with its text. */
static void check_java(JNIEnv *env, lua_State *L) {
    jthrowable t = (*env)->ExceptionOccurred(env);
    if (t == NULL) return;
    (*env)->ExceptionClear(env);
    jclass c = (*env)->FindClass(env, "java/lang/Object");
    jmethodID m = (*env)->GetMethodID(env, c, "toString", "()Ljava/lang/String;");
    jstring msg = (jstring) (*env)->CallObjectMethod(env, t, m);
    const char *cs = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : "java exception";
    lua_pushstring(L, cs);
    if (msg) (*env)->ReleaseStringUTFChars(env, msg, cs);
    lua_error(L);
}

/* ejoysdk.async_call(type, cbid, json [, chunk]) */
static int l_async_call(lua_State *L) {
    JNIEnv *env = env_of();
    jmethodID m = (*env)->GetStaticMethodID(env, lua_call_class, "async_call", "(Ljava/lang/String;ILjava/lang/String;[B)V");
    (*env)->CallStaticVoidMethod(env, lua_call_class, m, (*env)->NewStringUTF(env, luaL_checkstring(L, 1)),
                                 (jint) luaL_checkinteger(L, 2), to_jstring(env, L, 3), to_chunk(env, L, 4));
    check_java(env, L);
    return 0;
}

/* ejoysdk.sync_call(type, json [, chunk]) -> JSON text or nil */
static int l_sync_call(lua_State *L) {
    JNIEnv *env = env_of();
    jmethodID m = (*env)->GetStaticMethodID(env, lua_call_class, "sync_call", "(Ljava/lang/String;Ljava/lang/String;[B)Ljava/lang/String;");
    jstring r = (jstring) (*env)->CallStaticObjectMethod(env, lua_call_class, m, (*env)->NewStringUTF(env, luaL_checkstring(L, 1)),
                                                         to_jstring(env, L, 2), to_chunk(env, L, 3));
    check_java(env, L);
    if (r == NULL) {
        lua_pushnil(L);
    } else {
        const char *s = (*env)->GetStringUTFChars(env, r, NULL);
        lua_pushstring(L, s);
        (*env)->ReleaseStringUTFChars(env, r, s);
    }
    return 1;
}

/* ejoysdk.invoke(type, json [, chunk]) */
static int l_invoke(lua_State *L) {
    JNIEnv *env = env_of();
    jmethodID m = (*env)->GetStaticMethodID(env, lua_call_class, "invoke", "(Ljava/lang/String;Ljava/lang/String;[B)V");
    (*env)->CallStaticVoidMethod(env, lua_call_class, m, (*env)->NewStringUTF(env, luaL_checkstring(L, 1)),
                                 to_jstring(env, L, 2), to_chunk(env, L, 3));
    check_java(env, L);
    return 0;
}

JNIEXPORT jlong JNICALL
Java_com_torbenix_ejoysdk_EjoySDK_luaNewState(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    lua_State *L = luaL_newstate();
    luaL_openlibs(L);
    return (jlong) (intptr_t) L;
}

JNIEXPORT void JNICALL
Java_com_torbenix_ejoysdk_EjoySDK_luaClose(JNIEnv *env, jclass cls, jlong l) {
    (void) env; (void) cls;
    if (l != 0) lua_close(state(l));
}

JNIEXPORT jlong JNICALL
Java_com_torbenix_ejoysdk_EjoySDK_ejoySDKinit(JNIEnv *env, jclass cls, jlong l, jobject assets) {
    (void) cls; (void) assets;
    if (lua_call_class == NULL) {
        jclass c = (*env)->FindClass(env, "com/torbenix/ejoysdk/LuaCall");
        if (c == NULL) return 0;
        lua_call_class = (jclass) (*env)->NewGlobalRef(env, c);
    }
    static const luaL_Reg funcs[] = {
        {"async_call", l_async_call}, {"sync_call", l_sync_call}, {"invoke", l_invoke}, {NULL, NULL}
    };
    lua_State *L = state(l);
    luaL_newlib(L, funcs);
    lua_setglobal(L, "ejoysdk");
    return l;
}

JNIEXPORT jstring JNICALL
Java_com_torbenix_ejoysdk_EjoySDK_nativeDoString(JNIEnv *env, jclass cls, jlong l, jstring code) {
    (void) cls;
    lua_State *L = state(l);
    const char *c = (*env)->GetStringUTFChars(env, code, NULL);
    int top = lua_gettop(L);
    const char *r = "";
    if (luaL_dostring(L, c) != LUA_OK) {
        r = lua_tostring(L, -1);
    } else if (lua_gettop(L) > top) {
        r = luaL_tolstring(L, top + 1, NULL);
    }
    jstring result = (*env)->NewStringUTF(env, r ? r : "");
    lua_settop(L, top);
    (*env)->ReleaseStringUTFChars(env, code, c);
    return result;
}

JNIEXPORT void JNICALL
Java_com_torbenix_ejoysdk_EjoySDK_luaCallback(JNIEnv *env, jclass cls, jlong l, jstring method,
                                              jint cbid, jstring msg, jbyteArray chunk) {
    (void) cls;
    lua_State *L = state(l);
    int top = lua_gettop(L);
    const char *m = (*env)->GetStringUTFChars(env, method, NULL);
    if (lua_getglobal(L, m) == LUA_TFUNCTION) {
        lua_pushinteger(L, cbid);
        if (msg) {
            const char *s = (*env)->GetStringUTFChars(env, msg, NULL);
            lua_pushstring(L, s);
            (*env)->ReleaseStringUTFChars(env, msg, s);
        } else {
            lua_pushnil(L);
        }
        if (chunk) {
            jsize n = (*env)->GetArrayLength(env, chunk);
            jbyte *b = (*env)->GetByteArrayElements(env, chunk, NULL);
            lua_pushlstring(L, (const char *) b, (size_t) n);
            (*env)->ReleaseByteArrayElements(env, chunk, b, JNI_ABORT);
        } else {
            lua_pushnil(L);
        }
        lua_pcall(L, 3, 0, 0);
    }
    lua_settop(L, top);
    (*env)->ReleaseStringUTFChars(env, method, m);
}
