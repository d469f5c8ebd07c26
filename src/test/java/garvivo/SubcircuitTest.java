/*
 * Builds subcircuits through the main frame and checks them from outside. placeSubcircuit runs a
 * subcircuit action with later, types the name into its dialog and clicks the canvas at (300,
 * 300). drive then wires the placed DLAbstract between two new Switches and a Bulb. Flipping those
 * switches and waiting on the bulb shows the signal passing through the subcircuit's pins. The
 * other tests cover a refused write, painting after deserialization, editing in a second DLFrame
 * and the lock password dialog.
 */
package garvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * Subcircuits: made from a selection, added by name, simulated through their pins, edited in a
 * window of their own, and locked.
 */
public class SubcircuitTest extends Gui {

  /** Places the subcircuit at (300, 300) and drives it from two Switches into a Bulb. */
  DLObject[] drive(DLAbstract sub) {
    DLObject s1 = place(frame, "Switch", 60, 280), s2 = place(frame, "Switch", 60, 380);
    DLObject bulb = place(frame, "Bulb", 550, 300);
    // The pins are found by position on the subcircuit: inputs near the left edge at heights 5 and
    // 15, and the output near the right edge at getWidth() - 5.
    connect(frame, s1, 40, 20, sub, 5, 5);
    connect(frame, s2, 40, 20, sub, 5, 15);
    connect(frame, sub, sub.getWidth() - 5, 5, bulb, 10, 20);
    return new DLObject[] { s1, s2, bulb };
  }

  DLAbstract placeSubcircuit(int action, String name) {
    // The action opens a name dialog, so it is queued with later and answered by type.
    later(() -> frame.actionList[action].actionPerformed(null));
    type(name);
    click(frame.canvasPanel, 300, 300);
    // The new subcircuit is taken to be the last element of dlObjects.
    return (DLAbstract) frame.topModel.dlObjects.lastElement();
  }

  @Test
  public void subcircuitMadeFromASelectionActsAsItsAnd() {
    andCircuit(frame);
    edt(() -> {
      // A press at (5, 5) and a release at (500, 250) drag a rectangle over all four parts of
      // andCircuit, and this selection enables action 15.
      frame.canvasPanel.dispatchEvent(new MouseEvent(frame.canvasPanel, MouseEvent.MOUSE_PRESSED, 0, LEFT, 5, 5, 1, false, 1));
      frame.canvasPanel.dispatchEvent(new MouseEvent(frame.canvasPanel, MouseEvent.MOUSE_RELEASED, 0, LEFT, 500, 250, 1, false, 1));
    });
    assertTrue(frame.actionList[15].isEnabled());
    DLAbstract sub = placeSubcircuit(15, "andsub");
    assertTrue(new File(dir, "andsub.cct").exists());
    // The selected parts are replaced by the single subcircuit: its two switches became input pins
    // and its bulb the output pin.
    assertEquals(1, frame.topModel.dlObjects.size());
    assertEquals(2, sub.model.inPinList.size());
    assertEquals(1, sub.model.outPinList.size());

    DLObject[] outside = drive(sub);
    flip(outside[0]);
    flip(outside[1]);
    waitState(outside[2], 1);
    // Turning one switch off makes the And inside give 0, so the bulb goes back to 0.
    flip(outside[0]);
    waitState(outside[2], 0);
  }

  @Test
  public void makingASubcircuitThatCannotBeWrittenSaysSo() {
    andCircuit(frame);
    // A directory under the target file's name makes writing busy.cct fail.
    new File(dir, "busy.cct").mkdir();
    // The selection is made by rectangle on the model directly, without a mouse drag.
    edt(() -> frame.topModel.setSelecteds(new java.awt.Rectangle(0, 0, 500, 250), false));
    later(() -> frame.actionList[15].actionPerformed(null));
    type("busy");
    assertEquals("Cannot write busy.cct", answer("OK"));
  }

  @Test
  public void aSubcircuitReadBackWithoutItsModelStillPaints() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      // The DLAbstract is serialized straight after construction, and painting the copy that is
      // read back must not throw.
      out.writeObject(new DLAbstract("andsub1", "andsub"));
    }
    DLAbstract read = (DLAbstract) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    read.paintComponent(new BufferedImage(100, 30, BufferedImage.TYPE_INT_RGB).getGraphics());
  }

  @Test
  public void bulbAddedInItsWindowIsANewOutput() {
    andCircuit(frame);
    // The circuit is first saved as andsub.cct, so that action 16 can then add it by name.
    later(() -> frame.actionList[2].actionPerformed(null));
    choose(new File(dir, "andsub.cct"));
    act(frame, 0);
    DLAbstract sub = placeSubcircuit(16, "andsub");
    DLObject[] outside = drive(sub);
    assertEquals(1, sub.model.outPinList.size());

    // A Shift-left double click on the subcircuit opens its model in a window of its own, and the
    // main frame is idle while that window is open.
    edt(click(sub, 50, 10, LEFT | SHIFT, 2));
    assertTrue(frame.idle);
    DLFrame window = null;
    // The subcircuit's window is the other DLFrame that is showing.
    for (Window w : Window.getWindows())
      if (w instanceof DLFrame && w != frame && w.isShowing())
        window = (DLFrame) w;
    assertEquals("andsub", window.getTitle());
    // A bulb placed inside the subcircuit becomes its second output; after actions 5 and 6 the
    // window is disposed and the main frame is no longer idle.
    place(window, "Bulb", 400, 300);
    act(window, 5);
    act(window, 6);
    assertFalse(window.isDisplayable());
    assertFalse(frame.idle);
    assertEquals(2, sub.model.outPinList.size());
    flip(outside[0]);
    flip(outside[1]);
    // The original output still follows the And after the edit.
    waitState(outside[2], 1);
  }

  @Test
  public void lockCheckAsksThePassword() {
    andCircuit(frame);
    // Lock opens a password dialog, so it is queued with later.
    later(item(frame, "File", "Lock...")::doClick);
    type("secret");
    assertTrue(frame.topModel.locked);
    Boolean[] passed = new Boolean[1];
    // lockCheck blocks on its own password dialog, so it runs later; the Boolean stays null until
    // it returns.
    later(() -> passed[0] = DLFrame.lockCheck(frame, frame.topModel));
    type("wrong");
    // A wrong password shows this message, and lockCheck then returns false.
    assertEquals("Wrong password", answer("OK"));
    waitFor("the check", () -> passed[0] != null);
    assertFalse(passed[0]);
    passed[0] = null;
    later(() -> passed[0] = DLFrame.lockCheck(frame, frame.topModel));
    type("secret");
    waitFor("the check", () -> passed[0] != null);
    assertTrue(passed[0]);
  }
}
