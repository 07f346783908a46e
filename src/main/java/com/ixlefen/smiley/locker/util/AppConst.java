/*
 * Holds the app's shared lookup tables and two small helpers. The Integer arrays map a stored
 * index to a drawable or view id. arrPics puts bg at index 0 and wallpaper_n at index n for n from
 * 1 to 56. The two pattern arrays hold 42 entries each, where index i gives pattern number i+1 in
 * its normal and hover form, and arrLoveShapes holds 18 shapes in a non-numeric order, starting
 * with shape_10. Several arrays are index-aligned, so one index picks matching items from each,
 * and apps is static state written by DataLoadTask and read by any caller.
 */
package com.ixlefen.smiley.locker.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixlefen.smiley.locker.R;

import org.json.JSONArray;

public class AppConst 
{
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	
	/**
	 * Filled from the app_list of a successful DataLoadTask fetch, which runs on a background
	 * thread; it stays null until then and is replaced whole on each successful fetch.
	 */
	public static JSONArray apps = null;
	
	/*****Image Array**********/
	
	public static Integer[] arrPics = { 
			 R.drawable.bg, 
			 R.drawable.wallpaper_1, R.drawable.wallpaper_2, R.drawable.wallpaper_3, R.drawable.wallpaper_4, R.drawable.wallpaper_5,
			 R.drawable.wallpaper_6, R.drawable.wallpaper_7, R.drawable.wallpaper_8, R.drawable.wallpaper_9, R.drawable.wallpaper_10,
			 R.drawable.wallpaper_11, R.drawable.wallpaper_12, R.drawable.wallpaper_13, R.drawable.wallpaper_14, R.drawable.wallpaper_15,
			 R.drawable.wallpaper_16, R.drawable.wallpaper_17, R.drawable.wallpaper_18, R.drawable.wallpaper_19, R.drawable.wallpaper_20,
			 R.drawable.wallpaper_21, R.drawable.wallpaper_22, R.drawable.wallpaper_23, R.drawable.wallpaper_24, R.drawable.wallpaper_25,
			 R.drawable.wallpaper_26, R.drawable.wallpaper_27, R.drawable.wallpaper_28, R.drawable.wallpaper_29, R.drawable.wallpaper_30,
			 R.drawable.wallpaper_31, R.drawable.wallpaper_32, R.drawable.wallpaper_33, R.drawable.wallpaper_34, R.drawable.wallpaper_35,
			 R.drawable.wallpaper_36, R.drawable.wallpaper_37, R.drawable.wallpaper_38, R.drawable.wallpaper_39, R.drawable.wallpaper_40,
			 R.drawable.wallpaper_41, R.drawable.wallpaper_42, R.drawable.wallpaper_43, R.drawable.wallpaper_44, R.drawable.wallpaper_45,
			 R.drawable.wallpaper_46, R.drawable.wallpaper_47, R.drawable.wallpaper_48, R.drawable.wallpaper_49, R.drawable.wallpaper_50,
			 R.drawable.wallpaper_51, R.drawable.wallpaper_52, R.drawable.wallpaper_53, R.drawable.wallpaper_54, R.drawable.wallpaper_55,
			 R.drawable.wallpaper_56 };
	
	/**
	 * Holds 30 entries: index 0 and index 1 both give lock_style_1, so index n gives lock_style_n
	 * for n from 1 to 29.
	 */
	public static Integer[] arrLockStyle = { 
		R.drawable.lock_style_1, 
		R.drawable.lock_style_1, R.drawable.lock_style_2, R.drawable.lock_style_3, R.drawable.lock_style_4,
		R.drawable.lock_style_5, R.drawable.lock_style_6, R.drawable.lock_style_7, R.drawable.lock_style_8,
		R.drawable.lock_style_9, R.drawable.lock_style_10, R.drawable.lock_style_11, R.drawable.lock_style_12,
		R.drawable.lock_style_13, R.drawable.lock_style_14, R.drawable.lock_style_15, R.drawable.lock_style_16,
		R.drawable.lock_style_17, R.drawable.lock_style_18, R.drawable.lock_style_19, R.drawable.lock_style_20,
		R.drawable.lock_style_21, R.drawable.lock_style_22, R.drawable.lock_style_23, R.drawable.lock_style_24,
		R.drawable.lock_style_25, R.drawable.lock_style_26, R.drawable.lock_style_27, R.drawable.lock_style_28,
		R.drawable.lock_style_29 };
	
	/**
	 * Uses the same 30-entry layout as arrLockStyle, with index 0 repeating mask 1, so one style
	 * index picks a style and its matching mask.
	 */
	public static Integer[] arrLockStyleMask = { R.drawable.lock_style_mask_1,
		R.drawable.lock_style_mask_1, R.drawable.lock_style_mask_2, R.drawable.lock_style_mask_3, R.drawable.lock_style_mask_4, R.drawable.lock_style_mask_5, 
		R.drawable.lock_style_mask_6, R.drawable.lock_style_mask_7, R.drawable.lock_style_mask_8, R.drawable.lock_style_mask_9, R.drawable.lock_style_mask_10,
		R.drawable.lock_style_mask_11, R.drawable.lock_style_mask_12, R.drawable.lock_style_mask_13, R.drawable.lock_style_mask_14, R.drawable.lock_style_mask_15,
		R.drawable.lock_style_mask_16, R.drawable.lock_style_mask_17, R.drawable.lock_style_mask_18, R.drawable.lock_style_mask_19, R.drawable.lock_style_mask_20,
		R.drawable.lock_style_mask_21, R.drawable.lock_style_mask_22, R.drawable.lock_style_mask_23, R.drawable.lock_style_mask_24, R.drawable.lock_style_mask_25,
		R.drawable.lock_style_mask_26, R.drawable.lock_style_mask_27, R.drawable.lock_style_mask_28, R.drawable.lock_style_mask_29};
	
	/**
	 * Also holds 30 entries, but index 0 has its own preview_0 image; index n gives preview n for
	 * every n from 0 to 29, which keeps it aligned with the two arrays above.
	 */
	public static Integer[] arrLockStylePreview = { R.drawable.lock_style_preview_0,
		R.drawable.lock_style_preview_1, R.drawable.lock_style_preview_2, R.drawable.lock_style_preview_3, R.drawable.lock_style_preview_4, R.drawable.lock_style_preview_5, 
		R.drawable.lock_style_preview_6, R.drawable.lock_style_preview_7, R.drawable.lock_style_preview_8, R.drawable.lock_style_preview_9, R.drawable.lock_style_preview_10,
		R.drawable.lock_style_preview_11, R.drawable.lock_style_preview_12, R.drawable.lock_style_preview_13, R.drawable.lock_style_preview_14, R.drawable.lock_style_preview_15,
		R.drawable.lock_style_preview_16, R.drawable.lock_style_preview_17, R.drawable.lock_style_preview_18, R.drawable.lock_style_preview_19,
		R.drawable.lock_style_preview_20, R.drawable.lock_style_preview_21, R.drawable.lock_style_preview_22, R.drawable.lock_style_preview_23, R.drawable.lock_style_preview_24,
		R.drawable.lock_style_preview_25, R.drawable.lock_style_preview_26, R.drawable.lock_style_preview_27, R.drawable.lock_style_preview_28, R.drawable.lock_style_preview_29};
	
	//This Array contains Regular pattern shaped images
		public static Integer[] arrPatternShapeOri = { R.drawable.pattern_1_normal, 
			R.drawable.pattern_2_normal, R.drawable.pattern_3_normal, R.drawable.pattern_4_normal, R.drawable.pattern_5_normal, R.drawable.pattern_6_normal, R.drawable.pattern_7_normal, R.drawable.pattern_8_normal, R.drawable.pattern_9_normal, 
			R.drawable.pattern_10_normal, R.drawable.pattern_11_normal, R.drawable.pattern_12_normal, R.drawable.pattern_13_normal, R.drawable.pattern_14_normal, R.drawable.pattern_15_normal, 
			R.drawable.pattern_16_normal, R.drawable.pattern_17_normal, R.drawable.pattern_18_normal, R.drawable.pattern_19_normal, R.drawable.pattern_20_normal, R.drawable.pattern_21_normal,
			R.drawable.pattern_22_normal, R.drawable.pattern_23_normal, R.drawable.pattern_24_normal, R.drawable.pattern_25_normal, R.drawable.pattern_26_normal, R.drawable.pattern_27_normal, R.drawable.pattern_28_normal,
			R.drawable.pattern_29_normal, R.drawable.pattern_30_normal, R.drawable.pattern_31_normal, R.drawable.pattern_32_normal, R.drawable.pattern_33_normal, R.drawable.pattern_34_normal, R.drawable.pattern_35_normal,
			R.drawable.pattern_36_normal, R.drawable.pattern_37_normal, R.drawable.pattern_38_normal, R.drawable.pattern_39_normal, R.drawable.pattern_40_normal, R.drawable.pattern_41_normal, R.drawable.pattern_42_normal };
		
		//This Array contains Hover pattern shaped images
		public static Integer[] arrPatternShapeHover = { R.drawable.pattern_1_hover,
			R.drawable.pattern_2_hover, R.drawable.pattern_3_hover, R.drawable.pattern_4_hover, R.drawable.pattern_5_hover, R.drawable.pattern_6_hover, R.drawable.pattern_7_hover, 
			R.drawable.pattern_8_hover, R.drawable.pattern_9_hover, R.drawable.pattern_10_hover, R.drawable.pattern_11_hover, R.drawable.pattern_12_hover, R.drawable.pattern_13_hover,
			R.drawable.pattern_14_hover, R.drawable.pattern_15_hover, R.drawable.pattern_16_hover, R.drawable.pattern_17_hover, R.drawable.pattern_18_hover, R.drawable.pattern_19_hover, 
			R.drawable.pattern_20_hover, R.drawable.pattern_21_hover, R.drawable.pattern_22_hover, R.drawable.pattern_23_hover, R.drawable.pattern_24_hover, R.drawable.pattern_25_hover,
			R.drawable.pattern_26_hover, R.drawable.pattern_27_hover, R.drawable.pattern_28_hover, R.drawable.pattern_29_hover, R.drawable.pattern_30_hover, R.drawable.pattern_31_hover, 
			R.drawable.pattern_32_hover, R.drawable.pattern_33_hover, R.drawable.pattern_34_hover, R.drawable.pattern_35_hover, R.drawable.pattern_36_hover, R.drawable.pattern_37_hover, 
			R.drawable.pattern_38_hover, R.drawable.pattern_39_hover, R.drawable.pattern_40_hover, R.drawable.pattern_41_hover, R.drawable.pattern_42_hover };
		
	/**
	 * Six pin shapes in a fixed, non-numeric order; index i pairs with pin_mask_i in
	 * arrPinMaskingShapes, for example index 1 gives shape_10 with pin_mask_1.
	 */
	public static Integer[] arrPinShapes = { R.drawable.shape_1, R.drawable.shape_10, R.drawable.shape_19, R.drawable.shape_3,
		R.drawable.shape_4, R.drawable.shape_5};
	
	/**
	 * Six masks, index-aligned with arrPinShapes; an index above 5 is out of range for both.
	 */
	public static Integer[] arrPinMaskingShapes = { R.drawable.pin_mask_0, R.drawable.pin_mask_1, R.drawable.pin_mask_2,
		R.drawable.pin_mask_3, R.drawable.pin_mask_4, R.drawable.pin_mask_5};
	
	/**
	 * Ten consecutive values from R.id.numPad0 to R.id.numPad9. arrImgLoveCode and arrImgEmoji also
	 * hold ten.
	 */
	public static Integer[] arrKeypadButtons = {R.id.numPad0, R.id.numPad1, R.id.numPad2,
			R.id.numPad3, R.id.numPad4, R.id.numPad5, R.id.numPad6, 
			R.id.numPad7, R.id.numPad8, R.id.numPad9};
	
	/**
	 * Ten view ids, codeImgView0 to codeImgView9, so the same index 0 to 9 is valid here and in
	 * arrKeypadButtons.
	 */
	public static Integer[] arrImgLoveCode = {R.id.codeImgView0, R.id.codeImgView1, R.id.codeImgView2,
			R.id.codeImgView3, R.id.codeImgView4, R.id.codeImgView5, R.id.codeImgView6, 
			R.id.codeImgView7, R.id.codeImgView8, R.id.codeImgView9};
	
	//This Array contains Shapes for love passcode
	public static Integer[] arrLoveShapes = { R.drawable.shape_10, R.drawable.shape_3, R.drawable.shape_4,
		R.drawable.shape_5, R.drawable.shape_6, R.drawable.shape_7, R.drawable.shape_8,
		R.drawable.shape_9, R.drawable.shape_11, R.drawable.shape_12, R.drawable.shape_13,
		R.drawable.shape_14, R.drawable.shape_15, R.drawable.shape_16, R.drawable.shape_17,
		R.drawable.shape_18, R.drawable.shape_2, R.drawable.shape_20 };	
	
	/**
	 * Nine view ids, img_code_0 to img_code_8, one fewer than the ten-entry id arrays around it,
	 * so valid indexes run from 0 to 8.
	 */
	public static Integer[] arrImgPPasscode = {R.id.img_code_0, R.id.img_code_1, R.id.img_code_2, R.id.img_code_3, R.id.img_code_4,
			R.id.img_code_5, R.id.img_code_6, R.id.img_code_7, R.id.img_code_8};
	
	/**
	 * Ten view ids, img_emo_0 to img_emo_9, while arrEmoji below offers 20 drawables, so a
	 * drawable index of 0 to 19 has a different range from a view index of 0 to 9.
	 */
	public static Integer[] arrImgEmoji = {R.id.img_emo_0, R.id.img_emo_1, R.id.img_emo_2, R.id.img_emo_3, 
			R.id.img_emo_4, R.id.img_emo_5, R.id.img_emo_6, R.id.img_emo_7,
			R.id.img_emo_8, R.id.img_emo_9};
	
	/**
	 * Twenty drawables; index n gives btn_emo_n for n from 0 to 19.
	 */
	public static Integer[] arrEmoji = {R.drawable.btn_emo_0, R.drawable.btn_emo_1, R.drawable.btn_emo_2,
			R.drawable.btn_emo_3, R.drawable.btn_emo_4, R.drawable.btn_emo_5, R.drawable.btn_emo_6, R.drawable.btn_emo_7,
			R.drawable.btn_emo_8, R.drawable.btn_emo_9, R.drawable.btn_emo_10, R.drawable.btn_emo_11,
			R.drawable.btn_emo_12, R.drawable.btn_emo_13, R.drawable.btn_emo_14, R.drawable.btn_emo_15,
			R.drawable.btn_emo_16, R.drawable.btn_emo_17, R.drawable.btn_emo_18, R.drawable.btn_emo_19};
	
	/**
	 * Writes an empty string to each of the seven password keys, one per unlock type, so whatever
	 * value each key held is replaced.
	 */
	public static void erasePassword(final Context context){
		
		// Keys are case-sensitive, so spellings such as is_emoji and is_Keypad must match exactly
		// the ones their readers use.
		Utils.setPref(context, "is_emoji", "");
		Utils.setPref(context, "is_Keypad", "");
		Utils.setPref(context, "is_Photo_Pattern", "");
		Utils.setPref(context, "is_Photo_Passcode", "");
		Utils.setPref(context, "is_Pattern", "");
		Utils.setPref(context, "is_GridPhoto", "");
		Utils.setPref(context, "is_Love", "");
	}
	
	public static boolean isNetworkAvailable(final Activity activity)
	{
		// The Activity is used only for getSystemService, which any Context provides.
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, getActiveNetworkInfo returns null and the method answers false.
		final NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as unavailable.
		return ni != null && ni.isConnected();
	}
}
