package app.loader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class SoundListLoader
{
	// Load a sound script and fill the sound and music lists. Sound names
	// already in the bank are skipped.
	public static void loadAudio(String path, List<Sound> soundRefs,
			List<Music> musicRefs, List<String> sndBank)
	{
		try
		{
			// Read the script file
			FileHandle handle = Gdx.files.internal(path);
			BufferedReader reader = new BufferedReader(new InputStreamReader(handle.read()));

			// Load track list
			while (reader.ready())
			{
				String currentLine = reader.readLine();
				String[] chunks = currentLine.split(" ");
				if (currentLine == null || currentLine.length() <= 0)
					continue;

				// Only the second space-separated word is used, as the name of
				// data/snd/sounds/<name>.wav.
				if (currentLine.startsWith("LOAD_SOUND "))//load sound initialization
				{
					// A line that fails, such as one with a missing name or file, is skipped, and
					// reading continues.
					try
					{
						// A name is added to the bank only together with its sound, so soundRefs
						// and sndBank keep matching indices if they matched on entry.
						if (sndBank.indexOf(chunks[1]) == -1)
						{
							final Sound newSnd = Gdx.audio.newSound(Gdx.files
									.internal("data/snd/sounds/" + chunks[1] + ".wav"));
							soundRefs.add(newSnd);
							sndBank.add(chunks[1]);
						}
					}
					catch (Exception e)
					{
					}
				}
				else if (currentLine.startsWith("LOAD_MUSIC "))//load music initialization
				{
					// Music has no duplicate check, so every LOAD_MUSIC line adds an entry.
					try
					{
						final Music newMus = Gdx.audio.newMusic(Gdx.files
								.internal("data/snd/musics/" + chunks[1] + ".ogg"));
						musicRefs.add(newMus);
					}
					catch (Exception e)
					{
					}
				}
			}

			reader.close();
		}
		catch (IOException e)
		{
		}
	}
}
