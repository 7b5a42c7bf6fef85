/*
 * Starts the application: the constructor creates the AppConfig screen, stores it and itself in
 * static fields and makes it current, and the pause and resume callbacks are passed on to
 * hideNotify and showNotify.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet
{
    /**
     * Other classes, EnemyAi among them, reach the shared AppConfig through this field.
     */
    public static AppConfig app;
    public static MainMIDlet instance;
    public static Display display;

    public MainMIDlet()
    {
        instance = this;
        app = new AppConfig();
        display = Display.getDisplay(this);
        display.setCurrent(app);
    }

    protected void startApp()
    {
        // The guard keeps this null-safe if the lifecycle calls arrive before app is set.
        if (app != null)
        {
            app.showNotify();
        }
    }

    protected void pauseApp()
    {
        if (app != null)
        {
            app.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    /**
     * Prints the boolean from platformRequest; any exception is caught and printed, so callers
     * never see a failure.
     */
    public void requestUrl(String url)
    {
        try
        {
            boolean result = this.platformRequest(url);
            System.out.println(result);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * After this runs, instance is null, so a second call would throw NullPointerException.
     */
    public static void quit()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
