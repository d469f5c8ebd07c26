package garvivo;

import java.awt.Point;
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Builds DLModel networks from a circuit XML document. Objects are keyed by a qualified id
 * "model:local". Parent-of links are collected during the parse and wired only afterwards, so a
 * link may name an object that appears later in the document.
 */
public class ParseXML  {
    final static int XSTART = 10, YSTART = 10, XSPAC = 40, YSPAC = 40, XLIM = 400;
    Hashtable modelTable = new Hashtable();
    Hashtable objectTable = new Hashtable();
    Hashtable objModels = new Hashtable();
    Vector connects = new Vector();
    String topName;
    Vector modelStack = new Vector(); // stack of models, for tracking current model
    String currentQualName;  // qualified name of current object
    DLObject currentObj = null;
    DLModel currentModel = null;
    
    /**
     * Any parse or validation error aborts construction with a SAXException, because the handler
     * rethrows both recoverable and fatal errors.
     */
    public ParseXML(Reader rd) throws java.io.IOException, 
      						    org.xml.sax.SAXException {
	XMLReader xr = XMLReaderFactory.createXMLReader(
	    "org.apache.xerces.parsers.SAXParser");
	ContentHandler ch = new PXMLContentHandler();
	xr.setContentHandler(ch);
	ErrorHandler er = new PXMLContentHandler();
	xr.setErrorHandler(er);
	xr.setFeature("http://xml.org/sax/features/validation", true);
	// external general entities are not resolved
	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	xr.parse(new InputSource(rd));
	// A link whose models have no chain between them, or whose crossing throws
	// BadConnectionException, is dropped without notice.
	for (Iterator v = connects.iterator(); v.hasNext();) {
	    ConnectDesc desc = (ConnectDesc)v.next();
	    connectObjs(findModel(getModelName(desc.parent)),
			findModel(getModelName(desc.child)), 
			findObj(desc.parent), findObj(desc.child),
			desc.pindex, desc.cindex);
	}
    }
    /**
     * Gives every object still at the default x of -1 a grid position. It then saves each
     * sub-model's net into its abstract and reloads it. Returns the model named by the first
     * circuit element.
     */
    DLModel deriveModel() {
	// arrange to position of the objects in each model network
	Iterator ve = modelTable.values().iterator();
	Vector abstracts = new Vector();
	while (ve.hasNext()) {
	    // The grid restarts at (XSTART, YSTART) for each model.
	    resetLoc();
	    DLModel mod = (DLModel)ve.next();
	    for (Iterator v = mod.dlObjects.iterator(); v.hasNext();) {
		DLObject obj = (DLObject) v.next();
		// A slot is taken for every object, even one with coordinates, so an unplaced object gets
		// the slot that matches its order in dlObjects.
		Point pt = newLoc();
		if (obj.getX() == -1) {
		    obj.setLocation(pt.x, pt.y);
		}
		if (obj instanceof DLAbstract) {
		    abstracts.add(obj);
		}
	    }
	    mod.dirty = true;
	}
	// now translate the actual models and update them into the abstracts
	Iterator vs = abstracts.iterator();
	while (vs.hasNext()) {
	    DLAbstract dla = (DLAbstract) vs.next();
	    DLModel.saveNet(dla.getBase(), dla.model);
	    dla.inputModel();
	}
	DLModel topModel = (DLModel)modelTable.get(topName);
	topModel.dirty = true;
	return topModel;
    }
    int xLoc = XSTART, yLoc = YSTART;
    void resetLoc() {
	xLoc = XSTART;
	yLoc = YSTART;
    }
    /**
     * Returns the current slot and advances. While under XLIM, x moves by 2*XSPAC, so from 10 the
     * row is 10, 90, 170, 250, 330, 410. After 410, x would be 450, so x resets to 10 and y moves
     * down by YSPAC to 50. That gives six slots per row, and x may pass XLIM once.
     */
    Point newLoc() {
	Point pt = new Point(xLoc, yLoc);
	xLoc += XSPAC;
	if (xLoc < XLIM) {
	    xLoc += XSPAC;
	} else {
	    xLoc = XSTART;
	    yLoc += YSPAC;
	}
	return  pt;
    }
    /**
     * Returns true when the link was added along a chain of models. Returns false when no chain
     * exists or a crossing fails.
     */
    boolean connectObjs(DLModel parentModel, DLModel childModel, 
			DLObject parent, DLObject child, int pindex, 
			int cindex) {
	// If the parent and child objects are part of the same model 
	// this is easy
	// They may be part of different models
	// Here we have to figure out which model is the higher one 
	// (parent) and which one is the lower one (child) level one
	Vector top = modelChain(parentModel, childModel);
	try {
	    if (top == null) {
		return false; // no chain between the models
	    } else {
		connectUp(parent, child, pindex, cindex, top);
		return true;
	    }
	} catch (BadConnectionException exc) {
	    return false;
	}
    }
    /**
     * Consumes the chain from the front. When one model is left, both ends are in it and the link
     * is added with the caller's indices, but only if neither end is null. Otherwise a new
     * DLSwitch becomes a pin of the model that has the abstract for this step. The current end is
     * linked to the switch or the abstract on this side, and recursion continues from the matching
     * object on the far side. Only the last hop uses pindex and cindex; each earlier hop uses -1
     * and the switch number.
     */
    void connectUp(DLObject parent, DLObject child, int pindex, int cindex, 
		   Vector models) throws BadConnectionException {
	TaggedModel tmod = (TaggedModel)models.elementAt(0);
	DLModel model = tmod.model;
	if (models.size() == 1) {
	    Connection conn = new Connection(parent, child, pindex, cindex);
	    if (parent != null && child != null) {
		model.connections.add(conn);
	    }
	    return;
	} else {
	    String tag = tmod.tag;
	    DLModel parentModel = ((TaggedModel)models.elementAt(1)).model;
	    DLModel highModel = (tag.equals("down") ? parentModel : model);
	    DLAbstract abstr = highModel.abs;
	    // objCtr[SWITCH] numbers the switches of that model. The post-increment keeps switch names
	    // unique, and the same number becomes the connection's cindex.
	    int dex = highModel.objCtr[DLModel.SWITCH]++;
	    DLSwitch sw = new DLSwitch("Switch"+Integer.toString(dex));
	    DLObject firstParent = tag.equals("down") ? abstr : sw;
	    DLObject firstChild = tag.equals("down") ? sw : abstr;
	    sw.setLocation(-1, -1);
	    // add a switch as a new pin of the higher model
	    highModel.dlObjects.add(sw);
	    highModel.addPin(sw);
	    abstr.fixPin(highModel);
	    Connection conn = new Connection(parent, firstParent, -1, dex);
	    model.connections.add(conn);
	    abstr.fixPin(highModel);
	    // This removes from the caller's vector, not a copy.
	    models.remove(0);
	    connectUp(firstChild, child, pindex, cindex, models);
	}
    }
    /**
     * Each search starts with a fresh chain and a fresh visited list.
     */
    Vector modelChain(DLModel parent, DLModel child) {
	return modelChain(parent, child, new Vector(), new Vector());
    }
    /**
	* modelChain returns a Vector of Tagged Models going from the
	* parent along connections to the child. Each model on the way is
	* tagged 'up' or 'down' depending on if we need to go up 
	* or down to get to the child; the last element is the child
	* model and it is tagged with "same".
	* If a tag is "up" then the next model is a model containing
	* the abstract object of the tagged model.
	*
	*@arg parent - the model containing the parent object
	*@arg child  - the model containing the child object
	*@arg chain -  a vector of tagged models
	*@arg inspected - list of models to avoid looking at
	*@return a vector of Models tagged as "same", "up", "down".
	*        null if no chain was established
	*/
    Vector modelChain(DLModel parent, DLModel child, 
		      Vector chain, Vector inspected) {
	// inspected is shared by all branches, so each model is tried at most once per search and
	// cycles end. The first chain found wins, and downward paths are tried before upward ones.
	if (inspected.contains(parent)) return null;
	if (parent.equals(child)) {
	    chain.add(new TaggedModel("same", child));
	    return chain;
	}
	inspected.addElement(parent);
	// go down the chain first
	for (Iterator vs = parent.networkList.iterator(); vs.hasNext();) {
	    DLAbstract abstr = (DLAbstract) vs.next();
	    Vector subChain = new Vector();
	    if ((subChain = modelChain(abstr.model, child, 
				       subChain, inspected)) != null) {
		chain.add(new TaggedModel("down", parent));
		chain.addAll(subChain);
		return chain;
	    } 
	}
	// now go up the chain
	// First we need to know if this is part of a higher model
	Vector models = getObjModel(parent.abs);
	if (models == null) {
	    return null;
	}
	for (Iterator vt = models.iterator(); vt.hasNext(); ) {
	    DLModel upperModel = (DLModel)vt.next();
	    Vector superChain = modelChain(upperModel, child, 
					   new Vector(), inspected);
	    if (superChain != null) {
		chain.add(new TaggedModel("up", parent));
		chain.addAll(superChain);
		return chain;
	    }
	}
	return null;
    }
    DLModel findModel(String name) {
	return (DLModel)modelTable.get(name);
    }
    DLObject findObj(String name) {
	return  (DLObject)objectTable.get(name);
    }
    /**
	* putObjModel - puts a DLObject, DLModel in the objModels Hashtable
	* the model is added to a vector of models in which the DLObject
	* appears
	*@param obj -the DLObject
	*@param mod -the DLModel
	*/
    void putObjModel(DLObject obj, DLModel mod) {
	Vector models = getObjModel(obj);
	if (models == null) {
	    models = new Vector();
	}
	models.add(mod);
	objModels.put(obj, models);
    }
    Vector getObjModel(DLObject obj) {
	return (Vector)objModels.get(obj);
    }
    /**
     * Text after the first colon: "m:and1" gives "and1". An id with no colon is returned whole.
     */
    static String getLocalName(String id) {
	if (id == null) return null;
	int dex = id.indexOf(":");
	if (dex == -1) return id;
	return id.substring(dex+1);
    }
    /**
     * Text before the first colon: "m:and1" gives "m". An id with no colon gives an empty name.
     */
    static String getModelName(String id) {
	if (id == null) return null;
	int dex = id.indexOf(":");
	if (dex == -1) return "";
	return  id.substring(0, dex);
    }
    /**
     * Serves as both content and error handler. Models and objects are created as their start tags
     * arrive.
     */
    class PXMLContentHandler extends DefaultHandler {
	private Locator locator;
	int current = -1;
	/**
	 * Codes AND through ABS are the placed objects registered at element start. A new object type
	 * must stay inside that range, and CIR, TEXT, COORDS and PARENTOF must stay outside it.
	 */
	final static int CIR = 0, AND = 1, OR = 2, AND3=3, OR3 = 4;
	final static int XOR = 5, NEG = 6, NAND = 7, NOR = 8, SWITCH = 9;
	final static int BULB = 10, JK = 11, LED = 12;
	final static int ZERO = 13, ONE = 14, LABEL = 15, CLOCK = 16;
	final static int NIB = 17, WIRE = 18; 
	final static int ABS = 19, TEXT = 20, COORDS = 21, PARENTOF = 22;
	int pindex;
	int cindex;
	StringBuffer chbuf;
	public void setDocumentLocator(Locator locator) {
	    this.locator = locator;
	}
	
	//===========================================================
	// ContentHandler methods
	//===========================================================
	
	public void startDocument () throws SAXException {
	    currentModel = null;
	}
	
	public void startElement (String namespaceURI,
				  String localName,
				  String qName, Attributes atts)
	    throws SAXException {
	    // Only unqualified attributes are read; an absent one is null.
	    String qualId = atts.getValue("", "id");
	    String id = getLocalName(qualId);
	    String name = atts.getValue("", "name");
	    String number = atts.getValue("", "number");
	    String size = atts.getValue("", "size");
	    String style = atts.getValue("", "style");
	    String color = atts.getValue("", "color");
	    String direction = atts.getValue("", "direction");
	    String base = atts.getValue("", "base");
	    String speed = atts.getValue("", "speed");
	    String label = atts.getValue("", "label");
	    current = typeOf(qName);
	    // Reset at every start tag, so an element's text is whatever follows its last child's
	    // start tag.
	    chbuf = new StringBuffer();
	    switch (current) {
	    case CIR:
		DLModel model = new DLModel();
		// The first circuit becomes the top model. Nested circuits are stacked, and a later
		// circuit with the same name replaces the earlier entry in modelTable.
		if (currentModel == null) {
		    topName = name;
		}
		modelStack.add(model);
		currentModel = model;
		modelTable.put(name, model);
		break;
	    case AND:
		currentObj = new DLAnd(id);
		break;
	    case OR :
		currentObj = new DLOr(id);
		break;
	    case AND3:
		currentObj = new DLAnd3(id);
		break;
	    case OR3 :
		currentObj = new DLOr3(id);
		break;
	    case XOR :
		currentObj = new DLXor(id);
		break;
	    case NEG :
		currentObj = new DLNeg(id);
		break;
	    case NAND :
		currentObj = new DLNand(id);
		break;
	    case NOR :
		currentObj = new DLNor(id);
		break;
	    case SWITCH :
		currentObj = new DLSwitch(id);
		if (label != null) {
		    ((DLSwitch)currentObj).setLabel(label);
		}
		break;
	    case BULB :
		currentObj = new DLBulb(id);
		if (label != null) {
		    ((DLBulb)currentObj).setLabel(label);
		}
		break;
	    case ZERO :
		currentObj = new DLZero(id);
		break;
	    case ONE :
		currentObj = new DLOne(id);
		break;
	    case LABEL :
		currentObj = new DLLabel(id);
		DLLabel lab = (DLLabel)currentObj;
		// color, style and size must all be integers; a missing one makes parseInt throw
		// NumberFormatException.
		lab.setColor(Integer.parseInt(color));
		lab.setStyle(Integer.parseInt(style));
		lab.setFontSize(Integer.parseInt(size));
		break;
	    case CLOCK :
		currentObj = new DLClock(id);
		((DLClock)currentObj).setSpeed(Integer.parseInt(speed));
		break;
	    case NIB :
		currentObj = new DLNib(id);
		break;
	    case JK :
		currentObj = new DLJK(id);
		break;
	    case LED :
		currentObj = new DLLed(id);
		break;
	    case WIRE :
		currentObj = new DLWire(id);
		((DLWire)currentObj).setDirection(direction);
		break;
	    case ABS :
		currentObj = new DLAbstract(id, base);
		DLAbstract abs  = (DLAbstract)currentObj;
		// base must name a circuit parsed earlier, because the model is dereferenced here.
		DLModel mod = findModel (base);
		abs.model = mod;
		mod.abs = abs;
		abs.fixPin(mod);
		putObjModel(abs, mod);
		break;
	    case COORDS:
		String xs = atts.getValue("", "x");
		String ys = atts.getValue("", "y");
		// x and y are required integers. They replace the -1 default of the object opened most
		// recently, so coords must follow its object.
		int x = Integer.parseInt(xs);
		int y = Integer.parseInt(ys);
		Point pt = new Point(x, y);
		currentObj.setLocation(pt);
		break;
	    case PARENTOF:
		String ps = atts.getValue("", "pindex");
		String cs = atts.getValue("", "cindex");
		// A missing index becomes -1.
		pindex = ps != null ? Integer.parseInt(ps) : -1;
		cindex = cs != null ? Integer.parseInt(cs) : -1;
		break;
		
	    default: break;
	    }
	    // Registers the object under its full qualified id in the enclosing circuit, so an object
	    // must lie inside a circuit. currentQualName becomes the parent for the parent-of elements
	    // that follow.
	    if (current >= AND && current <= ABS) { // not compound models
		// set default location for now
		currentObj.setLocation(new Point(-1, -1));
		currentQualName = qualId;
		currentModel.addObj(currentObj);
		objectTable.put(qualId, currentObj);
	    }
	}
	public void endElement (String namespaceURI,
				String localName,
				String qName) throws SAXException {
	    String buff = chbuf.toString();
	    current = typeOf(qName);
	    switch (current) {
	    case CIR:
		// Pops the innermost circuit and makes the enclosing one current again.
		modelStack.remove(modelStack.elementAt(modelStack.size()-1));
		if (modelStack.size() > 0) {
		    currentModel = (DLModel)modelStack.
			elementAt(modelStack.size()-1);
		} else {
		    currentModel = null;
		}
		break;
	    case TEXT: 
		((DLLabel)currentObj).setText(buff);
		break;
	    case PARENTOF:
		// The parent is the last object opened, and the child's qualified id is the element's
		// text. Both are resolved after parsing.
		ConnectDesc desc = new ConnectDesc(currentQualName, 
						   buff, pindex, cindex);
		connects.add(desc);
		break;
	    }
	}
	public void characters (char[] ch, int start, int length)
	    throws SAXException {
	    chbuf.append(new String(ch, start, length));
	}
	
	//===========================================================
	// ErrorHandler methods
	//===========================================================
	
	public void error (SAXParseException exception) throws SAXException {
	    // Recoverable errors, including validation failures, stop the parse just like fatal ones.
	    throw new SAXException(exception.getMessage()+
				   "\n(line "+exception.getLineNumber()+
				   ")");
	}
	public void fatalError (SAXParseException exception)
	    throws SAXException {
	    throw new SAXException(exception.getMessage()+
				   "\n(line "+exception.getLineNumber()+
				   ")");
	}
    			
	/**
	 * An unknown element name gives -1, which both switches ignore.
	 */
	int typeOf(String qn) {
	    return (qn.equals("circuit") ? CIR: qn.equals("and") ? AND: 
		    qn.equals("andthree") ? AND3: qn.equals("or") ? OR:
		    qn.equals("orthree") ? OR3: qn.equals("neg") ? NEG: 
		    qn.equals("nand") ? NAND : qn.equals("nor") ? NOR : 
		    qn.equals("switch") ? SWITCH : qn.equals("bulb")? BULB :
		    qn.equals("jk")? JK : qn.equals("led")? LED : 
		    qn.equals("zero") ? ZERO : qn.equals("one") ? ONE :
		    qn.equals("label") ? LABEL : qn.equals("wire") ? WIRE : 
		    qn.equals("clock") ? CLOCK : qn.equals("nib") ? NIB : 
		    qn.equals("xor") ? XOR : qn.equals("abscircuit") ? ABS : 
		    qn.equals("text") ? TEXT : qn.equals("coords") ? COORDS : 
		    qn.equals("parent-of") ? PARENTOF : -1);
	}
    } // end of PXMLContentHandler class
    
    /**
     * One step of a model chain, tagged "down", "up" or "same".
     */
    class TaggedModel {
	String tag;
	DLModel model;
	TaggedModel(String tag, DLModel model) {
	    this.tag = tag;
	    this.model = model;
	}
	public String toString() {
	    return (tag+":"+model);
	}
    } // end of TaggedModel class
    
}
