package garvivo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.io.Serializable;

public class DLOr3 extends DLObject implements Serializable {
	static final Color BGCOL = DLOr.BGCOL;

	public DLOr3() {
		this("");
	}	

	public DLOr3(String name) {
		super(name, 4);
		// Three inputs sit on the left edge at y 10, 20 and 30; the output is on the right edge at
		// mid-height.
		connectOffset[0] = new Dimension(0, 10);
		connectOffset[1] = new Dimension(0, 20);
		connectOffset[2] = new Dimension(0, 30);
		connectOffset[3] = new Dimension(34, 20);
	}

	public String getType() {
		return "Orthree";
	}

	public int connectIndex(boolean connectMode, MouseEvent e ) { return choosePin( e ); }

	public void evalState(Connection c, DLAbstract abs) { 
		
		int v1 = stateOf(connectObjects[0]);
		int v2 =stateOf(connectObjects[1]);
		int v3 =stateOf(connectObjects[2]);
		// Every -1 (unknown) input is left out of the OR. If all three are unknown, the branch
		// below returns v3, which is -1.
		if(v1 ==-1) { 
			if( v2 ==-1){ state = v3; return;}
			if( v3 ==-1){ state = v2; return;}
			state = v2|v3; return;
		}
		if(v2 ==-1) { 
			if( v3 ==-1){ state = v1; return;}
			state = v1|v3; return;
		}
		if(v3 ==-1){ 
			state = v1|v2; return;
		}	
		state = v1| v2|v3;
		return;	
	}
	
	 int nextEval() { return 3; } 


	/**
	 * An index of -1 selects the output slot, which is 3 here.
	 */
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

	/**
	 * These are the same array objects as in DLOr, so changing an element here also changes the
	 * DLOr shape.
	 */
	static final int[][] poly1 = DLOr.poly1;
	static final int[][] poly2 = DLOr.poly2;

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
 		Graphics2D g2 = (Graphics2D) g;
		// Unlike DLOr, the line color comes from the Graphics after super.paintComponent, not from
		// selectLine.
		Color lineCol = g.getColor(); // line color for the OR symbol

		selectFill( g, BGCOL );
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
    	
		Stroke dStroke = g2.getStroke();
    hilitify( g2, 0, lineCol ); 
    g.drawLine(0,10,12,10); 
    hilitify( g2, 1, lineCol );
    g.drawLine(0,20,12,20); 
    hilitify( g2, 2, lineCol );
    // The lowest input line ends at x=8, short of the slanted back edge, which crosses y=30 near
    // x=10.
    g.drawLine(0,30,8,30);
    hilitify( g2, 3, lineCol );
    g.drawLine(30,20,34,20);
    g.setColor( lineCol );

		g2.setStroke(dStroke);
	}
// end paint
}
