/*
 * Pairs one Position with an Extent, which stays null until setExtent is called.
 */
package app.trail;

public class Node {
	private Position position;
	private Extent extent;
	
	public Node(Position position) {
		this.position = position;
	}
	
	public Position getPosition() {
		return position;
	}
	
	public Extent getExtent() {
		return extent;
	}
	
	public void setExtent(Extent extent) {
		this.extent = extent;
	}
}
