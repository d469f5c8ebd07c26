import garvivo.DLFrame;

import java.applet.Applet;

/**
 * Applet entry point; builds the simulator frame from the "height", "width" and "load" page
 * parameters.
 */
public class GarviVoA extends Applet
{
  public DLFrame frame;
  public int HT;
  public int WID;

/*
 * Called by the system automatically at applet initiialization time
 */
  public void init()
  {
    String ht = getParameter("height");
    String wid = getParameter("width");
    // A missing parameter leaves the size at 0; a non-numeric one makes parseInt throw
    // NumberFormatException.
    if (ht != null) HT = Integer.parseInt(ht);
    if (wid != null) WID = Integer.parseInt(wid);

    String sim = getParameter("load");
    try
    {
      frame = new DLFrame(this, sim);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
/*
 * Called by the system automatically when the HTML page is exited
 */
  public void stop()
  {
    garvivo.Simulate.setEnabled(false);
  }
/*
 * Called by the system automatically when the HTML page becomes currently displayed again
 */
  public void start()
  {
    garvivo.Simulate.setEnabled(true);
    // Re-enables simulation and re-evaluates the top model when the page is shown again.
    garvivo.Simulate.newEvalLoop1(garvivo.DLFrame.appFrame.topModel);
  }
}
