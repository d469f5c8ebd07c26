/*
 * Models a constant logic 1 source with a single output pin on its right edge. Its state is set to
 * 1 both at construction and on every reinitialization. It reads no inputs, connecting always uses
 * pin 0 and replaces any existing connection there, and painting draws a "1" label with a lead
 * whose right part is highlighted as the pin.
 */
package garvivo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.io.Serializable;

public class DLOne extends DLObject implements Serializable {

  static final int          WD=30,
                HT= 20,
                INDENT=10;

  public DLOne() {
    this("");
  }

  public DLOne(String name) {
    super(name, 1);
    state = 1;
    myColor = Color.black;
    setFont(getFont().deriveFont(Font.BOLD));
    this.getFontMetrics(getFont()).stringWidth(
      getName());
    connectOffset[0] = new Dimension(WD,10);
  }

  /**
   * Overrides the base reset, which sets state to -1, so that a deserialized One still reads 1.
   */
  void dlobjectInitialize() {
    super.dlobjectInitialize();
    state = 1;
  }
  
  public int connectIndex(boolean connectMode, MouseEvent event) {
    return 0;
  }
  
  public int stdwd() {
    return WD;
  }
  
  public int stdht() {
    return HT;
  }
  
  boolean isInput(int index) {
    return false;
  }
  
  boolean isOutput(int index) {
    return true;
  }
  
  public void setName(String nm) { name = nm; }
  
  public String getType() {
    return "One";
  }
  
  public int addConnection(Connection c, int idx) {
    // idx ignored
    idx = 0;
    // This goes through the parent canvas's model, so the component must be on a CanvasPanel when
    // connected.
    if (connectObjects[idx] != null)
      ((CanvasPanel)getParent()).model.removeConnection(
        connectObjects[idx]);
    connectObjects[idx] = c;
    return idx;
  }
  
  public void paintComponent(Graphics globalG) {
    super.paintComponent(globalG);
    Graphics2D g = (Graphics2D) globalG;
      globalG.drawLine(10,10,30,10);
      globalG.drawString("1",1,13);
      Color c = globalG.getColor();
      g.getStroke();
      // Only the right part of the lead, drawn next, takes the pin highlight.
      hilitify(g, 0, c);
      globalG.drawLine(20,10,29,10);
      globalG.setColor(c);
  }

}
