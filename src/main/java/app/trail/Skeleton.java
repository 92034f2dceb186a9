/*
 * Owns the extents, the segments and an index list that orders segments in the vertex buffer.
 * updateOffsets inverts that list so each segment learns which vertex its four vertices start at.
 */
package app.trail;

import java.util.ArrayList;
import java.util.List;

public class Skeleton {
	private List<Extent> extents;
	private List<Segment> segments;
	private List<Integer> indices;
	
	public Skeleton() {
		this.extents = new ArrayList<Extent>();
		this.segments = new ArrayList<Segment>();
		this.indices = new ArrayList<Integer>();
	}
	
	public void updateOffsets() {
		Segment segment;
		int index = 0, offset;
		List<Integer> offsets = new ArrayList<Integer>();
		// initialize offsets list
		for(int i = 0; i < indices.size(); ++i) {
			offsets.add(-1);
		}
		// collect segment offsets
		for(int i = 0; i < indices.size(); ++i) {
			index = indices.get(i);
			// This is the inverse mapping: indices [2,0,1] give offsets [1,2,0], so segment 0
			// starts at vertex 4.
			offsets.set(index, i);
		}
		// assign segment offsets
		for(int i = 0; i < segments.size(); ++i) {
			offset = offsets.get(i) * 4; // four vertices per segment
			segment = segments.get(i);
			segment.setStart(offset);
		}
	}

	public List<Extent> getExtents() {
		return extents;
	}

	public List<Segment> getSegments() {
		return segments;
	}

	public List<Integer> getIndices() {
		return indices;
	}
	

	public void resetAll() {
		for(Segment i : segments) {
			i.reset();
		}
	}
	
}
