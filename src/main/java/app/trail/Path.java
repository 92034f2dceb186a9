/*
 * Holds one Node per given segment, each with a zero Position and no Extent. It also holds a
 * cursor index that selects which node advance, moveBy and setExtent change, and a duration in
 * milliseconds that defaults to 500.
 */
package app.trail;

import java.util.ArrayList;
import java.util.List;

public class Path {
	public List<Node> nodes = new ArrayList<Node>();
	private int index;
	private int interval;
	
	public Path(List<Segment> segments) {
		for(int i = 0; i < segments.size(); ++i) {
			Node node = new Node(new Position());
			nodes.add(node);
		}
		index = 0;
		interval = 500;
	}
	
	public void advance(float pixels) {
		Position pos = getPosition(index);
		// Adds to the selected node's x, which TrailMesh later passes to Segment as the rotation
		// angle.
		pos.setX(pos.getX() + pixels);
	}
	
	public void moveBy(float y, float z) {
		Position pos = getPosition(index);
		pos.setYZ(pos.getY() + y, pos.getZ() + z);
	}
	
	public int getInterval() {
		return interval;
	}
	
	public void setInterval(int timeMs) {
		interval = timeMs;
	}
	
	public Extent getExtent(int index) {
		return nodes.get(index).getExtent();
	}
	
	public void setExtent(Extent extent) {
		nodes.get(index).setExtent(extent);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Position getPosition(int index) {
		return nodes.get(index).getPosition();
	}

}
