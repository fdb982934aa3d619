/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package LanleRex;

public class EmptySdkStub {}
