/*
 * Drives the main frame through the Gui helpers the way a user would. Parts are placed from the
 * Parts menu and joined with the connect action. After each step the test checks the model's part
 * and connection counts, the parts' states or the saved file. The frame and the temporary
 * directory are made fresh by Gui before each test. Steps that open a modal dialog, such as the
 * refused connection or the save chooser, are queued with later so that the test thread can answer
 * the dialog.
 */
package garvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * The main window's jobs, as a user does them: placing and connecting parts, simulating, undo and
 * save.
 */
public class FrameTest extends Gui {

  @Test
  public void switchesDriveABulbThroughAnAnd() {
    // c holds the two switches, the And and the bulb, in that order.
    DLObject[] c = andCircuit(frame);
    assertEquals(4, frame.topModel.dlObjects.size());
    assertEquals(3, frame.topModel.connections.size());
    // waitState polls rather than reading once, because the bulb's state is checked after the
    // click's events have been handled; with both switches off the bulb starts at 0.
    waitState(c[3], 0);
    flip(c[0]);
    flip(c[1]);
    // Both switches are on, so the And and the bulb go to 1; switching one off at the next steps
    // brings the bulb back to 0.
    waitState(c[3], 1);
    flip(c[1]);
    waitState(c[3], 0);
  }

  @Test
  public void aRingOfThreeInvertersIsConnectedAndRedone() {
    DLObject one = place(frame, "One", 60, 60), xor = place(frame, "Xor", 200, 110);
    DLObject not1 = place(frame, "Not", 300, 110), not2 = place(frame, "Not", 400, 110);
    connect(frame, one, 25, 10, xor, 5, 5);
    connect(frame, xor, 30, 20, not1, 5, 20);
    connect(frame, not1, 30, 20, not2, 5, 20);
    connect(frame, not2, 30, 20, xor, 5, 30); // the ring never settles
    assertEquals(4, frame.topModel.connections.size());
    // Undo takes back the connection that closes the ring, and redo puts it back; the count
    // returning to 4 shows the connection was restored.
    act(frame, 7);
    act(frame, 8); // redo evaluates the whole model again
    assertEquals(4, frame.topModel.connections.size());
  }

  @Test
  public void connectingTwoOutputsIsRefused() {
    DLObject s1 = place(frame, "Switch", 60, 60), s2 = place(frame, "Switch", 60, 160);
    // Connect mode is armed once, then the first click lands on s1's output pin.
    act(frame, 12);
    click(s1, 40, 20);
    // The second click is queued with later because it opens a modal dialog that would block edt;
    // answer closes the dialog and returns its message.
    later(click(s2, 40, 20, LEFT, 1));
    assertEquals("Illegal Connection", answer("OK"));
    assertEquals(0, frame.topModel.connections.size());
  }

  @Test
  public void undoAndRedoPlacingAndConnecting() {
    DLObject and = place(frame, "And", 100, 100);
    // Undo's enabled state is polled before use, so the undo acts on the placement just made.
    waitFor("Undo enabled", () -> frame.actionList[7].isEnabled());
    act(frame, 7);
    assertEquals(0, frame.topModel.dlObjects.size());
    // Undo takes the part off the canvas as well as out of the model, and redo puts the same
    // object back in both.
    assertFalse(frame.canvasPanel.isAncestorOf(and));
    act(frame, 8);
    assertEquals(1, frame.topModel.dlObjects.size());
    assertTrue(frame.canvasPanel.isAncestorOf(and));

    DLObject bulb = place(frame, "Bulb", 250, 100);
    connect(frame, and, 30, 20, bulb, 10, 20);
    assertEquals(1, frame.topModel.connections.size());
    // Undo takes back only the latest step, the connection, and leaves both parts.
    act(frame, 7);
    assertEquals(0, frame.topModel.connections.size());
    assertEquals(2, frame.topModel.dlObjects.size());
  }

  @Test
  public void rightClickConnectsAfterARightClickCancelledAPlacement() {
    DLObject sw = place(frame, "Switch", 60, 60), bulb = place(frame, "Bulb", 250, 60);
    menu(frame, "Parts", "And");
    // A right click on empty canvas while an And is waiting to be placed cancels the placement, so
    // the count stays at 2.
    edt(click(frame.canvasPanel, 150, 200, RIGHT, 1));
    assertEquals(2, frame.topModel.dlObjects.size());
    // The second right click leaves the canvas ready to connect, so the next two left clicks join
    // the switch's output to the bulb without choosing the connect action.
    edt(click(frame.canvasPanel, 150, 200, RIGHT, 1));
    click(sw, 40, 20);
    click(bulb, 10, 20);
    assertEquals(1, frame.topModel.connections.size());
  }

  @Test
  public void deleteTheSelectionOrTheNextPartClicked() {
    DLObject[] c = andCircuit(frame);
    // Selecting the bulb and then deleting removes it together with the And-to-bulb connection.
    click(c[3], 40, 20);
    act(frame, 10);
    assertEquals(3, frame.topModel.dlObjects.size());
    assertEquals(2, frame.topModel.connections.size());
    // With nothing selected, delete waits for a click instead, and the clicked And goes together
    // with its two remaining connections.
    act(frame, 10);
    assertEquals(3, frame.topModel.dlObjects.size());
    click(c[2], 15, 20);
    assertFalse(frame.topModel.dlObjects.contains(c[2]));
    assertEquals(0, frame.topModel.connections.size());
  }

  @Test
  public void disconnectRemovesTheConnectionBetweenTwoParts() {
    DLObject[] c = andCircuit(frame);
    // After the disconnect action, clicks on the And's output and the bulb's input remove only
    // that connection.
    act(frame, 11);
    click(c[2], 30, 20);
    click(c[3], 10, 20);
    assertEquals(2, frame.topModel.connections.size());
    assertTrue(frame.topModel.findConnections(c[3]).isEmpty());
  }

  @Test
  public void saveWritesACircuitThatReadsBack() throws Exception {
    andCircuit(frame);
    // Save opens a file chooser, so it is queued with later; the name is chosen without an
    // extension and the file appears as gate.cct.
    later(() -> frame.actionList[2].actionPerformed(null));
    choose(new File(dir, "gate"));
    File saved = new File(dir, "gate.cct");
    waitFor("the file", saved::exists);
    // After saving, the top model takes its name from the file and is no longer dirty.
    assertEquals("gate", frame.topName);
    assertFalse(frame.topModel.dirty);
    DLModel read;
    // The file is read back with plain Java serialization as a single DLModel object.
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved))) {
      read = (DLModel) in.readObject();
    }
    // The models are compared through describe, so the copy that was read back is checked by
    // content, not by object identity.
    assertEquals(describe(frame.topModel), describe(read));
  }

  /** Parts by name and kind, then connections by end names and pins. */
  static List<String> describe(DLModel m) {
    List<String> d = new ArrayList<>();
    // Parts are listed before connections, each in model order, so a change of order or position
    // on saving shows up as a mismatch.
    for (DLObject o : (Vector<DLObject>) m.dlObjects)
      d.add(o.getName() + " " + o.getClass().getSimpleName() + " " + o.getX() + "," + o.getY());
    for (Connection c : (Vector<Connection>) m.connections)
      d.add(c.endPoints[0].getName() + ":" + c.cidxs[0] + "-" + c.endPoints[1].getName() + ":" + c.cidxs[1]);
    return d;
  }
}
