package edu.torneto.math.mcdougal.parsemath;

/**
 * Just to differentiate when something's just hopelessly broken.
 * 
 */
public class ParseException extends Exception {
  private static final long serialVersionUID = 1L;
  private String msg;
  
  /**
   * Stores its own message and overrides getMessage, since the superclass constructor is not given
   * it.
   */
  public ParseException(String m) {
    this.msg = m;
  }
  
  public String getMessage() {
    return msg;
  }
}
