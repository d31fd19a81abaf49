/*
 * Stand-in for the native library libTerminalService.so and for the dispatch server behind it.
 *
 * The real library and server can't be had. This small C library exports every function of
 * com.valdaza.sdk.TerminalService.INetClientLib (JNA, LP64) and plays the server and the other
 * terminals itself, with no network: it keeps the server's directory (users with passwords,
 * terminals, talk groups, IM groups, stored messages) from a plain data file and computes every
 * answer from that data and from the calls made. No media is sent or received; media devices,
 * PTZ and recordings are book-kept only (a recording writes a small stand-in file).
 * Functions the Java side never reaches return an error (-1, or 0 for handles).
 *
 * Build: bash stubs/native/build.sh  (gcc, x86_64 or aarch64) -> target/native/libTerminalService.so
 *
 * Events reach Java from one library thread, in order, never from inside the call that caused them;
 * only Login waits (up to 5 s) until that thread has delivered the login batch, as the SDK expects.
 * Error codes: Login -31 unknown user, -37 wrong password, -35 no server at that address (the codes the app names:
 * "所需资源未找到", "鉴权失败", "未知主机"); elsewhere
 * 1 not logged in, 2 bad handle, 3 terminal offline, 4 busy, 5 bad parameter, 6 wrong state,
 * 20 file error, 21 not allowed, -1 not supported.
 *
 * Environment:
 *   TERMSTUB_DATA   the server's data file (default stubs/server-data.txt, relative to the working dir)
 *   TERMSTUB_FILES  the server's file store for file transfers and server recordings
 *                   (default target/stub-files)
 *   TERMSTUB_CMD    optional command source polled every 100 ms: a directory (each file in it is run
 *                   line by line, in name order, then deleted) or a file (lines appended are run)
 *   TERMSTUB_ANSWER_MS, TERMSTUB_RING_MS, TERMSTUB_SELF_RING_MS  override the timing options below
 *   TERMSTUB_LOG    1 = trace calls and events on stderr
 *
 * Data file (one entry a line, '#' starts a comment, fields separated by blanks, names last):
 *   server <host>                      addresses Login accepts (none listed = any)
 *   option answer_ms|ring_ms|self_ring_ms <ms>
 *                                      delay before a terminal answers or rejects; how long a call
 *                                      to a "noanswer" terminal rings; how long a call to this
 *                                      terminal rings before the caller gives up
 *   user <id> <password>               a login; its terminal is the terminal with the same id
 *   terminal <id> <type[/subtype]> <level> <online|offline> <lat|-> <lon|-> <alt|-> <answer|reject|noanswer>
 *            <av|a|v> <department|-> <name...>
 *                                      type 2 general, 3 camera...; subtype (default 0) is the type
 *                                      code's high 16 bits (1, 3, 6, 9); the rule says how the terminal
 *                                      answers calls and conference invites; av = has audio/video
 *   group <id> <type> <chairman|-> <member,member,...> <name...>
 *                                      a conference room held by the server; type 8 PoC talk group,
 *                                      16 marshal group (also 1 video, 2 audio, 4 broadcast)
 *   imgroup <id> <owner> <member,member,...> <name...>      an IM (DMC) group
 *   message <from> <to> <text...>      a stored message not yet received by <to>
 *
 * Commands (exported int Stub_Command(const char *cmd), or lines of TERMSTUB_CMD; return 0 = done;
 * from Java: interface Stub extends Library { int Stub_Command(String c); } and
 * Native.load("TerminalService", Stub.class)).
 * They act as the other terminals or the server towards the logged-in terminal ("self"):
 *   call <from> [audio|video|preview|listen|avpreview]   <from> calls self
 *   hangup <peer>            <peer> ends its call with self (cancel, reject or hang up)
 *   answer <peer> | reject <peer>   <peer> answers or rejects a ringing call from self now
 *   change <peer> <callinfo> <peer> asks to change the connected call (e.g. change_start_video_talk)
 *   presence <id> online|offline    move <id> <lat> <lon> [alt]
 *   msg <from> <text...>     gmsg <from> <imgroup> <text...>     file <from> <path in file store>
 *   custom <from> <code> <text...>  a custom terminal message
 *   confstart <by> <room>    confstop <room>    confjoin <id> <room>    confleave <id> <room>
 *   ptt <from> <room>        pttstop <from> <room>   a member takes or releases the floor
 *   handup <from> <room>     a member asks the chairman to speak (conference request)
 *   confdel <by> <room>      its creator or chairman deletes a conference
 *   link down|up             the server connection drops or comes back
 *   reset                    log out and put the server back to the data file (for tests; old handles
 *                            still resolve, the directory's objects get new handles)
 */
#define _GNU_SOURCE
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdarg.h>
#include <pthread.h>
#include <time.h>
#include <errno.h>
#include <dirent.h>
#include <sys/stat.h>
#include <unistd.h>

#define API __attribute__((visibility("default")))

/* ---------------------------------------------------------------- layouts shared with Java */
typedef struct {
    int32_t iPeerVideoId, iVideoRecvChannel, iSendVideoId, iPeerAudioId, iAudioRecvChannel, iSendAudioId;
    int64_t hVideoRenderDevice, hVideoSourceDevice, hAudioRenderDevice, hAudioSourceDevice;
} MediaConn;                                                     /* TERMINAL_MEDIA_CONNECT, 56 B */
typedef struct { int32_t version, infoType; MediaConn c; } ConnInfo; /* NETCALL_CONNECT_INFO, 64 B */
typedef struct {
    int64_t msg_id, send_time; char *from, *to_term; int64_t to_group;
    char *text, *ex_info; int32_t ex_type, state;
} DmcRec;                                                        /* DMCChatMsgRecord, 64 B */
typedef struct {
    int64_t group_id, create_time; char *owner, *name, *type, *desp, *exinfo;
    int64_t count; char **members, **members_info;
} DmcGroup;                                                      /* DMCGroupInfo, 80 B */
typedef struct { int32_t type, zero; int64_t req_id, hterm; void *p; int32_t mp[5]; } ConfReq;
typedef struct { char *text; int16_t code, fmt; } CustomMsg;
typedef struct { char *key, *value; } StrPair;

typedef void (*LibCb)(int32_t type, int64_t obj, int32_t code, void *param);
typedef int (*HandlerCb)(void *handle, int32_t ev, int32_t iParam, void *p);
typedef int (*MsgCb)(void *handle, DmcRec *rec);
typedef int (*GroupCb)(void *handle, DmcGroup *g);

/* ---------------------------------------------------------------- errors and handles */
enum { E_OK = 0, E_NOTLOGIN = 1, E_HANDLE = 2, E_OFFLINE = 3, E_BUSY = 4, E_PARAM = 5, E_STATE = 6,
       E_NOUSER = -31, E_PASSWORD = -37, E_SERVER = -35, E_IO = 20, E_PERM = 21 };
enum { K_TERM = 1, K_CALL = 2, K_ROOM = 3, K_DEV = 4, K_PTZ = 5 };
#define MKH(k, i) ((int64_t)(((int64_t)(k) << 24) | (int64_t)((i) + 1)))
#define H_MRS 0x06000001LL
#define H_FS  0x06000006LL
#define H_DMC 0x06000007LL
#define MAXCH 16
#define MAXMEM 64

/* ---------------------------------------------------------------- server state */
typedef struct Term {
    int64_t h; char *id, *name, *dept, *contact;
    int type, level, grant, state, has_pos, rule, has_audio, has_video, is_node, deleted;
    double lat, lon, alt;
    struct Room *room;                 /* node terminals: their room */
    MediaConn tmpl;                    /* info 8 when there is no call */
    int64_t call;                      /* info 9: the live call with self */
    int64_t attend_conf; int attend_type, send_audio, send_video;
} Term;
typedef struct Call {
    int64_t h; int type, dir, state, result, dead; int64_t peer; ConnInfo ci, pend;
    char *callinfo; int64_t start; struct Room *room;
} Call;
typedef struct { int64_t h; int type, group; } Member;
typedef struct { char *id; int state, ia, iv, oa, ov; } MState;
typedef struct { int64_t src; int mask; } Chan;
typedef struct { char *name; int32_t video_style, audio_style; } Group;
typedef struct { int code, group; int64_t v; } Setting;
typedef struct { int64_t id, hterm; int type; int32_t mp[5]; } Req;
typedef struct Room {
    int64_t h; char *id, *creator, *chairman, *name, *desp, *pass; Term *node;
    int type, state, deleted, media, max_chan, auto_answer, has_sch, sch_dur, sch_type;
    int64_t start_time, sch_start;
    int ngroups; Group groups[8]; int nmem; Member mem[MAXMEM];
    int nbind; StrPair bind[8]; int nst; MState st[MAXMEM]; Chan chan[MAXCH];
    int nset; Setting set[32]; int nreq; Req req[16];
} Room;
typedef struct { int type, width, height, rate, strid; } VFmt;
typedef struct Dev {
    int64_t h; int kind, media, dir, proc, state, deleted, volume, bandwidth, fec, autoadj, autoadapt;
    double smooth; char *name, *desp, *file; VFmt cur; int prio[8];
    struct { int64_t dev; int ch; } src[MAXCH];
    FILE *recf; int64_t rec_start;
} Dev;
enum { D_CAMERA = 1, D_MIC, D_SPEAKER, D_CAPMIX, D_RENDMIX, D_AUDMIX, D_ANET, D_VNET, D_RENDER, D_RECORD, D_NETCAP };
typedef struct { int64_t h, term; int dev; } Ptz;
typedef struct Msg {
    int64_t id, time, group; char *from, *to, *text, *exinfo; int ex_type, state, undelivered, deleted;
} Msg;
typedef struct ImGroup {
    int64_t id, ctime; char *owner, *name, *type, *desp, *exinfo; int n, deleted; char *mem[MAXMEM], *minfo[MAXMEM];
} ImGroup;
typedef struct FsTask {
    int64_t id, user; int type, state, err; char *remote, *local; long long total, done; FILE *in, *out;
} FsTask;
typedef struct { int64_t id; char *path; FILE *f; int64_t start; int done; } RecTask;

static pthread_mutex_t L = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t QCV = PTHREAD_COND_INITIALIZER, MCV = PTHREAD_COND_INITIALIZER;
static pthread_once_t ONCE = PTHREAD_ONCE_INIT;

static LibCb g_cb; static void *g_dmc_h; static HandlerCb g_dmc_cb; static void *g_fs_h; static HandlerCb g_fs_cb;
static int g_state, g_last_error, g_log; static Term *g_self;
static int g_answer_ms = 300, g_ring_ms = 3000, g_self_ring_ms = 60000;
static char g_store[1024] = "target/stub-files", g_cmd[1024];
static int g_nserver; static char *g_server[8];
static int g_nuser; static struct { char *id, *pwd; } g_user[256];
static int g_svc[5] = {5000, 30000, 1, 10000, 30000};

#define ARR(T, name) static T **name; static int name##_n, name##_cap;
ARR(Term, T_) ARR(Call, C_) ARR(Room, R_) ARR(Dev, D_) ARR(Ptz, P_) ARR(Msg, M_) ARR(ImGroup, G_) ARR(FsTask, F_) ARR(RecTask, RT_)
#define PUSH(name, v) do { if (name##_n == name##_cap) { name##_cap = name##_cap ? name##_cap * 2 : 16; \
    name = realloc(name, sizeof(*name) * name##_cap); } name[name##_n++] = (v); } while (0)

static int64_t g_msg_id = 100000, g_grp_id = 7000, g_room_id = 9000, g_req_id = 0, g_fs_id = 0, g_rec_id = 0, g_mark_seq, g_mark_done;
static Dev *g_capmix, *g_rendmix, *g_audmix, *g_anet, *g_vnet;
static struct { Dev d; int on; int64_t due_task; } g_vrec, g_arec;       /* local record (h = 0) */
static struct { int on; int64_t gen; HandlerCb cb; void *handler; } g_play;
static HandlerCb g_frec_cb; static void *g_frec_h;

static void trace(const char *fmt, ...) {
    if (!g_log) return;
    va_list ap; va_start(ap, fmt); fprintf(stderr, "[termstub] "); vfprintf(stderr, fmt, ap); fputc('\n', stderr); va_end(ap);
}
static int64_t now_ms(void) { struct timespec ts; clock_gettime(CLOCK_REALTIME, &ts); return (int64_t)ts.tv_sec * 1000 + ts.tv_nsec / 1000000; }
static char *xdup(const char *s) { return s ? strdup(s) : NULL; }
static void setstr(char **f, const char *v) { char *n = xdup(v); free(*f); *f = n; }
static const char *nz(const char *s) { return s ? s : ""; }

/* ---------------------------------------------------------------- lookups */
static Term *term_h(int64_t h) {
    int i = (int)(h & 0xFFFFFF) - 1;
    return ((h >> 24) == K_TERM && i >= 0 && i < T__n) ? T_[i] : NULL;
}
static Call *call_h(int64_t h) {
    int i = (int)(h & 0xFFFFFF) - 1;
    return ((h >> 24) == K_CALL && i >= 0 && i < C__n && !C_[i]->dead) ? C_[i] : NULL;
}
static Room *room_h(int64_t h) {
    int i = (int)(h & 0xFFFFFF) - 1;
    return ((h >> 24) == K_ROOM && i >= 0 && i < R__n) ? R_[i] : NULL;
}
static Dev *dev_h(int64_t h) {
    int i = (int)(h & 0xFFFFFF) - 1;
    return ((h >> 24) == K_DEV && i >= 0 && i < D__n && !D_[i]->deleted) ? D_[i] : NULL;
}
static Term *term_id(const char *id) {
    if (!id) return NULL;
    for (int i = 0; i < T__n; i++) if (!T_[i]->deleted && !strcmp(T_[i]->id, id)) return T_[i];
    return NULL;
}
static Room *room_id(const char *id) {
    if (!id) return NULL;
    for (int i = 0; i < R__n; i++) if (!R_[i]->deleted && !strcmp(R_[i]->id, id)) return R_[i];
    return NULL;
}
static ImGroup *img_id(int64_t id) {
    for (int i = 0; i < G__n; i++) if (!G_[i]->deleted && G_[i]->id == id) return G_[i];
    return NULL;
}
static int logged(void) { return g_self != NULL && g_state == 2; }
static int is_self(Term *t) { return t && t == g_self; }

/* ---------------------------------------------------------------- event queue */
enum { EV_LIB, EV_DMC, EV_FS, EV_FILE, EV_TASK, EV_MARK };
enum { P_NONE, P_BUF, P_RAW };
typedef struct Ev Ev;
typedef void (*TaskFn)(Ev *e);
struct Ev {
    Ev *next; int64_t due; uint64_t seq; int kind, type, code, pkind, iparam; int64_t obj, raw, a, b;
    TaskFn fn; char *s, *own[6]; HandlerCb hcb; void *hh;
    union { unsigned char buf[128]; int64_t al; double ald; } p;
};
static Ev *g_q; static uint64_t g_seq;

static Ev *ev_new(int kind, int64_t delay) {
    Ev *e = calloc(1, sizeof(Ev)); e->kind = kind; e->due = now_ms() + delay; e->seq = ++g_seq; return e;
}
static void ev_push(Ev *e) {
    Ev **pp = &g_q;
    while (*pp && ((*pp)->due < e->due || ((*pp)->due == e->due && (*pp)->seq < e->seq))) pp = &(*pp)->next;
    e->next = *pp; *pp = e; pthread_cond_broadcast(&QCV);
}
static void ev_free(Ev *e) { for (int i = 0; i < 6; i++) free(e->own[i]); free(e->s); free(e); }
static Ev *lib(int type, int64_t obj, int code) { Ev *e = ev_new(EV_LIB, 0); e->type = type; e->obj = obj; e->code = code; return e; }
static void emit(int type, int64_t obj, int code) { ev_push(lib(type, obj, code)); }
static void emit_i32(int type, int64_t obj, int code, int32_t v) {
    Ev *e = lib(type, obj, code); e->pkind = P_BUF; memcpy(e->p.buf, &v, 4); ev_push(e);
}
static void emit_i64(int type, int64_t obj, int code, int64_t v) {
    Ev *e = lib(type, obj, code); e->pkind = P_BUF; memcpy(e->p.buf, &v, 8); ev_push(e);
}
static void emit_raw(int type, int64_t obj, int code, int64_t v) {
    Ev *e = lib(type, obj, code); e->pkind = P_RAW; e->raw = v; ev_push(e);
}
static void task(int64_t delay, TaskFn fn, int64_t a, int64_t b, const char *s) {
    Ev *e = ev_new(EV_TASK, delay); e->fn = fn; e->a = a; e->b = b; e->s = xdup(s); ev_push(e);
}
static void emit_call(Call *c, int code) {
    Ev *e = lib(3, c->h, code); e->pkind = P_BUF; memcpy(e->p.buf, &c->ci, sizeof(ConnInfo)); ev_push(e);
}
/* a DMC event carrying a message record; strings are owned by the event */
static void emit_dmc_msg(const Msg *m) {
    if (!g_dmc_cb) return;
    Ev *e = ev_new(EV_DMC, 0); e->code = 3; e->pkind = P_BUF;
    DmcRec *r = (DmcRec *)e->p.buf;
    r->msg_id = m->id; r->send_time = m->time; r->to_group = m->group; r->ex_type = m->ex_type; r->state = m->state;
    r->from = e->own[0] = xdup(m->from); r->to_term = e->own[1] = xdup(m->to);
    r->text = e->own[2] = xdup(m->text); r->ex_info = e->own[3] = xdup(m->exinfo);
    e->hcb = g_dmc_cb; e->hh = g_dmc_h; ev_push(e);
}

/* ---------------------------------------------------------------- terminals */
static Term *term_new(const char *id) {
    Term *t = calloc(1, sizeof(Term)); t->h = MKH(K_TERM, T__n); t->id = strdup(id); t->name = strdup(id);
    t->type = 2; t->grant = 0x1FF; t->has_audio = 1; PUSH(T_, t); return t;
}
static void term_tmpl(Term *t) {
    MediaConn *c = &t->tmpl;
    c->iPeerVideoId = t->has_video ? 0 : -1; c->iVideoRecvChannel = -1; c->iSendVideoId = -1;
    c->iPeerAudioId = t->has_audio ? 0 : -1; c->iAudioRecvChannel = -1; c->iSendAudioId = -1;
    c->hVideoRenderDevice = c->hVideoSourceDevice = c->hAudioRenderDevice = c->hAudioSourceDevice = 0;
}
static int visible_terms(void) {
    int n = 0; for (int i = 0; i < T__n; i++) if (!T_[i]->is_node && !T_[i]->deleted) n++; return n;
}

/* ---------------------------------------------------------------- rooms: membership and channels */
static const char *bind_get(Room *r, const char *k) {
    for (int i = 0; i < r->nbind; i++) if (!strcmp(r->bind[i].key, k)) return r->bind[i].value;
    return NULL;
}
static void bind_set(Room *r, const char *k, const char *v) {
    if (!k) return;
    for (int i = 0; i < r->nbind; i++) if (!strcmp(r->bind[i].key, k)) { setstr(&r->bind[i].value, nz(v)); return; }
    if (r->nbind < 8) { r->bind[r->nbind].key = strdup(k); r->bind[r->nbind].value = strdup(nz(v)); r->nbind++; }
}
static int conftype(Room *r) {
    const char *v = bind_get(r, "ConfType");
    if (!v) return 0;
    if (!strcmp(v, "Video_CommandConf")) return 1;
    if (!strcmp(v, "Audio_AudioConf")) return 2;
    if (!strcmp(v, "Audio_BroadcastConf")) return 4;
    if (!strcmp(v, "Audio_GroupConf")) return 8;
    if (!strcmp(v, "Group_Marshal")) return 16;
    return 0;
}
static const char *conftype_str(int t) {
    switch (t) { case 1: return "Video_CommandConf"; case 2: return "Audio_AudioConf"; case 4: return "Audio_BroadcastConf";
                 case 8: return "Audio_GroupConf"; case 16: return "Group_Marshal"; }
    return "";
}
static int is_member(Room *r, Term *t) {
    for (int i = 0; i < r->nmem; i++) if (r->mem[i].h == t->h) return 1;
    return 0;
}
static int room_visible(Room *r) {
    if (!g_self || r->deleted) return 0;
    return is_member(r, g_self) || !strcmp(nz(r->creator), g_self->id) || !strcmp(nz(r->chairman), g_self->id);
}
static void emit_conf(Room *r, int code, int64_t v, int pk) {
    if (!room_visible(r) && code != 1) return;
    if (pk == P_RAW) emit_raw(4, r->h, code, v); else if (pk == P_BUF) emit_i64(4, r->h, code, v); else emit(4, r->h, code);
}
static int add_member(Room *r, Term *t, int type, int group) {
    if (!t || t->is_node || is_member(r, t) || r->nmem >= MAXMEM) return 0;
    r->mem[r->nmem].h = t->h; r->mem[r->nmem].type = type; r->mem[r->nmem].group = group; r->nmem++;
    return 1;
}
static MState *mstate(Room *r, const char *id) {
    for (int i = 0; i < r->nst; i++) if (!strcmp(r->st[i].id, id)) return &r->st[i];
    return NULL;
}
static int chan_of(Room *r, int64_t h, int bit) {
    for (int i = 0; i < MAXCH; i++) if (r->chan[i].src == h && (r->chan[i].mask & bit)) return i;
    return -1;
}
static void chan_remove(Room *r, int64_t h, int bits) {
    for (int i = 0; i < MAXCH; i++) if (r->chan[i].src == h) { r->chan[i].mask &= ~bits; if (!r->chan[i].mask) r->chan[i].src = 0; }
}
static int chan_put(Room *r, int64_t h, int bits, int ch) {
    if (ch == -2 || ch < 0) {
        ch = -1;
        for (int i = 0; i < r->max_chan && i < MAXCH; i++) if (r->chan[i].src == h) { ch = i; break; }
        for (int i = 0; ch < 0 && i < r->max_chan && i < MAXCH; i++) if (!r->chan[i].src) ch = i;
        if (ch < 0) return -1;
    }
    if (ch >= MAXCH) return -1;
    if (r->chan[ch].src && r->chan[ch].src != h) r->chan[ch].mask = 0;
    chan_remove(r, h, bits);
    r->chan[ch].src = h; r->chan[ch].mask |= bits;
    return ch;
}
static int want_bits(Room *r, Term *t) {
    return (t->send_audio ? 2 : 0) | ((t->send_video && r->media == 3) ? 1 : 0);
}
/* give free channels to attending terminals that send media without having a channel yet */
static void fill_pending(Room *r) {
    for (int i = 0; i < T__n; i++) {
        Term *t = T_[i];
        if (t->attend_conf != r->h) continue;
        int w = want_bits(r, t);
        for (int b = 1; b <= 2; b <<= 1) if ((w & b) && chan_of(r, t->h, b) < 0) chan_put(r, t->h, b, -2);
    }
}
static void part_update(Room *r, Term *t) {
    int w = want_bits(r, t);
    chan_remove(r, t->h, 3 & ~w);
    for (int b = 1; b <= 2; b <<= 1) if ((w & b) && chan_of(r, t->h, b) < 0) chan_put(r, t->h, b, -2);
    fill_pending(r);
}
/* emit member-info events for terminals whose channels changed since snap, plus extra */
static void room_diff(Room *r, const Chan *snap, Term *extra) {
    int64_t seen[MAXCH * 2 + 1]; int n = 0;
    if (extra) seen[n++] = extra->h;
    for (int i = 0; i < MAXCH; i++) {
        int64_t hs[2] = { snap[i].src, r->chan[i].src };
        for (int k = 0; k < 2; k++) {
            int64_t h = hs[k]; if (!h) continue;
            int changed = 0;
            for (int j = 0; j < MAXCH; j++) {
                int a = snap[j].src == h ? snap[j].mask : 0, b = r->chan[j].src == h ? r->chan[j].mask : 0;
                if (a != b) changed = 1;
            }
            int dup = 0; for (int j = 0; j < n; j++) if (seen[j] == h) dup = 1;
            if (changed && !dup) seen[n++] = h;
        }
    }
    for (int i = 0; i < n; i++) emit_conf(r, 5, seen[i], P_RAW);
}
static void attend(Room *r, Term *t, int sa, int sv) {
    Chan snap[MAXCH]; memcpy(snap, r->chan, sizeof snap);
    t->attend_conf = r->h; t->send_audio = sa && t->has_audio; t->send_video = sv && t->has_video;
    t->attend_type = 0;
    for (int i = 0; i < r->nmem; i++) if (r->mem[i].h == t->h) t->attend_type = r->mem[i].type;
    part_update(r, t);
    room_diff(r, snap, t);
}
static void unattend(Room *r, Term *t, int notify) {
    if (t->attend_conf != r->h) return;
    Chan snap[MAXCH]; memcpy(snap, r->chan, sizeof snap);
    t->attend_conf = 0; t->send_audio = t->send_video = 0;
    chan_remove(r, t->h, 3);
    fill_pending(r);
    if (notify) room_diff(r, snap, t);
}
static void default_send(Room *r, Term *t, int *sa, int *sv) {
    MState *s = mstate(r, t->id);
    int ct = conftype(r);
    if (s) { *sa = s->oa >= 0; *sv = s->ov >= 0; return; }
    *sa = ct == 1 || ct == 2 || (ct == 4 && !strcmp(nz(r->chairman), t->id));
    *sv = ct == 1;
}

/* ---------------------------------------------------------------- calls */
static Call *call_new(int type, int dir, Term *peer, const ConnInfo *ci, const char *info) {
    Call *c = calloc(1, sizeof(Call)); c->h = MKH(K_CALL, C__n); c->type = type; c->dir = dir; c->state = 1;
    c->peer = peer->h; if (ci) c->ci = *ci; c->ci.version = 0; c->ci.infoType = 0;
    c->callinfo = xdup(info); c->room = peer->room; peer->call = c->h; PUSH(C_, c); return c;
}
static void peer_ids(Call *c, Term *p) {          /* what the far end sends, from what self receives */
    MediaConn *m = &c->ci.c;
    int vid = c->room ? c->room->media == 3 : p->has_video;
    m->iPeerVideoId = (vid && m->iVideoRecvChannel >= 0) ? 0 : -1;
    m->iPeerAudioId = (p->has_audio && m->iAudioRecvChannel != -1) ? 0 : -1;
}
static void t_call_dead(Ev *e) { Call *c = call_h(e->a); if (c) c->dead = 1; }
static void end_call(Call *c, int result) {
    Term *p = term_h(c->peer);
    c->state = 4; c->result = result;
    if (p && p->call == c->h) p->call = 0;
    if (c->room && g_self) unattend(c->room, g_self, 1);
    emit_i32(3, c->h, 5, result);
    emit(3, c->h, 6);
    task(0, t_call_dead, c->h, 0, NULL);
}
static void t_state2(Ev *e) { Call *c = call_h(e->a); if (c && c->state == (int)e->b) c->state = 2; }
static void t_conf_change_done(Ev *e) {                 /* after a change on a conference call */
    Call *c = call_h(e->a);
    if (!c || !c->room || !g_self || g_self->attend_conf != c->room->h) return;
    Chan snap[MAXCH]; memcpy(snap, c->room->chan, sizeof snap);
    g_self->send_audio = c->ci.c.iSendAudioId >= 0;
    g_self->send_video = c->ci.c.iSendVideoId >= 0 && g_self->has_video;
    part_update(c->room, g_self);
    room_diff(c->room, snap, NULL);
}
static void t_change_ack(Ev *e) {                       /* the far end accepts a change made by self */
    Call *c = call_h(e->a);
    if (!c || c->state != 0x10002) return;
    c->ci = c->pend; peer_ids(c, term_h(c->peer));
    emit_call(c, 3);
    task(0, t_state2, c->h, 0x10002, NULL);
    if (c->room) { emit_call(c, 4); task(0, t_conf_change_done, c->h, 0, NULL); }
}
static void conf_connected(Call *c) {
    c->state = 2; c->start = time(NULL); peer_ids(c, term_h(c->peer));
    emit_call(c, 1);
    if (c->room && g_self) attend(c->room, g_self, c->ci.c.iSendAudioId >= 0, c->ci.c.iSendVideoId >= 0);
}
static void t_server_accept(Ev *e) { Call *c = call_h(e->a); if (c && c->state == 1) conf_connected(c); }
static void t_peer_answer(Ev *e) {
    Call *c = call_h(e->a);
    if (!c || c->state != 1 || c->dir != 2) return;
    c->state = 2; c->start = time(NULL); peer_ids(c, term_h(c->peer)); emit_call(c, 1);
}
static void t_peer_reject(Ev *e) { Call *c = call_h(e->a); if (c && c->state == 1 && c->dir == 2) end_call(c, 4); }
static void t_ring_timeout(Ev *e) {
    Call *c = call_h(e->a);
    if (!c || c->state != 1) return;
    end_call(c, c->dir == 2 ? 5 : 3);
}
static Call *conf_call_self(Room *r) {                   /* the server calls self into a running room */
    if (!logged() || !r->node) return NULL;
    Call *old = call_h(r->node->call);
    int sa, sv; default_send(r, g_self, &sa, &sv);
    if (old && g_self->attend_conf == r->h) attend(r, g_self, sa, sv);   /* invited again: its new default state */
    if (old || g_self->attend_conf == r->h) return old;
    ConnInfo ci; memset(&ci, 0, sizeof ci);
    MState *s = mstate(r, g_self->id);
    ci.c.iAudioRecvChannel = s ? s->ia : -2;
    ci.c.iVideoRecvChannel = r->media == 3 ? (s ? s->iv : 0) : -1;
    ci.c.iSendAudioId = sa ? 0 : -1;
    ci.c.iSendVideoId = (sv && r->media == 3) ? 0 : -1;
    char info[512]; snprintf(info, sizeof info, "conf_call_info:conf_id=%s;chairman=%s", r->id, nz(r->chairman));
    Call *c = call_new(3, 1, r->node, &ci, info);
    peer_ids(c, r->node);
    emit_call(c, 0);
    task(g_self_ring_ms, t_ring_timeout, c->h, 0, NULL);
    return c;
}

/* ---------------------------------------------------------------- rooms: life cycle */
static void t_member_answer(Ev *e) {
    Room *r = room_h(e->a); Term *t = term_h(e->b);
    if (!r || !t || r->state != 2 || !t->state || t->attend_conf) return;
    int sa, sv; default_send(r, t, &sa, &sv); attend(r, t, sa, sv);
}
static void invite(Room *r, Term *t) {
    if (!t || t->is_node) return;
    if (is_self(t)) { conf_call_self(r); return; }
    if (!t->state || t->attend_conf == r->h) return;
    if (t->rule == 0) task(g_answer_ms, t_member_answer, r->h, t->h, NULL);
}
static void start_room(Room *r, Term *starter, int starter_talks) {
    r->state = 2; r->start_time = time(NULL); if (r->node) r->node->state = 1;
    if (!r->chairman || !*r->chairman) setstr(&r->chairman, starter->id);
    emit_conf(r, 2, 12, P_BUF);
    if (!is_self(starter)) { int sa, sv; default_send(r, starter, &sa, &sv); attend(r, starter, sa || starter_talks, sv); }
    for (int i = 0; i < r->nmem; i++) { Term *t = term_h(r->mem[i].h); if (t != starter && !is_self(t)) invite(r, t); }
    if (is_self(starter) || room_visible(r)) conf_call_self(r);
}
static void stop_room(Room *r) {
    if (r->state != 2) return;
    if (r->node) { Call *c = call_h(r->node->call); if (c) end_call(c, c->state == 1 ? 3 : 0x10001); }   /* ringing: withdrawn */
    for (int i = 0; i < T__n; i++) if (T_[i]->attend_conf == r->h) { unattend(r, T_[i], 0); emit_conf(r, 5, T_[i]->h, P_RAW); }
    memset(r->chan, 0, sizeof r->chan);
    r->state = 0; if (r->node) r->node->state = 0; r->nreq = 0;
    for (int i = 0; i < r->nst; i++) free(r->st[i].id);   /* member defaults hold for one session */
    r->nst = 0;
    emit_conf(r, 2, 12, P_BUF);
}
static Room *room_new(const char *id, const char *node_id) {
    Room *r = calloc(1, sizeof(Room)); r->h = MKH(K_ROOM, R__n);
    char buf[64];
    if (!id || !*id) { snprintf(buf, sizeof buf, "%lld", (long long)++g_room_id); id = buf; }
    r->id = strdup(id); r->media = 2; r->max_chan = 9; r->type = 1;
    r->ngroups = 1; r->groups[0].name = strdup("default");
    char nb[80];
    if (!node_id || !*node_id || !strcmp(node_id, "*")) { snprintf(nb, sizeof nb, "node-%s", r->id); node_id = nb; }
    Term *n = term_id(node_id);
    if (n && (!n->is_node || n->room)) { snprintf(nb, sizeof nb, "node-%s-%lld", r->id, (long long)r->h); n = NULL; node_id = nb; }
    if (!n) n = term_new(node_id);
    n->is_node = 1; n->type = 258; n->room = r; n->rule = 0; n->has_video = 1; n->state = 0;
    r->node = n; term_tmpl(n);
    PUSH(R_, r); return r;
}
static void room_set_name(Room *r, const char *name) { setstr(&r->name, name); if (name) setstr(&r->node->name, name); }
static void room_media(Room *r, int m) {
    r->media = (m == 3) ? 3 : 2; r->node->has_video = r->media == 3; term_tmpl(r->node);
}

/* ---------------------------------------------------------------- messages */
static Msg *msg_new(const char *from, const char *to, int64_t group, const char *text, const char *exinfo, int ex_type) {
    Msg *m = calloc(1, sizeof(Msg)); m->id = ++g_msg_id; m->time = now_ms(); m->from = xdup(from); m->to = xdup(to);
    m->group = group; m->text = xdup(text); m->exinfo = xdup(exinfo); m->ex_type = ex_type; PUSH(M_, m); return m;
}
/* deliver to self now if a client is logged in as the addressee, else keep it as missed */
static void deliver_to_self(Msg *m) {
    if (logged() && g_dmc_cb && m->to && !strcmp(m->to, g_self->id)) { m->state = 1; emit_dmc_msg(m); }
    else m->undelivered = 1;
}
static int json_str(const char *js, const char *key, char *out, size_t n) {
    if (!js) return 0;
    char k[64]; snprintf(k, sizeof k, "\"%s\"", key);
    const char *p = strstr(js, k); if (!p) return 0;
    p = strchr(p + strlen(k), ':'); if (!p) return 0;
    p++; while (*p == ' ') p++;
    size_t i = 0;
    if (*p == '"') { p++; while (*p && *p != '"' && i + 1 < n) out[i++] = *p++; }
    else while (*p && *p != ',' && *p != '}' && *p != ' ' && i + 1 < n) out[i++] = *p++;
    out[i] = 0; return i > 0;
}
/* the addressee's client confirms a message (im_response, ex_type 10) */
static void t_receipt(Ev *e) {
    Msg *m = NULL;
    for (int i = M__n - 1; i >= 0; i--) if (M_[i]->id == e->a) { m = M_[i]; break; }
    Term *peer = term_id(e->s);
    if (!m || !peer || !peer->state || !m->from) return;
    char id[64], ex[256];
    if (!json_str(m->exinfo, "id", id, sizeof id)) snprintf(id, sizeof id, "%lld", (long long)m->id);
    snprintf(ex, sizeof ex, "{\"from\":\"%s\",\"id\":\"%s\"}", peer->id, id);
    m->state = 1;
    Msg *r = msg_new(peer->id, m->from, m->group, "im_response", ex, 10);
    deliver_to_self(r);
}
static void flush_posted(Term *t) {                        /* t came online: it receives what waited */
    for (int i = 0; i < M__n; i++) {
        Msg *m = M_[i];
        if (m->deleted || !m->undelivered || !m->to || strcmp(m->to, t->id)) continue;
        m->undelivered = 0;
        if (m->ex_type < 10) task(g_answer_ms, t_receipt, m->id, 0, t->id);
    }
}

/* ---------------------------------------------------------------- login */
static void fs_abort(struct FsTask *t);
static void do_logout(void) {
    for (int i = 0; i < C__n; i++) { Call *c = C_[i]; if (!c->dead && c->state != 4) end_call(c, 1); }
    for (int i = 0; i < F__n; i++) if (F_[i]->state < 2) fs_abort(F_[i]);
    if (g_self) { g_self->state = 0; g_self->attend_conf = 0; }
    g_self = NULL; g_state = 0;
}
static void wait_mark(void) {
    int64_t id = ++g_mark_seq;
    Ev *e = ev_new(EV_MARK, 0); e->a = id; ev_push(e);
    struct timespec ts; clock_gettime(CLOCK_REALTIME, &ts); ts.tv_sec += 5;
    while (g_mark_done < id) if (pthread_cond_timedwait(&MCV, &L, &ts) == ETIMEDOUT) break;
}
static pthread_t g_thread;
static int on_event_thread(void) { return pthread_equal(pthread_self(), g_thread); }

/* ---------------------------------------------------------------- data file */
static char *tok(char **s) {
    char *p = *s; while (*p == ' ' || *p == '\t') p++;
    if (!*p) { *s = p; return NULL; }
    char *b = p; while (*p && *p != ' ' && *p != '\t') p++;
    if (*p) *p++ = 0;
    *s = p; return b;
}
static char *rest(char **s) { char *p = *s; while (*p == ' ' || *p == '\t') p++; return p; }
static void load_data(const char *path) {
    FILE *f = fopen(path, "r");
    if (!f) { fprintf(stderr, "[termstub] no data file %s: the directory is empty\n", path); return; }
    char line[2048];
    struct { char *id; int type; char *chair, *mem, *name; } gl[64]; int ng = 0;
    while (fgets(line, sizeof line, f)) {
        char *s = line, *nl = strpbrk(line, "\r\n"); if (nl) *nl = 0;
        char *k = tok(&s); if (!k || *k == '#') continue;
        if (!strcmp(k, "server")) { char *a = tok(&s); if (a && g_nserver < 8) g_server[g_nserver++] = strdup(a); }
        else if (!strcmp(k, "option")) {
            char *n = tok(&s), *v = tok(&s); if (!n || !v) continue;
            if (!strcmp(n, "answer_ms")) g_answer_ms = atoi(v);
            else if (!strcmp(n, "ring_ms")) g_ring_ms = atoi(v);
            else if (!strcmp(n, "self_ring_ms")) g_self_ring_ms = atoi(v);
        } else if (!strcmp(k, "user")) {
            char *id = tok(&s), *pw = tok(&s);
            if (id && g_nuser < 256) { g_user[g_nuser].id = strdup(id); g_user[g_nuser].pwd = strdup(pw ? pw : ""); g_nuser++; }
        } else if (!strcmp(k, "terminal")) {
            char *id = tok(&s), *ty = tok(&s), *lv = tok(&s), *st = tok(&s), *la = tok(&s), *lo = tok(&s), *al = tok(&s),
                 *ru = tok(&s), *md = tok(&s), *dp = tok(&s), *nm = rest(&s);
            if (!dp) { fprintf(stderr, "[termstub] bad terminal line\n"); continue; }
            Term *t = term_id(id); if (!t) t = term_new(id);
            char *sub = strchr(ty, '/');
            t->type = atoi(ty) | (sub ? atoi(sub + 1) << 16 : 0); t->level = atoi(lv); t->state = !strcmp(st, "online");
            t->has_pos = strcmp(la, "-") && strcmp(lo, "-");
            if (t->has_pos) { t->lat = atof(la); t->lon = atof(lo); t->alt = strcmp(al, "-") ? atof(al) : 0; }
            t->rule = !strcmp(ru, "reject") ? 1 : !strcmp(ru, "noanswer") ? 2 : 0;
            t->has_audio = strchr(md, 'a') != NULL; t->has_video = strchr(md, 'v') != NULL;
            if (strcmp(dp, "-")) setstr(&t->dept, dp);
            if (*nm) setstr(&t->name, nm);
            term_tmpl(t);
        } else if (!strcmp(k, "group")) {
            char *id = tok(&s), *ty = tok(&s), *ch = tok(&s), *mm = tok(&s), *nm = rest(&s);
            if (!mm || ng >= 64) continue;
            gl[ng].id = strdup(id); gl[ng].type = atoi(ty); gl[ng].chair = strdup(ch); gl[ng].mem = strdup(mm);
            gl[ng].name = strdup(*nm ? nm : id); ng++;
        } else if (!strcmp(k, "imgroup")) {
            char *id = tok(&s), *ow = tok(&s), *mm = tok(&s), *nm = rest(&s);
            if (!mm) continue;
            ImGroup *g = calloc(1, sizeof(ImGroup)); g->id = atoll(id); g->ctime = now_ms(); g->owner = strdup(ow);
            g->name = strdup(*nm ? nm : id); g->type = strdup("group_im_chat"); g->desp = strdup(""); g->exinfo = strdup("");
            for (char *p = strtok(mm, ","); p && g->n < MAXMEM; p = strtok(NULL, ",")) { g->mem[g->n] = strdup(p); g->minfo[g->n++] = strdup(""); }
            if (g->id > g_grp_id) g_grp_id = g->id;
            PUSH(G_, g);
        } else if (!strcmp(k, "message")) {
            char *fr = tok(&s), *to = tok(&s), *tx = rest(&s);
            if (!to) continue;
            char ex[256]; Msg *m = msg_new(fr, to, 0, tx, NULL, 0);
            snprintf(ex, sizeof ex, "{\"from\":\"%s\",\"id\":\"%lld\"}", fr, (long long)m->id);
            m->exinfo = strdup(ex); m->time -= 3600 * 1000; m->undelivered = 1;
        } else if (!strcmp(k, "vital")) continue;   /* the web API stand-in's (stubs/java/stubs/server) */
        else fprintf(stderr, "[termstub] unknown data line: %s\n", k);
    }
    fclose(f);
    for (int i = 0; i < g_nuser; i++) if (!term_id(g_user[i].id)) term_tmpl(term_new(g_user[i].id));
    for (int i = 0; i < ng; i++) {                        /* groups last: their members are terminals */
        Room *r = room_new(gl[i].id, NULL);
        room_set_name(r, gl[i].name); bind_set(r, "ConfType", conftype_str(gl[i].type));
        room_media(r, gl[i].type == 1 ? 3 : 2);
        if (gl[i].type == 8) r->max_chan = 1;
        if (strcmp(gl[i].chair, "-")) { r->chairman = strdup(gl[i].chair); r->creator = strdup(gl[i].chair); }
        for (char *p = strtok(gl[i].mem, ","); p; p = strtok(NULL, ",")) add_member(r, term_id(p), 0, 0);
        free(gl[i].id); free(gl[i].chair); free(gl[i].mem); free(gl[i].name);
    }
}

/* ---------------------------------------------------------------- media devices */
static Dev *dev_new(int kind, int media, int dir, int proc, const char *name, const char *desp) {
    Dev *d = calloc(1, sizeof(Dev)); d->h = MKH(K_DEV, D__n); d->kind = kind; d->media = media; d->dir = dir; d->proc = proc;
    d->name = xdup(name); d->desp = xdup(desp); d->bandwidth = 1024; d->smooth = 1.0; d->volume = 80;
    d->cur.type = 1; d->cur.width = 640; d->cur.height = 480; d->cur.rate = 25; d->cur.strid = 640;
    for (int i = 0; i < 8; i++) d->prio[i] = 100 - 10 * i;
    PUSH(D_, d); return d;
}
static const VFmt k_vfmts[] = { {1, 1280, 720, 30, 1280}, {1, 640, 480, 25, 640}, {1, 320, 240, 15, 320} };
static Dev *sysdev(int type, int idx) {
    int n = 0;
    for (int i = 0; i < D__n; i++) {
        Dev *d = D_[i]; if (d->deleted) continue;
        int k = d->kind == D_CAMERA ? 5 : d->kind == D_MIC ? 6 : d->kind == D_SPEAKER ? 10 : -1;
        if (k == type && n++ == idx) return d;
    }
    return NULL;
}
/* which terminal's stream arrives on a receive channel (video or audio) of self */
static Term *recv_chan_term(int video, int ch) {
    for (int i = 0; i < C__n; i++) {
        Call *c = C_[i]; if (c->dead || (c->state & 0xFFFF) != 2) continue;
        MediaConn *m = &c->ci.c;
        if (video ? (m->iVideoRecvChannel == ch && m->iPeerVideoId >= 0) : (m->iAudioRecvChannel == ch && m->iPeerAudioId >= 0))
            return term_h(c->peer);
    }
    return NULL;
}
static char *uri_path(const char *u) { return u ? strdup(strncmp(u, "file://", 7) ? u : u + 7) : NULL; }
static void mkdirs(const char *path) {                    /* mkdir -p of the directory part */
    char b[2048]; snprintf(b, sizeof b, "%s", path);
    for (char *p = b + 1; *p; p++) if (*p == '/') { *p = 0; mkdir(b, 0777); *p = '/'; }
}
static FILE *rec_open(const char *path, const char *media, const char *source, int64_t *start) {
    if (!path || !*path) return NULL;
    mkdirs(path);
    FILE *f = fopen(path, "w");
    if (!f) return NULL;
    *start = now_ms();
    fprintf(f, "TERMSTUB-RECORDING (stand-in, no media)\nmedia=%s\nsource=%s\nstart_ms=%lld\n", media, source, (long long)*start);
    fflush(f);
    return f;
}
static void rec_close(FILE **f, int64_t start) {
    if (!*f) return;
    fprintf(*f, "duration_ms=%lld\n", (long long)(now_ms() - start)); fclose(*f); *f = NULL;
}

/* ---------------------------------------------------------------- file transfers */
static void fs_emit(FsTask *t, int ev, long long v) {
    if (!g_fs_cb) return;
    Ev *e = ev_new(EV_FS, 0); e->code = ev; e->iparam = (int)v; e->pkind = P_RAW; e->raw = t->id;
    e->hcb = g_fs_cb; e->hh = g_fs_h; ev_push(e);
}
static void fs_abort(FsTask *t) {
    if (t->in) fclose(t->in);
    if (t->out) fclose(t->out);
    t->in = t->out = NULL; t->state = 4; t->err = E_STATE; fs_emit(t, 1, t->err);
}
static int store_path(const char *remote, char *out, size_t n) {   /* a path inside the file store */
    if (!remote) return 0;
    for (const char *c = remote; (c = strstr(c, "..")); c += 2)
        if ((c == remote || c[-1] == '/') && (c[2] == 0 || c[2] == '/')) return 0;
    snprintf(out, n, "%s/%s", g_store, remote[0] == '/' ? remote + 1 : remote);
    return 1;
}
static void t_fs_step(Ev *e) {
    FsTask *t = NULL;
    for (int i = 0; i < F__n; i++) if (F_[i]->id == e->a) t = F_[i];
    if (!t || t->state >= 2) return;
    if (t->state == 0) {
        char sp[1100]; const char *src, *dst;
        if (!store_path(t->remote, sp, sizeof sp)) { t->state = 2; t->err = E_PARAM; fs_emit(t, 1, t->err); return; }
        src = t->type == 1 ? t->local : sp; dst = t->type == 1 ? sp : t->local;
        t->in = fopen(src, "rb");
        if (t->in) { mkdirs(dst); t->out = fopen(dst, "wb"); }
        if (!t->in || !t->out) {
            if (t->in) fclose(t->in);
            t->in = NULL; t->state = 2; t->err = E_IO; fs_emit(t, 1, t->err); return;
        }
        fseek(t->in, 0, SEEK_END); t->total = ftell(t->in); fseek(t->in, 0, SEEK_SET);
        t->state = 1; fs_emit(t, 0, t->total);
    } else {
        char buf[65536]; size_t r = fread(buf, 1, sizeof buf, t->in);
        if (r) { fwrite(buf, 1, r, t->out); t->done += r; fs_emit(t, 2, t->done); }
        if (t->done >= t->total || !r) {
            fclose(t->in); fclose(t->out); t->in = t->out = NULL; t->state = 2;
            t->err = t->done >= t->total ? 0 : E_IO; fs_emit(t, 1, t->err); return;
        }
    }
    task(50, t_fs_step, t->id, 0, NULL);
}

/* ---------------------------------------------------------------- init and event thread */
static void run_cmd_file(void);
static void *event_thread(void *arg) {
    (void)arg;
    int64_t next_poll = 0;
    pthread_mutex_lock(&L);
    for (;;) {
        int64_t now = now_ms();
        Ev *e = g_q;
        if (e && e->due <= now) {
            g_q = e->next;
            if (e->kind == EV_TASK) { e->fn(e); ev_free(e); continue; }
            if (e->kind == EV_MARK) { if (e->a > g_mark_done) g_mark_done = e->a; pthread_cond_broadcast(&MCV); ev_free(e); continue; }
            void *param = e->pkind == P_BUF ? (void *)e->p.buf : e->pkind == P_RAW ? (void *)(intptr_t)e->raw : NULL;
            LibCb cb = g_cb;
            pthread_mutex_unlock(&L);
            if (e->kind == EV_LIB) { trace("event type=%d obj=%llx code=%d", e->type, (long long)e->obj, e->code); if (cb) cb(e->type, e->obj, e->code, param); }
            else if (e->hcb) { trace("handler event kind=%d ev=%d iParam=%d", e->kind, e->code, e->iparam); e->hcb(e->hh, e->code, e->iparam, param); }
            pthread_mutex_lock(&L);
            ev_free(e);
            continue;
        }
        if (g_cmd[0] && now >= next_poll) {
            pthread_mutex_unlock(&L); run_cmd_file(); pthread_mutex_lock(&L);
            next_poll = now_ms() + 100; continue;
        }
        int64_t until = e ? e->due : now + 1000;
        if (g_cmd[0] && next_poll < until) until = next_poll;
        struct timespec ts = { until / 1000, (until % 1000) * 1000000 };
        pthread_cond_timedwait(&QCV, &L, &ts);
    }
    return NULL;
}
static void reset_server(void) {
    if (g_self) do_logout();
    for (int i = 0; i < R__n; i++) if (!R_[i]->deleted) { stop_room(R_[i]); R_[i]->deleted = 1; }
    for (int i = 0; i < T__n; i++) T_[i]->deleted = 1;
    for (int i = 0; i < M__n; i++) M_[i]->deleted = 1, M_[i]->undelivered = 0;
    for (int i = 0; i < G__n; i++) G_[i]->deleted = 1;
    for (int i = 0; i < g_nuser; i++) { free(g_user[i].id); free(g_user[i].pwd); }
    for (int i = 0; i < g_nserver; i++) free(g_server[i]);
    g_nuser = g_nserver = 0;
    const char *v = getenv("TERMSTUB_DATA");
    load_data(v && *v ? v : "stubs/server-data.txt");
    if ((v = getenv("TERMSTUB_ANSWER_MS"))) g_answer_ms = atoi(v);
    if ((v = getenv("TERMSTUB_RING_MS"))) g_ring_ms = atoi(v);
    if ((v = getenv("TERMSTUB_SELF_RING_MS"))) g_self_ring_ms = atoi(v);
}
static void init_once(void) {
    const char *v;
    g_log = (v = getenv("TERMSTUB_LOG")) && *v == '1';
    if ((v = getenv("TERMSTUB_FILES")) && *v) snprintf(g_store, sizeof g_store, "%s", v);
    if ((v = getenv("TERMSTUB_CMD")) && *v) snprintf(g_cmd, sizeof g_cmd, "%s", v);
    reset_server();
    dev_new(D_CAMERA, 1, 2, 0, "后置摄像头", "back camera");
    dev_new(D_CAMERA, 1, 2, 0, "前置摄像头", "front camera");
    dev_new(D_MIC, 2, 2, 0, "麦克风", "microphone");
    dev_new(D_SPEAKER, 2, 1, 0, "扬声器", "speaker");
    pthread_create(&g_thread, NULL, event_thread, NULL);
    pthread_detach(g_thread);
    trace("loaded: %d users, %d terminals, %d rooms", g_nuser, T__n, R__n);
}
#define ENTER() do { pthread_once(&ONCE, init_once); pthread_mutex_lock(&L); } while (0)
#define LEAVE(v) do { __typeof__(v) r_ = (v); pthread_mutex_unlock(&L); return r_; } while (0)

/* ================================================================ exported: client */
API int64_t NativeHandle(int32_t ver) { (void)ver; ENTER(); LEAVE(1); }
API void SetCallback(LibCb cb) { ENTER(); g_cb = cb; pthread_mutex_unlock(&L); }
API int32_t GetLastError(void) { ENTER(); LEAVE(g_last_error); }

API int32_t Login(const char *user, const char *pwd, const char *server) {
    ENTER();
    trace("Login %s @%s", nz(user), nz(server));
    if (g_self) do_logout();
    int err = 0;
    if (g_nserver) {
        char host[256]; snprintf(host, sizeof host, "%s", nz(server));
        char *c = strchr(host, ':'); if (c) *c = 0;
        err = E_SERVER;
        for (int i = 0; i < g_nserver; i++) if (!strcmp(g_server[i], host)) err = 0;
    }
    int u = -1;
    for (int i = 0; !err && i < g_nuser; i++) if (user && !strcmp(g_user[i].id, user)) u = i;
    if (!err && u < 0) err = E_NOUSER;
    if (!err && strcmp(g_user[u].pwd, nz(pwd))) err = E_PASSWORD;
    if (err) { g_last_error = err; LEAVE(err); }
    g_self = term_id(user); g_self->state = 1; g_state = 2; g_last_error = 0;
    emit_i32(1, 0, 0, 2); emit_i32(1, 0, 1, 1); emit_i32(1, 0, 2, 1);
    emit_i64(2, 0, 3, visible_terms());
    for (int i = 0; i < T__n; i++) if (!T_[i]->is_node && !T_[i]->deleted) emit(2, T_[i]->h, 0);
    emit(2, 0, 4);
    for (int i = 0; i < R__n; i++) if (room_visible(R_[i])) emit(4, R_[i]->h, 0);
    if (!on_event_thread()) wait_mark();
    LEAVE(0);
}
API int32_t Logout(void) {
    ENTER();
    if (!g_self) LEAVE(E_NOTLOGIN);
    do_logout();
    LEAVE(0);
}
API int64_t GetSelfTerminal(void) { ENTER(); LEAVE(g_self ? g_self->h : 0); }
API int32_t GetTerminalCount(void) { ENTER(); LEAVE(g_self ? visible_terms() : 0); }
API int64_t GetTerminal(int32_t index) {
    ENTER();
    if (!g_self) LEAVE(0);
    for (int i = 0, n = 0; i < T__n; i++) if (!T_[i]->is_node && !T_[i]->deleted && n++ == index) LEAVE(T_[i]->h);
    LEAVE(0);
}
API int64_t GetTerminalById(const char *id) {
    ENTER();
    Term *t = g_self ? term_id(id) : NULL;
    LEAVE(t ? t->h : 0);
}
API int32_t GetTerminalInfo(int64_t h, int32_t info, void *buf, int32_t size) {
    ENTER();
    Term *t = term_h(h);
    if (!t || !buf || size < 8) LEAVE(E_HANDLE);
    unsigned char *b = buf; int32_t v; int64_t l;
    Room *ar = room_h(t->attend_conf);
    switch (info) {
    case 0: *(const char **)b = t->name; break;
    case 1: *(const char **)b = t->id; break;
    case 2: *(const char **)b = NULL; break;
    case 3: *(const char **)b = t->dept; break;
    case 4: memcpy(b, &t->type, 4); break;
    case 5: memcpy(b, &t->level, 4); break;
    case 6: memcpy(b, &t->grant, 4); break;
    case 7: v = t->state ? 1 : 0; memcpy(b, &v, 4); break;
    case 8: { Call *c = call_h(t->call); *(MediaConn **)b = c ? &c->ci.c : &t->tmpl; break; }
    case 9: l = call_h(t->call) ? t->call : 0; memcpy(b, &l, 8); break;
    case 11: l = ar ? t->attend_conf : 0; memcpy(b, &l, 8); break;
    case 12: memcpy(b, &t->attend_type, 4); break;
    case 13: v = ar ? 2 : t->state ? 1 : 0; memcpy(b, &v, 4); break;
    case 14: {
        MediaConn m; memset(&m, 0, sizeof m);
        m.iPeerVideoId = m.iVideoRecvChannel = m.iSendVideoId = m.iPeerAudioId = m.iAudioRecvChannel = m.iSendAudioId = -1;
        if (ar) {
            m.iAudioRecvChannel = chan_of(ar, t->h, 2); m.iVideoRecvChannel = chan_of(ar, t->h, 1);
            m.iSendAudioId = t->send_audio ? 0 : -1; m.iSendVideoId = t->send_video ? 0 : -1;
            m.iPeerAudioId = 0; m.iPeerVideoId = ar->media == 3 ? 0 : -1;
        }
        if (size < (int)sizeof m) LEAVE(E_PARAM);
        memcpy(b, &m, sizeof m); break;
    }
    case 17: {
        if (!t->has_pos || size < 24) LEAVE(E_STATE);
        double d[3] = { t->lat, t->lon, t->alt }; memcpy(b, d, sizeof d); break;
    }
    default: LEAVE(-1);
    }
    LEAVE(0);
}

API int32_t ClientControl(int32_t code, int32_t iParam, void *p, int32_t size) {
    ENTER();
    (void)size;
    switch (code) {
    case 0:                                               /* GET_INFO: always 0 (Java unboxes it) */
        if (p) *(int32_t *)p = iParam == 1 ? g_state : 0x030000;
        LEAVE(0);
    case 2: {                                             /* GET_HANDLE */
        int64_t h = iParam == 1 ? H_MRS : iParam == 6 ? H_FS : iParam == 7 ? H_DMC : 0;
        if (!h || !p) LEAVE(-1);
        *(int64_t *)p = h; LEAVE(0);
    }
    case 4: {                                             /* NEW_HANDLE {handle_out, payload} */
        if (!p) LEAVE(E_PARAM);
        int64_t *out = p; void *pl = *(void **)((char *)p + 8);
        if (iParam == 2) {
            if (!logged()) LEAVE(E_NOTLOGIN);
            if (!pl) LEAVE(E_PARAM);
            char *cp = pl;
            char *rid = *(char **)(cp + 8), *node = *(char **)(cp + 32);
            if (rid && *rid && room_id(rid)) LEAVE(E_BUSY);
            Room *r = room_new(rid, node);
            int32_t type = *(int32_t *)(cp + 16); r->type = type >= 0 ? type : 0;
            setstr(&r->creator, *(char **)(cp + 24) ? *(char **)(cp + 24) : g_self->id);
            setstr(&r->chairman, *(char **)(cp + 40));
            room_set_name(r, *(char **)(cp + 48) ? *(char **)(cp + 48) : r->id);
            setstr(&r->desp, *(char **)(cp + 56)); setstr(&r->pass, *(char **)(cp + 64));
            int64_t *sch = *(int64_t **)(cp + 72);
            if (sch) { r->has_sch = 1; r->sch_start = sch[0]; r->sch_dur = ((int32_t *)sch)[2]; r->sch_type = ((int32_t *)sch)[3]; }
            int32_t ng = *(int32_t *)(cp + 80); char *gp = *(char **)(cp + 88);
            if (ng > 0 && gp) {
                free(r->groups[0].name); r->ngroups = 0;
                for (int i = 0; i < ng && i < 8; i++, r->ngroups++) {
                    r->groups[i].name = xdup(*(char **)(gp + 16 * i));
                    r->groups[i].video_style = *(int32_t *)(gp + 16 * i + 8); r->groups[i].audio_style = *(int32_t *)(gp + 16 * i + 12);
                }
            }
            int32_t nm = *(int32_t *)(cp + 96); char *mp = *(char **)(cp + 104);
            for (int i = 0; mp && i < nm; i++)
                add_member(r, term_id(*(char **)(mp + 16 * i)), *(int32_t *)(mp + 16 * i + 8), *(int32_t *)(mp + 16 * i + 12));
            if (r->chairman && *r->chairman) add_member(r, term_id(r->chairman), 0, 0);
            int32_t nd = *(int32_t *)(cp + 112); StrPair *ud = *(StrPair **)(cp + 120);
            for (int i = 0; ud && i < nd; i++) bind_set(r, ud[i].key, ud[i].value);
            int ct = conftype(r); room_media(r, ct == 1 ? 3 : 2);
            *out = r->h;
            emit_conf(r, 0, 0, P_NONE);
            LEAVE(0);
        }
        if (iParam == 13 || iParam == 16 || iParam == 12) {
            Dev *d;
            if (iParam == 13) d = dev_new(D_AUDMIX, 2, 3, 3, "audio mixer", NULL);
            else if (iParam == 16) {
                char **ni = pl;
                if (!ni) LEAVE(E_PARAM);
                d = dev_new(D_NETCAP, *(int32_t *)((char *)pl + 48) ? *(int32_t *)((char *)pl + 48) : 1, 2, 1, nz(ni[0]), nz(ni[1]));
                d->file = xdup(ni[3]);
            } else {
                if (!pl || !*(char *)pl) LEAVE(E_PARAM);
                d = dev_new(D_RECORD, 3, 1, 2, "recorder", NULL); d->file = uri_path(pl);
            }
            *out = d->h; LEAVE(0);
        }
        LEAVE(-1);
    }
    case 5: {                                             /* DELETE_HANDLE: p is the handle */
        Dev *d = dev_h((int64_t)(intptr_t)p);
        if (!d || !(d->kind == D_RECORD || d->kind == D_NETCAP || (d->kind == D_AUDMIX && d != g_audmix))) LEAVE(E_HANDLE);
        rec_close(&d->recf, d->rec_start); d->deleted = 1; LEAVE(0);
    }
    case 8: case 12: case 16: case 17: LEAVE(0);          /* bind address, async login, network mode, mix mode */
    case 9: if (iParam < 0 || iParam > 4 || !p) LEAVE(-1); *(int32_t *)p = g_svc[iParam]; LEAVE(0);
    case 10: if (iParam < 0 || iParam > 4 || !p) LEAVE(-1); g_svc[iParam] = *(int32_t *)p; LEAVE(0);
    case 11: {                                            /* FIND_TERMINAL {result, type, id} */
        if (!p) LEAVE(E_PARAM);
        Term *t = g_self ? term_id(*(char **)((char *)p + 16)) : NULL;
        if (!t) LEAVE(E_HANDLE);
        *(int64_t *)p = t->h; LEAVE(0);
    }
    }
    LEAVE(-1);
}

/* ================================================================ exported: calls */
API int32_t CreateNetCall(int64_t hterm, int32_t type, void *pConn, void *pInfo) {
    ENTER();
    if (!logged()) LEAVE(E_NOTLOGIN);
    Term *t = term_h(hterm);
    if (!t || t->deleted || is_self(t)) LEAVE(E_HANDLE);
    ConnInfo ci; memset(&ci, 0, sizeof ci);
    if (pConn) memcpy(&ci, pConn, sizeof ci); else { ci.c = t->tmpl; }
    trace("CreateNetCall %s type %d info %s", t->id, type, pInfo ? (char *)pInfo : "-");
    if (t->is_node) {
        Room *r = t->room;
        if (type != 3 || !r || r->deleted) LEAVE(E_PARAM);
        if (call_h(t->call) || g_self->attend_conf == r->h) LEAVE(E_BUSY);
        if (r->state != 2) start_room(r, g_self, 0);
        Call *c = call_h(t->call);
        if (c) LEAVE(0);                                  /* start_room already called self in */
        char info[512]; snprintf(info, sizeof info, "conf_call_info:conf_id=%s;chairman=%s", r->id, nz(r->chairman));
        c = call_new(3, 2, t, &ci, pInfo ? (char *)pInfo : info);
        emit_call(c, 0);
        task(0, t_server_accept, c->h, 0, NULL);
        LEAVE(0);
    }
    if (type != 1 && type != 2) LEAVE(E_PARAM);
    if (!t->state) LEAVE(E_OFFLINE);
    if (call_h(t->call)) LEAVE(E_BUSY);
    Call *c = call_new(type, 2, t, &ci, pInfo);
    emit_call(c, 0);
    if (t->rule == 0) task(g_answer_ms, t_peer_answer, c->h, 0, NULL);
    else if (t->rule == 1) task(g_answer_ms, t_peer_reject, c->h, 0, NULL);
    else task(g_ring_ms, t_ring_timeout, c->h, 0, NULL);
    LEAVE(0);
}
API int32_t NetCall_Accept(int64_t h, void *pConn) {
    ENTER();
    Call *c = call_h(h);
    if (!c) LEAVE(E_HANDLE);
    if (c->state == 0x20002) {                            /* accept a change asked by the far end */
        if (pConn) memcpy(&c->ci.c, (char *)pConn + 8, sizeof(MediaConn));
        peer_ids(c, term_h(c->peer));
        emit_call(c, 3);
        task(0, t_state2, c->h, 0x20002, NULL);
        if (c->room) task(0, t_conf_change_done, c->h, 0, NULL);
        LEAVE(0);
    }
    if (c->state != 1 || c->dir != 1) LEAVE(E_STATE);
    if (pConn) {
        MediaConn keep = c->ci.c;
        memcpy(&c->ci.c, (char *)pConn + 8, sizeof(MediaConn));
        if (!c->room) { c->ci.c.iPeerAudioId = keep.iPeerAudioId; c->ci.c.iPeerVideoId = keep.iPeerVideoId; }
    }
    if (c->room) conf_connected(c);
    else { c->state = 2; c->start = time(NULL); emit_call(c, 1); }
    LEAVE(0);
}
API int32_t NetCall_Change(int64_t h, void *pConn) {
    ENTER();
    Call *c = call_h(h);
    if (!c) LEAVE(E_HANDLE);
    if (c->state != 2 && c->state != 0x10002) LEAVE(E_STATE);
    c->pend = c->ci;
    if (pConn) memcpy(&c->pend.c, (char *)pConn + 8, sizeof(MediaConn));
    c->state = 0x10002;
    task(c->room ? 0 : g_answer_ms, t_change_ack, c->h, 0, NULL);
    LEAVE(0);
}
API int32_t NetCall_Close(int64_t h) {
    ENTER();
    Call *c = call_h(h);
    if (!c || c->state == 4) LEAVE(E_HANDLE);
    trace("NetCall_Close %llx state %x", (long long)h, c->state);
    end_call(c, c->state == 1 ? (c->dir == 2 ? 3 : 4) : 1);
    LEAVE(0);
}
API int32_t NetCall_GetInfo(int64_t h, int32_t info, void *buf, int32_t size) {
    ENTER();
    Call *c = call_h(h);
    if (!c || !buf || size < 8) LEAVE(E_HANDLE);
    int32_t v; int64_t l;
    switch (info) {
    case 0: memcpy(buf, &c->type, 4); break;
    case 1: memcpy(buf, &c->dir, 4); break;
    case 2: memcpy(buf, &c->state, 4); break;
    case 3: l = 0; memcpy(buf, &l, 8); break;
    case 4: memcpy(buf, &c->peer, 8); break;
    case 5: *(ConnInfo **)buf = &c->ci; break;
    case 6: memcpy(buf, &c->result, 4); break;
    case 7: l = c->start; memcpy(buf, &l, 8); break;
    case 8: v = (c->state & 0xFFFF) == 2 && c->start ? (int32_t)(time(NULL) - c->start) : 0; memcpy(buf, &v, 4); break;
    case 9: snprintf(buf, size, "%s", nz(c->callinfo)); break;
    default: LEAVE(-1);
    }
    LEAVE(0);
}
API int32_t ReferNetCall(int64_t a, int64_t b, int32_t t, void *p, void *q) { (void)a; (void)b; (void)t; (void)p; (void)q; return -1; }
API int32_t SendChatMessage(int64_t h, const char *t, const char *e, int32_t x) { (void)h; (void)t; (void)e; (void)x; return -1; }

/* ================================================================ exported: conferences */
static int visible_rooms(Room **out, int max) {
    int n = 0;
    for (int i = 0; i < R__n; i++) if (room_visible(R_[i])) { if (out && n < max) out[n] = R_[i]; n++; }
    return n;
}
API int32_t GetConfCount(void) { ENTER(); LEAVE(g_self ? visible_rooms(NULL, 0) : 0); }
API int64_t GetConf(int32_t index) {
    ENTER();
    Room *rs[256]; int n = g_self ? visible_rooms(rs, 256) : 0;
    LEAVE(index >= 0 && index < n && index < 256 ? rs[index]->h : 0);
}
API int32_t GetConfInfo(int64_t h, int32_t info, void *buf, int32_t size) {
    ENTER();
    Room *r = room_h(h);
    if (!r || !buf) LEAVE(-1);
    char *b = buf; int32_t v; int64_t l;
    switch (info) {
    case 0: *(const char **)b = r->id; break;
    case 1: memcpy(b, &r->type, 4); break;
    case 2: *(const char **)b = r->creator; break;
    case 3: *(const char **)b = r->node ? r->node->id : NULL; break;
    case 4: *(const char **)b = r->chairman; break;
    case 5: *(const char **)b = r->name; break;
    case 6: *(const char **)b = r->desp; break;
    case 7: *(const char **)b = r->pass; break;
    case 9: {
        int n = 0;
        for (; n < r->ngroups && (n + 1) * 16 <= size; n++) {
            *(const char **)(b + 16 * n) = r->groups[n].name;
            memcpy(b + 16 * n + 8, &r->groups[n].video_style, 4); memcpy(b + 16 * n + 12, &r->groups[n].audio_style, 4);
        }
        LEAVE(n);
    }
    case 11: {
        int n = 0;
        for (; n < r->nbind && (n + 1) * 16 <= size; n++) { ((StrPair *)b)[n] = r->bind[n]; }
        LEAVE(n);
    }
    case 12: v = r->state; memcpy(b, &v, 4); break;
    case 13: l = r->state == 2 ? r->start_time : 0; memcpy(b, &l, 8); break;
    default: LEAVE(-1);
    }
    LEAVE(0);
}
API int32_t GetConfMemberCount(int64_t h) { ENTER(); Room *r = room_h(h); LEAVE(r ? r->nmem : 0); }
API int64_t GetConfMember(int64_t h, int32_t i) {
    ENTER(); Room *r = room_h(h);
    LEAVE(r && i >= 0 && i < r->nmem ? r->mem[i].h : 0);
}
API int32_t StartConf(int64_t h) {
    ENTER();
    Room *r = room_h(h);
    if (!logged()) LEAVE(E_NOTLOGIN);
    if (!r || r->deleted) LEAVE(E_HANDLE);
    trace("StartConf %s", r->id);
    if (r->state == 2) { conf_call_self(r); LEAVE(0); }
    start_room(r, g_self, 0);
    LEAVE(0);
}
API int32_t StopConf(int64_t h) {
    ENTER();
    Room *r = room_h(h);
    if (!r || r->deleted) LEAVE(E_HANDLE);
    if (r->state != 2) LEAVE(E_STATE);
    stop_room(r);
    LEAVE(0);
}
static int delete_room(Room *r, Term *by) {
    if (strcmp(nz(r->creator), by->id) && strcmp(nz(r->chairman), by->id)) return E_PERM;
    stop_room(r);
    emit_conf(r, 1, 0, P_NONE);
    r->deleted = 1; if (r->node) r->node->deleted = 1;
    return 0;
}
API int32_t DeleteConf(int64_t h) {
    ENTER();
    Room *r = room_h(h);
    if (!logged()) LEAVE(E_NOTLOGIN);
    if (!r || r->deleted) LEAVE(E_HANDLE);
    LEAVE(delete_room(r, g_self));
}
API int32_t AddConfMember(int64_t a, int64_t b) { (void)a; (void)b; return -1; }
API int32_t RemoveConfMember(int64_t a, int64_t b) { (void)a; (void)b; return -1; }
API int64_t CreateConf(const char *n, int64_t c, int64_t *m, int32_t k) { (void)n; (void)c; (void)m; (void)k; return 0; }
API int64_t StartTempConf(const char *n, int64_t *m, int32_t k) { (void)n; (void)m; (void)k; return 0; }
API int64_t GetAttendConf(void) { return 0; }
API int64_t GetLocalStartConf(void) { return 0; }
API void *GetConfUserData(int64_t h) { (void)h; return NULL; }
API void SetConfUserData(int64_t h, void *d) { (void)h; (void)d; }
API void *GetTerminalUserData(int64_t h) { (void)h; return NULL; }
API void SetTerminalUserData(int64_t h, void *d) { (void)h; (void)d; }

static int64_t setting_get(Room *r, int code, int group, int64_t def) {
    for (int i = 0; i < r->nset; i++) if (r->set[i].code == code && r->set[i].group == group) return r->set[i].v;
    return def;
}
static void setting_put(Room *r, int code, int group, int64_t v) {
    for (int i = 0; i < r->nset; i++) if (r->set[i].code == code && r->set[i].group == group) { r->set[i].v = v; return; }
    if (r->nset < 32) { r->set[r->nset].code = code; r->set[r->nset].group = group; r->set[r->nset].v = v; r->nset++; }
}
static void apply_cfg(Room *r, const char *k, const char *v) {
    if (!k || !v) return;
    if (!strcmp(k, "auto_answer_call")) r->auto_answer = atoi(v);
    else if (!strcmp(k, "max_chan_count") && atoi(v) > 0) r->max_chan = atoi(v) > MAXCH ? MAXCH : atoi(v);
}
static int room_control(Room *r, int code, int ip, char *p) {
    Chan snap[MAXCH];
    switch (code) {
    case 0x20001: {                                       /* SET_INFO */
        if (!p) return E_PARAM;
        char *s;
        if ((s = *(char **)(p + 24))) setstr(&r->creator, s);
        if ((s = *(char **)(p + 40))) { setstr(&r->chairman, s); if (*s) add_member(r, term_id(s), 0, 0); }
        if ((s = *(char **)(p + 48))) room_set_name(r, s);
        if ((s = *(char **)(p + 56))) setstr(&r->desp, s);
        if ((s = *(char **)(p + 64))) setstr(&r->pass, s);
        if (*(int32_t *)(p + 16) >= 0) r->type = *(int32_t *)(p + 16);
        int64_t *sch = *(int64_t **)(p + 72);
        if (sch) { r->has_sch = 1; r->sch_start = sch[0]; r->sch_dur = ((int32_t *)sch)[2]; r->sch_type = ((int32_t *)sch)[3]; }
        int32_t ng = *(int32_t *)(p + 80); char *gp = *(char **)(p + 88);
        if (ng > 0 && gp) {
            for (int i = 0; i < r->ngroups; i++) free(r->groups[i].name);
            r->ngroups = 0;
            for (int i = 0; i < ng && i < 8; i++, r->ngroups++) {
                r->groups[i].name = xdup(*(char **)(gp + 16 * i));
                r->groups[i].video_style = *(int32_t *)(gp + 16 * i + 8); r->groups[i].audio_style = *(int32_t *)(gp + 16 * i + 12);
            }
            emit_conf(r, 6, 0, P_BUF);
        }
        int32_t nm = *(int32_t *)(p + 96); char *mp = *(char **)(p + 104);
        if (nm > 0 && mp) {                               /* the member list is replaced */
            Member keep[MAXMEM]; int nk = 0;
            for (int i = 0; i < nm && nk < MAXMEM; i++) {
                Term *t = term_id(*(char **)(mp + 16 * i));
                if (!t || t->is_node) continue;
                int dup = 0; for (int j = 0; j < nk; j++) if (keep[j].h == t->h) dup = 1;
                if (dup) continue;
                keep[nk].h = t->h; keep[nk].type = *(int32_t *)(mp + 16 * i + 8); keep[nk].group = *(int32_t *)(mp + 16 * i + 12); nk++;
            }
            Term *ch = term_id(r->chairman);
            for (int i = 0; i < r->nmem; i++) {
                int found = 0; for (int j = 0; j < nk; j++) if (keep[j].h == r->mem[i].h) found = 1;
                if (!found && !(ch && ch->h == r->mem[i].h)) {
                    Term *t = term_h(r->mem[i].h);
                    if (t && t->attend_conf == r->h) { Call *c = is_self(t) ? call_h(r->node->call) : NULL; if (c) end_call(c, 0x10001); else unattend(r, t, 1); }
                    emit_conf(r, 4, r->mem[i].h, P_RAW);
                }
            }
            Member old[MAXMEM]; int no = r->nmem; memcpy(old, r->mem, sizeof old);
            r->nmem = 0;
            for (int j = 0; j < nk; j++) {
                r->mem[r->nmem++] = keep[j];
                int was = 0; for (int i = 0; i < no; i++) if (old[i].h == keep[j].h) was = 1;
                if (!was) emit_conf(r, 3, keep[j].h, P_RAW);
            }
            if (ch) add_member(r, ch, 0, 0);
        }
        int32_t nd = *(int32_t *)(p + 112); StrPair *ud = *(StrPair **)(p + 120);
        for (int i = 0; ud && i < nd; i++) bind_set(r, ud[i].key, ud[i].value);
        emit_conf(r, 2, 1, P_BUF);
        return 0;
    }
    case 0x20004: if (!p) return E_PARAM; bind_set(r, ((StrPair *)p)->key, ((StrPair *)p)->value); return 0;
    case 0x20005: if (!logged()) return E_NOTLOGIN; if (r->state != 2) start_room(r, g_self, 0); return 0;
    case 0x20006: if (r->state != 2) return E_STATE; stop_room(r); return 0;
    case 0x20007: case 0x20008: case 0x20076: case 0x20077: {
        if (code == 0x20007 && r->state != 2) return E_STATE;
        int64_t *hs = (int64_t *)p; int n = hs ? ip : r->nmem;
        int64_t list[MAXMEM]; if (n > MAXMEM) n = MAXMEM;
        for (int i = 0; i < n; i++) list[i] = hs ? hs[i] : r->mem[i].h;
        for (int i = 0; i < n; i++) {
            Term *t = term_h(list[i]);
            if (!t || t->is_node) continue;
            if (code == 0x20007) invite(r, t);
            else if (code == 0x20076) { if (add_member(r, t, 0, 0)) emit_conf(r, 3, t->h, P_RAW); }
            else if (t->attend_conf == r->h || (is_self(t) && call_h(r->node->call))) {
                Call *c = is_self(t) ? call_h(r->node->call) : NULL;
                if (c) end_call(c, 0x10001); else unattend(r, t, 1);
            }
            if (code == 0x20077) {
                for (int j = 0; j < r->nmem; j++) if (r->mem[j].h == t->h) { r->mem[j] = r->mem[--r->nmem]; emit_conf(r, 4, t->h, P_RAW); break; }
            }
        }
        return 0;
    }
    case 0x20009:
        if (!p || ip < 0 || ip >= r->ngroups) return E_PARAM;
        r->groups[ip].video_style = *(int32_t *)p; emit_i32(4, r->h, 6, ip); return 0;
    case 0x2000D: {                                       /* ANSWER_REQUEST */
        if (!p) return E_PARAM;
        int64_t id = *(int64_t *)(p + 8);
        for (int i = 0; i < r->nreq; i++) if (r->req[i].id == id) {
            Req q = r->req[i]; r->req[i] = r->req[--r->nreq];
            Term *t = term_h(q.hterm);
            if (ip == 0 && t && r->state == 2) {
                if (t->attend_conf != r->h) attend(r, t, q.mp[3] >= 0, q.mp[4] >= 0);
                else { memcpy(snap, r->chan, sizeof snap); t->send_audio = q.mp[3] >= 0 && t->has_audio;
                       t->send_video = q.mp[4] >= 0 && t->has_video; part_update(r, t); room_diff(r, snap, NULL); }
            }
            return 0;
        }
        return 0;                                         /* answered already */
    }
    case 0x2000E: {                                       /* GET_BIND_INFO: replace the value pointer */
        if (!p || !*(char **)p) return E_PARAM;
        const char *v = bind_get(r, *(char **)p);
        if (!v) return E_PARAM;
        *(const char **)(p + 8) = v; return 0;
    }
    case 0x2000F: if (!p) return E_PARAM; room_media(r, *(int32_t *)p); return 0;
    case 0x20010: if (!p) return E_PARAM; *(int32_t *)p = r->media; return 0;
    case 0x20011: {                                       /* SET_MEMBERS_DEFAULT_STATE, stride 32 */
        for (int i = 0; p && i < ip; i++) {
            char *e = p + 32 * i, *id = *(char **)e;
            if (!id || !*id) continue;
            MState *s = mstate(r, id);
            if (!s) { if (r->nst >= MAXMEM) continue; s = &r->st[r->nst++]; s->id = strdup(id); }
            memcpy(&s->state, e + 8, 20);
        }
        return 0;
    }
    case 0x20012: {                                       /* SET_CHANNEL_MEDIAEX */
        if (!p) return E_PARAM;
        int64_t src = *(int64_t *)(p + 8); int mask = *(int32_t *)(p + 16) & 3, ch = *(int32_t *)(p + 20);
        if (r->state != 2 || !mask) return E_STATE;
        memcpy(snap, r->chan, sizeof snap);
        if (!src) {
            if (ch < 0 || ch >= MAXCH) return E_PARAM;
            Term *t = term_h(r->chan[ch].src);
            r->chan[ch].mask &= ~mask; if (!r->chan[ch].mask) r->chan[ch].src = 0;
            if (t && !is_self(t)) { if (mask & 2) t->send_audio = 0; if (mask & 1) t->send_video = 0; }
        } else {
            Term *t = term_h(src);
            if (!t || t->attend_conf != r->h) return E_STATE;
            if (chan_put(r, src, mask, ch) < 0) return E_BUSY;
            if (!is_self(t)) { if (mask & 2) t->send_audio = t->has_audio; if (mask & 1) t->send_video = t->has_video; }
        }
        room_diff(r, snap, NULL);
        return 0;
    }
    case 0x20013: {                                       /* GET_CHANNEL_MEDIAEX, in/out */
        if (!p) return E_PARAM;
        int ch = *(int32_t *)(p + 20);
        if (ch < 0 || ch >= MAXCH) return E_PARAM;
        *(int64_t *)p = 0; *(int64_t *)(p + 8) = r->chan[ch].src; *(int32_t *)(p + 16) = r->chan[ch].mask;
        return 0;
    }
    case 0x20014: if (ip <= 0) return E_PARAM; r->max_chan = ip > MAXCH ? MAXCH : ip; return 0;
    case 0x20015: if (!p) return E_PARAM; *(int32_t *)p = r->max_chan; return 0;
    case 0x20016: for (int i = 0; p && i < ip; i++) apply_cfg(r, ((StrPair *)p)[i].key, ((StrPair *)p)[i].value); return 0;
    case 0x20017: if (!p) return E_PARAM; *(int32_t *)p = r->auto_answer; return 0;
    case 0x20018: r->auto_answer = ip; return 0;
    case 0x2001A: case 0x2001E: case 0x20020: case 0x20024:      /* title, frame rate, bandwidth, FEC */
        if (p) setting_put(r, code - 1, ip, *(int32_t *)p);
        return p ? 0 : E_PARAM;
    case 0x20019: case 0x2001D: case 0x2001F: case 0x20023:
        if (!p) return E_PARAM;
        *(int32_t *)p = (int32_t)setting_get(r, code, ip, code == 0x2001D ? 25 : code == 0x2001F ? 1024 : 0); return 0;
    case 0x2001C: case 0x20026: if (!p) return E_PARAM; setting_put(r, code - 1, ip, *(int64_t *)p); return 0;
    case 0x2001B: case 0x20025: {
        if (!p) return E_PARAM;
        int64_t def; int32_t wh[2] = { 1280, 720 }; memcpy(&def, wh, 8);
        int64_t v = setting_get(r, code, ip, def); memcpy(p, &v, 8); return 0;
    }
    case 0x20022: if (!p) return E_PARAM; { int64_t v; memcpy(&v, p, 8); setting_put(r, 0x20021, ip, v); } return 0;
    case 0x20021: { if (!p) return E_PARAM; double d = 1.0; int64_t v; memcpy(&v, &d, 8); v = setting_get(r, code, ip, v); memcpy(p, &v, 8); return 0; }
    case 0x20029: {                                       /* GET_AUDIOMIX_LEVELS: no media, all 0 */
        if (!p) return E_PARAM;
        int32_t n = r->max_chan > 17 ? 17 : r->max_chan; memcpy(p, &n, 4); memset(p + 4, 0, 4 + 4 * n); return 0;
    }
    }
    return -1;
}
static int term_control(Term *t, int code, int ip, char *p) {
    switch (code) {
    case 0x50001:                                         /* SEND_CUSTOM_MESSAGE to that terminal */
        if (!logged()) return E_NOTLOGIN;
        if (!p) return E_PARAM;
        return t->state ? 0 : E_OFFLINE;
    case 0x50006: if (is_self(t)) t->type = ip; return is_self(t) ? 0 : E_PERM;
    case 0x50007: setstr(&t->contact, p); return 0;
    case 0x50009: return 0;
    }
    return -1;
}

/* ================================================================ exported: data center, file server, records */
static void copy_msg(DmcRec *r, Msg *m) {
    r->msg_id = m->id; r->send_time = m->time; r->from = m->from; r->to_term = m->to; r->to_group = m->group;
    r->text = m->text; r->ex_info = m->exinfo; r->ex_type = m->ex_type; r->state = m->state;
}
static int img_has(ImGroup *g, const char *id) {
    if (!id) return 0;
    if (g->owner && !strcmp(g->owner, id)) return 1;
    for (int i = 0; i < g->n; i++) if (!strcmp(g->mem[i], id)) return 1;
    return 0;
}
static void img_event(ImGroup *g, int ev) {                /* group add (0) / remove (1) / change (2) to self */
    if (!g_dmc_cb) return;
    Ev *e = ev_new(EV_DMC, 0); e->code = ev; e->iparam = ev == 0; e->hcb = g_dmc_cb; e->hh = g_dmc_h; e->pkind = P_BUF;
    if (ev == 1) { memcpy(e->p.buf, &g->id, 8); ev_push(e); return; }
    DmcGroup *d = (DmcGroup *)e->p.buf;
    size_t sz = 0, np = (size_t)g->n + 1;
    for (int i = 0; i < g->n; i++) sz += strlen(g->mem[i]) + strlen(nz(g->minfo[i])) + 2;
    char *blk = e->own[0] = calloc(1, 2 * np * sizeof(char *) + sz + 1);
    char **mm = (char **)blk, **mi = mm + np, *sp = (char *)(mi + np);
    for (int i = 0; i < g->n; i++) {
        strcpy(sp, g->mem[i]); mm[i] = sp; sp += strlen(sp) + 1;
        strcpy(sp, nz(g->minfo[i])); mi[i] = sp; sp += strlen(sp) + 1;
    }
    d->group_id = g->id; d->create_time = g->ctime; d->count = g->n; d->members = mm; d->members_info = mi;
    d->owner = e->own[1] = xdup(g->owner); d->name = e->own[2] = xdup(g->name); d->type = e->own[3] = xdup(g->type);
    d->desp = e->own[4] = xdup(nz(g->desp)); d->exinfo = e->own[5] = xdup(nz(g->exinfo));
    ev_push(e);
}
static void img_members(ImGroup *g, int64_t n, char **ids, char **infos, int remove) {
    for (int i = 0; ids && i < n; i++) {
        if (!ids[i]) continue;
        int at = -1; for (int j = 0; j < g->n; j++) if (!strcmp(g->mem[j], ids[i])) at = j;
        if (remove) { if (at >= 0) { free(g->mem[at]); free(g->minfo[at]); g->mem[at] = g->mem[--g->n]; g->minfo[at] = g->minfo[g->n]; } }
        else if (at >= 0) setstr(&g->minfo[at], infos ? nz(infos[i]) : "");
        else if (g->n < MAXMEM) { g->mem[g->n] = strdup(ids[i]); g->minfo[g->n++] = strdup(infos ? nz(infos[i]) : ""); }
    }
}
/* runs with the lock held; query callbacks are called by the exported function after unlocking */
static int dmc_control(int code, int ip, char *p, int size, DmcRec **qr, DmcGroup **qg, int *qn) {
    switch (code) {
    case 0x70001: if (!p) return E_PARAM; g_dmc_h = *(void **)p; g_dmc_cb = *(HandlerCb *)(p + 8); return 0;
    case 0x70009: {                                       /* SEND_MESSAGE */
        if (!logged()) return 3;
        DmcRec *r = (DmcRec *)p;
        if (!r) return 5;
        ImGroup *g = NULL; Term *t = NULL;
        if (r->to_group) { g = img_id(r->to_group); if (!g || !img_has(g, g_self->id)) return 5; }
        else if (!(t = term_id(r->to_term)) || t->is_node) return 5;
        Msg *m = msg_new(g_self->id, t ? t->id : NULL, r->to_group, r->text, r->ex_info, r->ex_type);
        r->msg_id = m->id; r->send_time = m->time; r->from = g_self->id;
        trace("message %lld to %s/%lld type %d: %s", (long long)m->id, nz(m->to), (long long)m->group, m->ex_type, nz(m->text));
        if (t) {
            if (is_self(t)) { deliver_to_self(m); return 0; }
            if (!t->state) { m->undelivered = 1; return 1; }
            if (m->ex_type < 10) task(g_answer_ms, t_receipt, m->id, 0, t->id);
            return 0;
        }
        for (int i = 0; i < g->n; i++) {
            Term *mt = term_id(g->mem[i]);
            if (mt && !is_self(mt) && mt->state && m->ex_type < 10) task(g_answer_ms, t_receipt, m->id, 0, mt->id);
        }
        return 0;
    }
    case 0x70008: {                                       /* QUERY_HISTORY {mode, param, handler, cb} */
        if (!logged()) return -1;
        if (!p) return E_PARAM;
        int mode = *(int32_t *)p; int64_t *rg = *(int64_t **)(p + 8), from = 0, to = -1;
        if (mode > 3) return -1;
        if (rg) { from = rg[0]; to = rg[1]; }
        *qr = calloc(M__n + 1, sizeof(DmcRec)); *qn = 0;
        for (int i = 0; i < M__n; i++) {
            Msg *m = M_[i]; if (m->deleted) continue;
            int mine;
            if (mode >= 2) mine = m->undelivered && m->to && !strcmp(m->to, g_self->id);
            else if (mode == 0) mine = !m->group && ((m->to && !strcmp(m->to, g_self->id)) || (m->from && !strcmp(m->from, g_self->id)));
            else { ImGroup *g = img_id(m->group); mine = m->group && g && img_has(g, g_self->id); }
            if (mode < 2 && (m->time < from || (to >= 0 && m->time > to))) mine = 0;
            if (!mine) continue;
            if (mode == 3) { m->undelivered = 0; m->state = 1; }
            copy_msg(&(*qr)[(*qn)++], m);
        }
        return 0;
    }
    case 0x7000A: case 0x7000B: case 0x7000C: {
        if (!p) return E_PARAM;
        for (int i = 0; i < M__n; i++) if (M_[i]->id == *(int64_t *)p && !M_[i]->deleted) {
            if (code == 0x7000C) M_[i]->deleted = 1; else { M_[i]->state = code == 0x7000A ? 2 : 1; M_[i]->undelivered = 0; }
            return 0;
        }
        return E_HANDLE;
    }
    case 0x7000E: {                                       /* SAVE_MESSAGES: size = count */
        DmcRec *rs = (DmcRec *)p;
        for (int i = 0; rs && i < size; i++) {
            Msg *m = msg_new(rs[i].from, rs[i].to_term, rs[i].to_group, rs[i].text, rs[i].ex_info, rs[i].ex_type);
            if (rs[i].send_time) m->time = rs[i].send_time;
            m->state = rs[i].state;
        }
        (void)ip; return 0;
    }
    case 0x70002: case 0x70004: {                         /* CREATE_GROUP / SET_GROUP_INFO */
        if (!logged()) return E_NOTLOGIN;
        DmcGroup *d = (DmcGroup *)p;
        if (!d) return E_PARAM;
        ImGroup *g;
        if (code == 0x70002) {
            g = calloc(1, sizeof(ImGroup)); g->id = ++g_grp_id; g->ctime = d->create_time ? d->create_time : now_ms();
            g->owner = strdup(d->owner && *d->owner ? d->owner : g_self->id); PUSH(G_, g);
            d->group_id = g->id;
        } else if (!(g = img_id(d->group_id))) return E_HANDLE;
        if (d->name) setstr(&g->name, d->name);
        if (d->type) setstr(&g->type, d->type);
        if (d->desp) setstr(&g->desp, d->desp);
        if (d->exinfo) setstr(&g->exinfo, d->exinfo);
        if (d->count > 0 && d->members) {
            if (code == 0x70004) { for (int i = 0; i < g->n; i++) { free(g->mem[i]); free(g->minfo[i]); } g->n = 0; }
            img_members(g, d->count, d->members, d->members_info, 0);
        }
        if (img_has(g, g_self->id)) {
            img_event(g, code == 0x70002 ? 0 : 2);
            /* the SDK looks a new group up in its cached list right after CreateGroup: announce it first */
            if (code == 0x70002 && !on_event_thread()) wait_mark();
        }
        return 0;
    }
    case 0x70003: {
        if (!logged()) return E_NOTLOGIN;
        ImGroup *g = p ? img_id(*(int64_t *)p) : NULL;
        if (!g) return E_HANDLE;
        if (strcmp(nz(g->owner), g_self->id)) return E_PERM;
        g->deleted = 1; img_event(g, 1); return 0;
    }
    case 0x70005: case 0x70006: {                         /* members {gid, count, ids, infos} */
        if (!logged()) return E_NOTLOGIN;
        ImGroup *g = p ? img_id(*(int64_t *)p) : NULL;
        if (!g) return E_HANDLE;
        int was = img_has(g, g_self->id);
        img_members(g, *(int64_t *)(p + 8), *(char ***)(p + 16), *(char ***)(p + 24), code == 0x70006);
        if (img_has(g, g_self->id)) img_event(g, was ? 2 : 0); else if (was) img_event(g, 1);
        return 0;
    }
    case 0x70007: {                                       /* QUERY_GROUPS {mode, param, type, handler, cb} */
        if (!logged()) return -1;
        if (!p) return E_PARAM;
        const char *type = *(char **)(p + 16);
        *qg = calloc(G__n + 1, sizeof(DmcGroup)); *qn = 0;
        for (int i = 0; i < G__n; i++) {
            ImGroup *g = G_[i];
            if (g->deleted || !img_has(g, g_self->id) || (type && *type && !strstr(nz(g->type), type))) continue;
            DmcGroup *d = &(*qg)[(*qn)++];
            d->group_id = g->id; d->create_time = g->ctime; d->owner = g->owner; d->name = g->name; d->type = g->type;
            d->desp = g->desp; d->exinfo = g->exinfo; d->count = g->n;
            d->members = malloc(sizeof(char *) * (g->n + 1)); d->members_info = malloc(sizeof(char *) * (g->n + 1));
            for (int j = 0; j < g->n; j++) { d->members[j] = g->mem[j]; d->members_info[j] = g->minfo[j]; }
        }
        return 0;
    }
    }
    return -1;
}
static int fs_control(int code, char *p) {
    switch (code) {
    case 0x60001: if (!p) return E_PARAM; g_fs_h = *(void **)p; g_fs_cb = *(HandlerCb *)(p + 8); return 0;
    case 0x60003: {                                       /* START_FILETRANS */
        if (!logged()) return E_NOTLOGIN;
        if (!p || !*(char **)(p + 24) || !*(char **)(p + 32)) return E_PARAM;
        FsTask *t = calloc(1, sizeof(FsTask)); t->id = ++g_fs_id; t->user = *(int64_t *)(p + 8); t->type = *(int32_t *)(p + 16);
        t->remote = strdup(*(char **)(p + 24)); t->local = strdup(*(char **)(p + 32)); PUSH(F_, t);
        *(int64_t *)p = t->id;
        trace("file %s %s <-> %s", t->type ? "upload" : "download", t->local, t->remote);
        task(100, t_fs_step, t->id, 0, NULL);
        return 0;
    }
    case 0x60004: {
        if (!p) return E_PARAM;
        for (int i = 0; i < F__n; i++) if (F_[i]->id == *(int64_t *)p) {
            FsTask *t = F_[i];
            if (t->state >= 2) return E_STATE;
            fs_abort(t); return 0;
        }
        return E_HANDLE;
    }
    case 0x60005: {
        if (!p) return E_PARAM;
        for (int i = 0; i < F__n; i++) if (F_[i]->id == *(int64_t *)p) {
            *(int64_t *)(p + 8) = F_[i]->user; *(int64_t *)(p + 16) = F_[i]->type;
            *(char **)(p + 24) = F_[i]->remote; *(char **)(p + 32) = F_[i]->local; return 0;
        }
        return E_HANDLE;
    }
    }
    return -1;
}
static void t_rec_stop(Ev *e) {
    for (int i = 0; i < RT__n; i++) if (RT_[i]->id == e->a && !RT_[i]->done) { rec_close(&RT_[i]->f, RT_[i]->start); RT_[i]->done = 1; }
}
static int mrs_control(int code, char *p) {
    if (!logged()) return E_NOTLOGIN;
    if (!p) return E_PARAM;
    if (code == 0x10003) {                                /* START_RECORDTASK: the server records a terminal */
        Term *t = term_h(*(int64_t *)(p + 16));
        if (!t || (!t->state && !(t->is_node && t->room && t->room->state == 2))) return E_OFFLINE;
        RecTask *r = calloc(1, sizeof(RecTask)); r->id = ++g_rec_id;
        char path[1200], ts[32]; time_t now = time(NULL); strftime(ts, sizeof ts, "%Y%m%d-%H%M%S", localtime(&now));
        snprintf(path, sizeof path, "%s/record/%s-%s-%lld.mp4", g_store, t->id, ts, (long long)r->id);
        int32_t mt = *(int32_t *)(p + 28);
        r->f = rec_open(path, mt == 2 ? "audio" : mt == 1 ? "video" : "audio+video", t->id, &r->start);
        if (!r->f) { free(r); return E_IO; }
        r->path = strdup(path); PUSH(RT_, r);
        *(int64_t *)p = r->id;
        int32_t dur = *(int32_t *)(p + 36);
        if (dur > 0) task((int64_t)dur * 1000, t_rec_stop, r->id, 0, NULL);
        return 0;
    }
    if (code == 0x10004) {
        for (int i = 0; i < RT__n; i++) if (RT_[i]->id == *(int64_t *)p && !RT_[i]->done) {
            rec_close(&RT_[i]->f, RT_[i]->start); RT_[i]->done = 1; return 0;
        }
        return E_HANDLE;
    }
    return -1;
}

API int32_t ClientHandleControl(int64_t h, int32_t code, int32_t ip, void *pv, int32_t size) {
    ENTER();
    char *p = pv; int base = (code >> 16) & 0xFFFF, ret = -1;
    DmcRec *qr = NULL; DmcGroup *qg = NULL; int qn = 0;
    switch (base) {
    case 1: ret = h == H_MRS ? mrs_control(code, p) : E_HANDLE; break;
    case 2: { Room *r = room_h(h); ret = r && (!r->deleted || code == 0x2000E) ? room_control(r, code, ip, p) : E_HANDLE; break; }
    case 4: {
        Call *c = call_h(h);
        if (!c) { ret = E_HANDLE; break; }
        if (code != 0x40001) break;
        if (ip == 0 && p) { c->type = *(int32_t *)p; ret = 0; }
        else if (ip == 9) { setstr(&c->callinfo, p); ret = 0; }
        break;
    }
    case 5: { Term *t = term_h(h); ret = t ? term_control(t, code, ip, p) : E_HANDLE; break; }
    case 6: ret = h == H_FS ? fs_control(code, p) : E_HANDLE; break;
    case 7: ret = h == H_DMC ? dmc_control(code, ip, p, size, &qr, &qg, &qn) : E_HANDLE; break;
    case 15: ret = logged() && p ? 0 : E_NOTLOGIN; break;  /* alarm message: the server takes it */
    }
    trace("ClientHandleControl %llx code %x iParam %d -> %d", (long long)h, code, ip, ret);
    pthread_mutex_unlock(&L);
    if (qr || qg) {                                       /* query callbacks, outside the lock */
        void *hh = *(void **)(p + (qr ? 16 : 24));
        void *cb = *(void **)(p + (qr ? 24 : 32));
        for (int i = 0; cb && i < qn; i++) {
            if (qr) ((MsgCb)cb)(hh, &qr[i]); else ((GroupCb)cb)(hh, &qg[i]);
        }
        for (int i = 0; qg && i < qn; i++) { free(qg[i].members); free(qg[i].members_info); }
        free(qr); free(qg);
        ret = qn;
    }
    return ret;
}

/* ================================================================ exported: media devices */
API int32_t InitMedias(void *wnd, int32_t nv, int32_t na) {
    (void)wnd; (void)nv; (void)na;
    ENTER();
    if (!g_capmix) {
        g_capmix = dev_new(D_CAPMIX, 1, 3, 3, "video capture mixer", NULL);
        g_rendmix = dev_new(D_RENDMIX, 1, 1, 3, "video render mixer", NULL);
        g_audmix = dev_new(D_AUDMIX, 2, 1, 3, "audio render mixer", NULL);
        g_anet = dev_new(D_ANET, 2, 3, 1, "audio net device", NULL);
        g_vnet = dev_new(D_VNET, 1, 3, 1, "video net device", NULL);
    }
    LEAVE(0);
}
API void ReleaseMedias(void) {
    ENTER();
    Dev *ds[5] = { g_capmix, g_rendmix, g_audmix, g_anet, g_vnet };
    for (int i = 0; i < 5; i++) if (ds[i]) ds[i]->deleted = 1;
    g_capmix = g_rendmix = g_audmix = g_anet = g_vnet = NULL;
    pthread_mutex_unlock(&L);
}
API int64_t GetVideoCapMixer(void) { ENTER(); LEAVE(g_capmix ? g_capmix->h : 0); }
API int64_t GetVideoRenderMixer(void) { ENTER(); LEAVE(g_rendmix ? g_rendmix->h : 0); }
API int64_t GetAudioRenderMixer(void) { ENTER(); LEAVE(g_audmix ? g_audmix->h : 0); }
API int64_t GetAudioNetDevice(void) { ENTER(); LEAVE(g_anet ? g_anet->h : 0); }
API int64_t GetVideoNetDevice(void) { ENTER(); LEAVE(g_vnet ? g_vnet->h : 0); }
API int32_t GetSystemMediaDeviceCount(int32_t type) {
    ENTER(); int n = 0; while (sysdev(type, n)) n++; LEAVE(n);
}
API int64_t GetSystemMediaDevice(int32_t type, int32_t i) { ENTER(); Dev *d = sysdev(type, i); LEAVE(d ? d->h : 0); }
API int64_t CreateExtendVideoRender(void *wnd) {
    ENTER();
    if (!wnd) { g_last_error = E_PARAM; LEAVE(0); }
    LEAVE(dev_new(D_RENDER, 1, 1, 0, "video window", NULL)->h);
}
API void DeleteExtendVideoRender(int64_t h) {
    ENTER(); Dev *d = dev_h(h); if (d && d->kind == D_RENDER) d->deleted = 1; pthread_mutex_unlock(&L);
}
API int32_t MediaDevice_GetInfo(int64_t h, int32_t info, void *buf, int32_t size) {
    ENTER();
    Dev *d = dev_h(h);
    if (!d || !buf || size < 8) LEAVE(E_HANDLE);
    switch (info) {
    case 0: memcpy(buf, &d->media, 4); break;
    case 1: memcpy(buf, &d->dir, 4); break;
    case 2: memcpy(buf, &d->proc, 4); break;
    case 3: memset(buf, 0, 8); break;
    case 4: *(const char **)buf = d->name; break;
    case 5: *(const char **)buf = d->desp; break;
    case 6: memcpy(buf, &d->state, 4); break;
    default: LEAVE(-1);
    }
    LEAVE(0);
}
API int32_t MediaDevice_SetInfo(int64_t h, int32_t info, void *buf, int32_t size) {
    (void)size; ENTER();
    Dev *d = dev_h(h);
    if (!d) LEAVE(E_HANDLE);
    if (info != 4 || !buf) LEAVE(-1);
    setstr(&d->name, buf); LEAVE(0);
}
API int32_t MediaDevice_SetChannelSource(int64_t hOut, int32_t ch, int64_t hIn, int32_t inCh) {
    ENTER();
    Dev *d = dev_h(hOut);
    if (!d || ch < 0 || ch >= MAXCH || (hIn && !dev_h(hIn))) LEAVE(E_HANDLE);
    d->src[ch].dev = hIn; d->src[ch].ch = inCh; LEAVE(0);
}
API int64_t MediaDevice_GetChannelSource(int64_t hOut, int32_t ch, int32_t *inCh) {
    ENTER();
    Dev *d = dev_h(hOut);
    if (!d || ch < 0 || ch >= MAXCH) LEAVE(0);
    if (inCh) *inCh = d->src[ch].ch;
    LEAVE(d->src[ch].dev);
}
static void t_play_done(Ev *e) {
    if (!g_play.on || g_play.gen != e->a) return;
    g_play.on = 0;
    Ev *f = ev_new(EV_FILE, 0); f->code = 0; f->hcb = g_play.cb; f->hh = g_play.handler; ev_push(f);
}
static void t_localrec_done(Ev *e) {                      /* a local recording reached its time length */
    typeof(g_vrec) *r = e->b ? &g_vrec : &g_arec;
    if (!r->on || r->due_task != e->a) return;
    rec_close(&r->d.recf, r->d.rec_start); r->on = 0;
    if (g_frec_cb) { Ev *f = ev_new(EV_FILE, 0); f->code = 0; f->hcb = g_frec_cb; f->hh = g_frec_h; ev_push(f); }
}
static int file_record(int code, int ip, char *p) {
    int video = code == 0x40001 || code == 0x40002;
    typeof(g_vrec) *r = video ? &g_vrec : &g_arec;
    if (code == 0x40002 || code == 0x60002) {
        if (!r->on) return E_STATE;
        rec_close(&r->d.recf, r->d.rec_start); r->on = 0; return 0;
    }
    if (!p || r->on) return p ? E_BUSY : E_PARAM;
    char *path = uri_path(*(char **)(p + 8));
    char src[128];
    Term *t = video ? recv_chan_term(1, ip) : NULL;
    snprintf(src, sizeof src, "%s", t ? t->id : g_self ? g_self->id : "local");
    r->d.recf = rec_open(path, video ? (ip == 1 ? "video" : "audio+video") : "audio", src, &r->d.rec_start);
    free(path);
    if (!r->d.recf) return E_IO;
    r->on = 1; g_frec_cb = *(HandlerCb *)(p + 16); g_frec_h = *(void **)(p + 24);
    int32_t tl = *(int32_t *)(p + 4);
    if (tl > 0) { r->due_task = ++g_rec_id; task((int64_t)tl * 1000, t_localrec_done, r->due_task, video, NULL); }
    return 0;
}
static int file_play(int code, char *p) {
    if (code == 0x380002) {
        if (!g_play.on) return E_STATE;
        Ev e = { .a = g_play.gen }; t_play_done(&e); return 0;
    }
    if (!p) return E_PARAM;
    char *path = uri_path(*(char **)(p + 8));
    FILE *f = path ? fopen(path, "r") : NULL;
    free(path);
    if (!f) return E_IO;
    int64_t dur = 1000; char line[256];
    while (fgets(line, sizeof line, f)) if (!strncmp(line, "duration_ms=", 12)) dur = atoll(line + 12);
    fclose(f);
    if (g_play.on) { Ev e = { .a = g_play.gen }; t_play_done(&e); }
    g_play.on = 1; g_play.gen++; g_play.cb = *(HandlerCb *)(p + 16); g_play.handler = *(void **)(p + 24);
    task(dur, t_play_done, g_play.gen, 0, NULL);
    return 0;
}
API int32_t MediaDevice_Control(int64_t h, int32_t code, int32_t ip, void *pv, int32_t ch, int32_t dir) {
    ENTER();
    (void)dir;
    char *p = pv;
    if (h == 0) {
        if (code == 0x40001 || code == 0x40002 || code == 0x60001 || code == 0x60002) LEAVE(file_record(code, ip, p));
        if (code == 0x380001 || code == 0x380002) LEAVE(file_play(code, p));
        LEAVE(-1);
    }
    Dev *d = dev_h(h);
    if (!d) LEAVE(E_HANDLE);
    int video = d->media & 1, fmtdev = d->kind == D_CAMERA || d->kind == D_VNET || d->kind == D_NETCAP;
    switch (code) {
    case 0:
        if (d->kind == D_RECORD && !d->recf) {            /* a record device writes its file */
            char src[256]; Dev *a = dev_h(d->src[1].dev), *v = dev_h(d->src[0].dev);
            snprintf(src, sizeof src, "%s%s%s", a ? nz(a->name) : "", a && v ? " + " : "", v ? nz(v->name) : "");
            d->recf = rec_open(d->file, v ? "audio+video" : "audio", src, &d->rec_start);
            if (!d->recf) LEAVE(E_IO);
        }
        d->state = 2; LEAVE(0);
    case 1: if (d->kind == D_RECORD) rec_close(&d->recf, d->rec_start); d->state = 0; LEAVE(0);
    case 2: LEAVE(fmtdev && video ? 3 : 0);
    case 3: case 4: {
        if (!p) LEAVE(E_PARAM);
        if (video && fmtdev) {
            if (code == 3 && (ip < 0 || ip > 2)) LEAVE(E_PARAM);
            const VFmt *f = code == 3 ? &k_vfmts[ip] : &d->cur;
            int32_t hdr[2] = { 1, 20 }; memcpy(p, hdr, 8); memcpy(p + 8, f, 20);
        } else if (!video) {
            if (code == 3) LEAVE(E_PARAM);
            int32_t a[7] = { 2, 20, 4, 1, 16000, 16, 256000 }; memcpy(p, a, sizeof a);
        } else LEAVE(E_STATE);
        LEAVE(0);
    }
    case 5: {
        if (!p || !video) LEAVE(E_PARAM);
        VFmt f; memcpy(&f, p + 8, 20);
        if (f.width <= 0 || f.height <= 0 || f.rate <= 0) LEAVE(E_PARAM);
        d->cur = f; LEAVE(0);
    }
    case 6: case 0x90001: case 0x90002: case 0x90003: case 0x90005: case 0x90007: case 0x90008: case 0x90009: LEAVE(0);
    case 8: {
        if (!p) LEAVE(E_PARAM);
        int32_t s[12] = { 48, d->media, 1, 0, 0, 0, 0, 0, d->fec, video ? d->cur.width : 0, video ? d->cur.height : d->volume, 0 };
        float sm = (float)d->smooth, fr = (float)d->cur.rate; memcpy(&s[7], &sm, 4); if (video) memcpy(&s[11], &fr, 4);
        memcpy(p, s, sizeof s); LEAVE(0);
    }
    case 9: LEAVE(ip >= 0 && ip < 8 ? d->prio[ip] : 0);
    case 10: if (!p || ip < 0 || ip >= 8) LEAVE(E_PARAM); d->prio[ip] = *(int32_t *)p; LEAVE(0);
    case 0x20001: if (!p) LEAVE(E_PARAM); d->volume = *(int32_t *)p; LEAVE(0);
    case 0x20002: if (!p) LEAVE(E_PARAM); *(int32_t *)p = d->volume; LEAVE(0);
    }
    if ((code >> 16) == 0x10 && (d->kind == D_ANET || d->kind == D_VNET)) {
        switch (code) {
        case 0x100001: if (!p) LEAVE(E_PARAM); *(int32_t *)p = d->bandwidth; LEAVE(0);
        case 0x100002: if (!p || *(int32_t *)p <= 0) LEAVE(E_PARAM); d->bandwidth = *(int32_t *)p; LEAVE(0);
        case 0x100003: {
            Term *t = recv_chan_term(d->kind == D_VNET, ch);
            if (!t || !p) LEAVE(E_STATE);
            *(int64_t *)p = t->h; LEAVE(0);
        }
        case 0x100004: d->autoadj = ip; LEAVE(0);
        case 0x100005: d->autoadapt = ip; LEAVE(0);
        case 0x100006: if (!p) LEAVE(E_PARAM); memcpy(p, &d->smooth, 8); LEAVE(0);
        case 0x100007: if (!p) LEAVE(E_PARAM); memcpy(&d->smooth, p, 8); LEAVE(0);
        case 0x100008: if (!p) LEAVE(E_PARAM); *(int32_t *)p = d->fec; LEAVE(0);
        case 0x100009: if (!p) LEAVE(E_PARAM); d->fec = *(int32_t *)p; LEAVE(0);
        }
    }
    LEAVE(-1);
}
API int32_t MediaDevice_GetChannelCount(int64_t h, int32_t dir) { (void)h; (void)dir; return -1; }
API int32_t MediaDevice_SetChannelCount(int64_t h, int32_t n, int32_t dir) { (void)h; (void)n; (void)dir; return -1; }
API int32_t MediaDevice_InsertChannel(int64_t h, int32_t i, int32_t dir, void *p) { (void)h; (void)i; (void)dir; (void)p; return -1; }
API int32_t MediaDevice_DeleteChannel(int64_t h, int32_t i, int32_t dir) { (void)h; (void)i; (void)dir; return -1; }
API int32_t VideoMixer_GetChannelRect(int64_t h, int32_t c, void *r) { (void)h; (void)c; (void)r; return -1; }
API int32_t VideoMixer_GetMixSize(int64_t h, void *s) { (void)h; (void)s; return -1; }
API int32_t VideoMixer_SetMixSizes(int64_t h, int32_t n, void *r, void *s) { (void)h; (void)n; (void)r; (void)s; return -1; }
API int32_t VideoMixer_SetMixSizesStyle(int64_t h, int32_t s) { (void)h; (void)s; return -1; }

/* ================================================================ exported: PTZ */
static Ptz *ptz_h(int64_t h) {
    int i = (int)(h & 0xFFFFFF) - 1;
    return ((h >> 24) == K_PTZ && i >= 0 && i < P__n) ? P_[i] : NULL;
}
static int ptz_ok(Ptz *z) { Term *t = z ? term_h(z->term) : NULL; return !z ? E_HANDLE : (!logged() ? E_NOTLOGIN : (!t->state ? E_OFFLINE : 0)); }
API int64_t GetPTZControl(int64_t hterm, int32_t dev) {
    ENTER();
    Term *t = term_h(hterm);
    if (!logged() || !t || t->is_node || !t->state || !t->has_video || dev < 0 || dev > 3) LEAVE(0);
    for (int i = 0; i < P__n; i++) if (P_[i]->term == hterm && P_[i]->dev == dev) LEAVE(P_[i]->h);
    Ptz *z = calloc(1, sizeof(Ptz)); z->h = MKH(K_PTZ, P__n); z->term = hterm; z->dev = dev; PUSH(P_, z);
    LEAVE(z->h);
}
API int32_t PTZAdjust(int64_t h, int32_t axis, int32_t speed, int32_t mode) {
    (void)speed; (void)mode; ENTER();
    int e = ptz_ok(ptz_h(h));
    LEAVE(e ? e : (axis < -1 || axis > 5) ? E_PARAM : 0);
}
API int32_t PTZGotoPreset(int64_t h, int32_t n) { ENTER(); int e = ptz_ok(ptz_h(h)); LEAVE(e ? e : (n < 0 || n > 255) ? E_PARAM : 0); }
API int32_t PTZSetPreset(int64_t h, int32_t n, int32_t reset) { (void)reset; ENTER(); int e = ptz_ok(ptz_h(h)); LEAVE(e ? e : (n < 0 || n > 255) ? E_PARAM : 0); }
API int32_t PTZSwitch(int64_t h, int32_t s, int32_t v) { (void)h; (void)s; (void)v; return -1; }
API int32_t PTZGotoPosition(int64_t h, int32_t a, int32_t b, int32_t c, int32_t d) { (void)h; (void)a; (void)b; (void)c; (void)d; return -1; }

/* ================================================================ commands (the other terminals and the server) */
static void b64(const unsigned char *s, size_t n, char *out) {
    static const char T[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    size_t o = 0;
    for (size_t i = 0; i < n; i += 3) {
        uint32_t v = s[i] << 16 | (i + 1 < n ? s[i + 1] << 8 : 0) | (i + 2 < n ? s[i + 2] : 0);
        out[o++] = T[v >> 18 & 63]; out[o++] = T[v >> 12 & 63];
        out[o++] = i + 1 < n ? T[v >> 6 & 63] : '='; out[o++] = i + 2 < n ? T[v & 63] : '=';
    }
    out[o] = 0;
}
static Call *call_with(Term *t) { return t ? call_h(t->call) : NULL; }
static void presence(Term *t, int on) {
    if (t->state == on) return;
    t->state = on;
    if (!on) {
        Call *c = call_with(t); if (c) end_call(c, 2);
        Room *r = room_h(t->attend_conf); if (r) unattend(r, t, 1);
    } else flush_posted(t);
    if (logged()) emit_i64(2, t->h, 2, 1 << 7);
}
static int exec_cmd(char *line) {
    char *s = line, *cmd = tok(&s);
    if (!cmd || *cmd == '#') return 0;
    char *a1 = tok(&s);
    Term *t = term_id(a1);
    trace("command %s %s", cmd, nz(a1));
    if (!strcmp(cmd, "reset")) { reset_server(); return 0; }
    if (!strcmp(cmd, "link")) {
        if (!g_self) return E_NOTLOGIN;
        int up = a1 && !strcmp(a1, "up");
        g_state = up ? 2 : 3; emit_i32(1, 0, 0, g_state); emit_i32(1, 0, 1, up);
        return 0;
    }
    if (!strcmp(cmd, "confstop")) {
        Room *r = room_id(a1);
        if (!r) return E_HANDLE;
        if (r->state != 2) return E_STATE;
        stop_room(r); return 0;
    }
    if (!t || t->is_node) return E_HANDLE;
    if (!strcmp(cmd, "presence")) {
        char *v = tok(&s); if (!v || is_self(t)) return E_PARAM;
        presence(t, !strcmp(v, "online")); return 0;
    }
    if (!strcmp(cmd, "move")) {
        char *la = tok(&s), *lo = tok(&s), *al = tok(&s);
        if (!lo) return E_PARAM;
        t->has_pos = 1; t->lat = atof(la); t->lon = atof(lo); if (al) t->alt = atof(al);
        if (logged()) emit_i64(2, t->h, 2, 1 << 17);
        return 0;
    }
    if (!logged()) return E_NOTLOGIN;
    if (is_self(t)) return E_PARAM;
    if (!strcmp(cmd, "msg") || !strcmp(cmd, "gmsg") || !strcmp(cmd, "file")) {
        if (!t->state) return E_OFFLINE;
        int64_t gid = 0;
        if (!strcmp(cmd, "gmsg")) {
            char *g = tok(&s); ImGroup *ig = g ? img_id(atoll(g)) : NULL;
            if (!ig || !img_has(ig, t->id) || !img_has(ig, g_self->id)) return E_PARAM;
            gid = ig->id;
        }
        char *text = rest(&s), ex[4096];
        Msg *m = msg_new(t->id, gid ? NULL : g_self->id, gid, text, NULL, 0);
        if (!strcmp(cmd, "file")) {
            char sp[1100], enc[1500]; struct stat st;
            if (!store_path(text, sp, sizeof sp) || stat(sp, &st)) { m->deleted = 1; return E_IO; }
            const char *base = strrchr(text, '/') ? strrchr(text, '/') + 1 : text;
            b64((const unsigned char *)text, strlen(text), enc);
            snprintf(ex, sizeof ex, "{\"file_name\":\"%s\",\"file_size\":%lld,\"file_type\":\"file\",\"duration\":0,\"from\":\"%s\","
                     "\"id\":\"%lld\",\"local_path\":\"%s\",\"remote_path\":\"%s\",\"desp\":\"\"}",
                     base, (long long)st.st_size, t->id, (long long)m->id, base, enc);
            setstr(&m->text, "im_data_file"); m->ex_type = 1;
        } else snprintf(ex, sizeof ex, "{\"from\":\"%s\",\"id\":\"%lld\"}", t->id, (long long)m->id);
        m->exinfo = strdup(ex);
        if (gid) { if (g_dmc_cb) { m->state = 1; emit_dmc_msg(m); } }
        else deliver_to_self(m);
        return 0;
    }
    if (!strcmp(cmd, "custom")) {
        char *code = tok(&s); if (!code) return E_PARAM;
        char *text = rest(&s);
        Ev *e = lib(2, t->h, 7); e->pkind = P_BUF;
        CustomMsg *cm = (CustomMsg *)e->p.buf; cm->text = e->own[0] = strdup(text); cm->code = (int16_t)atoi(code);
        ev_push(e); return 0;
    }
    if (!strcmp(cmd, "call")) {
        char *k = tok(&s); if (!k) k = "audio";
        if (!t->state) return E_OFFLINE;
        if (call_with(t)) return E_BUSY;
        ConnInfo ci; memset(&ci, 0, sizeof ci); MediaConn *m = &ci.c;
        int vt = !strcmp(k, "video"), pv = !strcmp(k, "preview"), ls = !strcmp(k, "listen"), av = !strcmp(k, "avpreview");
        if (!vt && !pv && !ls && !av && strcmp(k, "audio")) return E_PARAM;
        int talk = !pv && !ls && !av;
        m->iPeerAudioId = talk && t->has_audio ? 0 : -1; m->iAudioRecvChannel = talk ? -2 : -1; m->iSendAudioId = talk || ls || av ? 0 : -1;
        m->iPeerVideoId = vt && t->has_video ? 0 : -1; m->iVideoRecvChannel = vt ? 0 : -1; m->iSendVideoId = vt || pv || av ? 0 : -1;
        const char *info = vt ? "create_start_video_talk" : pv ? "create_start_preview" : ls ? "create_start_listen"
                         : av ? "create_start_av_preview" : "create_start_audio_talk";
        Call *c = call_new(talk ? 2 : 1, 1, t, &ci, info);
        emit_call(c, 0);
        task(g_self_ring_ms, t_ring_timeout, c->h, 0, NULL);
        return 0;
    }
    if (!strcmp(cmd, "hangup") || !strcmp(cmd, "answer") || !strcmp(cmd, "reject") || !strcmp(cmd, "change")) {
        Call *c = call_with(t);
        if (!c || c->state == 4) return E_STATE;
        if (!strcmp(cmd, "hangup")) { end_call(c, c->state == 1 ? (c->dir == 1 ? 3 : 4) : 0x10001); return 0; }
        if (!strcmp(cmd, "answer")) { if (c->state != 1 || c->dir != 2) return E_STATE; Ev e = { .a = c->h }; t_peer_answer(&e); return 0; }
        if (!strcmp(cmd, "reject")) { if (c->state != 1 || c->dir != 2) return E_STATE; end_call(c, 4); return 0; }
        char *info = tok(&s);
        if (!info || c->state != 2 || c->room) return E_STATE;
        int on = strstr(info, "_start_") != NULL;
        MediaConn *m = &c->ci.c;
        if (strstr(info, "video_talk")) { m->iSendVideoId = m->iVideoRecvChannel = on ? 0 : -1; m->iPeerVideoId = on && t->has_video ? 0 : -1; }
        else if (strstr(info, "audio_talk")) { m->iSendAudioId = on ? 0 : -1; m->iAudioRecvChannel = on ? -2 : -1; m->iPeerAudioId = on ? 0 : -1; }
        else if (strstr(info, "av_preview")) { m->iSendVideoId = m->iSendAudioId = on ? 0 : -1; }
        else if (strstr(info, "preview")) m->iSendVideoId = on ? 0 : -1;
        else if (strstr(info, "listen")) m->iSendAudioId = on ? 0 : -1;
        else return E_PARAM;
        setstr(&c->callinfo, info); c->state = 0x20002;
        emit_call(c, 2); return 0;
    }
    char known[64]; snprintf(known, sizeof known, " %s ", cmd);
    if (!strstr(" confstart ptt confjoin confleave pttstop handup confdel ", known)) return E_PARAM;
    char *rid = tok(&s); Room *r = room_id(rid);
    if (!r) return E_HANDLE;
    if (!strcmp(cmd, "confdel")) return delete_room(r, t);
    if (!strcmp(cmd, "confstart") || !strcmp(cmd, "ptt")) {
        if (!t->state) return E_OFFLINE;
        if (!is_member(r, t)) return E_PERM;
        int ptt = !strcmp(cmd, "ptt");
        if (r->state != 2) { start_room(r, t, ptt); return 0; }
        if (!ptt) return E_STATE;
        if (t->attend_conf != r->h) { attend(r, t, 1, 0); return 0; }
        Chan snap[MAXCH]; memcpy(snap, r->chan, sizeof snap);
        t->send_audio = t->has_audio; part_update(r, t); room_diff(r, snap, NULL);
        return 0;
    }
    if (r->state != 2) return E_STATE;
    if (!strcmp(cmd, "confjoin")) {
        if (!t->state || !is_member(r, t) || t->attend_conf == r->h) return E_STATE;
        int sa, sv; default_send(r, t, &sa, &sv); attend(r, t, sa, sv); return 0;
    }
    if (t->attend_conf != r->h) return E_STATE;
    if (!strcmp(cmd, "confleave")) { unattend(r, t, 1); return 0; }
    if (!strcmp(cmd, "pttstop")) {
        Chan snap[MAXCH]; memcpy(snap, r->chan, sizeof snap);
        t->send_audio = 0; part_update(r, t); room_diff(r, snap, NULL); return 0;
    }
    if (!strcmp(cmd, "handup")) {
        if (r->nreq >= 16) return E_BUSY;
        Req *q = &r->req[r->nreq++]; q->id = ++g_req_id; q->hterm = t->h; q->type = 2;
        int32_t mp[5] = { 0, -2, r->media == 3 ? 0 : -1, 0, r->media == 3 && t->has_video ? 0 : -1 }; memcpy(q->mp, mp, sizeof mp);
        Ev *e = lib(4, r->h, 7); e->pkind = P_BUF;
        ConfReq *cr = (ConfReq *)e->p.buf; cr->type = 2; cr->req_id = q->id; cr->hterm = t->h; memcpy(cr->mp, mp, sizeof mp); cr->p = cr->mp;
        ev_push(e); return 0;
    }
    return E_PARAM;
}
API int32_t Stub_Command(const char *cmd) {
    ENTER();
    char *c = xdup(cmd); int r = c ? exec_cmd(c) : E_PARAM; free(c);
    trace("command -> %d", r);
    LEAVE(r);
}
static void run_lines(FILE *f) {
    char line[4096];
    while (fgets(line, sizeof line, f)) {
        char *nl = strpbrk(line, "\r\n"); if (nl) *nl = 0;
        pthread_mutex_lock(&L); int r = exec_cmd(line); pthread_mutex_unlock(&L);
        if (r) fprintf(stderr, "[termstub] command '%s' failed: %d\n", line, r);
    }
}
static int cmp_str(const void *a, const void *b) { return strcmp(*(char *const *)a, *(char *const *)b); }
static void run_cmd_file(void) {
    static long off;
    struct stat st;
    if (stat(g_cmd, &st)) return;
    if (S_ISDIR(st.st_mode)) {
        DIR *d = opendir(g_cmd); if (!d) return;
        char *names[256]; int n = 0; struct dirent *de;
        while ((de = readdir(d)) && n < 256) if (de->d_name[0] != '.') names[n++] = strdup(de->d_name);
        closedir(d);
        qsort(names, n, sizeof(char *), cmp_str);
        for (int i = 0; i < n; i++) {
            char path[2100]; snprintf(path, sizeof path, "%s/%s", g_cmd, names[i]);
            FILE *f = fopen(path, "r");
            if (f) { run_lines(f); fclose(f); }
            unlink(path); free(names[i]);
        }
        return;
    }
    if (st.st_size < off) off = 0;
    if (st.st_size == off) return;
    FILE *f = fopen(g_cmd, "r"); if (!f) return;
    fseek(f, off, SEEK_SET);
    char line[4096];
    while (fgets(line, sizeof line, f)) {
        if (!strchr(line, '\n')) break;                   /* wait for the rest of the line */
        off = ftell(f);
        char *nl = strpbrk(line, "\r\n"); if (nl) *nl = 0;
        pthread_mutex_lock(&L); int r = exec_cmd(line); pthread_mutex_unlock(&L);
        if (r) fprintf(stderr, "[termstub] command '%s' failed: %d\n", line, r);
    }
    fclose(f);
}
