/*
 * Builds a flat 91×80 vertex grid whose texture coordinates are image positions from a mark table
 * divided by the texture size. initialShapeParams fills positions, texture coordinates and
 * indices, while updateMarkData later rewrites only texture coordinates. The camera stays at x 0,
 * y 180; a new horizontal value goes to transformMatrix and raises a flag that callers read with
 * hasChanged and clear with resetHasChanged.
 */
package com.talrenor.customgl.model;

public class LayerModel extends ShapeModel {

	private static final short U_SEGMENTS = 90;
	private static final short V_SEGMENTS = 79;

	private float outArrayA[];
	private float outArrayB[];
	private float upsideDownOutArray[];

	private float lastMarkData[];

	protected float lastCameraX;
	private boolean hasChanged;

	private boolean isUpsideDown;

	private int textureW, textureH;

	private boolean isOutArrayA;

	public LayerModel(float f, int textureW, int textureH) {
		super(f);
		// Each of the 90×79 cells needs two triangles, so 42660 indices over 7280 vertices.
		modelIndex = new int[(U_SEGMENTS) * (V_SEGMENTS) * 6];
		modelTexcoordDataFloat = new float[(U_SEGMENTS + 1) * (V_SEGMENTS + 1) * 2];

		modelVertexDataFloat = new float[(U_SEGMENTS + 1) * (V_SEGMENTS + 1) * 3];
		cameraZ = -1f;
		nearValue = 0.1f;

		this.textureH = textureH;
		this.textureW = textureW;
	}

	@Override
	public void setGestureMoveDxDy(float dx, float dy) {
		horizontalAngle = 0;
		elevationAngle = 0;
	}

	public boolean hasChanged() {
		return hasChanged;
	}

	public void resetHasChanged() {
		hasChanged = false;
	}

	@Override
	public void setFovValue(float f) {
		super.setFovValue(f);
		if (fovValue < minFov) {
			fovValue = minFov;
		}
		if (fovValue > maxFov) {
			fovValue = maxFov;
		}

	}

	@Override
	protected void checkCameraX() {
		// A new cameraX is remembered and forwarded as an int, then cameraX is zeroed so the
		// camera itself never moves sideways.
		if (lastCameraX != cameraX) {
			hasChanged = true;
			lastCameraX = cameraX;
			transformMatrix((int) cameraX);
		}
		cameraX = 0;
	}

	@Override
	public void updateParams(boolean isUpsideDown) {
		super.updateParams(isUpsideDown);

		if (this.isUpsideDown != isUpsideDown) {
			this.isUpsideDown = isUpsideDown;
			hasChanged = true;
			transformMatrix((int) lastCameraX);

		}
		this.isUpsideDown = isUpsideDown;

	}

	public void transformMatrix(int x) {

	}

	@Override
	protected void checkCameraY() {
		cameraY = 180;
	}

	@Override
	protected boolean resetingParams() {
		// Steps fovValue one unit toward normalFov per call; with normal 80, a value of 83 needs
		// three calls. With a fractional gap both branches can run, e.g. 80.5 goes to 79.5 then
		// back to 80.5, yet needReset still clears because the gap is under 1.
		if (fovValue > normalFov) {
			fovValue -= 1;
		}
		if (fovValue < normalFov) {
			fovValue += 1;
		}
		if (Math.abs(fovValue - normalFov) < 1) {
			needReset = false;
		}
		return false;
	}

	@Override
	public void initialShapeParams(float[] markData) {
		fovValue = 80;
		initialVertex(markData);
	}

	@Override
	public void updateMarkData(float[] lastMarkData, int textureWidth, int textureHeight) {
		textureW = textureWidth;
		textureH = textureHeight;
		this.lastMarkData = lastMarkData;

		// The table needs at least 17738 floats (49 rows), since the last read is at
		// 48×362+180+181.
		int currentTextureIndex = 0;

		// mark data rows hold 181 x/y pairs (362 floats)
		for (int y = 0; y <= V_SEGMENTS; y++) {
			// Grid rows 0–39 read mark rows 9–48 from pair 0; rows 40–79 read the same mark rows
			// from pair 90 (row 40 starts at 9×362+180), so the first half of the grid takes each
			// row's left half and the second half its right half.
			int tempA = (y + 9) * 362;
			int tempB = (y - 31) * 362 + 180;
			for (int x = 0; x <= U_SEGMENTS; x++) {
				if (y < 40) {
					modelTexcoordDataFloat[currentTextureIndex++] = lastMarkData[tempA++] / textureW;
					modelTexcoordDataFloat[currentTextureIndex++] = lastMarkData[tempA++] / textureH;
				} else {
					modelTexcoordDataFloat[currentTextureIndex++] = lastMarkData[tempB++] / textureW;
					modelTexcoordDataFloat[currentTextureIndex++] = lastMarkData[tempB++] / textureH;
				}
			}
		}

	}

	private void initialVertex(float[] lastMarkData) {
		this.lastMarkData = lastMarkData;

		outArrayA = new float[lastMarkData.length];
		outArrayB = new float[lastMarkData.length];

		final int yAngleStep = 1;

		int currentTextureIndex = 0;
		int currentVertexIndex = 0;
		int tempA = 0;
		int tempB = 0;

		// mark data rows hold 181 x/y pairs (362 floats)
		for (int y = 0; y <= V_SEGMENTS; y++) {
			tempA = (y + 9) * 362;
			tempB = (y - 31) * 362 + 180;

			for (int x = 0; x <= U_SEGMENTS; x++) {
				if (y < 40) {

					// x falls from 0.465 at column 0 to -0.465 at column 90.
					modelVertexDataFloat[currentVertexIndex++] = -0.93f * ((x - U_SEGMENTS / 2) / (float) U_SEGMENTS);
					modelVertexDataFloat[currentVertexIndex++] = -(((40 - 1) * yAngleStep - y) / (float) 80);
					modelVertexDataFloat[currentVertexIndex++] = 0;

					modelTexcoordDataFloat[currentTextureIndex++] = lastMarkData[tempA++] / textureW;
					modelTexcoordDataFloat[currentTextureIndex++] = lastMarkData[tempA++] / textureH;

				} else {
					modelVertexDataFloat[currentVertexIndex++] = -0.93f * ((x - U_SEGMENTS / 2) / (float) U_SEGMENTS);
					// y runs from 0 to 0.4875 here and from -0.4875 to 0 above, so rows 39 and 40
					// coincide at y 0.
					modelVertexDataFloat[currentVertexIndex++] = -((40 * yAngleStep - y) / (float) 80);
					modelVertexDataFloat[currentVertexIndex++] = 0;

					modelTexcoordDataFloat[currentTextureIndex++] = lastMarkData[tempB++] / textureW;
					modelTexcoordDataFloat[currentTextureIndex++] = lastMarkData[tempB++] / textureH;

				}
			}
		}

		createIndex();

	}

	private void createIndex() {
		short temp = 0;
		int index = 0;
		for (int y = 0; y < V_SEGMENTS; y++) {
			temp = (short) (y * (U_SEGMENTS + 1));

			for (int x = 0; x < U_SEGMENTS; x++) {
				short sa = (short) (temp + x);
				short sb = (short) (sa + 1);
				short sc = (short) (sb + U_SEGMENTS + 1);
				short sd = (short) (sa + U_SEGMENTS + 1);

				// sa and sb are neighbours in row y, sd and sc the ones below them in row y+1; the
				// largest index, 7279, fits in a short.
				modelIndex[index++] = sa;
				modelIndex[index++] = sb;
				modelIndex[index++] = sd;
				modelIndex[index++] = sd;
				modelIndex[index++] = sb;
				modelIndex[index++] = sc;
			}
		}

		this.iIndexSize = index;
	}

	@Override
	public float getCameraX() {
		return 0;
	}

	@Override
	public float getCameraY() {
		return 180;
	}
}
