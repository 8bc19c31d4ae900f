/*
 * Album fragment for files on the connected camera, keeping the chosen item in iCatchMediaManager.
 * When attached it sets the camera album type and a two-column grid. Tapping an item stores it as
 * the selected media, then opens iCatchPlayerActivity for camera videos or CameraPhotoBrowser for
 * anything else. Deleting runs the base class handling, asks for confirmation, then passes the
 * edit pool to DeleteOperation.startDeleteRemote; its callbacks flag the data as changed and
 * reload.
 */
package com.talrenor.medialibrary;

import android.app.Activity;
import android.content.Intent;

import com.talrenor.device.DeleteOperation;
import com.talrenor.model.MediaStuff;
import com.talrenor.model.MediaType;
import com.talrenor.wificamera.BaseActivity;
import com.talrenor.wificamera.R;
import com.talrenor.wificamera.iCatchPlayerActivity;

public class iCatchAlbumFragment extends BaseAlbumFragment {
    private static final String TAG = "iCatchAlbumFragment";
    public iCatchAlbumFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        columnNum = 2;
        iAlbumType = ICATCH_ALBUM;
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
    }

    @Override
    void onItemClick(MediaStuff mediaStuff) {
        // This Intent carries no extra; the item travels only through iCatchMediaManager's
        // selected media, which is set before the activity starts.
        Intent mIntent = new Intent(getActivity(),mediaStuff.iType == MediaType.ICATCH_VIDEO ?
                iCatchPlayerActivity.class : CameraPhotoBrowser.class);
        iCatchMediaManager.getInstance().setCurrentSelectedMedia(mediaStuff);
        startActivity(mIntent);
        getActivity().overridePendingTransition(R.anim.zoom_in, android.R.anim.fade_out);
    }

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
    }

    @Override
    void onRefreshData() {
        mDataSource.reloadData(true);
    }

    @Override
    public void handleDeleteAction(String deleteMode) {
        // The base class's delete handling runs before the confirmation dialog is shown.
        super.handleDeleteAction(deleteMode);
        ((BaseActivity)getActivity()).showConfirmDialog(getString(R.string.delete_tips),
                deleteMode, new BaseActivity.OnDialogFeedback() {
                    @Override
                    public void onClickAction(boolean isSelectYes) {
                        if(isSelectYes){
                            DeleteOperation mDeleteHelper = new DeleteOperation(getActivity(), mDataSource.getEditPool());
                            mDeleteHelper.setOnDataOperationListener(new OnDataOperationListener() {
                                @Override
                                public void onOperationState(int iRetCode) {
                                    // Every return code reloads the list, but only code 1 leaves
                                    // edit mode; after any other code edit mode stays on.
                                    if(iRetCode == 1){
                                        setEditMode(false);
                                    }
                                    // A source such as iCatchMediaManager rescans only when this
                                    // flag is set; otherwise reloadData just notifies its listener
                                    // again.
                                    mDataSource.setDataHasChanged(true);
                                    onRefreshData();
                                }

                                @Override
                                public void onOperationCanceled() {
                                    setEditMode(false);
                                    // Cancelling also drops every selection and leaves edit mode
                                    // before reloading.
                                    mDataSource.setAllSelected(false);
                                    mDataSource.setDataHasChanged(true);
                                    onRefreshData();
                                }
                            });
                            mDeleteHelper.startDeleteRemote();
                        }
                    }
                }, false);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
