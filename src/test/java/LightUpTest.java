/*
 * Runs the LightUp MIDlet headless inside MicroEmulator and plays it from JUnit. Setup starts a
 * fresh MIDlet, sets the canvas's repaint delay to the largest int and interrupts its thread, so
 * the game advances only when a test calls frame(), which paints one frame into a 176 by 208
 * off-screen image. Helpers send menu commands through commandAction, read the canvas's command
 * labels, and find cells in the 16-column tile grid. Tests set canvas fields directly, then assert
 * on state, tiles, score and level. The last test checks maze data alone with a breadth-first
 * search.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Each test starts the MIDlet as MicroEmulator does and drives it as a user: menu commands, keys, one paint a frame.
public class LightUpTest {

	LightUp midlet;
	MazeCanvas canvas;
	Image screen;

	@Before
	public void start() throws Exception {
		// The MIDlet is named by class, so the system class loader must find it; record stores are
		// kept in memory.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "LightUp"});
		midlet = (LightUp) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.gameCanvas;
		canvas.repaintThread.delayMs = Integer.MAX_VALUE; // the test draws each frame itself
		canvas.thread.interrupt();
		screen = Image.createImage(176, 208);
		// Waits for the first screen's paint before any test reads state.
		settle();
	}

	// lets the host finish the repaint that a setCurrent asks for
	void settle() throws Exception {
		Thread.sleep(200);
		canvas.serviceRepaints();
	}

	void command(Command c, Displayable d) throws Exception {
		midlet.commandAction(c, d);
		settle();
	}

	void frame() {
		canvas.paint(screen.getGraphics());
	}

	void framesUntilState(int state) {
		// Stops as soon as the state matches and gives up after 12 frames, so a state that never
		// comes fails the assertion instead of looping.
		for (int i = 0; i < 12 && canvas.state != state; i++) frame();
		assertEquals(state, canvas.state);
	}

	void play() throws Exception {
		command(midlet.playCommand, canvas);
		// State 7 is the one the intro (state 14) hands over to, so play tests start in the
		// running game.
		framesUntilState(7);
	}

	Vector menu() throws Exception {
		// getCommands is called by reflection with setAccessible, so it need not be public; only
		// the labels are returned for comparison.
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		Vector labels = new Vector();
		for (Object c : (Vector) getCommands.invoke(canvas)) labels.addElement(((Command) c).getLabel());
		return labels;
	}

	// a cell of that floor beside the cell, other than the player's
	int besideOf(int cell, int floor) {
		// Neighbours are tried left, right, up, down, in that order, with rows 16 cells wide;
		// there is no bounds check, so the cell must lie inside the grid's border.
		for (int n : new int[] {cell - 1, cell + 1, cell - 16, cell + 16})
			if (canvas.tiles[n] == floor && n != canvas.playerCell) return n;
		throw new AssertionError("nothing to stand on beside " + cell);
	}

	static int cellOf(int[] tiles, int tile) {
		// Returns the first matching index, or -1 when the tile is absent.
		for (int i = 0; i < tiles.length; i++) if (tiles[i] == tile) return i;
		return -1;
	}

	@Test
	public void startShowsTheFrontPageWithTheMenu() throws Exception {
		assertEquals(3, canvas.state);
		frame();
		for (String label : new String[] {"Play", "Instructions", "About", "High score", "Save/Exit", "Sound off"})
			assertTrue(label, menu().contains(label));
	}

	@Test
	public void playRunsTheIntroThenLevelOne() throws Exception {
		command(midlet.playCommand, canvas);
		assertEquals(14, canvas.state);
		framesUntilState(7);
		assertEquals(1, canvas.level);
		assertEquals(99, canvas.timeLeft);
		assertEquals(2, canvas.dotCount);
		assertEquals(2, canvas.ghostCount);
		assertEquals(LevelData.playerCells[0], canvas.playerCell);
		assertTrue(menu().contains("Back"));
		// Pausing and restarting keeps the same canvas, and the game stays in state 7.
		MIDletBridge.getMIDletAccess(midlet).pauseApp(); // an incoming call
		MIDletBridge.getMIDletAccess(midlet).startApp();
		assertSame(canvas, midlet.gameCanvas);
		assertEquals(7, canvas.state);
	}

	@Test
	public void heldKeyMovesThePlayerUntilAWallAndTheViewScrolls() throws Exception {
		play();
		// The start cell 17 is row 1, column 1 (17 = 16 + 1); each row down adds 16.
		canvas.keyPressed(Canvas.KEY_NUM8); // down the open left column of the first maze
		frame();
		assertEquals(17 + 16, canvas.playerCell);
		for (int i = 0; i < 11; i++) frame();
		// 17 + 11 * 16 = 193, row 12; further frames leave the player there.
		assertEquals(17 + 11 * 16, canvas.playerCell); // the bottom wall stops it
		assertEquals(-30, canvas.cameraY);
		canvas.keyPressed(Canvas.KEY_NUM2);
		frame();
		// A press and release across two frames still moves one row up, from 193 to 177.
		canvas.keyReleased(Canvas.KEY_NUM2);
		frame();
		assertEquals(17 + 10 * 16, canvas.playerCell);
	}

	@Test
	public void fireNextToALampLightsIt() throws Exception {
		play();
		int lamp = LevelData.dotCells[0][0];
		// The player is placed beside the lamp directly instead of walking there.
		canvas.playerCell = besideOf(lamp, 0);
		canvas.keyPressed(Canvas.KEY_NUM5);
		// Tile 9 is a lit lamp; the first lamp raises score and high score to 1.
		assertEquals(9, canvas.tiles[lamp]);
		assertEquals(1, canvas.score);
		assertEquals(1, canvas.highScore);
	}

	@Test
	public void oneShowsAndHidesTheMap() throws Exception {
		play();
		canvas.keyPressed(Canvas.KEY_NUM1);
		assertEquals(12, canvas.state);
		frame();
		canvas.keyPressed(Canvas.KEY_NUM1);
		assertEquals(7, canvas.state);
	}

	@Test
	public void aGhostBlowsOutTheLitLampsBesideItThenVanishes() throws Exception {
		play();
		canvas.ghostCount = 1;
		canvas.ghostChance = 1; // the ghost appears in the next frame
		frame();
		GameState ghost = canvas.ghosts[0];
		assertTrue(ghost.active);
		// The ghost appears on a floor tile (0) that is not the player's cell.
		assertEquals(0, canvas.tiles[ghost.cell]);
		assertTrue(ghost.cell != canvas.playerCell);
		int lit = besideOf(ghost.cell, 0);
		canvas.tiles[lit] = 9;
		canvas.score = 1;
		for (int i = 0; i < 3; i++) frame();
		// Within three frames the lit lamp goes back to 8 and the score drops by one.
		assertEquals(8, canvas.tiles[lit]);
		assertEquals(0, canvas.score);
		for (int i = 0; i < 3; i++) frame();
		assertTrue(ghost.active);
		frame();
		// The ghost lasts six frames in all and is gone after the seventh.
		assertFalse(ghost.active);
	}

	@Test
	public void lightingEveryLampOpensTheChamberAndTheHolyLampWinsTheLevel() throws Exception {
		play();
		for (int i = 0; i < canvas.dotCount; i++) {
			canvas.playerCell = besideOf(LevelData.dotCells[0][i], 0);
			canvas.keyPressed(Canvas.KEY_NUM5);
		}
		// A ghost is made active so the test can see that lighting every lamp clears it.
		canvas.ghosts[0].active = true;
		frame();
		// ballCell + 65 is four rows down and one column right of ballCell (65 = 4 * 16 + 1); both
		// chamber cells become floor.
		assertEquals(0, canvas.tiles[canvas.ballCell + 65]);
		assertEquals(0, canvas.tiles[canvas.ballCell + 66]);
		assertFalse(canvas.ghosts[0].active);
		int holyLamp = cellOf(canvas.tiles, 10);
		// The holy lamp, tile 10, is reached from a tile-6 floor cell; lighting it makes it 11.
		canvas.playerCell = besideOf(holyLamp, 6);
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		assertEquals(11, canvas.tiles[holyLamp]);
		frame();
		assertTrue(canvas.levelWon);
		int score = canvas.score;
		int timeLeft = canvas.timeLeft;
		framesUntilState(14);
		// The level bonus is ten per unit of time left plus 100: a score of 2 with timeLeft 90
		// becomes 2 + 900 + 100 = 1002.
		assertEquals(score + timeLeft * 10 + 100, canvas.score);
		assertEquals(2, canvas.level);
		assertEquals(LevelData.ballCells[1], canvas.ballCell);
		assertEquals(LevelData.playerCells[1], canvas.playerCell);
		framesUntilState(7);
	}

	@Test
	public void theGameEndsWhenTheTimerRunsOut() throws Exception {
		play();
		canvas.timeLeft = 1;
		// With timeLeft at 1, ten frames are allowed for it to run out.
		for (int i = 0; i < 10 && !canvas.gameOver; i++) frame();
		assertTrue(canvas.gameOver);
		assertEquals(0, canvas.timeLeft);
		// After game over the canvas returns to the front page, state 3.
		framesUntilState(3);
	}

	@Test
	public void instructionsAndAboutOpenTheirFormsAndBackReturns() throws Exception {
		command(midlet.instructionsCommand, canvas);
		assertEquals("Instructions", midlet.instructionsForm.getTitle());
		assertTrue(((StringItem) midlet.instructionsForm.get(0)).getText().indexOf("light the lamp") > 0);
		command(midlet.backCommand, midlet.instructionsForm);
		assertSame(canvas, midlet.display.getCurrent());
		command(midlet.aboutCommand, canvas);
		assertEquals("About", midlet.aboutForm.getTitle());
		assertTrue(((StringItem) midlet.aboutForm.get(0)).getText().indexOf("Ghost Hunt") > 0);
		command(midlet.backCommand, midlet.aboutForm);
		assertSame(canvas, midlet.display.getCurrent());
	}

	@Test
	public void highScoreShowsAndQuitReturnsToWhereThePlayerWas() throws Exception {
		command(midlet.highScoreCommand, canvas);
		assertEquals(8, canvas.state);
		frame();
		// Quit leaves the high-score screen for the state it came from: the front page here, the
		// running game below.
		command(midlet.quitCommand, canvas);
		assertEquals(3, canvas.state);
		assertTrue(menu().contains("Play"));
		play();
		command(midlet.highScoreCommand, canvas);
		assertEquals(8, canvas.state);
		command(midlet.quitCommand, canvas);
		assertEquals(7, canvas.state);
		assertTrue(menu().contains("Back"));
		assertFalse(menu().contains("Quit"));
	}

	@Test
	public void soundOffAndOnSwapTheMenuCommand() throws Exception {
		// The two sound commands replace each other in the menu, so only one label shows at a
		// time.
		command(midlet.soundOffCommand, canvas);
		assertFalse(SoundPlayer.soundOn);
		assertTrue(menu().contains("Sound on"));
		assertFalse(menu().contains("Sound off"));
		command(midlet.soundOnCommand, canvas);
		assertTrue(SoundPlayer.soundOn);
		assertTrue(menu().contains("Sound off"));
		assertFalse(menu().contains("Sound on"));
	}

	@Test
	public void backFromTheGameReturnsToTheFrontPage() throws Exception {
		play();
		command(midlet.mapBackCommand, canvas);
		assertEquals(3, canvas.state);
		assertFalse(menu().contains("Back"));
	}

	@Test
	public void saveExitWritesTheHighScoreAndEnds() throws Exception {
		canvas.highScore = 42;
		command(midlet.saveExitCommand, canvas);
		frame();
		int[] row = new int[176 * 15];
		// Reads a 15-pixel band from y = 50 across the full width; the mask drops alpha, and any
		// non-white pixel counts as drawn text.
		screen.getRGB(row, 0, 176, 0, 50, 176, 15);
		boolean text = false;
		for (int pixel : row) text |= (pixel & 0xffffff) != 0xffffff;
		assertTrue("Please wait... is drawn", text);
		// The second frame finishes the exit, after which the current MIDlet is no longer this
		// one.
		frame();
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		assertEquals(42, new ScoreStore().readScore());
	}

	@Test
	public void eachLevelHasLessTimeAndMoreLampsOrGhostsUpToTen() {
		int[] lamps = {2, 4, 4, 6, 7, 7, 9, 9, 10, 10, 10};
		int[] ghosts = {2, 2, 4, 4, 5, 7, 7, 9, 9, 10, 10};
		// restartGame sets level 1 and nextLevel advances without playing.
		canvas.restartGame();
		for (int level = 1; level <= 17; level++) {
			assertEquals(level, canvas.level);
			// Time drops by 5 each level with a floor of 20: level 1 gets 99, level 16 gets 24,
			// and level 17 would get 19, so it gets 20.
			assertEquals(Math.max(20, 99 - 5 * (level - 1)), canvas.timeLeft);
			// Lamp and ghost counts are checked for the first 11 levels, by which point both have
			// reached 10.
			if (level <= lamps.length) {
				assertEquals("lamps at level " + level, lamps[level - 1], canvas.dotCount);
				assertEquals("ghosts at level " + level, ghosts[level - 1], canvas.ghostCount);
			}
			canvas.nextLevel();
		}
	}

	@Test
	public void everyMazeIsPlayable() {
		for (int m = 0; m < 5; m++) {
			// The clone lets lamps be marked without changing the shared maze data.
			int[] t = (int[]) LevelData.mazes[m].clone();
			int start = LevelData.playerCells[m], ball = LevelData.ballCells[m];
			// 224 cells are 14 rows of 16.
			assertEquals(224, t.length);
			assertEquals(0, t[start]);
			for (int i = 0; i < 10; i++) {
				int lamp = LevelData.dotCells[m][i];
				assertEquals(0, t[lamp]);
				assertTrue(lamp != start);
				// Marking lamps as 8 makes the search treat them as walls, since only tiles 0 and
				// 6 are passable.
				t[lamp] = 8;
			}
			boolean[] reach = reachable(t, start);
			for (int i = 0; i < 10; i++) assertTrue("maze " + m + " lamp " + i, besideReached(t, reach, LevelData.dotCells[m][i], 0));
			// Cells 81 and 82 lie one row below the chamber cells 65 and 66, outside the closed
			// chamber.
			assertTrue("maze " + m + " door", reach[ball + 81] || reach[ball + 82]);
			// Opens the chamber as lighting every lamp does, then searches again.
			t[ball + 65] = t[ball + 66] = 0;
			reach = reachable(t, start);
			assertTrue("maze " + m + " Holy Lamp", besideReached(t, reach, cellOf(t, 10), 6));
		}
	}

	static boolean[] reachable(int[] t, int start) {
		boolean[] seen = new boolean[t.length];
		// seen is set when a cell is queued, so each cell is queued at most once and t.length
		// slots suffice.
		int[] queue = new int[t.length];
		int head = 0, tail = 0;
		seen[start] = true;
		queue[tail++] = start;
		while (head < tail) {
			int c = queue[head++];
			// The column tests stop left and right steps from wrapping onto the next row; -1 and
			// steps past the top or bottom fail the bounds check below.
			for (int n : new int[] {c % 16 > 0 ? c - 1 : -1, c % 16 < 15 ? c + 1 : -1, c - 16, c + 16})
				if (n >= 0 && n < t.length && !seen[n] && (t[n] == 0 || t[n] == 6)) {
					seen[n] = true;
					queue[tail++] = n;
				}
		}
		return seen;
	}

	static boolean besideReached(int[] t, boolean[] reach, int cell, int floor) {
		for (int n : new int[] {cell - 1, cell + 1, cell - 16, cell + 16})
			if (n >= 0 && n < t.length && t[n] == floor && reach[n]) return true;
		return false;
	}
}
