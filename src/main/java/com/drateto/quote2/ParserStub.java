/*
 * Declares an empty public class with no fields or methods.
 */
package com.drateto.quote2;

public class ParserStub {
}
