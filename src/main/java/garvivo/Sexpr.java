/*
 * Reads S-expressions from text and prints them back. parse takes the first non-blank token, and
 * sexprfy turns it into an atom or, on "(", gathers children recursively until the matching ")".
 * skipWhiteSpace feeds both: it drops blanks and ";" or "#" comments, and returns a quoted
 * string's body as one token. For example, "(a (b c))" yields a list holding atom a and list (b
 * c), which toString prints back unchanged.
 */
package garvivo;

import java.text.ParseException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class Sexpr {

    static final String TOKENS = " \n\r\f\t();#|\""; // delimiters
    static final String WHITESP = " \n\r\f\t";

    // implementation of Sexpr objects.
    Vector items = null;
    String text = null;
    /**
     * items is set only for lists and text only for atoms, so size, nth, car and cdr assume a
     * list.
     */
    boolean atom = true;

    Sexpr(Vector items) {
	this.items = items;
	atom = false;
    }
    Sexpr(String text) {
	this.text = text;
	atom = true;
    }

    boolean isAtom() {return atom;}
    int size() {return items.size();}
    Sexpr nth(int i) {return (Sexpr)items.elementAt(i);}
    Sexpr car() {
	return nth(0);
    }
    Vector cdr() {
	// The shallow copy leaves this expression's own items, first element included, untouched.
	Vector v = (Vector)items.clone();
	v.removeElementAt(0);
	return v;
    }
    public String toString() {
	if (atom)
	    return text;
	else {
	    String s = "(";
	    boolean space = false;
	    for (Iterator i = items.iterator(); i.hasNext();) {
		Sexpr el = (Sexpr)i.next();
		s += (space ? " " : "") + el.toString();
		space = true;
	    }
	    return s + ")";
	}
    }
    
    static Sexpr parse(String s) throws ParseException {
	// With returnDelims true, each delimiter comes back as its own one-character token, so
	// parentheses and quotes stay visible.
	StringTokenizer st = new StringTokenizer(s, TOKENS, true);
	String next = skipWhiteSpace(st, s);
	return sexprfy(st, next, s);
    }
    
    static Sexpr sexprfy(StringTokenizer st, String next, String orig) 
	throws ParseException {
	if (next == null)
	    return null;
	else if (!next.equals("("))
	    return new Sexpr(next);
	else {
	    Vector v = new Vector();
	    next = skipWhiteSpace(st, orig);
	    while (!next.equals(")")) {
		v.add(sexprfy(st, next, orig));
		next = skipWhiteSpace(st, orig);
	    }
	    return new Sexpr(v);
	}
    }
    
    static String skipWhiteSpace(StringTokenizer st, String orig) 
	throws ParseException {
	String next = "";
	while(st.hasMoreTokens()) {
	    next = st.nextToken(TOKENS);
	    // Only one-character tokens can be delimiters; any longer token is returned as an atom.
	    if (next.length() == 1) {	// check for white space and comments
		char ch = next.charAt(0);
		if (WHITESP.indexOf(ch) >= 0)
		    continue;
		else if (next.equals("\"")) {
		    // With the quote as the only delimiter, the string body is read verbatim. For "" the
		    // token is the closing quote itself, hence the check. The next nextToken(TOKENS)
		    // restores the full delimiter set. A string left open ends the input.
		    if (!st.hasMoreTokens()) break;
		    String rets = st.nextToken("\"");
		    if (rets.equals("\"")) {
			rets = new String("");
		    } else {
			if (!st.hasMoreTokens()) break;
			st.nextToken("\"");
		    }
		    return rets;
		}
		else if (next.equals(";") || next.equals("#")) {
		    while (st.hasMoreTokens()) {
			String ts = st.nextToken("\n\r");
			if (ts.equals("\n") || (ts.equals("\r")))
			    break;
		    }
		    // A comment that runs to the end of input fails at once.
		    if (!st.hasMoreTokens())
			throw new ParseException("Unbalanced parentheses",
						 orig.length());
		}
		else
		    return next;
	    } else 
		return next;
	}
	// Running out of tokens, including on empty or all-blank input, ends here.
	throw new ParseException("Unbalanced parentheses", orig.length());
    }
}
