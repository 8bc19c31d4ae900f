/*
 * Builds a fixed quad from -1 to 1 in x and y at z 0, textured with the crop u 0.321–0.715, v
 * 0.125–0.825, mirrored so u falls as x rises. Its gesture and camera hooks zero angles and
 * position, so the view never moves.
 */
package com.talrenor.customgl.model;

public class InscribedRectangle extends ShapeModel {
	public InscribedRectangle(float f) {
		super(f);
		// Two triangles, (0,1,2) and (1,3,2), share the diagonal 1–2.
		modelIndex = new int[]
		{
		        0,1,2,1,3,2
		};

		modelTexcoordDataFloat = new float[]
		{
				0.715f,0.825f,
				0.321f,0.825f,
				0.715f,0.125f,
				0.321f,0.125f

		};

		modelVertexDataFloat = new float[]
		{

				-1.0f,-1.0f,0.0f,
				 1.0f,-1.0f,0.0f,
				-1.0f, 1.0f,0.0f,
				 1.0f, 1.0f,0.0f
		};

		iIndexSize = 6;

		cameraZ = -1;
		nearValue = 0.1f;
		fovValue = 280;
	}


	@Override
	public void initialShapeParams(float[] markData) {

	}

	@Override
	public void drawSelf() {

	}

	@Override
	public void updateMarkData(float[] markData, int textureWidth, int textureHeight) {
	}


	@Override
	public void setGestureMoveDxDy(float dx, float dy) {
		horizontalAngle = 0f;
		elevationAngle = 0f;
	}

	@Override
	protected boolean resetingParams() {
		return false;
	}

	@Override
	protected void checkCameraX() {
		cameraX = 0;
	}

	@Override
	protected void checkCameraY() {
		cameraY = 0;
	}
}
