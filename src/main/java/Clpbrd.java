import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * JNA mapping of the Windows clipboard calls of user32.
 */
public interface Clpbrd extends Library {

	static Clpbrd INSTANCE = Native.loadLibrary("user32", Clpbrd.class);

boolean OpenClipboard(int hWndNewOwner);

/**
 * Returns the handle of the clipboard's data in the given format, or 0 when it holds none.
 */
int GetClipboardData(int uFormat);

boolean CloseClipboard();
}
