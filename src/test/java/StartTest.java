/*
 * Drives the start-up screens and the main menu with key taps and frame counts, checking
 * MainCanvas.state and stateCounter after each step. The first state is captured once, before any
 * test moves the canvas, because the other tests call Game.mainMenu and leave the canvas
 * elsewhere.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start and the main menu's screens, driven through the MainCanvas that GameMIDlet shows.
 */
public class StartTest {
    private static byte firstState;

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        firstState = MainCanvas.state;
    }

    @Test
    public void splashesMoveOnAfterAKeyOrTwentyFrames() {
        assertEquals(-3, firstState);
        // Resets to the captured state so this test works in any order.
        MainCanvas.setState(firstState);
        Game.tap(Game.FIRE);
        assertEquals(-2, MainCanvas.state);
        // The screen at -2 holds for nineteen frames and moves on at the twentieth.
        Game.frames(19);
        assertEquals(-2, MainCanvas.state);
        Game.frames(1);
        assertEquals(-1, MainCanvas.state);
        Game.tap(Game.FIRE);
        Game.frames(20);
        assertEquals(2, MainCanvas.state);
    }

    @Test
    public void mainMenuWrapsAtBothEndsAndPicks() {
        Game.mainMenu();
        // From counter 0, LEFT wraps to 3, and RIGHT from 3 wraps back to 0.
        Game.tap(Game.LEFT);
        assertEquals(3, MainCanvas.stateCounter);
        Game.tap(Game.RIGHT);
        assertEquals(0, MainCanvas.stateCounter);
        Game.tap(Game.RIGHT);
        Game.frames(1);
        // With the counter at 1, SOFT_LEFT leads to state 5; SOFT_LEFT then FIRE from there leads
        // to 22.
        Game.tap(Game.SOFT_LEFT);
        assertEquals(5, MainCanvas.state);
        Game.tap(Game.SOFT_LEFT);
        Game.tap(Game.FIRE);
        assertEquals(22, MainCanvas.state);
    }

    @Test
    public void helpTurnsPagesAndStopsAtBothEnds() {
        Game.mainMenu();
        Game.tap(Game.RIGHT);
        Game.tap(Game.FIRE);
        Game.frames(1);
        // LEFT on the first page keeps counter 0, and five RIGHT taps stop at page 3.
        Game.tap(Game.LEFT);
        assertEquals(0, MainCanvas.stateCounter);
        for (int i = 0; i < 5; i++) {
            Game.tap(Game.RIGHT);
            Game.frames(1);
        }
        assertEquals(3, MainCanvas.stateCounter);
        Game.tap(Game.SOFT_RIGHT);
        assertEquals(2, MainCanvas.state);
    }

    @Test
    public void aboutReturnsOnASoftKey() {
        Game.mainMenu();
        Game.tap(Game.RIGHT);
        Game.tap(Game.RIGHT);
        Game.tap(Game.FIRE);
        Game.frames(2);
        assertEquals(6, MainCanvas.state);
        Game.tap(Game.SOFT_RIGHT);
        assertEquals(2, MainCanvas.state);
    }
}
