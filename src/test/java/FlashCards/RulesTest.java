/*
 * Checks the rules the jobs rest on, using the frame and helpers of FrameTestBase: how a card's
 * status field packs its flags and font sizes, which cards the question queue and each
 * startUniversalTest code choose and how the progress counts start, that loading refuses a foreign
 * class, that the recent list keeps ten paths, which edits mark the deck changed, how
 * PersistentPanel fits an image, and that the timer fires once unless continuous.
 */
package FlashCards;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

import org.junit.Test;

import allarel.sd_timer.c_sd_timer;

/** The rules the jobs rest on: status bits, test selection, loading, the recent list and more. */
public class RulesTest extends FrameTestBase {

	@Test
	public void statusBitsLeaveEachOtherAlone() {
		FlashCard f = new FlashCard();
		mf.setAsked(f, true);
		mf.setCorrect(f, true);
		mf.setLastUsed(f, true);
		mf.setMarked(f, true);
		mf.setQuestionFontSize(f, 20);
		mf.setAnswerFontSize(f, 90);
		// Question size 20 is stored as 8 (20 - 12) from bit 5; answer size 90 caps at the six-bit
		// maximum 63 from bit 11 and so reads back 75.
		assertEquals(1 | 1 << 2 | 1 << 3 | 1 << 4 | 8 << 5 | 63 << 11, f.status);
		assertTrue(mf.getAsked(f) && mf.getCorrect(f) && mf.isLastUsed(f) && mf.isMarked(f));
		assertEquals(20, mf.getQuestionFontSize(f));
		assertEquals(75, mf.getAnswerFontSize(f));

		mf.setQuestionFontSize(f, 90);
		assertEquals(75, mf.getQuestionFontSize(f));

		// A size below 12 stores 0 and reads back 12, so with every flag cleared the status is 0.
		mf.setQuestionFontSize(f, 10);
		mf.setAnswerFontSize(f, 10);
		mf.setAsked(f, false);
		mf.setCorrect(f, false);
		mf.setLastUsed(f, false);
		mf.setMarked(f, false);
		assertEquals(0, f.status);
		assertEquals(12, mf.getQuestionFontSize(f));
		assertEquals(12, mf.getAnswerFontSize(f));
	}

	@Test
	public void queueFiltersAndTestCodesChooseTheirCards() {
		FlashCard right = write("r", "1"), wrong = write("w", "2"), fresh = write("f", "3"),
				marked = write("m", "4");
		// A blank card, left out of every queue below.
		mf.btnAddCard.doClick();
		mf.setAsked(right, true);
		mf.setAsked(wrong, true);
		mf.setCorrect(wrong, false);
		mf.setAsked(marked, true);
		mf.setCorrect(marked, false);
		mf.setMarked(marked, true);

		// The flags read as only incorrect, only not asked, only marked: incorrect means asked and
		// not correct.
		assertCards(List.of(right, wrong, fresh, marked), mf.constructQuestionQueue(false, false, false));
		assertCards(List.of(wrong, marked), mf.constructQuestionQueue(true, false, false));
		assertCards(List.of(fresh), mf.constructQuestionQueue(false, true, false));
		assertCards(List.of(marked), mf.constructQuestionQueue(false, false, true));
		mf.btnRemoveCard.doClick();

		// Only not asked: the cards asked before count as asked, the right one as correct.
		mf.startUniversalTest(2);
		assertSame(fresh, mf.currentCard);
		assertEquals(4, mf.totalQuestions);
		assertEquals(3, mf.askedQuestions);
		assertEquals(1, mf.correctQuestions);
		mf.stopTesting();

		// Only incorrect: the two wrong cards, asked again.
		mf.startUniversalTest(1);
		assertEquals(2, mf.totalQuestions);
		// Code 1 clears asked on the two wrong cards so they are asked again.
		assertFalse(mf.getAsked(wrong) || mf.getAsked(marked));
		mf.stopTesting();

		// Only not asked among the marked: progress counts the marked cards alone.
		mf.setMarked(right, true);
		// Marked is now right and marked; right counts as asked and correct, so the progress
		// starts at 1 of 2 with marked next.
		mf.startUniversalTest(6);
		assertSame(marked, mf.currentCard);
		assertEquals(2, mf.totalQuestions);
		assertEquals(1, mf.askedQuestions);
		assertEquals(1, mf.correctQuestions);
		mf.stopTesting();

		// Only incorrect among the marked.
		mf.startUniversalTest(5);
		assertSame(marked, mf.currentCard);
		assertEquals(1, mf.totalQuestions);
		mf.stopTesting();

		// Only marked starts the marked cards anew.
		mf.startUniversalTest(4);
		// Code 4 resets the two marked cards: marked becomes correct, right not asked.
		assertEquals(2, mf.totalQuestions);
		assertTrue(mf.getCorrect(marked));
		assertFalse(mf.getAsked(right));
		mf.stopTesting();

		// Start anew: every card not asked and correct.
		mf.setAsked(fresh, true);
		mf.startUniversalTest(8);
		// Code 8 counts all four and resets wrong to correct and fresh to not asked.
		assertEquals(4, mf.totalQuestions);
		assertTrue(mf.getCorrect(wrong));
		assertFalse(mf.getAsked(fresh));
	}

	/**
	 * Compares as sets: equal sizes and every expected card present, order ignored.
	 */
	static void assertCards(List<FlashCard> expected, Iterable<FlashCard> actual) {
		List<FlashCard> got = new ArrayList<>();
		actual.forEach(got::add);
		assertEquals(expected.size(), got.size());
		assertTrue(got.containsAll(expected));
	}

	@Test
	public void loadRefusesAStreamWithAClassOutsideTheDeck() throws Exception {
		File bad = file("bad");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(bad))) {
			// Point serializes but is no deck class, so the loader refuses it and keeps the same
			// Vector.
			out.writeObject(new Vector<>(List.of(new java.awt.Point(1, 2))));
		}
		Vector<FlashCard> deck = mf.mainFlashCardsSet;
		CompletableFuture<Component> d = answer(press(JOptionPane.OK_OPTION));
		mf.loadBinary(bad.getPath());
		assertEquals("Could not interpret the file; invalid format", message(d));
		assertSame(deck, mf.mainFlashCardsSet);
	}

	@Test
	public void recentListKeepsTenNewestLastWithoutRepeats() {
		// Twelve adds keep the newest ten, f2 to f11; adding f5 again moves it to the end, so the
		// list keeps ten.
		for (int i = 0; i < 12; i++)
			mf.addFavoritePath("f" + i);
		mf.addFavoritePath("f5");
		assertEquals(List.of("f2", "f3", "f4", "f6", "f7", "f8", "f9", "f10", "f11", "f5"),
				new ArrayList<>(mf.listFavoriteFiles));
	}

	@Test
	public void changeMarkerFollowsTextStatusAndNotesOnly() throws Exception {
		FlashCard f = write("q", "a");
		mf.saveBinary(file("deck").getPath());
		assertEquals("FlashCards, file: deck", mf.getTitle());
		// Counter, times asked and absoluteIndex do not count as changes.
		f.counter++;
		f.numTimesAsked++;
		f.absoluteIndex++;
		mf.monitorChange();
		assertFalse(mf.isChanged);
		mf.setMarked(f, true);
		mf.monitorChange();
		assertTrue(mf.isChanged);
		// Each step undoes the last change before making the next, so each is checked on its own.
		mf.setMarked(f, false);
		f.answer.imagePath = "pic.png";
		mf.monitorChange();
		assertTrue(mf.isChanged);
		f.answer.imagePath = "";
		mf.notes = "n";
		mf.monitorChange();
		assertTrue(mf.isChanged);
	}

	@Test
	public void panelFitsTheImageKeepingItsShape() {
		BufferedImage wide = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = wide.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 40, 20);
		PersistentPanel p = new PersistentPanel();
		p.img = wide;

		// A wide panel: full height, centred.
		BufferedImage out = paint(p, 400, 100);
		assertEquals(Color.red.getRGB(), out.getRGB(100, 50));
		assertEquals(Color.red.getRGB(), out.getRGB(299, 99));
		assertNotEquals(Color.red.getRGB(), out.getRGB(99, 50));
		assertNotEquals(Color.red.getRGB(), out.getRGB(300, 50));

		// A tall panel: full width, at the top.
		out = paint(p, 100, 400);
		assertEquals(Color.red.getRGB(), out.getRGB(0, 49));
		assertNotEquals(Color.red.getRGB(), out.getRGB(50, 50));
	}

	static BufferedImage paint(PersistentPanel p, int width, int height) {
		p.setSize(width, height);
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// Paints straight into an image of the panel's size, with no window.
		p.paintComponent(out.getGraphics());
		return out;
	}

	@Test
	public void timerFiresOnceUnlessContinuous() throws Exception {
		AtomicInteger fired = new AtomicInteger();
		c_sd_timer t = new c_sd_timer(10);
		t.addMyEventListener(e -> fired.incrementAndGet());
		t.start();
		// Without m_continuous the thread ends after one tick; join waits at most 5 s.
		t.join(5000);
		assertFalse(t.isAlive());
		assertEquals(1, fired.get());
	}
}
