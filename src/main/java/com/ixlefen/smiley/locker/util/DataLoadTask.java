/*
 * Fetches two lists from web services on a background thread. The app_list from the first response
 * goes into AppConst.apps, and each entry's icon_url is handed to the ImageLoader. The img_list
 * from the second response is saved as a JSON string under the hd_wallpaper_array preference. A
 * response that fails to parse or lacks a success value of 1 skips only its own part, and the
 * wallpaper request runs either way.
 */
package com.ixlefen.smiley.locker.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DataLoadTask extends AsyncTask<Object, Void, Object> {
	
	/**
	 * These fields are static, so each new task rewrites both URLs for all instances.
	 */
	private static String url_all_Ads;
	private static String url_all_walls;
	
	private WebRequest webRequest = new WebRequest();
	private ImageLoader imageLoader;
	private Activity activity;
	
	public DataLoadTask(final Activity activity)
	{
		 url_all_Ads = WebRequest.getAllAdsUrl();
		 url_all_walls = WebRequest.getAllWallsUrl();
		 imageLoader = ImageLoader.getInstance();
		 this.activity = activity;
	}
	
	
	private String fetchData() 
	{
		 
		 String json = webRequest.makeWebServiceCall(url_all_Ads, 1);
		 
		 JSONObject jsonObject = null;
		 try {
			 jsonObject = new JSONObject(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		 
		 try
		 {
			 // Checking for SUCCESS TAG
			 int success = 0;
			 
			 // jsonObject stays null after a parse failure, which leaves success at 0, so the
			 // block below is skipped.
			 if(jsonObject != null)
				 success = jsonObject.getInt("success");
			 
			 if (success == 1) 
			 {
				 AppConst.apps = jsonObject.getJSONArray("app_list");

				 for (int i = 0; i < AppConst.apps.length(); i++) {
					 JSONObject c = AppConst.apps.getJSONObject(i);
						
					 final String imgUrl = c.getString("icon_url");
						
					// The listener ignores the bitmap, so this call only starts the load.
					imageLoader.loadImage(imgUrl, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						}
					});
				}

			} 
		}
		catch(JSONException | NullPointerException e)
		{
			e.printStackTrace();
		}
		
		json = webRequest.makeWebServiceCall(url_all_walls, 1);
		
		jsonObject = null;
		try 
		{
			jsonObject = new JSONObject(json);
		} 
		catch (JSONException e1) 
		{
			e1.printStackTrace();
		}
			 
		try
		{
			int success = 0;
				 
			if(jsonObject != null)
			success = jsonObject.getInt("success");
				 
			if (success == 1) 
			{
				Utils.setPref(activity, "hd_wallpaper_array", jsonObject.getJSONArray("img_list").toString());
			}
		}
		catch(JSONException | NullPointerException e)
		{
			e.printStackTrace();
		}
		
		 
		// The result is always null, so onPostExecute receives null.
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(final Object... arg0) {
		return fetchData();
	}

	@Override
	protected void onPostExecute(final Object result) {
		finishLoad();
	}
	
	private static void finishLoad(){
		
	}
}
