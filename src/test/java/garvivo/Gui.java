/*
 * Gives the window tests a fresh temporary directory, set as user.dir, and a new DLFrame before
 * each test. After each test it disposes every window and resets DLFrame's static fields. The
 * helpers turn user actions into steps on the event thread: edt runs a step and waits for it, and
 * later queues a step that opens a modal dialog. dialog, answer, type and choose then find that
 * dialog from the test thread and close it. waitFor flushes the event queue and polls until a
 * condition holds, which is how simulation results and closing dialogs are awaited.
 */
package garvivo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the window tests: a fresh working directory, and a user's hands on the frame. Each
 * step runs on the event thread; a step that opens a modal dialog runs later, and the dialog is
 * answered from here.
 */
public abstract class Gui {
  /**
   * These older masks serve both as MouseEvent modifiers and, in click, to choose which button is
   * reported.
   */
  static final int LEFT = InputEvent.BUTTON1_MASK, RIGHT = InputEvent.BUTTON3_MASK,
      SHIFT = InputEvent.SHIFT_MASK;
  File dir;
  DLFrame frame;

  @Before
  public void setUp() throws Exception {
    dir = Files.createTempDirectory("circuits").toFile();
    // The save and subcircuit tests rely on files written by plain name appearing in dir.
    System.setProperty("user.dir", dir.getPath());
    frame = newFrame();
  }

  @After
  public void tearDown() {
    // Every window is disposed on the event thread, including any dialog or subcircuit window a
    // test left open.
    for (Window w : Window.getWindows())
      edt(w::dispose);
    // DLFrame keeps static state, and clearing it lets the next test's frame start from the same
    // state as the first.
    DLFrame.applet = false;
    DLFrame.appFrame = null;
    for (File f : dir.listFiles())
      f.delete();
    dir.delete();
  }

  static DLFrame newFrame() {
    // The one-element array lets the lambda hand the frame it builds on the event thread back to
    // this thread.
    DLFrame[] f = new DLFrame[1];
    edt(() -> f[0] = new DLFrame(null, null));
    return f[0];
  }

  static void edt(Runnable r) {
    try {
      SwingUtilities.invokeAndWait(r);
    } catch (Exception e) {
      // A failure inside r arrives wrapped in InvocationTargetException; its cause is rethrown
      // here on the test thread inside a RuntimeException.
      throw new RuntimeException(e.getCause());
    }
  }

  static void later(Runnable r) {
    // Returns at once, which leaves the test thread free to answer a modal dialog opened by the
    // step.
    SwingUtilities.invokeLater(r);
  }

  static void act(DLFrame f, int action) {
    // Actions are picked by their index in actionList and are given a null event.
    edt(() -> f.actionList[action].actionPerformed(null));
  }

  static Runnable click(Component c, int x, int y, int mods, int count) {
    // Any mask that includes RIGHT reports button 3; every other mask reports button 1.
    int button = (mods & RIGHT) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
    return () -> {
      // Press, release and click are dispatched directly at the same point in that order, so the
      // component's listeners see a full click without a real mouse.
      for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, count, false, button));
    };
  }

  static void click(Component c, int x, int y) {
    edt(click(c, x, y, LEFT, 1));
  }

  static JMenuItem item(DLFrame f, String menu, String item) {
    // Only menu bars inside mainPanel are searched, and every component of such a bar is cast to
    // JMenu.
    for (Component bar : f.mainPanel.getComponents())
      if (bar instanceof JMenuBar)
        for (Component m : ((JMenuBar) bar).getComponents())
          if (((JMenu) m).getText().equals(menu))
            for (Component i : ((JMenu) m).getMenuComponents())
              if (i instanceof JMenuItem && ((JMenuItem) i).getText().equals(item))
                return (JMenuItem) i;
    // Throwing instead of returning null makes a missing item fail with its menu and item text.
    throw new AssertionError("no menu item " + menu + " / " + item);
  }

  static void menu(DLFrame f, String menu, String item) {
    edt(item(f, menu, item)::doClick);
  }

  /** Picks the part from the Parts menu and clicks where its centre goes. */
  static DLObject place(DLFrame f, String part, int x, int y) {
    menu(f, "Parts", part);
    click(f.canvasPanel, x, y);
    // The newly placed part is taken to be the last element of dlObjects.
    return (DLObject) f.topModel.dlObjects.lastElement();
  }

  static void connect(DLFrame f, DLObject from, int fx, int fy, DLObject to, int tx, int ty) {
    // Action 12 arms connecting, and the click points are relative to each part, which chooses the
    // pins.
    act(f, 12);
    click(from, fx, fy);
    click(to, tx, ty);
  }

  /** Two Switches into an And, the And into a Bulb: switches, and, bulb. */
  static DLObject[] andCircuit(DLFrame f) {
    DLObject s1 = place(f, "Switch", 60, 60), s2 = place(f, "Switch", 60, 160);
    DLObject and = place(f, "And", 200, 110), bulb = place(f, "Bulb", 320, 110);
    // Switch s1 goes to the And's upper input at (5, 5), and s2 goes to its lower input at (5,
    // 30).
    connect(f, s1, 40, 20, and, 5, 5);
    connect(f, s2, 40, 20, and, 5, 30);
    connect(f, and, 30, 20, bulb, 10, 20);
    return new DLObject[] { s1, s2, and, bulb };
  }

  /** A click on a Switch's knob flips it. */
  static void flip(DLObject sw) {
    click(sw, 27, 20);
  }

  static void waitFor(String what, BooleanSupplier done) {
    // Each wait gives up after 10 seconds.
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      // The empty step on the event thread lets pending events run first, so the condition sees
      // their effects.
      edt(() -> {});
      if (done.getAsBoolean())
        return;
      // An interrupt is ignored, and polling goes on until the deadline.
      try { Thread.sleep(20); } catch (InterruptedException e) {}
    }
    fail("timed out waiting for " + what);
  }

  static void waitState(DLObject o, int state) {
    waitFor(o.getName() + " in state " + state, () -> o.getMyState() == state);
  }

  static JDialog dialog() {
    JDialog[] d = new JDialog[1];
    // If several dialogs are showing, the last one in Window.getWindows() is chosen.
    waitFor("a dialog", () -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing())
          d[0] = (JDialog) w;
      return d[0] != null;
    });
    return d[0];
  }

  static <T> T find(Container c, Class<T> type) {
    // Searches depth first through allIn and returns the first match, or null if there is none.
    for (Component child : allIn(c))
      if (type.isInstance(child))
        return type.cast(child);
    return null;
  }

  /** Clicks the button of that text in the open dialog; gives the dialog's message. */
  static String answer(String button) {
    JDialog d = dialog();
    // The message is read before any button is pressed, while the dialog is still showing.
    String message = String.valueOf(find(d, JOptionPane.class).getMessage());
    AbstractButton pressed = null;
    for (Component c : allIn(d))
      if (c instanceof AbstractButton && button.equals(((AbstractButton) c).getText()))
        pressed = (AbstractButton) c;
    assertTrue("no button " + button + " in " + message, pressed != null);
    edt(pressed::doClick);
    // Waiting for the close keeps the next dialog helper from finding this same dialog again.
    waitFor("the dialog to close", () -> !d.isShowing());
    return message;
  }

  static java.util.List<Component> allIn(Container c) {
    java.util.List<Component> all = new java.util.ArrayList<>();
    for (Component child : c.getComponents()) {
      all.add(child);
      // Every Swing component is a Container, so the recursion reaches each nested child.
      if (child instanceof Container)
        all.addAll(allIn((Container) child));
    }
    return all;
  }

  /** Types into the open dialog's text (or password) field and presses OK. */
  static void type(String text) {
    // The first text field in the dialog is used; JPasswordField extends JTextField, so a password
    // field is found too.
    JTextField field = find(dialog(), JTextField.class);
    edt(() -> field.setText(text));
    answer("OK");
  }

  /** Picks the file in the open file chooser; null cancels it. */
  static void choose(File file) {
    JDialog d = dialog();
    JFileChooser chooser = find(d, JFileChooser.class);
    edt(() -> {
      if (file == null)
        chooser.cancelSelection();
      else {
        // Selecting the file and then approving it does what a user does by picking the file and
        // pressing the approve button.
        chooser.setSelectedFile(file);
        chooser.approveSelection();
      }
    });
    waitFor("the chooser to close", () -> !d.isShowing());
  }
}
