/*
 * Checks the playing game end to end through the Game helpers. Each test resets with newGame or
 * enter, then drives keys and frames. It asserts on positions, health, shot lists, the camera and
 * the pixels painted. The numbers it expects come from the levels: level 1's floor at y 586, a
 * spawn at x 60 and a maximum health of 200.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Playing a level: the new game, the keys, gems, harm, the pause and the in-game menu.
 */
public class PlayTest {
    /**
     * The colour a walker's body shows, read a little above its row's y.
     */
    static final int WALKER = 0xDC2828;
    static final int HEALTH_BAR = 0xFF0000;

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Test
    public void newGameRunsTheIntroLoadingCurtainAndHubDialogueIntoPlay() {
        Game.mainMenu();
        Game.tap(Game.FIRE);
        Game.frames(5);
        assertEquals(22, MainCanvas.state);
        Game.tap(Game.SOFT_LEFT);
        Game.frames(3);
        assertEquals(14, MainCanvas.state);
        Game.frames(25);
        assertEquals(10, MainCanvas.state);
        assertEquals(0, Game.canvas.dialogueId);
        Game.closeDialogue();
        assertEquals(7, MainCanvas.state);
        assertEquals(0, Game.world.stage);
        assertEquals(289, Game.player.posX);
        assertEquals(226, Game.player.posY);
        assertEquals(Game.player.maxHealth, Game.player.health);
        // The bar begins at the camera plus 4 on each axis and is 6 pixels tall, so this pixel
        // lies inside a full bar.
        assertEquals(HEALTH_BAR, Game.pixel(LevelMap.cameraX + 5, LevelMap.cameraY + 6));
    }

    @Test
    public void playerWalksJumpsAndShootsAndTheCameraFollows() {
        Game.enter(1);
        int cameraX = LevelMap.cameraX;
        Game.hold(Game.RIGHT, 3);
        // Each held frame moves the player one stepX.
        assertEquals(60 + 3 * PlayerSprite.stepX, Game.player.posX);
        assertTrue(LevelMap.cameraX > cameraX);
        Game.frames(2);
        Game.tap(Game.UP);
        Game.frames(4);
        assertTrue(Game.player.posY < 586);
        Game.frames(12);
        // Sixteen frames after the jump, the player is back on level 1's floor at 586.
        assertEquals(586, Game.player.posY);
        Game.tap(Game.FIRE);
        Game.frames(2);
        assertEquals(1, Game.world.playerShots.size());
        Game.frames(20);
        // The shot is gone within 20 frames, because it has flown out of view.
        assertEquals(0, Game.world.playerShots.size());
    }

    @Test
    public void formSwitchCostsHealthAndTheOtherFormDoubleJumps() {
        Game.enter(1);
        Game.walkTo(120);
        Game.tap('1');
        Game.frames(8);
        assertFalse(Game.player.upright);
        // Switching forms costs 10 of the 200 health.
        assertEquals(190, Game.player.health);
        Game.tap(Game.UP);
        Game.frames(7);
        Game.tap(Game.UP);
        Game.frames(6);
        // The second UP in mid-air lifts the player higher than six steps of stepY.
        assertTrue(Game.player.posY < 586 - 6 * PlayerSprite.stepY);
        Game.frames(14);
        assertEquals(586, Game.player.posY);
        assertEquals(190, Game.player.health);
    }

    @Test
    public void downLooksBelowUntilReleased() {
        Game.newGame();
        Game.canvas.keyPressed(Game.DOWN);
        Game.frames(2);
        int cameraY = LevelMap.cameraY;
        Game.frames(2);
        // Holding DOWN moves the camera 10 pixels over two frames.
        assertEquals(cameraY + 10, LevelMap.cameraY);
        Game.canvas.keyReleased(Game.DOWN);
        Game.frames(3);
        assertEquals(PlayerState.STAND, Game.player.curState);
        assertTrue(LevelMap.cameraY < cameraY + 10);
    }

    @Test
    public void gemsCountAndEveryTenthHealsHalfTheMaximum() {
        Game.enter(1);
        Game.walkTo(Game.sprite(0, 230)[0]);
        // Nine gems means any gem taken crosses ten. Health 40 plus half of 200 then gives the 140
        // checked below.
        Game.world.coins = 9;
        Game.player.health = 40;
        Game.jump();
        int taken = 0;
        for (int i = 0; i < Game.world.map.sprites.length; i++) {
            // Sums column 2 of every type-0 row as the gems taken by the jump.
            taken += Game.world.map.sprites[i][8] == 0 ? Game.world.map.sprites[i][2] : 0;
        }
        assertTrue(taken > 0);
        assertEquals(9 + taken, Game.world.coins);
        assertEquals(140, Game.player.health);
    }

    @Test
    public void walkersHurtOnContactAndAHitBlinksThePlayer() {
        Game.enter(1);
        Game.walkTo(320);
        int health = Game.player.health;
        Game.walkIntoHarm(Game.RIGHT);
        // One contact costs 20 health. The three frames after it cost nothing more while
        // blinkTimer runs.
        assertEquals(health - 20, Game.player.health);
        assertTrue(Game.player.blinkTimer > 0);
        Game.frames(3);
        assertEquals(health - 20, Game.player.health);
    }

    @Test
    public void cannonShotsFlyAndHurt() {
        Game.enter(5);
        Game.placeAt(1640);
        Game.walkTo(1590);
        for (int i = 0; i < 10 && Game.world.projectiles.isEmpty(); i++) {
            Game.frames(1);
        }
        int shotX = ((int[]) Game.world.projectiles.elementAt(0))[0];
        Game.frames(1);
        // The shot's x grows by the speed, so it is flying right, direction 0.
        assertEquals(shotX + GameCore.CANNON_SHOT_SPEED, ((int[]) Game.world.projectiles.elementAt(0))[0]);
        for (int i = 0; i < 5 && Game.player.health == Game.player.maxHealth; i++) {
            Game.frames(1);
        }
        assertEquals(0, Game.world.projectiles.size());
        // A hit removes the shot and costs exactly LevelMap.hitDamage.
        assertEquals(Game.player.maxHealth - LevelMap.hitDamage, Game.player.health);
    }

    @Test
    public void trapsAndColumnsHurt() {
        Game.enter(6);
        Game.walkIntoHarm(Game.RIGHT);
        // A level 6 trap costs 30 health, and overlapping a level 1 column costs 20.
        assertEquals(Game.player.maxHealth - 30, Game.player.health);
        Game.enter(1);
        short[] column = Game.sprite(1, 195);
        Game.player.posX = column[0];
        Game.player.posY = column[1];
        Game.frames(1);
        assertEquals(Game.player.maxHealth - 20, Game.player.health);
    }

    @Test
    public void walkersLoseHealthToTheAttackAndShotsAndVanishAtZero() {
        Game.enter(1);
        short[] walker = Game.sprite(5, 366);
        Game.walkTo(335);
        Game.frames(1);
        assertEquals(WALKER, Game.pixel(walker[0] + 6, walker[1] - 2));
        // A long blink keeps the walker's contact from hurting the player while it attacks.
        Game.player.blinkTimer = 100;
        // Column 7 is the walker's health. The row is the map's own array, so this loop sees it
        // fall.
        for (int i = 0; i < 10 && walker[7] > 0; i++) {
            Game.tap(Game.FIRE);
            Game.frames(8);
        }
        assertTrue(walker[7] <= 0);
        Game.frames(1);
        assertFalse(WALKER == Game.pixel(walker[0] + 6, walker[1] - 2));
    }

    @Test
    public void theDialogueKeepsUpdatingThePlayerInItsForm() {
        Game.enter(1);
        Game.walkTo(400);
        Game.tap('1');
        Game.frames(8);
        Game.canvas.keyPressed(Game.RIGHT);
        // The player walks right in the other form until the crystal's dialogue takes the state
        // away from 7.
        while (MainCanvas.state == 7) {
            Game.frames(1);
        }
        assertEquals(10, Game.canvas.dialogueId);
        int x = Game.player.posX;
        Game.frames(3);
        // In the dialogue, the player still moves stepX - 1 on each frame in this form.
        assertEquals(x + 3 * (PlayerSprite.stepX - 1), Game.player.posX);
    }

    @Test
    public void inGameMenuResumesShowsItsHelpAndLeavesForTheMainMenu() {
        Game.newGame();
        Game.tap(Game.SOFT_LEFT);
        Game.frames(1);
        // SOFT_LEFT opens the in-game menu, state 3, and FIRE resumes play.
        assertEquals(3, MainCanvas.state);
        Game.tap(Game.FIRE);
        assertEquals(7, MainCanvas.state);
        Game.tap(Game.SOFT_LEFT);
        Game.tap(Game.RIGHT);
        Game.tap(Game.FIRE);
        Game.frames(1);
        // RIGHT and FIRE pick help, state 5; SOFT_LEFT leaves it for the menu again.
        assertEquals(5, MainCanvas.state);
        Game.tap(Game.SOFT_LEFT);
        Game.frames(1);
        assertEquals(3, MainCanvas.state);
        Game.tap(Game.LEFT);
        Game.tap(Game.LEFT);
        Game.tap(Game.FIRE);
        // LEFT twice and FIRE lead to the main menu, state 2.
        assertEquals(2, MainCanvas.state);
    }

    @Test
    public void pauseHoldsTheWorldUntilSoftRight() {
        Game.newGame();
        Game.tap(Game.SOFT_RIGHT);
        int tick = Game.world.tick;
        Game.frames(5);
        assertEquals(9, MainCanvas.state);
        // While paused in state 9, the world's tick does not move.
        assertEquals(tick, Game.world.tick);
        Game.tap(Game.SOFT_RIGHT);
        Game.frames(1);
        assertEquals(tick + 1, Game.world.tick);
        Game.canvas.hideNotify();
        // Hiding the canvas leaves it paused, and showing it again does not resume play by itself.
        assertEquals(9, MainCanvas.state);
        Game.canvas.showNotify();
        Game.frames(2);
        assertEquals(9, MainCanvas.state);
        assertEquals(tick + 2, Game.world.tick);
    }
}
