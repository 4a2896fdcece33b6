/*
 * Caches images by id and queues draw calls so they can be drawn in depth order. Each queued call
 * stores an int record, its text and its layer in parallel arrays at queueSize. Its order entry
 * starts as its own index, so the sort can permute queueOrder without moving the records.
 * drawQueued replays one record by its index.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The image bank and the depth-sorted draw queue. Every draw call that takes a layer only records
 * an item, with the layer as its depth; MainCanvas sorts the queue at the end of paint, draws it
 * through drawQueued and empties it.
 */
public final class Renderer {
    /**
     * Item kinds. The callers pass 1 for rectangles and 4 for strings.
     */
    static final int IMAGE = 0;
    static final int RECT = 1;
    static final int STRING = 4;
    /**
     * At most 1024 items can be queued between flushes; record itself does no bounds check.
     */
    static final int QUEUE_CAPACITY = 1024;
    /**
     * Transform codes 0..3: bit 0 mirrors left-right and bit 1 flips top-bottom.
     */
    private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180};

    static int queueSize = 0;
    /**
     * Holds item indexes; record fills it in the order of the calls, for the sort to rearrange.
     */
    static int[] queueOrder = new int[QUEUE_CAPACITY];
    static int[] queueDepth = new int[QUEUE_CAPACITY];
    /**
     * Each item: kind, image id or colour, x, y, source x, source y, width, height, anchor, and
     * the transform of an image or 1 for a filled rectangle.
     */
    private static int[][] queueItems = new int[QUEUE_CAPACITY][];
    /**
     * Used only by string items; the other kinds store null here.
     */
    private static String[] queueText = new String[QUEUE_CAPACITY];
    /**
     * Ids bank * 100 + i: bank 1 holds the map's tiles, banks 2 and 3 the player's clips.
     */
    private static Image[] images = new Image[400];

    private static Image load(String name) {
        try {
            // A failed load leaves null in the cache, so getImage tries the file again on its next
            // call.
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads /id.png on first use and keeps it until releaseImage.
     */
    public static Image getImage(int id) {
        if (images[id] == null) {
            // The id becomes the file name, so id 28 loads /28.png.
            images[id] = load(String.valueOf(id));
        }
        return images[id];
    }

    /**
     * The transform is applied when the image is drawn; the callers only read the size.
     */
    public static Image getImage(int id, int transform) {
        return getImage(id);
    }

    public static void releaseImage(int id) {
        // The next getImage of this id loads the file again.
        images[id] = null;
    }

    public static void loadImages(String[] names, int bank) {
        for (int i = 0; i < names.length; i++) {
            // A bank holds 100 ids, so a 101st name would spill into the next bank. For example,
            // three names in bank 2 fill ids 200 to 202.
            images[bank * 100 + i] = load(names[i]);
        }
    }

    /**
     * Cuts image src into one piece per 4-byte record x, y, w, h of data.
     */
    public static void loadClip(int src, byte[] data, int bank) {
        Image source = getImage(src);
        for (int i = 0; i < data.length / 4; i++) {
            // Masking with 0xFF reads each byte as 0 to 255. For example, the record 10, 0, 16, 24
            // cuts a 16 by 24 piece at (10, 0). Bytes left over after the last full record are
            // ignored.
            images[bank * 100 + i] = Image.createImage(source, data[i * 4] & 0xFF, data[i * 4 + 1] & 0xFF,
                    data[i * 4 + 2] & 0xFF, data[i * 4 + 3] & 0xFF, Sprite.TRANS_NONE);
        }
    }

    private static void record(int[] item, String text, int layer) {
        queueItems[queueSize] = item;
        queueText[queueSize] = text;
        queueDepth[queueSize] = layer;
        queueOrder[queueSize] = queueSize;
        queueSize++;
    }

    public static void drawRegion(int id, int x, int y, int sx, int sy, int w, int h, int anchor, int transform, int layer) {
        // The record layout matches the one drawQueued reads.
        record(new int[]{IMAGE, id, x, y, sx, sy, w, h, anchor, transform}, null, layer);
    }

    public static void drawRegion(int id, int x, int y, short[] region, int anchor, int transform, int layer) {
        drawRegion(id, x, y, region[0], region[1], region[2], region[3], anchor, transform, layer);
    }

    public static void drawFrame(int id, int x, int y, byte[] region, int anchor, int transform, int layer) {
        drawRegion(id, x, y, region[0], region[1], region[2], region[3], anchor, transform, layer);
    }

    public static void drawImage(int id, int x, int y, int anchor, int transform, int layer) {
        Image image = getImage(id);
        // Loads the image at once to learn its size, and draws all of it from the source origin.
        drawRegion(id, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, transform, layer);
    }

    public static void drawString(int kind, String text, int x, int y, int anchor, int color, int layer) {
        // kind is not stored; the colour goes in slot 1, where drawQueued reads it.
        record(new int[]{STRING, color, x, y, 0, 0, 0, 0, anchor, 0}, text, layer);
    }

    public static void drawRect(int kind, int x, int y, int w, int h, boolean fill, int anchor, int color, int layer) {
        record(new int[]{RECT, color, x, y, 0, 0, w, h, anchor, fill ? 1 : 0}, null, layer);
    }

    /**
     * Draws at once, not queued.
     */
    public static void drawText(Graphics graphics, String text, int x, int y, int anchor, int color) {
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    public static void drawQueued(Graphics graphics, int index) {
        int[] item = queueItems[index];
        switch (item[0]) {
            case IMAGE:
                // Graphics.drawRegion takes the source box, then the transform, then the
                // destination and anchor. The transform code indexes TRANSFORMS, so only 0 to 3
                // are valid.
                graphics.drawRegion(getImage(item[1]), item[4], item[5], item[6], item[7], TRANSFORMS[item[9]], item[2], item[3], item[8]);
                break;
            case RECT:
                graphics.setColor(item[1]);
                if (item[9] == 1) {
                    graphics.fillRect(item[2], item[3], item[6], item[7]);
                } else {
                    graphics.drawRect(item[2], item[3], item[6], item[7]);
                }
                break;
            case STRING:
                drawText(graphics, queueText[index], item[2], item[3], item[8], item[1]);
                break;
        }
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Edges are exclusive, so boxes that only touch do not intersect: x1 0, w1 10 against x2
        // 10 gives 10 < 10, which is false.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * Whether bit number bit of code is set.
     */
    public static boolean hasFlag(int code, int bit) {
        // Shift binds tighter than &. For example, code 5 with bit 2 gives 5 >> 2 = 1, so the flag
        // is set.
        return (code >> bit & 1) == 1;
    }
}
