/*
 * Drives a MainFrame built by FrameTestBase through its buttons, menu items and listener methods,
 * and checks the cards, title, status line, files and dialogs that follow. Where a click opens a
 * modal dialog, answer(...) is armed before the click, because the click blocks until the dialog
 * closes; message or pane then reads what the dialog showed. Decks go to the JUnit temporary
 * folder, while the recent list and the autosave backup sit in the working directory. Several
 * tests build a second frame with frame() to see what a fresh start reads back from the first
 * one's files.
 */
package FlashCards;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

import allarel.c_sd_time;
import allarel.sd_timer.c_sd_timer;

/** One test for each job of the program, run through MainFrame as the program joins it. */
public class JobsTest extends FrameTestBase {

	/**
	 * Closes plain message dialogs.
	 */
	static final int OK = JOptionPane.OK_OPTION;

	@Test
	public void startShowsTheRecentListMessageThenABlankCard() throws Exception {
		// With no recent-list file, start takes its "not found" branch and shows a modal message;
		// main blocks until it is answered, hence the answer armed first.
		new File("favoriteListLinux").delete();
		CompletableFuture<Component> d = answer(press(OK));
		MainFrame.main(new String[0]);
		assertEquals("Recent list not found; will be created", message(d));
		// main builds its own frame, so it is found by its title and then gets its autosave
		// detached as frame() does, so it writes no backup while later tests run.
		MainFrame started = (MainFrame) shown("FlashCards, file: Untitled");
		started.m_timer.removeMyEventListener(started.m_frame_1_timer_listener);
		started.m_timer.m_continuous = false;
		assertEquals(1, started.mainFlashCardsSet.size());
		assertTrue(started.isFlashCardEmpty(started.currentCard));
		assertTrue(started.statusLabel.getText().endsWith("Total Cards 1"));
	}

	@Test
	public void writeCard() {
		// The fresh frame's only card is blank and current, so Save stores the typed text in that
		// card, and the count stays at 1.
		mf.questionTextArea.setText("Q");
		mf.answerTextArea.setText("A");
		mf.btnSaveCard.doClick();
		assertEquals("Q", mf.currentCard.question.text);
		assertEquals("A", mf.currentCard.answer.text);
		// The leading " * " marks unsaved changes; after a save the title has no star (see
		// saveAsThenSave).
		assertEquals(" * FlashCards, file: Untitled", mf.getTitle());
		mf.questionTextArea.setText("Q2");
		// Calling focusLost, as leaving the question area does, copies the edit into the card
		// without Save.
		mf.focusLost(new FocusEvent(mf.questionTextArea, FocusEvent.FOCUS_LOST));
		assertEquals("Q2", mf.currentCard.question.text);
		assertTrue(mf.statusLabel.getText().endsWith("Total Cards 1"));
	}

	@Test
	public void addAndRemoveCards() {
		// Each write reuses a blank current card or adds one: the first reuses the frame's initial
		// blank card, so a, b, c and the blank added next give four.
		FlashCard a = write("a", "1"), b = write("b", "2"), c = write("c", "3");
		mf.btnAddCard.doClick();
		FlashCard blank = mf.currentCard;
		// Add on a blank current card adds nothing and stays on it.
		mf.btnAddCard.doClick();
		assertSame(blank, mf.currentCard);
		assertTrue(mf.statusLabel.getText().endsWith("Total Cards 4"));
		// Removing the last card moves to the one before it.
		mf.btnRemoveCard.doClick();
		assertSame(c, mf.currentCard);
		mf.btnZeroCard.doClick();
		// Removing the first card moves to the one after it.
		mf.btnRemoveCard.doClick();
		assertSame(b, mf.currentCard);
		assertEquals(List.of(b, c), mf.mainFlashCardsSet);
		assertFalse(mf.mainFlashCardsSet.contains(a));
		mf.btnRemoveCard.doClick();
		// Removing the last two cards leaves one blank card rather than an empty deck, and clears
		// the text area.
		mf.btnRemoveCard.doClick();
		assertEquals(List.of(mf.currentCard), mf.mainFlashCardsSet);
		assertTrue(mf.isFlashCardEmpty(mf.currentCard));
		assertEquals("", mf.questionTextArea.getText());
		mf.btnNextCard.doClick();
		assertTrue(mf.statusLabel.getText().endsWith("Total Cards 1"));
	}

	@Test
	public void moveBetweenCards() {
		FlashCard a = write("a", "1"), b = write("b", "2"), c = write("c", "3");
		mf.btnZeroCard.doClick();
		assertSame(a, mf.currentCard);
		// Prev from the first card wraps to the last, c; two Next from b go c then wrap to a.
		mf.btnPrevCard.doClick();
		assertSame(c, mf.currentCard);
		mf.btnPrevCard.doClick();
		assertSame(b, mf.currentCard);
		assertEquals("b", mf.questionTextArea.getText());
		mf.btnNextCard.doClick();
		mf.btnNextCard.doClick();
		assertSame(a, mf.currentCard);
		// Goto reads the card's absoluteIndex typed into the field.
		mf.fieldGoto.setText("" + c.absoluteIndex);
		mf.btnGoto.doClick();
		assertSame(c, mf.currentCard);
	}

	@Test
	public void searchStepsThroughMatchesAndRestartsOnNewText() {
		FlashCard a = write("apple", "1"), b = write("banana", "2"), c = write("x", "Pineapple");
		// The search ignores case: "APPLE" finds the question "apple".
		mf.fieldGoto.setText("APPLE");
		mf.btnSearch.doClick();
		assertSame(a, mf.currentCard);
		// "apple" is a different string from "APPLE", so the search restarts at the first match
		// instead of stepping on.
		mf.fieldGoto.setText("apple");
		mf.btnSearch.doClick();
		assertSame(a, mf.currentCard);
		// Enter in the field steps to the next match, c, whose answer holds "Pineapple", so
		// answers are searched too.
		release(mf.fieldGoto, KeyEvent.VK_ENTER);
		assertSame(c, mf.currentCard);
		// Past the last match the search wraps to the first; new text "nan" restarts it on banana.
		mf.btnSearch.doClick();
		assertSame(a, mf.currentCard);
		mf.fieldGoto.setText("nan");
		mf.btnSearch.doClick();
		assertSame(b, mf.currentCard);
	}

	@Test
	public void cardImagesComeFromTheDecksPicsFolder() throws Exception {
		CompletableFuture<Component> d = answer(press(OK));
		// A deck never saved has no pictures folder, so the button only reports the missing
		// directory.
		mf.btnQuestionImagePath.doClick();
		assertEquals("._pics" + File.separator + " directory does not exist!", message(d));
		File deck = file("deck");
		// saveBinary makes the folder named after the deck plus "_pics", where the picture is then
		// written.
		mf.saveBinary(deck.getPath());
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png",
				new File(deck + "_pics", "pic.png"));
		// The choices offered are the folder's file names; the pick is stored as a bare name in
		// the card and field and loaded into the panel, 40 px wide as written.
		d = answer(pick("pic.png"));
		mf.btnQuestionImagePath.doClick();
		assertArrayEquals(new Object[] {"pic.png"}, pane(d).getSelectionValues());
		assertEquals("pic.png", mf.currentCard.question.imagePath);
		assertEquals("pic.png", mf.fieldQuestionPath.getText());
		assertEquals(40, new ImageIcon(mf.imageQuestion.img).getIconWidth());
	}

	@Test
	public void saveAsThenSave() throws Exception {
		write("q", "a");
		File deck = file("deck");
		// A cancelled chooser writes no file.
		answer(cancelFile(deck));
		mf.itemSaveBinaryAs.doClick();
		assertFalse(deck.exists());
		answer(chooseFile(deck));
		mf.itemSaveBinaryAs.doClick();
		// Save As writes the deck as one serialized Vector of cards, creates the pictures folder,
		// drops the star from the title and makes the canonical path the recent list's only line.
		assertEquals(1, read(deck).size());
		assertTrue(new File(deck + "_pics").isDirectory());
		assertEquals("FlashCards, file: deck", mf.getTitle());
		assertEquals(List.of(deck.getCanonicalPath()), Files.readAllLines(Path.of("favoriteListLinux")));
		write("q2", "a2");
		// Save rewrites the same file without a chooser; it now holds both cards.
		mf.itemSaveBinary.doClick();
		assertEquals(2, read(deck).size());
	}

	@Test
	public void loadOpensTheLastUsedCardAndKeepsTheDeckOnABadFile() throws Exception {
		write("a", "1");
		write("b", "2");
		write("c", "3");
		// Prev from c leaves b current when the deck is saved, and loading later opens on b.
		mf.btnPrevCard.doClick();
		mf.notes = "my notes";
		File deck = file("deck");
		mf.saveBinary(deck.getPath());
		// A fresh frame to load into.
		mf = frame();
		answer(cancelFile(deck));
		// A cancelled load keeps the new frame's single blank card.
		mf.itemLoadBinary.doClick();
		assertEquals(1, mf.mainFlashCardsSet.size());
		answer(chooseFile(deck));
		mf.itemLoadBinary.doClick();
		assertEquals(3, mf.mainFlashCardsSet.size());
		assertEquals("b", mf.currentCard.question.text);
		assertEquals("b", mf.questionTextArea.getText());
		assertEquals("my notes", mf.notes);
		assertEquals("FlashCards, file: deck", mf.getTitle());

		File text = file("text");
		Files.writeString(text.toPath(), "not a deck");
		CompletableFuture<Component> d = answer(press(OK));
		// A file that is not an object stream only shows the error; the three loaded cards stay.
		mf.loadBinary(text.getPath());
		assertEquals("Could not open the stream to read", message(d));
		assertEquals(3, mf.mainFlashCardsSet.size());

		// A deck with no card flagged as last used opens on its first card.
		FlashCard x = new FlashCard(), y = new FlashCard();
		x.question.text = "x";
		// Two fresh cards, neither flagged, then a String as the second object the loader reads.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(text))) {
			out.writeObject(new Vector<>(List.of(x, y)));
			out.writeObject("");
		}
		mf.loadBinary(text.getPath());
		assertEquals("x", mf.currentCard.question.text);
		assertSame(mf.mainFlashCardsSet.get(0), mf.currentCard);
	}

	@Test
	public void newOffersToSaveTheChangedDeck() throws Exception {
		File deck = file("deck");
		write("a", "1");
		mf.saveBinary(deck.getPath());
		write("b", "2");
		// YES to "Save current file?" saves to the current deck before clearing, so the file gains
		// the second card.
		CompletableFuture<Component> d = answer(press(JOptionPane.YES_OPTION));
		mf.itemNew.doClick();
		assertEquals("Save current file?", message(d));
		assertEquals(2, read(deck).size());
		assertEquals(1, mf.mainFlashCardsSet.size());
		assertTrue(mf.isFlashCardEmpty(mf.currentCard));
		// endsWith, so the check holds whether or not the title carries the unsaved marker.
		assertTrue(mf.getTitle().endsWith("FlashCards, file: Untitled"));
	}

	@Test
	public void recentFilesAreListedNewestFirstAndOpen() throws Exception {
		File a = file("a"), b = file("b");
		write("in a", "1");
		// Each save adds its path to the recent list file, which the fresh frame reads back oldest
		// first.
		mf.saveBinary(a.getPath());
		write("in b", "2");
		mf.saveBinary(b.getPath());
		mf = frame();
		assertEquals(List.of(a.getPath(), b.getPath()), new ArrayList<>(mf.listFavoriteFiles));
		CompletableFuture<Component> d = answer(pick(a.getPath()));
		mf.itemFavoriteList.doClick();
		// The dialog lists them newest first; picking a loads that deck, saved when it held one
		// card.
		assertArrayEquals(new Object[] {b.getPath(), a.getPath()}, pane(d).getSelectionValues());
		assertEquals("in a", mf.currentCard.question.text);
		assertEquals(1, mf.mainFlashCardsSet.size());
	}

	@Test
	public void exportSkipsEmptyAndForMarkedOnlyUnmarkedCards() throws Exception {
		write("q1", "a1");
		write("q2", "a2");
		// Marks q2; the Add below leaves a blank card that export skips.
		mf.btnMark.doClick();
		mf.btnAddCard.doClick();
		File deck = file("deck");
		mf.saveBinary(deck.getPath());
		Path txt = Path.of(deck + ".txt");
		String dashes = "-".repeat(38);
		// Export writes the deck's path plus ".txt": question, answer and a line of 38 dashes per
		// card.
		mf.itemExport.doClick();
		assertEquals(List.of("q1", "a1", dashes, "q2", "a2", dashes), Files.readAllLines(txt));
		// Export Marked rewrites the same file with only the marked card, q2.
		mf.itemExportMarked.doClick();
		assertEquals(List.of("q2", "a2", dashes), Files.readAllLines(txt));
	}

	@Test
	public void autosaveWritesBackupAndLeavesTheDeckUnsaved() throws Exception {
		write("q", "a");
		File backup = new File("backup");
		// The backup lives in the working directory; deleting it first means any backup found was
		// written now.
		backup.delete();
		// A separate continuous timer drives the frame's autosave listener, since frame() detached
		// the frame's own; the loop polls up to 250 times, 20 ms apart.
		c_sd_timer t = new c_sd_timer(20);
		t.addMyEventListener(new frame_1_sd_timer_listener(mf));
		t.m_continuous = true;
		t.start();
		for (int i = 0; i < 250 && !backup.exists(); i++)
			Thread.sleep(20);
		// Clearing m_continuous lets the timer thread end; join waits at most 5 s.
		t.m_continuous = false;
		t.join(5000);
		assertEquals("q", read(backup).get(0).question.text);
		mf.updateStatusLine();
		// Autosave writes the backup but the deck stays unsaved, so the star remains.
		assertEquals(" * FlashCards, file: Untitled", mf.getTitle());
	}

	@Test
	public void takeATest() throws Exception {
		write("q1", "a1");
		write("q2", "a2");
		mf.btnStart.doClick();
		MainFrame.cTestOptionsFrame options = (MainFrame.cTestOptionsFrame) shown("Testing Options");
		// Only not asked starts ticked; Reset clears it, so OK starts over all cards with the
		// answer hidden until Check.
		assertTrue(options.checkOnlyNotAsked.isSelected());
		options.checkReset.doClick();
		assertFalse(options.checkOnlyNotAsked.isSelected());
		options.btnOk.doClick();
		assertTrue(mf.statusLabel.getText().startsWith("Testing Mode"));
		assertEquals("", mf.answerTextArea.getText());
		mf.btnCheck.doClick();
		assertEquals(mf.currentCard.answer.text, mf.answerTextArea.getText());
		int first = mf.currentCard.absoluteIndex;
		// Incorrect records the answer and moves on: one asked, none correct.
		mf.btnIncorrect.doClick();
		int second = mf.currentCard.absoluteIndex;
		assertEquals(1, mf.progressBar.getValue());
		assertEquals(0, mf.progressBarCorrect.getValue());
		assertTrue(mf.statusLabel.getText().endsWith("Correct: 0; Asked: 1; Total: 2"));
		// Correct on the last card ends the test and lists each card by absoluteIndex in the order
		// asked, then the totals.
		mf.btnCorrect.doClick();
		assertFalse(mf.isRunning);
		assertEquals("Flashcard #" + first + " was answered incorrectly \nFlashcard #" + second
				+ " was answered correctly\n\nAnswered correctly: 1\nTotal questions asked: 2",
				((MainFrame.cResultsFrame) shown("Test Results:")).textListQuestions.getText());

		CompletableFuture<Component> d = answer(press(OK));
		// Starting again right after, with the options as left, finds no card to ask and shows a
		// message instead of starting.
		mf.btnStart.doClick();
		((MainFrame.cTestOptionsFrame) shown("Testing Options")).btnOk.doClick();
		assertEquals("No cards to quiz on", message(d));
		assertFalse(mf.isRunning);

		// Code 8 starts anew; Stop ends the test and shows the design panel again.
		mf.startUniversalTest(8);
		assertTrue(mf.isRunning);
		mf.btnStop.doClick();
		assertFalse(mf.isRunning);
		assertTrue(mf.designPanel.isVisible());

		// After New, with no box ticked, every card is asked.
		answer(press(JOptionPane.NO_OPTION));
		// NO to the save prompt clears the deck without saving.
		mf.itemNew.doClick();
		FlashCard q = write("q3", "a3");
		mf.btnStart.doClick();
		options = (MainFrame.cTestOptionsFrame) shown("Testing Options");
		options.checkOnlyNotAsked.doClick();
		options.btnOk.doClick();
		assertTrue(mf.isRunning);
		assertSame(q, mf.currentCard);
	}

	@Test
	public void markNavigatesMarkedCards() {
		FlashCard a = write("a", "1"), b = write("b", "2"), c = write("c", "3"), d = write("d", "4");
		// With no card marked, Next and Prev marked leave the current card, d, in place.
		mf.itemNextMarked.doClick();
		mf.itemPrevMarked.doClick();
		assertSame(d, mf.currentCard);
		mf.btnMark.doClick();
		assertTrue(mf.isMarked(d));
		// A marked current card gives the split pane markBorder; an unmarked one gives compound.
		assertSame(mf.markBorder, mf.mainSplitPane.getBorder());
		mf.btnPrevCard.doClick();
		mf.btnMark.doClick();
		// Mark toggles, so a second click unmarks c.
		mf.btnMark.doClick();
		assertFalse(mf.isMarked(c));
		assertSame(mf.compound, mf.mainSplitPane.getBorder());
		mf.btnPrevCard.doClick();
		mf.btnMark.doClick();
		mf.btnZeroCard.doClick();
		// From a, Next marked goes b, d, then wraps to b; Prev marked wraps the same way.
		mf.itemNextMarked.doClick();
		assertSame(b, mf.currentCard);
		mf.itemNextMarked.doClick();
		assertSame(d, mf.currentCard);
		mf.itemNextMarked.doClick();
		assertSame(b, mf.currentCard);
		mf.itemPrevMarked.doClick();
		assertSame(d, mf.currentCard);
		mf.itemPrevMarked.doClick();
		assertSame(b, mf.currentCard);
		assertFalse(mf.isMarked(a));
	}

	@Test
	public void testMarkedCardsAsksOnlyTheMarked() throws Exception {
		write("a", "1");
		// The one card is unmarked, so Test Marked finds nothing to ask.
		CompletableFuture<Component> d = answer(press(OK));
		mf.itemTestMarked.doClick();
		assertEquals("No cards to quiz on", message(d));
		assertFalse(mf.isRunning);
		FlashCard b = write("b", "2");
		mf.btnMark.doClick();
		FlashCard c = write("c", "3");
		mf.btnMark.doClick();
		// Correct is clicked until the test ends; the two asked are the marked b and c, each once,
		// never a.
		mf.itemTestMarked.doClick();
		assertTrue(mf.statusLabel.getText().startsWith("Testing Mode"));
		List<FlashCard> asked = new ArrayList<>();
		while (mf.isRunning) {
			asked.add(mf.currentCard);
			mf.btnCorrect.doClick();
		}
		assertEquals(2, asked.size());
		assertTrue(asked.containsAll(List.of(b, c)));
	}

	@Test
	public void notesAreKeptAsTheDecksNotes() throws Exception {
		mf.btnNotes.doClick();
		// idle waits until the window system has shown the notes window.
		idle();
		assertTrue(mf.notesFrame.isShowing());
		mf.notesFrame.textNotes.setText("remember");
		// Deactivating the window copies its text into the deck's notes and marks the deck
		// changed.
		mf.notesFrame.windowDeactivated(null);
		assertEquals("remember", mf.notes);
		assertEquals(" * FlashCards, file: Untitled", mf.getTitle());
	}

	@Test
	public void scrapPaperHidesOnEscapeAndClearsForEachQuestion() throws Exception {
		write("q", "a");
		mf.btnScrap.doClick();
		idle();
		assertTrue(mf.scrapFrame.isShowing());
		mf.scrapFrame.textScrap.setText("sum");
		// Deactivating stores the scrap text in mf.scrap; Escape then only hides the window.
		mf.scrapFrame.windowDeactivated(null);
		assertEquals("sum", mf.scrap);
		release(mf.scrapFrame.textScrap, KeyEvent.VK_ESCAPE);
		assertFalse(mf.scrapFrame.isVisible());
		mf.startUniversalTest(8);
		// Once a test has started, activating the window clears it for the new question.
		mf.scrapFrame.windowActivated(null);
		assertEquals("", mf.scrapFrame.textScrap.getText());
	}

	@Test
	public void listCardsShowsIdAndGrade() {
		FlashCard f = write("q", "a");
		// The grade is counter / numTimesAsked: 1 / 2 gives 0.50, after the ID padded to four
		// digits.
		f.counter = 1;
		f.numTimesAsked = 2;
		mf.itemListCards.doClick();
		MainFrame.cCardsFrame list = (MainFrame.cCardsFrame) shown("List of Cards");
		assertEquals(String.format("Card ID, %04d, cumulative grade %04.2f\n", f.absoluteIndex, 0.5),
				list.textListQuestions.getText());
	}

	@Test
	public void sortByQuestionAndByAnswer() {
		FlashCard b = write("b", "1"), c = write("c", "3"), a = write("a", "2");
		// By question the order is a, b, c; by answer (1, 2, 3) it is b, a, c.
		mf.itemSortByQuestion.doClick();
		assertEquals(List.of(a, b, c), mf.mainFlashCardsSet);
		mf.itemSortByAnswer.doClick();
		assertEquals(List.of(b, a, c), mf.mainFlashCardsSet);
	}

	@Test
	public void debugResetsTheCounters() {
		FlashCard f = write("q", "a");
		f.counter = 3;
		f.numTimesAsked = 4;
		mf.itemDebug.doClick();
		assertEquals(0, f.counter);
		assertEquals(0, f.numTimesAsked);
	}

	@Test
	public void coloursDefaultToTheConstructorsAndAreStored() throws Exception {
		// With the preferences node empty the new frame falls back to the constructor's colours.
		Preferences.userNodeForPackage(MainFrame.class).clear();
		mf = frame();
		assertEquals(new Color(132, 214, 187), mf.questionTextArea.getForeground());
		assertEquals(Color.green, mf.answerTextArea.getForeground());
		assertEquals(Color.black, mf.questionTextArea.getBackground());
		assertEquals(Color.red, mf.markColor);
		assertEquals(Color.yellow, mf.focusColor);
		// chooseColor sets blue and clicks the default button; the chooser from d.get() gives the
		// dialog's title.
		CompletableFuture<Component> d = answer(chooseColor(Color.blue));
		mf.itemRightSideFontColor.doClick();
		assertEquals("Choose font color of the right side",
				((JDialog) SwingUtilities.getWindowAncestor(d.get())).getTitle());
		assertEquals(Color.blue, mf.answerTextArea.getForeground());
		mf.questionTextArea.setFont(mf.questionTextArea.getFont().deriveFont(20f));
		// putPreferences stores colours and fonts; the next frame reads back blue, the default
		// question colour and size 20.
		mf.putPreferences();
		mf = frame();
		assertEquals(Color.blue, mf.answerTextArea.getForeground());
		assertEquals(new Color(132, 214, 187), mf.questionTextArea.getForeground());
		assertEquals(20, mf.questionTextArea.getFont().getSize());
		// Cleared again so later frames start from the defaults.
		Preferences.userNodeForPackage(MainFrame.class).clear();
	}

	@Test
	public void wheelChangesFontSizeAndTabSize() {
		int size = mf.questionTextArea.getFont().getSize(), tab = mf.answerTextArea.getTabSize();
		// Ctrl with rotation -1 makes the font one point smaller; Shift with rotation 2 widens the
		// tab size by 2.
		mf.questionTextArea.dispatchEvent(wheel(mf.questionTextArea, InputEvent.CTRL_DOWN_MASK, -1));
		assertEquals(size - 1, mf.questionTextArea.getFont().getSize());
		mf.answerTextArea.dispatchEvent(wheel(mf.answerTextArea, InputEvent.SHIFT_DOWN_MASK, 2));
		assertEquals(tab + 2, mf.answerTextArea.getTabSize());
	}

	/**
	 * A unit-scroll wheel event at (1, 1) with a scroll amount of 1 and the given rotation.
	 */
	static MouseWheelEvent wheel(JTextArea area, int modifiers, int rotation) {
		return new MouseWheelEvent(area, MouseEvent.MOUSE_WHEEL, 0, modifiers, 1, 1, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation);
	}

	@Test
	public void popupCopyCopiesTheSelectionOfEitherArea() throws Exception {
		// Shown, so the popup can appear on screen.
		mf.setVisible(true);
		idle();
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		for (JTextArea area : new JTextArea[] {mf.questionTextArea, mf.answerTextArea}) {
			// A known clipboard value, so the final check shows the copy replaced it.
			clipboard.setContents(new StringSelection("before"), null);
			mf.questionTextArea.setText("question text");
			mf.answerTextArea.setText("answer text");
			// Selects the first word, up to the first space.
			area.select(0, area.getText().indexOf(' '));
			String selected = area.getSelectedText();
			// A right press, on the event thread as a real one comes.
			SwingUtilities.invokeAndWait(() -> area.dispatchEvent(new MouseEvent(area,
					MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true,
					MouseEvent.BUTTON3)));
			idle();
			assertTrue(mf.popupCopy.isVisible());
			mf.popupItemCopy.doClick();
			// Hidden so the next area's press starts without it.
			mf.popupCopy.setVisible(false);
			assertEquals(selected, clipboard.getData(DataFlavor.stringFlavor));
		}
	}

	@Test
	public void about() throws Exception {
		CompletableFuture<Component> d = answer(press(OK));
		mf.itemAbout.doClick();
		assertTrue(message(d).startsWith("FlashCard v1.52"));
	}

	@Test
	public void closingOffersToSaveAChangedDeck() throws Exception {
		// Allows everything but exit, turning System.exit into a SecurityException the test can
		// catch.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			File deck = file("deck");
			write("a", "1");
			mf.saveBinary(deck.getPath());
			// Unchanged since the save, closing exits without asking.
			assertThrows(SecurityException.class, () -> mf.windowClosing(null));
			write("b", "2");
			answer(press(JOptionPane.CANCEL_OPTION));
			// CANCEL keeps the program running: no exception.
			mf.windowClosing(null);
			answer(press(JOptionPane.NO_OPTION));
			// NO exits without saving, so the file still holds one card; YES saves both, then
			// exits.
			assertThrows(SecurityException.class, () -> mf.windowClosing(null));
			assertEquals(1, read(deck).size());
			answer(press(JOptionPane.YES_OPTION));
			assertThrows(SecurityException.class, () -> mf.windowClosing(null));
			assertEquals(2, read(deck).size());
		} finally {
			// Removed so later tests can exit normally.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void timeText() {
		// 3725999 ms is 3725 whole seconds, the 999 ms dropped: 3600 s gives 1h, 120 s gives 2m,
		// 5s remain.
		assertEquals("1h :2m :5s", new c_sd_time(3725999).getString());
	}
}
