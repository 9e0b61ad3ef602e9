/*
 * Common token type: the parser reads its precedence, numArgs and kind flags, and eval applies the
 * token to a postfix value stack.
 */
package edu.torneto.math.mcdougal.mathobject;

import java.util.EmptyStackException;
import java.util.Stack;

public interface MathObject {
  public int numArgs();
  public int precedence();
  public void eval(Stack<Double> s, double x) throws EmptyStackException;
  public boolean isBeginGroup();
  public boolean isEndGroup();
  public boolean isNumber();
  public boolean isFunction();
}
