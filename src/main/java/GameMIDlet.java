/*
 * Starts the game. startApp makes the canvas only once, shows it and starts a fresh loop thread.
 * That thread repaints and services the repaint, then sleeps FRAME_MILLIS, as long as the loop
 * field still names it. pauseApp and destroyApp clear that field, so the running thread ends after
 * its current frame.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the one MainCanvas and runs the frame loop that paints it. Nothing else drives
 * paint, so the game advances only while this loop runs.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
    /**
     * The sleep comes after each paint, so frames are at least 80 ms apart, which is at most 12.5
     * per second.
     */
    static final int FRAME_MILLIS = 80;
    /**
     * Set by PlayerSprite around a death; the game plays no music, so nothing reads it.
     */
    static int musicVolume = 100;
    private static GameMIDlet midlet;
    private MainCanvas canvas;
    private Thread loop;

    protected void startApp() {
        midlet = this;
        if (this.canvas == null) {
            this.canvas = new MainCanvas();
        }
        Display.getDisplay(this).setCurrent(this.canvas);
        // Each start makes a new thread. An older thread then stops, because loop no longer names
        // it.
        this.loop = new Thread(this);
        this.loop.start();
    }

    protected void pauseApp() {
        this.loop = null;
    }

    protected void destroyApp(boolean unconditional) {
        this.loop = null;
    }

    /**
     * Ends the MIDlet and its frame loop.
     */
    static void quit() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    public void run() {
        while (this.loop == Thread.currentThread()) {
            this.canvas.repaint();
            this.canvas.serviceRepaints();
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt ends the loop at once, whatever loop holds.
                return;
            }
        }
    }
}
