/*
 * Stand-in for the vendor's E13B recognizer library recoe13b, built as librecoe13b.so for JNA on
 * Linux: only the calls that E13B_DEMO makes, with the signatures and error codes of RecoE13Bapi.
 * It rebuilds none of the vendor's licensing: the credentials are taken as they come.
 *
 * E13B_Read finds the one code line of dark characters on a light background, cuts it into
 * characters, scales each to the font's 7 by 9 grid and picks the closest glyph of the table
 * below. A character's confidence is the percentage of its pixels that match that glyph.
 * DIBs are global memory handles of libuser32.so, the clipboard's stand-in.
 */
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define E13B_OK 0
#define E13B_NOMEM -1
#define E13B_NORESOURCE -2
#define E13B_INVALIDHANDLE -3
#define E13B_INVALIDDIB -4
#define E13B_INVALIDLINE -5
#define E13B_INVALIDPARAMETER -6
#define E13BPARAM_RECOGNIZESPACE 1
#define E13BPARAM_SYMBOL1 4
#define E13BPARAM_SYMBOL2 5
#define E13BPARAM_SYMBOL3 6
#define E13BPARAM_SYMBOL4 7
#define PARAMS 9
#define SESSIONS 64

int LoadDIBFile(const char *path);
void *GlobalLock(int h);
unsigned readLE(const unsigned char *p, int n);

/*
 * The glyph table: 7 columns by 9 rows each, '#' for ink. A digit stands for itself; a symbol
 * is written as the character set by its parameter (transit, on-us, amount, dash).
 */
static const struct Glyph {
	char ch;
	int param;
	const char *rows[9];
} glyphs[] = {
	{ '0', 0, { ".#####.", "##...##", "##...##", "##...##", "##...##", "##...##", "##...##", "##...##", ".#####." } },
	{ '1', 0, { ".###...", "..##...", "..##...", "..##...", "..##...", "..##...", ".####..", ".####..", ".####.." } },
	{ '2', 0, { "######.", ".....##", ".....##", ".....##", "######.", "##.....", "##.....", "#######", "#######" } },
	{ '3', 0, { "######.", ".....##", ".....##", "..####.", ".....##", ".....##", ".....##", "#######", "######." } },
	{ '4', 0, { "##.....", "##.....", "##.....", "##..##.", "##..##.", "#######", "#######", "....##.", "....##." } },
	{ '5', 0, { "#######", "##.....", "##.....", "######.", ".....##", ".....##", ".....##", "#######", "######." } },
	{ '6', 0, { "######.", "##.....", "##.....", "######.", "##...##", "##...##", "##...##", "#######", ".#####." } },
	{ '7', 0, { "#######", ".....##", ".....##", "....##.", "...##..", "...##..", "...##..", "...###.", "...###." } },
	{ '8', 0, { ".#####.", "##...##", "##...##", ".#####.", "##...##", "##...##", "##...##", "#######", ".#####." } },
	{ '9', 0, { ".#####.", "##...##", "##...##", ".######", ".....##", ".....##", ".....##", ".....##", ".....##" } },
	{ 0, E13BPARAM_SYMBOL1, { "##..##.", "##..##.", "##..##.", "##.....", "##.....", "##.....", "##..##.", "##..##.", "##..##." } },
	{ 0, E13BPARAM_SYMBOL2, { "##..##.", "##..##.", "##..##.", "##..##.", "##..##.", ".......", ".......", "##..##.", "##..##." } },
	{ 0, E13BPARAM_SYMBOL3, { "##.....", "##.....", "##..##.", "##..##.", "....##.", "##..##.", "##..##.", "##.....", "##....." } },
	{ 0, E13BPARAM_SYMBOL4, { ".......", ".......", ".......", "##.##.#", "##.##.#", "##.##.#", ".......", ".......", "......." } },
};
#define GLYPHS (int) (sizeof glyphs / sizeof glyphs[0])

static struct Session {
	int used;
	int params[PARAMS + 1];
	int length;
	char *chars;
	float *confidences;
} sessions[SESSIONS];

static struct Session *session(int nSession)
{
	return nSession > 0 && nSession <= SESSIONS && sessions[nSession - 1].used ? &sessions[nSession - 1] : NULL;
}

int E13B_Init(const char *szUser, const char *szPassword, int *lpSession)
{
	int i;
	for (i = 0; i < SESSIONS; i++)
		if (!sessions[i].used) {
			memset(&sessions[i], 0, sizeof sessions[i]);
			sessions[i].used = 1;
			lpSession[0] = i + 1;
			return E13B_OK;
		}
	return E13B_NORESOURCE;
}

int E13B_Done(int nSession)
{
	struct Session *s = session(nSession);
	if (s == NULL)
		return E13B_INVALIDHANDLE;
	free(s->chars);
	free(s->confidences);
	s->used = 0;
	return E13B_OK;
}

int E13B_SetParameter(int nSession, int nParamName, int nParamValue)
{
	struct Session *s = session(nSession);
	if (s == NULL)
		return E13B_INVALIDHANDLE;
	if (nParamName < 1 || nParamName > PARAMS)
		return E13B_INVALIDPARAMETER;
	s->params[nParamName] = nParamValue;
	return E13B_OK;
}

int E13B_LoadImage(int nSession, const char *lpPath)
{
	return session(nSession) != NULL ? LoadDIBFile(lpPath) : 0;
}

/* The DIB as one byte a pixel, top row first: 1 where the pixel is dark. */
static unsigned char *inkOf(const unsigned char *dib, int *width, int *height)
{
	unsigned headerSize = readLE(dib, 4), bpp = readLE(dib + 14, 2), colors = readLE(dib + 32, 4);
	int w = (int) readLE(dib + 4, 4), h = (int) readLE(dib + 8, 4), x, y;
	const unsigned char *palette = dib + headerSize;
	const unsigned char *bits = palette + (bpp == 8 ? 4 * (colors != 0 ? colors : 256) : 0);
	long stride = ((long) w * bpp / 8 + 3) & ~3L;
	unsigned char *ink = malloc((size_t) w * abs(h));
	if (ink == NULL)
		return NULL;
	for (y = 0; y < abs(h); y++) {
		const unsigned char *row = bits + stride * (h > 0 ? h - 1 - y : y);
		for (x = 0; x < w; x++) {
			const unsigned char *bgr = bpp == 8 ? palette + 4 * row[x] : row + 3 * x;
			ink[(long) y * w + x] = bgr[0] + bgr[1] + bgr[2] < 3 * 128;
		}
	}
	*width = w;
	*height = abs(h);
	return ink;
}

/* Percentage of the pixels in the glyph's cell, at left and top with u pixels a grid step, that match it. */
static float match(const unsigned char *ink, int w, int h, const struct Glyph *g, double left, int top, double u)
{
	int x, y, same = 0, all = 0;
	for (y = top; y < top + (int) lround(9 * u); y++)
		for (x = (int) lround(left); x < (int) lround(left + 7 * u); x++) {
			int c = (int) ((x + 0.5 - left) / u), r = (int) ((y + 0.5 - top) / u);
			int dark = x >= 0 && x < w && y < h && ink[(long) y * w + x];
			same += dark == (g->rows[r < 8 ? r : 8][c < 6 ? c : 6] == '#');
			all++;
		}
	return all > 0 ? 100.0f * same / all : 0;
}

/* The first column of the glyph that holds ink. */
static int firstColumn(const struct Glyph *g)
{
	int c, r;
	for (c = 0; c < 7; c++)
		for (r = 0; r < 9; r++)
			if (g->rows[r][c] == '#')
				return c;
	return 0;
}

int E13B_Read(int nSession, int hDIB, int bChildDIB)
{
	struct Session *s = session(nSession);
	const unsigned char *dib = GlobalLock(hDIB);
	unsigned char *ink;
	int w = 0, h = 0, x, y, top = 0, rows = 0, run = 0, most = 0, *counts;
	double u, cellEnd = -1;
	if (s == NULL)
		return E13B_INVALIDHANDLE;
	s->length = 0;
	if (dib == NULL)
		return E13B_INVALIDDIB;
	ink = inkOf(dib, &w, &h);
	counts = malloc(h * sizeof(int));
	/* A column starts one character at the most, and a space may stand before each. */
	if (ink == NULL || counts == NULL || (s->chars = realloc(s->chars, 2 * w)) == NULL
			|| (s->confidences = realloc(s->confidences, 2 * w * sizeof(float))) == NULL) {
		free(ink);
		free(counts);
		return E13B_NOMEM;
	}
	/*
	 * The line is the longest run of rows that hold a tenth of the inkiest row's ink, so that
	 * specks elsewhere are passed over; its height is the glyphs' 9 rows.
	 */
	for (y = 0; y < h; y++) {
		for (counts[y] = x = 0; x < w; x++)
			counts[y] += ink[(long) y * w + x];
		most = counts[y] > most ? counts[y] : most;
	}
	for (y = 0; y < h; y++) {
		run = counts[y] > 0 && counts[y] * 10 >= most ? run + 1 : 0;
		if (run > rows) {
			rows = run;
			top = y - run + 1;
		}
	}
	u = rows / 9.0;
	for (x = 0; rows > 0 && x < w; x++) {
		int g, best = 0;
		float confidence = -1;
		double bestLeft = 0;
		int dark = 0;
		for (y = top; y < top + rows; y++)
			dark += ink[(long) y * w + x];
		if (dark < u)
			continue;
		/*
		 * A character starts at this column, which holds a grid step of ink or more: each glyph
		 * is laid with its first inked column here.
		 */
		for (g = 0; g < GLYPHS; g++) {
			double left = x - firstColumn(&glyphs[g]) * u;
			float m = match(ink, w, h, &glyphs[g], left, top, u);
			if (m > confidence) {
				confidence = m;
				best = g;
				bestLeft = left;
			}
		}
		if (s->params[E13BPARAM_RECOGNIZESPACE] && cellEnd >= 0 && bestLeft - cellEnd >= 7 * u) {
			s->chars[s->length] = ' ';
			s->confidences[s->length++] = 100;
		}
		s->chars[s->length] = glyphs[best].param ? (char) s->params[glyphs[best].param] : glyphs[best].ch;
		s->confidences[s->length++] = confidence;
		cellEnd = bestLeft + 7 * u;
		x = (int) ceil(cellEnd) - 1;
	}
	free(ink);
	free(counts);
	return E13B_OK;
}

int E13B_ResultLineLength(int nSession, int nLineIndex, int *lpLineLength)
{
	struct Session *s = session(nSession);
	if (s == NULL)
		return E13B_INVALIDHANDLE;
	if (nLineIndex != 0)
		return E13B_INVALIDLINE;
	*lpLineLength = s->length;
	return E13B_OK;
}

int E13B_ResultLineChars(int nSession, int nLineIndex, char *lpString)
{
	struct Session *s = session(nSession);
	if (s == NULL)
		return E13B_INVALIDHANDLE;
	if (nLineIndex != 0)
		return E13B_INVALIDLINE;
	memcpy(lpString, s->chars, s->length);
	lpString[s->length] = 0;
	return E13B_OK;
}

int E13B_ResultLineConfidences(int nSession, int nLineIndex, float *arrayConf)
{
	struct Session *s = session(nSession);
	if (s == NULL)
		return E13B_INVALIDHANDLE;
	if (nLineIndex != 0)
		return E13B_INVALIDLINE;
	memcpy(arrayConf, s->confidences, s->length * sizeof(float));
	return E13B_OK;
}
