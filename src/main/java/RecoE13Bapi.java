/*
 * Maps the native recoe13b library into Java through JNA, as one shared instance plus the
 * library's status codes and parameter ids. E13B_Init writes a session handle that the other
 * functions take as their first argument. Output arguments are caller-owned one-element arrays,
 * float arrays, or Memory blocks, which the caller must size beforehand.
 */
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public interface RecoE13Bapi extends Library {
	
	/**
	 * Set when the interface is first initialized, so jna.library.path must already be configured
	 * by then.
	 */
	static RecoE13Bapi INSTANCE = loadInstance();

  	static RecoE13Bapi loadInstance() {
            return Native.loadLibrary("recoe13b", RecoE13Bapi.class);
        }
  	
// Error Codes
static final int E13B_OK = 0;
/**
 * Negative values are error codes, while E13B_OK is 0.
 */
static final int E13B_NOMEM = -1;
static final int E13B_NORESOURCE = -2;
static final int E13B_INVALIDHANDLE = -3;
static final int E13B_INVALIDDIB = -4;
static final int E13B_INVALIDLINE = -5;
static final int E13B_INVALIDPARAMETER = -6;
// Parameter names
static final int E13BPARAM_RECOGNIZESPACE = 1;
static final int E13BPARAM_ENGINE = 2;
static final int E13BPARAM_EXPECTEDCHARS = 3;
static final int E13BPARAM_SYMBOL1 = 4;
static final int E13BPARAM_SYMBOL2 = 5;
static final int E13BPARAM_SYMBOL3 = 6;
static final int E13BPARAM_SYMBOL4 = 7;
static final int E13BPARAM_MAXRESOLUTION = 8;
static final int E13BPARAM_MULTISPECTRAL = 9;

/**
 * The session handle is written into lpSession[0].
 */
int E13B_Init(
	  String szUser,
	  String szPassword,
	  int[] lpSession);

int E13B_Done(int nSession);

int E13B_Read(
	  int nSession,
	  int hDIB,
	  boolean bChildDIB);

int E13B_ResultLinesCount(
	  int nSession,
	  int nResultId);

/**
 * The line's length is written into lpLineLength[0] and is used to size the buffers for the next
 * two calls.
 */
int E13B_ResultLineLength(
	  int nSession,
	  int nLineIndex,
	  int[] lpLineLength);

/**
 * Writes the line's characters into lpString, so the block must already be large enough for them.
 */
int E13B_ResultLineChars(
	  int nSession,
	  int nLineIndex,
	  Memory lpString);

/**
 * Writes one confidence per character into arrayConf.
 */
int E13B_ResultLineConfidences(
	  int nSession,
	  int nLineIndex,
	  float[] arrayConf);

int E13B_ResultLineRects(
	  int nSession,
	  int nLineIndex,
	  Pointer arrayRect);

int E13B_LoadImage(
	  int nSession,
	  String lpPath);

void E13B_FreeImage(
	  int nSession,
	  int hDIB);

int E13B_ImportImage(
	  int nSession,
	  int hDIB,
	  int nFormat);

/**
 * Symbol parameters carry a character code in nParamValue.
 */
int E13B_SetParameter(
	  int nSession,
	  int nParamName,
	  int nParamValue);
}
