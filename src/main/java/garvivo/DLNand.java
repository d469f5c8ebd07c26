/*
 * Two-input NAND gate: pins 0 and 1 are inputs on the left edge and pin 2 is the output on the
 * right. It computes its state from its input connections, keeps one connection per pin and draws
 * itself with pin highlights.
 */
package garvivo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.io.Serializable;

public class DLNand extends DLObject implements Serializable {

  static final Color BGCOL = new Color(255, 255, 150);
  /**
   * WD is also the x offset of the output pin.
   */
  static final int WD = 39, HT=40;

  public DLNand() {
    this("");
  }

  public DLNand(String label) {
    super(label, 3);
    connectOffset[0] = new Dimension(0, 13);
    connectOffset[1] = new Dimension(0, 26);
    connectOffset[2] = new Dimension(WD, 20);
  }

  public String getType(){
    return "nand";
  }

  public int connectIndex(boolean connectMode, MouseEvent e) {
    return choosePin(e);
  }

  public int stdwd() {
    return WD;
  }

  public int stdht() {
    return HT;
  }

  /**
   * An index of -1 means the output pin. An existing connection on the pin is removed through the
   * model first, so each pin holds at most one.
   */
  public int addConnection(Connection c, int idx) {
    if (idx == -1)
      idx = connectObjects.length-1;
    if (connectObjects[idx] != null)
      inModel.removeConnection(connectObjects[idx]);
    connectObjects[idx] = c;
    return idx;
  }

  public void evalState(Connection conn, DLAbstract abs) {
    int st0=stateOf(connectObjects[0]),
        st1=stateOf(connectObjects[1]);

    // -1 marks an unconnected input
    if (st0 == -1 && st1 == -1) {
      state = -1;
      return;
    }
    // A single unconnected input gives 1 whatever the other input is.
    if(st0==-1 || st1==-1){
      state = 1;
      return;
    }
    
    // Inputs 1 and 1 give 0; any 0 gives 1.
    state = 1 - (st0 & st1);
  }

  /**
   * Body is a half-ellipse arc joined to a rectangle, with the bubble at x 26 to 33; each pin's
   * lead is drawn after hilitify for that pin, and the stroke is restored at the end.
   */
  public void paintComponent(Graphics graphics) {

    Graphics2D g2 = (Graphics2D) graphics;
    Color lineCol = selectLine();
    selectFill(graphics, BGCOL);
    graphics.fillArc(4, 5, 22, 30, -90, 180);
    graphics.fillOval(26, 17, 7, 7);
    graphics.fillRect(9, 5, 11, 30);
    graphics.setColor(lineCol);
    graphics.drawArc(4, 5, 22, 30, -90, 180);
    graphics.drawLine(9, 5, 15, 5);
    graphics.drawLine(9, 35, 15, 35);
    graphics.drawLine(9, 5, 9, 35);
    graphics.drawOval(26, 17, 7, 7);
    Stroke oldStroke = g2.getStroke();
    hilitify(g2, 0, lineCol);
    graphics.drawLine(0, 13, 9, 13);
    hilitify(g2, 1, lineCol);
    graphics.drawLine(0, 26, 9, 26);
    hilitify(g2, 2, lineCol);
    graphics.drawLine(35, 20, 39, 20);
    graphics.setColor(lineCol);
    g2.setStroke(oldStroke);
  }
}
