/*
 * Represents a saved circuit as a single block inside another circuit. The inner DLModel is read
 * from base plus ".cct", taken from the applet code base or the working directory. Its switch and
 * bulb pins become the block's external pads, and evaluation is handed to Simulate on that inner
 * model. The pad layout from cleanPin puts rows 12 pixels apart, inputs on the left and outputs on
 * the right. paintComponent, choosePin and the connection offsets all rely on that layout, so they
 * must change together. Double-clicking toggles a splash view that draws the inner circuit in
 * place, and hovering sets mousePin to highlight a pad while connecting.
 */
package garvivo;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

public class DLAbstract extends DLObject
  implements Serializable,Cloneable
{
  /**
   * Splash background used when the block is selected, indexed by getLightIdx in the same way as
   * CanvasPanel.mainBg when it is not selected.
   */
  static final Color splashSelected[] =
  { Color.lightGray,Color.darkGray,
  };

  /**
   * Pin fix modes for inputModel: SOFT only lays out the pad offsets again, while HARD also
   * reconciles existing external wires with the reloaded pins.
   */
  static final int SOFT = 0;
  static final int HARD = 1;

  /**
   * Collapsed size. The width is the base name's width plus 70, with MINWIDTH as the floor, and
   * cleanPin resets the height to fit the pads. splashCanvas restores this size when collapsing.
   */
  Dimension abSize;

  static final int MINWIDTH = 100;

  /**
   * File stem of the inner circuit, and also the prefix of name that getIdx strips off.
   */
  String base;

  /**
   * Inner circuit; it is transient, so it is not serialized with this block.
   */
  transient DLModel model;

  transient boolean splashMode = false;

  /**
   * Pin number under the pointer, or -1 for none; paintComponent draws that pad in red.
   */
  transient int mousePin = -1;  // used by network_mouseMoved
  /**
   * Shift applied to the inner model when splashing. It is negated after each splashCanvas call so
   * that the next call undoes it.
   */
  transient Point translation;

  public DLAbstract() {
    this("","");
  }

  //  Constructor for DLAbstract.

  public DLAbstract(String name,String path) {
    super(name,0);
    base = path;
    setFont(getFont().deriveFont(Font.BOLD));
    FontMetrics metrics = getFontMetrics(getFont());
    int width = metrics.stringWidth(path);
    // Example: a path 80 pixels wide gives a 150×30 block, while a 20-pixel path gets the
    // 100-pixel minimum width.
    abSize = new Dimension(Math.max(width+70,MINWIDTH),30);
    setSize(abSize);
    // Loads the inner circuit immediately in HARD mode, so the block height, pad offsets and
    // connection slots fit its pins.
    inputModel(HARD);
    addMouseListener(new MouseAdapter() {
        public void mouseExited(MouseEvent e) { network_mouseExited(e); }
        public void mouseClicked(MouseEvent e) { network_mouseClicked(e); }
      });
    addMouseMotionListener(new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent e) { network_mouseMoved(e); }
      });
  }

  public int getIdx() {
    int idx;
    try {
      // The name is base followed by a number, so base "adder" with name "adder3" gives 3, and a
      // non-numeric suffix gives -1.
      idx = Integer.parseInt(name.substring(base.length()));
    } catch(NumberFormatException e) { idx = -1; }
    return(idx);
  }

  private void readObject(ObjectInputStream s)
    throws IOException,ClassNotFoundException {
    s.defaultReadObject();
    // Transient ints come back as 0, which is a valid pin number, so the hover is reset to none.
    mousePin  = -1;
    // Listeners are attached again so that a restored block handles the mouse like a newly
    // constructed one.
    addMouseListener(new MouseAdapter() {
        public void mouseExited(MouseEvent e) { network_mouseExited(e); }
        public void mouseClicked(MouseEvent e) { network_mouseClicked(e); }
      });
    addMouseMotionListener(new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent e) { network_mouseMoved(e); }
      });
  }

  public void inputModel() { inputModel(SOFT); }

  public void inputModel(int pinFixMode) {
    ObjectInputStream s;
    String absName = null;
    // Applet runs resolve the file against the code base URL, while applications resolve it
    // against the working directory.
    if(DLFrame.applet) {
      Applet app = (Applet) DLFrame.appFrame.mainPanel;
      URL url = app.getCodeBase();
      absName = new StringBuffer().append(url).append(base).append(".cct").toString();
    }
    else {
      absName = (new File(System.getProperty("user.dir"),
                          new StringBuffer().append(base).append(".cct").toString())).getPath();
    }
    // Collapses first so the splash translation is undone on the old model before it is replaced.
    if(splashMode) splashCanvas(false);
    InputStream istream = null;
    try {
      istream = DLFrame.applet ? (new URL(absName)).openStream() :
                 new FileInputStream(absName);
      s = new ObjectInputStream(istream);
      model = (DLModel) s.readObject();
      s.close();
      // Links the inner model back to this block before its pins are laid out and evaluated.
      model.abs = this;
      if(pinFixMode == SOFT) cleanPin(model);
      else fixPin(model);
      // Evaluates the whole inner circuit once so the pad states are current.
      Simulate.newEvalLoop1(model);
    }
    catch(IOException f1) {
      model = new DLModel();
      model.abs = this;
    }
    catch(ClassNotFoundException f2) {
      model = new DLModel();
      model.abs = this;
    }
    finally {
      try { if(istream != null) istream.close(); } catch(IOException f3) {}
    }
  }

  public void outputModel() {
    // Writes the inner model back under the same base name.
    DLModel.saveNet(base,model);
  }

  /**
   * Returns 0 when any attached neighbour reports a state above -1 on its own side of the
   * connection, otherwise -1.
   */
  public int getMyState() {
    for(int i=0;i<connectObjects.length; i++) {
      Connection c;
      if((c=connectObjects[i]) != null)
        if(c.getOther(this).getState(c.getCidx(c.getOther(this)))>-1) return 0;
    }
    return -1;
  }
  
  /**
   * The state seen on pad cidx is the state of the inner pin at the same pinList index. It is -1
   * when no model is loaded or the index has no pin.
   */
  public int getState(int cidx) {
    if(model == null) return -1;
    if(cidx >= model.pinList.size()) return -1;
    return ((DLObject) model.pinList.elementAt(cidx)).getState(0);
  }

  public synchronized void eval(Connection c, DLAbstract abs) {
    int cidx;
         
    // A null connection re-evaluates the whole inner circuit. Otherwise the change entering pad
    // cidx is propagated from the matching inner pin along with its external connection.
    if(c == null) Simulate.newEvalLoop1(model);
    else {
      if(model == null) return;
      cidx = c.getCidx(this);
      if(cidx >= model.pinList.size()) return;
      Simulate.newEvalLoop((DLPin) model.pinList.elementAt(cidx),
                           connectObjects[cidx],model);
    }
  }

  public void paintComponent(Graphics g) {
    DLPin pin;

    Graphics2D g2 = (Graphics2D) g;
    Color c = selectLine();
    // Splash view draws the inner circuit itself plus the external wires, offset by this block's
    // location.
    if(splashMode) {
      int lightIdx = getLightIdx();
      g.setColor(selected ? splashSelected[lightIdx] : CanvasPanel.mainBg[lightIdx]);
      g.fillRect(0,0,getWidth()-1,getHeight()-1);
      g.setColor(selectLine());
      g.drawRect(0,0,getWidth()-1,getHeight()-1);
      g.drawString(base, 3, 12);
      if(model == null) return;

      model.drawConnections(g, COLD[lightIdx], HOT[lightIdx]);
      for(int i=0; i<model.pinList.size(); i++) {
        if(connectObjects[i] == null) continue;
        connectObjects[i].drawConnection(g, COLD[lightIdx], HOT[lightIdx], getLocation());
      }
      return;
    }

    // Collapsed view draws a pink box from x=30 to width-30, with the pad stubs in the 30-pixel
    // margins.
    Stroke os = g2.getStroke();
    selectFill(g, Color.pink);
    int boxLeft = 30, boxRight = getWidth()-30;
    int inY = 6;
    g.fillRect(boxLeft, 0, boxRight - boxLeft, getHeight()-1);
    g.setColor(Color.black);
    g.drawRect(boxLeft, 0, boxRight - boxLeft, getHeight()-1);
    // A locked inner model gets a red inner border.
    if(model != null && model.locked) g.setColor(Color.red);
    g.drawRect(boxLeft+2, 2, boxRight-boxLeft-2*2, getHeight()-5);
    g.setColor(c);
    g.drawString(base, boxLeft + 5, 15);
    if(model == null) return;

    g.setColor(c);
    Font smallFont = getFont().deriveFont(Font.ITALIC,10.0f);
    g.setFont(smallFont);
    FontMetrics metrics = getFontMetrics(g.getFont());
    
    /* ----- Inputs ----- */
    for(Iterator it1 = model.inPinList.iterator(); it1.hasNext();) {
      // Input stubs start at y=6 and step by 12, matching cleanPin's offsets of 6+row*12.
      pin = (DLPin) it1.next();
      int pinNo = pin.getPinNo();
      String pinLabel = pin.getLabel();
      g.setColor(pinNo == mousePin ? Color.red : c);
      g2.setStroke(pinNo == mousePin ? MULTISTROKE : os);
      g.drawLine(0, inY, boxLeft, inY);
      // A pad shows its label if it has one; otherwise it shows its number, but only while nothing
      // is connected to it.
      if(pinLabel != null)
        g.drawString(pinLabel, 0, inY+9);
      else if(pinNo>=connectObjects.length || connectObjects[pinNo]==null)
        g.drawString(Integer.toString(pinNo), 0, inY+9);
      inY += 12;
    }

    // Outputs start at y=5, one pixel above the inputs, with the same 12-pixel step.
    int outY = 5;
    /* ----- Outputs ----- */
    for(Iterator it1 = model.outPinList.iterator(); it1.hasNext();) {
      pin = (DLPin) it1.next();
      int pinNo = pin.getPinNo();
      String pinLabel = pin.getLabel();
      g.setColor(pinNo == mousePin ? Color.red : c);
      g2.setStroke(pinNo == mousePin ? MULTISTROKE : os);
      g.drawLine(boxRight, outY, getWidth(), outY);
      String num = Integer.toString(pinNo);
      // Labels and numbers are right-aligned to the block's right edge using the italic font's
      // metrics.
      if(pinLabel != null)
        g.drawString(pinLabel, getWidth()-metrics.stringWidth(pinLabel), outY+9);
      else if(pinNo>=connectObjects.length || connectObjects[pinNo]==null)
        g.drawString(num, getWidth()-(metrics.stringWidth(num)), outY+9);
      outY += 12;
    }
  }

  public int connectIndex(boolean connectMode, MouseEvent me) { return choosePin(me); }

  /**
   * Pads backed by a DLSwitch are inputs. With no model or an out-of-range index, both isInput and
   * isOutput answer true.
   */
  boolean isInput(int cidx) {
    if(model == null || cidx >= model.pinList.size()) return true;
    return model.pinList.elementAt(cidx) instanceof DLSwitch;
  }
  
  /**
   * Pads backed by a DLBulb are outputs.
   */
  boolean isOutput(int cidx) {
    if(model == null || cidx >= model.pinList.size()) return true;
    return model.pinList.elementAt(cidx) instanceof DLBulb;
  }
  
  /**
   * Index -1 picks the last pad. Any existing wire on the pad is removed from the containing model
   * before the new one takes its place, and the inner pin is marked as externally connected.
   */
  public int addConnection(Connection c, int cidx) {
    if(cidx == -1) cidx = connectObjects.length-1;
    if(connectObjects[cidx] != null) inModel.removeConnection(connectObjects[cidx]);
    connectObjects[cidx] = c;
    ((DLPin) model.pinList.elementAt(cidx)).setExtConnect(true);
    return cidx;
  }

  /**
   * Clears the slot, and clears the inner pin's flag only if that pin still exists.
   */
  public void deleteConnection(Connection c) {
    if(model == null) return;
    int cidx = c.getCidx(this);
    connectObjects[cidx] = null;
    if(cidx < model.pinList.size())
      ((DLPin) model.pinList.elementAt(cidx)).setExtConnect(false);
  }

  void splashCanvas(boolean splash) {
    Point bounds[];
    JPanel parent = (JPanel) getParent();
    // Example of expanding: bounds (50,40)-(250,140) give a translation of (-40,-22), which moves
    // the top-left corner to (10,18), and a size of 220×128. A collapse must follow an earlier
    // expand, because collapsing uses the stored translation.
    if(splash) {
      bounds = model.computeBounds();
      translation = (new Point(MINWIDTH/10-bounds[0].x, 18-bounds[0].y));
      setSize(new Dimension(bounds[1].x-bounds[0].x+MINWIDTH/5,
                            bounds[1].y-bounds[0].y+28));
      model.splashify(translation,splash);
    } else {
      model.splashify(translation,splash);
      setSize(abSize);
    }
    // After expanding, (-40,-22) is stored as (40,22), so the collapse shifts the model back to
    // where it was.
    translation = new Point(-translation.x,-translation.y);

    // Each connected pad is re-anchored. When expanded, it sits at the inner pin's location plus
    // its connect offset; when collapsed, it goes back to the stored connectOffset.
    for(int i=0; i<model.pinList.size(); i++) {
      if(connectObjects[i] == null) continue;
      DLPin pin = (DLPin) model.pinList.elementAt(i);
      Point p = pin.getLocation();
      pin.setExtConnect(true);
      p.translate(pin.getConnectOffset(0).width,pin.getConnectOffset(0).height);
      connectObjects[i].reOffset(this, i,
                                 splash ? new Dimension(p.x,p.y) : connectOffset[i]);  
    }
    splashMode = splash;
    // An enclosing block resizes to its model's new bounds, and this repeats upward through every
    // enclosing block.
    if(parent instanceof DLAbstract) ((DLAbstract) parent).fixSize();
    if(parent != null) parent.repaint();
  }

  /**
   * Uses the same sizing rule as expanding in splashCanvas, repeated up the chain of enclosing
   * blocks.
   */
  void fixSize() {
    Point bounds[];
    bounds = model.computeBounds();
    setSize(new Dimension(bounds[1].x-bounds[0].x+MINWIDTH/5,
                          bounds[1].y-bounds[0].y+28));
    if(getParent() instanceof DLAbstract) ((DLAbstract) getParent()).fixSize();
  }
   
  /** Maximum # pads required = max(nInputs,nOutputs) */
  void cleanPin(DLModel model) {
    /* avoid null array on obj create */
    Vector<DLPin> pinL = (Vector<DLPin>) model.pinList;
    if(connectObjects == null) connectObjects = new Connection[pinL.size()];

    // The height fits the taller pad column plus one row, with a minimum of 30. For example, 3
    // inputs and 2 outputs give (3+1)*12=48.
    int nPads = Math.max(model.inPinList.size(),model.outPinList.size());
    abSize.height = Math.max(30,(nPads+1)*12);
    setSize(abSize);
    // Offsets are indexed by pin number, so every pinNo must be below pinList.size().
    connectOffset = new Dimension[pinL.size()];
    int row = 0;
    for(Iterator it1 = model.inPinList.iterator(); it1.hasNext();) {
      DLPin pin = (DLPin) it1.next();
      int cidx = pin.getPinNo();
      connectOffset[cidx] = new Dimension(0,6+row*12);
      ++row;
    }
    row = 0;
    for(Iterator it1 = model.outPinList.iterator(); it1.hasNext();) {
      DLPin pin = (DLPin) it1.next();
      int cidx = pin.getPinNo();
      // Reads getWidth after setSize, so the outputs sit on the block's right edge.
      connectOffset[cidx] = new Dimension(getWidth(),6+row*12);
      ++row;
    }
  }

  void fixPin(DLModel model) {
    // Builds a new connection array sized to the reloaded pins. Each existing wire whose pin
    // number still exists is moved across and re-anchored, or removed from the containing model if
    // badInOut rejects it. Its old slot is nulled, so the final loop removes only wires on pins
    // that are gone.
    cleanPin(model);
    Vector<DLPin> pinL = (Vector<DLPin>) model.pinList;
    Connection cn[] = new Connection[pinL.size()];
    /* Set the cn elements to zero before the loop */
    for(int i=0; i<pinL.size(); i++) cn[i] = null;

    for(Iterator it1 = pinL.iterator(); it1.hasNext();) {
      DLPin pin = (DLPin) it1.next();
      // Flags are reset here and set again only for the wires that are kept.
      pin.setExtConnect(false);
      int cidx = pin.getPinNo();
      if(cidx >= connectObjects.length) continue;
      cn[cidx] = connectObjects[cidx];
      if(cn[cidx] != null) {
        connectObjects[cidx] = null;
        cn[cidx].reOffset(this,cidx,connectOffset[cidx]);
        if(cn[cidx].badInOut()) {
            inModel.removeConnection(cn[cidx]);
            cn[cidx] = null;
        }
        else pin.setExtConnect(true);
      }
    }
    /* remove connections left on pins that no longer exist */
    for(int i=0; i<connectObjects.length; i++)
      if(connectObjects[i] != null) inModel.removeConnection(connectObjects[i]);
    connectObjects = cn;
  }

  int choosePin(MouseEvent me) {
    /* which pads to select for external connections */
    if(model.pinList.size()==0) return -1;
    int nPads = Math.max(model.inPinList.size(),model.outPinList.size());
    // The row comes from the 12-pixel pitch and is clamped to the last row, and the left half
    // picks inputs while the right half picks outputs. For example, y=30 is row 2, so with only 2
    // output pins a right-side hit there gives -1.
    int i = me.getY()/12;
    int xmax = getWidth();
    Vector pinL = (me.getX() < xmax/2 ? model.inPinList : model.outPinList);

    i=Math.min(i,nPads-1);
    // Returns the pin number, not the position in the list.
    if(i<pinL.size()) {
      DLPin pin = (DLPin) pinL.elementAt(i);
      return(pin.getPinNo());
    }
    else return -1;
  }

  public String getType() { return("absCircuit"); }
  public String getBase() { return(base); }

  protected void obj_mouseClicked(MouseEvent me) {
    // A single click brings a top-level block to the front of its parent, and selects it unless it
    // is splashed.
    if(me.getClickCount() == 1) {
      if(!(getParent() instanceof DLAbstract))
        getParent().add(this,0);          // scootch us to top
      if(!splashMode) super.obj_mouseClicked(me);
      return;
    }
    setSelected(false);

    // Shift+double-click on a collapsed block opens the inner model in a new frame offset by 20
    // pixels. This works only when running as an application and when lockCheck allows it.
    if(!splashMode  && !splashed
       && (me.getModifiers()&Event.SHIFT_MASK) != 0) {
      /* must run as application */
      if(DLFrame.applet) return;
      DLFrame parentFrame = inModel.frame;
      if(DLFrame.lockCheck(parentFrame,model)) {
        DLFrame newFrame = new DLFrame(base,model,parentFrame);
        parentFrame.setIdle();
        newFrame.setLocation(parentFrame.getX()+20,parentFrame.getY()+20);
        newFrame.validate();
        newFrame.setVisible(true);
      }
    }
    else {
      // Other double-clicks toggle the splash view, unless the model is locked.
      if(model.locked) return; 
      splashCanvas(!splashMode);
    }    
  }

  /**
   * Hover highlighting happens only while the canvas is in connect mode (connectFlag non-zero) and
   * the block is collapsed.
   */
  public void network_mouseMoved(MouseEvent me) {
    mousePin  = -1;
    if(splashMode  || splashed) return;
    if(inModel==null) return;
    CanvasPanel cp = (CanvasPanel) inModel.canvas;
    if(cp.connectFlag == 0) return;
    mousePin = choosePin(me);
    cp.repaint();
  }

  /**
   * Clicking on or leaving the block clears the highlight.
   */
  public void network_mouseClicked(MouseEvent me) {
    mousePin = -1;
  }

  public void network_mouseExited(MouseEvent me) {
    mousePin = -1;
  }

}
