/*
 * Provides the shared behaviour of circuit components. Each is a Swing panel placed absolutely on
 * a CanvasPanel, with pin offsets and Connection objects kept in parallel arrays. Mouse handlers
 * select, drag, snap and clamp the component, record moves as undoable edits, and pass clicks to
 * the canvas's delete or connect callbacks; a splashed component forwards its events to its
 * parent. eval asks the subclass's evalState for a new state and, when that state changes,
 * continues through the nextEval pin's connection. Painting helpers pick line and fill colours
 * from state, selection and the light setting.
 */
package garvivo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JPanel;

/** Base class for DeLogician objects.
  To implement a new DL model, subclass DLObject and write:
    - getType() to give the name
    - stdwd() to return standard width
    - stdht() to return standard height
    - maxconnect in constructor to be the max # of connections
    - isInput(i) to return true if connection is input
    - isOutput(i) to return true if connection is output
    - evalState(Connection c, DLAbstract abs) to set state, given connection
        that is evaluating.
    optionally:
    - choosePin(MouseEvent event) to return the best pin, given a mouse
        location.
    - addConnection(Connection c, int idx) to handle adding of a new
        connection.  It returns the actual index at which this connection is
        made.
        
  Package View:
    Subclasses override paintComponent(globalG).  The point (0,0) will
      be the upper-left corner, and the width and height of the object will be
      the values spec'd in stdwd() and stdht().  Use the handy functions:
      - selectLine() to choose drawing colors for the lines
      - hilitify(g2d, index, color) to do the highlighting in the right places
      - selectFill(globalG, color) to choose colors for filling
*/
public class DLObject extends JPanel implements Serializable, Cloneable  {
  /*------------------------------------------------+
  |                class DLObject                   |
  +------------------------------------------------*/
  static final int WD = 34;             // just a default width
  static final int HT = 40;
  static final int IWD = 20;
  static final int IHT = 20;
  
  /**
   * Each array is indexed by the light setting that getLightIdx returns.
   */
  static final Color COLD[] = { Color.black, Color.blue },
                DISCONNECT[]= { Color.black, Color.lightGray},
                DISFILL     = new Color(110, 110, 110),
                SELECT      = new Color(180, 180, 180);
  static final Color HOT[] = { Color.red, Color.yellow };

  protected String      name;
  private int           tag       = 0;
  /**
   * The thick stroke marks a highlighted pin and the thin one a normal pin.
   */
  static final BasicStroke MULTISTROKE = new BasicStroke(3.0f);
  static final BasicStroke SINGLESTROKE = new BasicStroke(1.0f);
	
  Color         myColor;
  int           maxconnect;
  /**
   * -1 means unknown or unconnected, and 0 and 1 are the logic levels; it is reset to -1 by
   * dlobjectInitialize.
   */
  transient int state;
  /**
   * The pin under the mouse in connect mode, or -1; hiliting compares against it.
   */
  int           mouseIdx = -1;
  transient boolean selected = false;
  /**
   * A splashed component hands its mouse events to its parent container.
   */
  transient boolean dragging = false,
                splashed = false;
  boolean       onPanel = true;
  transient boolean        synch; 
  /**
   * Parallel arrays of length maxconnect: where each pin sits relative to the top-left corner, and
   * which connection is attached there.
   */
  Dimension[]   connectOffset;
  Connection[]  connectObjects;

  transient DLModel 	inModel;
  /**
   * The location at press time and the press point inside the component; drags move relative to
   * the press point, and the release compares against oldLoc for undo.
   */
  transient Point		oldLoc, offsetVec;
  
  public DLObject()         { this(null, 0); }
  public DLObject(String nm)  { this(nm, 0); }

  public DLObject(String nm, int n) {
    super();
    name = nm;
    setLayout(null);
    maxconnect = n;
    connectOffset = new Dimension[n];
    connectObjects = new Connection[n];
    setFont(getFont().deriveFont(Font.BOLD));
    // Overrides of stdwd and stdht run here before the subclass's own fields are initialized, so
    // they must return constants.
    setSize(new Dimension(stdwd(), stdht()));
    
    dlobjectInitialize();
  }
  
  /**
   * Resets the transient flags and attaches listeners that forward to the obj_ handlers. It runs
   * from the constructor and again from readObject, so transient fields get their start values
   * after deserialization too.
   */
  void dlobjectInitialize() {
    state = -1;
    selected = false;
    dragging = false;
    splashed = false;
    synch  = false;
    addMouseListener(new MouseListener() {
      public void mouseClicked(MouseEvent ev) { obj_mouseClicked(ev); }
      public void mousePressed(MouseEvent ev) { obj_mousePressed(ev); }
      public void mouseReleased(MouseEvent ev) { obj_mouseReleased(ev); }
      public void mouseEntered(MouseEvent ev) { obj_mouseEntered(ev); }
      public void mouseExited(MouseEvent ev) { obj_mouseExited(ev); }
    });
    addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent ev) { obj_mouseDragged(ev); }
      public void mouseMoved(MouseEvent ev) { obj_mouseMoved(ev); }
    });
  }
    
  public void setName(String nm) { name = nm; }
  public String getName() { return name; }
  
  // Index taken from the name's suffix after the type, or -1
  public int getIdx() {
    int n;
    try {
      // Example: the name "Nor12" with type "Nor" parses to 12, and "Norx" gives -1.
      n = Integer.parseInt(name.substring(getType().length()));
    } catch (java.lang.NumberFormatException e) { n = -1; }
    return n;
  }

  public void setTag(int t) { tag = t; }
  public int getTag() { return tag; }
  
  private void readObject(ObjectInputStream stream)
        throws IOException, ClassNotFoundException {
    stream.defaultReadObject();
    dlobjectInitialize();
  }
  
  /*--------------------*
  * Mouse Event Methods *
  *--------------------*/
  void obj_mousePressed(MouseEvent ev) {
    // A splashed component shifts the event into its parent's coordinates and lets the parent
    // handle the press.
    if (splashed) {
      ev.translatePoint(getX(), getY());
      ((DLObject)getParent()).obj_mousePressed(ev);
      return;
    }
    CanvasPanel canvas = (CanvasPanel)getParent();
    // Nothing happens while the frame's idle flag is set.
    if (canvas.myFrame.idle) return;
    
    offsetVec = ev.getPoint();  
    oldLoc = getLocation();
    int mods = ev.getModifiers();
    // Pressing a selected component starts a group move; pressing an unselected one without Shift
    // clears the selection.
    if (isSelected()) canvas.model.startSelected(ev.getPoint());
    else if ((mods & MouseEvent.SHIFT_MASK) == 0) canvas.model.clearSelect();
   
    dragging = true;
  }
    
  void obj_mouseDragged(MouseEvent ev) {
    if (splashed) {     
      ev.translatePoint(getX(), getY());
      ((DLObject)getParent()).obj_mouseDragged(ev);
      return;
    }
    if (splashed) return;
    if (!dragging) return;
    
    // Moves the component by the cursor's offset from the original press point, so the grabbed
    // spot stays under the cursor.
    setLocation(new Point(getX() + ev.getX() - offsetVec.x,
    		getY() + ev.getY() - offsetVec.y));
    CanvasPanel canvas = (CanvasPanel) getParent();
    canvas.model.dirty = true;
    if (isSelected()) canvas.model.moveSelected(this, ev.getX(), ev.getY());
    canvas.repaint();
  }
  
  void obj_mouseReleased(MouseEvent ev) {
  	
  	int modx = ev.getX();
    int mody = ev.getY();
  	
  	int dist = 0;
    if (offsetVec != null) {
      // Squared distance from the press point, compared against 25 so that no square root is
      // needed.
      dist = (modx - offsetVec.x)*(modx - offsetVec.x) + (mody - offsetVec.y)*(mody - offsetVec.y);
    }
    // Moved no more than 5 pixels: treat as a click
    if (dist>0 && dist<=25) {
      // Example: a release 3 right and 4 down from the press gives 9 + 16 = 25, so it is handled
      // as a click and the drag handling below is skipped.
      obj_mouseClicked(ev);
      return;
    };
    
    if (splashed) {
      ev.translatePoint(getX(), getY());
      ((DLObject)getParent()).obj_mouseReleased(ev);
      return;
    }
    if (splashed) return;
    if (!dragging) return;
    
    dragging = false;
    // Coordinates are clamped, and snapped when the grid is on, before the move is recorded, so
    // undo and redo store the final location.
    fixCoords();
    
    CanvasPanel canvas = (CanvasPanel) getParent();
    if (canvas.gridOn) fixGrid();
    Vector<DLObjMove> moves = new Vector<DLObjMove>();
    if (isSelected()) {
      canvas.model.stopSelected(moves);
    } else {
      moves.add(new DLObjMove(this, oldLoc, getLocation()));
    }
    // An edit is posted only if this component's own location changed, so a drag that ends where
    // it started adds no undo entry.
    if (!oldLoc.equals(getLocation())) {
      canvas.ues.postEdit(new DLUndoableEdit(DLUndoableEdit.MOVE, moves, canvas ));
    }
    canvas.repaint();
  }

  public void fixGrid() {
    int gridSpace = ((CanvasPanel) getParent()).gridSpace;
    // Rounds the width here, and then x and y, to the nearest multiple of gridSpace. Example: with
    // gridSpace 10, x = 37 gives 10 * ((37 + 5) / 10) = 40.
    setSize(gridSpace * ((getWidth() + gridSpace / 2) / gridSpace), getHeight());
    setLocation(gridSpace * ((getX() + gridSpace / 2) / gridSpace),
            gridSpace * ((getY() + gridSpace / 2) / gridSpace));
  }

  public String getType() {
    return "";
  }

  public int stdwd() {
    return WD;
  }

  public int stdht() {
    return HT;
  }

  protected void obj_mouseClicked(MouseEvent ev) {
    // When splashed, only double clicks are passed up, and the parent must be a DLAbstract.
    if (splashed) {
      // Double clicks are passed on to the enclosing abstract
      if (ev.getClickCount() == 2)
        ((DLAbstract) getParent()).obj_mouseClicked(ev);
      return;
    }
    CanvasPanel canvas = (CanvasPanel)getParent();
    // Selection changes only while the frame is not idle; the delete and connect handling below
    // runs either way.
    if ( !(canvas.myFrame.idle) ) {
      // First set us as selected
      int mods = ev.getModifiers();
      if ((mods & MouseEvent.SHIFT_MASK) == 0) {
        setSelected(true);
      } else {
        // shift-click toggles
        setSelected(! isSelected());
      }
    }
    
    canvas.dragging = false;
    if (canvas.deleteFlag) {
      int mods = ev.getModifiers();
      // A right click passes null to the delete callback, and any other click passes this
      // component. Connect mode below does the same, adding the pin chosen by connectIndex.
      if ((mods & MouseEvent.BUTTON3_MASK) != 0)
        canvas.removeCallback(null);
      else
        canvas.removeCallback(this);
    } else if (canvas.connectFlag != 0) {
      int mods = ev.getModifiers();
      if ((mods & MouseEvent.BUTTON3_MASK) != 0)
        canvas.connectCallback(null);
      else
        canvas.connectCallback(this, connectIndex(canvas.connectMode, ev));
    }
  }
  
  void obj_mouseMoved(MouseEvent ev) {
    if (splashed) return;
    CanvasPanel canvas = (CanvasPanel)getParent();
    if (canvas.dragging) {
      // While the canvas is dragging, its dx and dy receive the cursor position in canvas
      // coordinates.
      canvas.dx = ev.getX() + getX();
      canvas.dy = ev.getY() + getY();
      canvas.repaint();
    }
    
    // The hovered pin is tracked only in connect mode; otherwise it stays -1 and nothing is
    // highlighted.
    mouseIdx = -1;
    if (canvas.connectFlag==0) return;
    mouseIdx = choosePin(ev);
    canvas.repaint();
  }
  
  void obj_mouseEntered(MouseEvent ev) {
    if (splashed) return;
    CanvasPanel canvas = (CanvasPanel) getParent();
    canvas.myFrame.setStatus(getName(), true);
    mouseIdx = -1;
    if (canvas.connectFlag==0) return;
    mouseIdx = choosePin(ev);
    canvas.repaint();
  }
  
  void obj_mouseExited(MouseEvent ev) {
    if (splashed) return;
    CanvasPanel canvas = (CanvasPanel) getParent();
    canvas.myFrame.resetStatus(true);
    mouseIdx = -1;
    canvas.repaint();
  }
  
  int choosePin(MouseEvent ev) {
    // The left half spreads the input pins evenly down the height, and the right half gives the
    // last pin. Example: with maxconnect 3 and height 40, the point (5, 30) gives (2 * 30) / 40 =
    // 1.
    if (ev.getX() < getWidth()/2) {
      int i = ev.getY();
      return ((maxconnect-1)*i)/getHeight();
    } else {
      return maxconnect-1;
    }
  }
  
  boolean hiliting(int i) {
    if (splashed) return false;
    CanvasPanel canvas = (CanvasPanel) getParent();
    if (canvas.connectFlag == 0) return false;
    return i == mouseIdx;
  }

  /*------------------+
  |  Drawing methods  |
  +------------------*/
  void hilitify(Graphics2D g, int i, Color normal) {
    if (hiliting(i)) {
      g.setStroke(MULTISTROKE);
      g.setColor(HOT[0]);
    } else {
      g.setStroke(SINGLESTROKE);
      g.setColor(normal);
    }
  }
  
  /*--------------------------------+
  | Manage Computational Processes  |
  +--------------------------------*/
  synchronized public void setSynch(boolean f) { synch = f; }
  synchronized public boolean isSynch() { return synch; }
  
  synchronized public void eval(Connection c, DLAbstract abs) {
    // Propagation happens only when evalState changes the state, so evaluation stops once values
    // settle. The change then goes through the nextEval pin alone, to the component at that
    // connection's other end.
    int old = state;
    evalState(c, abs);
    if (state != old) { // we're changing?
      synch = true;
      // Only pass on to other end
      if (connectObjects[nextEval()] != null)
        Simulate.evalLoop(connectObjects[nextEval()].getOther(this),
              connectObjects[nextEval()], abs);
    }
  }
  
  public void evalState(Connection c, DLAbstract abs) {}
  
  /**
   * Subclasses whose output sits elsewhere override this; the index must lie inside
   * connectObjects.
   */
  int nextEval() {
    return 2;   // choose output
  }
  
  /**
   * Walks every connected pin: an input pin re-evaluates this component, and an output pin
   * re-evaluates the component at the far end. inModel must be set.
   */
  synchronized public void reeval() {
    for (int i=0; i<connectObjects.length; i++) {
      Connection c = connectObjects[i];
      if (c == null) continue;
      if (isInput(i))
        eval(c, inModel.abs);
      else if (isOutput(i))
        c.getOther(this).eval(c, inModel.abs);
    }
  }
  
  /**
   * The default layout makes every pin but the last an input and the last pin the output.
   */
  boolean isInput(int idx) { return idx<maxconnect-1; }
  boolean isOutput(int idx) { return idx==maxconnect-1; }
    
  /*-----------------------+
  | Handle Repeated States |
  +-----------------------*/
  public int getMyState() { return state; }
  /**
   * Returns the same state for every pin.
   */
  public int getState(int idx) {
    return state;
  }
  
  int stateOf(Connection c) {
    return stateOf(c, this);
  }
  
  /**
   * Reads the state of the far end of c as seen from obj. The result is -1 when c, obj or the far
   * component is null, which is how an unconnected input reads as undefined.
   */
  int stateOf(Connection c, DLObject obj) {
    int farState = -1;
    if (c != null && obj != null && c.getOther(obj) != null) {
      DLObject obj2 = c.getOther(obj);
      int idx = c.getCidx(obj2);
      farState = obj2.getState(idx);
    }
    return farState;
  }
  
  /*-------------------------------+
  | Handling connections to object |
  *-------------------------------*/
  public int connectIndex(boolean connectMode, MouseEvent ev) {
    return -1;
  }
  
  public int addConnection(Connection c, int idx)
        throws BadConnectionException {
    return idx;
  }
  
  public void deleteConnection(Connection c) {
    // Frees the pin this component uses for c, then runs a Simulate for this component on a new
    // thread rather than on the caller's thread.
    int idx = c.getCidx(this);
    connectObjects[idx] = null;
    Thread lt = new Thread(new Simulate(null, this));
    lt.start();
  }
  
  public Dimension getConnectOffset(int idx) {
    // A negative index, such as -1 for no chosen pin, gives the component's centre.
    if (idx < 0)
      return new Dimension(getWidth()/2,getHeight()/2);
    return connectOffset[idx];
  }
  
  /**
   * Negative coordinates are pulled to 0. If the corner lies beyond the canvas edge, the component
   * is moved back so its far side touches that edge. Without a parent canvas, only the negative
   * clamp applies.
   */
  public void fixCoords() {
    if (getX() < 0)
      setLocation(new Point(0, getY()));
    if (getY() < 0)
      setLocation(new Point(getX(), 0));
    CanvasPanel canvas = (CanvasPanel)getParent();
    if (canvas == null) return;
    if (getX() > canvas.getWidth())
      setLocation(new Point(canvas.getWidth()-getWidth(), getY()));
    if (getY() > canvas.getHeight())
      setLocation(new Point(getX(), canvas.getHeight()-getHeight()));
  }
  
  /**
   * Walks up the containers to the first CanvasPanel. If there is none, the chain reaches null,
   * the NullPointerException is caught and 0 is returned.
   */
  public int getLightIdx() {
    Container src = getParent();
    try {
      while (!(src instanceof CanvasPanel))
        src = src.getParent();
      return ((CanvasPanel)src).lightState;
    }
    catch (NullPointerException e) { }
    return 0;
  }
  
  /*---------+
  |paintComp |
  +---------*/
  public void paintComponent(Graphics globalG) {
    globalG.setColor(selectLine());
  }

  public Color selectLine() {
    int myState = getMyState();
    int ls = getLightIdx();
    // Selection takes priority; otherwise state -1 picks the disconnected colour, 1 the hot colour
    // and any other state the cold colour, all for the current light setting.
    return ((isSelected()) ? SELECT :
           ((myState == -1) ? DISCONNECT[ls] :
             (myState == 1) ? HOT[ls] : COLD[ls]));
  }

  void selectFill(Graphics globalG, Color base) {
    int myState = getMyState();
    // Example: with state -1, base is darkened twice, or three times when selected. With a known
    // state, selection gives base.darker(), and otherwise 1 gives base.brighter() and 0 gives
    // base.
    Color fill = ((myState == -1) ? (isSelected() ? base.darker().darker().darker() : base.darker().darker()) :
          (isSelected() ? base.darker() : (myState == 1) ? base.brighter() : base));
    globalG.setColor(fill);
  }
  
  public void setSelected(boolean flag) {
    // Off a canvas only the flag changes. On a canvas, the selects list is changed only when the
    // flag really flips, so this component never appears twice, and cut/copy is enabled whenever
    // anything remains selected.
    if (!(getParent() instanceof CanvasPanel)) {
      selected = flag;
      return;
    }
    CanvasPanel canvas = (CanvasPanel) getParent();
    if (flag && !selected) {
      canvas.selects.add(this);
    }
    else if (!flag && selected) {
      canvas.selects.remove(this);
    }
    canvas.myFrame.cutCopyEnabled(canvas.selects.size()!=0);
    selected = flag;
  }
  
  public boolean isSelected() { return selected; }
  
	public String toString() {
		return getName();
	}
	
  public Object clone()
        throws CloneNotSupportedException {
    // Object's field-by-field copy, so arrays such as connectObjects are shared with the original.
    return super.clone();
  }
 
  Color nameColor() {
    return Color.green;
  }
  
}
