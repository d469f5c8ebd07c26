/*
 * Records a connection as the names of its two end objects plus the connection index at each end.
 */
package garvivo;

public class ConnectDesc
{
    String parent, child;
    int pindex, cindex;

    ConnectDesc(String par, String chi, int pin, int cin)
    {
        parent=par;
        child=chi;
        pindex=pin;
        cindex=cin;
    }

    public String toString()
    {
        return "Cx: "+parent+" "+child+" "+pindex+" "+cindex;
    }
}
