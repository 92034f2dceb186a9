/*
 * Fills a shared ByteBuffer with a skeleton's vertex data: four Vertex records per entry of the
 * skeleton's index list, each tied to a segment. update feeds each node of the target Path to its
 * segment, rewrites texture coordinates when the extent changed, then flushVertices writes every
 * transformed position. Track.advance moves the cursor fields through the setters, and setBuffer
 * must be called before update.
 */
package app.trail;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class TrailMesh {
	private Skeleton source;
	private boolean closed;
	private boolean reversed;
	private boolean finished;
	private Track track;
	private float scale = 1.0f;
	/**
	 * curIndex is the current path of the Track, curOffset is that path's start time, endIndex is
	 * the time reached, and prevIndex is the index held before the last move.
	 */
	private int prevIndex;	// cursor start
	private int curIndex;
	private int endIndex;	// cursor end
	private int curOffset;
	/**
	 * Added to float-buffer indices, so it counts floats.
	 */
	private int byteOffset;
	private List<Vertex> vertices = new ArrayList<Vertex>();
	private Vec2 offset = new Vec2();
	private ByteBuffer buffer; // mesh buffer
	private Vec2 tmp = new Vec2(); // reused for uploading to VBO
	private List<Segment> segments;
	private boolean dirty;
	
	public TrailMesh(Skeleton source) {
		List<Integer> indices = source.getIndices();
		for(int i = 0; i < indices.size(); ++i) {
			// four vertices per segment index
			vertices.add(new Vertex(indices.get(i)));
			vertices.add(new Vertex(indices.get(i)));
			vertices.add(new Vertex(indices.get(i)));
			vertices.add(new Vertex(indices.get(i)));
		}
		this.source = source;
		// cache to the segment array for easy access in VBO composition
		this.segments = source.getSegments();
	}
	
	public Skeleton getSource() {
		return source;
	}
	
	private void writeVertices(int index, int offset, Extent extent) {
		buffer.clear();
		FloatBuffer clonedFB = buffer.asFloatBuffer();
		int dex;
		Vertex d;
		for(int i = 0; i < 4; ++i) {
			d = vertices.get(index + i);
			switch(i) {
	            case 0: // LEFT-BOTTOM
	            	d.x = 0;
	            	// y is 0 at the top, so the bottom corners take the full height.
	            	d.y = extent.size[1];
	            	d.u = extent.corners[0];
	            	d.v = extent.corners[1];
	                break;
	            case 1: // RIGHT-BOTTOM
	            	d.x = extent.size[0];
	            	d.y = extent.size[1];
	            	d.u = extent.corners[2];
	            	d.v = extent.corners[1];
	                break;
	            case 2: // LEFT-TOP
	            	d.x = 0;
	            	d.y = 0;
	            	d.u = extent.corners[0];
	            	d.v = extent.corners[3];
	                break;
	            case 3: // RIGHT-TOP
	            	d.x = extent.size[0];
	            	d.y = 0;
	            	d.u = extent.corners[2];
	            	d.v = extent.corners[3];
	                break;
	         }
			vertices.set(index + i, d);
			// The caller passes byteOffset + start*4; with start 8 and byteOffset 0, the first
			// corner's u lands at float 34.
			dex = offset + i*4;
			clonedFB.position(dex + 2); // only write u/v's 
			clonedFB.put((d.u));
			clonedFB.put(1-(d.v)); // flip v to match the OpenGL texture origin
		}
	}
	
	
	// animation
    public void update(Path from, Path to) {
    	for(int i = 0; i < segments.size(); ++i) {
    		Segment d = segments.get(i);
    		Extent extent = to.getExtent(i);
    		d.setExtent(extent);
    		Position pos = to.getPosition(i);
    		if(!closed) {
    			// The node's x acts as the angle and y, z as the target; in closed mode the mesh
    			// offset is passed separately so it is applied after the mirror.
    			d.update(pos.getX(), pos.getY() + offset.x, pos.getZ() + offset.y);
    		} else {
    			d.updateFull(pos.getX(), pos.getY(), pos.getZ(), offset.x, offset.y);
    		}
    		// Texture coordinates are rewritten only when from is null or the extent object
    		// differs by reference; positions are rewritten every time.
    		if(from == null || from.getExtent(i) != to.getExtent(i)) {
    			// do partial update
    			int offset = d.getStart();
    			writeVertices(offset, byteOffset + offset * 4, extent);
    		}
        }
    	// write all vertex positions into the buffer
    	flushVertices();
    }
    
    private void flushVertices() {
    	buffer.clear();
		FloatBuffer clonedFB = buffer.asFloatBuffer();
    	for(int i = 0; i < vertices.size(); ++i) {
    		Vertex d = vertices.get(i);
    		Segment s = segments.get(d.segmentIndex);
    		s.getPoint(d.x, d.y, tmp);
    		// Writes x and y at the start of each four-float vertex and leaves the u and v set by
    		// writeVertices.
    		clonedFB.position(byteOffset + i * 4);
    		clonedFB.put(tmp.x);
    		clonedFB.put(tmp.y);
    	}
    }
    
	public Track getTrack() {
		return track;
	}
	
	public void setTrack(Track track) {
		this.track = track;
		// reset cursor
		endIndex = prevIndex = curIndex = 0;
		curOffset = 0;
		finished = false;
	}
	
	public int getPrevIndex() {
		return prevIndex;
	}
	public int getCurIndex() {
		return curIndex;
	}
	
	public int getEndIndex() {
		return endIndex;
	}

	public int getCurOffset() {
		return curOffset;
	}
	
	public void startSegment(int curTime) {
		prevIndex = curIndex;
		curIndex = 0;
		// Track.advance passes the overshoot past the track length here, so playback resumes from
		// that leftover time.
		endIndex = curTime;
		curOffset = 0;
		finished = false;
	}
	
	public void setCursor(int index, int offset) {
		prevIndex = curIndex;
		curIndex = index;
		curOffset = offset;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public void setByteOffset(int byteOffset) {
		this.byteOffset = byteOffset;
	}

	public float getOffsetX() {
		return offset.x;
	}

	public void setOffsetX(float offsetX) {
		this.offset.x = offsetX;
	}

	public float getOffsetY() {
		return offset.y;
	}
	
	public void setOffset(float offsetX, float offsetY) {
		this.offset.x = offsetX;
		this.offset.y = offsetY;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public boolean isReversed() {
		return reversed;
	}

	public void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	public boolean isFinished() {
		return finished;
	}
	
	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void finish() {
		this.finished = true;
	}
	
	public void markDirty() {
		// Also clears finished so playback can resume.
		finished = false;
		dirty = true;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setBuffer(ByteBuffer buffer) {
		this.buffer = buffer;
		
	}
	
}
