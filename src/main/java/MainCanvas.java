/*
 * Runs a fixed 176 by 208 full-screen game as a state machine driven by the static state byte:
 * paint draws one frame of the current state, and keyPressed decides the next state. setState
 * records previousState and zeroes stateCounter, which each state reuses as its timer, cursor or
 * page index. Startup walks through the splash and title screens to the main menu, and paint moves
 * each one on by calling keyPressed itself. Starting play goes through the intro story, LOADING
 * (which calls GameCore.initGame) and an opening curtain; during PLAYING each frame runs
 * GameCore.update then draw. Dialogue, the curtains, the continue prompt and the ending screens
 * lead back to play or to the main menu, and every paint ends by drawing Renderer's queued items
 * in depth order.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas
        extends Canvas {
    public static byte mode = 0;
    /**
     * Logical screen size; centring throughout uses SCREEN_WIDTH / 2, which is 88.
     */
    public static final short SCREEN_WIDTH = 176;
    public static final short SCREEN_HEIGHT = 208;
    /**
     * Fonts are fetched once at class load; paint resets the Graphics font to FONT_MEDIUM at the
     * start of every frame, so a screen that switches to FONT_SMALL does not carry it into the
     * next frame.
     */
    protected static final Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    protected static final Font FONT_MEDIUM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    protected static final Font FONT_LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    /**
     * These are compared with the raw keyCode passed to keyPressed, not mapped through
     * getGameAction, so the negative values must match the handset's own codes for the arrow, fire
     * and soft keys.
     */
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_FIRE = -5;
    /**
     * The digit keys use their character codes, 48 for '0' up to 57 for '9', as MIDP defines
     * KEY_NUM0 to KEY_NUM9.
     */
    public static final byte KEY_0 = 48;
    public static final byte KEY_1 = 49;
    public static final byte KEY_2 = 50;
    public static final byte KEY_3 = 51;
    public static final byte KEY_4 = 52;
    public static final byte KEY_5 = 53;
    public static final byte KEY_6 = 54;
    public static final byte KEY_7 = 55;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;
    /**
     * State ids. The negative ones and TITLE form the startup chain SPLASH2, SPLASH1, LOGO_INTRO,
     * TITLE, each left by keyPressed on any key or after 20 painted frames.
     */
    protected static final byte SPLASH2 = -3;
    protected static final byte SPLASH1 = -2;
    protected static final byte LOGO_INTRO = -1;
    protected static final byte TITLE = 0;
    protected static final byte LOADING = 1;
    protected static final byte MAIN_MENU = 2;
    protected static final byte GAME_MENU = 3;
    protected static final byte SETTINGS = 4;
    protected static final byte HELP = 5;
    protected static final byte ABOUT = 6;
    protected static final byte PLAYING = 7;
    protected static final byte MOVE_TO_NEXT = 8;
    protected static final byte PAUSED = 9;
    protected static final byte DIALOGUE = 10;
    protected static final byte RETURN_GOLD = 11;
    protected static final byte DOOR_PROMPT = 13;
    protected static final byte CURTAIN_OPEN = 14;
    protected static final byte CURTAIN_CLOSE = 15;
    protected static final byte RESUME = 16;
    protected static final byte WIN_SCREEN = 17;
    protected static final byte END_SCREEN = 18;
    protected static final byte DEATH_DELAY = 19;
    protected static final byte CONTINUE_PROMPT = 20;
    protected static final byte CREDITS = 21;
    protected static final byte STORY_TEXT = 22;

    /**
     * Written by setState and also rewritten on every frame of MAIN_MENU, GAME_MENU and PLAYING,
     * so HELP and ABOUT, which leave with setState(previousState), go back to the screen they were
     * opened from.
     */
    static byte previousState = SPLASH2;

    static byte state = SPLASH2;

    /**
     * Per-state scratch value, zeroed by setState: a frame count in the splash, curtain, death,
     * credits and story states, the highlighted item in menus and prompts, and the page number in
     * HELP.
     */
    static int stateCounter = 0;
    static int auxCounter = 0;
    /**
     * True from the main menu until the first load finishes; while set, LOADING makes the player
     * upright and STORY_TEXT goes on to LOADING instead of END_SCREEN.
     */
    static boolean newGame = true;

    /**
     * Frame tick raised at the top of every paint and once more in PLAYING, DIALOGUE and
     * RETURN_GOLD; drawContinuePrompt uses its parity to alternate the cursor image.
     */
    public static int counter = 0;
    public static boolean statusFlag = false;

    public static boolean extraFlag = false;
    /**
     * Holds the map with its camera, the player and the stage number, all of which this class
     * reads and writes.
     */
    GameCore world;
    /**
     * Assigned in the constructor before GameCore is created, so it is already set while
     * GameCore's constructor runs.
     */
    static MainCanvas instance;
    /**
     * Records the last horizontal key pressed on a menu; that side's pressed marker is drawn until
     * the other side is pressed.
     */
    boolean leftPressed;
    boolean rightPressed;
    /**
     * Source regions of image 32 passed to Renderer.drawRegion: rows 0 to 5 are the 40 by 11 item
     * labels chosen through each menu's itemOrder, rows 6 and 7 the normal left and right markers,
     * and rows 8 and 9 their pressed forms.
     */
    short[][] menuRegions = {{0, 0, 40, 11}, {0, 22, 40, 11}, {0, 11, 40, 11}, {0, 33, 40, 11}, {0, 44, 40, 11}, {0, 55, 40, 11},
            {0, 66, 8, 8}, {9, 66, 8, 8}, {20, 67, 6, 6}, {27, 67, 6, 6}};
    /**
     * Built lazily by drawStory from ending and set back to null when the story ends or is
     * skipped, so the next visit rebuilds it for whatever ending is current.
     */
    String[] storyLines = null;
    /**
     * 0 selects the intro story; dialogue 17 sets 1 and dialogue 18 sets 2, and the value 2 also
     * picks the other title in drawEndingMessage.
     */
    int ending = 0;
    /**
     * Index of the first of the two 7-character rows shown in the dialogue box; each confirm key
     * moves it on by 2.
     */
    byte dialogueLine;
    /**
     * Selects the text in drawDialogue, the extra box overlay in drawFrame, and the follow-up
     * taken once a dialogue finishes.
     */
    byte dialogueId;
    String[] dialogueText;
    /**
     * Set by keyPressed when the last page has been confirmed; for most ids the next drawDialogue
     * call acts on it and clears it.
     */
    boolean dialogueDone = false;
    /**
     * When true, the dialogue shows one line plus two answers, and the confirm key resolves choice
     * instead of paging.
     */
    boolean isQuestion = true;
    /**
     * 0 is the left answer and 1 the right; it is reset to 0 whenever a dialogue box opens.
     */
    byte choice;
    private static final String[] ABOUT_TEXT = {"示例科技", "客服电话及邮箱：", "010-55501234", "service@studio.example", "示例工作室", "www.studio.example"};
    /**
     * 20 lines shown 6 per page, which gives 4 help pages; the last page has only 2 lines.
     */
    static final String[] HELP_TEXT = {"按键说明", "方向键左右:移动",
            "方向键上:跳", "数字键5:攻击/对话",
            "数字键1:换人", "换人会消耗一定的血",
            "换人后可二段跳", "换人后会摔死",
            "数字键8:", "看下方地图", "每吃10个蓝宝石",
            "可以加一半血", "游戏规则",
            "分别收集四个房间", "里的风火水土四颗",
            "水晶,再进入中间的", "传送门去寻找传说",
            "中的第五元素,", "来拯救即将陷入黑",
            "暗的世界"};

    /**
     * Recomputed on each drawHelp call; keyPressed relies on it to clamp page changes, and it
     * stays 0 until help is first drawn.
     */
    private int helpPages;
    /**
     * Index into the two value strings drawn by drawSettings.
     */
    int soundOption = 0;
    boolean keyHeld;
    /**
     * Set by showNotify. The next PLAYING frame is drawn once, and then state jumps straight to
     * PAUSED without going through setState, so stateCounter and previousState are left as they
     * were.
     */
    boolean resumed = false;

    public MainCanvas() {
        // Full-screen mode gives paint the whole display, which the fixed screen size constants
        // are laid out against.
        setFullScreenMode(true);
        instance = this;
        this.world = new GameCore();
    }


    /**
     * Because stateCounter is zeroed here, any change a caller makes to it after this call carries
     * into the new state: drawLoading's increment after setState(CURTAIN_OPEN) starts the curtain
     * at 1.
     */
    public static void setState(byte newState) {
        stateCounter = 0;
        previousState = state;
        state = newState;
    }


    /**
     * Draws image 31 with its top-left corner at the camera position (anchor 20 is TOP | LEFT), so
     * under a translate by minus the camera it lands at the screen's top-left.
     */
    private void drawMenuBackground() {
        Renderer.drawImage(31, LevelMap.cameraX, LevelMap.cameraY, 20, 0, 0);
    }


    /**
     * Shows one item at a time: stateCounter picks the label, which is drawn bottom-anchored at y
     * 184 between two markers. The 40-wide label at x 68 is centred on 88, half of SCREEN_WIDTH;
     * the left marker sits at x 50 and the right at x 118.
     */
    private void drawMainMenu(Graphics graphics) {
        fillBackground(graphics, 0);

        // Identity mapping, so labels 0 to 3 match the actions keyPressed gives MAIN_MENU items 0
        // to 3.
        byte[] itemOrder = new byte[4];
        itemOrder[0] = 0;
        itemOrder[1] = 1;
        itemOrder[2] = 2;
        itemOrder[3] = 3;


        drawMenuBackground();
        Renderer.drawRegion(32, 68, 184, this.menuRegions[itemOrder[stateCounter]], Graphics.BOTTOM | Graphics.LEFT, 0, 101);

        Renderer.drawRegion(32, 50, 184, this.menuRegions[(this.leftPressed ? 8 : 6)], Graphics.BOTTOM | Graphics.LEFT, 0, 101);


        Renderer.drawRegion(32, 118, 184, this.menuRegions[(this.rightPressed ? 9 : 7)], Graphics.BOTTOM | Graphics.LEFT, 0, 101);
    }


    /**
     * Same layout as drawMainMenu, but x and y are the camera position because paint has
     * translated the Graphics by minus the camera. So x + 88 - 20 gives the same on-screen x of
     * 68, and the markers land at 50 and 118.
     */
    private void drawGameMenu(Graphics graphics, int x, int y) {
        fillBackground(graphics, 0);


        drawMenuBackground();

        // Maps GAME_MENU items to labels 4, 1, 5 and 3, so items 1 and 3 reuse the main menu's
        // labels; keyPressed ties items 1 and 3 to HELP and CREDITS in both menus.
        byte[] itemOrder = new byte[4];
        itemOrder[0] = 4;
        itemOrder[1] = 1;
        itemOrder[2] = 5;
        itemOrder[3] = 3;


        Renderer.drawRegion(32, x + SCREEN_WIDTH / 2 - 20, y + 184, this.menuRegions[itemOrder[stateCounter]], Graphics.BOTTOM | Graphics.LEFT, 0, 101);


        Renderer.drawRegion(32, x + SCREEN_WIDTH / 2 - 30 - 8, y + 184, this.menuRegions[(this.leftPressed ? 8 : 6)], Graphics.BOTTOM | Graphics.LEFT, 0, 101);


        Renderer.drawRegion(32, x + SCREEN_WIDTH / 2 + 30, y + 184, this.menuRegions[(this.rightPressed ? 9 : 7)], Graphics.BOTTOM | Graphics.LEFT, 0, 101);
    }


    /**
     * Fills a screen-sized rectangle starting at the camera position, which covers the display
     * when the camera is 0,0 or when the Graphics has been translated by minus the camera.
     */
    public void fillBackground(Graphics graphics, int color) {
        graphics.setColor(color);

        graphics.fillRect(this.world.map.cameraX, this.world.map.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
    }


    private void drawEndingMessage() {
        // Shows one of two titles dropping 5 pixels per frame: y is 5 on the first call and hits
        // the cap of 104 on call 21, since min(105, 104) is 104. The 26th call pushes stateCounter
        // to 26 and returns to MAIN_MENU.
        if (++stateCounter > 25) {
            setState(MAIN_MENU);
        } else {
            int textY = Math.min(stateCounter * 5, SCREEN_HEIGHT - 104);


            Renderer.drawString(4, 2 == this.ending ? "游戏结束" : "恭喜通关", SCREEN_WIDTH / 2, textY, 17, 1193046, 0);
        }
    }


    private void drawSplash(Graphics graphics, int splash) {
        Image splashImage = null;
        // Each splash state picks its image. Calls 1 to 19 draw it centred on a filled background;
        // the 20th calls keyPressed(KEY_0), which advances the chain exactly as a real key press
        // would and zeroes stateCounter through setState.
        switch (splash) {
            case SPLASH2:
                splashImage = Renderer.getImage(33);
                break;
            case SPLASH1:
                splashImage = Renderer.getImage(40);
                break;
            case LOGO_INTRO:
                splashImage = Renderer.getImage(12);
                break;
            case TITLE:
                splashImage = Renderer.getImage(31);
                break;
        }
        if (++stateCounter < 20) {
            fillBackground(graphics, 16777215);
            graphics.drawImage(splashImage, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            keyPressed(KEY_0);
        }
    }


    protected void paint(Graphics graphics) {
        counter += 1;
        graphics.setFont(FONT_MEDIUM);

        switch (state) {

            case MainCanvas.SPLASH2:
                drawSplash(graphics, MainCanvas.SPLASH2);
                break;
            case MainCanvas.SPLASH1:
                drawSplash(graphics, MainCanvas.SPLASH1);
                break;
            case MainCanvas.LOGO_INTRO:
                drawSplash(graphics, MainCanvas.LOGO_INTRO);
                break;
            case MainCanvas.TITLE:
                drawSplash(graphics, MainCanvas.TITLE);
                // TITLE also draws image 42 anchored to the bottom-left corner, over the title
                // splash.
                graphics.drawImage(Renderer.getImage(42), 0, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
                break;
            case MainCanvas.LOADING:
                drawLoading(graphics);
                break;
            case MainCanvas.MAIN_MENU:
                // These run on every frame while the menu shows: the camera returns to 0,0, and
                // stage, newGame and ending are reset, so any run started from here begins at
                // stage 0 with the intro story.
                this.world.map.setCamera(0, 0);

                previousState = state;

                fillBackground(graphics, 0);
                drawMainMenu(graphics);
                this.world.stage = 0;
                newGame = true;
                this.ending = 0;
                break;
            case MainCanvas.GAME_MENU:
                previousState = state;
                // Moves the origin so that coordinates built from the camera position land on
                // screen; the translate also applies to the queued items drawn after the switch.
                graphics.translate(-this.world.map.cameraX, -this.world.map.cameraY);

                drawGameMenu(graphics, this.world.map.cameraX, this.world.map.cameraY);
                break;
            case MainCanvas.SETTINGS:
                graphics.translate(-this.world.map.cameraX, -this.world.map.cameraY);
                fillBackground(graphics, 0);
                drawSettings(graphics);
                break;
            case MainCanvas.HELP:

                graphics.translate(-this.world.map.cameraX, -this.world.map.cameraY);
                fillBackground(graphics, 0);
                drawHelp(graphics);
                break;
            // Unlike SETTINGS and HELP, no translate is applied here, and drawAbout draws at fixed
            // screen coordinates.
            case MainCanvas.ABOUT:
                fillBackground(graphics, 0);
                drawAbout(graphics);
                break;
            case MainCanvas.PLAYING:
                previousState = state;

                // One world tick per paint, then a full redraw.
                this.world.update();

                this.world.draw(graphics, true);

                // Second increment, so counter rises by 2 on each PLAYING frame.
                counter += 1;
                // After showNotify, one game frame is shown, and the next paint is already in
                // PAUSED.
                if (this.resumed) {
                    state = PAUSED;
                }
                break;
            case MainCanvas.PAUSED:
                // The world is neither updated nor redrawn here, so play stays frozen until soft
                // right resumes it.
                graphics.setColor(16777215);
                graphics.drawString("暂     停", SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, Graphics.TOP | Graphics.HCENTER);
                this.resumed = false;
                break;
            case MainCanvas.DIALOGUE:

                // The world is not updated during dialogue; only the player's animation advances,
                // through the routine that matches its upright flag.
                if (!this.world.player.upright) {
                    this.world.player.updateAnimationAlt();
                } else {
                    this.world.player.updateAnimation();
                }
                this.world.draw(graphics, true);

                drawDialogue(graphics, this.world.map.cameraX, this.world.map.cameraY);
                counter += 1;
                break;
            case MainCanvas.RETURN_GOLD:

                // Draws the world without updating it.
                this.world.draw(graphics, false);
                counter += 1;
                break;
            case MainCanvas.CURTAIN_OPEN:

                // The world is drawn frozen beneath the opening bars.
                this.world.draw(graphics, false);

                drawCurtainOpen(graphics);
                break;
            case MainCanvas.CURTAIN_CLOSE:
                // Nothing else is drawn in this state, so only the growing bars appear.
                drawCurtainClose(graphics);
                break;
            case MainCanvas.RESUME:
                // Leaves for PLAYING on the first frame it is painted.
                resumeGame(graphics);
                break;
            case MainCanvas.END_SCREEN:

                fillBackground(graphics, 0);

                drawEndingMessage();
                break;
            case MainCanvas.DEATH_DELAY:
                // Unlike DIALOGUE, the world keeps updating while the death delay counts.
                this.world.update();

                this.world.draw(graphics, true);

                updateDeath();
                break;
            case MainCanvas.CONTINUE_PROMPT:
                fillBackground(graphics, 0);

                drawContinuePrompt(graphics);
                break;
            case MainCanvas.CREDITS:
                fillBackground(graphics, 0);

                drawCredits(graphics);
                break;
            case MainCanvas.STORY_TEXT:

                drawStory(graphics);
        }


        // Runs after every branch, so queued Renderer items are drawn after, and therefore over,
        // anything the branch drew directly with graphics.
        flushDrawQueue(graphics);
    }


    public void drawContinuePrompt(Graphics graphics) {
        // After this translate, camera plus an offset is that offset on screen: the question lands
        // at y 50 and the two answers at 80 and 100.
        graphics.translate(-this.world.map.cameraX, -this.world.map.cameraY);

        Renderer.drawText(graphics,
                "是否继续游戏",
                this.world.map.cameraX + SCREEN_WIDTH / 2,
                this.world.map.cameraY + 50, Graphics.TOP | Graphics.HCENTER, 16777215);
        Renderer.drawText(graphics,
                "是",
                this.world.map.cameraX + SCREEN_WIDTH / 2,
                this.world.map.cameraY + 80, Graphics.TOP | Graphics.HCENTER, 16777215);
        Renderer.drawText(graphics,
                "否",
                this.world.map.cameraX + SCREEN_WIDTH / 2,
                this.world.map.cameraY + 100, Graphics.TOP | Graphics.HCENTER, 16777215);


        // Two 10 by 12 source regions side by side in image 34; counter % 2 swaps them on every
        // paint, since counter rises by 1 per frame in this state.
        byte[][] cursorFrames = new byte[2][];
        cursorFrames[0] = new byte[4];
        cursorFrames[0][0] = 0;
        cursorFrames[0][1] = 0;
        cursorFrames[0][2] = 10;
        cursorFrames[0][3] = 12;
        cursorFrames[1] = new byte[4];
        cursorFrames[1][0] = 10;
        cursorFrames[1][1] = 0;
        cursorFrames[1][2] = 10;
        cursorFrames[1][3] = 12;

        // stateCounter 0 places the cursor at y 80 beside the first answer, and 1 places it at y
        // 100 beside the second.
        Renderer.drawFrame(34,
                this.world.map.cameraX + 50,
                this.world.map.cameraY + 80 + 20 * stateCounter, cursorFrames[(counter % 2)], Graphics.TOP | Graphics.LEFT, 1, 10);
    }


    /**
     * Death sequence: the world keeps updating for 20 frames before the closing curtain. On each
     * of those frames, a player in state 0 or STAND is deactivated and forced into state 1.
     */
    public void updateDeath() {
        if ((this.world.player.curState == 0) || (this.world.player.curState == PlayerState.STAND)) {
            this.world.player.active = false;

            this.world.player.changeState((byte) 1);
        }

        // Pre-incremented from the 0 set by setState, so CURTAIN_CLOSE is entered on the 20th
        // call; the test is equality, so nothing else may move stateCounter past 20 during this
        // state.
        if (++stateCounter == 20) {
            setState(CURTAIN_CLOSE);
        }
    }


    /**
     * The Graphics argument is not drawn on; RESUME simply turns into PLAYING at its next paint.
     */
    private void resumeGame(Graphics graphics) {
        setState(PLAYING);
    }


    public void drawStory(Graphics graphics) {
        fillBackground(graphics, 0);
        graphics.setColor(16777215);
        graphics.setFont(FONT_SMALL);

        // Lines are chosen once per visit from ending: 0 gives the 13-line intro, 1 the 4-line
        // ending, and any other value the 5-line ending.
        if (this.storyLines == null) {
            if (this.ending == 0) {
                this.storyLines = new String[]{"2150年,宇宙之中",
                        "的恶势力曼加洛雷",
                        "人妄图统治地球,",
                        "人类面临万劫不复",
                        "的黑暗世界.要想度",
                        "过劫难,必须先搜齐",
                        "风火水土四颗水晶,",
                        "然后前往失落天堂,",
                        "寻找传说中的第五元",
                        "素,为了地球的生存",
                        "光明的魔法师和黑暗",
                        "的小恶魔联合起来,",
                        "踏上了寻找的路程"};
            } else if (this.ending == 1) {
                this.storyLines = new String[]{"在第五元素的帮助下",
                        "地球人终于击退了",
                        "曼加洛雷人的侵略",
                        "地球又恢复了和平"};
            } else {
                this.storyLines = new String[]{"由于地球人的贪婪",
                        "第五元素离开了地球",
                        "依靠地球自己的实力",
                        "地球人能抵挡曼加",
                        "洛雷人的侵略吗?"};
            }
        }

        // scroll the text upwards until the last line has left the screen
        if (188 - stateCounter + this.storyLines.length * 20 > 0) {
            // Line i is drawn at y 198 - stateCounter + 20 i, and stateCounter rises 2 per frame.
            // For the 13-line intro the test 188 - s + 260 > 0 holds until s reaches 448, after
            // 224 frames; the last drawn frame has s 446, which puts the last line at y -8.
            for (int i = 0; i < this.storyLines.length; i++) {
                graphics.drawString(this.storyLines[i], SCREEN_WIDTH / 2, 198 - stateCounter + i * 20, Graphics.HCENTER | Graphics.TOP);
            }
            stateCounter += 2;
        } else {
            // Cleared before the simulated key so the next STORY_TEXT visit rebuilds its lines.
            // keyPressed(KEY_SOFT_LEFT) then continues exactly as a skip would: to LOADING for a
            // new game and to END_SCREEN otherwise.
            this.storyLines = null;
            keyPressed(KEY_SOFT_LEFT);
        }

        // Filled after the text, these 30-pixel bands (0 to 30 and 178 to 208) hide lines as they
        // enter and leave.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 30);
        graphics.fillRect(0, 178, 176, 30);
    }


    /**
     * Shows the loading label on frames 0 and 1. On the call that sees stateCounter 2, the world
     * is initialised with initGame, images 28, 3, 14 and 26 are requested, and the state becomes
     * CURTAIN_OPEN.
     */
    private void drawLoading(Graphics graphics) {
        fillBackground(graphics, 0);

        Renderer.drawText(graphics, "加载中",
                this.world.map.cameraX + SCREEN_WIDTH / 2,
                this.world.map.cameraY + 105, 17, 16777215);

        if (stateCounter == 2) {
            // Only a new game sets upright here, before initGame runs.
            if (newGame) {
                this.world.player.upright = true;
            }
            this.world.initGame();
            Renderer.getImage(28);
            Renderer.getImage(3);
            Renderer.getImage(14);
            Renderer.getImage(26);
            setState(CURTAIN_OPEN);
            // Cleared after the first load, so later STORY_TEXT visits lead to END_SCREEN.
            newGame = false;
        }
        // Runs after setState as well, so CURTAIN_OPEN begins at stateCounter 1. There each
        // opening bar is 88 - 0 = 88 wide, exactly half the screen.
        stateCounter++;
    }


    /**
     * Three phases in one method. For stateCounter 0 and 1 only the box is drawn, and the line and
     * choice are reset; from 2 on, the text for dialogueId is drawn each frame; once dialogueDone
     * is set, the next call ends the dialogue instead of drawing.
     */
    private void drawDialogue(Graphics graphics, int x, int y) {
        graphics.setFont(FONT_SMALL);
        if (!this.dialogueDone) {

            if (stateCounter < 2) {

                // The box top is 40 above the bottom edge: y + 208 - 8 - 32, which is y + 168 in
                // camera space.
                drawFrame(graphics, x, y + SCREEN_HEIGHT - 8 - 32, 175, 40);

                this.dialogueLine = 0;
                this.choice = 0;

            } else {
                drawFrame(graphics, x, y + SCREEN_HEIGHT - 8 - 32, 175, 40);


                // Text and isQuestion are reassigned on every frame from dialogueId; an id outside
                // 0 to 18 keeps whatever the previous dialogue left.
                switch (this.dialogueId) {
                    case 0:
                        this.isQuestion = false;
                        this.dialogueText = new String[]{"要先搜集风火水土四颗水晶才能通过"};
                        break;
                    case 1:
                        this.isQuestion = false;
                        this.dialogueText = new String[]{"据说火之水晶就在这里      "};
                        break;
                    case 2:
                        this.isQuestion = false;
                        this.dialogueText = new String[]{"据说水之水晶就在这里      "};
                        break;
                    case 3:
                        this.isQuestion = false;
                        this.dialogueText = new String[]{"据说土之水晶就在这里      "};
                        break;
                    case 4:
                        this.isQuestion = false;
                        this.dialogueText = new String[]{"据说风之水晶就在这里      "};
                        break;
                    case 5:
                        this.isQuestion = false;
                        this.dialogueText = new String[]{"水晶终于收集齐了,赶快去黑暗天堂吧"};
                        break;
                    case 6:
                        this.isQuestion = false;
                        this.dialogueText = new String[]{"看来黑暗天堂的景色还不错,以后有空还可以来度度假"};
                        break;
                    case 7:
                        this.isQuestion = false;
                        this.dialogueText = new String[]{"时间不多了"};
                        break;
                    case 8:
                        this.isQuestion = false;
                        this.dialogueText = new String[]{"水晶还没有找到,先去找水晶吧"};
                        break;
                    case 9:
                        this.isQuestion = false;
                        this.dialogueText = new String[]{"这里已经去过了,还是去别的地方吧"};
                        break;
                    case 10:
                        this.isQuestion = false;
                        this.dialogueText = new String[]{"水晶已经得到了,赶快回去吧"};
                        break;
                    case 11:
                        this.isQuestion = false;
                        this.dialogueText = new String[]{"门已关闭,请另寻出口"};
                        break;
                    case 12:
                        this.isQuestion = false;

                        this.dialogueText = new String[]{"哪里来的青蛙？第五元素在哪里呢？"};
                        break;
                    case 13:
                        this.isQuestion = false;
                        this.dialogueText = new String[]{"现在的年轻人真没有礼貌，见到老人家也不打个招呼"};
                        break;
                    case 14:
                        this.isQuestion = false;
                        this.dialogueText = new String[]{"会说话的青蛙？？？ 到市场上一定可以卖个好价钱,这下可以发财了：）"};
                        break;
                    case 15:
                        this.isQuestion = false;
                        this.dialogueText = new String[]{"呜呜呜~~~,不要卖我好吗?"};
                        break;

                    case 16:
                        this.isQuestion = true;
                        this.dialogueText = new String[]{"是否卖掉青蛙?"};
                        break;

                    case 17:
                        this.isQuestion = false;

                        this.dialogueText = new String[]{"年轻人,你们地球人真善良,其实我就是第五元素,我会帮助你们消灭曼加洛雷人的"};

                        break;

                    case 18:
                        this.isQuestion = false;

                        this.dialogueText = new String[]{"年轻人,你们地球人真让我失望,其实我就是第五元素,我要回到我的星球去了,你们自身自灭吧"};

                        break;

                }


                if (!this.isQuestion) {
                    // two lines of seven characters each, starting at the current line
                    for (int line = this.dialogueLine; line < this.dialogueLine + 2; line++) {
                        // Rows are 7 characters wide, and this test marks the final row, which
                        // gets everything from line * 7 onward. For the 16-character text of id 0,
                        // (16 - 6) / 6 is 1, so row 0 shows characters 0 to 6 and row 1 the
                        // remaining 9. For the 5-character text of id 7, (5 - 6) / 6 is 0 in
                        // integer division, so row 0 shows it all. The trailing spaces of ids 1 to
                        // 4 count toward the length.
                        if (line >= (this.dialogueText[0].toCharArray().length - 6) / 6) {
                            Renderer.drawString(4, this.dialogueText[0].substring(line * 7),

                                    x + SCREEN_WIDTH / 2 + 10,
                                    y + SCREEN_HEIGHT - 35 + 17 * (line - this.dialogueLine), Graphics.TOP | Graphics.HCENTER, 11189196, 103);
                            break;
                        }

                        // Any non-final row is exactly characters line * 7 to line * 7 + 6.
                        Renderer.drawString(4, this.dialogueText[0].substring(line * 7, line * 7 + 7),

                                x + SCREEN_WIDTH / 2 + 10,
                                y + SCREEN_HEIGHT - 35 + 17 * (line - this.dialogueLine), Graphics.TOP | Graphics.HCENTER, 11189196, 103);
                    }
                } else {

                    // A question is a single line, with the two answers drawn 19 pixels below it.
                    graphics.setColor(11189196);

                    Renderer.drawString(4, this.dialogueText[0],

                            x + SCREEN_WIDTH / 2 + 10,
                            y + SCREEN_HEIGHT - 36, Graphics.TOP | Graphics.HCENTER, 11189196, 103);

                    Renderer.drawString(4, "是          否",

                            x + SCREEN_WIDTH / 2 + 10,
                            y + SCREEN_HEIGHT - 36 + 19, Graphics.TOP | Graphics.HCENTER, 11189196, 103);


                    // The 12 by 12 cursor from image 29 sits at centre minus 35, beside the left
                    // answer, for choice 0, and at centre plus 12, beside the right answer, for
                    // choice 1; the centre is x + 98.
                    Renderer.drawRegion(29,

                            x + SCREEN_WIDTH / 2 + (this.choice == 0 ? -35 : 12),
                            y + SCREEN_HEIGHT - 36 + 19, 0, 0, 12, 12, Graphics.TOP | Graphics.LEFT, 0, 105);
                }


            }


        } else {

            // Runs on the frame after a key press finished a plain-text dialogue. Gameplay resumes
            // with the player set to STAND.
            stateCounter = 0;


            // Returns to play with the counter at 0; the increment at the end of this method then
            // makes it 1.
            setState(PLAYING);

            this.world.player.changeState(PlayerState.STAND);

            this.dialogueDone = false;


            if ((this.dialogueId == 12) || (this.dialogueId == 13) || (this.dialogueId == 14) || (this.dialogueId == 15)) {
                // Ids 12 to 15 form a chain. The id is raised first, so openDialogue receives 13 to
                // 16 and dialogueId already holds that number.
                this.world.openDialogue(++this.dialogueId);
            }


            // Same outcome as the key handler for ids 17 and 18: the ending is recorded, and stage
            // 8 makes drawCurtainClose go on to STORY_TEXT, then END_SCREEN, then MAIN_MENU.
            if (this.dialogueId == 17) {
                setState(CURTAIN_CLOSE);
                this.ending = 1;

                this.world.stage = 8;
            }

            if (this.dialogueId == 18) {
                setState(CURTAIN_CLOSE);
                this.ending = 2;

                this.world.stage = 8;
            }
        }


        // Counts up on each call but drops back to 5 once past 100, so it never overflows and
        // never returns to the 0 and 1 frames that reset the line and choice.
        stateCounter = stateCounter > 100 ? 5 : stateCounter + 1;
    }


    /**
     * Sets the camera to 0,0 on every call. Calls 1 to 24 grow a bar from each screen edge by 4
     * pixels per frame; after the increment to 22, both bars are 88 wide and meet in the middle.
     * The 25th call picks the next state: STORY_TEXT for stage 8, CONTINUE_PROMPT when health is 0
     * or less, otherwise LOADING.
     */
    private void drawCurtainClose(Graphics graphics) {
        this.world.map.setCamera(0, 0);

        if (stateCounter < 24) {
            stateCounter += 1;


            Renderer.drawRect(1, 0, 0, stateCounter * 4, 220, true, Graphics.TOP | Graphics.LEFT, 0, 200);
            Renderer.drawRect(1, 176 - stateCounter * 4, 0, stateCounter * 4, 220, true, Graphics.TOP | Graphics.LEFT, 0, 200);
        } else {
            stateCounter += 1;

            if (this.world.stage == 8) {
                setState(STORY_TEXT);
            } else if (this.world.player.health <= 0) {
                setState(CONTINUE_PROMPT);
            } else {
                setState(LOADING);
            }
        }
    }


    /**
     * Opening curtain: two bars shrink 4 pixels per frame from the centre outward. At stateCounter
     * 0 each is 92 wide (covering 0–92 and 84–176, overlapping by 8). At 23 both are 0 wide. From
     * 24 on, openDialogue(stage) is called on every frame.
     */
    private void drawCurtainOpen(Graphics graphics) {
        if (stateCounter < 24) {

            Renderer.drawRect(1,

                    this.world.map.cameraX, this.world.map.cameraY, SCREEN_WIDTH / 2 - (stateCounter - 1) * 4, 220, true, Graphics.TOP | Graphics.LEFT, 0, 200);

            // The right bar's left edge moves right as the bar narrows, which keeps its right edge
            // at 176: at stateCounter 5 it starts at 88 + 16 = 104 and is 72 wide.
            Renderer.drawRect(1,

                    this.world.map.cameraX + SCREEN_WIDTH / 2 + (stateCounter - 1) * 4, this.world.map.cameraY, SCREEN_WIDTH / 2 - (stateCounter - 1) * 4, 220, true, Graphics.TOP | Graphics.LEFT, 0, 201);
        } else {

            this.world.openDialogue(this.world.stage);
        }


        stateCounter += 1;
    }


    private void drawAbout(Graphics graphics) {
        fillBackground(graphics, 0);

        graphics.setFont(FONT_MEDIUM);

        Renderer.drawString(4, "关      于",

                SCREEN_WIDTH / 2, 4, Graphics.TOP | Graphics.HCENTER, 1193046, 1);

        graphics.setFont(FONT_SMALL);

        for (int i = 0; i < ABOUT_TEXT.length; i++) {

            Renderer.drawString(4, ABOUT_TEXT[i],

                    SCREEN_WIDTH / 2, 25 + i * 20, Graphics.TOP | Graphics.HCENTER, 1193046, 1);
        }
    }


    private void drawHelp(Graphics graphics) {
        fillBackground(graphics, 0);
        int pageSize = 6;


        // (20 - 1) / 6 + 1 gives 4 pages with the current HELP_TEXT.
        this.helpPages = ((HELP_TEXT.length - 1) / 6 + 1);

        // Wraps an out-of-range page into 0 to helpPages - 1: -1 becomes (-1 + 4) % 4 = 3, and 4
        // becomes 0.
        if ((stateCounter >= this.helpPages) || (stateCounter < 0)) {
            stateCounter = (stateCounter + this.helpPages) % this.helpPages;
        }


        int firstLine = stateCounter * 6;

        Renderer.drawString(4, "游戏帮助",

                this.world.map.cameraX + SCREEN_WIDTH / 2 + 1, this.world.map.cameraY + 30, Graphics.TOP | Graphics.HCENTER, 15790335, 111);

        graphics.setFont(FONT_MEDIUM);
        int i;
        for (i = 0; i < 6; i++) {
            if (firstLine + i >= HELP_TEXT.length) {
                break;
            }

            Renderer.drawString(4, HELP_TEXT[(firstLine + i)],

                    this.world.map.cameraX + SCREEN_WIDTH / 2, this.world.map.cameraY + 55 + i * 20, Graphics.TOP | Graphics.HCENTER, 15790335, 111);
        }


        // The << and >> markers show only when there is a page in that direction; both sit at y
        // 174, one on each side of the centre.
        if (stateCounter != 0) {

            Renderer.drawString(4, "<<",

                    this.world.map.cameraX + SCREEN_WIDTH / 2 - 1, this.world.map.cameraY + 100 + 74, Graphics.TOP | Graphics.RIGHT, 15790335, 111);
        }


        if (stateCounter != this.helpPages - 1) {

            Renderer.drawString(4, ">>",

                    this.world.map.cameraX + SCREEN_WIDTH / 2 + 1, this.world.map.cameraY + 100 + 74, Graphics.TOP | Graphics.LEFT, 15790335, 111);
        }
    }


    /**
     * Shows two lines at screen y 40 and 60, then quits: stateCounter reaches 31 on the 31st call,
     * and GameMIDlet.quit runs.
     */
    private void drawCredits(Graphics graphics) {
        this.world.map.setCamera(0, 0);

        String[] creditLines = new String[2];
        creditLines[0] = "感谢使用示例科技产品";
        creditLines[1] = "开发:示例工作室";

        graphics.setFont(FONT_SMALL);
        for (int i = 0; i < creditLines.length; i++) {

            Renderer.drawString(4, creditLines[i],

                    SCREEN_WIDTH / 2, 40 + i * 20, Graphics.TOP | Graphics.HCENTER, 1193046, 1);
        }

        if (++stateCounter > 30) {
            GameMIDlet.quit();
        }
    }


    /**
     * One option row at y 90, with its name at x 70 and its current value at x 110; soundOption 0
     * shows the first value string and 1 the second.
     */
    private void drawSettings(Graphics graphics) {
        drawMenuBackground();

        Renderer.drawString(4, "游戏设置",

                LevelMap.cameraX + SCREEN_WIDTH / 2 + 1, LevelMap.cameraY + 30, 17, 15790335, 1);

        String[] optionNames = new String[1];
        optionNames[0] = "声音";

        String[] optionValues = new String[2];
        optionValues[0] = "开";
        optionValues[1] = "关";

        for (int i = 0; i < optionNames.length; i++) {
            Renderer.drawString(4, optionNames[i],

                    LevelMap.cameraX + 70, LevelMap.cameraY + 90 + 30 * i, Graphics.TOP | Graphics.HCENTER, 1193046, 1);

            Renderer.drawString(4, optionValues[this.soundOption],

                    LevelMap.cameraX + 110, LevelMap.cameraY + 90 + 30 * i, Graphics.TOP | Graphics.HCENTER, 1193046, 1);
        }
    }


    /**
     * Reacts by state first and by key second. In the four startup states any key moves on, and
     * from SPLASH1 onward the image of the screen being left is released.
     */
    public void keyPressed(int keyCode) {
        switch (state) {
            case MainCanvas.SPLASH2:

                setState(SPLASH1);
                break;
            case MainCanvas.SPLASH1:

                Renderer.releaseImage(40);

                setState(LOGO_INTRO);
                break;
            case MainCanvas.LOGO_INTRO:

                Renderer.releaseImage(12);

                setState(TITLE);
                break;
            case MainCanvas.TITLE:

                Renderer.releaseImage(31);

                setState(MAIN_MENU);
                break;
            case MainCanvas.MAIN_MENU:
                switch (keyCode) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:

                        // Items 0 to 3 start the intro story, open help, open about, or go to
                        // credits, which quits after its timer.
                        switch (stateCounter) {
                            case 0:
                                setState(STORY_TEXT);
                                break;
                            case 1:
                                setState(HELP);
                                break;
                            case 2:
                                setState(ABOUT);
                                break;
                            case 3:
                                setState(CREDITS);
                        }

                        stateCounter = 0;
                        break;


                    case KEY_RIGHT:

                        this.leftPressed = false;
                        this.rightPressed = true;

                        // Right moves the cursor and wraps 3 to 0; left, below, wraps 0 to 3.
                        if (stateCounter < 3) {
                            stateCounter += 1;
                        } else {
                            stateCounter = 0;
                        }
                        break;
                    case KEY_LEFT:

                        this.leftPressed = true;
                        this.rightPressed = false;


                        if (stateCounter > 0) {
                            stateCounter -= 1;
                        } else {
                            stateCounter = 3;
                        }
                        break;
                }

                break;

            case MainCanvas.GAME_MENU:

                switch (keyCode) {

                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:

                        // Item 0 resumes play without reloading, 1 opens help, which returns here
                        // through previousState, 2 goes back to the main menu, and 3 goes to
                        // credits.
                        switch (stateCounter) {

                            case 0:
                                setState(PLAYING);
                                break;
                            case 1:
                                setState(HELP);
                                break;
                            case 2:
                                setState(MAIN_MENU);
                                break;
                            case 3:
                                setState(CREDITS);
                        }

                        stateCounter = 0;
                        break;


                    case KEY_RIGHT:

                        this.leftPressed = false;
                        this.rightPressed = true;

                        if (stateCounter < 3) {
                            stateCounter += 1;
                        } else {
                            stateCounter = 0;
                        }
                        break;
                    case KEY_LEFT:

                        this.leftPressed = true;
                        this.rightPressed = false;


                        if (stateCounter > 0) {
                            stateCounter -= 1;
                        } else {
                            stateCounter = 3;
                        }
                        break;
                }

                break;

            case MainCanvas.HELP:
                switch (keyCode) {

                    case KEY_SOFT_RIGHT:
                    case KEY_SOFT_LEFT:
                        stateCounter = 0;

                        setState(previousState);
                        break;


                    case KEY_RIGHT:

                        // Page changes clamp at the ends rather than wrap: right stops at
                        // helpPages - 1, and left stops at 0.
                        if (stateCounter < this.helpPages - 1) {
                            stateCounter += 1;
                        }

                        break;
                    case KEY_LEFT:

                        if (stateCounter > 0) {
                            stateCounter -= 1;
                        }

                        break;
                }

                break;

            case MainCanvas.ABOUT:

                switch (keyCode) {

                    case KEY_SOFT_RIGHT:
                    case KEY_SOFT_LEFT:
                        setState(previousState);
                        break;
                }

                break;

            case MainCanvas.PLAYING:

                // Every key reaches the player first, soft keys included; only then does soft
                // right pause and soft left open the in-game menu.
                this.world.player.handleKey(keyCode);

                switch (keyCode) {

                    case KEY_SOFT_RIGHT:

                        setState(PAUSED);
                        break;


                    case KEY_SOFT_LEFT:

                        setState(GAME_MENU);
                        break;
                }

                break;

            case MainCanvas.MOVE_TO_NEXT:
                switch (keyCode) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:

                        // A vertical three-item menu: 0 loads, 1 goes to the main menu, and 2 goes
                        // to credits; up and down wrap between 0 and 2.
                        switch (stateCounter) {

                            case 0:
                                setState(LOADING);
                                break;
                            case 1:
                                setState(MAIN_MENU);
                                break;
                            case 2:
                                setState(CREDITS);
                        }

                        break;
                    case KEY_UP:

                        stateCounter -= 1;
                        if (stateCounter <= -1) {
                            stateCounter = 2;
                        }
                        break;
                    case KEY_DOWN:

                        stateCounter += 1;
                        if (stateCounter >= 3) {
                            stateCounter = 0;
                        }
                        break;
                }

                break;

            case MainCanvas.PAUSED:
                switch (keyCode) {
                    // Only soft right resumes from PAUSED; other keys are ignored.
                    case KEY_SOFT_RIGHT:

                        setState(PLAYING);

                        break;
                }

                break;

            case MainCanvas.DIALOGUE:
                switch (keyCode) {
                    case KEY_FIRE:
                    case KEY_5:

                        if (!this.dialogueDone) {
                            if (!this.isQuestion) {


                                // Pages forward two rows at a time while text remains beyond the
                                // rows shown. For a 16-character text, (16 - 12) / 6 is 0, so the
                                // first confirm already finishes it; for 30 characters the limit
                                // is 3, so confirms move the line to 2, then 4, then finish.
                                if (this.dialogueLine < (this.dialogueText[0].toCharArray().length - 12) / 6) {
                                    this.dialogueLine = ((byte) (this.dialogueLine + 2));
                                } else {

                                    this.dialogueDone = true;

                                    // Zeroed so the closing branch of drawDialogue starts its
                                    // count afresh; ids 17 and 18 skip that branch by clearing
                                    // dialogueDone and closing the curtain directly.
                                    stateCounter = 0;

                                    if (this.dialogueId == 17) {
                                        setState(CURTAIN_CLOSE);
                                        this.ending = 1;
                                        this.dialogueDone = false;

                                        this.world.stage = 8;
                                    }

                                    if (this.dialogueId == 18) {
                                        setState(CURTAIN_CLOSE);
                                        this.ending = 2;
                                        this.dialogueDone = false;

                                        this.world.stage = 8;
                                    }
                                }


                            } else {

                                switch (this.dialogueId) {

                                    case 16:

                                        // Choice 0 is the left answer and choice 1 the right.
                                        // Questions never set dialogueDone, so the outcome comes
                                        // only through openDialogue.
                                        if (this.choice == 0) {
                                            // Choice 0, the left answer, opens dialogue 18, which
                                            // leads to ending 2; choice 1 opens dialogue 17 and
                                            // ending 1.
                                            this.world.openDialogue(18);
                                        } else {
                                            this.world.openDialogue(17);
                                        }


                                }

                            }

                        }

                        break;
                    case KEY_LEFT:
                        // Left and right both simply toggle between the two answers, so either key
                        // reaches the other one.
                        if (this.isQuestion) {
                            this.choice = (this.choice == 0 ? (byte) 1 : (byte) 0);
                        }
                        break;
                    case KEY_RIGHT:
                        if (this.isQuestion) {
                            this.choice = (this.choice == 0 ? (byte) 1 : (byte) 0);
                        }
                        break;
                }

                break;

            case MainCanvas.CONTINUE_PROMPT:
                switch (keyCode) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:

                        // 0 reloads the world through LOADING, and 1 returns to the main menu; up
                        // and down wrap between the two rows.
                        switch (stateCounter) {

                            case 0:
                                setState(LOADING);
                                break;
                            case 1:
                                setState(MAIN_MENU);
                        }

                        stateCounter = 0;
                        break;
                    case KEY_DOWN:

                        if (stateCounter < 1) {
                            stateCounter += 1;
                        } else {
                            stateCounter = 0;
                        }
                        break;
                    case KEY_UP:

                        if (stateCounter > 0) {
                            stateCounter -= 1;
                            break;
                        }
                        stateCounter = 1;
                }

                break;

            case MainCanvas.STORY_TEXT:
                switch (keyCode) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:

                        // While newGame is set the story is the intro and leads to LOADING;
                        // otherwise it is an ending and leads to END_SCREEN.
                        if (newGame) {
                            this.storyLines = null;

                            setState(LOADING);
                            break;
                        }

                        setState(END_SCREEN);

                        this.storyLines = null;
                }

                break;
        }
    }


    public void keyReleased(int keyCode) {
        // Cleared on every release, but the release is passed to the world only while PLAYING.
        this.keyHeld = false;


        if (state == PLAYING) {
            this.world.onKeyReleased();
        }
    }


    public void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        // The box is always the fixed 177 by 40 region at the origin of image 8, anchored
        // top-left. A 37-wide overlay from x 177 is added when the player is not upright, and
        // another from x 215 for dialogue ids 13, 15, 17 and 18.
        Renderer.drawRegion(8, x, y, 0, 0, 177, 40, 20, 0, 100);

        if (!this.world.player.upright) {
            Renderer.drawRegion(8, x, y, 177, 0, 37, 40, 20, 0, 100);
        }

        if ((this.dialogueId == 13) || (this.dialogueId == 15) || (this.dialogueId == 17) || (this.dialogueId == 18)) {
            Renderer.drawRegion(8, x, y, 215, 0, 37, 40, 20, 0, 100);
        }
    }


    private void flushDrawQueue(Graphics graphics) {
        // Sorts Renderer.queueOrder by depth, draws each queued entry in that order, then empties
        // the queue by setting queueSize to 0, so entries are not drawn again in later frames.
        sortDrawQueue();

        for (int i = 0; i < Renderer.queueSize; i++) {

            Renderer.drawQueued(graphics,
                    Renderer.queueOrder[i]);
        }

        Renderer.queueSize = 0;
    }


    // insertion sort of the queued draw calls by depth
    private void sortDrawQueue() {
        // Orders queueOrder by queueDepth, lowest first, so higher depths are drawn later and end
        // up on top. The comparisons are strict, so entries of equal depth keep their queue order.
        // With depths 5, 1 and 3 for entries 0, 1 and 2, entry 1 moves to the front, giving 1, 0,
        // 2; then entry 2 moves in front of 0, giving 1, 2, 0 with depths 1, 3, 5.
        int current = 0;
        for (int i = 1; i < Renderer.queueSize; i++) {

            if (Renderer.queueDepth[Renderer.queueOrder[i]] < Renderer.queueDepth[Renderer.queueOrder[(i - 1)]]) {

                current = Renderer.queueOrder[i];
                int j = i - 1;
                // The first shift needs no test, because the if above already found this entry
                // lower than its predecessor; the break at j < 0 stops the scan before index -1 is
                // read.
                do {
                    Renderer.queueOrder[(j + 1)] = Renderer.queueOrder[j];

                    j--;
                    if (j < 0) {
                        break;
                    }
                }

                while (Renderer.queueDepth[current] < Renderer.queueDepth[Renderer.queueOrder[j]]);


                // Puts the held entry into the gap left by the last shift.
                Renderer.queueOrder[(j + 1)] = current;
            }
        }
    }

    public void showNotify() {
        // Coming back into view from PAUSED runs one PLAYING frame and then shows PAUSED again
        // through the resumed flag, so play continues only after soft right.
        if (state == PAUSED) {
            setState(PLAYING);
            this.resumed = true;
            repaint();
        }
    }

    public void hideNotify() {
        // Only PLAYING is paused when the canvas is hidden; other states are left unchanged.
        if (state == PLAYING) {
            setState(PAUSED);
        }
    }


}
