/*
 * Stand-in for the ODU (the radio head) as oduDriver reaches it. Its
 * identity comes from the environment (ODU_MODEL, ODU_SERIAL, ODU_SW,
 * ODU_BOARD_REV, ODU_MIN_RX_FREQ, ODU_MAX_RX_FREQ, ODU_MIN_TX_FREQ,
 * ODU_MAX_TX_FREQ, ODU_OWNER, ODU_RXGAIN, ODU_RSSI); ODU_ALARMS lists the
 * ODU alarm ids that are set (such as "1,3"). What the driver writes is
 * kept and printed.
 */
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include "stubs.h"

static char owner[64];
static int ownerSet = 0;
static int control = 0;
static int regs[256];
static volatile int comm = 0;
static volatile int rebootRequested = 0;

static jstring envJString(JNIEnv *env, const char *name, const char *dflt)
{
    return (*env)->NewStringUTF(env, envString(name, dflt));
}

static void callVoid(JNIEnv *env, jobject o, const char *name)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, "()V");
    (*env)->CallVoidMethod(env, o, m);
}

static void printString(JNIEnv *env, const char *what, jstring s)
{
    char *c = stubString(env, s);
    stubPrint(env, "odu: %s %s", what, c);
    free(c);
}

JNIEXPORT jint JNICALL Java_tns_v38_mdsODU_driver_oduDriver_peek(JNIEnv *env, jobject o, jint addr)
{
    return regs[addr & 0xff];
}

JNIEXPORT void JNICALL Java_tns_v38_mdsODU_driver_oduDriver_poke(JNIEnv *env, jobject o, jint addr, jint val)
{
    regs[addr & 0xff] = val & 0xff;
    stubPrint(env, "odu: poke %d = %d", addr & 0xff, val & 0xff);
}

JNIEXPORT jstring JNICALL Java_tns_v38_mdsODU_driver_oduDriver_execAscii(JNIEnv *env, jobject o, jstring cmd)
{
    char buf[64];
    char *c = stubString(env, cmd);
    if (strcmp(c, "RXGAIN") == 0) {
        snprintf(buf, sizeof(buf), "RXGAIN %d", envInt("ODU_RXGAIN", 30));
    } else {
        snprintf(buf, sizeof(buf), "ERROR unknown command");
    }
    free(c);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT void JNICALL Java_tns_v38_mdsODU_driver_oduDriver_reboot(JNIEnv *env, jobject o)
{
    stubPrint(env, "odu: rebooting");
    rebootRequested = 1;
}

JNIEXPORT void JNICALL Java_tns_v38_mdsODU_driver_oduDriver_enableDebug(JNIEnv *env, jobject o)
{
    stubPrint(env, "odu: debug enabled");
}

JNIEXPORT jboolean JNICALL Java_tns_v38_mdsODU_driver_oduDriver_isCommEstablished(JNIEnv *env, jobject o)
{
    return comm ? JNI_TRUE : JNI_FALSE;
}

/* Reports alarms 1-5 and 12 as ODU_ALARMS lists them, 11 as the control byte's alignment bit. */
JNIEXPORT void JNICALL Java_tns_v38_mdsODU_driver_oduDriver_sendAllAlarms(JNIEnv *env, jobject o)
{
    static const int ids[] = { 1, 2, 3, 4, 5, 11, 12 };
    char listed[256];
    char id[8];
    unsigned i;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), "processAlarm", "(II)V");

    snprintf(listed, sizeof(listed), ",%s,", envString("ODU_ALARMS", ""));
    for (i = 0; i < sizeof(ids) / sizeof(ids[0]); i++) {
        snprintf(id, sizeof(id), ",%d,", ids[i]);
        (*env)->CallVoidMethod(env, o, m, ids[i],
                               ids[i] == 11 ? (control & 4) != 0 : strstr(listed, id) != NULL);
    }
}

JNIEXPORT jstring JNICALL Java_tns_v38_mdsODU_driver_oduDriver_getSerNum(JNIEnv *env, jobject o)
{
    return envJString(env, "ODU_SERIAL", "OD0012345");
}

JNIEXPORT jstring JNICALL Java_tns_v38_mdsODU_driver_oduDriver_getMinRxFreq(JNIEnv *env, jobject o)
{
    return envJString(env, "ODU_MIN_RX_FREQ", "5725.000");
}

JNIEXPORT jstring JNICALL Java_tns_v38_mdsODU_driver_oduDriver_getMaxRxFreq(JNIEnv *env, jobject o)
{
    return envJString(env, "ODU_MAX_RX_FREQ", "5850.000");
}

JNIEXPORT jstring JNICALL Java_tns_v38_mdsODU_driver_oduDriver_getMinTxFreq(JNIEnv *env, jobject o)
{
    return envJString(env, "ODU_MIN_TX_FREQ", "5725.000");
}

JNIEXPORT jstring JNICALL Java_tns_v38_mdsODU_driver_oduDriver_getMaxTxFreq(JNIEnv *env, jobject o)
{
    return envJString(env, "ODU_MAX_TX_FREQ", "5850.000");
}

JNIEXPORT jstring JNICALL Java_tns_v38_mdsODU_driver_oduDriver_getOwner(JNIEnv *env, jobject o)
{
    return ownerSet ? (*env)->NewStringUTF(env, owner) : envJString(env, "ODU_OWNER", "");
}

JNIEXPORT void JNICALL Java_tns_v38_mdsODU_driver_oduDriver_setOwner(JNIEnv *env, jobject o, jstring s)
{
    char *c = stubString(env, s);
    strncpy(owner, c, sizeof(owner) - 1);
    ownerSet = 1;
    free(c);
    printString(env, "owner", s);
}

JNIEXPORT jstring JNICALL Java_tns_v38_mdsODU_driver_oduDriver_getSwVersion(JNIEnv *env, jobject o)
{
    return envJString(env, "ODU_SW", "3.02");
}

JNIEXPORT jstring JNICALL Java_tns_v38_mdsODU_driver_oduDriver_getBoardRev(JNIEnv *env, jobject o)
{
    return envJString(env, "ODU_BOARD_REV", "B");
}

JNIEXPORT jstring JNICALL Java_tns_v38_mdsODU_driver_oduDriver_getModel(JNIEnv *env, jobject o)
{
    return envJString(env, "ODU_MODEL", "ODU5800-VD");
}

JNIEXPORT void JNICALL Java_tns_v38_mdsODU_driver_oduDriver_setRfPower(JNIEnv *env, jobject o, jint power)
{
    stubPrint(env, "odu: rf power %d", power);
}

JNIEXPORT void JNICALL Java_tns_v38_mdsODU_driver_oduDriver_setControl(JNIEnv *env, jobject o, jint c)
{
    control = c;
    stubPrint(env, "odu: control 0x%02x", c);
}

JNIEXPORT jint JNICALL Java_tns_v38_mdsODU_driver_oduDriver_getControl(JNIEnv *env, jobject o)
{
    return control;
}

JNIEXPORT void JNICALL Java_tns_v38_mdsODU_driver_oduDriver_setRxFreq(JNIEnv *env, jobject o, jstring s)
{
    printString(env, "rx freq", s);
}

JNIEXPORT void JNICALL Java_tns_v38_mdsODU_driver_oduDriver_setTxFreq(JNIEnv *env, jobject o, jstring s)
{
    printString(env, "tx freq", s);
}

JNIEXPORT void JNICALL Java_tns_v38_mdsODU_driver_oduDriver_setRSSI(JNIEnv *env, jobject o, jint level)
{
    stubPrint(env, "odu: align tone level %d", level);
}

JNIEXPORT void JNICALL Java_tns_v38_mdsODU_driver_oduDriver_doModemTxPowerSet(JNIEnv *env, jobject o)
{
    stubPrint(env, "odu: modem tx power set");
}

JNIEXPORT void JNICALL Java_tns_v38_mdsODU_driver_oduDriver_setAntennaRelayEquipped(JNIEnv *env, jobject o, jint e)
{
    stubPrint(env, "odu: antenna relay %s", e ? "equipped" : "not equipped");
}

/* Comm comes up a second after start, and again a second after each reboot. */
JNIEXPORT void JNICALL Java_tns_v38_mdsODU_driver_oduDriver_runloop(JNIEnv *env, jobject o)
{
    for (;;) {
        sleep(1);
        comm = 1;
        callVoid(env, o, "oduCommEstablished");
        while (!rebootRequested) {
            usleep(100000);
        }
        rebootRequested = 0;
        comm = 0;
        callVoid(env, o, "oduCommLost");
    }
}

/* The RSSI measured by the ODU, for PerfMgmt. */
JNIEXPORT jdouble JNICALL Java_tns_v38_perfmgmt_PerfMgmt_getOduRssi(JNIEnv *env, jobject o)
{
    return envDouble("ODU_RSSI", -47.5);
}
