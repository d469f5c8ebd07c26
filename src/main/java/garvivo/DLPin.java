/*
 * Gives each pin element what a plain DLObject lacks: a pin number, an optional label and a flag
 * for an external connection. PINCOLOR supplies the fill for the state values -1, 0 and 1.
 */
package garvivo;

import java.awt.Color;
import java.io.Serializable;

public class DLPin extends DLObject implements Serializable{
	static final Color PINCOLOR[] = {  // indexed by state + 1
														Color.lightGray,   // unknown
														Color.blue, 				// LOW  
														Color.yellow,			// HIGH	 
										 		  };
	
	int pinNo;
	boolean extConnect = false;
	String label = null;
	
	public DLPin(String name, int pins) {
		super(name,pins);
	}

	public void setPinNo(int no) { pinNo = no; }
	public int getPinNo() { return pinNo; }
	public void setLabel( String s ) { label = s; }
	public String getLabel() { return label; }
	public void setExtConnect( boolean f ) { extConnect = f; }
	public boolean isExtConnect() { return extConnect; }

}
