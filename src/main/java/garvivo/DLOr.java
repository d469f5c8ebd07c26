package garvivo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.io.Serializable;

public class DLOr extends DLObject implements Serializable {
	static final Color BGCOL = new Color(255, 190, 100);

	public DLOr() {
		this("");
	}	

	public DLOr(String name) {
		super(name, 3);
		// Pins 0 and 1 are the inputs on the left edge and pin 2 is the output on the right; the
		// offsets match the pin lines drawn in paintComponent.
		connectOffset[0] = new Dimension(0, 13);
		connectOffset[1] = new Dimension(0, 26);
		connectOffset[2] = new Dimension(34, 20);
	}

	public String getType() {
		return "Or";
	}

	public int connectIndex(boolean connectMode, MouseEvent e ) { return choosePin( e ); }

	public int addConnection(Connection c, int index) {
		//if a slot is destined for overwriting, then the object attached to it must be removed from
		//the model
		if (index == -1 )
			index = connectObjects.length -1; //use the last slot (the output)
		if (connectObjects[index] != null)
			inModel.removeConnection(connectObjects[index]);  //remove from model,but not (!) from component
		connectObjects[index] = c;		
		// return the slot no.
		return index; 	
	}

	public void evalState(Connection c, DLAbstract abs) { 
		int v1 = stateOf(connectObjects[0]);
		int v2 =stateOf(connectObjects[1]);
		// -1 marks an unknown input. An unknown input is ignored, so a single known input alone
		// decides the output, and two unknown inputs give an unknown output.
		if(v1 ==-1 && v2==-1) { state = -1; return;}
		if(v1 ==-1) { state = v2; return;}
		if(v2 ==-1) { state = v1; return;}
		// With both inputs known as 0 or 1, bitwise OR is logical OR, e.g. 0|1 = 1.
		state = v1|v2;
		return;	
	}
	
	static final int[][] poly1 = {{8,17,17,12},{5,5,13,13}};
	static final int[][] poly2 = {{8,17,17,12},{35,35,26,26}};

	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		
		Color lineCol = selectLine();  // line color for the OR symbol

		selectFill( g, BGCOL );
    // The body is filled first so that the outline drawn afterwards stays visible on top of it.
    g.fillArc(4, 5, 26, 30, -90, 180);
    g.fillPolygon(poly1[0], poly1[1],4);
    g.fillPolygon(poly2[0], poly2[1],4);
    g.fillRect(12,13,12,13);
		g.setColor( lineCol );  // segments (lines) always in line color
    g.drawArc(4, 5, 26, 30, -90, 180);
		//points of the hyperbola 
		g.drawLine(8,5,17,5);	
		g.drawLine(8,35,17,35);	
    g.drawLine(8,5,12,13);
    g.drawLine(12,13,12,26);
    g.drawLine(12,26,8,35);
    	
		// The stroke is saved here and restored at the end, so stroke changes made while drawing
		// the pin lines do not carry over to later painting.
		Stroke dStroke = g2.getStroke();
    hilitify( g2, 0, lineCol ); 
    g.drawLine(0,13,12,13); 
    hilitify( g2, 1, lineCol );
    g.drawLine(0,26,12,26); 
    hilitify( g2, 2, lineCol );
    g.drawLine(30,20,34,20);
    g.setColor( lineCol );

		g2.setStroke(dStroke);
	}
// end paint
}
