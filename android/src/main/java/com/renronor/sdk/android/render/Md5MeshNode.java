/*
 * Loads an MD5 text model once per asset name, turns each mesh into a textured drawable part, and
 * skins those parts on the CPU. The constructor gets a shared ModelDef through loadModel and
 * parseModel, then fills each MeshPart's index and texture-coordinate arrays and binds buffers,
 * shader and uniforms. updateMesh recomputes vertex positions from joint weights, rebuilds
 * normals, uploads both, and refreshes normalMatrix from worldMatrix. updateMesh only reads the
 * ModelDef and writes only this node's per-part arrays.
 */
package com.renronor.sdk.android.render;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

public final class Md5MeshNode extends SceneNode {

	public static final class ModelDef {
		int jointCount;
		MeshSpec[] meshes;
		int meshCount;
		Joint[] joints;
		}
	/**
	 * One mesh block; numverts, numtris and numweights size the arrays, and shaderName is the key
	 * the constructor uses to find the texture.
	 */
	public static final class MeshSpec {
		Vertex[] vertices;
		Triangle[] triangles;
		String shaderName;
		Weight[] weights;
		}
	/**
	 * weightStart and weightCount select a contiguous run of the mesh's weights; texU and texV are
	 * stored before the constructor flips V.
	 */
	public static final class Vertex {
		int weightCount;
		float texU, texV;
		int weightStart;
		}
	public static final class Triangle {
		int index0, index1, index2;
		}
	/**
	 * offset is read in z, x, y file order; bias scales this weight's share of the skinned
	 * position.
	 */
	public static final class Weight {
		Vector3 offset = new Vector3();
		float bias;
		int jointIndex;
		}
	/**
	 * Bind pose from the joints block. orientation is a quaternion whose z, x and y sit in angle,
	 * positionX and positionY and whose w sits in scale.
	 */
	public static final class Joint {
		Transform orientation = new Transform();
		int parentIndex;
		Vector3 position = new Vector3();
		}
	
	/**
	 * One drawable per mesh. Every part shares the node's worldMatrix object as its model matrix,
	 * so updateMesh inverts the same matrix the parts render with.
	 */
	final class MeshPart extends RenderNode {
		float[] texCoords, normals, positions;
		ShaderAttribute vertexBuffer, normalBuffer;
		short[] indices;
		
		MeshPart (RenderContext c) {
			super(c, Md5MeshNode.this, null);
			modelMatrix = worldMatrix;
			}
		}
	
	private RenderContext renderer;
	private Md5MeshNode.ModelDef model;
	private MeshPart[] meshParts;
	private Matrix4 normalMatrix = new Matrix4();
	private Matrix4 worldMatrix = new Matrix4();
	
	public Md5MeshNode (RenderContext c, Owned owner, String assetFile) {
		super(owner, assetFile);
		// Must be assigned before loadModel, which opens the asset through it.
		renderer = c;
		model = loadModel(assetFile);

		// A null model leaves meshParts null and adds no parts to renderPasses.
		if (model != null) {
			meshParts = new MeshPart[model.meshCount];
			for (int i = 0; i != model.meshCount; i++) {
				meshParts[i] = new MeshPart(c);
				// Positions and normals take three floats per vertex, texture coordinates two, and
				// indices three per triangle; positions and normals stay zero until updateMesh
				// fills them.
				meshParts[i].positions = new float[3 * model.meshes[i].vertices.length];
				meshParts[i].normals = new float[3 * model.meshes[i].vertices.length];
				meshParts[i].texCoords = new float[2 * model.meshes[i].vertices.length];
				meshParts[i].indices = new short[3 * model.meshes[i].triangles.length];
				
				final float[] texCoords = meshParts[i].texCoords;
				final short[] indices = meshParts[i].indices;
				final ModelDef model = this.model;
				final MeshSpec meshSpec = model.meshes[i];
				
				// V is flipped for the texture's origin
				for (int j = 0; j < meshSpec.vertices.length; j++) {
					// Vertex j fills slots 2j and 2j+1; a texV of 0.25 is stored as 0.75.
					texCoords[j << 1] = meshSpec.vertices[j].texU;
					texCoords[(j << 1) + 1] = 1f - meshSpec.vertices[j].texV;
				}
				
				final Md5MeshNode.Triangle[] trianglesData = meshSpec.triangles;
				for (int j = 0; j != trianglesData.length; j++) {
					// Triangle j fills slots 3j to 3j+2, each index narrowed to a 16-bit short.
					indices[j * 3] = (short)trianglesData[j].index0;
					indices[j * 3 + 1] = (short)trianglesData[j].index1;
					indices[j * 3 + 2] = (short)trianglesData[j].index2;
				}
				
				MeshPart part = meshParts[i];
				part.mesh = new Mesh(c, this, PrimitiveMode.TRIANGLES);
				// Positions and normals go into dynamic buffers that updateMesh refreshes; texture
				// coordinates and indices are uploaded once.
				part.vertexBuffer = c.createDynamicBuffer(this, part.positions, 12);
				part.mesh.bindAttribute(part.vertexBuffer, "vPosition");
				
				part.normalBuffer = c.createDynamicBuffer(this, part.normals, 12);
				part.mesh.bindAttribute(part.normalBuffer, "vNormal");
				
				part.mesh.bindAttribute(c.createVertexBuffer(this, part.texCoords, 8), "vTexcoord");
				
				part.mesh.setIndices(c.createIndexBuffer(this, part.indices), part.indices.length, 0);
				
				final Indexed texture =  c.getTextureManager().textures.get(model.meshes[i].shaderName);
				TextureShader shader = new TextureShader(c, this, texture);
				
				meshParts[i].bindShader(c, "draw", shader);
				meshParts[i].setUniform(ShaderValue.ONE, "cAlpha");
				// updateMesh rewrites normalMatrix in place and never replaces it, so this array
				// keeps receiving the inverse transpose.
				meshParts[i].setUniform(new ShaderValue(normalMatrix.values), "cMatrixW_IT");
				
				// Listing the part in renderPasses is what lets SceneNode's traversals render it
				// and register it with its passes.
				renderPasses.add(meshParts[i]);
			}
		}
	}

	/**
	 * Static, so one cache serves all nodes and threads; parseModel inserts after a full parse,
	 * and loadModel reads.
	 */
	private static ConcurrentHashMap<String, ModelDef> modelCache = new ConcurrentHashMap<String, Md5MeshNode.ModelDef>();

	/**
	 * The first lookup serves hits without locking; the second, under the lock, stops two threads
	 * from parsing the same asset, because parseModel inserts into the cache before the lock is
	 * released. A null result is not cached, so a later node tries the asset again.
	 */
	private Md5MeshNode.ModelDef loadModel (String assetName) {
		Md5MeshNode.ModelDef m = modelCache.get(assetName);
		if (m != null) return m;

		synchronized(modelCache) {
			m = modelCache.get(assetName);
			if (m != null) return m;

			InputStream source = renderer.openAsset(assetName);
			m = parseModel(source, assetName);
			return m;
		}
	}

	@Override
	protected final void render (RenderContext c, Camera camera) {
		super.render(c, camera);
	}

	/**
	 * Reads the file line by line and dispatches on each line's first token. Counts must come
	 * first: numJoints before joints, numMeshes before any mesh block, and numverts, numtris and
	 * numweights before the vert, tri and weight lines they size. Mesh blocks fill meshes in file
	 * order through meshIndex.
	 */
	private static Md5MeshNode.ModelDef parseModel (InputStream stream, String assetName) {
		Md5MeshNode.ModelDef model = new ModelDef();
		if (stream == null) return null;

		Scanner scanner = new Scanner(stream);
		int meshIndex = 0;
		int i1, i2;
		String tokenString, _tokenString;

		while (scanner.hasNextLine()) {
			final String line = scanner.nextLine();
			final Scanner tokens = new Scanner(new StringReader(line));

			if (line.isEmpty()) continue;
			
			if ((tokenString = tokens.next()).equals("MD5Version")) {
				i1 = Integer.parseInt(tokens.next());

			} else if (tokenString.equals("numJoints")) {
				model.jointCount = Integer.parseInt(tokens.next());
				model.joints = new Joint[model.jointCount];
				for (i1 = 0; i1 != model.jointCount; i1++) model.joints[i1] = new Joint();

			} else if (tokenString.equals("numMeshes")) {
				model.meshCount = Integer.parseInt(tokens.next());
				model.meshes = new MeshSpec[model.meshCount];
				for (i1 = 0; i1 != model.meshCount; i1++) model.meshes[i1] = new MeshSpec();

			} else if (tokenString.equals("joints")) {
				// Reads exactly jointCount lines after the line holding the joints keyword; per
				// line the first token is skipped, then come the parent index, a skipped token,
				// three position values, two skipped tokens and three orientation values.
				for (i1 = 0; i1 != model.jointCount; i1++) {
					final String _line = scanner.nextLine();
					final Scanner _tokens = new Scanner(new StringReader(_line));
					
					Joint joint = model.joints[i1];
					_tokens.next();
					joint.parentIndex = Integer.parseInt(_tokens.next());

					// file axes are stored in z, x, y order
					_tokens.next();
					joint.position = new Vector3();
					joint.position.z = Float.parseFloat(_tokens.next());
					joint.position.x = Float.parseFloat(_tokens.next());
					joint.position.y = Float.parseFloat(_tokens.next());
					
					_tokens.next();
					_tokens.next();
					joint.orientation = new Transform();
					joint.orientation.angle = Float.parseFloat(_tokens.next());
					joint.orientation.positionX = Float.parseFloat(_tokens.next());
					joint.orientation.positionY = Float.parseFloat(_tokens.next());
					
					// rebuild the quaternion's w from its unit length
					float w = 1.0f - joint.orientation.positionX * joint.orientation.positionX - 
							joint.orientation.positionY * joint.orientation.positionY -
							joint.orientation.angle * joint.orientation.angle;
					// Example: angle 0, positionX 0.6, positionY 0 gives w = 1 - 0.36 = 0.64 and
					// scale 0.8, then -0.8 after negation; a sum above 1 gives 0 instead of the
					// square root of a negative.
					if (w < 0f) joint.orientation.scale = 0f; else joint.orientation.scale = (float)Math.sqrt(w);
					joint.orientation.scale = -joint.orientation.scale;
				}

			} else if (tokenString.equals("mesh")) {
				// Consumes lines until one whose first token is a closing brace, or until input
				// ends; empty lines are skipped.
				MeshSpec meshSpec = model.meshes[meshIndex];
				while (scanner.hasNextLine()) {
					final String _line = scanner.nextLine();
					final Scanner _tokens = new Scanner(new StringReader(_line));
					
					if (_line.isEmpty()) continue;
					
					if ((_tokenString = _tokens.next()).equals("}")) break;

					if (_tokenString.equals("shader")) {
						meshSpec.shaderName = _tokens.next();
						// Drops the token's first and last characters, the quotes around the name.
						meshSpec.shaderName = meshSpec.shaderName.substring(1, meshSpec.shaderName.length() - 1);
					
					} else if (_tokenString.equals("numverts")) {
						i2 = Integer.parseInt(_tokens.next());
						meshSpec.vertices = new Vertex[i2];
						for (i1 = 0; i1 != i2; i1++) meshSpec.vertices[i1] = new Vertex();

					} else if (_tokenString.equals("numtris")) {
						i2 = Integer.parseInt(_tokens.next());
						meshSpec.triangles = new Triangle[i2];
						for (i1 = 0; i1 != i2; i1++) meshSpec.triangles[i1] = new Triangle();

					} else if (_tokenString.equals("numweights")) {
						i2 = Integer.parseInt(_tokens.next());
						meshSpec.weights = new Weight[i2];
						for (i1 = 0; i1 != i2; i1++) meshSpec.weights[i1] = new Weight();

					} else if (_tokenString.equals("vert")) {
						// The number after vert picks the slot; skipped tokens surround the u and
						// v pair, then come the weight start and count.
						i2 = Integer.parseInt(_tokens.next());
						Vertex vertex = meshSpec.vertices[i2];
						_tokens.next();
						vertex.texU = Float.parseFloat(_tokens.next());
						vertex.texV = Float.parseFloat(_tokens.next());
						_tokens.next();
						vertex.weightStart = Integer.parseInt(_tokens.next());
						vertex.weightCount = Integer.parseInt(_tokens.next());
					
					} else if (_tokenString.equals("tri")) {
						// winding order is reversed
						i2 = Integer.parseInt(_tokens.next());
						Triangle triangle = meshSpec.triangles[i2];
						triangle.index0 = Integer.parseInt(_tokens.next());
						triangle.index2 = Integer.parseInt(_tokens.next());
						triangle.index1 = Integer.parseInt(_tokens.next());
					
					} else if (_tokenString.equals("weight")) {
						// Weight line: slot, joint index, bias, a skipped token, then the offset
						// in z, x, y order.
						i2 = Integer.parseInt(_tokens.next());
						Weight weight = meshSpec.weights[i2];
						weight.jointIndex = Integer.parseInt(_tokens.next());
						weight.bias = Float.parseFloat(_tokens.next());
						weight.offset = new Vector3();
						_tokens.next();
						weight.offset.z = Float.parseFloat(_tokens.next());
						weight.offset.x = Float.parseFloat(_tokens.next());
						weight.offset.y = Float.parseFloat(_tokens.next());
					}
				}
				meshIndex++;
			}
		}
		
		try {
			stream.close();
		} catch (IOException e) {
		}

		modelCache.put(assetName, model);
		return model;
	}

	// Skins the vertex positions from the joint weights and rebuilds smooth normals.
	public final void updateMesh() {
		// Needs a loaded model. Call it after changing worldMatrix so the inverse transpose
		// follows the change.
		final ModelDef model = this.model;
		
		for (int i = 0; i != model.meshCount; i++) {
			final MeshSpec meshSpec = model.meshes[i];
			final MeshPart part = meshParts[i];
			final float[] resultVertices = part.positions;
			
			// Each vertex is a bias-weighted sum of joint position plus the offset rotated by the
			// joint orientation. Example: two weights of bias 0.5 whose joint-space points come to
			// (2, 0, 0) and (4, 0, 0) give (3, 0, 0).
			for (int ii = 0; ii < meshSpec.vertices.length; ii++) {
				float x = 0.0f, y = 0.0f, z = 0.0f;
				
				for (int j = 0; j < meshSpec.vertices[ii].weightCount; j++) {
					// A vertex with weightStart 4 and weightCount 2 reads weights 4 and 5.
					final Md5MeshNode.Weight weight = meshSpec.weights[meshSpec.vertices[ii].weightStart + j];
					Joint joint = model.joints[weight.jointIndex];
					Vector3 result = new Vector3();
					
					Transform a = joint.orientation;
					Vector3 b = weight.offset;
					
					// Scratch quaternions per weight: r2 becomes the normalized conjugate, r the
					// product of orientation and offset, r3 the full rotation.
					Transform r = new Transform();
					Transform r2 = new Transform();
					Transform r3 = new Transform();
					
					// normalized conjugate of the joint orientation
					r2.positionX = -a.positionX;
					r2.positionY = -a.positionY;
					r2.angle = -a.angle;
					r2.scale = a.scale;
					
					Transform q = r2;
					float mag2 = (float)Math.sqrt(q.positionX*q.positionX + q.positionY*q.positionY + q.angle*q.angle + q.scale*q.scale);
					if (mag2 > 0.0f)
					{
					  float mag = 1.0f / mag2;
					  q.positionX *= mag;
					  q.positionY *= mag;
					  q.angle *= mag;
					  q.scale *= mag;
					}
					
					// orientation * offset
					Vector3 v = b;
					q = a;
					Transform result2 = r;
					
					// The offset acts as a quaternion with w 0; scale receives the product's w and
					// positionX, positionY and angle its x, y and z.
					result2.scale = -(q.positionX * v.x) - q.positionY * v.y - q.angle * v.z;
					result2.positionX = q.scale * v.x + q.positionY * v.z - q.angle * v.y;
					result2.positionY = q.scale * v.y + q.angle * v.x - q.positionX * v.z;
					result2.angle = q.scale * v.z + q.positionX * v.y - q.positionY * v.x;
					
					// (orientation * offset) * conjugate
					Transform q1 = r2;
					Transform q2 = r;
					result2 = r3;
					result2.scale = q2.scale * q1.scale - q2.positionX * q1.positionX - q2.positionY * q1.positionY - q2.angle * q1.angle;
					result2.positionX = q2.positionX * q1.scale + q2.scale * q1.positionX + q2.positionY * q1.angle - q2.angle * q1.positionY;
					result2.positionY = q2.positionY * q1.scale + q2.scale * q1.positionY + q2.angle * q1.positionX - q2.positionX * q1.angle;
					result2.angle = q2.angle * q1.scale + q2.scale * q1.angle + q2.positionX * q1.positionY - q2.positionY * q1.positionX;
					
					q = r3;
					result.x = q.positionX;
					result.y = q.positionY;
					result.z = q.angle;
					
					Vector3 t = result;
					
					x += (joint.position.x + t.x) * weight.bias;
					y += (joint.position.y + t.y) * weight.bias;
					z += (joint.position.z + t.z) * weight.bias;
				}
				
				resultVertices[ii * 3] = x;
				resultVertices[ii * 3 + 1] = y;
				resultVertices[ii * 3 + 2] = z;
			}
			
			renderer.updateBuffer(part.vertexBuffer, resultVertices);

			final float[] resultNormals = part.normals;
			// Cleared first because the triangle loop adds into these slots and the array still
			// holds the previous call's normals.
			Arrays.fill(resultNormals, 0.0f);
			
			// accumulate unnormalized face normals on each vertex
			for (int i1 = 0; i1 != meshSpec.triangles.length; i1++) {
				final Triangle triangle = meshSpec.triangles[i1];
				final int index0 = triangle.index0;
				final int index1 = triangle.index1;
				final int index2 = triangle.index2;
				
				final float _x0 = resultVertices[index0 * 3];
				final float _x1 = resultVertices[index1 * 3];
				final float _x2 = resultVertices[index2 * 3];
				final float _y0 = resultVertices[index0 * 3 + 1];
				final float _y1 = resultVertices[index1 * 3 + 1];
				final float _y2 = resultVertices[index2 * 3 + 1];
				final float _z0 = resultVertices[index0 * 3 + 2];
				final float _z1 = resultVertices[index1 * 3 + 2];
				final float _z2 = resultVertices[index2 * 3 + 2];

				// Example: corners (0,0,0), (1,0,0), (0,1,0) give U (0,1,0), V (1,0,0) and face
				// normal (0,0,-1).
				final float U_x = _x2 - _x0;
				final float U_y = _y2 - _y0;
				final float U_z = _z2 - _z0;

				final float V_x = _x1 - _x0;
				final float V_y = _y1 - _y0;
				final float V_z = _z1 - _z0;

				// The cross product's length is twice the triangle's area, so larger faces weigh
				// more in each shared vertex's sum.
				final float nx_face = U_y * V_z - U_z * V_y;
				final float ny_face = U_z * V_x - U_x * V_z;
				final float nz_face = U_x * V_y - U_y * V_x;
				
				resultNormals[index0 * 3] += nx_face;
				resultNormals[index0 * 3 + 1] += ny_face;
				resultNormals[index0 * 3 + 2] += nz_face;

				resultNormals[index1 * 3] += nx_face;
				resultNormals[index1 * 3 + 1] += ny_face;
				resultNormals[index1 * 3 + 2] += nz_face;

				resultNormals[index2 * 3] += nx_face;
				resultNormals[index2 * 3 + 1] += ny_face;
				resultNormals[index2 * 3 + 2] += nz_face;
			}
			
			for (int i1 = 0; i1 != meshSpec.vertices.length; i1++) {
			    float nx = resultNormals[i1 * 3];
			    float ny = resultNormals[i1 * 3 + 1];
			    float nz = resultNormals[i1 * 3 + 2];

			    float length = (float)Math.sqrt(nx * nx + ny * ny + nz * nz);
			    if (length > 0.0f) {
			    	float lens = 1.0f / length;
			    	nx *= lens;
			    	ny *= lens;
			    	nz *= lens;

			    	resultNormals[i1 * 3] = nx;
			    	resultNormals[i1 * 3 + 1] = ny;
			    	resultNormals[i1 * 3 + 2] = nz;
			    }
			}
			
			renderer.updateBuffer(part.normalBuffer, resultNormals);
		}
		// inverse transpose of the model matrix for the normals
		normalMatrix.set(worldMatrix);
		normalMatrix.invert();
		transposeMatrix(normalMatrix);
	}

	/**
	 * Swaps each entry above the diagonal with its mirror, six swaps in all; entry (i, j) sits at
	 * 4i + j, so i 0, j 1 swaps values[1] and values[4].
	 */
	private static final void transposeMatrix (Matrix4 m) {
		for (int i = 0; i != 4; i++) {
			for (int j = i + 1; j != 4; j++) {
				final float t = m.values[(i << 2) + j];
				m.values[(i << 2) + j] = m.values[(j << 2) + i];
				m.values[(j << 2) + i] = t;
			}
		}
	}
}
