/*
 * Drives the game through AppConfig.step and Role's combat methods, then checks hp, labels,
 * states, scene changes and the hero's credit. Before each test Game.start gives the AppConfig.
 * The hero faces right with one enemy 20 pixels to his right, the spot where approach stops an
 * enemy. Most tests set a role's state, frame and animation by hand and call tryEvade so one hit
 * lands without waiting on the AI. The rest step the loop until an attacking frame or state
 * appears, with a tick cap so a failing test still ends.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class CombatTest
{
    AppConfig app;
    Role hero;
    Role enemy;

    @Before
    public void setUp()
    {
        app = Game.start();
        hero = AppConfig.heroes[0];
        enemy = Game.role(1);
        // aiTimer must climb to aiDelay before decide chooses anything, so this keeps the enemy
        // from acting on its own during a test.
        enemy.aiTimer = -10000;
        // Direction 4 faces right, toward the enemy placed at x + 20.
        hero.faceDir = 4;
        Game.place(enemy, hero.x + 20, hero.y);
        app.step();
    }

    /** Steps until the role's frame is an attacking one, at most count ticks. */
    void stepToAttack(Role role, int count)
    {
        // Stops on the first attacking frame, or after count ticks so a role that never attacks
        // still ends the loop.
        for (int i = 0; i < count && !(role.currentFrame != null && role.currentFrame.attacking); i++)
        {
            app.step();
        }
    }

    @Test
    public void herosBlowHurtsTheEnemyInFrontAndAKillCreditsTheHero()
    {
        int hp = enemy.hp;
        hero.attackType = 1;
        hero.state = 2;
        stepToAttack(hero, 10);
        app.step();
        assertTrue(enemy.hp < hp);
        // The label follows applyDamage's format: a minus sign and the damage dealt.
        assertEquals("-" + (hp - enemy.hp), enemy.label);
        assertTrue(enemy.showHpBar);
        // 20 is the hurt state, the same one specialAttack puts its target in.
        assertEquals(20, enemy.state);

        int experience = hero.experience;
        // At 1 hp any hit kills, so killRole removes the enemy and credits its reward and one
        // kill.
        enemy.hp = 1;
        enemy.state = 0;
        hero.state = 2;
        hero.frame = 0;
        Game.steps(app, 10);
        assertFalse(AppConfig.roleList.contains(enemy));
        assertEquals(experience + enemy.expReward, hero.experience);
        // Assumes the hero starts the test with no kills.
        assertEquals(1, hero.kills);
    }

    @Test
    public void enemysBlowHurtsTheHeroUnlessHeDodges()
    {
        // Direction 3 faces left, toward the hero 20 pixels away; animation 14 is the hit group
        // decide checks reach with.
        enemy.faceDir = 3;
        enemy.state = 2;
        enemy.frame = 1;
        enemy.selectAnim(14);
        // At a dodge rate of 100 the test expects tryEvade to return false, the hero to keep full
        // hp and the dodge label to show.
        hero.dodgeRate = 100;
        assertFalse(enemy.tryEvade());
        assertEquals("闪避", hero.label);
        assertEquals(hero.maxHp, hero.hp);

        hero.dodgeRate = 0;
        assertTrue(enemy.tryEvade());
        assertTrue(hero.hp < hero.maxHp);
        assertEquals(20, hero.state);
    }

    @Test
    public void statusAttacksLabelTheHero()
    {
        // Ground hazards hit the box at the hero's feet.
        Game.place(enemy, hero.x + 20, hero.y + 20);
        // Each crd path picks the status the same hit inflicts; the test reads it back from the
        // hero's label and flags.
        enemy.faceDir = 3;
        enemy.frame = 1;
        enemy.selectAnim(14);
        enemy.crdPath = "/zhaoze.crd";
        enemy.tryEvade();
        assertEquals("减速", hero.label);
        assertTrue(hero.slowed);

        enemy.crdPath = "/rongyan.crd";
        AppConfig.tick = 1;
        enemy.tryEvade();
        assertEquals("灼烧", hero.label);

        // The last status lands from beside the hero, from state 13 in attack phase 1, and leaves
        // him in state 36.
        Game.place(enemy, hero.x + 20, hero.y);
        enemy.crdPath = "/jingling.crd";
        enemy.state = 13;
        enemy.attackPhase = 1;
        enemy.tryEvade();
        assertEquals("定身", hero.label);
        assertEquals(36, hero.state);
    }

    @Test
    public void enemiesTauntInBubbles()
    {
        enemy.state = 2;
        // A taunt need not show on every call, so speak is tried up to 50 times.
        for (int i = 0; i < 50 && !enemy.showBubble; i++)
        {
            enemy.speak();
        }
        assertTrue(enemy.showBubble);
        // The bubble's lines joined back together must give one whole taunt.
        String said = String.join("", enemy.bubbleLines);
        assertTrue(java.util.Arrays.asList(GameStrings.taunts).contains(said));
    }

    @Test
    public void theHeroDiesAndTheFirstSceneLoadsAgain()
    {
        // loadScene refills the hero's hp, so hp is lowered after it: at 1 any landed hit kills.
        app.loadScene("/A1_0.s");
        hero.hp = 1;
        Role boss = Game.role(59);
        Game.place(boss, hero.x + 20, hero.y);
        boss.faceDir = 3;
        app.step();
        boss.frame = 1;
        boss.selectAnim(14);
        boss.tryEvade();
        assertEquals(0, hero.hp);
        // refreshHero clamps hp to 0 and starts death state 30.
        assertEquals(30, hero.state);
        app.step();
        // Flag s at 2 asks for the scene to load again; loadScene removes it, so it reads 0 after
        // the reload.
        assertEquals(2, AppConfig.getFlag("s"));
        Game.steps(app, 40);
        // The reload lands on scene 0, not the scene the hero died in, with hp and state reset by
        // loadScene.
        assertEquals(0, AppConfig.currentMap);
        assertEquals(hero.maxHp, hero.hp);
        assertEquals(0, hero.state);
        assertEquals(0, AppConfig.getFlag("s"));
    }

    @Test
    public void theGuideFliesOffAndTheNextSceneLoads()
    {
        Role guide = Game.role(3);
        // The hero stands 30 pixels left of the guide, role 3; within 60 ticks scene 1 loads with
        // role 59 in it.
        Game.place(hero, guide.x - 30, guide.y);
        Game.steps(app, 60);
        assertEquals(1, AppConfig.currentMap);
        assertNotNull(Game.role(59));
        app.loadScene("/A3_0.s");
        // From scene 3 the next path is /A4_0.s; the test expects it absent, so changeLevel wraps
        // to scene 0.
        app.changeLevel(1, 0, 0);
        assertEquals(0, AppConfig.currentMap);
    }

    @Test
    public void theTrailAndTheSlashHitTheHeroAsTheyAreDrawn()
    {
        app.loadScene("/A1_0.s");
        Role boss = Game.role(59);
        boss.aiTimer = -10000;
        // At 60 pixels the boss stands well off the hero, farther than approach's 20 pixel
        // stopping spot.
        Game.place(boss, hero.x + 60, hero.y);
        boss.faceDir = 3;
        // A 176 by 220 image gives paint a Graphics to draw on off screen.
        Graphics g = Image.createImage(176, 220).getGraphics();
        app.step();
        boss.state = 38;
        boss.startAttackTrail();
        // paint runs drawAttackTrail for each role, so every tick is painted too; the loop ends on
        // the first lost hp or after 60 ticks.
        for (int i = 0; i < 60 && hero.hp == hero.maxHp; i++)
        {
            app.step();
            app.paint(g);
        }
        assertEquals(38, boss.state);
        assertTrue(hero.hp < hero.maxHp);
        assertEquals(20, hero.state);

        int hp = hero.hp;
        boss.stopAttackTrail();
        boss.state = 39;
        boss.frame = 0;
        // Steps until state 39 has set slashColors, at most 10 ticks, then paints once before
        // checking hp.
        for (int i = 0; i < 10 && boss.slashColors == null; i++)
        {
            app.step();
        }
        app.paint(g);
        assertTrue(hero.hp < hp);
    }

    @Test
    public void damageComesFromAttackDefenseAndCrit()
    {
        enemy.attack = 50;
        hero.defense = 20;
        enemy.critRate = 0;
        // The expected values assume every random draw comes out at its lowest: attack 50 at 90
        // percent is 45, less half of defense 20 leaves 35, and a crit doubles that to 70.
        Game.rolls(0);
        assertEquals(50 * 90 / 100 - 10, AppConfig.applyHit(enemy, hero, -1));
        enemy.critRate = 100;
        assertEquals((50 * 90 / 100 - 10) * 2, AppConfig.applyHit(enemy, hero, -1));
        // Defense 1000 drives damage far below zero, and applyHit raises it to its floor of 1.
        hero.defense = 1000;
        assertEquals(1, AppConfig.applyHit(enemy, hero, -1));
    }

    @Test
    public void shieldsTakeWholeHitsAndMpShieldsTakeFirst()
    {
        hero.hp = 100;
        // A shield of 5 swallows the whole 30 point hit and goes to -25; the next hit reaches hp:
        // 100 - 30 = 70.
        hero.shield = 5;
        hero.takeDamage(30);
        assertEquals(100, hero.hp);
        assertEquals(-25, hero.shield);
        hero.takeDamage(30);
        assertEquals(70, hero.hp);

        hero.mp = 50;
        // An mpShield of 10 absorbs 10 of 25, so mp drops 15 to 35; an mpShield of 30 takes all 25
        // and keeps 5.
        hero.mpShield = 10;
        hero.takeMp(25);
        assertEquals(35, hero.mp);
        assertEquals(0, hero.mpShield);
        hero.mpShield = 30;
        hero.takeMp(25);
        assertEquals(35, hero.mp);
        assertEquals(5, hero.mpShield);
    }

    @Test
    public void theSpecialCapturesInsteadOfHurting()
    {
        int hp = enemy.hp;
        // With specialReady the blow captures: state 41, hp untouched.
        hero.specialReady = true;
        hero.attackType = 1;
        hero.state = 2;
        stepToAttack(hero, 10);
        assertTrue(enemy.captured);
        assertEquals(41, enemy.state);
        assertEquals(hp, enemy.hp);
    }

    @Test
    public void hitReactionFollowsTheBlow()
    {
        // Expected reactions per hitByState and hitLevel; hitByState 37 also lifts the hero 15
        // pixels.
        hero.hitByState = 7;
        assertEquals(43, hero.chooseAttackState());
        hero.hitByState = 37;
        assertEquals(22, hero.chooseAttackState());
        assertEquals(-15, hero.offsetY);
        hero.hitByState = 2;
        hero.hitLevel = 2;
        assertEquals(22, hero.chooseAttackState());
        hero.hitLevel = 0;
        assertEquals(21, hero.chooseAttackState());
        hero.hp = 0;
        // At 0 hp the same hitByState 2 blow gives 22.
        assertEquals(22, hero.chooseAttackState());

        enemy.hitByState = 3;
        Role.shieldUp = false;
        assertEquals(22, enemy.chooseAttackState());
        enemy.hitByState = 2;
        assertEquals(21, enemy.chooseAttackState());
        // With the shield up and armed the blow gives 22, uses up shieldUp and lifts the enemy 20
        // pixels.
        Role.shieldUp = true;
        Role.shieldArmed = true;
        assertEquals(22, enemy.chooseAttackState());
        assertFalse(Role.shieldUp);
        assertEquals(-20, enemy.offsetY);
    }
}
