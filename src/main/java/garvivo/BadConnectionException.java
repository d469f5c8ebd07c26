/*
 * Checked exception, thrown when a requested connection joins two inputs or two outputs.
 */
package garvivo;

public class BadConnectionException extends Exception
{
  public BadConnectionException()
  {
  }
}
