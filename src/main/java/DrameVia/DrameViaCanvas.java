/*
 * Drives the game's display and input from one canvas. The first paint starts a timer that fires
 * every 100 ms. Key events either set GameWorld input flags (play mode) or move between screens
 * through state, and paint either runs the level's update-and-draw pass or draws the current
 * screen. The canvas shares mutable state with GameWorld: it writes input flags, view size, level
 * number and camera fields, and reads the images, actors and camera positions the model holds.
 * Screen changes usually set pressLock to 1 and lower fadeStep, and keys on screens are ignored
 * while fadeStep is 15 or below.
 */
package DrameVia;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that runs both gameplay and the menu and text screens. While mode equals
 * ww_Main.modePlay, keys go to the model's input flags and paint draws the level. Otherwise state
 * picks the screen: 0 start, 1 pause menu, 2 demo over, 3 level completed, 4 main menu, 5 stage
 * name, 7 support, 8 and 10 the two how-to-play pages, 9 loading, 11 battle winner.
 */
class DrameViaCanvas extends FullCanvas
{
	/**
	 * Refreshed from getWidth and getHeight on every paint, so each draw method works with the
	 * current canvas size.
	 */
	public int screenWidth;
	public int screenHeight;
	/**
	 * Read by keyPressed and drawScreen only when mode is not ww_Main.modePlay; goToState and
	 * keyPressed change it, and drawScreen itself moves 9 to 4.
	 */
	public int state;
	/**
	 * One-based row of the highlighted entry: it wraps within 1..2 on the pause menu and 1..5 on
	 * the main menu, and it also sets the arrow image's y position.
	 */
	public int menuIndex;
	/**
	 * Set to 1 by each screen change in keyPressed (the rank toggle excepted); drawScreen does its
	 * loading and image-loading work only while this is 0.
	 */
	byte pressLock;
	/**
	 * Doubles as the y coordinate of the heading image and as a gate: only above 15 are screen
	 * keys accepted and screen text drawn.
	 */
	byte fadeStep;
	public static int firstOption = 1;
	public static int secondOption = 1;
	/**
	 * Cycles 1, 2, 3 from the main menu; 1 shows Bedroom DJ, 2 Turntablist and any other value
	 * Mixmasta. Being static, it keeps its value across canvas instances.
	 */
	public static int rankLevel = 2;
	/**
	 * While positive, drawScreen draws the title character image behind the heading.
	 */
	byte flashFrames;
	/**
	 * The menu hint or "(press a key)" line is drawn only while this is above 20.
	 */
	public static int hintTimer;
	/**
	 * Restored to 3000 each time a stage starts from the stage-name screen.
	 */
	int timeLeft;
	/**
	 * whiteColor marks the highlighted menu entry and all other screen text; dimColor is used for
	 * entries that are not highlighted.
	 */
	final int whiteColor;
	final int dimColor;
	final int baseValue;
	/**
	 * Scratch pair shared by every draw method: each one sets the text, measures it, then draws,
	 * so the values left here are from the last string drawn.
	 */
	String currentText;
	int textWidth;
	int idleFrames = 0;
	final byte particleCount;
	/**
	 * Stays 11 if image loading fails in the constructor; otherwise it becomes the font height
	 * plus one and spaces every row of screen text.
	 */
	private int lineHeight;
	/**
	 * Compared with ww_Main.modePlay by keyPressed and paint; goToState sets it to
	 * ww_Main.modeScreen.
	 */
	public int mode;
	/**
	 * Zeroed whenever a stage starts from the stage-name screen.
	 */
	int resetCounter = 0;
	/**
	 * Ten rows of {x, y, direction 0–3, speed 1–2}; a y of exactly -30 marks a row as idle and
	 * free to respawn.
	 */
	int[][] sparks;
	public Font font;
	/**
	 * Used to end the application through destroyApp when Exit Game is chosen.
	 */
	public ww_Main midlet;
	private Display display;
	/**
	 * Created lazily by paint and cancelled by stopTimer; a null value means the next paint starts
	 * a new timer.
	 */
	public Timer repaintTimer;
	private TimerTask repaintTask;
	/**
	 * Built in the constructor with a reference back to this canvas; it holds the images, actors,
	 * camera and all input flags the key handlers set.
	 */
	public GameWorld model;
	public SoundPlayer soundPlayer;
	/**
	 * Holds the level number from before the increment in the level-completed step, so the
	 * demo-over check uses the old value.
	 */
	int scratchValue;
	int offsetA;
	int offsetB;
	int offsetC;
	int spawnCount;
	/**
	 * Drives spark spawning: the spawn chance, direction, start position and speed.
	 */
	Random random;

	/**
	 * The model must exist before the image loads, because the three title images are stored on
	 * it; the sound player is also built first so it is ready for the start sound at the end.
	 */
	public DrameViaCanvas(ww_Main app)
	{
		menuIndex = 1;
		whiteColor = 16777215;
		dimColor = 16651474;
		baseValue = 0;
		particleCount = 10;
		lineHeight = 11;
		offsetA = 0;
		offsetB = 0;
		offsetC = 0;
		spawnCount = 0;
		random = new Random();
		midlet = app;
		model = new GameWorld(this);
		soundPlayer = new SoundPlayer(this);
		display = Display.getDisplay(app);
		timeLeft = 3000;
		// Rows start as all zeros; the loop after image loading marks them idle.
		sparks = new int[10][4];
		// If any of the three images fails to load, headingImage is set to null and construction ends
		// here. The font, the spark reset and the start sound below are then never set up.
		try
		{
			model.headingImage = Image.createImage("/titleheading.png");
			model.arrowImage = Image.createImage("/arrowright.png");
			model.titleCharImage = Image.createImage("/titlechar.png");
		}
		catch(Exception e)
		{
			model.headingImage = null;
			return;
		}
		// The archive index and emptyImage step run only after all three title images loaded
		// without an exception.
		model.loadArchiveIndex();
		model.emptyImage();
		font = Font.getDefaultFont();
		// Replaces the default font with Font.getFont(FACE_SYSTEM, STYLE_BOLD, SIZE_SMALL), which
		// every screen then uses through graphics.setFont in paint.
		font = Font.getFont(0, 1, 8);
		// The extra pixel separates rows; a font 10 pixels high gives rows 11 pixels apart.
		lineHeight = font.getHeight() + 1;
		// Without this, each spark would have y 0, which is not the idle marker, so all ten would
		// count as active at (0, 0) with speed 0 and never move on their own.
		for(int index = 0; index < 10; ++index)
		{
			sparks[index][1] = -30;
		}
		// Plays sound 5 once, only when construction gets this far.
		soundPlayer.playSound(5);
	}

	/**
	 * Nulling the field matters because a cancelled java.util.Timer cannot schedule again; paint
	 * sees null and creates a fresh Timer and GameTickTask.
	 */
	public void stopTimer()
	{
		if(repaintTimer != null)
		{
			repaintTimer.cancel();
			repaintTimer = null;
		}
	}

	/**
	 * Acts on the canvas held in ww_Main.gameCanvas rather than on this one, and switches it to
	 * screen mode so its next key and paint use the state path. pressLock and fadeStep are left
	 * alone.
	 */
	void goToState(int newState)
	{
		ww_Main.gameCanvas.mode = ww_Main.modeScreen;
		ww_Main.gameCanvas.state = newState;
	}

	/**
	 * A release clears only the first flag of each pair that handleKeyDown sets; the dodge, slide,
	 * guard, spawn-key and extraKeyPressed flags are left as they are. Codes 48–57 are
	 * KEY_NUM0–KEY_NUM9, 35 is KEY_POUND and 42 is KEY_STAR; game action 8 is FIRE.
	 */
	protected void keyReleased(int keyCode)
	{
		int gameAction = getGameAction(keyCode);
		switch (keyCode)
		{
			case -1: // '\uFFFF'
				model.leftHeld = false;
				break;

			case -2: // '\uFFFE'
				model.rightHeld = false;
				break;

			case -3: // '\uFFFD'
				model.upHeld = false;
				break;

			case -4: // '\uFFFC'
				model.downHeld = false;
				break;

			case 48: // '0'
				model.fireHeld = false;
				break;

			case 49: // '1'
				model.leftPressed = false;
				break;

			case 50: // '2'
				model.rightPressed = false;
				break;

			case 51: // '3'
				model.upPressed = false;
				break;

			case 52: // '4'
				model.downPressed = false;
				break;

			case 53: // '5'
				model.firePressed = false;
				break;

			case 54: // '6'
				model.jumpHeld = false;
				break;

			case 55: // '7'
				model.jumpPressed = false;
				break;

			case 56: // '8'
				model.crouchHeld = false;
				break;

			case 57: // '9'
				model.crouchPressed = false;
				break;

			case 35: // '#'
				model.usePressed = false;
				break;

			case 42: // '*'
				model.useHeld = false;
				break;
		}
		// The FIRE release is checked apart from the key code, so a key that has both a number
		// code and the FIRE action clears flags in both switches.
		switch(gameAction)
		{
			case 8: // '\b'
				model.actionHeld = false;
				break;
		}
	}

	/**
	 * Repeats go through keyPressed, so a held key re-sets its play flags each repeat and, on a
	 * menu, moves menuIndex one row per repeat.
	 */
	protected void keyRepeated(int keyCode)
	{
		keyPressed(keyCode);
	}

	/**
	 * Called from keyPressed only in play mode. Each mapped key code sets two model flags, and the
	 * FIRE game action sets two more in the second switch, so a single key can set up to four
	 * flags.
	 */
	protected void handleKeyDown(int keyCode, int gameAction)
	{
		switch (keyCode)
		{
			case -1: // '\uFFFF'
				model.leftHeld = true;
				model.dodgeLeft = true;
				break;

			case -2: // '\uFFFE'
				model.rightHeld = true;
				model.dodgeRight = true;
				break;

			case -3: // '\uFFFD'
				model.upHeld = true;
				model.dodgeUp = true;
				break;

			case -4: // '\uFFFC'
				model.downHeld = true;
				model.dodgeDown = true;
				break;

			// Leaves play: goToState(1) opens the pause menu, and menuIndex 1 highlights Resume.
			case -6: // '\uFFFA'
				goToState(1);
				menuIndex = 1;
				break;

			case 48: // '0'
				model.fireHeld = true;
				model.slideHeld = true;
				break;

			case 49: // '1'
				model.leftPressed = true;
				model.slideLeft = true;
				break;

			case 50: // '2'
				model.rightPressed = true;
				model.slideRight = true;
				break;

			case 51: // '3'
				model.upPressed = true;
				model.slideUp = true;
				break;

			case 52: // '4'
				model.downPressed = true;
				model.slideDown = true;
				break;

			case 53: // '5'
				model.firePressed = true;
				model.guardHeld = true;
				break;

			case 54: // '6'
				model.jumpHeld = true;
				model.guardLeft = true;
				break;

			case 55: // '7'
				model.jumpPressed = true;
				model.guardRight = true;
				break;

			case 56: // '8'
				model.crouchHeld = true;
				model.guardUp = true;
				break;

			case 57: // '9'
				model.crouchPressed = true;
				model.guardDown = true;
				break;

			case 35: // '#'
				model.usePressed = true;
				model.spawnKeyPressed = true;
				break;

			case 42: // '*'
				model.useHeld = true;
				model.spawnKeyHeld = true;
				break;
		}
		switch(gameAction)
		{
			case 8: // '\b'
				model.actionHeld = true;
				model.extraKeyPressed = true;
				break;
		}
	}

	protected void keyPressed(int keyCode)
	{
		int gameAction = getGameAction(keyCode);
		// In play mode every key goes to the model flags; the screen path below never touches
		// them.
		if(mode == ww_Main.modePlay)
		{
			handleKeyDown(keyCode, gameAction);
		}
		else
		{
			// For example, with fadeStep at 18 a transition lowers it to 13, and further keys are
			// ignored until it is above 15 again.
			if(fadeStep <= 15)
			{
				return;
			}
			switch(state)
			{
				// The start screen moves to loading; drawScreen shows the loading text and
				// switches to the main menu once pressLock is 0.
				case 0: // '\0'
					state = 9;
					pressLock = 1;
					fadeStep -= 5;
					return;

				// Demo-over and support screens both return to the main menu.
				case 2: // '\002'
					pressLock = 1;
					fadeStep -= 5;
					state = 4;
					return;

				case 7: // '\007'
					pressLock = 1;
					fadeStep -= 5;
					state = 4;
					return;

				// Level completed: advance to the next stage, lowering fadeStep by 4 instead of
				// the usual 5.
				case 3: // '\003'
					pressLock = 1;
					fadeStep -= 4;
					model.lastDir = -1;
					state = 5;
					scratchValue = model.levelNumber;
					++model.levelNumber;
					model.playerSpeed = 1;
					// For example, finishing with levelNumber 8 gives scratchValue 8 and the
					// stage-name screen for level 9; finishing with 9 gives scratchValue 9,
					// levelNumber 10 and demo over. initLayout runs in both cases.
					if(scratchValue > 8)
					{
						state = 2;
					}
					model.initLayout();
					return;

				// The two how-to-play pages chain: page one (8) leads to page two (10), which
				// leads back to the main menu.
				case 8: // '\b'
					pressLock = 1;
					fadeStep -= 5;
					state = 10;
					return;

				case 10: // '\n'
					pressLock = 1;
					fadeStep -= 5;
					state = 4;
					return;

				case 1: // '\001'
					// The star, pound and -6 keys count as FIRE here, so they select the
					// highlighted entry like the FIRE action.
					if(keyCode == 42 || keyCode == 35 || keyCode == -6)
					{
						gameAction = 8;
					}
					switch(gameAction)
					{
						// Keys with no game action, and actions other than UP, DOWN and FIRE, are
						// ignored on the pause menu.
						case 0: // '\0'
						default:
							return;

						case 8: // '\b'
							switch(menuIndex)
							{
								case 1: // '\001'
									pressLock = 1;
									fadeStep -= 5;
									state = ww_Main.statePlay;
									return;

								// Quit returns to the main menu with Start Game highlighted; the
								// level state is not reset at this point.
								case 2: // '\002'
									state = 4;
									pressLock = 1;
									fadeStep -= 5;
									menuIndex = 1;
									return;
							}
							return;

						// UP from row 1 wraps to row 2.
						case 1: // '\001'
							--menuIndex;
							if(menuIndex < 1)
							{
								menuIndex = 2;
							}
							return;

						// DOWN increments, and the check below wraps 3 back to 1.
						case 6: // '\006'
							++menuIndex;
							break;
					}
					if(menuIndex > 2)
					{
						menuIndex = 1;
					}
					return;

				// Stage name screen: any key resets the level, restores the 3000 timer and moves
				// to ww_Main.statePlay.
				case 5: // '\005'
					model.resetLevel();
					pressLock = 1;
					fadeStep -= 5;
					timeLeft = 3000;
					state = ww_Main.statePlay;
					resetCounter = 0;
					return;

				// Main menu: five rows, with the same key translation as the pause menu.
				case 4: // '\004'
					if(keyCode == 42 || keyCode == 35 || keyCode == -6)
					{
						gameAction = 8;
					}
					switch(gameAction)
					{
						case 8: // '\b'
							switch(menuIndex)
							{
								// Start Game sets levelNumber 0, so the stage-name screen shows
								// the first stage; cameraX 1 and cameraY 2 are set before that
								// screen.
								case 1: // '\001'
									pressLock = 1;
									fadeStep -= 5;
									model.levelNumber = 0;
									state = 5;
									model.cameraX = 1;
									model.cameraY = 2;
									return;

								case 5: // '\005'
									midlet.destroyApp(false);
									return;

								// The rank toggles in place without changing pressLock or
								// fadeStep, so the menu stays up: 1 becomes 2, 2 becomes 3, and 3
								// wraps to 1.
								case 3: // '\003'
									++rankLevel;
									if(rankLevel > 3)
									{
										rankLevel = 1;
									}
									return;

								case 2: // '\002'
									state = 8;
									pressLock = 1;
									fadeStep -= 5;
									return;

								case 4: // '\004'
									state = 7;
									pressLock = 1;
									fadeStep -= 5;
									return;
							}
							return;

						// UP from row 1 wraps to row 5.
						case 1: // '\001'
							--menuIndex;
							if(menuIndex < 1)
							{
								menuIndex = 5;
							}
							return;

						case 6: // '\006'
							++menuIndex;
							break;
					}
					// DOWN past row 5 wraps to 1. Any other game action also falls through to this
					// check and leaves menuIndex unchanged.
					if(menuIndex > 5)
					{
						menuIndex = 1;
					}
			}
		}
	}

	/**
	 * The first paint starts the tick: GameTickTask runs 100 ms later and then every 100 ms,
	 * holding this canvas.
	 */
	protected void paint(Graphics graphics)
	{
		if(repaintTimer == null)
		{
			repaintTimer = new Timer();
			repaintTask = new GameTickTask(this);
			repaintTimer.schedule(repaintTask, 100L, 100L);
		}
		// The model gets the view size each frame, so its drawing and culling follow the current
		// canvas size.
		model.viewWidth = getWidth();
		model.viewHeight = getHeight();
		screenHeight = getHeight();
		screenWidth = getWidth();
		graphics.setFont(font);
		// Actors and effects are updated before any drawing, so the frame shows the new positions;
		// the draw calls then go back to front, and each later layer paints over the earlier ones.
		if(mode == ww_Main.modePlay)
		{
			++model.frameCounter;
			model.updateActors(graphics);
			model.updateEffects(graphics);
			model.drawBackgroundTiles(graphics);
			// Sparks sit between the background tiles and the actors, so actors, foreground tiles,
			// effects and HUD all cover them.
			drawSparks(graphics);
			model.drawActors(graphics);
			model.drawForegroundTiles(graphics);
			model.drawEffects(graphics);
			model.drawOffscreenMarkers(graphics);
			model.drawHud(graphics);
			return;
		}
		else
		{
			drawScreen(graphics);
			return;
		}
	}

	/**
	 * Draws a one-pixel-wide trail of five 5-pixel segments starting at (x, y), each farther
	 * segment stepping up for direction 0, right for 1, down for 2 and left for 3. Speed 2 picks
	 * the first five-colour set and any other speed the second; a direction outside 0–3 draws
	 * nothing.
	 */
	void drawGradientBar(Graphics graphics, int x, int y, int speed, int direction)
	{
		if(direction == 0)
		{
			if(speed == 2)
			{
				model.fillRect(x, y, 1, 5, 136, graphics);
				model.fillRect(x, y - 5, 1, 5, 2105514, graphics);
				model.fillRect(x, y - 10, 1, 5, 4210943, graphics);
				model.fillRect(x, y - 15, 1, 5, 8421631, graphics);
				model.fillRect(x, y - 20, 1, 5, 11184895, graphics);
			}
			else
			{
				model.fillRect(x, y, 1, 5, 68, graphics);
				model.fillRect(x, y - 5, 1, 5, 1052757, graphics);
				model.fillRect(x, y - 10, 1, 5, 2105480, graphics);
				model.fillRect(x, y - 15, 1, 5, 4210824, graphics);
				model.fillRect(x, y - 20, 1, 5, 5592456, graphics);
			}
		}
		if(direction == 1)
		{
			if(speed == 2)
			{
				model.fillRect(x, y, 5, 1, 136, graphics);
				model.fillRect(x + 5, y, 5, 1, 2105514, graphics);
				model.fillRect(x + 10, y, 5, 1, 4210943, graphics);
				model.fillRect(x + 15, y, 5, 1, 8421631, graphics);
				model.fillRect(x + 20, y, 5, 1, 11184895, graphics);
			}
			else
			{
				model.fillRect(x, y, 5, 1, 68, graphics);
				model.fillRect(x + 5, y, 5, 1, 1052757, graphics);
				model.fillRect(x + 10, y, 5, 1, 2105480, graphics);
				model.fillRect(x + 15, y, 5, 1, 4210824, graphics);
				model.fillRect(x + 20, y, 5, 1, 5592456, graphics);
			}
		}
		if(direction == 2)
		{
			if(speed == 2)
			{
				model.fillRect(x, y, 1, 5, 136, graphics);
				model.fillRect(x, y + 5, 1, 5, 2105514, graphics);
				model.fillRect(x, y + 10, 1, 5, 4210943, graphics);
				model.fillRect(x, y + 15, 1, 5, 8421631, graphics);
				model.fillRect(x, y + 20, 1, 5, 11184895, graphics);
			}
			else
			{
				model.fillRect(x, y, 1, 5, 68, graphics);
				model.fillRect(x, y + 5, 1, 5, 1052757, graphics);
				model.fillRect(x, y + 10, 1, 5, 2105480, graphics);
				model.fillRect(x, y + 15, 1, 5, 4210824, graphics);
				model.fillRect(x, y + 20, 1, 5, 5592456, graphics);
			}
		}
		if(direction == 3)
		{
			if(speed == 2)
			{
				model.fillRect(x, y, 5, 1, 136, graphics);
				model.fillRect(x - 5, y, 5, 1, 2105514, graphics);
				model.fillRect(x - 10, y, 5, 1, 4210943, graphics);
				model.fillRect(x - 15, y, 5, 1, 8421631, graphics);
				model.fillRect(x - 20, y, 5, 1, 11184895, graphics);
				return;
			}
			model.fillRect(x, y, 5, 1, 68, graphics);
			model.fillRect(x - 5, y, 5, 1, 1052757, graphics);
			model.fillRect(x - 10, y, 5, 1, 2105480, graphics);
			model.fillRect(x - 15, y, 5, 1, 4210824, graphics);
			model.fillRect(x - 20, y, 5, 1, 5592456, graphics);
		}
	}

	/**
	 * Animates the ten sparks once per call, spawning idle ones at a screen edge, moving active
	 * ones, shifting them against camera motion, and either retiring or drawing each one.
	 */
	void drawSparks(Graphics graphics)
	{
		int[] colors = {16746632, 8978312, 11206655, 16777215, 8978431, 16746751, 16777096, 8947848};
		for(int index = 0; index < 10; ++index)
		{
			// An idle row spawns when |nextInt() % 10| is 2, which happens for a remainder of 2 or
			// -2, or about one call in ten.
			if(Math.abs(random.nextInt() % 10) == 2 && sparks[index][1] == -30)
			{
				// The random x and y fill in the coordinate along the edge; the direction then
				// pins the other one just off screen. For example, direction 1 sets x to -25 and
				// keeps the random y.
				sparks[index][2] = Math.abs(random.nextInt() % 4);
				sparks[index][0] = Math.abs(random.nextInt() % screenWidth);
				sparks[index][1] = Math.abs(random.nextInt() % screenHeight);
				sparks[index][3] = 1 + Math.abs(random.nextInt() % 2);
				if(sparks[index][2] == 0)
				{
					sparks[index][1] = screenHeight + 20;
				}
				if(sparks[index][2] == 1)
				{
					sparks[index][0] = -25;
				}
				if(sparks[index][2] == 2)
				{
					sparks[index][1] = -25;
				}
				if(sparks[index][2] == 3)
				{
					sparks[index][0] = screenWidth + 20;
				}
			}
			// Active sparks move 3 pixels per call times their speed, so speed 2 moves 6 pixels.
			if(sparks[index][1] != -30)
			{
				if(sparks[index][2] == 0)
				{
					sparks[index][1] -= 3 * sparks[index][3];
				}
				if(sparks[index][2] == 1)
				{
					sparks[index][0] += 3 * sparks[index][3];
				}
				if(sparks[index][2] == 2)
				{
					sparks[index][1] += 3 * sparks[index][3];
				}
				if(sparks[index][2] == 3)
				{
					sparks[index][0] -= 3 * sparks[index][3];
				}
				// shakeX and shakeY hold the camera position saved at the end of the last call, so
				// this adds the old position minus the new one: a camera that moved from 100 to
				// 104 shifts every spark by -4 and keeps it fixed against the scene.
				sparks[index][0] += model.shakeX - model.lastCameraX;
				sparks[index][1] += model.shakeY - model.lastCameraY;
			}
			// A spark past -30 above or left, or past 20 beyond the right or bottom edge, is made
			// idle again; every other row is drawn.
			if(sparks[index][1] < -30 || sparks[index][0] > screenWidth + 20 || sparks[index][1] > screenHeight + 20 || sparks[index][0] < -30)
			{
				sparks[index][1] = -30;
			}
			else
			{
				drawGradientBar(graphics, sparks[index][0], sparks[index][1], sparks[index][3], sparks[index][2]);
			}
		}
		// Saves this frame's camera position for the next call's difference.
		model.shakeX = model.lastCameraX;
		model.shakeY = model.lastCameraY;
	}

	/**
	 * Text is centred by using anchor 24 (TOP | RIGHT) at x = screenWidth / 2 + textWidth / 2. On
	 * a 128-pixel screen, a 40-pixel string gets its right edge at 84 and its left edge at 44.
	 */
	void drawGigResult(Graphics graphics)
	{
		graphics.setColor(whiteColor);
		currentText = "Level completed";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, 24);
		// levelNumber is still the index of the stage just finished, because keyPressed increments
		// it only when leaving this screen. Values 0–9 add a message; any other value shows only
		// the title.
		switch (model.levelNumber)
		{
			case 0: // '\0'
				currentText = "Respect! U got a gig!";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
				currentText = "Ur name's on da door,";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
				currentText = "go right on in";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
				currentText = "and mix it up!";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
				return;

			case 1: // '\001'
				currentText = "U Mixed up a storm and";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
				currentText = "even outplayed Digital";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
				currentText = "Primate tonight!";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
				currentText = "Keep Collecting new";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
				currentText = "records though....";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, 24);
				return;

			case 2: // '\002'
				currentText = "There's a word on the";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
				currentText = "street about U...";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
				currentText = "Keep workin it baby,";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
				currentText = "Ur second gig comin up!";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
				return;

			case 3: // '\003'
				currentText = "Undaground respect!";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
				currentText = "U are startin to get a";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
				currentText = "rep, time to search";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
				currentText = "for those rare tunes";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
				currentText = "find that PERFECT BEAT";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, 24);
				return;

			case 4: // '\004'
				currentText = "Everyone's a DJ man!";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
				currentText = "But U are becoming a";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
				currentText = " DJ's DJ!  Third gig!";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
				return;

			case 5: // '\005'
				currentText = "Da promoters are start'n";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
				currentText = "to take notice of U...";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
				currentText = "Keep digging, and mixing.";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
				currentText = "Ur style is makin";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
				currentText = "some waves!";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, 24);
				return;

			case 6: // '\006'
				currentText = "Points for Style!!";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
				currentText = "U got the street groovin'.";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
				currentText = "The word's out...";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
				currentText = "soon Ur break will come...";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
				currentText = "Fourth gig!";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, 24);
				return;

			case 7: // '\007'
				currentText = "Amazing set! U dropped";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
				currentText = "the right tunes at the";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
				currentText = "right time!  Collect";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
				currentText = "those rarities & rock";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
				currentText = "da world's dance floors";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, 24);
				return;

			case 8: // '\b'
				currentText = "Da Undaground loves U,";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
				currentText = "now U can show 'em that";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
				currentText = "we are free to PARTAY!";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
				currentText = "U been waiting for this!";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
				currentText = "Set the music free!";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, 24);
				return;

			case 9: // '\t'
				currentText = "#1 DJ IN THE WORLD!";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
				currentText = "Against all the odds,";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
				currentText = "MELODIE MARS toppled";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
				currentText = "corporate Digital";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
				currentText = "Primate, freeing the";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, 24);
				currentText = "PERFECT BEAT to the world";
				textWidth = font.stringWidth(currentText);
				graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 5, 24);
				return;
		}
	}

	/**
	 * Eight centred contact lines, from three rows above the middle to four rows below.
	 */
	void drawSupport(Graphics graphics)
	{
		graphics.setColor(whiteColor);
		currentText = "Support :";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 3, 24);
		currentText = "For enquiries";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, 24);
		currentText = "please email";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight, 24);
		currentText = "support@";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
		currentText = "studio.example";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
		currentText = "or visit the";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
		currentText = "www.studio.example";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
		currentText = "website.";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, 24);
	}

	/**
	 * Drawn only for the single paint in which drawScreen handles state 9.
	 */
	void drawLoading(Graphics graphics)
	{
		graphics.setColor(whiteColor);
		currentText = "( LOADING )";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 3, 24);
	}

	/**
	 * First how-to-play page: eight centred rows from three rows above the middle to four below.
	 * Its last sentence continues on the second page.
	 */
	void drawIntro(Graphics graphics)
	{
		graphics.setColor(whiteColor);
		currentText = "Melodie Mars is an";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 3, 24);
		currentText = "underground DJ.";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, 24);
		currentText = "Control Melodie Mars";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight, 24);
		currentText = "with numbers or Dpad.";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
		currentText = "Collect records.";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
		currentText = "Use * to shoot.";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
		currentText = "Use # to select records.";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
		currentText = "Battle other DJ's with";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, 24);
	}

	/**
	 * Second how-to-play page: rows at -2, -1, 0, +2 and +3 line heights from the middle, leaving
	 * the +1 row empty.
	 */
	void drawStory(Graphics graphics)
	{
		graphics.setColor(whiteColor);
		currentText = "their own style (colour)";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, 24);
		currentText = "to build fame and get";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 1, 24);
		currentText = "gigs in the nightclub.";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
		currentText = " ";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
		currentText = "Beware the";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
		currentText = "Digital Primate!";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
	}

	/**
	 * Entries use anchor 20 (TOP | LEFT) at a fixed x of screenWidth / 2 - 30, so they line up on
	 * the left instead of being centred. The highlighted row is drawn in whiteColor and the rest
	 * in dimColor.
	 */
	void drawMainMenu(Graphics graphics)
	{
		if(menuIndex == 1)
		{
			graphics.setColor(whiteColor);
		}
		else
		{
			graphics.setColor(dimColor);
		}
		currentText = "Start Game";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 - 30, screenHeight / 2 - lineHeight * 2, 20);
		if(menuIndex == 2)
		{
			graphics.setColor(whiteColor);
		}
		else
		{
			graphics.setColor(dimColor);
		}
		currentText = "How to play";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 - 30, screenHeight / 2 - lineHeight, 20);
		// Mixmasta is the fallback label for any rankLevel other than 1 or 2.
		String rankName = "Mixmasta";
		if(rankLevel == 1)
		{
			rankName = "Bedroom DJ";
		}
		else if(rankLevel == 2)
		{
			rankName = "Turntablist";
		}
		if(menuIndex == 3)
		{
			graphics.setColor(whiteColor);
		}
		else
		{
			graphics.setColor(dimColor);
		}
		currentText = new StringBuffer().append("Rank ").append(rankName).toString();
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 - 30, screenHeight / 2, 20);
		if(menuIndex == 4)
		{
			graphics.setColor(whiteColor);
		}
		else
		{
			graphics.setColor(dimColor);
		}
		currentText = "Support";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 - 30, screenHeight / 2 + lineHeight * 1, 20);
		if(menuIndex == 5)
		{
			graphics.setColor(whiteColor);
		}
		else
		{
			graphics.setColor(dimColor);
		}
		currentText = "Exit Game";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 - 30, screenHeight / 2 + lineHeight * 2, 20);
		// The arrow is centred (anchor 3) 8 pixels left of the entries. With lineHeight 11 and
		// menuIndex 1, its centre is at screenHeight / 2 - 18, 4 pixels below the top of the Start
		// Game row, and each further index moves it down one row.
		graphics.drawImage(model.arrowImage, screenWidth / 2 - 38, screenHeight / 2 - lineHeight * 3 + menuIndex * lineHeight + 4, 3);
	}

	/**
	 * Shows the name of stage levelNumber and a standing player frame before play starts.
	 */
	void drawStageName(Graphics graphics)
	{
		graphics.setColor(whiteColor);
		switch (model.levelNumber)
		{
			case 0: // '\0'
				currentText = "Chi Town";
				break;

			case 1: // '\001'
				currentText = "Club Centriphugal";
				break;

			case 2: // '\002'
				currentText = "Inner city";
				break;

			case 3: // '\003'
				currentText = "Club Homeless";
				break;

			case 4: // '\004'
				currentText = "UnderGround";
				break;

			case 5: // '\005'
				currentText = "Club Revolter";
				break;

			case 6: // '\006'
				currentText = "Graffitti Alley";
				break;

			case 7: // '\007'
				currentText = "Club MeatMarket";
				break;

			case 8: // '\b'
				currentText = "CityLights";
				break;

			case 9: // '\t'
				currentText = "Club Stoners";
				break;

			case 10: // '\n'
				currentText = "Uptown";
				break;
		}
		// A levelNumber outside 0–10 leaves currentText as the last string any draw method set.
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 - (lineHeight * 2 + 5), 24);
		// Frame 0 of the model.dirRight player animation, centred 30 pixels below the middle of
		// the screen.
		graphics.drawImage(model.playerFrames[model.dirRight][0], screenWidth / 2, screenHeight / 2 + 30, 3);
	}

	/**
	 * Draws a centred heading and two entries left-aligned at screenWidth / 2 - 20, with the arrow
	 * marking menuIndex.
	 */
	void drawPauseMenu(Graphics graphics)
	{
		graphics.setColor(whiteColor);
		currentText = "Game Paused";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, 24);
		if(menuIndex == 1)
		{
			graphics.setColor(whiteColor);
		}
		else
		{
			graphics.setColor(dimColor);
		}
		currentText = "Resume";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 - 20, screenHeight / 2, 20);
		if(menuIndex == 2)
		{
			graphics.setColor(whiteColor);
		}
		else
		{
			graphics.setColor(dimColor);
		}
		currentText = "Quit Game";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 - 20, screenHeight / 2 + lineHeight, 20);
		// With lineHeight 11, menuIndex 1 puts the arrow centre at screenHeight / 2 + 5, 5 pixels
		// below the top of the Resume row; index 2 moves it to + 16, inside the Quit Game row.
		graphics.drawImage(model.arrowImage, screenWidth / 2 - 28, screenHeight / 2 - 6 + menuIndex * lineHeight, 3);
	}

	void drawDemoOver(Graphics graphics)
	{
		graphics.setColor(whiteColor);
		currentText = "Demo Over";
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, 24);
		// A player health of 0 or less picks the per-level message; otherwise only a line based
		// on rankLevel is shown.
		if(model.actors[model.playerIndex].health <= 0)
		{
			switch (model.levelNumber)
			{
				case 0: // '\0'
					currentText = "Ok, U're starting out";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
					currentText = "but U still gotta get";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
					currentText = "a gig!";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
					break;

				case 1: // '\001'
					currentText = "Word! First gig,";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
					currentText = "what a dud!";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
					currentText = "Practice.";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
					break;

				case 2: // '\002'
					currentText = "Try-hard!";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
					currentText = "Why don't U try";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
					currentText = "mixin records dude!";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
					break;

				case 3: // '\003'
					currentText = "Ok so it was U're second";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
					currentText = "gig, big deal! Ur track";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
					currentText = "selection needs a bit of work,";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
					currentText = "collect more rare records";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
					break;

				case 4: // '\004'
					currentText = "Everyone's a DJ man!";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
					currentText = "But U need to dig for";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
					currentText = "more records before";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
					currentText = "U're one of 'em";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
					break;

				case 5: // '\005'
					currentText = "Digital Primate still";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
					currentText = "rocks da floor! U gotta";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
					currentText = "mix it up more, U're";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
					currentText = "only as good as Ur last gig";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
					break;

				case 6: // '\006'
					currentText = "No one said it would be easy,";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
					currentText = "did U think it'd be easy?";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
					currentText = "Those sell-out commercial DJs";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
					currentText = "are laughing at U. Time to";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
					currentText = "bring out Ur Battle Records!";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, 24);
					break;

				case 7: // '\007'
					currentText = "Man, U lost it at the end";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
					currentText = "there.  U had em, and then";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
					currentText = "U lost 'em. 'Digging,";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
					currentText = "mixing and timing',";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
					currentText = "remember that.";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, 24);
					break;

				case 8: // '\b'
					currentText = "U got street cred, U";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
					currentText = "got all the right";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
					currentText = "ingredients but U just";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
					currentText = "can't mix 'em can U!!";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
					break;

				case 9: // '\t'
					currentText = "SO CLOSE!! UR an undaground";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
					currentText = "hero! But to free the music";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
					currentText = "from corporate domination U";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
					currentText = "must be stronger, gotta show";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
					currentText = "em where its at! Ain't world";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, 24);
					currentText = "number 1 DJ! Disappointing";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 5, 24);
					break;
			}
		}
		else
		{
			// Rank 1 suggests Turntablist, rank 2 suggests Mixmasta, and any higher rank gets the
			// praise line.
			if(rankLevel == 1)
			{
				currentText = "Try Turntablist";
			}
			else if(rankLevel == 2)
			{
				currentText = "Try Mixmasta";
			}
			else
			{
				currentText = "BIG RESPECT!!!";
			}
			textWidth = font.stringWidth(currentText);
			graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
		}
	}

	/**
	 * Battles are numbered from one: levelNumber 0 shows "Winner of Battle 1".
	 */
	void drawWinnerBanner(Graphics graphics)
	{
		graphics.setColor(whiteColor);
		currentText = new StringBuffer().append("Winner of Battle ").append(model.levelNumber + 1).toString();
		textWidth = font.stringWidth(currentText);
		graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 3, 24);
	}

	/**
	 * Centred on the screen with anchor 3 (HCENTER | VCENTER).
	 */
	void drawTitleChar(Graphics graphics)
	{
		graphics.drawImage(model.titleCharImage, screenWidth / 2, screenHeight / 2, 3);
	}

	/**
	 * Draws every non-play screen in layers: black background, optional title character, heading,
	 * sparks, then the text for the current state and a hint line. It also performs the loading
	 * step.
	 */
	void drawScreen(Graphics graphics)
	{
		// The fill runs 16 pixels past the bottom so nothing from the last frame is left there.
		model.fillRect(0, 0, screenWidth, screenHeight + 16, 0, graphics);
		if(flashFrames > 0)
		{
			drawTitleChar(graphics);
		}
		// Centred at y = fadeStep, so changing fadeStep moves the heading up or down the screen.
		graphics.drawImage(model.headingImage, screenWidth / 2, fadeStep, 3);
		drawSparks(graphics);
		// The start screen sets a colour but draws no text, and it skips the loading work below.
		if(state == 0)
		{
			graphics.setColor(15658734);
		}
		else if(pressLock == 0)
		{
			// Loading shows its text and jumps to the main menu within the same call, so the
			// switch below draws the main menu on this frame as well.
			if(state == 9)
			{
				drawLoading(graphics);
				state = 4;
			}
			else if(model.titleCharImage != null)
			{
				// The reference is dropped and the collector run before loadAllImages, so the
				// title image's memory can be reclaimed before the level images are allocated.
				// Because this branch needs titleCharImage to be non-null, the load happens once.
				model.titleCharImage = null;
				System.gc();
				model.loadAllImages(graphics);
			}
		}
		// Uses the same fadeStep limit as the key gate, so text appears only when keys would be
		// accepted.
		if(fadeStep > 15)
		{
			switch (state)
			{
				case 3: // '\003'
					drawGigResult(graphics);
					break;

				case 7: // '\007'
					drawSupport(graphics);
					break;

				case 8: // '\b'
					drawIntro(graphics);
					break;

				case 2: // '\002'
					drawDemoOver(graphics);
					break;

				case 10: // '\n'
					drawStory(graphics);
					break;

				case 5: // '\005'
					drawStageName(graphics);
					break;

				case 1: // '\001'
					drawPauseMenu(graphics);
					break;

				case 4: // '\004'
					drawMainMenu(graphics);
					break;

				case 11: // '\013'
					drawWinnerBanner(graphics);
					break;
			}
			// Menus (4 and 1) show the navigation hint two rows above the bottom; other text
			// screens show "(press a key)" one row above the bottom. Both wait for hintTimer to
			// pass 20.
			if(state != 0)
			{
				if(state == 4 || state == 1)
				{
					if(hintTimer > 20)
					{
						graphics.setColor(whiteColor);
						currentText = "(use up,down,# select)";
						textWidth = font.stringWidth(currentText);
						graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight - lineHeight * 2, 24);
						return;
					}
				}
				else if(hintTimer > 20)
				{
					graphics.setColor(whiteColor);
					currentText = "(press a key)";
					textWidth = font.stringWidth(currentText);
					graphics.drawString(currentText, screenWidth / 2 + textWidth / 2, screenHeight - lineHeight, 24);
					return;
				}
			}
		}
	}
}
