import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * The game canvas and core: loads the data, holds the state that Role and EnemyAi share, runs the
 * game loop and draws the scene.
 */
public class AppConfig extends DeviceInfo implements Runnable {
	static ResourceArchive spriteArchive;
	static ResourceArchive animArchive;
	static byte[] byteBuffer;
	static int roleRecordSize;
	static String[] roleNames;
	static String[] roleSprites;
	static String[] paletteNames;
	static String[] roleSpecs;
	static String[] roleData;
	// Skill ids per weapon type; each row holds 11 and 23 so pickSkill always ends.
	static byte[][] skillTable = new byte[][] { { 11, 23 }, { 11, 23, 17 }, { 11, 23, 37 } };
	static Image[] statusIcons = new Image[3];
	static Image numberImage;

	static Role[] heroes = new Role[1];
	static int heroIndex = 0;
	static Vector roleList = new Vector();
	static Vector effectList = new Vector();
	static Vector summonList;
	static int tick;
	static int frameMillis = 60;
	static int cameraX;
	static int cameraY;
	static int[][] map;
	static int mapCols;
	static int mapRows;
	static int tileWidth = 24;
	static int tileHeight = 24;
	static int currentMap;
	static int mapType;
	static boolean moveLeft;
	static boolean moveRight;
	static boolean moveUp;
	static boolean moveDown;
	static boolean attackHeld;

	// Plain flags and counters that roles set or read.
	static int attackHoldFrames;
	static int autoDirection;
	static int playerDx;
	static int collideX;
	static int collideY;
	static int collideW;
	static int collideH;
	static int targetX;
	static int targetY;
	static int targetW;
	static int targetH;
	static int deathTimer;
	static boolean heroDying;
	static boolean directionPressed;
	static int leftPressCount;
	static int rightPressCount;
	static boolean doorOpen;
	static int gameMode;
	static boolean heroBlocked;
	static byte heroHitStun = 2;
	static boolean heroShake;
	static boolean hideShadows;
	static int hitEffectTimer;
	static int hitSparkX1;
	static int hitSparkY1;
	static int hitSparkX2;
	static int hitSparkY2;
	static int hitSparkX3;
	static int hitSparkY3;
	static boolean pauseRequested;
	static int stopCounter;
	static boolean stopFlag;
	static int textColor = 0xFFFFFF;
	static String unknownName = "无名";
	// Index 0 switches the music, index 1 the tips.
	static byte[] soundFlags = new byte[] { 1, 1 };
	static String currentMusic = "";
	static long musicStart;
	static boolean musicFinished = true;
	static Hashtable flags = new Hashtable();
	static String tipText;
	static long tipEnd;

	boolean lockScroll;
	int cameraOffset;
	boolean paused;
	int sceneIndex;
	Thread thread;
	EnemyAi enemyAi;

	public AppConfig() {
		spriteArchive = new ResourceArchive("/sprite.bin", true);
		animArchive = new ResourceArchive("/data.bin", true);
		// Role records: a two byte count, then one record of roleRecordSize bytes per role id.
		byteBuffer = animArchive.getEntry("/role.dat");
		// Big-endian two byte count. Example: a 402 byte file with count 10 gives records of 40
		// bytes. A count of 0 makes this division throw.
		int count = (byteBuffer[0] & 255) << 8 | byteBuffer[1] & 255;
		roleRecordSize = (byteBuffer.length - 2) / count;
		// One row per role id: id, name, sprite, palette, spec, skill data.
		String[][] rows = new String[count][6];
		StringUtil.loadTable("/role.txt", rows);
		roleNames = new String[count];
		roleSprites = new String[count];
		paletteNames = new String[count];
		roleSpecs = new String[count];
		roleData = new String[count];
		for (int idx = 0; idx < count; idx++) {
			// Column 0 of each row is not kept: the arrays are indexed by row.
			roleNames[idx] = rows[idx][1];
			roleSprites[idx] = rows[idx][2];
			paletteNames[idx] = rows[idx][3];
			roleSpecs[idx] = rows[idx][4];
			roleData[idx] = rows[idx][5];
		}
		for (int idx = 0; idx < statusIcons.length; idx++) {
			statusIcons[idx] = loadImage(spriteArchive, "/icon" + idx + ".png", null);
		}
		numberImage = loadImage(spriteArchive, "/num.png", null);
		enemyAi = new EnemyAi(this);
		// Team 0 loads no sprite in Role, so the hero's sheet and images come from the sprite
		// archive here; role 0 reads no attack from its record either.
		Role hero = new Role(0, 0, 0);
		hero.controlMode = 1;
		// Example: level 3 gives attack 18.
		hero.attack = hero.level * 6;
		hero.loadSprite(hero.fireCrd, spriteArchive);
		hero.images = new Image[hero.bodyPartsA.length];
		for (int idx = 0; idx < hero.images.length; idx++) {
			hero.images[idx] = loadImage(spriteArchive, "/" + hero.bodyPartsA[idx] + ".png", null);
		}
		heroes[heroIndex] = hero;
		loadScene("/A0_0.s");
	}

	/**
	 * The null check runs under the lock, so repeated calls start one loop thread. thread is never
	 * cleared, so it starts at most once.
	 */
	public synchronized void showNotify() {
		paused = false;
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public void hideNotify() {
		// The loop thread keeps running while hidden and only skips stepping.
		paused = true;
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * The game loop: runs until the MIDlet quits, and steps the game only while shown and not
	 * paused.
	 */
	public void run() {
		// The loop ends once MainMIDlet.instance is null.
		while (MainMIDlet.instance != null) {
			long start = System.currentTimeMillis();
			if (!paused && isShown()) {
				step();
				repaint();
				serviceRepaints();
			}
			// Example: frameMillis 60 and a 45 ms step sleep 15 ms. A 70 ms step still sleeps 1
			// ms, so the thread always yields.
			long rest = frameMillis - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * One tick: the held keys walk the hero, then every role updates and every enemy may decide.
	 */
	void step() {
		tick++;
		// Effects last one tick: the game has no art to draw them with.
		effectList.removeAllElements();
		Role hero = heroes[heroIndex];
		// With several keys held, up wins, then down, left and right.
		int dir = moveUp ? 1 : moveDown ? 2 : moveLeft ? 3 : moveRight ? 4 : 0;
		// The hero walks only in states up to 1 and in state 99.
		if (dir != 0 && (hero.state <= 1 || hero.state == 99)) {
			hero.pressDirection(dir);
			// Hero and camera move only when the step is clear.
			if (canMove(hero)) {
				moveCamera(hero.getDirectionCode());
			}
		}
		// A role removed or a scene changed during this tick is not updated again.
		Role[] roles = new Role[roleList.size()];
		roleList.copyInto(roles);
		for (int idx = 0; idx < roles.length; idx++) {
			if (roleList.contains(roles[idx])) {
				roles[idx].update();
				decide(roles[idx], heroes[heroIndex]);
			}
		}
		// A started player whose clock has not moved half a second on plays nothing either: the
		// emulator starts one even where no sound device can be had.
		musicFinished = musicPlayer == null || musicPlayer.player == null
				|| musicPlayer.player.getState() != Player.STARTED
				|| musicPlayer.player.getMediaTime() <= 0 && System.currentTimeMillis() - musicStart > 500;
	}

	/**
	 * Every aiDelay ticks an idle enemy decides: a boss through EnemyAi, any other by its skill
	 * table when the hero is in reach of hit group 14; else it approaches. An approaching enemy
	 * keeps walking between decisions until it stands beside the hero.
	 */
	void decide(Role enemy, Role hero) {
		// Only living enemies of role type 1 or 11 outside team 0 decide.
		if (enemy.team == 0 || enemy.hp <= 0 || enemy.roleType != 1 && enemy.roleType != 11) {
			return;
		}
		// The special's last frame sets spawnSafe: the special ends there.
		if (enemy.state == 53 && EnemyAi.spawnSafe) {
			EnemyAi.spawnSafe = false;
			enemy.state = 0;
		}
		// Chasing goes on every tick, not only on decision ticks.
		if (enemy.chasing && enemy.state <= 1) {
			approach(enemy, hero);
		}
		// aiTimer counts idle ticks only. With aiDelay 20 and aiTimer 0, the 20th idle tick
		// decides; a negative start delays that.
		if (enemy.state > 1 || ++enemy.aiTimer < enemy.aiDelay) {
			return;
		}
		enemy.aiTimer = 0;
		// skipTurn spends one decision and is cleared.
		if (enemy.skipTurn) {
			enemy.skipTurn = false;
			return;
		}
		// Cleared so that a choice setting no action leaves the state untouched.
		enemy.nextAction = 0;
		if (enemy.roleType == 11) {
			enemyAi.chooseAction(enemy.roleId, enemy, hero, enemy.team);
		} else if (enemy.checkHitGroup(enemy, hero, 0, (byte) 14)) {
			enemy.pickSkill(0);
		} else {
			approach(enemy, hero);
		}
		if (enemy.nextAction != 0) {
			enemy.state = actionState(enemy.nextAction);
			enemy.frame = 0;
			// 4 faces right and 3 left, matching canMove's steps in x.
			enemy.faceDir = (byte) (enemy.x < hero.x ? 4 : 3);
			if (enemy.state == 35) {
				// The grab lands on every contact.
				enemy.hitInterval = 1;
			}
			if (enemy.state == 38) {
				enemy.startAttackTrail();
			}
		}
	}

	/**
	 * Skills become the states whose animations are the hit groups EnemyAi pairs with them; 27
	 * is the summon. Other codes are states as they are.
	 */
	static byte actionState(int action) {
		// In the default case, codes above 127 wrap when cast to byte.
		switch (action) {
		case 11:
			return 2;
		case 23:
			return 13;
		case 17:
			return 14;
		case 37:
			return 50;
		case 27:
			return 42;
		default:
			return (byte) action;
		}
	}

	public static boolean canUseSkill(Role actor, int id) {
		// A role with no skill list can use no skill.
		if (actor.skillIds != null) {
			for (int idx = 0; idx < actor.skillIds.length; idx++) {
				if (actor.skillIds[idx] == id) {
					return true;
				}
			}
		}
		return false;
	}

	/** The special attack (state 53) is skill 53 of the role's skill data. */
	public static boolean hasSpecial(Role actor) {
		return canUseSkill(actor, 53);
	}

	public void specialAttack(Role actor, Role target) {
		actor.state = 53;
		actor.frame = 0;
		actor.faceDir = (byte) (actor.x < target.x ? 4 : 3);
		// Scrolling stays locked until the special's animation ends.
		lockScroll = true;
		// The label goes up before takeDamage changes hp. refreshHero then caps hp and starts the
		// hero's death at 0.
		int damage = applyHit(actor, target, -1);
		applyDamage(target, damage);
		target.takeDamage(damage);
		target.hitByState = 53;
		target.hurtTicks = 0;
		target.state = 20;
		target.frame = 0;
		refreshHero(target);
	}

	public boolean rollChance(int percent) {
		// randomInt gives 0 to 99, so 0 never passes and 100 always does. Example: 30 passes on 30
		// of the 100 values.
		return randomInt(0, 100) < percent;
	}

	/** True when no enemy but one is left. */
	public boolean isClear() {
		int enemies = 0;
		for (int idx = 0; idx < roleList.size(); idx++) {
			Role role = (Role) roleList.elementAt(idx);
			if (role.team != 0 && role.hp > 0 && (role.roleType == 1 || role.roleType == 11)) {
				enemies++;
			}
		}
		return enemies <= 1;
	}

	/**
	 * One step along PathFinder's path to the target's tile; next to it, the actor lines up beside
	 * the target and stops there.
	 */
	public void approach(Role actor, Role target) {
		// Pixels become tiles by whole division: x 50 with 24 pixel tiles is column 2.
		Vector path = PathFinder.findPath(map, actor.x / tileWidth, actor.y / tileHeight, target.x / tileWidth,
				target.y / tileHeight);
		// Without a longer path, the goal is 20 pixels beside the target, on the actor's side.
		int goalX = target.x + (actor.x < target.x ? -20 : 20);
		int goalY = target.y;
		// The path runs back from the goal to the start, so the next tile is the one before last.
		if (path.size() > 1) {
			// Example: a path of goal, middle tile and start has size 3 and picks index 1.
			int[] next = (int[]) path.elementAt(path.size() - 2);
			// Tile centre: column 3 gives 3 * 24 + 12 = 84.
			goalX = next[0] * tileWidth + tileWidth / 2;
			goalY = next[1] * tileHeight + tileHeight / 2;
		}
		int dx = goalX - actor.x;
		int dy = goalY - actor.y;
		actor.faceDir = (byte) (actor.x < target.x ? 4 : 3);
		// Within speed on both axes counts as arrived: the actor idles and stops chasing.
		actor.chasing = Math.abs(dx) >= actor.speed || Math.abs(dy) >= actor.speed;
		if (!actor.chasing) {
			actor.state = 0;
			return;
		}
		// The vertical gap closes first, then the horizontal one.
		if (Math.abs(dy) >= actor.speed) {
			actor.moveDir = (byte) (dy < 0 ? 1 : 2);
		} else {
			actor.moveDir = (byte) (dx < 0 ? 3 : 4);
		}
		// A blocked step ends the chase instead of trying again.
		if (canMove(actor)) {
			actor.moveForward();
		} else {
			actor.state = 0;
			actor.chasing = false;
		}
	}

	/** The step of role.speed in role.moveDir stays on the map and off walls. */
	public boolean canMove(Role role) {
		int x = role.x;
		int y = role.y;
		// 1 up, 2 down, 3 left, 4 right. Any other code tests the current spot.
		switch (role.moveDir) {
		case 1:
			y -= role.speed;
			break;
		case 2:
			y += role.speed;
			break;
		case 3:
			x -= role.speed;
			break;
		case 4:
			x += role.speed;
			break;
		default:
			break;
		}
		// The far edges are exclusive: 10 columns of 24 pixels end before x 240.
		if (x < 0 || y < 0 || x >= mapCols * tileWidth || y >= mapRows * tileHeight) {
			return false;
		}
		// map is indexed row first, and a negative tile is a wall.
		return map[y / tileHeight][x / tileWidth] >= 0;
	}

	/**
	 * Moves the hero one step in dir (as Role.step counts directions), scrolling the camera as
	 * Role.pushBack does for team 0.
	 */
	public void moveCamera(int dir) {
		Role hero = heroes[heroIndex];
		byte pushDir = hero.pushDir;
		// pushDir is borrowed for the push and put back after it, so the hero's own push direction
		// survives.
		hero.pushDir = (byte) hero.mirrorDirection(dir);
		// Slowed halves the step: speed 6 becomes 3.
		hero.pushBack(hero.slowed ? hero.speed >> 1 : hero.speed);
		hero.pushDir = pushDir;
	}

	/** The camera follows the hero only once the hero passes the middle of the screen. */
	public boolean isBlocked(int dir) {
		Role hero = heroes[heroIndex];
		switch (dir) {
		case 1:
			// lockScroll blocks every direction.
			return lockScroll || hero.screenY > screenHeight / 2;
		case 2:
			return lockScroll || hero.screenY < screenHeight / 2;
		case 3:
			return lockScroll || hero.screenX > screenWidth / 2;
		// Direction 4 and any other code take the right-hand test.
		default:
			return lockScroll || hero.screenX < screenWidth / 2;
		}
	}

	/**
	 * Reads a scene: column A holds the map's columns and rows, then its tiles (negative is a
	 * wall); B, C and D hold each role's id and tile. Role 0 places the hero.
	 */
	public void loadScene(String path) {
		DataTable table = new DataTable(path, 1);
		short[] cells = table.getRow(DataTable.firstRow);
		// The first two cells size the map. Tiles follow row by row at cell 2 + row * mapCols +
		// col.
		mapCols = cells[0];
		mapRows = cells[1];
		map = new int[mapRows][mapCols];
		for (int row = 0; row < mapRows; row++) {
			for (int col = 0; col < mapCols; col++) {
				map[row][col] = cells[2 + row * mapCols + col];
			}
		}
		// Example: "/A12_0.s" gives 12. The path needs two characters before the number and a '_'
		// after it.
		sceneIndex = Integer.parseInt(path.substring(2, path.indexOf('_')));
		currentMap = sceneIndex;
		// Clearing "s" ends a pending reload after the hero's death.
		flags.remove("s");
		lockScroll = false;
		// Both twin locks start open in every scene.
		EnemyAi.lockedA = false;
		EnemyAi.lockedB = false;
		Role hero = heroes[heroIndex];
		// The hero comes back at full hp and idle in every scene.
		hero.hp = hero.maxHp;
		hero.state = 0;
		hero.frame = 0;
		hero.offsetX = 0;
		hero.offsetY = 0;
		hero.invisible = false;
		// The hero is always the first role in the list.
		roleList.removeAllElements();
		roleList.addElement(hero);
		// The id list has no count: reading past its end throws.
		for (int idx = 0; ; idx++) {
			int id;
			try {
				id = table.valueB(DataTable.firstRow, idx);
			} catch (ArrayIndexOutOfBoundsException e) {
				break;
			}
			int tileX = table.valueC(DataTable.firstRow, idx);
			int tileY = table.valueD(DataTable.firstRow, idx);
			if (id == 0) {
				hero.x = tileX * tileWidth + tileWidth / 2;
				hero.y = tileY * tileHeight + tileHeight / 2;
			} else {
				// Scene roles always spawn one at a time on team 1.
				spawnEffect(id, 1, tileX, tileY, 1, 0, 0);
			}
		}
		// This centres the hero but keeps the map edges on screen. Example: screen 240 and map 480
		// wide; hero x 100 gives 0 and hero x 400 gives -240. A map narrower than the screen gets
		// a positive offset.
		cameraX = Math.max(screenWidth - mapCols * tileWidth, Math.min(0, screenWidth / 2 - hero.x));
		cameraY = Math.max(screenHeight - mapRows * tileHeight, Math.min(0, screenHeight / 2 - hero.y));
		hero.screenX = hero.x + cameraX;
		hero.screenY = hero.y + cameraY;
		playMusic("/bg.mid");
	}

	/** The level ends: the next scene loads, and after the last the first. */
	public void changeLevel(int team, int unused1, int unused2) {
		// Scene n leads to scene n + 1. A name missing from the data archive wraps to scene 0.
		String next = "/A" + (sceneIndex + 1) + "_0.s";
		if (animArchive.indexOf(next) < 0) {
			next = "/A0_0.s";
		}
		loadScene(next);
	}

	/** Adds count new roles on a tile, shifted by dx and dy pixels. */
	public void spawnEffect(int roleId, int team, int tileX, int tileY, int count, int dx, int dy) {
		for (int idx = 0; idx < count; idx++) {
			Role role = new Role(roleId, team, roleList.size());
			role.x = tileX * tileWidth + tileWidth / 2 + dx;
			role.y = tileY * tileHeight + tileHeight / 2 + dy;
			// groundY starts at the spawn height.
			role.groundY = role.y;
			roleList.addElement(role);
		}
	}

	/**
	 * Removes a dead role; an enemy credits the hero its reward and a kill. A twin (30, 31) first
	 * goes down (state 45) and sets its lock; it is removed once its partner's lock is set too.
	 */
	public void killRole(Role role, int team) {
		// A twin's first death only sets state 45 and its lock. A later call, once it is in state
		// 45, falls through to removal.
		if ((role.roleId == 30 || role.roleId == 31) && role.state != 45) {
			role.state = 45;
			role.frame = 0;
			if (role.roleId == 30) {
				EnemyAi.lockedA = true;
			} else {
				EnemyAi.lockedB = true;
			}
			return;
		}
		// removeElement is false for a role already gone, so the reward and the kill count once.
		// The team argument, not the role's own team, decides the credit.
		if (roleList.removeElement(role) && team != 0) {
			heroes[heroIndex].experience += role.expReward;
			heroes[heroIndex].kills++;
		}
	}

	/** An object or hazard role is spent. */
	public void hitRole(Role role, int team) {
		roleList.removeElement(role);
	}

	/** Fires once: the role's name is said in a bubble over the hero and the role is removed. */
	public void triggerEvent(Role role) {
		// Removing first shows the bubble only once per role.
		if (roleList.removeElement(role)) {
			heroes[heroIndex].setBubble(role.roleName, 2000);
		}
	}

	public boolean hasItem(int id) {
		return findRole(id) != null;
	}

	/** The role of that id turns into count roles of newId. */
	public void useItem(int newId, int count, int id) {
		Role item = findRole(id);
		if (item != null) {
			roleList.removeElement(item);
			// The new roles stand at the centre of the item's tile, not at its exact spot.
			spawnEffect(newId, item.team, item.x / tileWidth, item.y / tileHeight, count, 0, 0);
		}
	}

	private Role findRole(int id) {
		for (int idx = 0; idx < roleList.size(); idx++) {
			Role role = (Role) roleList.elementAt(idx);
			// The first role with that id in list order wins.
			if (role.roleId == id) {
				return role;
			}
		}
		return null;
	}

	/** Stops the current track and starts another; the death track plays once. */
	static void playMusic(String name) {
		// The old player stops before the new one is made.
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer = null;
		}
		currentMusic = name;
		if (soundFlags[0] != 0) {
			musicPlayer = new MusicPlayer(name, "audio/midi");
			// The argument is false only for names holding "/die".
			musicPlayer.play(name.indexOf("/die") < 0);
			musicStart = System.currentTimeMillis();
		}
		// With music off there is no player, and the track counts as finished.
		musicFinished = musicPlayer == null || musicPlayer.player == null;
	}

	public void playSfx(int index, boolean restart) {
		if (sounds[index] != null) {
			sounds[index].play(restart);
		}
	}

	/** Damage from attack, defense and crit rate; at least 1. */
	static int applyHit(Role attacker, Role target, int type) {
		// The roll is 90 to 110 percent. Example: attack 50, roll 90 and defense 20 give 45 - 10 =
		// 35; a crit makes it 70.
		int damage = attacker.attack * randomInt(90, 111) / 100 - target.defense / 2;
		if (randomInt(0, 100) < attacker.critRate) {
			damage *= 2;
		}
		// The floor applies after the crit, so every hit deals at least 1.
		return damage < 1 ? 1 : damage;
	}

	/** Damage dealt by the hero shrinks by a tenth for each difficulty step. */
	static int scaleDamage(int damage) {
		// Example: difficulty 2 keeps 80 percent, so 50 becomes 40. Whole division rounds down: 7
		// becomes 5.
		return scaleValue(damage, 100 - Role.difficulty * 10);
	}

	static int scaleValue(int value, int percent) {
		return value * percent / 100;
	}

	/** Shows the number over the role; callers change hp themselves. */
	static void applyDamage(Role role, int damage) {
		// Negative damage is healing: -15 shows "+15".
		role.setLabel(damage < 0 ? "+" + -damage : "-" + damage, 500);
	}

	/** The role stands on screen. */
	static boolean isTargetable(Role role) {
		int x = role.x + cameraX;
		int y = role.y + cameraY;
		// Points on the screen edges count as on screen.
		return x >= 0 && x <= screenWidth && y >= 0 && y <= screenHeight;
	}

	/** Keeps hp in range and starts the hero's death at 0 hp. */
	static void refreshHero(Role role) {
		// Any role's hp is capped at maxHp, but only team 0 dies here.
		if (role.hp > role.maxHp) {
			role.hp = role.maxHp;
		}
		// The state 30 check starts the death only once.
		if (role.hp <= 0 && role.team == 0 && role.state != 30) {
			role.hp = 0;
			role.state = 30;
			role.frame = 0;
			heroDying = true;
			playMusic("/die.mid");
		}
	}

	/** Flag "s" at 2 makes the dead hero's scene load again. */
	static void gameOver() {
		flags.put("s", new Integer(2));
	}

	static int getFlag(String key) {
		Integer value = (Integer) flags.get(key);
		return value == null ? 0 : value.intValue();
	}

	/** A number in [min, max). */
	static int randomInt(int min, int max) {
		// max must exceed min. The result never reaches max.
		return min + random.nextInt(max - min);
	}

	static boolean collides(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		// The tests are strict, so boxes that only share an edge do not collide. Example: x 0
		// width 10 and x 10 do not.
		return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
	}

	static Image loadImage(ResourceArchive archive, String path, String palette) {
		if (archive == null) {
			return DeviceInfo.loadImage(path, palette);
		}
		return archive.getImage(path);
	}

	static SpriteData readSprite(ResourceArchive archive, String name) {
		byte[] data = archive == null ? readResourceBytes(name) : archive.getEntry(name);
		return data == null ? null : new SpriteData(data);
	}

	static void drawRegion(Graphics g, Image image, int x, int y, int width, int height, int transform, int dx,
			int dy) {
		if (image != null) {
			g.drawRegion(image, x, y, width, height, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
		}
	}

	static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	static void drawImage(Graphics g, Image image, int x, int y) {
		if (image != null) {
			g.drawImage(image, x, y, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/** Digits cut from a strip of ten, each width pixels wide, gap pixels apart. */
	static void drawNumber(Graphics g, Image digits, String number, int x, int y, int width, int gap) {
		for (int idx = 0; idx < number.length(); idx++) {
			// Only '0' to '9' are allowed. Example: '7' with width 8 cuts from x 56.
			drawRegion(g, digits, (number.charAt(idx) - '0') * width, 0, width, digits.getHeight(), 0,
					x + idx * (width + gap), y);
		}
	}

	static void drawMarker(Graphics g, int x, int y) {
		g.setColor(0xFFFF00);
		g.fillTriangle(x, y, x + 8, y, x + 4, y + 6);
	}

	/** Splits text into lines about width pixels wide. */
	static String[] wrapText(String text, int width) {
		Vector lines = new Vector();
		for (int start = 0; start < text.length();) {
			// The width passes as a count of wide characters, width / wideCharWidth. Empty text
			// gives an empty array.
			String line = TextClipper.clipToWidth(text, start, width / wideCharWidth, font);
			lines.addElement(line);
			start += line.length();
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** Shows tip index for some seconds while tips are on. */
	static void showText(int index, int seconds) {
		if (soundFlags[1] != 0) {
			tipText = GameStrings.tips[index];
			// 1000L keeps the sum in long arithmetic.
			tipEnd = System.currentTimeMillis() + seconds * 1000L;
		}
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		for (int row = 0; row < mapRows; row++) {
			for (int col = 0; col < mapCols; col++) {
				// Walls are grey. Open tiles alternate two greens by the parity of row + col.
				g.setColor(map[row][col] < 0 ? 0x3A3A3A : (row + col) % 2 == 0 ? 0x4E6B34 : 0x56753A);
				g.fillRect(col * tileWidth + cameraX, row * tileHeight + cameraY, tileWidth, tileHeight);
			}
		}
		for (int idx = 0; idx < roleList.size(); idx++) {
			Role role = (Role) roleList.elementAt(idx);
			role.paint(g, cameraX, cameraY);
			role.drawAttackTrail(g);
		}
		g.setClip(0, 0, getWidth(), getHeight());
		// Labels and bubbles come in a second pass, so every role's body lies under them.
		for (int idx = 0; idx < roleList.size(); idx++) {
			Role role = (Role) roleList.elementAt(idx);
			role.drawLabel(g);
			role.drawBubble(g);
		}
		if (tipText != null && System.currentTimeMillis() < tipEnd) {
			drawText(g, tipText, 2, getHeight() - fontHeight - 2, 0, textColor);
		}
	}

	/** 1 to 4 walk, 5 attacks and the right soft key quits. */
	protected void keyPressed(int keyCode) {
		int key = mapKey(keyCode);
		// The key state is stored first, so walking takes effect on the next step.
		setKey(key, true);
		Role hero = heroes[heroIndex];
		// An attack starts only from states up to 1 or 99, like walking.
		if (key == 5 && (hero.state <= 1 || hero.state == 99)) {
			hero.attackType = 1;
			hero.state = 2;
			hero.frame = 0;
		} else if (key == 7) {
			MainMIDlet.quit();
		}
	}

	protected void keyReleased(int keyCode) {
		setKey(mapKey(keyCode), false);
	}

	private static void setKey(int key, boolean down) {
		// Keys 6 and 7 hold no state here.
		switch (key) {
		case 1:
			moveUp = down;
			break;
		case 2:
			moveDown = down;
			break;
		case 3:
			moveLeft = down;
			break;
		case 4:
			moveRight = down;
			break;
		case 5:
			attackHeld = down;
			break;
		default:
			break;
		}
	}
}
