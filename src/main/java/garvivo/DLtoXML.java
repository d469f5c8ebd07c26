package garvivo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Vector;

/* This is the main conversion routine for saving circuits in XML format
 */

public class DLtoXML {

DLModel theModel;

String topName;

  public DLtoXML( DLModel dlm ) {
    theModel = dlm;
  }

  /**
   * The DTD text is copied first and the circuit XML appended after it. A read failure returns "".
   */
  public String getXML( String modelName ) {

    topName = modelName;
    StringBuffer dtdBuffer = new StringBuffer();

    try {
      BufferedReader dtdReader = new BufferedReader(
	new InputStreamReader(
	    getClass().getResource( "resources/circuit.dtd" ).openStream() ) );

    String line;
    while( (line=dtdReader.readLine()) != null )
	dtdBuffer.append( line + '\n');

    dtdReader.close();
    } catch( IOException e ) {
	e.printStackTrace();
	return "";
    }

    // One memory list is shared by the whole traversal, so every circuit and object is written at
    // most once.
    getCir( modelName, dtdBuffer, new Vector(), theModel, 0 );

    return new String( dtdBuffer );	/* Convert back to normal String */

  }

  void getCir( String s, StringBuffer xmlbuf, Vector memory, DLModel dlmod, int level ) {

    // The name is recorded before recursing, so a base reached again, even through itself, is
    // skipped.
    memory.add( s );		// save name on list that we've been here

								/* write opening <circuit> tag */
    xmlbuf.append( indenter( level ) + "<circuit name=\"" + xmlClean( s ) + "\">\n" );

    /* First recursively dump the definitions of the networks
     * included in this one, by calling getCir on the underlying models of the abstracts
     */

    // Nested circuit definitions are written before this circuit's own objects, each indented 3
    // more spaces.
    for( DLAbstract dlac : (Vector<DLAbstract>)dlmod.networkList ) {
	if( memory.contains( dlac.getBase() ) ) continue;

	getCir( dlac.getBase(), xmlbuf, memory, dlac.model, level+3 );
    }

    /* Now get (and include) all of the DL Objects in this model
     */

    getObjects( s, xmlbuf, memory, dlmod, level+3 );

    xmlbuf.append( indenter( level ) + "</circuit>\n" );		// write closing </circuit> tag
  }


  void getObjects( String s, StringBuffer buf, Vector memory, DLModel dlmod, int level ) {

    for( DLObject dlo : (Vector<DLObject>)dlmod.dlObjects ) {
      // Objects are keyed by qualified name, so a name already written is skipped.
      if( memory.contains( getQualifiedName( dlo ) ) ) continue;

      buf.append( indenter(level) + "<" + dlo.getType().toLowerCase() + " id=\"" + xmlClean( getQualifiedName( dlo ) ) + "\"" );

      if( dlo instanceof DLAbstract ) {
	  buf.append( " base=\"" + xmlClean( ((DLAbstract)dlo).getBase() ) + "\"" );

      } else if( dlo instanceof DLWire ) {
	  buf.append( " direction=\"" + ((DLWire)dlo).getDirection() + "\"" );
	  buf.append( " number=\"" + ((DLWire) dlo).wireNo + "\"" );

      } else if( dlo instanceof DLPin ) {
	  DLPin dlp = (DLPin) dlo;
	  buf.append( " number=\"" + dlp.getPinNo() + "\"" );
	  if( dlp.getLabel() != null )
	      buf.append( " label=\"" + xmlClean(dlp.getLabel()) + "\"" );
      
      } else if( dlo instanceof DLClock ) {
	  buf.append( " speed=\"" + ((DLClock) dlo).getSpeed() + "\"" );

        } else if( dlo instanceof DLLabel ) {
            buf.append( " size=\"" + ((DLLabel) dlo).labFont.getSize() + "\"" );
	    buf.append( " style=\"" + ((DLLabel) dlo).getStyle() + "\"" );
	    buf.append( " color=\"" + ((DLLabel) dlo).getColor() + "\"" );
      }

      buf.append( ">\n" );

      /* (1) ADD A <COORD> TAG FOR THIS COMPONENT
       */
      getCoords( dlo, buf, level+3 );

      getConnects( dlo, theModel, buf, level+3 );

      if( dlo instanceof DLLabel ) {
	  getLabelText( dlo, buf, level+3 );
      }

      buf.append( indenter( level ) + "</" + dlo.getType().toLowerCase() + ">\n" );

      // The object is recorded only after its whole element has been written.
      memory.add( getQualifiedName( dlo ) );
    }
  }

  void getCoords( DLObject dlo, StringBuffer buf, int level ) {
    buf.append( indenter( level ) + "<coords x=\"" + dlo.getX() + "\" y=\"" + dlo.getY() + "\"/>\n" );
  }

  void getLabelText( DLObject dlo, StringBuffer buf, int level ) {
    buf.append( indenter( level ) + "<text>" + xmlClean(((DLLabel) dlo).text) + "</text>\n" );
  }

  /* Each DLObject dlo writes a <parent-of> definition for each
   * connection in its model where dlo is the first endpoint.
   * Connections where dlo is the second endpoint are written
   * from the other side.
   */

  void getConnects( DLObject dlo, DLModel dlmod, StringBuffer buf, int level ) {

    for( Connection conn : (Vector<Connection>)dlo.inModel.connections ) {		// For each connection to dlo in this model . . .
      // Only the endpoint-0 side writes a connection, so each connection appears once.
      if( conn.endPoints[0] == dlo )
	 doParentOf( conn.cidxs[0], conn.cidxs[1], getQualifiedName(conn.getOther( dlo )), buf, level );
    }
  }

  void doParentOf( int pIndex, int cIndex, String otherName, StringBuffer buf, int level ) {
      buf.append( indenter( level ) + "<parent-of pindex=\"" + pIndex + "\" cindex=\"" + cIndex + "\"" );
      buf.append( ">" + xmlClean( otherName ) + "</parent-of>\n" );
  }

  String getQualifiedName( DLObject dlo ) {

    // Top-level objects are prefixed with the model name and nested ones with their abstract's
    // base, e.g. "top:Switch3".
    String enclosingName = dlo.inModel == theModel ? topName : dlo.inModel.abs.getBase();

    // Switches and bulbs are identified by pin number rather than by name.
    if( dlo instanceof DLSwitch )
	return enclosingName + ":Switch" + ((DLSwitch) dlo).getPinNo();
    else if( dlo instanceof DLBulb )
	return enclosingName + ":Bulb" + ((DLBulb) dlo).getPinNo();

    return enclosingName + ":" + dlo.getName();
  }

  /* XML reserved characters must be converted to escapes, or else
   * PARSER (i.e., SAX etc.) dies!
   */
  public String xmlClean( String s )
  {
    CharacterIterator it = new StringCharacterIterator( s );

    StringBuffer sb = new StringBuffer();
 
    // Only these four characters are escaped. Attribute values are double-quoted, so apostrophes
    // need no escape.
    for( char ch = it.first(); ch != CharacterIterator.DONE; ch=it.next() ) {
 
	switch( ch )	{
	  case '<': sb.append( "&lt;" );
		    break;
	  case '>': sb.append( "&gt;" );
		    break;
	  case '&': sb.append( "&amp;" );
		    break;
	  case '"': sb.append( "&quot;" );	// also used inside attribute values
		    break;
	  default:  sb.append( ch );
	}
    }
 
    return sb.toString();
  }

  /* for indentation of pretty printing
   */
  String indenter( int n ) {
    StringBuffer indBuffer = new StringBuffer();	/* get spaces to indent */
    for( int k=0; k<n; k++ ) {
        indBuffer.append( ' ' );
    }
    return new String( indBuffer );
  }

}
