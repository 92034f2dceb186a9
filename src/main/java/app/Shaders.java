/*
 * Static holder for the shared camera, projection matrix and three GLSL programs that other
 * classes read directly. compileShaders must run before FontRenderer is constructed or
 * ScreenScaler renders, because both use spriteShader. All three programs share one vertex stage
 * that multiplies a_position by uMVPMatrix and passes a_texCoords through. They differ only in how
 * the fragment color is formed from the cColor tint and the bound texture.
 */
package app;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;

public class Shaders {

	public static OrthographicCamera camera = null;
	public static Matrix4 projection = new Matrix4();
	public static ShaderProgram spriteShader = null;
	public static ShaderProgram solidShader = null;
	public static ShaderProgram maskShader = null;
	public static ShaderProgram extraShader = null;

	/**
	 * Returns false if any of the three fails to compile; getShaderLogs then gives the reasons.
	 */
	public static boolean compileShaders() {
		// Fragment color is the texel multiplied by the cColor tint, which includes alpha.
		spriteShader = new ShaderProgram("attribute vec4 a_position;    \n" +
										 "attribute vec2 a_texCoords;   \n" +
										 "uniform mat4 uMVPMatrix;\n" +
										 "varying vec2 v_texCoords;     \n" +
										 "\n" +
										 "void main()                   \n" +
										 "{                             \n" +
										 "   v_texCoords = a_texCoords; \n" +
										 "   gl_Position = uMVPMatrix * a_position;  \n" +
										 "}                             \n",
			"#ifdef GL_ES                \n" +
			"precision mediump float;    \n" +
			"#endif                      \n" +
			"varying vec2 v_texCoords;   \n" +
			"uniform vec4 cColor;   \n" +
			"uniform sampler2D u_texture;\n" +
			"void main()                 \n" +
			"{                           \n" +
			"  gl_FragColor = cColor * texture2D(u_texture, v_texCoords);   \n" +
			"}                           \n");
		// Ignores the texture and fills with the flat cColor; the texture coordinates are still
		// passed but go unused.
		solidShader = new ShaderProgram("attribute vec4 a_position;    \n" +
										 "attribute vec2 a_texCoords;   \n" +
										 "uniform mat4 uMVPMatrix;\n" +
										 "varying vec2 v_texCoords;     \n" +
										 "\n" +
										 "void main()                   \n" +
										 "{                             \n" +
										 "   v_texCoords = a_texCoords; \n" +
										 "   gl_Position = uMVPMatrix * a_position;  \n" +
										 "}                             \n",
			"#ifdef GL_ES                \n" +
			"precision mediump float;    \n" +
			"#endif                      \n" +
			"varying vec2 v_texCoords;   \n" +
			"uniform vec4 cColor;   \n" +
			"uniform sampler2D u_texture;\n" +
			"void main()                 \n" +
			"{                           \n" +
			"  gl_FragColor = cColor;\n" +
			"}                           \n");
		// Discards texels with alpha below alphaThreshold. RGB blends the tinted texel toward flat
		// cColor by solid: with cColor red, a blue texel and solid 0.5, the result is (0.5, 0, 0).
		// Alpha is always the tint alpha times the texel alpha.
		maskShader = new ShaderProgram("attribute vec4 a_position;    \n" +
										 "attribute vec2 a_texCoords;   \n" +
										 "uniform mat4 uMVPMatrix;\n" +
										 "varying vec2 v_texCoords;     \n" +
										 "\n" +
										 "void main()                   \n" +
										 "{                             \n" +
										 "   v_texCoords = a_texCoords; \n" +
										 "   gl_Position = uMVPMatrix * a_position;  \n" +
										 "}                             \n",
			"#ifdef GL_ES                \n" +
			"precision mediump float;    \n" +
			"#endif                      \n" +
			"varying vec2 v_texCoords;   \n" +
			"uniform vec4 cColor;        \n" +
			"uniform float solid;        \n" +
			"uniform float alphaThreshold;\n" +
			"uniform sampler2D u_texture;\n" +
			"void main()                 \n" +
			"{                           \n" +
			"  if(texture2D(u_texture, v_texCoords).a < alphaThreshold) discard;" +
			"  gl_FragColor.rgb = mix(cColor.rgb * texture2D(u_texture, v_texCoords).rgb, cColor.rgb, solid);   \n" +
			"  gl_FragColor.a = cColor.a * texture2D(u_texture, v_texCoords).a;   \n" +
			"}                           \n");
		return spriteShader.isCompiled() && solidShader.isCompiled() && maskShader.isCompiled();
	}

	/**
	 * Reads all three programs, so compileShaders must have run first.
	 */
	public static String getShaderLogs() {
		return spriteShader.getLog() + solidShader.getLog() + maskShader.getLog();
	}
}
