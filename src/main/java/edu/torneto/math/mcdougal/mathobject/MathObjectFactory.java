/*
 * Supplies one shared token instance for each operator, function, constant, parenthesis and the
 * variable x, and maps token text to these instances. createMathObject lowercases the text and
 * looks it up by position in the parallel names and objects arrays. If there is no match, it tries
 * to read the text as a number and returns null when that also fails. Each operator here defines
 * only operation, and BinaryFunction or UnaryFunction does the stack handling.
 */
package edu.torneto.math.mcdougal.mathobject;

import java.util.EmptyStackException;
import java.util.Stack;

public class MathObjectFactory {
  /**
   * The variable x is a Number subclass whose stored 0.0 is never pushed: eval pushes the caller's
   * x instead. It is a single instance, so Function.eval can detect it by identity.
   */
  public static final MathObject x = new Number(0.0) {
    public void eval(Stack<Double> s, double x) throws EmptyStackException {
      s.push(new Double(x));
    }
    
    public String toString() {
      return "x";
    }
  };
 
  /**
   * Precedence levels: 0 for comparisons, 1 for + and -, 2 for * / %, 3 for ^, 4 for unary and
   * named functions, 5 for parentheses, 6 for numbers. The parser splits at the lowest level, so
   * lower levels bind more loosely.
   */
  public static final MathObject add = new BinaryFunction(1, "+") {
    public double operation(double lval, double rval) {
      return lval + rval;
    }
  };
  
  /**
   * Opening and closing parentheses are one class, told apart only by the kind character.
   */
  private static class Parens implements MathObject {
    private final char kind;
      
    public Parens(char kind) {
      this.kind = kind;
    }
      
    public int numArgs() {
      return 0;
    }
      
    public int precedence() {
      // ParseMath never splits at a parenthesis, because it tracks nesting depth. This value is
      // only reported, as in the token listing printed by ParseMath.main.
      return 5;
    }
      
    /**
     * Leaves the value stack unchanged, because grouping has already been turned into token order
     * by the parser.
     */
    public void eval(Stack<Double> s, double x) throws EmptyStackException {  
    }
      
    public boolean isBeginGroup() {
      if (kind == '(') return true;
      else return false;
    }
      
    public boolean isEndGroup() {
      if (kind == ')') return true;
      else return false;
    }
      
    public boolean isNumber() {
      return false;
    }
      
    public boolean isFunction() {
      return false;
    }
      
    public String toString() {
      return ""+kind;
    }
  }
  
  public static final MathObject openParen = new Parens('(');
  public static final MathObject closeParen = new Parens(')');
  
  public static final MathObject subtract = new BinaryFunction(1, "-") {
    public double operation(double lval, double rval) {
      return lval - rval;
    }
  };
  
  /**
   * Unary plus returns its operand unchanged, so +3 evaluates to 3.
   */
  public static final MathObject uPos = new UnaryFunction(4, "+") {
    public double operation(double arg) {
      return arg;
    }
  };
  
  public static final MathObject multiply = new BinaryFunction(2, "*") {
    public double operation(double lval, double rval) {
      return lval * rval;
    }
  };
  
  public static final MathObject divide = new BinaryFunction(2, "/") {
    public double operation(double lval, double rval) {
      // Uses plain double division, so 1/0 yields Infinity and 0/0 yields NaN, with no exception.
      return lval / rval;
    }
  };
  
  public static final MathObject modulus = new BinaryFunction(2, "%") {
    public double operation(double lval, double rval) {
      // Java's double remainder takes the sign of the left operand, so -7%3 gives -1.
      return lval % rval;
    }
  };
  
  /**
   * Comparisons return 1 for true and 0 for false, so their results can feed arithmetic: (2<3)+1
   * evaluates to 2.
   */
  public static final MathObject lessThan = new BinaryFunction(0, "<") {
    public double operation(double lval, double rval) {
      return (lval < rval ? 1 : 0);
    }
  };
  
  public static final MathObject greaterThan = new BinaryFunction(0, ">") {
    public double operation(double lval, double rval) {
      return (lval > rval ? 1 : 0);
    }
  };
  
  public static final MathObject equals = new BinaryFunction(0, "=") {
    public double operation(double lval, double rval) {
      // The comparison is exact on doubles, so 0.1+0.2=0.3 evaluates to 0.
      return (lval == rval ? 1 : 0);
    }
  };
  
  public static final MathObject le = new BinaryFunction(0, "<=") {
    public double operation(double lval, double rval) {
      return (lval <= rval ? 1 : 0);
    }
  };
  
  public static final MathObject ge = new BinaryFunction(0, ">=") {
    public double operation(double lval, double rval) {
      return (lval >= rval ? 1 : 0);
    }
  };
  
  public static final MathObject ne = new BinaryFunction(0, "!=") {
    public double operation(double lval, double rval) {
      return (lval != rval ? 1 : 0);
    }
  };

  /**
   * The parser keeps the rightmost operator of equal precedence, so 2^3^2 splits at the second ^
   * and gives (2^3)^2 = 64.
   */
  public static final MathObject power = new BinaryFunction(3, "^") {
    public double operation(double lval, double rval) {
      return Math.pow(lval, rval);
    }
  };
  
  /**
   * Unary minus has precedence 4, which binds tighter than ^ at 3, so -2^2 parses as (-2)^2 = 4.
   */
  public static final MathObject uNeg = new UnaryFunction(4, "-") {
    public double operation(double arg) {
      return -arg;
    }
  };
  
  /**
   * Math.sin, like the other trigonometric functions here, works in radians.
   */
  public static final MathObject sin = new UnaryFunction(4, "sin") {
    public double operation(double arg) {
      return Math.sin(arg);
    }
  };
  
  public static final MathObject sinh = new UnaryFunction(4, "sinh") {
    public double operation(double arg) {
      return Math.sinh(arg);
    }
  };
  
  public static final MathObject cosh = new UnaryFunction(4, "cosh") {
    public double operation(double arg) {
      return Math.cosh(arg);
    }
  };
  
  public static final MathObject tanh = new UnaryFunction(4, "tanh") {
    public double operation(double arg) {
      return Math.tanh(arg);
    }
  };
  
  public static final MathObject sgn = new UnaryFunction(4, "sgn") {
    public double operation(double arg) {
      // Math.signum returns -1.0, 0.0 or 1.0 for ordinary values and passes NaN through.
      return Math.signum(arg);
    }
  };
  public static final MathObject cos = new UnaryFunction(4, "cos") {
    public double operation(double arg) {
      return Math.cos(arg);
    }
  };
  
  public static final MathObject tan = new UnaryFunction(4, "tan") {
    public double operation(double arg) {
      return Math.tan(arg);
    }
  };
  
  public static final MathObject asin = new UnaryFunction(4, "asin") {
    public double operation(double arg) {
      return Math.asin(arg);
    }
  };
  
  public static final MathObject acos = new UnaryFunction(4, "acos") {
    public double operation(double arg) {
      return Math.acos(arg);
    }
  };
  
  public static final MathObject atan = new UnaryFunction(4, "atan") {
    public double operation(double arg) {
      return Math.atan(arg);
    }
  };
  
  public static final MathObject ln = new UnaryFunction(4, "ln") {
    public double operation(double arg) {
      // Computes the natural logarithm: ln of 0 is -Infinity and ln of a negative value is NaN.
      return Math.log(arg);
    }
  };
  
  public static final MathObject log = new UnaryFunction(4, "log") {
    public double operation(double arg) {
      // Computes the base-10 logarithm, so log 100 is 2.
      return Math.log10(arg);
    }
  };
  
  public static final MathObject sqrt = new UnaryFunction(4, "sqrt") {
    public double operation(double arg) {
      return Math.sqrt(arg);
    }
  };
  
  public static final MathObject abs = new UnaryFunction(4, "abs") {
    public double operation(double arg) {
      return Math.abs(arg);
    }
  };
  
  public static final MathObject exp = new UnaryFunction(4, "exp") {
    public double operation(double arg) {
      return Math.exp(arg);
    }
  };
  
  /**
   * objects[i] is the token for names[i], so an entry must be added to both arrays at the same
   * index. The pi and e constants are created once here and shared by every occurrence.
   */
  private static final MathObject[] objects = {
    add, subtract, multiply, divide, power,
    equals, lessThan, greaterThan, le, ge, ne,
    uNeg, uPos, sin, cos, tan, asin, acos, atan,
    sqrt, log, ln, abs, exp,
    new Number(Math.PI), 
    new Number(Math.E),
    x,  openParen, closeParen, modulus, sinh, cosh,
    tanh, sgn
  };
  
  private static final String[] names = {
    "+", "-", "*", "/", "^",
    "=", "<", ">", "<=", ">=", "!=",
    "uneg", "upos", "sin", "cos", "tan", "asin", 
    "acos", "atan", "sqrt", "log", "ln", "abs", "exp", 
    "pi", "e", "x", "(", ")", "%", "sinh", "cosh", "tanh", "sgn"
  };
  
  /*
   * Creates and returns a new MathObject object for the given token.
   * If a MathObject cannot be instantiated from the token, returns
   * null.
   */
  public static MathObject createMathObject(String s) {
    // Lowercasing makes lookup case-insensitive, which lets tokenize's "uNeg" and "uPos" match
    // "uneg" and "upos".
    s = s.toLowerCase();
    
    // Returns the shared instance, so repeated tokens in an expression refer to the same object.
    for (int i = 0; i < objects.length; i++)
      if (s.equals(names[i]))
        return objects[i];
    
    try {
      double v = Double.parseDouble(s);
      // Literal text that tokenize gathers, such as "3.5", becomes a fresh Number. Text like
      // "1.2.3" fails to parse and reaches the null return.
      return new Number(v);
    }
    catch (NumberFormatException nfe) {
      // Null means the token is unknown, and tokenize reports it as an unrecognized token.
      return null;
    }
  }
}
