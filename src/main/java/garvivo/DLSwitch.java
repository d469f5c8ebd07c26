package garvivo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.io.Serializable;

import javax.swing.JOptionPane;

public class DLSwitch extends DLPin implements Serializable {
	static final Color BGCOL = new Color( 180, 250, 100 );
	static final int WD = 45;
	static final int HT = 40;
	static final int INDENT = 5;

	public DLSwitch() {
		this("");
		state = 0;
	}

	public DLSwitch(String name) {
		super(name, 1);
		// bold font for title string:
		setFont(getFont().deriveFont( Font.BOLD ));
		FontMetrics fm = getFontMetrics(getFont());
		fm.stringWidth(getName());
		
		// The single pin is the output, at the right edge and half the height: (45, 20).
		connectOffset[0] = new Dimension(WD, HT/2);
		state = 0;		
	}


		void dlobjectInitialize() { 
			super.dlobjectInitialize();
			state = 0; // initial switch setting
		}

		public int connectIndex(boolean connectMode, MouseEvent e ) {
			return 0;
		}

		public int stdwd() {
			return WD; }
		public int stdht() {
			// The extra 8 pixels leave room for the label, which is drawn at y=42 below the
			// 40-pixel symbol.
			return HT + 8;} 									// room for pin labels

		public void setPinNo(int pin) {
			super.setPinNo(pin);
			// Setting the pin number also renames the switch; for example, pin 3 gives "Switch3".
			setName("Switch"+pin);
		
		}    

		boolean isInput( int i) { return false; }
		boolean isOutput( int i) { return true; }
   
		public void setName(String newName) {
			name = newName;
		}

		public String getType() {
			return "Switch";
		}


		// overwrite connection
		public int addConnection(Connection c, int index) {
				//if one exists before, remove it!
				if (connectObjects[0] != null )
					((CanvasPanel) getParent()).model.removeConnection(connectObjects[0]);
				connectObjects[0] = c;   // the first connection entry
	
			// return the slot no... well, if connect would be allowed to multiple outputs,
				// then it must be indexed ...
				return 0; 	
		}


		public synchronized void evalState(Connection c, DLAbstract abs) {
			// On a CanvasPanel the state is set only by mouse clicks. Elsewhere it is read from
			// the connection of abs at index pinNo.
			if ( abs == null || getParent() instanceof CanvasPanel )
				return;			
			// This guards the array access below against a pinNo past the end of the connection
			// slots of abs.
			if (pinNo >= abs.connectObjects.length) { return; }
			if (c == null && abs != null)  
					c = abs.connectObjects[pinNo]; 
				if (abs != null) state = stateOf(c, abs);	
		}

		int nextEval() { return 0; } 
		
	/* the poly for the paintComponent method */
	static final int[][] poly1 = {{30,44,30},{10,20,30}};

	/*
	 * paintComponent method paints the switch symbol into the designated Dlswitch
	 */
	public void  paintComponent(Graphics g) { 
		if ( extConnect == true && splashed )  return; 

 		Graphics2D g2 = (Graphics2D) g;
		Color lineCol = selectLine();
		selectFill( g, BGCOL );
   	g.fillRect(16,10,14,20);
   	g.fillPolygon(poly1[0], poly1[1],3);
   	
		g.setColor(lineCol);
 		g.drawLine(16,10,30,10);
		g.drawLine(16,30,30,30);
		Stroke dStroke = g2.getStroke();
		hilitify( g2, 0, lineCol );
		g.drawLine(30,10,44,20);
		g.drawLine(30,30,44,20);
		g.setColor( lineCol );
		g2.setStroke( dStroke ); 			
		g.drawLine(16,10,16,30);
    
		// The state must be -1, 0 or 1 to index PINCOLOR.
		g.setColor(PINCOLOR[state+1]);  
   	g.fillOval(20,13,15,14);

		// draw the pin number: 
		g.setColor(lineCol);
		g.drawString(Integer.toString(pinNo), 1, 20);  //drawString( Pin-Nr. )

		// draw the label text beneath the default pin text
		if ( label != null ) {
			g.setFont( g.getFont().deriveFont( Font.ITALIC ) );
			g.drawString( label, 1, 42 ); 
		}
	} 
// end of paint

	public void obj_mouseClicked(MouseEvent e) {  
		// A right-button double click edits the label. Cancel (null) keeps the old label, and
		// empty input clears it to null so that no label line is drawn.
		if (e.getClickCount() == 2 && (e.getModifiers() & MouseEvent.BUTTON3_MASK) !=0) {
			setSelected(false);  
			// the double click opens the switch label dialog
			String s = 	JOptionPane.showInputDialog( this, "Enter Label Text:", "Label Text", JOptionPane.INFORMATION_MESSAGE  );
			if (s == null)  return;
			label = s; 
			if( label.length()==0 ) label = null;
			repaint();
			return; 
		}
		// following: left click on the switch knob flips the state
		if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) !=0){				
			// The hit area matches the knob oval painted at (20,13) with size 15x14.
			Rectangle r = new Rectangle( 20, 13, 15, 14 ); 
			if ( r.contains( e.getX(), e.getY() ) ) {
				// Only the flip is guarded: an unknown state (-1) is not flipped, but the
				// propagation below still runs.
				if ( state >= 0 )				
					state = 1 - state;  //flip the state
					if  (getParent() instanceof CanvasPanel ) {					
					Connection c = connectObjects[0]; 
					if (c != null)  {
						DLObject other =  c.getOther( this );
						if ( other != null ) {
							// Propagation runs on its own thread, so the click handler returns
							// without waiting for the simulation.
							Thread t1 = new Thread( new Simulate( ((CanvasPanel)getParent()).myFrame, c, other));
							t1.start();
						}	
						getParent().repaint()	;			
					}
				}									
			} else super.obj_mouseClicked(e);			
		} 
		else super.obj_mouseClicked(e);
	}
}
