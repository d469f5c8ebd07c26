package garvivo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.plaf.BorderUIResource;

//  
//  Class: DLLabel
//  
//  This class implements an editable Text label Object.
//  An object of this class merely displays a label on the
//  canvas.
//  
//  Inputs:  None
//  Outputs: None
//

/**
* Represents a Label component.
*/
public class DLLabel extends DLObject implements Serializable {
  /**
   * Font of label.
   */
  Font         labFont = getFont( );
  /**
   * Label text.
   */
  String       text;
  /**
   * Default color for text.
   */
  int          colorNo      = 0;
  /**
   * Default text style.
   */
  int          styleNo      = 0;
  /**
   * Dialog for specifying label parameters.
   */
  transient JPanel       inputPanel; 
  /**
   * Text entry fields.
   */ 
  transient JTextField[] textInputs;
  /**
   * Dialog element for requesting width.
   */
  transient Component     strut;
  /**
   * Container for input text field dialog.
   */
  transient Box           p1;
  /**
   * Container for input text entry dialog.
   */
  transient Box           p2;

  /**
   * Font style selection box.
   */
  final JComboBox styleBox  = new JComboBox( new String[]{
      "Plain", "Italic", "Bold"
    } );
  /**
   * Array of font style values.
   */
  static final int[]      styles    = {
    Font.PLAIN, Font.ITALIC, Font.BOLD
  };
  /**
   * Color selection box. Same order as the colors array.
   */
  final JComboBox colorBox  = new JComboBox( new String[]{
      "black", "blue", "cyan", "dark gray", "gray", "green",
      "light gray", "magenta", "orange", "pink", "red", "yellow"
    } );
  /**
   * Color values.
   */
  static final Color[]    colors    = {
    Color.black, Color.blue, Color.cyan, Color.darkGray,
    Color.gray,  Color.green, Color.lightGray, Color.magenta,
    Color.orange, Color.pink, Color.red, Color.yellow
  };

  /**
   * DLlabel constructor.
   */       
  public DLLabel( ) {
    this( "" );
  }

  /**
   * @param name Name of component.
   */
  public DLLabel( String name ) {
    this( name, "" );
  }

  /**
   * Label constructor.
   * @param name the name of the component.
   * @param txt the text string of the label component.
   */
  public DLLabel( String name, String txt ) {
    super( name );
    text      = txt;
    labFont   = getFont( );
    myColor   = Color.black;
    // Sizes the label and builds the dialog; readObject also calls this because those fields are
    // transient.
    initialize( );
  }

  /**
   * Size the label and build the parameter input dialog.
   */
  public void initialize( ) {
    // fixsize needs text and labFont already set.
    this.fixsize( );

    inputPanel      = new JPanel( );
    textInputs      = new JTextField[ 2 ];

    styleBox.setEditable( false );
    for ( int i = 0; i < 2; i++ ) {
      textInputs[ i ] = new JTextField( );
      textInputs[ i ].setBorder( javax.swing.plaf.BorderUIResource.getLoweredBevelBorderUIResource( ) );
    }

    inputPanel.setLayout( new FlowLayout( ) );

    p1=Box.createVerticalBox( );
    p2=Box.createVerticalBox( );

    p1.add( new JLabel( "Enter Label Text:" ) );
    p1.add( Box.createVerticalStrut( 6 ) );
    p1.add( new JLabel( "Enter Font Size:" ) );
    p1.add( Box.createVerticalStrut( 6 ) );
    p1.add( new JLabel( "Enter Font Style:" ) );
    p1.add( Box.createVerticalStrut( 6 ) );
    p1.add( new JLabel( "Enter Font Color:" ) );

    p2.add(textInputs[ 0 ] );
    p2.add( Box.createVerticalStrut( 2 ) );
    p2.add( textInputs[ 1 ] );
    p2.add( Box.createVerticalStrut( 2 ) );
    p2.add( styleBox );
    p2.add( Box.createVerticalStrut( 2 ) );
    p2.add( colorBox );

    inputPanel.add( p1 );
    inputPanel.add( p2 );
  }

  /**
   * Labels have no connections.
   */
  public int addConnection( Connection con, int index ) 
    throws BadConnectionException {
    // Every attempt to wire a label fails, so labels never hold connections.
    throw new BadConnectionException( );
  }

  /**
   * Read label object from a stream.
   * @param ois stream to read label component from.
   * @throws IOException
   * @throws ClassNotFoundException
   */
  private void readObject( ObjectInputStream ois )
    throws IOException, ClassNotFoundException {

    // defaultReadObject leaves the transient dialog fields unset, so initialize rebuilds them and
    // resizes.
    ois.defaultReadObject( );
    initialize( );
  }

  /** 
   * Render label to graphics object
   */
  public void paintComponent( Graphics g ) {

    if ( selected ) { // reverse video
      g.setColor( myColor );
      g.fillRect( 0, 0, getWidth( ), getHeight( ) );
      // Each RGB channel is inverted so the text stays readable on the filled background; black
      // text turns white.
      g.setColor( new Color( 255 - myColor.getRed( ),
			     255 - myColor.getGreen( ),
			     255 - myColor.getBlue( ) ) );
    } else {
      g.setColor( myColor );
    }

    // The baseline sits 5 pixels plus the descent above the bottom, inside the 10-pixel padding
    // added by fixsize.
    g.drawString( text, 5, getHeight( ) - getFontMetrics( labFont ). getDescent( ) - 5 );
  }

  /**
   * @param name new name
   */
  public void setName( String name ) {
    this.name = name;
  }

  /** 
   * Special method to handle mouse clicks to launch label input dialog.
   * @param e the mouse click.
   */
  protected void obj_mouseClicked( MouseEvent e ) {
    // A single click, or any click while splashed, is handled as a normal selection click.
    if ( splashed || e.getClickCount( ) == 1 ) { 
      super.obj_mouseClicked( e );
    } else {  // double click
      if ( getLabelInput( ) == JOptionPane.OK_OPTION ) {
	text = textInputs[ 0 ].getText( );

	int size;
	size = labFont.getSize( );
	// A blank or non-numeric size keeps the current size.
	try {
	  size = Integer.parseInt( textInputs[ 1 ].getText( ) );
	} catch ( NumberFormatException nfe ) {
	  // leave as is
	}

	styleNo = styleBox.getSelectedIndex( );
	// styleNo indexes styles, which is in the same order as the box entries.
	labFont = labFont.deriveFont( styles[ styleNo ], size );
	
	setFont( labFont );
	
	colorNo = colorBox.getSelectedIndex( );
	myColor = colors[ colorNo ];

	fixsize( );
				  getParent( ).repaint( );
      }
      // Each getLabelInput call adds a new strut, and it is removed here whether the dialog was
      // accepted or cancelled, so struts do not pile up.
      p2.remove( strut );
    }
  }

  /**
   * @return type of this object.
   */
  public String getType( ) {
    return "Label";
  }

  /**
   *@return font size
   */         
  public int getFontSize( ) {
    return labFont.getSize( );
  }

  /**
   * Set font size for this object.
   * param sz the font size
   */
  public void setFontSize( int sz ) {
    // The float overload changes only the size; an int argument would be taken as a style.
    labFont = labFont.deriveFont( ( float ) sz );
    setFont( labFont );
    fixsize( );
  }

  /**
   * @return font style.
   */
  public int getStyle( ) {
    return styleNo;
  }

  /**
   * Set this object's font style.
   * @param style the font style.
   */
  public void setStyle( int style ) {
    this.styleNo = style;
    // Keeps the size; style must be 0 to 2.
    labFont = labFont.deriveFont( styles[ styleNo ] );
    setFont( labFont );
    fixsize( );
  }

  /**
   * @return numerical font color.
   */
  public int getColor( ) {
    return colorNo;
  }

  /**
   * Set font color for component.
   * @param clr font color.
   */
  public void setColor( int clr ) {
    this.colorNo = clr;
    // clr must be an index into colors, 0 to 11.
    myColor = colors[ colorNo ];
    fixsize( );
  }

  /**
   * Set label text.
   */
  public void setText( String t ) {
    text = t;
    fixsize( );
  }

  /**
   * compute size of string
   */
  void fixsize( ) {

    int textWidth = getFontMetrics( labFont ). stringWidth( text );
    int textHeight = getFontMetrics( labFont ). getHeight( );

    // Adds 5 pixels of padding on each side, so text 40 wide and 15 high gives a 50 by 25 label.
    setSize( new Dimension( textWidth+10, textHeight+10 ) );
    invalidate( );
      
  }

  /**
    * @return the option chosen in the dialog.
    */
  public int getLabelInput( ) {

    // The fields are refilled from the current values each time, so a cancelled edit shows the old
    // values next time.
    textInputs[ 1 ].setText( Integer.toString( labFont.getSize( ) ) );
    textInputs[ 0 ].setText( text );

    // Widens the text column to the current text plus 50 pixels, never below 100.
    strut = Box.createHorizontalStrut( Math.max( getFontMetrics( textInputs[ 0 ].getFont( ) ).stringWidth( text ) + 50, 100 ) );
    p2.add( strut );
   
    inputPanel.revalidate( );
    styleBox.setSelectedIndex( styleNo );     
    colorBox.setSelectedIndex( colorNo );

    return JOptionPane.showOptionDialog( ( ( CanvasPanel ) getParent( ) ).myFrame, inputPanel, "Change Label Parameters",
					 JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, 
					 null, null, null );
  }
}
