package com.ixlefen.smiley.locker.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Utils;

/**
 * Re-cuts every slot's saved original to the newly chosen shape off the UI thread, then refreshes
 * the slots.
 */
class DesignPPasscodePasswordActivity$doBack extends AsyncTask<Void, Void, Void>{

    private DesignPPasscodePasswordActivity activity;

    public DesignPPasscodePasswordActivity$doBack(DesignPPasscodePasswordActivity activity1){
        activity=activity1;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (int i = 0; i < AppConst.arrImgPPasscode.length; i++) {
            // Slots without a saved original are skipped and keep the shape placeholder.
            if (Utils.getPref(activity, "set_ppasscode_ori_" + i, null) != null) {
                Bitmap bitmap = activity.makeMaskImage(DesignPPasscodePasswordActivity.decodeBase64(Utils.getPref(activity, "set_ppasscode_ori_" + i, null)),
                        (activity.selectedShape));
                Utils.setPref(activity, "set_ppasscode_" + i, DesignPPasscodePasswordActivity.encodeTobase64(bitmap));
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        activity.setPhotoShape();
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shows the loading dialog before the background work starts.
        activity.dlg_Set_Shape();
    }

}
