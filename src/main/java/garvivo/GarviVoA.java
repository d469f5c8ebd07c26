/*
 * Runs the program as an applet. init reads the size and load parameters and builds the DLFrame.
 * start and stop switch simulation on and off, and start also restarts its loop on the top model.
 */
package garvivo;

import java.applet.Applet;

public class GarviVoA extends Applet {
	public int HT,WID;
	public DLFrame frame;
	
	public void init() {
		String ht = getParameter("height");
		String wid = getParameter("width");
		// An absent parameter leaves the field at 0.
		if (ht != null)
			HT = Integer.parseInt(ht);
		if (wid != null)
			WID = Integer.parseInt(wid);
 		String fileLoad = getParameter("load");
		try {			
			frame = new DLFrame( GarviVoA.this, fileLoad );
 		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void stop() {
		Simulate.setEnabled( false );
	}
	public void start() {
		Simulate.setEnabled( true );
		Simulate.newEvalLoop1( DLFrame.appFrame.topModel );
	}
}
