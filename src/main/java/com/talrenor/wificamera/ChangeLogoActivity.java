/*
 * Lets the user choose which logo is drawn over a sample photo: the bundled default image, a
 * transparent image, or a custom image cropped from a picked photo. A GLBrowserView shows a sample
 * photo decoded from assets. When the view calls onFetchDataFinish, rendering resumes in planet
 * mode and the logo for the current style is applied. Picking a photo opens the system document
 * picker and loads the chosen image into a crop view; confirming the crop saves it to the custom
 * logo path and shows it on the custom tab and in the GL view. lastLogoStyle is the state that the
 * tab highlighting, logo loading and the saved preference all share.
 */
package com.talrenor.wificamera;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.isseiaoki.simplecropview.util.Utils;
import com.talrenor.customgl.BaseGLView;
import com.talrenor.customgl.GLBrowserView;
import com.talrenor.customgl.glutil.ModelType;
import com.talrenor.customgl.glutil.VoutOpengl;
import com.talrenor.model.CircleImageView;
import com.talrenor.model.MediaType;
import com.talrenor.util.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ChangeLogoActivity extends BaseActivity implements BaseGLView.OnGLViewEventListener {
    private static final int REQUEST_SAF_PICK_IMAGE = 1001;

    private CropImageView mCropImageView;
    private FrameLayout mCropLayout;
    private Button cropCancel;
    private Button cropConfirm;
    /**
     * Indexed by LogoStyle ordinal in the order default, custom, none, so this order must match
     * the enum ordinals that every highlight lookup uses.
     */
    private ImageView [] styleTabs;
    private GLBrowserView glSurfaceView;
    private FrameLayout glPhotoContainer;
    /**
     * Decoded on a worker thread in initialSampleRender; onResume reuses it as long as it is
     * non-null and not recycled.
     */
    private Bitmap sampleBmp;
    /**
     * The selected style; it decides which tab is highlighted, which logo changeLogoStyle loads,
     * and which ordinal onBackPressed saves.
     */
    private BaseGLView.LogoStyle lastLogoStyle;
    private CircleImageView mCustomImageView;
    private SharedPreferences mSettingPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettingPref = AppBase.getInstance().getAppDatabase();
        int lStyleIndex = mSettingPref.getInt("logo_style", 0);
        // A stored index of 3 is folded to 1 before the enum lookup; any other stored value is
        // used directly as an ordinal, so it must be a valid index.
        if (lStyleIndex == 3)
            lStyleIndex = 1;
        lastLogoStyle = BaseGLView.LogoStyle.values()[lStyleIndex];

        setupViews();
    }

    private void setupViews() {
        setContentView(R.layout.change_logo_layout);

        glPhotoContainer = (FrameLayout) findViewById(R.id.change_logo_gl_container);
        glSurfaceView = new GLBrowserView(this);
        glSurfaceView.setLogoShowEnable(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        glPhotoContainer.addView(glSurfaceView, params);
        glSurfaceView.setOnGLViewEventListener(this);

        mCustomImageView = (CircleImageView) findViewById(R.id.logo_custom_tab);

        styleTabs = new ImageView[] {findViewById(R.id.logo_default_tab), mCustomImageView, findViewById(R.id.logo_none_tab) };
        // The custom tab is a circle image, so it shows selection with a border colour, while the
        // other two tabs use the ring background; a border colour of 0 clears it.
        if (lastLogoStyle == BaseGLView.LogoStyle.LogoStyleCustom) {
            mCustomImageView.setBorderColor(getResources().getColor(R.color.main_theme_light_color));
        } else {
            styleTabs[lastLogoStyle.ordinal()].setBackgroundResource(R.drawable.shape_ring_main_color);
            mCustomImageView.setBorderColor(0);
        }

        // Shows a previously saved custom logo if the file decodes; a missing or unreadable file
        // gives null and the tab keeps its layout image.
        Bitmap lImageRef = BitmapFactory.decodeFile(AppBase.getInstance().getCustomLogoPath());
        if (lImageRef != null) {
            mCustomImageView.setImageBitmap(lImageRef);
        }

        mCropLayout = (FrameLayout) findViewById(R.id.crop_image_layout);
        mCropImageView = findViewById(R.id.crop_imageview);
        cropCancel = (Button) findViewById(R.id.crop_cancel_btn);
        cropCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only hides the crop overlay; no file is written and the style does not
                // change.
                setCropLayoutVisibility(View.GONE);
            }
        });

        cropConfirm = (Button) findViewById(R.id.crop_confirm_btn);
        cropConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed by the save callback on success or failure, or by the crop
                // callback's error branch.
                showLoadingDialog("Cropping...", false);

                // Caps the cropped output at 512 by 512 pixels; startCrop saves the result to the
                // custom logo path and replaces any earlier custom logo.
                mCropImageView.setOutputMaxSize(512, 512);
                mCropImageView.startCrop(Uri.fromFile(new File(AppBase.getInstance().getCustomLogoPath())),
                        new CropCallback() {
                            @Override
                            public void onSuccess(Bitmap cropped) {
                                styleTabs[BaseGLView.LogoStyle.LogoStyleCustom.ordinal()].setImageBitmap(cropped);
                                // A successful crop switches to the custom style if another style
                                // was active: the old tab's ring is cleared and the custom border
                                // is set.
                                if (lastLogoStyle != BaseGLView.LogoStyle.LogoStyleCustom) {
                                    styleTabs[lastLogoStyle.ordinal()].setBackgroundResource(R.color.full_transparent);
                                    mCustomImageView.setBorderColor(getResources().getColor(R.color.main_theme_light_color));
                                    lastLogoStyle = BaseGLView.LogoStyle.LogoStyleCustom;
                                }
                                glSurfaceView.setLogoBitmap(Bitmap.createBitmap(cropped));
                            }
                            @Override
                            public void onError(Throwable e) {
                                setCropLayoutVisibility(View.GONE);
                                dismissLoadingDialog();
                            }
                        },
                        new SaveCallback() {
                            @Override
                            public void onSuccess(Uri outputUri) {
                                setCropLayoutVisibility(View.GONE);
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissLoadingDialog();
                                setCropLayoutVisibility(View.GONE);
                            }
                        });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        glSurfaceView.onResume();

        // After the surface was destroyed, the sample is decoded and fetched again; otherwise the
        // cached sample is reused if still usable, and rendering continues without a new fetch.
        if (glSurfaceView.isSurfaceDestoryed) {
            initialSampleRender();
        } else {
            if (sampleBmp != null && !sampleBmp.isRecycled()) {
                glSurfaceView.setRenderState(VoutOpengl.RENDER_STATE_CONTINUE);
                glSurfaceView.setBitmap(sampleBmp);
            } else {
                initialSampleRender();
            }
        }
    }

    private void initialSampleRender() {
        // Rendering stays stopped while the sample loads; onFetchDataFinish turns it back on.
        glSurfaceView.setRenderState(VoutOpengl.RENDER_STATE_STOPED);

        new Thread() {
            @Override
            public void run() {
                // Decoding runs off the UI thread; if the asset cannot be opened, the stack trace
                // is printed and sampleBmp keeps its previous value.
                try (InputStream in = getAssets().open("sample_1.jpg")) {
                    sampleBmp = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sampleBmp != null) {
                            // An empty path is passed because the sample comes from assets rather
                            // than a file; only its width and height describe it.
                            glSurfaceView.fetchFileMarkDataOnBack("",
                                    sampleBmp.getWidth(), sampleBmp.getHeight(),
                                    MediaType.LOCAL_PHOTO);
                            glSurfaceView.setBitmap(sampleBmp);
                        }
                    }
                });
            }
        }.start();
    }

    public void onOpenAlbum(View view) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Limits the picker to images; the result returns to onActivityResult under
        // REQUEST_SAF_PICK_IMAGE.
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_SAF_PICK_IMAGE);
    }

    /**
     * Tapping the tab that is already selected does nothing, and any other view id falls through
     * the switch.
     */
    public void onLogoTypeChanged(View view) {
        int selId = view.getId();
        switch (selId) {
            case R.id.logo_custom_tab:
                if (lastLogoStyle != BaseGLView.LogoStyle.LogoStyleCustom) {
                    changeLogoStyle(BaseGLView.LogoStyle.LogoStyleCustom);
                }
                break;
            case R.id.logo_default_tab:
                if (lastLogoStyle != BaseGLView.LogoStyle.LogoStyleDefault) {
                    changeLogoStyle(BaseGLView.LogoStyle.LogoStyleDefault);
                }
                break;
            case R.id.logo_none_tab:
                if (lastLogoStyle != BaseGLView.LogoStyle.LogoStyleNone) {
                    changeLogoStyle(BaseGLView.LogoStyle.LogoStyleNone);
                }
                break;
        }
    }

    private void changeLogoStyle(BaseGLView.LogoStyle style) {
        // Clears the old tab before highlighting the new one, so when both are the same tab it
        // still ends up highlighted.
        styleTabs[lastLogoStyle.ordinal()].setBackgroundResource(R.color.full_transparent);
        styleTabs[style.ordinal()].setBackgroundResource(R.drawable.shape_ring_main_color);
        lastLogoStyle = style;
        // The custom border is reset for every style and set again below only for the custom
        // style.
        mCustomImageView.setBorderColor(0);

        // Defaults to the bundled logo.png: the default style always uses it, and the custom style
        // uses it while no custom file exists.
        String assetName = "logo.png";
        Bitmap lLogoBitmap = null;
        switch (style) {
            case LogoStyleNone:
                assetName = "logo_transparent.png";
                break;
            case LogoStyleCustom:
                if (new File(AppBase.getInstance().getCustomLogoPath()).exists()) {
                    assetName = AppBase.getInstance().getCustomLogoPath();
                }
                mCustomImageView.setBorderColor(getResources().getColor(R.color.main_theme_light_color));
                break;
        }
        try {
            // A custom style whose name was replaced by a file path decodes from disk; every other
            // case opens the name as an asset.
            if (style == BaseGLView.LogoStyle.LogoStyleCustom && !assetName.equals("logo.png"))
                lLogoBitmap = BitmapFactory.decodeFile(assetName);
            else
                try (InputStream in = getAssets().open(assetName)) {
                    lLogoBitmap = BitmapFactory.decodeStream(in);
                }
        } catch (IOException e) {
            // If reading the asset fails, lLogoBitmap stays null and that null is still passed to
            // the GL view.
            e.printStackTrace();
        }
        glSurfaceView.setLogoBitmap(lLogoBitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker and any other request code are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SAF_PICK_IMAGE) {
                // The crop overlay is shown before loading starts, so the load error path has to
                // hide it again.
                setCropLayoutVisibility(View.VISIBLE);
                final Uri uri = Utils.ensureUriPermission(this, data);
                mCropImageView.startLoad(uri, new LoadCallback() {
                    // On success nothing happens here; the user finishes with the crop confirm or
                    // cancel button.
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Tools.showShortToast(ChangeLogoActivity.this, "Load image failed!");
                        setCropLayoutVisibility(View.GONE);
                    }
                });
            }
        }
    }

    private void setCropLayoutVisibility(int visibility) {
        mCropLayout.setVisibility(visibility);
    }

    @Override
    public void onGLEvent(int code, Object object) {
        // GL events are only logged in this screen.
        Log.e("gkm", "GLCode = " + code);
    }

    @Override
    public void onSingleTap() {

    }

    @Override
    public void onFetchDataFinish(boolean success) {
        // Re-applying lastLogoStyle loads the logo bitmap again for this surface, and clearing
        // isSurfaceDestoryed lets the next onResume reuse the cached sample.
        glSurfaceView.setRenderState(VoutOpengl.RENDER_STATE_CONTINUE);
        glSurfaceView.setDisplayMode(ModelType.MODEL_PLANET_TYPE);
        changeLogoStyle(lastLogoStyle);
        glSurfaceView.isSurfaceDestoryed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        glSurfaceView.onPause();
    }

    public void backAction(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The style is saved as its ordinal after super.onBackPressed; apply writes the preference
        // asynchronously.
        mSettingPref.edit().putInt("logo_style", lastLogoStyle.ordinal()).apply();
        overridePendingTransition(android.R.anim.fade_in, R.anim.right_out);
    }
}
