/*
 * Stand-in for the client's native library "vdc", which com.oracle.vdc.control binds with JNI.
 * The real library can't be had; this one has only the native members that the app calls.
 * It keeps the profile in a file, talks to the server stand-in (stubs/server) over TCP with a
 * line protocol, and turns what the server sends into the state, display and clipboard events
 * that the app's threads wait for.
 *
 * Protocol, one message a line.
 *   client to server: SIZE w h | REFRESH | KEY usb modifiers | UNICODE code modifiers |
 *                     MOUSE mask x y | WHEEL delta x y | LAYOUT code | MONITORS text |
 *                     CLIPREQ | CLIPANNOUNCE | CLIPDATA hex
 *   server to client: NEWFB w h | FILL x y w h argb | CLIPREQ | CLIPDATA hex
 */
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <netdb.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define DEFAULT_PORT "5901"
#define WAIT_MS 200
#define MAX_ATTRS 64
#define PKG "com/oracle/vdc/control/"

/* Event types of ClientDisplay and ClientClipboard. */
#define DISPLAY_EVENT_NEWFB 0
#define DISPLAY_EVENT_UPDATE 1
#define CLIPBOARD_DATA_REQUEST 4
#define CLIPBOARD_DATA_RESPONSE 5

enum { EV_STATE, EV_DISPLAY, EV_CLIP };

struct event {
    struct event *next;
    int kind;
    const char *old_state, *new_state, *error; /* EV_STATE: enum constant names */
    int type, x, y, w, h;                       /* EV_DISPLAY and EV_CLIP */
    int len;
    char *data;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;
static struct event *events;

/* The profile: one per process, shared by every ClientControl. */
static char profile_path[4096];
static char *names[MAX_ATTRS], *values[MAX_ATTRS];
static int attr_count;
static const char *defaults[] = {"Server", "Find automatically;", NULL};

/* The session. Lines sent while it connects wait in pending. */
static int sock = -1;
static int running, connecting, closing, paused;
static char pending[70000];
static int pending_length;
static pthread_t session_thread;
static int *desktop;
static int desktop_width, desktop_height;

static void set_attr(const char *name, const char *value) {
    int i;
    for (i = 0; i < attr_count && strcmp(names[i], name); i++)
        ;
    if (i == MAX_ATTRS)
        return;
    if (i == attr_count) {
        names[i] = strdup(name);
        attr_count++;
    } else {
        free(values[i]);
    }
    values[i] = strdup(value);
}

static const char *get_attr(const char *name) {
    for (int i = 0; i < attr_count; i++)
        if (!strcmp(names[i], name))
            return values[i];
    return NULL;
}

static void reset_attrs(void) {
    for (int i = 0; i < attr_count; i++) {
        free(names[i]);
        free(values[i]);
    }
    attr_count = 0;
    for (int i = 0; defaults[i]; i += 2)
        set_attr(defaults[i], defaults[i + 1]);
}

/* Queues an event; the caller holds the lock. */
static struct event *push(int kind) {
    struct event *ev = calloc(1, sizeof *ev), **end = &events;
    ev->kind = kind;
    while (*end)
        end = &(*end)->next;
    *end = ev;
    pthread_cond_broadcast(&changed);
    return ev;
}

static void push_state(const char *old_state, const char *new_state, const char *error) {
    struct event *ev = push(EV_STATE);
    ev->old_state = old_state;
    ev->new_state = new_state;
    ev->error = error;
}

/* Takes the first event of a kind, waiting a short while; display events wait while paused.
 * The caller holds the lock. */
static struct event *pop(int kind) {
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_nsec += WAIT_MS * 1000000L;
    until.tv_sec += until.tv_nsec / 1000000000L;
    until.tv_nsec %= 1000000000L;
    for (;;) {
        if (!(kind == EV_DISPLAY && paused))
            for (struct event **at = &events; *at; at = &(*at)->next)
                if ((*at)->kind == kind) {
                    struct event *ev = *at;
                    *at = ev->next;
                    return ev;
                }
        if (pthread_cond_timedwait(&changed, &lock, &until) == ETIMEDOUT)
            return NULL;
    }
}

static void drop(struct event *ev) {
    free(ev->data);
    free(ev);
}

static void send_all(const char *data, int n) {
    for (int sent = 0, k; sock >= 0 && sent < n; sent += k)
        if ((k = send(sock, data + sent, n - sent, MSG_NOSIGNAL)) <= 0)
            break;
}

/* Sends one line to the server when a session is open, or when it has connected. */
static void send_line(const char *format, ...) {
    char line[70000];
    va_list args;
    va_start(args, format);
    int n = vsnprintf(line, sizeof line - 1, format, args);
    va_end(args);
    if (n < 0 || n >= (int) sizeof line - 1)
        return;
    line[n++] = '\n';
    pthread_mutex_lock(&lock);
    if (sock >= 0) {
        send_all(line, n);
    } else if (connecting && pending_length + n <= (int) sizeof pending) {
        memcpy(pending + pending_length, line, n);
        pending_length += n;
    }
    pthread_mutex_unlock(&lock);
}

static int open_socket(void) {
    char server[512] = "", *port;
    const char *value = get_attr("Server");
    struct addrinfo hints = {0}, *found, *a;
    int fd = -1;
    snprintf(server, sizeof server, "%s", value ? value : "");
    server[strcspn(server, ";")] = 0;
    /* Finding a server automatically looks on this machine only. */
    if (!server[0] || !strcmp(server, "Find automatically"))
        strcpy(server, "localhost");
    port = strrchr(server, ':');
    if (port)
        *port++ = 0;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(server, port ? port : DEFAULT_PORT, &hints, &found))
        return -1;
    for (a = found; a && fd < 0; a = a->ai_next) {
        fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd >= 0 && connect(fd, a->ai_addr, a->ai_addrlen)) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(found);
    return fd;
}

static int from_hex(const char *hex, char **bytes) {
    int len = strlen(hex) / 2;
    *bytes = malloc(len + 1);
    for (int i = 0; i < len; i++)
        sscanf(hex + 2 * i, "%2hhx", (unsigned char *) *bytes + i);
    return len;
}

/* Applies one server message to the desktop copy and queues its event; holds the lock. */
static void receive(char *line) {
    int x, y, w, h;
    unsigned int color;
    struct event *ev;
    if (sscanf(line, "NEWFB %d %d", &w, &h) == 2 && w > 0 && h > 0) {
        free(desktop);
        desktop = calloc((size_t) w * h, sizeof *desktop);
        desktop_width = w;
        desktop_height = h;
        ev = push(EV_DISPLAY);
        ev->type = DISPLAY_EVENT_NEWFB;
        ev->w = w;
        ev->h = h;
    } else if (sscanf(line, "FILL %d %d %d %d %x", &x, &y, &w, &h, &color) == 5) {
        if (x < 0 || y < 0 || w <= 0 || h <= 0 || x + w > desktop_width || y + h > desktop_height)
            return;
        for (int row = y; row < y + h; row++)
            for (int col = x; col < x + w; col++)
                desktop[row * desktop_width + col] = (int) color;
        ev = push(EV_DISPLAY);
        ev->type = DISPLAY_EVENT_UPDATE;
        ev->x = x;
        ev->y = y;
        ev->w = w;
        ev->h = h;
    } else if (!strcmp(line, "CLIPREQ")) {
        push(EV_CLIP)->type = CLIPBOARD_DATA_REQUEST;
    } else if (!strncmp(line, "CLIPDATA ", 9)) {
        ev = push(EV_CLIP);
        ev->type = CLIPBOARD_DATA_RESPONSE;
        ev->len = from_hex(line + 9, &ev->data);
    }
}

static void *run_session(void *unused) {
    char buffer[70000];
    int fd, w = 0, h = 0, used = 0, n;
    pthread_mutex_lock(&lock);
    push_state("UNINITIALIZED", "CONNECTINGTCP", NULL);
    pthread_mutex_unlock(&lock);
    fd = open_socket();
    pthread_mutex_lock(&lock);
    connecting = 0;
    if (fd < 0) {
        push_state("CONNECTINGTCP", "ERROR", "NOSERVER");
        pthread_mutex_unlock(&lock);
        return NULL;
    }
    sock = fd;
    if (closing)
        shutdown(fd, SHUT_RDWR);
    sscanf(get_attr("SessionSize") ? get_attr("SessionSize") : "", "%dx%d", &w, &h);
    n = snprintf(buffer, sizeof buffer, "SIZE %d %d\n", w, h);
    send_all(buffer, n);
    send_all(pending, pending_length);
    push_state("CONNECTINGTCP", "CONNECTED", NULL);
    pthread_mutex_unlock(&lock);
    while ((n = recv(fd, buffer + used, sizeof buffer - 1 - used, 0)) > 0) {
        char *start = buffer, *end;
        used += n;
        buffer[used] = 0;
        pthread_mutex_lock(&lock);
        while ((end = strchr(start, '\n'))) {
            *end = 0;
            receive(start);
            start = end + 1;
        }
        pthread_mutex_unlock(&lock);
        used -= start - buffer;
        memmove(buffer, start, used);
        if (used == sizeof buffer - 1)
            used = 0;
    }
    pthread_mutex_lock(&lock);
    if (!closing)
        push_state("CONNECTED", "ERROR", "KEEPALIVEFAILED");
    pthread_mutex_unlock(&lock);
    return NULL;
}

/* Ends the session, if one is open; returns whether there was one. */
static int end_session(void) {
    pthread_mutex_lock(&lock);
    if (!running) {
        pthread_mutex_unlock(&lock);
        return 0;
    }
    closing = 1;
    if (sock >= 0)
        shutdown(sock, SHUT_RDWR);
    pthread_mutex_unlock(&lock);
    pthread_join(session_thread, NULL);
    pthread_mutex_lock(&lock);
    if (sock >= 0)
        close(sock);
    sock = -1;
    running = 0;
    pthread_mutex_unlock(&lock);
    return 1;
}

/* ClientHandle */

JNIEXPORT void JNICALL Java_com_oracle_vdc_control_ClientHandle_init(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    if (!attr_count)
        reset_attrs();
    pthread_mutex_unlock(&lock);
}

/* ClientControl: the profile */

JNIEXPORT void JNICALL Java_com_oracle_vdc_control_ClientControl_setProfileName(JNIEnv *env, jobject self, jstring path) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&lock);
    snprintf(profile_path, sizeof profile_path, "%s", chars);
    reset_attrs();
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, path, chars);
}

JNIEXPORT jint JNICALL Java_com_oracle_vdc_control_ClientControl_checkProfileExists(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    int exists = profile_path[0] && access(profile_path, F_OK) == 0;
    pthread_mutex_unlock(&lock);
    return exists;
}

JNIEXPORT jint JNICALL Java_com_oracle_vdc_control_ClientControl_saveProfile(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    FILE *file = profile_path[0] ? fopen(profile_path, "w") : NULL;
    for (int i = 0; file && i < attr_count; i++)
        fprintf(file, "%s=%s\n", names[i], values[i]);
    int result = file && fclose(file) == 0 ? 0 : -1;
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_oracle_vdc_control_ClientControl_loadProfile(JNIEnv *env, jobject self) {
    char line[8192];
    pthread_mutex_lock(&lock);
    FILE *file = profile_path[0] ? fopen(profile_path, "r") : NULL;
    if (file) {
        reset_attrs();
        while (fgets(line, sizeof line, file)) {
            char *equals = strchr(line, '=');
            line[strcspn(line, "\n")] = 0;
            if (equals) {
                *equals = 0;
                set_attr(line, equals + 1);
            }
        }
        fclose(file);
    }
    pthread_mutex_unlock(&lock);
    return file ? 0 : -1;
}

JNIEXPORT jstring JNICALL Java_com_oracle_vdc_control_ClientControl_getAttribute(JNIEnv *env, jobject self, jstring name) {
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    pthread_mutex_lock(&lock);
    const char *value = get_attr(chars);
    jstring result = value ? (*env)->NewStringUTF(env, value) : NULL;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, name, chars);
    return result;
}

JNIEXPORT jint JNICALL Java_com_oracle_vdc_control_ClientControl_setAttribute(JNIEnv *env, jobject self, jstring name, jstring value) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    pthread_mutex_lock(&lock);
    set_attr(n, v);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, value, v);
    return 0;
}

/* ClientControl: the session */

JNIEXPORT jint JNICALL Java_com_oracle_vdc_control_ClientControl_connect(JNIEnv *env, jobject self) {
    end_session();
    pthread_mutex_lock(&lock);
    /* Events left from an earlier session are dropped. */
    while (events) {
        struct event *ev = events;
        events = ev->next;
        drop(ev);
    }
    closing = 0;
    connecting = 1;
    pending_length = 0;
    running = pthread_create(&session_thread, NULL, run_session, NULL) == 0;
    pthread_mutex_unlock(&lock);
    return running ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_oracle_vdc_control_ClientControl_disconnect(JNIEnv *env, jobject self) {
    if (!end_session())
        return -1;
    pthread_mutex_lock(&lock);
    push_state("CONNECTED", "DISCONNECTED", NULL);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_oracle_vdc_control_ClientControl_getSessionStateChange(JNIEnv *env, jobject self) {
    const char *state = "L" PKG "SessionStateChangeEvent$SessionState;";
    pthread_mutex_lock(&lock);
    struct event *ev = pop(EV_STATE);
    pthread_mutex_unlock(&lock);
    if (!ev)
        return NULL;
    jclass states = (*env)->FindClass(env, PKG "SessionStateChangeEvent$SessionState");
    jobject old_state = (*env)->GetStaticObjectField(env, states, (*env)->GetStaticFieldID(env, states, ev->old_state, state));
    jobject new_state = (*env)->GetStaticObjectField(env, states, (*env)->GetStaticFieldID(env, states, ev->new_state, state));
    jobject result;
    if (ev->error) {
        jclass errors = (*env)->FindClass(env, PKG "SessionErrorEvent$SessionError");
        jobject error = (*env)->GetStaticObjectField(env, errors,
            (*env)->GetStaticFieldID(env, errors, ev->error, "L" PKG "SessionErrorEvent$SessionError;"));
        jclass cls = (*env)->FindClass(env, PKG "SessionErrorEvent");
        jmethodID init = (*env)->GetMethodID(env, cls, "<init>",
            "(L" PKG "SessionStateChangeEvent$SessionState;L" PKG "SessionStateChangeEvent$SessionState;L" PKG "SessionErrorEvent$SessionError;I)V");
        result = (*env)->NewObject(env, cls, init, old_state, new_state, error, 0);
    } else {
        jclass cls = (*env)->FindClass(env, PKG "SessionStateChangeEvent");
        jmethodID init = (*env)->GetMethodID(env, cls, "<init>",
            "(L" PKG "SessionStateChangeEvent$SessionState;L" PKG "SessionStateChangeEvent$SessionState;I)V");
        result = (*env)->NewObject(env, cls, init, old_state, new_state, 0);
    }
    drop(ev);
    return result;
}

JNIEXPORT void JNICALL Java_com_oracle_vdc_control_ClientControl_setAndroidPauseFlags(JNIEnv *env, jobject self, jint flags) {
}

JNIEXPORT void JNICALL Java_com_oracle_vdc_control_ClientControl_pauseAndroidThreads(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    paused = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_oracle_vdc_control_ClientControl_resumeAndroidThreads(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    paused = 0;
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
}

/* ClientDisplay */

JNIEXPORT jint JNICALL Java_com_oracle_vdc_control_ClientDisplay_getDisplayUpdateEvent(JNIEnv *env, jobject self, jintArray fb, jintArray info) {
    jint result = -1, values[4];
    pthread_mutex_lock(&lock);
    struct event *ev = pop(EV_DISPLAY);
    if (ev && ev->type == DISPLAY_EVENT_NEWFB) {
        result = DISPLAY_EVENT_NEWFB;
    } else if (ev && fb && (*env)->GetArrayLength(env, fb) == desktop_width * desktop_height
               && ev->x + ev->w <= desktop_width && ev->y + ev->h <= desktop_height) {
        /* An update is copied from the desktop into the app's frame buffer, row by row. */
        for (int row = ev->y; row < ev->y + ev->h; row++)
            (*env)->SetIntArrayRegion(env, fb, row * desktop_width + ev->x, ev->w, desktop + row * desktop_width + ev->x);
        result = DISPLAY_EVENT_UPDATE;
    }
    pthread_mutex_unlock(&lock);
    if (result >= 0 && info && (*env)->GetArrayLength(env, info) >= 4) {
        values[0] = ev->x;
        values[1] = ev->y;
        values[2] = ev->w;
        values[3] = ev->h;
        (*env)->SetIntArrayRegion(env, info, 0, 4, values);
    }
    if (ev)
        drop(ev);
    return result;
}

JNIEXPORT void JNICALL Java_com_oracle_vdc_control_ClientDisplay_addView(JNIEnv *env, jobject self, jint id, jint width, jint height) {
    send_line("SIZE %d %d", width, height);
}

JNIEXPORT void JNICALL Java_com_oracle_vdc_control_ClientDisplay_refreshView(JNIEnv *env, jobject self) {
    send_line("REFRESH");
}

JNIEXPORT void JNICALL Java_com_oracle_vdc_control_ClientDisplay_processKey(JNIEnv *env, jobject self, jint usb, jint modifiers, jint unused) {
    send_line("KEY %d %d", usb, modifiers);
}

JNIEXPORT void JNICALL Java_com_oracle_vdc_control_ClientDisplay_processUnicodeKey(JNIEnv *env, jobject self, jint unicode, jint modifiers) {
    send_line("UNICODE %d %d", unicode, modifiers);
}

JNIEXPORT void JNICALL Java_com_oracle_vdc_control_ClientDisplay_processMouse(JNIEnv *env, jobject self, jint mask, jint x, jint y) {
    send_line("MOUSE %d %d %d", mask, x, y);
}

JNIEXPORT void JNICALL Java_com_oracle_vdc_control_ClientDisplay_processMouseWheel(JNIEnv *env, jobject self, jint delta, jint x, jint y) {
    send_line("WHEEL %d %d %d", delta, x, y);
}

static void send_text(JNIEnv *env, const char *message, jstring text) {
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    send_line("%s %s", message, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL Java_com_oracle_vdc_control_ClientDisplay_setCountryCodeFromString(JNIEnv *env, jobject self, jstring code) {
    send_text(env, "LAYOUT", code);
}

JNIEXPORT void JNICALL Java_com_oracle_vdc_control_ClientDisplay_setMonitors(JNIEnv *env, jobject self, jstring monitors) {
    send_text(env, "MONITORS", monitors);
}

/* ClientClipboard */

JNIEXPORT jint JNICALL Java_com_oracle_vdc_control_ClientClipboard_createClipboardChannel(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_oracle_vdc_control_ClientClipboard_sendDataRequest(JNIEnv *env, jobject self, jint type) {
    send_line("CLIPREQ");
}

JNIEXPORT void JNICALL Java_com_oracle_vdc_control_ClientClipboard_sendSimpleNativeFormatAnnounce(JNIEnv *env, jobject self, jint clear) {
    send_line("CLIPANNOUNCE");
}

JNIEXPORT jint JNICALL Java_com_oracle_vdc_control_ClientClipboard_sendDataResponse(JNIEnv *env, jobject self, jbyteArray data) {
    int len = (*env)->GetArrayLength(env, data);
    char *hex = malloc(2 * len + 1);
    jbyte *bytes = malloc(len + 1);
    (*env)->GetByteArrayRegion(env, data, 0, len, bytes);
    for (int i = 0; i < len; i++)
        sprintf(hex + 2 * i, "%02x", (unsigned char) bytes[i]);
    hex[2 * len] = 0;
    send_line("CLIPDATA %s", hex);
    free(hex);
    free(bytes);
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_oracle_vdc_control_ClientClipboard_readChannelEvent(JNIEnv *env, jobject self, jintArray info) {
    jint values[2] = {0, 0};
    jbyteArray result = NULL;
    pthread_mutex_lock(&lock);
    struct event *ev = pop(EV_CLIP);
    pthread_mutex_unlock(&lock);
    if (ev) {
        values[0] = ev->type;
        values[1] = ev->len;
        if (ev->data) {
            result = (*env)->NewByteArray(env, ev->len);
            (*env)->SetByteArrayRegion(env, result, 0, ev->len, (jbyte *) ev->data);
        }
        drop(ev);
    }
    if (info && (*env)->GetArrayLength(env, info) >= 2)
        (*env)->SetIntArrayRegion(env, info, 0, 2, values);
    return result;
}

/* ClientDevice */

JNIEXPORT jobjectArray JNICALL Java_com_oracle_vdc_control_ClientDevice_getUSBList(JNIEnv *env, jobject self) {
    char *found[256];
    int count = 0;
    struct dirent *entry;
    DIR *dir = opendir("/sys/bus/usb/devices");
    while (dir && count < 256 && (entry = readdir(dir)))
        if (entry->d_name[0] != '.')
            found[count++] = strdup(entry->d_name);
    if (dir)
        closedir(dir);
    jobjectArray result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, found[i]));
        free(found[i]);
    }
    return result;
}
