/*
 * Drives the player actor: a per-tick state machine moves it through the tile map with collision,
 * animates it from two frame sets and reacts to keys. Input handlers and game logic request a
 * state through changeState, which only stores nextState; the next updateAnimation or
 * updateAnimationAlt call promotes it to curState with stateTick at 0 and then runs that state's
 * case. Each case picks a frame, calls moveWithCollision and sets drawX and drawY.
 * moveWithCollision pushes the player out of walls, lands it through updateGround or starts FALL.
 * drawRole and drawSecondary then shift drawX by the frame's metrics and draw its tiles from
 * roleFrames or roleFrames2, while upright decides which metrics table moveWithCollision uses.
 */
import javax.microedition.lcdui.Image;

public final class PlayerSprite extends Actor implements PlayerState {
    /**
     * Horizontal pixels per tick while walking, jumping, leaping or sliding; the second form walks
     * and jumps one pixel shorter.
     */
    public static byte stepX = 6;
    /**
     * Vertical pixels per tick in the rising and leaping states; HURT rises at this rate and falls
     * at stepY + 3, which is 11 with the default.
     */
    public static byte stepY = 8;
    /**
     * Downward pixels per tick in FALL, passed straight to moveWithCollision.
     */
    public static final byte maxFallSpeed = 10;
    public static GameCore game;
    /**
     * Set by moveWithCollision: true after a horizontal step went through, false when a wall
     * stopped it. STAND also clears it.
     */
    public static boolean moved = false;
    /**
     * Holds curState as it was when changeState was last called, that is, the state being left.
     */
    public static byte prevState;
    /**
     * Requested state. It becomes curState at the start of the next animation tick, so when
     * changeState runs several times in one tick only the last request counts.
     */
    public static byte nextState;
    public static byte phase;

    /**
     * Invulnerability countdown. takeDamage sets it to 15 and each animation tick lowers it by
     * one. While it is above zero, hits are ignored and STAND hides the sprite on even values.
     */
    byte blinkTimer;
    /**
     * Static flag raised when health reaches zero or the player drops below the map. It blocks
     * handleKey and resetForLevel clears it.
     */
    static boolean dead = false;
    /**
     * Current frame number, indexing roleFrames or roleFrames2 and the matching metrics table.
     */
    byte frameIndex;
    /**
     * Gates horizontal drift in the airborne rising and leaping states; when false those states
     * move straight up or down.
     */
    boolean canMoveX = true;
    /**
     * Current form, toggled by key '1'. moveWithCollision uses it to pick pose 10 with
     * applyFrameMetrics or pose 30 with applyFrameMetricsB, and only the non-upright form can
     * double jump.
     */
    boolean upright = true;
    /**
     * Per-frame tile records, five bytes each, read by drawClip. They are loaded together with
     * roleOffsets from roleframe.dat.
     */
    byte[][] roleFrames;
    byte[][] roleOffsets;
    byte[][] roleOffsets2;
    boolean turnLocked = false;
    boolean jumpLocked = false;
    boolean paused = false;
    boolean dashReady = false;
    boolean onGround;

    /**
     * Set by updateAnimationAlt once an airborne state lasts too long; updateGround then turns the
     * next landing into DEAD.
     */
    boolean fallTooLong = false;
    byte[][] roleFrames2;
    
    /**
     * Loads both forms' art: clip 36 with roleFrames for the first form and clip 37 with
     * roleFrames2 for the second. loadFrames returns the frames in slot 0 and the offsets in slot
     * 1.
     */
    public PlayerSprite(GameCore core) {
         game = core;
         Renderer.loadClip(36, game.readResource("roleclip.dat"), 2); 
         Object[] data = game.loadFrames("roleframe.dat");
         roleFrames = (byte[][]) data[0];
         roleOffsets = (byte[][]) data[1];
         Renderer.loadClip(37, game.readResource("roleclip2.dat"), 3); 
         Object[] data2 = game.loadFrames("roleframe2.dat");
         roleFrames2 = (byte[][]) data2[0];
         roleOffsets2 = (byte[][]) data2[1];
    }
    
    /**
     * Places the player at the door that matches a zone type and sets the camera relative to it.
     * resetForLevel(0) calls it with GameCore.savedZoneType, which handleAction stores when
     * leaving stages 1 to 4. For types 1 to 3 and the default, the camera sits 45 pixels left of
     * and 150 above the player (for example, 83 - 38 = 45 and 250 - 100 = 150); type 4 puts it 67
     * pixels left.
     */
    public void placeAtLevel(int type) {
        switch (type) {
            case 1:
                posX = 83;
                posY = 250;
                LevelMap.setCamera(38, 100);
                break;
            case 2:
                posX = 179;
                posY = 250;
                LevelMap.setCamera(134, 100);
                break;
            case 3:
                posX = 419;
                posY = 250;
                // Doors 3 and 4 turn the player to face left. The other types keep the facing set
                // before the call, which resetForLevel has already cleared to right.
                facingLeft = true;
                LevelMap.setCamera(374, 100);
                break;
            case 4:
                posX = 515;
                posY = 250;
                facingLeft = true;
                LevelMap.setCamera(448, 100);
                break;
            default:
                posX = 289;
                posY = 226;
                LevelMap.setCamera(244, 76);
                break;
        }
    }
    /**
     * Restores the player for a new level. It clears animation and damage state and requests
     * STAND, then sets position, maxHealth and levelId by level type. A type outside 0 to 7
     * matches no case and keeps the previous position, maxHealth and levelId. respawnY, health and
     * startLevel are copied after the switch, so they always follow the chosen case.
     */
    public void resetForLevel(int type) {
        stateTick = 0;
        facingLeft = false;
        // Only queues STAND; it becomes curState on the next animation tick.
        changeState(STAND);
        // Pose 10 belongs to the first form; moveWithCollision rewrites pose on every call
        // according to upright.
        pose = 10;
        blinkTimer = 0;
        fallTooLong = false;
        upright = true;
        // The other form's frames run past the 13 rows of applyFrameMetrics.
        frameIndex = 0;

        switch (type) {
            case 0:
                placeAtLevel(GameCore.savedZoneType);
                maxHealth = 100;
                levelId = 0xF;
                break;
            case 1:
                posX = 60;
                posY = 586;
                maxHealth = 200;
                levelId = 1;
                break;
            case 2:
                posX = 54;
                posY = 802;
                maxHealth = 200;
                levelId = 0x1E;
                break;
            case 3:
                posX = 443;
                posY = 190;
                maxHealth = 200;
                levelId = 0x2D;
                break;
            case 4:
                posX = 84;
                posY = 538;
                maxHealth = 200;
                levelId = 0x3C;
                break;
            case 5:
                posX = 34;
                posY = 466;
                maxHealth = 200;
                levelId = 0x4B;
                break;
            case 6:
                posX = 34;
                posY = 370;
                maxHealth = 200;
                levelId = 0x4B;
                break;
            case 7:
                posX = 10;
                posY = 82;
                maxHealth = 100;
                levelId = 0x4B;
                break;
        }
        // Example: type 1 gives respawnY 586, health 200 and startLevel 1.
        respawnY = posY;
        health = maxHealth;
        startLevel = levelId;
        dead = false;
    }

    /**
     * Landing handler, called whenever a downward move meets ground. For an airborne state, a
     * landing after fallTooLong was set kills the player. Otherwise it lands in SLIDE over a
     * special tile, or in STAND. Grounded states are left untouched.
     */
    private void updateGround() {
        if (curState == FALL || curState == LEAP || curState == DOUBLE_LEAP || curState == HURT) {
            if (fallTooLong) {
                changeState(DEAD);
                health = 0;
            } else {
            	// A hurt knock-back never ends in SLIDE, even over a special tile.
            	if (game.map.isSpecialAt(posX, posY) && curState != HURT) {
            		changeState(SLIDE);
            	}
            	else {
	                changeState(STAND);
            	}
                // The landing effect is placed 5 pixels right of posX when facing left and 7
                // pixels left of it when facing right; a deadly landing skips it.
                game.spawnEffect(posX + (facingLeft ? 5 : -7), posY, 1, facingLeft ? 1 : 0);
            }
        }
    }

    /**
     * Moves the player by dx and dy against the tile map in three steps: push out of walls already
     * overlapped, resolve the vertical move, then probe the horizontal move. Calling it with dy >
     * 0 on every tick keeps grounded states in contact with the floor: if ground is found,
     * updateGround runs; if none is found, the player moves down and FALL begins. It also updates
     * moved, may scroll the camera and clamps posX.
     */
    public void moveWithCollision(int dx, int dy) {
        // Refreshes width, height and offsets for the current frame first, because every probe
        // below uses width and height.
        if (!upright) {
            pose = 30;
            applyFrameMetricsB(frameIndex);
        } else {
            pose = 10;
            applyFrameMetrics(frameIndex);
        }

        LevelMap map = game.map;

        if (dx != 0) {
            // Wall probes run at two heights: 15 pixels above posY and 2 pixels below the top of
            // the box.
            if (!map.isFreeAt(posX, posY - 5 - 10)) {
                // When the left edge is inside a wall, posX snaps to the right edge of that tile.
                // With tileWidth 24, posX 50 gives 50 / 24 = 2, so the new posX is 48 + 24 = 72.
                posX = (short)((posX / LevelMap.tileWidth) * LevelMap.tileWidth + LevelMap.tileWidth);
            } else if (!map.isFreeAt(posX, posY - height + 2)) {
                posX = (short)((posX / LevelMap.tileWidth) * LevelMap.tileWidth + LevelMap.tileWidth);
            }
            if (!map.isFreeAt(posX + width, posY - 5 - 10)) {
                // When the right edge is inside a wall, posX snaps so that posX + width sits one
                // pixel left of the tile. With tileWidth 24 and width 17, posX 40 gives 57 / 24 =
                // 2, so the new posX is 48 - 17 - 1 = 30.
                posX = (short)(((posX + width) / LevelMap.tileWidth) * LevelMap.tileWidth - width - 1);
            } else if (!map.isFreeAt(posX + width, posY - height + 2)) {
                posX = (short)(((posX + width) / LevelMap.tileWidth) * LevelMap.tileWidth - width - 1);
            }
        }

        if (dy > 0) {
            // A platform hit is checked before tiles. On a hit the player shifts by map.moveX and
            // posY snaps to map.targetY + 7.
            if (map.checkPlatformHit(posX + map.moveX, posY + map.moveY)) {
                posX += map.moveX;
                posY = map.targetY + 7;
                updateGround();
            } else if (!map.isClearAt(posX, posY + dy)) {
                posY = (short)(((posY + dy) / LevelMap.tileHeight) * LevelMap.tileHeight + 10);
                updateGround();
            } else if (!map.isClearAt(posX + width, posY + dy)) {
                posY = (short)(((posY + dy) / LevelMap.tileHeight) * LevelMap.tileHeight + 10);
                updateGround();
            } else {
                // Nothing is below, so the player moves down freely. It enters FALL unless it is
                // already airborne, dead, hurt or climbing, which is how walking off a ledge
                // starts a fall.
                posY += dy;
                if (curState != FALL && curState != LEAP && curState != DEAD
                        && curState != CLIMB && curState != DOUBLE_LEAP && curState != HURT) {
                    changeState(FALL);
                }
            }
        } else if (dy < 0) {
            // When rising, a blocked tile above the centre of the head cancels the rise and
            // switches at once to the current form's leaping state.
            if (!map.isPassable(posX + width / 2, posY + dy - height)) {
                if (upright) {
                    changeState(LEAP);
                } else {
                    changeState(DOUBLE_LEAP);
                }
            } else {
                posY += dy;
            }
        }

        // Probes the leading edge, dx ahead of the left side or of the right side, using the
        // position after the vertical move.
        if (dx != 0) {
            int checkX = dx + (facingLeft ? 0 : width);
            if (!map.isFreeAt(posX + checkX, posY - 5 - 10)) {
                // Blocked: no step is taken and posX snaps flush against the tile, the same way as
                // in the overlap fix above.
                moved = false;
                if (facingLeft) {
                    posX = (short)(((posX + checkX) / LevelMap.tileWidth) * LevelMap.tileWidth + LevelMap.tileWidth);
                } else {
                    posX = (short)(((posX + checkX) / LevelMap.tileWidth) * LevelMap.tileWidth - width - 1);
                }
            } else if (!map.isFreeAt(posX + checkX, posY - height)) {
                moved = false;
                if (facingLeft) {
                    posX = (short)(((posX + checkX) / LevelMap.tileWidth) * LevelMap.tileWidth + LevelMap.tileWidth);
                } else {
                    posX = (short)(((posX + checkX) / LevelMap.tileWidth) * LevelMap.tileWidth - width - 1);
                }
            } else {
                // Free: the camera follows the step, except in ATTACK, LADDER and STAND.
                posX += dx;
                moved = true;
                if (curState != ATTACK && curState != LADDER && curState != STAND) {
                    LevelMap.cameraX += dx;
                }
            }
        }

        // The clamp applies only while MainCanvas is PLAYING and keeps posX between 0 and 8 pixels
        // short of mapSize[0] * 24.
        if (MainCanvas.state == MainCanvas.PLAYING) {
            posX = (short) Math.max(0, posX);
            posX = (short) Math.min(posX, LevelMap.mapSize[0] * 24 - 8);
        }
    }

    /**
     * Runs one tick of the first form's state machine. It promotes nextState, counts down
     * blinkTimer and checks for death, then runs the case for curState, which sets frameIndex,
     * moves the player and sets drawX and drawY for drawRole. States without a case, such as CLIMB
     * and LADDER, get only this bookkeeping and leave drawX and drawY at 0.
     */
    public void updateAnimation() {
        byte[] frames, attackFrames;
        byte[] walkOffsets;
        // Promotion happens here, not in changeState, so a state requested partway through a tick
        // runs its first frame on the next tick with stateTick at 0.
        if (nextState != curState) {
            stateTick = 0;
            curState = nextState;
        }
        drawY = 0;
        drawX = 0;
        if (blinkTimer > 0) blinkTimer--;
        if (curState != DEAD) {
        	if (health <= 0) {
        		dead = true;
                health = 0;
                changeState(DEAD);
        	}
            // Dropping more than 40 pixels below the bottom of the map kills the player; with
            // mapSize[1] 20, that means posY above 520.
            if (posY > game.map.mapSize[1] * 24 + 40) {
        		dead = true;
                health = 0;
                changeState(DEAD);
            }
        }
        switch (curState) {
            case JUMP:
            	// The jump rises stepY for six ticks, 48 pixels with the default of 8, unless a
            	// ceiling stops it. stateTick indexes this array, so it must start at 0.
            	frames = new byte[] { 6, 6, 6, 6, 6, 7 };
            	frameIndex = frames[stateTick];
            	if (facingLeft) {
            		moveWithCollision(canMoveX ? -stepX : 0, -stepY);
            	} else {
            		moveWithCollision(canMoveX ? stepX : 0, -stepY);
            	}
            	drawX = posX;
                drawY = posY;
                // After the last rising frame the jump becomes LEAP, which falls at stepY until
                // moveWithCollision lands it.
                if ((++stateTick) >= frames.length) {
                	changeState(LEAP);
                }
                break;
            case LEAP:
                frameIndex = 8;
            	if (facingLeft) {
            		moveWithCollision(canMoveX ? -stepX : 0, stepY);
            	} else {
            		moveWithCollision(canMoveX ? stepX : 0, stepY);
            	}
            	drawX = posX;
                drawY = posY;
                break;
            case DEAD:
            	// Music volume stays at 200 while the death plays and goes back to 100 when the
            	// curtain closes on the fifth tick; the effect spawns only on the first tick.
            	GameMIDlet.musicVolume = 200;
            	if (stateTick == 0) {
            		game.spawnEffect(facingLeft ? posX : posX + 2, posY, 6, !facingLeft ? -1 : 1);
            	}
            	if ((++stateTick) == 5) {
            		MainCanvas.setState(MainCanvas.CURTAIN_CLOSE);
            		GameMIDlet.musicVolume = 100;
            	}
            	drawX = posX;
                drawY = posY;
                break;
            case STAND:
            	// A 26-frame idle loop; stateTick wraps to 0 at the end so the index stays in
            	// range.
            	frames = new byte[] { 0, 0, 0, 1, 1, 2, 1, 1, 2, 1, 1, 2, 1, 1, 2, 1, 1, 2, 1, 1, 2, 1, 1, 2, 1, 1 };
                frameIndex = frames[stateTick];
                moved = false;
                // A 5-pixel downward probe keeps the player on the ground, or starts FALL if the
                // floor is gone.
                moveWithCollision(0, 5);
                drawX = posX;
                drawY = posY;
                // During the blink after a hit, even blinkTimer values move the sprite off screen
                // to -100, so it flickers.
                if (blinkTimer > 0 && blinkTimer % 2 == 0) {
                    drawX = -100;
                    drawY = -100;
                }
                stateTick++;
                if (stateTick == frames.length) {
                    stateTick = 0;
                }
                break;
            case ATTACK:
                attackFrames = new byte[] { 10, 11, 11, 11, 11, 11, 11, 10 };
                frameIndex = attackFrames[stateTick];
                drawX = posX;
                drawY = posY;
                // The shot spawns once, on the second attack tick. It starts 30 pixels left or 10
                // pixels right of posX and 15 pixels above posY, and -12 or 12 is passed according
                // to facing.
                if (stateTick == 1) {
                    GameCore.spawnProjectile(this.facingLeft ? this.posX - 30 : this.posX + 10,
                        this.posY - 15, 0x32, this.facingLeft,
                        this.facingLeft ? -12 : 12, 0, 30, 25, 0, game.playerShots);
                }
                stateTick++;
                if (stateTick == attackFrames.length) {
                    changeState(STAND);
                }
                // A 1-pixel probe: ground keeps the attack going, while a missing floor switches
                // to FALL.
                moveWithCollision(0, 1);
                break;
            case SWITCH_FORM:
            	// The sprite stays hidden for 6 ticks while the form-switch effect started by
            	// handleKey plays.
            	drawX = -100;
                drawY = -100;
                stateTick++;
                if (stateTick == 6) {
                    changeState(STAND);
                }
                moveWithCollision(0, 1);
                break;
            case FALL:
                frameIndex = 8;
            	// drawX and drawY were zeroed above, so adding posX is the same as assigning it.
            	drawX += posX;
                drawY += posY;
                moveWithCollision(0, maxFallSpeed);
                break;
            case HURT:
                frameIndex = 9;
                // The knock-back rises stepY on ticks 0 to 3, 32 pixels with the default, then
                // falls at stepY + 3 until updateGround lands it in STAND.
                if (stateTick <  4) {
                	if (facingLeft) {
                		moveWithCollision(0, -stepY);
                	} else {
                		moveWithCollision(0, -stepY);
                	}
                } else {
                    moveWithCollision(0, stepY + 3);
                }
                stateTick++;
                drawX = posX;
                drawY = posY;
                break;
            case WALK:
            	frames = new byte[] { 3, 4, 5, 4 };
                frameIndex = frames[stateTick];
                // The first walk frame is drawn 2 pixels higher.
                walkOffsets = new byte[] { -2, 0, 0, 0 };
                if (facingLeft) {
                	// dy 5 keeps the walk on the ground; if the floor is missing,
                	// moveWithCollision switches to FALL.
                	moveWithCollision(-stepX, 5);
                }
                else
                {
                	moveWithCollision(stepX, 5);
                }
                drawX += posX;
                drawY += posY + walkOffsets[stateTick];
                stateTick++;
                if (stateTick >= frames.length) {
                    stateTick = 0;
                }
            	break;
            case LOOK_DOWN:
            	// Holding down pans the camera 5 pixels per tick for 24 ticks (120 pixels).
            	// onKeyReleased ends it.
            	if ((++stateTick) < 25) {
            		LevelMap.cameraY += 5;
            	}
            	drawX = posX;
            	drawY = posY;
            	break;
            case SLIDE:
            	frameIndex = 0;
            	drawX = posX;
            	drawY = posY;
            	// Slides for 5 ticks in the facing direction (30 pixels at the default stepX),
            	// then returns to STAND.
            	moveWithCollision(facingLeft ? -stepX : stepX, 1);
            	stateTick++;
            	if (stateTick == 5) {
            		changeState(STAND);
            	}
            	break;
        }
    }
    
    /**
     * Draws the first form. applyFrameMetrics gives two left offsets per frame: column 1 is used
     * when facing left and column 0 otherwise. For frame 0, drawX shifts by -4 facing left and by
     * -11 facing right. Nothing is drawn once health is 0.
     */
    public void drawRole() {
        applyFrameMetrics(frameIndex);
        drawX += facingLeft ? -offsetY : -offsetX;
        if (health > 0) {
        	drawClip(drawX, drawY, frameIndex, facingLeft);
        }
    }

    /**
     * Turns a key press into a state request. Except for UP, every key acts only from STAND, so
     * presses during other states are dropped; all keys are ignored while dead.
     */
    public void handleKey(int code) {
    	if (dead) {
    		return;
    	}
        switch (code) {
            // The arrow and fire keys are paired with the matching keypad digits.
            case MainCanvas.KEY_UP:
            case '2':
                handleAction();
                break;
            case MainCanvas.KEY_DOWN:
            case '8':
                if (curState == STAND) {
                    changeState(LOOK_DOWN);
                }
                break;
            case MainCanvas.KEY_LEFT:
            case '4':
                if (curState == STAND) {
                    turnLocked = false;
                    jumpLocked = false;
                    facingLeft = true;
                    changeState(WALK);
                }
                break;
            case MainCanvas.KEY_RIGHT:
            case '6':
                if (curState == STAND) {
                    turnLocked = false;
                    jumpLocked = false;
                    facingLeft = false;
                    changeState(WALK);
                }
                break;
            case MainCanvas.KEY_FIRE:
            case '5':
                if (curState == STAND) {
                    changeState(ATTACK);
                }
                break;
            // Switching form costs 10 health but never kills: health 15 drops to 5, and any value
            // of 10 or less is set to 4.
            case '1':
            	if (curState == STAND) {
            		changeState(SWITCH_FORM);
            		game.spawnEffect(posX - 5, posY - 10, 14, 1);
                    upright = !upright;
                    if (health > 10) {
                		health -= 10;
                    } else {
                    	health = 4;
                    }
            	}
                break;
        }
    }

    /**
     * Ends held movement: WALK, including a WALK requested but not yet promoted, and LOOK_DOWN.
     * The player goes to SLIDE over a special tile and to STAND otherwise, and the ground is
     * probed 1 pixel down at once.
     */
    public void onKeyReleased() {
        if (curState == WALK ||
            nextState == WALK ||
            curState == LOOK_DOWN) {
        	if (game.map.isSpecialAt(posX, posY)) {
        		changeState(SLIDE);
        	}
        	else {
        		changeState(STAND);
        	}
            moveWithCollision(0, 1);
        }
    }

    /**
     * Draws one frame as a list of tile records, five bytes each: image number offset from 200, x
     * offset facing right, y offset, x offset facing left, and a transform code. Codes 0 and 1
     * swap with each other, as do 2 and 3, to pick the image variant. Flipping uses the other x
     * offset and inverts the code-0 test passed to drawRegion.
     */
    private void drawClip(int baseX, int baseY, int index, boolean flip) {
        Image img = null;
        byte[] frame = roleFrames[index];
        for (int track = 0; track < frame.length; track += 5) {
            int transformMode = 0;
            switch (frame[track + 4]) {
                case 0: {
                    transformMode = 1;
                    break;
                }
                case 1: {
                    transformMode = 0;
                    break;
                }
                case 2: {
                    transformMode = 3;
                    break;
                }
                case 3: {
                    transformMode = 2;
                    break;
                }
                default: {}
            }
            img = Renderer.getImage(200 + frame[track], transformMode);
            Renderer.drawRegion(200 + frame[track], baseX + frame[track + (flip ? 3 : 1)],
            	baseY + frame[track + 2], 0, 0, img.getWidth(), img.getHeight(),
            	36, flip ? (frame[track + 4] == 0 ? 1 : 0) : (frame[track + 4] == 0 ? 0 : 1), 21);
        }
    }

    /**
     * Sets the first form's drawing offsets from the row for frameIndex, which drawRole subtracts
     * from drawX, and fixes the collision box at 17 by 33 pixels. Only the first two columns are
     * read.
     */
    public void applyFrameMetrics(int index) {
        byte[][] data = new byte[][]{
            {11, 4, 9, 0}, 
            {4, 7, 11, 0}, 
            {3, 7, 11, 0}, 
            {5, 10, 9, 0}, 
            {6, 9, 10, 0}, 
            {5, 10, 11, 0}, 
            {12, 2, 15, 0}, 
            {9, 8, 14, 0}, 
            {12, 9, 24, 0}, 
            {26, 1, 7, 0}, 
            {1, 12, 10, 0}, 
            {-2, 16, 2, 0}, 
            {-2, 32, 4, 0}, 
        };
        offsetX = data[frameIndex][0];
        offsetY = data[frameIndex][1];
        width = 17;
        height = 33;
    }
    
    /**
     * The second form's version of updateAnimation. It shares the promotion, death and blink
     * checks, but uses frames 0 to 17, horizontal steps one pixel shorter and the double jump. It
     * also counts airborne ticks and sets fallTooLong, so a long drop kills on landing.
     */
    public void updateAnimationAlt() {
        byte[] frames, attackFrames;
        byte[] walkOffsets;
        byte[] attackOffsets;
        if (nextState != curState) {
            stateTick = 0;
            curState = nextState;
        }
        drawY = 0;
        drawX = 0;
        if (blinkTimer > 0) blinkTimer--;
        if (curState != DEAD) {
        	if (health <= 0) {
        		dead = true;
                health = 0;
                changeState(DEAD);
        	}
            if (posY > game.map.mapSize[1] * 24 + 40) {
        		dead = true;
                health = 0;
                changeState(DEAD);
            }
        }
        switch (curState) {
            case JUMP:
            // DOUBLE_JUMP is a mid-air second jump. It rises like JUMP but continues into
            // DOUBLE_LEAP instead of LEAP.
            case DOUBLE_JUMP:
            	// Six rising ticks, as in JUMP; curState at the end decides whether the descent is
            	// LEAP or DOUBLE_LEAP.
            	frames = new byte[] { 14, 14, 14, 14, 14, 15 };
            	frameIndex = frames[stateTick];
            	if (facingLeft) {
            		// Uses stepX - 1, which is 5 pixels with the default, in either direction.
            		moveWithCollision(canMoveX ? -stepX + 1 : 0, -stepY);
            	} else {
            		moveWithCollision(canMoveX ? stepX - 1: 0, -stepY);
            	}
            	drawX = posX;
                drawY = posY;
                if ((++stateTick) >= frames.length) {
                	if (curState == JUMP) {
                		changeState(LEAP);
                	} else {
                		changeState(DOUBLE_LEAP);
                	}
                }
                break;
            case LEAP:
            case DOUBLE_LEAP:
                frameIndex = 16;
            	if (facingLeft) {
            		moveWithCollision(canMoveX ? -stepX + 1 : 0, stepY);
            	} else {
            		moveWithCollision(canMoveX ? stepX - 1: 0, stepY);
            	}
            	drawX = posX;
                drawY = posY;
                if (curState == LEAP) {
                	stateTick++;
                    // Staying airborne too long sets fallTooLong, which turns the next landing into
                    // death. The limits are 15 ticks in LEAP, 13 in DOUBLE_LEAP, 7 in FALL and 10
                    // in HURT.
                    if (stateTick == 15) {
                        fallTooLong = true;
                    }
                } else {
                	stateTick++;
                    if (stateTick == 13) {
                        fallTooLong = true;
                    }
                }
                break;
            case DEAD:
            	// Only drawX is moved off screen. The effect spawns on the first tick, and
            	// stateTick keeps counting.
            	drawX = -100;
            	if (stateTick == 0) {
            		game.spawnEffect(facingLeft ? posX : posX + 2, posY, 7, facingLeft ? -1 : 1);
            	}
            	stateTick++;
            	break;
            case STAND:
            	// An 18-frame idle loop that wraps like the first form's.
            	frames = new byte[] { 0, 2, 0, 0, 1, 0, 2, 0, 0, 1, 0, 3, 4, 3, 5, 3, 4, 3 };
                frameIndex = frames[stateTick];
                moved = false;
                moveWithCollision(0, 5);
                drawX = posX;
                drawY = posY;
                if (blinkTimer > 0 && blinkTimer % 2 == 0) {
                    drawX = -100;
                    drawY = -100;
                }
                stateTick++;
                if (stateTick == frames.length) {
                    stateTick = 0;
                }
                break;
            case ATTACK:
                attackFrames = new byte[] { 10, 11, 13, 12 };
                frameIndex = attackFrames[stateTick];
                // The attack frames lift the sprite by up to 4 pixels over four ticks before
                // returning to STAND.
                attackOffsets = new byte[] { 0, -4, -2, 0 };
                drawX = posX;
                drawY = posY + attackOffsets[stateTick];
                stateTick++;
                if (stateTick == attackFrames.length) {
                    changeState(STAND);
                }
                moveWithCollision(0, 1);
                break;
            case SWITCH_FORM:
            	drawX = -100;
                drawY = -100;
                stateTick++;
                if (stateTick == 6) {
                    changeState(STAND);
                }
                moveWithCollision(0, 1);
                break;
            case FALL:
                frameIndex = 16;
            	drawX += posX;
                drawY += posY;
                moveWithCollision(0, maxFallSpeed);
                stateTick++;
                if (stateTick == 7) {
                    fallTooLong = true;
                }
                break;
            case HURT:
                frameIndex = 17;
                if (stateTick <  4) {
                	if (facingLeft) {
                		moveWithCollision(0, -stepY);
                	} else {
                		moveWithCollision(0, -stepY);
                	}
                } else {
                    moveWithCollision(0, stepY + 3);
                }
                drawX = posX;
                drawY = posY;
                stateTick++;
                // Reaching tick 10 in HURT marks the fall as too long; after the 4 rising ticks,
                // that is 6 ticks of falling.
                if (stateTick == 10) {
                    fallTooLong = true;
                }
                break;
            case WALK:
            	frames = new byte[] { 6, 7, 8, 9 };
                frameIndex = frames[stateTick];
                walkOffsets = new byte[] { 0, 0, 0, 0 };
                if (facingLeft) {
                	moveWithCollision(-stepX + 1, 5);
                }
                else
                {
                	moveWithCollision(stepX - 1, 5);
                }
                drawX += posX;
                drawY += posY + walkOffsets[stateTick];
                stateTick++;
                if (stateTick >= frames.length) {
                    stateTick = 0;
                }
            	break;
            case LOOK_DOWN:
            	if ((++stateTick) < 25) {
            		LevelMap.cameraY += 5;
            	}
            	drawX = posX;
            	drawY = posY;
            	break;
            case SLIDE:
            	// Slides on frame 3 with the full stepX, unlike the shorter walk step.
            	frameIndex = 3;
            	drawX = posX;
            	drawY = posY;
            	moveWithCollision(facingLeft ? -stepX : stepX, 1);
            	stateTick++;
            	if (stateTick == 5) {
            		changeState(STAND);
            	}
            	break;
        }
    }
    /**
     * The second form's version of drawRole, using the offsets from applyFrameMetricsB and the
     * tiles from roleFrames2.
     */
    public void drawSecondary() {
        applyFrameMetricsB(frameIndex);
        drawX += facingLeft ? -offsetY : -offsetX;
        if (health > 0) {
        	drawSecondaryClip(drawX, drawY, frameIndex, facingLeft);
        }
    }
    
    /**
     * Uses the same record layout and transform mapping as drawClip, with image numbers offset
     * from 300 and frames taken from roleFrames2.
     */
    private void drawSecondaryClip(int baseX, int baseY, int index, boolean flip) {
        Image img = null;
        byte[] frame = roleFrames2[index];
        for (int track = 0; track < frame.length; track += 5) {
            int transformMode = 0;
            switch (frame[track + 4]) {
                case 0: {
                    transformMode = 1;
                    break;
                }
                case 1: {
                    transformMode = 0;
                    break;
                }
                case 2: {
                    transformMode = 3;
                    break;
                }
                case 3: {
                    transformMode = 2;
                    break;
                }
                default: {}
            }
            img = Renderer.getImage(300 + frame[track], transformMode);
            Renderer.drawRegion(300 + frame[track], baseX + frame[track + (flip ? 3 : 1)],
            	baseY + frame[track + 2], 0, 0, img.getWidth(), img.getHeight(),
            	36, flip ? (frame[track + 4] == 0 ? 1 : 0) : (frame[track + 4] == 0 ? 0 : 1), 21);
        }
    }
    /**
     * The second form's metrics: 18 rows for frames 0 to 17, so every frame that
     * updateAnimationAlt picks is in range. Like applyFrameMetrics, it reads the row for
     * frameIndex and fixes the box at 17 by 33.
     */
    public void applyFrameMetricsB(int index) {
        byte[][] data = new byte[][]{
        	{5, 15, 1, 0},
        	{2, 15, 1, 0},
        	{5, 15, 1, 0},
        	{0, 22, -5, 0},
        	{0, 22, -5, 0},
        	{0, 22, -5, 0},
        	{0, 12, 1, 0},
        	{0, 10, 0, 0},
        	{1, 7, 1, 0},
        	{1, 10, 0, 0},
        	{23, 1, -4, 0},
        	{17, 28, 2, 2},
        	{28, 8, 0, 0},
        	{28, 17, 0, 0},
        	{3, 8, 2, 0},
        	{2, 9, 3, 0},
        	{2, 9, 1, 0},
        	{13, 5, -4, 0},
        };
        offsetX = data[frameIndex][0];
        offsetY = data[frameIndex][1];
        width = 17;
        height = 33;
    }

    /**
     * Requests a state. It resets stateTick now, records curState as prevState and stores newState
     * for the next animation tick to promote. A call made after a case has incremented stateTick
     * still leaves stateTick at 0.
     */
    public void changeState(byte newState) {
        stateTick = 0;
        prevState = curState;
        nextState = newState;
    }

    /**
     * Does nothing in CLIMB, DEAD or LADDER, or during the 15-tick blink after a hit. Otherwise it
     * requests HURT, subtracts the damage and starts the blink; if health ends at 0 or below, the
     * next animation tick turns it into DEAD.
     */
    public void takeDamage(int damage) {
    	if (curState == CLIMB || curState == DEAD || curState == LADDER) {
    		return;
    	}
        if (blinkTimer == 0) {
        	changeState(HURT);
            health -= damage;
            blinkTimer = 15;
            game.spawnEffect(posX + (facingLeft ? 7 : 10), posY - 7, 2, facingLeft ? 1 : 0);
            return;
        }
    }
    /**
     * The UP-key action. From STAND at a door, it moves between stage 0 and stages 1 to 4; away
     * from a door, it jumps. From LEAP in the second form it starts the double jump, and since
     * that ends in DOUBLE_LEAP rather than LEAP, only one is possible per jump.
     */
    public void handleAction() {
    	if (curState == STAND) {
    		// The door is probed at the horizontal centre of the box, one box height above posY.
    		if (game.map.isDoorAt(posX + (width / 2), posY - height)) {
    			
                byte slot = game.map.findSpriteAt(LevelMap.hubDoors, posX, posY);
    			switch (game.stage) {
    				case 0:
    					// slot is 1-based into hubDoors. Column 2 equal to 1 enters a zone:
    					// slot 5 goes to zone 0, other slots to zone 9.
    					if (LevelMap.hubDoors[slot - 1][2] == 1) {
    		                if (slot == 5) game.openDialogue(0);
    		                else game.openDialogue(9);
    					}
    					else {
    						// Closing the curtain with stage set to the door's slot selects the
    						// next stage.
    						MainCanvas.state = MainCanvas.CURTAIN_CLOSE;
    						game.stage = slot;
    					}
    					break;
    		            
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                    	// Inside stages 1 to 4, a door returns to stage 0 only while carrying.
                    	// savedZoneType keeps the stage so that placeAtLevel puts the player at
                    	// that stage's door.
                    	if (game.carrying) {
                    		MainCanvas.state = MainCanvas.CURTAIN_CLOSE;
                    		GameCore.savedZoneType = game.stage;
                    		game.stage = 0;
                    	} 
                    	else if (game.map.checkSpawnPoint(posX, posY)) {
                            game.openDialogue(11);
                        } 
                    	else {
                            game.openDialogue(8);
                        }
                    	break;
                    }
    			}
    		} else {
    			changeState(JUMP);
    		}
    	} 
    	else if (curState == LEAP && !upright) {
    		changeState(DOUBLE_JUMP);
    	}
    }
}

// Internal sprite state codes for the player actor.
interface PlayerState {
    /**
     * Each code is a distinct byte compared against curState and nextState.
     */
    byte JUMP        = 0x05;
    byte LEAP        = 0x06;
    byte DEAD        = 0x07;
    byte STAND       = 0x09;
    byte ATTACK      = 0x0A;
    byte LADDER      = 0x0D;
    byte SWITCH_FORM = 0x0E;
    byte FALL        = 0x0F;
    byte HURT        = 0x11;
    byte CLIMB       = 0x13;
    byte DOUBLE_JUMP = 0x1C;
    byte DOUBLE_LEAP = 0x1D;
    byte WALK        = 0x15;
    byte LOOK_DOWN   = 0x17;
    byte SLIDE       = 0x18;
}
