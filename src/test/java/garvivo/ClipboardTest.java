/*
 * Tests Copy, Paste and Cut on a Switch wired to a Bulb, calling actions through act by their
 * actionList index. They check that pasted parts are renamed, moved and wired only among
 * themselves, that a copy pastes in a second frame because clipBytes is shared, and that each
 * paste or cut is undone as one step.
 */
package garvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Cut, Copy and Paste of a selection with the connections inside it.
 */
public class ClipboardTest extends Gui {
  /**
   * Set by selectedPair for the test that called it.
   */
  DLObject sw, bulb;

  /** A Switch wired to a Bulb, both selected by clicks. */
  void selectedPair() {
    sw = place(frame, "Switch", 60, 60);
    bulb = place(frame, "Bulb", 250, 60);
    connect(frame, sw, 40, 20, bulb, 10, 20);
    click(sw, 40, 20);
    // Shift with a left click adds the bulb to the selection.
    edt(click(bulb, 40, 20, LEFT | SHIFT, 1));
    assertTrue(sw.isSelected() && bulb.isSelected());
    // With a selection, cutCopyEnabled has turned Copy on.
    assertTrue(frame.actionList[13].isEnabled());
  }

  @Test
  public void pastedCopyWorksOnItsOwnAndUndoRemovesIt() {
    // Expects no copy at the start.
    assertFalse(frame.actionList[14].isEnabled());
    selectedPair();
    act(frame, 13);
    act(frame, 14);
    assertEquals(4, frame.topModel.dlObjects.size());
    assertEquals(2, frame.topModel.connections.size());
    // The pasted copies are appended after the two originals.
    DLObject swCopy = (DLObject) frame.topModel.dlObjects.get(2), bulbCopy = (DLObject) frame.topModel.dlObjects.get(3);
    assertTrue(swCopy instanceof DLSwitch && bulbCopy instanceof DLBulb);
    assertEquals(sw.getX() + 20, swCopy.getX());
    assertNotEquals(bulb.getName(), bulbCopy.getName());
    flip(swCopy);
    waitState(bulbCopy, 1);
    // The copy's connection drives only the copied bulb.
    assertEquals(0, bulb.getMyState());
    flip(sw);
    waitState(bulb, 1);

    act(frame, 14);
    assertEquals(6, frame.topModel.dlObjects.size());
    act(frame, 7);
    // Each paste is one undo step, so two undos leave the original pair.
    act(frame, 7);
    assertEquals(2, frame.topModel.dlObjects.size());
    assertEquals(1, frame.topModel.connections.size());
    assertFalse(frame.canvasPanel.isAncestorOf(swCopy));
  }

  @Test
  public void pasteInAnotherWindow() {
    selectedPair();
    act(frame, 13);
    DLFrame other = newFrame();
    // The new frame enables Paste in jbInit because clipBytes is static.
    assertTrue(other.actionList[14].isEnabled());
    act(other, 14);
    assertEquals(2, other.topModel.dlObjects.size());
    assertEquals(1, other.topModel.connections.size());
  }

  @Test
  public void undoOfCutBringsThePartsAndTheirConnectionBack() {
    selectedPair();
    act(frame, 9);
    assertEquals(0, frame.topModel.dlObjects.size());
    assertEquals(0, frame.topModel.connections.size());
    // The selection is gone, so Cut is disabled again.
    assertFalse(frame.actionList[9].isEnabled());
    // One undo brings back both parts and their connection.
    act(frame, 7);
    assertEquals(2, frame.topModel.dlObjects.size());
    assertEquals(1, frame.topModel.connections.size());
    flip(sw);
    waitState(bulb, 1);
  }
}
