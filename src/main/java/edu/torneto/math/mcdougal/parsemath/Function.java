/*
 * Wraps one parsed expression as a function of x. The constructor turns the text into a postfix
 * token list once, and evalAt replays that list on a new stack for each x. The static eval rejects
 * any expression that uses x, while derivative estimates slopes from two evalAt calls.
 */
package edu.torneto.math.mcdougal.parsemath;

import edu.torneto.math.mcdougal.mathobject.MathObject;
import edu.torneto.math.mcdougal.mathobject.MathObjectFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.EmptyStackException;
import java.util.Stack;

public class Function {
  private static final String unevaluatableFunction = "Could not evaluate the function.";
  
  private static BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
  
  private final MathObject[] parsed;
  private final String f;
  
  public Function(String f) throws ParseException {
    // Parsing happens at construction, so syntax errors surface before any evaluation.
    parsed = ParseMath.parse(f);
    this.f = f;
  }

  public String toString() {
    return f;
  }
 
  /**
   * Evaluate the expression at the empty interpretation.  This is mainly 
   * for when you want to evaluate a constant expression without
   * explicitly instantiating and evaluating the function.
   */
  public final static double eval(String f) throws ParseException {
    Function fun = new Function(f);
    
    // Finds x by identity, which works because the factory hands out the same x instance every
    // time.
    for (int i = 0; i < fun.parsed.length; i++)
      if (fun.parsed[i] == MathObjectFactory.x)
        throw new ParseException("Nonconstant expression.");
    
    // Any value of x would do here, because the loop above has ruled out x.
    return fun.evalAt(0);
  }
  
  public double evalAt(double x) throws ParseException {
    Stack<Double> stack = new Stack<Double>();
    
    // An empty expression parses to no tokens and evaluates to 0.0.
    if (parsed.length == 0) return 0.0;
    
    try {
      // Each token pushes a value, or pops its operands and pushes the result.
      for (int i = 0; i < parsed.length; i++)
        parsed[i].eval(stack, x);
      
      // A well-formed postfix list leaves exactly one value on the stack.
      if (stack.size() != 1)
        throw new ParseException(unevaluatableFunction);
      
      return stack.pop().doubleValue();
    }
    catch (EmptyStackException e) {
      throw new ParseException(unevaluatableFunction);
    }
  }

  public static void main(String[] args) {
    String f = "";
    Function fun = null;
    
    double[] x = { -1, 0, 0.1, 1, 2, 10 };
    
    System.out.println("Enter a function to evaluate:");
    
    try {
      f = stdin.readLine();
      // End of input at the prompt leaves nothing to evaluate.
      if (f == null) return;
    }
    catch (IOException e) {
      System.err.println("IO Exception.  Aborting.");
      System.exit(-1);
    }
    
    try {
      fun = new Function(f);
    }
    catch (ParseException e) {
      System.err.println(ParseMath.parseException + e.getMessage());
      System.exit(-1);
    }
    
    System.out.println("Parsing complete.");
    
    try {
      for (int i = 0; i < x.length; i++)
        System.out.println("" + x[i] + "\t" + fun.evalAt(x[i]));
    }
    catch (ParseException e) {
      System.err.println("Error on evaluating.");
    }
  }
  
  public double derivative(double x) throws ParseException {
    // Uses a default step of 0.00001.
    return derivative(x, 0.00001);
  }
  
  public double derivative(double x, double h) throws ParseException {
    // Takes the central difference. For x^2 at x=1, ((1+h)^2-(1-h)^2)/(2h) = 4h/2h = 2.
    return (evalAt(x + h) - evalAt(x - h))/(2*h);
  }
}
