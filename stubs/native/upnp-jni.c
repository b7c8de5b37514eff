/*
 * Stand-in for libupnp-jni, the native UPnP (Platinum) library behind
 * com.velrevo.platinum.UPnP. The real library is not available; this stub does
 * no networking. Instead, the toys it "discovers" come from the Java system
 * property "jojo.upnp.toys":
 *
 *     uuid|friendlyName|modelName|ip;uuid|friendlyName|modelName|ip;...
 *
 * Entries are separated by ';', fields by '|'. Whitespace around fields is
 * trimmed; empty entries and entries without exactly four fields are skipped.
 *
 *   initNative    allocates the state (holding a global ref to the UPnP object)
 *                 and returns it as a jlong handle.
 *   startNative   reads the property and reports each toy not yet remembered
 *                 (by uuid) through UPnP.onDeviceAdded(String,String,String,
 *                 String), remembering it. While started, a watcher thread of
 *                 its own reads the property again every 300 ms and reports the
 *                 toys newly listed there, as a toy that joins the network
 *                 announces itself.
 *   stopNative    stops watching, reports each remembered toy through
 *                 UPnP.onDeviceRemoved(...) and forgets it.
 *   uninitNative  ends the watcher, frees the state (and any remembered toys,
 *                 without callbacks) and the global ref.
 *
 * The natives' callbacks run on the calling thread, the watcher's on its own.
 * The natives return 0 on success and -1 on error (zero handle, out of memory,
 * or a Java exception thrown by a callback, which is left pending so it
 * propagates to the Java caller; on the watcher it is printed and cleared).
 *
 * Build (from the repo root; x86_64 and arm64):
 *   JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
 *   mkdir -p target/native
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o target/native/libupnp-jni.so stubs/native/upnp-jni.c
 */

#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define TOYS_PROPERTY "jojo.upnp.toys"
#define CALLBACK_SIG \
    "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"
#define NFIELDS 4 /* uuid, friendlyName, modelName, ip */

typedef struct toy {
    char *field[NFIELDS];
    struct toy *next;
} toy;

typedef struct {
    jobject upnp;  /* global ref to the Java UPnP object */
    toy *head;     /* reported toys, in report order */
    toy *tail;
    JavaVM *vm;
    pthread_mutex_t lock; /* recursive: guards the list and the flags below */
    pthread_t watcher;
    int has_watcher, watching, quit;
} upnp_state;

static upnp_state *from_handle(jlong self)
{
    return (upnp_state *)(intptr_t)self;
}

static void free_toy(toy *t)
{
    int i;
    for (i = 0; i < NFIELDS; i++)
        free(t->field[i]);
    free(t);
}

static char *trimmed_copy(const char *s, size_t len)
{
    char *out;
    while (len > 0 && (*s == ' ' || *s == '\t' || *s == '\r' || *s == '\n')) {
        s++;
        len--;
    }
    while (len > 0 && (s[len - 1] == ' ' || s[len - 1] == '\t' ||
                       s[len - 1] == '\r' || s[len - 1] == '\n'))
        len--;
    out = malloc(len + 1);
    if (out) {
        memcpy(out, s, len);
        out[len] = '\0';
    }
    return out;
}

/* Parses one entry [s, s+len). Returns NULL if malformed, empty or out of memory. */
static toy *parse_toy(const char *s, size_t len, int *oom)
{
    const char *start[NFIELDS];
    size_t flen[NFIELDS];
    const char *p = s, *end = s + len;
    int n = 0, i, blank = 1;
    toy *t;

    for (p = s; p < end; p++)
        if (*p != ' ' && *p != '\t' && *p != '\r' && *p != '\n')
            blank = 0;
    if (blank)
        return NULL;

    start[0] = s;
    for (p = s; p < end; p++) {
        if (*p == '|') {
            if (n + 1 >= NFIELDS)
                return NULL; /* too many fields */
            flen[n] = (size_t)(p - start[n]);
            start[++n] = p + 1;
        }
    }
    flen[n] = (size_t)(end - start[n]);
    if (n + 1 != NFIELDS)
        return NULL; /* too few fields */

    t = calloc(1, sizeof *t);
    if (!t) {
        *oom = 1;
        return NULL;
    }
    for (i = 0; i < NFIELDS; i++) {
        t->field[i] = trimmed_copy(start[i], flen[i]);
        if (!t->field[i]) {
            free_toy(t);
            *oom = 1;
            return NULL;
        }
    }
    return t;
}

/* Returns a malloc'd copy of System.getProperty(TOYS_PROPERTY), or NULL if unset/error. */
static char *read_toys_property(JNIEnv *env)
{
    jclass sys;
    jmethodID get;
    jstring key, val;
    const char *chars;
    char *copy = NULL;

    sys = (*env)->FindClass(env, "java/lang/System");
    if (!sys)
        return NULL;
    get = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                    "(Ljava/lang/String;)Ljava/lang/String;");
    if (!get) {
        (*env)->DeleteLocalRef(env, sys);
        return NULL;
    }
    key = (*env)->NewStringUTF(env, TOYS_PROPERTY);
    if (!key) {
        (*env)->DeleteLocalRef(env, sys);
        return NULL;
    }
    val = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, key);
    (*env)->DeleteLocalRef(env, key);
    (*env)->DeleteLocalRef(env, sys);
    if ((*env)->ExceptionCheck(env) || !val)
        return NULL;

    chars = (*env)->GetStringUTFChars(env, val, NULL);
    if (chars) {
        copy = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, val, chars);
    }
    (*env)->DeleteLocalRef(env, val);
    return copy;
}

/* Calls upnp.<name>(uuid, friendlyName, modelName, ip). Returns 0, or -1 with an exception pending. */
static int report(JNIEnv *env, upnp_state *st, const char *name, const toy *t)
{
    jclass cls;
    jmethodID mid;
    jstring args[NFIELDS] = { NULL, NULL, NULL, NULL };
    int i, rc = -1;

    cls = (*env)->GetObjectClass(env, st->upnp);
    mid = (*env)->GetMethodID(env, cls, name, CALLBACK_SIG);
    (*env)->DeleteLocalRef(env, cls);
    if (!mid)
        return -1;

    for (i = 0; i < NFIELDS; i++) {
        args[i] = (*env)->NewStringUTF(env, t->field[i]);
        if (!args[i])
            goto out;
    }
    (*env)->CallVoidMethod(env, st->upnp, mid, args[0], args[1], args[2], args[3]);
    if (!(*env)->ExceptionCheck(env))
        rc = 0;
out:
    for (i = 0; i < NFIELDS; i++)
        if (args[i])
            (*env)->DeleteLocalRef(env, args[i]);
    return rc;
}

JNIEXPORT jlong JNICALL
Java_com_velrevo_platinum_UPnP_initNative(JNIEnv *env, jobject thiz)
{
    upnp_state *st = calloc(1, sizeof *st);
    if (!st)
        return 0;
    st->upnp = (*env)->NewGlobalRef(env, thiz);
    if (!st->upnp || (*env)->GetJavaVM(env, &st->vm) != 0) {
        if (st->upnp)
            (*env)->DeleteGlobalRef(env, st->upnp);
        free(st);
        return 0;
    }
    {
        pthread_mutexattr_t attr;
        pthread_mutexattr_init(&attr);
        pthread_mutexattr_settype(&attr, PTHREAD_MUTEX_RECURSIVE);
        pthread_mutex_init(&st->lock, &attr);
        pthread_mutexattr_destroy(&attr);
    }
    return (jlong)(intptr_t)st;
}

static int remembered(const upnp_state *st, const char *uuid)
{
    const toy *t;
    for (t = st->head; t; t = t->next)
        if (strcmp(t->field[0], uuid) == 0)
            return 1;
    return 0;
}

/* Reports the listed toys not yet remembered. Call with st->lock held. */
static int scan(JNIEnv *env, upnp_state *st)
{
    char *spec;
    const char *p, *semi;
    int oom = 0;

    spec = read_toys_property(env);
    if (!spec)
        return (*env)->ExceptionCheck(env) ? -1 : 0;

    for (p = spec; ; p = semi + 1) {
        toy *t;
        semi = strchr(p, ';');
        if (!semi)
            semi = p + strlen(p);

        t = parse_toy(p, (size_t)(semi - p), &oom);
        if (oom)
            break;
        if (t && remembered(st, t->field[0])) {
            free_toy(t);
            t = NULL;
        }
        if (t) {
            /* remember before reporting, so stopNative reports it as removed */
            if (st->tail)
                st->tail->next = t;
            else
                st->head = t;
            st->tail = t;
            if (report(env, st, "onDeviceAdded", t) != 0) {
                free(spec);
                return -1;
            }
        }
        if (*semi == '\0')
            break;
    }
    free(spec);
    return oom ? -1 : 0;
}

static void *watch(void *arg)
{
    upnp_state *st = arg;
    JNIEnv *env;

    if ((*st->vm)->AttachCurrentThreadAsDaemon(st->vm, (void **)&env, NULL) != 0)
        return NULL;
    for (;;) {
        usleep(300 * 1000);
        pthread_mutex_lock(&st->lock);
        if (st->quit) {
            pthread_mutex_unlock(&st->lock);
            break;
        }
        if (st->watching && scan(env, st) != 0 && (*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        pthread_mutex_unlock(&st->lock);
    }
    (*st->vm)->DetachCurrentThread(st->vm);
    return NULL;
}

JNIEXPORT jint JNICALL
Java_com_velrevo_platinum_UPnP_startNative(JNIEnv *env, jobject thiz, jlong self)
{
    upnp_state *st = from_handle(self);
    int rc;
    (void)thiz;

    if (!st)
        return -1;
    pthread_mutex_lock(&st->lock);
    rc = scan(env, st);
    st->watching = 1;
    if (!st->has_watcher && pthread_create(&st->watcher, NULL, watch, st) == 0)
        st->has_watcher = 1;
    pthread_mutex_unlock(&st->lock);
    return rc;
}

JNIEXPORT jint JNICALL
Java_com_velrevo_platinum_UPnP_stopNative(JNIEnv *env, jobject thiz, jlong self)
{
    upnp_state *st = from_handle(self);
    (void)thiz;

    if (!st)
        return -1;
    pthread_mutex_lock(&st->lock);
    st->watching = 0;
    while (st->head) {
        toy *t = st->head;
        st->head = t->next;
        if (!st->head)
            st->tail = NULL;
        /* forget it whatever the callback does; stop on a Java exception */
        if (report(env, st, "onDeviceRemoved", t) != 0) {
            free_toy(t);
            pthread_mutex_unlock(&st->lock);
            return -1;
        }
        free_toy(t);
    }
    pthread_mutex_unlock(&st->lock);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_velrevo_platinum_UPnP_uninitNative(JNIEnv *env, jobject thiz, jlong self)
{
    upnp_state *st = from_handle(self);
    (void)thiz;

    if (!st)
        return -1;
    pthread_mutex_lock(&st->lock);
    st->quit = 1;
    pthread_mutex_unlock(&st->lock);
    if (st->has_watcher)
        pthread_join(st->watcher, NULL);
    while (st->head) {
        toy *t = st->head;
        st->head = t->next;
        free_toy(t);
    }
    (*env)->DeleteGlobalRef(env, st->upnp);
    pthread_mutex_destroy(&st->lock);
    free(st);
    return 0;
}
