/*
 * Drawing surface for a circuit model: it holds the model's objects as absolutely placed children
 * and paints the background, an optional grid, the connection lines, the selection band and a
 * pending connection line. Mouse events reach it through the two listener classes, and it turns
 * them into add, connect, disconnect, select and move actions. The flags addFlag, deleteFlag,
 * connectFlag, banding and dragging carry the state of the action in progress from one event to
 * the next, and clearAction resets most of them. Changes that can be undone are posted to ues. The
 * ue* methods make such changes directly on the model and rerun Simulate.newEvalLoop1 after each
 * one.
 */
package garvivo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.undo.UndoableEditSupport;

public class CanvasPanel extends JPanel
{
  DLFrame myFrame;
  DLModel model;
  DLObject newObj = null;
  /**
   * Objects that nudge moves and recordMove records; each element must be a DLObject.
   */
  Vector selects = new Vector();
  /**
   * Collects undoable edits and passes them to the frame's undo handler, which the constructor
   * registers.
   */
  protected UndoableEditSupport ues = new UndoableEditSupport(this);
  int xm, ym;
  /**
   * Connection index chosen at the first end of a pending connection; -1 means none.
   */
  int newCidx = -1;

  /**
   * Indexes into mainBg, lineColor and hotColor; lightState selects one of them.
   */
  static final int LON = 0;
  static final int LOFF = 1;
  int lightState = LON;
  /**
   * True for connect and false for disconnect; when false, the pending line is drawn in red.
   */
  boolean connectMode;
  boolean dragging = false;
  boolean deleteFlag = false;
  boolean addFlag = false;
  boolean banding = false;
  boolean gridOn = false;
  boolean gridShow = false;
  /**
   * Step of the connect gesture: 0 means none, 1 means waiting for a source, and 2 means the
   * source is chosen and a target is awaited.
   */
  int connectFlag = 0;
  /**
   * Last pointer position, used as the free end of the pending connection line.
   */
  int dx, dy;
  /**
   * Grid pitch in pixels; change it only through setGridSpace so that the tile image matches.
   */
  int gridSpace = 5;

  Cursor oldCursor = getCursor();
  Cursor newCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
  Point startPoint = new Point(0,0);
  Point curPoint = startPoint;
  Point offsetVec = startPoint;
  Point translation = startPoint;
  /**
   * Tile of gridSpace × gridSpace pixels that paintComponent redraws and tPaint repeats across the
   * panel.
   */
  private BufferedImage image;
  private TexturePaint tPaint;

  static final Color idleColor = new Color(230, 230, 230);
  static final Color gridColor = new Color(200, 200, 200);
  static final Color[] mainBg = { Color.white, Color.black };
  static final Color[] lineColor = { Color.black, Color.blue };
  static final Color[] hotColor = { Color.red, Color.yellow };


  public CanvasPanel(DLFrame f)
  {
    myFrame = f;
    // The undo handler is registered first so that any edit posted later reaches it.
    ues.addUndoableEditListener(myFrame.undoHandler);
    try { jbInit(); }
    catch (Exception e) { e.printStackTrace(); }
  }

  /**
   * Rebuilds the grid tile at the new size; BufferedImage rejects a size of zero or less with
   * IllegalArgumentException.
   */
  public void setGridSpace(int newspace) {
      gridSpace = newspace;
      image = new BufferedImage(gridSpace, gridSpace, BufferedImage.TYPE_INT_RGB);
      tPaint = new TexturePaint(image, new Rectangle(0,0,gridSpace, gridSpace));
  }
  
  public void setDLModel(DLModel m)
  {
    model = m;
  }

  private void jbInit() throws Exception
  {
    // With a null layout, each child keeps the position set through setLocation.
    this.setLayout(null);
    setGridSpace(gridSpace);
    addMouseListener(new CanvasMouseListener(this));
    addMouseMotionListener(new CanvasMouseMotionListener(this));
  }

  /**
   * Snaps each object in the model through its own fixGrid.
   */
  public void snapToGrid()
  {
    for (DLObject obj : (Vector<DLObject>) model.dlObjects)
    {
        obj.fixGrid();
    }
  }

  /**
   * Arms add mode: the next left click on the canvas centres obj at the pointer and adds it.
   */
  public void addNewObj(DLObject obj)
  {
    newObj = obj;
    addFlag = true;
    setCursor(newCursor);
  }

  /**
   * Asks the model to remove with a null object, then resets any pending action.
   */
  public void removeObj()
  {
    model.removeCallback(null);
    clearAction();
    repaint();
  }

  /**
   * Starts a connect or disconnect gesture at step 1 and shows a crosshair cursor.
   */
  public void connectPair(boolean flag)
  {
    connectMode = flag;
    connectFlag = 1;
    setCursor(newCursor);
  }

  /**
   * Completes an add and requires newObj to be set: it posts the ADD edit, places newObj on the
   * panel, snaps it if the grid is on and hands it to the model. The selection is cleared unless
   * newObj is a DLAbstract.
   */
  public void addCallback()
  {
    ues.postEdit(new DLUndoableEdit(DLUndoableEdit.ADD, newObj, this));
    add(newObj);
    if (gridOn) newObj.fixGrid();
    if (newObj instanceof DLAbstract) {}
      else
        model.clearSelect();
    model.addCallback(newObj, true);
    clearAction();
  }

  /**
   * Moves each object to its newLoc and re-evaluates once at the end; ueUnmove does the same with
   * oldLoc.
   */
  public void ueMove(Vector moves)
  {
    for (DLObjMove mvo : (Vector<DLObjMove>) moves)
    {
      mvo.obj.setLocation(mvo.newLoc.x, mvo.newLoc.y);
    }
    Simulate.newEvalLoop1(model);
    repaint();
  }

  public void ueUnmove(Vector moves)
  {
    for (DLObjMove mvo : (Vector<DLObjMove>) moves)
    {
      mvo.obj.setLocation(mvo.oldLoc.x, mvo.oldLoc.y);
    }
    Simulate.newEvalLoop1(model);
    repaint();
  }

  /**
   * Restores the clipboard objects first, then the connections between them, and then
   * re-evaluates.
   */
  public void ueAdd(DLClipBoard board)
  {
      Iterator i = board.nobjlist.iterator();
      while (i.hasNext())
        ueAdd((DLObject) i.next());
      for (Connection cx : (Vector<Connection>) board.ncxlist)
        ueConnect(cx);
      Simulate.newEvalLoop1(model);
  }

  /**
   * Each ueAdd(obj) already re-evaluates, so a list of n objects triggers n + 1 evaluations.
   */
  public void ueAdd(Vector objs)
  {
    for (DLObject obj : (Vector<DLObject>) objs)
        ueAdd(obj);
    Simulate.newEvalLoop1(model);
  }

  public void ueAdd(DLObject obj)
  {
      add(obj);
      model.clearSelect();
      model.ueAdd(obj);
      clearAction();
      Simulate.newEvalLoop1(model);
  }

  /**
   * Removes objects directly through model.ueRemove with false, skipping this panel's per-object
   * re-evaluation, then disconnects the clipboard's connections.
   */
  public void ueRemove(DLClipBoard board)
  {
      Iterator i = board.nobjlist.iterator();
      while (i.hasNext())
          model.ueRemove((DLObject) i.next(), false);
      for (Connection cx : (Vector<Connection>) board.ncxlist)
        ueDisConnect(cx);
      Simulate.newEvalLoop1(model);
  }

  public void ueRemove(Vector objs)
  {
    for (DLObject obj : (Vector<DLObject>) objs)
        ueRemove(obj);
    Simulate.newEvalLoop1(model);
  }

  public void ueRemove(DLObject obj)
  {
        model.ueRemove(obj);
      Simulate.newEvalLoop1(model);
  }

  public void ueConnect(Vector cxs)
  {
    Iterator i = cxs.iterator();
    while (i.hasNext())
    {
      model.ueConnect((Connection) i.next());
    }
    Simulate.newEvalLoop1(model);
  }

  public void ueConnect(Connection cx)
  {
      model.ueConnect(cx);
      Simulate.newEvalLoop1(model);
  }

  public void ueDisConnect(Vector cxs)
  {
    Iterator i = cxs.iterator();
    while (i.hasNext())
    {
      model.ueDisconnect((Connection) i.next());
    }
    Simulate.newEvalLoop1(model);
  }

  public void ueDisConnect(Connection cx)
  {
      model.ueDisconnect(cx);
      Simulate.newEvalLoop1(model);
  }

  /**
   * A null obj only cancels the pending action and repaints; for any other obj the model removes
   * it, and no repaint is requested here.
   */
  public void removeCallback(DLObject obj)
  {
    if (obj == null)
    {
      clearAction();
      repaint();
    } else {
      model.removeCallback(obj);
      clearAction();
    }
  }

  public void connectCallback(DLObject obj)
  {
      connectCallback(obj, -1);
  }

  /**
   * Advances the connect gesture by one step per call, and a null obj or a DLAbstract given
   * without a specific index aborts it. Step 2 stores the source and its index and shows the
   * target prompt. Step 3 connects or disconnects source and target. If the target is the same
   * object and either is not a DLJK or has the same index, step 3 instead goes back to step 2 so
   * another target can be picked. Reaching step 1 means no gesture was armed, and the action is
   * cleared.
   */
  public void connectCallback(DLObject obj, int cidx)
  {
    if (obj == null || (obj instanceof DLAbstract && cidx == -1))
    {
      clearAction();
      repaint();
      return;
    }
    connectFlag = connectFlag + 1;
    if (connectFlag == 2)
      dragging = true;
    switch (connectFlag)
    {
      case 2:
        newObj = obj;
        newCidx = cidx;
        myFrame.setStatus("Click left to select <font color=red>target</font> of the " + (connectMode
            ? "c" : "disc") + "onnection");
        return;
      case 1:
        break;
      case 3:
        if (obj.equals(newObj) && (!(obj instanceof DLJK) || newCidx == cidx)) {
          connectFlag = 2;
          dragging = true;
          return;
        }
             model.connectCallback(connectMode, newObj, obj, newCidx, cidx);
    }
    clearAction();
    repaint();
  }

  /**
   * Resets the gesture flags and newObj, restores the cursor and calls the frame's clearIdle;
   * banding is left as it is.
   */
  void clearAction()
  {
    newObj = null;
    deleteFlag = false;
    addFlag = false;
    connectFlag = 0;
    dragging = false;
    setCursor(oldCursor);
    myFrame.clearIdle();
  }

  void canvas_mousePressed(MouseEvent e)
  {
    // While the frame is idle no band starts, so a drag draws nothing.
    if(myFrame.idle){return;}

    banding = true;
    startPoint = e.getPoint();
  }

  void canvas_mouseDragged(MouseEvent e)
  {
    if (!banding)
    {
      return;
    }
    curPoint = e.getPoint();
    repaint();
  }

  void canvas_mouseReleased(MouseEvent e)
  {
    int x = e.getX();
    int y = e.getY();
    // a release close to the press point counts as a click
    int d2 = (x-startPoint.x)*(x-startPoint.x)+(y-startPoint.y)*(y-startPoint.y);
    // d2 is a squared distance, so a move of 1 to 5 pixels counts: a press at (10,10) and a
    // release at (13,14) give 9 + 16 = 25. A release at the exact press point (d2 = 0) falls
    // through to the band code below.
    if(d2 > 0 && d2 <= 25){
        banding = false;
        canvas_mouseClicked(e);
        return;
    }

    if (!banding)
      return;

    curPoint = e.getPoint();
    banding = false;
    repaint();
    // The band is widened by 10 pixels on each side: a start at (50,40) and an end at (30,60) give
    // a 40 × 40 rectangle at (20,30). The second argument tells whether Shift was held.
    int minx = Math.min(startPoint.x, curPoint.x);
    int miny = Math.min(startPoint.y, curPoint.y);
      model.setSelecteds(new Rectangle(minx-10,miny-10,Math.abs(curPoint.x-startPoint.x)+20,Math.abs(curPoint.y-startPoint.y)+20), (e.getModifiers() & InputEvent.SHIFT_MASK)!=0);
  }

  /**
   * Rounds the width and the position to the nearest multiple of the parent's grid pitch, with
   * ties rounding up: at pitch 5, x = 12 becomes 10 and x = 13 becomes 15. The parent must be a
   * CanvasPanel, or the cast throws ClassCastException.
   */
  public void fixGrid()
  {
    int myGrid = ((CanvasPanel) getParent()).gridSpace;
    setSize(myGrid * ((getWidth() + myGrid / 2) / myGrid)
        , getHeight());
    setLocation(myGrid * ((getX() + myGrid / 2) / myGrid),
                   myGrid * ((getY() + myGrid / 2) / myGrid)
                   );
  }

  /**
   * Pulls a negative x or y back to 0. Once x or y lies beyond the parent's width or height, the
   * panel is moved back inside its CanvasPanel parent.
   */
  public void fixCoords()
  {
    if (getX() < 0)
      setLocation(new Point(0, getY()));
    if (getY() < 0)
      setLocation(new Point(getX(), 0));
    CanvasPanel par = (CanvasPanel) getParent();
    if (getX() > par.getWidth())
      setLocation(new Point(par.getWidth() - getWidth(), getY()));
    if (getY() > par.getHeight())
      setLocation(new Point(getX(), par.getHeight() - getHeight()));
  }

  /**
   * A right click cancels a pending delete, add or connect, checked in that order; with nothing
   * pending it starts a connect gesture. A left click ends a connect gesture. With an object
   * armed, a left click centres that object on the pointer and completes the add when addFlag is
   * set.
   */
  void canvas_mouseClicked(MouseEvent e)
  {

    if (deleteFlag)
    if( (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0){
        model.clearSelect();
        removeCallback(null);
        repaint();
        return;

    }

    if (addFlag)
    if( (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0){
        model.clearSelect();
      newObj = null;
      addFlag = false;
      dragging = false;
      setCursor(oldCursor);
        myFrame.clearIdle();
      repaint();
      return;
    }

    if (connectFlag > 0)
    if( (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0){
        model.clearSelect();
        connectCallback(null);
      return;

    }

    if( (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0){
        clearAction();
        model.clearSelect();
        connectPair(true);
        myFrame.setConnecting(true);
        return;
    }


    if (connectFlag > 0)
    {
        clearAction();
        model.clearSelect();
        repaint();
        return;
    }
    if (newObj == null)
    {
        clearAction();
        model.clearSelect();
        repaint();
        return;
    }
// Centres the object on the pointer: a 40 × 20 object clicked at (100,100) goes to (80,90).
newObj.setLocation(e.getX() - newObj.getWidth() / 2,
                   e.getY() - newObj.getHeight() / 2);
    if (addFlag){
        addCallback();
    }
    repaint();
  }

  /**
   * The pointer is always tracked, but a repaint happens only at step 2, when the rubber line must
   * follow it.
   */
  void canvas_mouseMoved(MouseEvent e)
  {
    dx = e.getX();
    dy = e.getY();
    if (connectFlag != 2)
      return;
    repaint();
  }

  public void paintComponent(Graphics g)
  {
    // The tile is filled with the background and gets a 2 × 2 dot at its corner, so the texture
    // shows one dot every gridSpace pixels.
    if (gridShow) {
        Graphics gc = image.getGraphics();
        gc.setColor(myFrame.idle ? idleColor : mainBg[lightState]);
        gc.fillRect(0, 0, image.getWidth(), image.getHeight());
        gc.setColor(gridColor);
        gc.drawRect(0, 0, 1, 1);
        Graphics2D g2d = (Graphics2D)g;
        g2d.setPaint(tPaint);
        g2d.fill(new Rectangle(0, 0, getWidth(), getHeight()));
    }
    else {
        setBackground(myFrame.idle ? idleColor : mainBg[lightState]);
        super.paintComponent(g);
    }
    // Connections are drawn before the band and the rubber line, so those two stay on top.
    if (model != null)
        model.drawConnections(g, lineColor[lightState], hotColor[lightState]);

    g.setColor(lineColor[lightState]);

    if (banding)
      g.drawRect(Math.min(startPoint.x, curPoint.x), Math.min(startPoint.y,
          curPoint.y), Math.abs(curPoint.x - startPoint.x),
                 Math.abs(curPoint.y - startPoint.y));
    // The rubber line runs from the pointer to newObj's connection point at newCidx, so newObj
    // must be set whenever dragging is true.
    if (dragging)
    {
      if (!connectMode)
        g.setColor(Color.red);
      g.drawLine(dx, dy, newObj.getX() + newObj.getConnectOffset(newCidx).width,
                 newObj.getY() + newObj.getConnectOffset(newCidx).height);
    }
  }

  /**
   * Returns 0 when the model is not dirty. Otherwise returns the dialog answer, or
   * JOptionPane.CANCEL_OPTION when the user chose to save but cancelled the file chooser.
   */
  public int quit()
  {
    int ok = 0;
    // A result of 0 is also YES_OPTION, so it covers both a clean model and a Yes followed by a
    // save that was not cancelled.
    if (model.dirty)
    {
        if ((ok = JOptionPane.showConfirmDialog(myFrame, "Save before closing?", "Close", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) == JOptionPane.CANCEL_OPTION)
          return ok;
        if (ok == JOptionPane.YES_OPTION && myFrame.saveCircuit(myFrame.currentFile) == JFileChooser.CANCEL_OPTION)
          return JOptionPane.CANCEL_OPTION;
    }

    return ok;
  }

  /**
   * True during a run of repeated nudges, so that old locations are taken only at its first step.
   */
  boolean nudging = false;

  /**
   * Copies each selected object's position into oldLoc for the next recordMove.
   */
  public void recordOldLocs()
  {
    for (DLObject obj : (Vector<DLObject>) selects)
    {
      obj.oldLoc = obj.getLocation();
    }
  }

  /**
   * Posts one MOVE edit that holds each selected object's oldLoc and current location.
   */
  public void recordMove()
  {
    Vector mo = new Vector();
    for (DLObject obj : (Vector<DLObject>) selects)
    {
        mo.add(new DLObjMove(obj, obj.oldLoc, obj.getLocation()));
    }
    ues.postEdit(new DLUndoableEdit(DLUndoableEdit.MOVE, mo, this));
  }

static final int UP = 0;
static final int DN = 1;
static final int LF = 2;
static final int RT = 3;
/**
 * Pixel steps for a normal nudge and a fine nudge.
 */
static final int NUDGEBIG = 5;
static final int NUDGESMALL = 1;

  /**
   * Ends a run of continuing nudges and posts the whole run as a single undoable move.
   */
  public void finishNudge()
  {
    nudging = false;
    recordMove();
  }

  /**
   * Moves each selected object 1 or 5 pixels in direction updn and keeps it inside its parent
   * through fixCoords. A single nudge records its own undo edit; continuing nudges take old
   * locations only on the first step and leave the edit to finishNudge. An updn other than UP, DN,
   * LF or RT moves nothing but still marks the model dirty.
   */
  public void nudge(boolean small, int updn, boolean continuing)
  {

    if (continuing)
    {
      if (!nudging)
        recordOldLocs();
      nudging = true;
    } else {
      recordOldLocs();
    }
    int dist = small ? NUDGESMALL : NUDGEBIG;

      Iterator i = selects.iterator();
      while (i.hasNext())
      {
        DLObject obj = (DLObject) i.next();
        switch (updn)
        {
          case UP:
            obj.setLocation(obj.getX(), obj.getY() - dist);
            break;
          case DN:
            obj.setLocation(obj.getX(), obj.getY() + dist);
            break;
          case LF:
            obj.setLocation(obj.getX() - dist, obj.getY());
            break;
          case RT:
            obj.setLocation(obj.getX() + dist, obj.getY());
            break;
        }
        obj.fixCoords();
      }
      if (!continuing)
        recordMove();
      model.dirty = true;
      repaint();
  }
}
