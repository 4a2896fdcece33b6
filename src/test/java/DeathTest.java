/*
 * Drives a death to the continue prompt, state 20, and checks both answers. A yes reloads the same
 * level with the player restored at its spawn; a no leads to state 2. The last test shows that the
 * same fall kills the player in the other form but not in the upright one.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Death in both forms, the continue prompt and its two answers.
 */
public class DeathTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    /**
     * Plays on until the continue prompt shows.
     */
    private static void untilThePrompt() {
        // Gives up after 80 frames; the assert then fails if the prompt never came.
        for (int i = 0; i < 80 && MainCanvas.state != 20; i++) {
            Game.frames(1);
        }
        assertEquals(20, MainCanvas.state);
    }

    @Test
    public void noHealthLeftLeadsToThePromptAndYesReloadsTheLevel() {
        Game.enter(1);
        Game.walkTo(320);
        // Ten health is below the 20 that walker contact costs in PlayTest, so the first hit
        // kills.
        Game.player.health = 10;
        Game.walkIntoHarm(Game.RIGHT);
        Game.frames(1);
        // One frame after the hit, the state is the one a death sets, before the prompt.
        assertEquals(19, MainCanvas.state);
        untilThePrompt();
        Game.tap(Game.FIRE);
        Game.load();
        assertEquals(7, MainCanvas.state);
        assertEquals(1, Game.world.stage);
        // Reloading restores full health and level 1's spawn x of 60.
        assertEquals(200, Game.player.health);
        assertEquals(60, Game.player.posX);
    }

    @Test
    public void noAtThePromptGoesToTheMainMenu() {
        Game.enter(5);
        Game.walkTo(975);
        untilThePrompt();
        // DOWN moves the choice off yes, so FIRE answers no.
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        assertEquals(2, MainCanvas.state);
    }

    @Test
    public void theOtherFormDiesFromALongFallThatTheUprightFormSurvives() {
        Game.enter(7);
        Game.walkTo(120);
        // The upright form lands at y 178 with its health untouched.
        assertEquals(178, Game.player.posY);
        assertEquals(100, Game.player.health);
        Game.enter(7);
        // Key '1' switches the form, and the eight frames let the switch finish.
        Game.tap('1');
        Game.frames(8);
        Game.walkTo(120);
        untilThePrompt();
        Game.tap(Game.FIRE);
        Game.load();
        assertEquals(7, MainCanvas.state);
        // After the reload, the player stands at y 82 again.
        assertEquals(82, Game.player.posY);
    }
}
