package com.talrenor.customgl.model;

import mt.libpanoview.common.NativeObject;

/**
 * Flat map mesh of GRID_U x GRID_V cells, so (GRID_U+1) x (GRID_V+1) = 1501 x 751 vertices and six
 * indices per cell.
 */
public class WorldmapModel extends ShapeModel{
    private static final short GRID_U = 1500;
    private static final short GRID_V = 750;
	

    
    public boolean hasChanged;
    float globeTheta;
    float globeGam;
    private float textureH;
    private float textureW;
	public WorldmapModel(float r,int textureWidth,int textureHeight) {
		super(r);
		modelIndex = new int[GRID_U * GRID_V * 6];
		modelTexcoordDataFloat = new float[(GRID_V + 1) * (GRID_U + 1) *2];
		modelTexcoordDataFloatB = new float[(GRID_V + 1) * (GRID_U + 1) *2];
		modelVertexDataFloat = new float[(GRID_V+1) * (GRID_U+1) * 3];
		modelTexcoordLogoData = new float[(GRID_V + 1) * (GRID_U + 1) *2];
		
		nearValue = 0.1f;	
		cameraZ = -1.0f;
		fovValue = 90;
		

		cameraX = 90;
	    cameraY = 0.0f;
	    // Sizes are kept as floats so the pixel divisions in initSphereVertexData_no_joint yield
	    // fractions.
	    this.textureH = textureHeight;
	    this.textureW = textureWidth;
	}

	@Override
	public void drawSelf() {
		super.drawSelf();
	}

	@Override
	public void initialShapeParams(float[] logoParam) {
		initSphereVertexData_joint();
	}
	
	public void initialShapeParams(float[] layerMapParam, float[] logoMapParam){
		// The split layout needs both maps; if either is null, the joint layout is built.
		if(layerMapParam != null && logoMapParam != null){
            initSphereVertexData_no_joint(layerMapParam, logoMapParam);
		}else{
			initSphereVertexData_joint();
		}
		
	}


    @Override
    protected void checkCameraX() {
        // Wraps by jumping to the opposite end rather than by modulo, so 365 becomes 0, not 5.
        if(cameraX < 0){
            cameraX = 360;
        }else if(cameraX > 360){
            cameraX = 0;
        }
    }

    @Override
    protected void checkCameraY() {

    }
	float globePhi;

	@Override
	protected boolean resetingParams() {
		// Always clears the flag and reports that no reset happened.
		needReset = false;
		return needReset;
	}

    @Override
	public void updateMarkData(float[] markingData,int loadType,int count){

	}
	
	// Horizontal Leveling
	public void horizontalAdjust() {
		// The native call must fill modelTexcoordDataFloatB before the copy below, which scales
		// its grid-unit values to 0..1.
		NativeObject.getInstance().GetHorizontalAdjustmentSmallMatrix(
				GRID_U, GRID_V,
				GRID_U+1,
				GRID_V+1,globePhi,globeTheta,globeGam,this.modelTexcoordDataFloatB);
		
		int iter = 0;
		int iterTexB = 0;
		for (int j = 0; j <= GRID_V; ++j) {
			for (int i = 0; i <= GRID_U; ++i) {

				modelTexcoordDataFloat[iter++] = modelTexcoordDataFloatB[iterTexB++]
						/ GRID_U;
				modelTexcoordDataFloat[iter++] = modelTexcoordDataFloatB[iterTexB++]
						/ GRID_V;

			}
		}		
		
	}
	
	
	/**
	 * Only stores the angles and raises hasChanged; horizontalAdjust reads them later.
	 */
	public void changeHorizontal(float phi,float theta,float gam){
		globePhi = phi;
		globeGam = gam;
		globeTheta = theta;
	    hasChanged = true;
	}

	public void initSphereVertexData_joint() {
		int iter = 0;
		int iterTexA = 0;
		float latitudeNumber = GRID_V;
		float longitudeNumber = GRID_U;
		for (int i = 0; i <= (int) latitudeNumber; ++i) {
			for (int j = 0; j <= (int) longitudeNumber; ++j) {

				// x runs from -2 to 2 and y from 1 to -1, a 2:1 plane at z = 0; for example, j =
				// 750 gives x = 0.
				modelVertexDataFloat[iter++] = (j-longitudeNumber/2)/(longitudeNumber/2) * 2.0f;
				modelVertexDataFloat[iter++] = ((latitudeNumber)/2 - i)/((latitudeNumber)/2)  ;
				modelVertexDataFloat[iter++] = 0.0f;

				modelTexcoordDataFloat[iterTexA++] = j
						/ longitudeNumber;
				modelTexcoordDataFloat[iterTexA++] = i
						/ latitudeNumber;
			}
		}

		// create index
		createIndex(GRID_U, GRID_V);
	}
	
public void changeAngle(boolean changeDir){
	if(changeDir){
		cameraY = cameraY+180;
	}else{
		cameraY = cameraY-180;
	}
}
	
	/**
	 * Built on its own 120 x 60 cell grid, the grid the 65-point mark rows describe. Column bands
	 * write different arrays: logo-only below 28, logo and layer for 28-32, layer-only for 33-87,
	 * layer and edge logo for 88-92, then edge logo only.
	 */
	public void initSphereVertexData_no_joint(float layerMapParam[], float logoMapParam[]) {
		int iter = 0;
		// shared by all three texture coordinate arrays, advances for every vertex
		int iterTex = 0;
		int iLayerCurve1Start = 0;

        int xGrid = 65;
		int uGrid = 120;
		int vGrid = 60;

		int j = 0;
		for (int i = 0; i <= vGrid; ++i) {

			// Each row of logoMapParam holds 65 points; the second curve starts at point 32 of
			// that row.
			int iLogoCurveStart = i * xGrid * 2;
			int iLayerCurve2Start = (i * xGrid + 32) * 2;

			for (j = 0; j <= uGrid ; ++j) {

				modelVertexDataFloat[iter++] = (j - 60.0f) / 60.0f;
				modelVertexDataFloat[iter++] = (30.0f - i) / 30.0f;
				modelVertexDataFloat[iter++] = 0.0f;

				if (j < 28) {
					modelTexcoordDataFloat[iterTex] = logoMapParam[iLayerCurve2Start++] / textureW;
					modelTexcoordDataFloat[iterTex + 1] = logoMapParam[iLayerCurve2Start++] / textureH;

				} else if (j >= 28 && j<33) { // 28,32
					modelTexcoordDataFloat[iterTex] = logoMapParam[iLayerCurve2Start++] / textureW;
					modelTexcoordDataFloat[iterTex + 1] = logoMapParam[iLayerCurve2Start++] / textureH;

					modelTexcoordDataFloatB[iterTex] = layerMapParam[iLayerCurve1Start++] / textureW;
					modelTexcoordDataFloatB[iterTex + 1] = layerMapParam[iLayerCurve1Start++] / textureH;

				} else if (j >= 33 && j < 88) { // 33-87
					modelTexcoordDataFloatB[iterTex] = layerMapParam[iLayerCurve1Start++] / textureW;
					modelTexcoordDataFloatB[iterTex + 1] = layerMapParam[iLayerCurve1Start++] / textureH;

				} else	if (j >= 88 && j < 93) { // 88-92
					modelTexcoordDataFloatB[iterTex] = layerMapParam[iLayerCurve1Start++] / textureW;
					modelTexcoordDataFloatB[iterTex + 1] = layerMapParam[iLayerCurve1Start++] / textureH;

					modelTexcoordLogoData[iterTex] = logoMapParam[iLogoCurveStart++] / textureW;
					modelTexcoordLogoData[iterTex + 1] = logoMapParam[iLogoCurveStart++] / textureH;

				} else { // 93-
					modelTexcoordLogoData[iterTex] = logoMapParam[iLogoCurveStart++] / textureW;
					modelTexcoordLogoData[iterTex + 1] = logoMapParam[iLogoCurveStart++] / textureH;
				}
				// Advances for every vertex, even where a band leaves an array unwritten.
				iterTex += 2;
			}
		}

		// create index
		createIndex(uGrid, vGrid);
	}

    private void createIndex(int gridU, int gridV) {
		// create index
		int iter = 0;
		int j = 0;

		for (int i = 0; i < gridV; ++i) {
			for (j = 0; j < gridU; ++j) {
				// On the 1500 x 750 grid, i = 0 and j = 0 give i1 = 0, i2 = 1, i4 = 1501 and i3 =
				// 1502, two triangles per cell.
				int i1 = i * (gridU + 1) + j;
				int i2 = i1 + 1;
				int i3 = (i + 1) * (gridU + 1) + j + 1;
				int i4 = i1 + (gridU + 1);

				modelIndex[iter++] = i1;
				modelIndex[iter++] = i2;
				modelIndex[iter++] = i4;

				modelIndex[iter++] = i4;
				modelIndex[iter++] = i2;
				modelIndex[iter++] = i3;

			}
		}

		iIndexSize = iter;
	}
}
