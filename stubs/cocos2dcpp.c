/* Stand-in for the native game library libcocos2dcpp.so (the Cocos2d-x C++ game, not rebuilt here).
   Each JNI function prints its name and arguments to stderr and does nothing else; where the test class
   standin.NativeCalls is on the class path, it also hands it the same line, so that tests can see the calls. */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *line) {
    fprintf(stderr, "native %s\n", line);
    fflush(stderr);
    jclass c = (*env)->FindClass(env, "standin/NativeCalls");
    if (c == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jmethodID add = (*env)->GetStaticMethodID(env, c, "add", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, c, add, (*env)->NewStringUTF(env, line));
}

static void say(JNIEnv *env, const char *name, jstring s) {
    char line[4096];
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(line, sizeof line, "%s(%s)", name, c ? c : "");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    record(env, line);
}

static void sayInt(JNIEnv *env, const char *name, long v) {
    char line[256];
    snprintf(line, sizeof line, "%s(%ld)", name, v);
    record(env, line);
}

#define VOID0(cls, m) JNIEXPORT void JNICALL Java_##cls##_##m(JNIEnv *env, jobject o) { say(env, #m, NULL); }
#define VOIDS(cls, m) JNIEXPORT void JNICALL Java_##cls##_##m(JNIEnv *env, jobject o, jstring s) { say(env, #m, s); }
#define VOIDI(cls, m, t) JNIEXPORT void JNICALL Java_##cls##_##m(JNIEnv *env, jobject o, t v) { sayInt(env, #m, (long) v); }

/* com.JalroNex.Common.BLHelper */
VOIDS(com_JalroNex_Common_BLHelper, receiveData)
VOIDI(com_JalroNex_Common_BLHelper, buySucess, jint)
VOID0(com_JalroNex_Common_BLHelper, buyFailed)
JNIEXPORT void JNICALL Java_com_JalroNex_Common_BLHelper_buyComplete(JNIEnv *env, jclass c, jstring s, jint n) {
    char line[1024];
    const char *p = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(line, sizeof line, "buyComplete(%s, %d)", p, (int) n);
    (*env)->ReleaseStringUTFChars(env, s, p);
    record(env, line);
}
VOID0(com_JalroNex_Common_BLHelper, exitGame)
VOID0(com_JalroNex_Common_BLHelper, savePicture)
JNIEXPORT void JNICALL Java_com_JalroNex_Common_BLHelper_showShieldLayer__Ljava_lang_String_2(JNIEnv *env, jclass c, jstring s) { say(env, "showShieldLayer", s); }
VOID0(com_JalroNex_Common_BLHelper, closeShieldLayer)
VOIDI(com_JalroNex_Common_BLHelper, onMonthlyContractPurchased, jboolean)
VOIDS(com_JalroNex_Common_BLHelper, toastMsg)
VOID0(com_JalroNex_Common_BLHelper, sendReward)
VOIDI(com_JalroNex_Common_BLHelper, setSoundEffectStatue, jboolean)
VOID0(com_JalroNex_Common_BLHelper, connectSuccess)
VOID0(com_JalroNex_Common_BLHelper, webout)

/* com.JalroNex.DiabloLOL.BLHelper (older bridge) */
VOIDI(com_JalroNex_DiabloLOL_BLHelper, setSoundEffectStatue, jboolean)
VOIDS(com_JalroNex_DiabloLOL_BLHelper, buyComplete)
VOID0(com_JalroNex_DiabloLOL_BLHelper, buyFailed)
VOIDS(com_JalroNex_DiabloLOL_BLHelper, receiveData)
VOID0(com_JalroNex_DiabloLOL_BLHelper, closeShieldLayer)
VOID0(com_JalroNex_DiabloLOL_BLHelper, connectSuccess)
VOID0(com_JalroNex_DiabloLOL_BLHelper, webout)
VOID0(com_JalroNex_DiabloLOL_BLHelper, exitGame)

/* com.JalroNex.DiabloLOL.DiabloLOL */
VOID0(com_JalroNex_DiabloLOL_DiabloLOL, quitWeb)

/* com.JalroNex.Common.OGWebView */
VOIDS(com_JalroNex_Common_OGWebView, OnshouldOverrideUrlLoading)
VOID0(com_JalroNex_Common_OGWebView, quitWeb)
JNIEXPORT jboolean JNICALL Java_com_JalroNex_Common_OGWebView_onRequestURL(JNIEnv *env, jclass c, jstring s) {
    say(env, "onRequestURL", s);
    return JNI_FALSE;
}

/* com.JalroNex.pk.MatchVSHelper */
VOID0(com_JalroNex_pk_MatchVSHelper, loginFail)
VOID0(com_JalroNex_pk_MatchVSHelper, loginSuccess)
VOIDI(com_JalroNex_pk_MatchVSHelper, onGameStart, jboolean)
VOID0(com_JalroNex_pk_MatchVSHelper, onEnterLobby)
VOID0(com_JalroNex_pk_MatchVSHelper, onExitLobby)
VOID0(com_JalroNex_pk_MatchVSHelper, onGameReady)
VOIDS(com_JalroNex_pk_MatchVSHelper, receiveData)
VOID0(com_JalroNex_pk_MatchVSHelper, onDisconnect)
VOID0(com_JalroNex_pk_MatchVSHelper, onFriendDisconnect)
VOIDS(com_JalroNex_pk_MatchVSHelper, setInfo)
