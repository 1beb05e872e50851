import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Game logic runs inside paint: each call advances the current state by one frame and then
 * increments loop. States used here are 3 front page, 7 play, 8 top score, 10 and 11 exit, 12 mini
 * map and 14 level-up intro.
 */
public class MazeCanvas extends Canvas{
	
	
	SoundPlayer sound = new SoundPlayer();
	
	
	RepaintThread repaintThread; //Game graphics thread
	Thread thread; //Thread running the repaintThread
	MIDlet midlet;
	Random  random; //Random number generator
	int messageTimer =-1; //Frame counter for the message box, -1 when inactive

	int state =3; 
	int lives = 3; // player lives
	
	GameState ghosts[] = new GameState[10]; //array for the 10 ghosts
	int ghostCount = 0; //the number of ghosts
	int score = 0; //player score
	ScoreStore scoreStore; // handle saving and loading the high score
	int highScore = 0; //players high score
	int timeLeft = 99; //remaining time in the level
	int level = 0; //current level number
	
	Image splashLogo; //The logo image at the start of the game
	Image numberImage; //The number image for status panel
	//player and level tiles
	Image backgroundImage; //Background tile
	Image glowImages[] = new Image[4]; //Four images for drawing the 4 glows used on the maze (2 player, 2 lit dot)
	Image wallImages[] = new Image[4]; //Four images for drawing the 4 walls used on the maze
	Image doorImage; //Level door image tile
	Image playerImage; //The sprite containing animated frames of the player
	Image ghostImage; //The sprite containing animated frames of the ghost
	Image itemImage; //Golden dot
	Image lightImage; //Twinkle of light (when a gold dot is lit)
	Image roomOpenImage; //An open room image
	Image glowRoomImage; //A highlight to cover room image when a level is complete
	
	//various images
	Image frontImage; //Front page image
	Image barImage; //Status panel backing image
	Image levelUpImage; //The Level-Up box draw at the start of each level
	Image levelDoorClosedImage; //Part of the level-up animation
	Image levelDoorOpenImage; //Part of the level-up animation
	Image levelUpBoxImage; //Part of the level-up animation
	Image gameOverImage; //Game over box drawn when the level timer reaches zero
	Image topScoreBarImage; //Drawn below the high score on the top score screen
	Image topScoreImage; //Title of the top score screen
	Image messageBoxImage;

	
	//minimap size and position
	int miniMapX = 6; 
	int miniMapY = 11;
	int miniMapCell = 10;
	
	//Various constants for drawing and building the ghost and player paths
	final int cellWidth = 15; //the width of the tiles in pixels
	final int cellHeight = 15; 
	final int columns = 16; //number of columns in the maze
	final int rows = 14; //number of rows in the maze
	int[] tiles = new int[columns * rows]; //the maze, stored row by row

	int playerCell = 24; //the cell location of the player
	final int shiftCount = 5;
	boolean gameOver = false;	
	int direction = 4; //The direction the player is facing (organized around the numpad)
	int loop = 0; //An overall loop counter
	boolean levelWon =false; //Indicates the level was won
	int dotCount = 2; //The number of dots the player must light before the room door opens
	int ballCell = 1; //The cell of the room whose door opens when all dots are lit
	int cameraX = 0; //The viewing window's x location in the area
	int cameraY = 0; //The viewing window's y location in the area
	final int limitX = 11 * cellWidth;
	final int limitY = 11 * cellHeight;
	boolean moving = false; //Indicates movement routines should be active
	boolean ballReleased = false; //Indicates the room door is open
	int ghostChance = 3; //The probability of choosing and starting a ghost (1/value)

	
	private void loadImages() {
		try {
			messageBoxImage= Image.createImage("/messbox.png");
			topScoreImage = Image.createImage("/topscore.png");
			topScoreBarImage = Image.createImage("/topscorebar.png");
			gameOverImage = Image.createImage("/gameover.png");
			levelUpImage = Image.createImage("/levelup.png");
			levelDoorClosedImage = Image.createImage("/levelupdoorclose.png");
			levelDoorOpenImage = Image.createImage("/levelupdooropen.png");
			levelUpBoxImage = Image.createImage("/levelupbox.png");

			barImage= Image.createImage("/bar.png");
			frontImage = Image.createImage("/frontpage.png");
			roomOpenImage = Image.createImage("/roomopen.png");
			glowRoomImage = Image.createImage("/glowroom.png");

			playerImage = Image.createImage("/cha.png");
			glowImages[0] = Image.createImage("/glowbg01.png");
			glowImages[1] = Image.createImage("/glowbg02.png");
			glowImages[2] = Image.createImage("/glowbg03.png");
			glowImages[3] = Image.createImage("/glowbg04.png");
			ghostImage = Image.createImage("/ghost.png");
			wallImages[0] = Image.createImage("/wall01.png");
			wallImages[1] = Image.createImage("/wall02.png");
			wallImages[2] = Image.createImage("/wall03.png");
			wallImages[3] = Image.createImage("/wall04.png");
			doorImage = Image.createImage("/doorclose.png");
			numberImage = Image.createImage("/number.png");
			backgroundImage = Image.createImage("/bg.png");
			lightImage = Image.createImage("/light.png");
			itemImage = Image.createImage("/item.png");
		} catch(Exception err) {
		}
	}
	
	void restartGame() {
		timeLeft = 99;
		ghostCount = 0;
		score = 0;
		level = 0;
		dotCount = 2;
		nextLevel();
	}
	
	void nextLevel() {
		level++; //increments the level number
		direction = 4; //set the player direction to left
		loop = 0; //reset the loop count
		levelWon = false; //level has not been completed yet
		gameOver = false;
		moving = false;
		ballReleased = false;
		messageTimer = -1;
		timeLeft = 99; //start the timer at ninety-nine
		// Level 1 starts at 99 and level 5 at 79. From level 17 on, 99-80=19 is raised to 20.
		timeLeft -= ((level-1)*5); //very level decrease time left in level
		if (timeLeft < 20) timeLeft = 20; //does not go under twenty seconds
		// The cycle repeats every five levels: levels 1 and 3 add two ghosts, 2 and 4 add two
		// dots, and 5 adds one of each. After restartGame, level 1 has 2 ghosts and 2 dots.
		switch((level-1)%5) { //should add two ghosts or two extra pellets with each new level
			case 0: ghostCount += 2; break;
			case 1: dotCount += 2; break;
			case 2: ghostCount += 2; break;
			case 3: dotCount += 2; break;
			case 4: dotCount++; ghostCount++; break;
		}
		if (ghostCount > 10) ghostCount = 10; //do not allow more ghosts than the ghost array holds
		// loadLevel reads dotCount entries from the maze's dot table, so this cap also bounds that
		// read.
		if (dotCount > 10) dotCount = 10; //do not allow more than ten dots
		loadLevel(level - 1); //load the level with the modulos of level - 1
	}//end function
	
	public MazeCanvas(MIDlet owner) {
		midlet = owner;
		random = new Random();
		repaintThread = new RepaintThread(this); //create the thread to call paint
		thread = new Thread(repaintThread); //start the thread
		thread.start();
		initGhosts();
		try {
			splashLogo = Image.createImage("/motorola.png");
		} catch(Exception err) {
		}
		loadImages();
		scoreStore = new ScoreStore();
		loadHighScore();
		playMusic(0);
	}
	
	//loads the maze elements from a maze array and a dot array
	void loadLevel(int levelNumber) {
		//copy maze array to working array
		for(int i = 0; i < tiles.length; i++) {
			// Only five mazes are indexed, so levels past five repeat them in order.
			tiles[i] = LevelData.mazes[levelNumber%5][i];
		}
		ballCell = LevelData.ballCells[levelNumber%5]; //room location for this maze
		// Dots are placed after the maze copy so that they overwrite its tiles.
		for(int i = 0; i < dotCount; i++) { //create pellets
			tiles[LevelData.dotCells[levelNumber%5][i]] = 8;
		}
		playerCell = LevelData.playerCells[levelNumber%5]; //sets the location of the player based on a hardcoded array
	} //end method

	
	public void drawBackground(Graphics g,int cell) {
		// Anchor 20 is TOP|LEFT, 3 centres both ways, and 17 is HCENTER|TOP.
		g.drawImage(backgroundImage,0 ,0,20);
	}
	
	public void drawRoom(Graphics g,int cell) {
		g.drawImage(roomOpenImage,cell%columns*cellWidth + cameraX,cell/columns*cellHeight + cameraY,20);
		if (levelWon == true) {
			g.drawImage(glowRoomImage,cell%columns*cellWidth + cameraX,cell/columns*cellHeight + cameraY,20);
		}
	}
	
	void drawWall(Graphics g,int cell) {
		if (tiles[cell]!=0) {
			if (tiles[cell]>=1 && tiles[cell]<=4) {
			// Tiles 1 to 4 pick wallImages[0] to [3], and other non-zero tiles draw nothing here.
			g.drawImage(wallImages[tiles[cell]-1],cell%columns*cellWidth + cameraX,cell/columns*cellHeight + cameraY,20);
			}
		}
	}
	
	void drawDoor(Graphics g,int cell) {
		if (ballReleased==false) {
			g.drawImage(doorImage,cell%columns*cellWidth + cameraX,cell/columns*cellHeight + cameraY,20);
		}
	}
	
	public void drawGlow(Graphics g,int cell,int pass) { //draws the two glowing confingerations
		if (pass == 0) {
			if (playerCell == cell) {
				if (tiles[cell]!=6) {
					// The glow is drawn one cell up and to the left of the cell. Pass 0 draws the
					// player glow (images 0 and 1) and pass 1 the lit-dot glow (images 2 and 3).
					// There is no player glow on tile 6.
					g.drawImage(glowImages[loop%2],cell%columns*cellWidth + cameraX-cellWidth,cell/columns*cellHeight + cameraY-cellHeight,20);
				}
			}
		}
		else {
			if (tiles[cell]==9) {
				g.drawImage(glowImages[2+loop%2],cell%columns*cellWidth + cameraX-cellWidth,cell/columns*cellHeight + cameraY-cellHeight,20);
			}
		}
	} 
	
	public void drawPellet(Graphics g,int cell) {
		g.drawImage(itemImage,cell%columns*cellWidth + cameraX,cell/columns*cellHeight + cameraY,20);
		if (tiles[cell]==9) { //draw flashing light over lit pellet
			g.drawImage(lightImage,cell%columns*cellWidth + cameraX+4,cell/columns*cellHeight + cameraY-4,20);
		}
	}
	
	public void drawPlayer(Graphics g,int direction,int cell) {
		switch(direction) {
			case 8: if (moving==true) {
					// The 22 px tall sprite is raised 7 px so its bottom lines up with the 15 px
					// cell. Direction 8 uses frames 4 and 5, 2 uses 6 and 7, 4 uses 0 and 1, and 6
					// uses 2 and 3. While moving, the frames alternate each paint.
					drawSprite(g,playerImage,cell%columns*cellWidth + cameraX,cell/columns*cellHeight + cameraY-7,15,22,15*(4+loop%2),0); 
				} else {
					drawSprite(g,playerImage,cell%columns*cellWidth + cameraX,cell/columns*cellHeight + cameraY-7,15,22, 15*4,0);
				}
				break;
			case 2: if (moving==true) {
					drawSprite(g,playerImage,cell%columns*cellWidth + cameraX,cell/columns*cellHeight + cameraY-7,15,22,15*(6+loop%2),0); 
				} 
				else {
					drawSprite(g,playerImage,cell%columns*cellWidth + cameraX,cell/columns*cellHeight + cameraY-7,15,22, 15*6,0);
				}
				break;
			case 4: 
				if (moving==true) {
					drawSprite(g,playerImage,cell%columns*cellWidth + cameraX,cell/columns*cellHeight + cameraY-7,15,22,15*(0+loop%2),0); 
				} 
				else {
					drawSprite(g,playerImage,cell%columns*cellWidth + cameraX,cell/columns*cellHeight + cameraY-7,15,22, 15*0,0);
				}
				break;
			case 6: 
				if (moving==true) {
					drawSprite(g,playerImage,cell%columns*cellWidth + cameraX,cell/columns*cellHeight + cameraY-7,15,22,15*(2+loop%2),0); 
				} else {
					drawSprite(g,playerImage,cell%columns*cellWidth + cameraX,cell/columns*cellHeight + cameraY-7,15,22, 15*2,0);
				}
				break;
			
		}
	}
	
	public void drawIntro(Graphics g) {
	
		// This shifts the scene two columns right for the level-up animation, and state 14 resets
		// the camera when it is done.
		cameraX = -30; //shift the view for the level-up scene
		for(int yy=0;yy<289;yy+=4) drawBackground(g,yy);
		g.drawImage(wallImages[2],cameraX +cellWidth*2,cameraY,20);
		g.drawImage(wallImages[2],cameraX +cellWidth*2,cameraY+cellHeight,20);
		g.drawImage(wallImages[2],cameraX +cellWidth*2+cellWidth*11,cameraY,20);
		g.drawImage(wallImages[2],cameraX +cellWidth*2+cellWidth*11,cameraY+cellHeight,20);
		for(int xx=0;xx<4;xx++) {
			g.drawImage(wallImages[3],(columns*2+2+xx)%columns*cellWidth + cameraX,(columns*2+2+xx)/columns*cellHeight + cameraY,20);
			g.drawImage(wallImages[3],(columns*2+10+xx)%columns*cellWidth + cameraX,(columns*2+10+xx)/columns*cellHeight + cameraY,20);
		}
		g.drawImage(wallImages[2],6*cellWidth + cameraX,cellHeight*2 + cameraY,20);
		g.drawImage(wallImages[1],cellWidth*9 + cameraX,cellHeight*2 + cameraY,20);
		for(int yy=0;yy<13;yy++) {
			g.drawImage(wallImages[2],6*cellWidth + cameraX,(columns*3+6+yy*columns)/columns*cellHeight + cameraY,20);
			g.drawImage(wallImages[2],cellWidth*9 + cameraX,(columns*3+9+yy*columns)/columns*cellHeight + cameraY,20);
		}
		// The player rises 15 px per frame (y = 116 - loop*15). The door shows open from frame 5,
		// and play resumes once loop passes 5.
		drawSprite(g,playerImage,80,116-loop*cellHeight,15,22, 15*(6+loop%2),0);
		
		if (loop>=5) {
			g.drawImage(levelDoorOpenImage,6*cellWidth+cameraX+cellWidth,cellHeight*2+cameraY,20);
		}
		else {
			g.drawImage(levelDoorClosedImage,6*cellWidth+cameraX+cellWidth,cellHeight*2+cameraY,20);
		}
		g.drawImage(levelUpImage,88,85,17);
		g.drawImage(levelUpBoxImage,88,115,17);
		g.drawImage(itemImage,71,141,20);
		g.drawImage(lightImage,75,137,20);
		drawNumber(g,level,2,91,143);
	}
	
	public void drawHud(Graphics g) {
		g.drawImage(barImage,0,165,20);
		drawNumber(g,timeLeft,2,26,173);
		drawNumber(g,score,5,74,173);
		drawNumber(g,dotCount,2,136,173);
	}
	
	public void paint(Graphics g) {
		
		switch( state ) {
			case 3:
				g.drawImage(frontImage,0,0,20);
				break;
			case 7:
				if ((gameOver==false) && (levelWon==false)) {
					// One second of game time passes per ten painted frames.
					if ((loop%10)==9) timeLeft--;
					moveGhosts();
					// This runs before the release check below, so the earliest a win can be seen
					// is the frame after the door opens.
					if ((ballReleased == true) && (hasBigDot()==true)) {
						levelWon = true;
						loop = 0;
					}
					// Only unlit dots (8) block the release, because lit dots (9) count as done. A
					// ghost that turns a lit dot back to 8 keeps the door shut again.
					if ((noDotsLeft()==true) && (ballReleased==false)) {
						// The door cells sit 65 cells past the room cell, which is four rows down
						// and one column right (4*16+1), and the cell at 66 is cleared too. For a
						// room at cell 20 that opens cells 85 and 86.
						tiles[ballCell+65] = 0;
						tiles[ballCell+66] = 0;
						ballReleased = true;
						messageTimer = 0;
						// Ghosts are cleared on release, and moveGhosts starts none while
						// ballReleased is true, so no lit dot can be undone after this.
						resetGhosts();
					}
					// The player moves one cell per paint while a direction key is held, so the
					// repaint rate sets the speed.
					movePlayer(direction);
				}
				
				g.setColor(0,0,0);
				g.fillRect(0,0,176,183);
							
				drawBackground(g,0);
				drawGlow(g,playerCell,0);
				// Only the 12 by 12 cells in view are drawn, starting at column -(cameraX/15) and
				// row -(cameraY/15). With cameraX = -30 that is columns 2 to 13, and 12 columns *
				// 15 = 180 px covers the 176 px screen.
				for(int index = 0; index < tiles.length; index++) if ((index%columns >= -(cameraX/cellWidth)) && (index/columns >= -(cameraY/cellHeight)))
					if ((index%columns <=-(cameraX/cellWidth)+11) && (index/columns <=-(cameraY/cellHeight)+11)) drawGlow(g,index,1);
				for(int index = 0; index < tiles.length; index++) if ((index%columns >= -(cameraX/cellWidth)) && (index/columns >= -(cameraY/cellHeight)))
					if ((index%columns <=-(cameraX/cellWidth)+11) && (index/columns <=-(cameraY/cellHeight)+11)) drawWall(g,index);
				drawRoom(g,ballCell);
				drawDoor(g,ballCell + 65);
				
				//draw gold dots
				for(int index = 0; index < tiles.length; index++) if ((index%columns >= -(cameraX/cellWidth)) && (index/columns >= -(cameraY/cellHeight)))
					if ((index%columns <=-(cameraX/cellWidth)+11) && (index/columns <=-(cameraY/cellHeight)+11)) if ((tiles[index]==8) || (tiles[index]==9)) drawPellet(g,index);
				
				drawPlayer(g,direction,playerCell);
				drawGhosts(g);
				drawHud(g);
				if ((gameOver==false) && (levelWon==false)) {
					// This is checked after drawing so the last frame is shown before the
					// game-over box.
					if (timeLeft<=0) {
						gameOver = true;
						loop = 0;
						playMusic(4);
					}
				}
				if (gameOver==true) {
					g.drawImage(gameOverImage,88,91,3);
					if (loop>6) {
						state = 3;
						((LightUp)midlet).removeMapCommand();
						playMusic(0);
					}
				}
				if ((levelWon==true) && (loop>6)) {
					state = 14;
					playMusic(1);
					// The bonus is added before nextLevel, which raises level and resets timeLeft.
					// Example: 40 seconds left on level 3 gives 400 + 300 = 700.
					score += (timeLeft*10 + level*100); //score 10 points for each second remaining and 100 points for each level completed
					updateHighScore(score);
					nextLevel();
				}
				// The message box stays up for five frames, while the timer runs from 0 to 4.
				if ((messageTimer >=0) && (messageTimer <=4) && (ballReleased==true)) {
					drawMessageBox(g);
					messageTimer++;
				}
				
				break;
			case 8: //top score display
				g.setColor(0,0,0);
				g.fillRect(0,0,176,183);
				g.drawImage(topScoreImage,88,40,3);
				drawNumber(g,highScore,5,73,67);
				g.drawImage(topScoreBarImage,88,85,3);
				break;
			case 10: //exit game - teardown state
				g.setColor(255,255,255);
				g.fillRect(0, 0, 176, 213);
				g.setColor(0,0,0);
				g.drawString("Please wait...", 88, 50, Graphics.HCENTER | Graphics.TOP);
				// The wait message is painted first, and the next paint destroys the MIDlet.
				state=11;
				
				break;
			case 11:
				((LightUp)midlet).destroyApp(true);
				break;
			case 12: //mini map
				g.setColor(0,0,0);
				g.fillRect(0,0,176,183);
				// The mini map is 16*10+6 = 166 px wide and 14*10+11 = 151 px tall.
				for(int index = 0; index < tiles.length; index++) {
					//gold dots, powerpellet, hero
					if (tiles[index]==8) {
						g.setColor(0,128,255);
						g.fillRect(miniMapX+index%columns*miniMapCell,miniMapY+index/columns*miniMapCell,miniMapCell,miniMapCell);
					} else if (tiles[index]==9) {
						g.setColor(255,255,128);
						g.fillRect(miniMapX+index%columns*miniMapCell,miniMapY+index/columns*miniMapCell,miniMapCell,miniMapCell);
					} else if (index==playerCell) {
						// The player square blinks on even frames. Tiles 8 and 9 are tested first,
						// but the player never stands on them, since movement only enters tiles 0
						// and 6.
						if ((loop%2)==0) {
							g.setColor(255,0,0);
							g.fillRect(miniMapX+index%columns*miniMapCell,miniMapY+index/columns*miniMapCell,miniMapCell,miniMapCell);
						}
					} else if ((tiles[index]==10)) {
						g.setColor(247,0,247);
						g.fillRect(miniMapX+index%columns*miniMapCell,miniMapY+index/columns*miniMapCell,miniMapCell,miniMapCell);
					} else if ((tiles[index]!=0) && (tiles[index]!=6)) { //walls and door
						g.setColor(128,128,128);
						g.fillRect(miniMapX+index%columns*miniMapCell,miniMapY+index/columns*miniMapCell,miniMapCell,miniMapCell);
					}
					g.setColor(128,128,128);
					g.drawRect(miniMapX+index%columns*miniMapCell,miniMapY+index/columns*miniMapCell,miniMapCell,miniMapCell);
				}
				drawHud(g);
				break;
			case 14: //draw level up box from intro
				drawIntro(g);
				if (loop>5) {
					state = 7;
					cameraX = 0;cameraY = 0;
					loop = 0;
				}
				break;
		}
		loop++;
	}
	
boolean noDotsLeft() {
	for(int index = 0; index < tiles.length; index++) {
		if (tiles[index]==8) return false;
	}
	return true;
}

boolean hasBigDot() {
	for(int index = 0; index < tiles.length; index++) {
		if (tiles[index]==11) return true;
	}
	return false;
}

	protected void keyReleased(int keyCode) {
		int gameAction = getGameAction( keyCode );
		switch(state) {
			case 7:
				// Releasing any direction key stops movement, not only the key that started it.
				if((gameAction == Canvas.DOWN) || (keyCode == KEY_NUM2)) moving = false;
				else if((gameAction == Canvas.RIGHT) || (keyCode == KEY_NUM6)) moving = false;
				else if((gameAction == Canvas.LEFT) || (keyCode == KEY_NUM4)) moving = false;
				else if((gameAction == Canvas.UP) || (keyCode == KEY_NUM8)) moving = false;
				break;
		}
	}

  void movePlayer(int playerDirection) {
		if (moving==false) return;
		switch(playerDirection) { //pac move the appropriate direction from the key pressed
			// Direction 2 moves one row up the screen and 8 moves one row down, matching keypad
			// keys 2 and 8. Only tiles 0 and 6 can be entered, and the bound check keeps the index
			// inside the maze.
			case 2: if ((playerCell/columns)>0) if ((tiles[playerCell-columns]==0) || (tiles[playerCell-columns]==6)) playerCell-=columns; 
					// The camera moves in whole cells, so cameraX and cameraY stay multiples of 15
					// and the drawing loops can divide them exactly.
					if (playerCell/columns*cellHeight + cameraY<-1) cameraY += cellHeight;	
					break;
			case 4: if ((playerCell%columns)>0) if ((tiles[playerCell-1]==0) || (tiles[playerCell-1]==6)) playerCell--; 
					if (playerCell%columns*cellWidth + cameraX<-1) cameraX += cellWidth;
					break;
			case 6: if ((playerCell%columns)<columns-1) if ((tiles[playerCell+1]==0) || (tiles[playerCell+1]==6)) playerCell++; 
					// Once the player's screen x reaches 164, the view scrolls left by one cell.
					if (playerCell%columns*cellWidth + cameraX>=164) cameraX -= cellWidth;
					break;
			case 8: if ((playerCell/columns)<rows-1) if ((tiles[playerCell+columns]==0) || (tiles[playerCell+columns]==6)) playerCell+=columns; 
					if (playerCell/columns*cellHeight + cameraY>=164) cameraY -= cellHeight;
					break;
		}
	}
	
	/**
	 * The column tests stop the left and right checks from wrapping into the next row. An unlit
	 * dot becomes lit for 1 point, and tile 10 becomes 11 for 2 points.
	 */
	void collectAdjacentDots() { //collect dots surrounding the player
		if ((playerCell%columns)>0) {
			if (tiles[playerCell-1]==8) {
				tiles[playerCell-1] = 9;
				score++;
			} else if (tiles[playerCell-1]==10) {
				tiles[playerCell-1] = 11;
				score += 2;
			}
		}
		if ((playerCell%columns)<columns-1) {
			if (tiles[playerCell+1]==8) {
				tiles[playerCell+1] = 9;
				score ++;
			} else if (tiles[playerCell+1]==10) {
				tiles[playerCell+1] = 11;
				score += 2;
			}
		}
		if ((playerCell/columns)>0) {
			if (tiles[playerCell-columns]==8) {
				tiles[playerCell-columns] = 9;
				score++;
			} else if (tiles[playerCell-columns]==10) {
				tiles[playerCell-columns] = 11;
				score += 2;
			}
		}
		if ((playerCell/columns)<rows-1) {
			if (tiles[playerCell+columns]==8) {
				tiles[playerCell+columns] = 9;
				score++;
			} else if (tiles[playerCell+columns]==10) {
				tiles[playerCell+columns] = 11;
				score += 2;
			}
		}
	}
	
 public void keyPressed(int keyCode) {
	 int gameAction = getGameAction( keyCode );
	 switch(state) {
		case 7: 
			if ((gameOver==false) && (levelWon==false)) {
				if (keyCode==KEY_NUM1) { 
					state = 12;
				}
				else if((gameAction == Canvas.FIRE) || (keyCode == KEY_NUM5)) {
					collectAdjacentDots();
					updateHighScore(score);				
				}
				else if((gameAction == Canvas.UP) || (keyCode == KEY_NUM2)) {
					direction = 2;
					moving = true;
				}
				else if((gameAction == Canvas.RIGHT) || (keyCode == KEY_NUM6)) {
					direction = 6;
					moving = true;
				}
				else if((gameAction == Canvas.LEFT) || (keyCode == KEY_NUM4)) {
					direction = 4;
					moving = true;
				}
				else if((gameAction == Canvas.DOWN) || (keyCode == KEY_NUM8)) {
					direction = 8;
					moving = true;
				
				}
			}
			break;
		case 12: if (keyCode==KEY_NUM1) state = 7; break;
	 }
	}
	 
	
	void initGhosts() { //create 10 default ghosts
		for(int i = 0; i < 10; i++) ghosts[i] = new GameState();
	}
	
	/**
	 * This only starts ghosts and never changes their cell. Animation, dot restoring and
	 * deactivation all happen in drawGhosts.
	 */
	public void moveGhosts() {
		if (ballReleased==true) return;
		for(int i = 0; i < ghostCount; i++) {
			
			if (ghosts[i].active==false) {
				if (randomInt(ghostChance) == 0) { //chane of a ghost starting
					ghosts[i].active = true;
					ghosts[i].frame = 0;
					ghosts[i].cell = -1;
					// Random cells are drawn until one is floor (0) and not the player's cell. The
					// level needs at least one such cell or this loop never ends.
					while (ghosts[i].cell==-1) {
						ghosts[i].cell = randomInt(tiles.length); //ghost is assigned
						if ((tiles[ghosts[i].cell]==0)&&(ghosts[i].cell!=playerCell)) continue; //starting position, check to see if it is the playerCell or a wall
						ghosts[i].cell = -1; //otherwise select again
					}
					ghosts[i].facing = randomInt(2); //ghost starts facing a random side
					// Later checks override earlier ones, so a dot below wins over all. Facing
					// ends as 0 for a dot left or above, and as 1 for a dot right or below.
					if (((ghosts[i].cell%columns) > 0) && ((tiles[ghosts[i].cell-1]==9)||(tiles[ghosts[i].cell-1]==8))) ghosts[i].facing = 0; //flip to face the dot
					if (((ghosts[i].cell%columns) < columns-1) && ((tiles[ghosts[i].cell+1]==9)||(tiles[ghosts[i].cell+1]==8))) ghosts[i].facing = 1; //flip to face the dot
					if (((ghosts[i].cell/columns) > 0) && ((tiles[ghosts[i].cell-columns]==9)||(tiles[ghosts[i].cell-columns]==8))) ghosts[i].facing = 0; //flip to face the dot
					if (((ghosts[i].cell/columns) < rows-1) && ((tiles[ghosts[i].cell+columns]==9)||(tiles[ghosts[i].cell+columns]==8))) ghosts[i].facing = 1; //flip to face the dot
				} //end if
			} //end if not ready
		} //end for loop
		
	}
	
	/**
	 * This reverses the lighting of the four neighbours: each lit dot goes back to 8 and takes
	 * back its point. Tile 11 is left as it is.
	 */
	void restoreAdjacentDots(int cell) {
		if (((cell%columns) > 0) && (tiles[cell-1]==9)) {
			tiles[cell-1] = 8;
			score--;
		}
		if (((cell%columns) < columns-1) && (tiles[cell+1]==9)) {
			tiles[cell+1] = 8;
			score--;
		}
		if (((cell/columns) > 0) && (tiles[cell-columns]==9)) {
			tiles[cell-columns] = 8;
			score--;
		}
		if (((cell/columns) < rows-1) && (tiles[cell+columns]==9)) { 
			tiles[cell+columns] = 8;
			score--;
		}
	updateHighScore(score);
	}
	
	void resetGhosts() {
		for(int i = 0; i < 10; i++) {
			ghosts[i].active = false;
		}
	}
	
	/**
	 * Drawing also changes game state. The frame advances one step per paint, and reaching frame 4
	 * calls restoreAdjacentDots.
	 */
	public void drawGhosts(Graphics g) {
	
		for(int i = 0; i < ghostCount; i++) {
			if (ghosts[i].active) {
				
				// Frames 0 to 3 show strip cells 0 to 3 as the ghost grows, and later frames show
				// cell 7-frame, so frame 4 shows cell 3 and frame 7 shows cell 0. Facing 1 uses
				// the second set of four cells, 60 px further along.
				if (ghosts[i].frame<=3) { // grow ghost
					if (ghosts[i].facing==0) {
						drawSprite(g,ghostImage,ghosts[i].cell%columns*cellWidth + cameraX,ghosts[i].cell/columns*cellHeight + cameraY-7,15,22,15*ghosts[i].frame,0);
					} else {
						drawSprite(g,ghostImage,ghosts[i].cell%columns*cellWidth + cameraX,ghosts[i].cell/columns*cellHeight + cameraY-7,15,22,15*ghosts[i].frame + 60,0);
					}
					ghosts[i].frame++;
				} else if (ghosts[i].frame>3) { //shirnk ghost
					if (ghosts[i].facing==0) {
						drawSprite(g,ghostImage,ghosts[i].cell%columns*cellWidth + cameraX,ghosts[i].cell/columns*cellHeight + cameraY-7,15,22,15*(7-ghosts[i].frame),0);
					} else {
						drawSprite(g,ghostImage,ghosts[i].cell%columns*cellWidth + cameraX,ghosts[i].cell/columns*cellHeight + cameraY-7,15,22,15*(7-ghosts[i].frame) + 60,0);
					}
					ghosts[i].frame++;
				}
				// Frame has already been incremented here, so dots are restored right after the
				// fully grown frame 3 is drawn, and only once per appearance.
				if (ghosts[i].frame==4) restoreAdjacentDots(ghosts[i].cell);
				if (ghosts[i].frame > ghosts[i].lastFrame) {
					ghosts[i].active = false;
				}
			}
		}
	}
 
	 /**
	  * This only ever raises the in-memory value, and saveHighScore is what stores it.
	  */
	 private void updateHighScore(int score) {
		if (score>highScore) {
			highScore = score;
		}
	} 
	 
	 
 void saveHighScore() {
	  scoreStore.writeScore(highScore,1);
	  scoreStore.close();
 }
	  
 private void loadHighScore() {
	 highScore = scoreStore.readScore();
			      
} 
	  
 private int randomInt(int range) {
	  // The remainder keeps the sign of nextInt, so abs is needed to give 0 to range-1. range must
	  // be above zero.
	  return Math.abs(random.nextInt() % range);
}
	 
 /**
  * The digit image is a strip of glyphs 6 px wide. Each digit is clipped to 6x7 and the strip is
  * shifted left by digit*6, so 42 with 5 digits becomes "00042" and a 7 is drawn at x-42. A value
  * longer than digits shows only its leading digits.
  */
 private void drawNumber(Graphics g,int n,int digits,int x,int y) { 
	 String numberString = n+"";
	 while (digits>numberString.length()) numberString = "0"+numberString; 
	 for(int digitCount=0;digitCount<digits;digitCount++) {
			g.setClip(x+digitCount*6,y,6,7);
			g.drawImage(numberImage,x+digitCount*6-(Integer.parseInt(""+numberString.charAt(digitCount)))*6,y,20);
	 }
	 g.setClip(0,0,176,183);
 } 
	 
 /**
  * The clip is set to a w by h frame and the sheet is shifted left by dx, so frame n of a 15 px
  * strip uses dx = 15*n. Afterwards the clip is reset to the full 176 by 183 area.
  */
 private void drawSprite(Graphics g,Image img,int x,int y,int w,int h,int dx,int dy) {
	g.setClip(x,y,w,h);
	g.drawImage(img,x-dx,y-dy,20);
	g.setClip(0,0,176,183);
 }
	  
private void drawMessageBox(Graphics g) {
	g.drawImage(messageBoxImage,88,91,3);
}
	 
	void playMusic(int musicTrack) {
		if( musicTrack == 5 )sound.closePlayer();//stop music
		else
			sound.playTrack(musicTrack,"audio/midi");
	}//end method
	
		
}
