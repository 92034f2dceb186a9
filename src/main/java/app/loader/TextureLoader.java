package app.loader;

import app.FileNames;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;

import java.nio.IntBuffer;

public class TextureLoader
{
	Texture texture;
	private String path;
	private IntBuffer idBuffer;
	private int textureId;
	private boolean loaded = false;

	private boolean linear;
	private boolean mipmaps;

	public TextureLoader()
	{
		// Sensible defaults
		linear = true;
		mipmaps = false;
	}

	public void load(GL20 gl, String path, int quality)
	{
		// Other extensions go to loadPlaceholder, which sets nothing. The loaded flag stays false,
		// so bind and dispose use textureId.
		if (path.endsWith(FileNames.getStdfExtension()))
		{
			loadTexture(gl, path, quality, false);
		}
		else
		{
			loadPlaceholder(gl, path, "", quality);
		}
	}

	public void loadRgba4444(GL20 gl, String path, int quality)
	{
		loadTexture(gl, path, quality, true);
	}

	private void loadTexture(GL20 gl, String path, int quality, boolean compress)
	{
		this.path = resolvePath(path, quality);
		FileHandle handle = Gdx.files.internal(this.path);
		Pixmap pixrgb = new Pixmap(handle), pixrgba;
		
		if (compress)
		{
			// Convert the image to RGBA4444
			pixrgba = new Pixmap(pixrgb.getWidth(), pixrgb.getHeight(), Format.RGBA4444);
			pixrgba.drawPixmap(pixrgb, 0, 0);
			// In this case the source is released here, and the converted copy is released after
			// upload.
			pixrgb.dispose();
		}
		else
		{
			pixrgba = pixrgb;
		}
		
		if (!mipmaps)
		{
			texture = new Texture(pixrgba);

			if (linear)
				texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			else
				texture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		}
		else
		{
			// Load mipmaps
			texture = new Texture(pixrgba, true);

			if (linear)
				texture.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
			else
				texture.setFilter(TextureFilter.MipMapNearestNearest, TextureFilter.Nearest);
		}

		texture.setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
		// When not compressing, pixrgba is pixrgb, so this single dispose releases it.
		pixrgba.dispose();
		loaded = true;
	}

	private String resolvePath(String path, int quality)
	{
		// A quality of 0 picks the density from the screen size. Otherwise 1 means ldpi, 2 means
		// mdpi, and anything else leaves the path unchanged.
		return quality == 0 ? autoDensityPath(path) : densityPath(path, quality);
	}

	private void loadPlaceholder(GL20 gl, String path, String name, int quality)
	{
	}

	public static String densityPath(String link, int density)
	{
		// The link must contain a dot. The suffix goes before the extension, so "a/b.png" with
		// density 1 becomes "a/b_ldpi.png".
		String extension = link.substring(link.lastIndexOf("."));
		switch (density)
		{
		case 1:
			link = link.replace(extension, "_ldpi" + extension);
			break;
		case 2:
			link = link.replace(extension, "_mdpi" + extension);
			break;
		case 3:
		default:
			;
		}
		return link;
	}

	public static String autoDensityPath(String link)
	{
		int hdpi = Gdx.graphics.getWidth();
		int vdpi = Gdx.graphics.getHeight();
		int avail = Math.max(hdpi, vdpi);

		// This uses the larger screen side. For example, 800x480 gives 800, which selects mdpi.
		if (avail < 480)
		{
			return densityPath(link, 1);// LDPI
		}
		else if (avail < 1024)
		{
			return densityPath(link, 2);// MDPI
		}
		else
		{
			return densityPath(link, 3);// HDPI
		}
	}

	public void bind(GL20 gl)
	{
		if (loaded)
			texture.bind();
		else
			gl.glBindTexture(GL20.GL_TEXTURE_2D, textureId);
	}

	public void dispose(GL20 gl)
	{
		// Zeroing textureId makes a repeated call do nothing for an unloaded texture.
		if (loaded)
			texture.dispose();
		else if (textureId != 0)
		{
			idBuffer.put(0, textureId);
			idBuffer.position(0);
			idBuffer.limit(1);
			Gdx.gl.glDeleteTextures(1, idBuffer);
			textureId = 0;
		}
	}

	public void loadTinted(GL20 gl, String pathBase, int quality, String pathRed, int[] tint)
	{
		path = resolvePath(pathBase, quality);

		String redPath = resolvePath(pathRed, quality);

		// Where the mask pixel's low byte is set, the base pixel's color bytes
		// are replaced by the tint scaled with the mask's high byte; the base
		// pixel's low byte is kept.
		Pixmap pixmap = new Pixmap(Gdx.files.internal(path));// Base texture
		Pixmap redMap = new Pixmap(Gdx.files.internal(redPath));// The tint mask

		// If the sizes differ, no tint is applied and the base texture is uploaded unchanged.
		if (pixmap.getWidth() == redMap.getWidth() && pixmap.getHeight() == redMap.getHeight())
		{
			for (int i = 0; i < pixmap.getHeight(); i++)// Step down
			{
				for (int j = 0; j < pixmap.getWidth(); j++)
				{
					// Low byte of the mask pixel
					int currentRED = redMap.getPixel(j, i) & 0xFF;
					
					if (currentRED > 0)
					{
						// High byte of the mask pixel
						int a = redMap.getPixel(j, i) >> 0x18 & 0xFF;
						
						int r = tint[0];
						// Each tint channel is scaled by the mask's high byte with integer
						// division. For example, a tint of 200 with a = 128 gives 200 * 128 / 255
						// = 100. Tint values are expected to be 0 to 255 so they do not spill into
						// the neighbouring byte.
						r = r * (a) / (0xFF);
						
						int g = tint[1];
						g = g * (a) / (0xFF);
						
						int b = tint[2];
						b = b * (a) / (0xFF);
						int color = (r << 24 | g << 16 | b << 8) | (pixmap.getPixel(j, i) & 0xFF);
						pixmap.drawPixel(j, i, color);
					}
				}
			}
		}

		// Send new pixmap to the texture create
		texture = new Texture(pixmap, true);
		// The texture is built with mipmaps but given a Linear minification filter.
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		pixmap.dispose();
		redMap.dispose();
		loaded = true;
	}
}
