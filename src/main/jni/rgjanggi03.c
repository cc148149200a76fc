/*
 * Native Janggi engine behind com.dalvinix.JanggiEngine.
 *
 * One engine state serves the whole process. A square is (row << 4) | column with rows 0..9
 * and columns 0..8; side 1 (red) starts at the top, side 0 (blue) at the bottom. A piece is its
 * type code, with 0x80 added for side 1. All shared state is guarded by one mutex; FindMove
 * copies the position and searches without holding it.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

enum { BYENG = 1, SANG, SA, MA, PO, CHA, GUNG };

#define RED        0x80
#define NSQ        160   /* rows 0..9, 16 slots each; columns 9..15 stay empty */
#define MAXMOVES   192   /* legal moves of one side, with room to spare */
#define MAXPIECE   32    /* destinations of one piece */
#define MAXDEAD    16
#define MAXLEVEL   20
#define MATE       30000
#define INF        32000

#define MOVE_PASS       (-1)
#define MOVE_SURRENDER  (-3)

#define RESULT_GUNGJANG 1
#define RESULT_JANGHUN  2
#define RESULT_TONGJANG 4

#define SQ(r, c)  (((r) << 4) | (c))
#define ROW(s)    ((s) >> 4)
#define COL(s)    ((s) & 15)
#define SIDE(p)   ((p) >> 7)
#define TYPE(p)   ((p) & 7)

typedef struct { unsigned char from, to; } Move;

typedef struct {
	int from, to, cap, mover;        /* from < 0: a pass */
	unsigned char after[NSQ];        /* the board after this entry */
} Hist;

/* Back-rank setups, columns 0..8, as the Java front lists them for side 0. */
static const unsigned char SETUP[5][9] = {
	{ CHA, MA, SANG, SA, 0, SA, SANG, MA, CHA },
	{ CHA, MA, SANG, SA, 0, SA, MA, SANG, CHA },
	{ CHA, SANG, MA, SA, 0, SA, SANG, MA, CHA },
	{ CHA, SANG, MA, SA, 0, SA, MA, SANG, CHA },
	{ SANG, MA, CHA, SA, 0, SA, CHA, MA, SANG },
};
/* Side 1's table is the same with rows 1 and 2 swapped. */
static const int SETUP1_ROW[5] = { 0, 2, 1, 3, 4 };

static const int VALUE[8] = { 0, 20, 30, 30, 50, 70, 130, 5000 };

/* Four straight directions, then four diagonal ones. */
static const int DIR[8][2] = {
	{ -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 }, { -1, -1 }, { -1, 1 }, { 1, -1 }, { 1, 1 }
};

/* ---- shared engine state (guarded by lock) ---- */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static unsigned char board[NSQ], start_board[NSQ];
static int turn, level = 2, time_limit = 2000;
static int comp_sides;               /* bit s set: FindMove has searched for side s */
static Hist *hist;
static int nhist, hist_cap;
static int dead[2][MAXDEAD], ndead[2];

/* ---- board geometry ---- */

static int on_board(int r, int c)
{
	return r >= 0 && r < 10 && c >= 0 && c < 9;
}

static int valid_sq(int s)
{
	return s >= 0 && s < NSQ && COL(s) < 9;
}

static int in_palace(int r, int c)
{
	return c >= 3 && c <= 5 && ((r >= 0 && r <= 2) || (r >= 7 && r <= 9));
}

/* A diagonal step follows a palace line when both ends lie in one palace and one is its centre. */
static int palace_diag(int r, int c, int r2, int c2)
{
	if (!in_palace(r, c) || !in_palace(r2, c2) || (r < 5) != (r2 < 5))
		return 0;
	return (c == 4 && (r == 1 || r == 8)) || (c2 == 4 && (r2 == 1 || r2 == 8));
}

/* Whether one step in direction d from (r, c) follows a line of the board. */
static int step_ok(int r, int c, int d)
{
	int r2 = r + DIR[d][0], c2 = c + DIR[d][1];
	return d < 4 ? on_board(r2, c2) : palace_diag(r, c, r2, c2);
}

/* ---- move generation ---- */

static int add_dest(const unsigned char *b, int side, int r, int c, int *out, int n)
{
	if (on_board(r, c)) {
		int q = b[SQ(r, c)];
		if (!q || SIDE(q) != side)
			out[n++] = SQ(r, c);
	}
	return n;
}

/* Destinations of the piece on s by its movement rules alone (own general's safety ignored). */
static int gen_piece(const unsigned char *b, int s, int *out)
{
	int p = b[s], side = SIDE(p), type = TYPE(p), r = ROW(s), c = COL(s);
	int n = 0, d, k;

	switch (type) {
	case GUNG:
	case SA:
		for (d = 0; d < 8; d++) {
			int r2 = r + DIR[d][0], c2 = c + DIR[d][1];
			if (step_ok(r, c, d) && in_palace(r2, c2) && (r2 < 5) == (side == 1))
				n = add_dest(b, side, r2, c2, out, n);
		}
		break;
	case BYENG: {
		int fwd = side ? 1 : -1;
		for (d = 0; d < 8; d++) {
			int dr = DIR[d][0];
			if (d < 4 ? dr == -fwd : dr != fwd || !step_ok(r, c, d))
				continue;
			n = add_dest(b, side, r + dr, c + DIR[d][1], out, n);
		}
		break;
	}
	case MA:
	case SANG:
		for (d = 0; d < 4; d++) {
			int dr = DIR[d][0], dc = DIR[d][1];
			if (!on_board(r + dr, c + dc) || b[SQ(r + dr, c + dc)])
				continue;
			for (k = -1; k <= 1; k += 2) {
				int er = dr + k * dc, ec = dc + k * dr;   /* diagonal, pointing outward */
				int r2 = r + dr + er, c2 = c + dc + ec;
				if (type == SANG) {
					if (!on_board(r2, c2) || b[SQ(r2, c2)])
						continue;
					r2 += er;
					c2 += ec;
				}
				n = add_dest(b, side, r2, c2, out, n);
			}
		}
		break;
	case CHA:
	case PO:
		for (d = 0; d < 8; d++) {
			int rr = r, cc = c, screen = 0;
			while (step_ok(rr, cc, d)) {
				int q;
				rr += DIR[d][0];
				cc += DIR[d][1];
				q = b[SQ(rr, cc)];
				if (type == PO && !screen) {
					if (q) {
						if (TYPE(q) == PO)
							break;
						screen = 1;
					}
					continue;
				}
				if (!q) {
					out[n++] = SQ(rr, cc);
					continue;
				}
				if (SIDE(q) != side && (type == CHA || TYPE(q) != PO))
					out[n++] = SQ(rr, cc);
				break;
			}
		}
		break;
	}
	return n;
}

static int find_gung(const unsigned char *b, int side)
{
	int r0 = side ? 0 : 7, r, c;
	for (r = r0; r < r0 + 3; r++)
		for (c = 3; c <= 5; c++)
			if (b[SQ(r, c)] == (GUNG | (side ? RED : 0)))
				return SQ(r, c);
	return -1;
}

/* Whether side's general is attacked. Generals facing each other do not attack. */
static int attacked(const unsigned char *b, int side)
{
	int k = find_gung(b, side), s, i, n, to[MAXPIECE];

	if (k < 0)
		return 0;
	for (s = 0; s < NSQ; s++) {
		int p = b[s], dr, dc, t;
		if (!p || SIDE(p) == side)
			continue;
		dr = abs(ROW(s) - ROW(k));
		dc = abs(COL(s) - COL(k));
		t = TYPE(p);
		/* skip pieces that cannot reach the general's square from where they stand */
		if (t == MA ? dr + dc != 3 || !dr || !dc
		    : t == SANG ? dr + dc != 5 || dr < 2 || dc < 2
		    : t == CHA || t == PO ? dr && dc && (dr != dc || dr > 2)
		    : dr > 1 || dc > 1)
			continue;
		n = gen_piece(b, s, to);
		for (i = 0; i < n; i++)
			if (to[i] == k)
				return 1;
	}
	return 0;
}

static int legal(unsigned char *b, int from, int to)
{
	int cap = b[to], side = SIDE(b[from]), bad;
	b[to] = b[from];
	b[from] = 0;
	bad = attacked(b, side);
	b[from] = b[to];
	b[to] = cap;
	return !bad;
}

/* Legal destinations of the piece on s, for that piece's own side. */
static int piece_moves(unsigned char *b, int s, int *out)
{
	int to[MAXPIECE], i, n, m = 0;
	if (!valid_sq(s) || !b[s])
		return 0;
	n = gen_piece(b, s, to);
	for (i = 0; i < n; i++)
		if (legal(b, s, to[i]))
			out[m++] = to[i];
	return m;
}

/* All legal moves of side; with out == NULL it stops at the first one and returns 1 or 0. */
static int gen_legal(unsigned char *b, int side, Move *out)
{
	int s, i, n, count = 0, to[MAXPIECE];
	for (s = 0; s < NSQ; s++) {
		if (!b[s] || SIDE(b[s]) != side)
			continue;
		n = gen_piece(b, s, to);
		for (i = 0; i < n; i++) {
			if (!legal(b, s, to[i]))
				continue;
			if (!out)
				return 1;
			out[count].from = (unsigned char)s;
			out[count].to = (unsigned char)to[i];
			count++;
		}
	}
	return count;
}

static int facing_generals(const unsigned char *b)
{
	int top = find_gung(b, 1), bottom = find_gung(b, 0), s;
	if (top < 0 || bottom < 0 || COL(top) != COL(bottom))
		return 0;
	for (s = top + 16; s < bottom; s += 16)
		if (b[s])
			return 0;
	return 1;
}

static int tongjang(unsigned char *b, int side)
{
	return attacked(b, side) && !gen_legal(b, side, NULL);
}

/* ---- game state ---- */

static void clear_game(void)
{
	nhist = 0;
	ndead[0] = ndead[1] = 0;
	turn = 0;
	comp_sides = 0;
}

static void setup(int t0, int t1)
{
	int c, i;
	memset(board, 0, sizeof board);
	for (c = 0; c < 9; c++) {
		if (c == 4)
			continue;
		board[SQ(0, c)] = SETUP[SETUP1_ROW[t1]][8 - c] | RED;
		board[SQ(9, c)] = SETUP[t0][c];
	}
	for (i = 0; i < 5; i++) {
		board[SQ(3, 2 * i)] = BYENG | RED;
		board[SQ(6, 2 * i)] = BYENG;
	}
	board[0x14] = GUNG | RED;
	board[0x84] = GUNG;
	board[0x21] = board[0x27] = PO | RED;
	board[0x71] = board[0x77] = PO;
	memcpy(start_board, board, NSQ);
}

static int push_hist(int from, int to, int cap)
{
	Hist *h;
	if (nhist == hist_cap) {
		int cap2 = hist_cap ? hist_cap * 2 : 256;
		Hist *p = realloc(hist, cap2 * sizeof *p);
		if (!p)
			return 0;
		hist = p;
		hist_cap = cap2;
	}
	h = &hist[nhist++];
	h->from = from;
	h->to = to;
	h->cap = cap;
	h->mover = turn;
	memcpy(h->after, board, NSQ);
	return 1;
}

/* How often the current board, with the mover's opponent to move, has stood in this game. */
static int repeat_count(void)
{
	int i, n = turn == 1 && !memcmp(start_board, board, NSQ);
	for (i = 0; i < nhist; i++)
		if (hist[i].mover == turn && !memcmp(hist[i].after, board, NSQ))
			n++;
	return n;
}

/* ---- search ---- */

typedef struct {
	unsigned char b[NSQ];
	long nodes;
	long long deadline;
	int can_stop, stop;
} Search;

static long long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* Material for side minus the other's, with small nudges for advanced soldiers and developed
 * horses and elephants so that otherwise equal moves are told apart. */
static int evaluate(const unsigned char *b, int side)
{
	int s, score = 0;
	for (s = 0; s < NSQ; s++) {
		int p = b[s], v, t;
		if (!p)
			continue;
		t = TYPE(p);
		v = VALUE[t];
		if (t == BYENG)
			v += SIDE(p) ? ROW(s) - 3 : 6 - ROW(s);
		else if ((t == MA || t == SANG) && ROW(s) != (SIDE(p) ? 0 : 9))
			v += 2;
		score += SIDE(p) == side ? v : -v;
	}
	return score;
}

/* Captures first, most valuable victim then least valuable attacker; stable otherwise. */
static void order_moves(const unsigned char *b, Move *m, int n)
{
	int key[MAXMOVES], i, j;
	for (i = 0; i < n; i++) {
		int cap = b[m[i].to];
		key[i] = cap ? VALUE[TYPE(cap)] * 8 - TYPE(b[m[i].from]) : 0;
	}
	for (i = 1; i < n; i++) {
		Move mv = m[i];
		int k = key[i];
		for (j = i; j > 0 && key[j - 1] < k; j--) {
			m[j] = m[j - 1];
			key[j] = key[j - 1];
		}
		m[j] = mv;
		key[j] = k;
	}
}

static int alphabeta(Search *S, int side, int depth, int ply, int alpha, int beta)
{
	Move m[MAXMOVES];
	int n, i;

	if (S->can_stop && (++S->nodes & 1023) == 0 && now_ms() > S->deadline)
		S->stop = 1;
	if (S->stop)
		return 0;
	if (depth <= 0) {
		if (attacked(S->b, side) && !gen_legal(S->b, side, NULL))
			return -MATE + ply;
		return evaluate(S->b, side);
	}
	n = gen_legal(S->b, side, m);
	if (!n)
		return attacked(S->b, side) ? -MATE + ply : evaluate(S->b, side);
	order_moves(S->b, m, n);
	for (i = 0; i < n; i++) {
		int from = m[i].from, to = m[i].to, cap = S->b[to], v;
		S->b[to] = S->b[from];
		S->b[from] = 0;
		v = -alphabeta(S, !side, depth - 1, ply + 1, -beta, -alpha);
		S->b[from] = S->b[to];
		S->b[to] = cap;
		if (S->stop)
			return 0;
		if (v > alpha) {
			alpha = v;
			if (alpha >= beta)
				break;
		}
	}
	return alpha;
}

/* Searches the root moves to depth; puts the best first and returns its score, unless stopped. */
static int search_root(Search *S, int side, int depth, Move *m, int n)
{
	int i, best = 0, alpha = -INF;
	for (i = 0; i < n; i++) {
		int from = m[i].from, to = m[i].to, cap = S->b[to], v;
		S->b[to] = S->b[from];
		S->b[from] = 0;
		v = -alphabeta(S, !side, depth - 1, 1, -INF, -alpha);
		S->b[from] = S->b[to];
		S->b[to] = cap;
		if (S->stop)
			return 0;
		if (v > alpha) {
			alpha = v;
			best = i;
		}
	}
	if (best) {
		Move mv = m[best];
		memmove(m + 1, m, best * sizeof *m);
		m[0] = mv;
	}
	return alpha;
}

/* ---- JNI ---- */

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_dalvinix_JanggiEngine_##name

static void put_ints(JNIEnv *env, jintArray arr, const jint *v, int n)
{
	if (!arr)
		return;
	if (n > (*env)->GetArrayLength(env, arr))
		n = (*env)->GetArrayLength(env, arr);
	if (n > 0)
		(*env)->SetIntArrayRegion(env, arr, 0, n, v);
}

JNI(void, CreateEngine)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	if (!hist) {
		hist = malloc(256 * sizeof *hist);
		hist_cap = hist ? 256 : 0;
		memset(board, 0, sizeof board);
		memcpy(start_board, board, NSQ);
		clear_game();
	}
	pthread_mutex_unlock(&lock);
}

JNI(void, DeleteEngine)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	free(hist);
	hist = NULL;
	hist_cap = 0;
	memset(board, 0, sizeof board);
	memcpy(start_board, board, NSQ);
	clear_game();
	pthread_mutex_unlock(&lock);
}

JNI(void, NewGame)(JNIEnv *env, jobject self, jint type0, jint type1, jboolean side0_com)
{
	pthread_mutex_lock(&lock);
	setup(type0 >= 0 && type0 < 5 ? type0 : 0, type1 >= 0 && type1 < 5 ? type1 : 0);
	clear_game();
	pthread_mutex_unlock(&lock);
}

JNI(void, GetBoard)(JNIEnv *env, jobject self, jshortArray out)
{
	jshort v[256];
	int i, n;
	if (!out)
		return;
	pthread_mutex_lock(&lock);
	for (i = 0; i < 256; i++)
		v[i] = valid_sq(i) ? board[i] : 255;
	pthread_mutex_unlock(&lock);
	n = (*env)->GetArrayLength(env, out);
	(*env)->SetShortArrayRegion(env, out, 0, n < 256 ? n : 256, v);
}

JNI(jint, GetTurn)(JNIEnv *env, jobject self)
{
	int t;
	pthread_mutex_lock(&lock);
	t = turn;
	pthread_mutex_unlock(&lock);
	return t;
}

JNI(void, NextTurn)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	turn = !turn;
	pthread_mutex_unlock(&lock);
}

JNI(jint, SetLevel)(JNIEnv *env, jobject self, jint depth)
{
	int d;
	pthread_mutex_lock(&lock);
	level = depth < 0 ? 0 : depth > MAXLEVEL ? MAXLEVEL : depth;
	d = level;
	pthread_mutex_unlock(&lock);
	return d;
}

JNI(jint, getLevel)(JNIEnv *env, jobject self)
{
	int d;
	pthread_mutex_lock(&lock);
	d = level;
	pthread_mutex_unlock(&lock);
	return d;
}

JNI(void, SetTimeLimit)(JNIEnv *env, jobject self, jint ms)
{
	pthread_mutex_lock(&lock);
	time_limit = ms;
	pthread_mutex_unlock(&lock);
}

JNI(jint, GetMoveablePos)(JNIEnv *env, jobject self, jint from, jintArray moves)
{
	int to[MAXPIECE], i, n;
	jint v[MAXPIECE];
	pthread_mutex_lock(&lock);
	n = piece_moves(board, from, to);
	pthread_mutex_unlock(&lock);
	if (n > 25)
		n = 25;
	for (i = 0; i < n; i++)
		v[i] = to[i];
	put_ints(env, moves, v, n);
	return n;
}

static int can_move(int from, int to)
{
	int d[MAXPIECE], i, n;
	if (!valid_sq(from) || !board[from] || SIDE(board[from]) != turn)
		return 0;
	n = piece_moves(board, from, d);
	for (i = 0; i < n; i++)
		if (d[i] == to)
			return 1;
	return 0;
}

JNI(jboolean, CheckMoveable)(JNIEnv *env, jobject self, jint from, jint to)
{
	int ok;
	pthread_mutex_lock(&lock);
	ok = can_move(from, to);
	pthread_mutex_unlock(&lock);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNI(jboolean, MovePiece)(JNIEnv *env, jobject self, jint from, jint to, jintArray info)
{
	jint code = 0;
	int ok = 0;

	pthread_mutex_lock(&lock);
	if (from == MOVE_SURRENDER) {
		ok = 1;
	} else if (from == MOVE_PASS) {
		int after_pass = nhist > 0 && hist[nhist - 1].from < 0;
		ok = push_hist(-1, 0, 0);
		if (ok)
			code = after_pass ? 3 : repeat_count() >= 3 ? 4 : 0;
	} else if (can_move(from, to)) {
		int cap = board[to];
		board[to] = board[from];
		board[from] = 0;
		ok = push_hist(from, to, cap);
		if (!ok) {
			board[from] = board[to];
			board[to] = cap;
		} else {
			if (cap && ndead[SIDE(cap)] < MAXDEAD)
				dead[SIDE(cap)][ndead[SIDE(cap)]++] = cap;
			if (facing_generals(board))
				code = (comp_sides >> turn) & 1 ? 6 : 5;
			else if (repeat_count() >= 3)
				code = 4;
		}
	}
	pthread_mutex_unlock(&lock);
	put_ints(env, info, &code, 1);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNI(jint, BackPiece)(JNIEnv *env, jobject self)
{
	int ok = 0;
	pthread_mutex_lock(&lock);
	if (nhist > 0) {
		Hist *h = &hist[--nhist];
		if (h->from >= 0) {
			board[h->from] = board[h->to];
			board[h->to] = h->cap;
			if (h->cap && ndead[SIDE(h->cap)] > 0)
				ndead[SIDE(h->cap)]--;
		}
		ok = 1;
	}
	pthread_mutex_unlock(&lock);
	return ok;
}

JNI(jboolean, IsGungJang)(JNIEnv *env, jobject self)
{
	int r;
	pthread_mutex_lock(&lock);
	r = facing_generals(board);
	pthread_mutex_unlock(&lock);
	return r ? JNI_TRUE : JNI_FALSE;
}

JNI(jboolean, IsJangHun)(JNIEnv *env, jobject self, jint side)
{
	int r;
	if (side != 0 && side != 1)
		return JNI_FALSE;
	pthread_mutex_lock(&lock);
	r = attacked(board, side);
	pthread_mutex_unlock(&lock);
	return r ? JNI_TRUE : JNI_FALSE;
}

JNI(jboolean, IsTongJang)(JNIEnv *env, jobject self, jint side)
{
	int r;
	if (side != 0 && side != 1)
		return JNI_FALSE;
	pthread_mutex_lock(&lock);
	r = tongjang(board, side);
	pthread_mutex_unlock(&lock);
	return r ? JNI_TRUE : JNI_FALSE;
}

JNI(jint, CheckJanghunStatus)(JNIEnv *env, jobject self, jint type, jint side)
{
	int r = 0;
	if (side != 0 && side != 1)
		return 0;
	pthread_mutex_lock(&lock);
	if ((type & RESULT_GUNGJANG) && facing_generals(board))
		r |= RESULT_GUNGJANG;
	if ((type & RESULT_JANGHUN) && attacked(board, side))
		r |= RESULT_JANGHUN;
	if ((type & RESULT_TONGJANG) && tongjang(board, side))
		r |= RESULT_TONGJANG;
	pthread_mutex_unlock(&lock);
	return r;
}

JNI(jint, GetDeadCount)(JNIEnv *env, jobject self, jint side)
{
	int n;
	if (side != 0 && side != 1)
		return 0;
	pthread_mutex_lock(&lock);
	n = ndead[side];
	pthread_mutex_unlock(&lock);
	return n;
}

JNI(void, GetDeadPieces)(JNIEnv *env, jobject self, jint side, jintArray out)
{
	jint v[MAXDEAD];
	int i, n;
	if (side != 0 && side != 1)
		return;
	pthread_mutex_lock(&lock);
	n = ndead[side];
	for (i = 0; i < n; i++)
		v[i] = dead[side][i];
	pthread_mutex_unlock(&lock);
	put_ints(env, out, v, n);
}

JNI(jint, FindMove)(JNIEnv *env, jobject self, jintArray src, jintArray dst)
{
	Search S;
	Move m[MAXMOVES];
	int side, n, depth, max_depth, limit;
	jint from = -1, to = -1, ret;

	pthread_mutex_lock(&lock);
	memcpy(S.b, board, NSQ);
	side = turn;
	comp_sides |= 1 << side;
	max_depth = level < 1 ? 1 : level;
	limit = time_limit;
	pthread_mutex_unlock(&lock);

	n = gen_legal(S.b, side, m);
	if (!n) {
		ret = attacked(S.b, side) ? MOVE_SURRENDER : MOVE_PASS;
	} else {
		order_moves(S.b, m, n);
		S.nodes = 0;
		S.stop = 0;
		S.deadline = now_ms() + limit;
		/* Iterative deepening: m[0] always holds the best move of the last full iteration.
		 * The first iteration always completes. */
		for (depth = 1; depth <= max_depth && n > 1; depth++) {
			int score;
			S.can_stop = depth > 1 && limit > 0;
			score = search_root(&S, side, depth, m, n);
			if (S.stop || score >= MATE - 100)
				break;
		}
		from = m[0].from;
		to = m[0].to;
		ret = 0;
	}
	put_ints(env, src, &from, 1);
	put_ints(env, dst, &to, 1);
	return ret;
}
