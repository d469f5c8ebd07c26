package garvivo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.io.Serializable;

/**
 * Class representing an edge-triggered JK Flipflop
 */

//
//  Class: DLJK
// This class implements an edge-triggered JK Flip Flop
// A high Clr input clears the flip flop on the next clock pulse.
//
// Inputs:  J
//          K
//          Clk: Clock
//          Clr: Clear
//
// Outputs: Q 
//          Qn
//
//
public class DLJK extends DLObject implements Serializable {	
    /**
     * Width of JK component
     */
    static final int   WD      = 80;
    /**
     * Height of JK component
     */
    static final int   HT      = 80;
    static final int   INDENT  = 5;
    /**
     * Color of JK component
     */
    static final Color BGCOL   = new Color( 200, 255, 200 );
  /**
   * Was this component previously acted upon?
   */
    transient boolean  seen; // previous Watched connection activity
    /**
     * State information
     */
    transient int      newstate; // next state

    /**
     * Default JK constructor
     */
    public DLJK( ) {
	this( "" );
    }

    /**
     * Named JK constructor
     */
    public DLJK( String name ) {
	super( name, 6 );

      // Inputs 0 to 3 are on the left edge and outputs 4 and 5 on the right at x WD; isInput and
      // isOutput depend on this split.
      connectOffset[ 0 ] = new Dimension( 0, 16 ); //J
    connectOffset[ 1 ] = new Dimension( 0, 32 ); //K
    connectOffset[ 2 ] = new Dimension( 0, 48 ); // >
    connectOffset[ 3 ] = new Dimension( 0, 64 ); // Cl'
    connectOffset[ 4 ] = new Dimension( WD, 26 ); // Q
    connectOffset[ 5 ] = new Dimension( WD, 53 ); // Q'

    seen = false;
    state = 0;
    newstate = 0;

    }

    /** 
     * Reset flip flop state before evaluation.
     */
    void dlobjectInitialize( ) {
	super.dlobjectInitialize( );	
	seen = false;
	state = 0;
	newstate = 0;
    }

    /**
     * @return this object's type
     */
    public String getType( ) {
	return "JK";
    }
  
    /**
     * @return nominal width of JK component
     */
    public int stdwd( ) {
	return WD;
    }

    /**
     * @return nominal height of JK component
     */
    public int stdht( ) {
      return HT;
    }
    
    /**
     * @param connectMode true when connecting, false when disconnecting
     * @param e MouseEvent
     */
    public int connectIndex( boolean connectMode, MouseEvent e ) {
    	return choosePin( e );
    }

    /**
     * @param index pin index
     */
    boolean isInput( int index ) {
	return index < 4;
    }

    /**
     * @param index pin index
     */
    boolean isOutput( int index ) {
	return index > 3; 
    }

    /**
     * @param me MouseEvent
     */
    int choosePin( MouseEvent me ) {
	// The left half is cut into four bands for pins 0 to 3 and the right half into two for pins 4
	// and 5. At a height of 80, a left click at y 45 gives 4*45/80 = 2, the clock.
	if (  me.getX( ) < getWidth( ) / 2 ) {
	    return 4 * me.getY( ) / getHeight( );
	} else  {
	    return 4 + 2 * me.getY( ) / getHeight( );
	}
    }

    /**
     * @param con Connection to add
     * @param index pin index
     */
    public int addConnection( Connection con, int index ) { 
	// -1 maps to the last pin, 5, which is Q'.
	if ( index == -1 ) {
	    index = connectObjects.length - 1;
	}
	if ( connectObjects[ index ] != null ) {
	    inModel.removeConnection( connectObjects[ index ] );
	}
	connectObjects[ index ] = con;
	return index;
    }
  
    /**
     * @param con Connection to evaluate
     * @param abs the subcircuit whose model holds this component, null at the top
     */
    public void eval( Connection con, DLAbstract abs ) {
	
	// The old state is kept to tell at the end whether the outputs changed.
	int t = state;

	int s0 = stateOf( connectObjects[ 0 ] ); // J
	int s1 = stateOf( connectObjects[ 1 ] ); // K
	int s2 = stateOf( connectObjects[ 2 ] ); // > (clock)
	int s3 = stateOf( connectObjects[ 3 ] ); // Clr'

	// strategy here is to compute the next state when the clock goes high,
	// then latch it when the clock goes low
	if (  s2 == 1 && !seen ) {

	    seen = true;          // Clk went high
	    
	    if (s3 == 1 )  {      // Clr set: unconditionally Clr
		newstate  = 0;
	    } else if ( s0 == 1 && s1 == 0) {
		newstate = 1;	    
	    } else if ( s0 == 0 && s1 == 1) {
		newstate = 0;	    
	    } else if ( s0 == 1 && s1 == 1) {
		// J=K=1 toggles the latched state. J=K=0 leaves newstate as it was, which equals state
		// after the last latch.
		newstate = 1 - state;
	    }

	}

	if ( s2 == 0 && seen ) {      // Clk went low: latch
	    seen = false;    
	    // Outputs change only on the falling edge, using the J, K and Clr values read at the
	    // rising edge.
	    state = newstate;
	}

	// An unchanged flip flop does not re-evaluate anything downstream.
	if ( state == t ) return; // no change 

	synch = true;
	if ( connectObjects[ 4 ] != null ) {
	    Simulate.evalLoop( connectObjects[ 4 ].getOther( this ), connectObjects[ 4 ], abs );
	}
	if ( connectObjects[ 5 ] != null ) {
	    Simulate.evalLoop( connectObjects[ 5 ].getOther( this ), connectObjects[ 5 ], abs );
	}
	
    }
    
    /**
     * @return evaluation order value of this component
     */
    int nextEval( ) {
	return 3;
    }

    /**
     * @param index pin index
     */
    public int getState( int index ) {
	// Pin 4 (Q) returns state and any other index returns its complement; -1 is passed through.
	return ( state == -1 ) ? -1 : ( index == 4 ) ? state : 1 - state;
    }

    /**
     * Paint DLJK object on canvas.
     */
    public void paintComponent( Graphics g ) {
      Graphics2D   g2 = ( Graphics2D ) g;

      Color        c  = selectLine( );

      g.setColor( selected ? BGCOL.darker( ) : BGCOL );
      g.fillRect( 20, 0, 40, HT - 1 );
      g.setColor( c );

      g.drawRect( 20, 0, 40, HT - 1 );
      g.drawString( "J", 22, 21 );
      g.drawString( "K", 22, 37 );
      g.drawString( ">", 22, 53 );
      g.drawString( "Cl", 22, 69 );
      g.drawString( "Q", 50, 31 );
      g.drawString( "Q", 50, 58 );
      g.drawLine( 49, 46, 57, 46 );

      java.awt.Stroke os = g2.getStroke( );

      hilitify( g2, 0, c );
      g.drawLine( 0, 16,  20, 16 );
      hilitify( g2, 1, c );
      g.drawLine( 0, 32,  20, 32 );
      hilitify( g2, 2, c );
      g.drawLine( 0, 48,  20, 48 );
      hilitify( g2, 3, c );
      g.drawLine( 0, 64,  20, 64 );
      hilitify( g2, 4, c );
      g.drawLine( 60, 26,  WD, 26 );
      hilitify( g2, 5, c );
      g.drawLine( 60, 53,  WD, 53 );      

      g.setColor( c );
      g2.setStroke( os );

    }
}
