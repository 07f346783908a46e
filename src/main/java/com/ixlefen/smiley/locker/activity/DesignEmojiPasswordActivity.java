/*
 * Lets the user pick which emoji each password slot shows, and saves each pick as an integer
 * preference under set_emoji_code_N. onCreate wires the back and done buttons, seeds defaults with
 * set_Prefs and then draws the stored picks with set_Emojis. Tapping a slot view calls
 * onEmojiClick, which records the view and its key in shared fields and opens a grid dialog. A
 * pick in that dialog saves the grid position under that key and redraws the slot.
 */
package com.ixlefen.smiley.locker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.adapter.EmojiSelAdapter;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Utils;

public class DesignEmojiPasswordActivity extends AppCompatActivity{

    private ImageView imgBack, imgEmojiDone;

    /**
     * Both fields are set by onEmojiClick and read later by the dialog's item listener, so they
     * must hold the slot that was tapped last.
     */
    ImageView selectedEmojiView;
    String selectedPrefKey = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide, matching the forward one used when leaving for the next screen.
        overridePendingTransition(R.anim.prev_enter, R.anim.prev_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.design_emoji_pass);

        try {
            imgBack = (ImageView) findViewById(R.id.back_btn_emoji);
            imgEmojiDone = (ImageView) findViewById(R.id.emoji_done);

            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            imgEmojiDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish() after starting the next screen takes this one off the back stack,
                    // so going back from there does not return here.
                    Intent intent = new Intent(getApplicationContext(), PasswordEmojiActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.next_enter, R.anim.next_exit);
                    finish();
                }
            });
        } catch (Exception c) {
        }

        // Seeding must come first so that each slot has a stored code before set_Emojis reads it.
        set_Prefs();
        set_Emojis();
    }

    /**
     * Has the public void (View) signature that a layout onClick attribute calls.
     */
    public void onEmojiClick(View view) {
        selectedEmojiView = (ImageView) view;
        // View img_emo_N maps to key set_emoji_code_N, so keys run 0 to 9; any other id keeps
        // the previous key, which is null before the first match.
        switch (view.getId()) {
            case R.id.img_emo_0:
                selectedPrefKey = "set_emoji_code_0";
                break;
            case R.id.img_emo_1:
                selectedPrefKey = "set_emoji_code_1";
                break;
            case R.id.img_emo_2:
                selectedPrefKey = "set_emoji_code_2";
                break;
            case R.id.img_emo_3:
                selectedPrefKey = "set_emoji_code_3";
                break;
            case R.id.img_emo_4:
                selectedPrefKey = "set_emoji_code_4";
                break;
            case R.id.img_emo_5:
                selectedPrefKey = "set_emoji_code_5";
                break;
            case R.id.img_emo_6:
                selectedPrefKey = "set_emoji_code_6";
                break;
            case R.id.img_emo_7:
                selectedPrefKey = "set_emoji_code_7";
                break;
            case R.id.img_emo_8:
                selectedPrefKey = "set_emoji_code_8";
                break;
            case R.id.img_emo_9:
                selectedPrefKey = "set_emoji_code_9";
                break;
        }

        // The dialog opens even for an unmatched id, and a pick is then saved under whatever key
        // was set before.
        dlg_Set_Shape();
    }

    /**
     * Builds a titleless dialog whose grid lists AppConst.arrEmoji. A new dialog is built on each
     * call.
     */
    private void dlg_Set_Shape() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.m_dialog_emoji);
            GridView gvDialog = (GridView) dialog.findViewById(R.id.list_view);
            EmojiSelAdapter gridAdapter = new EmojiSelAdapter(DesignEmojiPasswordActivity.this, AppConst.arrEmoji);
            gvDialog.setAdapter(gridAdapter);

            gvDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The saved value is the grid index, which set_Emojis later turns into a
                    // drawable name. For example, position 3 becomes btn_emo_3, so the arrEmoji
                    // order must follow the drawable numbering.
                    Utils.setPref(getApplicationContext(), selectedPrefKey, position);
                    selectedEmojiView.setImageResource(AppConst.arrEmoji[position]);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception c) {
        }
    }

    /**
     * Pairs the i-th view id in AppConst.arrImgEmoji with key set_emoji_code_i.
     */
    private void set_Emojis() {
        for (int i = 0; i < AppConst.arrImgEmoji.length; i++) {
            ImageView ig = (ImageView) findViewById(AppConst.arrImgEmoji[i]);

            // 20 marks a slot with no emoji stored yet
            if (Utils.getPref(getApplicationContext(), "set_emoji_code_" + i, 20) != 20) {

                // The default of 0 is never used here, since the check above ensures a value is
                // stored.
                String pic_name = "drawable/btn_emo_" + Utils.getPref(getApplicationContext(), "set_emoji_code_" + i, 0);

                // getIdentifier resolves the name within this package and returns 0 if no such
                // drawable exists.
                ig.setImageResource(getResources().getIdentifier(pic_name, null, getPackageName()));
            }
        }
    }

    /**
     * Gives each unset slot i the code i, so a fresh install shows emoji i in slot i. Slots the
     * user has already chosen are left unchanged.
     */
    private void set_Prefs() {
        for (int i = 0; i < AppConst.arrImgEmoji.length; i++) {
            if (Utils.getPref(getApplicationContext(), "set_emoji_code_" + i, 20) == 20) {
                Utils.setPref(getApplicationContext(), "set_emoji_code_" + i, i);
            }
        }
    }
}
