package garvivo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A three-pin wire: pin 0 is the only input and pins 1 and 2 are outputs. Its state is copied from
 * pin 0 and passed to whatever is on pins 1 and 2.
 */
public class DLWire extends DLObject implements Serializable {

/**
 * Indexed by mouseHor, so the order must match NEUTRAL, FIRST, SECOND and THIRD.
 */
static final Color hiliteColor[] = {
	Color.black,
	Color.red,
	Color.green,
	Color.blue
};

static final int WD = 30;
static final int HT = 30;

static final int LONG = 30;
static final int SHORT = 10;

/* These values are also used as indeces of hiliteColor.
 */
static final int NEUTRAL = 0;
static final int FIRST = 1;
static final int SECOND = 2;
static final int THIRD = 3;

/* these array indices can be changed to rearrange connections
 */
static final int dIdx[][] = {
	{0, 1, 2},		// First direction index
	{2, 1, 0}		// Second direction index
};

int mouseHor = NEUTRAL;	// Part of the wire under the mouse, NEUTRAL if none

int wireNo = 0;		// an arbitrary number used internally

boolean hOrient = true;	// True when wire is drawn horizontally

int fDir = 0;		// A Boolean index, 0=first, 1=second

String direction = "right";

public DLWire()
{
  this( "" );
}

public DLWire( String name )
{
  super( name, 3 );
  wInit();
}

public void wInit()
{
  setOrientation();	// Setup size and connection offsets

  // mouse handler for CIRCUIT DESIGNER mode
  addMouseListener( new MouseAdapter() {
    public void mouseExited(MouseEvent e) { wire_mouseExited(e); }
    public void mouseClicked(MouseEvent e) { wire_mouseClicked(e); }
    } );
  addMouseMotionListener( new MouseMotionAdapter() {
    public void mouseMoved(MouseEvent e) { wire_mouseMoved(e); }
    } );
}

// Called when the orientation of the wire changes
// (i.e., from horizontal to vertical)

void setOrientation()
{
  // The size must be set first, because the offsets below are computed from getWidth() and
  // getHeight(). A horizontal 30x10 wire with fDir 0 gets (0,5), (15,5) and (29,5).
  setSize( new Dimension( stdwd(), stdht() ) );

  if( hOrient ) {
    connectOffset[ dIdx[fDir][ 0 ] ] = new Dimension( 0, getHeight()/2 );
    connectOffset[ dIdx[fDir][ 1 ] ] = new Dimension( getWidth()/2, getHeight()/2 );
    connectOffset[ dIdx[fDir][ 2 ] ] = new Dimension( getWidth()-1, getHeight()/2 );
  } else {
    connectOffset[ dIdx[fDir][ 0 ] ] = new Dimension( getWidth()/2, 0 );
    connectOffset[ dIdx[fDir][ 1 ] ] = new Dimension( getWidth()/2, getHeight()/2 );
    connectOffset[ dIdx[fDir][ 2 ] ] = new Dimension( getWidth()/2, getHeight()-1 );
  }

  // Connections already attached are moved to the new endpoint positions. Otherwise they would
  // keep pointing at the old geometry.
  for( int k=0; k<3; k++ ) {
    if( connectObjects[ k ] != null ) connectObjects[ k ].reOffset( this, k, connectOffset[k] );
  }
}


/**
 * The anonymous adapters are not Serializable, so they are not restored with the object and must
 * be registered again here. This set also includes mouseEntered.
 */
private void readObject( ObjectInputStream s ) throws IOException, ClassNotFoundException
{
  // Fields such as hOrient and fDir are restored before any handler can run.
  s.defaultReadObject();		// re-read all the active fields first

  // re-add listeners to this object during EDITOR mode
  addMouseListener( new MouseAdapter() {
    public void mouseExited(MouseEvent e) { wire_mouseExited(e); }
    public void mouseEntered(MouseEvent e) { wire_mouseEntered(e); }
    public void mouseClicked(MouseEvent e) { wire_mouseClicked(e); }
    } );
  addMouseMotionListener( new MouseMotionAdapter() {
    public void mouseMoved(MouseEvent e) { wire_mouseMoved(e); }
    } );
}

//================ DLObject specific member functions ================

public String getType() {
  return "Wire";
}

/**
 * A horizontal wire is 30 wide and 10 high; a vertical one is 10 wide and 30 high.
 */
public int stdwd() {
  return hOrient ? WD : SHORT;
}

public int stdht() {
  return hOrient ? SHORT : HT;
}

boolean isInput( int pin )
{
  return pin == 0;
}

boolean isOutput( int pin )
{
  return pin > 0;
}

/**
 * Thirds are measured on screen and then mapped through dIdx, so the pin returned depends on fDir.
 * With width 30, x 0-9 is the first third and x 10-19 the middle.
 */
public int connectIndex(boolean connectMode, MouseEvent e) {
  if( hOrient ) {
    if( e.getX() < getWidth() /3 )    return dIdx[fDir][0];
    if( e.getX() < 2*getWidth() /3 )  return dIdx[fDir][1];
    else return dIdx[fDir][2];
  } else {
    if( e.getY() < getHeight() /3 )    return dIdx[fDir][0];
    if( e.getY() < 2*getHeight() /3 )  return dIdx[fDir][1];
    else return dIdx[fDir][2];
  }
}

public int addConnection( Connection conn, int pin ) throws BadConnectionException
{
  // A pin of -1 means "choose": the input if it is free, otherwise pin 1.
  if( pin == -1 ) {
    pin = connectObjects[0] == null ? 0 : 1;
  }

  // An existing connection on that pin is removed from the model before it is replaced.
  if( connectObjects[pin] != null ) {
    inModel.removeConnection( connectObjects[pin] );
  }

  connectObjects[pin] = conn;
  return pin;
}

/* Wires make no effort to rewire themselves if one of
 * their connections is erased.
 */
public void deleteConnection( Connection conn )
{
  int cidx = conn.getCidx( this );
  connectObjects[cidx] = null;
}

//================ Mouse listener code ================



/* Mouse listeners that follows the mouse to find the closest endpoint
 */
public void wire_mouseMoved(MouseEvent e)
{
  // A splashed wire does no hover highlighting.
  if( splashed ) return;

  mouseHor = NEUTRAL;		// new position to paint

  CanvasPanel theCanvas = (CanvasPanel) getParent();

  chooseSpot( e );
  theCanvas.repaint();
}

/* sets 'mouseHor' to the third of the wire under the mouse */
public void chooseSpot( MouseEvent e ) 
{
  // The raw visual third is stored, not mapped through dIdx, because painting works in screen
  // positions.
  if( hOrient ) {
    if( e.getX() < getWidth()/3 ) mouseHor = FIRST;
    else if( e.getX() < 2*getWidth() /3 ) mouseHor = SECOND;
    else mouseHor = THIRD;
  } else {
    if( e.getY() < getHeight()/3 ) mouseHor = FIRST;
    else if( e.getY() < 2*getHeight() /3 ) mouseHor = SECOND;
    else mouseHor = THIRD;
  }
}

/**
 * An unrecognised string leaves the direction fields unchanged, but the size and offsets are still
 * recomputed.
 */
public void setDirection( String dir )
{
    if (dir.equals("left")) {
	hOrient = true;
	fDir = 1;
	direction = dir;
    }
    else if (dir.equals("right")) {
	hOrient = true;
	fDir = 0;
	direction = dir;
    }
    else if (dir.equals("up")) {
	hOrient = false;
	fDir = 1;
	direction = dir;
    }
    else if (dir.equals("down")) {
	hOrient = false;
	fDir = 0;
	direction = dir;
    }

    setOrientation();		// Setup size and connection offsets
}

public String getDirection()
{
    return direction;
}

// Explicitly pay attention to mouseClicks, to allow for rotating
// the wire by right double-clicking on it.

public void wire_mouseClicked( MouseEvent e ) {
  // A right-button double-click opens the orientation dialog and returns before any connect
  // handling.
  if( (e.getClickCount() == 2) &&
      ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) ) {

    setSelected( false );

    JPanel mp = new JPanel();
    // A 2x3 grid: label, Left, Right, then a blank cell (added at k == 2), Up, Down.
    mp.setLayout( new GridLayout( 2, 3, 3, 3 ) );
    JRadioButton orButton[] = {
	 new JRadioButton( "Left" ),
	 new JRadioButton( "Right" ),
    	 new JRadioButton( "Up" ),
    	 new JRadioButton( "Down" ) };
    ButtonGroup bgroup = new ButtonGroup();

    mp.add( new JLabel( "Orientation:   " ) );

    for( int k=0; k<4; k++ ) {
	bgroup.add( orButton[k] );
	if( k == 2 ) mp.add( new JLabel( "" ) );
	mp.add( orButton[k] );
    }

    // The current direction is preselected, so OK without any change keeps it.
    if( hOrient ) {
      if( fDir==0 ) orButton[1].setSelected( true );
      else orButton[0].setSelected( true );
    } else {
      if( fDir==0 ) orButton[3].setSelected( true );
      else orButton[2].setSelected( true );
    }

    int ret = JOptionPane.showOptionDialog( this, mp,
		"Set Orientation", JOptionPane.OK_CANCEL_OPTION,
		JOptionPane.INFORMATION_MESSAGE, null, null, null );

    // Cancel or closing the dialog leaves the wire untouched.
    if( ret == JOptionPane.OK_OPTION ) {
	// Buttons 0 and 1 are horizontal, and buttons 1 (Right) and 3 (Down) are fDir 0. This matches
	// setDirection.
	hOrient = orButton[0].isSelected() || orButton[1].isSelected();
	fDir = orButton[1].isSelected() || orButton[3].isSelected() ? 0 : 1;

	direction = orButton[0].isSelected() == true? "left" :
		    orButton[1].isSelected() == true ? "right" :
		    orButton[2].isSelected() == true ? "up" :
		    "down";

	setOrientation();	// Setup size and connection offsets
	repaint();
    }
    return;
  }

  CanvasPanel theCanvas = (CanvasPanel) getParent();

  if( theCanvas == null ) return;

  if( theCanvas.connectFlag == 2 ) {
    mouseHor = NEUTRAL;				// get rid of hilite and move on
    theCanvas.repaint();
  }
}


public void wire_mouseEntered( MouseEvent e )
{
  mouseHor = NEUTRAL;				// new position to paint
  // Events can arrive while the wire is not on a CanvasPanel; the cast below needs this guard.
  if( !(getParent() instanceof CanvasPanel) ) return;
  CanvasPanel theCanvas = (CanvasPanel) getParent();

  chooseSpot( e );		/* set 'mouseHor' according to left vs middle right */
  theCanvas.repaint();
}

public void wire_mouseExited( MouseEvent e )
{
  // The canvas is repainted only when a highlight actually has to be cleared.
  if( mouseHor != NEUTRAL ) {
    CanvasPanel theCanvas = (CanvasPanel) getParent();
    mouseHor = NEUTRAL;				// get rid of hilite and move on
    theCanvas.repaint();
  }
}

//================ Evaluate method and paint ================

public synchronized void eval( Connection inConn, DLAbstract abs )
{
  int oldState = state;		// save prior state
  state = stateOf( connectObjects[0] );

  // The signal propagates only on a change. This also stops recursion when a signal comes back
  // around a loop unchanged.
  if( oldState == state ) return;
  
  /* recursively call 'evalLoop' for each output connection
   */
  if( connectObjects[ 1 ] != null )
    Simulate.evalLoop( connectObjects[ 1 ].getOther(this), connectObjects[ 1 ], abs );

  if( connectObjects[ 2 ] != null )
    Simulate.evalLoop( connectObjects[ 2 ].getOther(this), connectObjects[ 2 ], abs );
}

void selectHilite( CanvasPanel theCanvas, Graphics gr )
{
  // While connecting, the hovered third is coloured through hiliteColor; otherwise cyan is used.
  if( theCanvas.connectFlag > 0 ) gr.setColor( hiliteColor[mouseHor] );
  else gr.setColor( Color.cyan );
}

public void paintComponent( Graphics gr ) {

  super.paintComponent(gr);
  Color oldC = gr.getColor();

  // segment is the length of a highlight. With width 30: middleStart = 10 (middle third),
  // lastStart = 20 (last third), centre = 5 (centre line); a highlight is thick + 1 pixels across.
  int segment = 10;

  int middleStart, lastStart, centre, thick;

    if( hOrient ) {
	middleStart = getWidth()/2 - segment/2;
	lastStart = getWidth() - segment;
	thick=2;
	centre = getHeight()/2;
    } else {
	middleStart = getHeight()/2 - segment/2;
	lastStart = getHeight() - segment;
	thick=2;
	centre = getWidth()/2;
    }

  if( splashed ) {
    if( hOrient )
      gr.drawLine( 0, centre, getWidth(), centre );
    else
      gr.drawLine( centre, 0, centre, getHeight() );

    return;
  }

    CanvasPanel theCanvas = (CanvasPanel) getParent();

  if( hOrient ) {
    gr.drawLine( 0, centre, getWidth(), centre );
    selectHilite( theCanvas, gr );
    if( mouseHor == FIRST ) gr.fillRect( 0, centre-1, segment, thick+1 );
    else if( mouseHor == SECOND ) gr.fillRect( middleStart, centre-1, segment, thick+1 );
    else if( mouseHor == THIRD ) gr.fillRect( lastStart, centre-1, segment, thick+1 );
    gr.setColor( oldC );

    // The arrowhead is drawn at the pin-2 end only while pin 2 is unconnected, showing which way
    // the signal flows.
    if( connectObjects[2] == null ) {
	if( fDir==0 ) {
	    gr.drawLine( getWidth()-5, centre-5, getWidth(), centre );
	    gr.drawLine( getWidth()-5, centre+5, getWidth(), centre );
	} else {
	    gr.drawLine( 0, centre, 5, centre-5 );
	    gr.drawLine( 0, centre, 5, centre+5 );
	}
    }

  } else {
    gr.drawLine( centre, 0, centre, getHeight() );
    selectHilite( theCanvas, gr );
    if( mouseHor == FIRST ) gr.fillRect( centre-1, 0, thick+1, segment );
    else if( mouseHor == SECOND ) gr.fillRect( centre-1, middleStart, thick+1, segment );
    else if( mouseHor == THIRD ) gr.fillRect( centre-1, lastStart, thick+1, segment );
    gr.setColor( oldC );

    if( connectObjects[2] == null ) {
	if( fDir==0 ) {
	    gr.drawLine( centre-5, getHeight()-5, centre, getHeight() );
	    gr.drawLine( centre+5, getHeight()-5, centre, getHeight() );
	} else {
	    gr.drawLine( centre, 0, centre-5, 5 );
	    gr.drawLine( centre, 0, centre+5, 5 );
	}
    }
  }
}

}
