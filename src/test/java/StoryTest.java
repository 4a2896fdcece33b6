/*
 * Plays the story through Game's helpers, checking MainCanvas.state, the open dialogue id, the
 * world's stage and the player's position after each step. The tests share one started game, and
 * each begins from Game.newGame or Game.enter. Hub progress lives in LevelMap.hubDoors, whose
 * third column is set to 1 for a finished room.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The way through the game: the hub's doors, the rooms and their crystals, the portal, the last
 * levels, the frog and the two endings.
 */
public class StoryTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    private static void up() {
        Game.tap(Game.UP);
        Game.frames(1);
    }

    @Test
    public void aHubDoorLeadsIntoItsRoom() {
        Game.newGame();
        Game.walkTo(83);
        up();
        assertEquals(15, MainCanvas.state);
        // After the door, state 15 gives way to state 1 within 25 frames, and 28 more frames bring
        // dialogue 1; closing it leaves play in stage 1 at (60, 586).
        Game.frames(25);
        assertEquals(1, MainCanvas.state);
        Game.frames(28);
        assertEquals(1, Game.canvas.dialogueId);
        Game.closeDialogue();
        assertEquals(7, MainCanvas.state);
        assertEquals(1, Game.world.stage);
        assertEquals(60, Game.player.posX);
        assertEquals(586, Game.player.posY);
    }

    @Test
    public void aRoomsCrystalIsCarriedBackThroughADoorAndMarksTheRoomDone() {
        Game.enter(2);
        up();
        assertEquals(11, Game.canvas.dialogueId);
        Game.closeDialogue();
        Game.walkTo(250);
        up();
        assertEquals(8, Game.canvas.dialogueId);
        Game.closeDialogue();
        // Stage 2 uses row 1 of CRYSTALS, and finishing it sets hubDoors[1][2], so that door later
        // answers with dialogue 9.
        Game.walkTo(GameCore.CRYSTALS[1][0]);
        assertEquals(10, Game.canvas.dialogueId);
        Game.closeDialogue();
        Game.walkTo(250);
        up();
        assertEquals(15, MainCanvas.state);
        Game.throughTheCurtain();
        assertEquals(0, Game.world.stage);
        assertEquals(179, Game.player.posX);
        // Passing the door clears the carried crystal and puts the player back in the hub at x
        // 179.
        assertFalse(Game.world.carrying);
        assertEquals(1, LevelMap.hubDoors[1][2]);
        up();
        assertEquals(9, Game.canvas.dialogueId);
    }

    @Test
    public void aPlayerWhoWalksIntoTheCrystalStaysInTheRoomWhileItsDialogueIsOpen() {
        Game.enter(3);
        Game.walkTo(700);
        // keyPressed with no release keeps RIGHT held for all 100 frames, yet state 10 stays and
        // posY stays 226.
        Game.canvas.keyPressed(Game.RIGHT);
        Game.frames(100);
        assertEquals(10, MainCanvas.state);
        assertEquals(226, Game.player.posY);
    }

    @Test
    public void thePortalOpensWhenAllFourRoomsAreDone() {
        Game.newGame();
        Game.walkTo(300);
        up();
        assertEquals(0, Game.canvas.dialogueId);
        Game.closeDialogue();
        for (int room = 0; room < 4; room++) {
            // Marks every room done directly; one frame runs before the door is tried again.
            LevelMap.hubDoors[room][2] = 1;
        }
        Game.frames(1);
        up();
        assertEquals(15, MainCanvas.state);
        Game.throughTheCurtain();
        assertEquals(5, Game.canvas.dialogueId);
        assertEquals(5, Game.world.stage);
    }

    @Test
    public void theEndsOfLevelsFiveAndSixLeadOn() {
        Game.enter(5);
        Game.walkTo(930);
        Game.jump();
        // Walks to mapSize[0] * 24 after a jump at x 930; reaching it starts state 15, and the
        // same walk in stage 6 leads on to dialogue 7 and stage 7.
        Game.walkTo(LevelMap.mapSize[0] * 24);
        assertEquals(15, MainCanvas.state);
        Game.throughTheCurtain();
        assertEquals(6, Game.canvas.dialogueId);
        Game.walkTo(LevelMap.mapSize[0] * 24);
        Game.throughTheCurtain();
        assertEquals(7, Game.canvas.dialogueId);
        assertEquals(7, Game.world.stage);
    }

    /**
     * Plays the frog's talk up to its question and answers it.
     */
    private static void answerTheFrog(int key) {
        Game.enter(7);
        Game.walkTo(GameCore.FROG[0]);
        assertEquals(12, Game.canvas.dialogueId);
        Game.frames(3);
        // Taps FIRE until dialogue 16 opens, capped at twenty taps so a stuck talk cannot loop
        // forever.
        for (int i = 0; i < 20 && Game.canvas.dialogueId != 16; i++) {
            Game.tap(Game.FIRE);
            Game.frames(3);
        }
        // The key is RIGHT in the sparing test and FIRE in the selling one, and FIRE follows
        // either.
        Game.tap(key);
        Game.tap(Game.FIRE);
        Game.closeDialogue();
    }

    @Test
    public void sparingTheFrogEndsTheGameThroughTheFirstEnding() {
        answerTheFrog(Game.RIGHT);
        assertEquals(17, Game.canvas.dialogueId);
        assertEquals(15, MainCanvas.state);
        assertEquals(1, Game.canvas.ending);
        Game.frames(25);
        assertEquals(22, MainCanvas.state);
        // Waits up to 200 frames while state 22 lasts, then expects 18.
        for (int i = 0; i < 200 && MainCanvas.state == 22; i++) {
            Game.frames(1);
        }
        assertEquals(18, MainCanvas.state);
        Game.frames(26);
        assertEquals(2, MainCanvas.state);
    }

    @Test
    public void sellingTheFrogLeadsToTheSecondEnding() {
        answerTheFrog(Game.FIRE);
        assertEquals(18, Game.canvas.dialogueId);
        assertEquals(2, Game.canvas.ending);
        assertEquals(8, Game.world.stage);
    }

    @Test
    public void everyLevelStartsWithThePlayerStandingOnItsFloor() {
        for (int stage = 0; stage <= 7; stage++) {
            Game.enter(stage);
            assertEquals(7, MainCanvas.state);
            assertEquals(stage, Game.world.stage);
            // Every stage starts the player standing at a y that leaves 10 over a multiple of 24.
            assertEquals(10, Game.player.posY % 24);
            assertEquals(PlayerState.STAND, Game.player.curState);
        }
    }
}
