/*
 * Stand-in for the game's native ejoysdk_jni_bundle (the Lua engine side): a real Lua 5.4 state
 * with the standard libraries. ejoySDKinit gives the state a global table "ejoysdk" whose
 * functions async_call, sync_call and invoke call LuaCall's static methods, as the game's Lua code
 * does; luaCallback calls the Lua global function named by method with (cbid, msg, chunk).
 * Text crosses as standard UTF-8 (JNI's own string calls use a modified UTF-8).
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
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

static jbyteArray to_bytes(JNIEnv *env, const char *s, size_t len) {
    jbyteArray a = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, a, 0, (jsize) len, (const jbyte *) s);
    return a;
}

/* new String(bytes, "UTF-8") */
static jstring to_jstring(JNIEnv *env, const char *s, size_t len) {
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, sc, "<init>", "([BLjava/lang/String;)V");
    jbyteArray b = to_bytes(env, s, len);
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    jstring r = (jstring) (*env)->NewObject(env, sc, ctor, b, cs);
    (*env)->DeleteLocalRef(env, b);
    (*env)->DeleteLocalRef(env, cs);
    (*env)->DeleteLocalRef(env, sc);
    return r;
}

/* Pushes s.getBytes("UTF-8") as a Lua string. */
static void push_jstring(JNIEnv *env, lua_State *L, jstring s) {
    jclass sc = (*env)->GetObjectClass(env, s);
    jmethodID get = (*env)->GetMethodID(env, sc, "getBytes", "(Ljava/lang/String;)[B");
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    jbyteArray b = (jbyteArray) (*env)->CallObjectMethod(env, s, get, cs);
    jsize n = (*env)->GetArrayLength(env, b);
    jbyte *p = (*env)->GetByteArrayElements(env, b, NULL);
    lua_pushlstring(L, (const char *) p, (size_t) n);
    (*env)->ReleaseByteArrayElements(env, b, p, JNI_ABORT);
    (*env)->DeleteLocalRef(env, b);
    (*env)->DeleteLocalRef(env, cs);
    (*env)->DeleteLocalRef(env, sc);
}

static jstring arg_jstring(JNIEnv *env, lua_State *L, int idx, const char *def) {
    size_t len;
    const char *s = luaL_optlstring(L, idx, def, &len);
    return to_jstring(env, s, len);
}

static jbyteArray arg_chunk(JNIEnv *env, lua_State *L, int idx) {
    size_t len;
    const char *s = lua_tolstring(L, idx, &len);
    return s == NULL ? NULL : to_bytes(env, s, len);
}

static void drop(JNIEnv *env, jobject a, jobject b, jobject c) {
    (*env)->DeleteLocalRef(env, a);
    (*env)->DeleteLocalRef(env, b);
    if (c) (*env)->DeleteLocalRef(env, c);
}

/* A Java exception becomes a Lua error with its text. */
static void check_java(JNIEnv *env, lua_State *L) {
    jthrowable t = (*env)->ExceptionOccurred(env);
    if (t == NULL) return;
    (*env)->ExceptionClear(env);
    jclass c = (*env)->FindClass(env, "java/lang/Object");
    jmethodID m = (*env)->GetMethodID(env, c, "toString", "()Ljava/lang/String;");
    jstring msg = (jstring) (*env)->CallObjectMethod(env, t, m);
    push_jstring(env, L, msg);
    drop(env, t, c, msg);
    lua_error(L);
}

/* ejoysdk.async_call(type, cbid, json [, chunk]) */
static int l_async_call(lua_State *L) {
    JNIEnv *env = env_of();
    jmethodID m = (*env)->GetStaticMethodID(env, lua_call_class, "async_call", "(Ljava/lang/String;ILjava/lang/String;[B)V");
    jstring type = arg_jstring(env, L, 1, NULL), json = arg_jstring(env, L, 3, "{}");
    jbyteArray chunk = arg_chunk(env, L, 4);
    (*env)->CallStaticVoidMethod(env, lua_call_class, m, type, (jint) luaL_checkinteger(L, 2), json, chunk);
    drop(env, type, json, chunk);
    check_java(env, L);
    return 0;
}

/* ejoysdk.sync_call(type, json [, chunk]) -> JSON text or nil */
static int l_sync_call(lua_State *L) {
    JNIEnv *env = env_of();
    jmethodID m = (*env)->GetStaticMethodID(env, lua_call_class, "sync_call", "(Ljava/lang/String;Ljava/lang/String;[B)Ljava/lang/String;");
    jstring type = arg_jstring(env, L, 1, NULL), json = arg_jstring(env, L, 2, "{}");
    jbyteArray chunk = arg_chunk(env, L, 3);
    jstring r = (jstring) (*env)->CallStaticObjectMethod(env, lua_call_class, m, type, json, chunk);
    drop(env, type, json, chunk);
    check_java(env, L);
    if (r == NULL) {
        lua_pushnil(L);
    } else {
        push_jstring(env, L, r);
        (*env)->DeleteLocalRef(env, r);
    }
    return 1;
}

/* ejoysdk.invoke(type, json [, chunk]) */
static int l_invoke(lua_State *L) {
    JNIEnv *env = env_of();
    jmethodID m = (*env)->GetStaticMethodID(env, lua_call_class, "invoke", "(Ljava/lang/String;Ljava/lang/String;[B)V");
    jstring type = arg_jstring(env, L, 1, NULL), json = arg_jstring(env, L, 2, "{}");
    jbyteArray chunk = arg_chunk(env, L, 3);
    (*env)->CallStaticVoidMethod(env, lua_call_class, m, type, json, chunk);
    drop(env, type, json, chunk);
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
    int top = lua_gettop(L);
    push_jstring(env, L, code);
    size_t len;
    const char *c = lua_tolstring(L, -1, &len);
    const char *r = "";
    size_t rlen = 0;
    if (luaL_loadbuffer(L, c, len, "=lua") != LUA_OK || lua_pcall(L, 0, LUA_MULTRET, 0) != LUA_OK) {
        r = lua_tolstring(L, -1, &rlen);
    } else if (lua_gettop(L) > top + 1) {
        r = luaL_tolstring(L, top + 2, &rlen);
    }
    jstring result = to_jstring(env, r ? r : "", r ? rlen : 0);
    lua_settop(L, top);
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
            push_jstring(env, L, msg);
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
        if (lua_pcall(L, 3, 0, 0) != LUA_OK) {
            fprintf(stderr, "ejoysdk: Lua callback %s failed: %s\n", m, lua_tostring(L, -1));
        }
    }
    lua_settop(L, top);
    (*env)->ReleaseStringUTFChars(env, method, m);
}
