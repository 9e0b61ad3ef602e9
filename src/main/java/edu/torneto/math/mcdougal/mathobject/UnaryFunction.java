/*
 * Base for one-argument prefix operators: eval pops the single operand, applies operation to it
 * and pushes the result.
 */
package edu.torneto.math.mcdougal.mathobject;

import java.util.EmptyStackException;
import java.util.Stack;

public abstract class UnaryFunction extends Function {
  public UnaryFunction(int precedence, String id) {
    super(1, precedence, id);
  }
  
  public abstract double operation(double arg);
  
  public void eval(Stack<Double> s, double x) throws EmptyStackException {
    double arg = s.pop().doubleValue();
    
    s.push(new Double(operation(arg)));
  }
}
