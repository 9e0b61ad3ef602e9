/*
 * Constant operand: eval ignores x and pushes the stored value. Its precedence of 6 is above every
 * operator, so the parser picks a number as the split point only when the range holds no operator.
 */
package edu.torneto.math.mcdougal.mathobject;

import java.util.EmptyStackException;
import java.util.Stack;

public class Number implements MathObject {
  private Double value;
  
  public Number(double value) {
    this.value = new Double(value);
  }
  
  public int numArgs() {
    return 0;
  }
  
  public int precedence() {
    return 6;
  }
  
  public void eval(Stack<Double> s, double x) throws EmptyStackException {
    s.push(this.value);
  }
  
  public boolean isBeginGroup() {
    return false;
  }
  
  public boolean isEndGroup() {
    return false;
  }
  
  public boolean isNumber() {
    return true;
  }
  
  public boolean isFunction() {
    return false;
  }
  
  public String toString() {
    return this.value.toString();
  }
}
