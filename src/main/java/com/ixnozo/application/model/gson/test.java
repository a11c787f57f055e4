/*
 * Empty public class with no fields, methods or constructors declared.
 */
package com.ixnozo.application.model.gson;

public class test {
}
