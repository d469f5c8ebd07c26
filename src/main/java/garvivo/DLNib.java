/*
 * Models a three-pin gate drawn as a triangle: pin 0 is the left data input, pin 1 the bottom
 * enable input and pin 2 the right output. Evaluation copies pin 0's state to the output only
 * while the enable reads 1, and otherwise gives -1. The triangle path is built by init, both at
 * construction and after deserialization, and paintComponent uses it as a clip to fill the body.
 */
package garvivo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class DLNib extends DLObject implements Serializable {

  static final Color BGCOL = new Color(200, 0, 0);

  transient GeneralPath gp;

  public DLNib() {
    this("");
  }

  public DLNib(String name) {
    super(name, 3);
    connectOffset[0] = new Dimension(0,20);
    connectOffset[1] = new Dimension(17,40);
    connectOffset[2] = new Dimension(34,20);
    init();
  }
  
  /**
   * Restores the transient triangle path after the default fields are read; without init, gp would
   * be null when the component is painted.
   */
  private void readObject(ObjectInputStream stream)
        throws IOException, ClassNotFoundException {
    stream.defaultReadObject();
    init();
  }
  
  void init() {
    gp = new GeneralPath();
    gp.append(new Line2D.Float(8, 5, 23, 20), true);
    gp.append(new Line2D.Float(8, 5, 8, 35), true);
    gp.append(new Line2D.Float(8, 35, 23, 20), true);
  }

  public String getType() {
    return "Nib";
  }
  
  public int stdwd() {
    return 34;
  }
  
  public int stdht() {
    return 40;
  }
  
  public int connectIndex(boolean connectMode, MouseEvent event) {
    return choosePin(event);
  }
  
  /**
   * The bottom strip (y of 26 or more) picks the enable pin. Above it, the left half (x below 17)
   * picks the input and the right half picks the output. Example: a point at (20, 10) returns 2.
   */
  int choosePin(MouseEvent event) {
    if (event.getY() >= 26)
      return 1;
    else if (event.getX() < 17)
      return 0;
    else
      return 2;
  }
  
  boolean isInput(int idx) {
    return idx != 2;
  }
  
  boolean isOutput(int idx) {
    return idx == 2;
  }
  
  /**
   * An index of -1 means no pin was chosen and maps to the last pin, the output. Any connection
   * already on the pin is removed from the model first, so each pin holds at most one.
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
    int v = stateOf(connectObjects[0]);
    int en = stateOf(connectObjects[1]);
    // Example: input 0 with enable 1 gives 0, while enable 0 or an unconnected enable (-1) gives
    // -1 whatever the input.
    state = (en == 1) ? v : -1;
  }
  
  public void paintComponent(Graphics globalG) {
    Graphics2D g = (Graphics2D) globalG;
    Color c = selectLine();
    g.getStroke();
    Shape oldClip = g.getClip();
	g.setClip(gp);
	selectFill(globalG, BGCOL);
	// Because the clip is the triangle, this rectangle fills only the body.
	g.fillRect(0, 0, 33, 39);
	g.setClip(oldClip);
	globalG.setColor(c);
    globalG.drawLine(8, 5, 23, 20);
    globalG.drawLine(8, 35, 23, 20);
    globalG.drawLine(8, 5, 8, 35);
    // Each hilitify sets the stroke and colour for the pin stub drawn after it: thick and hot when
    // the mouse is over that pin in connect mode.
    hilitify(g, 0, c);
    globalG.drawLine(0, 20, 8, 20);
    hilitify(g, 1, c);
    globalG.drawLine(17, 26, 17, 40);
    hilitify(g, 2, c);
    globalG.drawLine(23, 20, 34, 20);
    globalG.setColor(c);
  }
}
