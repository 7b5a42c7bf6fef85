/*
 * Starts the game before each test and captures standard output in a buffer, so assertions can
 * read what Logger and the platform print; tearDown puts the console back afterwards.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UtilTest
{
    PrintStream console = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void setUp()
    {
        Game.start();
        // Redirecting after Game.start keeps startup output out of the buffer, and autoflush makes
        // each print visible at once.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void tearDown()
    {
        System.setOut(console);
    }

    /**
     * Reflection reaches Logger fields that the test cannot set directly.
     */
    static Field loggerField(String name) throws Exception
    {
        Field field = Logger.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void loggerPrintsOnlyFilteredCodesOrKeepsTheLast() throws Exception
    {
        Logger.log(15, "a");
        Logger.log(26, "b");
        Logger.log(29, 7);
        // Stripping carriage returns makes the match work on any line ending; code 26 is expected
        // to print nothing.
        assertEquals("15:a\n29:7\n", printed.toString().replace("\r", ""));
        loggerField("outputMode").setInt(null, 1);
        Logger.log(15, "c");
        // The static mode stays set across tests, so it is reset to 0 here.
        loggerField("outputMode").setInt(null, 0);
        assertEquals("15:c", Logger.lastMessage);
        assertEquals("15:a\n29:7\n", printed.toString().replace("\r", ""));
    }

    @Test
    public void gameUnitStateResetDropsItsSprite()
    {
        GameUnitState state = new GameUnitState();
        AnimatedSprite sprite = new AnimatedSprite("/body.png", "/fire.crd", false);
        state.session = sprite;
        state.elapsedTime = 5;
        state.reset();
        assertNull(state.session);
        assertNull(sprite.image);
        assertNull(sprite.anims);
        assertEquals(0, state.elapsedTime);
    }

    @Test
    public void requestUrlPrintsThePlatformsAnswer()
    {
        MainMIDlet.instance.requestUrl("http://localhost/");
        // The emulator may print a notice too, from another thread.
        assertTrue(("\n" + printed).contains("\nfalse"));
    }
}
