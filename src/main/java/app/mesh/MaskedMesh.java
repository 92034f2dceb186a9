/*
 * Draws a textured mesh whose interleaved vertices and triangle indices come from buffers handed
 * in by setBuffers, with its texture loaded by name through a TextureLoader. Each vertex takes 16
 * bytes: two position floats at byte 0 and two texture-coordinate floats at byte 8, and every draw
 * method points a_position and a_texCoords there. setBuffers must run before any draw, and
 * setIndexCount before drawVertices or render, since those read the stored buffers and count.
 * drawRangeWith and drawStencilMasked switch shaders themselves and leave Shaders.spriteShader
 * begun on return.
 */
package app.mesh;

import app.Shaders;
import app.loader.TextureLoader;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.IndexArray;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 *  Textured mesh drawn from shared vertex and index buffers, optionally through the stencil buffer.
 */
public class MaskedMesh {
	private int indexCount;
	/**
	 * Bytes from one vertex to the next: four floats of four bytes each.
	 */
	private int vertexStride = 16;
	/**
	 * Index buffer that drawVertices reads; drawStencilMasked points it at the reverse set for one
	 * draw, then back.
	 */
	ShortBuffer indices = null;
	IndexArray indexArray = null;
	IndexArray reverseIndexArray = null;
	private ByteBuffer vertexBuffer = null;

	public float[] vertices = null;
	
	String name;
	private TextureLoader texture;
	
	
	/**
	 * Leaves name and texture null, and only bind, release and drawRangeWith check for that.
	 */
	public MaskedMesh() {

	}
	
	/**
	 * Only this constructor creates the texture loader, which load, loadRgba4444 and loadTinted
	 * call without a null check.
	 */
	public MaskedMesh (String name) {
		this.name = name;
		texture = new TextureLoader();
	}
	
	public void load(GL20 gl, int quality) {
		texture.load(gl, name, quality);
	}
	
	public void loadRgba4444(GL20 gl, int quality) {
		texture.loadRgba4444(gl, name, quality);
	}
	
	public void loadTinted(GL20 gl, int quality, String maskName, int[] palette) {
		texture.loadTinted(gl, this.name, quality, maskName, palette);
	}
	
	
	public void release(GL20 gl) {
		if (texture != null) {
			texture.dispose(gl);
		}
	}
	
	
	public void bind(GL20 gl) {
		if (texture != null) {
			texture.bind(gl);
		}
	}
	
	
	public void setBuffers(IndexArray indexArray, IndexArray reverseIndexArray, ByteBuffer vertexBuffer) {
		this.indexArray = indexArray;
		this.reverseIndexArray = reverseIndexArray;
		this.vertexBuffer = vertexBuffer;
		// drawStencilMasked later resets indices to this same index array's buffer.
		indices = indexArray.getBuffer();
	}
	
	public void setIndexCount(int indexCount) {
		this.indexCount = indexCount;
	}
	
	/**
	 * Draws the first indexCount indices of the current index buffer without beginning or ending
	 * the shader, so the caller must set that up.
	 */
	public void drawVertices(GL20 gl, ShaderProgram shader) {
		int loc = shader.getAttributeLocation("a_position");
		vertexBuffer.position(0);
		shader.enableVertexAttribute(loc);
		shader.setVertexAttribute(loc, 2, GL20.GL_FLOAT, false, vertexStride, vertexBuffer);
		int texLoc = shader.getAttributeLocation("a_texCoords");
		// Byte 8 skips the two position floats, so the texture attribute reads the second half of
		// each 16-byte vertex.
		vertexBuffer.position(8);
		shader.enableVertexAttribute(texLoc);
		shader.setVertexAttribute(texLoc, 2, GL20.GL_FLOAT, false, vertexStride, vertexBuffer);
    	indices.position(0);
    	gl.glDrawElements(GL20.GL_TRIANGLES, indexCount, GL20.GL_UNSIGNED_SHORT, indices);
    	shader.disableVertexAttribute(loc);
    	shader.disableVertexAttribute(texLoc);
	}
	
	
	public void render(GL20 gl) {
		bind(gl);
		drawVertices(gl, Shaders.spriteShader);
	}
	
	public void renderCount(GL20 gl, int count) {
		// Draws indices 0 up to count with the sprite shader.
		drawRange(gl, Shaders.spriteShader, 0, count);
	}
	
	
	/**
	 * Draw a range of indices
	 */
	public void drawRange(GL20 gl, ShaderProgram shader, int start, int end) {
		drawRangeWith(gl, shader, indexArray.getBuffer(), start, end);
	}
	
	/**
	 * Draw range of indices using given index buffer
	 */
	public void drawRangeWith(GL20 gl, ShaderProgram shader, ShortBuffer indexBuffer, int start, int end) {
		if (texture != null) {
			texture.bind(gl);
		}
		shader.begin();	
		int loc = shader.getAttributeLocation("a_position");
		vertexBuffer.position(0);
		shader.enableVertexAttribute(loc);
		shader.setVertexAttribute(loc, 2, GL20.GL_FLOAT, false, vertexStride, vertexBuffer);
		int texLoc = shader.getAttributeLocation("a_texCoords");
		vertexBuffer.position(8);
		shader.enableVertexAttribute(texLoc);
		shader.setVertexAttribute(texLoc, 2, GL20.GL_FLOAT, false, vertexStride, vertexBuffer);
		// Position and limit pick the slice glDrawElements reads; for start 6 and end 12 it draws
		// 6 indices, which is two triangles.
		indexBuffer.position(start);
		indexBuffer.limit(end);
    	gl.glDrawElements(GL20.GL_TRIANGLES, end - start, GL20.GL_UNSIGNED_SHORT, indexBuffer);
    	shader.disableVertexAttribute(loc);
    	shader.disableVertexAttribute(texLoc);
    	// Resets position and limit so later users of the shared index buffer see all of it.
    	indexBuffer.clear();
    	shader.end();
    	// Leaves the sprite shader begun for the caller, even when another shader was passed in.
    	Shaders.spriteShader.begin();
	}
	
	/**
	 * Draws the mesh with the reverse index set in a single color using the mask shader.
	 * The stencil buffer keeps each pixel from being drawn more than once.
	 */
	public void drawStencilMasked(GL20 gl, float r, float g, float b, float a, boolean colorAttrib) {
		if (reverseIndexArray == null) {
			throw new IllegalStateException("Reverse index array is null: Use 'loadData(gl, true)' instead.");
		}
		bind(gl); // Bind texture
		
		ShaderProgram prevShader = Shaders.spriteShader;
		ShaderProgram activeShader = Shaders.maskShader;
		// Turn off old shader
		prevShader.end();
		activeShader.begin();
		

		// Stencil is cleared to 0 and a fragment passes only where it is still 0, then increments
		// it, so overlapping triangles cover each pixel once.
		gl.glEnable(GL20.GL_STENCIL_TEST);
        gl.glClear(GL20.GL_STENCIL_BUFFER_BIT);
        gl.glStencilFunc(GL20.GL_EQUAL, 0, 0xFF);
        gl.glStencilOp(GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_INCR);

		activeShader.setUniform4fv("cColor", new float[]{r, g, b, a}, 0, 4);
        // The reverse set is drawn with the same indexCount as the normal set.
        indices = reverseIndexArray.getBuffer();
        if (!colorAttrib) {
    		drawVertices(gl, activeShader);
        }
        else {
        	activeShader.setUniformf("solid", 1);
        	drawVertices(gl, activeShader);
        	activeShader.setUniformf("solid", 0);
        }
        indices = indexArray.getBuffer(); // Reset to normal index array
        
        gl.glDisable(GL20.GL_STENCIL_TEST);
        
		activeShader.end();
		// Restores the sprite shader, as drawRangeWith also leaves it.
		prevShader.begin();
	}

}
