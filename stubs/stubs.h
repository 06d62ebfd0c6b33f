/*
 * Shared helpers of the device stand-ins (front panel, ODU, modem card):
 * output through Java's System.out and settings from the environment.
 */
#ifndef STUBS_H
#define STUBS_H

#include <jni.h>

void stubPrint(JNIEnv *env, const char *fmt, ...);
const char *envString(const char *name, const char *dflt);
int envInt(const char *name, int dflt);
double envDouble(const char *name, double dflt);
char *stubString(JNIEnv *env, jstring s);

#endif
