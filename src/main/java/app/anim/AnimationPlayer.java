/*
 * Drives a group of sprites that share one vertex buffer and one masked mesh, drawing poses from
 * template skeletons and clips. Skeletons must be loaded with loadFrameSource before addSprite or
 * loadClip, because both pick a template by index. Sprites must be added before build, which sizes
 * the shared buffers from them; drawing comes after build. updateAll advances each sprite's clip
 * and rewrites its pose, and one focused sprite can fire a listener when its clip reports
 * FINISHED. Positions are stored multiplied by scale and divided back out in the getters.
 */
package app.anim;

import app.loader.TileSetLoader;
import app.mesh.MaskedMesh;
import app.trail.IndexListener;
import app.trail.Path;
import app.trail.Skeleton;
import app.trail.TrailMesh;
import app.trail.Track;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.IndexArray;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AnimationPlayer
{
	/**
	 * build allocates only on its first call; sprites added after that are not counted in the
	 * buffers or the index count.
	 */
	private boolean	built			= false;

	// Animation data
	private List<Skeleton>	frameSources;
	private List<String>	texList	= null;
	private AnimationList clips;
	private List<TrailMesh>	sprites;

	private ByteBuffer	vertices;
	private IndexArray	indices, reversedIndices	= null;
	private MaskedMesh		mesh;

	public TrailMesh			focusSprite	= null;
	private IndexListener		listener;
	private int					listenerArg;
	private float scale;

	public AnimationPlayer(String texturePath, float scale)
	{
		this.scale = scale;
		frameSources = new ArrayList<Skeleton>();
		sprites = new ArrayList<TrailMesh>();

		// An empty texture path falls back to the no-argument MaskedMesh.
		if (texturePath.length() > 0)
		{
			mesh = new MaskedMesh(texturePath);
		}
		else
		{
			mesh = new MaskedMesh();

		}
		clips = new AnimationList();
	}


	public void loadFrameSource(String path)
	{
		final Skeleton source = new Skeleton();
		TileSetLoader.loadTileSet(path, source, scale);
		frameSources.add(source);
	}

	public void addSprite()
	{
		addSprite(0);
	}

	/**
	 * Each sprite's offset is the total segment count of the sprites before it times 8 × 2. For
	 * example, earlier sprites with 3 and 5 segments give 8 × 16 = 128.
	 */
	public void addSprite(int templateID)
	{
		final Skeleton source = frameSources.get(templateID);
		final TrailMesh newSprite = new TrailMesh(source);

		// Calculate index start
		int start = 0;
		for (TrailMesh s : sprites)
		{
			start += s.getSource().getSegments().size();
		}

		// Offset of this sprite in the shared vertex buffer
		newSprite.setByteOffset(start * 8 * 2);

		// Add to list
		sprites.add(newSprite);
	}

	public void build(GL20 gl)
	{
		build(gl, false);
	}
	
	public void build(GL20 gl, boolean needReversedIndices)
	{
		// All sprites share one vertex buffer, each one gets its own section.
		if (!built)
		{
			// Calculate the number of quads to process
			int vertexCount = 0;
			for (TrailMesh s : sprites)
			{
				vertexCount += s.getSource().getSegments().size();
			}
			
			allocateBuffers(vertexCount, needReversedIndices);
			mesh.setBuffers(indices, reversedIndices, vertices);		
			// One quad per segment, so 10 segments give 60 indices.
			mesh.setIndexCount(vertexCount * 6);// Six indices per quad
						
			// Send the buffer to each mesh
			for (TrailMesh s : sprites)
			{
				// Every sprite gets the same buffer and writes into it at the offset set in
				// addSprite.
				s.setBuffer(vertices);
			}
			
			built = true;
		}
	}

	public void loadTexture(GL20 gl, int quality)
	{
		mesh.load(gl, quality);
	}

	public void loadTextureRgba4444(GL20 gl, int quality)
	{
		mesh.loadRgba4444(gl, quality);
	}

	public void tintTexture(GL20 gl, int quality, String maskPath, int[] tint)
	{
		mesh.loadTinted(gl, quality, maskPath, tint);
	}
	
	public void loadClip(String path)
	{
		loadClip(path, 0);
	}

	/**
	 * A failed load is dropped, so the next clip that loads takes the ID this one would have had.
	 */
	public void loadClip(String path, int templateID)
	{
		final Skeleton source = frameSources.get(templateID);
		clips.addClip(path, source, scale);
	}

	public void setSpriteClip(int spriteIndex, int clipIndex)
	{
		final TrailMesh sprite = sprites.get(spriteIndex);
		sprite.setTrack(clips.getClip(clipIndex));
		// The dirty flag makes updateSprites plot this sprite on the next update, even for a
		// single-segment clip or a SKIP_UPDATE result.
		sprite.setDirty(true);
	}
	
	public void resetSprite(int spriteID)
	{
		sprites.get(spriteID).finish();
	}

	/**
	 * Acts only on sprite 0.
	 */
	public void selectClip(int ID)
	{
		setSpriteClip(0, ID);
	}

	public float getSpriteX(int spriteIndex)
	{
		return sprites.get(spriteIndex).getOffsetX() / scale;
	}

	public float getSpriteY(int spriteIndex)
	{
		return sprites.get(spriteIndex).getOffsetY() / scale;
	}

	/**
	 * Each quad gets 8 × 2 × 4 = 64 bytes of vertex data. Quad k uses vertices 4k to 4k+3 as the
	 * triangles (4k, 4k+1, 4k+2) and (4k+1, 4k+2, 4k+3); for example, quad 1 gives 4,5,6,5,6,7.
	 * The indices are cast to short, so they stay in range only up to 8192 quads.
	 */
	public void allocateBuffers(int vertexCount, boolean needReversedIndices)
	{
		vertices = BufferUtils.newByteBuffer(vertexCount * 8 * 2 * 4);

		// Two triangles per quad
		final short[] newIndices = new short[vertexCount * 6];
		for (int i = 0, useVal = 0; i < newIndices.length; i += 6, useVal += 4)
		{
			newIndices[i] = (short) (useVal + 0);
			newIndices[i + 3] = newIndices[i + 1] = (short) (useVal + 1);
			newIndices[i + 4] = newIndices[i + 2] = (short) (useVal + 2);
			newIndices[i + 5] = (short) (useVal + 3);
		}
		
		// Copy the indices
		indices = new IndexArray(newIndices.length);
		indices.setIndices(newIndices, 0, newIndices.length);
		
		// Reversing the whole sequence also reverses each triangle's vertex order. Quad 0's six
		// indices become 3,2,1,2,1,0 at the end of the array.
		if (needReversedIndices)
		{
			// Reverse the array from index length - 1 to 0
			short[] reversed = new short[newIndices.length];
			for (int i = 0; i < reversed.length; i++)
				reversed[i] = newIndices[newIndices.length - i - 1];
			
			// Copy and place it in
			reversedIndices = new IndexArray(newIndices.length);
			reversedIndices.setIndices(reversed, 0, reversed.length);
		}
	}

	// Updates the sprites in the given range.
	private void updateSprites(int deltaTime, int start, int end)
	{
		// Because && binds tighter than ||, the skip test drops finished sprites and clean sprites
		// whose clip has one segment.
		for (; start < end; ++start)
		{
			// Get the sprite and its clip
			TrailMesh p = sprites.get(start);
			Track t = p.getTrack();

			// Skip finished sprites and clean single-frame ones.
			if (p.isFinished() || !p.isDirty() && t.getSegmentCount() == 1)
				continue;

			// Update the segment
			PlayState s = t.advance(deltaTime, p);
			
			// Plot the frame
			if (s != PlayState.SKIP_UPDATE || p.isDirty()) 
			{
				Path currentPath = t.getSegment(p.getCurIndex());
				// The skeleton is reset before each plot, so the pose is rebuilt from rest rather
				// than from the last frame.
				p.getSource().resetAll();
				Path nextPath;
				// A dirty sprite is plotted from its current segment alone and its flag is
				// cleared. A clean sprite also passes its previous segment.
				if (p.isDirty())
				{
					nextPath = null;
					p.setDirty(false);
				}
				else
				{
					nextPath = t.getSegment(p.getPrevIndex());
				}
				p.update(nextPath, currentPath);
				
				// If this sprite is focused, send event
				if (listener != null && focusSprite == p && s == PlayState.FINISHED)
					listener.onIndex(listenerArg);
			}
		}
	}

	public void updateAll(int deltaTime)
	{
		updateSprites(deltaTime, 0, sprites.size());
	}

	public void drawMasked(GL20 gl, float r, float g, float b, float a,
			boolean solid)
	{
		// Draw every sprite in one colour, each pixel once, through the stencil
		mesh.drawStencilMasked(gl, r, g, b, a, solid);
	}

	public void draw(GL20 gl)
	{
		mesh.render(gl);
	}

	public void drawSprite(GL20 gl, int indexCount)
	{
		mesh.renderCount(gl, indexCount);
	}

	public void dispose(GL20 gl)
	{
		mesh.release(gl);
	}

	public void bind(GL20 gl)
	{
		mesh.bind(gl);
	}

	public void setSpriteX(int spriteIndex, float x)
	{
		final TrailMesh s = sprites.get(spriteIndex);
		// The offset is stored scaled, and getSpriteX divides by scale to return the caller's
		// units.
		s.setOffsetX(scale * x);
		s.setDirty(true);
		s.markDirty();
	}

	public void setSpritePosition(int spriteIndex, float x, float y)
	{
		final TrailMesh s = sprites.get(spriteIndex);
		s.setOffset(scale * x, scale * y);
		s.setDirty(true);
		s.markDirty();
	}

	/**
	 * A sprite that is not a layout sprite is pinned to its current frame through setSpriteFrame
	 * with looped false. That calls finish, so updateSprites skips it afterwards.
	 */
	public void moveSprite(int spriteIndex, float x, float y, boolean isLayoutSprite)
	{
		if (isLayoutSprite)
		{
			setSpritePosition(spriteIndex, x, y);
		}
		else
		{
			// Other sprites are moved and then held on their current frame
			final TrailMesh p = sprites.get(spriteIndex);
			setSpritePosition(spriteIndex, x, y);
			int frame = p.getCurIndex();
			setSpriteFrame(spriteIndex, frame, false);
		}
	}

	public void setSpriteVisible(int spriteIndex, boolean visible)
	{
		sprites.get(spriteIndex).setClosed(visible);
	}

	public void setSpriteFrame(int spriteIndex, int frame)
	{
		setSpriteFrame(spriteIndex, frame, false);
	}

	/**
	 * Only frames below the clip's segment count are applied; larger frames leave the sprite
	 * unchanged. Looped restarts segment 0 and marks the sprite dirty so updates keep running.
	 * Otherwise the sprite is finished and stays on this frame.
	 */
	public void setSpriteFrame(int spriteIndex, int frame, boolean looped)
	{
		TrailMesh sprite = sprites.get(spriteIndex);
		Track clip = sprite.getTrack();
		if (frame < clip.getSegmentCount())
		{
			Path newframe = clip.getSegment(frame);
			sprite.getSource().resetAll();

			if (looped)
			{
				sprite.startSegment(0);
				sprite.setDirty(true);
				sprite.markDirty();
			}
			else
			{
				sprite.setDirty(false);
				sprite.finish();
			}
			// The cursor is set before update, and update gets a null previous segment, so the
			// frame is drawn on its own.
			sprite.setCursor(frame, 0);
			sprite.update(null, newframe);
		}
	}

	public void setSpriteAtEnd(int spriteIndex, boolean looped)
	{
		int end = sprites.get(spriteIndex).getTrack().getSegmentCount();
		// A clip of 5 segments puts the sprite on frame 4.
		setSpriteFrame(spriteIndex, end - 1, looped);
	}

	public void setSpriteListener(int spriteIndex, IndexListener executor)
	{
		setSpriteListener(spriteIndex, executor, 0);
	}

	/**
	 * A new call replaces the previous listener, watched sprite and argument. The argument is
	 * passed back unchanged in onIndex.
	 */
	public void setSpriteListener(int spriteIndex, IndexListener executor, int arg)
	{
		// Only one sprite is watched; the listener fires when its clip finishes.
		this.listener = executor;
		this.focusSprite = getSprite(spriteIndex);
		this.listenerArg = arg;
	}
	
	public void setSpriteLooped(int spriteIndex, boolean looped)
	{
		sprites.get(spriteIndex).setReversed(looped);
	}

	public TrailMesh getSprite(int spriteIndex)
	{
		return sprites.get(spriteIndex);
	}

	public int getSpriteCount()
	{
		return sprites.size();
	}
}
