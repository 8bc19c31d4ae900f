/*
 * Draws a still bitmap or a live video stream as a texture on a 3D shape model, as a GLSurfaceView
 * renderer using OpenGL ES 2.0. An optional logo bitmap can be blended into the part of the model
 * where vertex y is at or below about -0.95. fetchMarkData builds the shape models, then
 * setDisplayMode picks one and turns its vertices, texture coordinates and indices into buffers.
 * On the GL thread, onSurfaceCreated compiles the shader and creates the textures,
 * onSurfaceChanged stores the viewport size, and onDrawFrame uploads the frame, builds the
 * matrices in changeMatrix and draws. setEnableRenderVideo and setLogoEnable choose the shader
 * only if they are called before the surface is created. setDisplayMode and onDrawFrame lock on
 * this instance, so the buffers are swapped only between frames.
 */
package com.talrenor.customgl.glutil;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.DisplayMetrics;

import com.talrenor.customgl.math.Matrix4;
import com.talrenor.customgl.model.BallModel;
import com.talrenor.customgl.model.PlanetModel;
import com.talrenor.customgl.model.ShapeModel;
import com.talrenor.customgl.model.WorldmapModel;
import com.talrenor.customgl.rotation.OrientationCalculator;
import com.talrenor.customgl.rotation.OrientationCalculatorImpl;
import com.talrenor.model.MediaType;
import com.talrenor.util.Tools;
import com.talrenor.wificamera.AppBase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.*;

public class VoutOpengl implements GLSurfaceView.Renderer {
    private static final String TAG = "VoutOpengl";
    /**
     * Holds a Configuration orientation constant. createModels and changeScreenOrientation read it
     * to choose each model's FOV range.
     */
    protected int mOrientation;
    private Context mContext;

    private OnRenderSurfaceListen mListener;

    private SurfaceTexture 	mSurfaceTexture;
    private Bitmap 			mBitmap;
    private Bitmap 			mLogoBitmap;
    private int 			mTextureID;
    private int 			mLogoTextureID;
    public ShapeModel 		mShape;

    private int 			mWidth;
    private int 			mHeight;
    /**
     * Set by takeScreenShot and cleared by screenShotToBitmap, so each request gives at most one
     * capture, taken on the next frame that is actually drawn.
     */
    private boolean 		needScreenShot;
    private boolean 		isModelCreated;
    private boolean 		bNeedScale;
    private boolean 			fileisConverted;
    private boolean 			logoShowEnable;
    public boolean 			isWorldMapType;
    /**
     * When true, rotationView owns mMatrix and changeMatrix stops rebuilding it from the model's
     * camera angles.
     */
    public boolean isSensorOn;

    public static final int RENDER_STATE_STOPED 			= 0;	//停止绘制
    public static final int RENDER_STATE_CONTINUE 			= 1;	//继续绘制
    public static final int RENDER_STATE_CONTINUE_NO_CLEAN = 2;		//继续绘制，不清除屏幕缓存
    public static final int RENDER_STATE_STOPED_AND_CLEANSCREEN = 3;	//停止绘制，并清除屏幕（含缓存）

    /**
     * Read under the instance lock in onDrawFrame. Any value other than the two CONTINUE states
     * skips drawing.
     */
    private int iRenderState = RENDER_STATE_STOPED;				//播放状态：1 播放/继续  0 停止
    /**
     * Zero means not yet computed. onDrawFrame retries the calculation and skips the frame until
     * the surface has a non-zero size.
     */
    private float fAspectRatio = 0;								//屏幕比例
    public ModelType mDisplayMode = ModelType.MODEL_FISHEYE_TYPE;

    /**
     * Texture target for the external images a SurfaceTexture produces. Video mode binds the main
     * texture to it instead of GL_TEXTURE_2D.
     */
    private static int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    protected FloatBuffer uvBuffer;
    protected FloatBuffer uvBufferB;
    protected FloatBuffer uvLogoBuffer;
    protected FloatBuffer vertexBuffer;
    protected IntBuffer indexBuffer;
    protected ShaderProgram shader;

    /**
     * Static, so every instance shares these two matrices. pMatrix is rebuilt on each changeMatrix
     * call. mMatrix is either rebuilt there or copied in by rotationView.
     */
    protected static float[] mMatrix = new float[16];
    protected static float[] pMatrix = new float[16];
    /**
     * Slots are indexed by ModelType ordinal in setDisplayMode, so the enum's declaration order
     * must match the slot order. World map mode fills only slot 0.
     */
    private ShapeModel[] validShapes = new ShapeModel[4];

    /**
     * Passed to the models only when the file is not converted. Otherwise the models receive null.
     */
    private float[] fileMarkArray = new float[18824];
    private float[] fileMarkArrayB = new float[18824];
    private boolean isUpsideDown;

    private  OrientationCalculator mOrientationCalculator = new OrientationCalculatorImpl();
    private float mDerivedDeviceOrientation [] = {0, 0, 0};
    private boolean enableRenderVideo = false;

    /**
     * Fragment shader for bitmaps. When unconverted, it blends two samples with alpha = clamp(0.5
     * - x/0.11, 0, 1): at x = 0 each sample weighs 0.5, at x = -0.055 colB takes it all, and at x
     * = 0.055 colA takes it all. When converted, it blends the logo by its own alpha where y <=
     * -0.95.
     */
    private static String mImageFragmentShader =
            "precision mediump float;\n"
                    + "varying vec2 v_UV;\n"
                    + "varying vec2 v_UVB;\n"
                    + "varying vec2 v_texCoordLogo;\n"
                    + "uniform sampler2D  sTexture;\n"
                    + "uniform sampler2D  sLogoTexture;\n"
                    + "varying float v_pos_y;\n"
                    + "varying float v_pos_x;\n"
                    + "varying float vary_logoEnable;\n"
                    + "varying float vary_isConverted;\n"
                    + "void main() {\n"
                    + "if(vary_isConverted == 0.0){\n"
                    + "vec4 colA = texture2D(sTexture, v_UV);\n"
                    + "vec4 colB = texture2D(sTexture, v_UVB);\n"
                    + "colA.a = 1.0;\n"
                    + "colB.a = 1.0;\n"
                    + "float alpha = 0.5 - (v_pos_x / 0.11);\n"
                    + "if (alpha <= 0.0) {\n"
                    + "alpha = 0.0;\n"
                    + "} else if (alpha >= 1.0) {\n"
                    + "alpha = 1.0;\n"
                    + "}\n"
                    + "if(vary_logoEnable > 0.0){\n"
                    + "if(v_pos_y > -0.95){\n"
                    + "gl_FragColor = colB * alpha + colA * (1.0 - alpha);"
                    + "}\n"
                    + "else{"
                    + "vec4 colLogo = texture2D(sLogoTexture, v_texCoordLogo);\n"
                    + "if(colLogo.a < 0.1)\n"
                    + "gl_FragColor = colB * alpha + colA * (1.0 - alpha);\n"
                    + "else\n"
                    + "gl_FragColor = texture2D(sLogoTexture, v_texCoordLogo);\n"
                    + "}\n"
                    + "}\n"
                    + "else{\n"
                    + "gl_FragColor = colB * alpha + colA * (1.0 - alpha);"
                    + "}\n"
                    + "}else{\n"
                    + "vec4 mainColor = texture2D(sTexture, v_UV);\n"
                    + "if(vary_logoEnable != 0.0){\n"
                    + "   vec4 colLogo = texture2D(sLogoTexture, v_texCoordLogo);\n"
                    + "   float logoAlpha = colLogo.a;\n"
                    + "   if(v_pos_y > -0.95){\n"
                    + "       gl_FragColor = texture2D(sTexture, v_UV);"
                    + "}\n"
                    + "   else\n"
                    + "{"
                    + "      gl_FragColor = colLogo * logoAlpha + mainColor * (1.0 - logoAlpha);"
                    + "   }\n"
                    + "}\n"
                    + "else{\n"
                    + "   gl_FragColor = mainColor;\n"
                    + " }\n"
                    + "}\n"
                    + "}\n";

    /**
     * Shared vertex shader. It passes the position through u_PMatrix*u_MMatrix and copies the
     * float flags into varyings. The fragment shaders then branch on these, comparing with 0.0 and
     * 1.0, so the flags must be set to exactly those values.
     */
    private static String mVertexShader =
            "uniform mat4 u_MMatrix;\n"
                    + "uniform mat4 u_PMatrix;\n"
                    + "uniform float isConvertedFile;\n"
                    + "uniform float isLogoEnable;\n"
                    + "attribute vec4 a_Position;\n"
                    + "attribute vec4 a_UV;\n"
                    + "attribute vec4 b_UV;\n"
                    + "attribute vec4 logo_UV;\n"
                    + "varying vec2 v_UV;\n"
                    + "varying vec2 v_UVB;\n"
                    + "varying vec2 v_texCoordLogo;\n"
                    + "varying float v_pos_x;\n"
                    + "varying float v_pos_y;\n"
                    + "varying float vary_isConverted;\n"
                    + "varying float vary_logoEnable;\n"
                    + "void main() {\n"
                    + "gl_Position = u_PMatrix * u_MMatrix * a_Position;\n"
                    + "v_pos_x = a_Position.x;\n"
                    + "v_UV = a_UV.xy;\n"
                    + "vary_isConverted = isConvertedFile;\n"
                    + "vary_logoEnable = isLogoEnable;\n"
                    + "if(vary_isConverted == 0.0){\n"
                    + "v_pos_y = a_Position.y;\n"
                    + "v_UVB = b_UV.xy;\n"
                    + "}\n"
                    + "if(vary_logoEnable == 1.0){\n"
                    + "v_texCoordLogo = logo_UV.xy;\n"
                    + "v_pos_y = a_Position.y;\n"
                    + "}\n"
                    + "}";

    /**
     * Video variant of the logo shader. It samples the external OES texture, and in the converted
     * path the logo threshold is -0.94 instead of -0.95.
     */
    private static String mVideoLogoFragmentShader =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 v_UV;\n"
                    + "varying vec2 v_UVB;\n"
                    + "varying vec2 v_texCoordLogo;\n"
                    + "varying float v_pos_y;\n"
                    + "varying float v_pos_x;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "uniform sampler2D  sLogoTexture;\n"
                    + "varying float vary_logoEnable;\n"
                    + "varying float vary_isConverted;\n"
                    + "void main() {\n"
                    + "if(vary_isConverted == 0.0){\n"
                    + "vec4 colA = texture2D(sTexture, v_UV);\n"
                    + "vec4 colB = texture2D(sTexture, v_UVB);\n"
                    + "colA.a = 1.0;\n"
                    + "colB.a = 1.0;\n"
                    + "float alpha = 0.5 - (v_pos_x / 0.11);\n"
                    + "if (alpha <= 0.0) {\n"
                    + "alpha = 0.0;\n"
                    + "} else if (alpha >= 1.0) {\n"
                    + "alpha = 1.0;\n"
                    + "}\n"
                    + "if(vary_logoEnable != 0.0) \n"
                    + "{\n"
                    + "if(v_pos_y > -0.95) \n"
                    + "{\n"
                    + "gl_FragColor = colB * alpha + colA * (1.0 - alpha);\n"
                    + "}else{\n"
                    + "vec4 colLogo = texture2D(sLogoTexture, v_texCoordLogo);\n"
                    + "if(colLogo.a < 0.1){\n"
                    + "gl_FragColor = colB * alpha + colA * (1.0 - alpha);\n"
                    + "}else{\n"
                    + "gl_FragColor = texture2D(sLogoTexture, v_texCoordLogo);\n"
                    + "}\n"
                    + "}\n"
                    + "}else{\n"
                    + "gl_FragColor = colB * alpha + colA * (1.0 - alpha);\n"
                    + "}\n"
                    + "}else{\n"
                    + "vec4 mainColor = texture2D(sTexture, v_UV);\n"
                    + "if(vary_logoEnable != 0.0){\n"
                    + "   vec4 colLogo = texture2D(sLogoTexture, v_texCoordLogo);\n"
                    + "   float logoAlpha = colLogo.a;\n"
                    + "   if(v_pos_y > -0.94){\n"
                    + "       gl_FragColor = texture2D(sTexture, v_UV);"
                    + "}\n"
                    + "   else\n"
                    + "{"
                    + "      gl_FragColor = colLogo * logoAlpha + mainColor * (1.0 - logoAlpha);"
                    + "   }\n"
                    + "}\n"
                    + "else{\n"
                    + "   gl_FragColor = mainColor;\n"
                    + "}\n"
                    + "}\n"
                    + "}\n";

    /**
     * Video shader used when the logo is off. It never samples sLogoTexture: it either blends the
     * two samples across x or shows v_UV directly.
     */
    private static String mVideoFragmentShader =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 v_UV;\n"
                    + "varying vec2 v_UVB;\n"
                    + "varying vec2 v_texCoordLogo;\n"
                    + "varying float v_pos_y;\n"
                    + "varying float v_pos_x;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "uniform sampler2D  sLogoTexture;\n"
                    + "varying float vary_logoEnable;\n"
                    + "varying float vary_isConverted;\n"
                    + "void main() {\n"
                    + "if(vary_isConverted == 0.0){\n"
                    + "vec4 colA = texture2D(sTexture, v_UV);\n"
                    + "vec4 colB = texture2D(sTexture, v_UVB);\n"
                    + "colA.a = 1.0;\n"
                    + "colB.a = 1.0;\n"
                    + "float alpha = 0.5 - (v_pos_x / 0.11);\n"
                    + "if (alpha <= 0.0) {\n"
                    + "alpha = 0.0;\n"
                    + "} else if (alpha >= 1.0) {\n"
                    + "alpha = 1.0;\n"
                    + "}\n"
                    + "gl_FragColor = colB * alpha + colA * (1.0 - alpha);\n"
                    + "}else{\n"
                    + "gl_FragColor = texture2D(sTexture, v_UV);"
                    + "}\n"
                    + "}\n";

    /**
     * The orientation is taken at construction. Later changes must arrive through
     * changeScreenOrientation.
     */
    public VoutOpengl(Context context) {
        mContext = context;
        mOrientation = mContext.getResources().getConfiguration().orientation;
        // A VR default is ignored here, so the field keeps its fisheye initial value in that case.
        if (AppBase.getInstance().getDefaultDisplayMode() != ModelType.MODEL_VR_TYPE){
            mDisplayMode = AppBase.getInstance().getDefaultDisplayMode();
        }
        // The logo is shown when the stored "need_logo" value is 0, which is also the default when
        // nothing is stored.
        logoShowEnable = (AppBase.getInstance().getAppDatabase().getInt("need_logo", 0) == 0);
    }

    public void enableWorldMapType(){
        isWorldMapType = true;
    }

    public void setRenderState(int state) {
        iRenderState = state;
    }

    public void setOnRenderSurfaceListen(OnRenderSurfaceListen listen){
        mListener = listen;
    }

    /**
     * Recycles the previous bitmap before replacing it, so callers must not keep using the old
     * one. setBitmap below swaps the bitmap without recycling.
     */
    public void setBitmapRecycle(Bitmap bitmap){
        if(mBitmap != null && !mBitmap.isRecycled()){
            mBitmap.recycle();
            mBitmap = null;
        }
        mBitmap = bitmap;
    }

    public void setLogoBitmap(Bitmap bitmap){
        if(mLogoBitmap != null && !mLogoBitmap.isRecycled()){
            mLogoBitmap.recycle();
            mLogoBitmap = null;
        }
        mLogoBitmap = bitmap;
    }

    public void setLogoEnable(boolean enable) {
        logoShowEnable = enable;
    }

    public boolean isLogoShowEnable() {return logoShowEnable;}

    public boolean isConvertedFile() {return fileisConverted;}

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap(){ return mBitmap; }

    public boolean isModelCreated(){
        return isModelCreated;
    }

    public boolean isUpsideDown(){
        return isUpsideDown;
    }

    /**
     * Stores the flag and passes it to every BallModel slot. Empty slots fail the instanceof test
     * and are skipped, so this can run before the models exist.
     */
    public void setUpsideDown(boolean isUpsideDown){
        this.isUpsideDown = isUpsideDown;

        for (ShapeModel item : validShapes) {
            if (item instanceof BallModel) {
                ((BallModel)item).changeAngle(this.isUpsideDown);
            }
        }
    }

    /**
     * Used when world map mode is on. Only slot 0 is filled, and setDisplayMode then keeps this
     * shape whatever mode it is given.
     */
    private void createWorldMapModel(float radius, int VideoWidth, int VideoHeight){

        float[] modelMarkArray = fileisConverted ? null: fileMarkArray;
        float[] modelMarkArrayB = fileisConverted ? null: fileMarkArrayB;

        validShapes[0] = new WorldmapModel(radius, VideoWidth, VideoHeight);
        ((WorldmapModel)validShapes[0]).initialShapeParams(modelMarkArray, modelMarkArrayB);
        mShape = validShapes[0];
        isModelCreated = true;
    }

    /**
     * The radius passed in is the screen diagonal in pixels, computed in fetchMarkData. The FOV
     * ranges here must stay in step with changeScreenOrientation.
     */
    private void createModels(float radius, int VideoWidth, int VideoHeight, boolean isPreviewMode) {
        float[] modelMarkArray = fileisConverted ? null: fileMarkArray;
        float[] modelMarkArrayB = fileisConverted ? null: fileMarkArrayB;

        validShapes[0] = new PlanetModel(radius, VideoWidth, VideoHeight);
        validShapes[0].isPreviewMode = isPreviewMode;
        ((PlanetModel)validShapes[0]).initialShapeParams(modelMarkArray, modelMarkArrayB);
        // Only PORTRAIT and LANDSCAPE set a range. Any other orientation value leaves slots 0 to 2
        // with whatever default the model has.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            validShapes[0].setFOVRange(30, 141, 130);
        }else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            validShapes[0].setFOVRange(50, 130, 120);
        }

        // Slot 1 is the only model with Ylimited set.
        validShapes[1] = new BallModel(radius, VideoWidth, VideoHeight);
        validShapes[1].isPreviewMode = isPreviewMode;
        ((BallModel)validShapes[1]).Ylimited = true;
        ((BallModel)validShapes[1]).initialShapeParams(modelMarkArray, modelMarkArrayB);
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            validShapes[1].setFOVRange(81, 81, 81);
        }else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            validShapes[1].setFOVRange(60, 60, 60);
        }

        validShapes[2] = new BallModel(radius, VideoWidth, VideoHeight);
        validShapes[2].isPreviewMode = isPreviewMode;
        ((BallModel)validShapes[2]).initialShapeParams(modelMarkArray, modelMarkArrayB);
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            validShapes[2].setFOVRange(60, 145, 135);
        }else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            validShapes[2].setFOVRange(60, 115, 108);
        }

        validShapes[3] = new BallModel(radius, VideoWidth, VideoHeight);
        validShapes[3].isPreviewMode = isPreviewMode;
        ((BallModel)validShapes[3]).initialShapeParams(modelMarkArray, modelMarkArrayB);
        // Slot 3 uses the same range in both orientations, and changeScreenOrientation never
        // changes it.
        validShapes[3].setFOVRange(30, 65, 65);
        // New models start upright, so a reload (e.g. on resume) takes the current orientation.
        setUpsideDown(isUpsideDown);

        // Slot 1 is only a starting choice. fetchMarkData calls setDisplayMode right after this,
        // which replaces mShape.
        mShape = validShapes[1];
        isModelCreated = true;
    }

    /**
     * The new orientation is always stored, even before the models exist, so a later createModels
     * uses it.
     */
    public void changeScreenOrientation(int mOrientation){
        this.mOrientation = mOrientation;
        if (mShape == null){
            return;
        }
        if (isWorldMapType){
            return;
        }
        // Unlike createModels, every non-landscape value takes the portrait ranges here.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            validShapes[0].setFOVRange(50, 130, 120);
            validShapes[1].setFOVRange(60, 60, 60);
            validShapes[2].setFOVRange(60, 115, 108);
        }else{
            validShapes[0].setFOVRange(30,141, 130);
            validShapes[1].setFOVRange(81, 81, 81);
            validShapes[2].setFOVRange(60, 145, 135);
        }
    }

    /**
     * Marks the file as converted, builds the models sized by the screen, then selects a display
     * mode, which creates the draw buffers. onDrawFrame draws nothing until this has run.
     */
    public boolean fetchMarkData(String videoPath, int videoWidth, int videoHeight, MediaType mediaType){
        Tools.LogD(TAG, "before jni_fetchMarkData");
        fileisConverted = true;

        boolean isFetchSuccess = true;
        DisplayMetrics mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        float width = mDisplayMetrics.widthPixels;
        float height = mDisplayMetrics.heightPixels;
        // For example, a 1080x1920 screen gives sqrt(1166400 + 3686400) ≈ 2202.9.
        float diagonal = (float) Math.sqrt(width*width + height*height);
        if (isWorldMapType){
            createWorldMapModel(diagonal, videoWidth, videoHeight);
            setDisplayMode(ModelType.MODEL_WORLD_MAP_TYPE);
        }else {
            createModels(diagonal, videoWidth, videoHeight, mediaType == MediaType.PREVIEW);
            // Keeps the current mode across reloads. A NONE mode falls back to fisheye.
            if (mDisplayMode != ModelType.MODEL_NONE_TYPE) {
                setDisplayMode(mDisplayMode);
            }else {
                setDisplayMode(ModelType.MODEL_FISHEYE_TYPE);
            }
        }

        return isFetchSuccess;
    }

    /**
     * Does nothing until the models exist. Afterwards it rebuilds all five buffers from the
     * selected shape and recomputes the aspect ratio, because VR uses half the width.
     */
    public void setDisplayMode(ModelType mode){
        // Holds the lock onDrawFrame uses, so a frame never draws with a mix of old and new
        // buffers.
        synchronized (this) {
            if (isModelCreated){
                mDisplayMode = mode;
                if(!isWorldMapType){
                    // An ordinal of 4 or more is outside validShapes and throws.
                    mShape = validShapes[mDisplayMode.ordinal()];
                }
                if(uvBuffer != null) uvBuffer.clear();
                if(uvBufferB != null) uvBufferB.clear();
                if(uvLogoBuffer != null) uvLogoBuffer.clear();
                if(vertexBuffer  != null ) vertexBuffer.clear();
                if(indexBuffer  != null ) indexBuffer.clear();

                uvBuffer 	 = GLESutil.makeFloatBuffer(mShape.modelTexcoordDataFloat);
                uvBufferB = GLESutil.makeFloatBuffer(mShape.modelTexcoordDataFloatB);
                uvLogoBuffer = GLESutil.makeFloatBuffer(mShape.modelTexcoordLogoData);
                vertexBuffer = GLESutil.makeFloatBuffer(mShape.modelVertexDataFloat);

                // The indices are read as GL_UNSIGNED_INT in drawOnRect, so this must stay an int
                // buffer.
                indexBuffer  = GLESutil.makeIntBuffer(mShape.modelIndex);

                calculateAspectRatio();
            }
        }
    }


    public void setEnableRenderVideo(boolean enable){
        enableRenderVideo = enable;
    }

    /**
     * Returns false, leaving the old value in place, while either dimension is zero or less.
     * onDrawFrame uses this to wait for onSurfaceChanged.
     */
    private boolean calculateAspectRatio() {
        if (mWidth <= 0 || mHeight <= 0) {
            return false;
        }

        switch (mDisplayMode) {
            case MODEL_FISHEYE_TYPE:
            case MODEL_DOME_TYPE:
            case MODEL_PLANET_TYPE:
                fAspectRatio = (float) mWidth / (float) mHeight;
                break;
            case MODEL_VR_TYPE:
                // VR draws two viewports side by side, so each eye gets half the width. For
                // 1920x1080 this gives 960/1080 ≈ 0.889 instead of 1.778.
                fAspectRatio = mWidth / 2.0f / (float) mHeight;
                break;
            default:
                fAspectRatio = (float) mWidth / (float) mHeight;
                break;
        }

        if (fAspectRatio > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void resetModel(){
        mShape.reset();
    }

    /**
     * Logs and then throws on the first pending error, so the loop body runs at most once.
     */
    private void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Tools.LogD(TAG, op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Standard alpha blending, so texels with alpha below 1 mix with what is already drawn.
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glEnable(GL_TEXTURE_2D);

        try {
            // The shader is chosen only here, from the flags as they are now. Changing
            // enableRenderVideo or logoShowEnable later has no effect on it until the surface is
            // created again.
            if (enableRenderVideo){
                if (logoShowEnable){
                    shader = new ShaderProgram(mVertexShader, mVideoLogoFragmentShader);
                }else {
                    shader = new ShaderProgram(mVertexShader, mVideoFragmentShader);
                }
            }else {
                shader = new ShaderProgram(mVertexShader, mImageFragmentShader);
            }
        } catch (OpenGLException e) {
            e.printStackTrace();
            // With no program nothing can be drawn; onDrawFrame skips frames while shader is null.
            shader = null;
            return;
        }
        // These names must match the attribute and uniform names in the shader strings above,
        // because setAttribute and setUniform look them up by name.
        shader.enableAttribHandle("a_Position");
        shader.enableAttribHandle("a_UV");
        shader.enableAttribHandle("b_UV");
        shader.enableAttribHandle("logo_UV");
        shader.enableUniformHandle("u_MMatrix");
        shader.enableUniformHandle("u_PMatrix");
        shader.enableUniformHandle("isConvertedFile");
        shader.enableUniformHandle("isLogoEnable");
        shader.enableUniformHandle("sLogoTexture");
        shader.enableUniformHandle("sTexture");

        //Getting Texture
        int[] textures = new int[2];
        // Texture 0 holds the picture or video and texture 1 the logo. onDrawFrame binds them to
        // units 0 and 1.
        glGenTextures(2, textures, 0);

        mTextureID = textures[0];
        mLogoTextureID = textures[1];
        if (enableRenderVideo){
            // The filters are set before the SurfaceTexture is created on this texture, because
            // video frames arrive as external images.
            glBindTexture(GL_TEXTURE_EXTERNAL_OES, mTextureID);
            checkGlError("glBindTexture mTextureID");
            glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            // Callers get this through getSurfaceTexture after GL_CREATED and feed a decoder or
            // camera into it. In bitmap mode it stays null.
            mSurfaceTexture = new SurfaceTexture(mTextureID);
        }else {
            glBindTexture(GL_TEXTURE_2D, mTextureID);
            checkGlError("glBindTexture mTextureID");
            setTextureParameter();
        }
        // The logo texture's parameters are set only if the logo is enabled when the surface is
        // created.
        if (logoShowEnable){
            glBindTexture(GL_TEXTURE_2D, mLogoTextureID);
            checkGlError("glBindTexture mTextureID");
            setTextureParameter();
        }

        if (mListener != null){
            // GL_CREATED tells the listener the texture and SurfaceTexture exist. GL_CHANGED carries
            // the new size and GL_SCREENSHOT the screenshot file.
            mListener.onRenderEvent(GLEvenCode.GL_CREATED, null);
        }
    }

    private void setTextureParameter(){
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
    }

    /**
     * Copies a sensor orientation matrix into the shared model matrix. When the sensor is off, the
     * call is ignored, because changeMatrix then builds mMatrix itself.
     */
    public void rotationView(Matrix4 mat4, int direction){
        if (!isSensorOn){
            return;
        }

        float[] mOri2DevMat = mat4.getValues();
        // Sixteen floats, the same column layout that Matrix and setUniformMatrix4 use.
        System.arraycopy(mOri2DevMat, 0, mMatrix, 0, 16);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Skips frames until setDisplayMode has built the buffers and onSurfaceCreated has built
        // the shader.
        if (uvBuffer == null || vertexBuffer == null || shader == null){
            return;
        }
        // onSurfaceChanged resets the ratio to 0, so the first frame after a resize recomputes it
        // here.
        if (fAspectRatio <= 0) {
            if (!calculateAspectRatio()) {
                return;
            }
        }
        synchronized (this) {
            // STOPED returns without touching the buffer, so the last frame stays on screen.
            // STOPED_AND_CLEANSCREEN clears it to transparent black first.
            if (iRenderState != RENDER_STATE_CONTINUE && iRenderState != RENDER_STATE_CONTINUE_NO_CLEAN) {
                if (iRenderState == RENDER_STATE_STOPED_AND_CLEANSCREEN) {
                    glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                    glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                }
                return;
            }

            // CONTINUE_NO_CLEAN draws over the previous contents without clearing.
            if (iRenderState != RENDER_STATE_CONTINUE_NO_CLEAN) {
                glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            }

            if (enableRenderVideo){
                // Latches the newest frame from the SurfaceTexture onto the external texture. This
                // must run on the GL thread that created the texture.
                mSurfaceTexture.updateTexImage();

                changeMatrix(0);
            }else{
                if(mBitmap == null || mBitmap.isRecycled()){
                    return ;
                }
                //upload bitmap into the texture
                try {
                    // The bitmap is uploaded again on every frame, so a bitmap that changed in
                    // place shows up without further calls.
                    glActiveTexture(GLES20.GL_TEXTURE0);
                    glBindTexture(GL_TEXTURE_2D, mTextureID);
                    GLUtils.texImage2D(GL_TEXTURE_2D, 0, mBitmap, 0);
                } catch (Exception  e) {
                    e.printStackTrace();
                }

                changeMatrix(0);
            }

            // The sampler uniforms are assigned only in this branch. It runs after changeMatrix,
            // which has already attached the program.
            if (logoShowEnable && mLogoBitmap != null) {
                glActiveTexture(GLES20.GL_TEXTURE1);
                glBindTexture(GL_TEXTURE_2D, mLogoTextureID);
                GLUtils.texImage2D(GL_TEXTURE_2D, 0, mLogoBitmap, 0);
                shader.setUniform("sTexture", 0);
                shader.setUniform("sLogoTexture", 1);
            }

            // VR draws the left half with the matrix from offset 0. It then rebuilds the matrices
            // with offset 5 and draws the right half.
            switch (mDisplayMode) {
                case MODEL_FISHEYE_TYPE:
                case MODEL_DOME_TYPE:
                case MODEL_PLANET_TYPE:
                    drawOnRect(0, 0, mWidth, mHeight);
                    break;
                case MODEL_VR_TYPE:
                    drawOnRect(0, 0, mWidth / 2, mHeight);
                    // The offset adds 5 degrees of yaw for the second view. It has no effect while
                    // the sensor is on, because mMatrix is not rebuilt then.
                    changeMatrix(5);
                    drawOnRect(mWidth / 2, 0, mWidth / 2, mHeight);
                    break;
                default:
                    drawOnRect(0, 0, mWidth, mHeight);
                    break;
            }

            // Captures what was just drawn, before glFinish. The listener gets the event even when
            // the returned file is null.
            if (needScreenShot) {
                File file = screenShotToBitmap(gl);
                if(mListener != null)
                    mListener.onRenderEvent(GLEvenCode.GL_SCREENSHOT, file);
            }

            // Waits for all GL commands to complete before the lock is released.
            glFinish();
        }
    }

    /**
     * Depth testing is on and front faces are culled, so only faces whose winding counts as
     * back-facing are drawn.
     */
    private void drawOnRect(int x, int y, int width, int height){
        glViewport(x, y, width, height);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_FRONT);
        glDrawElements(GL_TRIANGLES, mShape.iIndexSize, GL_UNSIGNED_INT, indexBuffer);
    }

    /**
     * Binds the current shape's buffers to the shader, then builds the projection and, when the
     * sensor is off, the model matrix from the shape's camera angles. A converted file adds 90
     * degrees of yaw. For example, cameraX 30 with offset 0 rotates 120 degrees, or 60 degrees
     * when upside down (-30 + 90).
     */
    private void changeMatrix(int offSet) {
        if (fileisConverted) offSet += 90;
        // In world map mode, a horizontal adjustment regenerates the primary UV data, so its
        // buffer is rebuilt here and the flag is cleared so this happens only once per change.
        if (isWorldMapType && ((WorldmapModel)mShape).hasChanged){
            ((WorldmapModel)mShape).horizontalAdjust();
            uvBuffer.clear();
            uvBuffer = GLESutil.makeFloatBuffer(mShape.modelTexcoordDataFloat);
            ((WorldmapModel)mShape).hasChanged = false;
        }
        mShape.updateParams(isUpsideDown);
        shader.attach();
        shader.setAttribute("a_UV", 2, uvBuffer);
        shader.setAttribute("b_UV", 2, uvBufferB);
        shader.setAttribute("logo_UV", 2, uvLogoBuffer);
        shader.setAttribute("a_Position", 3, vertexBuffer);

        Matrix.setIdentityM(pMatrix, 0);

        // Pitch comes first, about the X axis, then yaw about Y. Dome mode negates the pitch, and
        // upside-down mode negates cameraX but not the offset.
        if (!isSensorOn){
            Matrix.setIdentityM(mMatrix, 0);
            if (mDisplayMode != ModelType.MODEL_DOME_TYPE){
                Matrix.rotateM(mMatrix, 0, mShape.getCameraY(), 1.0f, 0, 0);
            }else {
                Matrix.rotateM(mMatrix, 0, -mShape.getCameraY(), 1.0f, 0, 0);
            }
            if (isUpsideDown){
                Matrix.rotateM(mMatrix, 0, -mShape.getCameraX() + offSet, 0.0f, 1.0f, 0);
            }else {
                Matrix.rotateM(mMatrix, 0, mShape.getCameraX() + offSet, 0.0f, 1.0f, 0);
            }
        }

        // The far plane is fixed at 50. The near plane and FOV come from the shape, which
        // updateParams has just refreshed.
        GLESutil.gluPerspective(pMatrix, mShape.getFovValue(), fAspectRatio, mShape.getNearValue() , 50.0f);
        // Dome and VR keep the projection with no camera offset. The other modes place the eye at
        // (0, 0, cameraZ) looking at the origin.
        if (mDisplayMode != ModelType.MODEL_DOME_TYPE && mDisplayMode != ModelType.MODEL_VR_TYPE){
            GLESutil.gluLookAt(pMatrix, 0, 0, mShape.getCameraZ(), 0f, 0f, 0f, 0f, 1f, 0f);
        }
        shader.setUniformMatrix4("u_MMatrix", mMatrix);
        shader.setUniformMatrix4("u_PMatrix", pMatrix);
        // Sent as exact 1.0 or 0.0, because the shaders branch on equality with these values.
        shader.setUniform("isConvertedFile", (fileisConverted) ? 1.0f : 0.0f);
        shader.setUniform("isLogoEnable", (logoShowEnable) ? 1.0f : 0.0f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Runs on the GL thread. Resetting the ratio to 0 makes the next onDrawFrame recompute it
        // from the new size.
        mWidth = width;
        mHeight = height;
        fAspectRatio = 0;
        if (mListener != null) {
            mListener.onRenderEvent(GLEvenCode.GL_CHANGED, new Point(width, height));
        }
    }

    public SurfaceTexture getSurfaceTexture(){
        return mSurfaceTexture;
    }

    /**
     * Only sets flags. The capture happens inside the next drawn frame, so while rendering is
     * stopped no screenshot is taken.
     */
    public void takeScreenShot(boolean bNeedScale){
        needScreenShot = true;
        this.bNeedScale = bNeedScale;
    }


    /**
     * Reads the color buffer, flips it upright, optionally scales it, and writes it as a JPEG
     * named by the current time.
     */
    public File screenShotToBitmap(GL10 mGL){
        needScreenShot = false;
        if (mWidth != 0 && mHeight != 0) {
            // Four bytes per RGBA pixel. For example, 1080x1920 needs 8,294,400 bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocate(mWidth * mHeight * 4);
            byteBuffer.order(ByteOrder.nativeOrder());

            // glReadPixels returns rows from the bottom up, which is why the next step flips them
            // vertically before building the Bitmap.
            mGL.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);

            byte[] flipped = new byte[(mWidth) * (mHeight) * 4];
            Tools.rgb32_flip_vertical(byteBuffer.array(), flipped, mWidth, mHeight);

            Bitmap bitmap = Bitmap.createBitmap( mWidth, mHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(flipped));

            // The scale factor is the source bitmap's height divided by the surface height. For
            // example, a 2880-pixel-tall bitmap on a 1440-pixel surface gives 2.0, which doubles
            // both dimensions.
            if (bNeedScale){
                bNeedScale = false;
                float scaleScreenSize = (float)mBitmap.getHeight() / (float)mHeight;
                android.graphics.Matrix mMartix = new android.graphics.Matrix();
                mMartix.postScale(scaleScreenSize, scaleScreenSize);
                Bitmap bitmapscale = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight, mMartix, false);

                if (!bitmap.isRecycled()) { bitmap.recycle(); }
                bitmap = bitmapscale;
            }

            File file = null;
            try {
                // The name has one-second resolution, so two captures in the same second get the
                // same path.
                String strDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String strFileName = AppBase.getInstance().getSnapPath() + strDate + ".jpg";
                file = new File(strFileName);
                FileOutputStream fos = new FileOutputStream(file);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                // On a write failure, and when the surface has no size, the listener still
                // receives GL_SCREENSHOT with a null file.
                return null;
            }

            return file;
        } else {
            return null;
        }
    }

    /**
     * Callbacks are made from the renderer methods, so they run on the GL thread. obj is null for
     * GL_CREATED, a Point for GL_CHANGED and a possibly null File for GL_SCREENSHOT.
     */
    public interface OnRenderSurfaceListen {
        public void onRenderEvent(int msgId, Object obj);
    }
}
