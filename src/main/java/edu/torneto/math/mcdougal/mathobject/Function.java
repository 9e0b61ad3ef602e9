/*
 * Holds the argument count, parsing precedence and display text that every operator shares.
 * ParseMath splits a range at the lowest precedence and uses numArgs to decide which sides need
 * operands.
 */
package edu.torneto.math.mcdougal.mathobject;

public abstract class Function implements MathObject {
  private int args, precedence;
  
  private String id;
  
  public Function(int args, int precedence, String id) {
    this.args = args;
    this.precedence = precedence;
    this.id = id;
  }
  
  public int numArgs() {
    return args;
  }
  
  public int precedence() {
    return precedence;
  }
  
  public boolean isBeginGroup() {
    return false;
  }
  
  public boolean isEndGroup() {
    return false;
  }
  
  public boolean isNumber() {
    return false;
  }
  
  public boolean isFunction() {
    return true;
  }
  
  public String toString() {
    return id;
  }
}
