package garvivo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Class representing a seven-segment display
 */

//
//  Class: DLLed
// This class implements a seven-segment LED display
//
// Inputs:  up to seven inputs
//
// The inputs are connected to the seven segments in the
// order given by the lines array.
// 

public class DLLed extends DLObject implements Serializable {	
    /**
     * Width of seven segment LED component
     */
    static final int   WD      = 64;
    /**
     * Height of seven segment LED component
     */
    static final int   HT      = 96;
    /**
     * Color of seven segment display background
     */
    static final Color BGCOL   = new Color( 255, 255, 200 );
    
    /**
     * Segment endpoints indexed by input pin: 0 top, 1 upper left, 2 upper right, 3 middle, 4
     * lower left, 5 lower right, 6 bottom.
     */
    static final Point[][] lines = {
	{ new Point( 16, 12 ), new  Point( 56, 12 ) },//0
	{ new Point( 16, 12 ), new  Point( 16, 48 ) },//1
	{ new Point( 56, 12 ), new  Point( 56, 48 ) },//2
	{ new Point( 16, 48 ), new  Point( 56, 48 ) },//3
	{ new Point( 16, 48 ), new  Point( 16, 84 ) },//4
	{ new Point( 56, 48 ), new  Point( 56, 84 ) },//5
	{ new Point( 16, 84 ), new  Point( 56, 84 ) },//6
    };
  
    /**
     * Array of LED states
     */
    int[]              stateVec  = { -1, -1, -1, -1, -1, -1, -1 };
  /**
   * Was this component previously acted upon?
   */
    transient boolean  seen;             // previous Watched connection activity
    /**
     * Representation of next LED display state
     */
    transient int      newstate;         // next state

    /**
     * Default LED constructor
     */
    public DLLed( ) {
	this( "" );
    }

    /**
     * Named LED constructor.
     */
    public DLLed( String name ) {
	super( name, 7 );
	connectOffset[ 0 ] = new Dimension( 0, 12 ); 
	connectOffset[ 1 ] = new Dimension( 0, 24 ); 
	connectOffset[ 2 ] = new Dimension( 0, 36 ); 
	connectOffset[ 3 ] = new Dimension( 0, 48 ); 
	connectOffset[ 4 ] = new Dimension( 0, 60 ); 
	connectOffset[ 5 ] = new Dimension( 0, 72 ); 
	connectOffset[ 6 ] = new Dimension( 0, 84 ); 
    }

    /**
     * @return object type.
     */
    public String getType( ) {
	return "Led";
    }
  
    /**
     * @return nominal width of LED component
     */
    public int stdwd( ) {
	return WD;
    }

    /**
     * @return nominal height of LED component
     */
    public int stdht( ) {
	return HT;
    }
    
    /**
     * @param connectMode true when connecting, false when disconnecting
     * @param e MouseEvent
     *
     */
    public int connectIndex( boolean connectMode, MouseEvent e ) {
    	return choosePin( e );
    }

    /**
     * @param index pin index
     */
    boolean isInput( int index ) {
	return true;
    }

    /**
     * @param index pin index
     */
    boolean isOutput( int index ) {
	return false;
    }

    /**
     * @param me MouseEvent
     */
    int choosePin( MouseEvent me ) {
	// The height is split into seven bands, one per input. At a height of 96, y 50 gives 7*50/96 =
	// 3, the middle segment.
	return 7 * me.getY( ) / getHeight( );
    }

    /**
     * @param con Connection to add
     * @param index pin index
     */
    public int addConnection( Connection con, int index ) { 
	// -1 maps to the last input, 6, the bottom segment.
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
	
	int i;

	// state becomes the highest level read and stays -1 when every input is unconnected.
	state = -1;
 
	int[] oldstateVec = stateVec;
	int[] newstateVec = new int[ 7 ];

	for ( i = 0; i < 7; i++ ) {
	    // An unconnected input counts as -1 without calling stateOf.
	    newstateVec[ i ] = ( connectObjects[ i ] == null ) ? -1 : stateOf( connectObjects[ i ] );
	    state = Math.max( state, newstateVec[ i ] );
	}

	stateVec = newstateVec;
	if ( !Arrays.equals( oldstateVec, newstateVec ) ) {
	    repaint( );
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
	return ( state == -1 ) ? -1 : ( index == 4 ) ? state : 1 - state;
    }

    /**
     * Paint LED object on canvas.
     */
    @Override
    public void paintComponent( Graphics g ) {
	Graphics2D g2 = ( Graphics2D ) g;

	Color c = selectLine( );

	g.setColor( selected ? BGCOL.darker( ) : BGCOL );
	g.fillRect( 8, 0, WD-9, HT-1 );
	g.setColor( c );

	g.drawRect( 8, 0, WD-9, HT-1 );

        java.awt.Stroke os = g2.getStroke( );

	int y = 0;

	for ( int i = 0; i < 7; i++ ) {

	    // Stubs are drawn at y 12, 24 and so on up to 84, matching connectOffset.
	    y += 12;

	    hilitify( g2, i, c );
	    g.drawLine( 0, y,  8, y );
	}

	g2.setColor( Color.red );

	// A 7-pixel square-capped stroke draws the lit segments.
	g2.setStroke( new BasicStroke( 7.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER ) );
		
	for ( int i = 0; i < 7; i++ ) {

	    // A segment is lit only when its input is connected and reads 1; the input is read at
	    // paint time, not taken from eval.
	    if ( connectObjects[ i ] != null && stateOf( connectObjects[ i ] ) == 1)
		g2.drawLine( lines[ i ][ 0 ].x, lines[ i ][ 0].y,
			     lines[ i ][ 1 ].x, lines[ i ][ 1].y );
	}

	g.setColor( c );
        g2.setStroke( os );
    }
}
