/*
 * Checks that MathObjectFactory.createMathObject returns the shared sin and sgn instances whatever
 * the name's case, builds a number object from a numeric string, and returns null for a malformed
 * number.
 */
package edu.torneto.math.mcdougal.mathobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MathObjectFactoryTest {
  @Test
  public void createsObjectsByName() {
    assertSame(MathObjectFactory.sin, MathObjectFactory.createMathObject("SIN"));
    assertSame(MathObjectFactory.sgn, MathObjectFactory.createMathObject("sgn"));
    assertEquals("1.5", MathObjectFactory.createMathObject("1.5").toString());
    assertNull(MathObjectFactory.createMathObject("1.2.3"));
  }
}
