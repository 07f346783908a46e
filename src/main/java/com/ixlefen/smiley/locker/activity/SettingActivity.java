/*
 * Settings screen for a lock screen: it shows whether locking is on and lets the user pick a
 * wallpaper, lock style, password style, display name and colour. Turning the lock on, or opening
 * either style screen, first stores a pendingAction code and starts the inherited permission
 * check. onPermissionsGranted then checks the overlay permission and carries out the stored
 * action; a denial clears the code. The stored preferences "lock_status", "display_name" and
 * "set_color" are the shared state. getPreference and def_SetColor copy them into the views, and
 * onResume reruns both through init, so changes made on other screens show on return.
 */
package com.ixlefen.smiley.locker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.adapter.AppAdListAdapter;
import com.ixlefen.smiley.locker.service.LockScreenService;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.DataLoadTask;
import com.ixlefen.smiley.locker.util.Utils;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.rey.material.widget.Switch;

public class SettingActivity extends RuntimePermissionsActivity implements View.OnClickListener {

    private static final String TAG = "SettingActivity_";

    /**
     * Clickable rows, found and wired to this activity's onClick in onCreate.
     */
    private LinearLayout ll_SetWAll, ll_SetLockStyle, ll_SetPasswordStyle, ll_SetName, ll_SetColor;
    private TextView txt_Name;
    public static final String TAG_ALL = "app_list";
    public static final String TAG_SUCCESS = "success";
    TextView statusText;
    private Switch sw_lock;
    private ImageView img_SelColor;
    private AdView mAdView;
    /**
     * Last "lock_status" value read by getPreference, and empty until then. The switch listener
     * compares it with "ONN" to decide whether unchecking needs the disable dialog.
     */
    private String isLock = "";
    public static final String TAG_IMG_ALL = "img_list";

    /**
     * 0 means nothing pending, 1 turn the lock on, 2 open password style, 3 open lock style. It is
     * set just before startPhoneStateCheck and read in onPermissionsGranted. Only a denial resets
     * it to 0, so after a grant it keeps its last value.
     */
    int pendingAction = 0;

    /**
     * Seeds "display_name" with the default text when the stored value is empty, so the label and
     * the name dialog find a name on the first run.
     */
    private void def_name() {
        try {
            if (Utils.getPref(getApplicationContext(), "display_name", "").length() == 0) {
                Utils.setPref(getApplicationContext(), "display_name", "Slide to unlock");
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * Below Android M this returns true without asking. On M and later it returns true only when
     * overlays may already be drawn. Otherwise it shows a dialog whose OK opens the system overlay
     * settings page for this package, and it returns false at once without waiting for the answer.
     * The caller therefore acts only on a later attempt, after the user has granted it.
     */
    private boolean isHaveSystemPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setMessage(getString(R.string.app_name) + " " + getString(R.string.system_permission));

                builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                        }
                        startActivity(intent);
                    }
                });
                builder.show();
                return false;
            }
        }

        return true;
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. DISABLE stores "OFF", stops
     * the service and refreshes through getPreference, which also erases the password because the
     * status is no longer "ONN". CANCEL only calls getPreference; the stored status is still
     * "ONN", so this re-checks the switch the user just unchecked.
     */
    final void setDisableLockDialog(String title, String msg) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this);
            dialog.setCancelable(false);
            dialog.setTitle(title);
            dialog.setMessage(msg);
            dialog.setPositiveButton("DISABLE",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            statusText.setText("Current Status :OFF");
                            Utils.setPref(getActivity(), "lock_status", "OFF");
                            getPreference();
                            stopService();
                            dialog.dismiss();
                        }
                    });
            dialog.setNegativeButton("CANCEL",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getPreference();
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
            // The button is looked up only after show(), because AlertDialog creates its buttons
            // when it is first shown and getButton returns null before that.
            Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (positive != null) {
                positive.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before leaving the app. Yes opens the given URL with ACTION_VIEW; No just closes the
     * dialog. Used by the rate button and by the app list in the exit dialog.
     */
    final void setPlayDialog(final String url, String title, String msg) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(title);
            alertDialog.setMessage(msg);
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void def_SetColor() {
        try {

            // The swatch falls back to white while no colour has been saved.
            img_SelColor.setBackgroundColor(Utils.getPref(getApplicationContext(), "set_color", Color.WHITE));
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }

    }

    /**
     * Prefills the field with the saved name, or with the default when none is saved. OK stores
     * the typed text, but empty text stores the default instead, so this dialog never leaves
     * "display_name" empty. Only a non-empty name gets the success toast.
     */
    public void dlg_Display_Name() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            final EditText name = (EditText) dialog.findViewById(R.id.edt_setname);
            Button ok = (Button) dialog.findViewById(R.id.btn_setname_ok);
            Button cancel = (Button) dialog.findViewById(R.id.btn_setname_cancel);
            String saved_name = Utils.getPref(getActivity(), "display_name", "");
            if (saved_name.length() != 0) {
                name.setText(saved_name);
            } else {
                name.setText("Slide to unlock");
            }
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String nm = name.getText().toString();
                    if (nm.length() != 0) {
                        Utils.setPref(getActivity(), "display_name", nm);
                        getPreference();
                        Toast.makeText(getActivity(), "Name Successfully Set", Toast.LENGTH_SHORT).show();
                    } else {
                        Utils.setPref(getActivity(), "display_name", "Slide to unlock");
                        getPreference();
                    }
                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();


        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * The picker opens at the saved colour, or white. The colour is stored only when OK is
     * pressed, after which the swatch is repainted. The live selection listener and Cancel do
     * nothing, so browsing colours changes nothing.
     */
    public void dlg_Set_Color() {
        try {
            ColorPickerDialogBuilder
                    .with(this)
                    .setTitle("Choose color")
                    .initialColor(Utils.getPref(getApplicationContext(), "set_color", Color.WHITE))
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int selectedColor) {
                        }
                    })
                    .setPositiveButton("OK", new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            Utils.setPref(getApplicationContext(), "set_color", selectedColor);
                            def_SetColor();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .build()
                    .show();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * Returns this activity, so the inner listeners can pass it as a context.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * The switch is checked only when "lock_status" equals "ONN", ignoring case. Any other value,
     * including empty, unchecks it and erases the password. That happens on every resume while the
     * lock is off.
     */
    public void getPreference() {
        try {
            isLock = Utils.getPref(getActivity(), "lock_status", "");
            if (isLock.equalsIgnoreCase("ONN")) {
                sw_lock.setChecked(true);
                statusText.setText("Current Status : ON");
            } else {
                sw_lock.setChecked(false);
                statusText.setText("Current Status : OFF");
                AppConst.erasePassword(this);
            }
            String nm = Utils.getPref(getActivity(), "display_name", "");
            if (nm.length() != 0) {
                // Names up to 17 characters are shown whole. A longer one is cut to its first 15
                // characters plus "...". For example, a 20-character name shows as 18 characters.
                if(nm.length()<=17)
                {
                  txt_Name.setText(nm);
                }
                else
                {
                    txt_Name.setText(nm.substring(0,15)+"...");
                }

            } else {
                txt_Name.setText("Slide to unlock");
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }


    /**
     * Called from onResume. def_name runs before getPreference so the label can read the seeded
     * name; the swatch is painted last.
     */
    public void init() {
        try {
            def_name();
            getPreference();
            def_SetColor();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }

    }

    /**
     * Back does not leave directly. It opens the exit dialog, and only that dialog's Exit button
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        showCustomDialog();
    }

    @Override
    public void onClick(View view) {

        try {
            switch (view.getId()) {
                case R.id.ll_setwall: {

                    Intent it2 = new Intent(SettingActivity.this, SelectWallpaperActivity.class);
                    startActivity(it2);
                    overridePendingTransition(R.anim.right_left, R.anim.left_rigth);
                    break;
                }
                case R.id.ll_setlockstyle: {
                    pendingAction = 3;
                    startPhoneStateCheck();

                    break;
                }
                case R.id.ll_setpasswordstyle: {
                    pendingAction = 2;
                    startPhoneStateCheck();

                    break;
                }
                case R.id.ll_displayname: {
                    dlg_Display_Name();

                    break;
                }
                case R.id.ll_setcolor: {
                    dlg_Set_Color();

                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // This first check runs with pendingAction 0, so a grant here starts nothing.
        startPhoneStateCheck();
        // The ad view is shown only if a network is available at creation, but the ad is loaded
        // either way once enable_ad is true.
        MobileAds.initialize(this, getString(R.string.ad_mob_app_id));

        if (getResources().getBoolean(R.bool.enable_ad)) {

            try {
                mAdView = (AdView) findViewById(R.id.ad_view);
                AdRequest adRequest = new AdRequest.Builder().build();
                if (AppConst.isNetworkAvailable(this)) {
                    mAdView.setVisibility(View.VISIBLE);
                } else {
                    mAdView.setVisibility(View.GONE);
                }
                mAdView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs only when online. AppConst.apps, which the exit dialog reads, is never set in this
        // class.
        if (AppConst.isNetworkAvailable(this)) {
            DataLoadTask mDataLoadTask = new DataLoadTask(this);
            mDataLoadTask.execute();
        }


        // Views are looked up only after the ad and data setup. They are filled later by init in
        // onResume, which runs after onCreate.
        sw_lock = (Switch) findViewById(R.id.sw_lock);
        ll_SetWAll = (LinearLayout) findViewById(R.id.ll_setwall);
        ll_SetLockStyle = (LinearLayout) findViewById(R.id.ll_setlockstyle);
        ll_SetPasswordStyle = (LinearLayout) findViewById(R.id.ll_setpasswordstyle);
        ll_SetName = (LinearLayout) findViewById(R.id.ll_displayname);
        ll_SetColor = (LinearLayout) findViewById(R.id.ll_setcolor);
        txt_Name = (TextView) findViewById(R.id.txt_name);
        statusText = (TextView) findViewById(R.id.tv_status);
        img_SelColor = (ImageView) findViewById(R.id.img_selcolor);

        ll_SetWAll.setOnClickListener(this);
        ll_SetLockStyle.setOnClickListener(this);
        ll_SetPasswordStyle.setOnClickListener(this);
        ll_SetName.setOnClickListener(this);
        ll_SetColor.setOnClickListener(this);

        sw_lock.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(Switch view, boolean checked) {

                // Checking the switch does not store the status itself. The lock turns on only
                // when the permission flow reaches case 1.
                if (checked) {
                    pendingAction = 1;
                    startPhoneStateCheck();
                } else {
                    // Asks only while the stored status is on, so a switch reset after a refused
                    // turn-on shows no dialog; turning off needs no permission.
                    if (isLock.equalsIgnoreCase("ONN")) {
                        setDisableLockDialog("Disable Photo Grid DIY Locker", "Are you sure about disable lock screen?");
                    }
                }

            }
        });


    }

    @Override
    public void onDestroy() {
        // mAdView is non-null only when enable_ad was true and the lookup succeeded, so each
        // lifecycle call is forwarded only then.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onPermissionsDenied(int requestCode) {
        // Clearing the code means a later grant does not carry out an action the user made before
        // this denial.
        pendingAction = 0;
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

        // Only request code 300 is handled. If the overlay permission is still missing,
        // getPreference resets the switch to the stored status. For example, flipping the switch
        // on while lock_status is "OFF" returns it to unchecked.
        if (requestCode == 300) {
            if (isHaveSystemPermission()) {
                switch (pendingAction) {
                    case 1: {
                        statusText.setText("Current Status : ON");
                        // "ONN" is stored before getPreference runs. The refresh therefore keeps
                        // the switch checked and skips the password erase that an off status would
                        // trigger.
                        Utils.setPref(getActivity(), "lock_status", "ONN");
                        startService();
                        getPreference();
                        Toast.makeText(SettingActivity.this, "Lock Screen Activated!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 2: {
                        Intent it2 = new Intent(SettingActivity.this, SelectPasswordStyleActivity.class);
                        startActivity(it2);
                        overridePendingTransition(R.anim.right_left, R.anim.left_rigth);
                        break;
                    }
                    case 3: {
                        Intent it1 = new Intent(SettingActivity.this, SelectLockStyleActivity.class);
                        startActivity(it1);
                        overridePendingTransition(R.anim.right_left, R.anim.left_rigth);
                        break;
                    }
                    default:
                        break;
                }
            } else {
                getPreference();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // init on every resume picks up values changed on other screens, such as the display name
        // or lock status.
        init();
        if (mAdView != null) {
            mAdView.resume();
        }
    }


    /**
     * Builds the exit dialog from its own layout. The app list section is shown only when
     * AppConst.apps is non-null. The three buttons share one listener that switches on the view
     * id.
     */
    public void showCustomDialog() {
        final Dialog dialog = new Dialog(this, R.style.AlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.custom_action_dialog, null);
        final View ll_AppList = v.findViewById(R.id.ll_applist);
        ListView gv_AppAdList = (ListView) v.findViewById(R.id.lv_appadlist);
        if (AppConst.apps != null) {
            gv_AppAdList.setAdapter(new AppAdListAdapter(this, AppConst.apps));
            ll_AppList.setVisibility(View.VISIBLE);
        }
        Button btn_Rate = (Button) v.findViewById(R.id.rate);
        Button btn_Cancel = (Button) v.findViewById(R.id.cancel);
        Button btn_Exit = (Button) v.findViewById(R.id.exit);


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.rate: {
                        String p = getPackageName();
                        // The store page URL is built from this app's own package name.
                        String url = "https://play.google.com/store/apps/details?id=" + p;
                        setPlayDialog(url, "Rate App", "Do you want to redirect to " + getString(R.string.app_name) + "?");
                        break;
                    }
                    case R.id.cancel: {
                        dialog.dismiss();
                        break;
                    }
                    case R.id.exit: {
                        // Dismissing before finishing closes the dialog before the activity goes
                        // away.
                        dialog.dismiss();
                        finish();
                        break;
                    }
                }
            }
        };

        btn_Rate.setOnClickListener(listener);
        btn_Cancel.setOnClickListener(listener);
        btn_Exit.setOnClickListener(listener);

        // The target app's package and name are read from the clicked row's text views, not from
        // the adapter's data.
        gv_AppAdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TextView tv_appPkg = (TextView) v.findViewById(R.id.tv_appPkg);
                TextView tv_appName = (TextView) v.findViewById(R.id.tv_appName);
                String url = "https://play.google.com/store/apps/details?id=" + tv_appPkg.getText().toString();
                setPlayDialog(url, tv_appName.getText().toString(), "Do you want to redirect to this app?");
            }
        });
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * Starts LockScreenService with an explicit intent. It is called only after turn-on is granted
     * (case 1).
     */
    public void startService() {
        startService(new Intent(this, LockScreenService.class));
    }

    /**
     * Stops the same service. It is called only from DISABLE in setDisableLockDialog.
     */
    public void stopService() {
        stopService(new Intent(this, LockScreenService.class));
    }

}
