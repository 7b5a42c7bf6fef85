/**
 * Picks an enemy's next action code from the action it last took and its remaining health.
 * chooseAction returns early for a dead or locked actor, works out an integer health percentage
 * and distances to the target, and hands off to one decide method chosen by lastAction. Each
 * decide method writes actor.nextAction, usually starting from 2 and switching to a skill code
 * (11, 17, 23 or 37) only when config.canUseSkill and actor.checkHitGroup against heroes[0] both
 * pass. Rolls from AppConfig.randomInt and MainMIDlet.app.rollChance pick between branches. The
 * static petSummoned, flag2 and flag4 carry state across calls.
 */
public class EnemyAi
{
    /**
     * Set once by the constructor; every decide method calls canUseSkill or approach on it, so it
     * must not be null.
     */
    AppConfig config;

    static boolean paused = false;
    static byte mode = 0;
    /**
     * Read by decideSpecial in the 40 to 94 percent band to choose between the 27/35 pair and the
     * 36/38/37 group.
     */
    static boolean petSummoned = false;
    /**
     * Cleared by decideSpecial whenever it picks action 27.
     */
    static boolean flag2 = false;
    static boolean flag3;
    static boolean flag5;
    /**
     * While set, decideRanged never picks action 40, even on a tick that is a multiple of 60.
     */
    static boolean flag4;
    static boolean flag6;
    static int counter;
    static byte subMode = 0;
    static int timer = 0;
    static boolean lockedA;
    static boolean lockedB;
    static boolean spawnLock;
    static boolean spawnSafe;
    static boolean phaseA;
    static boolean phaseB;
    static int phaseCount;
    static int phaseTicks;
    static int spawnDelay;

    public EnemyAi(AppConfig config)
    {
        this.config = config;
    }

    /**
     * Nothing is decided when the actor has no hp, heroes[0] is busy, or actor.state is 2 or more.
     * A lastAction not listed below leaves nextAction unchanged.
     */
    public void chooseAction(int lastAction, Role actor, Role target, int actorSide)
    {
        // These guards run before the division below, so a dead actor never reaches it; maxHp must
        // still be positive, because zero would throw ArithmeticException.
        if (actor.hp <= 0)
        {
            return;
        }
        if (AppConfig.heroes[0].isBusy())
        {
            return;
        }
        if (actor.state >= 2)
        {
            return;
        }

        // Integer division truncates: hp 37 of maxHp 40 gives 3700 / 40 = 92. A small living actor
        // can still get 0, such as hp 1 of maxHp 200, and most decide methods then match no band
        // and leave nextAction unchanged.
        int hpPercent = actor.hp * 100 / actor.maxHp;
        int actorX = actor.x;
        int actorY = actor.y;
        int targetX = target.x;
        int targetY = target.y;
        // The target is used only for these distances; every skill range check and approach below
        // works against heroes[0] instead. xDist goes only to decideEvade and yDist only to
        // decideMelee.
        int xDist = Math.abs(actorX - targetX);
        int yDist = Math.abs(actorY - targetY);

        // Cases 13 and 81 share decideIdle.
        switch (lastAction)
        {
            case 20:
                decideMelee(actor, hpPercent, yDist);
                break;
            case 13:
            case 81:
                decideIdle(actor, hpPercent);
                break;
            case 59:
                decideSpecial(actor, hpPercent);
                break;
            case 91:
                decideRanged(actor, hpPercent);
                break;
            case 48:
                decideAggressive(actor, hpPercent);
                break;
            case 78:
                decideDefensive(actor, hpPercent);
                break;
            case 30:
                decideSupport(actor, hpPercent);
                break;
            case 31:
                decideEvade(actor, xDist);
                break;
        }
    }

    /**
     * The first test picks 23 at any health; the bands below run only when it fails, and they
     * repeat the same check after putting 2 in place.
     */
    private void decideDefensive(Role actor, int hpPercent)
    {
        if (this.config.canUseSkill(actor, 23) && actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 16))
        {
            actor.nextAction = 23;
        }
        else if (hpPercent > 95 && hpPercent <= 100)
        {
            // In this band 2 is the base, and the roll below can only approach or reset to 2.
            actor.nextAction = 2;
            boolean canUse = this.config.canUseSkill(actor, 23);
            boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 16);
            if (canUse && inRange)
            {
                actor.nextAction = 23;
            }
            // Order matters here. A roll up to 10 that does not approach resets nextAction to 2,
            // overwriting the skill 23 chosen just above. Rolls come from randomInt(1, 11).
            int roll = AppConfig.randomInt(1, 11);
            if (roll <= 3)
            {
                this.config.approach(actor, AppConfig.heroes[0]);
            }
            else if (roll <= 10)
            {
                actor.nextAction = 2;
            }
        }
        else if (hpPercent > 50 && hpPercent <= 95)
        {
            // Both the special attack and this fallback re-check that heroes[0] is not busy.
            if (AppConfig.hasSpecial(actor) && GameConfig.enabled[3] && !AppConfig.heroes[0].isBusy())
            {
                // On this path the method does not touch nextAction, so the value from an earlier
                // call stays in place.
                MainMIDlet.app.specialAttack(actor, AppConfig.heroes[0]);
            }
            else
            {
                actor.nextAction = 2;
                boolean canUse = this.config.canUseSkill(actor, 23);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 16);
                if (canUse && inRange)
                {
                    actor.nextAction = 23;
                }
                int roll = AppConfig.randomInt(1, 11);
                if (roll <= 3)
                {
                    this.config.approach(actor, AppConfig.heroes[0]);
                }
                else if (roll <= 10)
                {
                    actor.nextAction = 2;
                }
            }
        }
        else if (hpPercent > 0 && hpPercent <= 50)
        {
            if (AppConfig.hasSpecial(actor) && GameConfig.enabled[3] && !AppConfig.heroes[0].isBusy())
            {
                MainMIDlet.app.specialAttack(actor, AppConfig.heroes[0]);
            }
            else
            {
                actor.nextAction = 2;
                boolean canUse = this.config.canUseSkill(actor, 23);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 16);
                if (canUse && inRange)
                {
                    actor.nextAction = 23;
                }
                int roll = AppConfig.randomInt(1, 11);
                if (roll <= 5)
                {
                    this.config.approach(actor, AppConfig.heroes[0]);
                }
                else if (roll <= 10)
                {
                    actor.nextAction = 2;
                }
            }
        }
    }

    /**
     * Same structure as decideDefensive but with no special-attack path: 51 to 100 percent
     * approaches on rolls 1 to 3 and 1 to 50 percent on rolls 1 to 5, while rolls 4 or 6 up to 10
     * force 2.
     */
    private void decideAggressive(Role actor, int hpPercent)
    {
        if (this.config.canUseSkill(actor, 23) && actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 16))
        {
            actor.nextAction = 23;
        }
        else if (hpPercent > 50 && hpPercent <= 100)
        {
            actor.nextAction = 2;
            boolean canUse = this.config.canUseSkill(actor, 23);
            boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 16);
            if (canUse && inRange)
            {
                actor.nextAction = 23;
            }
            // A roll of 4 to 10 overwrites a 23 picked just above with 2; only an approach roll
            // keeps it.
            int roll = AppConfig.randomInt(1, 11);
            if (roll <= 3)
            {
                this.config.approach(actor, AppConfig.heroes[0]);
            }
            else if (roll <= 10)
            {
                actor.nextAction = 2;
            }
        }
        else if (hpPercent > 0 && hpPercent <= 50)
        {
            actor.nextAction = 2;
            boolean canUse = this.config.canUseSkill(actor, 23);
            boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 16);
            if (canUse && inRange)
            {
                actor.nextAction = 23;
            }
            int roll = AppConfig.randomInt(1, 11);
            if (roll <= 5)
            {
                this.config.approach(actor, AppConfig.heroes[0]);
            }
            else if (roll <= 10)
            {
                actor.nextAction = 2;
            }
        }
    }

    /**
     * nextAction is set to 2 first, so every band that finds no usable skill ends on 2.
     */
    private void decideRanged(Role actor, int hpPercent)
    {
        actor.nextAction = 2;

        if (hpPercent <= 100 && hpPercent > 95)
        {
            // Every tick that is a multiple of 60 (for example 120) with enabled[2] set and flag4
            // clear returns 40 at once and skips every skill check. This check repeats in each
            // band from 50 percent upward.
            if (AppConfig.tick % 60 == 0 && GameConfig.enabled[2] && !flag4)
            {
                actor.nextAction = 40;
                return;
            }
            // About 8 rolls in 10 try skill 11 with range byte 14; the rest try 23 with range byte
            // 16.
            if (AppConfig.randomInt(1, 11) <= 8)
            {
                boolean canUse = this.config.canUseSkill(actor, 11);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 14);
                if (canUse && inRange)
                {
                    actor.nextAction = 11;
                }
            }
            else
            {
                boolean canUse = this.config.canUseSkill(actor, 23);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 16);
                if (canUse && inRange)
                {
                    actor.nextAction = 23;
                }
            }
        }
        else if (hpPercent <= 95 && hpPercent >= 75)
        {
            if (AppConfig.tick % 60 == 0 && GameConfig.enabled[2] && !flag4)
            {
                actor.nextAction = 40;
                return;
            }
            if (AppConfig.randomInt(1, 11) <= 8)
            {
                boolean canUse = this.config.canUseSkill(actor, 11);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 14);
                if (canUse && inRange)
                {
                    actor.nextAction = 11;
                }
            }
            else
            {
                boolean canUse = this.config.canUseSkill(actor, 23);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 16);
                if (canUse && inRange)
                {
                    actor.nextAction = 23;
                }
            }
        }
        else if (hpPercent < 75 && hpPercent >= 50)
        {
            if (AppConfig.tick % 60 == 0 && GameConfig.enabled[2] && !flag4)
            {
                actor.nextAction = 40;
                return;
            }
            // Rolls 1 to 4 try 11, 5 to 8 try 23, and 9 or 10 approach while leaving nextAction at
            // 2.
            int roll = AppConfig.randomInt(1, 11);
            if (roll <= 4)
            {
                boolean canUse = this.config.canUseSkill(actor, 11);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 14);
                if (canUse && inRange)
                {
                    actor.nextAction = 11;
                }
            }
            else if (roll <= 8)
            {
                boolean canUse = this.config.canUseSkill(actor, 23);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 16);
                if (canUse && inRange)
                {
                    actor.nextAction = 23;
                }
            }
            else if (roll < 11)
            {
                this.config.approach(actor, AppConfig.heroes[0]);
            }
        }
        else if (hpPercent < 50 && hpPercent >= 25)
        {
            boolean canUse = this.config.canUseSkill(actor, 23);
            boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 16);
            if (canUse && inRange)
            {
                actor.nextAction = 23;
            }
        }
        else if (hpPercent < 25 && hpPercent >= 0)
        {
            // skipTurn is set before the roll, so it holds whether the actor approaches or tries
            // 23.
            actor.skipTurn = true;
            if (AppConfig.randomInt(1, 11) <= 2)
            {
                this.config.approach(actor, AppConfig.heroes[0]);
            }
            else
            {
                boolean canUse = this.config.canUseSkill(actor, 23);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 16);
                if (canUse && inRange)
                {
                    actor.nextAction = 23;
                }
            }
        }
    }

    /**
     * Bands are 95 to 100, 40 to 94 and 1 to 39 percent; 95 itself falls in the top band, unlike
     * decideRanged.
     */
    private void decideSpecial(Role actor, int hpPercent)
    {
        if (hpPercent <= 100 && hpPercent >= 95)
        {
            actor.nextAction = 2;
            // Rolls up to 7 try 11, and higher rolls try 23; both fall back to 2.
            if (AppConfig.randomInt(1, 11) <= 7)
            {
                boolean canUse = this.config.canUseSkill(actor, 11);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 14);
                if (canUse && inRange)
                {
                    actor.nextAction = 11;
                }
            }
            else
            {
                boolean canUse = this.config.canUseSkill(actor, 23);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 16);
                if (canUse && inRange)
                {
                    actor.nextAction = 23;
                }
            }
        }
        else if (hpPercent < 95 && hpPercent >= 40)
        {
            // While heroes[0] reports isBusyAlt, the result is 1 and the flag logic is not reached.
            if (MainMIDlet.app.heroes[0].isBusyAlt())
            {
                actor.nextAction = 1;
                return;
            }
            // While petSummoned is clear, the choice is 27 or 35. Choosing 27 also clears flag2.
            if (!petSummoned)
            {
                if (MainMIDlet.app.rollChance(60))
                {
                    flag2 = false;
                    actor.nextAction = 27;
                }
                else
                {
                    actor.nextAction = 35;
                }
            }
            else if (MainMIDlet.app.rollChance(60))
            {
                actor.nextAction = 36;
            }
            else
            {
                // 38 is the fallback and is upgraded to 37 only when skill 37 is usable and
                // heroes[0] is inside range byte 42.
                actor.nextAction = 38;
                boolean canUse = this.config.canUseSkill(actor, 37);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 42);
                if (canUse && inRange)
                {
                    actor.nextAction = 37;
                }
            }
        }
        else if (hpPercent < 40 && hpPercent > 0)
        {
            actor.nextAction = 2;
            boolean canUse = this.config.canUseSkill(actor, 23);
            boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 16);
            if (canUse && inRange)
            {
                actor.nextAction = 23;
            }
        }
    }

    /**
     * Picks 17 only when the skill is usable, the range check with byte 20 passes and the
     * horizontal gap is at least 20; otherwise it picks 4.
     */
    private void decideEvade(Role actor, int xDist)
    {
        boolean canUse = this.config.canUseSkill(actor, 17);
        boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 20);
        if (canUse && inRange)
        {
            actor.nextAction = 17;
        }
        else
        {
            actor.nextAction = 4;
        }
        // This runs after the skill check and overrides it: with xDist 12, a ready skill 17 still
        // ends as 4.
        if (xDist < 20)
        {
            actor.nextAction = 4;
        }
    }

    /**
     * Same logic as decideIdle: at 50 percent or more the two skills are tried about equally,
     * below 50 percent about 2 rolls in 10 try 11 and the rest try 23, and 2 remains when the
     * chosen skill fails its check.
     */
    private void decideSupport(Role actor, int hpPercent)
    {
        actor.nextAction = 2;
        if (hpPercent <= 100 && hpPercent >= 50)
        {
            if (AppConfig.randomInt(1, 11) <= 5)
            {
                boolean canUse = this.config.canUseSkill(actor, 11);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 14);
                if (canUse && inRange)
                {
                    actor.nextAction = 11;
                }
            }
            else
            {
                boolean canUse = this.config.canUseSkill(actor, 23);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 16);
                if (canUse && inRange)
                {
                    actor.nextAction = 23;
                }
            }
        }
        else if (hpPercent > 0 && hpPercent < 50)
        {
            if (AppConfig.randomInt(1, 11) <= 2)
            {
                boolean canUse = this.config.canUseSkill(actor, 11);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 14);
                if (canUse && inRange)
                {
                    actor.nextAction = 11;
                }
            }
            else
            {
                boolean canUse = this.config.canUseSkill(actor, 23);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 16);
                if (canUse && inRange)
                {
                    actor.nextAction = 23;
                }
            }
        }
    }

    /**
     * The first test picks 11 at any health. Because the next band catches 76 to 100, the middle
     * band only acts on 26 to 75 percent.
     */
    private void decideMelee(Role actor, int hpPercent, int yDist)
    {
        if (this.config.canUseSkill(actor, 11) && actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 14))
        {
            actor.nextAction = 11;
        }
        else if (hpPercent > 75 && hpPercent <= 100)
        {
            actor.nextAction = 2;
            boolean canUse = this.config.canUseSkill(actor, 11);
            boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 14);
            if (canUse && inRange)
            {
                actor.nextAction = 11;
            }
        }
        else if (hpPercent > 25 && hpPercent <= 99)
        {
            // Action 27 takes priority over distance when enabled[1] is set and config.isClear()
            // is false.
            if (GameConfig.enabled[1] && !this.config.isClear())
            {
                actor.nextAction = 27;
            }
            else if (yDist > 15)
            {
                actor.nextAction = 33;
            }
            else
            {
                boolean canUse = this.config.canUseSkill(actor, 11);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 14);
                if (canUse && inRange)
                {
                    actor.nextAction = 11;
                }
                // Rolls 4 to 10 reset to 2 and overwrite an 11 set just above; rolls 1 to 3
                // approach and keep whatever nextAction holds, which may come from an earlier call
                // since this band does not reset it first.
                int roll = AppConfig.randomInt(1, 11);
                if (roll <= 3)
                {
                    this.config.approach(actor, AppConfig.heroes[0]);
                }
                else if (roll <= 10)
                {
                    actor.nextAction = 2;
                }
            }
        }
        else if (hpPercent > 0 && hpPercent <= 25)
        {
            if (yDist > 15)
            {
                actor.nextAction = 33;
            }
            else
            {
                boolean canUse = this.config.canUseSkill(actor, 11);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 14);
                if (canUse && inRange)
                {
                    actor.nextAction = 11;
                }
                int roll = AppConfig.randomInt(1, 11);
                // Rolls 1 to 7 approach and rolls 8 to 10 pick 4.
                if (roll <= 7)
                {
                    this.config.approach(actor, AppConfig.heroes[0]);
                }
                else if (roll <= 10)
                {
                    actor.nextAction = 4;
                }
            }
        }
    }

    /**
     * Public, so it can be called with a precomputed hpPercent without chooseAction's guards.
     * Action 2 is set first and stays whenever the chosen skill fails its check; at 0 percent no
     * band matches and 2 is the result.
     */
    public void decideIdle(Role actor, int hpPercent)
    {
        actor.nextAction = 2;
        if (hpPercent <= 100 && hpPercent >= 50)
        {
            if (AppConfig.randomInt(1, 11) <= 8)
            {
                boolean canUse = this.config.canUseSkill(actor, 11);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 14);
                if (canUse && inRange)
                {
                    actor.nextAction = 11;
                }
            }
            else
            {
                boolean canUse = this.config.canUseSkill(actor, 23);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 16);
                if (canUse && inRange)
                {
                    actor.nextAction = 23;
                }
            }
        }
        else if (hpPercent > 0 && hpPercent < 50)
        {
            if (AppConfig.randomInt(1, 11) <= 2)
            {
                boolean canUse = this.config.canUseSkill(actor, 11);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 14);
                if (canUse && inRange)
                {
                    actor.nextAction = 11;
                }
            }
            else
            {
                boolean canUse = this.config.canUseSkill(actor, 23);
                boolean inRange = actor.checkHitGroup(actor, AppConfig.heroes[0], 0, (byte) 16);
                if (canUse && inRange)
                {
                    actor.nextAction = 23;
                }
            }
        }
    }
}
