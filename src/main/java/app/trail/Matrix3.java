/*
 * Keeps a row-major 3x3 affine matrix for 2D points and composes rotations, translations and X
 * mirrors onto it. Each operation fills the scratch transform, then combine copies matrix into
 * previous and stores transform times previous, so the latest call is applied after the earlier
 * ones. transformPoint maps a point through the result. sin and cos read 4096-entry lookup tables
 * indexed by degrees.
 */
package app.trail;

import java.util.Arrays;

public class Matrix3 {
	private static final float DEG_TO_RAD = (float) Math.PI / 180.0f;
    private static final float RAD_TO_DEG = 180.0f / (float) Math.PI;
    // from [0, 2Pi) to 4096
    private static final int SIN_BITS = 12;
    /**
     * Masks the low 12 bits, so & wraps any index into 0..4095, including negatives: -11 & 4095
     * gives 4085.
     */
    private static final int SIN_MASK = ~(-1 << SIN_BITS);
    private static final int SIN_COUNT = SIN_MASK + 1;
    private static final float PI2 = (float)(Math.PI * 2);
    private static final float DEG_FULL = 360.0f;
    private static final float RAD_TO_INDEX = SIN_COUNT / PI2;
    /**
     * About 11.38 table steps per degree, so 90 degrees maps to index 1024.
     */
    private static final float DEG_TO_INDEX = SIN_COUNT / DEG_FULL;
    private static final float[] SIN_TABLE = new float[SIN_COUNT];
    private static final float[] COS_TABLE = new float[SIN_COUNT];
    static {
        for (int i = 0; i < SIN_COUNT; i++) {
            // Samples the middle of each step (i + 0.5), which centres every entry on the angles
            // that truncate to it.
            SIN_TABLE[i] = (float)Math.sin((i + 0.5f) / SIN_COUNT * PI2);
            COS_TABLE[i] = (float)Math.cos((i + 0.5f) / SIN_COUNT * PI2);
        }
        // Four cardinal directions (0/90/180/270)
        for (int i = 0; i < 360; i += 90) {
            // Replaces the entries at 0, 90, 180 and 270 degrees with values taken at the exact
            // angle rather than at the half-step sample.
            SIN_TABLE[(int)(i * DEG_TO_INDEX) & SIN_MASK] = (float)Math.sin((i * Math.PI) / 180.0);
            COS_TABLE[(int)(i * DEG_TO_INDEX) & SIN_MASK] = (float)Math.cos((i * Math.PI) / 180.0);
        }
    }
    
	float[] matrix;	// current transformation matrix
	float[] previous; // previous transform, to pre-multiply the new transform to
	float[] transform; // transform to add to previous, temporary matrix
	float sinAngle, cosAngle;
	
	public Matrix3() {
		matrix = new float[] {
			1, 0, 0,
			0, 1, 0,
			0, 0, 1
		};
		previous = new float[] {
			1, 0, 0,
			0, 1, 0,
			0, 0, 1
		};
		transform = new float[] {
			1, 0, 0,
			0, 1, 0,
			0, 0, 1
		};
	}
	
	/**
	 * Only matrix is reset; this is enough because combine copies matrix into previous before it
	 * reads previous.
	 */
	public void identity() {
		Arrays.fill(matrix, 0);
		matrix[0] = matrix[4] = matrix[8] = 1.0f;
	}
	
	public void rotate(float degrees) {
        /* transform:
        [cos(w), -sin(w), 0
         sin(w), cos(w), 0
         0, 0, 1] */
		resetTransform();
        
		// Table lookups in degrees, so the angle is quantized to steps of 360/4096 degree.
		sinAngle = sin(degrees);
		cosAngle = cos(degrees);
		transform[0] = cosAngle;
		transform[1] = -sinAngle;
		transform[3] = sinAngle;
		transform[4] = cosAngle;
		
		combine();
    }
	
	public void translate(float dx, float dy) {
		/* transform:
        [1, 0, dx
         0, 1, dy
         0, 0, 1] */
		resetTransform();
		transform[2] = dx;
		transform[5] = dy;
		
		combine();
	}
	
	public void mirrorX() {
		resetTransform();
		transform[0] = -transform[0];
		combine();
	}
	
	/**
	 * matrix = transform × previous, so after translate(-c) and then rotate a point is translated
	 * first and rotated second; previous must be copied first because matrix is overwritten while
	 * it is still being read.
	 */
	public void combine() {
		backup();
		matrix[0] = transform[0] * previous[0] + transform[1] * previous[3] + transform[2] * previous[6];
		matrix[1] = transform[0] * previous[1] + transform[1] * previous[4] + transform[2] * previous[7];
		matrix[2] = transform[0] * previous[2] + transform[1] * previous[5] + transform[2] * previous[8];
		
		matrix[3] = transform[3] * previous[0] + transform[4] * previous[3] + transform[5] * previous[6];
		matrix[4] = transform[3] * previous[1] + transform[4] * previous[4] + transform[5] * previous[7];
		matrix[5] = transform[3] * previous[2] + transform[4] * previous[5] + transform[5] * previous[8];
		
		matrix[6] = transform[6] * previous[0] + transform[7] * previous[3] + transform[8] * previous[6];
		matrix[7] = transform[6] * previous[1] + transform[7] * previous[4] + transform[8] * previous[7];
		matrix[8] = transform[6] * previous[2] + transform[7] * previous[5] + transform[8] * previous[8];
	}
	
	private void backup() {
		System.arraycopy(matrix, 0, previous, 0, matrix.length);
	}
	
	public void transformPoint(float inX, float inY, Vec2 out) {
        // The third column holds the translation, and the input is treated as (x, y, 1).
        out.x = matrix[0]*inX + matrix[1]*inY + matrix[2]*1;
        out.y = matrix[3]*inX + matrix[4]*inY + matrix[5]*1;
    }
	
	private void resetTransform() {
		Arrays.fill(transform, 0);
		transform[0] = transform[4] = transform[8] = 1.0f;
	}
	
	public static final float sin (float degrees) {
        // The product is truncated toward zero before masking; 45 degrees gives index 512.
        return SIN_TABLE[(int)(degrees * DEG_TO_INDEX) & SIN_MASK];
    }

    public static final float cos (float degrees) {
        return COS_TABLE[(int)(degrees * DEG_TO_INDEX) & SIN_MASK];
    }
}
