/*
 * Album fragment for media stored on the phone, built on BaseAlbumFragment and its inherited
 * mDataSource. When attached it sets the local album type and a two-column grid. Tapping an item
 * makes it the selected media in LocalMediaManager, then opens a player for local videos or a
 * browser for anything else. Deleting asks for confirmation first, then hands the edit pool to
 * DeleteOperation for a local delete; its callbacks leave edit mode, flag the data as changed and
 * reload.
 */
package com.talrenor.medialibrary;

import android.app.Activity;
import android.content.Intent;

import com.talrenor.device.DeleteOperation;
import com.talrenor.model.MediaStuff;
import com.talrenor.model.MediaType;
import com.talrenor.wificamera.BaseActivity;
import com.talrenor.wificamera.LocalPlayerActivity;
import com.talrenor.wificamera.R;

public class PhoneAlbumFragment extends BaseAlbumFragment {
    private static final String TAG = "PhoneAlbumFragment";
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        iAlbumType = LOCAL_ALBUM;
        columnNum = 2;
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
    }

    @Override
    void onItemClick(MediaStuff mediaStuff) {
        // Only LOCAL_VIDEO goes to the player; every other media type opens the browser.
        Class targetClass = mediaStuff.iType == MediaType.LOCAL_VIDEO ? LocalPlayerActivity.class : LocalMediaBrowser.class;
        Intent mIntent = new Intent(getActivity(), targetClass);
        mIntent.putExtra("is_local", true);
        // The Intent carries only the is_local flag, so the item reaches the next screen through
        // the manager's selected media, which must be set before startActivity.
        LocalMediaManager.getInstance().setCurrentSelectedMedia(mediaStuff);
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
        ((BaseActivity)getActivity()).showConfirmDialog(getString(R.string.delete_tips),
                deleteMode, new BaseActivity.OnDialogFeedback() {
                    @Override
                    public void onClickAction(boolean isSelectYes) {
                        if(isSelectYes){
                            DeleteOperation mDeleteHelper = new DeleteOperation(getActivity(), mDataSource.getEditPool());
                            mDeleteHelper.setOnDataOperationListener(new OnDataOperationListener() {
                                @Override
                                public void onOperationState(int iRetCode) {
                                    // Only return code 1 leaves edit mode and reloads; any other
                                    // code leaves the selection and the list as they are.
                                    if(iRetCode == 1){
                                        setEditMode(false);
                                        mDataSource.setDataHasChanged(true);
                                        onRefreshData();
                                    }
                                }

                                @Override
                                public void onOperationCanceled() {
                                    setEditMode(false);
                                    // Unlike the success path, cancelling also clears every
                                    // selection.
                                    mDataSource.setAllSelected(false);
                                    mDataSource.setDataHasChanged(true);
                                    onRefreshData();
                                }
                            });
                            mDeleteHelper.startDeleteLocal();
                        }
                    }
                }, false);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }
}
