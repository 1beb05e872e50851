public class GameState 
{
    // states of the game
    boolean ready = false;
    int score = 0;
    int level = 0;
    final int dissapearLevel = 7;
    int timeLeft = 0;
}
