/*
 * Exercises EnemyAi.chooseAction, the boss summon and twin revive flows, Role.pickSkill and
 * PathFinder.findPath against a freshly started game. setUp makes a new AppConfig through
 * Game.start, takes the first hero and the first role with id 20 as the actor, steps once, then
 * resets the shared static cooldown tables and the petSummoned flag so one test cannot change the
 * branches open to the next. The decide helper fixes the actor's hp as a percentage of a 100 max,
 * clears its pending action, makes every random draw return one value through Game.rolls, and
 * returns the action chosen, so each assertion pins one branch of the choice logic. Other tests
 * step the full game loop to check that a chosen action becomes a state.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class EnemyTurnTest
{
    /**
     * Set again in setUp before every test from Game.start, which builds a new AppConfig and
     * reseeds the random source with 1.
     */
    AppConfig app;
    Role hero;
    Role actor;

    @Before
    public void setUp()
    {
        app = Game.start();
        hero = AppConfig.heroes[0];
        actor = Game.role(20);
        // The step runs before the resets below, so whatever it does to the cooldown slots or the
        // summon flag is undone before any test begins.
        app.step();
        EnemyAi.petSummoned = false;
        // Every cooldown slot is enabled with a last-use time of 0; bossesSummon and
        // role78DefensiveChoicesAndTheSpecial leave slots 1 and 3 disabled, which would otherwise
        // close branches in later tests.
        for (int i = 0; i < GameConfig.enabled.length; i++)
        {
            GameConfig.enabled[i] = true;
            GameConfig.lastTimes[i] = 0;
        }
    }

    /** Puts the actor beside the hero, in reach of its blows, or far from him. */
    void inReach(boolean reach)
    {
        // An offset of 20 pixels to the right is in reach and 100 is out of it; keeping the same y
        // makes the distance purely horizontal.
        Game.place(actor, hero.x + (reach ? 20 : 100), hero.y);
        // Resetting facing, state and pending action gives each decision the same start, whatever
        // the game loop last did to the actor.
        actor.faceDir = 3;
        actor.state = 0;
        actor.nextAction = 0;
    }

    /**
     * With maxHp at 100, hp equals the percentage, so decide(20, 50, 0) sets hp to 50; Game.rolls
     * makes each nextInt return roll clamped to bound minus one, and the pending action
     * chooseAction leaves is returned, 0 when nothing was chosen.
     */
    int decide(int lastAction, int hpPercent, int roll)
    {
        actor.maxHp = 100;
        actor.hp = hpPercent;
        actor.nextAction = 0;
        actor.state = 0;
        Game.rolls(roll);
        app.enemyAi.chooseAction(lastAction, actor, hero, actor.team);
        return actor.nextAction;
    }

    @Test
    public void aBossDecisionInTheGameBecomesItsState()
    {
        inReach(true);
        actor.skipTurn = true;
        // Each test here sets aiTimer to aiDelay just before a step that is expected to reach a
        // decision.
        actor.aiTimer = actor.aiDelay;
        // With skipTurn set, this step only clears the flag and leaves state 0; the decision comes
        // on the second step.
        app.step();
        assertEquals(0, actor.state);
        assertFalse(actor.skipTurn);
        actor.aiTimer = actor.aiDelay;
        // Facing 4 is set so the assertion below can show the decision turned the actor back to 3,
        // the facing inReach gives.
        actor.faceDir = 4;
        app.step();
        assertEquals(11, actor.nextAction);
        assertEquals(2, actor.state);
        assertEquals(3, actor.faceDir);
        // As with action 11 becoming state 2 above, some action ids map to another state number
        // and others such as 33 map to themselves, so nextAction and state cannot be compared
        // directly.
        assertEquals(13, AppConfig.actionState(23));
        assertEquals(14, AppConfig.actionState(17));
        assertEquals(50, AppConfig.actionState(37));
        assertEquals(33, AppConfig.actionState(33));
    }

    @Test
    public void theGrabHoldsTheHero()
    {
        app.loadScene("/A1_0.s");
        // Scene A1_0 holds role 59; the actor field is pointed at it, and one step lets the new
        // scene run before it is placed.
        actor = Game.role(59);
        app.step();
        inReach(true);
        // At 60% of max hp with every roll at 99, which clamps to each draw's highest choice, role
        // 59 goes to 35, matching decide(59, 60, 99) in role59SpecialChoices.
        actor.hp = actor.maxHp * 6 / 10;
        actor.aiTimer = actor.aiDelay;
        Game.rolls(99);
        app.step();
        assertEquals(35, actor.state);
        // Allows up to ten steps for the hero to reach state 27, stopping as soon as it does.
        for (int i = 0; i < 10 && hero.state != 27; i++)
        {
            app.step();
        }
        assertEquals(27, hero.state);
        assertTrue(hero.hp < hero.maxHp);
    }

    @Test
    public void anEnemyWalksRoundAWallAndStrikes()
    {
        Role enemy = Game.role(1);
        // The scene is cut down to the hero and one role-1 enemy so no other role blocks the path
        // or lands the hit.
        AppConfig.roleList.removeAllElements();
        AppConfig.roleList.addElement(hero);
        AppConfig.roleList.addElement(enemy);
        // Column 9 is wall from row 2 to row 5.
        Game.place(hero, 7 * 24 + 12, 3 * 24 + 12);
        // Tiles are 24 pixels and +12 centres a role in its tile: the hero sits in column 7 and
        // the enemy in column 11, both on row 3, with the wall column 9 between them.
        Game.place(enemy, 11 * 24 + 12, 3 * 24 + 12);
        // Up to 600 steps, ending as soon as the hero loses any hp.
        for (int i = 0; i < 600 && hero.hp == hero.maxHp; i++)
        {
            app.step();
            // The map is indexed by y/24 then x/24 and negative cells are wall, so this checks the
            // enemy never stands in a wall tile on any step.
            assertTrue(AppConfig.map[enemy.y / 24][enemy.x / 24] >= 0);
        }
        // Ending left of column 9 shows the enemy got past the wall before landing its hit.
        assertTrue(enemy.x < 9 * 24);
        assertTrue(hero.hp < hero.maxHp);
    }

    @Test
    public void bossesSummon()
    {
        // Below 75% hp role 20 summons the sisters of one attack frame.
        inReach(false);
        // Half hp is below the 75% named above, and out of reach this gives state 42.
        actor.hp = actor.maxHp / 2;
        actor.aiTimer = actor.aiDelay;
        int roles = AppConfig.roleList.size();
        app.step();
        assertEquals(42, actor.state);
        // Ninety steps let the summon finish; it may add at most two roles and leaves cooldown
        // slot 1 disabled.
        Game.steps(app, 90);
        assertNotNull(Game.role(6));
        assertTrue(AppConfig.roleList.size() <= roles + 2);
        assertFalse(GameConfig.enabled[1]);

        // Here role 59 is forced straight into state 42 with summonTicks at 60 instead of
        // deciding, and within ten steps petSummoned is set, the flag that role59SpecialChoices
        // shows switching its picks from 27 and 35 to 36 and 37.
        app.loadScene("/A1_0.s");
        Role boss = Game.role(59);
        boss.state = 42;
        boss.summonTicks = 60;
        Game.steps(app, 10);
        assertTrue(EnemyAi.petSummoned);
        assertNull(Game.role(60));
        assertNotNull(Game.role(123));
    }

    @Test
    public void role20MeleeChoices()
    {
        // With only skill 11 offered, any attack chosen in reach must be 11.
        actor.skillIds = new byte[] { 11 };
        inReach(true);
        assertEquals(11, decide(20, 100, 0));
        inReach(false);
        // Out of reach, 90% hp gives 2 and 50% gives 27, so a threshold lies between them.
        assertEquals(2, decide(20, 90, 0));
        assertEquals(27, decide(20, 50, 0));
        // With slot 1 disabled and the actor 20 pixels lower, 50% hp gives 33 instead of 27; the
        // move is undone straight after.
        GameConfig.enabled[1] = false;
        actor.y += 20;
        assertEquals(33, decide(20, 50, 0));
        actor.y -= 20;
        // At 20% hp a roll of 9 gives 4, while a roll of 0 leaves no pending action and sets state
        // 1 directly.
        assertEquals(4, decide(20, 20, 9));
        assertEquals(0, decide(20, 20, 0));
        assertEquals(1, actor.state);
        // Nothing is decided for a dead actor, a busy hero or a busy actor.
        assertEquals(0, decide(20, 0, 0));
        // A hero in state 30 blocks any choice, even at 90% out of reach where 2 was picked above.
        hero.state = 30;
        assertEquals(0, decide(20, 90, 0));
    }

    @Test
    public void roles13And81IdleChoices()
    {
        // The first argument to decide takes 13 and 81 interchangeably here; at 80% hp rolls 7 and
        // 8 split the two skills, and at 30% rolls 1 and 2 do, so the split point moves with hp.
        actor.skillIds = new byte[] { 11, 23 };
        inReach(true);
        assertEquals(11, decide(13, 80, 7));
        assertEquals(23, decide(81, 80, 8));
        assertEquals(11, decide(13, 30, 1));
        assertEquals(23, decide(13, 30, 2));
        inReach(false);
        assertEquals(2, decide(81, 30, 5));
    }

    @Test
    public void role59SpecialChoices()
    {
        actor.skillIds = new byte[] { 11, 23, 37 };
        inReach(true);
        // Full hp in reach gives 11; at 60% roll 0 gives 27 and roll 99 gives 35.
        assertEquals(11, decide(59, 100, 0));
        assertEquals(27, decide(59, 60, 0));
        assertEquals(35, decide(59, 60, 99));
        // With petSummoned set, the same two rolls give 36 and 37 instead.
        EnemyAi.petSummoned = true;
        assertEquals(36, decide(59, 60, 0));
        assertEquals(37, decide(59, 60, 99));
        inReach(false);
        // Out of reach, 60% with roll 99 gives 38 and 30% with roll 0 gives 2.
        assertEquals(38, decide(59, 60, 99));
        assertEquals(2, decide(59, 30, 0));
        // With the hero in state 27, the state theGrabHoldsTheHero waits for, the choice is 1
        // instead.
        hero.state = 27;
        assertEquals(1, decide(59, 60, 0));
    }

    @Test
    public void role91RangedChoices()
    {
        actor.skillIds = new byte[] { 11, 23 };
        inReach(true);
        // At full hp in reach the tick decides between 40 and 11: tick 120 gives 40 and tick 121
        // gives 11.
        AppConfig.tick = 120;
        assertEquals(40, decide(91, 100, 0));
        AppConfig.tick = 121;
        assertEquals(11, decide(91, 100, 0));
        assertEquals(23, decide(91, 80, 9));
        assertEquals(23, decide(91, 60, 6));
        assertEquals(23, decide(91, 30, 0));
        inReach(false);
        assertEquals(2, decide(91, 60, 9));
        assertEquals(1, actor.state);
        // At 10% out of reach with roll 9 the decision sets skipTurn, which, as the first test
        // shows, makes the next step pass without acting.
        decide(91, 10, 9);
        assertTrue(actor.skipTurn);
    }

    @Test
    public void role48AggressiveChoices()
    {
        // Only skill 23 is offered; out of reach this role answers 2 at both 80% and 30% hp and is
        // left in state 1.
        actor.skillIds = new byte[] { 23 };
        inReach(true);
        assertEquals(23, decide(48, 100, 9));
        inReach(false);
        assertEquals(2, decide(48, 80, 9));
        assertEquals(2, decide(48, 30, 0));
        assertEquals(1, actor.state);
    }

    @Test
    public void role78DefensiveChoicesAndTheSpecial()
    {
        // With skill 53 out of reach, full hp and roll 9 give 2, while 80% and roll 0 leave no
        // pending action but put the actor into state 53 and the hero into 20.
        actor.skillIds = new byte[] { 53 };
        inReach(false);
        assertEquals(2, decide(78, 100, 9));
        assertEquals(0, decide(78, 80, 0));
        assertEquals(53, actor.state);
        assertEquals(20, hero.state);
        // Freeing the hero and stepping once shows the special disables cooldown slot 3.
        hero.state = 0;
        app.step();
        assertFalse(GameConfig.enabled[3]);
        // The aiTimer is pushed far back so the 20 steps only let the special end and return the
        // actor to state 0.
        actor.aiTimer = -1000;
        Game.steps(app, 20);
        assertEquals(0, actor.state);
        actor.skillIds = new byte[] { 23 };
        inReach(true);
        assertEquals(23, decide(78, 30, 9));
        // A role 78 data row whose middle field is not a number makes hasSpecial false for a new
        // role 78.
        AppConfig.roleData[78] = "53,x,23";
        assertFalse(AppConfig.hasSpecial(new Role(78, 1, 0)));
    }

    @Test
    public void role30SupportChoices()
    {
        // At both 80% and 30% hp the roll picks 11 or 23, splitting after 4 at 80% and after 1 at
        // 30%.
        actor.skillIds = new byte[] { 11, 23 };
        inReach(true);
        assertEquals(11, decide(30, 80, 4));
        assertEquals(23, decide(30, 80, 5));
        assertEquals(11, decide(30, 30, 1));
        assertEquals(23, decide(30, 30, 2));
    }

    @Test
    public void aDownedTwinRevivesUnlessItsPartnerIsDown()
    {
        // Scene A3_0 holds roles 30 and 31; killing 30 alone sets state 45, and 210 steps later it
        // is back at half its max hp.
        app.loadScene("/A3_0.s");
        Role elder = Game.role(30);
        elder.hp = 0;
        app.killRole(elder, 1);
        assertEquals(45, elder.state);
        Game.steps(app, 210);
        assertEquals(elder.maxHp / 2, elder.hp);
        // Killing both means neither can revive, and one step removes both from roleList.
        app.killRole(elder, 1);
        app.killRole(Game.role(31), 1);
        app.step();
        assertNull(Game.role(30));
        assertNull(Game.role(31));
        // Loading the scene again must clear the static lockedA and lockedB flags left by the
        // kills above.
        app.loadScene("/A3_0.s");
        assertFalse(EnemyAi.lockedA || EnemyAi.lockedB);
    }

    @Test
    public void role31EvadeChoices()
    {
        actor.skillIds = new byte[] { 17 };
        inReach(true);
        // At 20 pixels skill 17 is picked; two pixels closer it is 4, and with no skills 4 is
        // picked even at 20 - 2 + 40 = 58 pixels.
        assertEquals(17, decide(31, 80, 0));
        actor.x -= 2;
        assertEquals(4, decide(31, 80, 0));
        actor.skillIds = null;
        actor.x += 40;
        assertEquals(4, decide(31, 80, 0));
    }

    @Test
    public void pickSkillChoosesFromTheWeaponsTable()
    {
        // Roll 0 gives 11 and roll 1 gives 23 for weapon 0, and pickSkill also stores its result
        // in nextAction.
        actor.weaponType = 0;
        Game.rolls(0);
        assertEquals(11, actor.pickSkill(0));
        Game.rolls(1);
        assertEquals(23, actor.pickSkill(0));
        assertEquals(23, actor.nextAction);
        actor.weaponType = 1;
        Game.rolls(2);
        assertEquals(17, actor.pickSkill(1));
        // skillSlot and crdPath change the result: slot 14 gives 11 until the path is /yj.crd,
        // which gives 30, and slot 16 with /pz.crd gives 32.
        actor.skillSlot = 14;
        assertEquals(11, actor.pickSkill(2));
        actor.crdPath = "/yj.crd";
        assertEquals(30, actor.pickSkill(2));
        actor.skillSlot = 16;
        actor.crdPath = "/pz.crd";
        assertEquals(32, actor.pickSkill(2));
    }

    /**
     * Builds a grid indexed [row][col] with -1 on every border cell and 0 inside, so the edges are
     * wall on all four sides.
     */
    int[][] grid(int cols, int rows)
    {
        int[][] grid = new int[rows][cols];
        for (int row = 0; row < rows; row++)
        {
            for (int col = 0; col < cols; col++)
            {
                grid[row][col] = row == 0 || col == 0 || row == rows - 1 || col == cols - 1 ? -1 : 0;
            }
        }
        return grid;
    }

    @Test
    public void findPathGoesRoundWallsAndGivesUpOnUnreachableGoals()
    {
        int[][] grid = grid(12, 10);
        // Column 5 is wall from row 1 to 6, leaving rows 7 and 8 open since row 9 is border, so
        // the path from (2,2) to (8,2) must go down and round.
        for (int row = 1; row < 7; row++)
        {
            grid[row][5] = -1;
        }
        // findPath takes start x, y then goal x, y; the returned points are [x, y] and the list
        // ends at the start, so it is walked back from the goal.
        Vector path = PathFinder.findPath(grid, 2, 2, 8, 2);
        int[] last = (int[]) path.lastElement();
        assertEquals(2, last[0]);
        assertEquals(2, last[1]);
        // Starting from the goal, each point must be one cell from the one before in a single axis
        // and lie on a non-negative cell.
        int[] previous = new int[] { 8, 2 };
        for (int i = 0; i < path.size(); i++)
        {
            int[] point = (int[]) path.elementAt(i);
            assertEquals(1, Math.abs(point[0] - previous[0]) + Math.abs(point[1] - previous[1]));
            assertTrue(grid[point[1]][point[0]] >= 0);
            previous = point;
        }
        // The shortest detour is 16 moves, 5 down to row 7, 6 across and 5 back up, so 14 is a
        // loose lower bound.
        assertTrue(path.size() >= 14);

        // Walling the goal's four neighbours makes it unreachable, and an empty vector comes back.
        grid[1][8] = -1;
        grid[3][8] = -1;
        grid[2][7] = -1;
        grid[2][9] = -1;
        assertEquals(0, PathFinder.findPath(grid, 2, 2, 8, 2).size());

        int[][] wide = grid(60, 5);
        // A goal 48 columns off in an open corridor also gives an empty path, while a 2-move
        // request succeeds once border cell 59 is opened, with the goal on that former border.
        assertEquals(0, PathFinder.findPath(wide, 2, 2, 50, 2).size());
        wide[2][59] = 0;
        assertEquals(2, PathFinder.findPath(wide, 57, 2, 59, 2).size());
    }
}
