/*
 * From the main menu, LEFT and FIRE choose exit. After 30 frames the state is 21 and the MIDlet is
 * still current; one more frame ends it, so the bridge no longer reports a GameMIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitShowsTheCreditsThenDestroysTheMIDlet() throws Exception {
        Game.start();
        Game.mainMenu();
        Game.tap(Game.LEFT);
        Game.tap(Game.FIRE);
        Game.frames(30);
        assertEquals(21, MainCanvas.state);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
        Game.frames(1);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
    }
}
