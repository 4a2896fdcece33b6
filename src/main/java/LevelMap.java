/*
 * Holds one level's tile map, camera and object tables, and drives their drawing and game-play
 * checks each frame. loadLevel drops the old level, sets the spawn point and camera, has loadMap
 * read the binary map and fills hard-coded sprite and hazard rows. paint then draws the
 * background, the visible tiles and the level's objects, and finally has updateSprites advance and
 * draw every sprite row. moveSprites, checkSpriteCollisions, checkLanding and checkPlatformHit act
 * between those rows and the game's player, sharing selected, targetY, moveX and moveY. Camera,
 * view size, map size and tile size are static, so every instance and static helper sees the last
 * map loaded.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelMap {
   static final int ZERO = 0;
   /**
    * Set only by the constructor. drawTiles, drawTiledRow and the camera clamps in followPlayer
    * and bobCamera size their work from it.
    */
   static int viewWidth;
   static int viewHeight;
   /**
    * Read as signed bytes by loadMap, so a tile side above 127 would come out negative. Every
    * pixel-to-cell conversion divides by these, and every cell-to-pixel conversion multiplies by
    * them.
    */
   static byte tileWidth;
   static byte tileHeight;
   /**
    * [0] is the column count and [1] the row count. loadMap reads both unsigned, so each is
    * 0..255, and a cell's index in tileGrid is column * mapSize[1] + row.
    */
   static int[] mapSize = new int[2];
   /**
    * Entry point of the level. For levels 1 to 4 drawObjects draws the door here, and
    * checkSpawnPoint tests against a 24x20 box at this point.
    */
   int spawnX;
   int spawnY;
   // Each row: x, y, per-type state values, and the sprite type at index 8.
   short[][] sprites;
   /**
    * Source of the player, tick, stage, coin count and projectile lists that the sprite and camera
    * methods read and change.
    */
   GameCore game;
   byte levelIndex;
   /**
    * One byte per cell, in column-major order. -1 marks an empty cell; other values pack an id and
    * a transform, which getTileId and getTileType decode. Null until loadMap runs, and null again
    * after unload.
    */
   byte[] tileGrid;
   /**
    * One name per tile id, in the same order as tileCodes. loadLevel hands the array to
    * Renderer.loadImages after each map read.
    */
   String[] imageNames;
   /**
    * Indexed by tile id. The flag bits tested by isPassable (10), isDoorAt (2), isClearAt (11),
    * isSpecialAt (3) and isFreeAt (12) all come from these codes.
    */
   short[] tileCodes;
   /**
    * World pixel at the view's top-left corner. Drawing calls pass world coordinates, and
    * drawBackground fills the view rectangle at this origin.
    */
   static int cameraX = 0;
   static int cameraY = 0;
   /**
    * Index of the row last found by checkLanding or checkPlatformHit. moveSprites copies that
    * row's step for the current tick into moveX and moveY.
    */
   byte selected = 0;
   /**
    * Signed pixels that the selected type 3 row moved during the last moveSprites call. moveY
    * holds the same for y.
    */
   int moveX = 0;
   int moveY = 0;
   /**
    * The y that a landing resolves to: row y - 14 from checkLanding, or row y - 30 from
    * checkPlatformHit.
    */
   int targetY;
   /**
    * Rows of x, y and a state; drawHubDoors draws only rows in state 1. The field is static, so
    * the states outlive a LevelMap and survive a reload of level 0 whenever Actor.freshHubDoors is
    * false.
    */
   static short[][] hubDoors = null;
   /**
    * One offset shared by every drawScrollingBackground call, whatever image that call draws.
    */
   static int scrollOffset = 0;
   static byte state = 0;
   /**
    * x of the image drawn by scrollBackground. It starts at 176 and is reset to 176 + cameraX.
    */
   int scrollX = 176;
   /**
    * Rows of x, y and a kind from 0 to 2. Levels 5 and 6 fill it and drawHazards draws it. unload
    * does not clear it.
    */
   short[][] hazards;
   public static final byte hitDamage = 10;
   byte spareFlag;
   short spareA;
   short spareB;
   short spareC;
   boolean running = true;

   /**
    * The view size is static, so building a second LevelMap changes it for the first one too. The
    * camera is reset to the map origin.
    */
   public LevelMap(int width, int height, GameCore game) {
      viewWidth = width;
      viewHeight = height;
      setCamera(0, 0);
      this.game = game;
   }

   /**
    * Nothing is clamped here; followPlayer and bobCamera clamp the camera on their next call.
    */
   public static void setCamera(int x, int y) {
      cameraX = x;
      cameraY = y;
   }

   /**
    * unload drops the previous level first. Each case sets its spawn point and starting camera,
    * reads its map, loads the map's images and fills sprites. Level 1 fills sprites before reading
    * the map. hazards and hubDoors are not cleared here, and level 0 sets hubDoors
    * only when Actor.freshHubDoors. Levels 0, 5, 6 and 7 keep the previous spawn point, level 7
    * gets no sprites, and values outside 0..7 only unload.
    */
   public void loadLevel(int level) {
      // The value is cast to byte before the switch, so a level of 256 selects case 0 and 264
      // selects no case.
      this.levelIndex = (byte)level;
      // Runs before any new data is read, so the old tile grid and sprite rows are released before
      // the new arrays are allocated.
      this.unload();
      switch(this.levelIndex) {
      case 0:
         this.loadMap("map0.dat");
         Renderer.loadImages(this.imageNames, 1);
         // The hub's four rows are type 4 flames. updateSprites needs their [2] frame counter to
         // start in 0..2, as it does here.
         this.sprites = new short[][]{{133, 213, 0, 0, 0, 0, 0, 0, 4}, {229, 213, 0, 0, 0, 0, 0, 0, 4}, {373, 213, 0, 0, 0, 0, 0, 0, 4}, {470, 213, 0, 0, 0, 0, 0, 0, 4}};
         if(Actor.freshHubDoors) {
            // Only the fifth door starts in state 1, so at first it is the only door drawHubDoors
            // draws.
            hubDoors = new short[][]{{84, 237, 0}, {180, 236, 0}, {420, 236, 0}, {516, 236, 0}, {300, 212, 1}};
         }
         break;
      case 1:
         this.spawnX = 60;
         this.spawnY = 572;
         cameraX = 15;
         cameraY = 416;
         // Layouts by type: type 0 rows step y by 1 or -1 at [5]; type 1 rows start in phase 0 or
         // 1 at [3] and take 7 steps at [5]; type 3 rows give a step at [4] and [5] and a span at
         // [6]; type 5 rows step 3 along x for 20 ticks and hold 100 health at [7].
         this.sprites = new short[][]{{230, 545, 0, 0, 0, 1, 0, 0, 0}, {250, 545, 0, 0, 0, -1, 0, 0, 0}, {270, 545, 0, 0, 0, 1, 0, 0, 0}, {290, 545, 0, 0, 0, -1, 0, 0, 0}, {310, 545, 0, 0, 0, 1, 0, 0, 0}, {540, 545, 0, 0, 0, 1, 0, 0, 0}, {560, 545, 0, 0, 0, -1, 0, 0, 0}, {580, 545, 0, 0, 0, 1, 0, 0, 0}, {600, 545, 0, 0, 0, -1, 0, 0, 0}, {620, 545, 0, 0, 0, 1, 0, 0, 0}, {220, 299, 0, 0, 0, 1, 0, 0, 0}, {200, 299, 0, 0, 0, -1, 0, 0, 0}, {240, 299, 0, 0, 0, -1, 0, 0, 0}, {260, 299, 0, 0, 0, 1, 0, 0, 0}, {280, 299, 0, 0, 0, -1, 0, 0, 0}, {640, 299, 0, 0, 0, 1, 0, 0, 0}, {660, 299, 0, 0, 0, -1, 0, 0, 0}, {680, 299, 0, 0, 0, 1, 0, 0, 0}, {700, 299, 0, 0, 0, -1, 0, 0, 0}, {720, 299, 0, 0, 0, 1, 0, 0, 0}, {920, 545, 0, 0, 0, -1, 0, 0, 0}, {940, 545, 0, 0, 0, 1, 0, 0, 0}, {960, 545, 0, 0, 0, -1, 0, 0, 0}, {980, 545, 0, 0, 0, 1, 0, 0, 0}, {1000, 545, 0, 0, 0, -1, 0, 0, 0}, {830, 155, 0, 0, 0, 1, 0, 0, 0}, {850, 155, 0, 0, 0, -1, 0, 0, 0}, {870, 155, 0, 0, 0, 1, 0, 0, 0}, {890, 155, 0, 0, 0, -1, 0, 0, 0}, {910, 155, 0, 0, 0, 1, 0, 0, 0}, {195, 393, 0, 1, 0, 7, 0, 0, 1}, {230, 393, 0, 0, 0, 7, 0, 0, 1}, {265, 393, 0, 1, 0, 7, 0, 0, 1}, {300, 393, 0, 0, 0, 7, 0, 0, 1}, {335, 393, 0, 1, 0, 7, 0, 0, 1}, {370, 393, 0, 0, 0, 7, 0, 0, 1}, {202, 73, 0, 1, 0, 7, 0, 0, 1}, {275, 73, 0, 1, 0, 7, 0, 0, 1}, {350, 73, 0, 1, 0, 7, 0, 0, 1}, {484, 470, 0, 0, 0, 1, 0, 0, 2}, {561, 470, 0, 0, 0, 1, 0, 0, 2}, {708, 350, 0, 0, 0, 1, 0, 0, 2}, {671, 350, 0, 0, 0, 1, 0, 0, 2}, {747, 350, 0, 0, 0, 1, 0, 0, 2}, {238, 157, 0, 0, 0, 1, 0, 0, 2}, {523, 470, 0, 0, 0, 0, 0, 0, 2}, {600, 470, 0, 0, 0, 0, 0, 0, 2}, {316, 157, 0, 0, 0, 0, 0, 0, 2}, {900, 589, 0, 0, 6, 0, 30, 0, 3}, {751, 589, 0, 0, 0, -5, 20, 0, 3}, {1145, 540, 0, 0, 0, -5, 20, 0, 3}, {122, 120, 0, 0, 0, 0, 0, 0, 4}, {379, 120, 0, 0, 0, 0, 0, 0, 4}, {518, 168, 0, 0, 0, 0, 0, 0, 4}, {808, 168, 0, 0, 0, 0, 0, 0, 4}, {982, 168, 0, 0, 0, 0, 0, 0, 4}, {1045, 311, 0, 0, 0, 0, 0, 0, 4}, {794, 311, 0, 0, 0, 0, 0, 0, 4}, {522, 311, 0, 0, 0, 0, 0, 0, 4}, {306, 311, 0, 0, 0, 0, 0, 0, 4}, {162, 432, 0, 0, 0, 0, 0, 0, 4}, {427, 432, 0, 0, 0, 0, 0, 0, 4}, {143, 552, 0, 0, 0, 0, 0, 0, 4}, {421, 552, 0, 0, 0, 0, 0, 0, 4}, {670, 552, 0, 0, 0, 0, 0, 0, 4}, {652, 432, 0, 0, 0, 0, 0, 0, 4}, {902, 387, 0, 0, 3, 0, 20, 100, 5}, {956, 435, 0, 0, 3, 0, 20, 100, 5}, {1053, 452, 0, 0, 3, 0, 20, 100, 5}, {1043, 550, 0, 0, 3, 0, 20, 100, 5}, {366, 569, 0, 0, 3, 0, 20, 100, 5}, {692, 561, 0, 0, 3, 0, 20, 100, 5}, {618, 453, 0, 0, 3, 0, 20, 100, 5}, {582, 186, 0, 0, 3, 0, 20, 100, 5}, {910, 192, 0, 0, 3, 0, 20, 100, 5}};
         this.loadMap("map1.dat");
         Renderer.loadImages(this.imageNames, 1);
         break;
      case 2:
         this.spawnX = 60;
         this.spawnY = 788;
         cameraX = 9;
         cameraY = 652;
         this.loadMap("map2.dat");
         Renderer.loadImages(this.imageNames, 1);
         // Level 2 adds type 6 trap rows. Their hit box at [6] and [7] starts at 0 and stays 0
         // until updateSprites sets it.
         this.sprites = new short[][]{{270, 92, 0, 0, 0, 1, 0, 0, 0}, {290, 92, 0, 0, 0, -1, 0, 0, 0}, {310, 92, 0, 0, 0, 1, 0, 0, 0}, {330, 92, 0, 0, 0, -1, 0, 0, 0}, {350, 92, 0, 0, 0, 1, 0, 0, 0}, {200, 760, 0, 0, 0, -1, 0, 0, 0}, {220, 760, 0, 0, 0, 1, 0, 0, 0}, {240, 760, 0, 0, 0, -1, 0, 0, 0}, {260, 760, 0, 0, 0, 1, 0, 0, 0}, {280, 760, 0, 0, 0, -1, 0, 0, 0}, {480, 760, 0, 0, 0, 1, 0, 0, 0}, {500, 760, 0, 0, 0, -1, 0, 0, 0}, {520, 760, 0, 0, 0, 1, 0, 0, 0}, {540, 760, 0, 0, 0, -1, 0, 0, 0}, {560, 760, 0, 0, 0, 1, 0, 0, 0}, {240, 587, 0, 0, 0, -1, 0, 0, 0}, {260, 587, 0, 0, 0, 1, 0, 0, 0}, {280, 587, 0, 0, 0, -1, 0, 0, 0}, {300, 587, 0, 0, 0, 1, 0, 0, 0}, {320, 587, 0, 0, 0, -1, 0, 0, 0}, {500, 364, 0, 0, 0, 1, 0, 0, 0}, {520, 364, 0, 0, 0, -1, 0, 0, 0}, {540, 364, 0, 0, 0, 1, 0, 0, 0}, {560, 364, 0, 0, 0, -1, 0, 0, 0}, {580, 364, 0, 0, 0, 1, 0, 0, 0}, {740, 254, 0, 0, 0, -1, 0, 0, 0}, {760, 254, 0, 0, 0, 1, 0, 0, 0}, {780, 254, 0, 0, 0, -1, 0, 0, 0}, {800, 254, 0, 0, 0, 1, 0, 0, 0}, {820, 254, 0, 0, 0, -1, 0, 0, 0}, {680, 80, 0, 0, 0, 1, 0, 0, 0}, {700, 80, 0, 0, 0, 1, 0, 0, 0}, {720, 80, 0, 0, 0, 1, 0, 0, 0}, {740, 80, 0, 0, 0, 1, 0, 0, 0}, {760, 80, 0, 0, 0, 1, 0, 0, 0}, {220, 205, 0, 1, 0, 7, 0, 0, 1}, {249, 205, 0, 1, 0, 7, 0, 0, 1}, {385, 205, 0, 1, 0, 7, 0, 0, 1}, {772, 586, 0, 1, 0, 7, 0, 0, 1}, {801, 586, 0, 0, 0, 7, 0, 0, 1}, {310, 812, 0, 0, 0, 0, 0, 0, 2}, {454, 812, 0, 0, 0, 0, 0, 0, 2}, {424, 642, 0, 0, 0, 1, 0, 0, 2}, {607, 780, 0, 0, 0, -5, 20, 0, 3}, {600, 420, 0, 0, 0, -5, 20, 0, 3}, {40, 600, 0, 0, 0, -5, 20, 0, 3}, {138, 746, 0, 0, 0, 0, 0, 0, 4}, {300, 746, 0, 0, 0, 0, 0, 0, 4}, {451, 746, 0, 0, 0, 0, 0, 0, 4}, {438, 560, 0, 0, 0, 0, 0, 0, 4}, {291, 560, 0, 0, 0, 0, 0, 0, 4}, {150, 560, 0, 0, 0, 0, 0, 0, 4}, {477, 375, 0, 0, 0, 0, 0, 0, 4}, {300, 375, 0, 0, 0, 0, 0, 0, 4}, {112, 375, 0, 0, 0, 0, 0, 0, 4}, {37, 508, 0, 0, 0, 0, 0, 0, 4}, {605, 656, 0, 0, 0, 0, 0, 0, 4}, {177, 230, 0, 0, 0, 0, 0, 0, 4}, {322, 230, 0, 0, 0, 0, 0, 0, 4}, {481, 230, 0, 0, 0, 0, 0, 0, 4}, {610, 314, 0, 0, 0, 0, 0, 0, 4}, {46, 166, 0, 0, 0, 0, 0, 0, 4}, {199, 100, 0, 0, 0, 0, 0, 0, 4}, {362, 100, 0, 0, 0, 0, 0, 0, 4}, {562, 100, 0, 0, 0, 0, 0, 0, 4}, {817, 132, 0, 0, 0, 0, 0, 0, 4}, {704, 254, 0, 0, 0, 0, 0, 0, 4}, {881, 347, 0, 0, 0, 0, 0, 0, 4}, {708, 494, 0, 0, 0, 0, 0, 0, 4}, {877, 657, 0, 0, 0, 0, 0, 0, 4}, {772, 769, 0, 0, 0, 0, 0, 0, 4}, {788, 660, 0, 0, 3, 0, 20, 100, 5}, {717, 490, 0, 0, 3, 0, 20, 100, 5}, {607, 800, 0, 0, 3, 0, 20, 100, 5}, {164, 112, 0, 0, 3, 0, 20, 100, 5}, {261, 112, 0, 0, 3, 0, 20, 100, 5}, {422, 112, 0, 0, 3, 0, 20, 100, 5}, {824, 370, 0, 0, 3, 0, 20, 100, 5}, {153, 445, 0, 0, 0, 0, 0, 0, 6}, {415, 445, 0, 0, 0, 0, 0, 0, 6}, {287, 445, 0, 0, 0, 0, 0, 0, 6}, {796, 518, 0, 0, 0, 0, 0, 0, 6}};
         break;
      case 3:
         this.spawnX = 444;
         this.spawnY = 188;
         cameraX = 398;
         cameraY = 51;
         this.loadMap("map3.dat");
         Renderer.loadImages(this.imageNames, 1);
         this.sprites = new short[][]{{220, 73, 0, 0, 0, 1, 0, 0, 0}, {240, 73, 0, 0, 0, -1, 0, 0, 0}, {260, 73, 0, 0, 0, 1, 0, 0, 0}, {280, 73, 0, 0, 0, -1, 0, 0, 0}, {300, 73, 0, 0, 0, 1, 0, 0, 0}, {60, 521, 0, 0, 0, -1, 0, 0, 0}, {80, 521, 0, 0, 0, 1, 0, 0, 0}, {100, 521, 0, 0, 0, -1, 0, 0, 0}, {120, 521, 0, 0, 0, 1, 0, 0, 0}, {140, 521, 0, 0, 0, -1, 0, 0, 0}, {810, 509, 0, 0, 0, 1, 0, 0, 0}, {820, 509, 0, 0, 0, -1, 0, 0, 0}, {830, 509, 0, 0, 0, 1, 0, 0, 0}, {850, 509, 0, 0, 0, -1, 0, 0, 0}, {870, 509, 0, 0, 0, 1, 0, 0, 0}, {290, 208, 0, 0, 0, -1, 0, 0, 0}, {310, 208, 0, 0, 0, 1, 0, 0, 0}, {330, 208, 0, 0, 0, -1, 0, 0, 0}, {350, 208, 0, 0, 0, 1, 0, 0, 0}, {370, 208, 0, 0, 0, -1, 0, 0, 0}, {540, 208, 0, 0, 0, 1, 0, 0, 0}, {560, 208, 0, 0, 0, -1, 0, 0, 0}, {580, 208, 0, 0, 0, 1, 0, 0, 0}, {600, 208, 0, 0, 0, -1, 0, 0, 0}, {620, 208, 0, 0, 0, 1, 0, 0, 0}, {630, 646, 0, 0, 0, -1, 0, 0, 0}, {650, 646, 0, 0, 0, 1, 0, 0, 0}, {670, 646, 0, 0, 0, -1, 0, 0, 0}, {690, 646, 0, 0, 0, 1, 0, 0, 0}, {710, 646, 0, 0, 0, -1, 0, 0, 0}, {150, 646, 0, 0, 0, -1, 0, 0, 0}, {170, 646, 0, 0, 0, 1, 0, 0, 0}, {190, 646, 0, 0, 0, -1, 0, 0, 0}, {210, 646, 0, 0, 0, 1, 0, 0, 0}, {230, 646, 0, 0, 0, -1, 0, 0, 0}, {114, 467, 0, 1, 0, 7, 0, 0, 1}, {143, 467, 0, 1, 0, 7, 0, 0, 1}, {172, 467, 0, 0, 0, 7, 0, 0, 1}, {201, 467, 0, 0, 0, 7, 0, 0, 1}, {230, 467, 0, 1, 0, 7, 0, 0, 1}, {259, 467, 0, 1, 0, 7, 0, 0, 1}, {611, 467, 0, 1, 0, 7, 0, 0, 1}, {640, 467, 0, 1, 0, 7, 0, 0, 1}, {669, 467, 0, 0, 0, 7, 0, 0, 1}, {698, 467, 0, 0, 0, 7, 0, 0, 1}, {727, 467, 0, 1, 0, 7, 0, 0, 1}, {756, 467, 0, 1, 0, 7, 0, 0, 1}, {388, 718, 0, 0, 0, 0, 0, 0, 2}, {349, 718, 0, 0, 0, 0, 0, 0, 2}, {117, 419, 0, 0, 0, 0, 0, 0, 2}, {156, 419, 0, 0, 0, 0, 0, 0, 2}, {490, 718, 0, 0, 0, 1, 0, 0, 2}, {528, 718, 0, 0, 0, 1, 0, 0, 2}, {684, 419, 0, 0, 0, 1, 0, 0, 2}, {721, 419, 0, 0, 0, 1, 0, 0, 2}, {874, 697, 0, 0, 0, -5, 20, 0, 3}, {30, 694, 0, 0, 0, -5, 20, 0, 3}, {28, 222, 0, 0, 0, -5, 20, 0, 3}, {873, 234, 0, 0, 0, -5, 20, 0, 3}, {49, 81, 0, 0, 0, 0, 0, 0, 4}, {55, 276, 0, 0, 0, 0, 0, 0, 4}, {139, 367, 0, 0, 0, 0, 0, 0, 4}, {294, 367, 0, 0, 0, 0, 0, 0, 4}, {53, 520, 0, 0, 0, 0, 0, 0, 4}, {228, 520, 0, 0, 0, 0, 0, 0, 4}, {137, 660, 0, 0, 0, 0, 0, 0, 4}, {272, 660, 0, 0, 0, 0, 0, 0, 4}, {448, 660, 0, 0, 0, 0, 0, 0, 4}, {634, 660, 0, 0, 0, 0, 0, 0, 4}, {785, 660, 0, 0, 0, 0, 0, 0, 4}, {836, 520, 0, 0, 0, 0, 0, 0, 4}, {586, 520, 0, 0, 0, 0, 0, 0, 4}, {867, 367, 0, 0, 0, 0, 0, 0, 4}, {858, 81, 0, 0, 0, 0, 0, 0, 4}, {298, 81, 0, 0, 0, 0, 0, 0, 4}, {608, 81, 0, 0, 0, 0, 0, 0, 4}, {798, 527, 0, 0, 3, 0, 20, 100, 5}, {576, 531, 0, 0, 3, 0, 20, 100, 5}, {75, 530, 0, 0, 3, 0, 20, 100, 5}, {290, 527, 0, 0, 3, 0, 20, 100, 5}, {120, 83, 0, 0, 3, 0, 20, 100, 5}, {249, 83, 0, 0, 3, 0, 20, 100, 5}, {279, 230, 0, 0, 3, 0, 20, 100, 5}, {513, 230, 0, 0, 3, 0, 20, 100, 5}, {715, 226, 0, 0, 3, 0, 20, 100, 5}, {113, 231, 0, 0, 3, 0, 20, 100, 5}, {214, 399, 0, 0, 3, 0, 20, 100, 5}, {600, 395, 0, 0, 3, 0, 20, 100, 5}, {161, 103, 0, 0, 0, 0, 0, 0, 6}, {320, 250, 0, 0, 0, 0, 0, 0, 6}, {522, 250, 0, 0, 0, 0, 0, 0, 6}, {195, 710, 0, 0, 0, 0, 0, 0, 6}, {721, 710, 0, 0, 0, 0, 0, 0, 6}};
         break;
      case 4:
         this.spawnX = 84;
         this.spawnY = 524;
         cameraX = 39;
         cameraY = 388;
         this.loadMap("map4.dat");
         Renderer.loadImages(this.imageNames, 1);
         this.sprites = new short[][]{{618, 215, 0, 0, 0, 7, 0, 0, 1}, {647, 215, 0, 1, 0, 7, 0, 0, 1}, {676, 215, 0, 0, 0, 7, 0, 0, 1}, {705, 215, 0, 1, 0, 7, 0, 0, 1}, {734, 215, 0, 0, 0, 7, 0, 0, 1}, {763, 215, 0, 1, 0, 7, 0, 0, 1}, {795, 164, 0, 0, 0, 0, 0, 0, 2}, {207, 378, 0, 0, 0, 1, 0, 0, 2}, {830, 284, 0, 0, 0, 1, 0, 0, 2}, {152, 161, 0, 0, 6, 0, 30, 0, 3}, {355, 560, 0, 0, 6, 0, 30, 0, 3}, {544, 350, 0, 0, 0, -5, 40, 0, 3}, {232, 485, 0, 0, 0, 0, 0, 0, 4}, {326, 489, 0, 0, 0, 0, 0, 0, 4}, {421, 489, 0, 0, 0, 0, 0, 0, 4}, {519, 489, 0, 0, 0, 0, 0, 0, 4}, {617, 489, 0, 0, 0, 0, 0, 0, 4}, {710, 489, 0, 0, 0, 0, 0, 0, 4}, {873, 188, 0, 0, 0, 0, 0, 0, 4}, {272, 245, 0, 0, 0, 0, 0, 0, 4}, {427, 245, 0, 0, 0, 0, 0, 0, 4}, {200, 98, 0, 0, 0, 0, 0, 0, 4}, {347, 98, 0, 0, 0, 0, 0, 0, 4}, {530, 98, 0, 0, 0, 0, 0, 0, 4}, {577, 363, 0, 0, 0, 0, 0, 0, 4}, {720, 363, 0, 0, 0, 0, 0, 0, 4}, {876, 432, 0, 0, 0, 0, 0, 0, 4}, {583, 245, 0, 0, 0, 0, 0, 0, 4}, {792, 245, 0, 0, 0, 0, 0, 0, 4}, {698, 120, 0, 0, 0, 0, 0, 0, 4}, {806, 120, 0, 0, 0, 0, 0, 0, 4}, {330, 514, 0, 0, 3, 0, 20, 100, 5}, {639, 504, 0, 0, 3, 0, 20, 100, 5}, {735, 354, 0, 0, 3, 0, 20, 100, 5}, {213, 196, 0, 0, 3, 0, 20, 100, 5}, {240, 245, 0, 0, 3, 0, 20, 100, 5}, {199, 292, 0, 0, 3, 0, 20, 100, 5}, {157, 355, 0, 0, 3, 0, 20, 100, 5}, {267, 352, 0, 0, 3, 0, 20, 100, 5}, {475, 111, 0, 0, 3, 0, 20, 100, 5}, {392, 119, 0, 0, 3, 0, 20, 100, 5}, {642, 248, 0, 0, 3, 0, 20, 100, 5}, {761, 250, 0, 0, 3, 0, 20, 100, 5}};
         break;
      case 5:
         cameraX = 0;
         cameraY = 316;
         this.loadMap("map5.dat");
         Renderer.loadImages(this.imageNames, 1);
         // Each hazard's kind at [2] picks the image drawHazards uses. This list replaces the
         // hazards of any earlier level.
         this.hazards = new short[][]{{596, 465, 0}, {1073, 465, 0}, {1685, 465, 0}, {1539, 465, 0}, {2071, 465, 0}, {88, 465, 0}, {267, 465, 0}, {1119, 465, 0}, {665, 465, 0}, {39, 465, 1}, {1031, 465, 1}, {536, 465, 2}, {2028, 465, 2}};
         this.sprites = new short[][]{{530, 312, 0, 0, 0, 1, 0, 0, 0}, {550, 312, 0, 0, 0, -1, 0, 0, 0}, {570, 312, 0, 0, 0, 1, 0, 0, 0}, {590, 312, 0, 0, 0, -1, 0, 0, 0}, {610, 312, 0, 0, 0, 1, 0, 0, 0}, {1100, 400, 0, 0, 0, 1, 0, 0, 0}, {1120, 400, 0, 0, 0, -1, 0, 0, 0}, {1140, 400, 0, 0, 0, 1, 0, 0, 0}, {1160, 400, 0, 0, 0, -1, 0, 0, 0}, {1180, 400, 0, 0, 0, 1, 0, 0, 0}, {1610, 427, 0, 0, 0, -1, 0, 0, 0}, {1630, 427, 0, 0, 0, 1, 0, 0, 0}, {1650, 427, 0, 0, 0, -1, 0, 0, 0}, {1670, 427, 0, 0, 0, 1, 0, 0, 0}, {1690, 427, 0, 0, 0, -1, 0, 0, 0}, {1740, 422, 0, 0, 0, 1, 0, 0, 0}, {1760, 422, 0, 0, 0, -1, 0, 0, 0}, {1780, 422, 0, 0, 0, 1, 0, 0, 0}, {1800, 422, 0, 0, 0, -1, 0, 0, 0}, {1820, 422, 0, 0, 0, 1, 0, 0, 0}, {1563, 472, 0, 0, 0, 1, 0, 0, 2}, {1710, 472, 0, 0, 0, 1, 0, 0, 2}, {1854, 472, 0, 0, 0, 1, 0, 0, 2}, {355, 385, 0, 0, 3, 0, 20, 100, 5}, {216, 338, 0, 0, 3, 0, 20, 100, 5}, {344, 288, 0, 0, 3, 0, 20, 100, 5}, {668, 337, 0, 0, 3, 0, 20, 100, 5}, {910, 228, 0, 0, 3, 0, 20, 100, 5}, {720, 426, 0, 0, 3, 0, 20, 100, 5}, {721, 374, 0, 0, 3, 0, 20, 100, 5}, {721, 323, 0, 0, 3, 0, 20, 100, 5}, {723, 277, 0, 0, 3, 0, 20, 100, 5}, {985, 373, 0, 0, 3, 0, 20, 100, 5}, {1240, 382, 0, 0, 3, 0, 20, 100, 5}, {1446, 268, 0, 0, 3, 0, 20, 100, 5}, {1465, 318, 0, 0, 3, 0, 20, 100, 5}, {1449, 367, 0, 0, 3, 0, 20, 100, 5}, {1468, 415, 0, 0, 3, 0, 20, 100, 5}, {1839, 96, 0, 0, 3, 0, 20, 100, 5}, {1570, 366, 0, 0, 3, 0, 20, 100, 5}, {1699, 262, 0, 0, 3, 0, 20, 100, 5}, {1722, 360, 0, 0, 3, 0, 20, 100, 5}, {1597, 199, 0, 0, 3, 0, 20, 100, 5}, {1522, 143, 0, 0, 3, 0, 20, 100, 5}, {2016, 239, 0, 0, 3, 0, 20, 100, 5}, {2044, 343, 0, 0, 3, 0, 20, 100, 5}, {1119, 469, 0, 0, 0, 0, 0, 0, 6}, {254, 469, 0, 0, 0, 0, 0, 0, 6}};
         break;
      case 6:
         cameraX = 0;
         cameraY = 220;
         this.loadMap("map6.dat");
         Renderer.loadImages(this.imageNames, 1);
         this.sprites = new short[][]{{2770, 344, 0, 0, 0, 1, 0, 0, 0}, {2790, 344, 0, 0, 0, 1, 0, 0, 0}, {2810, 344, 0, 0, 0, 1, 0, 0, 0}, {2830, 344, 0, 0, 0, 1, 0, 0, 0}, {2850, 344, 0, 0, 0, 1, 0, 0, 0}, {1600, 84, 0, 0, 0, 1, 0, 0, 0}, {1620, 84, 0, 0, 0, 1, 0, 0, 0}, {1640, 84, 0, 0, 0, 1, 0, 0, 0}, {1660, 84, 0, 0, 0, 1, 0, 0, 0}, {1680, 84, 0, 0, 0, 1, 0, 0, 0}, {1660, 340, 0, 0, 0, 1, 0, 0, 0}, {1680, 340, 0, 0, 0, 1, 0, 0, 0}, {1700, 340, 0, 0, 0, 1, 0, 0, 0}, {1720, 340, 0, 0, 0, 1, 0, 0, 0}, {1740, 340, 0, 0, 0, 1, 0, 0, 0}, {1533, 281, 0, 0, 0, 1, 0, 0, 2}, {1569, 281, 0, 0, 0, 1, 0, 0, 2}, {392, 329, 0, 0, 3, 0, 20, 100, 5}, {634, 226, 0, 0, 3, 0, 20, 100, 5}, {1204, 313, 0, 0, 3, 0, 20, 100, 5}, {1250, 243, 0, 0, 3, 0, 20, 100, 5}, {1364, 165, 0, 0, 3, 0, 20, 100, 5}, {1480, 99, 0, 0, 3, 0, 20, 100, 5}, {2024, 162, 0, 0, 3, 0, 20, 100, 5}, {2152, 175, 0, 0, 3, 0, 20, 100, 5}, {2583, 160, 0, 0, 3, 0, 20, 100, 5}, {2741, 168, 0, 0, 3, 0, 20, 100, 5}, {2878, 166, 0, 0, 3, 0, 20, 100, 5}, {2963, 140, 0, 0, 3, 0, 20, 100, 5}, {3185, 217, 0, 0, 3, 0, 20, 100, 5}, {3254, 285, 0, 0, 3, 0, 20, 100, 5}, {2285, 246, 0, 0, 3, 0, 20, 100, 5}, {2213, 314, 0, 0, 3, 0, 20, 100, 5}, {436, 372, 0, 0, 0, 0, 0, 0, 6}, {452, 373, 0, 0, 0, 0, 0, 0, 6}, {468, 373, 0, 0, 0, 0, 0, 0, 6}, {627, 373, 0, 0, 0, 0, 0, 0, 6}, {643, 373, 0, 0, 0, 0, 0, 0, 6}, {659, 373, 0, 0, 0, 0, 0, 0, 6}, {1710, 373, 0, 0, 0, 0, 0, 0, 6}, {1726, 373, 0, 0, 0, 0, 0, 0, 6}, {1742, 373, 0, 0, 0, 0, 0, 0, 6}, {2269, 373, 0, 0, 0, 0, 0, 0, 6}, {2285, 373, 0, 0, 0, 0, 0, 0, 6}, {2360, 373, 0, 0, 0, 0, 0, 0, 6}, {2376, 373, 0, 0, 0, 0, 0, 0, 6}, {2486, 301, 0, 0, 0, 0, 0, 0, 6}, {2502, 301, 0, 0, 0, 0, 0, 0, 6}, {2623, 204, 0, 0, 0, 0, 0, 0, 6}, {2639, 204, 0, 0, 0, 0, 0, 0, 6}, {2655, 204, 0, 0, 0, 0, 0, 0, 6}, {2770, 205, 0, 0, 0, 0, 0, 0, 6}, {2786, 205, 0, 0, 0, 0, 0, 0, 6}, {2802, 205, 0, 0, 0, 0, 0, 0, 6}, {3293, 373, 0, 0, 0, 0, 0, 0, 6}, {3428, 373, 0, 0, 0, 0, 0, 0, 6}, {3443, 373, 0, 0, 0, 0, 0, 0, 6}, {3459, 373, 0, 0, 0, 0, 0, 0, 6}, {3121, 373, 0, 0, 0, 0, 0, 0, 6}, {3137, 373, 0, 0, 0, 0, 0, 0, 6}, {3153, 373, 0, 0, 0, 0, 0, 0, 6}, {3307, 373, 0, 0, 0, 0, 0, 0, 6}};
         // Set after the sprites; no method reads both during loading, so the order has no effect.
         this.hazards = new short[][]{{47, 370, 1}, {1703, 368, 1}, {267, 365, 2}, {626, 370, 2}, {440, 366, 2}, {1519, 272, 2}, {302, 370, 0}, {1554, 273, 0}, {3565, 369, 0}};
         break;
      case 7:
         cameraX = 0;
         cameraY = 0;
         this.loadMap("map7.dat");
         // Level 7 gets only a map. unload left sprites null, so every sprite method skips this
         // level.
         Renderer.loadImages(this.imageNames, 1);
      }

   }

   public void unload() {
      // hazards, imageNames and tileCodes stay in place. drawObjects reads hazards only for levels
      // 5 and 6.
      this.sprites = null;
      this.tileGrid = null;
      // Asks the VM to reclaim the arrays just dropped, before the next level allocates its own.
      System.gc();
   }

   public void drawHazards(short[][] list) {
      if(list != null) {
         for(int i = 0; i < list.length; ++i) {
            // Kind 0 draws image 41, kind 1 image 22 and kind 2 image 23. Any other kind draws
            // nothing.
            switch(list[i][2]) {
            case 0:
               Renderer.drawImage(41, list[i][0], list[i][1], 36, 0, 20);
               break;
            case 1:
               Renderer.drawImage(22, list[i][0], list[i][1], 36, 0, 20);
               break;
            case 2:
               Renderer.drawImage(23, list[i][0], list[i][1], 36, 0, 20);
            }
         }
      }

   }

   /**
    * Moves each row one step through its type's state machine and draws it, changing the rows in
    * place. paint calls it once per frame, so the animations advance at the paint rate. Type 3
    * rows are only drawn here; moveSprites moves them. A null list does nothing.
    */
   public void updateSprites(short[][] list) {
      if(list != null) {
         for(int i = 0; i < list.length; ++i) {
            // Groups of five: frame index, x offset, y offset, unused, transform flag.
            byte[] parts = null;
            // Type 0 bobs: [4] is the phase, [3] counts steps and [5] is the step. With [5] = 1
            // and y = 545, y goes to 550 over 5 ticks, to 540 over 10 ticks, then back to 545 over
            // 5, so each 20-tick cycle ends where it began.
            switch(list[i][8]) {
            case 0:
               switch(list[i][4]) {
               case 0:
                  list[i][1] = (short)(list[i][1] + list[i][5]);
                  ++list[i][3];
                  if(list[i][3] == 5) {
                     list[i][3] = 0;
                     list[i][4] = 1;
                  }
                  break;
               case 1:
                  list[i][1] = (short)(list[i][1] - list[i][5]);
                  ++list[i][3];
                  if(list[i][3] == 10) {
                     list[i][3] = 0;
                     list[i][4] = 2;
                  }
                  break;
               case 2:
                  list[i][1] = (short)(list[i][1] + list[i][5]);
                  ++list[i][3];
                  if(list[i][3] == 5) {
                     list[i][3] = 0;
                     list[i][4] = 0;
                  }
               }

               // checkSpriteCollisions sets [2] to 1 on pickup. After that the row keeps bobbing
               // but is no longer drawn.
               if(list[i][2] == 0) {
                  Renderer.drawRegion(29, list[i][0], list[i][1], 0, 0, 12, 12, 36, 0, 100);
               }
               break;
            case 1:
               // Type 1 is a column that stretches: [3] is the phase, [2] counts ticks, [4] is the
               // number of 10-pixel segments and [5] the number of steps. Phase 0 waits 20 ticks,
               // phase 1 adds 10 to y each tick, phase 3 holds, and phase 2 moves back. With [5] =
               // 7 the base travels 70 pixels.
               byte[][] columnFrames = new byte[][]{{0, 0, 3, 10}, {0, 0, 3, 30}, {3, 0, 14, 33}};
               switch(list[i][3]) {
               case 0:
                  ++list[i][2];
                  if(list[i][2] == 20) {
                     list[i][3] = 1;
                     list[i][2] = 0;
                  }

                  // The segment count is reset to 1 on every waiting tick. With [5] = 7, phase 1
                  // grows it to 8 and phase 2 brings it back to 1.
                  list[i][4] = 1;
                  break;
               case 1:
                  list[i][1] = (short)(list[i][1] + 10);
                  ++list[i][4];
                  ++list[i][2];
                  // The counter is compared with ==, so [5] must be at least 1; otherwise the
                  // counter passes it and the phase never ends.
                  if(list[i][2] == list[i][5]) {
                     list[i][2] = 0;
                     list[i][3] = 3;
                  }
                  break;
               case 2:
                  list[i][1] = (short)(list[i][1] - 10);
                  --list[i][4];
                  ++list[i][2];
                  if(list[i][2] == list[i][5]) {
                     list[i][2] = 0;
                     list[i][3] = 0;
                  }
                  break;
               case 3:
                  ++list[i][2];
                  if(list[i][2] == list[i][5]) {
                     list[i][2] = 0;
                     list[i][3] = 2;
                  }
               }

               // The segments are stacked at x + 13, starting 33 pixels above y and 10 pixels
               // apart, so they fill the distance the base has moved.
               for(int j = 0; j < list[i][4]; ++j) {
                  Renderer.drawFrame(0, list[i][0] + 13, list[i][1] - 33 - 10 * j, columnFrames[0], 36, 0, 30);
               }

               // The base is drawn as one frame plus its mirror (transform 1) placed 14 pixels to
               // the right.
               Renderer.drawFrame(0, list[i][0], list[i][1], columnFrames[2], 36, 0, 30);
               Renderer.drawFrame(0, list[i][0] + 14, list[i][1], columnFrames[2], 36, 1, 30);
               break;
            case 2:
               // Type 2 is a cannon: [4] is the phase, [2] counts ticks, [3] indexes cannonFrames,
               // and [5] (0 or 1) picks image 35 or 4 and sets the shot direction.
               byte[][] cannonFrames = new byte[][]{{38, 65, 38, 19}, {0, 65, 38, 19}};
               switch(list[i][4]) {
               case 0:
                  list[i][3] = 0;
                  // The trigger box starts 10 pixels left of the row and is 49x19.
                  if(Renderer.intersects(this.game.player.posX, this.game.player.posY, this.game.player.width, this.game.player.height, list[i][0] - 10, list[i][1], 49, 19)) {
                     // The cannon arms only in two cases: the player does not face left and [5] is
                     // 0, or the player faces left and [5] is 1. Any other pair breaks out and
                     // stays in phase 0.
                     if(this.game.player.facingLeft || list[i][5] != 0) {
                        if(!this.game.player.facingLeft || list[i][5] != 1) {
                           break;
                        }
                     }

                     list[i][4] = 1;
                  }
                  break;
               case 1:
                  // Phase 1 shows frames 0, 1, 0 while [2] counts from 0 to 2. [2] is not reset,
                  // so phase 2 goes on counting from 3.
                  list[i][3] = (short)(list[i][2] % 2);
                  ++list[i][2];
                  if(list[i][2] == 3) {
                     list[i][4] = 2;
                  }
                  break;
               case 2:
                  // The cannon fires once per cycle, when the counter reaches 5 on the third tick
                  // of phase 2. At 16 the counter resets and the cannon returns to phase 0.
                  if(list[i][2] == 5) {
                     int direction;
                     if(list[i][5] == 0) {
                        direction = 1;
                     } else {
                        direction = 0;
                     }

                     // The shot starts 15 pixels right of the row and 10 pixels above it.
                     // Direction is 1 when [5] is 0 and 0 otherwise.
                     GameCore.spawnProjectile(list[i][0] + 15, list[i][1] - 10, direction, false, 0, 0, 0, 0, 0, this.game.projectiles);
                  }

                  list[i][3] = 1;
                  ++list[i][2];
                  if(list[i][2] == 16) {
                     list[i][4] = 0;
                     list[i][2] = 0;
                  }
               }

               Renderer.drawFrame(list[i][5] == 0?35:4, list[i][0], list[i][1], cannonFrames[list[i][3]], 36, 0, 20);
               break;
            case 3:
               // Type 3 is drawn as two mirrored halves 13 pixels apart, at the position
               // moveSprites last gave it.
               Renderer.drawImage(9, list[i][0], list[i][1], 36, 0, 19);
               Renderer.drawImage(9, list[i][0] + 13, list[i][1], 36, 1, 19);
               break;
            case 4:
               // Type 4: [2] cycles 0, 1, 2 on each call and picks frame 1, 2 or 3 for the third
               // part, which sits 22 pixels above. The first two parts are frame 0 at x and at x +
               // 11. [2] must start in 0..2, since any other value leaves parts null.
               byte[][] flameFrames = new byte[][]{{0, 0, 11, 22}, {11, 2, 13, 19}, {25, 2, 13, 19}, {39, 0, 13, 21}};
               switch(list[i][2]) {
               case 0:
                  parts = new byte[]{0, 0, 0, 11, 0, 0, 11, 0, 0, 1, 1, 5, -22, 4, 0};
                  break;
               case 1:
                  parts = new byte[]{0, 0, 0, 11, 0, 0, 11, 0, 0, 1, 2, 4, -22, 5, 0};
                  break;
               case 2:
                  parts = new byte[]{0, 0, 0, 11, 0, 0, 11, 0, 0, 1, 3, 4, -22, 5, 0};
               }

               // Steps 5 bytes per group. The fourth byte of each group is never read.
               for(int j = 0; j < parts.length; j += 5) {
                  Renderer.drawFrame(19, list[i][0] + parts[j + 1], list[i][1] + parts[j + 2], flameFrames[parts[j]], 36, parts[j + 4] == 1?1:0, 21);
               }

               ++list[i][2];
               if(list[i][2] == 3) {
                  list[i][2] = 0;
               }
               break;
            case 5:
               // index 7 holds the remaining health
               if(list[i][7] <= 0) {
                  break;
               }

               // Type 5 walks: [3] is the phase, [2] counts ticks, [4] and [5] are the step and
               // [6] is the number of steps per leg. Each leg is exactly [6] steps, so a step of
               // (3, 0) with [6] = 20 carries the walker 60 pixels along x and back every 40
               // ticks.
               byte[][] walkerFrames = new byte[][]{{0, 0, 12, 23}, {12, 0, 12, 23}, {24, 0, 12, 23}};
               switch(list[i][3]) {
               case 0:
                  list[i][0] = (short)(list[i][0] + list[i][4]);
                  list[i][1] = (short)(list[i][1] + list[i][5]);
                  ++list[i][2];
                  if(list[i][2] == list[i][6]) {
                     list[i][3] = 1;
                     list[i][2] = 0;
                  }
                  break;
               case 1:
                  list[i][0] = (short)(list[i][0] - list[i][4]);
                  list[i][1] = (short)(list[i][1] - list[i][5]);
                  ++list[i][2];
                  if(list[i][2] == list[i][6]) {
                     list[i][3] = 0;
                     list[i][2] = 0;
                  }
               }

               // The frame comes from the game tick rather than the row, so all walkers show the
               // same frame.
               Renderer.drawFrame(17, list[i][0], list[i][1], walkerFrames[this.game.tick % 3], 36, 0, 30);
               break;
            case 6:
               // Type 6 traps: [2] runs from 0 to 11, and each pose in trapSteps lasts two calls,
               // so a cycle is 12 calls. [4] gets the pose and [5] the x shift for the current
               // step.
               byte[][] trapFrames = new byte[][]{{0, 0, 16, 30}, {16, 0, 16, 21}, {32, 0, 13, 13}, {16, 21, 16, 13}, {34, 13, 8, 12}, {33, 25, 10, 9}};
               byte[] trapSteps = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
               // trapSteps is indexed by [2], so a row's [2] must start in 0..11.
               list[i][4] = trapSteps[list[i][2]];
               byte[] trapShift = new byte[]{0, 0, 1, 1, 3, 3, 4, 4, 4, 4, 2, 2};
               // index 6 and 7 hold the hit box size of the current step
               switch(list[i][4]) {
               case 0:
                  parts = new byte[]{3, 0, 0, 0, 0};
                  list[i][6] = 16;
                  list[i][7] = 13;
                  break;
               case 1:
                  parts = new byte[]{1, 0, 0, 0, 0};
                  list[i][6] = 16;
                  list[i][7] = 21;
                  break;
               case 2:
                  list[i][6] = 16;
                  list[i][7] = 30;
                  parts = new byte[]{0, 0, 0, 0, 0};
                  break;
               case 3:
                  list[i][6] = 13;
                  list[i][7] = 29;
                  parts = new byte[]{2, 0, -16, 0, 0, 4, 1, -6, 4, 0, 5, 0, 0, 3, 0};
                  break;
               case 4:
                  list[i][6] = 13;
                  list[i][7] = 23;
                  parts = new byte[]{2, 0, -10, 0, 0, 4, 1, 0, 4, 0};
                  break;
               case 5:
                  list[i][6] = 13;
                  list[i][7] = 13;
                  parts = new byte[]{2, 0, 0, 0, 0};
               }

               // Example: step 4 gives pose 2 and shift 3. Frame 0 (16x30) is drawn 3 pixels right
               // of x, and the hit box is set to 16x30 at the same place.
               list[i][5] = trapShift[list[i][2]];

               for(int j = 0; j < parts.length; j += 5) {
                  Renderer.drawFrame(24, list[i][0] + parts[j + 1] + list[i][5], list[i][1] + parts[j + 2], trapFrames[parts[j]], 36, 0, 30);
               }

               // checkSpriteCollisions reads the [5], [6] and [7] written here, so a trap hurts
               // with the box from the most recent paint.
               ++list[i][2];
               if(list[i][2] == trapSteps.length) {
                  list[i][2] = 0;
               }
            }
         }
      }

   }

   /**
    * Moves only type 3 rows; every other type moves inside updateSprites. A null list does
    * nothing.
    */
   public void moveSprites(short[][] list) {
      if(list != null) {
         for(int i = 0; i < list.length; ++i) {
            switch(list[i][8]) {
            case 3:
               // [3] is the phase, [2] counts ticks, [4] and [5] are the step and [6] is the span.
               // The test is >, so each leg takes [6] + 1 steps: a step of 6 with a span of 30
               // moves the row 186 pixels and back.
               switch(list[i][3]) {
               case 0:
                  list[i][0] = (short)(list[i][0] + list[i][4]);
                  list[i][1] = (short)(list[i][1] + list[i][5]);
                  // Only the row at index selected records its step, so moveX and moveY hold that
                  // platform's motion for this tick.
                  if(this.selected == i) {
                     this.moveX = list[i][4];
                     this.moveY = list[i][5];
                  }

                  ++list[i][2];
                  if(list[i][2] > list[i][6]) {
                     list[i][2] = 0;
                     list[i][3] = 1;
                  }
                  break;
               case 1:
                  list[i][0] = (short)(list[i][0] - list[i][4]);
                  list[i][1] = (short)(list[i][1] - list[i][5]);
                  ++list[i][2];
                  if(list[i][2] > list[i][6]) {
                     list[i][2] = 0;
                     list[i][3] = 0;
                  }

                  // Recorded after the movement and any phase flip, so even on the flipping tick
                  // it is the negated step just applied.
                  if(this.selected == i) {
                     this.moveX = -list[i][4];
                     this.moveY = -list[i][5];
                  }
               }
            }
         }
      }

   }

   /**
    * Tests rows against the player, and type 5 rows also against player shots, then applies the
    * outcome: a coin pickup, player damage or enemy health loss. Types 2, 3 and 4 are not tested
    * here. Type 6 needs updateSprites to have run first to set its box.
    */
   public void checkSpriteCollisions(short[][] list) {
      if(list != null) {
         PlayerSprite player = this.game.player;

         for(int i = 0; i < list.length; ++i) {
            switch(list[i][8]) {
            case 0:
               // [2] of 0 marks an uncollected coin. Setting it to 1 stops both drawing and a
               // second count.
               if(list[i][2] == 0 && Renderer.intersects(player.posX, player.posY, player.width, player.height, list[i][0], list[i][1], 12, 12)) {
                  ++this.game.coins;
                  list[i][2] = 1;
                  this.game.spawnEffect(player.posX + player.width / 2, player.posY - player.height / 2, 15, 0);
                  // At 10, 20, 30 and 40 coins the player heals: health above half jumps to the
                  // maximum, otherwise it gains half. With maxHealth 100, health 60 becomes 100
                  // and health 30 becomes 80, so health never passes the maximum.
                  if(this.game.coins == 10 || this.game.coins == 20 || this.game.coins == 30 || this.game.coins == 40) {
                     if(player.health > player.maxHealth / 2) {
                        player.health = player.maxHealth;
                     } else {
                        player.health += player.maxHealth / 2;
                     }
                  }
               }
               break;
            case 1:
               // Any overlap with the 28x33 box calls takeDamage(20) on every call while it lasts.
               if(Renderer.intersects(player.posX, player.posY, player.width, player.height, list[i][0], list[i][1], 28, 33)) {
                  player.takeDamage(20);
               }
               break;
            case 5:
               if(list[i][7] <= 0) {
                  break;
               }

               // The player's box is widened by both offsets and shifted left by offsetY when
               // facing left, by offsetX otherwise. With x 100, width 12, offsetX 8 and offsetY
               // 20, a left-facing box covers x 80 to 120. In ATTACK the player hurts
               // the row instead of taking damage.
               if(Renderer.intersects(player.posX - (player.facingLeft?player.offsetY:player.offsetX), player.posY, player.width + player.offsetX + player.offsetY, player.height, list[i][0], list[i][1], 12, 23)) {
                  // Checked before damage, so an attacking player takes no damage from this row.
                  if(player.curState == PlayerState.ATTACK) {
                     list[i][7] -= player.attackPower;
                     this.game.spawnEffect(list[i][0] + 5, list[i][1] - 8, 2, 1);
                  } else {
                     player.takeDamage(20);
                  }
               }

               // Checked again so that a walker killed by the melee hit takes no shot damage in
               // the same call.
               if(list[i][7] <= 0) {
                  break;
               }

               // Each shot overlapping the 12x23 box removes twice attackPower. The loop only
               // reads playerShots, so a shot still overlapping on a later call counts again.
               for(int j = 0; j < this.game.playerShots.size(); ++j) {
                  int[] shot = (int[])this.game.playerShots.elementAt(j);
                  if(Renderer.intersects(shot[0], shot[1], shot[6], shot[7], list[i][0], list[i][1], 12, 23)) {
                     list[i][7] -= player.attackPower * 2;
                     this.game.spawnEffect(list[i][0] + 5, list[i][1] - 8, 2, 1);
                  }
               }

               break;
            case 6:
               // Uses the box and shift that updateSprites wrote for the trap's current step.
               if(Renderer.intersects(player.posX, player.posY, player.width, player.height, list[i][0] + list[i][5], list[i][1], list[i][6], list[i][7])) {
                  player.takeDamage(30);
               }
            }
         }

      }
   }

   /**
    * Tests a strip 10 pixels tall with the player's width, at the player's position, against a
    * 60x17 box at each row. The first hit wins and sets targetY to row y - 14 and selected to that
    * row's index.
    */
   public boolean checkLanding(short[][] list) {
      if(list == null) {
         return false;
      } else {
         for(int i = 0; i < list.length; ++i) {
            if(Renderer.intersects(this.game.player.posX, this.game.player.posY, this.game.player.width, 10, list[i][0], list[i][1], 60, 17)) {
               this.targetY = list[i][1] - 14;
               this.selected = (byte)i;
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Draws image 20 and its mirror 12 pixels to the right, the same door pair drawHubDoors uses.
    */
   public void drawDoor(int x, int y) {
      Renderer.drawImage(20, x, y, 36, 0, 21);
      Renderer.drawImage(20, x + 12, y, 36, 1, 21);
   }

   /**
    * Takes the position as arguments but the player's size from the game, so callers can test a
    * position the player has not reached yet.
    */
   public boolean checkSpawnPoint(int x, int y) {
      if(Renderer.intersects(x, y, this.game.player.width, this.game.player.height, this.spawnX, this.spawnY, 24, 20)) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Draws each door in state 1 as a mirrored pair, with image 21 for the fifth row and 20 for the
    * others. The list needs at least five rows, because the check reads indices 0 to 4.
    */
   public void drawHubDoors(short[][] list) {
      if(list != null) {
         for(int i = 0; i < list.length; ++i) {
            switch(list[i][2]) {
            case 1:
               // Once the first four doors are all in state 1, the fifth is set to 0 and skipped
               // from then on. The check runs only while some row is in state 1.
               if(list[0][2] == 1 && list[1][2] == 1 && list[2][2] == 1 && list[3][2] == 1) {
                  list[4][2] = 0;
               }

               Renderer.drawImage(i == 4?21:20, list[i][0], list[i][1], 36, 0, 21);
               Renderer.drawImage(i == 4?21:20, list[i][0] + 12, list[i][1], 36, 1, 21);
            }
         }
      }

   }

   /**
    * Returns the 1-based index of the first row whose 24x54 box overlaps a 17x33 box at (x, y). A
    * hit never gives 0, and -1 means no hit or no list. Indices above 126 do not fit the byte
    * result.
    */
   public byte findSpriteAt(short[][] list, int x, int y) {
      if(list == null) {
         return -1;
      } else {
         for(int i = 0; i < list.length; ++i) {
            if(Renderer.intersects(x, y, 17, 33, list[i][0], list[i][1], 24, 54)) {
               return (byte)(i + 1);
            }
         }

         return -1;
      }
   }

   /**
    * Scrolls one image leftward by speed per call, drawn relative to the camera so that it stays
    * on screen while the camera moves.
    */
   public static void drawScrollingBackground(int imageId, int y, int speed, int layer) {
      Image image = Renderer.getImage(imageId);
      int width = image.getWidth();
      scrollOffset -= speed;
      // Wraps by three widths. With width 100 and speed 2, the offset reaches -100 after 50 calls
      // and jumps to 200.
      if(scrollOffset <= -width) {
         scrollOffset += width * 3;
      }

      Renderer.drawImage(imageId, scrollOffset + cameraX, y, 36, 0, layer);
   }

   /**
    * [0] is x, [1] is y, [2] is the x step per call, [3] is a flag and [5] is set on respawn.
    * Every 200 ticks from tick 200 on, x goes back to 176 pixels right of the camera.
    */
   public void updateEnemy(int[] enemy, byte imageId) {
      if(enemy != null) {
         if(this.game.tick % 200 == 0 && this.game.tick >= 200) {
            enemy[0] = 176 + cameraX;
            enemy[3] = 1;
            enemy[5] = 1;
         }

         enemy[0] += enemy[2];
         // The flag clears once the enemy's x is within 10 pixels of the player's x, and stays
         // clear until the next respawn.
         if(Math.abs(enemy[0] - this.game.player.posX) < 10 && enemy[3] == 1) {
            enemy[3] = 0;
         }

         Renderer.drawImage(imageId, enemy[0], enemy[1], 36, 0, 25);
      }

   }

   public void drawBackground(Graphics graphics) {
      graphics.setColor(0);
      // The fill is fixed at 176x220 whatever viewWidth holds. Level 0 gets only this fill.
      graphics.fillRect(cameraX, cameraY, 176, 220);
      switch(this.levelIndex) {
      case 1:
      case 2:
      case 3:
      case 4:
         // Levels 1 to 4 use image 1 and levels 5 to 7 use image 2, both with parallax speed 60.
         drawTiledRow(1, cameraY, 60, 1, true);
         return;
      case 5:
      case 6:
      case 7:
         drawTiledRow(2, cameraY, 60, 1, true);
      default:
      }
   }

   public void drawTiles() {
      // Index of the top-left visible cell. With cameraX 100, cameraY 50, 24-pixel tiles and 20
      // rows, it is 4 * 20 + 2 = 82.
      int start = cameraX / tileWidth * mapSize[1] + cameraY / tileHeight;
      // Two extra columns and rows cover the cells cut off at the view edges. A 176x220 view with
      // 24-pixel tiles draws 9 columns and 11 rows.
      int columns = viewWidth / tileWidth + 2;
      int rows = viewHeight / tileHeight + 2;

      for(int column = 0; column < columns; ++column) {
         int first = start + column * mapSize[1];

         for(int index = first; index < first + rows; ++index) {
            // Skips indices outside the grid and empty (-1) cells.
            if(index < this.tileGrid.length && index >= 0 && this.tileGrid[index] != -1) {
               int tileId = getTileId(this.tileGrid[index]);
               // Position comes from the index, not from the loop counters, so any index reached
               // is drawn at its own cell.
               int px = index / mapSize[1] * tileWidth;
               int py = index % mapSize[1] * tileHeight;
               byte transform = 0;
               // The type (0..3) is passed through unchanged as the transform.
               switch(getTileType(this.tileGrid[index])) {
               case 0:
                  transform = 0;
                  break;
               case 1:
                  transform = 1;
                  break;
               case 2:
                  transform = 2;
                  break;
               case 3:
                  transform = 3;
               }

               byte layer = 10;
               // Keyed on the game's stage, not on levelIndex. Stages 1 and 3 add image 30 over
               // tile 18 or 17 when that tile is unmirrored.
               switch(this.game.stage) {
               case 1:
                  if(tileId == 18 && transform == 0) {
                     Renderer.drawImage(30, px - 20 + 5, py + 10 - 2, 20, transform, 50);
                  }
                  break;
               case 3:
                  if(tileId == 17 && transform == 0) {
                     Renderer.drawImage(30, px - 20 + 5, py + 10 - 2, 20, transform, 50);
                  }
                  break;
               case 5:
               case 6:
                  if(tileId == 0 || tileId == 3 || tileId == 4 || tileId == 5) {
                     // In stages 5 and 6, tiles 0, 3, 4 and 5 go on layer 40 instead of 10.
                     layer = 40;
                  }
               }

               Renderer.drawRegion(100 + tileId, px, py, 0, 0, tileWidth, tileHeight, 20, transform, layer);
            }
         }
      }

   }

   /**
    * Draws in back-to-front order: background, tiles (only once a map is loaded), objects, then
    * sprites. Sprite state advances only through this call.
    */
   public void paint(Graphics graphics) {
      this.drawBackground(graphics);
      if(this.tileGrid != null) {
         this.drawTiles();
      }

      this.drawObjects(graphics);
      this.updateSprites(this.sprites);
   }

   /**
    * Level 0 draws the hub doors, levels 1 to 4 the door at the spawn point, and levels 5 and 6
    * the hazards. Level 7 draws nothing here.
    */
   public void drawObjects(Graphics graphics) {
      switch(this.levelIndex) {
      case 0:
         this.drawHubDoors(hubDoors);
         break;
      case 1:
      case 2:
      case 3:
      case 4:
         this.drawDoor(this.spawnX, this.spawnY);
         break;
      case 5:
      case 6:
         this.drawHazards(this.hazards);
      }

   }

   public void bobCamera() {
      // Moves y 2 pixels down on even ticks and 2 up on odd ticks, then clamps it. If the map is
      // shorter than the view, the min wins and leaves y negative.
      cameraY = this.game.tick % 2 == 0?(short)(cameraY + 2):(short)(cameraY - 2);
      cameraY = (short)Math.max(cameraY, 0);
      cameraY = (short)Math.min(cameraY, mapSize[1] * tileHeight - viewHeight);
   }

   public void scrollBackground(byte imageId, int y, int speed) {
      // The first reset comes at tick 200; tick 0 is excluded by the >= 20 test.
      if(this.game.tick % 200 == 0 && this.game.tick >= 20) {
         this.scrollX = 176 + cameraX;
      }

      this.scrollX += speed;
      Renderer.drawImage(imageId, this.scrollX, y, 36, 0, 25);
   }

   /**
    * Checks only type 3 rows, and only while the player's x exceeds x - 10. The probe has the
    * player's width and half the player's height. It targets a 19x5 strip 25 pixels above the
    * row's y, so a row at y 589 has its strip at 564 and gives targetY 559.
    */
   public boolean checkPlatformHit(int x, int y) {
      if(this.sprites == null) {
         return false;
      } else {
         for(byte i = 0; i < this.sprites.length; ++i) {
            if(this.sprites[i][8] == 3 && this.game.player.posX > x - 10 && Renderer.intersects(x, y, this.game.player.width, this.game.player.height / 2, this.sprites[i][0], this.sprites[i][1] - 30 + 5, 19, 5)) {
               this.targetY = this.sprites[i][1] - 30;
               this.selected = i;
               return true;
            }
         }

         return false;
      }
   }

   /**
    * LOOK_DOWN only clamps cameraY. Otherwise, while the player moved or is in STAND, the camera
    * keeps x 45 pixels from the left edge when facing right, or 45 from the right edge when facing
    * left (viewWidth 176 gives cameraX = x - 131). It snaps when within 10 pixels and otherwise
    * moves 10 pixels per call. y is kept 150 pixels below the top the same way, and both axes are
    * clamped to the map.
    */
   public void followPlayer(PlayerSprite player, int x, int y, boolean facingLeft) {
      byte margin = 45;
      short offsetY = 150;
      // Reads the state from game.player rather than from the player argument.
      if(this.game.player.curState == PlayerState.LOOK_DOWN) {
         cameraY = (short)Math.min(cameraY, mapSize[1] * tileHeight - viewHeight);
      } else {
         // Horizontal following runs only while the player moved or stands. The vertical step
         // below runs on every call outside LOOK_DOWN.
         if(player.moved || player.curState == PlayerState.STAND) {
            if(facingLeft) {
               if(Math.abs(x - (cameraX + viewWidth - margin)) <= 10) {
                  cameraX = x - (viewWidth - margin);
               } else {
                  if(x - cameraX < viewWidth - margin) {
                     cameraX -= 10;
                  }

                  if(x - cameraX > viewWidth - margin) {
                     cameraX += 10;
                  }
               }
            } else if(Math.abs(x - (cameraX + margin)) <= 10) {
               cameraX = x - margin;
            } else {
               if(x - cameraX > margin) {
                  cameraX += 10;
               }

               if(x - cameraX < margin) {
                  cameraX -= 10;
               }
            }

            // The max runs before the min, so a map narrower than the view ends with the min: 7
            // columns of 24 pixels give cameraX = 168 - 176 = -8.
            cameraX = (short)Math.max(cameraX, 0);
            cameraX = (short)Math.min(cameraX, mapSize[0] * tileWidth - viewWidth);
         }

         // Keeps y 150 pixels below the camera top. With y 400 and cameraY 200 the gap is 50, so
         // cameraY steps to 210; with y 355 the gap is 5, so it snaps to 205.
         if(Math.abs(y - cameraY - offsetY) <= 10) {
            cameraY = (short)(y - offsetY);
         } else {
            if(y - cameraY - offsetY >= 10) {
               cameraY += 10;
            } else {
               cameraY -= 10;
            }
         }

         cameraY = (short)Math.max(cameraY, 0);
         cameraY = (short)Math.min(cameraY, mapSize[1] * tileHeight - viewHeight);
      }
   }

   public boolean isPassable(int x, int y) {
      // Cells outside the map read as -1 and so count as passable. There is no null-grid test, so
      // a map must be loaded first.
      return this.getTileAt(x, y) == -1 || Renderer.hasFlag(this.tileCodes[getTileId(this.getTileAt(x, y))], 10);
   }

   public final boolean isDoorAt(int x, int y) {
      if(this.getTileAt(x, y) == -1) {
         return false;
      } else {
         if(Renderer.hasFlag(this.tileCodes[getTileId(this.getTileAt(x, y))], 2)) {
            // x - x / 24 * 24 is x modulo 24 for non-negative x. The door spot covers the right
            // half of a type 0 cell and the left half of a type 1 cell, and an offset of exactly
            // 12 counts as neither. x = 65 gives 17, a hit for type 0.
            if(x - x / 24 * 24 > 12 && getTileType(this.getTileAt(x, y)) == 0) {
               return true;
            }

            if(x - x / 24 * 24 < 12 && getTileType(this.getTileAt(x, y)) == 1) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Returns true while no grid is loaded, such as between unload and loadMap.
    */
   public final boolean isClearAt(int x, int y) {
      if(this.tileGrid == null) {
         return true;
      } else {
         return this.getTileAt(x, y) == -1 || Renderer.hasFlag(this.tileCodes[getTileId(this.getTileAt(x, y))], 11);
      }
   }

   /**
    * Returns false while no grid is loaded, and for cells that are empty or outside the map.
    */
   public final boolean isSpecialAt(int x, int y) {
      if(this.tileGrid == null) {
         return false;
      } else {
         return this.getTileAt(x, y) == -1?false:Renderer.hasFlag(this.tileCodes[getTileId(this.getTileAt(x, y))], 3);
      }
   }

   /**
    * Returns true while no grid is loaded. Otherwise it tests flag bit 12 of the cell's tile code.
    */
   public boolean isFreeAt(int x, int y) {
      return this.tileGrid == null?true:this.getTileAt(x, y) == -1 || Renderer.hasFlag(this.tileCodes[getTileId(this.getTileAt(x, y))], 12);
   }

   // Tiles are stored column by column.
   public byte getTileAt(int x, int y) {
      int column = x / tileWidth;
      int row = y / tileHeight;
      if(column >= 0 && column < mapSize[0] && row >= 0 && row < mapSize[1]) {
         // Example: column 3 and row 5 on a map with 40 rows give index 125.
         int index = column * mapSize[1] + row;
         return this.tileGrid[index];
      } else {
         return -1;
      }
   }

   // Bits 6-7 of a tile byte hold its transform, bits 0-5 its id.
   public static int getTileType(int tile) {
      return tile >> 6 & 3;
   }

   public static int getTileFlag(int tile) {
      // Returns bit 6: the left shift moves it to bit 7 and the shift right by 7 brings it down.
      // 0x40 gives 128, then 1.
      return tile << 1 >> 7 & 1;
   }

   public static int getTileId(int tile) {
      // Keeps the low 6 bits, so ids run 0..63. The empty value -1 would decode as 63, which is
      // why callers test for -1 first.
      return tile & 63;
   }

   /**
    * Maps a signed byte to 0..255; -1 becomes 255.
    */
   static int toUnsigned(byte value) {
      int result = value;
      if(value < 0) {
         result = value + 256;
      }

      return result;
   }

   /**
    * Tiles one image across the view for parallax. With speed 60, start is 0.75 * cameraX, so on
    * screen the pattern moves at a quarter of the camera's speed.
    */
   public static void drawTiledRow(int imageId, int y, int speed, int layer, boolean unmirrored) {
      int width = Renderer.getImage(imageId).getWidth();
      int height = Renderer.getImage(imageId).getHeight();
      // The two extra copies cover the view even when the first copy starts almost one width left
      // of the camera.
      int count = viewWidth / width + 2;

      int start;
      // Advances start by whole widths until it is less than one width left of the camera. cameraX
      // 400 and width 100 give 300, which becomes 400.
      for(start = cameraX * speed * 10 / 800; cameraX - start >= width; start += width) {
         ;
      }

      for(int i = 0; i < count; ++i) {
         Renderer.drawRegion(imageId, start + i * width, y, 0, 0, width, height, 20, unmirrored?0:1, layer);
      }

   }

   /**
    * Reads, in order: column and row counts as unsigned bytes, tile width and height as signed
    * bytes, one byte per cell in column-major order, a short count, then count entries of a length
    * byte, name bytes and a short code.
    */
   public void loadMap(String path) {
      // Cleared first, so the fields never mix an old map with a new one.
      this.tileGrid = null;
      this.tileCodes = null;
      DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));

      try {
         mapSize[0] = toUnsigned(stream.readByte());
         mapSize[1] = toUnsigned(stream.readByte());
         tileWidth = stream.readByte();
         tileHeight = stream.readByte();
         // Sized from the two counts just read, so the file must hold exactly columns * rows cell
         // bytes before the count.
         this.tileGrid = new byte[mapSize[0] * mapSize[1]];
         stream.readFully(this.tileGrid);
         short count = stream.readShort();
         this.imageNames = new String[count];
         this.tileCodes = new short[count];

         for(int i = 0; i < count; ++i) {
            // The length is a signed byte, so a name can be at most 127 bytes long.
            byte length = stream.readByte();
            byte[] name = new byte[length];
            stream.readFully(name);
            // Decoded with the platform's default encoding.
            this.imageNames[i] = new String(name);
            this.tileCodes[i] = stream.readShort();
         }
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            stream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }
}
