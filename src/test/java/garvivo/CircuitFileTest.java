/*
 * Drives DLFrame through the Gui harness: later() fires an action on the event thread, choose and
 * answer fill the file chooser and the dialogs it opens, and waitFor polls until the result shows.
 * saveGate builds the two-switch, one-bulb circuit and saves it as gate.cct, and several tests
 * reuse that file. The tests check New and Open, an XML round trip of every part kind with a
 * subcircuit, an import that fails, the applet host reading the circuit named by load, and a
 * cancelled save.
 */
package garvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * New, Open, the circuit named at start, Export and Import XML, and the save offered on leaving a
 * changed circuit.
 */
public class CircuitFileTest extends Gui {

  /** Builds the switches-and-bulb circuit and saves it as gate.cct. */
  void saveGate() {
    andCircuit(frame);
    // later() is needed because the chooser blocks the action until choose answers it.
    later(() -> frame.actionList[2].actionPerformed(null));
    choose(new File(dir, "gate.cct"));
    // The save finishes after the chooser closes, so the test waits for dirty to turn false.
    waitFor("the save", () -> !frame.topModel.dirty);
  }

  /**
   * Parts of one class, in model order.
   */
  static List<DLObject> parts(DLModel m, Class<?> kind) {
    List<DLObject> found = new ArrayList<>();
    for (DLObject o : (Vector<DLObject>) m.dlObjects)
      if (kind.isInstance(o))
        found.add(o);
    return found;
  }

  @Test
  public void newClearsAndOpenShowsASavedCircuit() {
    saveGate();
    act(frame, 0);
    assertEquals(0, frame.topModel.dlObjects.size());
    assertEquals(0, frame.canvasPanel.getComponentCount());
    later(() -> frame.actionList[1].actionPerformed(null));
    choose(new File(dir, "gate.cct"));
    // The circuit is four parts and three connections.
    waitFor("the circuit", () -> frame.topModel.dlObjects.size() == 4);
    assertEquals("gate", frame.getTitle());
    assertEquals(3, frame.topModel.connections.size());
    assertEquals(4, frame.canvasPanel.getComponentCount());
    List<DLObject> switches = parts(frame.topModel, DLSwitch.class);
    DLObject bulb = parts(frame.topModel, DLBulb.class).get(0);
    flip(switches.get(0));
    flip(switches.get(1));
    // The bulb lights only once both switches are on.
    waitState(bulb, 1);
  }

  @Test
  public void exportThenImportGivesTheSameCircuit() throws Exception {
    saveGate();
    act(frame, 0);
    DLObject[] p = new DLObject[DLFrame.partNames.length];
    for (int i = 0; i < p.length; i++)
      p[i] = place(frame, DLFrame.partNames[i], 60 + 110 * (i % 6), 70 + 130 * (i / 6));
    // Adds a subcircuit named gate, matching the gate.cct saved above.
    later(() -> frame.actionList[16].actionPerformed(null));
    type("gate");
    click(frame.canvasPanel, 400, 470);
    DLAbstract sub = (DLAbstract) frame.topModel.dlObjects.lastElement();
    DLWire wire = (DLWire) p[16];
    edt(() -> {
      wire.setDirection("down");
      ((DLClock) p[13]).setSpeed(700);
      ((DLLabel) p[17]).setText("a < b & \"c\"");
    });
    connect(frame, p[8], 40, 20, sub, 5, 5); // Switch to input 0
    connect(frame, p[10], 25, 10, sub, 5, 15); // One to input 1
    connect(frame, sub, sub.getWidth() - 5, 5, p[9], 10, 20); // output to Bulb
    connect(frame, p[11], 25, 10, wire, 5, 3); // Zero into the wire
    connect(frame, wire, 5, 27, p[14], 5, 5); // the wire on to the Led
    connect(frame, p[13], 30, 10, p[12], 5, 45); // Clock to the JK's clock
    HashSet<String> before = new HashSet<>(FrameTest.describe(frame.topModel));
    // 19 parts, the 18 kinds plus the subcircuit, and 6 connections give 25 descriptions.
    assertEquals(19 + 6, before.size());

    later(() -> frame.actionList[2].actionPerformed(null));
    // The name holds &, < and >, so the circuit name must pass through XML unharmed.
    choose(new File(dir, "a & <b>.cct"));
    later(() -> frame.actionList[3].actionPerformed(null));
    choose(new File(dir, "all.xml"));
    assertTrue(new String(Files.readAllBytes(new File(dir, "all.xml").toPath())).contains("direction=\"down\" number=\"0\""));
    act(frame, 0);
    later(() -> frame.actionList[4].actionPerformed(null));
    choose(new File(dir, "all.xml"));
    waitFor("the import", () -> frame.topModel.dlObjects.size() == 19);
    // The name comes from the XML, not from all.xml.
    assertEquals("a & <b>", frame.topName);

    DLModel m = frame.topModel;
    assertEquals(before, new HashSet<>(FrameTest.describe(m)));
    assertEquals("down", ((DLWire) parts(m, DLWire.class).get(0)).getDirection());
    assertEquals(700, ((DLClock) parts(m, DLClock.class).get(0)).getSpeed());
    assertEquals("a < b & \"c\"", ((DLLabel) parts(m, DLLabel.class).get(0)).text);
    DLAbstract imported = (DLAbstract) parts(m, DLAbstract.class).get(0);
    // The subcircuit's two inputs and its output, pins 0 to 2, must all be connected again.
    for (int pin = 0; pin < 3; pin++)
      assertNotNull("pin " + pin, imported.connectObjects[pin]);
  }

  @Test
  public void importOfAnInvalidFileKeepsTheCircuit() throws Exception {
    // The model shown beforehand, which must still be the same object after the failed import.
    DLModel shown = frame.topModel;
    File bad = new File(dir, "bad.xml");
    try (FileWriter w = new FileWriter(bad)) {
      // an And without its coords breaks the DTD
      w.write(new DLtoXML(new DLModel()).getXML("bad").replace("</circuit>", "<and id=\"bad:And1\"/></circuit>"));
    }
    later(() -> frame.actionList[4].actionPerformed(null));
    choose(bad);
    String message = answer("OK");
    // The parser's message names the element and gives a line number.
    assertTrue(message, message.contains("\"and\"") && message.contains("(line "));
    assertSame(shown, frame.topModel);
  }

  @Test
  public void appletShowsTheCircuitNamedByLoad() throws Exception {
    saveGate();
    DLFrame.appFrame = null; // the applet's frame is the first, as in a browser
    GarviVoA applet = new GarviVoA();
    URL codeBase = dir.toURI().toURL();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return codeBase; }
      public URL getCodeBase() { return codeBase; }
      public String getParameter(String name) { return name.equals("load") ? "gate" : null; }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) {}
    });
    edt(applet::init);
    DLFrame shown = applet.frame;
    // Hosted in an applet, the applet itself is mainPanel, and the canvas sits inside it.
    assertSame(applet, shown.mainPanel);
    assertTrue(SwingUtilities.isDescendingFrom(shown.canvasPanel, applet));
    assertEquals(4, shown.topModel.dlObjects.size());
    assertEquals(3, shown.topModel.connections.size());
    DLObject bulb = parts(shown.topModel, DLBulb.class).get(0);
    // The switches are off after loading, so the bulb is dark.
    assertEquals(0, bulb.getMyState());
    edt(applet::stop);
    for (DLObject s : parts(shown.topModel, DLSwitch.class))
      flip(s);
    Thread.sleep(300);
    // While stopped, flipping the switches leaves the bulb alone.
    assertEquals("not simulated while stopped", 0, bulb.getMyState());
    edt(applet::start);
    waitState(bulb, 1);
  }

  @Test
  public void savingCancelledInTheChooserKeepsTheFrameOpen() {
    // One placed part makes the circuit changed, so quit asks whether to save.
    place(frame, "And", 100, 100);
    // 99 matches no JOptionPane answer, so waitFor can tell when quit has returned.
    int[] answer = { 99 };
    later(() -> answer[0] = frame.canvasPanel.quit());
    answer("Yes");
    // A cancelled chooser makes saveCircuit return CANCEL_OPTION, and quit passes it on.
    choose(null);
    waitFor("quit", () -> answer[0] != 99);
    assertEquals(JOptionPane.CANCEL_OPTION, answer[0]);

    // Close takes the same path, and the window and its part stay.
    later(() -> frame.actionList[6].actionPerformed(null));
    answer("Yes");
    choose(null);
    assertTrue(frame.isDisplayable());
    assertEquals(1, frame.topModel.dlObjects.size());
  }
}
