package garvivo;

import java.util.Iterator;

/**
 * Evaluates a model and then repaints the frame, if one is given. The two-argument constructor
 * evaluates the whole model; the other starts from one object and connection.
 */
public class Simulate implements Runnable {
    
    DLFrame frame;
    Connection connection;
    DLObject object;
    boolean flag = false;
    /**
     * Static, so it turns evaluation off for every instance. It is checked at the start of each
     * loop.
     */
    static volatile boolean enabled = true;
    /**
     * Levels of evaluation open on each thread. A loop that never settles, such as three
     * inverters in a ring, stops at MAXDEPTH instead of overflowing the stack.
     */
    static final int MAXDEPTH = 1000;
    static final ThreadLocal depth = new ThreadLocal() {
	protected Object initialValue() { return new int[1]; }
    };
    public Simulate(DLFrame frame, Connection connection, DLObject object) {
	this.frame = frame;
	this.connection = connection;
	this.object = object;
    }
    public Simulate(DLFrame frame, DLObject object) {
	this.frame = frame;
	this.object = object;
	this.flag = true;
    }
    public static boolean isEnabled() {
	return enabled;
    }
    public static void setEnabled(boolean val) {
	enabled = val;
    }
    public void run() {
	if (flag)
	    newEvalLoop1(object.inModel);
	else
	    newEvalLoop(object, connection, object.inModel);
	if (frame != null)
	    frame.canvasPanel.repaint();
    }

    /**
     * Clears the synch flags and evaluates from obj. If any object set its flag, the whole model
     * is evaluated again. This repeats until a pass leaves every flag clear, and each pass is one
     * level deeper in recursion, up to MAXDEPTH.
     */
    public static void newEvalLoop(DLObject obj, 
				   Connection conn,
				   DLModel model) {
	if (!enabled) return;
        for (Iterator v = model.dlObjects.iterator(); v.hasNext(); ) {
	    DLObject ob = (DLObject) v.next();
	    ob.setSynch(false);
	}
	evalLoop(obj, conn, model.abs);
	for (Iterator v = model.dlObjects.iterator(); v.hasNext();) {
	    DLObject ob = (DLObject) v.next();
	    if (ob.isSynch()) {
		newEvalLoop1(model);
		break;
	    }
	}
    }

    public static void evalLoop(DLObject obj, Connection conn, 
				DLAbstract topObj) {
	int[] d = (int[]) depth.get();
	if (d[0] >= MAXDEPTH) return;
	d[0]++;
	try {
	    obj.eval(conn, topObj);
	} finally {
	    d[0]--;
	}
    }

    public static void newEvalLoop1(DLModel theModel) {
	if (!enabled) return;
	if (theModel == null) return;
	for (Iterator v = theModel.dlObjects.iterator(); v.hasNext(); ) {
	    DLObject ob = (DLObject) v.next();
	    ob.setSynch(false);
	}
	evalLoop1(theModel);
	for (Iterator v = theModel.dlObjects.iterator(); v.hasNext();) {
	    DLObject ob = (DLObject) v.next();
	    if (ob.isSynch()) {
		int[] d = (int[]) depth.get();
		if (d[0] < MAXDEPTH) {
		    d[0]++;
		    try {
			newEvalLoop1(theModel);
		    } finally {
			d[0]--;
		    }
		}
		break;
	    }
	}
    }

    /**
     * Each object is evaluated with no connection and with the model's abstract.
     */
    static void evalLoop1(DLModel theModel) {
	for (Iterator v = theModel.dlObjects.iterator(); v.hasNext();) {
	    DLObject obj = (DLObject)v.next();
	    obj.eval(null, theModel.abs);
	}
    }


}
