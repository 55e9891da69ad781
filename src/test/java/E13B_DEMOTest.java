/*
 * Tests the E13B_DEMO window end to end: each test builds it on the event thread, presets its
 * FileDialog and clicks its buttons by their label. The click helper polls for a showing JDialog,
 * disposes it and returns its JOptionPane message, so a test can compare the recognition text; a
 * click that ends without a dialog yields null. The tests also read the static SessionInt and call
 * the clipboard interface directly.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Drives the real window under a display (Xvfb) with the stand-in libraries of stubs/.
 */
class E13B_DEMOTest {

	/**
	 * Advanced result; the CLASSIC one differs only by spaces between the codeline groups.
	 */
	static final String ADVANCED = "Recognized data: :1234:567=89;<0010<\nMin confidence: 100.0%";

	static E13B_DEMO open() throws Exception {
		// A one-element array lets the lambda hand the frame back, since captured locals must be
		// effectively final.
		E13B_DEMO[] frame = new E13B_DEMO[1];
		EventQueue.invokeAndWait(() -> {
			frame[0] = new E13B_DEMO();
			frame[0].setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame[0].setVisible(true);
		});
		return frame[0];
	}

	/** What the person picks when the FileDialog shows: a file of src/test/resources, or null to cancel. */
	static void choose(E13B_DEMO frame, String name) {
		// The override never shows the dialog; it only presets directory and file, so a null name
		// behaves like a cancelled choice.
		frame.fc = new FileDialog(frame) {
			@Override
			public void setVisible(boolean b) {
				setDirectory(new File("src/test/resources").getAbsolutePath() + File.separator);
				setFile(name);
			}
		};
	}

	/** Clicks the button and returns the text of the dialog that it shows, or null when it shows none. */
	static String click(E13B_DEMO frame, String text) throws Exception {
		AbstractButton button = null;
		for (Component c : frame.getContentPane().getComponents())
			if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(text))
				button = (AbstractButton) c;
		AbstractButton target = button;
		boolean[] done = new boolean[1];
		// invokeLater, because a modal dialog would block this thread until the loop below
		// disposes it; done is set even when the click throws.
		EventQueue.invokeLater(() -> {
			try {
				target.doClick();
			} finally {
				done[0] = true;
			}
		});
		// At most 500 rounds of about 10 ms, roughly five seconds.
		for (int wait = 0; wait < 500; wait++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					EventQueue.invokeAndWait(w::dispose);
					return pane.getMessage().toString();
				}
			// This empty task runs only after the events already queued, so the click has finished
			// when done is read.
			EventQueue.invokeAndWait(() -> {});
			if (done[0])
				return null;
			Thread.sleep(10);
		}
		throw new AssertionError("no end to the click on " + text);
	}

	@Test
	void startsWithASessionThatClosingReleases() throws Exception {
		E13B_DEMO frame = open();
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		assertNotEquals(0, E13B_DEMO.SessionInt);
		// After the close, Done on the same handle reports an invalid handle, so closing already
		// ended the session.
		assertEquals(RecoE13Bapi.E13B_INVALIDHANDLE, RecoE13Bapi.INSTANCE.E13B_Done(E13B_DEMO.SessionInt));
	}

	@Test
	void recognizesTheFileInAdvancedAndClassic() throws Exception {
		E13B_DEMO frame = open();
		choose(frame, "codeline8.bmp");
		assertEquals(ADVANCED, click(frame, "Recognize Image from File"));
		click(frame, "CLASSIC");
		assertEquals("Recognized data: :1234: 567=89; <0010<\nMin confidence: 100.0%",
				click(frame, "Recognize Image from File"));
	}

	@Test
	void showsNothingForAFileThatIsNoImageOrACancelledChoice() throws Exception {
		E13B_DEMO frame = open();
		// The path leads out of the resources to a file that is not an image.
		choose(frame, "../../../pom.xml");
		assertNull(click(frame, "Recognize Image from File"));
		choose(frame, null);
		assertNull(click(frame, "Recognize Image from File"));
	}

	@Test
	void recognizesTheImageInTheClipboardAndClosesItWhenASymbolIsMissing() throws Exception {
		E13B_DEMO frame = open();
		JTextField bsb = null;
		for (Component c : frame.getContentPane().getComponents())
			if (c instanceof JTextField && ((JTextField) c).getText().equals(":"))
				bsb = (JTextField) c;
		// The field starts as ":"; with it empty the click shows nothing, and clipboard format 8
		// then yields 0.
		bsb.setText("");
		assertNull(click(frame, "Recognize Image In Clipboard"));
		assertEquals(0, Clpbrd.INSTANCE.GetClipboardData(8));
		bsb.setText(":");
		assertEquals(ADVANCED, click(frame, "Recognize Image In Clipboard"));
	}
}
