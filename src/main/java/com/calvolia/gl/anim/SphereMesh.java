/*
 * Builds a sphere mesh once in the constructor and draws it with up to two texture units.
 * allocateBuffers sizes the vertex, texture-coordinate and index buffers from stacks and slices,
 * and fillBuffers writes them in a single pass. The constructor rewinds the buffers before
 * wrapping each in a BufferResource. draw binds those resources, applies the stored rotations,
 * issues one indexed triangle draw and then resets the texture units and texture matrices it used.
 */
package com.calvolia.gl.anim;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Simple mesh wrapper for the vertex buffers required to draw a textured
 * sphere with OpenGL ES 1.1.
 */
public class SphereMesh
{
    private int vertexCount;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private ShortBuffer indexBuffer;
    private int stacks;
    private int slices;
    private float radius;
    private BufferResource vertexArray;
    private BufferResource normalArray;
    private BufferResource texCoordArray;

    private float rotationX = 0f;
    private float rotationY = 0f;

    public SphereMesh(float radius, int stacks, int slices)
    {
        this.radius = radius;
        this.stacks = stacks;
        this.slices = slices;
        // Each row has slices+1 vertices, so the seam column appears twice, with u of 0 and 1; for
        // example, 2 stacks and 4 slices give 15 vertices.
        this.vertexCount = (slices + 1) * (stacks + 1);

        allocateBuffers();
        fillBuffers();

        // Filling advances the buffer positions, so they are rewound to 0 before the
        // BufferResources and the draw calls read them.
        vertexBuffer.position(0);
        indexBuffer.position(0);
        texCoordBuffer.position(0);

        // 1: vertices, 3: indices, 2: texture coordinates
        this.vertexArray = new BufferResource(1,
                vertexBuffer);
        this.normalArray = new BufferResource(3,
                indexBuffer);
        this.texCoordArray = new BufferResource(
                2, texCoordBuffer);
    }

    public void setRotationY(float rotationY)
    {
        this.rotationY = rotationY;
    }

    private void allocateBuffers()
    {
        vertexBuffer = BufferUtils
                .allocateFloatBuffer(vertexCount * 3 /* floats */);
        // Two triangles per quad, three indices each; indices are cast to short and drawn as
        // unsigned, so vertex numbers up to 65535 keep their value.
        indexBuffer = BufferUtils
                .allocateShortBuffer(stacks * slices * 6 /* shorts */);
        texCoordBuffer = BufferUtils
                .allocateFloatBuffer(vertexCount * 2 /* floats */);
    }

    private void fillBuffers()
    {
        final Vector3 top = new Vector3();
        final Vector3 current = new Vector3();

        for (int i = 0; i <= stacks; i++)
        {
            // t runs from 0 to 1 across the rows and becomes the v texture coordinate; with 4
            // stacks, row 2 gives t of 0.5 and an angle of half pi.
            float t = (float) i / (float) stacks;
            top.set(0f, 1f, 0f);
            top.rotateZ((float) Math.PI * t);

            for (int j = 0; j <= slices; j++)
            {
                // p runs from 0 to 1 around the row and becomes u; the last column, with p of 1,
                // turns a full circle and meets the first.
                float p = (float) j / (float) slices;

                current.set(top);
                current.rotateY(2f * (float) Math.PI * p);
                current.scale(radius);

                vertexBuffer.put(current.x);
                vertexBuffer.put(current.y);
                vertexBuffer.put(current.z);

                texCoordBuffer.put(p);
                texCoordBuffer.put(t);
            }
        }

        int start = 0;
        int v0 = 0;
        int v1 = 0;
        int v2 = 0;
        int v3 = 0;

        for (int i = 0; i < stacks; i++)
        {
            // start is the index of the first vertex in row i; the next row begins slices+1
            // further on.
            start = i * (slices + 1);
            for (int j = 0; j < slices; j++)
            {
                v0 = start + j;
                v1 = start + j + 1;
                // v2 is the vertex below v1 in the next row; with 4 slices, i of 0 and j of 0, the
                // triangles are 0,6,1 and 0,5,6.
                v2 = start + j + 1 + slices + 1;

                indexBuffer.put((short) v0);
                indexBuffer.put((short) v2);
                indexBuffer.put((short) v1);

                v1 = start + j;
                v2 = start + j + 0 + slices + 1;
                v3 = start + j + 1 + slices + 1;

                indexBuffer.put((short) v1);
                indexBuffer.put((short) v2);
                indexBuffer.put((short) v3);
            }
        }
    }

    /**
     * Draws the sphere with the specified textures. Either texture can be null.
     * secondTranslationX and secondTranslationY control the movement of the
     * second texture.
     */
    public void draw(final GL11 gl, final TextureResource firstTexture,
            final TextureResource secondTexture, float secondTranslationX,
            float secondTranslationY)
    {
        // The first texture goes on unit 0 with modulate; the second goes on unit 1 with decal and
        // uses the same texture coordinates.
        if (firstTexture != null)
        {
            gl.glActiveTexture(GL11.GL_TEXTURE0);
            gl.glClientActiveTexture(GL11.GL_TEXTURE0);
            gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            
            gl.glEnable(GL11.GL_TEXTURE_2D);
            firstTexture.attach(gl);

            texCoordArray.attach(gl);
            gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);
            gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
        }

        if (secondTexture != null)
        {
            gl.glActiveTexture(GL11.GL_TEXTURE1);
            gl.glClientActiveTexture(GL11.GL_TEXTURE1);
            gl.glEnable(GL11.GL_TEXTURE_2D);
            gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            secondTexture.attach(gl);

            texCoordArray.attach(gl);
            gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);
            gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE,  GL11.GL_DECAL );
            
            // The texture matrix is loaded only for a nonzero offset; the cleanup below resets it
            // to identity either way.
            if (secondTranslationX != 0f || secondTranslationY != 0f)
            {
                gl.glMatrixMode(GL11.GL_TEXTURE);
                gl.glLoadIdentity();
                gl.glTranslatef(secondTranslationX, secondTranslationY, 0f);
                gl.glMatrixMode(GL11.GL_MODELVIEW);
            }
        }

        vertexArray.attach(gl);
        gl.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);

        normalArray.attach(gl);
        gl.glNormalPointer(GL11.GL_FLOAT, 0, vertexBuffer);

        // The rotations multiply into the caller's current modelview matrix and are not undone
        // here.
        gl.glRotatef(rotationX, 1f, 0f, 0f);
        gl.glRotatef(rotationY, 0f, 1f, 0f);

        // The index count equals the buffer capacity, stacks times slices times 6.
        gl.glDrawElements(GL11.GL_TRIANGLES, indexBuffer.capacity(),
                GL11.GL_UNSIGNED_SHORT, 0);

        normalArray.detach();
        vertexArray.detach();
        texCoordArray.detach();

        if (secondTexture != null)
        {
            secondTexture.detach();
            gl.glActiveTexture(GL11.GL_TEXTURE1);
            gl.glMatrixMode(GL11.GL_TEXTURE);
            gl.glLoadIdentity();
            gl.glMatrixMode(GL11.GL_MODELVIEW);
            gl.glClientActiveTexture(GL11.GL_TEXTURE1);
            
            gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL11.GL_TEXTURE_2D);
        }

        // Unit 0 is handled last, so it is left as the active unit whenever a first texture was
        // drawn.
        if (firstTexture != null)
        {
            firstTexture.detach();
            gl.glActiveTexture(GL11.GL_TEXTURE0);
            gl.glClientActiveTexture(GL11.GL_TEXTURE0);
            
            gl.glMatrixMode(GL11.GL_TEXTURE);
            gl.glLoadIdentity();
            gl.glMatrixMode(GL11.GL_MODELVIEW);
            
            gl.glDisable(GL11.GL_TEXTURE_2D);
        }
    }

}
