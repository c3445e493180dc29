/*
 * Stand-in for the native video engine libmplayer.so behind com.example.mplayer, which can't be had.
 * It decodes nothing. It implements the natives of MPlayer, PlasmaView and AudioThread and plays a
 * stream toward the Java side the way the engine does, on a thread of its own:
 *  - it opens the URL through the JVM's own HTTP client (so the stand-in server's host names
 *    resolve) and reads the container's header: MP4 boxes (mvhd duration, tkhd picture size,
 *    hdlr track kinds) or an HLS playlist (#EXTINF durations, #EXT-X-ENDLIST for a VOD,
 *    RESOLUTION of the first variant; without it, the first segment's MPEG-TS program table
 *    for the track kinds and its H.264 sequence parameter set for the picture size);
 *  - the engine's local server, http://localhost:13452/<path>, serves the download folder
 *    (external storage + DownloadManager.getStoredSubPath()): such a URL is read from that file;
 *  - it reports through MPlayer.PutPlayStatus: 1 ready, 6 preparing, 2 playing, 4 paused,
 *    21/22 buffering after a seek, 3 stopped; errors 8 (no connection), 11 (the server refused
 *    the URL), 14 (nothing to play), 12 (no picture), 13 (no sound), 5 (a URL it can't open);
 *  - the picture size through PlasmaView.jnativeConfig, plain RGB565 frames through
 *    update/update1, silent PCM through AudioThread (initAudio, getBuffer, fillBuffer);
 *  - the play time in seconds through MPlayer.update_main(progress, time, duration, buffered),
 *    in real time, until a VOD's end (time == duration); a live stream runs until stopped.
 * Commands: nativeCommand(1,2,0) toggles pause, (2,per,0) seeks to per percent, (2,sec,1) to a
 * second; nativeExit stops playback and reports 3 then 1 (ready for the next play).
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_HEAD (1 << 20)
#define LOCAL "http://localhost:13452/"
#define TICK_MS 100

static JavaVM *jvm;
static jobject g_player, g_view, g_audio;
static jclass g_storage, g_downloads; /* Environment and DownloadManager, for the download folder */
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
static pthread_t engine;
static int started;

/* commands, under mu */
static char *req_url;
static int req_offset, req_toggle, req_seek = -1, req_seek_abs, req_exit, req_quit;
static int paused;

typedef struct {
	int duration; /* seconds, 0 for live */
	int live, width, height, video, audio;
} media_t;

static JNIEnv *env_now(void) {
	JNIEnv *env;
	(*jvm)->GetEnv(jvm, (void **) &env, JNI_VERSION_1_6);
	return env;
}

/* clears a pending exception (a failed read of the stream is reported as a status) */
static int check(JNIEnv *env) {
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return 1;
	}
	return 0;
}

static jint call_int(jobject obj, const char *name, const char *sig, ...) {
	JNIEnv *env = env_now();
	jint r = 0;
	if (obj == NULL)
		return 0;
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
	if (check(env) || m == NULL)
		return 0;
	va_list ap;
	va_start(ap, sig);
	if (sig[strlen(sig) - 1] == 'V')
		(*env)->CallVoidMethodV(env, obj, m, ap);
	else
		r = (*env)->CallIntMethodV(env, obj, m, ap);
	va_end(ap);
	if ((*env)->ExceptionCheck(env)) {
		/* an up-call that threw: shown, and the engine goes on */
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	return r;
}

static void status(int code) {
	call_int(g_player, "PutPlayStatus", "(I)V", code);
}

/* ---- reading the stream ---- */

static uint32_t be32(const unsigned char *p) {
	return (uint32_t) p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3];
}

static uint64_t be64(const unsigned char *p) {
	return (uint64_t) be32(p) << 32 | be32(p + 4);
}

/* whether an MP4's header (its whole moov box) has been read */
static int have_moov(const unsigned char *p, int len) {
	uint64_t off = 0;
	while (off + 16 <= (uint64_t) len) {
		uint64_t size = be32(p + off);
		if (size == 1)
			size = be64(p + off + 8);
		if (size < 8)
			return 0;
		if (!memcmp(p + off + 4, "moov", 4))
			return off + size <= (uint64_t) len;
		off += size;
	}
	return 0;
}

/* the file URL of a path in the download folder, which the engine serves at LOCAL */
static jobject local_url(JNIEnv *env, const char *path) {
	jclass cf = (*env)->FindClass(env, "java/io/File");
	jmethodID mk = (*env)->GetMethodID(env, cf, "<init>", "(Ljava/io/File;Ljava/lang/String;)V");
	jobject root = (*env)->CallStaticObjectMethod(env, g_storage,
			(*env)->GetStaticMethodID(env, g_storage, "getExternalStorageDirectory", "()Ljava/io/File;"));
	jobject sub = (*env)->CallStaticObjectMethod(env, g_downloads,
			(*env)->GetStaticMethodID(env, g_downloads, "getStoredSubPath", "()Ljava/lang/String;"));
	jobject f = (*env)->NewObject(env, cf, mk, (*env)->NewObject(env, cf, mk, root, sub), (*env)->NewStringUTF(env, path));
	jobject uri = (*env)->CallObjectMethod(env, f, (*env)->GetMethodID(env, cf, "toURI", "()Ljava/net/URI;"));
	return (*env)->CallObjectMethod(env, uri, (*env)->GetMethodID(env, (*env)->FindClass(env, "java/net/URI"), "toURL", "()Ljava/net/URL;"));
}

/* GET url's header part (a playlist whole, an MP4 up to its moov box) into a malloc'd buffer;
 * 0 on success, else the error status to report */
static int http_get(const char *url, unsigned char **out, int *len) {
	JNIEnv *env = env_now();
	int rc = 0;
	*out = NULL;
	*len = 0;
	(*env)->PushLocalFrame(env, 16);
	jclass cu = (*env)->FindClass(env, "java/net/URL");
	jobject u = strncmp(url, LOCAL, strlen(LOCAL)) ? (*env)->NewObject(env, cu,
			(*env)->GetMethodID(env, cu, "<init>", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, url))
			: local_url(env, url + strlen(LOCAL));
	if (check(env)) {
		rc = 5;
		goto done;
	}
	jobject c = (*env)->CallObjectMethod(env, u, (*env)->GetMethodID(env, cu, "openConnection", "()Ljava/net/URLConnection;"));
	if (check(env)) {
		rc = 5;
		goto done;
	}
	jclass cc = (*env)->FindClass(env, "java/net/URLConnection");
	(*env)->CallVoidMethod(env, c, (*env)->GetMethodID(env, cc, "setConnectTimeout", "(I)V"), 10000);
	(*env)->CallVoidMethod(env, c, (*env)->GetMethodID(env, cc, "setReadTimeout", "(I)V"), 10000);
	jclass ch = (*env)->FindClass(env, "java/net/HttpURLConnection");
	if ((*env)->IsInstanceOf(env, c, ch)) {
		jint code = (*env)->CallIntMethod(env, c, (*env)->GetMethodID(env, ch, "getResponseCode", "()I"));
		if (check(env)) {
			rc = 8;
			goto done;
		}
		if (code >= 400) {
			rc = 11;
			goto done;
		}
	}
	jobject in = (*env)->CallObjectMethod(env, c, (*env)->GetMethodID(env, cc, "getInputStream", "()Ljava/io/InputStream;"));
	if (check(env)) {
		rc = 8;
		goto done;
	}
	jmethodID rd = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/io/InputStream"), "read", "([B)I");
	jbyteArray chunk = (*env)->NewByteArray(env, 65536);
	unsigned char *buf = malloc(MAX_HEAD);
	int n;
	while (*len < MAX_HEAD && !have_moov(buf, *len) && (n = (*env)->CallIntMethod(env, in, rd, chunk)) > 0) {
		if (n > MAX_HEAD - *len)
			n = MAX_HEAD - *len;
		(*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) buf + *len);
		*len += n;
	}
	int failed = check(env);
	(*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, (*env)->FindClass(env, "java/io/InputStream"), "close", "()V"));
	check(env);
	if (failed && *len == 0) {
		free(buf);
		rc = 8;
		goto done;
	}
	*out = buf;
done:
	check(env);
	(*env)->PopLocalFrame(env, NULL);
	return rc;
}

/* walks MP4 boxes; tkw/tkh keep the size of the track being read */
static void mp4_walk(const unsigned char *p, uint64_t len, media_t *m, int *tkw, int *tkh) {
	uint64_t off = 0;
	while (off + 8 <= len) {
		uint64_t size = be32(p + off), head = 8;
		const unsigned char *type = p + off + 4;
		if (size == 1 && off + 16 <= len) {
			size = be64(p + off + 8);
			head = 16;
		} else if (size == 0) {
			size = len - off;
		}
		if (size < head || off + size > len)
			size = len - off; /* a box cut off by the read limit: read what there is */
		const unsigned char *b = p + off + head;
		uint64_t blen = size - head;
		if (!memcmp(type, "moov", 4) || !memcmp(type, "trak", 4) || !memcmp(type, "mdia", 4)) {
			mp4_walk(b, blen, m, tkw, tkh);
		} else if (!memcmp(type, "mvhd", 4) && blen >= 32) {
			uint64_t scale = b[0] == 1 ? be32(b + 20) : be32(b + 12);
			uint64_t dur = b[0] == 1 ? be64(b + 24) : be32(b + 16);
			if (scale > 0)
				m->duration = (int) ((dur + scale / 2) / scale);
		} else if (!memcmp(type, "tkhd", 4)) {
			uint64_t at = b[0] == 1 ? 88 : 76;
			if (blen >= at + 8) {
				*tkw = (int) (be32(b + at) >> 16);
				*tkh = (int) (be32(b + at + 4) >> 16);
			}
		} else if (!memcmp(type, "hdlr", 4) && blen >= 12) {
			if (!memcmp(b + 8, "vide", 4) && *tkw > 0 && *tkh > 0) {
				m->video = 1;
				m->width = *tkw;
				m->height = *tkh;
			} else if (!memcmp(b + 8, "soun", 4)) {
				m->audio = 1;
			}
		}
		off += size;
	}
}

/* an absolute URL for ref, relative to the playlist's url */
static char *resolve(const char *base, const char *ref) {
	char *r = malloc(strlen(base) + strlen(ref) + 2);
	if (strstr(ref, "://")) {
		strcpy(r, ref);
	} else {
		strcpy(r, base);
		char *cut = ref[0] == '/' ? strchr(strstr(r, "://") + 3, '/') : strrchr(r, '/');
		if (cut)
			*(ref[0] == '/' ? cut : cut + 1) = 0;
		strcat(r, ref);
	}
	return r;
}

/* reads bits of an H.264 RBSP: n bits, or an Exp-Golomb number (ue, se) */
typedef struct {
	const unsigned char *p;
	int len, at;
} bits_t;

static unsigned bits(bits_t *b, int n) {
	unsigned v = 0;
	for (; n > 0; n--, b->at++)
		v = v << 1 | (b->at < b->len * 8 ? b->p[b->at >> 3] >> (7 - (b->at & 7)) & 1 : 0);
	return v;
}

static unsigned ue(bits_t *b) {
	int zeros = 0;
	while (!bits(b, 1) && zeros < 31)
		zeros++;
	return (1u << zeros) - 1 + bits(b, zeros);
}

static int se(bits_t *b) {
	unsigned v = ue(b);
	return v & 1 ? (int) (v + 1) / 2 : -(int) (v / 2);
}

/* the picture size from an H.264 sequence parameter set (nal: its bytes after the NAL header) */
static void sps_read(const unsigned char *nal, int len, media_t *m) {
	unsigned char rbsp[256];
	int n = 0, zeros = 0;
	for (int i = 0; i < len && n < (int) sizeof rbsp; i++) {
		if (zeros >= 2 && nal[i] == 3) { /* emulation prevention byte */
			zeros = 0;
			continue;
		}
		zeros = nal[i] ? 0 : zeros + 1;
		rbsp[n++] = nal[i];
	}
	bits_t b = {rbsp, n, 0};
	int profile = bits(&b, 8), chroma = 1;
	bits(&b, 16); /* constraint flags, level */
	ue(&b); /* seq_parameter_set_id */
	if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 || profile == 83
			|| profile == 86 || profile == 118 || profile == 128 || profile == 138 || profile == 139 || profile == 134
			|| profile == 135) {
		if ((chroma = ue(&b)) == 3)
			bits(&b, 1); /* separate colour planes */
		ue(&b);
		ue(&b);
		bits(&b, 1); /* bit depths, transform bypass */
		if (bits(&b, 1)) /* scaling matrices: their lists are skipped */
			for (int i = 0; i < (chroma == 3 ? 12 : 8); i++)
				if (bits(&b, 1))
					for (int j = 0, last = 8, next = 8; j < (i < 6 ? 16 : 64); j++) {
						if (next)
							next = (last + se(&b) + 256) % 256;
						last = next ? next : last;
					}
	}
	ue(&b); /* log2_max_frame_num */
	int poc = ue(&b);
	if (poc == 0) {
		ue(&b);
	} else if (poc == 1) {
		bits(&b, 1);
		se(&b);
		se(&b);
		for (int i = ue(&b); i > 0; i--)
			se(&b);
	}
	ue(&b);
	bits(&b, 1); /* reference frames, gaps */
	int w = (ue(&b) + 1) * 16, h = ue(&b) + 1, frames = bits(&b, 1);
	h *= (2 - frames) * 16;
	if (!frames)
		bits(&b, 1);
	bits(&b, 1); /* direct_8x8_inference */
	if (bits(&b, 1)) { /* cropping, in chroma samples */
		int cx = chroma == 1 || chroma == 2 ? 2 : 1, cy = (chroma == 1 ? 2 : 1) * (2 - frames);
		w -= (ue(&b) + ue(&b)) * cx;
		h -= (ue(&b) + ue(&b)) * cy;
	}
	if (w > 0 && h > 0) {
		m->video = 1;
		m->width = w;
		m->height = h;
	}
}

/* reads an MPEG-TS segment: the first program's PMT gives the track kinds (0x1B H.264 video;
 * 0x0F AAC, 0x03/0x04 MPEG audio), the video PID's stream its sequence parameter set */
static void ts_read(const unsigned char *p, int len, media_t *m) {
	int pmt = -1, vpid = -1, vlen = 0;
	unsigned char *video = malloc(len);
	for (int off = 0; off + 188 <= len && p[off] == 0x47; off += 188) {
		const unsigned char *t = p + off;
		int pid = (t[1] & 0x1f) << 8 | t[2], at = 4 + (t[3] & 0x20 ? 1 + t[4] : 0);
		if (!(t[3] & 0x10) || at >= 188)
			continue; /* no payload */
		if ((pid == 0 || pid == pmt) && (t[1] & 0x40)) {
			const unsigned char *s = t + at + 1 + t[at]; /* the section, after the pointer field */
			int end = s + 12 > t + 188 ? 0 : (int) (s - t) + 3 + ((s[1] & 0x0f) << 8 | s[2]) - 4; /* up to its CRC */
			if (end > 188 || end < (s - t) + 12)
				continue;
			if (pid == 0) {
				pmt = (s[10] & 0x1f) << 8 | s[11];
			} else if (pid == pmt) {
				for (int i = 12 + ((s[10] & 0x0f) << 8 | s[11]); (s - t) + i + 5 <= end; i += 5 + ((s[i + 3] & 0x0f) << 8 | s[i + 4])) {
					if (s[i] == 0x1b && vpid < 0)
						vpid = (s[i + 1] & 0x1f) << 8 | s[i + 2];
					else if (s[i] == 0x0f || s[i] == 0x03 || s[i] == 0x04)
						m->audio = 1;
				}
			}
		} else if (pid == vpid) {
			memcpy(video + vlen, t + at, 188 - at);
			vlen += 188 - at;
		}
	}
	/* a NAL unit of type 7 after a start code, up to the next start code */
	for (int i = 0; i + 4 < vlen && !m->video; i++)
		if (!video[i] && !video[i + 1] && video[i + 2] == 1 && (video[i + 3] & 0x1f) == 7) {
			int e = i + 4;
			while (e + 2 < vlen && (video[e] || video[e + 1] || video[e + 2] > 1))
				e++;
			sps_read(video + i + 4, e - i - 4, m);
		}
	free(video);
}

static int hls_read(const char *url, char *text, media_t *m, int depth) {
	double total = 0;
	int variant = 0, rc = 0;
	char *first = NULL;
	m->live = 1;
	for (char *line = strtok(text, "\r\n"); line; line = strtok(NULL, "\r\n")) {
		if (!strncmp(line, "#EXT-X-STREAM-INF:", 18)) {
			char *res = strstr(line, "RESOLUTION=");
			if (res && !m->video && sscanf(res + 11, "%dx%d", &m->width, &m->height) == 2)
				m->video = 1;
			if (!strstr(line, "CODECS=") || strstr(line, "mp4a"))
				m->audio = 1;
			variant = 1;
		} else if (!strncmp(line, "#EXTINF:", 8)) {
			total += atof(line + 8);
		} else if (!strncmp(line, "#EXT-X-ENDLIST", 14)) {
			m->live = 0;
		} else if (line[0] != '#' && variant && depth == 0) {
			/* the first variant's own playlist holds the segments */
			char *vurl = resolve(url, line);
			unsigned char *body;
			int len;
			rc = http_get(vurl, &body, &len);
			if (rc == 0) {
				char *vtext = calloc(1, len + 1);
				memcpy(vtext, body, len);
				free(body);
				rc = hls_read(vurl, vtext, m, 1);
				free(vtext);
			}
			free(vurl);
			return rc;
		} else if (line[0] != '#' && !first) {
			first = resolve(url, line);
		}
	}
	unsigned char *seg;
	int len;
	if (first && !m->video && http_get(first, &seg, &len) == 0) {
		ts_read(seg, len, m);
		free(seg);
	}
	free(first);
	if (!variant && !m->video && !m->audio)
		m->audio = 1;
	m->duration = m->live ? 0 : (int) (total + 0.5);
	return 0;
}

static int open_media(const char *url, media_t *m) {
	unsigned char *body;
	int len, rc;
	memset(m, 0, sizeof *m);
	if ((rc = http_get(url, &body, &len)) != 0)
		return rc;
	if (len >= 7 && !memcmp(body, "#EXTM3U", 7)) {
		char *text = calloc(1, len + 1);
		memcpy(text, body, len);
		rc = hls_read(url, text, m, 0);
		free(text);
	} else if (len >= 8) {
		int w = 0, h = 0;
		mp4_walk(body, len, m, &w, &h);
	}
	free(body);
	if (rc == 0 && !m->video && !m->audio)
		rc = 14;
	return rc;
}

/* ---- playing ---- */

static long long now_ms(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* waits up to ms for a command; mu held */
static void wait_ms(int ms) {
	struct timespec ts;
	clock_gettime(CLOCK_REALTIME, &ts);
	ts.tv_nsec += (long) ms * 1000000;
	ts.tv_sec += ts.tv_nsec / 1000000000;
	ts.tv_nsec %= 1000000000;
	pthread_cond_timedwait(&cv, &mu, &ts);
}

static unsigned char *frame;
static int frame_size;
static jobject frame_buffer;

static void draw_frame(JNIEnv *env, const media_t *m, long long t) {
	int size = m->width * m->height * 2;
	if (size > frame_size) {
		/* the old buffer may still be held on the Java side: it stays allocated */
		frame = malloc(size);
		frame_size = size;
		if (frame_buffer)
			(*env)->DeleteGlobalRef(env, frame_buffer);
		jobject b = (*env)->NewDirectByteBuffer(env, frame, size);
		frame_buffer = (*env)->NewGlobalRef(env, b);
		(*env)->DeleteLocalRef(env, b);
	}
	/* a plain grey picture whose level steps with the time, with a white bar moving across it */
	uint16_t grey = (uint16_t) ((t / 1000 % 16 + 8) << 11 | (t / 1000 % 16 + 8) << 6 | (t / 1000 % 16 + 8));
	int bar = (int) (t / 40 % m->width);
	uint16_t *px = (uint16_t *) frame;
	for (int y = 0; y < m->height; y++)
		for (int x = 0; x < m->width; x++)
			px[y * m->width + x] = (x >= bar && x < bar + 8) ? 0xFFFF : grey;
	call_int(g_view, "update", "(Ljava/nio/ByteBuffer;)V", frame_buffer);
	call_int(g_view, "update1", "()V");
}

static void play_audio(JNIEnv *env) {
	jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, g_audio), "getBuffer", "()[B");
	jbyteArray b = (jbyteArray) (*env)->CallObjectMethod(env, g_audio, get);
	if (!check(env) && b != NULL) {
		jsize n = (*env)->GetArrayLength(env, b);
		jbyte *p = (*env)->GetByteArrayElements(env, b, NULL);
		memset(p, 0, n); /* silence */
		(*env)->ReleaseByteArrayElements(env, b, p, 0);
		(*env)->DeleteLocalRef(env, b);
		call_int(g_audio, "fillBuffer", "()I");
	}
}

/* plays one stream; returns with mu held, after the stop */
static void play(JNIEnv *env, char *url, int offset) {
	media_t m;
	pthread_mutex_unlock(&mu);
	status(6);
	int rc = open_media(url, &m);
	free(url);
	pthread_mutex_lock(&mu);
	int stop_now = req_exit || req_quit || req_url;
	pthread_mutex_unlock(&mu);
	if (rc != 0) {
		status(rc);
		goto stopped;
	}
	if (stop_now)
		goto stopped;
	char info[96];
	snprintf(info, sizeof info, "%dx%d %ds%s", m.width, m.height, m.duration, m.live ? " live" : "");
	jstring s = (*env)->NewStringUTF(env, info);
	call_int(g_player, "update_main_string", "(Ljava/lang/String;)V", s);
	(*env)->DeleteLocalRef(env, s);
	if (m.video)
		call_int(g_view, "jnativeConfig", "(II)I", m.width, m.height);
	else
		status(12);
	if (m.audio) {
		call_int(g_player, "jnativeAudio", "()V");
		call_int(g_audio, "initAudioThread", "()I");
		call_int(g_audio, "initAudio", "(IIII)I", 44100, 2, 1, 4096);
	} else {
		status(13);
	}
	long long t = (m.live || offset < 0 || offset >= m.duration) ? 0 : offset * 1000LL;
	int last_sec = -1, buffering = 0;
	long long last = now_ms();
	pthread_mutex_lock(&mu);
	paused = 0;
	req_toggle = 0;
	req_seek = -1;
	pthread_mutex_unlock(&mu);
	status(2);
	for (;;) {
		pthread_mutex_lock(&mu);
		if (!req_exit && !req_quit && !req_url && !req_toggle && req_seek < 0)
			wait_ms(TICK_MS);
		int exit = req_exit || req_quit || req_url, toggle = req_toggle, seek = req_seek, abs = req_seek_abs;
		req_toggle = 0;
		req_seek = -1;
		if (toggle)
			paused = !paused;
		int p = paused;
		pthread_mutex_unlock(&mu);
		if (exit)
			break;
		long long n = now_ms();
		if (!p && !buffering)
			t += n - last;
		last = n;
		if (toggle) {
			status(p ? 4 : 2);
			if (m.audio)
				call_int(g_audio, p ? "pauseAudioPlayback" : "resumeAudioPlayback", "()I");
		}
		if (seek >= 0 && !m.live) {
			t = abs ? seek * 1000LL : (long long) seek * m.duration * 10;
			if (t > m.duration * 1000LL)
				t = m.duration * 1000LL;
			last_sec = -1;
			if (!p) {
				buffering = 1;
				status(21);
				continue;
			}
		}
		if (buffering) {
			buffering = 0;
			status(22);
		}
		if (p)
			continue;
		int end = !m.live && t >= m.duration * 1000LL;
		int sec = end ? m.duration : (int) (t / 1000);
		if (m.video)
			draw_frame(env, &m, t);
		if (m.audio)
			play_audio(env);
		if (sec != last_sec) {
			int progress = m.duration > 0 ? sec * 100 / m.duration : 0;
			int buffered = progress + 10 > 100 ? 100 : progress + 10;
			call_int(g_player, "update_main", "(IIII)V", progress, sec, m.duration, buffered);
			last_sec = sec;
		}
		if (end)
			break;
	}
	if (m.audio)
		call_int(g_audio, "deinitAudio", "()I");
	if (m.video)
		call_int(g_view, "jnativeDeconfig", "()V");
stopped:
	call_int(g_player, "stop", "(I)V", 0);
	status(3);
	pthread_mutex_lock(&mu);
	req_exit = 0;
}

static void *run(void *arg) {
	JNIEnv *env;
	(*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
	status(1);
	pthread_mutex_lock(&mu);
	while (!req_quit) {
		if (req_url) {
			char *url = req_url;
			req_url = NULL;
			req_exit = 0;
			play(env, url, req_offset);
			if (!req_url) {
				pthread_mutex_unlock(&mu);
				status(1);
				pthread_mutex_lock(&mu);
			}
		} else if (req_exit) {
			/* a stop while idle: stopped, and ready again */
			req_exit = 0;
			pthread_mutex_unlock(&mu);
			status(3);
			status(1);
			pthread_mutex_lock(&mu);
		} else {
			pthread_cond_wait(&cv, &mu);
		}
	}
	started = 0;
	pthread_mutex_unlock(&mu);
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

/* ---- natives ---- */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	jvm = vm;
	return JNI_VERSION_1_6;
}

static void keep(JNIEnv *env, jobject *ref, jobject obj) {
	if (*ref)
		(*env)->DeleteGlobalRef(env, *ref);
	*ref = (*env)->NewGlobalRef(env, obj);
}

JNIEXPORT jint JNICALL Java_com_example_mplayer_MPlayer_init(JNIEnv *env, jobject self, jint hasNeon) {
	keep(env, &g_player, self);
	keep(env, &g_storage, (*env)->FindClass(env, "android/os/Environment"));
	keep(env, &g_downloads, (*env)->FindClass(env, "galmevel/download/utils/DownloadManager"));
	pthread_mutex_lock(&mu);
	req_quit = 0;
	if (!started && pthread_create(&engine, NULL, run, NULL) == 0) {
		pthread_detach(engine);
		started = 1;
	}
	int ok = started;
	pthread_mutex_unlock(&mu);
	return ok ? 1 : -1;
}

JNIEXPORT void JNICALL Java_com_example_mplayer_MPlayer_play(JNIEnv *env, jobject self, jstring url, jint offset) {
	const char *u = (*env)->GetStringUTFChars(env, url, NULL);
	pthread_mutex_lock(&mu);
	free(req_url);
	req_url = strdup(u);
	req_offset = offset;
	pthread_cond_signal(&cv);
	pthread_mutex_unlock(&mu);
	(*env)->ReleaseStringUTFChars(env, url, u);
}

/* drops the pending URL and raises a stop request (req_exit or req_quit) for the engine thread */
static void request_stop(int *flag) {
	pthread_mutex_lock(&mu);
	free(req_url);
	req_url = NULL;
	*flag = 1;
	pthread_cond_signal(&cv);
	pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_example_mplayer_MPlayer_nativeExit(JNIEnv *env, jobject self) {
	request_stop(&req_exit);
}

JNIEXPORT void JNICALL Java_com_example_mplayer_MPlayer_quit(JNIEnv *env, jobject self) {
	request_stop(&req_quit);
}

JNIEXPORT jint JNICALL Java_com_example_mplayer_MPlayer_ispaused(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&mu);
	int p = paused;
	pthread_mutex_unlock(&mu);
	return p;
}

JNIEXPORT void JNICALL Java_com_example_mplayer_MPlayer_nativeCommand(JNIEnv *env, jclass cls, jint cmd, jint p0, jint p1) {
	pthread_mutex_lock(&mu);
	if (cmd == 1 && p0 == 2) {
		req_toggle = !req_toggle;
	} else if (cmd == 2 && p0 >= 0) {
		req_seek = p0;
		req_seek_abs = p1 == 1;
	}
	pthread_cond_signal(&cv);
	pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_example_mplayer_PlasmaView_init(JNIEnv *env, jobject self, jint i) {
	keep(env, &g_view, self);
}

JNIEXPORT void JNICALL Java_com_example_mplayer_PlasmaView_init2(JNIEnv *env, jobject self, jint i) {
	keep(env, &g_view, self);
}

JNIEXPORT jint JNICALL Java_com_example_mplayer_AudioThread_Init(JNIEnv *env, jobject self) {
	keep(env, &g_audio, self);
	return 1;
}
