/*
 * Builds a 181×91 vertex sphere and its texture coordinates in one of three layouts, followed by a
 * shared triangle index. The joint layout maps one image by longitude and latitude and adds a logo
 * disc at the bottom pole. The no-joint layouts instead read two mark tables of image positions,
 * divided by the texture size, one per part of the sphere. Camera hooks wrap the horizontal angle
 * and can bound the vertical one, and changeAngle shifts the vertical angle by 180 when the view
 * flips.
 */
package com.talrenor.customgl.model;

public class MirrorBallModel extends ShapeModel {

	private static final short U_SEGMENTS = 180;
	private static final short V_SEGMENTS = 90;

	private static final float NORMAL_Y_POSITION = 0.0f;
	private static final float NORMAL_X_POSITION = 270.0f;

	private float textureW;
	private float textureH;
	/**
	 * When set, cameraY and the tilt from getGyroY stay inside a 180-wide band; otherwise cameraY
	 * is only reduced modulo 360 and the tilt is clamped to ±90.
	 */
	public boolean Ylimited;

	private boolean isUpsideDown;

	public MirrorBallModel(float f, int width, int height) {
		super(f);
		// 180×90 cells give 98280 indices over 16471 vertices.
		modelIndex = new int[V_SEGMENTS * U_SEGMENTS * 6];
		modelTexcoordDataFloat = new float[(U_SEGMENTS + 1) * (V_SEGMENTS + 1) * 2];
		modelTexcoordDataFloatB = new float[(U_SEGMENTS + 1) * (V_SEGMENTS + 1) * 2];
		modelVertexDataFloat = new float[(U_SEGMENTS + 1) * (V_SEGMENTS + 1) * 3];
		modelTexcoordLogoData = new float[(U_SEGMENTS + 1) * (V_SEGMENTS + 1) * 2];
		nearValue = 0.5f;
		cameraZ = -1.3f;
		fovValue = normalFov;
		cameraY = NORMAL_Y_POSITION;
		cameraX = NORMAL_X_POSITION;

		textureH = height;
		textureW = width;
	}

	@Override
	public void drawSelf() {
		super.drawSelf();
	}

	@Override
	public void initialShapeParams(float[] markData) {
		// The mark table is not read; the joint layout uses fixed coordinates.
		initSphereVertexData_joint();
	}

	public void initialShapeParams(float[] markData1, float[] markData2) {
		if (markData1 != null && markData2 != null) {
			initSphereVertexData_no_joint(markData1, markData2);
		} else {
			initSphereVertexData_joint();
		}
	}

	@Override
	protected void checkCameraX() {
		// Out-of-range values jump to the opposite end rather than wrapping by remainder: -5
		// becomes 360 and 365 becomes 0.
		if (cameraX < 0) {
			cameraX = 360;
		} else if (cameraX > 360) {
			cameraX = 0;
		}
	}

	@Override
	protected void checkCameraY() {
		if (Ylimited) {
			if (isUpsideDown) {
				if (cameraY < 90) {
					cameraY = 90;
				}
				if (cameraY > 270) {
					cameraY = 270;
				}
			} else {
				if (cameraY < -90) {
					cameraY = -90;
				}
				if (cameraY > 90) {
					cameraY = 90;
				}
			}
		} else {
			// Java's % keeps the sign, so -450 becomes -90.
			cameraY = cameraY % 360;
		}
	}

	@Override
	public float getGyroY() {
		// Adjusts elevationAngle itself so that cameraY minus it stays in the band checkCameraY
		// uses; e.g. cameraY 60 with elevation -40 would reach 100, so elevation becomes -30 and
		// the sum is 90.
		if (Ylimited) {
			if (isUpsideDown) {
				if (-elevationAngle + cameraY < 90) {
					elevationAngle = cameraY - 90;
				}
				if (-elevationAngle + cameraY > 270) {
					elevationAngle = cameraY - 270;
				}

			} else {

				if (-elevationAngle + cameraY < -90) {
					elevationAngle = cameraY + 90;
				}
				if (-elevationAngle + cameraY > 90) {
					elevationAngle = cameraY - 90;
				}
			}
		} else {
			if (elevationAngle < -90) {
				elevationAngle = -90;
			}
			if (elevationAngle > 90) {
				elevationAngle = 90;
			}
		}
		return elevationAngle;
	}

	@Override
	public void updateMarkData(float[] markData, int textureWidth, int textureHeight) {

	}

	public void initSphereVertexData_joint() {

		int currentVertexIndex = 0;
		int currentTextureIndex = 0;
		int currentLogoIndex = 0;

		for (int latitude = 0; latitude <= V_SEGMENTS; latitude++) {
			// theta runs from 0 at the +y pole to π at the -y pole; phi starts at -π/2, so columns
			// 0 and 180 lie on the same meridian and the texture seam gets its own pair of
			// vertices.
			double theta = (latitude) / (double) V_SEGMENTS * Math.PI;
			double sinTheta = Math.sin(theta);
			double cosTheta = Math.cos(theta);
			for (int longitude = 0; longitude <= U_SEGMENTS; longitude++) {

				double phi = (longitude / (double) U_SEGMENTS) * (2.0f * Math.PI) - Math.PI / 2;

				modelVertexDataFloat[currentVertexIndex++] = (float) (sinTheta * Math.cos(phi));
				modelVertexDataFloat[currentVertexIndex++] = (float) cosTheta;
				modelVertexDataFloat[currentVertexIndex++] = (float) (sinTheta * Math.sin(phi));

				// the first 81 rows span the whole texture, the rest restart from its top
				if (latitude <= 80) {
					modelTexcoordDataFloat[currentTextureIndex++] = (float) (longitude / (double) U_SEGMENTS);
					modelTexcoordDataFloat[currentTextureIndex++] = latitude / 80f;

				} else {
					modelTexcoordDataFloat[currentTextureIndex++] = (float) (longitude / (double) U_SEGMENTS);
					modelTexcoordDataFloat[currentTextureIndex++] = (latitude - 81) / 10f;
				}

				// logo is mapped as a disc around the bottom pole
				if (latitude >= 80) {
					// The disc radius shrinks from 0.5 at row 80 to 0 at the pole, centred on
					// (0.5, 0.5).
					double logoWidthFraction = (V_SEGMENTS - latitude) / 20.0;
					modelTexcoordLogoData[currentLogoIndex++] = 1.0f / 2f - (float) (logoWidthFraction * Math.cos(phi));
					modelTexcoordLogoData[currentLogoIndex++] = 1.0f / 2f - (float) (logoWidthFraction * Math.sin(phi));
				} else {
					modelTexcoordLogoData[currentLogoIndex++] = 0.0f;
					modelTexcoordLogoData[currentLogoIndex++] = 0.0f;
				}
			}
		}
		createIndex();
	}

	@Override
	protected boolean resetingParams() {
		needReset = false;
		// Restores everything in one call; upside down, cameraY goes to 180, the middle of the
		// 90–270 band.
		fovValue = normalFov;
		cameraX = NORMAL_X_POSITION;
		cameraY = isUpsideDown ? 180 : NORMAL_Y_POSITION;
		return false;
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

	/**
	 * Adds or subtracts 180 only when the orientation changes, so passing the same value twice
	 * shifts once.
	 */
	public void changeAngle(boolean isUpsideDown) {
		if (this.isUpsideDown == isUpsideDown) {
			return;
		}
		this.isUpsideDown = isUpsideDown;
		// The shift moves cameraY between the -90..90 band and the 90..270 band that checkCameraY
		// applies when Ylimited.
		if (isUpsideDown) {
			cameraY += 180;
		} else {
			cameraY -= 180;
		}
	}

	public void initSphereVertexData_no_joint(float[] markData1, float[] markData2) {
		int currentVertexIndex = 0;
		int currentTextureIndex = 0;
		int tempA = 0;
		int tempB = 0;

		int Step = 2;

		// upper half of the sphere, textured from the first mark data
		for (int y = 0; y <= V_SEGMENTS / Step; y++) {
			double theta = y / (double) V_SEGMENTS * Math.PI;
			double sinTheta = Math.sin(theta);
			double cosTheta = Math.cos(theta);

			for (int x = 0; x <= U_SEGMENTS; x++) {

				double phi = x / (double) U_SEGMENTS * (2.0f * Math.PI) - Math.PI / 2;

				// Vertex order (cosθ, sinθ·sinφ, sinθ·cosφ) puts the poles on ±x, unlike the joint
				// layout.
				modelVertexDataFloat[currentVertexIndex++] = (float) cosTheta;
				modelVertexDataFloat[currentVertexIndex++] = (float) (sinTheta * Math.sin(phi));
				modelVertexDataFloat[currentVertexIndex++] = (float) (sinTheta * Math.cos(phi));

				modelTexcoordDataFloat[currentTextureIndex++] = markData1[tempA++] / textureW;
				modelTexcoordDataFloat[currentTextureIndex++] = markData1[tempA++] / textureH;

			}
		}

		// six more rows of the first texture set reach into the lower half
		final int extraTextureVertices = 6 * (U_SEGMENTS + 1);
		// Set A thus covers rows 0–51 and consumes 52×181×2 = 18824 floats of markData1.
		for (int i = 0; i < extraTextureVertices; i++) {

			modelTexcoordDataFloat[currentTextureIndex++] = markData1[tempA++] / textureW;
			modelTexcoordDataFloat[currentTextureIndex++] = markData1[tempA++] / textureH;

		}

		// the second texture set starts at row 39, overlapping the upper half
		int currentTextureIndexB = 39 * (U_SEGMENTS + 1) * 2;
		final int overlapVertices = 7 * (U_SEGMENTS + 1);
		for (int i = 0; i < overlapVertices; i++) {

			modelTexcoordDataFloatB[currentTextureIndexB++] = markData2[tempB++] / textureW;
			modelTexcoordDataFloatB[currentTextureIndexB++] = markData2[tempB++] / textureH;

		}

		// Set B starts 14130 floats in and covers rows 39–90, also 18824 floats of markData2, so
		// rows 39–51 carry coordinates in both sets.
		for (int y = V_SEGMENTS / Step + 1; y <= V_SEGMENTS; y++) {
			double theta = y / (double) V_SEGMENTS * Math.PI;
			double sinTheta = Math.sin(theta);
			double cosTheta = Math.cos(theta);
			for (int x = 0; x <= U_SEGMENTS; x++) {

				double phi = x / (double) U_SEGMENTS * (2.0f * Math.PI) - Math.PI / 2;

				modelVertexDataFloat[currentVertexIndex++] = (float) cosTheta;
				modelVertexDataFloat[currentVertexIndex++] = (float) (sinTheta * Math.sin(phi));
				modelVertexDataFloat[currentVertexIndex++] = (float) (sinTheta * Math.cos(phi));

				modelTexcoordDataFloatB[currentTextureIndexB++] = markData2[tempB++] / textureW;
				modelTexcoordDataFloatB[currentTextureIndexB++] = markData2[tempB++] / textureH;
			}
		}

		createIndex();

		// Logo coordinates fill rows 36–56; row 36 starts 13032 floats in.
		tempB = 36 * (U_SEGMENTS + 1) * 2;
		for (int y = 0; y < 21; y++) {
			// Each pass advances tempB by two, once in the body and once in the loop update,
			// writing 11 pairs over columns 0–10 with u from 0.5 to 1 and v = y/20.
			for (int x = 10; x <= 20; x++, tempB++) {
				modelTexcoordLogoData[tempB++] = x / 20f;
				modelTexcoordLogoData[tempB] = y / 20f;
			}
			// Skips 160 vertices, from column 11 to column 171, where u runs from 0 to 10/18 ≈
			// 0.56.
			tempB += (U_SEGMENTS - 20) * 2;
			for (int x = 0; x <= 10; x++, tempB++) {
				modelTexcoordLogoData[tempB++] = x / 18f;
				modelTexcoordLogoData[tempB] = y / 20f;
			}
			tempB = (y + 37) * (U_SEGMENTS + 1) * 2;
		}

	}

	/**
	 * Builds a 0.9-radius sphere split at column 90: columns 0–90 use phi x/179 and columns 91–180
	 * use (x-1)/179, so columns 90 and 91 coincide and each half has its own edge vertices.
	 */
	public void initSphereVertexData_no_joint2(float[] markData1, float[] markData2) {
		int currentVertexIndex = 0;
		int currentTextureIndex = 0;
		int tempA = 0;
		int tempB = 0;

		for (int y = 0; y <= V_SEGMENTS; y++) {
			double theta = (y) / (double) V_SEGMENTS * Math.PI;
			double sinTheta = Math.sin(theta);
			double cosTheta = Math.cos(theta);
			for (int x = 0; x <= 90; x++) {

				double phi = x / (double) 179 * (2.0f * Math.PI) - Math.PI / 2;

				modelVertexDataFloat[currentVertexIndex++] = (float) (sinTheta * Math.cos(phi)) * 0.9f;
				modelVertexDataFloat[currentVertexIndex++] = (float) cosTheta * 0.9f;
				modelVertexDataFloat[currentVertexIndex++] = (float) (sinTheta * Math.sin(phi)) * 0.9f;
			}
			for (int x = 91; x <= 180; x++) {

				double phi = (x - 1) / (double) 179 * (2.0f * Math.PI) - Math.PI / 2;

				modelVertexDataFloat[currentVertexIndex++] = (float) (sinTheta * Math.cos(phi)) * 0.9f;
				modelVertexDataFloat[currentVertexIndex++] = (float) cosTheta * 0.9f;
				modelVertexDataFloat[currentVertexIndex++] = (float) (sinTheta * Math.sin(phi)) * 0.9f;
			}

		}

		// markData1 supplies 91 pairs per row (16562 floats) and markData2 90 pairs per row (16380
		// floats).
		for (int y = 0; y <= V_SEGMENTS; y++) {
			for (int x = 0; x <= U_SEGMENTS; x++) {
				if (x <= 90) {
					modelTexcoordDataFloat[currentTextureIndex++] = markData1[tempA++] / textureW;
					modelTexcoordDataFloat[currentTextureIndex++] = markData1[tempA++] / textureH;
				} else {
					modelTexcoordDataFloat[currentTextureIndex++] = markData2[tempB++] / textureW;
					modelTexcoordDataFloat[currentTextureIndex++] = markData2[tempB++] / textureH;
				}

			}
		}

		createIndex();
	}

	private void createIndex() {
		int t = 0;
		int index = 0;
		for (int y = 0; y < V_SEGMENTS; y++) {
			t = (y) * (U_SEGMENTS + 1);
			for (int x = 0; x < U_SEGMENTS; x++) {
				// Same two-triangle scheme per cell as the grid; the largest index, 16470, fits in
				// a short, and iIndexSize ends at 98280.
				short sa = (short) (t + x);

				short sb = (short) (sa + 1);

				short sc = (short) (sb + U_SEGMENTS + 1);

				short sd = (short) (sa + U_SEGMENTS + 1);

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
}
