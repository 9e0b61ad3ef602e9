/*
 * Tests ParseMath's tokenizer and infix-to-postfix parser through evaluated results, error
 * messages and the command-line tool, and supplies run, the child-JVM helper the other tool tests
 * share.
 */
package edu.torneto.math.mcdougal.parsemath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ParseMathTest {
  /**
   * Runs a class's main in a child java on this class path with the given standard input; returns
   * its exit code, a newline, then its standard output and error.
   */
  public static String run(String input, String main, String... args) throws Exception {
    List<String> command = new ArrayList<String>(Arrays.asList(
        System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), main));
    command.addAll(Arrays.asList(args));
    // Merging standard error into standard output keeps printed exceptions in the returned text.
    Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
    // Closing the child's input gives it end of file, so a tool that reads lines cannot block
    // waiting for more.
    try (OutputStream in = p.getOutputStream()) {
      in.write(input.getBytes());
    }
    assertTrue(main + " did not end", p.waitFor(60, TimeUnit.SECONDS));
    return p.exitValue() + "\n" + new String(p.getInputStream().readAllBytes());
  }

  private static double at(String f, double x) throws ParseException {
    return new Function(f).evalAt(x);
  }

  /**
   * Returns the ParseException message for f; if f parses, fail throws, so the final return is
   * never reached.
   */
  private static String error(String f) {
    try {
      ParseMath.parse(f);
    }
    catch (ParseException e) {
      return e.getMessage();
    }
    fail("parsed " + f);
    return null;
  }

  @Test
  public void toolPrintsTokensAndPostfix() throws Exception {
    // The command-line arguments form a single expression, 1+2*3; each tokenized line shows the
    // token and then two numbers, and the postfix form follows.
    assertEquals("0\nTokenized:\n1.0\t0\t6\n+\t2\t1\n2.0\t0\t6\n*\t2\t2\n3.0\t0\t6\n"
        + "Parsed:\n1.0\n2.0\n3.0\n*\n+\n", run("", ParseMath.class.getName(), "1", "+", "2*3"));
    assertEquals("255\nEnter a line to parse:\nParse Exception:  Need operation before:  x\n",
        run("2x\n", ParseMath.class.getName()));
  }

  @Test
  public void precedenceAndGrouping() throws ParseException {
    // 8-2-1 groups from the left to 5 and 2^3^2 from the right to 2^9 = 64, while -2^2 gives
    // (-2)^2 = 4.
    assertEquals(5, at("8-2-1", 0), 0);
    assertEquals(64, at("2^3^2", 0), 0);
    assertEquals(4, at("-2^2", 0), 0);
    // A true comparison evaluates to 1.
    assertEquals(1, at("1+1=2", 0), 0);
    assertEquals(9, at("(1+2)*3", 0), 0);
    assertEquals(-6, at("2*-3", 0), 0);
    assertEquals(Math.pow(Math.sin(2), 2), at("sin(x)^2", 2), 0);
    assertEquals(Math.exp(-2), at("e^-x", 2), 1e-15);
    // A prefix function or sign applies to everything on its right.
    assertEquals(-Math.sin(2), at("-sin(x)", 2), 0);
    assertEquals(2, at("--x", 2), 0);
    assertEquals(-2, at("+-x", 2), 0);
    assertEquals(Math.sin(Math.cos(2)), at("sin cos x", 2), 0);
    assertEquals(3, at("3+-sin(x)", 0), 0);
  }

  @Test
  public void caseIsIgnored() throws ParseException {
    // PI and X are read as pi and x, so the value is sin(pi/2) + 2 = 3.
    assertEquals(3, at("SIN(PI/2)+X", 2), 1e-15);
  }

  @Test
  public void tokenizerErrors() {
    assertEquals("Unbalanced parentheses.", error("(1"));
    assertEquals("Unbalanced parentheses.", error("1)"));
    assertEquals("Unrecognized symbol:  #", error("1#2"));
    assertEquals("Unrecognized token:  foo", error("foo"));
    assertEquals("Need operation before:  x", error("2x"));
    // A dangling operator at either end, or a comparison with no right side, is reported as
    // incomplete.
    assertEquals("Incomplete expression.", error("1<"));
    assertEquals("Incomplete expression.", error("x*"));
    assertEquals("Incomplete expression.", error("*x"));
  }
}
