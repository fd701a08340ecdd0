package FlashCards;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Shared set-up: a MainFrame as the program builds it, run in the working directory that the build
 * gives the tests, and answers for the modal dialogs it shows.
 */
abstract class FrameTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	MainFrame mf;

	@Before
	public void open() throws IOException {
		// An empty recent list, so the constructor shows no message.
		new FileWriter("favoriteListLinux").close();
		mf = frame();
	}

	/**
	 * Hides what a test opened. Nothing is disposed: with no displayable window left, AWT may shut
	 * its event thread down while the next test posts to it, and that test then waits for ever.
	 */
	@After
	public void close() {
		for (Window w : Window.getWindows())
			w.setVisible(false);
	}

	/** A new frame whose autosave is detached, so no test sees a backup it did not ask for. */
	MainFrame frame() {
		MainFrame f = new MainFrame();
		f.m_timer.removeMyEventListener(f.m_frame_1_timer_listener);
		f.m_timer.m_continuous = false;
		return f;
	}

	/** Writes a card as a user does: Add card, type both sides, Save card. */
	FlashCard write(String question, String answer) {
		mf.btnAddCard.doClick();
		mf.questionTextArea.setText(question);
		mf.answerTextArea.setText(answer);
		mf.btnSaveCard.doClick();
		return mf.currentCard;
	}

	File file(String name) {
		return new File(tmp.getRoot(), name);
	}

	@SuppressWarnings("unchecked")
	static Vector<FlashCard> read(File f) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			return (Vector<FlashCard>) in.readObject();
		}
	}

	static Frame shown(String title) {
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && title.equals(f.getTitle()))
				return f;
		return null;
	}

	/**
	 * Waits on another thread for the next modal dialog and answers it on the event thread; the
	 * future gives the dialog's first part (its option pane or chooser), taken before the dialog
	 * empties itself on closing.
	 */
	static CompletableFuture<Component> answer(Consumer<JDialog> act) {
		CompletableFuture<Component> done = new CompletableFuture<>();
		Thread caller = Thread.currentThread();
		Thread t = new Thread(() -> {
			try {
				// Answered only once the caller waits in the dialog's loop: a dialog closed before
				// that leaves its caller waiting for ever.
				for (int i = 0; i < 100; i++, Thread.sleep(100))
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing()
								&& caller.getState() == Thread.State.WAITING) {
							JDialog d = (JDialog) w;
							Component part = d.getContentPane().getComponent(0);
							SwingUtilities.invokeAndWait(() -> act.accept(d));
							done.complete(part);
							return;
						}
			} catch (Exception e) {
				done.completeExceptionally(e);
			}
		});
		t.setDaemon(true);
		t.start();
		return done;
	}

	static JOptionPane pane(JDialog d) {
		return (JOptionPane) d.getContentPane().getComponent(0);
	}

	static JOptionPane pane(CompletableFuture<Component> d) throws Exception {
		return (JOptionPane) d.get(10, TimeUnit.SECONDS);
	}

	static String message(CompletableFuture<Component> d) throws Exception {
		return (String) pane(d).getMessage();
	}

	/** Waits until the events already sent, the window system's too, are handled. */
	static void idle() throws AWTException {
		new Robot().waitForIdle();
	}

	/** Sends a key release to a component's key listeners, as typing into it would. */
	static void release(Component c, int key) {
		KeyEvent e = new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, key, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener l : c.getKeyListeners())
			l.keyReleased(e);
	}

	/** Closes a message or confirm dialog with the given option. */
	static Consumer<JDialog> press(int option) {
		return d -> pane(d).setValue(option);
	}

	/** Picks one of an input dialog's choices. */
	static Consumer<JDialog> pick(Object choice) {
		return d -> {
			pane(d).setInputValue(choice);
			pane(d).setValue(JOptionPane.OK_OPTION);
		};
	}

	static Consumer<JDialog> chooseFile(File f) {
		return d -> {
			JFileChooser c = (JFileChooser) d.getContentPane().getComponent(0);
			c.setSelectedFile(f);
			c.approveSelection();
		};
	}

	/** Clicks a file in the chooser, then Cancel. */
	static Consumer<JDialog> cancelFile(File f) {
		return d -> {
			JFileChooser c = (JFileChooser) d.getContentPane().getComponent(0);
			c.setSelectedFile(f);
			c.cancelSelection();
		};
	}

	static Consumer<JDialog> chooseColor(Color c) {
		return d -> {
			((JColorChooser) d.getContentPane().getComponent(0)).setColor(c);
			d.getRootPane().getDefaultButton().doClick();
		};
	}
}
