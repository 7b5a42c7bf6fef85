import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarFile;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once on the emulator's headless device, as the README's start does, with the
 * classes shared with the tests, and hands the tests its game with the loop paused.
 */
public class Game
{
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
        }
        AppConfig app = MainMIDlet.app;
        app.hideNotify();
        AppConfig.soundFlags[0] = 0;
        app.loadScene("/A0_0.s");
        return app;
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
}
