/*
 * Builds and runs one actor of the fight scene, either the player-controlled hero or another enemy
 * or scene object. Each actor comes from a fixed-size record in AppConfig.byteBuffer, per-role
 * spec strings and sprite files. Each tick, update() runs timers, buffs and camera scrolling, then
 * updateState(), which maps state and roleType to an animation, advances frames and handles
 * animation ends. Attack frames call attackEnemies() when the player strikes and tryEvade() when
 * another role strikes heroes[0]. Both write the victim's state, pushDir and hp, which play out on
 * its next tick. paint() draws shadow, sprite, hp bar and beam, and static flags plus AppConfig
 * and EnemyAi globals are shared by all roles.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Role extends AnimatedSprite implements GameConfig {
	ResourceArchive archive;
	Rect box = new Rect();
	boolean forceWalk;
	Vector effects = new Vector();
	int counter;
	int distY;
	boolean invisible;
	boolean captured;
	int orbitAngle;
	int dashSpeed;
	boolean specialReady;
	int startX;
	int startY;
	boolean summoned;
	int hitStreak;
	int hitDelay;
	int hitStep;
	int hitOffset;
	/**
	 * These three flags are shared by every role. They are set from the player's attackType 3
	 * branch while inputFlag is 0, and shieldUp cuts the player's outgoing damage to 80% in
	 * attackEnemies. With shieldArmed also set (frame 30 onward), chooseAttackState launches the
	 * next enemy hit and clears all three flags, doubleDamage included.
	 */
	static boolean shieldUp;
	static boolean shieldArmed;
	static boolean doubleDamage;
	byte frozenTicks;
	Vec2 anchorPoint;
	Vec2 offsetPoint;
	int stunTimer;
	/**
	 * State codes that isAirborne() reports. Being in one blocks pressDirection, cancels the
	 * attack trail and keeps resetFrame from returning the role to idle.
	 */
	static byte[] airStates = new byte[] { 20, 22, 24, 25, 21, 23, 30, 27, 36, 53, 41,
			43 };
	static byte[] specialStates = new byte[] { 18, 24, 48 };
	/**
	 * States in which isBusy() reports the role untouchable. attackEnemies and tryEvade skip a
	 * busy victim, as they also do while invulnTicks or guardTicks run, or in state 7 at
	 * attackPhase 3.
	 */
	static byte[] busyStates = new byte[] { 3, 30, 25, 23, 31, 32, 33, 24, 22, 43, 53 };
	/**
	 * Variant of busyStates read only by isBusyAlt(), which otherwise applies the same
	 * invulnerability and guard rules.
	 */
	static byte[] busyAltStates = new byte[] { 30, 25, 23, 27, 24, 22 };
	/**
	 * States that isKnockedState() reports. Together with the airborne states they keep the player
	 * out of the idle and walk switches in updateState and out of resetFrame's return to state 0.
	 */
	static byte[] knockStates = new byte[] { 21, 23 };
	static byte[] hurtStates = new byte[] { 4, 6 };
	/**
	 * States that isMeleeState() checks the current state against.
	 */
	static byte[] meleeStates = new byte[] { 2, 3, 35, 4, 5, 6, 12, 7, 8, 9, 10, 53 };
	/**
	 * While the player's state is one of these, updateState forces tickPerFrame to 1, so the
	 * animation advances every tick.
	 */
	static byte[] slashStates = new byte[] { 2, 3, 4, 5, 6, 7, 8 };
	static byte[] pauseStates = new byte[] { 1, 99 };
	static byte[] ignoreStates = new byte[] { 2, 2, 4 };
	Image[] images;
	String[] paletteFiles;
	Image shadowImage;
	static String tagName;
	String crdPath;
	String fireCrd = "/fire.crd";
	String iceCrd = "/ice.crd";
	String cachedPath;
	String roleName;
	String label;
	/**
	 * Read in the player's attack branch. At 1, attackType 1 spawns effect 8 on frame 1 and
	 * attackType 3 sets specialReady; at 0, attackType 1 arms doubleDamage and attackType 3 raises
	 * the shield.
	 */
	byte inputFlag = 1;
	String[] sprites;
	String[] bodyPartsA = new String[] { "body", "fw0", "pifeng", "dgf", "cyf",
			"shunyusha" };
	String[] bodyPartsB = new String[] { "body", "iw0", "pifeng", "dgi", "rbx", "he5" };
	String animPath;
	int idleTicks;
	int thinkDelay;
	int aggroRange;
	int frameId;
	int animLength;
	/**
	 * Remaining life in update() ticks; only positive values count down, so -1 means unlimited.
	 * Below 10 the role is hidden on every third tick, and reaching 0 calls changeLevel and ends
	 * that update early.
	 */
	int lifeTimer = -1;
	byte tickCounter = 0;
	byte tickPerFrame;
	byte baseTickPerFrame;
	byte shakeTicks;
	int hitType;
	boolean pausedForEffect;
	byte pauseCounter;
	byte shakeState;
	byte lastHitSlot;
	byte queuedDir;
	byte hitSlot;
	byte pendingHits;
	byte fallCounter;
	byte drainCount;
	byte hitInterval;
	byte chainCount;
	byte maxRange = 20;
	/**
	 * Frame of the attacker when this role was last struck; resets set it back to -1.
	 */
	byte lastHitFrame = -1;
	byte prevState = -1;
	short timer16 = -1;
	byte deathTicks;
	byte comboCount;
	byte nextAction;
	byte weaponType;
	byte hitResult;
	byte eliteType;
	byte frameDelay;
	byte sightRange;
	byte savedFrameDelay;
	byte roleType;
	byte attackType;
	byte attribute;
	byte defaultAttack;
	byte frame;
	byte lastFrame;
	byte moveDir;
	byte faceDir;
	byte hitFlag;
	byte savedDir;
	byte idleAnim;
	byte hurtTicks;
	byte flyTicks;
	byte recoilLimit;
	byte downTicks;
	/**
	 * Direction code 1 to 4 that pushBack moves along. A blocked move flips it through
	 * mirrorDirection, and -1 matches no case, so nothing moves.
	 */
	byte pushDir = -1;
	byte state;
	byte hitByState;
	byte auxState;
	byte prevHitState;
	byte comboStep;
	int comboTimer;
	byte comboIndex;
	boolean draining;
	boolean slashHit;
	int summonTicks;
	byte hitLevel;
	byte recoilTicks;
	byte recoilSpeed;
	byte flyLimit;
	byte flyStage;
	/**
	 * Ticks the hurt state 20 lasts before chooseAttackState's result takes over. At the end of an
	 * animation, states 20 and 21 hold their last frame while this is at least the frame count.
	 */
	byte hurtDuration = 2;
	byte shakeDuration = 1;
	byte pauseLength = 0;
	byte lastAi = 0;
	boolean shakeOn;
	byte shakeSpeed = 1;
	boolean slowed;
	byte riseSpeed;
	byte riseTicks;
	byte bounceTicks;
	byte bounceSpeed;
	int offsetX;
	int offsetY;
	byte flySpeedX;
	byte flySpeedY;
	byte attackPhase;
	byte hitPhase;
	byte cooldownTicks;
	int invulnTicks;
	byte holdTicks;
	byte comboSlot = -1;
	byte blinkTicks;
	byte skillSlot;
	byte[][] dataTable;
	byte[] skillIds;
	/**
	 * Skill cooldown counters in ticks, shared by all roles. updateStatus decrements each positive
	 * entry once per update of every team-0 role.
	 */
	static short[] cooldowns = new short[25];
	static short[] cooldownMax = new short[25];
	short[] regionSizes;
	/**
	 * Default reward. Every role whose roleId is not 0 replaces it in the constructor with
	 * AppConfig.randomInt(10, 31), and a 0 from there becomes 1.
	 */
	int expReward = 100000;
	int moveTicks;
	int imageCount;
	int frameCount;
	int animCount;
	int level;
	byte category;
	int attack;
	int hp;
	int maxHp;
	int regenTicks;
	int mp;
	int maxMp;
	int defense;
	int baseDefense;
	int magic;
	int baseMagic;
	int drainValue;
	int drainBase;
	int drainTicks;
	int hitRate;
	int critRate;
	int dodgeRate;
	int critDamage;
	int blockRate;
	int blockValue;
	int luck;
	int baseHitRate;
	boolean hasted;
	int goldReward;
	int itemDrop;
	int dropChance;
	byte idleVariant;
	int aiStep = 5;
	int aiDelay = 15;
	int aiTimer;
	int aiTarget;
	int team;
	int roleId;
	byte aiMode;
	int buffType;
	int buffTicks;
	int buffValue;
	int skillTicks;
	int screenX;
	int screenY;
	int x;
	int y;
	int targetX;
	int targetY;
	int destX;
	int destY;
	int bodyWidth;
	int initialWidth;
	int speed;
	int baseSpeed;
	int fixedSpeed;
	int slowLevel;
	int boxX;
	int boxY;
	int boxWidth;
	int boxHeight;
	int bobOffset;
	int hitboxX;
	int hitboxY;
	int spriteWidth;
	int spriteHeight;
	int groundY;
	int hpBarTicks;
	int dataOffset;
	int maxAttackWidth;
	int maxAttackHeight;
	int controlMode;
	int labelDuration;
	int bubbleDuration;
	int bubbleElapsed;
	int labelElapsed;
	int wanderTimer;
	int spawnIndex;
	byte levelBonus;
	byte rank;
	byte slotIndex = -1;
	byte groupIndex = 0;
	byte patrolDir;
	byte patrolStep;
	byte guardTicks;
	byte patrolRange = 8;
	/**
	 * At -1 the current animation loops through resetFrame. A value n of 0 or more lets the
	 * animation play n + 1 times in all, then holds it on its end frame, as traced in
	 * updateState's end handling.
	 */
	byte repeatCount = -1;
	byte dashStep;
	byte dashLimit;
	byte extraHits;
	byte jumpPower;
	byte jumpTicks;
	byte landing;
	byte spinTicks;
	byte[] dropItems;
	byte[] dropCounts;
	byte[] dropRates;
	boolean waiting;
	boolean alerted;
	boolean chasing;
	boolean fleeing;
	boolean canMove;
	boolean visible;
	boolean canAttack;
	boolean hittable;
	boolean showLabel;
	boolean showBubble;
	boolean showHpBar;
	boolean returning;
	boolean shaking;
	boolean bobUp;
	boolean landed;
	boolean superArmor = false;
	boolean mounted;
	boolean running;
	boolean jumping;
	boolean guarding;
	boolean charging;
	boolean locked;
	boolean scripted;
	boolean recentlyHit;
	boolean hasTarget;
	// Set by EnemyAi: the game loop lets this enemy skip its next decision.
	boolean skipTurn;
	public byte buffLevel = 0;
	/**
	 * Ticks since the last hit that failed to interrupt its victim. paint() increments it every
	 * frame, attackEnemies sets it to 0 on such a hit, and values past 20000 are pulled back to
	 * 100.
	 */
	public int sinceHit = 30;
	public static byte difficulty = 0;
	public int score;
	public int comboStage = 0;
	/**
	 * While positive, updateState counts it down and returns before any animation work, and
	 * paint() draws nothing unless the role is idle.
	 */
	private int freezeTicks = 0;
	/**
	 * Sequence of animation indexes that nextStep() walks when a counted repeat ends. queueIndex
	 * marks the current entry, and the queue is dropped after the last one.
	 */
	private int[] animQueue;
	private int queueIndex;
	/**
	 * Camera scroll still owed. setScroll sets it and update() pays it out, one moveCamera call
	 * per update with the step's absolute value subtracted each time.
	 */
	private int scrollX;
	private int scrollY;
	private int scrollStepX;
	private int scrollStepY;
	int recoverTicks = 0;
	static boolean globalPause = false;
	int armorTicks;
	int effectTicks;
	byte auraType = 0;
	int auraTicks;
	int reviveTicks;
	/**
	 * True once the current animation has shown an attacking frame; cleared whenever frame returns
	 * to 0 and by resetFrame.
	 */
	private boolean frameHit;
	public int experience;
	public short gold;
	public byte element;
	public int shield;
	public int mpShield;
	public byte speedBonus = 0;
	byte lastState;
	int healed;
	/**
	 * Animation index forced by setPending. While it is not -1 it replaces the state-driven
	 * animation choice in updateState, and it is cleared when that animation reaches its end.
	 */
	byte pendingAnim = -1;
	byte maxCombo = 4;
	byte comboWindow = 6;
	Vector buffs = new Vector();
	String[] bubbleLines;
	public int kills = 0;
	boolean wasHit = false;
	int hitIndex = 0;
	boolean highlighted;
	int animIndex;
	public int attackRange = 40;
	/**
	 * Paired tables for isMatchedTrigger: an animation listed in turnAnims, or the one after it,
	 * allows turning only on the matching turnFrames frame. For example, animation 34 or 35 allows
	 * it at frame 4.
	 */
	static byte[] turnAnims = new byte[] { 30, 34, 52 };
	static byte[] turnFrames = new byte[] { 0, 4, 28 };
	int slashTicks;
	int slashBase;
	byte slashAxis;
	/**
	 * Beam bands held as parallel arrays of colour, position and size. allocBuffers allocates
	 * them, buildSlashLayers fills them and drawSlash consumes and shrinks them; clearSlash nulls
	 * them, which ends drawing.
	 */
	int[] slashColors;
	int slashShrink;
	byte slashStep;
	byte slashSpeed;
	int[] slashX;
	int[] slashY;
	int[] slashW;
	int[] slashH;
	/**
	 * Trail effect state: a start point near the role, a moving tip (trailX/trailY), a target, a
	 * per-axis step and per-layer widths. updateAttackTrail drives it and drawAttackTrail draws
	 * it.
	 */
	int trailStartX = 0;
	int trailStartY = 0;
	int trailX = 0;
	int trailY = 0;
	int trailTargetX;
	int trailTargetY;
	byte[] trailWidths;
	int[] trailColors;
	boolean trailActive;
	int trailTicks;
	byte trailStepX;
	byte trailStepY;
	byte trailPhase;

	/**
	 * Reads this role's record from AppConfig.byteBuffer in sequence, each read call advancing
	 * dataOffset, so the read order must match the record layout exactly. It then derives stats
	 * and parses the timing table (dataTable), skill list, and sprite and palette file names from
	 * the AppConfig spec arrays indexed by roleId. Next it picks per-type frame timing and loads
	 * sprites for roles outside team 0 except roleId 94. init() is called last.
	 */
	public Role(int roleId, int team, int slot) {
		hittable = true;
		canAttack = true;
		anchorPoint = new Vec2(0, 0);
		offsetPoint = new Vec2(0, 0);
		slotIndex = (byte) slot;
		this.roleId = roleId;
		this.team = team;
		// each role record starts after a two byte header
		dataOffset = 2 + roleId * AppConfig.roleRecordSize;
		// The first byte of the record is skipped; nine more bytes, an int and a short follow in
		// fixed order.
		readByte();
		level = readByte();
		roleType = readByte();
		category = readByte();
		weaponType = readByte();
		speed = readByte();
		frameDelay = readByte();
		sightRange = readByte();
		attribute = readByte();
		readByte();
		experience = readInt();
		gold = (short) readShort();
		// Baseline stats come from level alone. For level 10: mp 150, hp (5*10+14)*20 = 1280 and
		// hitRate 70 + 10/5 = 72. The roleId 0 role keeps these.
		mp = level * 15;
		recoverTicks = frameDelay;
		hp = (5 * level + 14) * 20;
		hitRate = 70 + level / 5;
		// Other roles read ten more bytes (an hp int, a defense short and an attack int), and a
		// stored value of 0 or less falls back to a level formula. Level 10 with randomPct 95
		// gives hp 64*12*95/100 = 729, defense (13+27)*25/16 = 62 and attack 60.
		if (this.roleId != 0) {
			int randomPct = AppConfig.randomInt(90, 100);
			int storedHp = readInt();
			int storedDefense = readShort();
			int storedAttack = readInt();
			if (storedHp > 0) {
				hp = storedHp;
			} else {
				hp = (5 * level + 14) * 12 * randomPct / 100;
			}
			if (storedDefense > 0) {
				defense = storedDefense;
			} else {
				defense = (13 + (level - 1) * 3) * 25 / 16;
			}
			attack = level * 6;
			if (storedAttack > 0) {
				attack = storedAttack;
			}
			if (roleId != 0) {
				expReward = AppConfig.randomInt(10, 31);
			}
			if (expReward == 0) {
				expReward = 1;
			}
		}
		// The base copies are snapshots that later code restores from, for example speed =
		// baseSpeed after every dash or push. They must be taken after the record values are
		// final.
		recentlyHit = false;
		maxHp = hp;
		maxMp = mp;
		baseHitRate = hitRate;
		baseSpeed = speed;
		baseDefense = defense;
		baseMagic = magic;
		savedFrameDelay = frameDelay;
		aiDelay = AppConfig.randomInt(10, 30);
		roleName = AppConfig.roleNames[this.roleId];
		String spriteSpec = AppConfig.roleSprites[this.roleId];
		// Scene script path: roleType 2 uses "/<roleId>.s" and all others "/n_<roleId>.s". The
		// check further down nulls it when neither archive index string mentions it.
		if (roleType == 2) {
			animPath = "/" + this.roleId + ".s";
		} else {
			animPath = "/n_" + this.roleId + ".s";
		}
		// roleSpecs holds '/'-separated groups of comma-separated numbers, one four-byte dataTable
		// row per group. A group starting with 'x' becomes a null row, and a spec starting with
		// 'x' leaves dataTable null. "3,6/x/2,5,8,10" gives rows {3,6,0,0}, null and {2,5,8,10}.
		// Rows 0, 1, 4 and 6 are read by state 35, state 13, moveForward and the end of state 35.
		if (AppConfig.roleSpecs[this.roleId].charAt(0) != 'x') {
			String[] parts = StringUtil.split(AppConfig.roleSpecs[this.roleId], '/');
			dataTable = new byte[parts.length][4];
			for (int idx = 0; idx < parts.length; idx++) {
				if (parts[idx].charAt(0) != 'x') {
					String[] fields = StringUtil.split(parts[idx], ',');
					dataTable[idx][0] = (byte) Integer
							.parseInt(fields[0]);
					dataTable[idx][1] = (byte) Integer.parseInt(fields[1]);
					// Two-field groups leave columns 2 and 3 at 0, which moveForward treats as a
					// single movement window.
					if (fields.length > 2) {
						dataTable[idx][2] = (byte) Integer
								.parseInt(fields[2]);
						dataTable[idx][3] = (byte) Integer
								.parseInt(fields[3]);
					}
				} else {
					dataTable[idx] = null;
				}
			}
		}
		// Only the first '/' segment of roleData is used, as a comma-separated list of skill ids.
		if (AppConfig.roleData[this.roleId].charAt(0) != 'x') {
			String[] parts = StringUtil.split(
					StringUtil.split(AppConfig.roleData[this.roleId], '/')[0],
					',');
			skillIds = new byte[parts.length];
			for (int idx = 0; idx < skillIds.length; idx++) {
				if (parts[idx].charAt(0) != 'x') {
					skillIds[idx] = (byte) Integer.parseInt(parts[idx]);
				} else {
					// An 'x' anywhere in the list drops the whole skill array; only valid lists
					// survive.
					skillIds = null;
					break;
				}
			}
		}
		if (AppConfig.spriteArchive.indexOf(animPath) < 0 && AppConfig.animArchive.indexOf(animPath) < 0) {
			animPath = null;
		}
		// A spec without a comma names both the single .png and the .crd. Otherwise the first
		// entry names the .crd and the rest the images: "boss,a,b" gives crdPath "/boss.crd" and
		// sprites "/a.png" and "/b.png".
		if (spriteSpec.indexOf(",") == -1) {
			sprites = new String[1];
			sprites[0] = "/" + spriteSpec + ".png";
			crdPath = "/" + spriteSpec + ".crd";
		} else {
			String[] parts = StringUtil.split(spriteSpec, ',');
			sprites = new String[parts.length - 1];
			crdPath = "/" + parts[0] + ".crd";
			for (int idx = 0; idx < sprites.length; idx++) {
				if (parts[idx] == null) {
					return;
				}
				sprites[idx] = "/" + parts[idx + 1] + ".png";
			}
		}
		// Palette files run parallel to the sprite list by index; an entry of "/0.plt", or no
		// entry, loads the image without a palette.
		String paletteSpec = AppConfig.paletteNames[this.roleId];
		if (paletteSpec.indexOf(",") == -1) {
			paletteFiles = new String[1];
			paletteFiles[0] = "/" + paletteSpec + ".plt";
		} else {
			String[] parts = StringUtil.split(paletteSpec, ',');
			paletteFiles = new String[parts.length];
			for (int idx = 0; idx < parts.length; idx++) {
				paletteFiles[idx] = "/" + parts[idx] + ".plt";
			}
		}
		tickPerFrame = 2;
		// Frame timing per roleType. roleType 14 falls through into 15, so both start in state 0
		// with animation 0, and roleId 6 of roleType 1 starts in state 44.
		switch (roleType) {
		case 0:
			tickPerFrame = frameDelay;
			break;
		case 1:
			tickPerFrame = 2;
			if (this.roleId == 6) {
				selectAnim(28);
				state = 44;
			}
			break;
		case 2:
			tickPerFrame = frameDelay;
			break;
		case 6:
			tickPerFrame = 1;
			break;
		case 14:
			selectAnim(0);
		case 15:
			state = 0;
			selectAnim(0);
			break;
		case 16:
			state = 0;
			break;
		default:
			break;
		}
		// tickPerFrame is used as a modulus in updateState, so zero or a negative frame delay would
		// divide by zero; fall back to 2.
		if (tickPerFrame <= 0) {
			tickPerFrame = 2;
		}
		// baseTickPerFrame is what resetFrame restores after attacks change tickPerFrame.
		baseTickPerFrame = tickPerFrame;
		hitboxY = 4;
		hitboxX = 0;
		thinkDelay = AppConfig.randomInt(20, 100);
		aggroRange = 500 + level;
		// Team-0 roles load no sprites here, and roleId 94 only gets a one-slot image array.
		// roleType 8 allocates images but loads none in this loop.
		if (this.team != 0 && this.roleId != 94) {
			loadSprite(crdPath, archive);
			images = new Image[imageCount];
			for (int idx = 0; idx < sprites.length; idx++) {
				String paletteName;
				if (paletteFiles.length > idx && !paletteFiles[idx].equals("/0.plt")) {
					paletteName = paletteFiles[idx];
				} else {
					paletteName = null;
				}
				if (roleType != 8) {
					images[idx] = AppConfig.loadImage(archive, sprites[idx], paletteName);
				}
			}
		} else if (this.roleId == 94) {
			images = new Image[1];
		}
		// init() runs last so that it sees the parsed level, roleType and stats.
		init();
	}

	/**
	 * Drops sprite, animation and text references. Afterwards selectAnim returns without effect
	 * because anims is null, and drawSprite draws nothing because images is null.
	 */
	public void clear() {
		spriteData = null;
		currentFrame = null;
		currentAnim = null;
		regions = null;
		frames = null;
		anims = null;
		images = null;
		cachedPath = null;
		roleName = null;
		label = null;
		animPath = null;
	}

	/**
	 * Copies a parsed sprite's counts and arrays into this role. Frame 0's body box sets the
	 * initial box, bodyWidth and the hp bar geometry. The largest attack box over all frames sets
	 * maxAttackWidth and maxAttackHeight, so attack widths 10, 24 and 18 give 24. A null data
	 * leaves every field unchanged.
	 */
	public void applyData(SpriteData data) {
		if (data != null) {
			imageCount = data.setCount;
			regionSizes = data.regionCounts;
			regions = data.regions;
			frameCount = data.frameCount;
			frames = data.frames;
			animCount = data.animCount;
			anims = data.anims;
			spriteWidth = data.tileCols;
			spriteHeight = data.tileRows;
			box.x = frames[0].bodyBox.x;
			box.y = frames[0].bodyBox.y;
			box.width = frames[0].bodyBox.width;
			box.height = frames[0].bodyBox.height;
			bodyWidth = frames[0].bodyBox.width;
			initialWidth = frames[0].bodyBox.width;
			maxAttackWidth = frames[0].attackBox.width;
			maxAttackHeight = frames[0].attackBox.height;
			boxX = frames[0].bodyBox.x;
			boxY = frames[0].bodyBox.y;
			boxWidth = frames[0].bodyBox.width;
			boxHeight = frames[0].bodyBox.height;
			for (int idx = 0; idx < frames.length; idx++) {
				if (maxAttackWidth < frames[idx].attackBox.width) {
					maxAttackWidth = frames[idx].attackBox.width;
				}
				if (maxAttackHeight < frames[idx].attackBox.height) {
					maxAttackHeight = frames[idx].attackBox.height;
				}
			}
		}
	}

	/**
	 * Any exception from reading the sprite is printed and swallowed. spriteData then keeps its
	 * previous value and applyData is skipped.
	 */
	public void loadSprite(String name, ResourceArchive res) {
		try {
			spriteData = AppConfig.readSprite(res, name);
			applyData(spriteData);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private byte readByte() {
		byte b1 = AppConfig.byteBuffer[dataOffset];
		dataOffset++;
		return b1;
	}

	/**
	 * Big-endian unsigned 16-bit read: bytes 0x01 and 0x2C give 300. The range is 0 to 65535, so a
	 * gold value above 32767 wraps negative when the constructor casts it to short.
	 */
	private int readShort() {
		byte b1 = AppConfig.byteBuffer[dataOffset];
		dataOffset++;
		byte b2 = AppConfig.byteBuffer[dataOffset];
		dataOffset++;
		return (b1 & 255) << 8 | b2 & 255;
	}

	/**
	 * Big-endian 32-bit read. A first byte of 0x80 or more yields a negative int, which the
	 * constructor's stored-value checks treat as absent.
	 */
	private int readInt() {
		byte b1 = AppConfig.byteBuffer[dataOffset];
		dataOffset++;
		byte b2 = AppConfig.byteBuffer[dataOffset];
		dataOffset++;
		byte b3 = AppConfig.byteBuffer[dataOffset];
		dataOffset++;
		byte b4 = AppConfig.byteBuffer[dataOffset];
		dataOffset++;
		return (b1 & 255) << 24 | (b2 & 255) << 16 | (b3 & 255) << 8 | b4 & 255;
	}

	/**
	 * Resets placement and visibility for a fresh role; roles other than roleId 0 face direction
	 * 3.
	 */
	public void init() {
		screenY = 0;
		screenX = 0;
		y = 0;
		x = 0;
		if (roleId != 0) {
			faceDir = 3;
		}
		visible = true;
		canMove = true;
		// Starts the wander cycle at a random value from -399 to -200; update() counts it up and
		// rewinds it once it passes 100.
		wanderTimer = -200 - Math.abs(DeviceInfo.random.nextInt() % 200);
		// Elite roll for roleType 1 roles above level 2: when randomInt(0, 10) returns 0, the role
		// gets an eliteType, double attack and 2 more speed. It runs after the base stats were
		// copied, so baseSpeed excludes the bonus.
		if (level > 2 && AppConfig.randomInt(0, 10) == 0 && roleId != 0 && roleType == 1) {
			eliteType = (byte) AppConfig.randomInt(1, 8);
			attack *= 2;
			speed += 2;
		}
	}

	/**
	 * The damage argument is unused; this only restarts the 40-tick window after which update()
	 * hides the bar.
	 */
	public void showHealthBar(int damage) {
		hpBarTicks = 0;
		showHpBar = true;
	}

	/**
	 * duration is in milliseconds: paint() adds AppConfig.frameMillis to labelElapsed each frame
	 * and hides the label once the total passes duration. The text "n" is replaced by the
	 * unknown-name string followed by "?".
	 */
	public void setLabel(String text, int duration) {
		if (text.equals("n")) {
			text = AppConfig.unknownName + "?";
		}
		this.label = text;
		this.labelDuration = duration;
		showLabel = true;
	}

	/**
	 * Converts a facing code to the offset within a two-animation pair: 3 gives 0, 4 gives 1,
	 * anything else 0. Animation indexes are then a base plus this offset, for example walking is
	 * stanceIdx + 2.
	 */
	public byte mapStance(int dir) {
		int stance = 0;
		switch (dir) {
		case 3:
			stance = 0;
			break;
		case 4:
			stance = 1;
			break;
		default:
			break;
		}
		return (byte) stance;
	}

	/**
	 * A slowed role takes twice as many ticks per frame.
	 */
	public void setTickPerFrame(int ticks) {
		// For example, ticks of 2 becomes 4 for a slowed role. The result is cast to byte and used
		// as a modulus in updateState, so it must stay positive.
		if (slowed) {
			tickPerFrame = (byte) (ticks * 2);
		} else {
			tickPerFrame = (byte) ticks;
		}
	}

	public void setState(byte newState) {
		state = newState;
	}

	/**
	 * Runs once per update() when the role is not shaking. It first calls speak() on a state
	 * change and stops if frozen. It then picks the animation from a pendingAnim, the player-input
	 * branch (team 0 with controlMode 1), or the per-roleType state machine. Finally it advances
	 * the frame and applies the end rules in a fixed order; each early return there keeps the role
	 * from reaching resetFrame.
	 */
	public void updateState() {
		if (state != lastState) {
			speak();
			lastState = state;
		}
		if (freezeTicks > 0) {
			freezeTicks--;
			return;
		}
		// Offset 0 or 1, added to every two-animation base index below.
		byte stanceIdx = mapStance(faceDir);
		// A pending animation overrides all state logic; attack frames still test the hit against
		// the hero through tryEvade.
		if (pendingAnim != -1) {
			selectAnim(pendingAnim);
			if (currentFrame != null && currentFrame.attacking) {
				tryEvade();
			}
		} else if (controlMode == 1 && team == 0) {
			Logger.log(26, "role.actState:" + state);
			// Player frame timing: 4 ticks per frame when slowed and standing or walking,
			// otherwise 2, and 1 for slash states. Because tickPerFrame 1 marks a slash in
			// progress, the idle check below leaves those attacks running.
			if (slowed && (state == 99 || state == 1)) {
				tickPerFrame = 4;
			} else {
				tickPerFrame = 2;
			}
			for (int idx = 0; idx < slashStates.length; idx++) {
				if (state == slashStates[idx]) {
					tickPerFrame = 1;
				}
			}
			// With no direction or attack input, and no slash, airborne or knocked state, the
			// player drops to idle and stops running.
			if (!AppConfig.moveLeft && !AppConfig.moveRight && !AppConfig.moveUp
					&& !AppConfig.moveDown && !AppConfig.attackHeld && tickPerFrame != 1
					&& !isAirborne() && !isKnockedState()) {
				state = 0;
				running = false;
			} else if ((AppConfig.moveLeft || AppConfig.moveRight || AppConfig.moveUp
					|| AppConfig.moveDown) && state != 2 && !isAirborne()
					&& !isKnockedState() && !AppConfig.attackHeld
					&& AppConfig.heroIndex == 0 && state == 0) {
				// Direction input starts movement only from idle and only when heroIndex is 0;
				// running picks state 99 instead of the walk state 1.
				if (running) {
					state = 99;
				} else {
					state = 1;
				}
			}
			if (state != 0) {
				idleVariant = 0;
			}
			// The && binds first: on map 62 with zero playerDx, or with forceWalk on any map, the
			// player is forced to walk.
			if (AppConfig.currentMap == 62 && AppConfig.playerDx == 0 || forceWalk) {
				state = 1;
			}
			switch (state) {
			case 0:
				Logger.log(28, "站立状态");
				selectAnim(stanceIdx);
				break;
			case 1:
				Logger.log(28, "行走状态");
				selectAnim(stanceIdx + 2);
				if (running) {
					setState((byte) 99);
				}
				break;
			// States 2 and 3 share this attack branch; mounted roles use base 23, plus 12 more for
			// attackType 1.
			case 2:
			case 3:
				if (mounted) {
					if (attackType == 1) {
						selectAnim(stanceIdx + 23 + 12);
					} else {
						selectAnim(stanceIdx + 23);
					}
				} else {
					switch (attackType) {
					case 1:
						selectAnim(stanceIdx + 24);
						if (inputFlag == 1 && frame == 1) {
							addEffect((byte) 8, (byte) 0, this, 0, faceDir);
						}
						if (inputFlag == 0) {
							doubleDamage = true;
						}
						break;
					// attackType 3 is the shield stance. With inputFlag 0 it raises shieldUp, and
					// shieldArmed becomes true only from frame 30 on, so an earlier hit does not
					// trigger the launch in chooseAttackState.
					case 3:
						selectAnim(stanceIdx + 22);
						if (inputFlag == 1) {
							tickPerFrame = 2;
							specialReady = true;
						}
						if (inputFlag == 0) {
							shieldUp = true;
							if (frame >= 30) {
								shieldArmed = true;
							} else {
								shieldArmed = false;
							}
						} else {
							shieldUp = false;
						}
						break;
					// attackType 4 only acts on map types 5 to 7. comboStage picks animation base
					// 14 + comboStage * 2 (stage 1 gives 16), and stepAway moves the role along
					// the direction code opposite its facing during the listed frames.
					case 4:
						switch (AppConfig.mapType) {
						case 5:
						case 6:
						case 7:
							if (mounted) {
								break;
							}
							if (comboStage < 2) {
								if (comboStage == 1 && currentFrame.attacking) {
									stepAway(stanceIdx, 1);
								}
							} else {
								if (frame > 0 && frame < 5) {
									stepAway(stanceIdx, 1);
								}
							}
							selectAnim(stanceIdx + 14 + comboStage * 2);
							break;
						default:
							break;
						}
						speed = baseSpeed;
						break;
					default:
						break;
					}
				}
				// The hit test runs on every tick that the current frame is flagged attacking, not
				// once per swing.
				if (currentFrame != null && currentFrame.attacking) {
					attackEnemies();
				}
				break;
			// Dash attack. During attacking frames speed is set to dashStep, which drops by 1 per
			// tick down to 1 and falls to 1 at once when canMove refuses; the player scrolls the
			// camera while others step. Stepping frame back while dashStep is above 1 holds the
			// dash on its attacking frames: a dashStep of 4 moves 4, 3 and then 2, with the frame
			// held back only on the first two of those ticks.
			case 5:
				if (team == 0) {
					selectAnim(stanceIdx + 23);
				} else {
					selectAnim(stanceIdx + 14);
				}
				if (currentFrame != null && currentFrame.attacking) {
					speed = dashStep;
					if (dashStep > 1) {
						dashStep--;
					}
					if (MainMIDlet.app.canMove(this)) {
						if (team == 0) {
							int dir = getDirectionCode();
							MainMIDlet.app.moveCamera(dir);
						} else {
							step(getDirectionCode());
						}
					} else {
						dashStep = 1;
					}
					speed = baseSpeed;
				}
				if (currentFrame != null && currentFrame.attacking) {
					if (roleId != 0 && controlMode == 0) {
						tryEvade();
					} else {
						attackEnemies();
					}
					if (dashStep > 1) {
						frame--;
					}
				}
				break;
			// extraHits replays the attacking frame that many times, each with its own hit check.
			// After that the role dashes like state 5, and adjustPosition arcs it toward
			// anchorPoint on frames 7 to 11.
			case 6:
				selectAnim(stanceIdx + 14);
				if (currentFrame != null) {
					if (currentFrame.attacking && extraHits > 0) {
						extraHits--;
						frame--;
						if (roleId != 0 && controlMode == 0) {
							tryEvade();
							break;
						}
						attackEnemies();
						break;
					}
					speed = dashStep;
					if (dashStep > 1) {
						dashStep--;
					}
					if (MainMIDlet.app.canMove(this)) {
						step(getDirectionCode());
					} else {
						dashStep = 1;
					}
					speed = baseSpeed;
					adjustPosition();
				}
				break;
			// Hurt state. chooseAttackState decides the follow-up state each tick. Once hurtTicks
			// passes hurtDuration (3 ticks with the default of 2), the role enters that state and
			// resetAfterHit seeds its motion values.
			case 20: {
				Logger.log(28, "Role受击状态");
				int nextState = chooseAttackState();
				selectHurtAnim(nextState, stanceIdx);
				hurtTicks++;
				if (hurtTicks > hurtDuration) {
					state = (byte) nextState;
					resetAfterHit(state);
				}
				break;
			}
			// Recoil: the role is pushed along pushDir, with the speed halved each tick while
			// above 2, giving 10, 5, 2, 2. It ends after recoilLimit + 1 ticks.
			case 21:
				selectAnim(12 + stanceIdx);
				Logger.log(28, "后力状态");
				pushBack(recoilSpeed);
				if (recoilSpeed > 2) {
					recoilSpeed /= 2;
				}
				recoilTicks++;
				if (recoilTicks > recoilLimit) {
					recoilTicks = 0;
					state = 0;
				}
				break;
			// Launch arc. For flyLimit ticks offsetY rises by flySpeedY, which halves; then it
			// falls by flySpeedY, which doubles. With resetAfterHit's offsetY -20, speed 20 and
			// limit 4, the height goes -40, -50, -55, -57, then -56, -54, -50, -42, -26. The role
			// lands on the tenth tick, clamped to 0, and moves to the bounce state 25.
			case 22:
				Logger.log(28, "role浮空状态");
				if (flyTicks < flyLimit) {
					selectAnim(stanceIdx + 4 + 2);
					offsetY -= flySpeedY;
					if (flySpeedY > 1) {
						flySpeedY /= 2;
					}
				} else {
					selectAnim(stanceIdx + 6 + 2);
					offsetY += flySpeedY;
					flySpeedY *= 2;
				}
				pushBack(flySpeedX);
				flyTicks++;
				if (offsetY >= 0) {
					offsetY = 0;
					flyStage = 0;
					flyTicks = 0;
					state = 25;
					bounceSpeed = pushDir;
				}
				break;
			// Lying down lasts 20 ticks. Getting up grants 15 invulnTicks, during which isBusy()
			// is true.
			case 23:
				Logger.log(28, "倒地状态(受击)");
				selectAnim(stanceIdx + 10);
				downTicks++;
				if (downTicks >= 20) {
					downTicks = 0;
					state = 0;
					prevHitState = 0;
					invulnTicks = 15;
				}
				break;
			// High launch: the role rises for 5 ticks with riseSpeed halving, then falls with it
			// doubling, while pushBack moves it by bounceSpeed each tick. Landing leads to state
			// 25.
			case 24:
				Logger.log(28, "role高浮空状态(受击)");
				if (riseTicks < 5) {
					selectAnim(stanceIdx + 6);
					offsetY -= riseSpeed;
					if (riseSpeed > 1) {
						riseSpeed /= 2;
					}
				} else {
					selectAnim(stanceIdx + 8);
					riseSpeed *= 2;
					offsetY += riseSpeed;
				}
				riseTicks++;
				if (offsetY >= 0) {
					offsetY = 0;
					riseSpeed = 0;
					riseTicks = 0;
					state = 25;
				}
				pushBack(bounceSpeed);
				break;
			// Bounce: 2 ticks up by 2 pixels, then down by 2 until offsetY reaches 0. A player
			// with hp below 1 then enters death state 30; otherwise the player lies down in state
			// 23.
			case 25:
				Logger.log(28, "role弹力状态(受击)");
				if (bounceSpeed > 0) {
					pushBack(bounceSpeed);
				}
				if (bounceTicks < 2) {
					selectAnim(stanceIdx + 8);
					offsetY -= 2;
				} else {
					selectAnim(stanceIdx + 10);
					offsetY += 2;
				}
				bounceTicks++;
				if (offsetY >= 0) {
					offsetY = 0;
					bounceTicks = 0;
					bounceSpeed = 0;
					if (hp < 1) {
						state = 30;
						break;
					}
					state = 23;
				}
				break;
			// Held by an enemy's state 35 grab, which sets pendingHits and a fallCounter of 20.
			// The role shakes while AppConfig.stopCounter runs and returns to idle at once on
			// stopFlag. It is thrown into state 22 when pendingHits runs out or fallCounter has
			// counted down to -5.
			case 27:
				Logger.log(28, "ROLE吸血状态(受击)");
				Logger.log(28, pendingHits);
				if (hitType == 2) {
					selectAnim(stanceIdx + 20);
				} else if (hitType == 3) {
					selectAnim(stanceIdx + 10);
				}
				if (AppConfig.stopCounter != 0) {
					if (AppConfig.stopCounter % 2 == 0) {
						offsetX--;
					} else {
						offsetX++;
					}
				}
				if (AppConfig.stopFlag) {
					state = 0;
					return;
				}
				if (pendingHits <= 0 || fallCounter <= -5) {
					resetAfterHit(27);
					state = 22;
					drainCount = 0;
				}
				fallCounter--;
				break;
			// Player death: AppConfig.gameOver() is called on every tick spent in this state.
			case 30:
				Logger.log(28, "role死亡状态(受击)");
				selectAnim(stanceIdx + 10);
				AppConfig.gameOver();
				break;
			// Rooted by a state 13 attack from one sprite in tryEvade. It lasts 51 ticks, since
			// the counter must exceed 50.
			case 36:
				selectAnim(20 + stanceIdx);
				Logger.log(28, "定身状态(受击)");
				frozenTicks++;
				if (frozenTicks > 50) {
					state = 0;
					prevHitState = 0;
					frozenTicks = 0;
				}
				break;
			// The role is hidden. Every tenth game tick it loses 2% of maxHp (25 of 1280), and
			// frame 1 spawns effect 124 at its tile. For roleId 0, resetFrame turns the end of
			// this state into a hurt reaction.
			case 43:
				selectAnim(stanceIdx + 20);
				Logger.log(28, "冰冻状态");
				invisible = true;
				if (AppConfig.tick % 10 == 0) {
					int drain = maxHp * 2 / 100;
					int abs = Math.abs(drain);
					AppConfig.applyDamage(this, drain);
					takeDamage(abs);
				}
				if (frame == 1) {
					MainMIDlet.app.spawnEffect(124, 3, this.x / AppConfig.tileWidth, this.y / AppConfig.tileHeight, 1, 0, 0);
				}
				break;
			case 99:
				selectAnim(stanceIdx + 4);
				break;
			default:
				break;
			}
			// Attack and dash branches change speed, so it is restored here after every player
			// state.
			speed = baseSpeed;
		} else {
			// Roles not under player control: behaviour is chosen by roleType first, then by
			// state.
			switch (roleType) {
			// roleType 0 roles loop idleAnim, and scripted ones only stand or walk. For one named
			// sprite, a new idleVariant is rolled whenever the loop is at frame 0, and a nonzero
			// variant plays idleAnim + 1.
			case 0:
				if (idleAnim < 0 || idleAnim >= anims.length) {
					idleAnim = 0;
				}
				if (scripted) {
					switch (state) {
					case 0:
						selectAnim(stanceIdx);
						break;
					case 1:
						selectAnim(stanceIdx + 2);
						break;
					default:
						break;
					}
					break;
				}
				setTickPerFrame(2);
				if (crdPath.equals("/cunzhang.crd") && frame == 0) {
					idleVariant = (byte) AppConfig.randomInt(0, 2);
				}
				if (idleVariant > 0) {
					selectAnim(idleAnim + 1);
					break;
				}
				selectAnim(idleAnim);
				break;
			// State machine for roleTypes 1, 3, 8 and 11. Its reaction states mirror the player's
			// but use different animation bases: lying down is base 8 here and 10 for the player.
			case 1:
			case 3:
			case 8:
			case 11:
				switch (state) {
				case 0:
					selectAnim(stanceIdx + 0);
					// roleId 94 triggers its event when the hero is within sightRange * 16 on the
					// longer axis; sightRange 5 gives 80.
					if (roleId == 94) {
						int heroX = AppConfig.heroes[0].x;
						int heroY = AppConfig.heroes[0].y;
						int dx = Math.abs(heroX - this.x);
						int dy = Math.abs(heroY - this.y);
						int range = sightRange * 16;
						int dist;
						if (dx > dy) {
							dist = dx;
						} else {
							dist = dy;
						}
						if (dist <= range) {
							MainMIDlet.app.triggerEvent(this);
						}
					}
					break;
				case 1:
					setTickPerFrame(2);
					offsetY = 0;
					if (crdPath.equals("/jiongr.crd") || crdPath.equals("/diyuquan.crd")) {
						setTickPerFrame(1);
					}
					selectAnim(stanceIdx + 2);
					break;
				// The hit on the hero is attempted only while the hero is not airborne.
				case 2:
					Logger.log(20, "物理攻击");
					setTickPerFrame(1);
					selectAnim(stanceIdx + 14);
					if (currentFrame != null && currentFrame.attacking && roleId != 0 && controlMode == 0
							&& !AppConfig.heroes[0].isAirborne()) {
						tryEvade();
					}
					break;
				case 7:
					setAction(stanceIdx);
					break;
				// dataTable row 1 is {pause frame, pause length}. On that frame the animation
				// stops advancing for pauseLength ticks and the sprite jitters 2 pixels.
				// attackPhase counts attacking ticks from frame 0, and tryEvade reads it for the
				// root and phase damage of state 13.
				case 13:
					setTickPerFrame(1);
					selectAnim(stanceIdx + 16);
					if (frame == 0) {
						attackPhase = 0;
					}
					if (dataTable != null && dataTable[1] != null
							&& frame == dataTable[1][0]) {
						pausedForEffect = true;
						pauseLength = dataTable[1][1];
						if (AppConfig.tick % 2 == 0) {
							offsetX -= 2;
						} else {
							offsetX += 2;
						}
					}
					if (currentFrame != null && currentFrame.attacking) {
						attackPhase++;
						if (roleId != 0 && controlMode == 0) {
							tryEvade();
						}
					}
					break;
				case 14:
					setTickPerFrame(1);
					selectAnim(stanceIdx + 20);
					if (currentFrame != null && currentFrame.attacking && roleId != 0 && controlMode == 0
							&& !AppConfig.heroes[0].isAirborne()) {
						addEffect((byte) 1, (byte) 1, this, 0, faceDir);
					}
					break;
				// Same hurt handling as the player's, except resetAfterHit is not called, so the
				// follow-up state keeps the motion values the attacker set.
				case 20: {
					Logger.log(20, "受击状态");
					int nextState = chooseAttackState();
					selectHurtAnim(nextState, stanceIdx);
					hurtTicks++;
					if (hurtTicks > hurtDuration) {
						state = (byte) nextState;
					}
					break;
				}
				// Here recoil speed halves while it is at least 2 and so goes down to 1: 6, 3, 1,
				// 1.
				case 21:
					Logger.log(20, "后力状态");
					selectAnim(stanceIdx + 10);
					pushBack(recoilSpeed);
					if (recoilSpeed >= 2) {
						recoilSpeed /= 2;
					}
					recoilTicks++;
					if (recoilTicks > recoilLimit) {
						recoilTicks = 0;
						state = 0;
					}
					break;
				// Launch arc like the player's, with different animations and a fixed bounce push
				// of 2 on landing.
				case 22:
					Logger.log(20, "浮空状态");
					Logger.log(24, "sufferFly:" + flyTicks + "||" + "sufferFlyNum:" + flyLimit);
					if (flyTicks < flyLimit) {
						selectAnim(stanceIdx + 4);
						offsetY -= flySpeedY;
						if (flySpeedY > 1) {
							flySpeedY /= 2;
						}
					} else {
						selectAnim(stanceIdx + 6);
						offsetY += flySpeedY;
						flySpeedY *= 2;
					}
					pushBack(flySpeedX);
					flyTicks++;
					if (offsetY >= 0) {
						offsetY = 0;
						flyStage = 0;
						flyTicks = 0;
						state = 25;
						bounceSpeed = 2;
					}
					break;
				// After 10 ticks down, a dead enemy at ground level (team not 0) is removed
				// through killRole; otherwise it stands up. Enemy deaths after a knockdown happen
				// here.
				case 23:
					Logger.log(20, "倒地状态");
					selectAnim(stanceIdx + 8);
					downTicks++;
					if (downTicks >= 10) {
						if (hp <= 0 && offsetY == 0 && team != 0) {
							MainMIDlet.app.killRole(this, team);
						} else {
							downTicks = 0;
							state = 0;
							prevHitState = 0;
						}
					}
					break;
				// High launch like the player's, but without the horizontal push.
				case 24:
					Logger.log(20, "高浮空状态");
					if (riseTicks < 5) {
						selectAnim(stanceIdx + 12);
						offsetY -= riseSpeed;
						if (riseSpeed > 1) {
							riseSpeed /= 2;
						}
					} else {
						selectAnim(stanceIdx + 28);
						riseSpeed *= 2;
						offsetY += riseSpeed;
					}
					riseTicks++;
					if (offsetY >= 0) {
						offsetY = 0;
						riseSpeed = 0;
						riseTicks = 0;
						state = 25;
					}
					break;
				// Bounce always ends in state 23, which handles death.
				case 25:
					Logger.log(20, "弹力状态");
					if (bounceSpeed > 0) {
						pushBack(bounceSpeed);
					}
					if (bounceTicks < 2) {
						selectAnim(stanceIdx + 4);
						offsetY -= 2;
					} else {
						selectAnim(stanceIdx + 6);
						offsetY += 2;
					}
					bounceTicks++;
					if (offsetY >= 0) {
						offsetY = 0;
						bounceTicks = 0;
						bounceSpeed = 0;
						state = 23;
					}
					break;
				case 30:
					selectAnim(stanceIdx + 12);
					break;
				// Uses animation 20 whatever the facing, and shows text 6 on frame 12.
				case 34:
					Logger.log(20, "跳起来攻击状态");
					selectAnim(20);
					if (frame == 12) {
						AppConfig.showText(6, 6);
					}
					break;
				// Grab lunge, with dataTable row 0 as {first, last} dash frame. One frame before
				// the first, the animation pauses 8 ticks with jitter; between the two frames the
				// role dashes with a decaying dashStep. If tryEvade returns false on an attacking
				// frame, the lunge is cancelled: pendingHits is cleared, the role goes idle, and
				// this tick's frame advance is skipped.
				case 35:
					setTickPerFrame(1);
					selectAnim(stanceIdx + 22);
					if (currentFrame != null) {
						if (dashStep != 0 && dataTable != null && dataTable.length > 3 && dataTable[0] != null) {
							if (frame == dataTable[0][0] - 1) {
								pausedForEffect = true;
								pauseLength = 8;
								if (AppConfig.tick % 2 == 0) {
									offsetX -= 2;
								} else {
									offsetX += 2;
								}
							}
							if (frame >= dataTable[0][0] && frame <= dataTable[0][1]) {
								speed = dashStep;
								if (dashStep > 1) {
									dashStep--;
								}
								if (MainMIDlet.app.canMove(this)) {
									step(getDirectionCode());
								}
								speed = baseSpeed;
							}
						}
						if (roleId != 0 && controlMode == 0 && currentFrame.attacking && !tryEvade()) {
							pendingHits = 0;
							state = 0;
							return;
						}
					}
					break;
				// Waits while the attack trail lives and returns to idle once trailActive is
				// false; the end rules hold it at frame 4 meanwhile.
				case 38:
					tickPerFrame = 1;
					selectAnim(stanceIdx + 30);
					if (!trailActive) {
						state = 0;
					}
					break;
				// Beam attack. On each attacking tick it allocates six bands (three colours
				// mirrored, as buildSlashLayers requires). They span from the role to the screen
				// edge when facing 4, or from x 0 to the role when facing 3.
				case 39:
					tickPerFrame = 1;
					selectAnim(stanceIdx + 30);
					if (currentFrame != null && currentFrame.attacking) {
						allocBuffers(6);
						slashHit = false;
						if (faceDir == 4) {
							for (int idx = 0; idx < slashX.length; idx++) {
								slashX[idx] = this.x + currentFrame.attackBox.x + AppConfig.cameraX
										+ (currentFrame.bodyBox.width >> 1);
								slashW[idx] = AppConfig.screenWidth - (this.x + AppConfig.cameraX);
							}
							slashBase = this.y + AppConfig.cameraY + currentFrame.attackBox.y
									+ (currentFrame.attackBox.height >> 1);
						} else if (faceDir == 3) {
							for (int idx = 0; idx < slashX.length; idx++) {
								slashX[idx] = 0;
								slashW[idx] = this.x + AppConfig.cameraX - (currentFrame.bodyBox.width >> 1);
							}
							slashBase = this.y + AppConfig.cameraY + currentFrame.attackBox.y
									+ (currentFrame.attackBox.height >> 1);
						}
						slashTicks = 0;
						buildSlashLayers(new int[] { 41727, 61695, 16777215 }, new int[] { 2, 3, 1 }, 0);
						slashStep = 1;
						slashSpeed = slashStep;
					}
					break;
				case 40:
					selectAnim(stanceIdx + 26);
					pushBack(recoilSpeed);
					break;
				// Captured by the hero's special. While heroes[0].specialReady holds, the role
				// orbits the hero at its captured distances times the Effect offset tables divided
				// by 1000, rising by dashSpeed each tick. Once the special ends it snaps back to
				// startX/startY and falls with dashSpeed doubling. On landing it takes 8 times the
				// applyHit damage and lies down.
				case 41: {
					if (AppConfig.heroes[0].specialReady) {
						// circle around the hero while the special attack holds this role
						selectAnim(stanceIdx + 4);
						if (this.x > AppConfig.heroes[0].x) {
							faceDir = 3;
						} else {
							faceDir = 4;
						}
						screenX = counter * Effect.offsetsA[orbitAngle % Effect.offsetsA.length];
						screenY = distY * Effect.offsetsB[orbitAngle % Effect.offsetsB.length];
						this.x = AppConfig.heroes[0].x + screenX / 1000;
						this.y = AppConfig.heroes[0].y + screenY / 1000;
						orbitAngle += 2;
						offsetY -= dashSpeed;
						break;
					}
					selectAnim(stanceIdx + 6);
					if (offsetY < 0) {
						this.x = startX;
						this.y = startY;
						offsetY += dashSpeed;
						dashSpeed *= 2;
						if (offsetY >= 0) {
							offsetY = 0;
							int damage = AppConfig.applyHit(AppConfig.heroes[0], this, attackType) * 8;
							hp -= AppConfig.scaleDamage(damage);
							AppConfig.applyDamage(this, damage);
							state = 23;
							captured = false;
						}
					}
					break;
				}
				// Frame is pinned at 0 for the first 60 ticks; after that, every attacking-frame
				// tick calls summon(roleId).
				case 42:
					setTickPerFrame(1);
					selectAnim(stanceIdx + 36);
					summonTicks++;
					if (summonTicks < 60) {
						frame = 0;
					}
					if (currentFrame != null && currentFrame.attacking && roleId != 0) {
						summon(roleId);
					}
					break;
				case 44:
					setTickPerFrame(1);
					selectAnim(stanceIdx + 28);
					break;
				// State 45 of the linked pair, roleIds 30 and 31: each is removed when the other's
				// lock flag is set. Otherwise the end rules keep it on its last frame for 100
				// ticks and then send it to state 47, which clears its own lock flag and restores
				// half of maxHp.
				case 45:
					selectAnim(stanceIdx + 12);
					if (roleId == 30 && EnemyAi.lockedB) {
						MainMIDlet.app.killRole(this, team);
					}
					if (roleId == 31 && EnemyAi.lockedA) {
						MainMIDlet.app.killRole(this, team);
					}
					break;
				case 46:
					selectAnim(stanceIdx + 20);
					if (currentFrame != null && currentFrame.attacking && roleId != 0 && controlMode == 0) {
						tryEvade();
					}
					break;
				case 47:
					selectAnim(stanceIdx + 24);
					if (roleId == 30) {
						EnemyAi.lockedA = false;
						hp = maxHp >> 1;
						reviveTicks = 0;
					}
					if (roleId == 31) {
						EnemyAi.lockedB = false;
						hp = maxHp >> 1;
						reviveTicks = 0;
					}
					break;
				// Sets EnemyAi.spawnLock and makes the role unhittable, hidden from the last frame
				// on. State 49 reverses this and re-enables hits at its own last frame.
				case 48:
					selectAnim(stanceIdx + 32);
					EnemyAi.spawnLock = true;
					hittable = false;
					if (frame == currentAnim.frameTotal - 1) {
						invisible = true;
					}
					break;
				case 49:
					selectAnim(stanceIdx + 34);
					EnemyAi.spawnLock = false;
					invisible = false;
					if (frame == currentAnim.frameTotal - 1) {
						hittable = true;
						summonTicks = 0;
					}
					break;
				// The role is visible only on the inner frames, hidden on the first and last.
				case 50:
					setTickPerFrame(2);
					selectAnim(stanceIdx + 42);
					if (frame >= 1 && frame <= currentAnim.frameTotal - 2) {
						invisible = false;
					} else {
						invisible = true;
					}
					if (currentFrame != null && currentFrame.attacking && roleId != 0 && controlMode == 0
							&& !AppConfig.heroes[0].isAirborne()) {
						tryEvade();
					}
					break;
				// Unhittable rise of 5 pixels per tick to -60, after which the shared EnemyAi
				// counters switch phases. In phaseB, after 30 ticks the role drops 30 pixels per
				// tick; on reaching the ground it becomes hittable and idle with nextAction 2.
				case 52:
					selectAnim(stanceIdx + 20);
					hittable = false;
					if (offsetY > -60 && !EnemyAi.phaseA) {
						offsetY -= 5;
					} else if (!EnemyAi.phaseB) {
						if (EnemyAi.phaseCount <= 0) {
							EnemyAi.phaseA = true;
							EnemyAi.phaseB = false;
						}
						if (EnemyAi.phaseCount >= 3) {
							EnemyAi.phaseA = false;
							EnemyAi.phaseB = true;
							EnemyAi.phaseTicks = 0;
							EnemyAi.phaseCount = 0;
						}
					}
					if (EnemyAi.phaseB) {
						if (EnemyAi.phaseTicks > 30) {
							offsetY += 30;
							if (offsetY >= 0) {
								AppConfig.heroShake = false;
								EnemyAi.phaseB = false;
								offsetY = 0;
								state = 0;
								nextAction = 2;
								hittable = true;
							}
						}
						EnemyAi.phaseTicks++;
					}
					break;
				// setTimer reschedules timer slot 3 on every tick in this state, so the slot stays
				// disabled until delays[3] after the state is left, and armorTicks stays at 10.
				case 53:
					selectAnim(stanceIdx + 38);
					if (frame == currentAnim.frameTotal - 1) {
						EnemyAi.spawnSafe = true;
					}
					setTimer(3, delays[3]);
					break;
				default:
					break;
				}
				break;
			// roleId 124 of roleType 14 calls hitRole on every tick while the hero is neither
			// captured nor stunned. Dead roles of these types at ground level also call hitRole,
			// and roleId 116 then spawns a random summon as well.
			case 6:
			case 14:
				switch (state) {
				case 0:
					selectAnim(0);
					draining = false;
					if (roleId == 124 && roleType == 14) {
						if (!AppConfig.heroes[0].captured) {
							if (AppConfig.heroes[0].stunTimer <= 0) {
								MainMIDlet.app.hitRole(this, team);
							}
						}
					}
					if (hp <= 0 && offsetY == 0 && roleType == 14) {
						MainMIDlet.app.hitRole(this, team);
						if (roleId == 116) {
							summonRandom();
						}
					}
					if (hp <= 0 && offsetY == 0 && roleType == 6) {
						MainMIDlet.app.hitRole(this, team);
					}
					break;
				case 30:
					setTickPerFrame(1);
					selectAnim(1);
					break;
				default:
					break;
				}
				break;
			// A role using "/door.crd" shows animation 1 while AppConfig.doorOpen is false.
			case 9:
				selectAnim(idleAnim);
				if (crdPath.equals("/door.crd") && !AppConfig.doorOpen) {
					selectAnim(1);
				}
				break;
			// Idle until the hero comes within sightRange * 24 on the longer axis. The role then
			// rises 10 and moves x by 5 each tick until x passes abs(cameraX) + screenWidth, which
			// calls changeLevel.
			case 13:
				switch (state) {
				case 0: {
					selectAnim(idleAnim + 1);
					int ownX = this.x;
					int ownY = this.y;
					int heroX = AppConfig.heroes[0].x;
					int heroY = AppConfig.heroes[0].y;
					int dx = Math.abs(ownX - heroX);
					int dy = Math.abs(ownY - heroY);
					int range = sightRange * 24;
					int dist;
					if (dx > dy) {
						dist = dx;
					} else {
						dist = dy;
					}
					if (dist < range) {
						state = 1;
					}
					break;
				}
				case 1:
					selectAnim(2);
					offsetY -= 10;
					this.x += 5;
					if (this.x > Math.abs(AppConfig.cameraX) + AppConfig.screenWidth) {
						MainMIDlet.app.changeLevel(team, 0, 0);
					}
					break;
				default:
					break;
				}
				break;
			// roleIds 102 and 125 drop 20 pixels per tick until they reach groundY, then call
			// hitRole; tryEvade only lets them hit near groundY.
			case 15:
				switch (state) {
				case 0:
					switch (roleId) {
					case 102:
					case 125:
						selectAnim(idleAnim);
						this.y += 20;
						if (this.y >= groundY) {
							selectAnim(1);
							MainMIDlet.app.hitRole(this, team);
						}
						if (currentFrame != null && currentFrame.attacking && roleId != 0 && controlMode == 0
								&& !AppConfig.heroes[0].isAirborne()) {
							tryEvade();
						}
						break;
					case 108:
					case 122:
						selectAnim(idleAnim);
						if (currentFrame != null && currentFrame.attacking && roleId != 0
								&& !AppConfig.heroes[0].isAirborne()) {
							tryEvade();
						}
						break;
					default:
						break;
					}
					break;
				case 30:
					switch (roleId) {
					case 102:
					case 125:
						setTickPerFrame(1);
						selectAnim(1);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			case 16:
				selectAnim(idleAnim);
				if (currentFrame != null && currentFrame.attacking && roleId != 0
						&& !AppConfig.heroes[0].isAirborne()) {
					tryEvade();
				}
				break;
			default:
				break;
			}
		}

		// Frame advance. pausedForEffect stops counting for pauseLength ticks; otherwise frame
		// grows once per tickPerFrame ticks, for example every second tick at 2.
		if (currentAnim != null) {
			if (pausedForEffect) {
				pauseCounter++;
				if (pauseCounter >= pauseLength) {
					pausedForEffect = false;
					pauseCounter = 0;
					pauseLength = 0;
				}
			}
			if (!pausedForEffect) {
				tickCounter++;
				if (tickCounter % tickPerFrame == 0) {
					frame++;
					tickCounter = 0;
				}
			}
			// End-of-animation rules, tested in order. The first that applies returns, replacing
			// the default loop or repeat handling at the bottom.
			if (frame >= currentAnim.frameTotal) {
				if (pendingAnim != -1) {
					pendingAnim = -1;
				}
				// roleId 92 loops its walk without resetFrame, so its state stays 1.
				if (roleId == 92 && state == 1) {
					frame = 0;
					return;
				}
				if (state == 45 && roleId == 30 && !EnemyAi.lockedB) {
					reviveTicks++;
					if (reviveTicks < 100) {
						frame = (byte) (currentAnim.frameTotal - 1);
						return;
					}
					if (reviveTicks >= 100) {
						state = 47;
						frame = 0;
						return;
					}
				}
				if (state == 45 && roleId == 31 && !EnemyAi.lockedA) {
					reviveTicks++;
					if (reviveTicks < 100) {
						frame = (byte) (currentAnim.frameTotal - 1);
						return;
					}
					if (reviveTicks >= 100) {
						state = 47;
						frame = 0;
						return;
					}
				}
				// Death. The frame is pinned past the end, and after 11 ticks the role waits while
				// the death music still plays with sound on. It then removes non-player roles
				// through changeLevel, and loads "/A0_0.s" when flag "s" equals 2 and the app is
				// not paused.
				if (state == 30) {
					frame = (byte) currentAnim.frameTotal;
					if (deathTicks > 10) {
						if (MainMIDlet.app.currentMusic.indexOf("/die") >= 0 && !AppConfig.musicFinished
								&& AppConfig.soundFlags[0] != 0) {
							return;
						}
						deathTicks = 0;
						if (team != 0) {
							MainMIDlet.app.changeLevel(team, 0, 0);
						}
						if (!MainMIDlet.app.isPaused() && AppConfig.getFlag("s") == 2) {
							MainMIDlet.app.loadScene("/A0_0.s");
						}
					} else {
						deathTicks++;
					}
					return;
				}
				// The player's basic attack lingers on its end for up to attackHoldFrames ticks,
				// unless mounted or in combo stage 2.
				if (team == 0 && state == 2 && comboStage != 2) {
					holdTicks++;
					if (holdTicks <= AppConfig.attackHoldFrames && !mounted) {
						frame = (byte) currentAnim.frameTotal;
						return;
					}
				}
				if ((state == 20 || state == 21) && hurtDuration >= currentAnim.frameTotal) {
					frame = (byte) (currentAnim.frameTotal - 1);
					return;
				}
				if (stunTimer > 0) {
					return;
				}
				if (state == 52) {
					frame = 0;
					return;
				}
				// End of a grab (state 35) with hits still pending. The role shakes through
				// AppConfig.stopCounter, or replays the second-to-last frame chainCount more
				// times. stopFlag throws it into a launch; otherwise the animation resumes after
				// the pause frame dataTable[6][1].
				if (state == 35 && pendingHits > 0) {
					if (AppConfig.stopCounter != 0) {
						if (AppConfig.stopCounter % 2 == 0) {
							offsetX -= 5;
						} else {
							offsetX += 5;
						}
						AppConfig.stopCounter--;
					} else if (chainCount != 0) {
						frame = (byte) (currentAnim.frameTotal - 2);
						if (chainCount % 2 == 0) {
							offsetX -= 2;
						} else {
							offsetX += 2;
						}
						chainCount--;
					}
					if (AppConfig.stopFlag) {
						pushDir = (byte) mirrorDirection(moveDir);
						flyTicks = 0;
						flyLimit = 4;
						flySpeedY = 10;
						flySpeedX = 10;
						state = 22;
						return;
					}
					if (dataTable != null && dataTable.length > 6) {
						frame = (byte) (dataTable[6][1] + 1);
						return;
					}
					new NullPointerException("没有设置停顿帧");
				}
				if (state == 38) {
					frame = 4;
					return;
				}
				if (state == 41) {
					frame = 0;
					return;
				}
				// Default handling: with repeatCount -1 the animation loops via resetFrame.
				// Otherwise each end uses one repeat and moves through animQueue when one is set;
				// once the count is spent, the animation holds on its end frame.
				if (repeatCount == -1) {
					resetFrame();
					switch (roleType) {
					case 5:
						setPending(-1, 0);
						break;
					default:
						break;
					}
				} else {
					repeatCount--;
					if (repeatCount < 0) {
						repeatCount = 0;
						frame = (byte) currentAnim.frameTotal;
					} else if (!nextStep()) {
						resetFrame();
					}
				}
			}
		}
		// A new run of the animation clears frameHit, and any attacking frame sets it again.
		if (frame == 0) {
			frameHit = false;
		}
		if (currentFrame != null && currentFrame.attacking) {
			frameHit = true;
		}
	}

	/**
	 * State 7 moves for specific roleIds. roleId 91 sets EnemyAi.spawnDelay to 3000, which every
	 * role's decrementTimers counts down while keeping the hero in superArmor.
	 */
	private void setAction(byte stanceIdx) {
		switch (roleId) {
		case 20:
		case 48:
		case 78:
			setTickPerFrame(1);
			selectAnim(stanceIdx + 20);
			if (currentFrame != null && currentFrame.attacking && roleId != 0) {
				addEffect((byte) 8, (byte) 1, this, 0, faceDir);
			}
			break;
		case 91:
			setTickPerFrame(2);
			selectAnim(stanceIdx + 44);
			if (currentFrame != null && currentFrame.attacking && roleId != 0 && controlMode == 0) {
				EnemyAi.spawnDelay = 3000;
				AppConfig.heroes[0].addEffect((byte) 10, (byte) 0, AppConfig.heroes[0], 0, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called on each attacking tick of state 42. roleId 20 spawns effect 6 one tile below its x
	 * tile when facing 3, or two tiles above when facing 4, and starts timer slot 1. roleId 59
	 * spends item 60 to spawn 123 and sets EnemyAi.petSummoned.
	 */
	public void summon(int summonerId) {
		switch (summonerId) {
		case 20: {
			int effectId = 6;
			int tileX = x / AppConfig.tileWidth;
			if (faceDir == 3) {
				tileX--;
			}
			if (faceDir == 4) {
				tileX += 2;
			}
			int tileY = y / AppConfig.tileHeight;
			MainMIDlet.app.spawnEffect(effectId, 3, tileX, tileY, 1, 0, 0);
			setTimer(1, delays[1]);
			break;
		}
		case 59: {
			int itemId = 60;
			int spawnId = 123;
			if (MainMIDlet.app.hasItem(itemId)) {
				MainMIDlet.app.useItem(spawnId, 1, itemId);
				EnemyAi.petSummoned = true;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Picks an entry of AppConfig.summonList with randomInt(0, size) and spawns an effect with
	 * that role's roleId at this role's tile.
	 */
	private void summonRandom() {
		if (AppConfig.summonList != null) {
			int idx = AppConfig.randomInt(0, AppConfig.summonList.size());
			MainMIDlet.app.spawnEffect(((Role) AppConfig.summonList.elementAt(idx)).roleId, 3, x / AppConfig.tileWidth,
					y / AppConfig.tileHeight, 1, 0, 0);
		}
	}

	/**
	 * Takes count steps along the direction code opposite the stance side: side 0 uses 4 and side
	 * 1 uses 3.
	 */
	private void stepAway(byte side, int count) {
		if (side == 0) {
			moveSteps(count, 4);
		} else {
			moveSteps(count, 3);
		}
	}

	/**
	 * Maps a reaction state to its animation. For states 22 to 24 the player's animations sit 2
	 * above the enemy's, and the player's state 20 shows the stance animation itself.
	 */
	public void selectHurtAnim(int hurtState, int stanceIdx) {
		switch (hurtState) {
		case 20:
			if (team == 0) {
				selectAnim(stanceIdx);
				break;
			}
			selectAnim(stanceIdx + 10);
			break;
		case 21:
			if (team == 0) {
				selectAnim(stanceIdx + 12);
				break;
			}
			selectAnim(stanceIdx + 10);
			break;
		case 22:
			if (team == 0) {
				selectAnim(stanceIdx + 4 + 2);
				break;
			}
			selectAnim(stanceIdx + 4);
			break;
		case 23:
			if (team == 0) {
				selectAnim(stanceIdx + 8 + 2);
				break;
			}
			selectAnim(stanceIdx + 8);
			break;
		case 24:
			if (team == 0) {
				selectAnim(stanceIdx + 4 + 2);
				break;
			}
			selectAnim(stanceIdx + 4);
			break;
		default:
			break;
		}
	}

	/**
	 * Chooses the state that follows hurt state 20 from what hit this role (hitByState) and from
	 * its hitLevel.
	 */
	public int chooseAttackState() {
		int nextState;
		// Player branch: an attack from state 7 freezes (43), and attacks from states 37 and 50
		// launch, lifting a grounded player to -15. Any other hit launches when hitLevel is 2 or
		// more, hp is gone, or the attacker was in state 13, and causes recoil otherwise.
		if (team == 0) {
			switch (hitByState) {
			case 7:
				nextState = 43; // 冰冻状态
				break;
			case 37:
				if (offsetY == 0) {
					offsetY = -15;
				}
				nextState = 22; // 浮空
				break;
			case 50:
				if (offsetY == 0) {
					offsetY = -15;
				}
				nextState = 22; // 浮空
				break;
			default:
				if (hitLevel >= 2) {
					nextState = 22; // 浮空
				} else {
					nextState = 21; // 后力
					if (hp <= 0) {
						nextState = 22; // 浮空
					}
				}
				if (hitByState == 13) {
					nextState = 22; // 浮空
				}
				break;
			}
		} else if (hitByState == 3 && !shieldUp || shieldUp && shieldArmed) {
			// Enemy branch, reached when the player hits from state 3 with no shield up, or with
			// an armed shield; the && binds tighter than the ||. An armed shield also sets a short
			// launch and clears the shared shield and doubleDamage flags.
			nextState = 22; // 浮空
			if (shieldUp && shieldArmed) {
				flyLimit = 4;
				flySpeedX = 8;
				flySpeedY = 4;
				offsetY = -20;
				shieldUp = false;
				shieldArmed = false;
				doubleDamage = false;
			}
		} else {
			nextState = 21; // 后力
		}
		return nextState;
	}

	/**
	 * Out-of-range indexes fall back to animation 0.
	 */
	public Animation getAnim(int animIndex) {
		if (animIndex < 0 || animIndex >= anims.length) {
			animIndex = 0;
		}
		return anims[animIndex];
	}

	/**
	 * flag is unused. Makes update() skip updateState until shakeTicks exceeds shakeDuration (2
	 * ticks for a duration of 1) and sets a recoil limit of 3.
	 */
	public void startShake(boolean flag, int duration) {
		shaking = true;
		recoilTicks = 0;
		recoilLimit = 3;
		shakeDuration = (byte) duration;
	}

	/**
	 * Reports whether any attacking frame of one of this role's animations overlaps target's body
	 * box. The animation is offset plus stance, plus 2 for team 0, and the rows must be within 4
	 * pixels on y. With dir 0 or less both stances 3 and 4 are tried; a positive dir tests only
	 * that facing. Team 0 uses its screen coordinates for its own boxes and world plus camera for
	 * the target; other teams do the reverse.
	 */
	public boolean checkHitGroup(Role attacker, Role target, int dir, byte offset) {
		if (target != null && target.currentFrame != null) {
			if (Math.abs(attacker.y - target.y) > 4) {
				return false;
			}
			for (int i = 3; i < 5; i++) {
				if (dir > 0) {
					i = dir;
				}
				byte stanceIdx = mapStance(i);
				int animIdx;
				if (team == 0) {
					animIdx = stanceIdx + offset + 2;
				} else {
					animIdx = stanceIdx + offset;
				}
				if (anims == null) {
					return false;
				}
				Animation anim = getAnim(animIdx);
				if (anim != null) {
					int hx;
					int hy;
					short hw;
					short hh;
					if (team == 0) {
						hx = target.x + AppConfig.cameraX + target.currentFrame.bodyBox.x + target.offsetX;
						hy = target.y + AppConfig.cameraY + target.currentFrame.bodyBox.y + target.offsetY;
						hw = target.currentFrame.bodyBox.width;
						hh = target.currentFrame.bodyBox.height;
					} else {
						hx = target.currentFrame.bodyBox.x + target.screenX - target.offsetX;
						hy = target.currentFrame.bodyBox.y + target.screenY - target.offsetY;
						hw = target.currentFrame.bodyBox.width;
						hh = target.currentFrame.bodyBox.height;
					}
					for (int j = 0; j < anim.frameIds.length; j++) {
						short frameIdx = anim.frameIds[j];
						UnitData attackFrame = frames[frameIdx];
						if (attackFrame != null && attackFrame.attacking) {
							int ax;
							int ay;
							short aw;
							short ah;
							if (team == 0) {
								ax = attackFrame.attackBox.x + screenX;
								ay = attackFrame.attackBox.y + screenY;
								aw = attackFrame.attackBox.width;
								ah = attackFrame.attackBox.height;
							} else {
								ax = x + AppConfig.cameraX + attackFrame.attackBox.x + offsetX;
								ay = y + AppConfig.cameraY + attackFrame.attackBox.y + offsetY;
								aw = attackFrame.attackBox.width;
								ah = attackFrame.attackBox.height;
							}
							if (AppConfig.collides(ax, ay, aw, ah, hx, hy, hw, hh)) {
								return true;
							}
						}
					}
				}
				// a fixed direction is checked only once
				if (dir > 0) {
					break;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Tests animations 14 and 15 of this role against attacker's body box and leaves the last
	 * compared boxes in the AppConfig collide and target fields. A positive offset tests the
	 * attack box shifted by offset in each of four directions. On an exact hit a non-team-0 role
	 * returns true at once. A team-0 role only records hitSlot, finishes the scan and returns
	 * false with lastHitSlot reset to -1.
	 */
	public boolean checkHitOne(Role attacker, int offset) {
		if (attacker != null && attacker.currentFrame != null) {
			hitSlot = 0;
			for (int idx = 0; idx < 2; idx++) {
				int animIdx = idx + 14;
				if (anims == null) {
					return false;
				}
				Animation anim = getAnim(animIdx);
				if (anim != null) {
					int hx;
					int hy;
					short hw;
					short hh;
					if (team == 0) {
						hx = attacker.x + AppConfig.cameraX + attacker.currentFrame.bodyBox.x + attacker.offsetX;
						hy = attacker.y + AppConfig.cameraY + attacker.currentFrame.bodyBox.y + attacker.offsetY;
						hw = attacker.currentFrame.bodyBox.width;
						hh = attacker.currentFrame.bodyBox.height;
					} else {
						hx = attacker.currentFrame.bodyBox.x + attacker.screenX - attacker.offsetX;
						hy = attacker.currentFrame.bodyBox.y + attacker.screenY - attacker.offsetY;
						hw = attacker.currentFrame.bodyBox.width;
						hh = attacker.currentFrame.bodyBox.height;
					}
					for (int j = 0; j < anim.frameIds.length; j++) {
						short frameIdx = anim.frameIds[j];
						UnitData attackFrame = frames[frameIdx];
						if (attackFrame != null && attackFrame.attacking) {
							int ax;
							int ay;
							short aw;
							short ah;
							if (team == 0) {
								ax = attackFrame.attackBox.x + screenX;
								ay = attackFrame.attackBox.y + screenY;
								aw = attackFrame.attackBox.width;
								ah = attackFrame.attackBox.height;
							} else {
								ax = x + AppConfig.cameraX + attackFrame.attackBox.x + offsetX;
								ay = y + AppConfig.cameraY + attackFrame.attackBox.y + offsetY;
								aw = attackFrame.attackBox.width;
								ah = attackFrame.attackBox.height;
							}
							AppConfig.collideX = hx;
							AppConfig.collideY = hy;
							AppConfig.collideW = hw;
							AppConfig.collideH = hh;
							AppConfig.targetX = ax;
							AppConfig.targetY = ay;
							AppConfig.targetW = aw;
							AppConfig.targetH = ah;
							if (offset > 0) {
								if (AppConfig.collides(ax + offset, ay, aw, ah, hx, hy, hw, hh)) {
									return true;
								}
								if (AppConfig.collides(ax - offset, ay, aw, ah, hx, hy, hw, hh)) {
									return true;
								}
								if (AppConfig.collides(ax, ay + offset, aw, ah, hx, hy, hw, hh)) {
									return true;
								}
								if (AppConfig.collides(ax, ay - offset, aw, ah, hx, hy, hw, hh)) {
									return true;
								}
							} else if (AppConfig.collides(ax, ay, aw, ah, hx, hy, hw, hh)) {
								lastHitSlot = (byte) idx;
								if (team != 0) {
									return true;
								}
								hitSlot = (byte) idx;
							}
						}
					}
				}
			}
			lastHitSlot = -1;
			return false;
		}
		return false;
	}

	/**
	 * Arcs the role toward anchorPoint during state 6. On frames 7 to 9, each tick adds a third of
	 * the x gap to offsetX and lifts by a third of the height gap; frames 10 and 11 come back by
	 * halves. With y 100 and anchor y 70 the lift is 10 per tick and the drop 15.
	 */
	private void adjustPosition() {
		int firstFrame = 7;
		int lastRiseFrame = 9;
		int riseStep = (y - anchorPoint.getY()) / (lastRiseFrame - firstFrame + 1);
		if (frame >= firstFrame && frame <= lastRiseFrame) {
			int dx = anchorPoint.getX() - x;
			offsetX += dx / (lastRiseFrame - firstFrame + 1);
			offsetY -= riseStep;
		}
		int fallStart = 10;
		int fallEnd = 11;
		int fallStep = (y - anchorPoint.getY()) / (fallEnd - fallStart + 1);
		if (frame >= fallStart && frame <= fallEnd) {
			int dx = anchorPoint.getX() + offsetX - x;
			offsetX -= dx / (fallEnd - fallStart + 1);
			offsetY += fallStep;
		}
	}

	/**
	 * Types 1 and 2 give randomInt(3, 5), types 3 and 4 randomInt(1, 3), and anything else 0.
	 */
	public int randomDelay(int type) {
		int result = 0;
		switch (type) {
		case 1:
		case 2:
			result = AppConfig.randomInt(3, 5);
			break;
		case 3:
		case 4:
			result = AppConfig.randomInt(1, 3);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * The direction code opposite moveDir.
	 */
	public int getDirectionCode() {
		return mirrorDirection(moveDir);
	}

	/**
	 * Swaps 1 with 2 and 3 with 4; any other code becomes 0.
	 */
	public int mirrorDirection(int dir) {
		int result = 0;
		switch (dir) {
		case 1:
			result = 2;
			break;
		case 2:
			result = 1;
			break;
		case 3:
			result = 4;
			break;
		case 4:
			result = 3;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Seeds the motion values of a reaction state before its first tick, and leaves dead
	 * non-player roles alone. The three assignments after the switch apply to every state.
	 */
	private void resetAfterHit(int newState) {
		if (hp <= 0 && team != 0) {
			return;
		}
		switch (newState) {
		case 20: // 受击
			hurtTicks = 0;
			break;
		case 21: // 后力
			if (roleId == 0) {
				recoilSpeed = 6;
				recoilLimit = 4;
			}
			break;
		// The launch values traced in updateState's state 22 come from here.
		case 22: // 浮空
			offsetY = -20;
			flyStage = 0;
			flyTicks = 0;
			flySpeedY = 20;
			flySpeedX = 8;
			flyLimit = 4;
			break;
		case 23: // 倒地
			downTicks = 0;
			break;
		case 24: // 高浮空
			riseSpeed = 30;
			riseTicks = 0;
			bounceSpeed = 5;
			offsetY = 10;
			break;
		case 25: // 弹力
			bounceTicks = 0;
			break;
		case 27: // 吸血
			flyStage = 0;
			flyTicks = 0;
			flySpeedY = 0;
			flySpeedX = 0;
			flyLimit = 0;
			break;
		default:
			break;
		}
		recoilSpeed = 10;
		recoilLimit = 2;
		offsetX = 0;
	}

	/**
	 * Called when a looping animation ends. It ends the special, clears attack and combo data, and
	 * turns the end of the player's state 43 into a hurt reaction. It then rewinds to startFrame
	 * and returns the role to idle unless it is airborne, knocked, running (99) or roleId 91.
	 */
	public void resetFrame() {
		// Clearing the hero's specialReady also releases any enemy orbiting in state 41, which
		// checks that flag.
		if (specialReady) {
			specialReady = false;
		}
		if (state == 2) {
			attackPhase = 0;
			hitPhase = 0;
			attackType = defaultAttack;
			comboSlot = -1;
		}
		if (controlMode != 1) {
			if (state >= 2 && state <= 13 || state == 35) {
				comboStep = 0;
				comboIndex = 0;
				comboTimer = 1000;
				comboCount = 0;
				nextAction = 0;
			}
			MainMIDlet.app.lockScroll = false;
		}
		if (state == 7 && comboSlot != -1) {
			attackType = defaultAttack;
			comboSlot = -1;
		}
		offsetX = 0;
		if (roleId == 0 && state == 43) {
			pushDir = (byte) mirrorDirection(faceDir);
			hitByState = 13;
			state = 20;
			lastHitFrame = -1;
			captured = false;
			invisible = false;
		}
		frame = startFrame;
		lastFrame = startFrame;
		if (!isAirborne() && !isKnockedState() && state != 99 && roleId != 91) {
			state = 0;
			lastHitFrame = -1;
		}
		tickPerFrame = baseTickPerFrame;
		frameHit = false;
	}

	/**
	 * Pushes the role amount pixels along pushDir. canMove is asked with moveDir and speed
	 * temporarily swapped in, then both are restored. A blocked push moves nothing this tick and
	 * reverses pushDir, so later pushes go the other way. Codes 1 and 3 subtract from y and x; 2
	 * and 4 add.
	 */
	public void pushBack(int amount) {
		byte savedMoveDir = moveDir;
		moveDir = pushDir;
		speed = (byte) amount;
		int canMoveFlag = 0;
		if (MainMIDlet.app.canMove(this)) {
			canMoveFlag = 1;
		}
		speed = baseSpeed;
		moveDir = savedMoveDir;
		if (canMoveFlag == 0) {
			pushDir = (byte) mirrorDirection(pushDir);
		}
		if (team == 0 && canMoveFlag != 0) {
			switch (pushDir) {
			case 1:
				y -= amount;
				break;
			case 2:
				y += amount;
				break;
			case 3:
				x -= amount;
				break;
			case 4:
				x += amount;
				break;
			default:
				break;
			}
			// scroll the camera while the map edge allows it, otherwise move on screen
			switch (pushDir) {
			case 1:
				if (AppConfig.cameraY + amount < 0 && !MainMIDlet.app.isBlocked(1)) {
					AppConfig.cameraY += amount;
					break;
				}
				screenY -= amount;
				break;
			case 2:
				if (AppConfig.cameraY - amount > AppConfig.screenHeight - AppConfig.mapRows * AppConfig.tileHeight
						&& !MainMIDlet.app.isBlocked(2)) {
					AppConfig.cameraY -= amount;
					break;
				}
				screenY += amount;
				break;
			case 3:
				if (AppConfig.cameraX + amount < 0 && !MainMIDlet.app.isBlocked(3)) {
					AppConfig.cameraX += amount;
					MainMIDlet.app.cameraOffset++;
					break;
				}
				screenX -= amount;
				break;
			case 4:
				if (AppConfig.cameraX - amount > AppConfig.screenWidth - AppConfig.mapCols * AppConfig.tileWidth
						&& !MainMIDlet.app.isBlocked(4)) {
					AppConfig.cameraX -= amount;
					MainMIDlet.app.cameraOffset--;
					break;
				}
				screenX += amount;
				break;
			default:
				break;
			}
		} else if (canMoveFlag != 0) {
			switch (pushDir) {
			case 1:
				y -= amount;
				break;
			case 2:
				y += amount;
				break;
			case 3:
				x -= amount;
				break;
			case 4:
				x += amount;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The player's hit pass. It tests the current attacking frame, in screen coordinates, against
	 * every role after index 0 of AppConfig.roleList that is hittable, targetable, of roleType 1,
	 * 10, 11 or 14, not busy, not in states 4, 22 or 45, and with offsetY above -50. Damage is
	 * applyHit's result, cut to 80% under shieldUp and doubled once by doubleDamage.
	 */
	public void attackEnemies() {
		if (sinceHit > 20000) {
			sinceHit = 100;
		}
		int hitX = currentFrame.attackBox.x + screenX;
		int hitY = currentFrame.attackBox.y + screenY;
		short hitW = currentFrame.attackBox.width;
		short hitH = currentFrame.attackBox.height;
		int myY = this.y;
		for (int idx = 1; idx < AppConfig.roleList.size(); idx++) {
			Role enemy = (Role) AppConfig.roleList.elementAt(idx);
			if (enemy.hittable && enemy.state != 22 && enemy.state != 45 && enemy.state != 4 && enemy.roleId != 0
					&& (enemy.roleType == 1 || enemy.roleType == 10 || enemy.roleType == 11 || enemy.roleType == 14)
					&& enemy.currentFrame != null && AppConfig.isTargetable(enemy)) {
				int tx = enemy.x + AppConfig.cameraX + enemy.currentFrame.bodyBox.x + enemy.offsetX;
				int ty = enemy.y + AppConfig.cameraY + enemy.currentFrame.bodyBox.y + enemy.offsetY;
				short tw = enemy.currentFrame.bodyBox.width;
				short th = enemy.currentFrame.bodyBox.height;
				int targetY = enemy.y;
				int rangeY = 20;
				if ((myY > targetY - rangeY && myY < targetY + rangeY || myY != 0) && enemy.offsetY > -50 && !enemy.isBusy()
						&& AppConfig.collides(hitX, hitY, hitW, hitH, tx, ty, tw, th)) {
					enemy.lastHitFrame = frame;
					int dmg = AppConfig.applyHit(this, enemy, attackType);
					if (shieldUp) {
						dmg = dmg * 80 / 100;
					}
					if (doubleDamage) {
						dmg *= 2;
						doubleDamage = false;
					}
					enemy.recentlyHit = true;
					// With the special ready, roleType 1 and 11 enemies are captured into the
					// orbit state 41 around the hero, and the capturing hit takes no hp. An enemy
					// already captured while the special holds fails the else condition and is
					// skipped.
					if (!enemy.captured && specialReady) {
						if (enemy.roleType == 1 || enemy.roleType == 11) {
							enemy.captured = true;
							enemy.state = 41;
							enemy.startX = enemy.x;
							enemy.startY = enemy.y;
							enemy.counter = Math.abs(enemy.x - x);
							enemy.distY = Math.abs(enemy.y - this.y);
							enemy.screenX = enemy.counter * Effect.offsetsA[enemy.orbitAngle % Effect.offsetsA.length];
							enemy.screenY = enemy.distY * Effect.offsetsB[enemy.orbitAngle % Effect.offsetsB.length];
							enemy.x = AppConfig.heroes[0].x + enemy.screenX / 1000;
							enemy.y = AppConfig.heroes[0].y + enemy.screenY / 1000;
							enemy.dashSpeed = 10;
						}
					} else if (!enemy.captured || !specialReady || enemy.roleType != 1 && enemy.roleType != 11) {
						// roleType 11 roles may switch into the guard state 40 through
						// applyEffectTo. A guarding role then loses only 20% of the scaled damage
						// (20 of 100) and is not interrupted.
						if (enemy.roleType == 11) {
							enemy.pushDir = faceDir;
							enemy.faceDir = (byte) mirrorDirection(enemy.pushDir);
							applyEffectTo(enemy);
						}
						startShake(true, 1);
						enemy.startShake(true, 1);
						enemy.frame = 0;
						enemy.pushDir = faceDir;
						enemy.faceDir = (byte) mirrorDirection(enemy.pushDir);
						enemy.hitFlag = 0;
						enemy.wasHit = true;
						if (enemy.roleType != 14) {
							enemy.showHealthBar(AppConfig.scaleDamage(dmg));
						}
						enemy.prevHitState = enemy.state;
						enemy.hitByState = state;
						enemy.hurtTicks = 0;
						enemy.hitPhase = attackPhase;
						if (enemy.roleType == 11 && enemy.state == 40) {
							enemy.hp -= AppConfig.scaleDamage(dmg) * 20 / 100;
							enemy.offsetY = 0;
							if (enemy.roleType != 14) {
								AppConfig.applyDamage(enemy, AppConfig.scaleDamage(dmg) * 20 / 100);
							}
						} else {
							enemy.hp -= AppConfig.scaleDamage(dmg);
							enemy.offsetY = 0;
							if (enemy.roleType != 14) {
								AppConfig.applyDamage(enemy, dmg);
							}
							applyDamage(enemy, this, dmg);
							// The victim is interrupted only when armorTicks is 0, it is not in
							// state 42, 48 or 49, and it is not roleId 91. Combo stage 2 launches
							// it; otherwise it enters hurt state 20. A hit that does not interrupt
							// resets sinceHit.
							if (enemy.armorTicks <= 0 && enemy.canInterrupt() && enemy.canBeHit()) {
								if (enemy.roleType == 14) {
									enemy.frame = 0;
								} else {
									if (comboStage == 2) {
										enemy.state = 22; // 浮空
										enemy.flyLimit = 4;
										enemy.flySpeedX = 8;
										enemy.flySpeedY = 4;
										enemy.offsetY = -20;
									} else {
										enemy.state = 20; // 受击
										enemy.recoilSpeed = 6;
										enemy.flySpeedX = 6;
									}
									enemy.frame = 0;
								}
							} else {
								sinceHit = 0;
							}
							// Roles of roleType 14 are not removed here; their own state 0
							// handling calls hitRole once hp is gone.
							if (enemy.hp <= 0 && enemy.offsetY == 0 && enemy.team != 0 && enemy.roleType != 14) {
								MainMIDlet.app.killRole(enemy, enemy.team);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Chance for the target to start guarding (state 40), based on its hp percentage; target.maxHp
	 * must not be 0. For roleId 20 at 50% hp, guarding starts when randomInt(1, 11) gives 3 or
	 * less.
	 */
	public void applyEffectTo(Role target) {
		int hpPct = target.hp * 100 / target.maxHp;
		switch (target.roleId) {
		case 13:
			if (hpPct > 0 && hpPct <= 50 && AppConfig.randomInt(1, 11) <= 5) {
				target.state = 40;
			}
			break;
		case 20:
			if (hpPct > 25 && hpPct <= 75 && AppConfig.randomInt(1, 11) <= 3) {
				target.state = 40;
			}
			if (hpPct > 0 && hpPct <= 25 && AppConfig.randomInt(1, 11) <= 6) {
				target.state = 40;
			}
			break;
		case 59:
			if (hpPct > 80 && hpPct <= 100 && AppConfig.randomInt(1, 11) <= 2) {
				target.state = 40;
			}
			if (hpPct > 0 && hpPct <= 40 && AppConfig.randomInt(1, 11) <= 6) {
				target.state = 40;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * For hits by roleId 0, negative dmg sets target.healed and shows text. Such a hit also queues
	 * effect 3 on the target, bumps the hit streak counters, and places three hit sparks at fixed
	 * coordinates, the facing-4 set offset by 10 minus half the screen width. Other attackers
	 * queue effect 4.
	 */
	public void applyDamage(Role target, Role source, int dmg) {
		if (roleId == 0) {
			if (dmg < 0) {
				target.healed = 1;
				AppConfig.showText(2, 3);
			} else {
				target.healed = 0;
			}
		}
		if (roleId == 0) {
			target.addEffect((byte) 3, (byte) 0, target, 0, 0);
			summoned = true;
			hitStreak++;
			hitDelay = 32;
			hitStep = 4;
			hitOffset = -2;
			if (faceDir == 3) {
				AppConfig.hitSparkX1 = 132;
				AppConfig.hitSparkY1 = 89;
				AppConfig.hitSparkX2 = 171;
				AppConfig.hitSparkY2 = 79;
				AppConfig.hitSparkX3 = 154;
				AppConfig.hitSparkY3 = 85;
			} else if (faceDir == 4) {
				AppConfig.hitSparkX1 = 142 - (AppConfig.screenWidth >> 1);
				AppConfig.hitSparkY1 = 89;
				AppConfig.hitSparkX2 = 181 - (AppConfig.screenWidth >> 1);
				AppConfig.hitSparkY2 = 79;
				AppConfig.hitSparkX3 = 164 - (AppConfig.screenWidth >> 1);
				AppConfig.hitSparkY3 = 85;
			}
		} else {
			target.addEffect((byte) 4, (byte) 1, target, 0, 0);
		}
	}

	/**
	 * Queues a new Effect on AppConfig.effectList; argA and argB are cut to byte.
	 */
	public void addEffect(byte type, byte sub, Role owner, int argA, int argB) {
		Effect effect = new Effect(type, sub, owner, (byte) argA, (byte) argB);
		AppConfig.effectList.addElement(effect);
	}

	/**
	 * Hit test of this role's attacking frame against team-0 roles; it returns true only when a
	 * hit lands. A recentlyHit role usually drops the attack and goes idle. The hero's dodgeRate
	 * gives a percent chance to dodge, shown as a label.
	 */
	public boolean tryEvade() {
		if (recentlyHit && AppConfig.randomInt(1, 5) != 2) {
			state = 0;
			return false;
		}
		if (AppConfig.randomInt(0, 100) < AppConfig.heroes[0].dodgeRate) {
			AppConfig.heroes[0].setLabel("闪避", 1000);
			return false;
		}
		// A team-0 role that is unhittable, or this role being unable to attack, ends the whole
		// check with false.
		for (int idx = 0; idx < AppConfig.roleList.size(); idx++) {
			Role target = (Role) AppConfig.roleList.elementAt(idx);
			if (target.team == 0 && target.hp >= 0 && target.currentFrame != null) {
				if (!target.hittable) {
					return false;
				}
				if (!canAttack) {
					return false;
				}
				int hitX = x + AppConfig.cameraX + currentFrame.attackBox.x;
				int hitY = y + AppConfig.cameraY + currentFrame.attackBox.y;
				short hitW = currentFrame.attackBox.width;
				short hitH = currentFrame.attackBox.height;
				int tx;
				int ty;
				int tw;
				int th;
				// Two sprites test against the hero's fixed hitbox and sprite size instead of its
				// current body box.
				if (target.roleId == 0) {
					if (!crdPath.equals("/zhaoze.crd") && !crdPath.equals("/rongyan.crd")) {
						tx = target.x + AppConfig.cameraX + target.currentFrame.bodyBox.x + target.offsetX;
						ty = target.y + AppConfig.cameraY + target.currentFrame.bodyBox.y + target.offsetY;
						tw = target.currentFrame.bodyBox.width;
						th = target.currentFrame.bodyBox.height;
					} else {
						tx = target.hitboxX + target.screenX - target.offsetX;
						ty = target.hitboxY + target.screenY - target.offsetY;
						tw = target.spriteWidth;
						th = target.spriteHeight;
					}
				} else {
					tx = target.x + AppConfig.cameraX + target.currentFrame.bodyBox.x + target.offsetX;
					ty = target.y + AppConfig.cameraY + target.currentFrame.bodyBox.y + target.offsetY;
					tw = target.currentFrame.bodyBox.width;
					th = target.currentFrame.bodyBox.height;
				}
				// falling objects only hit near the ground line
				if (Math.abs(target.y - groundY) > 20 && (roleId == 102 || roleId == 125)) {
					return false;
				}
				// This sprite only toggles slowed on the target, on while overlapping and off
				// otherwise, and never counts as a hit.
				if (crdPath.equals("/zhaoze.crd")) {
					if (AppConfig.collides(hitX, hitY, hitW, hitH, tx, ty, tw, th)) {
						target.setLabel("减速", 1000);
						target.slowed = true;
						return false;
					}
					target.slowed = false;
					return false;
				}
				if (!target.isBusy() && AppConfig.collides(hitX, hitY, hitW, hitH, tx, ty, tw, th)) {
					target.hitByState = state;
					// State 13 specials by sprite. One roots the target (state 36) at attackPhase
					// 1 and pulls this role onto its row. Two others deal a third of applyHit's
					// damage as a hurt reaction while attackPhase is below 4.
					if (state == 13) {
						if (crdPath.equals("/jingling.crd")) {
							target.hitPhase = attackPhase;
							if (attackPhase == 1) {
								target.state = 36;
								y = target.y + 1;
								target.faceDir = (byte) mirrorDirection(faceDir);
								target.setLabel("定身", 1000);
								target.frame = 0;
								return false;
							}
						}
						if ((crdPath.equals("/longwang.crd") || crdPath.equals("/kasen.crd")) && attackPhase < 4) {
							int damage = Math.abs(AppConfig.applyHit(this, AppConfig.heroes[AppConfig.heroIndex], -1) / 3);
							AppConfig.applyDamage(target, damage);
							target.takeDamage(damage);
							applyDamage(target, this, -1);
							target.state = 20;
							target.hitByState = 2;
							target.pushDir = faceDir;
							target.faceDir = (byte) mirrorDirection(faceDir);
							return false;
						}
					}
					// Each overlapping tick sets a label, and every eighth game tick takes 3% of
					// maxHp (38 of 1280). A dead target is knocked into the hurt state.
					if (crdPath.equals("/rongyan.crd")) {
						target.setLabel("灼烧", 1000);
						if (AppConfig.tick % 8 == 0) {
							int burn = target.maxHp * 3 / 100;
							int abs = Math.abs(burn);
							AppConfig.applyDamage(target, burn);
							target.takeDamage(abs);
						}
						if (target.hp <= 0) {
							target.pushDir = (byte) mirrorDirection(target.faceDir);
							target.state = 20;
						}
						return false;
					}
					// Grab (state 35): this role snaps onto the target's row and beside it, 0, 6
					// or 14 pixels by weaponType. The target goes into held state 27, and one
					// pending hit is used up, or all of them on the last frame. Every
					// hitInterval-th contact drains 80% of applyHit's damage (40 of 50) and sets
					// chainCount to 2; hitInterval must not be 0.
					if (state == 35) {
						target.offsetY = 0;
						y = target.y + 1;
						int grabOffset = 0;
						switch (weaponType) {
						case 2:
							grabOffset = 6;
							break;
						case 3:
							grabOffset = 14;
							break;
						default:
							break;
						}
						if (faceDir == 4) {
							x = target.x - grabOffset;
						} else {
							x = target.x + grabOffset;
						}
						target.faceDir = (byte) mirrorDirection(faceDir);
						target.pushDir = faceDir;
						target.state = 27;
						target.fallCounter = 20;
						target.hitType = weaponType;
						pendingHits--;
						if (frame == currentAnim.frameTotal - 1) {
							pendingHits = 0;
						}
						target.pendingHits = pendingHits;
						if (target.drainCount % hitInterval == 0) {
							chainCount = 2;
							target.frame = 0;
							int damage = AppConfig.applyHit(this, AppConfig.heroes[0], -1);
							int drained = damage - damage * 20 / 100;
							target.takeDamage(drained);
							draining = true;
							target.draining = true;
							AppConfig.applyDamage(target, drained);
						}
						target.drainCount++;
					} else {
						// Ordinary hit: the target is pushed along this role's facing and takes
						// applyHit's damage. roleType 15 roles instead deal a share of maxHp, 5%,
						// 7% or 10% by sprite (64, 89 or 128 of 1280), and push opposite the
						// target's facing.
						target.lastHitFrame = frame;
						target.attackPhase = 0;
						AppConfig.hitEffectTimer = 100;
						applyDamage(target, this, -1);
						if (roleType != 15) {
							target.pushDir = faceDir;
							target.faceDir = (byte) mirrorDirection(faceDir);
							int damage = Math.abs(AppConfig.applyHit(this, AppConfig.heroes[AppConfig.heroIndex], -1));
							AppConfig.applyDamage(target, damage);
							target.takeDamage(damage);
						} else {
							target.pushDir = (byte) mirrorDirection(target.faceDir);
							int damage = target.maxHp * 5 / 100;
							if (crdPath.equals("/xq.crd")) {
								damage = target.maxHp * 7 / 100;
							}
							if (crdPath.equals("/yunshi.crd")) {
								damage = target.maxHp / 10;
							}
							int abs = Math.abs(damage);
							AppConfig.applyDamage(target, abs);
							target.takeDamage(abs);
						}
						target.hurtTicks = 0;
						lastFrame = frame;
						target.state = 20;
						target.frame = 0;
						AppConfig.heroBlocked = false;
					}
					AppConfig.refreshHero(target);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Starts animation anim from frame 0 ahead of the state logic and sets repeatCount. anim -1
	 * clears the override and also resets repeatCount to -1, the looping value.
	 */
	public void setPending(int anim, int repeats) {
		frame = 0;
		pendingAnim = (byte) anim;
		repeatCount = (byte) repeats;
		if (pendingAnim == -1) {
			repeatCount = -1;
		}
	}

	/**
	 * Per-update countdowns. EnemyAi.spawnDelay drops once per role update, so with several roles
	 * it falls several times per tick, and the hero keeps superArmor until it reaches 0.
	 * recoverTicks climbs to frameDelay and stays there.
	 */
	private void decrementTimers() {
		if (stunTimer > 0) {
			stunTimer--;
		}
		if (EnemyAi.spawnDelay > 0) {
			AppConfig.heroes[0].superArmor = true;
			EnemyAi.spawnDelay--;
		} else {
			AppConfig.heroes[0].superArmor = false;
		}
		if (recoverTicks >= frameDelay) {
			recoverTicks = frameDelay;
		} else {
			recoverTicks++;
		}
		if (armorTicks > 0) {
			armorTicks--;
		}
		if (effectTicks > 0) {
			effectTicks--;
		}
		if (auraTicks > 0) {
			auraTicks--;
		}
		updateTimers();
	}

	/**
	 * Per-tick driver. A pause request forces idle, then timers and status tick and the wander,
	 * guard, invulnerability, cooldown and skill counters move. A limited lifetime may end the
	 * role here, the attack trail advances, and owed camera scroll is paid. updateState runs last
	 * unless the role is shaking.
	 */
	public void update() {
		if (AppConfig.pauseRequested) {
			state = 0;
		}
		decrementTimers();
		updateStatus();
		wanderTimer++;
		if (wanderTimer > 100) {
			wanderTimer = -100 - AppConfig.tick % 300;
		}
		if (guardTicks > 0) {
			guardTicks--;
		}
		if (invulnTicks > 0) {
			invulnTicks--;
		}
		if (cooldownTicks > 0) {
			cooldownTicks--;
		}
		if (skillTicks > 0) {
			skillTicks--;
		}
		if (lifeTimer > 0) {
			lifeTimer--;
			// Blinks during the last ticks: hidden at 9, 6 and 3, shown otherwise.
			if (lifeTimer < 10) {
				if (lifeTimer % 3 == 0) {
					visible = false;
				} else {
					visible = true;
				}
			}
			if (lifeTimer == 0) {
				MainMIDlet.app.changeLevel(team, 0, 0);
				return;
			}
		}
		updateAttackTrail();
		// The scroll direction follows the step's sign: a positive stepX moves the camera with
		// code 3 and a negative one with 4. A distance of 30 with step 10 takes three updates; a
		// zero step never reduces the distance.
		if (scrollX > 0) {
			int dir = scrollStepX > 0 ? 3 : 4;
			MainMIDlet.app.moveCamera(dir);
			scrollX -= Math.abs(scrollStepX);
		}
		if (scrollY > 0) {
			int dir = scrollStepY > 0 ? 1 : 2;
			MainMIDlet.app.moveCamera(dir);
			scrollY -= Math.abs(scrollStepY);
		}
		if (!shaking) {
			updateState();
		} else {
			shakeTicks++;
			if (shakeTicks > shakeDuration) {
				shakeTicks = 0;
				shakeState = 0;
				shaking = false;
			}
		}
		hpBarTicks++;
		if (hpBarTicks > 40) {
			hpBarTicks++;
			showHpBar = false;
		}
	}

	/**
	 * Status effects per update: team-0 roles tick the shared cooldowns, regenTicks heal 1 hp per
	 * tick up to maxHp, and drainValue is recomputed until drainTicks runs out.
	 */
	private void updateStatus() {
		if (team == 0) {
			for (int idx = 0; idx < cooldowns.length; idx++) {
				if (cooldowns[idx] > 0) {
					cooldowns[idx]--;
				}
			}
		}
		if (regenTicks > 0) {
			regenTicks--;
			if (hp < maxHp) {
				hp++;
			}
		}
		if (drainTicks > 0) {
			drainTicks--;
			drainValue = AppConfig.scaleValue(drainBase, 3);
			if (drainTicks == 0) {
				drainValue = 0;
			}
		}
		// buffTicks drops every update and goes negative when idle, so the reset branch runs only
		// on the tick it passes exactly through 0. A type 1 buff roots the role until then. A new
		// role goes from 0 to -1 and never runs the reset.
		buffTicks--;
		if (buffTicks > 0) {
			switch (buffType) {
			case 1:
				speed = 0;
				canMove = false;
				break;
			default:
				break;
			}
		} else if (buffTicks == 0) {
			speed = baseSpeed;
			canMove = true;
			nextAction = 2;
			buffType = 0;
			buffTicks = 0;
			buffValue = 0;
		}
	}

	/**
	 * Draws the label centred above the role; the three status words show icon 2, 1 or 0 from
	 * AppConfig.statusIcons instead of text.
	 */
	public void drawLabel(Graphics graphics) {
		if (showLabel) {
			int textWidth = DeviceInfo.font.stringWidth(label);
			int lift = DeviceInfo.fontHeight + boxHeight + 20;
			graphics.setColor(16777215);
			if (label.equals("减速")) {
				graphics.drawImage(AppConfig.statusIcons[2], x + AppConfig.cameraX - textWidth / 2 + 5,
						y + AppConfig.cameraY - lift - 10, 0);
			} else if (label.equals("定身")) {
				graphics.drawImage(AppConfig.statusIcons[1], x + AppConfig.cameraX - textWidth / 2 + 5,
						y + AppConfig.cameraY - lift - 10, 0);
			} else if (label.equals("灼烧")) {
				graphics.drawImage(AppConfig.statusIcons[0], x + AppConfig.cameraX - textWidth / 2 + 5,
						y + AppConfig.cameraY - lift - 10, 0);
			} else if (label.equals("减速")) {
				graphics.drawImage(AppConfig.statusIcons[2], x + AppConfig.cameraX - textWidth / 2 + 5,
						y + AppConfig.cameraY - lift - 10, 0);
			} else {
				AppConfig.drawText(graphics, label, x + AppConfig.cameraX - textWidth / 2 + 5,
						y + AppConfig.cameraY - lift, 0, AppConfig.textColor);
			}
		}
	}

	/**
	 * Speech bubble sized from its first line only, using the width of "田" as the line height. The
	 * tail runs from the bubble's lower edge to a point 5 pixels past the role's x, 30 pixels
	 * above its box.
	 */
	public void drawBubble(Graphics graphics) {
		if (!showBubble) {
			return;
		}
		int left = x + AppConfig.cameraX - DeviceInfo.font.stringWidth(bubbleLines[0]) / 2;
		int top = y + AppConfig.cameraY - boxHeight - bubbleLines.length * DeviceInfo.font.stringWidth("田") - 50;
		int width = DeviceInfo.font.stringWidth(bubbleLines[0]) + 20;
		int height = bubbleLines.length * DeviceInfo.font.stringWidth("田") + 10;
		int tipY = y + AppConfig.cameraY - boxHeight - 30;
		graphics.setColor(16777215);
		graphics.fillRoundRect(left, top, width, height, 15, 15);
		graphics.setColor(0);
		graphics.drawRoundRect(left - 1, top - 1, width + 1, height + 1, 15, 15);
		graphics.setColor(16777215);
		graphics.fillTriangle(x + AppConfig.cameraX + 5, tipY, left + width / 2, top + height,
				left + width / 4 * 3, top + height);
		graphics.setColor(0);
		graphics.drawLine(x + AppConfig.cameraX + 5, tipY, left + width / 2, top + height);
		graphics.drawLine(x + AppConfig.cameraX + 5, tipY, left + width / 4 * 3, top + height);
		graphics.setColor(0);
		for (int line = 0; line < bubbleLines.length; line++) {
			graphics.drawString(bubbleLines[line], left + 4, top + line * DeviceInfo.font.stringWidth("田") + 2, 0);
		}
	}

	/**
	 * Wraps text at seven wide-character widths per line; duration is in milliseconds, timed by
	 * paint().
	 */
	public void setBubble(String str, int duration) {
		if (str.equals("n")) {
			str = AppConfig.unknownName + "?";
		}
		bubbleLines = AppConfig.wrapText(str, DeviceInfo.wideCharWidth * 7);
		this.bubbleDuration = duration;
		showBubble = true;
	}

	/**
	 * Assembles the frame from its parts, each naming an image, a region of it, a transform and an
	 * offset from (dx, dy). An exception while drawing is caught and logged to the console,
	 * dropping the rest of that frame.
	 */
	public void drawSprite(Graphics graphics, int dx, int dy) {
		if (!visible) {
			return;
		}
		try {
			if (currentFrame != null && images != null) {
				for (int idx = 0; idx < currentFrame.count; idx++) {
					short imageIdx = currentFrame.partImages[idx];
					short regionIdx = currentFrame.partRegions[idx];
					Rect region = regions[imageIdx][regionIdx];
					AppConfig.drawRegion(graphics, images[imageIdx], region.x, region.y, region.width, region.height,
							currentFrame.partTransforms[idx], dx + currentFrame.partX[idx], dy + currentFrame.partY[idx]);
				}
			}
		} catch (Exception e1) {
			System.out.println("精灵画图出错");
		}
	}

	/**
	 * A 20-pixel bar filled in proportion to hp, 10 pixels at 640 of 1280; maxHp must not be 0.
	 * The level number shifts 3 pixels left for each digit after the first.
	 */
	public void drawHealthBar(Graphics graphics, int barX, int barY) {
		if (showHpBar) {
			graphics.setColor(16711680);
			graphics.fillRect(barX, barY, hp * 20 / maxHp, 2);
			graphics.setColor(0);
			graphics.drawRect(barX - 1, barY, 21, 2);
			int shift = ((level + "").length() - 1) * 3;
			AppConfig.drawNumber(graphics, AppConfig.numberImage, level + "", barX + 15 - shift, barY - 8, 6, 0);
		}
	}

	/**
	 * Draw pass per frame that also runs frame-based timers: the blink counter clears recentlyHit
	 * on every fifth call, and labels and bubbles expire by elapsed milliseconds. It then draws
	 * shadow, sprite, hp bar, markers and beam, in that order.
	 */
	public void paint(Graphics graphics, int cx, int cy) {
		if (state != 0 && freezeTicks > 0) {
			return;
		}
		blinkTicks++;
		sinceHit++;
		if (blinkTicks > 120) {
			blinkTicks = 0;
		}
		if (blinkTicks % 5 == 0) {
			recentlyHit = false;
		}
		if (showLabel) {
			labelElapsed += AppConfig.frameMillis;
			if (labelElapsed > labelDuration) {
				showLabel = false;
				label = null;
				labelElapsed = 0;
			}
		}
		if (showBubble) {
			bubbleElapsed += AppConfig.frameMillis;
			if (bubbleElapsed > bubbleDuration) {
				showBubble = false;
				bubbleLines = null;
				bubbleElapsed = 0;
			}
		}
		int px = x + cx;
		int py = y + cy;
		// wobble shrinks and shifts the shadow as the role rises. At offsetY -40 wobble is 4, so
		// the default shadow starts at px - 6 and is 26 wide and 4 high.
		int wobble = Math.abs(offsetY) / 10;
		if (!invisible) {
			if ((roleType == 0 || roleType == 1 || roleType == 11 || roleType == 15 || roleType == 13)
					&& !AppConfig.hideShadows && !crdPath.equals("/shuren.crd")
					&& !crdPath.equals("/dici.crd") && state != 30) {
				if (isNotSpecialMap()) {
					graphics.setColor(13124);
					if (state == 23) {
						graphics.fillArc(px - 20 + wobble, py + 3 + wobble,
								30 - wobble + 10, 8 - (wobble > 5 ? 5 : wobble), 0, 360);
					} else {
						switch (roleId) {
						case 92:
						case 121:
							break;
						default:
							graphics.fillArc(px - 10 + wobble, py + 3 + wobble,
									20 - wobble + 10, 8 - (wobble > 5 ? 5 : wobble), 0, 360);
							break;
						}
					}
				} else if (crdPath.equals("/jingling.crd")) {
					graphics.setColor(13124);
					graphics.fillArc(px + wobble, py + 3 + wobble, 20 - wobble,
							8 - (wobble > 5 ? 5 : wobble), 0, 360);
				} else {
					// This shadow is anchored at groundY and grows with the role's screen y.
					graphics.setColor(13124);
					graphics.fillArc(px - 5 + wobble - py / 20, groundY + cy + 3 + wobble - py / 40,
							15 - wobble + 3 + py / 10, 5 - (wobble > 3 ? 3 : wobble) + py / 20, 0, 360);
				}
			}
			drawSprite(graphics, px + offsetX, py + offsetY);
		}
		if (roleId == 59 && EnemyAi.spawnLock && state != 50) {
			graphics.setColor(0);
			graphics.fillArc(px - 20 + wobble, py + 3 + wobble,
					50 - wobble + 10, 8 - (wobble > 5 ? 5 : wobble), 0, 360);
		}
		// Centres the 20-pixel bar on the body box: with boxX -10 and boxWidth 20 it starts at px
		// - 10.
		int barX = px + (boxX - (20 - boxWidth) / 2);
		drawHealthBar(graphics, barX, py - 20 - initialWidth - spriteHeight);
		// The && binds first, so roleType 2 always bobs while roleType 0 bobs only when
		// highlighted. The marker appears only with an animPath in game mode 5.
		if (highlighted && roleType == 0 || roleType == 2) {
			if (bobUp) {
				bobOffset++;
				if (bobOffset > 1) {
					bobUp = false;
				}
			} else {
				bobOffset--;
				if (bobOffset < -1) {
					bobUp = true;
				}
			}
			if (animPath != null && AppConfig.gameMode == 5) {
				AppConfig.drawMarker(graphics, barX - 4, py + boxY - 24);
			}
		}
		// roleType 8 draws images[0] directly, and its name label is refreshed every frame while
		// highlighted.
		if (roleType == 8) {
			AppConfig.drawImage(graphics, images[0], px, py);
		}
		if (highlighted && roleType == 8) {
			setLabel(roleName, 1);
		}
		drawSlash(graphics);
	}

	/**
	 * Switches animation without resetting frame. A missing index 12 falls back to 8, and any
	 * other missing or negative index to 0. currentFrame changes only when frame lies inside the
	 * new animation and its frame id exists; otherwise the previous frame stays.
	 */
	public void selectAnim(int index) {
		if (anims == null) {
			return;
		}
		if (index == 12 && index >= anims.length) {
			index = 8;
		}
		if (index < 0 || index >= anims.length) {
			index = 0;
		}
		currentAnim = anims[index];
		this.animIndex = index;
		if (currentAnim != null && frame < currentAnim.frameIds.length) {
			frameId = currentAnim.frameIds[frame];
			if (frameId < frames.length) {
				currentFrame = frames[frameId];
			}
			animLength = currentAnim.frameTotal;
		}
	}

	public int getAnimIndex() {
		return animIndex;
	}

	/**
	 * Moves in screen coordinates within the given bounds, then also steps world coordinates. A
	 * slowed hero halves every role's movement, and a slowLevel above 4 halves it again, so speed
	 * 6 becomes 1.
	 */
	public void moveWithin(int dir, int minX, int minY, int maxX, int maxY) {
		int moveAmount;
		if (AppConfig.heroes[0].slowed) {
			moveAmount = this.speed >> 1;
		} else {
			moveAmount = this.speed;
		}
		if (slowLevel > 4) {
			moveAmount >>= 1;
		}
		switch (dir) {
		case 1:
			if (screenY < maxY) {
				screenY += moveAmount;
				step(dir);
			}
			break;
		case 2:
			if (screenY > minY) {
				screenY -= moveAmount;
				step(dir);
			}
			break;
		case 3:
			if (screenX < maxX) {
				screenX += moveAmount;
				step(dir);
			}
			break;
		case 4:
			if (screenX > minX) {
				screenX -= moveAmount;
				step(dir);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * World step by speed; a slowed hero halves it for every role. Here codes 1 and 3 add to y and
	 * x, whereas moveForward and pushBack subtract for them.
	 */
	public void step(int dir) {
		int moveAmount;
		if (AppConfig.heroes[0].slowed) {
			moveAmount = this.speed >> 1;
		} else {
			moveAmount = this.speed;
		}
		switch (dir) {
		case 1:
			y += moveAmount;
			break;
		case 2:
			y -= moveAmount;
			break;
		case 3:
			x += moveAmount;
			break;
		case 4:
			x -= moveAmount;
			break;
		default:
			break;
		}
	}

	/**
	 * Chooses the next skill and stores it in nextAction. Types 0 and 1 reroll from
	 * skillTable[weaponType] until a fitting id appears: 11 or 23 for type 0, any id of 11 or more
	 * except 28 for type 1. The table must contain one, or the loop never ends. Type 2 maps
	 * skillSlot 14 or 16 to fixed ids, switched for some sprites; other slots give 0.
	 */
	public int pickSkill(int type) {
		byte skillId = 0;
		if (type == 0) {
			int found;
			do {
				int idx = AppConfig.randomInt(0, AppConfig.skillTable[weaponType].length);
				skillId = AppConfig.skillTable[weaponType][idx];
				found = 0;
				if (skillId == 11 || skillId == 23) {
					found = 1;
				}
			} while (found == 0);
		} else if (type == 1) {
			int found;
			do {
				int idx = AppConfig.randomInt(0, AppConfig.skillTable[weaponType].length);
				skillId = AppConfig.skillTable[weaponType][idx];
				found = 0;
				if (skillId != 28 && skillId >= 11) {
					found = 1;
				}
			} while (found == 0);
		} else if (type == 2) {
			if (skillSlot == 14) {
				skillId = 11;
				if (crdPath.equals("/yj.crd")) {
					skillId = 30;
				}
			}
			if (skillSlot == 16) {
				skillId = 23;
				if (crdPath.equals("/cy.crd") || crdPath.equals("/rt.crd")) {
					skillId = 26;
				}
				if (crdPath.equals("/pz.crd")) {
					skillId = 32;
				}
			}
		}
		nextAction = (byte) skillId;
		return skillId;
	}

	public boolean isBusy() {
		for (int idx = 0; idx < busyStates.length; idx++) {
			if (state == busyStates[idx]) {
				return true;
			}
		}
		if (invulnTicks > 0) {
			return true;
		}
		if (guardTicks > 0) {
			return true;
		}
		if (state == 7 && attackPhase == 3) {
			return true;
		}
		return false;
	}

	public boolean isBusyAlt() {
		for (int idx = 0; idx < busyAltStates.length; idx++) {
			if (state == busyAltStates[idx]) {
				return true;
			}
		}
		if (invulnTicks > 0) {
			return true;
		}
		if (guardTicks > 0) {
			return true;
		}
		if (state == 7 && attackPhase == 3) {
			return true;
		}
		return false;
	}

	public boolean isAirborne() {
		for (int idx = 0; idx < airStates.length; idx++) {
			if (state == airStates[idx]) {
				return true;
			}
		}
		return false;
	}

	public boolean isMeleeState() {
		for (int idx = 0; idx < meleeStates.length; idx++) {
			if (state == meleeStates[idx]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the animation index is one of the pairs 18/19, 24/25 or 48/49, or when the state
	 * is 3.
	 */
	public boolean isFrozenCheck() {
		for (int idx = 0; idx < specialStates.length; idx++) {
			if (getAnimIndex() == specialStates[idx] || getAnimIndex() == specialStates[idx] + 1 || state == 3) {
				return true;
			}
		}
		return false;
	}

	public boolean isKnockedState() {
		for (int idx = 0; idx < knockStates.length; idx++) {
			if (state == knockStates[idx]) {
				return true;
			}
		}
		return false;
	}

	public boolean isHurtState() {
		for (int idx = 0; idx < hurtStates.length; idx++) {
			if (state == hurtStates[idx]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ignored while airborne. Directions 1 and 2 only set moveDir. Directions 3 and 4 count
	 * presses up to 10, and during attack states 2 and 3 they turn the role only on the frames
	 * isMatchedTrigger allows.
	 */
	public void pressDirection(int dir) {
		if (isAirborne()) {
			return;
		}
		switch (dir) {
		case 1:
			moveDir = 1;
			break;
		case 2:
			moveDir = 2;
			break;
		case 3:
			AppConfig.leftPressCount++;
			AppConfig.directionPressed = true;
			if (AppConfig.leftPressCount >= 10) {
				AppConfig.leftPressCount = 10;
			}
			if (state != 2 && state != 3) {
				moveDir = 3;
				faceDir = 3;
				break;
			}
			if (isMatchedTrigger()) {
				moveDir = 3;
				faceDir = 3;
			}
			break;
		case 4:
			AppConfig.rightPressCount++;
			AppConfig.directionPressed = true;
			if (AppConfig.rightPressCount >= 10) {
				AppConfig.rightPressCount = 10;
			}
			if (state != 2 && state != 3) {
				moveDir = 4;
				faceDir = 4;
				break;
			}
			if (isMatchedTrigger()) {
				moveDir = 4;
				faceDir = 4;
			}
			break;
		default:
			break;
		}
	}

	public boolean isMatchedTrigger() {
		for (int idx = 0; idx < turnAnims.length; idx++) {
			if ((getAnimIndex() == turnAnims[idx] || getAnimIndex() == turnAnims[idx] + 1)
					&& frame == turnFrames[idx]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks one step along moveDir and sets the walk state. Haste adds half (speed 6 moves 9), and
	 * fixedSpeed overrides both. dataTable row 4 allows movement only after frame column 0 up to
	 * column 1, plus after column 2 up to column 3 when column 2 is nonzero. {2,5,0,0} moves on
	 * frames 3 to 5, and {2,5,8,10} also on 9 and 10. A queuedDir other than -1 adds a second step
	 * along it when canMove allows.
	 */
	public void moveForward() {
		if (AppConfig.currentMap == 62) {
			moveDir = (byte) AppConfig.autoDirection;
		}
		state = 1;
		int distance = this.speed;
		if (hasted) {
			distance += distance >> 1;
		}
		if (fixedSpeed > 0) {
			distance = fixedSpeed;
		}
		if (dataTable != null && dataTable.length > 4 && dataTable[4] != null) {
			if (dataTable[4][2] != 0) {
				if (frame <= dataTable[4][0] || frame > dataTable[4][1] && frame <= dataTable[4][2]
						|| frame > dataTable[4][3]) {
					return;
				}
			} else if (frame <= dataTable[4][0] || frame > dataTable[4][1]) {
				return;
			}
		}
		if (canMove && visible) {
			switch (moveDir) {
			case 1:
				y -= distance;
				break;
			case 2:
				y += distance;
				break;
			case 3:
				x -= distance;
				break;
			case 4:
				x += distance;
				break;
			default:
				break;
			}
			savedDir = moveDir;
			if (queuedDir != -1) {
				moveDir = queuedDir;
				if (MainMIDlet.app.canMove(this)) {
					switch (queuedDir) {
					case 1:
						y -= distance;
						break;
					case 2:
						y += distance;
						break;
					case 3:
						x -= distance;
						break;
					case 4:
						x += distance;
						break;
					default:
						break;
					}
				}
				moveDir = savedDir;
			}
		}
	}

	/**
	 * Presses the opposite direction, so pressDirection's airborne and attack-frame rules still
	 * apply.
	 */
	public void turnAround(int dir) {
		switch (dir) {
		case 1:
			pressDirection(2);
			break;
		case 2:
			pressDirection(1);
			break;
		case 3:
			pressDirection(4);
			break;
		case 4:
			pressDirection(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Allocates fresh zero-filled band arrays; buildSlashLayers only fills them when capacity is
	 * twice its colour count.
	 */
	public void allocBuffers(int capacity) {
		slashColors = new int[capacity];
		slashX = new int[capacity];
		slashY = new int[capacity];
		slashW = new int[capacity];
		slashH = new int[capacity];
	}

	/**
	 * Fills the band arrays as a stack mirrored around slashBase: the first half sits before the
	 * base, outermost first, and the second half after it in reverse colour order. offsets make
	 * the bands touch: widths {2,3,1} at base 100 give bands at 94, 96, 99, 100, 101 and 104 with
	 * sizes 2, 3, 1, 1, 3, 2. side 0 stacks along y, anything else along x.
	 */
	public void buildSlashLayers(int[] colors, int[] widths, int side) {
		if (slashColors != null && slashColors.length == colors.length * 2) {
			slashAxis = (byte) side;
			// offsets[i] is the total width of layers i..end
			int[] offsets = new int[widths.length];
			for (int i = 0; i < widths.length; i++) {
				int sum = 0;
				for (int j = widths.length - 1; j >= i; j--) {
					sum += widths[j];
				}
				offsets[i] = sum;
			}
			for (int i = 0; i < colors.length; i++) {
				slashColors[i] = colors[i];
				if (slashAxis == 0) {
					slashH[i] = (byte) widths[i];
					slashY[i] = slashBase - offsets[i];
				} else {
					slashW[i] = (byte) widths[i];
					slashX[i] = slashBase - offsets[i];
				}
			}
			int layer = colors.length;
			for (int i = colors.length - 1; i >= 0; i--) {
				slashColors[layer] = colors[i];
				if (slashAxis == 0) {
					slashH[layer] = (byte) widths[i];
				} else {
					slashW[layer] = (byte) widths[i];
				}
				if (i == colors.length - 1) {
					if (slashAxis == 0) {
						slashY[layer] = slashBase;
					} else {
						slashX[layer] = slashBase;
					}
				} else if (slashAxis == 0) {
					slashY[layer] = slashBase + offsets[i + 1];
				} else {
					slashX[layer] = slashBase + offsets[i + 1];
				}
				layer++;
			}
		}
	}

	/**
	 * Draws and animates the beam. After two ticks the bands close in on the centre while the
	 * innermost remaining pair thins by slashStep; when that pair is used up, slashShrink moves
	 * outward, and once every pair is gone the effect is cleared. An enemy's beam tests its first
	 * band against the hero once per beam, guarded by slashHit. Damage always applies, but the
	 * hurt state only when AppConfig.heroHitStun is positive.
	 */
	public void drawSlash(Graphics graphics) {
		if (slashColors == null) {
			return;
		}
		int length = slashColors.length;
		int edge = slashW[length / 2 - slashShrink - 1];
		if (slashAxis == 0) {
			edge = slashH[length / 2 - slashShrink - 1];
		}
		if (edge <= 0) {
			slashShrink++;
			if (slashShrink >= length / 2) {
				slashShrink = length / 2;
				clearSlash();
				return;
			}
		}
		slashStep = slashSpeed;
		updateSlashColor();
		for (int idx = 0; idx < length; idx++) {
			graphics.setColor(slashColors[idx]);
			if (slashTicks >= 2) {
				updateSlashPoint(idx);
			}
			graphics.fillRect(slashX[idx], slashY[idx], slashW[idx], slashH[idx]);
			if (team != 0 && idx == 0) {
				if (Math.abs(AppConfig.heroes[0].y - y) <= 16 && AppConfig.collides(AppConfig.heroes[0].x + AppConfig.cameraX
						+ AppConfig.heroes[0].currentFrame.bodyBox.x + AppConfig.heroes[0].offsetX,
						AppConfig.heroes[0].y + AppConfig.cameraY + AppConfig.heroes[0].currentFrame.bodyBox.y
								+ AppConfig.heroes[0].offsetY,
						AppConfig.heroes[0].currentFrame.bodyBox.width, AppConfig.heroes[0].currentFrame.bodyBox.height,
						slashX[idx], slashY[idx], slashW[idx], slashH[idx]) && !slashHit) {
					slashHit = true;
					int damage = AppConfig.applyHit(this, AppConfig.heroes[0], -1);
					AppConfig.applyDamage(AppConfig.heroes[0], damage);
					AppConfig.heroes[0].pushDir = faceDir;
					AppConfig.heroes[0].hurtDuration = AppConfig.heroHitStun;
					if (AppConfig.heroes[0].hurtDuration > 0) {
						AppConfig.heroes[0].state = 20;
						AppConfig.heroes[0].frame = 0;
					}
					AppConfig.heroes[0].takeDamage(damage);
					AppConfig.refreshHero(AppConfig.heroes[0]);
				}
			}
		}
		slashTicks++;
	}

	/**
	 * Caps this tick's slashStep at the thickness of the first inner band found, so a band never
	 * shrinks by more than it has.
	 */
	public void updateSlashColor() {
		int mid = slashColors.length / 2;
		for (int i = 0; i < slashColors.length; i++) {
			if (i != mid + slashShrink && i != mid - 1 - slashShrink) {
				continue;
			}
			if (slashAxis == 1) {
				if (slashStep > slashW[i]) {
					slashStep = (byte) slashW[i];
				}
			} else if (slashStep > slashH[i]) {
				slashStep = (byte) slashH[i];
			}
			break;
		}
	}

	/**
	 * Moves one band: bands outside the inner pair slide toward the centre by slashStep, and the
	 * inner pair shrinks, clamped at 0. It then re-anchors the other axis. The player's beam
	 * covers the full screen width, or runs from the top down to the role; an enemy's follows its
	 * current x for its facing.
	 */
	public void updateSlashPoint(int idx) {
		int mid = slashColors.length / 2;
		if (idx < mid - slashShrink) {
			if (slashAxis == 1) {
				slashX[idx] += slashStep;
			} else {
				slashY[idx] += slashStep;
			}
		} else if (idx > mid + slashShrink) {
			if (slashAxis == 1) {
				slashX[idx] -= slashStep;
			} else {
				slashY[idx] -= slashStep;
			}
		}
		if (idx == mid + slashShrink || idx == mid - 1 - slashShrink) {
			int size = slashW[idx];
			if (slashAxis == 0) {
				size = slashH[idx];
			}
			if (size <= 0) {
				if (slashAxis == 1) {
					slashW[idx] = 0;
				} else {
					slashH[idx] = 0;
				}
			} else if (slashAxis == 1) {
				slashW[idx] -= slashStep;
			} else {
				slashH[idx] -= slashStep;
			}
		}
		if (team == 0) {
			if (slashAxis == 0) {
				if (slashX != null) {
					slashX[idx] = 0;
					slashW[idx] = AppConfig.screenWidth;
				}
			} else if (slashY != null) {
				slashY[idx] = 0;
				slashH[idx] = y + AppConfig.cameraY;
			}
		} else if (slashX != null || slashW != null) {
			if (faceDir == 4) {
				slashX[idx] = x + currentFrame.attackBox.x + AppConfig.cameraX + currentFrame.bodyBox.width;
			} else if (faceDir == 3) {
				slashW[idx] = x + AppConfig.cameraX - (currentFrame.bodyBox.width >> 1);
			}
		}
	}

	/**
	 * drawSlash returns at once while slashColors is null, so this ends the effect.
	 */
	public void clearSlash() {
		slashColors = null;
		slashX = null;
		slashY = null;
		slashW = null;
		slashH = null;
		slashAxis = 0;
		slashBase = 0;
		slashTicks = 0;
		slashShrink = 0;
	}

	/**
	 * Aims a three-layer trail from the role to the hero's current position, moving a fifth of
	 * each distance per tick: 60 pixels apart gives step 12. It does nothing while trailPhase is
	 * not 0.
	 */
	public void startAttackTrail() {
		if (trailPhase != 0) {
			return;
		}
		trailTicks = 0;
		trailPhase = 0;
		trailStartX = x + 5;
		trailStartY = y + currentFrame.bodyBox.y / 2;
		trailTargetX = AppConfig.heroes[0].x + 5;
		trailTargetY = AppConfig.heroes[0].y;
		trailX = trailStartX;
		trailY = trailStartY;
		trailStepX = (byte) (Math.abs(trailTargetX - trailX) / 5);
		trailStepY = (byte) (Math.abs(trailTargetY - trailY) / 5);
		trailWidths = new byte[3];
		trailColors = new int[] { 41727, 61695, 15658734 };
		for (int i = 0; i < trailWidths.length; i++) {
			trailWidths[i] = (byte) (15 - i * 3);
		}
		trailActive = true;
	}

	/**
	 * Trail tick, cancelled when the role is airborne or the tip's y is below the start y. The
	 * first 10 ticks are a wind-up with nothing drawn, and phase 0 flies to the first target. Each
	 * arrival sets phase 1, which retargets to 10 pixels above the hero at the hero's speed (phase
	 * 2), so the tip keeps tracking. After 50 ticks phase 3 freezes the tip and shrinks each layer
	 * width by 1 per tick until one reaches 0: 9 ticks for widths 15, 12, 9.
	 */
	public void updateAttackTrail() {
		if (!trailActive) {
			return;
		}
		if (isAirborne()) {
			stopAttackTrail();
			return;
		}
		if (trailStartY > this.trailY) {
			stopAttackTrail();
			return;
		}
		trailTicks++;
		if (trailTicks < 10) {
			return;
		}
		if (trailTicks > 50 && trailPhase <= 2) {
			trailPhase = 3;
		}
		if (trailPhase == 1) {
			trailPhase = 2;
			trailStepX = trailStepY = (byte) AppConfig.heroes[0].speed;
			trailTargetX = AppConfig.heroes[0].x;
			trailTargetY = AppConfig.heroes[0].y - 10;
		}
		int nextX = this.trailX;
		int nextY = this.trailY;
		if (trailTargetX > nextX) {
			nextX += trailStepX;
			if (nextX >= trailTargetX) {
				nextX = trailTargetX;
			}
		} else if (trailTargetX < nextX) {
			nextX -= trailStepX;
			if (nextX <= trailTargetX) {
				nextX = trailTargetX;
			}
		}
		if (trailTargetY > nextY) {
			nextY += trailStepY;
			if (nextY >= trailTargetY) {
				nextY = trailTargetY;
			}
		} else if (trailTargetY < nextY) {
			nextY -= trailStepY;
			if (nextY <= trailTargetY) {
				nextY = trailTargetY;
			}
		}
		if (trailPhase <= 2) {
			this.trailX = nextX;
			this.trailY = nextY;
		} else {
			for (int idx = 0; idx < trailWidths.length; idx++) {
				trailWidths[idx]--;
				if (trailWidths[idx] <= 0) {
					stopAttackTrail();
					return;
				}
			}
		}
		if (nextY == trailTargetY && nextX == trailTargetX && trailPhase <= 2) {
			trailPhase = 1;
		}
	}

	/**
	 * Draws each layer as a triangle from the start point to the tip. An enemy's trail tests a
	 * thin box at the tip against the hero every third tick and can hit repeatedly; a hit that
	 * drops the hero's hp to 0 starts the death timer.
	 */
	public void drawAttackTrail(Graphics graphics) {
		if (!trailActive) {
			return;
		}
		if (trailColors != null && trailWidths != null) {
			if (trailTicks >= 10) {
				for (int idx = 0; idx < trailColors.length; idx++) {
					graphics.setColor(trailColors[idx]);
					graphics.fillTriangle(trailStartX + AppConfig.cameraX, trailStartY + AppConfig.cameraY,
							trailX + AppConfig.cameraX + idx * 3, trailY + AppConfig.cameraY,
							trailX + trailWidths[idx] + AppConfig.cameraX, trailY + AppConfig.cameraY);
				}
				if (team != 0 && trailTicks % 3 == 0 && Math.abs(AppConfig.heroes[0].y - trailY) <= 16) {
					if (AppConfig.collides(
							AppConfig.heroes[0].x + AppConfig.cameraX + AppConfig.heroes[0].currentFrame.bodyBox.x
									+ AppConfig.heroes[0].offsetX,
							AppConfig.heroes[0].y + AppConfig.cameraY + AppConfig.heroes[0].currentFrame.bodyBox.y
									+ AppConfig.heroes[0].offsetY,
							AppConfig.heroes[0].currentFrame.bodyBox.width,
							AppConfig.heroes[0].currentFrame.bodyBox.height,
							trailX + AppConfig.cameraX, trailY, trailWidths[0], 2)) {
						int damage = AppConfig.applyHit(this, AppConfig.heroes[0], -1);
						AppConfig.applyDamage(AppConfig.heroes[0], damage);
						AppConfig.heroes[0].pushDir = faceDir;
						AppConfig.heroes[0].hurtDuration = AppConfig.heroHitStun;
						AppConfig.heroes[0].state = 20;
						AppConfig.heroes[0].frame = 0;
						AppConfig.heroes[0].takeDamage(damage);
						if (AppConfig.heroes[0].hp <= 0) {
							AppConfig.deathTimer = 10;
							AppConfig.heroDying = true;
						}
						AppConfig.refreshHero(AppConfig.heroes[0]);
					}
				}
			}
		}
	}

	public void stopAttackTrail() {
		trailTicks = 0;
		trailActive = false;
		trailPhase = 0;
		trailWidths = null;
		trailColors = null;
	}

	/**
	 * Takes up to count steps, each only when canMove allows; roleId 0 moves by scrolling the
	 * camera instead.
	 */
	public void moveSteps(int count, int dir) {
		for (int idx = 0; idx < count; idx++) {
			if (MainMIDlet.app.canMove(this)) {
				if (roleId == 0) {
					MainMIDlet.app.moveCamera(dir);
				} else {
					step(dir);
				}
			}
		}
	}

	/**
	 * flag is unused; plays the sound effect count times.
	 */
	public void playSound(int count, int sfxIndex, boolean flag) {
		for (int idx = 0; idx < count; idx++) {
			MainMIDlet.app.playSfx(sfxIndex, true);
		}
	}

	public void setRepeatCount(int count) {
		repeatCount = (byte) count;
	}

	/**
	 * Advances animQueue. After its last entry it drops the queue and returns false, so the caller
	 * loops through resetFrame instead.
	 */
	private boolean nextStep() {
		if (animQueue == null) {
			return false;
		}
		if (queueIndex < animQueue.length - 1) {
			queueIndex++;
			selectAnim(animQueue[queueIndex]);
			return true;
		}
		queueIndex = 0;
		animQueue = null;
		return false;
	}

	/**
	 * Schedules a camera scroll that update() pays out.
	 */
	public void setScroll(int distanceX, int stepX, int distanceY, int stepY) {
		this.scrollX = distanceX;
		this.scrollY = distanceY;
		this.scrollStepX = stepX;
		this.scrollStepY = stepY;
	}

	/**
	 * Disables timer slot for duration milliseconds of wall-clock time, not game ticks;
	 * updateTimers re-enables it once that time passes. Also grants 10 armorTicks, which stop
	 * attackEnemies from interrupting the role.
	 */
	public void setTimer(int slot, long duration) {
		armorTicks = 10;
		GameConfig.lastTimes[slot] = System.currentTimeMillis() + duration;
		GameConfig.enabled[slot] = false;
	}

	/**
	 * Only re-enables slots whose deadline has passed; disabling happens in setTimer.
	 */
	public void updateTimers() {
		long now = System.currentTimeMillis();
		for (int idx = 0; idx < GameConfig.lastTimes.length; idx++) {
			if (now > GameConfig.lastTimes[idx]) {
				GameConfig.enabled[idx] = true;
			}
		}
	}

	/**
	 * States 42, 48 and 49 cannot be interrupted by a hit.
	 */
	public boolean canInterrupt() {
		switch (state) {
		case 42:
		case 48:
		case 49:
			return false;
		default:
			return true;
		}
	}

	public boolean canBeHit() {
		switch (roleId) {
		case 91:
			return false;
		default:
			return true;
		}
	}

	/**
	 * Roles with these two sprites get their own shadow shapes in paint().
	 */
	private boolean isNotSpecialMap() {
		if (crdPath.equals("/xq.crd")) {
			return false;
		}
		if (crdPath.equals("/jingling.crd")) {
			return false;
		}
		return true;
	}

	/**
	 * Fills hp and stores the rest of amount as shield: hp 900 of 1000 healed by 300 leaves shield
	 * 200. An amount below the missing hp still fills hp and leaves shield negative, which
	 * takeDamage treats as no shield.
	 */
	public void healFull(int amount) {
		int excess = amount - (maxHp - hp);
		hp = maxHp;
		shield = excess;
	}

	public void setShield(int value) {
		this.shield = value;
	}

	public void setMpShield(int value) {
		this.mpShield = value;
	}

	/**
	 * Same rule for mp and mpShield.
	 */
	public void restoreMp(int amount) {
		int excess = amount - (maxMp - mp);
		mp = maxMp;
		mpShield = excess;
	}

	public int getShield() {
		return shield;
	}

	public int getMpShield() {
		return mpShield;
	}

	/**
	 * While shield is positive, the whole amount comes off shield, even past 0, and hp is
	 * untouched: shield 10 and a hit of 30 leave shield -20.
	 */
	public void takeDamage(int amount) {
		if (shield > 0) {
			shield -= amount;
		} else {
			hp -= amount;
		}
	}

	/**
	 * mpShield absorbs first and the rest comes off mp: mpShield 10 and a cost of 30 leave
	 * mpShield 0 and take 20 from mp.
	 */
	public void takeMp(int amount) {
		if (mpShield > 0) {
			if (mpShield >= amount) {
				mpShield -= amount;
			} else {
				mp -= amount - mpShield;
				mpShield = 0;
			}
		} else {
			mp -= amount;
		}
	}

	/**
	 * speedBonus is folded into speed, so getPower returns the value without it.
	 */
	public void setPower(int power) {
		speed = power + speedBonus;
	}

	public int getPower() {
		return speed - speedBonus;
	}

	/**
	 * Called by updateState whenever state changes. roleType 1 roles say a random taunt in states
	 * 2 and 13 when randomInt(1, 11) is below 8. roleType 11 roles say fixed lines chosen by
	 * roleId and state.
	 */
	public void speak() {
		if (roleId != 0 && roleType == 1 && (state == 2 || state == 13) && AppConfig.randomInt(1, 11) < 8) {
			setBubble(GameStrings.taunts[AppConfig.randomInt(0, GameStrings.taunts.length)], 1000);
		}
		if (roleType == 11) {
			switch (roleId) {
			case 13:
				switch (state) {
				case 2:
					setBubble("吃我一刀!", 1000);
					break;
				case 13:
					setBubble("死吧，蠢货!", 1000);
					break;
				default:
					break;
				}
				break;
			case 20:
				switch (state) {
				case 2:
					setBubble("尝尝我的冰刃!", 1000);
					break;
				case 7:
					setBubble("哼，冰霜穿刺！", 1000);
					break;
				case 40:
					setBubble("防御我最擅长了!", 1000);
					break;
				case 42:
					setBubble("出来吧,我的姐妹!", 1000);
					break;
				default:
					break;
				}
				break;
			case 30:
				switch (state) {
				case 2:
				case 13:
					setBubble("呶…嘎…杀!", 1000);
					break;
				case 47:
					setBubble("兄弟…在…我…不死", 1000);
					break;
				default:
					break;
				}
				break;
			case 31:
				switch (state) {
				case 46:
					setBubble("飞…刀…", 1000);
					break;
				case 47:
					setBubble("你…杀不…死我…", 1000);
					break;
				default:
					break;
				}
				break;
			case 59:
				switch (state) {
				case 2:
					setBubble(" 那么渴求一死吗?", 1000);
					break;
				case 13:
					setBubble("在刀锋下哀号吧!", 1000);
					break;
				case 42:
					setBubble("跟我的宠物玩玩吧!", 1000);
					break;
				default:
					break;
				}
				break;
			case 81:
				switch (state) {
				case 2:
					setBubble("吃我一刀!", 1000);
					break;
				case 13:
					setBubble("你逃不掉的!", 1000);
					break;
				default:
					break;
				}
				break;
			case 91:
				switch (state) {
				case 2:
					setBubble(" 那么渴求一死吗?", 1000);
					break;
				case 13:
					setBubble("在刀锋下哀号吧!", 1000);
					break;
				case 42:
					setBubble("跟我的宠物玩玩吧!", 1000);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}
}
