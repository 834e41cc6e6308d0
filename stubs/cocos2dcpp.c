/* Stand-in for the native game library libcocos2dcpp.so (the Cocos2d-x C++ game, not rebuilt here).
   Each JNI function prints its name and arguments to stderr and does nothing else. */
#include <jni.h>
#include <stdio.h>
