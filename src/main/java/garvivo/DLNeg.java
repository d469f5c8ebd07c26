/*
 * Inverter gate with input pin 0 on the left and output pin 1 on the right. It inverts its input
 * state, keeps one connection per pin and draws a triangle with a bubble.
 */
package garvivo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.io.Serializable;

public class DLNeg extends DLObject implements Serializable {

  static final Color BGCOL = new Color(150, 255, 150);
  static final int WD = 34, HT=40;

  public DLNeg() {
    this("");
  }

  public DLNeg(String label) {
    super(label, 2);
    connectOffset[0] = new Dimension(0, 20);
    connectOffset[1] = new Dimension(WD, 20);
  }

  public int stdwd() {
    return WD;
  }

  public int stdht() {
    return HT;
  }

  public int connectIndex(boolean connectMode, MouseEvent e) {
    return choosePin(e);
  }

  public String getType(){
    return "Neg";
  }

  /**
   * An index of -1 means the output pin; an existing connection on the pin is removed through the
   * model before the new one is stored.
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
    int st0=stateOf(connectObjects[0]);
    // -1 marks an unconnected input
    if (st0 == -1)  {
      state = -1;
      return;
    }
    // Input 0 gives 1 and input 1 gives 0.
    state = 1 - st0;
  }

  int nextEval() {
    return 1;
  }

  /**
   * Triangle vertices: x values in row 0, y values in row 1, giving (8,5), (22,20) and (8,35).
   */
  static final int poly1[][] = { 
    { 8, 22, 8 },
    { 5, 20, 35 }
  };

  /**
   * The lead for each pin is drawn after hilitify for that pin, and the saved stroke is restored
   * at the end.
   */
  public void paintComponent(Graphics graphics) {

    Graphics2D g2 = (Graphics2D) graphics;
    Color lineCol = selectLine();
    selectFill(graphics, BGCOL);
    graphics.fillPolygon(poly1[0], poly1[1], 3);
    graphics.fillOval(23, 17, 7, 7);

    graphics.setColor(lineCol);
    graphics.drawLine(8, 5, 23, 20);
    graphics.drawLine(8, 35, 23, 20);
    graphics.drawOval(23, 17, 7, 7);
    graphics.drawLine(8, 5, 8, 35);

    Stroke oldStroke = g2.getStroke();
    hilitify(g2, 0, lineCol);
    graphics.drawLine(0, 20, 8, 20);
    hilitify(g2, 1, lineCol);
    graphics.drawLine(30, 20, 34, 20);
    graphics.setColor(lineCol);
    g2.setStroke(oldStroke);

  }
}
