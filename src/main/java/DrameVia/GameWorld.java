/*
 * Runs one level of a side-view club game. It loads images from a packed resource archive, loads a
 * tile map, spawns actors from marker tiles, moves them with gravity and tile collision, and
 * drives short-lived effects such as shots, blood and smoke. It draws the tiles, sprites,
 * off-screen markers and the HUD. loadArchiveIndex must run before loadAllImages, because
 * loadImage takes resources strictly in archive order through resourceIndex and ignores its file
 * name. resetLevel loads the map for levelNumber and refills the fixed actor and effect pools,
 * whose slots count as free while health is 0. Each tick updateActors reads the static input
 * flags, drives enemies and calls moveActorWithCollision, while updateEffects ages and moves
 * effects and settles shot hits through damageActor; the draw methods all center on
 * actors[cameraTarget], and the static loopIndex is shared as a loop counter by several methods.
 */
package DrameVia;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Works against the canvas it is built with for sound, the font, the difficulty value rankLevel,
 * visibility and state changes through goToState. Many fields are static, so every instance shares
 * them.
 */
class GameWorld {

	/**
	 * Only read and reset in this class: it throttles how often some enemies update and makes
	 * low-health actors blink. It is never incremented here.
	 */
	int frameCounter;

	private int loadState;
	/**
	 * Indexed [x][y] by tile column and row. Values below 40 are drawn in the background pass and
	 * values above 39 in the foreground pass. Values above 40 and below 100 block walking, 70 and
	 * 71 are the club door, and 100 plus n is record n drawn over its left neighbour. 120 to 122
	 * are spawn markers that are replaced when the level loads.
	 */
	private byte tileMap[][];

	/**
	 * Indexed directly by tile value. Its length is maxEffects (120), so any tile value that gets
	 * drawn must stay below 120; 100 to 105 are record icons and 110 is the selection ring.
	 */
	public Image tileImages[];
	/**
	 * Rows are indexed by an actor's kind and columns by animation frame, as computed in
	 * drawActors. Only rows 0, 1 and kindEnemy (5) are filled.
	 */
	public Image playerFrames[][];
	/**
	 * Rows are an effect's currentValue and columns are lives divided by effect. Shadow, smoke,
	 * blood and shot colours live in different rows.
	 */
	public Image effectFrames[][];
	public Image titleCharImage;
	public Image headingImage;
	public Image arrowImage;
	public Image blipImage;

	private DrameViaCanvas canvas;

	static int spawnBase = 0;
	static int footstepFlag = 1;
	/**
	 * Looked up as [levelNumber][currentRecord] when the player fires, and the value becomes the
	 * shot's damage. Each row boosts one record above 10, which also switches the shot to a
	 * three-frame animation. The boosted column is the record that getRecordName shows in capitals
	 * for that level, e.g. levels 0 and 1 boost record 1 to 24 and 14.
	 */
	byte tileFrameTable[][] = { { 3, 24, 5, 6, 7, 8 }, { 3, 14, 5, 6, 7, 8 },
			{ 3, 4, 25, 6, 7, 8 }, { 3, 4, 15, 6, 7, 8 }, { 3, 4, 5, 26, 7, 8 },
			{ 3, 4, 5, 16, 7, 8 }, { 3, 4, 5, 6, 27, 8 }, { 3, 4, 5, 6, 17, 8 },
			{ 3, 4, 5, 6, 7, 28 }, { 3, 4, 5, 6, 7, 18 } };

	/**
	 * Starts at 32 and is replaced by the larger of the map's width and height in loadMap. Camera
	 * clamps, draw ranges and movement limits use it for both axes.
	 */
	byte mapSize = 32;
	byte mapWidth;
	byte mapHeight;
	/**
	 * spawnActor and checkEffectHit treat tiles at or above this value as blocking.
	 * checkTileCollision and the landing test in moveActorWithCollision use values above it and
	 * below 100. So tile 40 stops shots and random spawns but not walking.
	 */
	static byte solidThreshold = 40;
	static byte emptyTile = 0;
	static byte tileBlockStart = 40;
	static byte tileWallStart = 41;
	static byte tileFloorStart = 42;
	static byte tileDoorStart = 43;
	static byte tileLadderStart = 44;
	static byte tileGlassStart = 45;
	static byte tileSignStart = 50;
	static byte tilePipeStart = 48;
	static byte tileSmallA = 8;
	static byte tileSmallB = 9;
	static byte tileSmallC = 9;
	static byte effectSmoke = 64;
	static byte effectBlip = 65;
	static byte effectSpark = 66;
	static byte effectDust = 67;
	static byte effectSteam = 68;
	static byte effectShard = 69;
	static byte pickupA = 51;
	static byte pickupB = 52;
	static byte pickupC = 53;
	static byte spriteA = 58;
	static byte spriteB = 59;
	static byte spriteC = 60;
	static byte spriteD = 61;
	static byte spriteE = 62;
	static byte spriteF = 63;
	static byte typePlayer = 2;
	static byte typeDancer = 3;
	static byte typeGuardA = 54;
	static byte typeGuardB = 55;
	static byte typeGuardC = 56;
	static byte typeSmoke = 5;
	static byte typeBlood = 10;
	static byte stateHurt = 37;
	static byte stateDead = 38;
	static byte stateIdle = 14;
	static byte stateAlert = 25;
	/**
	 * Sizes tileImages, not the effect pool; effect slots are counted by maxEffectSlots.
	 */
	static int maxEffects = 120;
	static byte maxBlips = 20;
	static byte maxActors = 24;
	static byte dirRight = 0;
	static byte dirLeft = 1;
	static byte dirUp = 2;
	static byte dirDown = 3;
	static byte kindNpc = 4;
	static byte kindEnemy = 5;
	static byte kindBoss = 6;
	static byte kindPickup = 7;
	/**
	 * moveActor clamps a body to the map only when its state argument equals this value. Actors
	 * pass it, while effects pass kindPickup, so effects can drift past the map edge and are
	 * removed by checkEffectHit instead.
	 */
	static byte frameDelay = 9;
	static byte healthMax = 10;
	static byte tileCount = 28;
	/**
	 * 127 is the largest byte, so the byte loop counter in updateEffects and the byte cast in
	 * spawnBlip can still hold the "no free slot" result that findFreeEffect returns.
	 */
	static byte maxEffectSlots = 127;
	static byte zeroValue = 0;
	/**
	 * Effect ids 10 to 19 are player shots (10 plus currentRecord) and ids from effectAnimId (20)
	 * upward are enemy shots. checkEffectHit uses this split to decide who can be damaged.
	 */
	static byte baseAnimId = 10;
	static byte effectAnimId = 20;
	static byte effectAnimBase = 20;
	/**
	 * Positions and speeds are in pixels, and a tile coordinate is the pixel value divided by 16.
	 */
	static byte tileSize = 16;

	int cameraX;
	int cameraY;
	int kills[];
	int hitsTaken[];
	int scoreA[];
	int scoreB[];
	int countA[];
	int countB[];
	int timerA[];
	int timerB[];
	int playerSpeed = 1;
	byte lastDir = -1;
	int remainingTicks;
	int pauseTicks = 0;
	int springForce;
	/**
	 * Slot of the player actor. spawnLevelActors claims it first after freeing every slot, so it
	 * is slot 0.
	 */
	static byte playerIndex = 0;
	/**
	 * All drawing and the camera follow this slot; spawnLevelActors sets it to the player's slot.
	 */
	static byte cameraTarget;
	/**
	 * Permutation of actor slot numbers that drawActors keeps sorted by y so sprites overlap
	 * correctly.
	 */
	byte actorOrder[];
	/**
	 * Fallback chase point per actor slot for updateEnemy. The arrays start at 0,0 and this class
	 * never writes them.
	 */
	int patrolTargets[][];
	/**
	 * Actor and effect slots are allocated once and reused. x and y are the pixel position, and
	 * health is also an effect's lifetime, with 0 marking a free slot. facing is eight-way, and
	 * stage counts ticks since last touching ground.
	 */
	GameState actors[] = new GameState[maxActors];
	GameState effects[] = new GameState[maxEffectSlots];
	/**
	 * Cleared at the start of updateActors and set by damageActor when the player takes a
	 * non-fatal hit.
	 */
	byte hitThisFrame = 0;
	/**
	 * Chooses between the "/spakdata" and "/pakdata" file families. It also tells loadArchiveIndex
	 * whether each index entry carries the extra header bytes.
	 */
	boolean usingSpakArchive = false;
	/**
	 * One resource is read into this buffer before decoding, so no single resource may be larger
	 * than its 640 bytes.
	 */
	byte readBuffer[];
	DataInputStream dataStream;
	/**
	 * Byte length of each resource in archive order. loadImage consumes these entries one by one
	 * through resourceIndex.
	 */
	short resourceSizes[];
	short resourceIndex = 0;
	short resourceCount = 0;
	/**
	 * Suffix of the archive part currently open: 0 means the base file, and then "/spakdata1",
	 * "/spakdata2" and so on.
	 */
	short archiveIndex = 0;
	/**
	 * Odd values are boss levels and even values are normal ones. The value also selects the map,
	 * the shot damage row, enemy aggression and the record and person name lists.
	 */
	static int levelNumber;
	/**
	 * Number of kills the player needs to unlock the club door. It is counted up while spawning
	 * and scaled to 60 percent on even levels.
	 */
	static int clubThreshold = 0;
	/**
	 * Per-record counter of damage dealt to kindEnemy actors. damageActor reduces a record's
	 * damage to 1 once its counter passes 7, and resetLevel clears it only on odd levels.
	 */
	int personCounts[];
	/**
	 * The pressed and held flags are static and are not set in this class. updatePlayer clears the
	 * guard, slide, dodge and spawn groups every tick, while the basic flags stay set until
	 * resetLevel runs or the canvas is hidden.
	 */
	static boolean leftHeld;
	static boolean rightHeld;
	static boolean upHeld;
	static boolean downHeld;
	static boolean fireHeld;
	static boolean leftPressed;
	static boolean rightPressed;
	static boolean upPressed;
	static boolean downPressed;
	static boolean firePressed;
	static boolean jumpHeld;
	static boolean jumpPressed;
	static boolean crouchHeld;
	static boolean crouchPressed;
	static boolean useHeld;
	static boolean usePressed;
	static boolean actionHeld = false;
	static boolean dodgeLeft;
	static boolean dodgeRight;
	static boolean dodgeUp;
	static boolean dodgeDown;
	static boolean slideHeld;
	static boolean slideLeft;
	static boolean slideRight;
	static boolean slideUp;
	static boolean slideDown;
	static boolean guardHeld;
	static boolean guardLeft;
	static boolean guardRight;
	static boolean guardUp;
	static boolean guardDown;
	static boolean spawnKeyHeld;

	static boolean spawnKeyPressed;
	static boolean extraKeyPressed = false;

	/**
	 * Counts consecutive ticks on which the player keeps the same facing, and restarts at 0 when
	 * the facing changes.
	 */
	static int holdTicks;
	static int holdCounter = 0;
	/**
	 * A value of 1 marks an owned record. A record tile 100 plus n sets entry n, and the HUD shows
	 * entries 0 to 5.
	 */
	static byte recordsOwned[];
	/**
	 * Selected record. It picks the tileFrameTable column, the personCounts entry, the shot effect
	 * id (10 plus record), the firing sound and the HUD name and colour.
	 */
	static byte currentRecord;
	/**
	 * Static loop counter shared by the constructor, spawnActor, updateEnemy, damageActor,
	 * drawOffscreenMarkers and drawHud. None of these calls another of them while its own loop is
	 * running.
	 */
	static int loopIndex;

	/**
	 * Screen size in pixels used for culling and camera clamps. These fields are never assigned in
	 * this class.
	 */
	static int viewWidth;
	static int viewHeight;
	/**
	 * Sub-tile scroll offset in pixels, recomputed by both tile passes from the clamped camera
	 * position.
	 */
	public byte offsetX;
	public byte offsetY;

	/**
	 * Clamped camera center from the latest tile pass.
	 */
	public int lastCameraX;
	public int lastCameraY;
	public int shakeX;
	public int shakeY;

	Random random = new Random();

	/**
	 * Every slot starts with health 0, meaning free, until spawnActor or findFreeEffect claims
	 * it. actorOrder starts as the identity and drawActors re-sorts it in place.
	 */
	GameWorld(DrameViaCanvas canvas) {
		// recordsOwned is static, so building a new world also resets the records for any other
		// instance.
		recordsOwned = new byte[8];

		this.canvas = canvas;
		loadState = 1;
		personCounts = new int[6];

		tileMap = null;

		actorOrder = new byte[maxActors];
		patrolTargets = new int[maxActors][2];

		kills = new int[4];
		hitsTaken = new int[4];
		scoreA = new int[4];
		scoreB = new int[4];
		countA = new int[4];
		countB = new int[4];
		timerA = new int[4];
		timerB = new int[4];

		// Every actor starts as a free slot at its own position in the draw order.
		for (loopIndex = 0; loopIndex < maxActors; loopIndex++) {
			actors[loopIndex] = new GameState(zeroValue);
			actorOrder[loopIndex] = (byte) loopIndex;
		}
		for (loopIndex = 0; loopIndex < maxEffectSlots; loopIndex++) {
			effects[loopIndex] = new GameState(baseAnimId);
		}

		// Only indices up to 110 are loaded, so most of the 120 slots stay null.
		tileImages = new Image[maxEffects];
		// Six kind rows of 20 frames each: the player uses frames 0 to 19 in row 0, the other
		// kinds use fewer.
		playerFrames = new Image[6][20];
		effectFrames = new Image[tileCount][10];

	}
	
	/**
	 * Callers take % n of the result to pick a value in 0..n-1, e.g. nextRandom() % 3 yields 0, 1
	 * or 2.
	 */
	public int nextRandom() {
		return Math.abs(random.nextInt());
	}

	public Image emptyImage() {

		return null;

	}

	/**
	 * Releases the archive stream and the read buffer once all images are loaded. Any exception is
	 * ignored, and later loadImage calls fail and return null until loadArchiveIndex runs again.
	 */
	public void closeDataStream() {

		try {
			dataStream.close();
			dataStream = null;
			readBuffer = null;
			System.gc();
		} catch (Exception e) {

		}
	}

	/**
	 * Reads the resource count and every resource size from the head of the archive. Each is a
	 * 16-bit value with the low byte first; e.g. bytes 0x34 then 0x02 give (0x02 << 8) | 0x34 =
	 * 564.
	 */
	public void loadArchiveIndex() {

		int r1;
		int v2;

		readBuffer = new byte[640];

		try {

			// The "/spakdata" archive is preferred, and "/pakdata" is used only when it is absent.
			InputStream inputStream = this.getClass().getResourceAsStream(
					"/spakdata");

			if (inputStream == null) {

				usingSpakArchive = false;
				dataStream = new DataInputStream(this.getClass()
						.getResourceAsStream("/pakdata"));

			} else {
				dataStream = new DataInputStream(inputStream);
				usingSpakArchive = true;

			}
			// Each byte is masked with 0xFF before combining, so bytes above 127 are not
			// sign-extended into the result.
			dataStream.read(readBuffer, 0, 1);
			r1 = readBuffer[0];
			dataStream.read(readBuffer, 0, 1);
			v2 = readBuffer[0];

			resourceCount = (short) ((v2 & 0xFF) << 8 | r1 & 0xFF);
			resourceSizes = new short[resourceCount];
			// resourceIndex doubles as the loop counter here and is rewound afterwards. If
			// anything throws, the sizes read so far stay and the rest remain 0.
			while (resourceIndex < resourceCount) {

				if (!usingSpakArchive) {

					// the plain archive has a 24-byte header and two extra bytes per entry
					for (loopIndex = 0; loopIndex < 24; loopIndex++)
						dataStream.readByte();

					dataStream.read(readBuffer, 0, 1);
					r1 = readBuffer[0];
					dataStream.read(readBuffer, 0, 1);
					v2 = readBuffer[0];
				}
				dataStream.read(readBuffer, 0, 1);
				r1 = readBuffer[0];
				dataStream.read(readBuffer, 0, 1);
				v2 = readBuffer[0];

				// The size is taken from the last two bytes of each entry; in the plain archive
				// the two bytes read before them are discarded.
				resourceSizes[resourceIndex] = (short) ((v2 & 0xFF) << 8 | r1 & 0xFF);
				resourceIndex++;
			}
			// Rewinding lets the first loadImage call read resource 0.
			resourceIndex = 0;

		} catch (Exception exception) {
		}
	}

	/**
	 * The name is only printed. The image returned is always the next resource in archive order,
	 * so the sequence of calls in loadAllImages must match the archive layout exactly.
	 */
	public Image loadImage(String file) {
		System.out.println(file);

		try {
			// A return of -1 means the current part is at its end. The next part is then opened
			// and the same resource is read from its start.
			if (dataStream.read(readBuffer, 0,
					resourceSizes[resourceIndex]) == -1) {
				// current archive part is exhausted, continue with the next one
				dataStream.close();
				dataStream = null;
				System.gc();
				// Example: when the base file runs out, archiveIndex becomes 1 and "/spakdata1" or
				// "/pakdata1" is opened.
				archiveIndex++;
				if (usingSpakArchive) {

					dataStream = new DataInputStream(this.getClass()
							.getResourceAsStream("/spakdata" + archiveIndex));
				} else {

					dataStream = new DataInputStream(this.getClass()
							.getResourceAsStream("/pakdata" + archiveIndex));
				}

				dataStream.read(readBuffer, 0, resourceSizes[resourceIndex]);
			}

			// resourceIndex advances only after a successful decode. Any exception is caught and
			// reported as a null image.
			Image img = Image.createImage(readBuffer, 0,
					resourceSizes[resourceIndex]);
			resourceIndex++;
			return img;

		} catch (Exception exception) {
			System.out.println("failed to read from stream in image load?");
			return null;

		}

	}

	/**
	 * Loads every sprite in the fixed archive order and closes the archive at the end. It returns
	 * effectFrames[0][0] as a non-null sign of success, or null if an exception reaches this
	 * method. Because loadImage catches its own exceptions, a failed image usually shows up as a
	 * null entry rather than a null result.
	 */
	public Image loadAllImages(Graphics g) {
		try {
			// Tiles 0 and 1 share one image, and this call consumes a single archive resource.
			tileImages[0] = tileImages[1] = loadImage("/black1.png");

			tileImages[2] = loadImage("/blacklites1.png");

			tileImages[3] = loadImage("/blacklites2.png");

			tileImages[4] = loadImage("/bluedark.png");

			tileImages[5] = loadImage("/blue1.png");

			tileImages[6] = loadImage("/bluearial2.png");

			tileImages[7] = loadImage("/pathshad1.png");
			tileImages[8] = loadImage("/pathshad2.png");
			tileImages[9] = loadImage("/path1.png");
			tileImages[10] = loadImage("/path2.png");

			// Garbage collection between batches lets memory from earlier streams be reclaimed
			// while the remaining images load.
			System.gc();

			tileImages[11] = loadImage("/wall1.png");

			tileImages[12] = loadImage("/wall2.png");

			tileImages[13] = loadImage("/wallbot1.png");

			tileImages[14] = loadImage("/walltop.png");

			tileImages[15] = loadImage("/rbotshad.png");

			tileImages[16] = loadImage("/rtopshad.png");

			tileImages[17] = loadImage("/ltopshad.png");

			tileImages[18] = loadImage("/lbotshad.png");

			tileImages[19] = loadImage("/fullshad1.png");

			tileImages[20] = loadImage("/fullshad2.png");

			tileImages[21] = loadImage("/glass.png");

			tileImages[22] = loadImage("/glashad1.png");
			tileImages[23] = loadImage("/glashad2.png");
			tileImages[24] = loadImage("/glashadtop.png");

			tileImages[25] = loadImage("/redlights2.png");

			tileImages[26] = loadImage("/bricklite.png");
			tileImages[27] = loadImage("/red1.png");
			tileImages[28] = loadImage("/reddark.png");
			tileImages[29] = loadImage("/redlights.png");
			System.gc();
			tileImages[30] = loadImage("/disco1.png");

			tileImages[31] = loadImage("/disco2.png");

			tileImages[32] = loadImage("/disco3.png");
			System.gc();

			tileImages[33] = loadImage("/tabletop.png");

			tileImages[34] = loadImage("/clubsign1.png");

			tileImages[35] = loadImage("/clubsign2.png");

			tileImages[36] = loadImage("/tableback.png");
			System.gc();
			// Indices 37 to 39, 67 to 69 and 72 to 99 get no image, so those tile values have
			// nothing to draw.
			tileImages[40] = loadImage("/concrete1.png");

			tileImages[41] = loadImage("/concrete2.png");

			tileImages[42] = loadImage("/conctop1.png");

			tileImages[43] = loadImage("/conctop2.png");

			tileImages[44] = loadImage("/bottom1.png");

			tileImages[45] = loadImage("/bottom2.png");
			System.gc();
			tileImages[46] = loadImage("/piece1a.png");

			tileImages[47] = loadImage("/piece1b.png");

			tileImages[48] = loadImage("/piece1c.png");
			tileImages[49] = loadImage("/piece1d.png");

			tileImages[50] = loadImage("/piece2a.png");
			tileImages[51] = loadImage("/piece2b.png");

			tileImages[52] = loadImage("/piece4a.png");
			tileImages[53] = loadImage("/piece4b.png");

			tileImages[54] = loadImage("/piece5a.png");
			tileImages[55] = loadImage("/piece5b.png");
			tileImages[56] = loadImage("/piece5c.png");
			tileImages[57] = loadImage("/piece5d.png");
			System.gc();

			tileImages[58] = loadImage("/pipe1.png");
			tileImages[59] = loadImage("/pipe2.png");
			tileImages[60] = loadImage("/pipe3.png");

			tileImages[61] = loadImage("/phone1.png");
			tileImages[62] = loadImage("/phone2.png");

			tileImages[63] = loadImage("/dpstencil.png");

			tileImages[64] = loadImage("/bins.png");

			tileImages[65] = loadImage("/pipetop.png");
			tileImages[66] = loadImage("/spkr.png");

			// Tiles 70 and 71 are the club door that checkTileCollision treats as the level exit.
			tileImages[70] = loadImage("/clubdoor1.png");

			tileImages[71] = loadImage("/clubdoor2.png");
			System.gc();

			// Record icons sit at 100 plus the record number. This matches both the record tile
			// values in the map and the HUD icon lookup tileImages[100 + i].
			tileImages[100] = loadImage("/record1.png");

			tileImages[101] = loadImage("/record2.png");

			tileImages[102] = loadImage("/record3.png");

			tileImages[103] = loadImage("/record4.png");

			tileImages[104] = loadImage("/record5.png");

			tileImages[105] = loadImage("/record6.png");

			// Ring drawn over the selected record in the HUD.
			tileImages[110] = loadImage("/ring1.png");

			// playerFrames rows are indexed by actor kind. This row is for
			// kindEnemy.
			playerFrames[kindEnemy][2] = playerFrames[kindEnemy][1] = playerFrames[kindEnemy][0] = loadImage("/digprim1.png");

			// Enemy walk frames: drawActors uses yOffset*3 + lives/3, with mode 3 and effect 3
			// from spawnActor. That gives frames 0 to 2 for one facing half and 3 to 5 for the
			// other.
			playerFrames[kindEnemy][18] = playerFrames[kindEnemy][5] = playerFrames[kindEnemy][4] = playerFrames[kindEnemy][3] = loadImage("/digprim3.png");

			System.gc();

			// Row 0 is the player, since the player is spawned with kind dirRight. With mode 6 and
			// effect 1 the walk frame is yOffset*6 + lives; e.g. yOffset 1 and lives 3 give frame
			// 9.
			playerFrames[dirRight][1] = playerFrames[dirRight][0] = loadImage("/rwalka.png");
			playerFrames[dirRight][3] = playerFrames[dirRight][2] = loadImage("/rwalkc.png");
			playerFrames[dirRight][5] = playerFrames[dirRight][4] = loadImage("/rwalke.png");
			playerFrames[dirRight][7] = playerFrames[dirRight][6] = loadImage("/lwalka.png");
			playerFrames[dirRight][9] = playerFrames[dirRight][8] = loadImage("/lwalkc.png");
			playerFrames[dirRight][11] = playerFrames[dirRight][10] = loadImage("/lwalke.png");
			System.gc();
			// Jump frames 12 to 15 are chosen in drawActors as yOffset*2 + 12, plus 1 while
			// falling.
			playerFrames[dirRight][12] = loadImage("/rjumpa.png");
			playerFrames[dirRight][13] = loadImage("/rjumpb.png");
			playerFrames[dirRight][14] = loadImage("/ljumpa.png");
			playerFrames[dirRight][15] = loadImage("/ljumpb.png");
			playerFrames[dirRight][16] = loadImage("/rattacka.png");
			playerFrames[dirRight][17] = loadImage("/rattackb.png");
			playerFrames[dirRight][18] = loadImage("/lattacka.png");
			playerFrames[dirRight][19] = loadImage("/lattackb.png");
			// Smoke row used by spawnBlip. Frames 0 to 4 are filled, and blips show frames 0 to 2
			// with mode 3.
			effectFrames[typeSmoke][0] = effectFrames[typeSmoke][1] = loadImage("/smoke3.png");
			effectFrames[typeSmoke][2] = effectFrames[typeSmoke][3] = loadImage("/smoke4.png");
			effectFrames[typeSmoke][4] = loadImage("/smoke5.png");
			System.gc();

			blipImage = loadImage("/blueblip.png");
			// Shadow drawn under every actor that stands on the ground.
			effectFrames[6][0] = loadImage("/shadow.png");

			// Row 1 is the kind given to actors spawned from 121 markers. With mode 2 and effect 3
			// the frame is yOffset*2 + lives/3, which gives 0 to 1 or 2 to 3.
			playerFrames[dirLeft][0] = loadImage("/blue_right1.png");
			playerFrames[dirLeft][1] = loadImage("/blue_right2.png");
			playerFrames[dirLeft][2] = loadImage("/blue_left1.png");
			playerFrames[dirLeft][3] = loadImage("/blue_left2.png");

			// Blood rows 0 to 3 have three frames. damageActor spawns row 1 for a hit and row 0 on
			// death, with effect 4 and mode 3, so the frame is lives/4 = 0 to 2.
			effectFrames[0][0] = effectFrames[1][0] = effectFrames[2][0] = effectFrames[3][0] = loadImage("/blood2.png");

			effectFrames[0][1] = effectFrames[1][1] = effectFrames[2][1] = effectFrames[3][1] = loadImage("/blood3.png");

			effectFrames[0][2] = effectFrames[1][2] = effectFrames[2][2] = effectFrames[3][2] = loadImage("/blood4.png");

			// Rows 10 to 15 (player shots by record) and 20 to 25 (enemy shots) get the same
			// colour per offset, so a shot looks alike whoever fired it.
			effectFrames[20][0] = effectFrames[10][0] = loadImage("/blu1.png");
			effectFrames[20][1] = effectFrames[10][1] = loadImage("/blu2.png");
			effectFrames[20][2] = effectFrames[10][2] = loadImage("/blu3.png");

			effectFrames[21][0] = effectFrames[11][0] = loadImage("/orange1.png");
			effectFrames[21][1] = effectFrames[11][1] = loadImage("/orange2.png");
			effectFrames[21][2] = effectFrames[11][2] = loadImage("/orange3.png");

			effectFrames[22][0] = effectFrames[12][0] = loadImage("/yellow1.png");
			effectFrames[22][1] = effectFrames[12][1] = loadImage("/yellow2.png");
			effectFrames[22][2] = effectFrames[12][2] = loadImage("/yellow3.png");

			effectFrames[23][0] = effectFrames[13][0] = loadImage("/green1.png");
			effectFrames[23][1] = effectFrames[13][1] = loadImage("/green2.png");
			effectFrames[23][2] = effectFrames[13][2] = loadImage("/green3.png");

			effectFrames[25][0] = effectFrames[15][0] = loadImage("/cyan1.png");
			effectFrames[25][1] = effectFrames[15][1] = loadImage("/cyan2.png");
			effectFrames[25][2] = effectFrames[15][2] = loadImage("/cyan3.png");

			effectFrames[24][0] = effectFrames[14][0] = loadImage("/pink1.png");
			effectFrames[24][1] = effectFrames[14][1] = loadImage("/pink2.png");
			effectFrames[24][2] = effectFrames[14][2] = loadImage("/pink3.png");
			// After this the archive stream and buffer are released, so no further loadImage call
			// can succeed.
			closeDataStream();
			System.gc();

		} catch (Exception exception) {
			return null;

		}

		// Used by callers as a success flag: non-null means the loop finished without an
		// exception.
		return effectFrames[0][0];
	}

	void initLayout() {

		int halfTile = 6;
		int mapMid = mapSize / 2;
	}

	/**
	 * The map format is one width byte, one height byte, then width*height tile bytes with rows
	 * outermost. Because the sizes are signed bytes, each dimension can be at most 127. Any
	 * exception is ignored and leaves a partly filled map.
	 */
	public void loadMap(String path) {
		try {
			byte[] buffer = new byte[4];

			DataInputStream inputStream = new DataInputStream(this.getClass()
					.getResourceAsStream(path));
			inputStream.read(buffer, 0, 1);
			mapWidth = buffer[0];
			mapSize = mapWidth;
			inputStream.read(buffer, 0, 1);
			mapHeight = buffer[0];
			// mapSize becomes the larger side; e.g. a 40 by 30 map gives 40, and the clamps then
			// apply 40 to the y axis as well.
			if (mapHeight > mapSize) {
				mapSize = mapHeight;
			}
			// The old map is dropped before the new array is allocated, which lowers peak memory.
			tileMap = null;
			tileMap = new byte[mapWidth][mapHeight];

			for (int y = 0; y < mapHeight; y++){
				for (int x = 0; x < mapWidth; x++) {
					inputStream.read(buffer, 0, 1);
					tileMap[x][y] = buffer[0];
				}
			}
			inputStream.close();
			buffer = null;
			inputStream = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Prepares a level from levelNumber in a fixed order. It clears input, loads the map, resets
	 * records on even levels and frees every slot. It then spawns actors from markers, sets the
	 * kill threshold and finally restores the player's health.
	 */
	public void resetLevel() {
		pauseTicks = 0;
		remainingTicks = 0;

		frameCounter = 0;

		actionHeld = false;
		usePressed = false;
		useHeld = false;
		crouchPressed = false;
		crouchHeld = false;
		jumpPressed = false;
		jumpHeld = false;
		firePressed = false;
		downPressed = false;
		upPressed = false;
		rightPressed = false;
		leftPressed = false;
		fireHeld = false;
		downHeld = false;
		upHeld = false;
		rightHeld = false;
		leftHeld = false;
		extraKeyPressed = false;
		spawnKeyPressed = false;
		spawnKeyHeld = false;
		guardDown = false;
		guardUp = false;
		guardRight = false;
		guardLeft = false;
		guardHeld = false;
		slideDown = false;
		slideUp = false;
		slideRight = false;
		slideLeft = false;
		slideHeld = false;
		dodgeDown = false;
		dodgeUp = false;
		dodgeRight = false;
		dodgeLeft = false;
		holdTicks = 0;

		// odd levels are boss levels, even ones share a map per pair
		if (levelNumber%2 == 1) {
			
			loadMap("/boss.MAP");
			
		} else {

			// Even levels load the next odd-numbered file; e.g. levelNumber 4 gives (4/2)*2+1 = 5,
			// which is "/level5.MAP", and levelNumber 0 gives "/level1.MAP".
			loadMap("/level" + ((levelNumber / 2) * 2 + 1) + ".MAP");
			
		}
		remainingTicks = 0;
		pauseTicks = 0;

		// Only even levels reset the records, so a boss level keeps whatever was collected on the
		// level before it. Record 0 is always owned afterwards, which the record-cycling loop in
		// updatePlayer relies on.
		if (levelNumber%2 == 0) {

			for (int i = 0; i < 8; i++)
				recordsOwned[i] = 0;
			currentRecord = 0;
			recordsOwned[currentRecord] = 1;
		}
		// Slots must be freed before spawning, because spawnActor claims the first slot with
		// health 0.
		for (int i = 0; i < maxEffectSlots; i++)
			effects[i].health = 0;
		for (int i = 0; i < maxActors; i++)
			actors[i].health = 0;

		// spawnLevelActors adds 1 for every NPC or enemy it places.
		clubThreshold = 0;
		spawnLevelActors();

		// On even levels the threshold drops to 60 percent with integer division; e.g. 7 spawned
		// gives 7*6/10 = 4 kills needed.
		if (levelNumber%2 != 0)
			for (int i = 0; i < 6; i++)
				personCounts[i] = 0;
		else
			clubThreshold = clubThreshold * 6 / 10;

		initLayout();

		// The player's kill count restarts for each level, which is what the HUD and door compare
		// with clubThreshold.
		actors[playerIndex].kills = 0;
		int camYOffset = 0;
		int camYOffset2 = 0;
		// 220 replaces the 20 that spawnActor gave the player, and drawHud and the regeneration in
		// updateActors measure against it.
		actors[playerIndex].maxHealth = 220;
		actors[playerIndex].health = actors[playerIndex].maxHealth;
	}

	/**
	 * Frees every actor slot and spawns the player first, then turns marker tiles into actors.
	 * Each marker tile is replaced by its left neighbour, so markers must not sit in column 0.
	 */
	void spawnLevelActors() {
		int spawnCount = 0;
		for (byte i = 0; i < maxActors; i++)
			actors[i].health = 0;

		// The player is spawned with kind and direction both dirRight (0), which selects its
		// faster movement settings and frame row 0.
		playerIndex = cameraTarget = spawnActor(dirRight, dirRight);

		for (int y = 0; y < mapHeight; y++) {
			for (int x = 0; x < mapWidth; x++) {
				switch (tileMap[x][y]) {
				// Marker 120 only moves the already spawned player to this tile.
				case 120:
					actors[cameraTarget].x = x * tileSize;
					actors[cameraTarget].y = y * tileSize;
					// Copying the left neighbour hides the marker so it is not drawn and does not
					// trigger a second spawn.
					tileMap[x][y] = tileMap[x - 1][y];
					break;

				// Marker 121 spawns an actor of kind dirLeft that counts toward the kill
				// threshold.
				case 121:
					byte i;
					// On odd levels only the first levelNumber/2 + 1 of these markers spawn; e.g.
					// levelNumber 3 spawns two. On even levels spawnCount stays 0, so every marker
					// spawns.
					if ((levelNumber / 2) >= spawnCount) {

						i = spawnActor(dirLeft, dirLeft);

						actors[i].x = x * tileSize;
						actors[i].y = y * tileSize;
						clubThreshold++;
					}
					if (levelNumber%2 == 1)
						spawnCount++;
					tileMap[x][y] = tileMap[x - 1][y];
					break;

				// Marker 122 spawns a kindEnemy actor that always counts toward the threshold.
				case 122:
					byte sima = spawnActor(kindEnemy, dirLeft);

					actors[sima].x = x * tileSize;
					actors[sima].y = y * tileSize;
					clubThreshold++;

					tileMap[x][y] = tileMap[x - 1][y];
					break;

				default:
					break;
				}
			}

		}

	}

	/**
	 * Claims the first slot with health 0 and returns its index, or maxActors when all are
	 * taken. The random start is overwritten by callers that place the actor on a marker.
	 */
	byte spawnActor(byte kind, int direction) {
		byte index;
		for (index = 0; index < maxActors; index++) {
			if (actors[index].health == 0)
				break;
		}
		if (index == maxActors)
			return index;

		// Random tile coordinates in 3..size-2; e.g. mapWidth 32 gives 3 + (0..27) = 3..30. This
		// leaves room for the x+1 and y+1 checks below.
		actors[index].x = 3 + (nextRandom() % (mapWidth - 4));
		actors[index].y = 3 + (nextRandom() % (mapHeight - 4));
		// Retries until the 2 by 2 tile block is below solidThreshold, so the map needs such a
		// block inside that range or the loop never ends.
		while (tileMap[actors[index].x][actors[index].y] >= solidThreshold
				|| tileMap[actors[index].x + 1][actors[index].y] >= solidThreshold
				|| tileMap[actors[index].x][actors[index].y + 1] >= solidThreshold
				|| tileMap[actors[index].x + 1][actors[index].y + 1] >= solidThreshold) {

			actors[index].x = 3 + (nextRandom() % (mapWidth - 4));
			actors[index].y = 3 + (nextRandom() % (mapHeight - 4));
		}

		// Converts tile coordinates to pixels; callers placing the actor on a marker overwrite
		// this position anyway.
		actors[index].x *= tileSize;
		actors[index].y *= tileSize;
		// Collision box in pixels: 12 wide and one tile high.
		actors[index].boxWidth = 12;
		actors[index].boxHeight = tileSize;
		actors[index].frameCount = 0;
		// moveActor and drawActors read these fields as movement and animation settings. mode is
		// the frame count, effect is the ticks per frame, visible is the acceleration per tick,
		// phase is the ground friction, and width sets the player's speed cap.
		actors[index].mode = 2;
		actors[index].effect = 3;
		actors[index].visible = 2;
		actors[index].width = 5;
		actors[index].phase = 1;
		// The player (direction dirRight) gets 6 one-tick frames, acceleration 4, friction 2 and
		// width 30. Its horizontal cap is therefore (30-4)/4 = 6.
		if (direction == dirRight) {
			actors[index].mode = 6;
			actors[index].effect = 1;
			actors[index].visible = 4;
			actors[index].width = 30;
			actors[index].phase = 2;
		}

		actors[index].speedX = 0;
		actors[index].speedY = 0;
		actors[index].keyState = 0;
		actors[index].lives = 0;
		// currentValue keeps the spawn direction: 0 for the player and 1 for everything else here.
		// Actors with equal currentValue never damage each other on contact.
		actors[index].kind = kind;
		actors[index].currentValue = (byte) direction;

		// Enemies get 3 frames and 50 health, and every other kind gets healthMax*2 = 20.
		if (kind == kindEnemy) {
			actors[index].mode = 3;

			actors[index].maxHealth = 50;
			actors[index].health = actors[index].maxHealth;

		} else {

			actors[index].maxHealth = healthMax * 2;
			actors[index].health = actors[index].maxHealth;

		}

		// This value is the damage of the actor's shots and of its contact hits; e.g. levelNumber
		// 4 and rankLevel 1 give 4/3 + 1 = 2.
		actors[index].direction = (byte) (((levelNumber / 3) + canvas.rankLevel));
		actors[index].jumps = 1;
		actors[index].stage = 1;
		// Set again by updateEnemy on every update before it is used as the chase chance.
		actors[index].pressed = (byte) (((levelNumber + 2)));

		// wait must be above 0 for the actor to shoot, and it also multiplies its shots' lifetime.
		actors[index].wait = 20;
		loopIndex = 0;
		return index;
	}

	/**
	 * Keeps the camera center at least half a view from the map edges; e.g. viewWidth 176 and
	 * mapSize 32 limit x to 88..(31*16 - 88) = 408.
	 */
	int clampCameraX(int x) {
		if (x < ((viewWidth / 2) - tileSize * 0))
			x = ((viewWidth / 2) - tileSize * 0);
		else if (x > (((mapSize - 1) * tileSize) - (viewWidth / 2)))
			x = (((mapSize - 1) * tileSize) - (viewWidth / 2));

		return x;
	}

	/**
	 * Same rule for y, using viewHeight and the same mapSize.
	 */
	int clampCameraY(int y) {
		if (y < ((viewHeight / 2) - tileSize * 0))
			y = ((viewHeight / 2) - tileSize * 0);
		else if (y > (((mapSize - 1) * tileSize) - (viewHeight / 2)))
			y = (((mapSize - 1) * tileSize) - (viewHeight / 2));

		return y;
	}

	/**
	 * Draws tiles below 40 in the visible window around the camera. The window spans one extra
	 * tile on each side, and offsetX and offsetY shift the grid for sub-tile scrolling. It also
	 * stores the clamped camera center in lastCameraX and lastCameraY.
	 */
	void drawBackgroundTiles(Object gObj) {
		byte rangeX;
		byte rangeY;

		// Tile under the camera target, clamped so a half view of tiles fits on either side.
		rangeX = (byte) (actors[cameraTarget].x / tileSize);
		rangeY = (byte) (actors[cameraTarget].y / tileSize);
		if (rangeX >= (mapSize - 1) - ((viewWidth / tileSize) / 2))
			rangeX = (byte) ((mapSize - 1) - ((viewWidth / tileSize) / 2));
		if (rangeX <= (viewWidth / tileSize) / 2)
			rangeX = (byte) ((viewWidth / tileSize) / 2);

		if (rangeY >= (mapSize - 1) - ((viewHeight / tileSize) / 2))
			rangeY = (byte) ((mapSize - 1) - ((viewHeight / tileSize) / 2));
		if (rangeY <= (viewHeight / tileSize) / 2)
			rangeY = (byte) ((viewHeight / tileSize) / 2);

		// Example with viewWidth 176 (11 tiles, half 5): target x 100 gives rangeX 6 and clampedX
		// 100. offsetX is then 16 - (100 - 96) = 12, so the first column is drawn at x = -16 + 12
		// = -4.
		int clampedX = lastCameraX = clampCameraX(actors[cameraTarget].x);
		int clampedY = lastCameraY = clampCameraY(actors[cameraTarget].y);
		// offsetX and offsetY are bytes, which is enough because the difference stays within about
		// one tile.
		offsetX = (byte) (tileSize - ((clampedX - (rangeX * tileSize))));
		offsetY = (byte) (tileSize - ((clampedY - (rangeY * tileSize))));

		// yMin holds the first visible column and xMin the first visible row. The loops below
		// index tileMap with them in that order.
		byte yMin = (byte) (rangeX - ((viewWidth / tileSize) / 2));
		byte xMin = (byte) (rangeY - ((viewHeight / tileSize) / 2));

		// The view width in tiles plus 2 covers the partly visible tile at each edge; e.g. 1 + 11
		// + 2 = 14 is the exclusive end column.
		int yMax = (int) (yMin + ((viewWidth / tileSize) + 2));
		if (yMax > mapSize)
			yMax = mapSize;
		int xMax = (int) (xMin + ((viewHeight / tileSize) + 2));
		if (xMax > mapSize)
			xMax = mapSize;

		// The lower ends are clamped after the upper ones, so near the top-left edge the window
		// can be narrower than a full view.
		if (xMin < 0)
			xMin = 0;
		if (yMin < 0)
			yMin = 0;

		for (byte y = xMin; y < xMax; y++) {
			for (byte x = yMin; x < yMax; x++) {

				byte currentTile = tileMap[x][y];

				// Tile 30 animates by drawing 30, 31 or 32 at random on each frame.
				if (currentTile == 30) {

					drawImage2(gObj, tileImages[currentTile + nextRandom() % 3],
							(int) (((x - yMin) * (int) tileSize) - tileSize)
									+ offsetX, (int) (((y - xMin) * tileSize)
									- tileSize) + offsetY, Graphics.HCENTER
									| Graphics.VCENTER);

				} else if (currentTile < 40) {
					if (currentTile > 99) { // drawpickup
						drawImage2(gObj, tileImages[tileMap[x - 1][y]],
								(int) (((x - yMin) * (int) tileSize) - tileSize)
										+ offsetX, (int) (((y - xMin) * tileSize)
										- tileSize) + offsetY, Graphics.HCENTER
										| Graphics.VCENTER);

						drawImage2(gObj, tileImages[currentTile],
								(int) (((x - yMin) * (int) tileSize) - tileSize)
										+ offsetX, (int) (((y - xMin) * tileSize)
										- tileSize) + offsetY, Graphics.HCENTER
										| Graphics.VCENTER);

					} else
						drawImage2(gObj, tileImages[currentTile],

						(int) (((x - yMin) * (int) tileSize) - tileSize)
								+ offsetX,

						(int) (((y - xMin) * tileSize) - tileSize) + offsetY,

						Graphics.HCENTER | Graphics.VCENTER);

				}

			}
		}

	}

	/**
	 * Draws tiles above 39 with the same window and offset math as drawBackgroundTiles. A record
	 * tile (above 99) gets its left neighbour's image drawn first as the ground beneath it.
	 * Drawing also has a side effect: each visible tile 65 spawns a smoke blip every time this
	 * runs.
	 */
	void drawForegroundTiles(Object gObj) {
		byte rangeX;
		byte rangeY;

		rangeX = (byte) (actors[cameraTarget].x / tileSize);
		rangeY = (byte) (actors[cameraTarget].y / tileSize);
		if (rangeX >= (mapSize - 1) - ((viewWidth / tileSize) / 2))
			rangeX = (byte) ((mapSize - 1) - ((viewWidth / tileSize) / 2));
		if (rangeX <= (viewWidth / tileSize) / 2)
			rangeX = (byte) ((viewWidth / tileSize) / 2);

		if (rangeY >= (mapSize - 1) - ((viewHeight / tileSize) / 2))
			rangeY = (byte) ((mapSize - 1) - ((viewHeight / tileSize) / 2));
		if (rangeY <= (viewHeight / tileSize) / 2)
			rangeY = (byte) ((viewHeight / tileSize) / 2);

		int clampedX = lastCameraX = clampCameraX(actors[cameraTarget].x);
		int clampedY = lastCameraY = clampCameraY(actors[cameraTarget].y);
		offsetX = (byte) (tileSize - ((clampedX - (rangeX * tileSize))));
		offsetY = (byte) (tileSize - ((clampedY - (rangeY * tileSize))));

		byte yMin = (byte) (rangeX - ((viewWidth / tileSize) / 2));
		byte xMin = (byte) (rangeY - ((viewHeight / tileSize) / 2));

		int yMax = (int) (yMin + ((viewWidth / tileSize) + 2));
		if (yMax > mapSize)
			yMax = mapSize;
		int xMax = (int) (xMin + ((viewHeight / tileSize) + 2));
		if (xMax > mapSize)
			xMax = mapSize;

		if (xMin < 0)
			xMin = 0;
		if (yMin < 0)
			yMin = 0;

		for (byte y = xMin; y < xMax; y++) {
			for (byte x = yMin; x < yMax; x++) {

				byte currentTile = tileMap[x][y];

				// Record tiles reach only this pass, since they are above 39.
				if (currentTile > 39) {
					if (currentTile > 99) { // drawpickup
						drawImage2(gObj, tileImages[tileMap[x - 1][y]],
								(int) (((x - yMin) * (int) tileSize) - tileSize)
										+ offsetX, (int) (((y - xMin) * tileSize)
										- tileSize) + offsetY, Graphics.HCENTER
										| Graphics.VCENTER);

						drawImage2(gObj, tileImages[currentTile],
								(int) (((x - yMin) * (int) tileSize) - tileSize)
										+ offsetX, (int) (((y - xMin) * tileSize)
										- tileSize) + offsetY, Graphics.HCENTER
										| Graphics.VCENTER);

					} else
						drawImage2(gObj, tileImages[currentTile],

						(int) (((x - yMin) * (int) tileSize) - tileSize)
								+ offsetX,

						(int) (((y - xMin) * tileSize) - tileSize) + offsetY,

						Graphics.HCENTER | Graphics.VCENTER);

				}
				// Tile 65 emits rising smoke from near its top, one blip per drawn frame while
				// free effect slots remain.
				if (currentTile == 65) {

					// Blip position is in world pixels, 3 to 5 px into the tile and 13 to 14 px
					// below its top edge minus one tile. It lasts 5 ticks per frame and rises at 2
					// px per tick.
					spawnBlip(
							(x * tileSize) + 3 + (nextRandom() % 3),
							((y * tileSize) - tileSize) + 13 + (nextRandom() % 2), 5, 0,
							-2);
				}

			}
		}

	}

	/**
	 * Takes Object parameters so callers can pass Graphics and Image without casting.
	 */
	public void drawImage2(Object gObj, Object objImage, int x, int y,
			int anchor) {
		((Graphics) gObj).drawImage(((Image) objImage), x, y, anchor);
	}

	/**
	 * Turns the input flags into the player's facing, jump impulse, record switch and shots, then
	 * clears the one-shot flags. Later checks override the facing set by earlier ones; e.g.
	 * rightHeld with downHeld ends at facing 3, after 2 and then 4 were set on the way.
	 */
	protected void updatePlayer(Object gObj) {
// Upward impulse of a jump; negative speedY moves the actor up.
int stepCost =15;
		actors[playerIndex].keyState = 0;

		// Jumping is allowed only on the ground, where stage is 0 because moveActorWithCollision
		// resets it on landing.
		if ((leftHeld || rightPressed || dodgeLeft || slideRight) && actors[playerIndex].stage == 0) {
			footstepFlag = 0;

			actors[playerIndex].speedY-= stepCost;
			// Standing on tile 65 (24 px below the actor's top) adds 6 more to the impulse and
			// plays a different sound.
			if (tileMap[actors[playerIndex].x / tileSize][(actors[playerIndex].y + 24) / tileSize] == 65) {
				actors[playerIndex].speedY-= 6;
			canvas.soundPlayer.playSound(8);
			} else {
				canvas.soundPlayer.playSound(7);
			}
			}
		// Facing 2 makes moveActor accelerate to the right. keyState 1 is what lets moveActor
		// apply the acceleration and advance the walk animation.
		if (downHeld || jumpHeld || dodgeDown || guardLeft) {
			if (actors[playerIndex].facing == 2){
				holdTicks++;
			}	else {
				holdCounter = 0;
				holdTicks = 0;
			}
			actors[playerIndex].facing = 2;
			actors[playerIndex].keyState = 1;

		}
		if (rightHeld || crouchHeld || dodgeRight || guardUp) {
			if (actors[playerIndex].facing == 4){
				holdTicks++;
			} else {
				holdCounter = 0;
				holdTicks = 0;
			}
			actors[playerIndex].facing = 4;
			actors[playerIndex].keyState = 1;
		}
		if (upHeld || downPressed || dodgeUp || slideDown) {
			if (actors[playerIndex].facing == 6){
				holdTicks++;
			}else {
				holdCounter = 0;
				holdTicks = 0;
			}
			actors[playerIndex].facing = 6;
			actors[playerIndex].keyState = 1;
		}
		// These combinations jump like the first check but also face right; 1046 is the mirror
		// case facing left.
		if (upPressed || ((rightPressed) && (jumpHeld)) || ((leftHeld) && (downHeld)) 
			 || (slideUp || (slideRight) && guardLeft || (dodgeLeft) && dodgeDown)) {
			if (actors[playerIndex].stage == 0){
				canvas.soundPlayer.playSound(7);

				actors[playerIndex].speedY-= stepCost;
			}
			actors[playerIndex].facing = 2;
			actors[playerIndex].keyState = 1;
		}
		// Facing 3 accelerates right and down, and facing 5 below accelerates left and down.
		if (crouchPressed || ((crouchHeld || firePressed) && jumpHeld )
					|| ((rightHeld) && (downHeld) ) || guardDown || ((guardUp || guardHeld) && guardLeft)
					|| ((dodgeRight)&&(dodgeDown))) {
			actors[playerIndex].facing = 3;
			actors[playerIndex].keyState = 1;
		}
		if (jumpPressed || ((crouchHeld || firePressed) && downPressed ) || ((rightHeld) && (upHeld)) 
			 || guardRight || ((guardUp || guardHeld) && slideDown) || (dodgeRight)&&(dodgeUp)) {
			actors[playerIndex].facing = 5;
			actors[playerIndex].keyState = 1;
		}

		if (leftPressed || ((rightPressed) && (downPressed)) || ((leftHeld) && (upHeld))
				 || slideLeft || ((slideRight) && slideDown) || ((dodgeLeft)&&(dodgeUp)) ) {
			if (actors[playerIndex].stage == 0){
				canvas.soundPlayer.playSound(7);

				actors[playerIndex].speedY-= stepCost;
			}
			actors[playerIndex].facing = 6;
			actors[playerIndex].keyState = 1;
		}
		// switch to the next owned record
		if (usePressed || spawnKeyPressed) {
			currentRecord += 1;
		// Skips records that are not owned and wraps past 6 to 0. Example owning 0 and 3 with
		// record 3 selected: 4, 5, 6 and 7 are unowned, 7 wraps to 0, which is owned. An owned
		// record must exist or the loop never ends.
		while (recordsOwned[currentRecord]==0) {
			currentRecord++;
			if (currentRecord>6)
				currentRecord=0;

		}

		}

		// Fires one shot per tick while held. The shot starts near the player's upper body, uses
		// effect id 10 plus the record and speed 10, so findFreeEffect gives it acceleration 5 in
		// the player's facing.
		if (useHeld || spawnKeyHeld || actionHeld) {

				int effectIndex = findFreeEffect(
						actors[playerIndex].x
								+ (nextRandom() % 4 - 2),
						actors[playerIndex].y - 8
								- (nextRandom() % 4 - 2),
						actors[playerIndex].facing,
						(byte) (baseAnimId + currentRecord), (byte) 10);

				if (effectIndex < maxEffectSlots) {
					// The firing sound is chosen by record.
					canvas.soundPlayer.playSound(currentRecord%6);

					effects[effectIndex].direction = 0;

					// Damage comes from the level and record table. A value above 10 marks the
					// boosted record and gets three animation frames instead of two.
					effects[effectIndex].direction = tileFrameTable[levelNumber][currentRecord];
					if (effects[effectIndex].direction > 10){
						effects[effectIndex].mode = 3;
						
					}else {
						effects[effectIndex].mode = 2; 
					}
					effects[effectIndex].effect = 1;
					effects[effectIndex].jumps = 0;
					// Lifetime is 20 * (16 / 10) = 20 ticks, because integer division makes 16/10
					// equal 1.
					effects[effectIndex].health = 20 * (tileSize / effects[effectIndex].width);

				}

			}
		


		// These groups act as one-tick pulses and are cleared every update whatever they
		// triggered.
		extraKeyPressed = false;
		spawnKeyPressed = false;
		spawnKeyHeld = false;
		guardDown = false;
		guardUp = false;
		guardRight = false;
		guardLeft = false;
		guardHeld = false;
		slideDown = false;
		slideUp = false;
		slideRight = false;
		slideLeft = false;
		slideHeld = false;
		dodgeDown = false;
		dodgeRight = false;
		dodgeUp = false;
		dodgeLeft = false;

		// While the canvas is not shown, the held flags are cleared so no key stays stuck when
		// play resumes.
		if (!canvas.isShown()) {

			actionHeld = false;
			usePressed = false;
			useHeld = false;
			crouchPressed = false;
			crouchHeld = false;
			jumpPressed = false;
			jumpHeld = false;
			firePressed = false;
			downPressed = false;
			upPressed = false;
			rightPressed = false;
			leftPressed = false;
			fireHeld = false;
			downHeld = false;
			upHeld = false;
			rightHeld = false;
			leftHeld = false;
		}
		// Updates yOffset from the final facing so drawActors picks the matching half of the
		// frames.
		updateActorState(actors[playerIndex]);
	}

	/**
	 * Advances one body by one tick. numTimes enables acceleration on x and bounceDirection
	 * enables it on y together with gravity (jumps). Friction is applied, then the speed, and
	 * state equal to frameDelay clamps the body to the map. moveActorWithCollision calls it with
	 * different flags to test moves along single axes.
	 */
	protected void moveActor(GameState actor, byte numTimes,
			byte bounceDirection, int actorIndex, int state) {
		byte friction;
		// Acceleration and the animation counter lives advance only while keyState is set, so an
		// actor that is not steering coasts and keeps its frame.
		if (actor.keyState != 0) {
			actor.lives++;

			// Dead actors can still slide and fall but do not accelerate.
			if (actor.health > 0) {

				// Facing is eight-way clockwise from up: 0 up, 2 right, 4 down and 6 left, with
				// odd values diagonal; e.g. facing 3 with visible 4 adds 4 to both speedX and
				// speedY.
				switch (actor.facing) {

				case 0:
					if (bounceDirection == 1)
						actor.speedY -= actor.visible;

					break;
				case 1:
					if (numTimes == 1)
						actor.speedX += actor.visible;
					if (bounceDirection == 1)
						actor.speedY -= actor.visible;

					break;
				case 2:
					if (numTimes == 1)
						actor.speedX += actor.visible;

					break;

				case 3:
					if (numTimes == 1)
						actor.speedX += actor.visible;
					if (bounceDirection == 1)
						actor.speedY += actor.visible;

					break;
				case 4:
					if (bounceDirection == 1)
						actor.speedY += actor.visible;

					break;

				case 5:
					if (numTimes == 1)
						actor.speedX -= actor.visible;
					if (bounceDirection == 1)
						actor.speedY += actor.visible;

					break;

				case 6:
					if (numTimes == 1)
						actor.speedX -= actor.visible;

					break;
				case 7:
					if (numTimes == 1)
						actor.speedX -= actor.visible;
					if (bounceDirection == 1)
						actor.speedY -= actor.visible;

					break;
				}

			} else
				loopIndex = 0;
			// Player limits: width 30 gives xFric 26. x speed stays within 6 and y speed within 14
			// either way.
			if (actorIndex == playerIndex) {
				byte xFric = (byte) (actor.width - 4);
				int hMax = xFric / 4;
				int vMax = 14;

				if (actor.speedX > hMax)
					actor.speedX = hMax;
				if (actor.speedY > vMax)
					actor.speedY = vMax;

				if (actor.speedX < -(xFric / 4))
					actor.speedX = -(xFric / 4);

				if (actor.speedY < -vMax)
					actor.speedY = -vMax;
			}
		}
		// no friction while in the air
		if (actor.stage > 0)
			friction = 0;
		else
			friction = actor.phase;

		// Each axis loses friction toward zero without crossing it; e.g. speedX 3 with friction 2
		// becomes 1 and then 0, not -1.
		if (actor.speedX > 0) {
			actor.speedX -= friction;
			if (actor.speedX < 0)
				actor.speedX = 0;
		}

		if (actor.speedX < 0) {
			actor.speedX += friction;
			if (actor.speedX > 0)
				actor.speedX = 0;
		}

		if (actor.speedY > 0) {
			actor.speedY -= friction;
			if (actor.speedY < 0)
				actor.speedY = 0;
		}

		if (actor.speedY < 0) {
			actor.speedY += friction;
			if (actor.speedY > 0)
				actor.speedY = 0;
		}

		// Wraps the animation counter; e.g. the player's mode 6 and effect 1 give lives 0..5.
		if (actor.lives >= actor.mode * actor.effect)
			actor.lives = 0;

		// Gravity is added after friction, so a body in the air keeps speeding up downward by
		// jumps per tick.
		if (bounceDirection == 1)
			actor.speedY += actor.jumps;

		actor.x += actor.speedX;
		actor.y += actor.speedY;
		actor.frameCount += actor.index;

		// Actors stay within x 1..(mapSize-1)*16 and y 16..(mapSize-1)*16, and the speed on a
		// clamped axis is zeroed.
		if (state == frameDelay) {
			if (actor.x > (mapSize - 1) * tileSize) {
				actor.x = (mapSize - 1) * tileSize;
				actor.speedX = 0;
			} else if (actor.x <= 1) {
				actor.x = 1;
				actor.speedX = 0;
			}

			if (actor.y > (mapSize - 1) * tileSize) {
				actor.y = (mapSize - 1) * tileSize;
				actor.speedY = 0;
			} else if (actor.y <= tileSize) {
				actor.y = tileSize;
				actor.speedY = 0;
			}
			if (actor.frameCount < 0) {
				actor.index = 0;
				actor.frameCount = 0;
			}
		}
	}

	/**
	 * Chooses the sprite half from facing: 1 to 3 use yOffset 0 and 5 to 7 use yOffset 1. Facings
	 * 0 and 4 keep the previous value, so moving straight up or down does not flip the sprite.
	 */
	void updateActorState(GameState actor) {
		if (actor.facing == dirUp || actor.facing == dirLeft || actor.facing == dirDown)
			actor.yOffset = 0;
		else if (actor.facing == 5 || actor.facing == 6 || actor.facing == 7)
			actor.yOffset = 1;
	}

	/**
	 * Points the actor's facing at a target position using the same eight-way numbering that
	 * moveActor uses. Diagonals are tested first; e.g. an actor left of and above the target gets
	 * facing 3.
	 */
	void setActorFacing(byte sim, int targetX, int targetY) {

		actors[sim].facing = 0;
		if (actors[sim].x < targetX && actors[sim].y < targetY)
			actors[sim].facing = 3;
		if (actors[sim].x > targetX && actors[sim].y < targetY)
			actors[sim].facing = 5;
		if (actors[sim].x < targetX && actors[sim].y > targetY)
			actors[sim].facing = 1;
		if (actors[sim].x > targetX && actors[sim].y > targetY)
			actors[sim].facing = 7;
		// Only aligned targets reach here: a target to the right gives 2, below gives 4 and above
		// gives 0, while a target on the same spot leaves facing 0.
		if (actors[sim].facing == 0) {
			if (actors[sim].x < targetX)
				actors[sim].facing = 2;
			if (actors[sim].x > targetX)
				actors[sim].facing = 6;
			if (actors[sim].y < targetY)
				actors[sim].facing = 4;
			if (actors[sim].y > targetY)
				actors[sim].facing = 0;
		}
	}

	/**
	 * Moves one actor with tile collision by trial moves. It tries both axes, then y only, then x
	 * only, each time restoring the saved state. timer and dirty end up 1 for a free x or y axis
	 * and 0 for a blocked one, and the real move then applies only the free axes. It then handles
	 * contact with other actors, landing, pickups and dust puffs.
	 */
	void moveActorWithCollision(byte sim) {

		// Bounds holds the box position in left and top, and its width and height in right and
		// bottom.
		Bounds bounds = new Bounds();

		byte hit;
		int x = actors[sim].x;
		int y = actors[sim].y;
		int vel = actors[sim].speedX;
		int z = actors[sim].speedY;
		int frames = actors[sim].lives;
		int tempX = 0;
		int tempY = 0;
		// Both axes start as free and are cleared by the trial moves below.
		actors[sim].timer = 1;
		actors[sim].dirty = 1;

		// apply both velocities and detect collision
		moveActor(actors[sim], (byte) 1, (byte) 1, sim, frameDelay);

		bounds.right = actors[sim].boxWidth;
		bounds.bottom = actors[sim].boxHeight;
		bounds.left = actors[sim].x;
		bounds.top = actors[sim].y;

		int blipType = -1;
		// If the full move collides, the y-only trial decides whether x was the problem.
		if ((hit = checkTileCollision(bounds, sim)) != 0) {
			actors[sim].x = x;
			actors[sim].y = y;
			actors[sim].speedX = 0;
			actors[sim].speedY = z;
			actors[sim].lives = frames;

			// retry with the y velocity only
			moveActor(actors[sim], (byte) 0, (byte) 1, sim, frameDelay);

			bounds.right = actors[sim].boxWidth;
			bounds.bottom = actors[sim].boxHeight;
			bounds.left = actors[sim].x;
			bounds.top = actors[sim].y;

			// If y alone also collides, y is marked blocked and x alone is tried next.
			if ((hit = checkTileCollision(bounds, sim)) != 0) {

				actors[sim].dirty = 0;

				actors[sim].x = x;
				actors[sim].y = y;
				actors[sim].speedX = vel;
				actors[sim].speedY = 0;
				actors[sim].lives = frames;

				// retry with the x velocity only
				moveActor(actors[sim], (byte) 1, (byte) 0, sim, frameDelay);

				bounds.right = actors[sim].boxWidth;
				bounds.bottom = actors[sim].boxHeight;
				bounds.left = actors[sim].x;
				bounds.top = actors[sim].y;

				// Both single-axis moves collide, so neither axis moves.
				if ((hit = checkTileCollision(bounds, sim)) != 0) {

					actors[sim].timer = 0;
				}

			} else
				actors[sim].timer = 0;
		}

		// Tested against the last trial box. checkActorCollision also shifts this bounds object by
		// 2 px, and checkPickup later reads it in that shifted form.
		byte blipMax = (byte) checkActorCollision(bounds, sim);

		// Restores the start state so the final move below starts from the original position and
		// speed.
		actors[sim].x = x;
		actors[sim].y = y;
		actors[sim].speedX = vel;
		actors[sim].speedY = z;
		actors[sim].lives = frames;

		if (actors[sim].timer == 0)
			actors[sim].speedX = 0;

		if (actors[sim].dirty == 0)
			actors[sim].speedY = 0;
		byte groundTile;
		byte edgeTile;

		// apply the movement along the free axes
		moveActor(actors[sim], actors[sim].timer, actors[sim].dirty, sim, frameDelay);

		// stage counts ticks since the actor last touched ground, and it is reset below only on
		// landing.
		actors[sim].stage++;

		// A blocked y axis snaps the actor to the tile grid and checks for ground under both
		// bottom corners.
		if (actors[sim].dirty == (byte) 0) {
			groundTile = tileMap[actors[sim].x / tileSize][(actors[sim].y + (actors[sim].boxHeight + 1))
					/ tileSize];
			// Aligns the box bottom to the last pixel row of the nearest tile; e.g. y 37 with
			// boxHeight 16 gives (45/16)*16 + 15 - 16 = 31.
			actors[sim].y = ((y + (tileSize / 2)) / tileSize)
					* tileSize + (tileSize - 1) - actors[sim].boxHeight;
			if (actors[sim].timer == 0) {
				actors[sim].x = x;
				actors[sim].y = ((y + (tileSize / 2)) / tileSize)
						* tileSize + (tileSize - 1) - actors[sim].boxHeight;
			}

			// Ground is a walking-solid tile below the box. Record tiles and tile 40 do not count
			// as ground.
			if (groundTile > solidThreshold && groundTile < 100)
				actors[sim].stage = 0;

			// The right corner is clamped to the last column so the lookup stays inside the map.
			tempX = (actors[sim].x + actors[sim].boxWidth) / tileSize;
			if (tempX > mapSize - 1)
				tempX = mapSize - 1;

			edgeTile = tileMap[tempX][(actors[sim].y + (actors[sim].boxHeight + 1))
					/ tileSize];

			if (edgeTile > solidThreshold && edgeTile < 100)
				actors[sim].stage = 0;

		}

		// Only the player collects records, using the box shifted by checkActorCollision.
		checkPickup(bounds, sim);
		// A non-player actor that hit another actor has each speed component moved one step toward
		// ±1, which slows it down after contact.
		if (blipMax != 0) {

			if (actors[sim].kind != dirRight) {
				if (actors[sim].speedX < -1)
					actors[sim].speedX++;
				else if (actors[sim].speedX > 1)
					actors[sim].speedX--;
				if (actors[sim].speedY < -1)
					actors[sim].speedY++;
				else if (actors[sim].speedY > 1)
					actors[sim].speedY--;
			}
		}

		// Walking on the ground leaves a short dust puff: 3 ticks, one frame per tick, no speed.
		if ((actors[sim].stage < 1 && (actors[sim].x != x || actors[sim].y != y))
				&& (actors[sim].frameCount == 0)) {
			spawnBlip(
					(actors[sim].x) + (2) + (nextRandom() % 10),
					(actors[sim].y) + 6, 1, 0, 0);
		}

	}

	/**
	 * Runs the AI for one living non-player actor. It chooses whether to chase the player or its
	 * patrol point, faces that way, may fire shots and sets keyState so the next move accelerates
	 * toward the target.
	 */
	void updateEnemy(byte sim) {
		if (actors[sim].health > 0) {

			// pick target x/y to chase
			int chaseX = 0;
			int chaseY = 0;
			// Chase chance out of 40; e.g. levelNumber 2 and rankLevel 0 give 20, which is above 2
			// and so drops to 19, a 19/40 chance each update.
			actors[sim].pressed = (byte) (((20 + (levelNumber / 4))) + canvas.rankLevel);
			if (actors[sim].pressed > levelNumber)
				actors[sim].pressed--;
			
			// The player is chased when the horizontal gap exceeds 30 - rankLevel and the chance
			// succeeds, or whenever the vertical gap exceeds that distance. Otherwise the actor
			// heads for its patrol point.
			if (nextRandom() % 40 < actors[sim].pressed
					&& Math.abs(actors[sim].x - actors[playerIndex].x) > 30 -canvas.rankLevel) {
				chaseX = actors[playerIndex].x;
				chaseY = actors[playerIndex].y;
			} else if (Math.abs(actors[sim].y
					- actors[playerIndex].y) > 30 - canvas.rankLevel) {
				chaseX = actors[playerIndex].x;
				chaseY = actors[playerIndex].y;
			} else {
				chaseX = patrolTargets[sim][0];
				chaseY = patrolTargets[sim][1];
			}
			setActorFacing(sim, chaseX, chaseY);

			updateActorState(actors[sim]);
			// check for shooting
			if (actors[sim].wait > 0) {
				// Every actor spawned from markers has currentValue 1, so both marker kinds take
				// this single-shot path.
				if (actors[sim].currentValue == dirLeft){
					// levelNumber/2 + rankLevel must stay below 8 for the modulus to be positive;
					// e.g. levelNumber 4 and rankLevel 1 give 8 - 3 = 5, a 1 in 5 chance per
					// update.
					if ((nextRandom() % (8 - ((int) (levelNumber / 2) +canvas.rankLevel))) == 1) {

						int effectIndex = findFreeEffect(actors[sim].x
								+ (nextRandom() % 4 - 2),
								actors[sim].y
								+ (nextRandom() % 4 - 2),
								actors[sim].facing,
								(byte) (effectAnimId + (sim - 1) % 5), (byte) 10);

						if (effectIndex < maxEffectSlots) {
							effects[effectIndex].direction = 0;
							effects[effectIndex].direction = actors[sim].direction;
							effects[effectIndex].mode = 1;
							effects[effectIndex].effect = 1;
							effects[effectIndex].jumps = 0;
							// Lifetime is wait * 16 / 1 = 320 ticks, unless the shot hits an actor
							// or a wall first.
							effects[effectIndex].health = actors[sim].wait
									* (tileSize / effects[effectIndex].effect);
							

						}

					}
				}
				// kindEnemy actors also fire a burst of six shots in random directions, using the
				// shared loopIndex as the counter.
				if (actors[sim].kind == kindEnemy) {
					if ((nextRandom() % (8 - ((levelNumber / 2) + canvas.rankLevel))) == 1) {
						for (loopIndex = 0; loopIndex < 6; loopIndex++) {
							int effectIndex = findFreeEffect(
									actors[sim].x
											+ (nextRandom() % 4 - 2),
									actors[sim].y
											+ (nextRandom() % 4 - 2),
									actors[sim].facing, (byte) (effectAnimId + nextRandom() % 5), (byte) 10);

							if (effectIndex < maxEffectSlots) {
								effects[effectIndex].direction = 0;
								effects[effectIndex].direction = actors[sim].direction;
								effects[effectIndex].mode = 1;
								effects[effectIndex].effect = 1;
								effects[effectIndex].jumps = 0;
								effects[effectIndex].health = actors[sim].wait
										* (tileSize / effects[effectIndex].effect);

								// Each burst shot gets a fixed random velocity of -10..9 per axis,
								// and visible 0 turns off acceleration so it flies straight.
								effects[effectIndex].speedY = -10
										+ nextRandom() % 20;
								effects[effectIndex].speedX = -10
										+ nextRandom() % 20;
								effects[effectIndex].visible = 0;

							}

						}
					}
				}
			}

			// Setting keyState every update lets moveActor accelerate the actor toward its new
			// facing.
			actors[sim].keyState = 1;
		}
	}

	/**
	 * Applies amount damage to one actor and spawns blood. It ends play through goToState(2) when
	 * the player dies, and when another actor dies it frees the slot and credits the player with a
	 * kill. hurtLevel is not used.
	 */
	void damageActor(byte sim, int amount, int hurtLevel) {
		int gib = findFreeEffect(actors[sim].x
				+ (nextRandom() % 2 - 1), actors[sim].y
				+ (nextRandom() % 2 - 1), 0, (byte) 1, (byte) 12);

		if (gib < maxEffectSlots) {

			effects[gib].speedX = nextRandom() % 7 - 3;
			effects[gib].speedY = -4 - nextRandom() % 4;
			effects[gib].mode = 3;
			effects[gib].health = 12;
			effects[gib].visible = 0;
			effects[gib].effect = 4;
			effects[gib].mode = 3;
			effects[gib].jumps = 1;
		}
		// Damage to kindEnemy actors is recorded per record. While a record's counter is 7 or
		// less, each hit deals and records the full amount; after that it deals 1. Example:
		// counter 6 and amount 24 take health from 50 to 26, and every later hit with that record
		// removes 1.
		if (actors[sim].kind == kindEnemy) {

			if (personCounts[currentRecord] > 7) {
				personCounts[currentRecord]++;
				actors[sim].health--;
				
			} else {
				personCounts[currentRecord] += amount;
				actors[sim].health -= amount;
			}
		} else
			actors[sim].health -= amount;

		canvas.soundPlayer.playSound(9);

		// At zero health the player ends play through goToState(2). Otherwise hitThisFrame marks
		// the hit so drawHud shows orange.
		if (sim == playerIndex) {
			if (actors[sim].health <= 0) {
				
				canvas.goToState(2);

			} else
				hitThisFrame = 1;
		}
		// Death of any other actor frees its slot by setting health to exactly 0 and scatters 20
		// blood gibs.
		if ((actors[sim].health <= 0)) {
			if (sim != playerIndex) {

				// Health is forced to 0 because updateActors and findFreeEffect-style slot checks
				// use health 0 to mean free.
				actors[sim].health = 0;
				// The player's kills are compared with clubThreshold to open the door.
				actors[playerIndex].kills++;
				loopIndex = 0;
				while (loopIndex < 20) {

					loopIndex++;
					gib = findFreeEffect(actors[sim].x
							+ (nextRandom() % 2 - 1),
							actors[sim].y
							+ (nextRandom() % 2 - 1), 0, (byte) (0), (byte) 12);

					if (gib < maxEffectSlots) {

						// Death gibs get a wider spread than the hit gib: -7..7 sideways and 8 to
						// 15 px per tick upward, then gravity 1 per tick.
						effects[gib].speedX = nextRandom() % 15 - 7;
						effects[gib].speedY = -8 - nextRandom() % 8;
						effects[gib].mode = 3;
						effects[gib].health = 12;
						effects[gib].visible = 0;
						effects[gib].effect = 4;
						effects[gib].mode = 3;
						effects[gib].jumps = 1;
					}

				}
			}
		}
	}

	/**
	 * Ages and moves every live effect for one tick. Shots (ids 10 to 25) then test for hits
	 * through checkEffectHit and are removed on any result other than 0.
	 */
	void updateEffects(Object gObj) {

		Bounds bounds = new Bounds();
		for (byte sim = 0; sim < maxEffectSlots; sim++) {

			// health is the remaining lifetime, and reaching 0 frees the slot.
			if (effects[sim].health != 0) {
				effects[sim].health--;
				int tempX = effects[sim].x;
				int tempY = effects[sim].y;

				// Effects pass kindPickup as the state, so moveActor does not clamp them to the
				// map.
				moveActor(effects[sim], (byte) 1, (byte) 1, sim, kindPickup);
				if (effects[sim].lives >= effects[sim].mode
						* effects[sim].effect)
					effects[sim].lives = 0;
				bounds.right = effects[sim].boxWidth;
				bounds.bottom = effects[sim].boxHeight;
				// The hit box uses the position before this tick's move, offset by half the box
				// size.
				bounds.left = tempX + (effects[sim].boxWidth / 2);
				bounds.top = tempY + (effects[sim].boxHeight / 2);

				// Only shots are tested for hits, so smoke and blood never hurt anyone.
				if (effects[sim].currentValue >= baseAnimId
						&& effects[sim].currentValue <= effectAnimId + 5
						&& checkEffectHit(bounds, sim) != 0) {
					effects[sim].health = 0;
				}
			}
		}

	}

	/**
	 * Runs one game tick for actors: player input first, then each live actor near the player.
	 * Actors more than half a view plus a tile plus their box from the player are frozen until the
	 * player comes close.
	 */
	void updateActors(Object gObj) {
		hitThisFrame = 0;

		updatePlayer(gObj);

		for (byte sim = 0; sim < maxActors; sim++) {
			// Example with viewWidth 176 and a 12 px box: an actor updates only while its x is
			// within 88 + 16 + 12 = 116 px of the player's x.
			if ((actors[sim].x > ((actors[playerIndex].x)
					- (viewWidth / 2) - tileSize - actors[sim].boxWidth))
					&& (actors[sim].x < (actors[playerIndex].x)
							+ (viewWidth / 2) + tileSize
							+ actors[sim].boxWidth)
					&& (actors[sim].y > ((actors[playerIndex].y)
							- (viewHeight / 2) - tileSize - actors[sim].boxHeight) && (actors[sim].y < (actors[playerIndex].y)
							+ (viewHeight / 2) + tileSize + actors[sim].boxHeight))
					&& actors[sim].health > 0)

			{
				// The player regains 1 health on about one tick in ten, up to maxHealth.
				if (sim == playerIndex && nextRandom() % 10 == 1) {
					if (actors[sim].health < actors[sim].maxHealth) {
						
						actors[sim].health++;
					}
				}
				// ready is set to 5 on contact and counts down here.
				if (actors[sim].ready > 0)
					actors[sim].ready--;
				// The player is steered by updatePlayer, and kindNpc actors get no AI.
				if (sim != playerIndex) {
				if (actors[sim].kind!=kindNpc){
					// Kind 1 actors think only every (4 - rankLevel) frames, e.g. every third
					// frame at rank 1, while other kinds think every frame. rankLevel must stay
					// below 4.
					if ((frameCounter%(4-canvas.rankLevel)) == 0
						|| (actors[sim].kind != dirLeft)) {
					
						updateEnemy(sim);
					}
				}
				} 
				// Every actor in range moves, the player included.
				moveActorWithCollision(sim);
			}

		}

	}

	/**
	 * Spawns a smoke puff at a world position. speed is the number of ticks per frame, and offsetX
	 * and offsetY are the fixed velocity.
	 */
	void spawnBlip(int x, int y, int speed, int offsetX, int offsetY) {
		byte effectIndex = maxEffectSlots;

		effectIndex = (byte) findFreeEffect(x, y, 0,
				typeSmoke, (byte) 2);

		if (effectIndex < maxEffectSlots) {
			effects[effectIndex].frameCount = 0;

			effects[effectIndex].speedX = offsetX;
			effects[effectIndex].speedY = offsetY;

			effects[effectIndex].jumps = 0;

			effects[effectIndex].visible = 0;

			effects[effectIndex].width = 10;

			effects[effectIndex].mode = 3;
			effects[effectIndex].effect = (byte) speed;
			// Lifetime is 3 * speed, so the puff shows frames 0, 1 and 2 exactly once; e.g. speed
			// 5 lives 15 ticks.
			effects[effectIndex].health = effects[effectIndex].mode
					* effects[effectIndex].effect;
		}

	}

	/**
	 * Draws living actors in y order, each with its animation frame. Every actor but the player
	 * gets a name label, and actors on the ground get a shadow. It skips actors off screen and
	 * blinks actors whose health is low.
	 */
	void drawActors(Object gObj) {
		int tempX = 0;
		int tempY = 0;
		int clampedX = 0;
		int clampedY = 0;
		int screenX = 0;
		int screenY = 0;
		int tempIndex;
		int flag = 1;
		byte sim = 0;
		byte sortStart = 0;
		// sort the draw order by y so lower actors are drawn on top
		while (flag == 1) {
			flag = 0;
			for (sim = sortStart; sim < (maxActors - 1); sim++) {
				if (actors[actorOrder[sim]].y > actors[actorOrder[sim + 1]].y) {
					tempIndex = actorOrder[sim];
					actorOrder[sim] = actorOrder[sim + 1];
					actorOrder[sim + 1] = (byte) tempIndex;
					// Each new sort pass restarts from the last swap position of the previous pass
					// rather than from 0. Free slots are sorted too.
					sortStart = sim;
					flag = 1;
				}
			}
		}
		int drawMod = 1;
		for (sim = 0; sim < maxActors; sim++) {
			if (actors[actorOrder[sim]].health > 0) {

				tempX = actors[actorOrder[sim]].x;
				tempY = actors[actorOrder[sim]].y;
				clampedX = clampCameraX(actors[cameraTarget].x);
				clampedY = clampCameraY(actors[cameraTarget].y);
				// Screen x is the world x minus the camera center plus half the view in whole
				// tiles, then moved left by half the box; e.g. x 100, camera 100, 176-px view and
				// a 12 px box give 100 - 100 + 80 - 6 = 74.
				screenX = tempX - clampedX + ((viewWidth / tileSize) / 2)
						* tileSize - (actors[actorOrder[sim]].boxWidth / 2);
				screenY = tempY - clampedY + ((viewHeight / tileSize) / 2)
						* tileSize - (actors[actorOrder[sim]].boxHeight);
				// Every actor spawned by spawnActor has currentValue 0 or 1, so all of them are
				// raised by half a tile.
				if (actors[actorOrder[sim]].currentValue <= 1)
					screenY -= (tileSize / 2);

				// Culling allows 48 px on the left and 32 px above so wide sprites can enter the
				// screen partly visible.
				if (screenX > -48 && screenY > -32 && screenX < viewWidth
						&& screenY < viewHeight) {

					drawMod = 1;

					// blink actors with low health
					if (actors[actorOrder[sim]].kind != kindNpc
							&& actors[actorOrder[sim]].health < actors[actorOrder[sim]].maxHealth
							&& actors[actorOrder[sim]].health < healthMax) {
						if (frameCounter % 3 == 0)
							drawMod = 0;
					}
					if (drawMod == 1) {

						// The player uses its jump frames only while in the air. Otherwise the
						// frame is yOffset*mode + lives/effect; e.g. an enemy with yOffset 1 and
						// lives 7 gets 1*3 + 7/3 = 5.
						if (actors[actorOrder[sim]].stage > 0 && actors[actorOrder[sim]].currentValue == dirRight) {
							if (actors[actorOrder[sim]].speedY > 0)
								drawImage2(gObj, playerFrames[actors[actorOrder[sim]].kind][actors[actorOrder[sim]].yOffset
										* 2 + 12 + 1], screenX, screenY,
										Graphics.TOP | Graphics.LEFT);
							else
								drawImage2(gObj, playerFrames[actors[actorOrder[sim]].kind][actors[actorOrder[sim]].yOffset
										* 2 + 12], screenX, screenY,
										Graphics.TOP | Graphics.LEFT);

						} else

								drawImage2(
										gObj,
										playerFrames[actors[actorOrder[sim]].kind][actors[actorOrder[sim]].yOffset
												* actors[actorOrder[sim]].mode + actors[actorOrder[sim]].lives
												/ actors[actorOrder[sim]].effect],
										screenX, screenY,
										Graphics.TOP | Graphics.LEFT);
						// Every actor other than the player gets a label: enemies a fixed name in
						// a random colour each frame, others a per-level name by slot minus 1.
						if (actorOrder[sim] != playerIndex){
							String enemyName;
							int colorIndex;

							if (actors[actorOrder[sim]].kind == kindEnemy) {
								enemyName = "DIGITAL PRIMATE";
								colorIndex = nextRandom() % 6;

							} else {
								enemyName = getPersonName(actorOrder[sim] - 1);
								// The colour index (slot - 1) % 5 is also the only record that can
								// hurt this actor in checkEffectHit; e.g. the actor in slot 3
								// shows colour 2 and takes damage only from record 2.
								colorIndex = (actorOrder[sim] - 1) % 5;

							}
							setColorIndex(gObj, colorIndex);
							// The RIGHT anchor at screenX plus half the text width centers the
							// label on screenX.
							int halfWidth = canvas.font.stringWidth(enemyName) / 2;
							((Graphics) gObj).drawString(enemyName, screenX
									+ halfWidth, screenY
									- ((actors[actorOrder[sim]].boxHeight / 2) + 4),
									Graphics.TOP | Graphics.RIGHT);
						}
						// The shadow is drawn 22 px below the sprite top only while the actor
						// stands on the ground (stage 0).
						if (actors[actorOrder[sim]].stage == 0)
							drawImage2(gObj, effectFrames[6][0], screenX, screenY + 22,
							 Graphics.TOP | Graphics.LEFT);
					}
				}

			}
		}

	}

	/**
	 * Shows a blip for each living non-enemy actor whose position is off screen, pinned 5 or 10 px
	 * inside the nearest edge. The player also enters the pinning code but gets no blip.
	 */
	void drawOffscreenMarkers(Object gObj) {
		int tempX = 0;
		int tempY = 2;
		int clampedX = 0;
		int clampedY = 0;
		int screenX = -1;
		int screenY = -1;
		// Walks slots from last to first through the shared loopIndex.
		loopIndex = maxActors - 1;
		while (loopIndex >= 0) {
			if (actors[loopIndex].health > 0 && actors[loopIndex].kind != kindEnemy) {

				tempX = actors[loopIndex].x;
				tempY = actors[loopIndex].y;

				clampedX = clampCameraX(actors[cameraTarget].x);
				clampedY = clampCameraY(actors[cameraTarget].y);
				screenX = tempX - clampedX + ((viewWidth / tileSize) / 2)
						* tileSize;
				screenY = tempY - clampedY + ((viewHeight / tileSize) / 2)
						* tileSize;

				// The bottom 12 px belong to the HUD, so an actor behind them also counts as off
				// screen.
				if (screenX < 0 || screenY < 0 || screenX > viewWidth
						|| screenY > (viewHeight - 12) || loopIndex == playerIndex) {

					int nearby = 1;
					// pin the marker to the screen edge
					if (screenX < 0) {
						screenX = 5;
					}
					if (screenX > viewWidth) {
						screenX = (viewWidth - (10));
					}
					if (screenY < (0)) {
						screenY = 5;
					}
					if (screenY > (viewHeight - (12))) {
						screenY = (viewHeight - (12) - (10));
					}
					// Distance here is the sum of the x and y gaps; beyond about 9 tiles of 64 px
					// the expression goes negative.
					if (8 - (Math.abs(actors[cameraTarget].x
							- actors[loopIndex].x) + Math
							.abs(actors[cameraTarget].y
									- actors[loopIndex].y)) / 64 < 0)
						nearby = 0;

					// The player branch only computes locals, so no marker is drawn for the
					// player.
					if (loopIndex == playerIndex) {
						int offsetX = screenX;
						int offsetY = screenY;
						int optionY;
						if (screenX == (5))
							optionY = 1;
						else if (screenX == (viewWidth - (10)))
							optionY = 3;
						else if (screenY == (5))
							optionY = 2;
						else if (screenY == (viewHeight - (12) - (10)))
							optionY = 0;
						else
							optionY = 0;

					} else
						drawImage2(gObj, blipImage, (screenX), (screenY),
								Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			loopIndex--;
		}

	}

	/**
	 * Draws each live effect centered on its position, 8 px up, using frame lives/effect from the
	 * row given by its id.
	 */
	void drawEffects(Object gObj) {

		int tempX = 0;
		int tempY = 0;
		int clampedX = 0;
		int clampedY = 0;
		int screenX = 0;
		int screenY = 0;
		int sim = 0;

		while (sim < maxEffectSlots) {
			if (effects[sim].health > 0) {

				tempX = effects[sim].x;
				tempY = effects[sim].y;
				clampedX = clampCameraX(actors[cameraTarget].x);
				clampedY = clampCameraY(actors[cameraTarget].y);
				// Same camera mapping as drawActors, but with no box offset because effects are
				// drawn centered.
				screenX = tempX - clampedX + ((viewWidth / tileSize) / 2)
						* tileSize;
				screenY = tempY - clampedY + ((viewHeight / tileSize) / 2)
						* tileSize;

				// Only effects left of or above the screen are skipped here.
				if (screenX > 0 && screenY > 0 && effects[sim].health > 0) {

					drawImage2(
							gObj,
							effectFrames[effects[sim].currentValue][effects[sim].lives
									/ effects[sim].effect], screenX,
							screenY - 8, Graphics.HCENTER | Graphics.VCENTER);

				}
			}
			sim++;

		}

	}

	void fillRect(int x, int y, int width, int height, int color, Graphics g) {

		g.setColor(color);
		g.fillRect(x, y, width, height);
	}

	/**
	 * Draws the health bar, the kill bar, owned records, the kill count, the door message and the
	 * selected record's name along the bottom and top of the screen.
	 */
	void drawHud(Object gObj) {
		// orange is used when the player was hit this frame
		int barX=16733440;
	int barHeight=0;

		// The bar is red below a third of maxHealth whether or not a hit happened. Between a third
		// and a half it is yellow, and above that green, except on hit frames.
		if (actors[playerIndex].health < actors[playerIndex].maxHealth / 3) {
			barX=16711680;
			// Bar width is up to 28 px; e.g. 60 of 220 health gives 60*28/220 = 7 px.
			barHeight = (actors[playerIndex].health * 28);
			barHeight /= actors[playerIndex].maxHealth;
			fillRect(3, (viewHeight - 12), barHeight, 3, barX, ((Graphics) gObj));

		} else if (actors[playerIndex].health < actors[playerIndex].maxHealth / 2) {

			if (hitThisFrame == 0)
				barX=16776960;
			barHeight = (actors[playerIndex].health * 28);
			barHeight /= actors[playerIndex].maxHealth;

			fillRect(3, (viewHeight - 12), barHeight, 3, barX, ((Graphics) gObj));

		} else {
			if (hitThisFrame == 0)
				barX=65280;
			barHeight = (actors[playerIndex].health);
			barHeight *= 28;
			barHeight /= actors[playerIndex].maxHealth;

			fillRect(3, (viewHeight - 12), barHeight, 3, barX, ((Graphics) gObj));

		}

		int barPad = 2;

		// Adding 2 to both sides avoids a division by zero when clubThreshold is 0 and keeps the
		// bar from starting empty; e.g. threshold 10 and 3 kills give 5 of 12, that is 11 px, in
		// yellow since 5 is between 4 and 8.
		int killTarget = (clubThreshold + barPad);
		int killCount = (actors[playerIndex].kills + barPad);
		if (killCount > killTarget)
			killCount = killTarget;
		if (killCount < killTarget / 3) {
			barX = 16711680;// 0xff0000 red
			fillRect(3, (viewHeight - 6), (killCount * 28) / killTarget, 3, barX,
				((Graphics) gObj));
		} else if (killCount < (killTarget * 2) / 3) {
			barX = 16776960;// 0xffff00 yellow
			fillRect(3, (viewHeight - 6), (killCount * 28) / killTarget, 3, barX,
				((Graphics) gObj));
		} else {
			barX = 65280;// 0x00ff00 green
			fillRect(3, (viewHeight - 6), (killCount * 28) / killTarget, 3, barX,
				((Graphics) gObj));
		}

		int recordX = 0;

		// Owned records among the first six are drawn 14 px apart from x 50, and the selected one
		// also gets the ring.
		for (loopIndex = 0; loopIndex < 6; loopIndex++) {

			if (recordsOwned[loopIndex] == 1) {

				drawImage2(gObj, tileImages[100 + loopIndex], 50 + recordX,
						viewHeight - 8, Graphics.HCENTER | Graphics.VCENTER);

				if (loopIndex == currentRecord) {
					drawImage2(gObj, tileImages[110],
							50 + recordX, viewHeight - 8, Graphics.HCENTER
									| Graphics.VCENTER);

				}

				// Spacing advances only for owned records, so the icons stay packed with no gaps.
				recordX += 14;
			}

		}

		((Graphics) gObj).setColor(0);
		((Graphics) gObj).drawString(
				new StringBuffer()

				.append("")
						.append(actors[playerIndex].kills)

						.toString(), 3 + 33,
				(viewHeight - 11), Graphics.TOP | Graphics.LEFT);

		((Graphics) gObj).setColor(0xaaaaaa);
		((Graphics) gObj).drawString(new StringBuffer()

		.append("")

		.append(actors[playerIndex].kills)

		.toString(), 3 + 32, viewHeight - 12, Graphics.TOP | Graphics.LEFT);

		// Uses the same kills-versus-threshold rule that checkTileCollision applies when the
		// player touches the door.
		if (actors[playerIndex].kills >= clubThreshold) {
			((Graphics) gObj).setColor(0);
			((Graphics) gObj).drawString("Club door unlocked!", 5,
					8, Graphics.TOP | Graphics.LEFT);

			((Graphics) gObj).setColor(0xbbbbbb);
			((Graphics) gObj).drawString("Club door unlocked!", 4, 7,
					Graphics.TOP | Graphics.LEFT);

		}
		((Graphics) gObj).setColor(0);
		((Graphics) gObj).drawString(getRecordName(), 6, viewHeight - 25,
				Graphics.TOP | Graphics.LEFT);
		// The name is drawn in the colour of the current record, over a black copy offset by 1 px.
		setColorIndex(gObj, currentRecord);
		((Graphics) gObj).drawString(getRecordName(), 5, viewHeight - 26,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Values 0 to 5 set a fixed colour. Any other value leaves the current colour unchanged.
	 */
	void setColorIndex(Object gObj, int atb) {

		switch (atb) {
		case 0:
		 ((Graphics) gObj).setColor(0x2222ff);
		break;
		case 1:
		 ((Graphics) gObj).setColor(0xff0000);
		break;
		case 2:
		 ((Graphics) gObj).setColor(0xffff00);
		break;
		case 3:
		 ((Graphics) gObj).setColor(0x00ff00);
		break;
		case 4:
		 ((Graphics) gObj).setColor(0xcc00ff);
		break;
		case 5:
		 ((Graphics) gObj).setColor(0x00ffff);
		break;
		}
	}

	/**
	 * For the player only, collects a record on the tile under the box center and on the tile
	 * above it. It sets recordsOwned for the record and replaces the tile with its left neighbour.
	 */
	byte checkPickup(Bounds bounds, byte sim) {
		int tempX;
		int tempY;

		if (sim == playerIndex) {
			// bounds still carries the 2 px shift from checkActorCollision, so this is that box's
			// center tile.
			tempX = (bounds.left + (bounds.right) / 2) / tileSize;
			tempY = (bounds.top + (bounds.bottom) / 2) / tileSize;

			// tiles above 99 are records
			if (tileMap[tempX][tempY] > 99) {

				canvas.soundPlayer.playSound(10);
				// Record tile 100 plus n marks record n as owned; e.g. tile 103 sets
				// recordsOwned[3].
				recordsOwned[(tileMap[tempX][tempY] - 100)] = 1;
				tileMap[tempX][tempY] = tileMap[tempX - 1][tempY];
			}
			// Checking one row up lets a player standing below a record still collect it.
			tempY--;

			if (tileMap[tempX][tempY] > 99) {
				canvas.soundPlayer.playSound(10);

				recordsOwned[(tileMap[tempX][tempY] - 100)] = 1;

				tileMap[tempX][tempY] = tileMap[tempX - 1][tempY];
			}

		}

		// The result is always 0, and moveActorWithCollision ignores it.
		return 0;

	}

	/**
	 * Decides what a shot hit. It returns 2 when it damaged an actor (and ends the shot itself), 1
	 * when it is outside the map's inner area or on a tile of 40 or more, and 0 otherwise.
	 */
	byte checkEffectHit(Bounds bounds, byte sim) {

		for (byte attacker = 0; attacker < maxActors; attacker++) {

			if (actors[attacker].health > 0) {

				// A hit means one of the four corners of the shot box lies strictly inside a
				// living actor's box.
				if ((((bounds.left < (actors[attacker].x + actors[attacker].boxWidth)
						&& bounds.top < (actors[attacker].y + actors[attacker].boxHeight)
						&& bounds.top > (actors[attacker].y) && bounds.left > (actors[attacker].x)) || (bounds.left
						+ bounds.right < (actors[attacker].x + actors[attacker].boxWidth)
						&& bounds.top < (actors[attacker].y + actors[attacker].boxHeight)
						&& bounds.top > (actors[attacker].y)
						&& bounds.left + bounds.right > (actors[attacker].x)))
						|| ((bounds.left < (actors[attacker].x + actors[attacker].boxWidth)
								&& bounds.top + bounds.bottom < (actors[attacker].y + actors[attacker].boxHeight)
								&& bounds.top + bounds.bottom > (actors[attacker].y) && bounds.left > (actors[attacker].x)) || (bounds.left
								+ bounds.right < (actors[attacker].x + actors[attacker].boxWidth)
								&& bounds.top + bounds.bottom < (actors[attacker].y + actors[attacker].boxHeight)
								&& bounds.top + bounds.bottom > (actors[attacker].y) && bounds.left
								+ bounds.right > (actors[attacker].x))))) {

					// A player shot ignores the player and any actor it may not hurt, and the loop
					// goes on to the next slot.
					if (attacker != playerIndex
							&& (effects[sim].currentValue >= baseAnimId && effects[sim].currentValue < effectAnimId)) {

						// Player shots always hurt kindEnemy actors. Other actors are hurt only by
						// the record whose id matches their slot, 10 + (slot - 1) % 5.
						if ((actors[attacker].kind == kindEnemy || (effects[sim].currentValue == baseAnimId
								+ (attacker - 1) % 5))) {

							damageActor((byte) attacker,
									effects[sim].direction, 1);
							effects[sim].health = 0;
							return 2;
						}
					} else if (attacker == playerIndex
							&& effects[sim].currentValue >= effectAnimId) {

						// Enemy shots hurt only the player, and the shot's direction field carries
						// the damage.
						damageActor((byte) attacker, effects[sim].direction, 1);
						effects[sim].health = 0;
						return 2;
					}

				}
			}
		}
		// Shots in the outer row or column of tiles count as hitting a wall.
		if (bounds.left / tileSize < 1 || bounds.left / tileSize > mapSize - 1
				|| bounds.top / tileSize < 1 || bounds.top / tileSize > mapSize
				- 1)
			return 1;
		// Unlike walking, shots stop on any tile from solidThreshold up, including records and
		// spawn marker values.
		if (tileMap[bounds.left / tileSize][bounds.top / tileSize] >= solidThreshold)
			return 1;

		return 0;
	}

	/**
	 * Tests whether the moving actor's box, shrunk by 2 px, overlaps any other slot. On overlap a
	 * non-player actor with a different currentValue damages the other actor by its own direction
	 * value, both get ready = 5, and 2 is returned. The caller's bounds object is changed in
	 * place.
	 */
	byte checkActorCollision(Bounds bounds, byte sim) {
		int offset = 2;
		int tempWidth = bounds.right - offset;
		int tempHeight = bounds.bottom - offset;

		// Moving left and top by 2 px shifts the box the caller sees later in checkPickup as well.
		bounds.left += offset;
		bounds.top += offset;
		bounds.right = tempWidth;
		bounds.bottom = tempHeight;
		for (byte attacker = 0; attacker < maxActors; attacker++) {
			if (attacker == sim)
				continue;

			// The larger of the two sizes is used, so a small box is still caught inside a larger
			// one.
			bounds.right = Math.max(tempWidth, actors[attacker].boxWidth - offset);
			bounds.bottom = Math.max(tempHeight, actors[attacker].boxHeight - offset);

			if ((bounds.left <= (actors[attacker].x + actors[attacker].boxWidth)
					- offset
					&& bounds.top <= (actors[attacker].y + actors[attacker].boxHeight)
							- offset
					&& bounds.top >= (actors[attacker].y) - offset && bounds.left >= (actors[attacker].x)
					- offset)
					|| (bounds.left + bounds.right <= (actors[attacker].x)
							+ (actors[attacker].boxWidth) - offset
							&& bounds.top <= (actors[attacker].y)
									+ (actors[attacker].boxHeight) - offset
							&& bounds.top >= (actors[attacker].y)
									- offset && bounds.left
							+ bounds.right >= (actors[attacker].x)
							- offset)
					|| (bounds.left <= (actors[attacker].x)
							+ (actors[attacker].boxWidth) - offset
							&& bounds.top + bounds.bottom <= (actors[attacker].y)
									+ (actors[attacker].boxHeight) - offset
							&& bounds.top + bounds.bottom >= (actors[attacker].y)
									- offset && bounds.left >= (actors[attacker].x)
							- offset)
					|| (bounds.left + bounds.right <= (actors[attacker].x)
							+ (actors[attacker].boxWidth)
							- offset
							&& bounds.top + bounds.bottom <= (actors[attacker].y)
									+ (actors[attacker].boxHeight) - offset
							&& bounds.top + bounds.bottom >= (actors[attacker].y)
									- offset && bounds.left + bounds.right >= (actors[attacker].x)
							- offset)) {
				// The player never deals contact damage, and actors with equal currentValue never
				// damage each other. In effect only NPCs and enemies touching the player hurt it.
				if (sim != playerIndex
						&& actors[sim].currentValue != actors[attacker].currentValue) {
					actors[attacker].ready = 5;
					actors[sim].ready = 5;

					damageActor(attacker, actors[sim].direction, 0);

					return 2;
				}
			}
		}
		return 0;

	}

	/**
	 * Samples the tiles under the four corners of the box. It returns 1 to 4 for the last corner,
	 * in the order top-left, top-right, bottom-left, bottom-right, that is walking-solid, or 0 if
	 * none is. The box is first clamped into the map, and touching a door tile may end the level
	 * for the player.
	 */
	byte checkTileCollision(Bounds bounds, byte actorIndex) {

		int opportune = 0;
		int ret = 0;
		int spriteSize = 0;

		// The clamping changes bounds in place, so the corner lookups never index outside the map.
		if (bounds.left < 0)
			bounds.left = (int) (0);
		if (bounds.left + bounds.right > (mapSize - 1) * tileSize)
			bounds.left = (int) ((mapSize - 1) * tileSize) - bounds.right;
		if (bounds.top < 0)
			bounds.top = (int) (0);

		if (bounds.top + bounds.bottom > (mapSize - 1) * tileSize)
			bounds.top = (int) ((mapSize - 1) * tileSize) - bounds.bottom;

		// tiles 70 and 71 are the club door
		byte tile = tileMap[(bounds.left) / tileSize][bounds.top / tileSize];

		// Door tiles are also in the solid range, so the door blocks movement while it opens the
		// level exit.
		if (tile == 70 || tile == 71)
			spriteSize = 1;
		// The right and bottom corners are taken at exactly left+width and top+height, because
		// opportune is 0.
		if (tile > solidThreshold && tile < 100)
			ret = 1;

		tile = tileMap[(bounds.left + (bounds.right - opportune))
				/ tileSize][bounds.top / tileSize];
		if (tile == 70 || tile == 71)
			spriteSize = 1;
		if (tile > solidThreshold && tile < 100)
			ret = 2;

		tile = tileMap[(bounds.left) / tileSize][(bounds.top + (bounds.bottom - opportune))
				/ tileSize];
		if (tile == 70 || tile == 71)
			spriteSize = 1;
		if (tile > solidThreshold && tile < 100)
			ret = 3;

		tile = tileMap[(bounds.left + (bounds.right - opportune))
				/ tileSize][(bounds.top + (bounds.bottom - opportune))
				/ tileSize];
		if (tile == 70 || tile == 71)
			spriteSize = 1;
		if (tile > solidThreshold && tile < 100)
			ret = 4;

		// When the player has at least clubThreshold kills and any corner is on a door tile, level
		// 3 goes to state 2 and every other level goes to state 3.
		if (actorIndex == playerIndex) {
			if (actors[playerIndex].kills >= clubThreshold && spriteSize == 1) {
				if(levelNumber == 3){
					
					canvas.goToState(2);
					
					}
				else
				canvas.goToState(3);
			}
		}

		return (byte) ret;

	}

	/**
	 * Claims the first free effect slot and resets every field the update and draw code reads. It
	 * returns the slot index, or maxEffectSlots when all are in use, which callers test with <
	 * maxEffectSlots.
	 */
	int findFreeEffect(int x, int y, int direction, byte effect, byte speed) {

		for (int slot = 0; slot < maxEffectSlots; slot++) {
			if (effects[slot].health == 0) {
				// 20 is a default lifetime that most callers overwrite right away.
				effects[slot].health = 20;
				effects[slot].boxWidth = 8;
				effects[slot].boxHeight = 8;

				effects[slot].x = x;
				effects[slot].y = y;

				effects[slot].lives = 0;
				effects[slot].speedX = 0;
				effects[slot].speedY = 0;
				effects[slot].currentValue = effect;

				effects[slot].facing = (byte) direction;

				// speed sets width and half of it becomes the acceleration per tick; e.g. speed 10
				// gives 5, speed 12 gives 6, and speed 2 gives 1.
				effects[slot].visible= effects[slot].width = speed;
				effects[slot].visible /= 2;
				// keyState 1 makes moveActor accelerate the effect in its facing every tick and
				// advance its animation.
				effects[slot].keyState = 1;

				effects[slot].direction = 1;
				effects[slot].phase = 0;
				effects[slot].jumps = 0;

				effects[slot].mode = 1;
				effects[slot].effect = 1;
				effects[slot].yOffset = 1;
				effects[slot].color = 0x000000;
				return slot;
			}
		}

		// All slots are taken, so nothing was spawned.
		return maxEffectSlots;

	}

	/**
	 * Name of the current record for the HUD. Levels are paired, and in each pair the record that
	 * tileFrameTable boosts is written in capitals between asterisks.
	 */
	String getRecordName(){
		String name = "SHIT DEFAULT RECORD";
		// Levels above 10, or a record outside 0 to 5, return the default string.
		switch (levelNumber) {
			case (0):
			case (1):

				switch (currentRecord) {
				case 0:
				name = "ladies night";
				break;
				case 1:
				name = "* GET OUTTA MY CLUB *";
				break;
				case 2:
				name = "bunker buster";
				break;
				case 3:
				name = "I wanna c u shake yo ass";
				break;
				case 4:
				name = "blamestorming";
				break;
				case 5:
				name = "psychotherapist";
				break;

				}
				break;
			case (2):
			case (3):

				switch (currentRecord) {
				case 0:
				name = "ladies night";
				break;
				case 1:
				name = "get outta my club";
				break;
				case 2:
				name = "* BUNKER BUSTER *";
				break;
				case 3:
				name = "I wanna c u shake yo ass";
				break;
				case 4:
				name = "blamestorming";
				break;
				case 5:
				name = "psychotherapist";
				break;

				}
				break;
			case (4):
			case (5):

				switch (currentRecord) {
				case 0:
				name = "ladies night";
				break;
				case 1:
				name = "get outta my club";
				break;
				case 2:
				name = "bunker buster";
				break;
				case 3:
				name = "* I WANNA C U SHAKE YO ASS *";
				break;
				case 4:
				name = "blamestorming";
				break;
				case 5:
				name = "psychotherapist";
				break;

				}
				break;
			case (6):
			case (7):

				switch (currentRecord) {
				case 0:
				name = "ladies night";
				break;
				case 1:
				name = "get outta my club";
				break;
				case 2:
				name = "bunker buster";
				break;
				case 3:
				name = "I wanna c u shake yo ass";
				break;
				case 4:
				name = "* BLAMESTORMING *";
				break;
				case 5:
				name = "psychotherapist";
				break;

				}
				break;
			case (8):
			case (9):
			case (10):
				switch (currentRecord) {
				case 0:
				name = "ladies night";
				break;
				case 1:
				name = "get outta my club";
				break;
				case 2:
				name = "bunker buster";
				break;
				case 3:
				name = "I wanna c u shake yo ass";
				break;
				case 4:
				name = "blamestorming";
				break;
				case 5:
				name = "* PSYCHOTHERAPIST *";
				break;

				}
				break;

		}
		return name;

	}
	// a level's name list falls through to the following lists when it has no entry for uid
	String getPersonName(int uid){
		// uid is the actor's slot minus 1. Example: on level 0, uid 3 is not listed there or on
		// level 1, so it falls through to the level 2 list and returns that list's entry for 3.
		switch (levelNumber) {
		case 0:
		switch (uid) {
		case 0:
		return "DJ SPACEY SPACE";
		case 1:
		return "DJ J'NETT";
		case 2:
		return "DJ RUB A DUB";
		}
		// Every level case from 0 to 9 falls into the next when its uid is missing, so later lists
		// also serve earlier levels.
		case (1):
		switch (uid) {
		case 0:
		return "DJ BOOGS";
		case 1:
		return "DJ MARS";
		case 2:
		return "GENERAL STRIKE";
		}
		case (2):
		switch (uid) {
		case 0:
		return "TAYSTEN8R";
		case 1:
		return "ERNEST DUBIOUS";
		case 2:
		return "HONEY SMACK";
		case 3:
		return "SVEN BATH";
		case 4:
		return "DIAPHRAGM";
		case 5:
		return "DJ IN-TUNE";
		}
		case (3):
		switch (uid) {
		case 0:
		return "SLIEKER";
		case 1:
		return "SPECIAL KATE";
		case 2:
		return "SMOKE DJ";
		case 4:
		return "ORGAZMO";
		case 5:
		return "WARMONSTER";
		case 6:
		return "SCOPES";
		case 7:
		return "KINGDANIEL";
		}
		case (4):
		switch (uid) {
		case 0:
		return "DJ PLUSH";
		case 1:
		return "FREQ OUT";
		case 2:
		return "DABLIMP";
		case 3:
		return "DJ PUSH";
		case 4:
		return "DJ PULL";
		case 5:
		return "DJ NOSKOOL";
		case 6:
		return "DJ ONE";
		case 7:
		return "QUIRKY";
		case 8:
		return "BLT";
		case 9:
		return "IMAGEMAKER";
		}
		case (5):
		switch (uid) {
		case 0:
		return "FAT PHUNKER";
		case 1:
		return "DJ REPRAZENT";
		case 2:
		return "DJITAL";
		case 3:
		return "SCOPES";
		case 4:
		return "WARMONSTER";
		case 5:
		return "TANKY MOFO";
		case 6:
		return "NEWJESUS";
		case 7:
		return "DJ HELLISH";
		case 8:
		return "WICKED WITCH";
		case 9:
		return "RACING LEGEND";
		case 10:
		return "DJ SLIEKER";
		case 11:
		return "DJ CHARLIE HALL";
		}
		case (6):
		switch (uid) {
		case 0:
		return "NERD";
		case 1:
		return "CAT LOVER";
		case 2:
		return "DJ SIX";
		case 3:
		return "DJ SEVEN";
		case 4:
		return "DJ NUSKOOL";
		case 5:
		return "DJ OLDSKOOL";
		case 6:
		return "DJ NOSKOOL";
		case 7:
		return "WARMONSTER";
		case 8:
		return "WICKED WITCH";
		case 9:
		return "DJ HED PHUNQ";
		case 10:
		return "DJ SLIEKER";
		case 11:
		return "DJ CHARLIE HALL";
		}
		case (7):
		switch (uid) {
		case 0:
		return "FAT PHUNKER";
		case 1:
		return "DJ REPRAZENT";
		case 2:
		return "DJITAL";
		case 3:
		return "SCOPES";
		case 4:
		return "ORGAZMO";
		case 5:
		return "TANKY MOFO";
		case 6:
		return "NEWJESUS";
		case 7:
		return "KINGDANIEL";
		case 8:
		return "WICKED WITCH";
		case 9:
		return "DJ HED PHUNQ";
		case 10:
		return "DJ SLIEKER";
		case 11:
		return "DJ CHARLIE HALL";
		}
		case (8):
		switch (uid) {
		case 0:
		return "THE DRUMMER";
		case 1:
		return "JAXXIE MOOT";
		case 2:
		return "DJ BISCUITS";
		case 3:
		return "MUNCHY";
		case 4:
		return "CRUNCHY";
		case 5:
		return "DJ MISS";
		case 6:
		return "BABY LEMONADE";
		case 7:
		return "DJ GUMPY";
		case 8:
		return "GALAXIE GAIL";
		case 9:
		return "WARMONSTER";
		case 10:
		return "DJ CENTRIPHUGAL";
		case 11:
		return "WICKED WITCH";
		case 12:
		return "DJ HELLISH";
		case 13:
		return "DJ SLIEKER";
		case 14:
		return "DJ CHARLIE HALL";
		}
		case (9):
		switch (uid) {
		case 0:
		return "FAT PHUNKER";
		case 1:
		return "DJ REPRAZENT";
		case 2:
		return "DJITAL";
		case 3:
		return "ORGAZMO";
		case 4:
		return "DJ DISCO PUSSY";
		case 5:
		return "WARMONSTER";
		case 6:
		return "NEWJESUS";
		case 7:
		return "KINGDANIEL";
		}
		case (10):
		switch (uid) {
		case 0:
		return "THE DRUMMER";
		case 1:
		return "JAXXIE MOOT";
		case 2:
		return "DJ BISCUITS";
		case 3:
		return "MUNCHY";
		case 4:
		return "CRUNCHY";
		case 5:
		return "DJ MISS";
		case 6:
		return "BABY LEMONADE";
		case 7:
		return "DJ GUMPY";
		case 8:
		return "GALAXIE GAIL";
		case 9:
		return "DJ OTTO";
		case 10:
		return "DJ CENTRIPHUGAL";
		}
		// The level 10 list ends the fall-through; any uid it lacks reaches the final return.
		break;

		default:
		return "DOORMAN";
		}

		// Reached from level 10 when its list has no entry for uid.
		return "DOORMAN";
	}
	

}
