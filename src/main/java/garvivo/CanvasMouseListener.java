/*
 * Forwards clicks, presses and releases on the canvas to the matching CanvasPanel handlers, so the
 * panel holds all mouse logic; enter and exit events are ignored.
 */
package garvivo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CanvasMouseListener extends MouseAdapter
{
  private final CanvasPanel canvas;
  CanvasMouseListener(CanvasPanel canvas)
  {
    this.canvas = canvas;
  }

  public void mouseClicked(MouseEvent e)
  {
    canvas.canvas_mouseClicked(e);
  }

  public void mousePressed(MouseEvent e)
  {
    canvas.canvas_mousePressed(e);
  }

  public void mouseReleased(MouseEvent e)
  {
    canvas.canvas_mouseReleased(e);
  }
}
