/*
 * Stand-in for the modem/adapter card, as LinkRedundancy, acWriter and
 * PerfMgmt reach it. Its readings come from the environment:
 * MODEM_ERRORED_SECONDS (per LR cycle), LR_RX_FLAG (the RX flag bits),
 * FPGA_MAJOR, IDU_RSSI, MODEM_EBNO, BERT_BER and BERT_CER. The TX flag
 * bits, the active state and the BERT mode are kept and printed.
 */
#include "stubs.h"

static int txFlags = 0;

JNIEXPORT void JNICALL Java_tns_v38_redundancy_LinkRedundancy_setActive(JNIEnv *env, jobject o, jint active)
{
    stubPrint(env, "modem: link %s", active ? "active" : "standby");
}

JNIEXPORT jint JNICALL Java_tns_v38_redundancy_LinkRedundancy_getRxFlagBit(JNIEnv *env, jobject o, jint bit)
{
    return (envInt("LR_RX_FLAG", 0) >> bit) & 1;
}

JNIEXPORT void JNICALL Java_tns_v38_redundancy_LinkRedundancy_setTxFlagBit(JNIEnv *env, jobject o, jint bit)
{
    if (!(txFlags & (1 << bit))) {
        txFlags |= 1 << bit;
        stubPrint(env, "modem: tx flag bit %d set", bit);
    }
}

JNIEXPORT void JNICALL Java_tns_v38_redundancy_LinkRedundancy_clearTxFlagBit(JNIEnv *env, jobject o, jint bit)
{
    if (txFlags & (1 << bit)) {
        txFlags &= ~(1 << bit);
        stubPrint(env, "modem: tx flag bit %d clear", bit);
    }
}

JNIEXPORT jint JNICALL Java_tns_v38_redundancy_LinkRedundancy_getErroredSeconds(JNIEnv *env, jobject o)
{
    return envInt("MODEM_ERRORED_SECONDS", 0);
}

JNIEXPORT jint JNICALL Java_tns_v38_adaptercard_acWriter_fpgaGetMajorVersion(JNIEnv *env, jobject o)
{
    return envInt("FPGA_MAJOR", 1);
}

JNIEXPORT void JNICALL Java_tns_v38_adaptercard_acWriter_bertSetMode(JNIEnv *env, jobject o, jint mode)
{
    stubPrint(env, "modem: BERT %s", mode ? "on" : "off");
}

JNIEXPORT void JNICALL Java_tns_v38_adaptercard_acWriter_bertReset(JNIEnv *env, jobject o)
{
    stubPrint(env, "modem: BERT counters cleared");
}

JNIEXPORT jdouble JNICALL Java_tns_v38_adaptercard_acWriter_getBertCer(JNIEnv *env, jobject o)
{
    return envDouble("BERT_CER", 0.0);
}

JNIEXPORT jdouble JNICALL Java_tns_v38_adaptercard_acWriter_getBertBer(JNIEnv *env, jobject o)
{
    return envDouble("BERT_BER", 0.0);
}

JNIEXPORT jdouble JNICALL Java_tns_v38_perfmgmt_PerfMgmt_getAcRssi(JNIEnv *env, jobject o)
{
    return envDouble("IDU_RSSI", -45.25);
}

JNIEXPORT jdouble JNICALL Java_tns_v38_perfmgmt_PerfMgmt_getEbno(JNIEnv *env, jobject o)
{
    return envDouble("MODEM_EBNO", 21.5);
}
