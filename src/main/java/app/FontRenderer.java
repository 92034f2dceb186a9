/*
 * Draws text as textured quads cut from a glyph atlas. load reads a glyph description file and
 * derives the texture path, and createTexture then loads that texture. buildVertices fills one
 * shared interleaved buffer with four vertices (x, y, u, v) per glyph and leaves glyphCount as the
 * index count, which render uses to draw indexed triangles with the current shader. The calls run
 * in this order: construct, load, createTexture, then buildVertices before each render. The
 * private helpers all reuse glyphIndex as scratch state.
 */
package app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.IndexArray;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.BufferUtils;

import app.loader.TextureLoader;
import app.trail.Glyph;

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

public class FontRenderer {

    /**
     * Texture path made in load from the glyph file name; createTexture reads it, so load must
     * come first.
     */
    String fontPath;
    List<Glyph> glyphs;
    ShaderProgram shader;
    /**
     * Code point of glyph 0, read from the glyph file header; a character's glyph index is its
     * code point minus this value.
     */
    private int firstChar;
    private float wrapWidth;
    /**
     * Counts emitted glyphs while buildVertices runs, then holds six indices per glyph; render
     * limits the index buffer to this.
     */
    private int glyphCount;
    /**
     * Characters processed, capped at maxGlyphs so the vertices fit the preallocated buffers.
     */
    private int textLength;
    private int glyphIndex;
    /**
     * Center of the current glyph relative to the line origin, before the x offset is added.
     */
    private float cursorX;
    private float originX;
    private float originY;
    TextureLoader texture = null;
    private IndexArray indices;
    private ByteBuffer vertexBuffer;
    /**
     * Fraction of fontScale * scale * viewScale moved down at each line break.
     */
    private float lineSpacing = 0.06F;
    /**
     * Sizes both buffers, so it must be set before initBuffers runs, as the second constructor
     * does.
     */
    private int maxGlyphs = 64;
    /**
     * Bytes per vertex: four floats (x, y, u, v) of 4 bytes each.
     */
    private int vertexStride = 16;
    private float fontScale;
    private Alignment alignment;
    private float worldScale;
    private float viewScale;

    /**
     * rs and vs multiply together to scale the x, y origin in buildVertices; vs also scales the
     * line step.
     */
    public FontRenderer(float scale, Alignment align, float rs, float vs) {
        initBuffers();
        fontScale = scale;
        alignment = align;
        worldScale = rs;
        viewScale = vs;
    }

    /**
     * Sets maxGlyphs before initBuffers so the buffers get that capacity; 100 glyphs give room for
     * 600 indices.
     */
    public FontRenderer(float scale, Alignment align, float rs, float vs, int maxGlyphsCount) {
        maxGlyphs = maxGlyphsCount;
        initBuffers();
        fontScale = scale;
        alignment = align;
        worldScale = rs;
        viewScale = vs;
    }

    /**
     * Expects a first line "FirstCharCode=<n>", then a "Glyph#" line before each "x1 y1 x2 y2
     * [scale]" line of atlas coordinates. Glyphs are indexed by file order, so entry i stands for
     * code point firstChar + i. Size is the coordinate extent times fontScale, scaleX/scaleY and
     * the optional fifth value: x1 0.1 and x2 0.3 with fontScale 2 give a width of about 0.4.
     */
    private void loadGlyphs(String filename, float scaleX, float scaleY) {
        glyphs = new ArrayList<>();
        try {
            FileHandle fh = Gdx.files.internal(filename);
            InputStream is = new ByteArrayInputStream(fh.readBytes());
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            try {
                firstChar = Integer.parseInt(br.readLine().replace("FirstCharCode=", ""));
                while(br.ready()) {
                    String line = br.readLine();
                    if(line != null && line.startsWith("Glyph#")) {
                        line = br.readLine();
                        String[] values = line.split(" ");
                        Glyph glyph = new Glyph();
                        float x1 = Float.parseFloat(values[0]);
                        float y1 = Float.parseFloat(values[1]);
                        float x2 = Float.parseFloat(values[2]);
                        float y2 = Float.parseFloat(values[3]);
                        float w;
                        float h;
                        // A fifth value scales only this glyph, on top of fontScale.
                        if(values.length > 4) {
                            float scale = Float.parseFloat(values[4]);
                            w = Math.abs(x2 - x1) * fontScale * scaleX * scale;
                            h = Math.abs(y2 - y1) * fontScale * scaleY * scale;
                        } else {
                            w = Math.abs(x2 - x1) * fontScale * scaleX;
                            h = Math.abs(y2 - y1) * fontScale * scaleY;
                        }
                        glyph.width = w;
                        glyph.height = h;
                        // Corner order must match the vertex order written in buildVertices and
                        // the 0,1,2 / 1,2,3 index pattern from initBuffers.
                        glyph.u[0] = x1;
                        glyph.v[0] = y1;  // TL
                        glyph.u[1] = x2;
                        glyph.v[1] = y1;  // TR
                        glyph.u[2] = x1;
                        glyph.v[2] = y2;  // BL
                        glyph.u[3] = x2;
                        glyph.v[3] = y2;  // BR
                        glyphs.add(glyph);
                    }
                }
                is.close();
            } catch(IOException ex) {
                ex.printStackTrace();
            }
        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sizes the vertex buffer at 16 floats (64 bytes) per glyph, which is exactly four vertices of
     * vertexStride bytes. It also builds a fixed index list of six shorts per glyph, so the same
     * indices serve any text up to maxGlyphs.
     */
    private void initBuffers() {
        float[] rawFloats = new float[maxGlyphs * 2 * 8];
        int byteCount = maxGlyphs * 2 * 8 * 4;
        for(int i = 0; i < rawFloats.length; i++) {
            rawFloats[i] = (float) i;
        }
        ByteBuffer vertices = ByteBuffer.allocateDirect(byteCount);
        vertices.order(ByteOrder.nativeOrder());
        vertexBuffer = BufferUtils.newByteBuffer(rawFloats.length * 4);
        vertices.flip();
        ByteBuffer buffer = ByteBuffer.allocateDirect(maxGlyphs * 6 * 2);
        buffer.order(ByteOrder.nativeOrder());
        short[] rawIndices = new short[buffer.asShortBuffer().capacity()];
        int offset = 0;
        // Two triangles per quad: glyph k uses 4k,4k+1,4k+2 and 4k+1,4k+2,4k+3, so glyph 1 gives
        // 4,5,6,5,6,7. Offsets above 32767 wrap when cast to short.
        for(int i = 0; i < rawIndices.length; i += 6) {
            rawIndices[i] = (short) (offset + 0);
            rawIndices[i + 1] = (short) (offset + 1);
            rawIndices[i + 2] = (short) (offset + 2);
            rawIndices[i + 3] = (short) (offset + 1);
            rawIndices[i + 4] = (short) (offset + 2);
            rawIndices[i + 5] = (short) (offset + 3);
            offset += 4;
        }
        indices = new IndexArray(rawIndices.length);
        indices.setIndices(rawIndices, 0, rawIndices.length);
        // Takes whatever Shaders.spriteShader holds now, so Shaders.compileShaders should run
        // before construction, or setShader must be called afterward.
        shader = Shaders.spriteShader;
    }

    /**
     * For example, "font.glyphs" gives a texture path of "font.stdf"; every ".glyphs" occurrence
     * in the name is replaced.
     */
    public void load(String filename) {
        fontPath = filename.replace(".glyphs", FileNames.getStdfExtension());
        loadGlyphs(filename, 1.0F, 1.0F);
    }

    public void createTexture(GL20 gl, int quality) {
        texture = new TextureLoader();
        texture.loadRgba4444(gl, fontPath, quality);
    }

    /**
     * Only the origin is multiplied by worldScale * viewScale; glyph sizes are scale *
     * glyph.width. Glyphs are centered on cursorX and step by half the previous width plus half
     * their own. With widths 2 and 4 and left alignment, the first glyph spans -1..1, and the
     * second is centered at 3 and spans 1..5.
     */
    public void buildVertices(String text, float x, float y, float scale) {
        // Resets the position so the float view made next starts writing at the first vertex.
        vertexBuffer.clear();
        FloatBuffer fVerts = vertexBuffer.asFloatBuffer();
        originX = x;
        originY = y;
        x = x * (worldScale * viewScale);
        y = y * (worldScale * viewScale);
        textLength = Math.min(text.length(), maxGlyphs);
        glyphCount = 0;
        // Centered lines start left of zero by half their width; left alignment starts at 0.
        cursorX = alignedOffset(0, text, scale);
        float lineStartX = cursorX;
        float lineOffset = 0.0F;
        float gw = 0.0F;
        int i = 0;
        while(i < textLength) {
            int cp = Character.codePointAt(text, i);
            glyphIndex = cp - firstChar;
            // Glyph index 63 always breaks the line. Index 0 also breaks it, but only when
            // wrapWidth is positive and the line has grown wider than wrapWidth; otherwise the
            // character is drawn.
            if(glyphIndex != 63 && (!(wrapWidth > 0.0F) || glyphIndex != 0 || !(cursorX - lineStartX > wrapWidth))) {
                // Indexes past the table emit nothing and do not advance the cursor; characters
                // below firstChar give a negative index, which List.get rejects.
                if(glyphIndex < glyphs.size()) {
                    Glyph glyph = glyphs.get(glyphIndex);
                    gw = scale * glyph.width;
                    float gh = scale * glyph.height;
                    // The first glyph stays centered on the start position; each later glyph first
                    // advances by half its own width.
                    if(glyphCount > 0) {
                        cursorX += gw / 2.0F;
                    }
                    // Each emitted glyph owns 16 floats, so skipped characters leave no gaps in
                    // the buffer.
                    fVerts.position(glyphCount * 16);
                    fVerts.put(cursorX + x - gw / 2.0F);
                    // The top edge is y + gh/2; vertices go TL, TR, BL, BR with lineOffset pulling
                    // later lines down.
                    fVerts.put(lineOffset + y + gh / 2.0F);
                    fVerts.put(glyph.u[0]);
                    fVerts.put(glyph.v[0]);
                    fVerts.put(cursorX + x + gw / 2.0F);
                    fVerts.put(lineOffset + y + gh / 2.0F);
                    fVerts.put(glyph.u[1]);
                    fVerts.put(glyph.v[1]);
                    fVerts.put(cursorX + x - gw / 2.0F);
                    fVerts.put(lineOffset + y - gh / 2.0F);
                    fVerts.put(glyph.u[2]);
                    fVerts.put(glyph.v[2]);
                    fVerts.put(cursorX + x + gw / 2.0F);
                    fVerts.put(lineOffset + y - gh / 2.0F);
                    fVerts.put(glyph.u[3]);
                    fVerts.put(glyph.v[3]);
                    // Leaves the cursor at this glyph's right edge for the next advance.
                    cursorX += gw / 2.0F;
                    glyphCount++;
                }
            } else {
                // The next glyph adds half its own width, so its center lands at alignedOffset(i +
                // 1) minus half the previous width plus half its own.
                cursorX = alignedOffset(i + 1, text, scale) - gw / 2.0F;
                // For example, fontScale 1, scale 1, viewScale 1 and the default spacing move the
                // line down by 0.06.
                lineOffset -= fontScale * scale * viewScale * lineSpacing;
            }
            i++;
        }
        // Turns the glyph count into an index count, six per quad, for render.
        glyphCount *= 6;
    }

    /**
     * Measures the line that starts at index, so each centered line is centered on its own width.
     */
    private float alignedOffset(int index, String text, float scale) {
        return alignment == Alignment.CENTER ? lineWidthFrom(index, text) * scale : 0.0F;
    }

    /**
     * Sums unscaled widths up to the next index-63 glyph or textLength. It returns the first
     * glyph's center so the line is centered on zero: widths 2 and 4 give -3 + 1 = -2.
     * Single-character text, or a line starting at textLength, gives 0. It overwrites glyphIndex.
     */
    private float lineWidthFrom(int start, String text) {
        float offset = 0.0F;
        if(text.length() != 1 && start < textLength) {
            float width = 0.0F;
            int index = start;
            while(index < textLength) {
                int cp = Character.codePointAt(text, index);
                glyphIndex = cp - firstChar;
                if(glyphIndex != 63) {
                    if(glyphIndex < glyphs.size()) {
                        width += glyphs.get(glyphIndex).width;
                    }
                    index++;
                } else {
                    break;
                }
            }
            int cp = Character.codePointAt(text, start);
            glyphIndex = cp - firstChar;
            float firstGlyphWidth = glyphs.get(glyphIndex).width;
            return -width / 2.0F + firstGlyphWidth / 2.0F;
        } else {
            return offset;
        }
    }

    /**
     * Adds up the widths of every character, including index-63 line breaks, as a single line; the
     * result includes fontScale but not any call scale.
     */
    private float textWidth(String text) {
        float width = 0.0F;
        for(int i = 0; i < text.length(); i++) {
            int cp = Character.codePointAt(text, i);
            glyphIndex = cp - firstChar;
            if(glyphIndex < glyphs.size()) {
                width += glyphs.get(glyphIndex).width;
            }
        }
        return width;
    }

    /**
     * Sets only the attribute arrays. The shader must already be bound, with uMVPMatrix and cColor
     * set by the caller.
     */
    public void render(GL20 gl) {
        if(texture != null) {
            texture.bind(gl);
        }
        int shaderLoc = shader.getAttributeLocation("a_position");
        // Both attributes read one interleaved buffer, and the offset of each pointer comes from
        // the buffer position at the time of the call.
        vertexBuffer.position(0);
        shader.enableVertexAttribute(shaderLoc);
        shader.setVertexAttribute(shaderLoc, 2, GL20.GL_FLOAT, false, vertexStride, vertexBuffer);
        int texCoordsLoc = shader.getAttributeLocation("a_texCoords");
        // Byte 8 skips the two position floats to reach u, v; the 16-byte stride moves to the next
        // vertex.
        vertexBuffer.position(8);
        shader.enableVertexAttribute(texCoordsLoc);
        shader.setVertexAttribute(texCoordsLoc, 2, GL20.GL_FLOAT, false, vertexStride, vertexBuffer);
        ShortBuffer i = indices.getBuffer();
        i.position(0);
        i.limit(glyphCount);
        gl.glDrawElements(GL20.GL_TRIANGLES, indices.getNumIndices(), GL20.GL_UNSIGNED_SHORT, i);
        shader.disableVertexAttribute(shaderLoc);
        shader.disableVertexAttribute(texCoordsLoc);
    }

    /**
     * Releases only the texture; because the field is nulled, a second call does nothing.
     */
    public void dispose(GL20 gl) {
        if(texture != null) {
            texture.dispose(gl);
            texture = null;
        }
    }

    /**
     * Takes effect at the next buildVertices; vertices already built keep their layout.
     */
    public void setAlignment(Alignment align) {
        alignment = align;
    }

    public void resetAlignment() {
        alignment = Alignment.LEFT;
    }

    public void setLineSpacing(float spacing) {
        lineSpacing = spacing;
    }

    public void bindTexture(GL20 gl) {
        if(texture != null) {
            texture.bind(gl);
        }
    }

    public void setShader(ShaderProgram shaderProgram) {
        shader = shaderProgram;
    }

    /**
     * The scale shrinks just enough to fit. Glyph widths already hold fontScale, so with textWidth 4
     * and scale 2 the width is 8; a maxWidth of 4 gives scale 4/8*2 = 1.
     */
    public void drawFitted(String text, float x, float y, float scale, float maxWidth) {
        float width = textWidth(text) * scale;
        if(width > maxWidth) {
            buildVertices(text, x, y, maxWidth / width * scale);
        } else {
            buildVertices(text, x, y, scale);
        }
    }
}
