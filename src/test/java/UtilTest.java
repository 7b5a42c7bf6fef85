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
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void tearDown()
    {
        System.setOut(console);
    }

    static Field loggerField(String name) throws Exception
    {
        Field field = Logger.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void loggerPrintsOnlyFilteredCodesOrKeepsTheLast() throws Exception
    {
        int count = loggerField("messageCount").getInt(null);
        Logger.log(15, "a");
        Logger.log(26, "b");
        Logger.log(29, 7);
        assertEquals("15:a\n29:7\n", printed.toString().replace("\r", ""));
        assertEquals(count + 3, loggerField("messageCount").getInt(null));
        loggerField("outputMode").setInt(null, 1);
        Logger.log(15, "c");
        loggerField("outputMode").setInt(null, 0);
        assertEquals("15:c", Logger.lastMessage);
        assertEquals("15:a\n29:7\n", printed.toString().replace("\r", ""));
    }

    @Test
    public void statsLoggerPrintsAttackDefenseAndPower()
    {
        Role hero = AppConfig.heroes[0];
        hero.speedBonus = 1;
        StatsLogger.printStats(hero);
        assertEquals("\n 攻击=30\n 防御=0\n 力量=3\n", printed.toString().replace("\r", ""));
    }

    @Test
    public void unitStatsResetEmptiesEveryField()
    {
        UnitStats stats = new UnitStats();
        stats.setName("剑");
        stats.setAttack(5);
        stats.setLevel(3);
        stats.setExtraInfo("x");
        assertEquals("名称：剑 使用等级3 攻击：5 防御：0 吸血：0 定身：0 附加信息：x", stats.toString());
        stats.reset();
        assertEquals("名称：null 使用等级0 攻击：0 防御：0 吸血：0 定身：0 附加信息：null", stats.toString());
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
        // The emulator's own notice comes from another thread, so it may be printed too.
        assertTrue(("\n" + printed).contains("\nfalse"));
    }
}
