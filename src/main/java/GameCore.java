/*
 * Holds the world's state and runs one tick of it. Each update moves the map's sprites, animates
 * the player in its current form, checks collisions, moves both kinds of shot, ages the effects
 * and moves the camera onto the player. Events are checked only while the game is playing.
 * initGame must run whenever the stage changes: it sets Actor.freshHubDoors before the map loads,
 * then places the player and empties every list. Shots and effects are plain int arrays kept in
 * Vectors. draw queues each of them on Renderer in world coordinates.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The world: the map and the player, the shots, the cannon projectiles and the effects, and the
 * events that lead from one level to the next. MainCanvas updates and draws it while a level is
 * played.
 */
public final class GameCore {
    /**
     * Bottom-left corner of each room's crystal, rooms 1 to 4, on the floor walked from the spawn.
     */
    static final short[][] CRYSTALS = {{460, 576}, {460, 792}, {760, 216}, {320, 528}};
    /**
     * Side of the square box that touches tests against a crystal's corner.
     */
    static final short CRYSTAL_SIZE = 16;
    /**
     * Bottom-left corner of the frog in level 7.
     */
    static final short[] FROG = {300, 168};
    static final short FROG_SIZE = 24;
    /**
     * Pixels a cannon shot moves on each tick. PlayTest checks that x grows by exactly this much
     * in one frame.
     */
    static final byte CANNON_SHOT_SPEED = 6;
    static final byte CANNON_SHOT_SIZE = 8;
    /**
     * An effect is removed once its age reaches this value, so it lives through six updates.
     */
    static final byte EFFECT_TICKS = 6;
    /**
     * The room a crystal is carried back from; resetForLevel(0) places the player before its door.
     */
    static int savedZoneType = 0;

    LevelMap map;
    PlayerSprite player;
    /**
     * The level being played: 0 the hub, 1 to 4 the rooms, 5 to 7 the last levels, 8 an ending.
     */
    int stage = 0;
    /**
     * Counts update calls only, so it stays still while the canvas does not update the world.
     */
    int tick = 0;
    /**
     * Reset only on a new game, so gems carry across levels and continues. The HUD prints it at
     * the top right.
     */
    int coins = 0;
    /**
     * Set when the player touches a crystal in rooms 1 to 4, and cleared when initGame loads the
     * hub.
     */
    boolean carrying = false;
    /**
     * Cannon shots, as arrays built by spawnProjectile; moveShots reads only x, y and the
     * direction at index 2.
     */
    Vector projectiles = new Vector();
    /**
     * Player shots: x and y, the flip flag at 3, the step dx and dy at 4 and 5, and the size w and
     * h at 6 and 7.
     */
    Vector playerShots = new Vector();
    /**
     * Each effect: x, y, kind, direction and age in ticks.
     */
    private Vector effects = new Vector();

    public GameCore() {
        this.map = new LevelMap(MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT, this);
        this.player = new PlayerSprite(this);
    }

    public byte[] readResource(String name) {
        InputStream stream = getClass().getResourceAsStream("/" + name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // Copies one byte at a time until read returns -1. After an IOException, the bytes
            // read so far are still returned.
            for (int b = stream.read(); b != -1; b = stream.read()) {
                bytes.write(b);
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }

    /**
     * A frame file holds two tables, the frames and then their offsets. A table is a count byte,
     * then each entry as a length byte and that many bytes.
     */
    public Object[] loadFrames(String name) {
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(readResource(name)));
        try {
            // The frames table must be read first, because both tables come from the same stream
            // in that order.
            byte[][] frames = readTable(stream);
            return new Object[]{frames, readTable(stream)};
        } catch (IOException e) {
            e.printStackTrace();
            // On a short or broken file, both tables come back empty, so callers get zero frames
            // instead of an exception.
            return new Object[]{new byte[0][], new byte[0][]};
        }
    }

    private static byte[][] readTable(DataInputStream stream) throws IOException {
        // Counts and lengths are unsigned bytes, so a table holds 0 to 255 entries of 0 to 255
        // bytes each. For example, the bytes 2, 3, a, b, c, 1, d give two entries, of 3 bytes and
        // 1 byte.
        byte[][] table = new byte[stream.readUnsignedByte()][];
        for (int i = 0; i < table.length; i++) {
            table[i] = new byte[stream.readUnsignedByte()];
            // readFully throws EOFException, an IOException, if the file ends early, and
            // loadFrames catches it.
            stream.readFully(table[i]);
        }
        return table;
    }

    /**
     * Loads the current stage. A new game starts with fresh hub doors, no gems and nothing
     * carried; a continued one keeps them. Back in the hub, a carried crystal marks its room done.
     */
    public void initGame() {
        if (MainCanvas.newGame) {
            this.coins = 0;
            this.carrying = false;
            savedZoneType = 0;
        }
        // This must be set before map.loadLevel below reads it.
        Actor.freshHubDoors = MainCanvas.newGame;
        // savedZoneType holds the room as 1 to 4, so it is used minus one as the index. For
        // example, returning from room 3 sets hubDoors[2][2]. On a new game carrying was cleared
        // above, so the hub is rebuilt fresh with no room marked. On a continue the doors are
        // kept, so this mark survives loadLevel.
        if (this.stage == 0 && this.carrying) {
            LevelMap.hubDoors[savedZoneType - 1][2] = 1;
            this.carrying = false;
        }
        this.map.loadLevel(this.stage);
        this.player.resetForLevel(this.stage);
        // Shots and effects from the previous level are dropped, so none of them carry into the
        // new stage.
        this.projectiles.removeAllElements();
        this.playerShots.removeAllElements();
        this.effects.removeAllElements();
    }

    /**
     * Opens dialogue id.
     */
    public void openDialogue(int id) {
        // dialogueId is a byte, so the id is narrowed by this cast.
        MainCanvas.instance.dialogueId = (byte) id;
        MainCanvas.setState(MainCanvas.DIALOGUE);
    }

    public void update() {
        this.tick++;
        this.map.moveSprites(this.map.sprites);
        // upright chooses which of the player's two animation paths runs on this tick; draw makes
        // the same choice.
        if (this.player.upright) {
            this.player.updateAnimation();
        } else {
            this.player.updateAnimationAlt();
        }
        this.map.checkSpriteCollisions(this.map.sprites);
        moveShots();
        // Walks backward so that removeElementAt does not skip the element after the one removed.
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            int[] effect = (int[]) this.effects.elementAt(i);
            // The age is raised before the compare, so an effect added at age 0 goes on its sixth
            // update.
            if (++effect[4] >= EFFECT_TICKS) {
                this.effects.removeElementAt(i);
            }
        }
        this.map.followPlayer(this.player, this.player.posX, this.player.posY, this.player.facingLeft);
        // In other states such as a dialogue, the world and player keep moving but no new event
        // fires.
        if (MainCanvas.state == MainCanvas.PLAYING) {
            checkEvents();
        }
    }

    /**
     * Checks only the horizontal axis. With cameraX 100 and viewWidth 240, a box at x 90 of width
     * 8 is off (98 < 100), and so is one at x 341 (341 > 340).
     */
    private boolean offView(int x, int width) {
        return x + width < LevelMap.cameraX || x > LevelMap.cameraX + LevelMap.viewWidth;
    }

    private boolean touches(int x, int y, int width, int height) {
        return Renderer.intersects(this.player.posX, this.player.posY, this.player.width, this.player.height, x, y, width, height);
    }

    /**
     * The player's shots move by their own step. Cannon projectiles have none: direction 1 flies
     * left and 0 right, and one that reaches the player hurts it and goes.
     */
    private void moveShots() {
        for (int i = this.playerShots.size() - 1; i >= 0; i--) {
            int[] shot = (int[]) this.playerShots.elementAt(i);
            // Player shots leave only by going off view horizontally; their vertical position is
            // never checked.
            shot[0] += shot[4];
            shot[1] += shot[5];
            if (offView(shot[0], shot[6])) {
                this.playerShots.removeElementAt(i);
            }
        }
        for (int i = this.projectiles.size() - 1; i >= 0; i--) {
            int[] shot = (int[]) this.projectiles.elementAt(i);
            shot[0] += shot[2] == 1 ? -CANNON_SHOT_SPEED : CANNON_SHOT_SPEED;
            // The hit is tested after the move, and takes precedence over leaving the view; either
            // way the shot is removed.
            if (touches(shot[0], shot[1], CANNON_SHOT_SIZE, CANNON_SHOT_SIZE)) {
                this.player.takeDamage(LevelMap.hitDamage);
                this.projectiles.removeElementAt(i);
            } else if (offView(shot[0], CANNON_SHOT_SIZE)) {
                this.projectiles.removeElementAt(i);
            }
        }
    }

    /**
     * Death, the rooms' crystals, the ends of levels 5 and 6 and the frog of level 7.
     */
    private void checkEvents() {
        // Death is checked first, so no other event fires on a tick where health is 0 or less.
        if (this.player.health <= 0) {
            MainCanvas.setState(MainCanvas.DEATH_DELAY);
        } else if (this.stage >= 1 && this.stage <= 4) {
            short[] crystal = CRYSTALS[this.stage - 1];
            // The carrying check stops the pickup and its dialogue from firing again on later
            // ticks.
            if (!this.carrying && touches(crystal[0], crystal[1], CRYSTAL_SIZE, CRYSTAL_SIZE)) {
                this.carrying = true;
                openDialogue(10);
            }
        } else if (this.stage == 5 || this.stage == 6) {
            // Fires when the player's right edge reaches the map's width in pixels. stage is
            // raised before the curtain, so the next initGame loads the following level.
            if (this.player.posX + this.player.width >= LevelMap.mapSize[0] * LevelMap.tileWidth) {
                this.stage++;
                MainCanvas.setState(MainCanvas.CURTAIN_CLOSE);
            }
        } else if (this.stage == 7 && touches(FROG[0], FROG[1], FROG_SIZE, FROG_SIZE)) {
            openDialogue(12);
        }
    }

    /**
     * Draws in world coordinates: graphics is translated by minus the camera and stays so for the
     * canvas's own boxes.
     */
    public void draw(Graphics graphics, boolean hud) {
        // The HUD below adds the camera back to its coordinates, because this translation stays in
        // effect.
        graphics.translate(-LevelMap.cameraX, -LevelMap.cameraY);
        this.map.paint(graphics);
        if (this.player.upright) {
            this.player.drawRole();
        } else {
            this.player.drawSecondary();
        }
        for (int i = 0; i < this.playerShots.size(); i++) {
            int[] shot = (int[]) this.playerShots.elementAt(i);
            // Anchor 36 is Graphics.BOTTOM | LEFT. The flip flag at index 3 picks transform 0 or
            // 1, which is the mirror in Renderer.
            Renderer.drawRegion(3, shot[0], shot[1], 0, 0, shot[6], shot[7], 36, shot[3], 22);
        }
        for (int i = 0; i < this.projectiles.size(); i++) {
            int[] shot = (int[]) this.projectiles.elementAt(i);
            Renderer.drawRegion(3, shot[0], shot[1], 0, 0, CANNON_SHOT_SIZE, CANNON_SHOT_SIZE, 36, 0, 22);
        }
        for (int i = 0; i < this.effects.size(); i++) {
            int[] effect = (int[]) this.effects.elementAt(i);
            // Only the position is used to draw; the kind and direction are stored but not read
            // here.
            Renderer.drawImage(28, effect[0], effect[1], Graphics.HCENTER | Graphics.VCENTER, 0, 23);
        }
        if (this.stage >= 1 && this.stage <= 4 && !this.carrying) {
            Renderer.drawImage(14, CRYSTALS[this.stage - 1][0], CRYSTALS[this.stage - 1][1], 36, 0, 21);
        }
        if (this.stage == 7) {
            Renderer.drawImage(26, FROG[0], FROG[1], 36, 0, 21);
        }
        if (hud) {
            // The graphics is translated, so adding the camera pins the HUD to the screen's
            // top-left corner.
            int x = LevelMap.cameraX + 4;
            int y = LevelMap.cameraY + 4;
            Renderer.drawRect(1, x, y, 50, 6, false, Graphics.TOP | Graphics.LEFT, 16777215, 150);
            // The fill is scaled to a 50-pixel width. For example, health 100 of a maximum of 200
            // gives 25 pixels. The integer division rounds down.
            Renderer.drawRect(1, x, y, 50 * this.player.health / this.player.maxHealth, 6, true, Graphics.TOP | Graphics.LEFT, 16711680, 150);
            Renderer.drawImage(29, LevelMap.cameraX + 140, y, Graphics.TOP | Graphics.LEFT, 0, 150);
            // Right-aligned 4 pixels in from the screen's right edge.
            Renderer.drawString(4, String.valueOf(this.coins), LevelMap.cameraX + MainCanvas.SCREEN_WIDTH - 4, y, Graphics.TOP | Graphics.RIGHT, 16777215, 150);
        }
    }

    public void onKeyReleased() {
        this.player.onKeyReleased();
    }

    public void spawnEffect(int x, int y, int kind, int dir) {
        this.effects.addElement(new int[]{x, y, kind, dir, 0});
    }

    public static void spawnProjectile(int x, int y, int dir, boolean flip, int dx, int dy, int w, int h, int extra, Vector list) {
        // The flip flag is stored as 1 or 0. The caller's list decides whether this becomes a
        // player shot or a cannon projectile.
        list.addElement(new int[]{x, y, dir, flip ? 1 : 0, dx, dy, w, h, extra});
    }
}
