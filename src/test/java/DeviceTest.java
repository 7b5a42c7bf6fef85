/*
 * Checks how DeviceInfo snaps reported screen sizes to layout heights and maps raw key codes by
 * model string. The screen, layout and model fields are static and shared by every test, so setUp
 * saves the screen size and tearDown restores it, with layout 0 and the default model string, for
 * later tests.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DeviceTest
{
    int width;
    int height;

    @Before
    public void setUp()
    {
        Game.start();
        width = DeviceInfo.screenWidth;
        height = DeviceInfo.screenHeight;
    }

    @After
    public void tearDown()
    {
        DeviceInfo.screenWidth = width;
        DeviceInfo.screenHeight = height;
        DeviceInfo.layoutMode = 0;
        DeviceInfo.deviceModel = "N73";
    }

    /** Snaps a screen of that size; returns the height it snaps to. */
    static int snap(final int w, final int h)
    {
        // Layout and size flag are cleared first so one snap does not carry into the next.
        DeviceInfo.layoutMode = 0;
        DeviceInfo.largeScreen = false;
        // Only the constructor's effect on the static screen fields is read back; the instance
        // itself is dropped.
        new DeviceInfo()
        {
            public int getWidth()
            {
                return w;
            }

            public int getHeight()
            {
                return h;
            }
        };
        return DeviceInfo.screenHeight;
    }

    @Test
    public void screenHeightsSnapToLayouts()
    {
        // Each call pairs a reported size with the height expected back; some also check
        // largeScreen or layout 2.
        assertEquals(208, snap(176, 144));
        assertTrue(DeviceInfo.largeScreen);
        assertEquals(0, DeviceInfo.layoutMode);
        assertEquals(205, snap(240, 179));
        assertEquals(2, DeviceInfo.layoutMode);
        assertEquals(204, snap(240, 190));
        assertEquals(149, snap(240, 140));
        assertEquals(2, DeviceInfo.layoutMode);
        assertEquals(128, snap(240, 127));
        assertEquals(0, DeviceInfo.layoutMode);
        assertEquals(116, snap(240, 100));
        assertEquals(320, snap(240, 320));
        assertEquals(0, DeviceInfo.layoutMode);
    }

    @Test
    public void keysMapByModelFamily()
    {
        // In AppConfig.keyPressed 5 attacks and 7 quits; codes 21 and 22 swap results once the
        // model string changes.
        assertEquals(5, DeviceInfo.mapKey(-5));
        assertEquals(7, DeviceInfo.mapKey(11));
        assertEquals(7, DeviceInfo.mapKey(21));
        assertEquals(6, DeviceInfo.mapKey(22));
        DeviceInfo.deviceModel = "E2";
        assertEquals(6, DeviceInfo.mapKey(21));
        assertEquals(7, DeviceInfo.mapKey(22));
        DeviceInfo.deviceModel = "5800";
        assertEquals('9', DeviceInfo.mapKey(100));
        assertEquals('#', DeviceInfo.mapKey(35));
        assertEquals(3, DeviceInfo.mapKey(-6));
        assertEquals(4, DeviceInfo.mapKey(-7));
        DeviceInfo.deviceModel = "E71";
        assertEquals('0', DeviceInfo.mapKey(77));
        assertEquals('*', DeviceInfo.mapKey(117));
        // Layout 2 remaps codes -2, 5 and 6 to directions.
        DeviceInfo.layoutMode = 2;
        assertEquals(3, DeviceInfo.mapKey(-2));
        assertEquals(4, DeviceInfo.mapKey(5));
        assertEquals(2, DeviceInfo.mapKey(6));
    }
}
