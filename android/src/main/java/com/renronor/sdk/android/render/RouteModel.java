/*
 * Turns a route of floor-tagged points into arrow quads spaced along it and hangs them on
 * per-floor route nodes. The constructor splits the points into runs that stay on one floor and
 * one-leg runs that change floor, and computes the 3D length of each leg. It then places an arrow
 * every wallHeight along each run. Same-floor arrows are flat quads aligned to their leg and go on
 * that floor's flat node. Floor-change arrows are placed by a matrix and shared by the lower
 * floor's up node and the upper floor's down node. setProgress then switches each arrow between
 * its two shaders by its position relative to a route point and fraction, and enable or disable
 * toggle every arrow's visibility.
 */
package com.renronor.sdk.android.render;

import com.renronor.model.map.Point2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RouteModel extends SceneNode {
	private final RenderContext scene;
 
	/**
	 * Delegates with flip true, so the route passes of every floor are cleared before the new
	 * arrows attach.
	 */
	public RouteModel(RenderContext scene, MapScene parent, List<Point2D> points, HashMap<Integer, Integer> floorIndices, boolean flip) {
		this(scene, parent, points, floorIndices, true, false);
	}
	private RouteModel(RenderContext scene, MapScene parent, List<Point2D> _points, HashMap<Integer, Integer> floorIndices, boolean flip, boolean arrow_sizeDepends_on_orthographic) {
		super(parent, "RouteModel");
		this.scene = scene;
		// Private copy that also receives the end marker; setProgress finds points in it by
		// indexOf, and with fewer than two points no arrows are built.
		points = new ArrayList<>(_points);
		if (points.size() <= 1) return;
		ArrayList<FloorLayer> floors = parent.getFloorViews();

		if (flip) {
			for (FloorLayer floor : floors) {
				floor.routeFlatNode.renderPasses.clear();
				floor.routeUpNode.renderPasses.clear();
				floor.routeDownNode.renderPasses.clear();
			}
		}

		// startIndex and endIndex are inclusive point indices. sameFloor is true for runs that
		// stay on fromFloor, and false for one-leg runs that move from fromFloor to toFloor.
		class FloorRun{
			public int startIndex,
			            endIndex;
			
			public int fromFloor,
			           toFloor;
			public boolean sameFloor;
		}
		ArrayList<FloorRun> floorRuns = new ArrayList<>();
		
		int pointsCount = points.size();
		float[] _positions = new float[pointsCount * 3];
		FloorRun curRun = new FloorRun();
		floorRuns.add(curRun);
		curRun.startIndex = 0;
		{
			int _floor = points.get(0).getFloorId();
			if (floorIndices == null)
				System.out.println("floorIndexById == null!!! " + parent.getFloorIndexMap());
			Integer floorIndex = floorIndices.get(_floor);
			if (floorIndex == null) {
				System.out.println("floorIndexById.get(" + _floor + ") => null!!!");
				for (Map.Entry<Integer, Integer> entry : floorIndices.entrySet()) {
					System.out.println("floorIndexById entry " + entry.getKey() + " => " + entry.getValue());
				}
			}
			curRun.fromFloor = floorIndex;
		}

		// end marker: a point on no known floor closes the last run
		Point2D fakePoint = new Point2D();
		fakePoint.setFloorId(-1);
		points.add(fakePoint);
		
		{
			// Each point's floor index (-1 when unmapped) is compared with the current run's
			// floor. On a change, either the marker closes the last run, or a run holding one
			// point so far becomes the floor-change leg itself, or the run ends one point earlier
			// and a one-leg floor-change run is inserted. For example, floors A,A,A,B,B give runs
			// 0-2 on A, 2-3 from A to B, and 3-4 on B.
			int k0 = 0;
			int pi = 0;
			for (Point2D ipt : points) {
				Integer index;
				{
					int _floor = ipt.getFloorId();
					index = floorIndices.get(_floor);
					index = index == null ? -1 : index;
				}
				if (curRun.fromFloor != index) {
					if (index == -1) {
						// A run that began on the previous point ends where it starts and is
						// skipped when drawing.
						curRun.endIndex = pi-1;
						curRun.toFloor = curRun.fromFloor;
						curRun.sameFloor = true;
						// trailing run that is not drawn
						floorRuns.add(new FloorRun());
						break;
					}
					else if (pi-curRun.startIndex == 1) {
						curRun.endIndex = pi;
						curRun.toFloor = index;
						curRun.sameFloor = false;
						curRun = new FloorRun();
						floorRuns.add(curRun);
						curRun.startIndex = pi;
						curRun.fromFloor = index;  
					}
					else {
						curRun.endIndex = pi-1;
						curRun.toFloor = curRun.fromFloor;
						curRun.sameFloor = true;
						FloorRun nextRun = new FloorRun();
						floorRuns.add(nextRun);
						nextRun.startIndex = pi-1;
						nextRun.endIndex = pi;
						nextRun.sameFloor = false;
						nextRun.fromFloor = curRun.toFloor;
						nextRun.toFloor = index;
						
						curRun = new FloorRun();
						floorRuns.add(curRun);
						curRun.startIndex = pi;
						curRun.fromFloor = index;  
					}
				}
				_positions[k0++] = ipt.getX();
				// Height comes from the floor index, e.g. index 2 sits at 2*baseScale + gapSize;
				// the point's x and y become scene x and z.
				_positions[k0++] = index * parent.baseScale + MapSettings.gapSize;
				_positions[k0++] = ipt.getY();
				pi++;
			}
		}

		// leg_length[j-1] is the 3D distance from point j-1 to point j, so floor-change legs
		// include the height step.
		float[] leg_length = new float[pointsCount-1];
		{
			float x0 = _positions[0],
			      y0 = _positions[1],
			      z0 = _positions[2];
			for (int j = 1; j != pointsCount; ++j) {
				float x1 = _positions[j*3+0],
					  y1 = _positions[j*3+1],
					  z1 = _positions[j*3+2];
				
				float dx = x1-x0,
					  dy = y1-y0,
					  dz = z1-z0;
				leg_length[j-1] = (float) Math.sqrt(dx*dx+dy*dy+dz*dz);
				x0 = x1;
				y0 = y1;
				z0 = z1;
			}
		}
		
		
		Indexed arrowTexture = scene.getTextureManager().textures.get(arrowImagePath);
		Indexed arrow2Texture = scene.getTextureManager().textures.get(arrow2ImagePath);
		ShaderVariant arrowShader = new ShaderVariant(scene, this, arrowTexture);
		ShaderVariant arrow2Shader = new ShaderVariant(scene, this, arrow2Texture);
		TextureShader arrowNode = new TextureShader(scene, this, arrowTexture),
						   arrow2Node = new TextureShader(scene, this, arrow2Texture);

		// Leaves out the empty run added at the end marker.
		int floorRunsCount = floorRuns.size()-1;
		for (int floorRun = 0; floorRun != floorRunsCount; ++floorRun) {
			FloorRun run = floorRuns.get(floorRun);
			if (run.endIndex <= run.startIndex)
				continue;
			
			float runLength = 0.0f;
			for (int r = run.startIndex; r != run.endIndex; ++r)
				runLength += leg_length[r];
			// One arrow per full wallHeight of run length, starting at the run's first point: a
			// run of 5.5 with wallHeight 2 gets arrows at offsets 0 and 2. The last offset,
			// (k-1)*wallHeight, stays below runLength, so baseLeg does not pass the run's last
			// leg.
			int k = (int) (runLength / MapSettings.wallHeight);
			
			float arrowOffset = 0.0f;
			int baseLeg = run.startIndex;
			
			if (run.sameFloor) {
				float x0 = _positions[baseLeg*3+0],
				      y0 = _positions[baseLeg*3+1],
				      z0 = _positions[baseLeg*3+2];
				float x1 = _positions[baseLeg*3+3],
				      y1 = _positions[baseLeg*3+4],
				      z1 = _positions[baseLeg*3+5];
				float dx = x1-x0,
				      dz = z1-z0;
				float invlength;
				// Direction is normalized in x and z only; a leg with almost no horizontal extent
				// keeps its tiny raw values instead of being divided by a length near zero.
				if (Math.abs(dx) <= 0.001 && Math.abs(dz) <= 0.001) {
					invlength = 1;
				}
				else {
					invlength = (float) (1.0 / Math.sqrt(dx*dx + dz*dz));
				}
				dx *= invlength;
				dz *= invlength;

				for (int i = 0; i != k; ++i, arrowOffset += MapSettings.wallHeight) {
					float rotation[] = new float[12];
					
					// arrowOffset is kept relative to the start of baseLeg; because the test is
					// '>', an arrow exactly at a leg's end stays on that leg with fraction 1.
					while (arrowOffset > leg_length[baseLeg]) {
						arrowOffset -= leg_length[baseLeg];
						++baseLeg;
						x0 = x1;
						y0 = y1;
						z0 = z1;
						x1 = _positions[baseLeg*3+3];
						y1 = _positions[baseLeg*3+4];
						z1 = _positions[baseLeg*3+5];
						dx = x1-x0;
						dz = z1-z0;
						if (Math.abs(dx) <= 0.001 && Math.abs(dz) <= 0.001) {
							invlength = 1;
						}
						else {
							invlength = (float) (1.0 / Math.sqrt(dx*dx + dz*dz));
						}
						dx *= invlength;
						dz *= invlength;
					}
					float fraction = arrowOffset / leg_length[baseLeg];
					float rest = 1.0f - fraction;
					float[] _offset3D = { rest*x0 + fraction*x1,
										  rest*y0 + fraction*y1,
										  rest*z0 + fraction*z1
										  };
					// arrow quad rotated into the direction of the current leg
					for (int f = 0; f != rotation.length; f += 3) {
						// Corner (rx, rz) maps local x onto the perpendicular (dz, -dx) and local
						// z onto the reversed leg direction, while every corner keeps the route
						// height, so the arrow lies flat.
						float rx = QuadMesh.rotatedPositions[f+0] * MapSettings.wallThickness;
						float rz = QuadMesh.rotatedPositions[f+2] * MapSettings.wallThickness;
						rotation[f+0] = _offset3D[0] + rx * dz  - rz * dx ;
						rotation[f+1] = _offset3D[1];
						rotation[f+2] = _offset3D[2] - rx * dx - rz * dz ;
					}
					
					// Same-floor runs have toFloor equal to fromFloor and so always take
					// flippedTexcoords; only runs going down take the default set.
					float[] texCoords = run.toFloor < run.fromFloor ? 
							QuadMesh.defaultTexcoords : QuadMesh.flippedTexcoords;
	            	Mesh mesh = new Mesh(scene, this, PrimitiveMode.TRIANGLES);
	            	RenderNode renderNode = new RenderNode(scene, this, mesh)
	            		.bindShader(scene, "draw", arrowNode)
	    				.setUniform(ShaderValue.ONE, "cAlpha");
	
	            	FloorLayer targetFloor = floors.get(run.fromFloor);
	    			mesh.bindAttribute(scene.createVertexBuffer(this, rotation, 4*3), "vPosition");
	            	mesh.bindAttribute(scene.createVertexBuffer(this, texCoords, 4*2), "vTexcoord");
	            	ShaderAttribute triangleIndexBuffer = scene.createIndexBuffer(this, QuadMesh.triangleIndices);
	    			mesh.setIndices(triangleIndexBuffer, 6, 0);

	            	// Same-floor arrows have no backEntity, so attachSegments adds them only to
	            	// the floor's flat route node.
	            	ArrowSegment drawable = new ArrowSegment();
	            	drawable.renderNode = renderNode;
	            	drawable.segment_id = baseLeg;
	            	drawable.original_position = fraction;
	            	drawable.frontNode = arrowNode;
	            	drawable.backNode = arrow2Node;
	            	drawable.frontEntity = targetFloor.routeFlatNode;
	            	this.segments.add(drawable);
				}
			}
			else {
				float x0 = _positions[baseLeg*3+0],
				      y0 = _positions[baseLeg*3+1],
				      z0 = _positions[baseLeg*3+2];
				float x1 = _positions[baseLeg*3+3],
				      y1 = _positions[baseLeg*3+4],
				      z1 = _positions[baseLeg*3+5];
				
				for (int i = 0; i != k; ++i, arrowOffset += MapSettings.wallHeight) {
					while (arrowOffset > leg_length[baseLeg]) {
						arrowOffset -= leg_length[baseLeg];
						++baseLeg;
						x0 = x1;
						y0 = y1;
						z0 = z1;
						x1 = _positions[baseLeg*3+3];
						y1 = _positions[baseLeg*3+4];
						z1 = _positions[baseLeg*3+5];
					}
					float fraction = arrowOffset / leg_length[baseLeg];
					float rest = 1 - fraction;


					float[] texCoords = run.toFloor < run.fromFloor ? 
							QuadMesh.defaultTexcoords : QuadMesh.flippedTexcoords;
							
	            	int minFloor = Math.min(run.fromFloor, run.toFloor);
	            	int maxFloor = Math.max(run.fromFloor, run.toFloor);
	            	FloorLayer down_floor = floors.get(minFloor);
	            	FloorLayer up_floor = floors.get(maxFloor);

	            	// Floor-change arrows keep the unrotated offsetPositions quad and are placed
	            	// by the model matrix; applyState sets the range uniforms to 0 and 1 after the
	            	// base state.
	            	QuadMesh mesh = new QuadMesh(scene, this, QuadMesh.offsetPositions, texCoords) {
	    	        	@Override
	    	        	public final void applyState(RenderContext scene, Camera camera) {
	    	        		super.applyState(scene, camera);
	    	        		rangeStart.floats[0] = 0.0f;
	    	        		rangeEnd.floats[0] = 1.0f;
	    	        	}
	    	        };
	    	        
	            	RenderNode renderNode = new RenderNode(scene, this, mesh)
	            		.bindShader(scene, "draw", arrowShader)
	    				.setUniform(ShaderValue.ONE, "cAlpha");

	            	renderNode.modelMatrix.setTranslation(rest*x0 + fraction*x1, 
	    				     	rest*y0 + fraction*y1,
	    				     	rest*z0 + fraction*z1);
	            	Matrix4 scaling = new Matrix4();
	            	scaling.scale(MapSettings.wallThickness, MapSettings.wallThickness, MapSettings.wallThickness);
	            	renderNode.modelMatrix.multiply(scaling);

	            	ArrowSegment drawable = new ArrowSegment();
	            	drawable.renderNode = renderNode;
	            	drawable.segment_id = baseLeg;
	            	drawable.original_position = fraction;
	            	drawable.frontNode = arrowShader;
	            	drawable.backNode = arrow2Shader;
	            	// Held by both floors' nodes, so the arrow is drawn with either layer.
	            	drawable.frontEntity = down_floor.routeUpNode;
	            	drawable.backEntity = up_floor.routeDownNode;
	            	this.segments.add(drawable);
				}
			}
		}

		attachSegments();
	}
	private void attachSegments() {
		for (ArrowSegment drawable : segments) {
			SceneNode front = drawable.frontEntity;
			SceneNode back = drawable.backEntity;
			if (front != null)
				front.renderPasses.add(drawable.renderNode);
			if (back != null)
				back.renderPasses.add(drawable.renderNode);
		}
	}
	@Override
	public final void enable() {
		super.enable();
		for (ArrowSegment drawable : segments) {
			drawable.renderNode.visible = true;
		}
	}
	@Override
	public final void disable() {
		super.disable();
		for (ArrowSegment drawable : segments) {
			drawable.renderNode.visible = false;
		}
	}
	private final ArrayList<Point2D> points;
	private static String arrowImagePath = "arrow.png";
	private static String arrow2ImagePath = "arrow2.png";
    
	private ArrayList<ArrowSegment> segments = new ArrayList<ArrowSegment>();
	/**
	 * One placed arrow: segment_id is the leg it lies on and original_position its fraction along
	 * that leg. frontNode and backNode are the two shaders setProgress picks from, and frontEntity
	 * and backEntity are the route nodes whose passes hold renderNode.
	 */
	final class ArrowSegment {
		public int segment_id;
		public float original_position;
		public RenderNode renderNode;
		public SceneNode frontEntity, backEntity;
		public ShaderBase frontNode, backNode;
	}
	/**
	 * An unknown pos leaves every shader as it is. Arrows on earlier legs, or on pos's leg below
	 * progress_position, get frontNode, and the rest get backNode. With pos at index 3 and
	 * progress 0.6, an arrow on leg 3 at fraction 0.4 gets frontNode and one at 0.7 gets backNode;
	 * a NaN fraction also counts as below.
	 */
	public final void setProgress(Point2D pos, float progress_position) {
		int currentSegment = this.points.indexOf(pos);
		if (currentSegment < 0) return;
		
		for (ArrowSegment it : segments) {
			int progress_state = it.segment_id < currentSegment ? 0 :
							   it.segment_id > currentSegment ? 1 :
							   !(it.original_position >= progress_position) ? 0 : 1;
			it.renderNode.bindShader(scene, "draw", progress_state == 0? it.frontNode : it.backNode);
		}
	}
}
