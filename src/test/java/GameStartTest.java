import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class GameStartTest
{
    AppConfig app;

    @Before
    public void setUp()
    {
        app = Game.start();
    }

    @Test
    public void firstSceneLoadsWithTheHeroFirstAndRolesMove()
    {
        Role hero = AppConfig.heroes[0];
        assertSame(hero, AppConfig.roleList.elementAt(0));
        assertEquals(5, AppConfig.roleList.size());
        assertEquals(1, Game.role(1).team);
        assertNotNull(Game.role(20).anims);
        int tick = AppConfig.tick;
        Role enemy = Game.role(1);
        int x = enemy.x;
        int y = enemy.y;
        for (int i = 0; i < 200; i++)
        {
            app.step();
        }
        assertEquals(tick + 200, AppConfig.tick);
        assertTrue(enemy.x != x || enemy.y != y);
    }
}
