public class GameState 
{
    // state of one ghost
    boolean active = false;
    int cell = 0;
    int frame = 0;
    /**
     * Index of the final frame; it is final, so every ghost has the same frame count.
     */
    final int lastFrame = 7;
    int facing = 0;
}
