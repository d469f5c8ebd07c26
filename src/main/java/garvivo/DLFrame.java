/*
 * Edits one circuit model in a window made of a menu bar, a canvas and a status line, laid out in
 * mainPanel, which is either an applet or the frame's content pane. Each constructor runs jbInit
 * to fill actionList and build the menus, then passes a model to showCircuit. showCircuit detaches
 * the old model from the canvas, attaches the new one, clears the undo history and hands the model
 * to Simulate. Menu actions lead to the methods here that read and write serialized models, export
 * and import XML, and copy through the static clipBytes, which every window shares. A subcircuit
 * window keeps parentFrame, and its close() calls the parent's clearIdle.
 */
package garvivo;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

/**
 * Main window: menus, canvas and status line around one circuit. An applet gets the same interface
 * built into itself; a subcircuit opened on its own gets a window of its own.
 */
public class DLFrame extends JFrame
{
  /**
   * Set only by the public constructor, and only while still null, so it holds the first such
   * frame.
   */
  public static DLFrame appFrame;
  /**
   * Static, so it is shared by all windows and reassigned by every call of the public constructor;
   * jbInit reads it to disable Close, and loadCircuit reads it to choose between URL and file.
   */
  public static boolean applet = false;
  /**
   * Copy's parts and connections, serialized, so that a copy pastes in any window.
   */
  static byte[] clipBytes;
  /**
   * Set at the end of jbInit and restored by clearIdle.
   */
  static final String READY = "Pick a part from the Parts menu; a right click starts a connection";
  /**
   * Index i must match case i of newPart, because the Parts menu passes the index; Label, at 17,
   * comes from newPart's default branch.
   */
  static final String[] partNames = { "And", "Or", "Nand", "Nor", "Xor", "Not", "And (3 inputs)",
      "Or (3 inputs)", "Switch", "Bulb", "One", "Zero", "JK flip-flop", "Clock", "Led", "Nib",
      "Wire", "Label" };

  /**
   * The menu bar, canvas and status line all go here; loadCircuit casts it to Applet when applet
   * is true.
   */
  public Container mainPanel;
  public DLModel topModel;
  /**
   * The name for the title and for XML export; showCircuit sets it, and so does a successful save,
   * from the file name.
   */
  String topName = "Untitled";
  /**
   * Where Save writes; it is null after New or an XML import, and then Save goes through
   * saveCircuit(null), which asks for a file.
   */
  File currentFile;
  CanvasPanel canvasPanel;
  boolean idle = false;
  /**
   * Null for a top-level window, which makes close() end the program.
   */
  DLFrame parentFrame;
  JLabel statusLine = new JLabel();
  /**
   * The remembered message that resetStatus puts back after a passing message.
   */
  String status = "";
  UndoManager undoManager = new UndoManager();
  UndoableEditListener undoHandler = new UndoableEditListener() {
    public void undoableEditHappened(UndoableEditEvent e) {
      undoManager.addEdit(e.getEdit());
      // Some edits are posted before the model changes, so the menus follow once it has.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() { refreshUndo(); }
      });
    }
  };
  /**
   * Indexed as jbInit creates them: 0 New, 1 Open, 2 Save As, 3 Export, 4 Import, 5 Save, 6 Close,
   * 7 Undo, 8 Redo, 9 Cut, 10 Delete, 11 Disconnect, 12 Connect, 13 Copy, 14 Paste, 15 Make
   * subcircuit, 16 Add subcircuit; refreshUndo, cutCopyEnabled and the tests all use these
   * numbers.
   */
  Action[] actionList = new Action[17];

  /**
   * A null app gives a window of its own; jbInit must run before showCircuit because showCircuit
   * uses canvasPanel, and an exception from jbInit is only printed.
   */
  public DLFrame(Applet app, String load)
  {
    if (appFrame == null)
      appFrame = this;
    // This must come before jbInit, which reads the flag to decide whether Close is enabled.
    applet = app != null;
    mainPanel = applet ? app : getContentPane();
    try { jbInit(); }
    catch (Exception e) { e.printStackTrace(); }
    // An empty model is shown first, so a failed load still leaves topModel set and a circuit on
    // screen.
    showCircuit(new DLModel(), "Untitled");
    if (load != null)
      loadCircuit(load);
    // An applet is shown by its host, not by this frame.
    if (!applet)
      setVisible(true);
  }

  /**
   * Builds a subcircuit's window; it leaves appFrame and applet alone and does not make itself
   * visible.
   */
  DLFrame(String base, DLModel model, DLFrame parentFrame)
  {
    this.parentFrame = parentFrame;
    mainPanel = getContentPane();
    try { jbInit(); }
    catch (Exception e) { e.printStackTrace(); }
    showCircuit(model, base);
    // Save then writes base.cct in the working directory, the same place loadCircuit reads from
    // outside an applet.
    currentFile = new File(System.getProperty("user.dir"), base + ".cct");
  }

  public static void main(String[] args)
  {
    // The optional first argument is a circuit name without .cct.
    new DLFrame(null, args.length > 0 ? args[0] : null);
  }

  private void jbInit() throws Exception
  {
    canvasPanel = new CanvasPanel(this);
    actionList[0] = new AbstractAction("New") {
      public void actionPerformed(ActionEvent e) {
        // quit() returns CANCEL_OPTION when the user backs out; any other answer goes on.
        if (canvasPanel.quit() == JOptionPane.CANCEL_OPTION) return;
        showCircuit(new DLModel(), "Untitled");
        currentFile = null;
      }
    };
    actionList[1] = new AbstractAction("Open...") {
      public void actionPerformed(ActionEvent e) { openCircuit(); }
    };
    actionList[2] = new AbstractAction("Save As...") {
      public void actionPerformed(ActionEvent e) { saveCircuit(null); }
    };
    actionList[3] = new AbstractAction("Export XML...") {
      public void actionPerformed(ActionEvent e) { exportXML(); }
    };
    actionList[4] = new AbstractAction("Import XML...") {
      public void actionPerformed(ActionEvent e) { importXML(); }
    };
    actionList[5] = new AbstractAction("Save") {
      public void actionPerformed(ActionEvent e) { saveCircuit(currentFile); }
    };
    actionList[6] = new AbstractAction("Close") {
      public void actionPerformed(ActionEvent e) { close(); }
    };
    actionList[7] = new AbstractAction("Undo") {
      public void actionPerformed(ActionEvent e) {
        undoManager.undo();
        refreshUndo();
        canvasPanel.repaint();
      }
    };
    actionList[8] = new AbstractAction("Redo") {
      public void actionPerformed(ActionEvent e) {
        undoManager.redo();
        refreshUndo();
        canvasPanel.repaint();
      }
    };
    actionList[9] = new AbstractAction("Cut") {
      public void actionPerformed(ActionEvent e) {
        // Parts are removed only when copy() succeeded, so a failed serialization keeps them.
        if (copy()) canvasPanel.removeObj();
      }
    };
    actionList[10] = new AbstractAction("Delete") {
      public void actionPerformed(ActionEvent e) {
        // With a selection the parts go at once; otherwise the canvas enters a mode in which the
        // next left click deletes one part.
        if (topModel.isSelecteds()) {
          canvasPanel.removeObj();
          return;
        }
        canvasPanel.deleteFlag = true;
        canvasPanel.setCursor(canvasPanel.newCursor);
        setStatus("Click left on the part to <font color=red>delete</font>, right to cancel");
      }
    };
    actionList[11] = new AbstractAction("Disconnect") {
      public void actionPerformed(ActionEvent e) {
        canvasPanel.connectPair(false);
        setConnecting(false);
      }
    };
    actionList[12] = new AbstractAction("Connect") {
      public void actionPerformed(ActionEvent e) {
        canvasPanel.connectPair(true);
        setConnecting(true);
      }
    };
    actionList[13] = new AbstractAction("Copy") {
      public void actionPerformed(ActionEvent e) { copy(); }
    };
    actionList[14] = new AbstractAction("Paste") {
      public void actionPerformed(ActionEvent e) { paste(); }
    };
    // addPart does not name a DLAbstract, so the name is built here: for name adder and a next
    // index of 2 the part is adder2.
    actionList[15] = new AbstractAction("Make subcircuit...") {
      public void actionPerformed(ActionEvent e) {
        String name = askName("Make subcircuit");
        if (name == null) return;
        topModel.abstractNet(name, new DLModel());
        // the history's edits point at the parts that moved into the subcircuit
        undoManager.discardAllEdits();
        refreshUndo();
        // abstractNet has changed the model, so it is marked for the save question.
        topModel.dirty = true;
        addPart(new DLAbstract(name + topModel.nextObjectIdx(DLModel.ABSTR), name));
      }
    };
    actionList[16] = new AbstractAction("Add subcircuit...") {
      public void actionPerformed(ActionEvent e) {
        String name = askName("Add subcircuit");
        // askName gives null on cancel or a blank answer, and then nothing is added.
        if (name != null)
          addPart(new DLAbstract(name + topModel.nextObjectIdx(DLModel.ABSTR), name));
      }
    };

    JMenuBar menuBar = new JMenuBar();
    JMenu file = new JMenu("File");
    // Menu order is New, Open, Save, Save As, Export XML, Import XML.
    int[] fileItems = { 0, 1, 5, 2, 3, 4 };
    for (int i = 0; i < fileItems.length; i++)
      file.add(actionList[fileItems[i]]);
    file.addSeparator();
    JMenuItem lock = new JMenuItem("Lock...");
    lock.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String pw = askPassword(DLFrame.this, "Lock with password");
        if (pw == null) return;
        topModel.lock(pw);
        // The lock changes the model, so it is marked dirty and the save keeps it.
        topModel.dirty = true;
        canvasPanel.repaint();
      }
    });
    file.add(lock);
    JMenuItem unlock = new JMenuItem("Unlock...");
    unlock.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Nothing happens when the circuit is not locked; otherwise lockCheck must get the right
        // password.
        if (!topModel.locked || !lockCheck(DLFrame.this, topModel)) return;
        topModel.unlock();
        topModel.dirty = true;
        canvasPanel.repaint();
      }
    });
    file.add(unlock);
    file.addSeparator();
    file.add(actionList[6]);
    menuBar.add(file);

    JMenu edit = new JMenu("Edit");
    // Menu order is Undo, Redo, Cut, Copy, Paste, Delete, Connect, Disconnect.
    int[] editItems = { 7, 8, 9, 13, 14, 10, 12, 11 };
    for (int i = 0; i < editItems.length; i++)
      edit.add(actionList[editItems[i]]);
    menuBar.add(edit);

    JMenu parts = new JMenu("Parts");
    for (int i = 0; i < partNames.length; i++) {
      // A separate final copy for each item, so every listener creates its own kind.
      final int kind = i;
      JMenuItem item = new JMenuItem(partNames[i]);
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) { addPart(newPart(kind)); }
      });
      parts.add(item);
    }
    parts.addSeparator();
    parts.add(actionList[15]);
    parts.add(actionList[16]);
    menuBar.add(parts);
    menuBar.add(viewMenu());

    // Close stays off inside an applet, where close() would otherwise reach System.exit.
    actionList[6].setEnabled(!applet);
    actionList[7].setEnabled(false);
    actionList[8].setEnabled(false);
    cutCopyEnabled(false);
    // Paste starts enabled when any window has copied already, since clipBytes is static.
    actionList[14].setEnabled(clipBytes != null);

    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(menuBar, BorderLayout.NORTH);
    mainPanel.add(canvasPanel, BorderLayout.CENTER);
    mainPanel.add(statusLine, BorderLayout.SOUTH);
    setStatus(READY);
    bindArrowKeys();
    setSize(800, 600);
    // Closing the window goes through close(), so the save question can cancel it.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { close(); }
    });
  }

  JMenu viewMenu()
  {
    JMenu view = new JMenu("View");
    final JCheckBoxMenuItem snap = new JCheckBoxMenuItem("Snap to grid");
    snap.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        canvasPanel.gridOn = snap.isSelected();
        // Turning snapping on also moves the parts already placed onto the grid.
        if (canvasPanel.gridOn) canvasPanel.snapToGrid();
        canvasPanel.repaint();
      }
    });
    view.add(snap);
    final JCheckBoxMenuItem show = new JCheckBoxMenuItem("Show grid");
    show.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        canvasPanel.gridShow = show.isSelected();
        canvasPanel.repaint();
      }
    });
    view.add(show);
    JMenuItem spacing = new JMenuItem("Grid spacing...");
    spacing.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Starts with the current spacing; null means the dialog was cancelled.
        String s = JOptionPane.showInputDialog(DLFrame.this, "Grid spacing in pixels:",
            Integer.toString(canvasPanel.gridSpace));
        if (s == null) return;
        try {
          // " 12 " is trimmed to 12, while "0", "-5" or "abc" all end at the message below.
          int space = Integer.parseInt(s.trim());
          if (space > 0) {
            canvasPanel.setGridSpace(space);
            canvasPanel.repaint();
            return;
          }
        } catch (NumberFormatException nfe) {}
        JOptionPane.showMessageDialog(DLFrame.this, "The grid spacing must be a whole number above 0");
      }
    });
    view.add(spacing);
    final JCheckBoxMenuItem lights = new JCheckBoxMenuItem("Lights off");
    lights.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        canvasPanel.lightState = lights.isSelected() ? CanvasPanel.LOFF : CanvasPanel.LON;
        canvasPanel.repaint();
      }
    });
    view.add(lights);
    return view;
  }

  // Arrow keys nudge the selection; one press and hold is one move on the undo list.
  void bindArrowKeys()
  {
    // Keys in this map act whichever component of the window has the focus.
    InputMap keys = canvasPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    ActionMap actions = canvasPanel.getActionMap();
    int[] arrows = { KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT };
    for (int i = 0; i < arrows.length; i++) {
      for (int s = 0; s < 2; s++) {
        final int direction = i;
        // Pass s=0 binds the plain arrow, and s=1 binds Shift+arrow as the small step; Shift+Left,
        // for example, becomes "nudge21".
        final boolean small = s == 1;
        int mods = small ? InputEvent.SHIFT_DOWN_MASK : 0;
        keys.put(KeyStroke.getKeyStroke(arrows[i], mods, false), "nudge" + i + s);
        // The releases of all eight keys share the one "nudged" action, which ends the move.
        keys.put(KeyStroke.getKeyStroke(arrows[i], mods, true), "nudged");
        actions.put("nudge" + i + s, new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
            if (canvasPanel.selects.size() > 0)
              canvasPanel.nudge(small, direction, true);
          }
        });
      }
    }
    actions.put("nudged", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        if (canvasPanel.nudging) canvasPanel.finishNudge();
      }
    });
  }

  /**
   * kind is an index into partNames; any value outside 0 to 16 gives a Label.
   */
  DLObject newPart(int kind)
  {
    switch (kind) {
      case 0: return new DLAnd();
      case 1: return new DLOr();
      case 2: return new DLNand();
      case 3: return new DLNor();
      case 4: return new DLXor();
      case 5: return new DLNeg();
      case 6: return new DLAnd3();
      case 7: return new DLOr3();
      case 8: return new DLSwitch();
      case 9: return new DLBulb();
      case 10: return new DLOne();
      case 11: return new DLZero();
      case 12: return new DLJK();
      case 13: return new DLClock();
      case 14: return new DLLed();
      case 15: return new DLNib();
      case 16: return new DLWire();
      default: return new DLLabel();
    }
  }

  /**
   * Names the part as a new one of its kind and lets the canvas place it at the next click.
   */
  void addPart(DLObject part)
  {
    canvasPanel.clearAction();
    // Other parts get their type plus the next free index, so if getType gives And and the index
    // is 3, the name is And3.
    if (!(part instanceof DLAbstract))
      part.setName(part.getType() + topModel.nextObjectIdx(part));
    if (part instanceof DLLabel)
      ((DLLabel) part).setText(part.getName());
    canvasPanel.addNewObj(part);
    setStatus("Click left where <font color=red>" + part.getName()
        + "</font> goes, right to cancel");
  }

  void showCircuit(DLModel model, String name)
  {
    // The old model is detached first so the canvas keeps none of its parts.
    if (topModel != null)
      topModel.clearCanvas(DLModel.HARD);
    topModel = model;
    topName = name;
    setTitle(name);
    model.setCanvas(canvasPanel, DLModel.HARD);
    // The history is cleared because its edits belong to the old model.
    undoManager.discardAllEdits();
    refreshUndo();
    Simulate.newEvalLoop1(model);
    canvasPanel.repaint();
  }

  /**
   * The stream is closed even when reading fails; IO, class and cast errors all reach the caller,
   * and files, URLs and clipboard bytes are all read through here.
   */
  static DLModel readCircuit(InputStream in) throws Exception
  {
    try { return (DLModel) new ObjectInputStream(in).readObject(); }
    finally { in.close(); }
  }

  static String circuitName(File f)
  {
    String name = f.getName();
    // "gate.cct" gives "gate"; "gate.xml" stays as it is.
    return name.endsWith(".cct") ? name.substring(0, name.length() - 4) : name;
  }

  // The circuit named at start, read like a subcircuit is.
  void loadCircuit(String load)
  {
    try {
      if (applet) {
        // Resolved against the code base, so a code base of file:/work/ and load gate give
        // file:/work/gate.cct.
        URL url = new URL(((Applet) mainPanel).getCodeBase(), load + ".cct");
        showCircuit(readCircuit(url.openStream()), load);
      } else {
        File f = new File(System.getProperty("user.dir"), load + ".cct");
        showCircuit(readCircuit(new FileInputStream(f)), load);
        // Only a file read sets the Save target; inside an applet, Save asks for a file.
        currentFile = f;
      }
    } catch (Exception e) {
      // The failure goes to the status line and the empty circuit stays shown.
      setStatus("<font color=red>Cannot read</font> " + load + ".cct");
    }
  }

  void openCircuit()
  {
    if (canvasPanel.quit() == JOptionPane.CANCEL_OPTION) return;
    JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
    if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
    File f = chooser.getSelectedFile();
    try {
      showCircuit(readCircuit(new FileInputStream(f)), circuitName(f));
      // Set only after a successful read, so a failed read keeps both the old circuit and its
      // file.
      currentFile = f;
    } catch (Exception e) {
      JOptionPane.showMessageDialog(this, "Cannot read " + f.getName());
    }
  }

  void exportXML()
  {
    JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
    // The chosen name is used as it is; no extension is added, unlike in saveCircuit.
    if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
    try {
      Writer w = new FileWriter(chooser.getSelectedFile());
      try { w.write(new DLtoXML(topModel).getXML(topName)); }
      finally { w.close(); }
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this, "Cannot write " + chooser.getSelectedFile().getName());
    }
  }

  void importXML()
  {
    if (canvasPanel.quit() == JOptionPane.CANCEL_OPTION) return;
    JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
    if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
    try {
      Reader r = new FileReader(chooser.getSelectedFile());
      try {
        ParseXML parser = new ParseXML(r);
        // showCircuit runs only after deriveModel succeeds, so an invalid file leaves the shown
        // circuit as it was.
        showCircuit(parser.deriveModel(), parser.topName);
        currentFile = null;
      } finally { r.close(); }
    } catch (Exception e) {
      // Any failure, parse errors included, is reported by its message alone.
      JOptionPane.showMessageDialog(this, e.getMessage());
    }
  }

  /**
   * Writes the circuit to f, or to a file the user picks when f is null.
   */
  int saveCircuit(File f)
  {
    // Returns APPROVE_OPTION after a write, and CANCEL_OPTION when the chooser is cancelled or the
    // write fails.
    if (f == null) {
      JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
      if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
        return JFileChooser.CANCEL_OPTION;
      f = chooser.getSelectedFile();
      // The check is case-sensitive: "gate" becomes "gate.cct", and so does "gate.CCT" become
      // "gate.CCT.cct".
      if (!f.getName().endsWith(".cct"))
        f = new File(f.getPath() + ".cct");
    }
    try {
      ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
      // fixSplash(false) holds only for the write; the finally undoes it even when the write
      // fails.
      topModel.fixSplash(false);
      try {
        oos.writeObject(topModel);
      } finally {
        topModel.fixSplash(true);
        oos.close();
      }
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this, "Cannot write " + f.getName());
      return JFileChooser.CANCEL_OPTION;
    }
    // These steps run only after a good write, so a failed save leaves the model dirty and the
    // title unchanged.
    topModel.dirty = false;
    currentFile = f;
    topName = circuitName(f);
    setTitle(topName);
    topModel.setCanvas(canvasPanel, DLModel.SOFT);
    return JFileChooser.APPROVE_OPTION;
  }

  void close()
  {
    // quit() may offer to save first, and a cancel anywhere keeps the window.
    if (canvasPanel.quit() == JOptionPane.CANCEL_OPTION) return;
    if (parentFrame == null)
      System.exit(0);
    topModel.clearCanvas(DLModel.HARD);
    // the part in the parent reloads what was saved here (unless another circuit was opened)
    if (topModel.abs != null)
      topModel.abs.inputModel(DLAbstract.HARD);
    // This lets the parent work again, restores its status, and enables its Paste for copies made
    // here.
    parentFrame.clearIdle();
    dispose();
  }

  /**
   * Serializes the selection and the connections inside it; false when that fails.
   */
  boolean copy()
  {
    DLModel clip = new DLModel();
    for (Iterator it = topModel.dlObjects.iterator(); it.hasNext();) {
      DLObject o = (DLObject) it.next();
      if (o.isSelected())
        clip.dlObjects.add(o);
    }
    for (Iterator it = topModel.connections.iterator(); it.hasNext();) {
      Connection c = (Connection) it.next();
      // A connection is copied only when both of its ends are selected, so one leading to an
      // unselected part is left out.
      if (c.endPoints[0].isSelected() && c.endPoints[1].isSelected())
        clip.connections.add(c);
    }
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(bytes);
      clip.fixSplash(false);
      oos.writeObject(clip);
      clip.fixSplash(true);
      oos.close();
      clipBytes = bytes.toByteArray();
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this, "Cannot copy: " + e);
      return false;
    }
    // Only this window's Paste is enabled here; other windows check clipBytes in jbInit and in
    // clearIdle.
    actionList[14].setEnabled(true);
    return true;
  }

  void paste()
  {
    DLModel clip;
    // Each paste reads clipBytes afresh, so repeated pastes give separate objects; any read
    // failure pastes nothing.
    try { clip = readCircuit(new ByteArrayInputStream(clipBytes)); }
    catch (Exception e) { return; }
    for (Iterator it = clip.dlObjects.iterator(); it.hasNext();) {
      DLObject o = (DLObject) it.next();
      // The pasted parts keep no connectObjects entries from the copy.
      Arrays.fill(o.connectObjects, null);
      // Each part gets a fresh name, with subcircuits keeping their base, so the copies never take
      // an existing name.
      o.setName((o instanceof DLAbstract ? ((DLAbstract) o).getBase() : o.getType())
          + topModel.nextObjectIdx(o));
      // Offset by 20 pixels in each direction so the copy does not cover the original.
      o.setLocation(o.getX() + 20, o.getY() + 20);
    }
    DLClipBoard board = new DLClipBoard(clip.dlObjects, clip.connections);
    // The ADD edit is posted for the whole board, so one Undo removes everything pasted.
    canvasPanel.ues.postEdit(new DLUndoableEdit(DLUndoableEdit.ADD, board, canvasPanel));
    canvasPanel.ueAdd(board);
    canvasPanel.repaint();
  }

  String askName(String title)
  {
    String name = JOptionPane.showInputDialog(this, "Name of the circuit:", title,
        JOptionPane.QUESTION_MESSAGE);
    // Null for a cancel or an answer that is only blanks; otherwise the name is trimmed.
    return name == null || name.trim().length() == 0 ? null : name.trim();
  }

  static String askPassword(Component parent, String title)
  {
    JPasswordField field = new JPasswordField(12);
    // Anything but OK, the window's close box included, gives null.
    if (JOptionPane.showConfirmDialog(parent, field, title, JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION)
      return null;
    return new String(field.getPassword());
  }

  static boolean lockCheck(DLFrame f, DLModel m)
  {
    // An unlocked model passes without asking.
    if (!m.locked) return true;
    String pw = askPassword(f, "Password of the locked circuit");
    if (pw == null) return false;
    if (pw.equals(m.p)) return true;
    JOptionPane.showMessageDialog(f, "Wrong password");
    return false;
  }

  void refreshUndo()
  {
    actionList[7].setEnabled(undoManager.canUndo());
    // The labels take their presentation names from undoManager.
    actionList[7].putValue(Action.NAME, undoManager.getUndoPresentationName());
    actionList[8].setEnabled(undoManager.canRedo());
    actionList[8].putValue(Action.NAME, undoManager.getRedoPresentationName());
    // The model is refreshed only while it is still on this canvas.
    if (topModel != null && topModel.canvas == canvasPanel)
      topModel.setCanvas(canvasPanel, DLModel.SOFT);
  }

  void setIdle()
  {
    idle = true;
    canvasPanel.repaint();
  }

  void clearIdle()
  {
    idle = false;
    setStatus(READY);
    actionList[14].setEnabled(clipBytes != null);
    canvasPanel.repaint();
  }

  void setStatus(String s)
  {
    status = s;
    // The "<html>" prefix lets JLabel render the font tags in the messages.
    statusLine.setText("<html>" + s);
  }

  // A passing message, such as a part's name under the mouse, shown over the remembered one.
  void setStatus(String s, boolean passing)
  {
    if (passing)
      statusLine.setText("<html>" + s);
    else
      setStatus(s);
  }

  void resetStatus(boolean passing)
  {
    // The argument is ignored; this always shows the remembered message again.
    statusLine.setText("<html>" + status);
  }

  void setConnecting(boolean connect)
  {
    // Prints "connection" or "disconnection" depending on connect.
    setStatus("Click left to select <font color=red>source</font> of the " + (connect ? "c" : "disc")
        + "onnection");
  }

  /**
   * Cut, Copy and Make subcircuit need a selection, so all three follow it.
   */
  void cutCopyEnabled(boolean selection)
  {
    actionList[9].setEnabled(selection);
    actionList[13].setEnabled(selection);
    actionList[15].setEnabled(selection);
  }
}
