/*
 * Tests Function both as a command-line tool, run in a child JVM through ParseMathTest.run, and as
 * a library: evaluation, numeric derivatives, constant evaluation and the exceptions for
 * unevaluable or nonconstant input.
 */
package edu.torneto.math.mcdougal.parsemath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class FunctionTest {
  @Test
  public void toolEvaluatesAtSixPoints() throws Exception {
    String tool = Function.class.getName();
    // The tool's output starts with its exit code, then the function's values at -1, 0, 0.1, 1, 2
    // and 10; a parse error exits with 255, an evaluation error with 0.
    assertEquals("0\nEnter a function to evaluate:\nParsing complete.\n-1.0\t-2.0\n0.0\t0.0\n"
        + "0.1\t0.2\n1.0\t2.0\n2.0\t4.0\n10.0\t20.0\n", ParseMathTest.run("2*x\n", tool));
    assertEquals("255\nEnter a function to evaluate:\nParse Exception:  Unbalanced parentheses.\n",
        ParseMathTest.run("sin(\n", tool));
    assertEquals("0\nEnter a function to evaluate:\nParsing complete.\nError on evaluating.\n",
        ParseMathTest.run("sin()\n", tool));
  }

  @Test
  public void libraryCalls() throws ParseException {
    Function f = new Function("x^3");
    assertEquals(8, f.evalAt(2), 0);
    assertEquals(12, f.derivative(2), 1e-6);
    // A step of 0.01 gives 12.0001, which matches a central difference: ((2.01)^3 - (1.99)^3) /
    // 0.02 = 3*2^2 + 0.01^2.
    assertEquals(12.0001, f.derivative(2, 0.01), 1e-9);
    assertEquals(1 + Math.sin(3), Function.eval("1+sin(3)"), 0);
    assertEquals("[1.0, 2.0, 3.0, *, +]", Arrays.toString(ParseMath.parse("1+2*3")));
  }

  @Test
  public void evaluationErrors() throws ParseException {
    try {
      new Function("sin()").evalAt(0);
      fail("evaluated sin()");
    }
    catch (ParseException e) {
      assertEquals("Could not evaluate the function.", e.getMessage());
    }
    assertEquals(0, new Function("()").evalAt(1), 0);
    try {
      Function.eval("x+1");
      fail("evaluated x+1 as a constant");
    }
    catch (ParseException e) {
      assertEquals("Nonconstant expression.", e.getMessage());
    }
  }
}
