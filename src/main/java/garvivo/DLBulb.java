/*
 * Output pin of a circuit. A bulb takes the state of the single wire on its left and shows it as a
 * coloured lamp. When its circuit is used as a block inside another, each change is passed out
 * through the enclosing block's pad with the same pin number. Meta+double-click edits an optional
 * label shown under the lamp.
 */
package garvivo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.io.Serializable;

import javax.swing.JOptionPane;

public class DLBulb extends DLPin implements Serializable
{
  static final Color BGCOL = DLSwitch.BGCOL;
  /**
   * Drawing size; stdwd and stdht each add 8 to it.
   */
  static final int WD = 46;
  static final int HT = 40;
  static final int WD1 = 40;

  public DLBulb() {
    this("");
  }

  public DLBulb(String name) {
    super(name,1);
    setFont(getFont().deriveFont(Font.BOLD));
    FontMetrics metrics = getFontMetrics(getFont());
    metrics.stringWidth(getName());
    connectOffset[0] = new Dimension(0,20);
  }

  public int connectIndex(boolean connectMode, MouseEvent me) { return(0); }

  public int stdwd() { return(WD+8); }
  public int stdht() { return(HT+8); }

  public void setPinNo(int pinNo) {
    super.setPinNo(pinNo);
    // The name is derived from the pin number, so pin 2 becomes Bulb2.
    setName(new StringBuffer().append("Bulb").append(pinNo).toString());
  }

  /**
   * Seen from its wire, the bulb receives a signal, so it reports itself as an input and never as
   * an output.
   */
  boolean isInput(int cidx) { return true; }
  boolean isOutput(int cidx) { return false; }
  public void setName(String s) { name = s; }
  public String getType() { return("Bulb"); }

  public int addConnection(Connection c, int cidx) {
    // There is only one connection point, so any requested index becomes 0.
    cidx = 0;
    if(connectObjects[cidx] != null) {
      CanvasPanel cp = (CanvasPanel) getParent();
      cp.model.removeConnection(connectObjects[cidx]);
    }
    connectObjects[cidx] = c;
    return cidx;
  }

  public synchronized void eval(Connection c, DLAbstract abs) {
    int s = state;
    state = stateOf(connectObjects[0]);
    // Nothing propagates when the state is unchanged or when the bulb is not inside a block.
    if(s == state || abs == null) return;
    synch = true;
    if(abs == null) return;
    if(pinNo >= abs.connectObjects.length) return;
    // The enclosing block's wire on pad pinNo carries the new state to the object on its far side.
    // That object is evaluated in the context of the block that contains the enclosing block.
    Connection connectObject = abs.connectObjects[pinNo];
    if(connectObject == null) return;
    DLObject obj = connectObject.getOther(abs);
    if(obj==null) return;
    Simulate.evalLoop(obj,connectObject,abs.inModel.abs);
  }

  static final int poly1[][] = { {0,13,13}, {20,10,30} };
  public void paintComponent(Graphics g) {
    // The bulb is not drawn while splashed with an external wire attached.
    if(extConnect && splashed) return;

    Graphics2D g2 = (Graphics2D) g;
    Color c = selectLine();
    selectFill(g,BGCOL);
    g.fillRect(13,10,17,20);
    g.fillPolygon(poly1[0], poly1[1], 3);
    g.setColor(c);
    g.drawLine(13,10,30,10);
    g.drawLine(13,30,30,30);
    g.drawLine(30,10,30,30);
    Stroke os = g2.getStroke();
    hilitify(g2, 0, c);
    g.drawLine(0,20,13,10);
    g.drawLine(0,20,13,30);
    g.setColor(c);
    g2.setStroke(os);

    // States -1, 0 and 1 index PINCOLOR entries 0, 1 and 2.
    g.setColor(DLPin.PINCOLOR[state+1]);
    g.fillOval(13,13,14,14);
    g.setColor(c);
    g.drawString(Integer.toString(pinNo), WD1-7, 20);
    if(label != null) {
      g.setFont(g.getFont().deriveFont(Font.ITALIC));
      g.drawString(label, 1, HT+2);
    }
  }

  public void obj_mouseClicked(MouseEvent me) {
    // Meta+double-click prompts for a label: Cancel keeps the old one and an empty entry removes
    // it. All other clicks get the default handling.
    if(me.getClickCount() == 2 && (me.getModifiers()&Event.META_MASK) != 0) {
      setSelected(false);
      String s;
      s = JOptionPane.showInputDialog(this,"Enter Label Text:",
                                      "Label Text",JOptionPane.INFORMATION_MESSAGE);
      if(s==null) return;
      label = s;
      if(label.length() == 0) label = null;
      repaint();
      return;
    }
    else super.obj_mouseClicked(me);
  }
}
