/*
 * Checks the View menu and the arrow-key bindings on the main frame's canvas: snapping parts to
 * the grid, the grid spacing dialog and how it refuses bad input, nudging a selection, and the
 * lights-off background. Keys are pressed by looking them up in the canvas's own input and action
 * maps, so neither focus nor a real key event is needed.
 */
package garvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.junit.Test;

/**
 * The View menu (grid, lights) and the arrow keys that nudge the selection.
 */
public class ViewTest extends Gui {

  static boolean onGrid(DLObject o, int space) {
    // Both coordinates must be multiples of space; for example, (100, 105) is on a grid of 5.
    return o.getX() % space == 0 && o.getY() % space == 0;
  }

  @Test
  public void snapToGridPutsPartsOnTheGrid() {
    DLObject before = place(frame, "And", 103, 107);
    assertTrue(!onGrid(before, 5));
    menu(frame, "View", "Snap to grid");
    // Turning snap on also moves a part that is already placed onto the grid.
    assertTrue(onGrid(before, 5));
    later(item(frame, "View", "Grid spacing...")::doClick);
    type("20");
    DLObject after = place(frame, "Nor", 211, 137);
    // The location goes into the failure message, so a miss shows where the part ended up.
    assertTrue(after.getLocation().toString(), onGrid(after, 20));
  }

  @Test
  public void gridSpacingRefusesAnythingButAWholeNumberAboveZero() {
    // Zero and a non-number are both refused, and the spacing stays at its starting value of 5.
    for (String bad : new String[] { "0", "x" }) {
      later(item(frame, "View", "Grid spacing...")::doClick);
      type(bad);
      assertEquals("The grid spacing must be a whole number above 0", answer("OK"));
      assertEquals(5, frame.canvasPanel.gridSpace);
    }
  }

  /** The canvas's binding for that arrow key, pressed or released. */
  void key(int code, int mods, boolean released) {
    KeyStroke stroke = KeyStroke.getKeyStroke(code, mods, released);
    // The focused-window input map gives the action name for the stroke, and that action is run
    // with a null event.
    Object name = frame.canvasPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(stroke);
    edt(() -> frame.canvasPanel.getActionMap().get(name).actionPerformed(null));
  }

  @Test
  public void arrowKeysNudgeTheSelectionAsOneUndoStep() {
    DLObject and = place(frame, "And", 103, 107);
    click(and, 5, 5);
    Point start = and.getLocation();
    key(KeyEvent.VK_RIGHT, 0, false);
    key(KeyEvent.VK_RIGHT, 0, false);
    // Two presses of Right move the part 5 each, 10 in all, and the release ends that step.
    key(KeyEvent.VK_RIGHT, 0, true);
    assertEquals(start.x + 10, and.getX());
    // With Shift held, Up moves the part by only 1.
    key(KeyEvent.VK_UP, KeyEvent.SHIFT_DOWN_MASK, false);
    key(KeyEvent.VK_UP, KeyEvent.SHIFT_DOWN_MASK, true);
    assertEquals(start.y - 1, and.getY());
    // The first undo takes back only the Shift-Up step; the second takes back both Right presses
    // together.
    act(frame, 7);
    assertEquals(new Point(start.x + 10, start.y), and.getLocation());
    act(frame, 7);
    assertEquals(start, and.getLocation());
  }

  @Test
  public void undoOfASelectedPartsAdditionLeavesNothingToCopyOrNudge() {
    click(place(frame, "And", 103, 107), 5, 5);
    waitFor("Undo enabled", () -> frame.actionList[7].isEnabled());
    act(frame, 7);
    // Undoing the placement also drops the selected part, so copying is disabled.
    assertFalse(frame.actionList[13].isEnabled());
    key(KeyEvent.VK_RIGHT, 0, false);
    key(KeyEvent.VK_RIGHT, 0, true);
    // Redo is still enabled, which shows that the arrow keys, with nothing selected, recorded no
    // step over the undone one.
    assertTrue(frame.actionList[8].isEnabled());
  }

  @Test
  public void lightsOffPaintsTheCanvasBlack() {
    BufferedImage img = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
    edt(() -> frame.canvasPanel.paint(img.getGraphics()));
    // With the lights on, the centre pixel is not black; after Lights off it is.
    assertNotEquals(Color.black.getRGB(), img.getRGB(10, 10));
    menu(frame, "View", "Lights off");
    edt(() -> frame.canvasPanel.paint(img.getGraphics()));
    assertEquals(Color.black.getRGB(), img.getRGB(10, 10));
  }
}
