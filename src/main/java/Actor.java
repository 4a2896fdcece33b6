/**
 * What an actor of the game holds: its position and drawing point, its hit box and frame
 * metrics, its state, health and level. PlayerSprite is the actor that extends it.
 */
public abstract class Actor {
    /**
     * LevelMap.loadLevel(0) builds the hub doors only while this is true, so a new game sets it
     * and a continued one keeps the doors it had.
     */
    static boolean freshHubDoors;

    /**
     * GameCore tests overlaps against the box posX, posY, width, height through
     * Renderer.intersects, so these four fields together form the hit box.
     */
    int posX;
    int posY;
    int drawX;
    int drawY;
    int width;
    int height;
    int offsetX;
    int offsetY;
    int pose;
    int stateTick;
    byte curState;
    boolean facingLeft;
    /**
     * GameCore moves to the death delay once health is 0 or less. The HUD bar is 50 * health /
     * maxHealth pixels wide, so maxHealth must not be 0.
     */
    int health;
    int maxHealth;
    int levelId;
    int startLevel;
    int respawnY;
    boolean active = true;
    /**
     * Health a walker loses on each tick of a melee hit, and twice this on each tick a shot
     * overlaps it.
     */
    int attackPower = 10;
}
