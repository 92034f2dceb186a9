package com.belnetix.font;

import app.FileNames;
import app.Shaders;
import app.loader.TextureLoader;
import app.trail.Glyph;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.IndexArray;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.BufferUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap font read from a glyph file; builds the vertex and index buffers for drawing text.
 */
public class BitmapFont {
	String fontPath; // Path to the font texture page
	private float lineSpacing = 0.06f; // Height of line as percentage of the full character height
	/**
	 * 64 glyphs take 256 vertices and 384 indices, and vertex numbers must stay within unsigned
	 * short range.
	 */
	private int maxChars = 64; // Number of characters to allocate
	/**
	 * Four floats per vertex, so 16 floats per glyph quad.
	 */
	private int vertexStride = 16;
	
	private float unitScale; // Unit scale for glyph sizes
	private float densityX;
	private float densityY;
	private TextAlign alignment; // Text alignment
	private float cursorX; // X position where the next glyph is written
	private float textX; // X position of text
	private float textY; // Y position of text
	private float wrapWidth;
	
	/**
	 * Indexed by code point minus firstCharCode.
	 */
	List<Glyph> glyphs;
	TextureLoader page = null;
	
	private IndexArray indexArray;
	private ByteBuffer vertexBuffer;
	ShaderProgram shader;
	
	private int charCount;
	private int firstCharCode;
	
	/**
	 * These are shared by loops in several methods, and lineCenterOffset reads length, so callers
	 * must set it first.
	 */
	private int index;
	private int length;
	private int codePoint;

	public BitmapFont(float unitScale, TextAlign alignment, float densityX, float densityY) {
		initBuffers();
		this.unitScale = unitScale;
		this.alignment = alignment;
		this.densityX = densityX;
		this.densityY = densityY;
	}
	
	/**
	 * Loads a texture font file.
	 * @param path - Path to font CFG file
	 * @param fontWidth - The zoom scale the texture page was drawn at
	 * @param fontHeight - The zoom scale the texture page was drawn at
	 */
	private void loadGlyphs(String path, float fontWidth, float fontHeight) {
		glyphs = new ArrayList<Glyph>();
		try {
			FileHandle fileHandle = Gdx.files.internal(path);
			
			byte[] bytes = fileHandle.readBytes();
			InputStream inStream = new ByteArrayInputStream(bytes);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));

			try {
				// The first line must be "FirstCharCode=N"; a missing or non-numeric line throws
				// past both catches, which only take IOException.
				firstCharCode = Integer.parseInt(reader.readLine().replace("FirstCharCode=", ""));
				while (reader.ready()) {
					String line = reader.readLine();
					// A "Glyph#" header line is followed by a line "left top right bottom [scale]"
					// separated by single spaces.
					if (line != null && line.startsWith("Glyph#")) {
						line = reader.readLine();
						String[] data = line.split(" ");
						Glyph glyph = new Glyph();
						float src_left =  Float.parseFloat(data[0]);
						float src_top =  Float.parseFloat(data[1]);
						float src_right =  Float.parseFloat(data[2]);
						float src_bottom =  Float.parseFloat(data[3]);
						
						// Calculate dimensions of glyph based on mesh coordinates
						float vWidth = Math.abs(src_right - src_left);
						float vHeight = Math.abs(src_bottom - src_top);
						if (data.length > 4) {
							// Optional fifth value scales the glyph
							float glyphScale = Float.parseFloat(data[4]);
							// For example, left 0.1, right 0.3, unitScale 2 and glyphScale 1.5
							// give width 0.2*2*1.5 = 0.6.
							glyph.width = vWidth * unitScale * fontWidth * glyphScale;
							glyph.height = glyphScale * (vHeight * unitScale * fontHeight);
						} else {
							glyph.width = vWidth * unitScale * fontWidth;
							glyph.height = vHeight * unitScale * fontHeight;
						}

						// Corner k has texture coordinates (u[k], v[k]), in the
						// top-left, top-right, bottom-left, bottom-right order the layout writes.
						glyph.u[0] = src_left;
						glyph.v[0] = src_top;
						glyph.u[1] = src_right;
						glyph.v[1] = src_top;
						
						glyph.u[2] = src_left;
						glyph.v[2] = src_bottom;
						glyph.u[3] = src_right;
						glyph.v[3] = src_bottom;

						glyphs.add(glyph);
					}
				}
				inStream.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Initialize vertex and index buffers. Not re-run per frame.
	 * Called after values are set for character limit.
	 */
	private void initBuffers() {
    	float vertices[] = new float[this.maxChars * 2 * 8];
        for (index = 0; index < vertices.length; index++) {
        	vertices[index] = index;
        }
        
        ByteBuffer mbb = ByteBuffer.allocateDirect(this.maxChars * 2 * 8 * 4);
        mbb.order(ByteOrder.nativeOrder());
        // 64*2*8*4 = 4096 bytes, which is 1024 floats, 16 per glyph.
        vertexBuffer = BufferUtils.newByteBuffer(vertices.length * 4);
        mbb.flip();
        
    	ByteBuffer ibb = ByteBuffer.allocateDirect(this.maxChars * 6 * 2);
        ibb.order(ByteOrder.nativeOrder());
        short indices[] = new short[ibb.asShortBuffer().capacity()];
        int base = 0;
        // Two triangles per quad, (0,1,2) and (1,2,3) from base, so the third glyph, with base 8,
        // gets 8,9,10,9,10,11.
        for (index = 0; index < indices.length; index += 6) {
            indices[index] = (short) (base + 0);
            indices[index + 1] = (short) (base + 1);
            indices[index + 2] = (short) (base + 2);
            indices[index + 3] = (short) (base + 1);
            indices[index + 4] = (short) (base + 2);
            indices[index + 5] = (short) (base + 3);
            base += 4;
        }
		indexArray = new IndexArray(indices.length);
		indexArray.setIndices(indices, 0, indices.length); // Copy the indices into the Index Array
		// Captured once here, so a later change to Shaders.spriteShader is not seen.
		shader = Shaders.spriteShader;
	}

	
	/** Loads the glyph file; the texture page path is derived from it.
	 * 
	 * @param path - Name of font CFG file
	 */
	public void load(String path) {
		// Page path
		fontPath = path.replace(".glyphs", FileNames.getStdfExtension());
		loadGlyphs(path, 1, 1);
	}
	
	
	/**
	 * Initialize the internal texture page.
	 */
	public void initPage(GL20 gl, int quality) {
		page = new TextureLoader();
		page.loadRgba4444(gl, fontPath, quality);
	}
	
	/**
	 * Lays out the text, shrinking the scale if the text would be wider than the given width.
	 */
	public void drawFitted(String text, float x, float y, float scale, float width) {
		// Glyph widths already include unitScale, so it is divided out before comparing with
		// width.
		float measurement = measureWidth(text) * scale / unitScale;
		
		// Shrink the scale so the text fits.
		if (measurement > width) {
			// For example, measurement 300, width 200 and scale 1 give scale 0.667, which makes
			// the text 200 wide.
			layoutText(text, x, y, width / measurement * scale);
		} else { // Lay it out at the given scale.
			layoutText(text, x, y, scale);
		}
	}
	
	/**
	 * Prepares the mesh buffers with text for rendering.
	 * @param text - Text to print
	 * @param x - X position in pixels
	 * @param y - Y position in pixels
	 * @param scale - Scale text by this amount (0-1)
	 */
	public void layoutText(String text, float x, float y, float scale) {
		vertexBuffer.clear();
		FloatBuffer vertBuffer = vertexBuffer.asFloatBuffer();
		textX = x;
		textY = y;
    	// Both coordinates are scaled by the product of the two densities.
    	float newX = x * (densityX * densityY);
    	float newY = y * (densityX * densityY);
		// Caps the quads to the buffer size, and must be set before lineCenterOffset, which reads
		// it.
		length = Math.min(text.length(), maxChars);


		charCount = 0;
		
		if (alignment == TextAlign.CENTER) {
			cursorX =  lineCenterOffset(text) * scale;
		} 
		else { // TextAlign.LEFT
			cursorX = 0;
		}
		float printStartX = cursorX;
		float printStartY = 0;
		float glyphX = 0;
		float glyphY = 0;
		
		for (index = 0; index < length; index++) {
			codePoint = Character.codePointAt(text, index) - firstCharCode;
			// '_' always breaks the line, while a space breaks it only once the line exceeds
			// wrapWidth, which stays 0 (off) unless set.
			if (text.charAt(index) == '_' || ( wrapWidth > 0 && 
					text.charAt(index) == ' ' 
					&& cursorX - printStartX > wrapWidth)) {
				// Subtracting half the last glyph's width offsets the half-width step taken before
				// the next glyph.
				cursorX = printStartX - glyphX/2;
				printStartY -= unitScale * scale * densityY * lineSpacing;
				continue;
			} 
				
			// Characters outside the glyph list are skipped and use no quad slot.
			if (hasGlyph(codePoint)) {
				Glyph glyph = glyphs.get(codePoint);
				glyphX = glyph.width * scale;
				glyphY = glyph.height * scale;
				

			    if (charCount > 0) {
			    	// cursorX is the glyph centre, so widths 0.2 then 0.4 put centres at 0 and
			    	// 0.1+0.2 = 0.3.
			    	cursorX += glyphX/2;
			    }
				
				// Slots by charCount rather than index, so skipped characters leave no gaps.
				vertBuffer.position(charCount*16);
			    vertBuffer.put(cursorX + newX - glyphX/2);
			    vertBuffer.put(printStartY + newY + glyphY/2);
			    vertBuffer.put(glyph.u[0]);
				vertBuffer.put(glyph.v[0]);
				vertBuffer.put(cursorX + newX + glyphX/2);
			    vertBuffer.put(printStartY + newY + glyphY/2);
				vertBuffer.put(glyph.u[1]);
				vertBuffer.put(glyph.v[1]);
				vertBuffer.put(cursorX + newX - glyphX/2);
				vertBuffer.put(printStartY + newY -glyphY/2);
				vertBuffer.put(glyph.u[2]);
				vertBuffer.put(glyph.v[2]);
				vertBuffer.put(cursorX + newX + glyphX/2);
				vertBuffer.put(printStartY + newY - glyphY/2);
				vertBuffer.put(glyph.u[3]);
				vertBuffer.put(glyph.v[3]);
				
				cursorX += glyphX/2;
				charCount++;
			}
		}
		
		// TODO More sane way of handling char count
		charCount *= 6;
	}
	
	
	/**
	 * Whether a code point, already less firstCharCode, has a glyph in the list.
	 */
	private boolean hasGlyph(int codePoint) {
		return codePoint >= 0 && codePoint < glyphs.size();
	}
	
	
	/**
	 * Returns the difference between the midline and the first character on a line of text.
	 */
	private float lineCenterOffset(String text) {
		float measurement = 0;
		
		// An empty line or a single glyph needs no shift to be centred.
		if (text.length() <= 1) {
			return measurement;
		}
		
		// Uses the field length set by the caller, not text.length().
		for (index = 0; index < length; index++) {
    		codePoint = Character.codePointAt(text,  index) - firstCharCode;
    		if (hasGlyph(codePoint)) {
    			measurement += glyphs.get(codePoint).width;
    		}
    	}
		

		
		codePoint = Character.codePointAt(text,  0) - firstCharCode;
		// Steps back half the total width plus half the first width, since cursorX is a centre:
		// widths 0.2, 0.4, 0.2 total 0.8 and give -0.3, so centres fall at -0.3, 0 and 0.3.
		return -1*measurement/2 + (hasGlyph(codePoint) ? glyphs.get(codePoint).width/2 : 0);
	}
	
	
	/**
	 * Measures the width of a string with the current layout.
	 */
	private float measureWidth(String text) {
		float measurement = 0;
		// Covers the whole text, not capped at maxChars.
		for (index = 0; index < text.length(); index++) {
    		codePoint = Character.codePointAt(text, index) - firstCharCode;
    		if (hasGlyph(codePoint)) {
    			measurement += glyphs.get(codePoint).width;
    		}
		}
		
		return measurement;
	}
	
	/***
	 * Render the string directly to the screen.
	 */
	public void draw(GL20 gl) {
		// Without a page, whatever texture is currently bound is used.
		if (page != null) {
			page.bind(gl);
		}
    	
		// This does not begin the shader, so the caller must already have it active.
		int loc = shader.getAttributeLocation("a_position");
		vertexBuffer.position(0);
		shader.enableVertexAttribute(loc);
		shader.setVertexAttribute(loc, 2, GL20.GL_FLOAT, false, vertexStride, vertexBuffer);
		int texLoc = shader.getAttributeLocation("a_texCoords");
		vertexBuffer.position(8);
		shader.enableVertexAttribute(texLoc);
		shader.setVertexAttribute(texLoc, 2, GL20.GL_FLOAT, false, vertexStride, vertexBuffer);
    	ShortBuffer indexBuffer = indexArray.getBuffer();
    	indexBuffer.position(0);
    	indexBuffer.limit(charCount);
		gl.glDrawElements(GL20.GL_TRIANGLES, indexArray.getNumIndices(), GL20.GL_UNSIGNED_SHORT, indexBuffer);
		shader.disableVertexAttribute(loc);
		shader.disableVertexAttribute(texLoc);
	}

	/**
	 * Release the font texture page.
	 */
	public void dispose(GL20 gl) {
		if (page != null) {
			page.dispose(gl);
			// Cleared so a second dispose does nothing and draw skips binding.
			page = null;
		}
	}
	
	/**
	 * Set the text alignment of the font. TextAlign can be either TextAlign.LEFT or TextAlign.CENTER.
	 */
	public void setAlignment(TextAlign align) {
		this.alignment = align;
	}
	
	
	/**
	 * Lays out text split into lines at underscores, shrinking the scale if the longer of the
	 * first two lines would be wider than the given width.
	 */
	public void layoutLines(String text, float x, float y, float scale, float width) {
		String length_text;
		if (text.contains("_")) {
			String[] lines = text.split("_", -1);
			length_text = lines[0].length() > lines[1].length() ? lines[0] : lines[1];
		}
		else {
			length_text = text;
		}
		float txtLength = measureWidth(length_text) * scale / unitScale;
		if (txtLength > width) {
			layoutLines(text, x, y, width / txtLength * scale);
		} else { // Lay it out at the given scale.
			layoutLines(text, x, y, scale);
		}
	}
	
	
	/***
	 * Lays out text split into lines at underscores.
	 */
	public void layoutLines(String text, float x, float y, float scale) {
		String[] lines = text.split("_");
		
		charCount = 0;
		
		float txtOffset = 0;
		int loopCount = 0;
		
		if (lines.length > 1) { // Multiple lines
			// Caps the scale at 0.7, so 1.0 becomes 0.7 and 0.5 stays 0.5.
			scale *= 0.7f / (scale < 0.7f ? scale / (scale / 0.7f) : scale);
			// The first line is raised by 0.6 of a line-spacing step, and each following line is
			// lowered by 0.08 units.
			txtOffset += unitScale * scale * densityY * lineSpacing * 0.6f;
		}
		
		for (String line : lines) {
			// loopCount is the first quad slot for this line, so lines don't overwrite each other.
			layoutGlyphs(line, x, y, scale, loopCount, txtOffset);
			loopCount += length;
			txtOffset -= unitScale * scale * densityY * 0.08f;
			// Counts the characters layoutGlyphs wrote, one quad each.
			charCount += length;
		}
		
		// TODO More sane way of handling char count
		charCount *= 6;
	}
	
	
	/**
	 * Prepares the vertices for rendering a line of text ("this sentence will be drawn on one line").
	 * 
	 * @param text - Text to print
	 * @param x - Starting x position
	 * @param y - Starting y position
	 * @param scale - Text scale 0-1
	 * @param offset - Index of the first glyph slot to write
	 * @param heightOffset - Vertical offset of the line
	 */
	private void layoutGlyphs(String text, float x, float y, float scale, int offset, float heightOffset) {
		// clear resets only position and limit, so quads from earlier lines stay, which
		// layoutLines relies on.
		vertexBuffer.clear();
		FloatBuffer vertBuffer = vertexBuffer.asFloatBuffer();
		
    	float newX = x * (densityX * densityY);
    	float newY = y * (densityX * densityY);
		// Must be set before lineCenterOffset, which reads it. Lines share the maxChars slots.
		length = Math.min(text.length(), maxChars - offset);
		

		
		if (alignment == TextAlign.CENTER) {
			cursorX =  lineCenterOffset(text) * scale;
		} 
		else { // TextAlign.LEFT
			cursorX = 0;
		}
		
		for (index = 0; index < length; index++) {
			codePoint = Character.codePointAt(text, index) - firstCharCode;
			// A character without a glyph keeps its slot, as an empty quad.
			if (!hasGlyph(codePoint)) {
				vertBuffer.position((offset + index)*16);
				vertBuffer.put(new float[16]);
				continue;
			}
			Glyph glyph = glyphs.get(codePoint);
			float gWidth = glyph.width * scale;
			float gHeight = glyph.height * scale;
			
			
		    // The index is per line, so each line's first glyph is centred on the starting cursor.
		    if (index > 0) {
		    	cursorX += gWidth/2;
		    }
				
			vertBuffer.position((offset + index)*16);
		    vertBuffer.put(cursorX + newX - gWidth/2);
		    vertBuffer.put(heightOffset + newY + gHeight/2);
		    vertBuffer.put(glyph.u[0]);
			vertBuffer.put(glyph.v[0]);
						
			vertBuffer.put(cursorX + newX + gWidth/2);
		    vertBuffer.put(heightOffset + newY + gHeight/2);
			vertBuffer.put(glyph.u[1]);
			vertBuffer.put(glyph.v[1]);
				
			vertBuffer.put(cursorX + newX - gWidth/2);
			vertBuffer.put(heightOffset + newY -gHeight/2);
			vertBuffer.put(glyph.u[2]);
			vertBuffer.put(glyph.v[2]);
		
			vertBuffer.put(cursorX + newX + gWidth/2);
			vertBuffer.put(heightOffset + newY - gHeight/2);
				
			vertBuffer.put(glyph.u[3]);

			vertBuffer.put(glyph.v[3]);
			
			// Update cursor for next glyph
			cursorX += gWidth/2;
		}
	}
}
