/*
 * Plays the BullCow MIDlet end to end inside MicroEmulator's headless host. JUnit runs the launch
 * method before each test, which starts the MIDlet and sets the shared display and form fields.
 * Each test then acts only through the current screen's commands and reads results back from the
 * form and alerts. Right after Start, the puzzle is overwritten by reflection, so scores are
 * predictable.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs BullCow in MicroEmulator's headless host and plays it through the host's command dispatch.
 */
public class BullCowTest {

	private DisplayAccess display;
	private Form form;

	@Before
	public void launch() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "BullCow" });
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof BullCow);
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// The first form shown is kept; move and guess keep reading item 0 and later items from
		// this one form, so the tests expect the MIDlet to reuse it.
		form = (Form) shown(Form.class);
	}

	/** Waits for the host to show a Displayable of the given type, and returns it. */
	private Displayable shown(Class type) throws InterruptedException {
		// Polls up to 250 times at 20 ms, about five seconds, before the assertion below gives up.
		for (int i = 0; i < 250 && !type.isInstance(display.getCurrent()); i++)
			Thread.sleep(20);
		assertTrue(type.isInstance(display.getCurrent()));
		return display.getCurrent();
	}

	private List<String> commands() {
		List<String> labels = new ArrayList<String>();
		for (Object ui : display.getCurrentUI().getCommandsUI())
			labels.add(((CommandUI) ui).getCommand().getLabel());
		return labels;
	}

	private void choose(String label) {
		for (Object ui : display.getCurrentUI().getCommandsUI()) {
			Command c = ((CommandUI) ui).getCommand();
			if (c.getLabel().equals(label)) {
				// The command goes through the display access with the current screen as its
				// source, so the MIDlet's listener receives it as it would from the device.
				display.commandAction(c, display.getCurrent());
				return;
			}
		}
		// Reached only when no command on the current screen carries this label.
		fail("no command " + label);
	}

	/** Checks the alert now shown, dismisses it, and waits for the form again. */
	private void dismiss(String title, String text) throws InterruptedException {
		Alert alert = (Alert) shown(Alert.class);
		assertEquals(title, alert.getTitle());
		assertTrue(alert.getString(), alert.getString().contains(text));
		choose("OK");
		shown(Form.class);
	}

	private Field puzzle() throws Exception {
		Field field = BullCow.class.getDeclaredField("sPuzzle");
		field.setAccessible(true);
		return field;
	}

	/** Chooses Start, then sets the puzzle so that the test knows it. */
	private void start(String puzzle) throws Exception {
		choose("Start");
		// This must come after Start, because Start writes a fresh puzzle into the same field and
		// would replace an earlier value.
		puzzle().set(MIDletBridge.getCurrentMIDlet(), puzzle);
	}

	/**
	 * After Start, item 0 of the form is the guess field.
	 */
	private void move(String guess) {
		((TextField) form.get(0)).setString(guess);
		choose("Move");
	}

	private String guess(int i) {
		return ((StringItem) form.get(i)).getText();
	}

	@Test
	public void launchShowsEmptyFormWithoutMove() {
		assertEquals("Bulls and Cows", form.getTitle());
		assertEquals(0, form.size());
		assertEquals(Arrays.asList("Start", "Help", "About", "Exit"), commands());
	}

	@Test
	public void startMakesPuzzleOfFourDistinctDigitsAndShowsMove() throws Exception {
		choose("Start");
		String puzzle = (String) puzzle().get(MIDletBridge.getCurrentMIDlet());
		// The second pattern uses a backreference to match any character that appears twice, so
		// its negation means all four digits differ.
		assertTrue(puzzle, puzzle.matches("[0-9]{4}") && !puzzle.matches(".*(.).*\\1.*"));
		assertTrue(form.get(0) instanceof TextField);
		assertEquals(1, form.size());
		assertTrue(commands().contains("Move"));
	}

	@Test
	public void moveScoresBullsThenCowsAndEmptiesField() throws Exception {
		start("1234");
		move("1325");
		// Against 1234, the 1 is in place, giving '+'. The 3 and 2 sit elsewhere, giving two '-'.
		// The 5 scores nothing. The marks are followed by blanks.
		assertEquals("1325: +--    ", guess(1));
		assertEquals("", ((TextField) form.get(0)).getString());
		assertSame(form, display.getCurrent());

		// The host pauses and resumes the MIDlet, as on a call; the round goes on.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		move("4321");
		assertEquals("4321: ----    ", guess(2));
	}

	@Test
	public void illegalMovesAreRefusedAndScoreNothing() throws Exception {
		start("1234");
		// Each entry is rejected: an empty guess, one too short, and one with a repeated digit.
		// The form size staying at 1 shows that no guess line was added.
		for (String illegal : new String[] { "", "123", "1123" }) {
			move(illegal);
			dismiss("Error", "Illegal move!");
			assertEquals(illegal, 1, form.size());
		}
	}

	@Test
	public void victoryCountsMovesAndStartClearsTheRound() throws Exception {
		start("1234");
		move("5678");
		// 5678 shares no digit with 1234, so only the blank padding follows the colon.
		assertEquals("5678:     ", guess(1));
		move("1234");
		dismiss("Victory", "in 2 move(s)");
		assertFalse(commands().contains("Move"));

		start("9876");
		// The second Start clears the earlier guess lines, so the move count starts again at 1.
		assertEquals(1, form.size());
		move("9876");
		dismiss("Victory", "in 1 move(s)");
	}

	@Test
	public void helpShowsRulesAndReturnsToForm() throws Exception {
		choose("Help");
		dismiss("Help", "'+' means 'bull'");
	}

	@Test
	public void aboutShowsStudioAndReturnsToForm() throws Exception {
		choose("About");
		dismiss("About", "Sample Studio");
	}

	@Test
	public void exitEndsTheMidlet() {
		choose("Exit");
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof BullCow);
	}
}
