/*
 * Holds an x and y coordinate plus an integer index. All three are set only in the constructor and
 * are read through the getters.
 */
package app.core;

public class Coordinate {
    private int index;
    private double x;
    private double y;

    public Coordinate(double newX, double newY, int newIndex) {
        this.x = newX;
        this.y = newY;
        this.index = newIndex;
    }

    public int getIndex() {
        return this.index;
    }

    public double getY() {
        return this.y;
    }

    public double getX() {
        return this.x;
    }
}
