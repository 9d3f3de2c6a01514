/*
 * Mutable 3-component float vector with in-place rotation about the Y and Z axes, with angles in
 * radians.
 */
package com.calvolia.gl.anim;

public class Vector3 {
	public float x, y, z;
	
	/**
	 * Shared temporary that holds the pre-rotation values so each new component is computed from
	 * the old ones; every instance uses this one object.
	 */
	private static Vector3 scratch = new Vector3();
		
    public Vector3() {  
    	x = 0.0f; 
    	y = 0.0f;
    	z = 0.0f;
    }

     public Vector3(float _x, float _y, float _z) {
    	x = _x;  
    	y = _y;
    	z = _z;
     }
     
     public void set(float _x, float _y, float _z) {
    	x = _x; y = _y; z = _z;
     }
     
     public void set(Vector3 v) {
    	x = v.x; y = v.y; z = v.z;
     }
     
     /**
      * s is a boxed Float, so a null argument throws NullPointerException on unboxing.
      */
     public void scale(Float s) {
    	x = x * s; y = y * s; z = z * s;
     }
     
     public Vector3 copy() {
    	 return new Vector3(x, y, z);
     }
     
     public void rotateY(float angle) {
    	float w = (float)Math.cos(angle);
    	float s = (float)Math.sin(angle);
    	scratch.set(x, y, z);

    	// y is unchanged. For example, (1, 0, 0) rotated by π/2 becomes about (0, 0, -1).
    	x = (  scratch.x * w) + ((scratch.z * s));
    	z = (- scratch.x * s) + ((scratch.z * w));
     }

     public void rotateZ(float angle) {
    	float w = (float)Math.cos(angle);
    	float s = (float)Math.sin(angle);
    	scratch.set(x, y, z);
    	
    	// z is unchanged. For example, (1, 0, 0) rotated by π/2 becomes about (0, 1, 0).
    	x = (scratch.x * w) - ((scratch.y * s));
    	y = (scratch.x * s) + ((scratch.y * w));
     }
     
     @Override
     public Object clone() throws CloneNotSupportedException {
    	return this.copy();
     }

     @Override
     public String toString() {
    	return x + "," + y + "," + z;
     }
}
