/*
 * Loops forever, sleeping delayMs and then repainting a fixed 176 by 183 region of the canvas;
 * while paused is set, it neither sleeps nor repaints.
 */
import javax.microedition.lcdui.Canvas;

public class RepaintThread implements Runnable {

    Canvas canvas;
    boolean paused = false;
    int delayMs = 300;

    public RepaintThread(Canvas paintCanvas) {
        canvas = paintCanvas;
    }

    public void run() {
        while (true) {
            if (!paused) {
                try {
                    Thread.sleep(delayMs);
                } catch (Exception exception) {
                }
                canvas.repaint(0, 0, 176, 183);
            }
        }
    }
}
