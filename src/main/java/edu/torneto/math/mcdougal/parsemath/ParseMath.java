package edu.torneto.math.mcdougal.parsemath;

import edu.torneto.math.mcdougal.mathobject.MathObject;
import edu.torneto.math.mcdougal.mathobject.MathObjectFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Code to take in a String, which represents a mathematical expression,
 * and produce a parsed expression.
 * 
 */
public class ParseMath {  
  private static final String unbalancedParens = "Unbalanced parentheses.";
  public static final String parseException = "Parse Exception:  ";
  private static final String missingOperation = "Need operation before:  ";
  public static final String unknownParseError = "Unknown error.";
  private static final String incompleteExpression = 
    "Incomplete expression.";
  private static final String unrecognizedToken = 
    "Unrecognized token:  ";
  private static final String unrecognizedSymbol = "Unrecognized symbol:  ";
  
  private static BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

  /**
   * Takes the arguments as an expression to be parsed,
   * and produces the parsed form if successful.  Exits
   * execution upon completion.
   */
  public static void main(String[] args) {
    String toParse = "";
    MathObject[] tokenized = null;
    
    if (args.length != 0) {
      toParse = args[0];
      for (int i = 1; i < args.length; i++)
        toParse += " "+args[i];
    }
    else {
      System.out.println("Enter a line to parse:");
      
      try {
        toParse = stdin.readLine();
        // End of input at the prompt leaves nothing to parse.
        if (toParse == null) return;
      }
      catch (IOException e) {
        System.err.println("IO Exception.  Aborting.");
        System.exit(-1);
      }
    }
    
    try {
      tokenized = tokenize(toParse);
    }
    catch (ParseException e) {
      System.err.println(parseException + e.getMessage());
      System.exit(-1);
    }
    
    System.out.println("Tokenized:");
    for (int i = 0; i < tokenized.length; i++)
      System.out.println(tokenized[i] + "\t" + 
          tokenized[i].numArgs() + "\t" + tokenized[i].precedence());
    
    Vector<MathObject> parsed = new Vector<MathObject>(10, 10);
    try {
      parse(parsed, tokenized, 0, tokenized.length);
    }
    catch (ParseException e) {
      System.err.println(parseException + e.getMessage());
      System.exit(-1);
    }

    System.out.println("Parsed:");
    for (int i = 0; i < parsed.size(); i++)
      System.out.println(parsed.get(i));
  }
  
  /**
   * Parse a string.
   */
  public static MathObject[] parse(String s) throws ParseException {
    Vector<MathObject> result = new Vector<MathObject>(10, 10);
    MathObject[] ans = new MathObject[0];
    MathObject[] tokens = tokenize(s);
    
    parse(result, tokens, 0, tokens.length);
    
    result.trimToSize();
    return result.toArray(ans);
  }
  
  /**
   * A helper method that runs through tokens in a List to determine
   * order of operations.  Places the "true" operation of the tokens
   * in the result List.
   * 
   * @param result The accumulating expression.
   * @param tokens The tokens to be parsed.
   * @param start Given index to start token collection.
   * @param stop Given index one past the last index of tokens to collect
   */
  private static void parse(Vector<MathObject> result, 
                            MathObject[] tokens,
                            int start,
                            int stop) 
    throws ParseException {

    int parenCount, minPrecedence, minAt;
    
    parenCount = minAt = 0;
    minPrecedence = Integer.MAX_VALUE;
    
    // An empty range adds nothing, which lets a unary operator have no left operand.
    if (start >= stop) return;
    
    for (int i = start; i < stop; i++) {
      MathObject token = tokens[i];
      
      if (token.isBeginGroup())
        parenCount++;
      else if (token.isEndGroup()) {
        parenCount--;
        
        if (parenCount < 0) {
          throw new ParseException(unbalancedParens);
        }
      }
      
      // Of equal-precedence tokens the rightmost operator is kept, so "8-2-1" splits at the second
      // "-" and gives (8-2)-1 = 5, but the leftmost prefix function, so it applies to all on its
      // right: "-sin(x)" is -(sin(x)).
      if ((token.precedence() < minPrecedence || token.precedence() == minPrecedence
          && token.numArgs() != 1) && parenCount == 0
          && !token.isEndGroup()) {
        minPrecedence = token.precedence();
        minAt = i;
      }
    }
    
    if (parenCount != 0) {
      throw new ParseException(unbalancedParens);
    }
    
    if (minPrecedence != Integer.MAX_VALUE) {
      // An operator needs an operand on its right, and a binary one also on its left.
      if (tokens[minAt].numArgs() > 0 && minAt + 1 == stop
          || tokens[minAt].numArgs() == 2 && minAt == start)
        throw new ParseException(incompleteExpression);
      // Left operand, right operand, then the operator: postfix order for Function.evalAt.
      parse(result, tokens, start, minAt);
      parse(result, tokens, minAt + 1, stop);
      result.add(tokens[minAt]);
    }
    else {
      // With no top-level split point, the range must be wholly wrapped in parentheses, which are
      // stripped; otherwise the token layout is unexpected.
      if (!tokens[start].isBeginGroup() ||
          !tokens[stop - 1].isEndGroup()) {
        throw new ParseException(unknownParseError);
      }
      else {
        parse(result, tokens, start + 1, stop - 1);
      }
    }
  }
  
  /*
   * Takes a String as the input expression and accumulates a list
   * of MathObject tokens to be used for actual parsing.  Returns
   * the tokens as a MathObject[].
   */
  private static MathObject[] tokenize(String s) throws ParseException {
    Vector<MathObject> result = new Vector<MathObject>(10, 10);
    // True at the start and after an operator or "(", so "-" or "+" there is read as a sign.
    boolean nextUnary = true;
    // True after a number or ")", where another operand may not follow directly.
    boolean noNumbers = false;
    int length = s.length();
    int j = 0;
    String token = null;
    MathObject obj = null;
    
    MathObject[] ans = new MathObject[0];
    
    // The length is taken before lowercasing, and identifiers are matched in lowercase, so "SIN"
    // equals "sin".
    s = s.toLowerCase();
    
    
    for (int i = 0; i < length; i = j) {
      char c = s.charAt(i);
      
      if (c == ' ') {
        j = i+1;
        continue;
      }
      
      token = "";
      
      if (c >= 'a' && c <= 'z') {
        for (j = i + 1; j < length; j++) {
          char temp = s.charAt(j);
          
          // Letters then letters or digits form one word, so "sin2" is one unknown token, not sin
          // of 2.
          if (!Character.isLetterOrDigit(temp)) break;
        }
        
        token = s.substring(i, j);
      }
      else if (c == '-') {
        if (nextUnary)
          token = "uNeg";
        else
          token = "-";
        
        j = i + 1;
      }
      else if (c == '+') {
        if (nextUnary)
          token = "uPos";
        else
          token = "+";
        
        j = i + 1;
      }
      else if (c == '*' || c == '/' || c == '%' || c == '=' || c == '^'
          || c == '(' || c == ')') {
        token = Character.toString(c);
        
        j = i + 1;
      }
      else if ((c >= '0' && c <= '9') || c == '.') {
        // Digits and dots are gathered greedily; a bad form like "1..2" fails later in
        // createMathObject.
        for (j = i + 1; j < length; j++) {
          char temp = s.charAt(j);
          
          if ((temp < '0' || temp > '9') && temp != '.')
            break;
        }
        
        token = s.substring(i, j);
      }
      else if (c == '<' || c == '>' || c == '!') {
        // A trailing "<", ">" or "!" has no following character to test for "=".
        if (i >= length - 1) {
          throw new ParseException(incompleteExpression);
        }
        
        char next = s.charAt(i + 1);
        
        if (next == '=') {
          j = i + 2;
          token = c + "=";
        }
        else {
          j = i + 1;
          token = Character.toString(c);
        }
      }
      
      // No branch matched the character, so it is not part of the grammar.
      if (token.length() == 0)
        throw new ParseException(unrecognizedSymbol + c);
      
      obj = MathObjectFactory.createMathObject(token);
      if (obj == null)
        throw new ParseException(unrecognizedToken + token);
      
      // An operand right after a number or ")", as in "2x" or "(1)(2)", is rejected rather than
      // taken as implicit multiplication.
      if ((obj.isNumber() || c == '(' ||
          (c >= 'a' && c <= 'z'))
          && noNumbers)
        throw new ParseException(missingOperation + s.substring(i));
      
      
      nextUnary = obj.isFunction() || obj.isBeginGroup();
      noNumbers = obj.isNumber() || obj.isEndGroup();
      result.add(obj);
    }
    
    result.trimToSize();
    
    return result.toArray(ans);
  }
}
