/*
 * Declares an empty class with no fields or methods.
 */
package com.pribeto.ProApp.buy;

public class Demo {
  }
