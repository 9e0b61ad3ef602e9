/*
 * Base for two-operand operators that are evaluated on a postfix value stack.
 */
package edu.torneto.math.mcdougal.mathobject;

import java.util.EmptyStackException;
import java.util.Stack;

public abstract class BinaryFunction extends Function {
  public BinaryFunction(int precedence, String id) {
    super(2, precedence, id);
  }

  public abstract double operation(double lval, double rval);
  
  public void eval(Stack<Double> s, double x) throws EmptyStackException {
    // The right operand was pushed last, so it is popped first; for the postfix 8 2 - this gives
    // 8-2 = 6, not -4.
    double rval = s.pop().doubleValue();
    double lval = s.pop().doubleValue();
   
    s.push(new Double(operation(lval, rval)));
  }
}
