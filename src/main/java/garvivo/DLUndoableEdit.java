/*
 * Records one edit on a CanvasPanel (an addition, deletion, connection, disconnection or move) as
 * a Swing undoable edit. Each edit keeps an operation code and the affected thing. undo and redo
 * dispatch on the code to the canvas's ue methods, and for each code undo calls the inverse of
 * what redo calls. Both first call the superclass, whose state checks throw before the canvas is
 * touched when the edit is not in an undoable or redoable state.
 */
package garvivo;

import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;

	public class DLUndoableEdit extends AbstractUndoableEdit {
		static final int ADD = 0;
		static final int DEL = 1;
		static final int CON = 2;
		static final int UNCON = 3;
		static final int MOVE = 4;
		
		/**
		 * Indexed by type, so ADD to MOVE must keep the values 0 to 4 in this order.
		 */
		String[] presentName = { "Addition", 		// Einfügen of components ... was added into the canvas
     												 "Deletion", 		// Ausschneiden and Löschen ... was removed from the canvas
     												 "Connection", 	// Verbindung ... was connected
     												 "Disconnection", 	// Verbindung ... was disconnected
     												 "Move" 			// Verschieben of components        
							 };

		int type;				//Type of operation
		/**
		 * Its runtime class picks which canvas overload undo and redo call.
		 */
		Object thing;  //thing is either object, connection or vector
		CanvasPanel canvas;
		/**
		 * The three-argument constructor sets this to true; only the four-argument one can mark an
		 * edit insignificant.
		 */
		boolean significant = true;


		public DLUndoableEdit( int i, Object o, CanvasPanel can) { this( i, o, can, true );   }
		
		public DLUndoableEdit( int i, Object o, CanvasPanel can, boolean sig) { 
			type = i;
			thing = o;
			canvas = can; 
			significant = sig;
		}
				
		public boolean isSignificant() { return this.significant; } 
		
		public void undo() {		
			super.undo();
			switch (type) {	
			case DLUndoableEdit.ADD : {   // undo of an addition results in a deletion without undoEdit
					// Tested before the Vector check so that a clipboard is passed whole to
					// ueRemove instead of being cast to DLObject below.
					if (thing instanceof DLClipBoard ) {  
						canvas.ueRemove( (DLClipBoard) thing );
						break;
					}			
					if (thing instanceof Vector)
							canvas.ueRemove((Vector)thing);
					else canvas.ueRemove((DLObject)thing);
					break;
					}
			// Here thing is always cast to Vector, and ueAdd puts the removed items back.
			case DLUndoableEdit.DEL :					   	// undo of a deletion results in an addition
						canvas.ueAdd((Vector)thing);       			
						break;
			case DLUndoableEdit.CON :			
					if (thing instanceof Vector)
						canvas.ueDisConnect((Vector)thing);
					else canvas.ueDisConnect((Connection)thing);			
					break;   					
			case DLUndoableEdit.UNCON : 
					if (thing instanceof Vector)
						canvas.ueConnect((Vector)thing);
					else {
						canvas.ueConnect((Connection)thing);
					}
					break;   					
			// ueUnmove reverses the move held in the Vector; redo replays it with ueMove.
			case DLUndoableEdit.MOVE : 								
					canvas.ueUnmove((Vector)thing);
					break;    
			} // end switch
		}

		/**
		 * Applies the original operation again, each case being the inverse of the matching undo
		 * branch.
		 */
		public void redo() {
			super.redo();            
			switch (type) {
			case DLUndoableEdit.ADD :
					if (thing instanceof DLClipBoard) {
						canvas.ueAdd((DLClipBoard)thing);	
						break;
					}			
					if (thing instanceof Vector)					
						canvas.ueAdd((Vector)thing);
					else
							canvas.ueAdd((DLObject)thing);	   				
					break;			
			case DLUndoableEdit.DEL :
					canvas.ueRemove((Vector)thing);						
					break;
			case DLUndoableEdit.CON :			
					if (thing instanceof Vector)
							canvas.ueConnect((Vector)thing);
					else 
							canvas.ueConnect((Connection)thing);						
					break;					
			case DLUndoableEdit.UNCON : 				
					if (thing instanceof Vector)
						canvas.ueDisConnect((Vector)thing);
					else  			
						canvas.ueDisConnect((Connection)thing);		
					break;
			case DLUndoableEdit.MOVE : 				
					canvas.ueMove((Vector)thing);		
					break;
			} // end switch
		}      
    
    /**
     * Prefixes presentName[type], and for ADD and DEL names the lone item when the Vector holds
     * one, else adds a generic tag; e.g. ADD with the one-element Vector [x] gives "Addition (x)",
     * with two elements "Addition (paste)".
     */
    public String getPresentationName() {    	
    	switch (type) {
				case DLUndoableEdit.ADD :
						if (thing instanceof DLClipBoard) 
    						return presentName[type] +" (paste)";
						if (thing instanceof Vector) {
								Vector vec = (Vector) thing;
								if (vec.size() == 1) 
									return(presentName[type]+" ("+vec.elementAt(0)+")");
								else
    							return presentName[type]+" (paste)";
						}
						else 
    					return presentName[type]+" ("+thing+")";
				case DLUndoableEdit.DEL :
						if (thing instanceof DLClipBoard ) 
    					return presentName[type]+" (cut)";
						 Vector vec = (Vector) thing;
						if (vec.size() == 1) 
    					return presentName[type]+" ("+vec.elementAt(0)+")";
    				else
    					return presentName[type]+" (cut/delete)";
    		 case DLUndoableEdit.CON :
    		 case DLUndoableEdit.UNCON :    		 			 	
						return presentName[type]+" ("+thing+")";
					case DLUndoableEdit.MOVE:
								return presentName[type];
				} // end switch    	
				// Reached only for a type outside 0 to 4, since every case returns.
				return "";
    	}
	}
