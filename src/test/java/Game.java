import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.jar.JarFile;

import javax.microedition.lcdui.Form;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once on the emulator's headless device and hands each test a new game. The
 * canvas is off the display, so the loop waits and the tests step the game.
 */
public class Game
{
    /**
     * The MIDlet is launched once per JVM; later calls only reset state and create a new
     * AppConfig.
     */
    public static AppConfig start()
    {
        if (MainMIDlet.app == null)
        {
            // The jar's manifest serves as the MIDlet's properties, as a JAD would.
            try
            {
                File jad = File.createTempFile("game", ".jad");
                FileOutputStream out = new FileOutputStream(jad);
                new JarFile("target/game.jar").getManifest().write(out);
                out.close();
                Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad.getPath(), "MainMIDlet" });
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
            // Showing a Form keeps the canvas hidden, so only step() moves the game.
            MainMIDlet.display.setCurrent(new Form("tests"));
        }
        AppConfig.soundFlags[0] = 0;
        // A fixed seed makes every test's draws repeat from run to run.
        DeviceInfo.random = new Random(1);
        MainMIDlet.app = new AppConfig();
        return MainMIDlet.app;
    }

    /** Makes every random draw give the given offset from its lower bound (or the highest one). */
    public static void rolls(final int offset)
    {
        DeviceInfo.random = new Random()
        {
            public int nextInt(int bound)
            {
                // bound - 1 keeps the value in [0, bound), e.g. rolls(99) with nextInt(10) gives
                // 9.
                return Math.min(offset, bound - 1);
            }
        };
    }

    public static void steps(AppConfig app, int count)
    {
        for (int i = 0; i < count; i++)
        {
            app.step();
        }
    }

    /** The first role of that id in the scene. */
    public static Role role(int id)
    {
        for (int i = 0; i < AppConfig.roleList.size(); i++)
        {
            Role role = (Role) AppConfig.roleList.elementAt(i);
            if (role.roleId == id)
            {
                return role;
            }
        }
        return null;
    }

    /** Puts a role at a pixel position, the hero with its screen position. */
    public static void place(Role role, int x, int y)
    {
        role.x = x;
        role.y = y;
        // Screen position is the world position plus the camera offset.
        role.screenX = x + AppConfig.cameraX;
        role.screenY = y + AppConfig.cameraY;
    }
}
