/*
 * Models a two-input NOR gate, with pins 0 and 1 as inputs on the left and pin 2 as the output on
 * the right. Evaluation ignores an unconnected input and inverts the other one, giving -1 only
 * when both inputs are unconnected. Painting fills and then outlines a curved body with an
 * inversion bubble, and draws each pin stub with its highlight.
 */
package garvivo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.io.Serializable;

public class DLNor extends DLObject implements Serializable {
  
  static final Color    BGCOL   = new Color(150, 150, 255);

  static final int      WD      = 45;
  static final int      HT      = 40;

  public DLNor() {
    this("");
  }

  public DLNor(String name) {
    super(name, 3);
    connectOffset[0] = new Dimension(0,13);
    connectOffset[1] = new Dimension(0,26);
    connectOffset[2] = new Dimension(WD,20);
  }

  public String getType() {
    return "Nor";
  }

  /**
   * Uses the inherited choosePin. At the standard height of 40, the left half gives pin 0 for y
   * below 20 and pin 1 for y from 20 to 39, and the right half gives the output.
   */
  public int connectIndex(boolean connectMode, MouseEvent event) {
    return choosePin(event);
  }
  
  public int stdwd() {
    return WD;
  }
  
  public int stdht() {
    return HT;
  }
  
  /**
   * An index of -1 maps to the output pin. An existing connection on the chosen pin is removed
   * from the model before it is replaced.
   */
  public int addConnection(Connection c, int idx) {
    if (idx == -1)
      idx = connectObjects.length -1;
    if (connectObjects[idx] != null)
      inModel.removeConnection(connectObjects[idx]);
    connectObjects[idx] = c;
    return idx;
  }
  
  public void evalState(Connection c, DLAbstract abs) {
    int v1 = stateOf(connectObjects[0]);
    int v2 = stateOf(connectObjects[1]);
    // Example: v1 = 1 with v2 = -1 gives 0, v1 = 0 with v2 = 0 gives 1, and a 1 on either of two
    // connected inputs gives 0.
    if (v1 == -1 && v2 == -1)
      state = -1;
    else if (v2 == -1)
      state = 1-v1;
    else if (v1 == -1)
      state = 1-v2;
    else 
      state = 1 - (v1 | v2);
  }
  
  /**
   * Row 0 holds x coordinates and row 1 y coordinates of the quadrilaterals that fill the top and
   * bottom corners of the body beside the arc.
   */
  static final int poly1[][] = { {11,  17, 24, 16}, {5,  5, 13, 13} };
  static final int poly2[][] = { {11,  22, 22, 16}, {35, 35, 26, 26} };
  public void paintComponent(Graphics globalG) {
    Graphics2D g = (Graphics2D) globalG;
    Color c = selectLine();
    selectFill(globalG, BGCOL);
    globalG.fillArc(5, 5, 25, 30, -90, 180);
    globalG.fillPolygon(poly1[0], poly1[1], 4);
    globalG.fillPolygon(poly2[0], poly2[1], 4);
    globalG.fillRect(16, 13, 14, 13);
    globalG.fillOval(30, 17, 7, 7);
	globalG.setColor(c);
    globalG.drawArc(5, 5, 25, 30, -90, 180);
    globalG.drawLine(11, 5, 17, 5);
    globalG.drawLine(11, 35, 17, 35);
    globalG.drawLine(11, 5, 16, 13);
    globalG.drawLine(16, 13, 16, 26);
    globalG.drawLine(16, 26, 10, 35);
    globalG.drawOval(30, 17, 7, 7);

    // The stroke is saved because hilitify may leave the thick highlight stroke set; it is
    // restored at the end.
    Stroke s = g.getStroke();
    hilitify(g, 0, c);
    globalG.drawLine(0, 13, 16, 13);
    hilitify(g, 1, c);
    globalG.drawLine(0, 26, 16, 26);
    hilitify(g, 2, c);
    globalG.drawLine(38, 20, 45, 20);
    globalG.setColor(c);
    g.setStroke(s);
  }

}
