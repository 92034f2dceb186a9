/*
 * Mutable holder for three public int values, with no behaviour.
 */
package app;

public class Point3i {

    public int first;
    public int second;
    public int third;
}
