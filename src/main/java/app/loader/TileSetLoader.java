package app.loader;

import app.trail.Extent;
import app.trail.Segment;
import app.trail.Skeleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class TileSetLoader
{
	// Load a tile set script into the skeleton's tile order, segments and
	// texture extents.
	public static void loadTileSet(String path, Skeleton skeleton, float scale)
	{
		// The first line holds TileCount and the second a comma-separated TileOrder. A mismatch is
		// only logged, and the length of the order list decides the number of segments.
		final List<Integer> animIdx = skeleton.getIndices();
		final List<Extent> extents = skeleton.getExtents();
		final List<Segment> indices = skeleton.getSegments();

		final FileHandle handle = Gdx.files.internal(path);
		final BufferedReader reader = new BufferedReader(new InputStreamReader(handle.read()));

		try
		{
			final int tileTotal = Integer.parseInt(reader.readLine().replace("TileCount=", ""));
			final String[] tileList = reader.readLine().replace("TileOrder=", "").split(",");

			// Check for tile count
			if (tileList.length != tileTotal)
			{
				System.out.println("[!] Tile order array and tile count mismatch: Something is missing.");
			}

			// Register each tile
			int animChunk = 0;
			for (int i = 0; i < tileList.length; i++)
			{
				animIdx.add(Integer.parseInt(tileList[i]));
				// Segment i is named Tile#i and has id i, matching the position of its order
				// entry.
				indices.add(new Segment("Tile#" + animChunk, animChunk));
				animChunk++;
			}

			// Load per tile information
			while (reader.ready())
			{
				// A TileImage# line starts a tile and the next line holds its data. Extents are
				// appended in file order, so an extent's index is its TileImage position.
				String currentLine = reader.readLine();
				if (currentLine == null || currentLine.length() <= 0 || !currentLine
						.startsWith("TileImage#"))
				{
					continue;
				}

				// Extract information of this tile
				String[] lineData = reader.readLine().split(" ");
				// After four coordinates come optional flags: H_FLIP, X_SCALE=f for x only, or a
				// bare number scaling both axes. For example, "X_SCALE=2 0.5" gives x 1.0 and y
				// 0.5.
				float scaleX = 1.0f;
				float scaleY = 1.0f;

				for (int i = 4; i < lineData.length; i++)
				{
					if (lineData[i].equals("H_FLIP"))// Horizontal flip: swap the left and right coordinates
					{
						String temp = lineData[2];
						lineData[2] = lineData[0];
						lineData[0] = temp;
					}
					else if (lineData[i].startsWith("X_SCALE="))
					{
						scaleX *= Float
								.parseFloat(lineData[i].replace("X_SCALE=", ""));
					}
					else
					{
						scaleX *= Float.parseFloat(lineData[i]);
						scaleY *= Float.parseFloat(lineData[i]);
					}
				}

				// Create a new extent and add to the list
				final Extent tileGroup = new Extent();

				// Calculate texture mapping from the file
				float minx = Float.parseFloat(lineData[0]);
				// The vertical coordinates are flipped as 1 - v, so 0.25 becomes 0.75.
				float maxy = 1 - Float.parseFloat(lineData[1]);
				float maxx = Float.parseFloat(lineData[2]);
				float miny = 1 - Float.parseFloat(lineData[3]);

				tileGroup.setExtent(minx, maxy, maxx, miny, scaleX * scale, scaleY
						* scale);
				extents.add(tileGroup);
			}

			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Offsets are recomputed even when reading stopped on an IOException.
		skeleton.updateOffsets();
	}
}
