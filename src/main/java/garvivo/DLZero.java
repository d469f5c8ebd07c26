/*
 * Supplies a constant logic 0 through a single output pin at the right end of a short wire, and
 * resets state to 0 both on construction and on re-initialization. Any new connection replaces the
 * old one on that pin.
 */
package garvivo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.io.Serializable;

/* Zero constant for driving signals
 */

public class DLZero extends DLObject implements Serializable {

static final int WD = 30;
static final int HT = 20;

static final int INDENT = 10;

public DLZero()
{
  this( "" );
}

public DLZero( String name )
{
  super( name, 1 );
  state = 0;
  myColor = Color.black;

  setFont( getFont().deriveFont( Font.BOLD ) );

  connectOffset[0] = new Dimension( WD, INDENT );
}

void dlobjectInitialize()
{
  super.dlobjectInitialize();
  state = 0;
}

public int connectIndex(boolean connectMode, MouseEvent e) {
  return 0;
}

public int stdwd() {
  return WD;
}

public int stdht() {
  return HT;
}

boolean isInput( int pin )
{
  return false;
}

boolean isOutput( int pin )
{
  return true;
}

public void setName( String nm )
{
  name = nm;
}

public String getType() {
  return "Zero";
}

public int addConnection( Connection conn, int pin )
{
  // The pin argument is ignored because slot 0 is the only one. The old connection is removed
  // through the parent's model, so the parent must be a CanvasPanel.
  int k = 0;
  if( connectObjects[k] != null ) {
    ((CanvasPanel)getParent()).model.removeConnection( connectObjects[k] );
  }

  connectObjects[k] = conn;
  return k;
}

public void paintComponent( Graphics graphics ) {

  super.paintComponent( graphics );	// class JComponent paint
  Graphics2D g = (Graphics2D) graphics;

  graphics.drawLine( INDENT, INDENT, WD, INDENT );		// Draw connection wire
  graphics.drawString( "0", 1, 13 );			// Write the constant value in upper left of component

    Color oldC = graphics.getColor();
    // With WD 30 and INDENT 10, the highlight covers x 20 to 29 of the wire drawn from x 10 to 30.
    hilitify( g, 0, oldC );
    graphics.drawLine( WD-INDENT, INDENT, WD-1, INDENT );		// Draw connection Hilite
  graphics.setColor( oldC );
}

}
