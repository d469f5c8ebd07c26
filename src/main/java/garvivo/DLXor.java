/*
 * Models a two-input exclusive-OR gate whose pins 0 and 1 are inputs on the left edge and pin 2 is
 * the output on the right. evalState derives the output from the two input states, and
 * paintComponent draws the filled body, then its outline, then one stub per pin.
 */
package garvivo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.io.Serializable;

public class DLXor extends DLObject implements Serializable {

static final Color BGCOL = new Color(142, 142, 255);

public DLXor()
{
  this( "" );
}

public DLXor( String name ) {

  super( name, 3 );
  connectOffset[0] = new Dimension( 0, 13 );
  connectOffset[1] = new Dimension( 0, 26 );
  connectOffset[2] = new Dimension( 34, 20 );
}

public String getType() {
  return "Xor";
}

public int connectIndex(boolean connectMode, MouseEvent e) {
  return choosePin( e );
}

public int addConnection( Connection conn, int pin )
{
  // Pin -1 means none was chosen, so slot 2, the output, is used; any connection already on that
  // slot is removed from the model first.
  if( pin == -1 ) pin = connectObjects.length-1;
  if( connectObjects[pin] != null ) {
    inModel.removeConnection( connectObjects[pin] );
  }

  connectObjects[pin] = conn;
  return pin;
}

/* Handles unconnected inputs here.  Also maintains
 * -1 = Hi-Z output if both inputs are unconnected.
 */
public void evalState( Connection inConn, DLAbstract abs )
{
  int s1 = stateOf( connectObjects[ 0 ] );	// LHS
  int s2 = stateOf( connectObjects[ 1 ] );	// RHS

  // -1 marks an unconnected input: one such input passes the other through (s1 = 1, s2 = -1 gives
  // 1), otherwise the result is s1 ^ s2 (1 ^ 1 = 0).
  if( s1 == -1 && s2 == -1 ) state = -1;
  else if( s1 == -1 ) state = s2;
  else if( s2 == -1 ) state = s1;
  else state = s1 ^ s2;
}

static final int poly1[][] = { {12,17,17}, {5,5,13} };
static final int poly2[][] = { {12,17,17}, {35,35,26} };

public void paintComponent( Graphics graphics )
{
  Graphics2D g = (Graphics2D) graphics;

  Color drawColor = selectLine();

  selectFill( graphics, BGCOL );

  /* Draw the light-blue background for the XOR gate
   */
  graphics.fillArc( 4, 5, 26, 30, -90, 180 );
  graphics.fillPolygon( poly1[0],poly1[1],3 );
  graphics.fillPolygon( poly2[0],poly2[1],3 );

  graphics.setColor( drawColor );

  /* Draw the black-traced arc for the gate (with the extra line)
   */
  graphics.drawArc( 4, 5, 26, 30, -90, 180 );
  graphics.drawLine( 12, 5, 17, 5 );
  graphics.drawLine( 12, 35, 17, 35 );
  graphics.drawLine( 8, 5, 12, 13 );
  graphics.drawLine( 12, 5, 17, 13 );
  graphics.drawLine( 12, 13, 12, 26 );
  graphics.drawLine( 17, 13, 17, 26 );
  graphics.drawLine( 12, 26, 8, 35 );
  graphics.drawLine( 17, 26, 12, 35 );

  // Each stub is drawn after hilitify for its own pin index, and the stubs end where connectOffset
  // puts the pins: inputs at x 0, the output at x 34.
  hilitify( g, 0, drawColor );
  graphics.drawLine( 0, 13, 12, 13 );
  hilitify( g, 1, drawColor );
  graphics.drawLine( 0, 26, 12, 26 );
  hilitify( g, 2, drawColor );
  graphics.drawLine( 30, 20, 34, 20 );

  graphics.setColor( drawColor );
}

}
