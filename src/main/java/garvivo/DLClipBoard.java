package garvivo;

import java.util.Vector;

/**
 * Class to hold a group of cut/paste objects.
 */
class DLClipBoard {
  /**
   * Holds the given vectors themselves rather than copies, so later changes to them show here.
   */
  Vector nobjlist;
  Vector ncxlist;

  public DLClipBoard(Vector obj, Vector cx) {
    nobjlist = obj;
    ncxlist = cx;
  }

}
