/*
 * Holds one circuit: its placed objects, the connections between them, the pin objects that form
 * its interface and the nested abstract blocks, and writes all of it to a file through Java
 * serialization. Edits go through the callback methods, which update these vectors, mark the model
 * dirty, post undo edits to the canvas's undo support and repaint. A canvas is attached softly,
 * which only links model and frame, or hard, which also adds every object as a child component,
 * and clearCanvas reverses this. Selection methods work on the objects' selected flags, and
 * abstractNet moves the selected part into another model and saves it. Pin numbers are recomputed
 * after every pin is added or removed.
 */
package garvivo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DLModel implements Serializable {

  /**
   * Type codes, each an index into objCtr; objCtrIdx picks one from the object's class.
   */
  static final int NAND=0, OR3=1, NOT=2, OR=3, AND=4,
		    SWITCH=5, LABEL=6, WIRE=7,
		    AND3=8, NOR=9, BULB=10, 
		    ONE=11, ZERO=12, JK=13, 
		    LED=14, CLOCK=15, NIB=16, XOR=17, 
                    ABSTR=18;
  /**
   * Passed to setCanvas and clearCanvas; only HARD also adds or removes the objects as canvas
   * children.
   */
  static final int SOFT=0, HARD=1;
  /**
   * Per-type counters; nextObjectIdx pre-increments one, so the first NAND of a fresh model gets
   * 1. The 20 slots cover codes 0 to 18.
   */
  int[] objCtr = new int[20];
  /**
   * Set by lock and cleared by unlock, which pass the same change on to every nested block's
   * model.
   */
  boolean locked = false;
  String p="";


  /**
   * Every DLObject in this circuit; pins and abstract blocks are also listed in pinList or
   * networkList.
   */
  Vector dlObjects = new Vector();
  /**
   * Connection objects whose end points are members of dlObjects.
   */
  Vector connections = new Vector();
  /**
   * After pinNumber, pinList is in pin-number order, inPinList holds every pin except bulbs and
   * outPinList every pin except switches.
   */
  Vector pinList = new Vector(), 
	 inPinList = new Vector(), 
	 outPinList = new Vector();
  /**
   * The DLAbstract members of dlObjects, kept in step by the add and remove methods.
   */
  Vector networkList = new Vector();
  /**
   * Transient fields are not written, so a loaded model has no canvas or frame until setCanvas,
   * and dirty starts false.
   */
  transient JPanel canvas = null;
  transient boolean dirty = false;
  transient DLAbstract abs=null;
  transient DLFrame frame=null;
  transient boolean  gridOn;
  

  public DLModel() {
    this(null);
  }

  public DLModel(JPanel canvas) {
    if (canvas != null)
      setCanvas(canvas, SOFT);
  }
  
  /**
   * Has each nested block load its inner model.
   */
  public void setUp(){
    for(Iterator it=networkList.iterator(); it.hasNext();){
      ((DLAbstract) it.next()).inputModel();
    }
  }

  /**
   * Clears the password and unlocks each nested model, then has its block run outputModel.
   */
  public void unlock(){
    p="";
    locked=false;
    for(Iterator it=networkList.iterator(); it.hasNext();){
      DLAbstract abs = ((DLAbstract) it.next());
      abs.model.unlock(); 
      abs.outputModel();
    }
  }
  public void lock(String pw){
    p=pw;
    locked=true;
    for(Iterator it=networkList.iterator(); it.hasNext();){
      DLAbstract abs = ((DLAbstract) it.next());
      abs.model.lock(pw); 
      abs.outputModel();
    }
  }

  /**
   * The frame's actions are enabled from the current contents only when actionList[16] exists;
   * action 5 also needs a title other than "Untitled".
   */
  public void setCanvas(JPanel canvas, int soft) {
    this.canvas = canvas;
    if (canvas instanceof CanvasPanel) {
      ((CanvasPanel) canvas).setDLModel(this);
      frame = ((CanvasPanel) canvas).myFrame;
      if (frame.actionList[16] != null){
	frame.actionList[12].setEnabled((dlObjects.size() > 0));
	frame.actionList[10].setEnabled((dlObjects.size() > 0));
	frame.actionList[11].setEnabled((connections.size() > 0));
	frame.actionList[2].setEnabled((dlObjects.size() > 0));
	frame.actionList[3].setEnabled((dlObjects.size() > 0));
	frame.actionList[5].setEnabled((dlObjects.size() > 0 && frame.topName!="Untitled"));
      }
    }

    // only a hard set puts the objects onto the canvas
    if (soft == SOFT)
      return;

    // A hard attach makes every object a child component of the canvas.
    for (Iterator it = dlObjects.iterator(); it.hasNext();)
      canvas.add((DLObject) it.next());
  }

  public void clearCanvas(int soft) {
    if (soft == HARD){
      // Objects are deselected before removal so no selection is left on them afterwards.
      for (Iterator it = dlObjects.iterator(); it.hasNext();) {
	DLObject o = (DLObject) it.next();
	o.setSelected(false);
	canvas.remove(o);
      }
    }
    
    if (canvas instanceof CanvasPanel) {
      ((CanvasPanel) canvas).setDLModel(null);
      frame = null;
    }
    canvas = null;
  }

  public boolean isEmpty() {
    return (dlObjects.size() == 0);
  }

  /**
   * After the default fields are read, inputNets restores each object's link back to this model
   * and reloads nested blocks.
   */
  private void readObject(java.io.ObjectInputStream in)
    throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    inputNets();
  }

  public void inputNets() {
    for (Iterator it = dlObjects.iterator(); it.hasNext(); ) {
      DLObject o = (DLObject) it.next();
      o.inModel = this;
      if (o instanceof DLAbstract)
	((DLAbstract) o).inputModel();
    }
  }

  /**
   * Moves the selection into model and saves it under name s. A connection with both ends selected
   * moves with them; one with a single selected end is cleaned up and dropped. The counters are
   * copied so numbering continues, and the moved objects are shifted so the bounds' top-left
   * corner lands at (10, 18): with a corner at (40, 60) the offset is (-30, -42).
   */
  void abstractNet(String s, DLModel model) {
    for (Iterator it = connections.iterator(); it.hasNext();) {
      Connection conn = (Connection) it.next();
      DLObject o1 = conn.endPoints[0], o2 = conn.endPoints[1];
      if (o1.isSelected() || o2.isSelected()) {
	it.remove();
	if (o1.isSelected() && o2.isSelected()) {
	  model.connections.add(conn);
	  continue;
	}
	conn.cleanup();
      }
    }

    for (Iterator it = dlObjects.iterator(); it.hasNext();) {
      DLObject o = (DLObject) it.next();
      if (o.isSelected()) {
	o.setSelected(false);
	// Needs an attached canvas.
	canvas.remove(o);
	it.remove();

	model.dlObjects.add(o);

	// Pins and blocks also move between the side lists so both models stay consistent.
	if(o instanceof DLPin){
	  deletePin(o);
	  model.addPin(o);
	}
	else if(o instanceof DLAbstract){
	  networkList.removeElement(o);
	  model.networkList.add(o);
	}
      }
    }

    for(int i=0;i<objCtr.length;i++){
      model.objCtr[i]=objCtr[i];
    }
    Point[] b = model.computeBounds();
    Point offset = new Point(10-b[0].x, 18-b[0].y);

    for (Iterator it = model.dlObjects.iterator(); it.hasNext();) {
      DLObject o = (DLObject) it.next();
      Point p = o.getLocation();
      p.translate(offset.x, offset.y);
      o.setLocation(p);
    }
    saveNet(s, model);
  }

  /**
   * The file goes into the working directory. A failed write is reported, and dirty then keeps its
   * old value.
   */
  static void saveNet(String s, DLModel model) {

    // For s = "adder" this writes adder.cct in the working directory.
    String fname = s + ".cct";
    File f = new File(System.getProperty("user.dir"), fname);
    String filename = f.getPath();

    try {
      FileOutputStream fos = new FileOutputStream(filename);
      ObjectOutputStream oos = new ObjectOutputStream(fos);
      // Splash mode is switched off for the write and restored in the finally block even when
      // writeObject throws; the stream is closed there too.
      model.fixSplash(false);
      try {
        oos.writeObject(model);
      } finally {
        model.fixSplash(true);
        oos.close();
      }
      model.dirty = false;
    }
    catch (java.io.IOException e) {
      JOptionPane.showMessageDialog(null, "Cannot write " + fname);
    }
  }

  /**
   * Records each selected object's start location and the drag start point p; stopSelected later
   * turns these into move edits.
   */
  public void startSelected(Point p) {
    for (Iterator it = dlObjects.iterator(); it.hasNext();) {
      DLObject o = (DLObject) it.next();
      if (o.isSelected()) {
	o.oldLoc = o.getLocation();
	o.offsetVec = p;
	o.dragging = true;
      }
    }
  }

  public void stopSelected(Vector v) {
    for (Iterator it = dlObjects.iterator(); it.hasNext();) {
      DLObject o = (DLObject) it.next();
      if (o.isSelected()) {
	// fixCoords runs before the location is read, so the recorded move ends at the adjusted
	// position.
	o.fixCoords();
	v.add(new DLObjMove(o, o.oldLoc, o.getLocation()));
        o.dragging=false;
      }
    }
  }

  /**
   * Shifts every selected object except o0 by (x - offsetVec.x, y - offsetVec.y): with offsetVec
   * (5, 5) and x=12, y=9 each moves by (7, 4).
   */
  public void moveSelected(DLObject o0, int x, int y) {
    for (Iterator it = dlObjects.iterator(); it.hasNext();) {
      DLObject o = (DLObject) it.next();
      if (!o.equals(o0) && o.isSelected())
	o.setLocation(o.getX() + x - o.offsetVec.x, o.getY() + y - o.offsetVec.y);
    }
  }

  public boolean isSelecteds() {
    for (Iterator it = dlObjects.iterator(); it.hasNext();) {
      if (((DLObject) it.next()).isSelected())
	return true;
    }
    return false;
  }

  /**
   * An object is selected only if its bounds lie wholly inside r, or, when extend is true, if it
   * was already selected; all others are deselected.
   */
  public void setSelecteds(Rectangle r, boolean extend) {
    for (Iterator it = dlObjects.iterator(); it.hasNext();) {
      DLObject o = (DLObject) it.next();
      o.setSelected(r.contains(o.getBounds()) || (extend && o.selected));
    }
  }

  public void clearSelect() {
    for (Iterator it = dlObjects.iterator(); it.hasNext();) {
      ((DLObject) it.next()).setSelected(false);
    }
  }

  /**
   * Returns -1 for any class not listed here, which is not a valid objCtr index.
   */
  int objCtrIdx(DLObject o) {
    if (o instanceof DLNand)
      return NAND;
    if (o instanceof DLOr3)
      return OR3;
    if (o instanceof DLNeg)
      return NOT;
    if (o instanceof DLOr)
      return OR;
    if (o instanceof DLAnd)
      return AND;
    if (o instanceof DLSwitch)
      return SWITCH;
    if (o instanceof DLLabel)
      return LABEL;
    if (o instanceof DLWire)
      return WIRE;
    if (o instanceof DLAnd3)
      return AND3;
    if (o instanceof DLNor)
      return NOR;
    if (o instanceof DLBulb)
      return BULB;
    if (o instanceof DLOne)
      return ONE;
    if (o instanceof DLZero)
      return ZERO;
    if (o instanceof DLJK)
      return JK;
    if (o instanceof DLLed)
      return LED;
    if (o instanceof DLClock)
      return CLOCK;
    if (o instanceof DLNib)
      return NIB;
    if (o instanceof DLXor)
      return XOR;
    if (o instanceof DLAbstract)
      return ABSTR;
    return -1;
  }

  public int nextObjectIdx(DLObject o) {
    return nextObjectIdx(objCtrIdx(o));
  }

  public int nextObjectIdx(int idx) {
    return ++objCtr[idx];
  }

  /**
   * Raises the counter to at least the object's own number so later objects get larger ones:
   * counter 3 and index 7 give 7, and the next object gets 8.
   */
  void fixObjCtr(DLObject o) {
    int idx = objCtrIdx(o);
    objCtr[idx] = Math.max(objCtr[idx], o.getIdx());
  }

  /**
   * Adds o without raising the counters.
   */
  public void ueAdd(DLObject o) {
    addCallback(o, false);
  }

  /**
   * Unlike addCallback this loads no nested model, leaves dirty unchanged and does not repaint.
   */
  public void addObj(DLObject o) {
    dlObjects.add(o);
    o.inModel=this;
    fixObjCtr(o);
    if(o instanceof DLPin){
      addPin(o);
    }
    else if(o instanceof DLAbstract){
      networkList.add(o);
    }
  }

  public void addCallback(DLObject o, boolean fixCtrs) {
    dlObjects.add(o);
    o.inModel=this;
    if (fixCtrs)
      fixObjCtr(o);

    if(o instanceof DLPin){
      addPin(o);
    }
    else if(o instanceof DLAbstract){
      networkList.add(o);
      ((DLAbstract) o).inputModel();
    }
    dirty = true;
    if(canvas!=null) canvas.repaint();
  }

  public void ueRemove(DLObject o) {
    ueRemove(o, true);
  }
  
  /**
   * With checkconn, each connection touching o posts an UNCON edit and is cleaned up and removed,
   * which needs the canvas to be a CanvasPanel.
   */
  public void ueRemove(DLObject o, boolean checkconn) {
    if(o instanceof DLPin){
      deletePin(o);
    }
    else if(o instanceof DLAbstract){
      networkList.removeElement(o);
    }
    
    for (Iterator it = connections.iterator(); it.hasNext();) {
      Connection c = (Connection) it.next();
      if(checkconn && (c.endPoints[0].equals(o) || c.endPoints[1].equals(o))){
        ((CanvasPanel)canvas).ues.postEdit(new DLUndoableEdit(DLUndoableEdit.UNCON, c, (CanvasPanel)canvas, false));
	c.cleanup();
	it.remove();
      }
    }

    o.setSelected(false);
    if (canvas != null) 
      canvas.remove(o);
    dlObjects.remove(o);
    dirty = true;
    if (canvas != null) canvas.repaint();
  }

  /**
   * o is selected first, so it is deleted along with the current selection; null deletes just the
   * selection. One DEL edit covers all removed objects and is posted before the UNCON edits for
   * their connections.
   */
  public void removeCallback(DLObject o) {
    if (o != null)
      o.setSelected(true);

    Vector loser = new Vector();
    for (Iterator it = dlObjects.iterator(); it.hasNext();) {
      DLObject p = (DLObject) it.next();
      if (p.isSelected()) {
	loser.add(p);
	it.remove();

	if(p instanceof DLPin){
	  deletePin(p);
	}
	else if(p instanceof DLAbstract){
	  networkList.removeElement(p);
	}

	if(canvas!=null){
	  p.setSelected(false);
	  canvas.remove(p);
	}
      }
    }
    ((CanvasPanel)canvas).ues.postEdit(new DLUndoableEdit(DLUndoableEdit.DEL, loser, (CanvasPanel)canvas, true));

    for (Iterator it = loser.iterator(); it.hasNext();) {
      DLObject p = (DLObject) it.next();
      for (Iterator it2 = connections.iterator(); it2.hasNext();) {
	Connection c = (Connection) it2.next();
	if (c.endPoints[0].equals(p) || c.endPoints[1].equals(p) ) {
	  ((CanvasPanel)canvas).ues.postEdit(new DLUndoableEdit(DLUndoableEdit.UNCON, c, (CanvasPanel)canvas, false));
	  c.cleanup();
	  it2.remove();
	}
      }
    }

    dirty = true;
    canvas.repaint();
  }


  /**
   * If reinstate throws, the connection is not added, dirty stays unchanged and a message is
   * shown.
   */
  public void ueConnect(Connection c) {
    try {
      c.reinstate();
      connections.add(c);
      dirty = true;
    }
    catch (BadConnectionException e) {
      JOptionPane.showMessageDialog(frame, "Illegal Connection");
    }
    if(canvas!=null) canvas.repaint();
  }

  public void ueDisconnect(Connection c) {
    c.cleanup();
    connections.remove(c);
    canvas.repaint();
  }

  /**
   * Adds without an undo edit or repaint.
   */
  public void addConnect(Connection c) {
    connections.add(c);
    dirty = true;
  }

  public void connectCallback(boolean connect, 
                              DLObject obj0, DLObject obj1, 
			      int pin0, int pin1) {

    if (connect) {
      // The duplicate check is skipped when either end is a DLAbstract, so identical connections
      // can then be made more than once.
      if ((findConnection(obj0, obj1, pin0, pin1) != null) && !(obj0 instanceof DLAbstract) && !(obj1 instanceof DLAbstract)) {
	JOptionPane.showMessageDialog(frame, "Connection already exists!");
      }
      else {
	try {
	  Connection c = new Connection(obj0, obj1, pin0, pin1);
	  connections.add(c);
	  dirty = true;
	  ((CanvasPanel)canvas).ues.postEdit(new DLUndoableEdit(DLUndoableEdit.CON, c, (CanvasPanel)canvas));

	}
	catch (BadConnectionException e) {
	  JOptionPane.showMessageDialog(frame, "Illegal Connection");
	}
      }
    }
    else {
      // findConnection returns null when nothing matches, and removeConnection then reports false.
      Connection c = findConnection(obj0, obj1, pin0, pin1);
      if (!removeConnection(c))
	JOptionPane.showMessageDialog(frame, "Not connected!");
      else
	((CanvasPanel)canvas).ues.postEdit(new DLUndoableEdit(DLUndoableEdit.UNCON, c, (CanvasPanel)canvas));
    }

    if(canvas!=null) canvas.repaint();

  }

  boolean removeConnection(DLObject obj1, DLObject obj2, int pin1, int pin2) {
    return removeConnection(findConnection(obj1, obj2, pin1, pin2));
  }

  boolean removeConnection(Connection c) {
    if (c != null) {
      c.cleanup();
      connections.removeElement(c);
      dirty = true;
      return true;
    }
    return false;
  }

  public Vector findConnections(DLObject obj) {
    Vector found = new Vector();
    for (Iterator it = connections.iterator(); it.hasNext(); ) {
      Connection c = (Connection) it.next();
      if (c.hasEndPoint(obj))
	found.add(c);
    }
    return found;
  }

  /**
   * Returns the first connection matching by Connection.equals on both objects and pins, or null.
   */
  Connection findConnection(DLObject obj1, DLObject obj2, int pin1, int pin2) {
    for (Iterator it = connections.iterator(); it.hasNext();) {
      Connection c = (Connection) it.next();
      if (c.equals(obj1, obj2, pin1, pin2))
	return c;
    }
    return null;
  }

  public void drawConnections(Graphics g) {
    for (Iterator it = connections.iterator(); it.hasNext(); ) {
      ((Connection) it.next()).drawConnection(g);
    }
  }

  public void drawConnections(Graphics g, Color normCol, Color evalCol) {
    for (Iterator it = connections.iterator(); it.hasNext(); ) {
      ((Connection) it.next()).drawConnection(g, normCol, evalCol);
    }
  }

  public void fixSplash(boolean setting) {
    for (Iterator it = dlObjects.iterator(); it.hasNext();) {
      DLObject o = (DLObject) it.next();
      if (o instanceof DLAbstract && ((DLAbstract) o).splashMode) {
	((DLAbstract) o).splashCanvas(setting);
      }
    }
  }

  /**
   * Sets every object's splashed flag to b and shifts it by p when p is not null. When b is false,
   * nested blocks in splash mode leave it first, and the objects are then taken off the canvas;
   * when true they are added to the abs canvas.
   */
  void splashify(Point p, boolean b) {
    for (Iterator it = dlObjects.iterator(); it.hasNext();) {
      DLObject o = (DLObject) it.next();
      if (!b && o instanceof DLAbstract && ((DLAbstract) o).splashMode) {
	((DLAbstract) o).splashCanvas(b);
      }

      o.splashed = b;
      Point pos = o.getLocation();
      if (p != null) pos.translate(p.x, p.y);
      o.setLocation(pos);
    }
    if (b)
      setCanvas(abs, HARD);
    else
      clearCanvas(HARD);
  }

  /**
   * The second point holds the right and bottom edges, not width and height: objects at (10,20)
   * sized 39x40 and (60,5) sized 34x40 give (10,5) and (94,60).
   */
  Point[] computeBounds() {
    int x = Integer.MAX_VALUE, y = Integer.MAX_VALUE, 
        w = 0, h = 0;

    for (Iterator it = dlObjects.iterator(); it.hasNext(); ) {
      DLObject o = (DLObject) it.next();
      x = Math.min(x, o.getX());
      y = Math.min(y, o.getY());
      w = Math.max(w, o.getX()+o.getWidth());
      h = Math.max(h, o.getY()+o.getHeight());
    }
    // An empty model reports a 50 by 50 box at the origin.
    if (dlObjects.isEmpty()) {
      x = 0;
      y = 0;
      w = 50;
      h = 50;
    }

    return new Point[] { new Point(x, y), new Point(w, h) };
  }

  void deletePin(DLObject o){
    pinList.removeElement(o);
    pinNumber();
  }

  void addPin(DLObject o){
    pinList.add(o);
    pinNumber();
  }

  // renumbers the pins: inputs first (no bulbs), then outputs (no switches)
  void pinNumber(){
    int pinno=0;
    inPinList.removeAllElements();
    outPinList.removeAllElements();

    Vector[] vecs = {inPinList, outPinList};
    Vector newPinList = new Vector();
    // Pass 0 fills inPinList and pass 1 outPinList from one counter, so a pin that is neither bulb
    // nor switch is added in both passes and gets a number from each. For the order switch S, bulb
    // B, other P: pass 0 gives S=0, P=1, then pass 1 gives B=2, P=3.
    for(int i=0; i<2; i++){
looppin:    
      for(Iterator it = pinList.iterator(); it.hasNext(); ){
        DLPin o = (DLPin) it.next();
	if(i==0 && (o instanceof DLBulb))
	  continue looppin;
	else if(i==1 && (o instanceof DLSwitch)) 
	  continue looppin;
	vecs[i].add(o);
	newPinList.add(o);
	o.setPinNo(pinno++);
      }
    }
    pinList=newPinList;
  }
}
