/*
 * Builds a two-triangle quad as four interleaved x, y, u, v vertices in a direct buffer and draws
 * it by pointing shader attributes into that buffer. interpolate, setX and setY rewrite single
 * floats in place to animate width or position without rebuilding the mesh. renderTinted switches
 * to a solid-colour shader around an ordinary render.
 */
package app.trail;

import app.Shaders;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.IndexArray;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A basic textured quad and simple animation.
 */
public class TexturedQuad {
	float left, bottom, right, top, width, height;
	float scale;
	ByteBuffer vertexBuffer;
	IndexArray indexArray;
	private float alpha;
	
	// size of element in vertex buffer in bytes: two position floats + two texture coord floats
	private final int stride = (2 + 2) * 4; 
	float uMin, vMin, uMax, vMax; // crop parameters
	
	public TexturedQuad(float scale, float left, float bottom, float right, float top) {
		setBounds(scale, left, bottom, right, top);
		uMin = 0; vMin = 0; uMax = 1; vMax = 1;
		this.buildMesh();
	}
	
	public TexturedQuad(float scale, float left, float bottom, float right, float top, float uMin, float vMin, float uMax, float vMax) {
		setBounds(scale, left, bottom, right, top);
		this.uMin = uMin;
		this.vMin = vMin;
		this.uMax = uMax;
		this.vMax = vMax;
		this.buildMesh();
	}

	private void setBounds(float scale, float left, float bottom, float right, float top) {
		this.left = scale * (left);
		// Example: setBounds(2, 10, 5, 20, 8) gives left 20, bottom 26, right 60 and top 10, so
		// width is 40 and height is -16.
		this.bottom = scale * (bottom + top);
		this.right = scale * (left + right);
		this.top = scale * (bottom);
		this.width = this.right - this.left;
		this.height = this.top - this.bottom;
		this.scale = scale;
	}
	
	public void interpolate(float mixFactor) {
		// With left 20 and right 60, a mixFactor of 0.5 gives 40; uMax moves by the same fraction,
		// so the texture is cropped rather than stretched.
		float newRight = left + mixFactor * (right - left);
		float newUMax = uMin + mixFactor * (uMax - uMin);

		// asFloatBuffer starts its view at the byte buffer's position, so the position is reset
		// first.
		vertexBuffer.position(0);
		FloatBuffer floatBuffer = vertexBuffer.asFloatBuffer();
		// Float indices 4 and 12 are the x values of right-hand vertices 1 and 3, and 6 and 14 are
		// their u values.
		floatBuffer.position(4);
		floatBuffer.put(newRight);
		floatBuffer.position(6);
		floatBuffer.put(newUMax);
		floatBuffer.position(12);
		floatBuffer.put(newRight);
		floatBuffer.position(14);
		floatBuffer.put(newUMax);
	}

	public void setX(float newLeft) {
		vertexBuffer.position(0);
		FloatBuffer floatBuffer = vertexBuffer.asFloatBuffer();
		floatBuffer.position(0);
		floatBuffer.put(newLeft * scale);
		floatBuffer.position(4);
		// width is already scaled, so only newLeft is multiplied by scale.
		floatBuffer.put(newLeft * scale + width);
		floatBuffer.position(8);
		floatBuffer.put(newLeft * scale);
		floatBuffer.position(12);
		floatBuffer.put(newLeft * scale + width);
	}

	public void setY(float newTop) {
		vertexBuffer.position(0);
		FloatBuffer floatBuffer = vertexBuffer.asFloatBuffer();
		floatBuffer.position(1);
		floatBuffer.put(newTop * scale);
		floatBuffer.position(5);
		floatBuffer.put(newTop * scale);
		floatBuffer.position(9);
		// Vertices 0 and 1 take the new y, and vertices 2 and 3 are offset by height.
		floatBuffer.put(newTop * scale + height);
		floatBuffer.position(13);
		floatBuffer.put(newTop * scale + height);
	}

	private void buildMesh() {
	    float vertices[] = {
	            left, bottom, uMin, vMin,
	            right, bottom, uMax, vMin,
	            left, top, uMin, vMax,
	            right, top, uMax, vMax
	            };
		
	    // Triangles 0-1-2 and 1-2-3 share the edge between vertices 1 and 2.
	    short indices[] = {0, 1, 2, 1, 2, 3};
	    
	    vertexBuffer = BufferUtils.newByteBuffer(vertices.length * 4);
	    vertexBuffer.flip();
	    BufferUtils.copy(vertices, vertexBuffer, vertices.length, 0);
	    indexArray = new IndexArray(indices.length);
	    indexArray.setIndices(indices, 0, indices.length);
	}
	
	public void render(GL20 gl, ShaderProgram shader) {
        
        int a_position = shader.getAttributeLocation("a_position");
        vertexBuffer.position(0);
        shader.enableVertexAttribute(a_position);
        shader.setVertexAttribute(a_position, 2, GL20.GL_FLOAT, false, stride, vertexBuffer);
        int a_texCoords = shader.getAttributeLocation("a_texCoords");
        // The byte offset of 8 skips the two position floats, so with the same stride this
        // attribute reads u and v.
        vertexBuffer.position(8);
        shader.enableVertexAttribute(a_texCoords);
        shader.setVertexAttribute(a_texCoords, 2, GL20.GL_FLOAT, false, stride, vertexBuffer);
        
        ShortBuffer isb = indexArray.getBuffer();
        isb.position(0);
        
        gl.glDrawElements(GL20.GL_TRIANGLES, indexArray.getNumIndices(), GL20.GL_UNSIGNED_SHORT, isb);
		
        shader.disableVertexAttribute(a_position);
        shader.disableVertexAttribute(a_texCoords);
	}
	
	public void renderTinted(GL20 gl, float r, float g, float b, float a) {
	    ShaderProgram sp = Shaders.spriteShader, sol = Shaders.solidShader;
	    // Expects spriteShader to be active; it is ended, solidShader draws in the given colour
	    // and is reset to white, and then spriteShader begins again.
	    sp.end();
	    sol.begin();
        sol.setUniform4fv("cColor", new float[] {r, g, b, a}, 0, 4);
        gl.glDisable(GL20.GL_TEXTURE_2D);
	    render(gl, sol);
	    sol.setUniform4fv("cColor", new float[] {1.0f, 1.0f, 1.0f, 1.0f}, 0, 4);
	    sol.end();
	    sp.begin();
        gl.glEnable(GL20.GL_TEXTURE_2D);
	}
	
	public void renderColor(GL20 gl, float r, float g, float b) {
	    // Uses the alpha from setAlpha, which is 0 until set.
	    renderTinted(gl, r, g, b, alpha);
	}
	
	public void setAlpha(float a) {
        alpha = a;
    }

}
