/*
 * Checks MusicPlayer and the game's music handling by swapping the emulator's MIDI Player for a
 * java.lang.reflect.Proxy that records each call's name with its first argument appended. The
 * recorder answers getState with STARTED once a start call is in the list and PREFETCHED before,
 * returns the list size for long-returning methods, and null otherwise. Music is switched through
 * AppConfig.soundFlags[0] and turned back off at the end of each test that turns it on.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class MusicTest
{
    /**
     * JUnit builds a new MusicTest per test method, so this list starts empty in each test and is
     * shared by every recorder that test makes.
     */
    Vector calls = new Vector();

    @Before
    public void setUp()
    {
        Game.start();
    }

    /** A Player that notes the calls it gets, in place of the emulator's MIDI player. */
    Player recordingPlayer()
    {
        return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class },
                new InvocationHandler()
                {
                    public Object invoke(Object proxy, Method method, Object[] args)
                    {
                        // Name and argument are joined with no separator, so setLoopCount(-1) is
                        // stored as setLoopCount-1 and setMediaTime(0) as setMediaTime0.
                        calls.addElement(method.getName() + (args == null ? "" : args[0].toString()));
                        if (method.getName().equals("getState"))
                        {
                            return new Integer(calls.contains("start") ? Player.STARTED : Player.PREFETCHED);
                        }
                        // Returning the growing call count means a media time polled over and over
                        // keeps rising.
                        return method.getReturnType() == long.class ? (Object) new Long(calls.size()) : null;
                    }
                });
    }

    @Test
    public void aTrackPlaysOnlyWhileMusicIsOnAndStopReleasesIt()
    {
        MusicPlayer music = new MusicPlayer("/bg.mid", "audio/midi");
        assertNotNull(music.player);
        music.player = recordingPlayer();
        AppConfig.soundFlags[0] = 0;
        // With soundFlags[0] at 0, play must make no call on the player.
        music.play(true);
        assertTrue(calls.isEmpty());
        AppConfig.soundFlags[0] = 1;
        music.play(true);
        // play(true) sets a loop count of -1 and play(false) a count of 1, each before start.
        assertEquals("setLoopCount-1", calls.elementAt(0));
        assertEquals("start", calls.elementAt(1));
        music.play(false);
        assertEquals("setLoopCount1", calls.elementAt(2));
        music.stop();
        assertTrue(calls.contains("stop"));
        assertTrue(calls.contains("setMediaTime0"));
        // On this model stop does not deallocate, makes close the last call and nulls the player
        // field.
        assertFalse(calls.contains("deallocate"));
        assertEquals("close", calls.lastElement());
        assertNull(music.player);

        // Some models also deallocate before closing.
        DeviceInfo.deviceModel = "E2";
        music.player = recordingPlayer();
        music.play(true);
        music.stop();
        // Setting the model back before asserting keeps E2 out of later tests even if the
        // assertion fails.
        DeviceInfo.deviceModel = "N73";
        assertTrue(calls.contains("deallocate"));
    }

    @Test
    public void theDeadHeroWaitsWhileTheDeathTrackPlaysOnce() throws Exception
    {
        AppConfig.soundFlags[0] = 1;
        Role hero = AppConfig.heroes[0];
        hero.hp = 0;
        AppConfig.refreshHero(hero);
        // refreshHero on a dead hero starts the death track; the emulator player's private
        // iLoopCount field is read by reflection to show it plays once.
        Field loops = DeviceInfo.musicPlayer.player.getClass().getDeclaredField("iLoopCount");
        loops.setAccessible(true);
        assertEquals(1, loops.getInt(DeviceInfo.musicPlayer.player));
        // The dead hero waits while the track's clock moves, then the first scene loads.
        DeviceInfo.musicPlayer.player = recordingPlayer();
        // Seeding the list with start makes the recorder report STARTED, so the track counts as
        // playing and the hero stays in state 30 for 60 steps.
        calls.addElement("start");
        Game.steps(MainMIDlet.app, 60);
        assertEquals(30, hero.state);
        // With no player, two steps bring the hero back to state 0 with the first scene's track
        // current.
        DeviceInfo.musicPlayer.player = null;
        Game.steps(MainMIDlet.app, 2);
        assertEquals(0, hero.state);
        assertEquals("/bg.mid", AppConfig.currentMusic);
        AppConfig.soundFlags[0] = 0;
    }

    @Test
    public void scenesStartTheirTrackWhileMusicIsOn()
    {
        AppConfig.soundFlags[0] = 1;
        MainMIDlet.app.loadScene("/A1_0.s");
        assertEquals("/bg.mid", AppConfig.currentMusic);
        assertNotNull(DeviceInfo.musicPlayer);
        AppConfig.soundFlags[0] = 0;
        // Loading a scene with music off leaves no player and marks music finished.
        MainMIDlet.app.loadScene("/A0_0.s");
        assertNull(DeviceInfo.musicPlayer);
        assertTrue(AppConfig.musicFinished);
    }
}
