/*
 * Holds one object's location before and after a move, for undo.
 */
package garvivo;

import java.awt.Point;

class DLObjMove {
  DLObject obj;
  Point oldLoc;
  Point newLoc;
  
  public DLObjMove(DLObject obj, Point o, Point n) {
    this.obj = obj;
    oldLoc = o;
    newLoc = n;
  }
}
