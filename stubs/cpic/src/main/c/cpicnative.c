/*
 * Stand-in for the native CPI-C library "CpicNative" that com.sap.mw.rfc.api.RfcApi loads with
 * System.loadLibrary and whose functions com.sap.mw.rfc.driver.CpicDriver declares native. The
 * real library spoke the gateway protocol of the partner system; this one speaks a framing of its
 * own over TCP to the gateway stand-in in stubs/partner (partner.Gateway, partner.MessageServer).
 *
 * Contract kept towards the Java callers:
 *  - conversation ids are 8 bytes (eight ASCII digits, local to this process: the client and the
 *    server end of one conversation in the same JVM get different ids);
 *  - one CMSEND is one receive (blocks up to 16000 bytes; a block larger than the receive buffer
 *    comes in pieces, data_received 3 = incomplete until the last piece);
 *  - the last block of a turn carries status 1 (CM_SEND_RECEIVED): a CMSEND is held back until the
 *    sender sends again (plain block), receives (last block of the turn) or deallocates (the block
 *    arrives with rc 18 CM_DEALLOCATED_NORMAL);
 *  - cpic_coxread: wait 0 blocks, 1 does not block, n waits up to n ms; -1 when nothing came;
 *  - SAP_CMACCPTP: wtime <= 0 blocks, n waits up to n ms, 10001 when no conversation came;
 *  - SAP_CMPERR gives the text of the last error of the calling thread;
 *  - SNC is not active: the SNC calls say so.
 *
 * Services: "sapgwNN" is port 33NN, "sapgwNNs" 48NN, a number is the port itself, other names
 * (e.g. "sapms<SID>") are looked up in the services database.
 *
 * Frames (both directions): op (1 byte), length (4 bytes, big endian), payload.
 *   1 REGISTER progid | 2 OK [payload] | 3 ERROR text | 4 ALLOCATE prot\0tp\0lu\0dest\0
 *   5 CONNECT convno(4) (gateway -> registered program) | 6 ATTACH convno(4) | 7 COUNT progid
 *   8 GETAS group (message server; answer OK port(4) host)
 *   16 DATA block | 17 DATA, last block of the turn | 18 DEALLOCATE [last block] | 19 ABORT text
 * A registration is one connection (REGISTER, then CONNECT per conversation); every conversation
 * end is a connection of its own (ALLOCATE or ATTACH, then the data frames).
 */
#include <jni.h>

#include <ctype.h>
#include <errno.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/types.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define CPIC_VERSION_MAJOR 1
#define CPIC_VERSION_MINOR 0

#define CM_OK                        0
#define CM_ALLOCATE_FAILURE_NO_RETRY 1
#define CM_DEALLOCATED_ABEND         17
#define CM_DEALLOCATED_NORMAL        18
#define CM_PRODUCT_SPECIFIC_ERROR    20
#define CM_PROGRAM_PARAMETER_CHECK   24
#define CM_PROGRAM_STATE_CHECK       25
#define CM_RESOURCE_FAILURE_NO_RETRY 26
#define CM_SAP_TIMEOUT_RETRY         10001

#define CM_NO_DATA_RECEIVED          0
#define CM_COMPLETE_DATA_RECEIVED    2
#define CM_INCOMPLETE_DATA_RECEIVED  3
#define CM_NO_STATUS_RECEIVED        0
#define CM_SEND_RECEIVED             1

#define COXREAD_WAIT    0
#define COXREAD_NOBLOCK 1

#define OP_REGISTER  1
#define OP_OK        2
#define OP_ERROR     3
#define OP_ALLOCATE  4
#define OP_CONNECT   5
#define OP_ATTACH    6
#define OP_COUNT     7
#define OP_GETAS     8
#define OP_DATA      16
#define OP_DATA_TURN 17
#define OP_DEALLOC   18
#define OP_ABORT     19

#define CONV_ID_LN 8
#define MAX_CONV   4096
#define MAX_REG    1024

typedef struct conv {
	unsigned id;
	int fd;                 /* connection to the gateway, -1 before CMALLC */
	char prot;
	char host[256];
	int port;
	char tp[128];
	char lu[256];
	char dest[128];
	int trace;
	int send_right;
	unsigned char *pend;    /* block held back by CMSEND */
	int pend_len;
	int has_pend;
	unsigned char *in;      /* frame being received */
	int in_op;
	int in_len;
	int in_off;
	int has_in;
} conv_t;

typedef struct reg {
	int fd;
	char progid[128];
	char host[256];
	int port;
} reg_t;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static conv_t *g_conv[MAX_CONV];
static unsigned g_next_id = 1;
static reg_t *g_reg[MAX_REG];

static pthread_mutex_t g_trc_lock = PTHREAD_MUTEX_INITIALIZER;
static int g_trace_level = 0;
static char g_trace_name[512];
static FILE *g_trace_file = NULL;

static __thread char t_err[1024];

/*---------------------------------------------------------------------------*/
/* errors and trace                                                          */
/*---------------------------------------------------------------------------*/

static void set_err(const char *fmt, ...)
{
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(t_err, sizeof t_err, fmt, ap);
	va_end(ap);
}

static void trc(const conv_t *c, const char *fmt, ...)
{
	va_list ap;
	struct timeval tv;
	struct tm tm;
	char stamp[32];

	if (g_trace_level <= 0 && (c == NULL || c->trace <= 0))
		return;
	pthread_mutex_lock(&g_trc_lock);
	if (g_trace_file == NULL) {
		if (g_trace_name[0] == 0)
			snprintf(g_trace_name, sizeof g_trace_name, "cpic%d.trc", (int) getpid());
		g_trace_file = fopen(g_trace_name, "a");
	}
	if (g_trace_file != NULL) {
		gettimeofday(&tv, NULL);
		localtime_r(&tv.tv_sec, &tm);
		strftime(stamp, sizeof stamp, "%H:%M:%S", &tm);
		fprintf(g_trace_file, "%s.%03d [%lx] ", stamp, (int) (tv.tv_usec / 1000),
			(unsigned long) pthread_self());
		if (c != NULL)
			fprintf(g_trace_file, "conv %08u: ", c->id);
		va_start(ap, fmt);
		vfprintf(g_trace_file, fmt, ap);
		va_end(ap);
		fputc('\n', g_trace_file);
		fflush(g_trace_file);
	}
	pthread_mutex_unlock(&g_trc_lock);
}

/*---------------------------------------------------------------------------*/
/* sockets and frames                                                        */
/*---------------------------------------------------------------------------*/

/* Port of a service name, or -1 with the error text set. */
static int resolve_service(const char *serv)
{
	size_t n = strlen(serv), i;
	struct servent *se;

	if (n == 0) {
		set_err("no service given");
		return -1;
	}
	for (i = 0; i < n && isdigit((unsigned char) serv[i]); i++)
		;
	if (i == n)
		return atoi(serv);
	if (strncmp(serv, "sapgw", 5) == 0 && isdigit((unsigned char) serv[5])
			&& isdigit((unsigned char) serv[6])
			&& (n == 7 || (n == 8 && serv[7] == 's')))
		return (n == 7 ? 3300 : 4800) + (serv[5] - '0') * 10 + (serv[6] - '0');
	se = getservbyname(serv, "tcp");
	if (se != NULL)
		return ntohs((unsigned short) se->s_port);
	set_err("service '%s' unknown", serv);
	return -1;
}

/* Checks host and service; fills port. Returns 0 or -1 with the error text set. */
static int check_host(const char *host, const char *serv, int *port)
{
	if (strstr(host, "/H/") != NULL) {
		set_err("router strings (/H/) are not supported: %s", host);
		return -1;
	}
	if (host[0] == 0) {
		set_err("no gateway host given");
		return -1;
	}
	*port = resolve_service(serv);
	return *port < 0 ? -1 : 0;
}

static int connect_to(const char *host, int port)
{
	struct addrinfo hints, *res, *ai;
	char portstr[16];
	int fd = -1, rc, one = 1;

	memset(&hints, 0, sizeof hints);
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	snprintf(portstr, sizeof portstr, "%d", port);
	rc = getaddrinfo(host, portstr, &hints, &res);
	if (rc != 0) {
		set_err("host '%s' unknown: %s", host, gai_strerror(rc));
		return -1;
	}
	for (ai = res; ai != NULL; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype | SOCK_CLOEXEC, ai->ai_protocol);
		if (fd < 0)
			continue;
		if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0)
			break;
		rc = errno;
		close(fd);
		fd = -1;
		errno = rc;
	}
	freeaddrinfo(res);
	if (fd < 0) {
		set_err("connect to %s:%d failed: %s", host, port, strerror(errno));
		return -1;
	}
	setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
	return fd;
}

static int send_frame(int fd, int op, const void *data, int len)
{
	unsigned char *buf = malloc((size_t) len + 5);
	int off = 0, total = len + 5;
	ssize_t n;

	if (buf == NULL) {
		set_err("out of memory");
		return -1;
	}
	buf[0] = (unsigned char) op;
	buf[1] = (unsigned char) (len >> 24);
	buf[2] = (unsigned char) (len >> 16);
	buf[3] = (unsigned char) (len >> 8);
	buf[4] = (unsigned char) len;
	if (len > 0)
		memcpy(buf + 5, data, (size_t) len);
	while (off < total) {
		n = send(fd, buf + off, (size_t) (total - off), MSG_NOSIGNAL);
		if (n < 0 && errno == EINTR)
			continue;
		if (n <= 0) {
			set_err("send to gateway failed: %s", strerror(errno));
			free(buf);
			return -1;
		}
		off += (int) n;
	}
	free(buf);
	return 0;
}

static int recv_all(int fd, unsigned char *buf, int len)
{
	int off = 0;
	ssize_t n;

	while (off < len) {
		n = recv(fd, buf + off, (size_t) (len - off), 0);
		if (n < 0 && errno == EINTR)
			continue;
		if (n < 0) {
			set_err("receive from gateway failed: %s", strerror(errno));
			return -1;
		}
		if (n == 0) {
			set_err("connection to the gateway closed");
			return -1;
		}
		off += (int) n;
	}
	return 0;
}

/* Reads one frame; *data is malloc'ed with a trailing NUL. */
static int recv_frame(int fd, int *op, unsigned char **data, int *len)
{
	unsigned char h[5];

	*data = NULL;
	if (recv_all(fd, h, 5) != 0)
		return -1;
	*op = h[0];
	*len = (int) (((unsigned) h[1] << 24) | ((unsigned) h[2] << 16) | ((unsigned) h[3] << 8) | h[4]);
	if (*len < 0) {
		set_err("bad frame from gateway");
		return -1;
	}
	*data = malloc((size_t) *len + 1);
	if (*data == NULL) {
		set_err("out of memory");
		return -1;
	}
	if (recv_all(fd, *data, *len) != 0) {
		free(*data);
		*data = NULL;
		return -1;
	}
	(*data)[*len] = 0;
	return 0;
}

/* 1 readable, 0 timeout, -1 error; ms < 0 waits without limit. */
static int wait_readable(int fd, int ms)
{
	struct pollfd p;
	struct timespec start, now;
	int left = ms, rc;

	clock_gettime(CLOCK_MONOTONIC, &start);
	for (;;) {
		p.fd = fd;
		p.events = POLLIN;
		p.revents = 0;
		rc = poll(&p, 1, left);
		if (rc >= 0)
			return rc > 0 ? 1 : 0;
		if (errno != EINTR) {
			set_err("poll failed: %s", strerror(errno));
			return -1;
		}
		if (ms >= 0) {
			clock_gettime(CLOCK_MONOTONIC, &now);
			left = ms - (int) ((now.tv_sec - start.tv_sec) * 1000
				+ (now.tv_nsec - start.tv_nsec) / 1000000);
			if (left < 0)
				left = 0;
		}
	}
}

/* Sends a request on a fresh connection's first frame and reads the answer (OK or ERROR). */
static int request(int fd, int op, const void *data, int len, unsigned char **answer, int *alen)
{
	int aop;

	if (send_frame(fd, op, data, len) != 0)
		return -1;
	if (recv_frame(fd, &aop, answer, alen) != 0)
		return -1;
	if (aop == OP_ERROR) {
		set_err("%s", (char *) *answer);
		free(*answer);
		*answer = NULL;
		return -1;
	}
	if (aop != OP_OK) {
		set_err("unexpected answer %d from gateway", aop);
		free(*answer);
		*answer = NULL;
		return -1;
	}
	return 0;
}

/*---------------------------------------------------------------------------*/
/* tables                                                                    */
/*---------------------------------------------------------------------------*/

static void id_to_bytes(unsigned id, jbyte *b)
{
	char s[CONV_ID_LN + 1];
	snprintf(s, sizeof s, "%08u", id);
	memcpy(b, s, CONV_ID_LN);
}

static conv_t *conv_new(void)
{
	conv_t *c = calloc(1, sizeof *c);
	int i;

	if (c == NULL) {
		set_err("out of memory");
		return NULL;
	}
	c->fd = -1;
	pthread_mutex_lock(&g_lock);
	for (i = 0; i < MAX_CONV; i++) {
		unsigned id = g_next_id++;
		if (g_next_id > 99999999u)
			g_next_id = 1;
		if (g_conv[id % MAX_CONV] == NULL) {
			c->id = id;
			g_conv[id % MAX_CONV] = c;
			break;
		}
	}
	pthread_mutex_unlock(&g_lock);
	if (c->id == 0) {
		free(c);
		set_err("too many conversations");
		return NULL;
	}
	return c;
}

static conv_t *conv_get(JNIEnv *env, jbyteArray convId)
{
	jbyte b[CONV_ID_LN];
	unsigned id = 0;
	conv_t *c = NULL;
	int i;

	if (convId == NULL || (*env)->GetArrayLength(env, convId) < CONV_ID_LN) {
		set_err("no conversation id given");
		return NULL;
	}
	(*env)->GetByteArrayRegion(env, convId, 0, CONV_ID_LN, b);
	for (i = 0; i < CONV_ID_LN; i++) {
		if (b[i] < '0' || b[i] > '9') {
			set_err("conversation id unknown");
			return NULL;
		}
		id = id * 10 + (unsigned) (b[i] - '0');
	}
	pthread_mutex_lock(&g_lock);
	if (g_conv[id % MAX_CONV] != NULL && g_conv[id % MAX_CONV]->id == id)
		c = g_conv[id % MAX_CONV];
	pthread_mutex_unlock(&g_lock);
	if (c == NULL)
		set_err("conversation %08u unknown (not initialized or already ended)", id);
	return c;
}

/* Ends the conversation locally: closes the connection and frees the slot. */
static void conv_free(conv_t *c)
{
	pthread_mutex_lock(&g_lock);
	if (g_conv[c->id % MAX_CONV] == c)
		g_conv[c->id % MAX_CONV] = NULL;
	pthread_mutex_unlock(&g_lock);
	if (c->fd >= 0)
		close(c->fd);
	free(c->pend);
	free(c->in);
	free(c);
}

static reg_t *reg_get(int handle)
{
	reg_t *r = NULL;

	pthread_mutex_lock(&g_lock);
	if (handle >= 1 && handle <= MAX_REG)
		r = g_reg[handle - 1];
	pthread_mutex_unlock(&g_lock);
	if (r == NULL)
		set_err("registration handle %d unknown", handle);
	return r;
}

static void reg_free(int handle)
{
	reg_t *r = NULL;

	pthread_mutex_lock(&g_lock);
	if (handle >= 1 && handle <= MAX_REG) {
		r = g_reg[handle - 1];
		g_reg[handle - 1] = NULL;
	}
	pthread_mutex_unlock(&g_lock);
	if (r != NULL) {
		close(r->fd);
		free(r);
	}
}

/*---------------------------------------------------------------------------*/
/* JNI helpers                                                               */
/*---------------------------------------------------------------------------*/

static void jstr(JNIEnv *env, jstring s, char *buf, size_t size)
{
	const char *u;

	buf[0] = 0;
	if (s == NULL)
		return;
	u = (*env)->GetStringUTFChars(env, s, NULL);
	if (u == NULL)
		return;
	snprintf(buf, size, "%s", u);
	(*env)->ReleaseStringUTFChars(env, s, u);
}

static void set_ints(JNIEnv *env, jintArray a, int n, const jint *v)
{
	if (a != NULL && (*env)->GetArrayLength(env, a) >= n)
		(*env)->SetIntArrayRegion(env, a, 0, n, v);
}

/* Sends the held-back block (or an empty one) with the given op. */
static int flush_pending(conv_t *c, int op)
{
	int rc = send_frame(c->fd, op, c->pend, c->has_pend ? c->pend_len : 0);
	c->has_pend = 0;
	c->pend_len = 0;
	return rc;
}

/* Receive shared by cpic_coxread and rflushCMRCV. wait: 0 block, 1 no block, n ms. */
static jint receive(JNIEnv *env, jbyteArray convId, jint wait, jbyteArray buffer, jint cap,
		jintArray cm)
{
	conv_t *c;
	int n, op, rest, rc;
	jint out[3];

	t_err[0] = 0;
	c = conv_get(env, convId);
	if (c == NULL)
		return CM_PROGRAM_PARAMETER_CHECK;
	if (c->fd < 0) {
		set_err("receive on a conversation that is not allocated");
		return CM_PROGRAM_STATE_CHECK;
	}
	if (c->send_right) {
		/* receiving ends the own turn: the held-back block goes out as its last block */
		if (flush_pending(c, OP_DATA_TURN) != 0) {
			conv_free(c);
			return CM_RESOURCE_FAILURE_NO_RETRY;
		}
		c->send_right = 0;
		trc(c, "turn handed over");
	}
	if (!c->has_in) {
		rc = wait_readable(c->fd, wait == COXREAD_WAIT ? -1 : wait == COXREAD_NOBLOCK ? 0 : wait);
		if (rc == 0)
			return -1;
		if (rc < 0 || recv_frame(c->fd, &c->in_op, &c->in, &c->in_len) != 0) {
			trc(c, "receive failed: %s", t_err);
			conv_free(c);
			return CM_RESOURCE_FAILURE_NO_RETRY;
		}
		c->in_off = 0;
		c->has_in = 1;
	}
	op = c->in_op;
	if (op == OP_ABORT) {
		set_err("conversation ended by the partner: %s", (char *) c->in);
		trc(c, "receive: %s", t_err);
		conv_free(c);
		return CM_DEALLOCATED_ABEND;
	}
	if (op != OP_DATA && op != OP_DATA_TURN && op != OP_DEALLOC) {
		set_err("unexpected frame %d from gateway", op);
		conv_free(c);
		return CM_PRODUCT_SPECIFIC_ERROR;
	}
	if (buffer == NULL)
		cap = 0;
	else if (cap > (*env)->GetArrayLength(env, buffer))
		cap = (*env)->GetArrayLength(env, buffer);
	if (cap < 0)
		cap = 0;
	n = c->in_len - c->in_off;
	if (n > cap)
		n = cap;
	if (n > 0)
		(*env)->SetByteArrayRegion(env, buffer, 0, n, (const jbyte *) c->in + c->in_off);
	c->in_off += n;
	rest = c->in_len - c->in_off;
	out[2] = n;
	if (rest > 0) {
		out[0] = CM_INCOMPLETE_DATA_RECEIVED;
		out[1] = CM_NO_STATUS_RECEIVED;
		set_ints(env, cm, 3, out);
		trc(c, "receive %d bytes, %d left in block", n, rest);
		return CM_OK;
	}
	out[0] = c->in_len > 0 ? CM_COMPLETE_DATA_RECEIVED : CM_NO_DATA_RECEIVED;
	out[1] = op == OP_DATA_TURN ? CM_SEND_RECEIVED : CM_NO_STATUS_RECEIVED;
	set_ints(env, cm, 3, out);
	free(c->in);
	c->in = NULL;
	c->has_in = 0;
	if (op == OP_DEALLOC) {
		trc(c, "receive %d bytes, deallocated by the partner", n);
		conv_free(c);
		return CM_DEALLOCATED_NORMAL;
	}
	if (op == OP_DATA_TURN)
		c->send_right = 1;
	trc(c, "receive %d bytes%s", n, op == OP_DATA_TURN ? ", send right received" : "");
	return CM_OK;
}

/* Ends a conversation from this side: normally (last block + DEALLOCATE) or with ABORT. */
static void end_conv(conv_t *c, int abort, const char *text)
{
	if (c->fd >= 0) {
		if (abort) {
			/* what was sent before the abort (e.g. the error message) still reaches the partner */
			if (c->has_pend)
				flush_pending(c, OP_DATA);
			send_frame(c->fd, OP_ABORT, text, (int) strlen(text));
		}
		else
			flush_pending(c, OP_DEALLOC);
	}
	trc(c, abort ? "aborted: %s" : "deallocated", text);
	conv_free(c);
}

static void end_registration(jint handle)
{
	reg_t *r = reg_get(handle);
	if (r != NULL) {
		trc(NULL, "unregister %s (handle %d)", r->progid, handle);
		reg_free(handle);
	}
}

/*---------------------------------------------------------------------------*/
/* natives of com.sap.mw.rfc.driver.CpicDriver                               */
/*---------------------------------------------------------------------------*/

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_INIT(JNIEnv *env, jclass cls)
{
	(void) env;
	(void) cls;
	t_err[0] = 0;
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_getTraceFileName(JNIEnv *env,
		jclass cls)
{
	char name[64];
	(void) cls;
	snprintf(name, sizeof name, "rfc%d.trc", (int) getpid());
	return (*env)->NewStringUTF(env, name);
}

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeSAP_1CMINIT3(JNIEnv *env,
		jclass cls, jbyteArray convId, jstring sym_dest_name, jstring lu, jstring tp,
		jstring gw_host, jstring gw_serv, jstring prot, jint cpic_trace, jint snc_mode,
		jint snc_qop, jstring snc_myname, jstring snc_partnername, jstring snc_lib,
		jint return_code)
{
	char serv[128], p[8];
	conv_t *c;
	jbyte b[CONV_ID_LN];
	int port;
	(void) cls;
	(void) snc_qop;
	(void) snc_myname;
	(void) snc_partnername;
	(void) snc_lib;
	(void) return_code;

	t_err[0] = 0;
	if (snc_mode != 0) {
		set_err("SNC is not active in this CPI-C layer");
		return CM_PRODUCT_SPECIFIC_ERROR;
	}
	if (convId == NULL || (*env)->GetArrayLength(env, convId) < CONV_ID_LN) {
		set_err("no conversation id buffer given");
		return CM_PROGRAM_PARAMETER_CHECK;
	}
	jstr(env, prot, p, sizeof p);
	if (strlen(p) != 1 || strchr("IER", p[0]) == NULL) {
		set_err("protocol '%s' unknown", p);
		return CM_PROGRAM_PARAMETER_CHECK;
	}
	c = conv_new();
	if (c == NULL)
		return CM_PRODUCT_SPECIFIC_ERROR;
	c->prot = p[0];
	c->trace = cpic_trace;
	jstr(env, gw_host, c->host, sizeof c->host);
	jstr(env, gw_serv, serv, sizeof serv);
	jstr(env, tp, c->tp, sizeof c->tp);
	jstr(env, lu, c->lu, sizeof c->lu);
	jstr(env, sym_dest_name, c->dest, sizeof c->dest);
	if (check_host(c->host, serv, &port) != 0) {
		conv_free(c);
		return CM_PRODUCT_SPECIFIC_ERROR;
	}
	if (c->tp[0] == 0) {
		set_err("no TP name given");
		conv_free(c);
		return CM_PROGRAM_PARAMETER_CHECK;
	}
	c->port = port;
	id_to_bytes(c->id, b);
	(*env)->SetByteArrayRegion(env, convId, 0, CONV_ID_LN, b);
	trc(c, "initialized: gateway %s:%d, tp %s, prot %c", c->host, c->port, c->tp, c->prot);
	return CM_OK;
}

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeCMSPLN(JNIEnv *env,
		jclass cls, jbyteArray convId, jstring lu)
{
	conv_t *c;
	(void) cls;

	t_err[0] = 0;
	c = conv_get(env, convId);
	if (c == NULL)
		return CM_PROGRAM_PARAMETER_CHECK;
	jstr(env, lu, c->lu, sizeof c->lu);
	return CM_OK;
}

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeCMALLC(JNIEnv *env,
		jclass cls, jbyteArray convId)
{
	conv_t *c;
	char req[1024];
	int len;
	unsigned char *answer = NULL;
	int alen;
	(void) cls;

	t_err[0] = 0;
	c = conv_get(env, convId);
	if (c == NULL)
		return CM_PROGRAM_PARAMETER_CHECK;
	if (c->fd >= 0) {
		set_err("conversation already allocated");
		return CM_PROGRAM_STATE_CHECK;
	}
	len = snprintf(req, sizeof req, "%c%c%s%c%s%c%s", c->prot, 0, c->tp, 0, c->lu, 0, c->dest) + 1;
	c->fd = connect_to(c->host, c->port);
	if (c->fd < 0 || request(c->fd, OP_ALLOCATE, req, len, &answer, &alen) != 0) {
		trc(c, "allocate failed: %s", t_err);
		conv_free(c);
		return CM_ALLOCATE_FAILURE_NO_RETRY;
	}
	free(answer);
	c->send_right = 1;
	trc(c, "allocated");
	return CM_OK;
}

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeCMSEND(JNIEnv *env,
		jclass cls, jbyteArray convId, jbyteArray buffer, jint buffersize)
{
	conv_t *c;
	unsigned char *p;
	(void) cls;

	t_err[0] = 0;
	c = conv_get(env, convId);
	if (c == NULL)
		return CM_PROGRAM_PARAMETER_CHECK;
	if (c->fd < 0 || !c->send_right) {
		set_err("CMSEND without the send right (conversation in receive state)");
		return CM_PROGRAM_STATE_CHECK;
	}
	if (buffer == NULL || buffersize < 0)
		buffersize = 0;
	else if (buffersize > (*env)->GetArrayLength(env, buffer))
		buffersize = (*env)->GetArrayLength(env, buffer);
	/* the block held back so far was not the last of the turn */
	if (c->has_pend && flush_pending(c, OP_DATA) != 0) {
		conv_free(c);
		return CM_RESOURCE_FAILURE_NO_RETRY;
	}
	p = realloc(c->pend, buffersize > 0 ? (size_t) buffersize : 1);
	if (p == NULL) {
		set_err("out of memory");
		return CM_PRODUCT_SPECIFIC_ERROR;
	}
	c->pend = p;
	if (buffersize > 0)
		(*env)->GetByteArrayRegion(env, buffer, 0, buffersize, (jbyte *) p);
	c->pend_len = buffersize;
	c->has_pend = 1;
	trc(c, "send %d bytes", buffersize);
	return CM_OK;
}

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeCpic_1coxread(JNIEnv *env,
		jclass cls, jbyteArray convId, jint wait, jbyteArray buffer, jintArray cm_data)
{
	(void) cls;
	return receive(env, convId, wait, buffer,
		buffer == NULL ? 0 : (*env)->GetArrayLength(env, buffer), cm_data);
}

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeRflushCMRCV(JNIEnv *env,
		jclass cls, jbyteArray convId, jbyteArray buffer, jint req_leng, jintArray rc_arr)
{
	(void) cls;
	return receive(env, convId, COXREAD_WAIT, buffer, req_leng, rc_arr);
}

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeCMDEAL(JNIEnv *env,
		jclass cls, jbyteArray convId)
{
	conv_t *c;
	(void) cls;

	t_err[0] = 0;
	c = conv_get(env, convId);
	if (c == NULL)
		return CM_PROGRAM_PARAMETER_CHECK;
	end_conv(c, 0, "");
	return CM_OK;
}

JNIEXPORT void JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeCoxclose(JNIEnv *env,
		jclass cls, jbyteArray convId, jint register_handle, jboolean isDeallocated,
		jboolean isRegistered)
{
	conv_t *c;
	(void) cls;

	t_err[0] = 0;
	if (!isDeallocated && (c = conv_get(env, convId)) != NULL)
		end_conv(c, 0, "");
	if (isRegistered)
		end_registration(register_handle);
}

JNIEXPORT void JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeCoxabort(JNIEnv *env,
		jclass cls, jbyteArray convId, jint register_handle, jboolean isDeallocated,
		jboolean isRegistered)
{
	conv_t *c;
	(void) cls;

	t_err[0] = 0;
	if (!isDeallocated && (c = conv_get(env, convId)) != NULL)
		end_conv(c, 1, "conversation aborted by the partner program");
	if (isRegistered)
		end_registration(register_handle);
}

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeSAP_1CMCANCEL(JNIEnv *env,
		jclass cls, jbyteArray convId, jint cancelMode)
{
	conv_t *c;
	(void) cls;
	(void) cancelMode;

	t_err[0] = 0;
	c = conv_get(env, convId);
	if (c == NULL)
		return CM_PROGRAM_PARAMETER_CHECK;
	end_conv(c, 1, "conversation canceled by the partner program");
	return CM_OK;
}

JNIEXPORT jstring JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_SAP_1CMPERR(JNIEnv *env,
		jclass cls)
{
	(void) cls;
	if (t_err[0] == 0)
		return NULL;
	return (*env)->NewStringUTF(env, t_err);
}

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeSAP_1CMREGTP2(JNIEnv *env,
		jclass cls, jstring tpname, jstring gwhost, jstring gwserv, jintArray reg_handle,
		jstring myname, jstring lib, jbyte qop, jboolean snc_mode_on)
{
	reg_t *r;
	char serv[128];
	unsigned char *answer = NULL;
	int alen, i, handle = 0;
	(void) cls;
	(void) myname;
	(void) lib;
	(void) qop;

	t_err[0] = 0;
	if (snc_mode_on) {
		set_err("SNC is not active in this CPI-C layer");
		return CM_PRODUCT_SPECIFIC_ERROR;
	}
	r = calloc(1, sizeof *r);
	if (r == NULL) {
		set_err("out of memory");
		return CM_PRODUCT_SPECIFIC_ERROR;
	}
	jstr(env, tpname, r->progid, sizeof r->progid);
	jstr(env, gwhost, r->host, sizeof r->host);
	jstr(env, gwserv, serv, sizeof serv);
	if (r->progid[0] == 0) {
		set_err("no program ID given");
		free(r);
		return CM_PROGRAM_PARAMETER_CHECK;
	}
	if (check_host(r->host, serv, &r->port) != 0
			|| (r->fd = connect_to(r->host, r->port)) < 0) {
		free(r);
		return CM_PRODUCT_SPECIFIC_ERROR;
	}
	if (request(r->fd, OP_REGISTER, r->progid, (int) strlen(r->progid), &answer, &alen) != 0) {
		close(r->fd);
		free(r);
		return CM_PRODUCT_SPECIFIC_ERROR;
	}
	free(answer);
	pthread_mutex_lock(&g_lock);
	for (i = 0; i < MAX_REG; i++) {
		if (g_reg[i] == NULL) {
			g_reg[i] = r;
			handle = i + 1;
			break;
		}
	}
	pthread_mutex_unlock(&g_lock);
	if (handle == 0) {
		set_err("too many registrations");
		close(r->fd);
		free(r);
		return CM_PRODUCT_SPECIFIC_ERROR;
	}
	set_ints(env, reg_handle, 1, &handle);
	trc(NULL, "registered %s at %s:%d (handle %d)", r->progid, r->host, r->port, handle);
	return CM_OK;
}

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeSAP_1CMACCPTP(JNIEnv *env,
		jclass cls, jbyteArray convId, jint register_handle, jint wtime_cpic)
{
	reg_t *r;
	conv_t *c;
	int rc, op, len;
	unsigned char *data = NULL;
	jbyte b[CONV_ID_LN];
	(void) cls;

	t_err[0] = 0;
	r = reg_get(register_handle);
	if (r == NULL)
		return CM_PROGRAM_PARAMETER_CHECK;
	if (convId == NULL || (*env)->GetArrayLength(env, convId) < CONV_ID_LN) {
		set_err("no conversation id buffer given");
		return CM_PROGRAM_PARAMETER_CHECK;
	}
	rc = wait_readable(r->fd, wtime_cpic <= 0 ? -1 : wtime_cpic);
	if (rc == 0) {
		set_err("no conversation for %s within %d ms", r->progid, wtime_cpic);
		return CM_SAP_TIMEOUT_RETRY;
	}
	if (rc < 0 || recv_frame(r->fd, &op, &data, &len) != 0) {
		trc(NULL, "registration %s lost: %s", r->progid, t_err);
		reg_free(register_handle);
		return CM_PRODUCT_SPECIFIC_ERROR;
	}
	if (op != OP_CONNECT || len != 4) {
		set_err("unexpected frame %d on the registration of %s", op, r->progid);
		free(data);
		return CM_PRODUCT_SPECIFIC_ERROR;
	}
	c = conv_new();
	if (c == NULL) {
		free(data);
		return CM_PRODUCT_SPECIFIC_ERROR;
	}
	c->prot = 'R';
	snprintf(c->host, sizeof c->host, "%s", r->host);
	c->port = r->port;
	snprintf(c->tp, sizeof c->tp, "%s", r->progid);
	c->fd = connect_to(c->host, c->port);
	if (c->fd < 0 || send_frame(c->fd, OP_ATTACH, data, 4) != 0) {
		free(data);
		conv_free(c);
		return CM_PRODUCT_SPECIFIC_ERROR;
	}
	free(data);
	id_to_bytes(c->id, b);
	(*env)->SetByteArrayRegion(env, convId, 0, CONV_ID_LN, b);
	trc(c, "accepted for %s", r->progid);
	return CM_OK;
}

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeSAP_1CMNOREGTP(JNIEnv *env,
		jclass cls, jstring tpname, jstring gwhost, jstring gwserv, jintArray numberRegTPs)
{
	char progid[128], host[256], serv[128];
	unsigned char *answer = NULL;
	int alen, port, fd;
	jint n[1];
	(void) cls;

	t_err[0] = 0;
	if (numberRegTPs == NULL || (*env)->GetArrayLength(env, numberRegTPs) < 1)
		return 1;
	jstr(env, tpname, progid, sizeof progid);
	jstr(env, gwhost, host, sizeof host);
	jstr(env, gwserv, serv, sizeof serv);
	if (check_host(host, serv, &port) != 0 || (fd = connect_to(host, port)) < 0)
		return CM_PRODUCT_SPECIFIC_ERROR;
	if (request(fd, OP_COUNT, progid, (int) strlen(progid), &answer, &alen) != 0 || alen != 4) {
		free(answer);
		close(fd);
		return CM_PRODUCT_SPECIFIC_ERROR;
	}
	close(fd);
	n[0] = (jint) (((unsigned) answer[0] << 24) | ((unsigned) answer[1] << 16)
		| ((unsigned) answer[2] << 8) | answer[3]);
	free(answer);
	set_ints(env, numberRegTPs, 1, n);
	return CM_OK;
}

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeGet_1MS(JNIEnv *env,
		jclass cls, jstring group, jstring mshost, jstring msserv, jbyteArray ipadr,
		jintArray port)
{
	char grp[128], host[256], serv[128];
	unsigned char *answer = NULL;
	int alen, msport, fd, n;
	jint p[1];
	(void) cls;

	t_err[0] = 0;
	jstr(env, group, grp, sizeof grp);
	jstr(env, mshost, host, sizeof host);
	jstr(env, msserv, serv, sizeof serv);
	if (strstr(host, "/H/") != NULL) {
		set_err("router strings (/H/) are not supported: %s", host);
		return CM_PRODUCT_SPECIFIC_ERROR;
	}
	if (host[0] == 0) {
		set_err("no message server host given");
		return CM_PRODUCT_SPECIFIC_ERROR;
	}
	if ((msport = resolve_service(serv)) < 0 || (fd = connect_to(host, msport)) < 0)
		return CM_PRODUCT_SPECIFIC_ERROR;
	if (request(fd, OP_GETAS, grp, (int) strlen(grp), &answer, &alen) != 0 || alen < 5) {
		if (answer != NULL)
			set_err("bad answer from message server");
		free(answer);
		close(fd);
		return CM_PRODUCT_SPECIFIC_ERROR;
	}
	close(fd);
	p[0] = (jint) (((unsigned) answer[0] << 24) | ((unsigned) answer[1] << 16)
		| ((unsigned) answer[2] << 8) | answer[3]);
	n = alen - 4;
	if (ipadr != NULL) {
		jbyte zero = 0;
		int cap = (*env)->GetArrayLength(env, ipadr) - 1;
		if (n > cap)
			n = cap;
		if (n > 0)
			(*env)->SetByteArrayRegion(env, ipadr, 0, n, (const jbyte *) answer + 4);
		if (n >= 0)
			(*env)->SetByteArrayRegion(env, ipadr, n, 1, &zero);
	}
	free(answer);
	set_ints(env, port, 1, p);
	return CM_OK;
}

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeGet_1MS_1SNC(JNIEnv *env,
		jclass cls, jstring group, jstring mshost, jstring msserv, jstring sncname_msg,
		jbyteArray sncname_app, jbyteArray ipadr, jintArray port)
{
	(void) env; (void) cls; (void) group; (void) mshost; (void) msserv;
	(void) sncname_msg; (void) sncname_app; (void) ipadr; (void) port;
	set_err("SNC is not active in this CPI-C layer");
	return CM_PRODUCT_SPECIFIC_ERROR;
}

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeSncMode(JNIEnv *env,
		jclass cls, jbyteArray convId)
{
	(void) env; (void) cls; (void) convId;
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeSncPartnerName(JNIEnv *env,
		jclass cls, jbyteArray convId)
{
	(void) env; (void) cls; (void) convId;
	set_err("SNC is not active in this CPI-C layer");
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeSncPartnerAclKey(JNIEnv *env,
		jclass cls, jbyteArray convId, jbyteArray aclKey)
{
	(void) env; (void) cls; (void) convId; (void) aclKey;
	set_err("SNC is not active in this CPI-C layer");
	return 0;
}

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeCpicGetVersion(JNIEnv *env,
		jclass cls, jintArray versions)
{
	jint v[2] = { CPIC_VERSION_MAJOR, CPIC_VERSION_MINOR };
	(void) cls;
	set_ints(env, versions, 2, v);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeSetCpicTrace(JNIEnv *env,
		jclass cls, jint level, jstring fileName)
{
	char name[512];
	int rc = 0;
	(void) cls;

	jstr(env, fileName, name, sizeof name);
	pthread_mutex_lock(&g_trc_lock);
	if (g_trace_file != NULL && (level <= 0 || strcmp(name, g_trace_name) != 0)) {
		fclose(g_trace_file);
		g_trace_file = NULL;
	}
	if (name[0] != 0)
		snprintf(g_trace_name, sizeof g_trace_name, "%s", name);
	g_trace_level = level;
	if (level > 0 && g_trace_file == NULL) {
		if (g_trace_name[0] == 0)
			snprintf(g_trace_name, sizeof g_trace_name, "cpic%d.trc", (int) getpid());
		g_trace_file = fopen(g_trace_name, "a");
		if (g_trace_file == NULL) {
			set_err("cannot open trace file %s: %s", g_trace_name, strerror(errno));
			rc = 1;
		}
	}
	pthread_mutex_unlock(&g_trc_lock);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_sap_mw_rfc_driver_CpicDriver_nativeGetCpicTrace(JNIEnv *env,
		jclass cls)
{
	(void) env;
	(void) cls;
	return g_trace_level;
}
