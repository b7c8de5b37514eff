/*
 * Lazily created singleton whose show method opens RecommendAppActivity with the given URL in its
 * "url" extra. setContext separately stores a context and a Handler bound to the calling thread.
 */
package com.zenririo.moreapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class TinMarket {
	private static TinMarket tinmarket;
	private static Context m_context;
	private static Handler s_hanHandler;

	public static TinMarket getInstance(){
		if(tinmarket==null){
			tinmarket = new TinMarket();
		}
		return tinmarket;
	}
	public static void setContext(Context context){
		m_context = context;
		s_hanHandler = new Handler();
	}

	/**展示更多应用Activity**/
	public void show(Context context,String urlString){

		// Uses the context passed to show, not the one stored by setContext.
		Intent intent = new Intent(context, RecommendAppActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", urlString);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
