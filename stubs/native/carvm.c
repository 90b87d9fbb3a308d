/* Stand-in for the vehicle VM engine (libcarvm): keeps what it is given and talks back
 * through JniMessageHelper's static methods, as the engine does. */
#include <jni.h>
#include <ctype.h>
#include <stdlib.h>
#include <string.h>

static char *external_dir = NULL;
static char *status_json = NULL;
static char bt_mac[18] = "";

static char *dup_utf(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

/* Appends s as a JSON string (quoted, escaped) to out, which has room for 6*strlen(s)+3. */
static char *put_string(char *out, const char *s)
{
    *out++ = '"';
    for (; s != NULL && *s; s++) {
        unsigned char c = (unsigned char) *s;
        if (c == '"' || c == '\\') {
            *out++ = '\\';
            *out++ = (char) c;
        } else if (c < 0x20) {
            static const char hex[] = "0123456789abcdef";
            memcpy(out, "\\u00", 4);
            out[4] = hex[c >> 4];
            out[5] = hex[c & 15];
            out += 6;
        } else {
            *out++ = (char) c;
        }
    }
    *out++ = '"';
    return out;
}

static size_t room(const char *s)
{
    return (s != NULL ? strlen(s) * 6 : 0) + 3;
}

/* {"externalDir":"...","vehicleModemBTMac":"...","status":"..."} from what the engine holds. */
static char *config_json(void)
{
    char *json = malloc(room(external_dir) + room(bt_mac) + room(status_json) + 64);
    char *p = json;
    p = stpcpy(p, "{\"externalDir\":");
    p = put_string(p, external_dir);
    p = stpcpy(p, ",\"vehicleModemBTMac\":");
    p = put_string(p, bt_mac);
    p = stpcpy(p, ",\"status\":");
    p = put_string(p, status_json);
    strcpy(p, "}");
    return json;
}

JNIEXPORT void JNICALL Java_com_lannotor_dol_DolVMBridge_SetExternalDir(JNIEnv *env, jobject self, jstring dir)
{
    free(external_dir);
    external_dir = dup_utf(env, dir);
}

JNIEXPORT jstring JNICALL Java_com_lannotor_dol_DolVMBridge_GetVMConfig(JNIEnv *env, jobject self)
{
    char *json = config_json();
    jstring result = (*env)->NewStringUTF(env, json);
    free(json);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_lannotor_dol_DolVMBridge_SetStatus(JNIEnv *env, jobject self, jstring status)
{
    free(status_json);
    status_json = dup_utf(env, status);
    return Java_com_lannotor_dol_DolVMBridge_GetVMConfig(env, self);
}

/* Accepts a MAC of six hex pairs separated by ':' and keeps it. */
JNIEXPORT jboolean JNICALL Java_com_lannotor_dol_DolVMBridge_SetVehicleModemBTMac(JNIEnv *env, jobject self, jstring mac)
{
    char *m = dup_utf(env, mac);
    int ok = m != NULL && strlen(m) == 17;
    for (int i = 0; ok && i < 17; i++)
        ok = (i % 3 == 2) ? m[i] == ':' : isxdigit((unsigned char) m[i]);
    if (ok)
        strcpy(bt_mac, m);
    free(m);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* Answers an event with {"cmd":cmd,"para1":<the event's object>} through
 * JniMessageHelper.postVMJSONMessage, on the calling thread. */
JNIEXPORT void JNICALL Java_com_lannotor_dol_BaseVMBridge_NotifyEventToVM(JNIEnv *env, jobject self, jint cmd, jstring json)
{
    char *event = dup_utf(env, json);
    char *reply = malloc((event != NULL ? strlen(event) : 4) + 64);
    char *p = reply + sprintf(reply, "{\"cmd\":%d,\"para1\":", (int) cmd);
    p = stpcpy(p, event != NULL && event[0] == '{' ? event : "null");
    strcpy(p, "}");
    free(event);

    jclass helper = (*env)->FindClass(env, "com/lannotor/dol/JniMessageHelper");
    if (helper != NULL) {
        jmethodID post = (*env)->GetStaticMethodID(env, helper, "postVMJSONMessage", "(ILjava/lang/String;)V");
        jstring text = (*env)->NewStringUTF(env, reply);
        if (post != NULL && text != NULL)
            (*env)->CallStaticVoidMethod(env, helper, post, cmd, text);
        (*env)->DeleteLocalRef(env, helper);
    }
    free(reply);
}
