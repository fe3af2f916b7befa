/*
 * ltvmpv: the native library behind com.belnerel.movie.MpvJni, written over libmpv's client API.
 * A handle is a pointer to one ltv record holding the mpv_handle, the event thread and its Sink.
 * Int results are libmpv's own (negative = libmpv error code). The event thread is attached to
 * the JVM and hands every libmpv event to Sink.onEvent(id, data) and every observed property change
 * to Sink.onPropertyChange(id, value, name).
 */
#include <jni.h>
#include <locale.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <mpv/client.h>
#ifdef __ANDROID__
#include <libavcodec/jni.h>
#endif

#define FN(name) Java_com_belnerel_movie_MpvJni_##name

typedef struct {
  mpv_handle *mpv;
  JavaVM *vm;
  jobject sink;
  pthread_t thread;
  int running;
  volatile int stop;
  jobject surface;
} ltv;

#define L(h) ((ltv *) (intptr_t) (h))

/* Java String from UTF-8 bytes (libmpv text need not be valid modified UTF-8). */
static jstring jstr(JNIEnv *env, const char *s) {
  if (!s) return NULL;
  jsize n = (jsize) strlen(s);
  jbyteArray b = (*env)->NewByteArray(env, n);
  if (!b) return NULL;
  (*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *) s);
  jclass cls = (*env)->FindClass(env, "java/lang/String");
  jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
  jstring cs = (*env)->NewStringUTF(env, "UTF-8");
  jstring r = (jstring) (*env)->NewObject(env, cls, ctor, b, cs);
  (*env)->DeleteLocalRef(env, cs);
  (*env)->DeleteLocalRef(env, cls);
  (*env)->DeleteLocalRef(env, b);
  return r;
}

JNIEXPORT jlong JNICALL FN(ltv_1mpv_1create)(JNIEnv *env, jobject self) {
  setlocale(LC_NUMERIC, "C"); /* libmpv refuses to start under any other numeric locale */
  mpv_handle *m = mpv_create();
  if (!m) return 0;
  ltv *l = calloc(1, sizeof(ltv));
  l->mpv = m;
  mpv_request_log_messages(m, "info");
  return (jlong) (intptr_t) l;
}

JNIEXPORT jint JNICALL FN(ltv_1mpv_1init)(JNIEnv *env, jobject self, jlong h) {
  return h ? mpv_initialize(L(h)->mpv) : MPV_ERROR_UNINITIALIZED;
}

static void *event_loop(void *arg) {
  ltv *l = arg;
  JNIEnv *env;
  if ((*l->vm)->AttachCurrentThreadAsDaemon(l->vm, (void **) &env, NULL) != JNI_OK) return NULL;
  jclass cls = (*env)->GetObjectClass(env, l->sink);
  jmethodID onEvent = (*env)->GetMethodID(env, cls, "onEvent", "(ILjava/lang/String;)V");
  jmethodID onProp = (*env)->GetMethodID(env, cls, "onPropertyChange", "(IDLjava/lang/String;)V");
  while (!l->stop) {
    mpv_event *ev = mpv_wait_event(l->mpv, -1);
    if (l->stop || ev->event_id == MPV_EVENT_SHUTDOWN) break;
    if (ev->event_id == MPV_EVENT_NONE) continue;
    /* the end of a file that a new loadfile replaced is no interruption of playback */
    if (ev->event_id == MPV_EVENT_END_FILE
        && ((mpv_event_end_file *) ev->data)->reason == MPV_END_FILE_REASON_STOP) continue;
    if (ev->event_id == MPV_EVENT_PROPERTY_CHANGE) {
      mpv_event_property *p = ev->data;
      double v;
      if (p->format == MPV_FORMAT_FLAG) v = *(int *) p->data;
      else if (p->format == MPV_FORMAT_INT64) v = (double) *(int64_t *) p->data;
      else if (p->format == MPV_FORMAT_DOUBLE) v = *(double *) p->data;
      else continue; /* property unavailable: no value to report */
      jstring name = jstr(env, p->name);
      (*env)->CallVoidMethod(env, l->sink, onProp, (jint) ev->reply_userdata, v, name);
      if (name) (*env)->DeleteLocalRef(env, name);
    } else {
      jstring data = NULL;
      if (ev->event_id == MPV_EVENT_LOG_MESSAGE) {
        mpv_event_log_message *m = ev->data;
        size_t n = strlen(m->prefix) + strlen(m->text) + 4;
        char *s = malloc(n);
        snprintf(s, n, "[%s] %s", m->prefix, m->text);
        data = jstr(env, s);
        free(s);
      }
      (*env)->CallVoidMethod(env, l->sink, onEvent, (jint) ev->event_id, data);
      if (data) (*env)->DeleteLocalRef(env, data);
    }
    if ((*env)->ExceptionCheck(env)) {
      (*env)->ExceptionDescribe(env);
      (*env)->ExceptionClear(env);
    }
  }
  (*env)->DeleteLocalRef(env, cls);
  (*l->vm)->DetachCurrentThread(l->vm);
  return NULL;
}

JNIEXPORT jint JNICALL FN(ltv_1mpv_1start_1events)(JNIEnv *env, jobject self, jlong h, jobject sink) {
  if (!h) return MPV_ERROR_UNINITIALIZED;
  ltv *l = L(h);
  if (l->running) return MPV_ERROR_INVALID_PARAMETER;
  (*env)->GetJavaVM(env, &l->vm);
  l->sink = (*env)->NewGlobalRef(env, sink);
  l->stop = 0;
  if (pthread_create(&l->thread, NULL, event_loop, l) != 0) {
    (*env)->DeleteGlobalRef(env, l->sink);
    l->sink = NULL;
    return MPV_ERROR_GENERIC;
  }
  l->running = 1;
  return 0;
}

JNIEXPORT void JNICALL FN(ltv_1mpv_1stop_1events)(JNIEnv *env, jobject self, jlong h) {
  if (!h || !L(h)->running) return;
  ltv *l = L(h);
  l->stop = 1;
  mpv_wakeup(l->mpv);
  pthread_join(l->thread, NULL);
  l->running = 0;
  (*env)->DeleteGlobalRef(env, l->sink);
  l->sink = NULL;
}

JNIEXPORT jint JNICALL FN(ltv_1mpv_1attach_1surface)(JNIEnv *env, jobject self, jlong h, jobject surf) {
  if (!h) return MPV_ERROR_UNINITIALIZED;
  ltv *l = L(h);
  int64_t wid = 0;
#ifdef __ANDROID__
  /* on Android libmpv takes the android.view.Surface itself, as a global reference, for its wid */
  jobject g = surf ? (*env)->NewGlobalRef(env, surf) : NULL;
  wid = (int64_t) (intptr_t) g;
  int r = mpv_set_property(l->mpv, "wid", MPV_FORMAT_INT64, &wid);
  if (l->surface) (*env)->DeleteGlobalRef(env, l->surface);
  l->surface = g;
  return r;
#else
  /* no native window behind a Surface on this platform: only a detach reaches libmpv */
  if (surf) return MPV_ERROR_UNSUPPORTED;
  return mpv_set_property(l->mpv, "wid", MPV_FORMAT_INT64, &wid);
#endif
}

JNIEXPORT void JNICALL FN(ltv_1mpv_1destroy)(JNIEnv *env, jobject self, jlong h) {
  if (!h) return;
  FN(ltv_1mpv_1stop_1events)(env, self, h);
  ltv *l = L(h);
  mpv_terminate_destroy(l->mpv);
#ifdef __ANDROID__
  if (l->surface) (*env)->DeleteGlobalRef(env, l->surface);
#endif
  free(l);
}

JNIEXPORT jint JNICALL FN(ltv_1mpv_1set_1option)(JNIEnv *env, jobject self, jlong h, jstring name, jstring val) {
  if (!h) return MPV_ERROR_UNINITIALIZED;
  const char *n = (*env)->GetStringUTFChars(env, name, NULL);
  const char *v = (*env)->GetStringUTFChars(env, val, NULL);
  int r = mpv_set_option_string(L(h)->mpv, n, v);
  (*env)->ReleaseStringUTFChars(env, name, n);
  (*env)->ReleaseStringUTFChars(env, val, v);
  return r;
}

JNIEXPORT jint JNICALL FN(ltv_1mpv_1set_1prop_1str)(JNIEnv *env, jobject self, jlong h, jstring name, jstring val) {
  if (!h) return MPV_ERROR_UNINITIALIZED;
  const char *n = (*env)->GetStringUTFChars(env, name, NULL);
  const char *v = (*env)->GetStringUTFChars(env, val, NULL);
  int r = mpv_set_property_string(L(h)->mpv, n, v);
  (*env)->ReleaseStringUTFChars(env, name, n);
  (*env)->ReleaseStringUTFChars(env, val, v);
  return r;
}

JNIEXPORT jstring JNICALL FN(ltv_1mpv_1get_1prop_1str)(JNIEnv *env, jobject self, jlong h, jstring name) {
  if (!h) return NULL;
  const char *n = (*env)->GetStringUTFChars(env, name, NULL);
  char *v = mpv_get_property_string(L(h)->mpv, n);
  (*env)->ReleaseStringUTFChars(env, name, n);
  jstring r = jstr(env, v);
  mpv_free(v);
  return r;
}

/* 0 when the property is unavailable; a flag property reads as 0 or 1. */
JNIEXPORT jdouble JNICALL FN(ltv_1mpv_1get_1prop_1double)(JNIEnv *env, jobject self, jlong h, jstring name) {
  if (!h) return 0;
  const char *n = (*env)->GetStringUTFChars(env, name, NULL);
  double v = 0;
  if (mpv_get_property(L(h)->mpv, n, MPV_FORMAT_DOUBLE, &v) == MPV_ERROR_PROPERTY_FORMAT) {
    int f = 0;
    v = mpv_get_property(L(h)->mpv, n, MPV_FORMAT_FLAG, &f) >= 0 ? f : 0;
  }
  (*env)->ReleaseStringUTFChars(env, name, n);
  return v;
}

JNIEXPORT jlong JNICALL FN(ltv_1mpv_1get_1prop_1long)(JNIEnv *env, jobject self, jlong h, jstring name) {
  if (!h) return 0;
  const char *n = (*env)->GetStringUTFChars(env, name, NULL);
  int64_t v = 0;
  if (mpv_get_property(L(h)->mpv, n, MPV_FORMAT_INT64, &v) < 0) v = 0;
  (*env)->ReleaseStringUTFChars(env, name, n);
  return v;
}

JNIEXPORT jint JNICALL FN(ltv_1mpv_1command)(JNIEnv *env, jobject self, jlong h, jstring cmd) {
  if (!h) return MPV_ERROR_UNINITIALIZED;
  const char *c = (*env)->GetStringUTFChars(env, cmd, NULL);
  int r = mpv_command_string(L(h)->mpv, c);
  (*env)->ReleaseStringUTFChars(env, cmd, c);
  return r;
}

JNIEXPORT jint JNICALL FN(ltv_1mpv_1observe)(JNIEnv *env, jobject self, jlong h, jint id, jstring name, jint fmt) {
  if (!h) return MPV_ERROR_UNINITIALIZED;
  const char *n = (*env)->GetStringUTFChars(env, name, NULL);
  int r = mpv_observe_property(L(h)->mpv, (uint64_t) id, n, (mpv_format) fmt);
  (*env)->ReleaseStringUTFChars(env, name, n);
  return r;
}

JNIEXPORT jstring JNICALL FN(ltv_1mpv_1error_1str)(JNIEnv *env, jobject self, jint err) {
  return (*env)->NewStringUTF(env, mpv_error_string(err));
}

#ifdef __ANDROID__
/* libmpv's MediaCodec decoding (hwdec=mediacodec-copy) reaches Java through FFmpeg's JavaVM. */
JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
  av_jni_set_java_vm(vm, NULL);
  return JNI_VERSION_1_6;
}
#endif
