/*
 * Shows a remote shop site in a WebView and gives page script an object named by API_STR, with
 * getList and Add, that reads and saves favorites through FavoriteService. loadView sets up the
 * settings, the script bridge, back-key handling and a WebViewClient, then loads url. The client
 * records each page's address in pageUrl, and the bridge acts only when isShopPage finds that
 * address on the same host as url. loadstate swaps a loading frame for the WebView during the
 * first load only. goState makes the first back press at the start of history show a prompt and
 * lets the second through.
 */
package com.e5e.guanglian;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.e5e.common.FavoriteService;
import com.e5e.model.Favorite;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {

	private static final String API_STR = "e5eapi";
	private WebView wView = null;
	private WebSettings wSettings;
	/**
	 * Stays 1 until the first page finishes, then 0 for good, so later navigations never hide the
	 * WebView.
	 */
	private int loadstate = 1;
	/**
	 * 1 means the next back press with no web history only shows the prompt; 0 means it is passed
	 * on.
	 */
	private int goState = 1;
	private FrameLayout frameLayout;
	/**
	 * Built in a field initializer with this activity as context, before onCreate runs.
	 */
	private FavoriteService favService = new FavoriteService(this);
	/**
	 * One instance reused by every Add call; its fields are overwritten each time before
	 * insertion.
	 */
	private Favorite fav = new Favorite();

	private String url = "http://shop.example/wap.php";
	/**
	 * Written by WebViewClient callbacks and read by the script bridge methods, which WebView
	 * calls on a different thread.
	 */
	private volatile String pageUrl; // 当前页面地址，只有商城页面可调用e5eapi

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		loadView(); // 初始化WebView

		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would duplicate it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_main, container,
					false);
			return rootView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截菜单键，该事件不再传播
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds {"favorite":[...]} with six string fields per item; id and times are left out. Two
	 * favorites give an array of two objects, an empty list gives an empty array, and a JSON error
	 * gives null.
	 */
	public static String listToJson(List<Favorite> list) {
		try {
			JSONArray ja = new JSONArray();
			JSONObject j = new JSONObject();

			int length = list.size();
			for (int i = 0; i < length; i++) {
				Favorite favorite = list.get(i);

				JSONObject jo = new JSONObject();

				jo.put("csid", favorite.getCsid());
				jo.put("cid", favorite.getCid());
				jo.put("csname", favorite.getCsname());
				jo.put("cname", favorite.getCname());
				jo.put("price", favorite.getPrice());
				jo.put("pic", favorite.getPic());

				ja.put(jo);
			}

			j.put("favorite", ja);
			return j.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 初始化WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadView() {

		wView = findViewById(R.id.mcbView);
		frameLayout = findViewById(R.id.mypic);
		goState = 1;

		wSettings = wView.getSettings();
		wSettings.setJavaScriptEnabled(true); // 允许使用js
		wSettings.setAllowFileAccess(true);
		wSettings.setSupportZoom(true);

		wSettings.setPluginState(WebSettings.PluginState.ON);

		wView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String getList() {
				// Also returns null when FavoriteService.getList fails.
				if (!isShopPage()) {
					return null;
				}
				List<Favorite> list = favService.getList();
				return list == null ? null : listToJson(list);
			}

			@JavascriptInterface
			public void Add(String csid, String cid, String csname,
					String cname, String price, String pic) {
				if (!isShopPage()) {
					return;
				}
				fav.setCsid(csid);
				fav.setCid(cid);
				fav.setCsname(csname);
				fav.setCname(cname);
				fav.setPrice(price);
				fav.setPic(pic);

				boolean res = favService.add(fav);

				if (res) {
					Toast.makeText(getApplicationContext(), "收藏成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "收藏失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, API_STR);

		// 返回键处理：先后退网页，无法后退时提示再按一次退出
		wView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down events are acted on; key-up and other keys return false and pass
				// on.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Going back resets goState so the exit prompt shows again once history
						// runs out.
						if (wView.canGoBack()) {
							goState = 1;
							wView.goBack();
							return true;
						} else {
							// At the start of history the first press sets goState to 0, shows the
							// prompt and consumes the event; the second press skips this branch
							// and returns false, so the activity's own back handling runs.
							if(goState == 1){
								goState = 0;
								Toast.makeText(getApplicationContext(), "再按一次，退出示例交易市场",Toast.LENGTH_SHORT).show();
								return true;
							}
						}
					}
				}
				return false;
			}
		});

		// 接收与处理WebView事件
		wView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			  {
			    // Every other link loads in this same WebView; tel: links go to an ACTION_VIEW
			    // intent. Returning true stops WebView from also loading the link itself.
			    if (!url.startsWith("tel:"))
			    {
			      view.loadUrl(url);
			    }
			    else
			    {
			      MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			    }
			    return true;
			  }

			@Override
			public void onPageStarted(WebView view,
					String url,
					Bitmap favicon) {
				super.onPageStarted(view, url,
						favicon);
				// Set at page start, so isShopPage judges the page now loading even before it
				// finishes.
				pageUrl = url;
				if (loadstate == 1) {
					wView.setVisibility(View.GONE);
					frameLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view,
					String url) {
				super.onPageFinished(view, url);
				if (loadstate == 1) {
					frameLayout.setVisibility(View.GONE);
					wView.setVisibility(View.VISIBLE);
				}
				// Cleared after any finished load, so the frame-to-WebView swap happens only once.
				loadstate = 0;
			}
		});

		wView.loadUrl(url);
	}

	private boolean isShopPage() {
		// Compares hosts only: pageUrl is null until the first page starts, and an address without
		// a host gives a null host, which equals never matches.
		return pageUrl != null
				&& Uri.parse(url).getHost().equals(Uri.parse(pageUrl).getHost());
	}
}
