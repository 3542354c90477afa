/* Stand-in for the game's native library (libgame), the cocos2d-x engine side, which is not
 * rebuilt here: each JNI method of SWATandZombie prints its name to stderr and returns 0 or null. */
#include <jni.h>
#include <stdio.h>

#define INT_METHOD(name) \
    JNIEXPORT jint JNICALL Java_co_kr_obrerex_swatandzombie_SWATandZombie_##name(JNIEnv *env, jobject self) \
    { fprintf(stderr, "libgame: %s\n", #name); return 0; }
#define STRING_METHOD(name) \
    JNIEXPORT jstring JNICALL Java_co_kr_obrerex_swatandzombie_SWATandZombie_##name(JNIEnv *env, jobject self) \
    { fprintf(stderr, "libgame: %s\n", #name); return NULL; }

INT_METHOD(NativeGamePause)
INT_METHOD(NativeGameResume)
STRING_METHOD(NativeIAPBuyItem)
STRING_METHOD(NativeIAPBuyItemSetNull)
INT_METHOD(NativeResumeMusic)
INT_METHOD(NativePauseMusic)
INT_METHOD(NativeGameExit)
INT_METHOD(initNativeConnaction)
INT_METHOD(NativeSetSoundMuteOn)
INT_METHOD(NativeSetSoundMuteOff)
