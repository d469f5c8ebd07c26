/*
 * Two-input AND gate component. Pins 0 and 1 are inputs on the left edge and pin 2 is the output
 * on the right. evalState combines the input states into state with a three-valued rule, where -1
 * means no value.
 */
package garvivo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.io.Serializable;

public class DLAnd extends DLObject implements Serializable
{
  static final Color BGCOL = new Color(255,100,255);

  public DLAnd() {
    this("");
  }

  public DLAnd(String name) {
    super(name,3);
    // These offsets are where wires attach, and they match the stubs drawn in paintComponent.
    connectOffset[0] = new Dimension(0,13);
    connectOffset[1] = new Dimension(0,26);
    connectOffset[2] = new Dimension(34,20);
  }

  public String getType() { return("And"); }

  public int connectIndex(boolean connectMode, MouseEvent me) { return choosePin(me); }

  public int addConnection(Connection c, int cidx) {
    // Index -1 selects the last pin, which is the output, and a wire already on the pin is removed
    // from the model first.
    if(cidx == -1) cidx = connectObjects.length-1;
    if(connectObjects[cidx] != null) inModel.removeConnection(connectObjects[cidx]);
    connectObjects[cidx] = c;
    return cidx;
  }

  /* Inputs 0/1 */
  public void evalState(Connection c, DLAbstract abs) {
    int v1 = stateOf(connectObjects[0]);
    int v2 = stateOf(connectObjects[1]);
    // Example: both inputs -1 gives -1, 1 and -1 gives 0, 1 and 1 gives 1, and 1 and 0 gives 0.
    if(v1==-1 && v2==-1) state=-1;
    else if(v1==-1 || v2==-1) state=0;
    else state = v1&v2;
  }

  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    Color c = selectLine();
    selectFill(g,BGCOL);
    g.fillArc(4,5,26,30,-90,180);
    g.fillRect(8,5,10,30);
    g.setColor(c);
    g.drawArc(4,5,26,30,-90,180);
    g.drawLine(8,5,17,5);
    g.drawLine(8,35,17,35);
    g.drawLine(8,5,8,35);
    Stroke os = g2.getStroke();
    // hilitify styles each pin stub before it is drawn, and the original stroke is restored
    // afterwards.
    hilitify(g2, 0, c);
    g.drawLine(0,13,8,13);
    hilitify(g2, 1, c);
    g.drawLine(0,26,8,26);
    hilitify(g2, 2, c);
    g.drawLine(30,20,34,20);
    g.setColor(c);
    g2.setStroke(os);
  }
}
