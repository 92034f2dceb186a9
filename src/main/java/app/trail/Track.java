/*
 * Ordered list of Paths, each lasting its interval in milliseconds, with length caching their
 * total. advance moves a TrailMesh's cursor: from the mesh's current path and that path's start
 * time, it walks forward until a path ends after the new end time. It reports whether the mesh
 * needs an update, can skip it, or has finished.
 */
package app.trail;

import app.anim.PlayState;

import java.util.ArrayList;
import java.util.List;

public class Track {
	public String name;
	private int length;
	
	private List<Path> segments;
	
	public Track(String name) {
		this.name = name;
		segments = new ArrayList<Path>();
	}
	
	public Track() {
		segments = new ArrayList<Path>();
	}
	
	public PlayState advance(int curTime, TrailMesh mesh) {
		// advance the mesh cursor through the segments up to the new end time
		int endTime = mesh.getEndIndex() + curTime;
		int segment = 0, lastSegment = 0;
		int reference = mesh.getCurIndex();
		int candidate = reference;
		int startElapsed = mesh.getCurOffset();
		Path item;
		PlayState state;
		while(candidate < segments.size()) {
			item = segments.get(candidate);
			// Example: with intervals 500 and 500, cursor 0 and offset 0, an end time of 700
			// passes path 0 (which ends at 500) and stops at path 1 (which ends at 1000), so the
			// cursor becomes (1, 500) and the result is UPDATE.
			if(item.getInterval() + startElapsed > endTime) {
				segment = candidate;
				break;
			} else if(candidate == segments.size() - 1) {
				if(!mesh.isReversed()) {
					// park the cursor at the last segment
					mesh.setCursor(segments.size() - 1, startElapsed);
					mesh.setFinished(true);
				} else {
					// restart from the beginning, keeping the overshoot
					mesh.startSegment(endTime - getLength());
				}
				state = PlayState.FINISHED;
				return state;
			}
			lastSegment = candidate;
			startElapsed += item.getInterval();
			candidate++;
		}
		mesh.setEndIndex(endTime);
		// If the list is empty, the loop never runs and the result is SKIP_UPDATE.
		if(segment == reference) {
			state = PlayState.SKIP_UPDATE;
		} else {
			mesh.setCursor(segment, startElapsed);
			state = PlayState.UPDATE;
		}
		return state;
	}
	
	public Path getSegment(int index) {
		return segments.get(index);
	}
	
	public void addSegment(Path segment) {
		segments.add(segment);
		length += segment.getInterval();
	}

	public int getLength() {
		return length;
	}

	public int getSegmentCount() {
		return segments.size();
	}
}
