package garvivo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;

import javax.swing.JOptionPane;

//  
//  Class: DLClock
//  
// This class implements a Digital Clock object
//  
// Inputs:  None
//  
// Outputs:  Clk: the value is changed at a user-selectable rate
//  
//
/**
 * Represents a clock.
 */
public class DLClock extends DLObject implements Serializable, Runnable {
  /**
   * Background color.
   */
  static final Color BGCOL = Color.cyan; 
  /**
   * Width of clock component.  
   */
  static final int WD      = 60;       
  /**
   * Height of clock component.  
   */
  static final int HT      = 60;
  /**
   * Is clock running?
   */
  boolean        ON      = false;
  /**
   * Actual clock speed value.
   */
  int            speed   = 2000;
  /**
   * Clock thread.
   */
  Thread         me      = null;

  /**
   * Default Dig Clock constructor.
   */
  public DLClock( ) {
    this( "" );
  }

  /**
   * Named Dig Clock constructor.
   * @param name the name.
   */
  DLClock( String name ) {
    super( name, 2 );
    state = 0;
    // Pin 0 is the upper output at y 20 and pin 1 the lower at y 40, matching the stubs drawn in
    // paintComponent.
    connectOffset[ 0 ] = new Dimension( WD, 20 ); // QP
    connectOffset[ 1 ] = new Dimension( WD, 40 ); // QN
  }

  /**
   * Prepare clock for eval.
   */
  void dlobjectInitialize( ) {
    super.dlobjectInitialize( );
    state = 0;
  }

  /**
   * Return name of object type.  Used in output file.
   * @return object type.
   */
  public String getType( ) {
    return "Clock";
  }

  /**
   * @return nominal width of component.
   */
  public int stdwd( ) {
    return WD;
  }

  /**
   * @return nominal height of component.
   */
  public int stdht( ) {
    return HT;
  }

  /**
   * Used for DLObjects to specify the index of the newly created
   * connection. Called immediately before addConnection. Returning
   * -1 specifies the connection will be added to the end of the
   *  connectObjects vector.
   *
   * @param connectMode true when connecting, false when
   * disconnecting.
   * @param e The MouseEvent describing the end of the new connection.
   * @return the index of the new connection, or -1 if added to end
   * of connections vector. -2 if index is unknown. 
   */
  public int connectIndex( boolean connectMode, MouseEvent e ) {
    return choosePin( e );
  }

  /**
   * @param index pin index.
   * @return true only for those pins that are inputs
   */
  boolean isInput( int index ) {
    return false;
  }

  /**
   * @param index pin index.
   * @return true only for those pins that are outputs
   */
  boolean isOutput( int index ) {
    return true;
  }

  /**
   * Given MouseEvent, select connection point.
   * @param me the Mouse Event.
   * @return the index of selected pin.
   */
  int choosePin( MouseEvent me ) {
    // Clicks in the upper half pick pin 0 and clicks in the lower half pick pin 1; at a height of
    // 60 the split is at y 30.
    if ( me.getY( ) < getHeight( ) / 2 ) {
      return 0;
    } else {
      return 1;
    }
  }

  /**
   * Add new output connection to pin.
   * @param newConnection new output connection.
   * @param pinIndex pin index.
   */
  public int addConnection( Connection newConnection, int pinIndex ) {
    // -1 means append, which here maps to the last pin, 1.
    if ( pinIndex == -1 ) {
      pinIndex = connectObjects.length - 1;
    }
    if ( connectObjects[ pinIndex ] != null ) { // one condx per output
      inModel.removeConnection( connectObjects[ pinIndex ] );
    }
    connectObjects[ pinIndex ] = newConnection;
    return pinIndex;
  }

  /**
   * Override default finalize method to kill clock at deletion.
   * @throws Throwable from the superclass finalize method.
   */
  protected void finalize( ) throws Throwable {
    super.finalize( );
    if ( me != null ) {
      me.destroy( );
    }
  }

  /**
   * @param pinIndex the pin index.
   * @return pin state.
   */
  public synchronized int getState( int pinIndex ) {
    // Pin 1 always reads the complement of pin 0, so a state of 0 reads 1 on pin 1.
    return ( pinIndex == 0 ) ? state : 1 - state;
  }

  /**
   * Set a state (0 or 1) to a (notional) connected input.
   * @param state the state.
   */
  public synchronized void setState( int state ) {
    this.state = state;
  }

  /** 
   * Start/stop clock.
   */
  synchronized void toggle( ) {

    ON = !ON;
    // A thread is started only when none is running. If the clock is switched off and back on
    // during a sleep, the live thread keeps going because it reads ON on each pass; one that is
    // already leaving starts its successor itself.
    if ( ON && me == null ) {
      me = new Thread( this );
      me.start( );
    }

  }

  /**
   * @return clock speed value.
   */
  public int getSpeed( ) {
    return speed;
  }

  /**
   * Set clock speed value.
   * @param sp clock speed.
   */
  public void setSpeed( int sp ) {
    speed = sp;
  }

  /**
   * Set clock speed: change value only if new value is legitimate.
   */
  public void newSpeed( ) {
    int newspeed;
    String answer;
    // The clock stops before the dialog opens, and the running thread exits after its current
    // sleep. A cancelled dialog, a non-integer answer or one below 2 (a half period under 1 ms)
    // leaves speed unchanged, but the clock stays stopped.
    ON = false;
    answer = JOptionPane.showInputDialog( this, "Enter Clock Speed (in ms):", "Clock Speed", JOptionPane.INFORMATION_MESSAGE );
    if ( answer == null ) {
      return;
    }
    try {
      newspeed = Integer.parseInt( answer );
    } catch ( NumberFormatException nfe ) {
      return;
    }
    if ( newspeed < 2 ) {
      return;
    }
    speed = newspeed;
  }

  /**
   * Run method to alternate clock output state.
   */
  public void run( ) {
    try {

      while ( ON ) {

        // speed is a full period in ms and each half flips the output, so 2000 gives one flip per
        // second. A negative speed makes sleep throw, which ends the loop through the catch.
        Thread.sleep( speed / 2 );

        // state is changed under the same lock that getState and setState use.
        synchronized( this ) {
          state = 1 - state;
        }
        // Both outputs changed, so evaluation runs from each attached connection.
        simulate( connectObjects[ 0 ] );
        simulate( connectObjects[ 1 ] );
        getParent( ).repaint( );
      }
    } catch ( Exception e ) {
      // A clock whose thread died shows as stopped, so one click starts it again.
      ON = false;
    }
    // Cleared so that a later toggle starts a new thread; a clock switched on again while this
    // thread was leaving gets a new one here.
    synchronized( this ) {
      me = ON ? new Thread( this ) : null;
      if ( me != null ) {
        me.start( );
      }
    }
  }

  /**
   * Evaluates the circuit from the attached connection, if any.
   * @param con connection.
   */
  void simulate( Connection con ) {

    if ( con != null ) {
      DLObject dlo = con.getOther( this );
      if ( dlo != null ) {
        Simulate.newEvalLoop( dlo, con, dlo.inModel );
      }
    }

  }

  /**
   * Rectangle for upper start/stop button.
   */
  Rectangle r1 = new Rectangle( 28, 11, 12, 12 );
  /**
   * Rectangle for lower start/stop button.
   */
  Rectangle r2 = new Rectangle( 28, 41, 12, 12 );

  /**
   * Called by mouse clicks.  If normal click, calls superclass
   * mouseClicked method. Double clicking with the right button
   * allows user to set clock speed. A single click in the 
   * start/stop areas activates/deactivates clock.
   * @param me the mouse event.
   */
  protected void obj_mouseClicked( MouseEvent me ) {

    // BUTTON3_MASK is the right button, so only a right double click edits the speed.
    if ( me.getClickCount( ) == 2 && ( me.getModifiers( ) & InputEvent.BUTTON3_MASK ) != 0 ) {
      // Double click - allow display edit
      newSpeed( );
      selected = false; // clobbers outline rect after db click
    } else if ( r1.contains( me.getPoint( ) ) || r2.contains( me.getPoint( ) ) ) {
      // Single click
      toggle( );
    } else {
      // normal single click
      super.obj_mouseClicked( me );
    }

  }

  /**
   * Render the clock.  
   * @param g Graphics object to render the clock to.
   */
  public void paintComponent( Graphics g ) {
    Graphics2D   g2 = ( Graphics2D ) g;

    Color        c  = selectLine( );
    java.awt.Stroke os = g2.getStroke( );

    selectFill( g, BGCOL );
    g.fillRect( 0, 0, 44, 59 );

    g.setColor( c );

    g.drawRect( 0, 0, 44, 59 );
    hilitify( g2, 0, c );
    g.drawLine( 45, 20, 60, 20 );
    hilitify( g2, 1, c );
    g.drawLine( 45, 40, 60, 40 );

    g.setColor( c );
    g2.setStroke( os );
    g.drawLine( 5, 20, 10, 20 );
    g.drawLine( 10, 20, 10, 15 );
    g.drawLine( 10, 15, 16, 15 );
    g.drawLine( 16, 15, 16, 20 );
    g.drawLine( 16, 20, 21, 20 );

    // With state 0 or 1, the two buttons index PINCOLOR at 1 and 2 in opposite order.
    g.setColor( DLPin.PINCOLOR[ state + 1 ] );
    g.fillOval( r1.x, r1.y, r1.width, r1.height );
    g.setColor( DLPin.PINCOLOR[ 2 - state ] );
    g.fillOval( r2.x, r2.y, r2.width, r2.height );

    g.setColor( c );
    g.getFont( );
    g.setFont( new Font( "Arial", Font.PLAIN, 9 ) );
    // Ends the number at x 27, so " ms" follows it whatever the number of digits.
    int hs = ( 27 - g.getFontMetrics( ).stringWidth( Integer.toString( speed ) ) );
    g.drawString( Integer.toString( speed ) + " ms", hs, 35 );
  }

}
