/*
 * Links a connection point on one object to one on another, stores where the line attaches on each
 * object, and draws the line. The constructor rejects input-to-input and output-to-output links,
 * registers the connection with both ends (which may assign different indices) and can re-evaluate
 * the input ends; init then derives the line offsets. getConnects and getAllConnects follow links
 * through DLAbstract objects into their inner models by pin number to find the objects actually
 * reached. A negative index means the object's centre to init, and -1 is a wildcard for equals.
 */
package garvivo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

class Connection implements Serializable
{
  /**
   * Index 0 is the source and index 1 the target, as isSource and isTarget read them.
   */
  public DLObject endPoints[] = new DLObject[2];
  public int cidxs[] = new int[2];
  /**
   * Pixel offsets of each line end from its end object's top-left corner.
   */
  int wo[] = new int[2];
  int ho[] = new int[2];
  boolean mark = false;

  public Connection(DLObject o1, DLObject o2, int c1, int c2) throws
      BadConnectionException
  {
    this(o1, o2, c1, c2, true);
  }

  public Connection(DLObject o1, DLObject o2, int c1, int c2, boolean e) throws
      BadConnectionException
  {
    // Checked with the requested indices, before addConnection can replace them.
    if (badInOut(o1, o2, c1, c2))
      throw new BadConnectionException();
    endPoints[0] = o1;
    endPoints[1] = o2;
    // addConnection returns the index actually used, and that index is the one stored.
    cidxs[0] = o1.addConnection(this, c1);
    cidxs[1] = o2.addConnection(this, c2);
    if (e)
    {
      for (int i = 0; i < 2; i++)
        if (endPoints[i].isInput(cidxs[i]))
          endPoints[i].reeval();
    }
    init();
  }

  public boolean badInOut()
  {
    return badInOut(endPoints[0], endPoints[1], cidxs[0], cidxs[1]);
  }

  public boolean badInOut(DLObject o1, DLObject o2, int c1, int c2)
  {
    // bad when both end points are inputs or both are outputs
    return (o1.isInput(c1) && o2.isInput(c2)) ||
        (o1.isOutput(c1) && o2.isOutput(c2));
  }

  /**
   * A negative index attaches the line at the object's centre, so a 40 × 20 object gives offsets
   * of 20 and 10.
   */
  public void init()
  {
      if(cidxs[0] >= 0){
          wo[0] = endPoints[0].getConnectOffset(cidxs[0]).width;
          ho[0] = endPoints[0].getConnectOffset(cidxs[0]).height;
      }else{
          wo[0] = endPoints[0].getWidth()/2;
          ho[0] = endPoints[0].getHeight()/2;
      }
      if(cidxs[1] >= 0){
          wo[1] = endPoints[1].getConnectOffset(cidxs[1]).width;
          ho[1] = endPoints[1].getConnectOffset(cidxs[1]).height;
      }else{
          wo[1] = endPoints[1].getWidth()/2;
          ho[1] = endPoints[1].getHeight()/2;
      }
  }

  /**
   * Registers the connection again with both stored ends and indices, keeps the indices they
   * return, and recomputes the offsets.
   */
  public void reinstate() throws BadConnectionException
  {
    cidxs[0] = endPoints[0].addConnection(this, cidxs[0]);
    cidxs[1] = endPoints[1].addConnection(this, cidxs[1]);
    init();
  }


  /**
   * Only the first matching end is updated, so when both ends are obj, only end 0 changes.
   */
  public void reOffset(DLObject obj, int cidx, Dimension offs){
    for(int i=0; i<2; ++i){
        if(obj == endPoints[i]){
            cidxs[i] = cidx;
            wo[i] = offs.width;
            ho[i] = offs.height;
            break;
        }
    }
  }

  /**
   * Pairs every object reached through end 0 with every object reached through end 1, with the
   * end-0 object first in each pair: 2 and 3 objects give 6 pairs.
   */
  public Vector getAllConnects()
  {
    Vector ep = getConnects(endPoints[1]);
    Vector ret = new Vector();
    Vector ips = getConnects(endPoints[0]);
    for (DLObject end : (Vector<DLObject>) ep)
        for (DLObject ip : (Vector<DLObject>) ips)
        ret.add(new DLObject[]{end, ip});
    return ret;
  }

  /**
   * Returns the objects on the far side from tar, and a far end that is not a DLAbstract is
   * returned as it is. A DLAbstract is entered through the inner connections that touch a DLPin
   * whose number equals this connection's index at that end, recursing so that nested DLAbstract
   * objects are followed too. If tar is not an end, the result is a one-element list holding null.
   */
  public Vector getConnects(DLObject tar)
  {
    DLObject obj = getOther(tar);
    Vector ret = new Vector();
    if (obj instanceof DLAbstract)
    {
      int idx = getCidx(obj);
      for (Connection cc : (Vector<Connection>) (((DLAbstract) obj).model.connections))
      {
        if (cc.endPoints[0] instanceof DLPin && ((DLPin) cc.endPoints[0]).getPinNo() == idx)
          ret.addAll(cc.getConnects(cc.endPoints[0]));
        else
        if (cc.endPoints[1] instanceof DLPin && ((DLPin) cc.endPoints[1]).getPinNo() == idx)
          ret.addAll(cc.getConnects(cc.endPoints[1]));
      }
    }
    else
      ret.add(obj);
    return ret;
  }

  public boolean hasEndPoint(DLObject obj)
  {
    return obj == endPoints[0] || obj == endPoints[1];
  }

  public boolean isSource(DLObject obj)
  {
    return obj == endPoints[0];
  }

  public boolean isTarget(DLObject obj)
  {
    return obj == endPoints[1];
  }

  public int getCidx(DLObject obj)
  {
    return obj == endPoints[0] ? cidxs[0] : cidxs[1];
  }

  public DLObject getOther(DLObject obj)
  {
    if (obj == endPoints[0])
      return endPoints[1];
    else if (obj == endPoints[1])
      return endPoints[0];
    else
      return null;
  }

  /**
   * True when the ends match in either direction; an index of -1 matches any index.
   */
  public boolean equals(DLObject s1, DLObject s2, int c1, int c2)
  {
    return (s1 == endPoints[0]) && (c1 == -1 || c1 == cidxs[0]) &&
        (s2 == endPoints[1]) && (c2 == -1 || c2 == cidxs[1])
        || (s1 == endPoints[1]) && (c1 == -1 || c1 == cidxs[1]) &&
        (s2 == endPoints[0]) && (c2 == -1 || c2 == cidxs[0]);
  }

  /**
   * Detaches only the ends that are obj, and re-evaluates nothing.
   */
  public void cleanup(DLObject obj)
  {
    for (int i = 0; i < 2; i++)
      if (endPoints[i] == obj)
        endPoints[i].deleteConnection(this);
  }

  /**
   * Detaches the connection from both ends, then re-evaluates each end whose index is an input.
   */
  public void cleanup()
  {
      for (int i = 0; i < 2; i++)
      {
        endPoints[i].deleteConnection(this);
        if (endPoints[i].isInput(cidxs[i]))
          endPoints[i].reeval();
      }
  }

  public String toString()
  {
    return endPoints[0] + "->" + endPoints[1];
  }

  public String toFullString()
  {
      return endPoints[0] + "(" + cidxs[0] + ")<->" + endPoints[1] + "(" + cidxs[1] + ")";
  }

  public void drawConnection(Graphics g) {
      drawConnection(g, CanvasPanel.lineColor[CanvasPanel.LON], CanvasPanel.hotColor[CanvasPanel.LON]);
  }

  public void drawConnection(Graphics g, Color lineColor, Color hotColor) {
      drawConnection(g, lineColor, hotColor, new Point(0,0));
  }

  public void drawConnection(Graphics g, Point offs) {
      drawConnection(g, CanvasPanel.lineColor[CanvasPanel.LON], CanvasPanel.hotColor[CanvasPanel.LON], offs);
  }

  /**
   * When both ends are selected, the selection colour is used; otherwise the line is hot if either
   * input end reports state 1 for it. offs is subtracted from every coordinate, which shifts the
   * line up and left by that amount.
   */
  public void drawConnection(Graphics g, Color lineColor, Color hotColor, Point offs){
    if(endPoints[0].isSelected() && endPoints[1].isSelected())
        g.setColor(DLObject.SELECT);
    else{
        // state 1 on an input end marks a hot line
        if((endPoints[0].isInput(cidxs[0]) && endPoints[0].stateOf(this) == 1) ||
           (endPoints[1].isInput(cidxs[1]) && endPoints[1].stateOf(this) == 1))
            g.setColor(hotColor);
        else
            g.setColor(lineColor);
    }
    g.drawLine(endPoints[0].getX() + wo[0] - offs.x,
               endPoints[0].getY() + ho[0] - offs.y,
               endPoints[1].getX() + wo[1] - offs.x,
               endPoints[1].getY() + ho[1] - offs.y
               );
  }
}
