/*
 * Stand-in for a web browser: does the browser's part for an applet and no more. It makes the
 * applet named by its first argument, gives it a stub with the parameters load (the second
 * argument), width and height and the working directory as code base, shows it in a window, calls
 * init() and start(), and stop() when the window closes.
 *
 *   java -cp "target/classes:target/lib/*" examples/AppletHost.java GarviVoA [circuit-name]
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppletHost
{
  public static void main(String[] args) throws Exception
  {
    final Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    final Map<String, String> params = new HashMap<String, String>();
    params.put("load", args.length > 1 ? args[1] : null);
    params.put("width", "800");
    params.put("height", "600");
    // a folder's file: URL ends in '/'
    final URL codeBase = new File(System.getProperty("user.dir")).getAbsoluteFile().toURI().toURL();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return codeBase; }
      public URL getCodeBase() { return codeBase; }
      public String getParameter(String name) { return params.get(name); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) {}
    });
    final Frame window = new Frame(args[0]);
    window.add(applet);
    window.setSize(800, 600);
    window.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        window.dispose();
        System.exit(0);
      }
    });
    applet.init();
    applet.start();
    window.setVisible(true);
  }
}
