/*
 * Shared helpers of the device stand-ins (front panel, ODU, modem card):
 * output through Java's System.out and settings from the environment.
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "stubs.h"

void stubPrint(JNIEnv *env, const char *fmt, ...)
{
    char buf[8192];
    va_list ap;
    jclass sys;
    jfieldID outId;
    jobject out;
    jmethodID println;

    (*env)->PushLocalFrame(env, 8);
    sys = (*env)->FindClass(env, "java/lang/System");
    outId = (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;");
    out = (*env)->GetStaticObjectField(env, sys, outId);
    println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out),
                                  "println", "(Ljava/lang/String;)V");

    va_start(ap, fmt);
    vsnprintf(buf, sizeof(buf), fmt, ap);
    va_end(ap);
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, buf));
    (*env)->PopLocalFrame(env, NULL);
}

const char *envString(const char *name, const char *dflt)
{
    const char *v = getenv(name);
    return (v != NULL && *v != '\0') ? v : dflt;
}

int envInt(const char *name, int dflt)
{
    const char *v = envString(name, NULL);
    return v != NULL ? atoi(v) : dflt;
}

double envDouble(const char *name, double dflt)
{
    const char *v = envString(name, NULL);
    return v != NULL ? atof(v) : dflt;
}

/* A copy of the Java string, to be freed by the caller. */
char *stubString(JNIEnv *env, jstring s)
{
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}
