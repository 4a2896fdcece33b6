/*
 * Shares one emulated canvas, world and player across all tests through static fields. So each
 * test resets its own state with newGame or enter rather than a fresh start. frames calls paint
 * directly on an off-screen image, which stands in for the stopped loop. pixel then reads that
 * image back. The key helpers press and release on the canvas, and the walking helpers steer the
 * player by reading its position each frame.
 */
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless host once per test JVM, pauses it so that its
 * frame loop stops, and then plays frames and keys on the MainCanvas it made, as the loop and
 * the host would.
 */
final class Game {
    /**
     * Negative key codes as they are passed to keyPressed; characters such as '1' are passed as
     * they are.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static MainCanvas canvas;
    static GameCore world;
    static PlayerSprite player;
    /**
     * The off-screen image each frame paints into, and that pixel reads back.
     */
    static Image screen;

    static void start() throws Exception {
        if (canvas != null) {
            return;
        }
        // Runs the emulator with record stores in memory and the game loaded through the test's
        // class loader.
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
        while (MainCanvas.instance == null) {
            Thread.sleep(10);
        }
        // pauseApp clears the loop field, and the 300 ms sleep outlasts the loop's 80 ms frame
        // sleep. So its thread has stopped before the tests paint.
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp();
        Thread.sleep(300);
        screen = Image.createImage(MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
        canvas = MainCanvas.instance;
        world = canvas.world;
        player = world.player;
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Each paint is one frame, as one pass of the stopped loop would be.
            canvas.paint(screen.getGraphics());
        }
    }

    static void tap(int key) {
        // Press and release arrive with no frame between them, so only handlers that act on the
        // press see the key.
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    /**
     * Holds a key for a number of frames.
     */
    static void hold(int key, int count) {
        canvas.keyPressed(key);
        frames(count);
        canvas.keyReleased(key);
    }

    /**
     * Walks step by step until the player stands within a step of x, and jumps where a wall or a
     * trap on its floor is just ahead.
     */
    static void walkTo(int x) {
        // Stops after 2000 steps, within 3 pixels of the target, or when the state leaves 7, such
        // as at a death or dialogue.
        for (int i = 0; i < 2000 && Math.abs(player.posX - x) > 3 && MainCanvas.state == 7; i++) {
            int step = player.posX < x ? PlayerSprite.stepX : -PlayerSprite.stepX;
            // Probes one step past the leading edge, 15 pixels above posY; a blocked tile there
            // calls for a jump.
            if (!world.map.isFreeAt(player.posX + step + (step > 0 ? player.width : 0), player.posY - 15) || trapAhead(step)) {
                jump();
            }
            hold(step > 0 ? RIGHT : LEFT, 1);
        }
        // Three frames let the player settle after the last step.
        frames(3);
    }

    private static boolean trapAhead(int step) {
        short[][] rows = world.map.sprites;
        for (int i = 0; rows != null && i < rows.length; i++) {
            // Gap from the player's leading edge to the sprite; walking left assumes a sprite 20
            // pixels wide. For example, with posX 100, width 20 and a sprite at 140, walking right
            // gives a gap of 20, which is a trap ahead.
            int gap = step > 0 ? rows[i][0] - player.posX - player.width : player.posX - rows[i][0] - 20;
            // Type 6 in column 8, on nearly the same floor, within 10 pixels of posY.
            if (rows[i][8] == 6 && Math.abs(rows[i][1] - player.posY) < 10 && gap > 0 && gap < 36) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the player at x on its floor, with the camera on it.
     */
    static void placeAt(int x) {
        player.posX = x;
        // Centres the camera on x and keeps its vertical position.
        LevelMap.setCamera(x - MainCanvas.SCREEN_WIDTH / 2, LevelMap.cameraY);
        frames(1);
    }

    /**
     * Walks one way until something hurts the player.
     */
    static void walkIntoHarm(int key) {
        int health = player.health;
        // Gives up after 300 frames if nothing hurts the player.
        for (int i = 0; i < 300 && player.health == health; i++) {
            hold(key, 1);
        }
    }

    static void jump() {
        // One frame before the tap and sixteen after it cover the whole jump, so the player is
        // back on its floor.
        frames(1);
        tap(UP);
        frames(16);
    }

    /**
     * The colour that the last frame shows at a point of the world.
     */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        // Turns world coordinates into screen coordinates with the camera, so only points in view
        // can be read.
        screen.getRGB(rgb, 0, 1, x - LevelMap.cameraX, y - LevelMap.cameraY, 1, 1);
        // The mask drops the alpha byte, so the result compares with plain RGB constants.
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * The first sprite row of a type within 60 pixels of x.
     */
    static short[] sprite(int type, int x) {
        short[][] rows = world.map.sprites;
        for (int i = 0; i < rows.length; i++) {
            // Column 8 is the type and column 0 is x; a row at exactly 60 pixels away still
            // matches.
            if (rows[i][8] == type && Math.abs(rows[i][0] - x) <= 60) {
                return rows[i];
            }
        }
        return null;
    }

    static void mainMenu() {
        MainCanvas.setState((byte) 2);
        frames(1);
    }

    /**
     * Shows the open dialogue and answers fire until it closes.
     */
    static void closeDialogue() {
        frames(3);
        // State 10 is the dialogue; up to ten answers are tried.
        for (int i = 0; i < 10 && MainCanvas.state == 10; i++) {
            tap(FIRE);
            frames(3);
        }
    }

    /**
     * Loading, the opening curtain and the level's own dialogue, up to play.
     */
    static void load() {
        frames(3);
        // Three frames of loading, then 25 for the opening curtain, as PlayTest sees them as
        // states 14 and 10.
        frames(25);
        closeDialogue();
    }

    static void newGame() {
        mainMenu();
        tap(FIRE);
        // SOFT_LEFT leaves the intro that FIRE opens, state 22 in PlayTest.
        tap(SOFT_LEFT);
        load();
    }

    /**
     * The closing curtain, then loading the next stage up to play.
     */
    static void throughTheCurtain() {
        frames(25);
        load();
    }

    /**
     * Starts a new game and goes straight to a stage through the closing curtain, as a door or a
     * level's end does.
     */
    static void enter(int stage) {
        newGame();
        // The stage is set before the curtain, state 15, so the reload after it loads this stage.
        world.stage = stage;
        MainCanvas.setState((byte) 15);
        throughTheCurtain();
    }
}
