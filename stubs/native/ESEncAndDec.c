/* Stand-in for libESEncAndDec: each native method of com.pritavex.tool.EncAndDecLib calls the same-named
   static method of com.pritavex.tool.EncAndDecJdk (JDK crypto); a Java exception there becomes a null result. */
#include <jni.h>
#include <stdarg.h>

static jstring call(JNIEnv *env, const char *name, const char *sig, ...) {
	jclass c = (*env)->FindClass(env, "com/pritavex/tool/EncAndDecJdk");
	jmethodID m = c ? (*env)->GetStaticMethodID(env, c, name, sig) : NULL;
	jstring r = NULL;
	if (m) {
		va_list a;
		va_start(a, sig);
		r = (jstring) (*env)->CallStaticObjectMethodV(env, c, m, a);
		va_end(a);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		r = NULL;
	}
	return r;
}

#define S1 "(Ljava/lang/String;)Ljava/lang/String;"
#define S4 "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)Ljava/lang/String;"
#define F1(n) JNIEXPORT jstring JNICALL Java_com_pritavex_tool_EncAndDecLib_##n(JNIEnv *e, jobject o, jstring d) \
	{ return call(e, #n, S1, d); }
#define F4(n) JNIEXPORT jstring JNICALL Java_com_pritavex_tool_EncAndDecLib_##n(JNIEnv *e, jobject o, jstring d, \
	jstring x, jstring k, jint t) { return call(e, #n, S4, d, x, k, t); }

F1(MD5)
F1(encryptBase64)
F1(decryptBase64)
F4(encodeAES)
F4(decodeAES)
F4(encrypt3DES)
F4(decrypt3DES)
F4(encryptRSA)
F4(decryptRSA)
