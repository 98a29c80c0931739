/*
 * Builds the mesh for a floating text label. A fixed frame of 24 vertices and 20 triangles is
 * textured from one cell of the text atlas. One textured quad per measured glyph is laid along the
 * z axis inside the frame's open middle band. Sizes are in line-height units. Frame and glyph data
 * are staged in a MeshLoader and handed to a ScreenSizeNode anchored at center, which becomes this
 * node's render pass.
 */
package com.renronor.sdk.android.render;

import java.util.Arrays;
import java.util.List;

public final class LabelModel extends SceneNode {
	public final ScreenSizeNode mesh; 

	
	public LabelModel(RenderContext scene, Owned parent, TextAtlas atlas, ShaderVariant shader, String label, float[] center) {
		this(scene, parent, atlas, shader, label, center, 0.0f);
	}
	private LabelModel(RenderContext scene, Owned parent, TextAtlas atlas, ShaderVariant shader, String label, float[] center, float z) {
		super(parent, "name "+label);
		
		List<TextAtlas.Glyph> glyphs = atlas.measureCharacters(label);

		// Total advance in atlas pixels, which scale turns into scene units: advances totalling 96
		// with lineHeight 32 give length 3.0 and halfLength 1.5, centring the text on z = 0.
		int w = 0;
		for (TextAtlas.Glyph g : glyphs)
			w += g.advance;
		float scale = 1.0f / atlas.lineHeight;
		float length = w * scale;
		float halfLength = 0.5f * length;
		// The frame reaches this far past each end of the text, so with halfLength 1.5 it spans z
		// from 1.8 to -1.8.
		float depth = 0.3f;
		// Room for four vertices and two triangles per label character; the loader and index
		// buffer add 24 and 20 on top of this for the frame.
		int vertexCapacity = label.length() << 2;
		int triangleCapacity = label.length() << 1;

		MeshLoader loader = new MeshLoader(PrimitiveMode.TRIANGLES, vertexCapacity+24);
		MeshLoader.VertexData vPosition = loader.addAttribute("vPosition", 3);
		MeshLoader.VertexData vTexcoord = loader.addAttribute("vTexcoord", 2);
		MeshLoader.TriangleIndices triangles = loader.addIndices(triangleCapacity+20, 3);

		// the label frame occupies a 240x120 pixel cell of the atlas texture
		final float cellWidth = 240.0f / atlas.textureSize;
		final float cellHeight = 120.0f / atlas.textureSize;
		final float px_0 = cellWidth * 0.0f,
		 	    	px_15 = 0.15f * cellWidth,
		 	    	px_45 = 0.45f * cellWidth,
		 	    	px_55 = 0.55f * cellWidth,
		 	    	px_85 = 0.85f * cellWidth,
		 	    	px_100 = cellWidth * 1.0f,
				py_0 = cellHeight * 0.0f,
				py_27 = 0.27f * cellHeight,
				py_48 = 0.48f * cellHeight,
				py_100 = cellHeight * 1.0f;
		
        // Frame grid of 4 rows by 6 columns, with vertex index = row*6 + column; each texcoord row
        // below maps the matching position row onto the atlas cell.
        final float[] positions = {
        	0,   1.78f, halfLength+depth,
        	0,   1.78f, halfLength,
            0,   1.78f,        0.05f,
            0,   1.78f,       -0.05f,
            0,   1.78f, -halfLength,
            0,   1.78f, -halfLength-depth,
            
            0,   1.54f, halfLength+depth,
        	0,   1.54f, halfLength,
            0,   1.54f,        0.05f,
            0,   1.54f,       -0.05f,
            0,   1.54f, -halfLength,
            0,   1.54f, -halfLength-depth,
            
            0,   0.54f, halfLength+depth,
        	0,   0.54f, halfLength,
            0,   0.54f,        0.05f,
            0,   0.54f,       -0.05f,
            0,   0.54f, -halfLength,
            0,   0.54f, -halfLength-depth,

            
            0,   0.0f, halfLength+depth,
        	0,   0.0f, halfLength,
            0,   0.0f,        0.05f,
            0,   0.0f,       -0.05f,
            0,   0.0f, -halfLength,
            0,   0.0f, -halfLength-depth,

        };
        final float[] texcoords;
		if (TextAtlas.flipTexcoords) {
			// vertical texture axis is flipped
			texcoords = new float[] {
					      px_0,    1.0f-py_0,
				          px_15,   1.0f-py_0,
				          px_45,   1.0f-py_0,
				          px_55,   1.0f-py_0,
				          px_85,   1.0f-py_0,
				          px_100,  1.0f-py_0,

    	          	      px_0,    1.0f-py_27,
		              	  px_15,   1.0f-py_27,
		              	  px_45,   1.0f-py_27,
		              	  px_55,   1.0f-py_27,
		              	  px_85,   1.0f-py_27,
		              	  px_100,  1.0f-py_27,

		              	  px_0,    1.0f-py_48,
		              	  px_15,   1.0f-py_48,
		              	  px_45,   1.0f-py_48,
		              	  px_55,   1.0f-py_48,
		              	  px_85,   1.0f-py_48,
		              	  px_100,  1.0f-py_48,
		              	  
		              	  px_0,    1.0f-py_100,
		              	  px_15,   1.0f-py_100,
		              	  px_45,   1.0f-py_100,
		              	  px_55,   1.0f-py_100,
		              	  px_85,   1.0f-py_100,
		              	  px_100,  1.0f-py_100,
			};
		}
		else {
			texcoords = new float[] {
					      px_0,    py_0,
				          px_15,   py_0,
				          px_45,   py_0,
				          px_55,   py_0,
				          px_85,   py_0,
				          px_100,  py_0,

    	          	      px_0,    py_27,
		              	  px_15,   py_27,
		              	  px_45,   py_27,
		              	  px_55,   py_27,
		              	  px_85,   py_27,
		              	  px_100,  py_27,

		              	  px_0,    py_48,
		              	  px_15,   py_48,
		              	  px_45,   py_48,
		              	  px_55,   py_48,
		              	  px_85,   py_48,
		              	  px_100,  py_48,
		              	  
		              	  px_0,    py_100,
		              	  px_15,   py_100,
		              	  px_45,   py_100,
		              	  px_55,   py_100,
		              	  px_85,   py_100,
		              	  px_100,  py_100,
			};
		}
        
        // The top band joins columns 0-1, 1-4 and 4-5, and the middle band is filled only at the
        // two outer column gaps, leaving the text area open. The bottom band is filled across all
        // five column gaps, including the narrow strip at ±0.05.
        final short[] triangleIndices = {
            	0,6,1, 1,6,7,
                1,7,4, 4,7,10,
                4,10,5, 5,10,11,
                
                6,12,7, 7,12,13,
                10,16,11, 11,16,17,
                
                12,18,13, 13,18,19,
                13,19,14, 14,19,20,
                14,20,15, 15,20,21,
                
                15,21,16, 16,21,22,                
                16,22,17, 17,22,23,
        };
		// Without the logo every frame vertex samples the same texel, while the glyph texcoords
		// added later keep their values.
		if (!atlas.showLogo) {
			Arrays.fill(texcoords, 0.0f);
		}
		// Counts are set to the frame's 24 vertices and 20 triangles before the glyph loop adds
		// more; glyph triangles use the indices that addVertex3D returns.
		System.arraycopy(positions, 0, vPosition.data, 0, positions.length); vPosition.count = (short) (positions.length / 3);
		System.arraycopy(texcoords, 0, vTexcoord.data, 0, texcoords.length); vTexcoord.count = (short) (texcoords.length / 2);
		System.arraycopy(triangleIndices, 0, triangles.data, 0, triangleIndices.length); triangles.triangleCount = triangleIndices.length / 3; 

		float invTextureSize = 1.0f / atlas.textureSize;

		// pen counts atlas pixels: with halfLength 1.5 and scale 1/32, a first glyph of advance 16
		// covers z from 1.5 to 1.0, over y from 1.55 down to 0.54.
		float pen = 0.0f;
		for (TextAtlas.Glyph g : glyphs) {
			float z0 = halfLength - pen * scale,
				  z1 = halfLength - (pen+g.advance) * scale;
			short v0 = vPosition.addVertex3D( 0, 1.55f, z0 ),
					v1 = vPosition.addVertex3D( 0, 1.55f, z1 ),
					v2 = vPosition.addVertex3D( 0, 0.54f, z0 ),
					v3 = vPosition.addVertex3D( 0, 0.54f, z1 );
			// Texcoords follow v0..v3 order (top-left, top-right, bottom-left, bottom-right of the
			// glyph's atlas rectangle), normalized by textureSize.
			vTexcoord.addVertex2D( g.left*invTextureSize, g.top*invTextureSize);
			vTexcoord.addVertex2D( g.right*invTextureSize, g.top*invTextureSize);
			vTexcoord.addVertex2D( g.left*invTextureSize, g.bottom*invTextureSize);
			vTexcoord.addVertex2D( g.right*invTextureSize, g.bottom*invTextureSize);
			// Both triangles share the v1-v2 diagonal and wind the same way in the z-y plane.
			triangles.addTriangle( v1,v0,v2 );
			triangles.addTriangle( v3,v1,v2 );
			pen += g.advance;
		}

		if (shader == null)
			mesh = new ScreenSizeNode(scene, this, center, atlas.output, vPosition.data, vTexcoord.data, triangles.data);
		else
			mesh = new ScreenSizeNode(scene, this, center, atlas.output, shader, vPosition.data, vTexcoord.data, triangles.data);
		renderPasses.add(mesh);
	}
}
