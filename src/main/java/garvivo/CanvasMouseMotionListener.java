/*
 * Passes drag and move events to CanvasPanel, where dragging stretches the selection band and
 * moving tracks the pointer for the connection line.
 */
package garvivo;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class CanvasMouseMotionListener extends MouseMotionAdapter
{
  private final CanvasPanel canvas;
  CanvasMouseMotionListener(CanvasPanel canvas)
  {
    this.canvas = canvas;
  }

  public void mouseDragged(MouseEvent e)
  {
    canvas.canvas_mouseDragged(e);
  }

  public void mouseMoved(MouseEvent e)
  {
    canvas.canvas_mouseMoved(e);
  }
}
