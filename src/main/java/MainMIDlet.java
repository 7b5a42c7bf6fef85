import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point. The constructor publishes the instance and the shared AppConfig in static fields,
 * so other classes can reach them before startApp runs.
 */
public class MainMIDlet extends MIDlet
{
    public static AppConfig config;
    public static MainMIDlet instance;
    public static Display display;

    public MainMIDlet()
    {
        instance = this;
        this.config = new AppConfig();
        display = Display.getDisplay(this);
        display.setCurrent(this.config);
    }

    protected void startApp()
    {
        // The guard keeps this null-safe if the lifecycle calls arrive before config is set.
        if (this.config != null)
        {
            this.config.showNotify();
        }
    }

    protected void pauseApp()
    {
        if (this.config != null)
        {
            this.config.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    public void requestUrl(String url)
    {
        try
        {
            // A true result means the request is only handled after the MIDlet exits. It is only
            // printed here.
            boolean result = this.platformRequest(url);
            System.out.println(result);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void quit()
    {
        // instance is cleared last, so any later call to quit fails on a null instance.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
