/*
 * Shows the renderer's output in a GLSurfaceView and lets touch gestures and the rotation-vector
 * sensor drive that renderer. Gestures reach the renderer's shape: scroll and fling move the
 * camera, a pinch changes the field of view, and a single tap goes to the listener. Sensor updates
 * are remapped to match the current display rotation and passed on only while the sensor is on.
 * Background mark-data fetches report their result through a main-thread Handler. Renderer and
 * surface-lifetime events reach the same OnGLViewEventListener.
 */
package com.talrenor.customgl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.talrenor.customgl.glutil.GLEvenCode;
import com.talrenor.customgl.glutil.ModelType;
import com.talrenor.customgl.glutil.VoutOpengl;
import com.talrenor.customgl.math.Matrix4;
import com.talrenor.customgl.rotation.RotationUpdateDelegate;
import com.talrenor.customgl.rotation.RotationVectorListener;
import com.talrenor.model.MediaType;
import com.talrenor.util.Tools;

public class BaseGLView extends GLSurfaceView implements RotationUpdateDelegate, View.OnTouchListener,
        VoutOpengl.OnRenderSurfaceListen {
    private static final String TAG = "BaseGLView";
    private Context mContext;

    private RotationVectorListener mRotationVectorListener;
    protected SensorManager sensor_mgr;
    protected VoutOpengl mGLRender;
    /**
     * Read once in initialParams and again on every surfaceChanged. onRotationUpdate uses it to
     * choose an axis remap.
     */
    private int mDisplayRotation;
    protected GestureDetector simpleGesDetector;
    protected ScaleGestureDetector scaleGesDetector;

    /**
     * Each flag decides in onTouch whether its detector sees events at all. Both start true.
     */
    private boolean isScrollGestureEnable;
    private boolean isScaleGestureEnable;

    public enum LogoStyle {
        LogoStyleDefault,
        LogoStyleCustom,
        LogoStyleNone
    }

    /**
     * Reused for every sensor update instead of making a new matrix each time.
     */
    private Matrix4 mRotationMatrix = new Matrix4();

    private static final int FETCH_DATA_FINISH_SUCCESS = 0x01;
    private static final int FETCH_DATA_FINISH_FAILED = 0x02;

    protected OnGLViewEventListener mListener;
    /**
     * Starts false and is set true in surfaceDestroyed.
     */
    public boolean isSurfaceDestoryed;


    /**
     * onGLEvent gets both renderer events and GL_DESTORY. onSingleTap comes from a single tap-up.
     * onFetchDataFinish comes through mHandler.
     */
    public interface OnGLViewEventListener {
        void onGLEvent(int eventType, Object object);

        void onSingleTap();

        void onFetchDataFinish(boolean isSuccess);
    }

    /**
     * A Handler built without a Looper binds to the Looper of the thread that built the view.
     * fetchFileMarkDataOnBack relies on this to move its result off the worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FETCH_DATA_FINISH_SUCCESS:
                    if (mListener != null) {
                        mListener.onFetchDataFinish(true);
                    }
                    break;

                case FETCH_DATA_FINISH_FAILED:
                    if (mListener != null) {
                        mListener.onFetchDataFinish(false);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public BaseGLView(Context context) {
        this(context, null);
    }

    /**
     * A view built in code passes no attributes. initialParams must run before setRenderer,
     * because GLSurfaceView only accepts setEGLContextClientVersion before a renderer is set. The
     * sensor starts off and both gestures start on.
     */
    public BaseGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialParams(context);
        mGLRender = new VoutOpengl(context);
        mGLRender.setOnRenderSurfaceListen(this);
        setRenderer(mGLRender);
        mGLRender.isSensorOn = false;
        isScrollGestureEnable = true;
        isScaleGestureEnable = true;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        if (mGLRender != null) {
            mGLRender.setLogoBitmap(logoBitmap);
        }
    }

    public void setRenderState(int state) {
        mGLRender.setRenderState(state);
    }

    public void setLogoShowEnable(boolean showed) {
        if (mGLRender != null) {
            mGLRender.setLogoEnable(showed);
        }
    }


    public void setScaleGestureEnable(boolean isScaleGestureEnable) {
        this.isScaleGestureEnable = isScaleGestureEnable;
    }

    public void setScrollGestureEnable(boolean isScrollGestureEnable) {
        this.isScrollGestureEnable = isScrollGestureEnable;
    }

    public boolean isLogoShowEnable() {
        if (mGLRender != null) {
            return mGLRender.isLogoShowEnable();
        }
        return false;
    }

    /**
     * Each call starts a new thread, and calls are not coordinated with each other. The result
     * reaches onFetchDataFinish later, on the handler's thread, not as a return value.
     */
    public void fetchFileMarkDataOnBack(final String filePath, final int width, final int height, final MediaType renderType) {
        Tools.LogD(TAG, "fetchFileMarkDataOnBack: filePath=" + filePath + ", width=" + width + ", height=" + height + "renderType=" + renderType);
        new Thread() {
            @Override
            public void run() {
                super.run();
                Tools.LogD(TAG, "before fetchMarkData");
                boolean bRet = mGLRender.fetchMarkData(filePath, width, height, renderType);
                Tools.LogD(TAG, "after fetchMarkData, ret = " + bRet);
                // A boolean result picks one of two message codes, so the handler can call the
                // listener with true or false.
                mHandler.sendEmptyMessage(bRet ? FETCH_DATA_FINISH_SUCCESS : FETCH_DATA_FINISH_FAILED);
            }
        }.start();
    }

    public void upsideDownEnable(boolean enable) {
        mGLRender.setUpsideDown(enable);
    }

    public boolean isFileConverted() {
        return mGLRender.isConvertedFile();
    }

    public boolean isUpsideDown() {
        return mGLRender.isUpsideDown();
    }

    private void initialParams(Context context) {
        setEGLContextClientVersion(2);

        // This gives the starting rotation. Without it, sensor updates before the first
        // surfaceChanged would use a rotation of zero.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplayRotation = wm.getDefaultDisplay().getRotation();

        simpleGesDetector = new GestureDetector(context, onSimpleGestureListener);
        scaleGesDetector = new ScaleGestureDetector(context, onScaleGestureListener);

        sensor_mgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mRotationVectorListener = new RotationVectorListener(this);

        // The touch listener returns false, so this view's own touch handling still runs after the
        // detectors.
        setClickable(true);
        setOnTouchListener(this);
    }

    public void setOnGLViewEventListener(OnGLViewEventListener envCallback) {
        this.mListener = envCallback;
    }

    public void setDisplayMode(ModelType modelType) {
        mGLRender.setDisplayMode(modelType);
    }

    public boolean isSensorOn() {
        return mGLRender.isSensorOn;
    }

    public void setSensorEnable(boolean isEnable) {
        mGLRender.isSensorOn = isEnable;
        // The shape's reset is called whenever the sensor is switched either way, as long as a
        // shape exists.
        if (mGLRender.mShape != null) {
            mGLRender.mShape.reset();
        }
    }

    public Bitmap getBitmap() {
        return mGLRender.getBitmap();
    }

    public ModelType getDisplayMode() {
        return mGLRender.mDisplayMode;
    }

    public void resetModel() {
        mGLRender.resetModel();
    }

    /**
     * GLSurfaceView needs the host to forward onResume and onPause. Here they also register and
     * unregister the rotation-vector sensor. The listener was built with this view as its
     * RotationUpdateDelegate.
     */
    @Override
    public void onResume() {
        super.onResume();
        sensor_mgr.registerListener(mRotationVectorListener,
                sensor_mgr.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops sensor callbacks while paused. The sensor flag on the renderer
        // is left as it is.
        sensor_mgr.unregisterListener(mRotationVectorListener);
    }

    public void takeScreenShot(boolean isSave) {
        mGLRender.takeScreenShot(isSave);
    }

    private ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new
            ScaleGestureDetector.SimpleOnScaleGestureListener() {

                // The finger span at the last scale step. It is 0 outside a gesture because
                // onScaleBegin sets it and onScaleEnd clears it.
                float comparePos = 0.0f;

                @Override
                public boolean onScale(ScaleGestureDetector detector) {

                    if (mGLRender.mShape == null) {
                        return false;
                    }

                    float curPos = detector.getCurrentSpan();
                    float fovValue = mGLRender.mShape.getFovValue();
                    // The change in span, divided by 5, becomes a change in field of view:
                    // spreading lowers it and pinching raises it. For example, a span going from
                    // 200 to 250 gives 50 / 5 = 10, so a field of view of 90 becomes 80.
                    if (comparePos < curPos) {
                        float deltaV = curPos - comparePos;
                        deltaV = deltaV / 5;
                        fovValue -= deltaV;
                    }

                    if (comparePos > curPos) {
                        float deltaV = comparePos - curPos;
                        deltaV = deltaV / 5;
                        fovValue += deltaV;
                    }
                    mGLRender.mShape.setFovValue(fovValue);
                    // Each step measures from the previous span, not from where the gesture began,
                    // so the steps add up over the pinch.
                    comparePos = curPos;
                    return super.onScale(detector);
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    comparePos = detector.getCurrentSpan();
                    return super.onScaleBegin(detector);
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    comparePos = 0.0f;
                    super.onScaleEnd(detector);
                }
            };

    private GestureDetector.OnGestureListener onSimpleGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // A new touch halts any running fling before other gestures act.
            if (mGLRender.mShape != null) {
                mGLRender.mShape.stopFling();
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent motionEventLast, MotionEvent motionEventNow, float v, float v1) {
            if (mGLRender.mShape != null) {
                Log.e("gkm", "flingX = " + v + ", FlingY = " + v1);
                // The horizontal velocity is negated but the vertical one is not. onScroll uses
                // the opposite pattern, negating only deltaY.
                mGLRender.mShape.setFlingX(-v);
                mGLRender.mShape.setFlingY(v1);
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            return;
        }

        @Override
        public boolean onScroll(MotionEvent motionEventLast, MotionEvent motionEventNow, float deltaX, float deltaY) {
            if (mGLRender.mShape != null) {
                mGLRender.mShape.setCameraX(deltaX);
                mGLRender.mShape.setCameraY(-deltaY);
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
            return;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            if (mListener != null) {
                mListener.onSingleTap();
            }
            return false;
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Both detectors get the same event stream. Returning false leaves the event unconsumed.
        if (isScrollGestureEnable) {
            simpleGesDetector.onTouchEvent(motionEvent);
        }

        if (isScaleGestureEnable) {
            scaleGesDetector.onTouchEvent(motionEvent);
        }
        return false;
    }

    @Override
    public void onRotationUpdate(final float[] rotationMatrix) {
        // The sensor stays registered while the view is resumed, so updates still arrive but are
        // dropped here while the renderer's sensor flag is off.
        if (!mGLRender.isSensorOn) {
            return;
        }

        // Only the 90 and 270 rotations swap the X and Y axes. The 0 and 180 rotations pass the
        // matrix through unchanged.
        switch (mDisplayRotation) {
            case Surface.ROTATION_0:
                break;
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X,
                        rotationMatrix);
                break;
            case Surface.ROTATION_180:
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_MINUS_Y,
                        SensorManager.AXIS_X,
                        rotationMatrix);
                break;
            default:
                break;
        }
        // After the remap, the matrix is turned 90 degrees about the X axis, copied into the
        // shared Matrix4, and passed on with the display rotation.
        Matrix.rotateM(rotationMatrix, 0, 90, 1, 0, 0);
        mRotationMatrix.set(rotationMatrix);
        mGLRender.rotationView(mRotationMatrix, mDisplayRotation);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // The parent class handles destruction first. Then the renderer's SurfaceTexture, if there
        // is one, is released before the listener is told.
        if (getSurfaceTexture() != null) {
            getSurfaceTexture().release();
        }

        isSurfaceDestoryed = true;
        if (mListener != null) {
            mListener.onGLEvent(GLEvenCode.GL_DESTORY, null);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
        // The rotation is refreshed here so sensor remapping follows the display after the device
        // turns.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplayRotation = wm.getDefaultDisplay().getRotation();
        // A square surface (w == h) gets portrait, the same as one taller than wide.
        if (w > h) {
            mGLRender.changeScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            mGLRender.changeScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
    }

    /**
     * This returns the renderer's texture, not one owned by the view. surfaceDestroyed releases
     * that same object.
     */
    public SurfaceTexture getSurfaceTexture() {
        return mGLRender.getSurfaceTexture();
    }

    /**
     * Renderer events reach the listener unchanged. surfaceDestroyed sends GL_DESTORY through the
     * same callback.
     */
    @Override
    public void onRenderEvent(int eventType, Object object) {
        if (mListener != null) {
            mListener.onGLEvent(eventType, object);
        }
    }

}
