/*
 * Stand-in for the IDU's front panel device (LCD menus, keypad, LEDs).
 * It keeps the screens, lines and selection lists that fpDriver builds,
 * draws the current screen on System.out, prints LED changes and reads
 * keys from stdin, one per line:
 *   N        runs command line N ("goto" lines show their screen)
 *   N        on a selection line, lists its entries
 *   N I      picks entry I on selection line N
 *   N TEXT   enters TEXT on edit line N
 *   b        goes back
 * While the panel is read only, command lines other than "goto" lines,
 * selection lines, and edit lines on a screen that holds a command or
 * selection line are refused; the password screens hold edit lines only.
 * After FP_IDLE_SECONDS (default 300) without a key the panel is idle.
 */
#include <poll.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include "stubs.h"

#define MAX_SCREENS 64
#define MAX_LINES 64
#define MAX_LISTS 32
#define MAX_ENTRIES 64

enum { NONE, ROW, COMMAND, SELECTION, EDIT };

typedef struct {
    int type;
    char *text;
    char *method;
    char *value;
    char *charset;
    int call;   /* command: its call number; selection: its list id */
    int sel;    /* selection: the entry picked */
    int maxLen;
} Line;

typedef struct {
    char *title;
    int prev;   /* setPrevScreen's screen + 1, 0 when not set */
    Line lines[MAX_LINES];
} Screen;

static Screen screens[MAX_SCREENS];
static char *lists[MAX_LISTS][MAX_ENTRIES];
static int listLen[MAX_LISTS];
static int current = 0;
static int readOnly = 0;
static int leds[16];    /* state + 1, 0 before the first setLed */
static int history[256];
static int depth = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int valid(int screen, int line)
{
    return screen >= 0 && screen < MAX_SCREENS && line >= 0 && line < MAX_LINES;
}

static void clearLine(Line *l)
{
    free(l->text);
    free(l->method);
    free(l->value);
    free(l->charset);
    memset(l, 0, sizeof(Line));
}

static void clearScreen(int screen)
{
    int i;
    for (i = 0; i < MAX_LINES; i++) {
        clearLine(&screens[screen].lines[i]);
    }
    free(screens[screen].title);
    screens[screen].title = NULL;
}

/* Replaces the line; the caller holds the lock. */
static Line *newLine(JNIEnv *env, int screen, int line, int type, jstring text, jstring method)
{
    Line *l = &screens[screen].lines[line];
    clearLine(l);
    l->type = type;
    l->text = stubString(env, text);
    l->method = method ? stubString(env, method) : NULL;
    return l;
}

static const char *entry(int list, int sel)
{
    if (list < 0 || list >= MAX_LISTS || sel < 0 || sel >= listLen[list]) {
        return "?";
    }
    return lists[list][sel];
}

/* Draws the current screen; the caller holds the lock. */
static void draw(JNIEnv *env)
{
    char buf[8192];
    size_t n;
    int i;
    Screen *s = &screens[current];

    n = snprintf(buf, sizeof(buf), "=== %s ===", s->title ? s->title : "");
    for (i = 0; i < MAX_LINES && n < sizeof(buf); i++) {
        Line *l = &s->lines[i];
        switch (l->type) {
        case ROW:
        case COMMAND:
            n += snprintf(buf + n, sizeof(buf) - n, "\n%2d %s", i, l->text);
            break;
        case SELECTION:
            n += snprintf(buf + n, sizeof(buf) - n, "\n%2d %s: %s", i, l->text, entry(l->call, l->sel));
            break;
        case EDIT:
            n += snprintf(buf + n, sizeof(buf) - n, "\n%2d %s: [%s]", i, l->text, l->value);
            break;
        }
    }
    stubPrint(env, "%s", buf);
}

static void display(JNIEnv *env, int screen)
{
    if (screen < 0 || screen >= MAX_SCREENS) {
        return;
    }
    pthread_mutex_lock(&lock);
    if (screen == 0) {
        depth = 0;      /* the root is the top of the menus */
    } else if (screen != current && depth < 256) {
        history[depth++] = current;
    }
    current = screen;
    draw(env);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_tns_v38_fp_driver_fpDriver_initMenu(JNIEnv *env, jobject o, jint screen, jstring title)
{
    if (!valid(screen, 0)) {
        return;
    }
    pthread_mutex_lock(&lock);
    clearScreen(screen);
    screens[screen].title = stubString(env, title);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_tns_v38_fp_driver_fpDriver_initScreen(JNIEnv *env, jobject o, jint screen)
{
    if (!valid(screen, 0)) {
        return;
    }
    pthread_mutex_lock(&lock);
    clearScreen(screen);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_tns_v38_fp_driver_fpDriver_setPrevScreen(JNIEnv *env, jobject o, jint screen, jint prev)
{
    if (valid(screen, 0)) {
        screens[screen].prev = prev + 1;
    }
}

JNIEXPORT void JNICALL Java_tns_v38_fp_driver_fpDriver_addMenuCommandLine(JNIEnv *env, jobject o, jint screen,
        jint line, jstring text, jstring method, jint call)
{
    if (!valid(screen, line)) {
        return;
    }
    pthread_mutex_lock(&lock);
    newLine(env, screen, line, COMMAND, text, method)->call = call;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_tns_v38_fp_driver_fpDriver_addMenuSelectionLine(JNIEnv *env, jobject o, jint screen,
        jint line, jstring text, jint list, jint sel, jstring method)
{
    Line *l;
    if (!valid(screen, line)) {
        return;
    }
    pthread_mutex_lock(&lock);
    l = newLine(env, screen, line, SELECTION, text, method);
    l->call = list;
    l->sel = sel;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_tns_v38_fp_driver_fpDriver_addMenuEditLine(JNIEnv *env, jobject o, jint screen,
        jint line, jstring text, jint maxLen, jstring value, jstring charset, jstring method)
{
    Line *l;
    if (!valid(screen, line)) {
        return;
    }
    pthread_mutex_lock(&lock);
    l = newLine(env, screen, line, EDIT, text, method);
    l->maxLen = maxLen;
    l->value = stubString(env, value);
    l->charset = stubString(env, charset);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_tns_v38_fp_driver_fpDriver_addScreenRow(JNIEnv *env, jobject o, jint screen,
        jint line, jstring text)
{
    if (!valid(screen, line)) {
        return;
    }
    pthread_mutex_lock(&lock);
    newLine(env, screen, line, ROW, text, NULL);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_tns_v38_fp_driver_fpDriver_deleteLastElement(JNIEnv *env, jobject o, jint screen, jint line)
{
    if (!valid(screen, line)) {
        return;
    }
    pthread_mutex_lock(&lock);
    clearLine(&screens[screen].lines[line]);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_tns_v38_fp_driver_fpDriver_newSelectionList(JNIEnv *env, jobject o, jint list)
{
    if (list < 0 || list >= MAX_LISTS) {
        return;
    }
    pthread_mutex_lock(&lock);
    while (listLen[list] > 0) {
        free(lists[list][--listLen[list]]);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_tns_v38_fp_driver_fpDriver_addSelectionListElement(JNIEnv *env, jobject o, jint list,
        jstring text)
{
    if (list < 0 || list >= MAX_LISTS || listLen[list] >= MAX_ENTRIES) {
        return;
    }
    pthread_mutex_lock(&lock);
    lists[list][listLen[list]++] = stubString(env, text);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_tns_v38_fp_driver_fpDriver_displayScreen(JNIEnv *env, jobject o, jint screen)
{
    display(env, screen);
}

JNIEXPORT void JNICALL Java_tns_v38_fp_driver_fpDriver_updateScreen(JNIEnv *env, jobject o, jint screen)
{
    pthread_mutex_lock(&lock);
    if (screen == current) {
        draw(env);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_tns_v38_fp_driver_fpDriver_getCurrentScreen(JNIEnv *env, jobject o)
{
    return current;
}

JNIEXPORT jint JNICALL Java_tns_v38_fp_driver_fpDriver_setReadOnlyFlag(JNIEnv *env, jobject o, jint flag)
{
    int old = readOnly;
    readOnly = flag;
    return old;
}

JNIEXPORT void JNICALL Java_tns_v38_fp_driver_fpDriver_setLed(JNIEnv *env, jobject o, jint led, jint on)
{
    if (led < 0 || led >= 16) {
        return;
    }
    pthread_mutex_lock(&lock);
    if (leds[led] != on + 1) {
        leds[led] = on + 1;
        stubPrint(env, "LED %d %s", led, on ? "on" : "off");
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_tns_v38_fp_driver_fpDriver_setSnifferMode(JNIEnv *env, jobject o, jint on)
{
    stubPrint(env, "fp: sniffer mode %s", on ? "on" : "off");
}

/* Whether the read-only flag refuses a line of this type on the current
 * screen; the caller holds the lock. */
static int refused(int type)
{
    int i;
    if (!readOnly || type == NONE || type == ROW) {
        return 0;
    }
    if (type != EDIT) {
        return 1;
    }
    for (i = 0; i < MAX_LINES; i++) {
        if (screens[current].lines[i].type == COMMAND || screens[current].lines[i].type == SELECTION) {
            return 1;
        }
    }
    return 0;
}

static void execute(JNIEnv *env, jobject o, jmethodID exec, const char *method, int num, const char *text)
{
    (*env)->PushLocalFrame(env, 4);
    (*env)->CallVoidMethod(env, o, exec, (*env)->NewStringUTF(env, method), num, (*env)->NewStringUTF(env, text));
    (*env)->PopLocalFrame(env, NULL);
}

/* Runs one key on the current screen. */
static void key(JNIEnv *env, jobject o, jmethodID exec, char *k)
{
    Line l;
    char *arg;
    char method[256] = "";
    char charset[256] = "";
    char value[256] = "";
    int n, i, ro;

    if (strcmp(k, "b") == 0) {
        pthread_mutex_lock(&lock);
        n = screens[current].prev ? screens[current].prev - 1 : (depth > 0 ? history[--depth] : current);
        current = n;
        draw(env);
        pthread_mutex_unlock(&lock);
        return;
    }
    n = (int)strtol(k, &arg, 10);
    while (*arg == ' ') {
        arg++;
    }
    pthread_mutex_lock(&lock);
    l = (arg != k && valid(current, n)) ? screens[current].lines[n] : (Line){0};
    if (l.method) {
        strncpy(method, l.method, sizeof(method) - 1);
    }
    if (l.charset) {
        strncpy(charset, l.charset, sizeof(charset) - 1);
    }
    ro = refused(l.type);
    pthread_mutex_unlock(&lock);

    if (l.type == COMMAND && strcmp(method, "goto") == 0) {
        display(env, l.call);
    } else if (ro) {
        stubPrint(env, "fp: read only");
    } else if (l.type == COMMAND) {
        execute(env, o, exec, method, l.call, "");
    } else if (l.type == SELECTION && *arg == '\0') {
        pthread_mutex_lock(&lock);
        for (i = 0; i < listLen[l.call]; i++) {
            stubPrint(env, "   %d %s", i, lists[l.call][i]);
        }
        pthread_mutex_unlock(&lock);
    } else if (l.type == SELECTION) {
        i = atoi(arg);
        pthread_mutex_lock(&lock);
        if (strcmp(entry(l.call, i), "?") != 0) {
            strncpy(value, entry(l.call, i), sizeof(value) - 1);
            screens[current].lines[n].sel = i;
        }
        pthread_mutex_unlock(&lock);
        if (value[0] == '\0') {
            stubPrint(env, "fp: no entry %s", arg);
            return;
        }
        execute(env, o, exec, method, i, value);
        display(env, current);
    } else if (l.type == EDIT) {
        if ((int)strlen(arg) > l.maxLen || strspn(arg, charset) != strlen(arg)) {
            stubPrint(env, "fp: not allowed: %s", arg);
            return;
        }
        pthread_mutex_lock(&lock);
        free(screens[current].lines[n].value);
        screens[current].lines[n].value = strdup(arg);
        pthread_mutex_unlock(&lock);
        execute(env, o, exec, method, 0, arg);
        display(env, current);
    } else {
        stubPrint(env, "fp: no such line: %s", k);
    }
}

JNIEXPORT void JNICALL Java_tns_v38_fp_driver_fpDriver_runloop(JNIEnv *env, jobject o)
{
    jmethodID exec = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), "executeMethod",
                                         "(Ljava/lang/String;ILjava/lang/String;)V");
    int idle = envInt("FP_IDLE_SECONDS", 300);
    int active = 0;
    char buf[1024];
    int len = 0;
    char *nl;

    for (;;) {
        while ((nl = memchr(buf, '\n', len)) == NULL) {
            struct pollfd p = { 0, POLLIN, 0 };
            int r = poll(&p, 1, active ? idle * 1000 : -1);
            if (r == 0) {
                active = 0;
                execute(env, o, exec, "activityTimeout", 0, "");
                execute(env, o, exec, "fpActivityAlarm", 0, "");
                continue;
            }
            r = read(0, buf + len, sizeof(buf) - len);
            if (r <= 0) {
                if (len == 0) {
                    return;
                }
                buf[len++] = '\n';
            } else {
                len += r;
            }
            if (len == (int)sizeof(buf) && memchr(buf, '\n', len) == NULL) {
                len = 0;
            }
        }
        *nl = '\0';
        if (nl > buf && nl[-1] == '\r') {
            nl[-1] = '\0';
        }
        if (!active) {
            active = 1;
            execute(env, o, exec, "fpActivityAlarm", 1, "");
        }
        key(env, o, exec, buf);
        len -= (int)(nl + 1 - buf);
        memmove(buf, nl + 1, len);
    }
}
