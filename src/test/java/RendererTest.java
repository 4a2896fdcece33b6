/*
 * Checks Renderer against one started game: rectangles queued with depths are flushed by a frame
 * and read back from Game.screen, images come from a cache until released, and the box and bit
 * tests are called with fixed numbers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The draw queue's order, the image bank and the two tests the game's rules rest on.
 */
public class RendererTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Test
    public void equalDepthsKeepTheirOrderAndDeeperItemsDrawFirst() {
        MainCanvas.setState((byte) 9);
        Renderer.drawRect(1, 0, 0, 10, 10, true, 20, 0xFF0000, 5);
        Renderer.drawRect(1, 0, 0, 10, 10, true, 20, 0x0000FF, 5);
        // Red then blue share depth 5, so the later blue stays on top, and green at depth 1 is
        // drawn first and covered; at x 20, green at depth 9 covers red at depth 2.
        Renderer.drawRect(1, 0, 0, 10, 10, true, 20, 0x00FF00, 1);
        Renderer.drawRect(1, 20, 0, 10, 10, true, 20, 0x00FF00, 9);
        Renderer.drawRect(1, 20, 0, 10, 10, true, 20, 0xFF0000, 2);
        Game.frames(1);
        // One frame drains the whole queue.
        assertEquals(0, Renderer.queueSize);
        int[] rgb = new int[2];
        // Reads one pixel from each block into rgb[0] and rgb[1]; masking with 0xFFFFFF drops the
        // alpha byte.
        Game.screen.getRGB(rgb, 0, 1, 5, 5, 1, 1);
        Game.screen.getRGB(rgb, 1, 1, 25, 5, 1, 1);
        assertEquals(0x0000FF, rgb[0] & 0xFFFFFF);
        assertEquals(0x00FF00, rgb[1] & 0xFFFFFF);
    }

    @Test
    public void aReleasedImageIsLoadedAgain() {
        Image image = Renderer.getImage(29);
        assertSame(image, Renderer.getImage(29));
        // Releasing drops the cached image, so the next call loads a new object of the same width.
        Renderer.releaseImage(29);
        Image again = Renderer.getImage(29);
        assertNotSame(image, again);
        assertEquals(image.getWidth(), again.getWidth());
    }

    @Test
    public void boxesThatOnlyTouchDoNotIntersectAndFlagsAreReadByBitNumber() {
        assertTrue(Renderer.intersects(0, 0, 10, 10, 9, 9, 5, 5));
        // Sharing the edge at x 10 is no overlap, while the box at 9 overlaps by one pixel.
        assertFalse(Renderer.intersects(0, 0, 10, 10, 10, 0, 5, 5));
        assertFalse(Renderer.intersects(0, 0, 10, 10, 0, 10, 5, 5));
        assertTrue(Renderer.hasFlag(1 << 12, 12));
        assertFalse(Renderer.hasFlag(1 << 12, 11));
        assertTrue(Renderer.hasFlag(4, 2));
        assertFalse(Renderer.hasFlag(4, 3));
    }
}
