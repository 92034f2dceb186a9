/*
 * Keeps loaded clips in load order, so a clip's position is its ID; addClip appends only when the
 * loader returns a clip, so failed loads take no ID.
 */
package app.anim;

import app.loader.AnimationLoader;
import app.trail.Skeleton;
import app.trail.Track;

import java.util.ArrayList;
import java.util.List;

public class AnimationList
{
	private List<Track> clips;

	AnimationList()
	{
		clips = new ArrayList<Track>();
	}

	public Track getClip(int ID)
	{
		return clips.get(ID);
	}

	public boolean addClip(final String path, final Skeleton skeleton, final float scale)
	{
		final Track clip = AnimationLoader.loadAnimation(path, skeleton, scale);

		if (clip != null)
		{
			clips.add(clip);
			return true;
		}
		else
		{
			return false;
		}
	}
}
