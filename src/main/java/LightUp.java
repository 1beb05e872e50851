/*
 * Runs as the MIDlet that owns one MazeCanvas and moves between the menu, high score, instructions
 * and about screens by swapping command sets on it. startApp builds the canvas and commands once.
 * commandAction is the listener for the canvas and both forms; most branches set the canvas's
 * numeric state field and pick music. lastState remembers where the high score screen was opened
 * from, so Quit can return there. The soundOn flag in SoundPlayer decides which of the two sound
 * commands is shown.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class LightUp extends MIDlet implements CommandListener 
{
    Display display;
    Command playCommand; 
    Command instructionsCommand;
    Command highScoreCommand;
    Command saveExitCommand;
    
    Command mapCommand;
    Command backCommand;
    Command mapBackCommand;
    Command aboutCommand;
    Command quitCommand;
    
    Command soundOnCommand;
    Command soundOffCommand;
    
    MazeCanvas gameCanvas;
    Form instructionsForm;
    Form aboutForm; 
    /**
     * Canvas state saved when the high score screen opens and restored by Quit.
     */
    static int lastState = 0;

    public void startApp() 
    {
        display = Display.getDisplay(this);
        if(gameCanvas != null) // resumed after pauseApp: keep the running game
            return;
        // Commands are built only on this first start, so every command field stays null until
        // here.
        gameCanvas = new MazeCanvas(this);
        
        // Create commands for the menu
        quitCommand = new Command("Quit", Command.BACK, 1);
        backCommand = new Command("Back", Command.BACK, 1);
        // Same label as backCommand but a separate object, so commandAction can tell leaving a
        // game for the menu apart from leaving a form.
        mapBackCommand = new Command("Back", Command.SCREEN, 2);
        mapCommand = new Command("Map", Command.SCREEN, 1);
        playCommand = new Command("Play", Command.SCREEN, 4);
        instructionsCommand = new Command("Instructions", Command.SCREEN, 5);
        aboutCommand = new Command("About", Command.SCREEN, 6);
        highScoreCommand = new Command("High score", Command.SCREEN, 7);
        saveExitCommand = new Command("Save/Exit", Command.SCREEN, 9);
        // Sound on and Sound off share priority 8; addMenuCommands and the sound handlers keep
        // just one of the pair on the canvas.
        soundOnCommand = new Command("Sound on", Command.SCREEN, 8);
        soundOffCommand = new Command("Sound off", Command.SCREEN, 8);

        addMenuCommands();
        
        display.setCurrent(gameCanvas);
    }

    // add the commands for the menu screen to the current Screen
    void addMenuCommands()
    {
        gameCanvas.addCommand(playCommand);
        gameCanvas.addCommand(instructionsCommand);
        gameCanvas.addCommand(aboutCommand);
        gameCanvas.addCommand(highScoreCommand);
        gameCanvas.addCommand(saveExitCommand);
        // The command offered is the opposite of the current setting, so it always toggles.
        if(SoundPlayer.soundOn)
            gameCanvas.addCommand(soundOffCommand);
        else
            gameCanvas.addCommand(soundOnCommand);
        // A Displayable holds one listener, so setting it again on each call just replaces it with
        // the same one.
        gameCanvas.setCommandListener(this);
    }
    
    // remove all the commands for the menu screen from the current Screen
    void removeMenuCommands()
    {
        gameCanvas.removeCommand(playCommand);
        gameCanvas.removeCommand(instructionsCommand);
        gameCanvas.removeCommand(aboutCommand);
        gameCanvas.removeCommand(highScoreCommand);
        gameCanvas.removeCommand(saveExitCommand);
        // Both sound commands are removed because either one may be showing.
        gameCanvas.removeCommand(soundOnCommand);
        gameCanvas.removeCommand(soundOffCommand);
        // Quit takes the menu's place so the high score screen has a way out.
        gameCanvas.addCommand(quitCommand);
    }

    
    // remove the Back Command for the Map Screen
    void removeMapCommand()
    {
        gameCanvas.removeCommand(mapBackCommand);
    }
    
    // Shows the Instructions Screen to the user
    void showInstructions()
    {
        // A new form is built on every call; the back handler drops the reference again.
        instructionsForm = new Form("Instructions");
        instructionsForm.append("When the game starts, find the lamps and light them up.  Use arrow pad or (4-left, 6-right, 2-up, 8-down) to move UP, DOWN, LEFT and RIGHT.  When you are next to the lamp, press 5 to light the lamp.  Press 1 to view the map.  Press 1 again to quit the map.  The map will tell you your position and the lamps' position.  The red square is your position.  The blue and yellow squares are the positions of lamp.  Yellow square means the lamp has been lighted.   Light all the lamps before time runs out.  The timer is shown in the bottom-left and the total number of lamps is shown on the bottom-right. The ghosts will blow out the lamps. You should light them up again.  Once you light up all the lamps, the ghosts will disappear and the secret chamber door will be opened.  The purple square is the position of Holy Lamp.  You should light up the HOLY lamp in the chamber to move on to the next level.  Save time since the score will count based on the time left.  This game is created and designed by Sample Studio.");
        instructionsForm.addCommand(backCommand);
        instructionsForm.setCommandListener(this);
        display.setCurrent(instructionsForm);
    }

    // Shows the About Screen to the user
    void showAbout()
    {
        aboutForm = new Form("About");
        aboutForm.append("Name:\nGhost Hunt\n\nDeveloper:\nSample Studio\n\nVersion:\n1.0");
        aboutForm.addCommand(backCommand);
        aboutForm.setCommandListener(this);
        display.setCurrent(aboutForm);
    }

    // handle the user interaction with the commands
    public void commandAction(Command c, Displayable s) 
    {
        // Quit leaves the high score screen: menu commands come back and the canvas returns to
        // lastState. Example: opened from state 14 during an unfinished game, the state goes back
        // to 14, music 1 restarts and the map back command is added.
        if(c == quitCommand)
        {
            gameCanvas.removeCommand(quitCommand);
            addMenuCommands();
            switch(lastState)
            {
                case 3: // menu
                {
                    gameCanvas.playMusic(0);
                }break;
                
                // in-game states
                case 7:
                case 12:
                case 14:
                {
                    if(!gameCanvas.gameOver)
                        gameCanvas.playMusic(1);
                    
                    gameCanvas.addCommand(mapBackCommand);
                }
                // Any state other than 3 ends up with the map back command on the canvas.
                default:
                    gameCanvas.addCommand(mapBackCommand);
                    break;
            }
            gameCanvas.state = lastState;
            display.setCurrent(gameCanvas);
          return;
        }
        
        if(c == saveExitCommand)
        {
            // Only the state changes here; no command or screen is swapped.
            gameCanvas.state = 10; // save and exit
            return;
        }
        
        if(c == highScoreCommand)
        {
            removeMenuCommands();
            gameCanvas.removeCommand(mapBackCommand);
            gameCanvas.addCommand(quitCommand);
            // Saved before the state is overwritten with 8, so Quit can restore it.
            lastState = gameCanvas.state;
            gameCanvas.state = 8; // high score
            gameCanvas.playMusic(5);
            display.setCurrent(gameCanvas);
          return;
        }
        
        if(c == soundOffCommand)
        {
            // Music is requested while soundOn is still true, before the flag is cleared.
            gameCanvas.playMusic(5);
            gameCanvas.removeCommand(soundOffCommand);
            gameCanvas.addCommand(soundOnCommand);
            SoundPlayer.soundOn = false;
            return;
        }
        
        if(c == soundOnCommand)
        {
            gameCanvas.removeCommand(soundOnCommand);
            gameCanvas.addCommand(soundOffCommand);
            SoundPlayer.soundOn = true;
            // Restarts the music that fits the current screen: 0 on the menu, 1 in a game state
            // unless the game is over; other states stay silent.
            switch (gameCanvas.state) 
            {
                case 3: // menu
                {
                    gameCanvas.playMusic(0);
                }break;
                
                // in-game states
                case 7:
                case 12:
                case 14:
                    if (!gameCanvas.gameOver)
                        gameCanvas.playMusic(1);
                break;
            }
            return;
        }
        
        if(c == playCommand)
        {
            gameCanvas.state = 14; // new game
            // Gives the new game a way back to the menu.
            gameCanvas.addCommand(mapBackCommand);
            
            // Start the game
            gameCanvas.restartGame();
            gameCanvas.playMusic(1);
            
            // Set the display to the game screen
            display.setCurrent(gameCanvas);
          return;
        }
        
        if(c == instructionsCommand)
        {
            showInstructions();
          return;
        }
        
        if(c == aboutCommand)
        {
            showAbout();
          return;
        }
        
        if (c == backCommand ) 
        { 
            // Back command from the instructions or about form    
            instructionsForm = null;    
            // Either form's Back returns to the canvas in whatever state it held, and the released
            // form can be collected.
            aboutForm = null;        
            display.setCurrent(gameCanvas); 
          return;      
        } 

        if(c == mapBackCommand)
        {
            // On the way to menu state 3 this command is removed and menu music 0 starts.
            gameCanvas.removeCommand(mapBackCommand);
            gameCanvas.playMusic(0);
            gameCanvas.state = 3; // menu
            display.setCurrent(gameCanvas);
          return;
        }
    }
    /**
     * Nothing is stopped here; the null check in startApp keeps the game when the MIDlet resumes.
     */
    protected void pauseApp() {}
    protected void destroyApp(boolean unconditional) 
    {
        // The high score is stored before the display is cleared and the platform is told the
        // MIDlet has ended.
        gameCanvas.saveHighScore();
        display.setCurrent(null);
        notifyDestroyed();
    }
}
