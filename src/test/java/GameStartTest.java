/*
 * Drives a started game through its first scene, key input, the run loop's lifecycle and a
 * showNotify race. Each test gets a new AppConfig from Game.start and the first hero; most step
 * the game by hand, while the lifecycle tests show the canvas and let its own thread run the
 * ticks. loops counts AppConfig.run frames across all live threads, which lets the race test
 * require exactly one new loop per round.
 */
import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class GameStartTest
{
    AppConfig app;
    Role hero;

    @Before
    public void setUp()
    {
        app = Game.start();
        hero = AppConfig.heroes[0];
    }

    @Test
    public void firstSceneLoadsWithTheHeroFirstAndRolesMove()
    {
        assertSame(hero, AppConfig.roleList.elementAt(0));
        assertEquals(5, AppConfig.roleList.size());
        assertEquals(1, Game.role(1).team);
        assertNotNull(Game.role(20).anims);
        assertEquals(60, hero.x);
        Role enemy = Game.role(1);
        int x = enemy.x;
        int y = enemy.y;
        int tick = AppConfig.tick;
        // Each step advances tick by exactly one, so 200 steps add 200.
        Game.steps(app, 200);
        assertEquals(tick + 200, AppConfig.tick);
        assertTrue(enemy.x != x || enemy.y != y);
        assertNotNull(hero.currentFrame);
    }

    @Test
    public void heldArrowsWalkTheHeroUntilAWallAndTheCameraScrolls()
    {
        // getKeyCode maps a Canvas game action to the device key code that keyPressed expects.
        int left = app.getKeyCode(Canvas.LEFT);
        app.keyPressed(left);
        app.step();
        // One step moves 4 pixels, from 60 to 56, and sets state 1.
        assertEquals(56, hero.x);
        assertEquals(1, hero.state);
        Game.steps(app, 20);
        app.keyReleased(left);
        // Column 0 is wall: the hero stops on the first floor tile.
        assertTrue(hero.x >= 24 && hero.x < 28);
        // The camera stays at 0 at the left edge, goes negative once the hero walks right past
        // 100, and screenX stays world x plus cameraX as Game.place computes it.
        assertEquals(0, AppConfig.cameraX);

        int right = app.getKeyCode(Canvas.RIGHT);
        app.keyPressed(right);
        Game.steps(app, 30);
        app.keyReleased(right);
        assertTrue(hero.x > 100);
        assertTrue(AppConfig.cameraX < 0);
        assertEquals(hero.x + AppConfig.cameraX, hero.screenX);

        int y = hero.y;
        app.keyPressed(app.getKeyCode(Canvas.DOWN));
        app.step();
        app.keyReleased(app.getKeyCode(Canvas.DOWN));
        // Vertical moves are also 4 pixels a step: one step down then two up ends 4 above the
        // start.
        assertEquals(y + 4, hero.y);
        app.keyPressed(app.getKeyCode(Canvas.UP));
        Game.steps(app, 2);
        app.keyReleased(app.getKeyCode(Canvas.UP));
        assertEquals(y - 4, hero.y);
    }

    @Test
    public void fireKeyPlaysTheHerosAttack()
    {
        app.keyPressed(app.getKeyCode(Canvas.FIRE));
        app.keyReleased(app.getKeyCode(Canvas.FIRE));
        // Pressing and releasing without a step already sets state 2; only some frames attack, so
        // the flag is collected over five steps, and five more bring the hero back to state 0.
        assertEquals(2, hero.state);
        boolean attacked = false;
        for (int i = 0; i < 5; i++)
        {
            app.step();
            attacked |= hero.currentFrame.attacking;
        }
        assertTrue(attacked);
        Game.steps(app, 5);
        assertEquals(0, hero.state);
    }

    @Test
    public void theLoopRunsWhileShownStopsWhenPausedAndEndsOnQuit() throws InterruptedException
    {
        // The MIDlet is saved because quitting clears MainMIDlet.instance and it must be put back.
        MainMIDlet midlet = MainMIDlet.instance;
        MainMIDlet.display.setCurrent(app);
        Thread.sleep(400);
        int tick = AppConfig.tick;
        Thread.sleep(400);
        assertTrue(AppConfig.tick > tick);
        // After hideNotify a 200 ms wait lets any tick in progress finish before sampling, and the
        // next 400 ms must add none.
        app.hideNotify();
        Thread.sleep(200);
        tick = AppConfig.tick;
        Thread.sleep(400);
        assertEquals(tick, AppConfig.tick);
        app.showNotify();
        // The right soft key quits and the loop ends.
        app.keyPressed(-7);
        app.thread.join(1000);
        assertNull(MainMIDlet.instance);
        assertFalse(app.thread.isAlive());
        // Restoring the instance and a Form as the current screen keeps the canvas off the display
        // so later tests can step the game by hand.
        MainMIDlet.instance = midlet;
        MainMIDlet.display.setCurrent(new javax.microedition.lcdui.Form("tests"));
    }

    /**
     * The host and startApp both call showNotify at start, from two threads; over many starts
     * they must never start two loops.
     */
    @Test
    public void showNotifyFromTwoThreadsAtOnceStartsOneLoop() throws InterruptedException
    {
        MainMIDlet midlet = MainMIDlet.instance;
        for (int round = 0; round < 100; round++)
        {
            final AppConfig started = new AppConfig();
            final CountDownLatch go = new CountDownLatch(1);
            int loops = loops();
            Thread host = new Thread()
            {
                public void run()
                {
                    // The host thread spins until the latch opens, so its showNotify runs at
                    // nearly the same moment as the main thread's.
                    while (go.getCount() > 0)
                    {
                    }
                    started.showNotify();
                }
            };
            host.start();
            go.countDown();
            started.showNotify();
            host.join();
            // Waits up to 50 times 20 ms for a new loop thread to appear, then requires exactly
            // one more than before.
            for (int wait = 0; wait < 50 && loops() == loops; wait++)
            {
                Thread.sleep(20);
            }
            assertEquals(loops + 1, loops());
        }
        // The loops end once the MIDlet is gone.
        MainMIDlet.instance = null;
        // The pause gives running loops time to see the null instance before it is restored.
        Thread.sleep(200);
        MainMIDlet.instance = midlet;
    }

    /**
     * Counts AppConfig.run frames over the stacks of all live threads, used as the number of
     * running game loops.
     */
    static int loops()
    {
        int count = 0;
        for (StackTraceElement[] trace : Thread.getAllStackTraces().values())
        {
            for (int i = 0; i < trace.length; i++)
            {
                if (trace[i].getClassName().equals("AppConfig") && trace[i].getMethodName().equals("run"))
                {
                    count++;
                }
            }
        }
        return count;
    }
}
