/*
 * Stand-in for Windows' user32 clipboard calls (OpenClipboard, GetClipboardData, CloseClipboard),
 * built as libuser32.so for JNA on Linux. It is not the Windows library.
 *
 * This machine has no Windows clipboard: the clipboard holds the BMP file named by the
 * environment variable CLIPBOARD_BMP, and nothing when it is unset. GetClipboardData(CF_DIB)
 * hands it out as a packed DIB behind a global memory handle, as on Windows. The handle table
 * (GlobalAlloc, GlobalLock, GlobalFree) lives here, and librecoe13b.so links against this library,
 * so that E13B_Read takes the clipboard's handles and E13B_LoadImage hands out its DIBs from it.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CF_DIB 8

static void **blocks;   /* handle h is blocks[h - 1]; a free slot is NULL */
static int nBlocks;
static int clipboardOpen;
static int clipboardDIB;

int GlobalAlloc(size_t size)
{
	int h;
	void *p = malloc(size);
	if (p == NULL)
		return 0;
	for (h = 0; h < nBlocks && blocks[h] != NULL; h++)
		;
	if (h == nBlocks) {
		void **grown = realloc(blocks, (nBlocks + 16) * sizeof(void *));
		if (grown == NULL) {
			free(p);
			return 0;
		}
		memset(grown + nBlocks, 0, 16 * sizeof(void *));
		blocks = grown;
		nBlocks += 16;
	}
	blocks[h] = p;
	return h + 1;
}

void *GlobalLock(int h)
{
	return h > 0 && h <= nBlocks ? blocks[h - 1] : NULL;
}

void GlobalFree(int h)
{
	if (h > 0 && h <= nBlocks) {
		free(blocks[h - 1]);
		blocks[h - 1] = NULL;
	}
}

/* The n-byte little-endian number at p, as BMP headers hold them; librecoe13b.so reads with it too. */
unsigned readLE(const unsigned char *p, int n)
{
	unsigned v = 0;
	while (n-- > 0)
		v = v << 8 | p[n];
	return v;
}

/*
 * Reads an uncompressed 8-bit paletted or 24-bit BMP file into a packed DIB (header, palette,
 * bits) behind a new handle. Returns 0 when the file is missing or is not such a BMP.
 */
int LoadDIBFile(const char *path)
{
	FILE *f = path != NULL ? fopen(path, "rb") : NULL;
	unsigned char *file;
	long size;
	int h = 0;
	if (f == NULL)
		return 0;
	fseek(f, 0, SEEK_END);
	size = ftell(f);
	rewind(f);
	file = size >= 54 ? malloc(size) : NULL;
	if (file != NULL && fread(file, 1, size, f) == (size_t) size && file[0] == 'B' && file[1] == 'M') {
		unsigned bitsAt = readLE(file + 10, 4), headerSize = readLE(file + 14, 4);
		int width = (int) readLE(file + 18, 4), height = (int) readLE(file + 22, 4);
		unsigned bpp = readLE(file + 28, 2), colors = readLE(file + 46, 4);
		long palette = bpp == 8 ? 4L * (colors != 0 ? colors : 256) : 0;
		long stride = ((long) width * bpp / 8 + 3) & ~3L;
		long bits = stride * (height < 0 ? -(long) height : height);
		if (headerSize >= 40 && width > 0 && height != 0 && readLE(file + 26, 2) == 1
				&& (bpp == 8 || bpp == 24) && readLE(file + 30, 4) == 0 && palette <= 1024
				&& 14 + headerSize + palette <= bitsAt && bitsAt + bits <= size
				&& (h = GlobalAlloc(headerSize + palette + bits)) != 0) {
			unsigned char *dib = GlobalLock(h);
			memcpy(dib, file + 14, headerSize + palette);
			memcpy(dib + headerSize + palette, file + bitsAt, bits);
		}
	}
	free(file);
	fclose(f);
	return h;
}

int OpenClipboard(int hWndNewOwner)
{
	clipboardOpen = 1;
	return 1;
}

/* The handle is the clipboard's: CloseClipboard releases it. */
int GetClipboardData(int uFormat)
{
	if (!clipboardOpen || uFormat != CF_DIB)
		return 0;
	if (clipboardDIB == 0)
		clipboardDIB = LoadDIBFile(getenv("CLIPBOARD_BMP"));
	return clipboardDIB;
}

int CloseClipboard(void)
{
	GlobalFree(clipboardDIB);
	clipboardDIB = 0;
	clipboardOpen = 0;
	return 1;
}
