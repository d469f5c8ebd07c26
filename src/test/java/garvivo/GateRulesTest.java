/*
 * Checks gate outputs without any window. drive builds a bare DLModel that holds the gate and one
 * DLSwitch for each input, wired to the gate's input pins in order. out evaluates the gate once
 * and reads its state. An input given as OPEN still gets a switch but no connection, so that pin
 * stays free. The JK test keeps the switches from drive and changes their states between
 * evaluations to make clock edges.
 */
package garvivo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rules the simulation rests on: each gate's output for its inputs, -1 being an open input,
 * and the JK flip-flop's clocking.
 */
public class GateRulesTest {
  /**
   * The value -1 is used both for an open input and for the undefined output the asserts expect
   * when all inputs are open.
   */
  static final int OPEN = -1;

  /** Switches set to the inputs drive the gate's input pins 0, 1, ...; OPEN leaves a pin free. */
  static DLSwitch[] drive(DLObject gate, int... inputs) throws Exception {
    DLModel m = new DLModel();
    gate.setName(gate.getType() + 1);
    m.addObj(gate);
    DLSwitch[] s = new DLSwitch[inputs.length];
    for (int i = 0; i < inputs.length; i++) {
      s[i] = new DLSwitch(); // off any canvas, a switch keeps the state it is given
      s[i].state = inputs[i];
      s[i].setName("Switch" + i);
      m.addObj(s[i]);
      if (inputs[i] != OPEN)
        new Connection(s[i], gate, 0, i);
    }
    return s;
  }

  static int out(Class<? extends DLObject> kind, int... inputs) throws Exception {
    // newInstance needs each gate class to have an accessible no-argument constructor.
    DLObject gate = kind.newInstance();
    drive(gate, inputs);
    // eval is given two nulls and reads its inputs only through the connections made by drive.
    gate.eval(null, null);
    return gate.getMyState();
  }

  @Test
  public void twoInputGates() throws Exception {
    assertEquals(1, out(DLAnd.class, 1, 1));
    assertEquals(0, out(DLAnd.class, 1, 0));
    assertEquals(0, out(DLAnd.class, 1, OPEN));
    // Only all-open inputs give -1; a single known input decides the And, as the case with 1 and
    // OPEN above gives 0.
    assertEquals(-1, out(DLAnd.class, OPEN, OPEN));
    assertEquals(0, out(DLOr.class, 0, 0));
    assertEquals(1, out(DLOr.class, 0, 1));
    assertEquals(0, out(DLOr.class, OPEN, 0));
    assertEquals(0, out(DLNand.class, 1, 1));
    assertEquals(1, out(DLNand.class, 1, 0));
    assertEquals(1, out(DLNand.class, OPEN, 1));
    assertEquals(1, out(DLNor.class, 0, 0));
    assertEquals(0, out(DLNor.class, 1, 0));
    assertEquals(0, out(DLNor.class, OPEN, 1));
    assertEquals(0, out(DLXor.class, 1, 1));
    assertEquals(1, out(DLXor.class, 0, 1));
    assertEquals(1, out(DLXor.class, OPEN, 1));
  }

  @Test
  public void oneAndThreeInputGates() throws Exception {
    assertEquals(0, out(DLNeg.class, 1));
    assertEquals(1, out(DLNeg.class, 0));
    assertEquals(-1, out(DLNeg.class, OPEN));
    assertEquals(1, out(DLAnd3.class, 1, 1, 1));
    assertEquals(0, out(DLAnd3.class, 1, 0, 1));
    assertEquals(0, out(DLAnd3.class, 1, 1, OPEN));
    assertEquals(0, out(DLOr3.class, 0, 0, 0));
    assertEquals(1, out(DLOr3.class, 0, 0, 1));
    assertEquals(1, out(DLOr3.class, OPEN, OPEN, 1));
    assertEquals(-1, out(DLOr3.class, OPEN, OPEN, OPEN));
  }

  @Test
  public void nibPassesItsInputOnlyWhenEnabled() throws Exception {
    assertEquals(1, out(DLNib.class, 1, 1));
    assertEquals(0, out(DLNib.class, 0, 1));
    // With the enable input at 0 the output is -1, whatever the data input is.
    assertEquals(-1, out(DLNib.class, 1, 0));
    assertEquals(-1, out(DLNib.class, 1, OPEN));
  }

  @Test
  public void jkChangesOnlyOnTheFallingClockEdge() throws Exception {
    DLJK jk = new DLJK();
    // Input pins 0 to 3 are J, K, clock and clear; the outputs are read back at pins 4 and 5.
    DLSwitch[] in = drive(jk, 1, 0, 0, 0); // J, K, clock, clear
    in[2].state = 1;
    jk.eval(null, null);
    // Raising the clock from 0 to 1 leaves the output at 0.
    assertEquals("rising edge", 0, jk.getState(4));
    in[2].state = 0;
    jk.eval(null, null);
    assertEquals("falling edge sets", 1, jk.getState(4));
    assertEquals(0, jk.getState(5));
    // Changing J and K while the clock stays low is not an edge, so the output holds 1.
    in[0].state = 0;
    in[1].state = 1;
    jk.eval(null, null);
    assertEquals("no edge", 1, jk.getState(4));
    in[2].state = 1;
    jk.eval(null, null);
    in[2].state = 0;
    jk.eval(null, null);
    assertEquals("falling edge resets", 0, jk.getState(4));
  }
}
