package app.loader;

import app.trail.Extent;
import app.trail.Path;
import app.trail.Segment;
import app.trail.Skeleton;
import app.trail.Track;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.List;

public class AnimationLoader
{
	// Load a binary animation file, where every value is stored as a float.
	// The last clip in the file is returned.
	public static Track loadBinaryAnimation(String path, Skeleton source, float scale)
	{
		Track clip = null;
		final List<Extent> extents = source.getExtents();
		final List<Segment> indices = source.getSegments();

		// Get the file
		final FileHandle handle = Gdx.files.internal(path);
		final byte[] data = handle.readBytes();

		// Convert the byte data to float data
		ByteBuffer byteBuf = ByteBuffer.wrap(data);
		// asFloatBuffer uses the ByteBuffer's default big-endian order, so the file must be
		// written big-endian.
		FloatBuffer floatBuf = byteBuf.asFloatBuffer();

		floatBuf.clear();
		while (floatBuf.hasRemaining())
		{
			try
			{
			// Read some general header informations from the script
			final int frameCount = Float.floatToIntBits(floatBuf.get());
			// Counts, delays and indices are raw int bits stored in float slots; floatToIntBits
			// returns them unchanged.
			final int frameLength = Float.floatToIntBits(floatBuf.get());

			// Create the clip
			final Track newClip = new Track("");
			// Each clip read replaces the previous one, so only the last clip in the file is
			// returned.
			clip = newClip;

			// Each frame is one delay followed by frameLength records of index, angle, x and y.
			// For example, 2 frames of 3 tiles take 2 + 2 * (1 + 3 * 4) = 28 floats.
			for (int frame = 0; frame < frameCount; ++frame)
			{
				// Read other various info
				final int frameDelay = Float.floatToIntBits(floatBuf.get());

				// Add another segment
				final Path pose = new Path(indices);

				// Read the per-line tiles data
				for (int i = 0; i < frameLength; i++)
				{
					final int index = Float.floatToIntBits(floatBuf.get());
					final float angle = floatBuf.get();
					final float translateX = floatBuf.get();
					final float translateY = floatBuf.get();

					pose.setIndex(i);
					// The index must be a valid position in the skeleton's extents list.
					pose.setExtent(extents.get(index));
					pose.advance(angle);
					// Only translations are multiplied by scale; angles are used as read.
					pose.moveBy(translateX * scale, translateY * scale);
				}

				// Add delay between each frame
				pose.setInterval(frameDelay);

				newClip.addSegment(pose);
			}
			}
			catch(NumberFormatException e)// Catch wrong float format
			{
				e.printStackTrace();
				return clip;
			}
		}
		return clip;
	}

	/**
	 * Paths ending in .xsanim use the binary reader. Otherwise a text format is read: Name,
	 * NumFrames, NumTiles and one skipped line. Each frame then has a header, a Duration line, a
	 * skipped line, NumTiles lines of "index angle x y" and one trailing line. This returns the
	 * last clip, or null if none was read. A parse error returns the clip read so far.
	 */
	public static Track loadAnimation(String path, Skeleton skeleton, float scale)
	{
		if (path.endsWith(".xsanim"))
		{
		return loadBinaryAnimation(path, skeleton, scale);
		}
		Track clip = null;
		final List<Extent> extents = skeleton.getExtents();
		final List<Segment> indices = skeleton.getSegments();
		final FileHandle handle = Gdx.files.internal(path);
		final BufferedReader reader = new BufferedReader(new InputStreamReader(handle.read()));

		try
		{
			while (reader.ready())
			{
				final String name = reader.readLine().replace("Name=", "");
				// The key prefixes are removed with replace, not checked, so lines must come in
				// exactly this order.
				final int frameCount = Integer.parseInt(reader.readLine().replace("NumFrames=", ""));
				final int frameLength = Integer.parseInt(reader.readLine().replace("NumTiles=", ""));
				reader.readLine();// Skip 1 line

				final Track newClip = new Track(name);
				clip = newClip;
				// Collect tile data for every frame of the animation
				for (int frame = 0; frame < frameCount; ++frame)
				{
					reader.readLine();// Skip the frame header
					final int frameDelay = Integer.parseInt(reader.readLine().replace("Duration=",
							""));
					reader.readLine();// Skip another line

					// Set segments for the texture
					final Path pose = new Path(indices);

					for (int i = 0; i < frameLength; i++)
					{
						final String[] tileData = reader.readLine().split(" ");
						final int index = Integer.parseInt(tileData[0]);
						final float angle = Float.parseFloat(tileData[1]);
						final float translateX = Float.parseFloat(tileData[2]);
						final float translateY = Float.parseFloat(tileData[3]);

						pose.setIndex(i);
						pose.setExtent(extents.get(index));
						pose.advance(angle);
						pose.moveBy(translateX * scale, translateY * scale);
					}

					pose.setInterval(frameDelay);
					newClip.addSegment(pose);
					
					reader.readLine();
				}
			}

			reader.close();
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return clip;
	}
}
