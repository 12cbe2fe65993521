/*
 * Robolectric tests that start MainActivity from its launcher intent and check its screen, back
 * and menu keys, and saved favourites. Most tests drive the activity's WebView directly instead of
 * loading real pages. They call its WebViewClient callbacks, its key listener and the JavaScript
 * interface registered as "e5eapi". start() runs before every test and sets up the activity,
 * WebView and client that the tests share.
 */
package com.e5e.guanglian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.e5e.db.DatabaseHelper;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String SHOP = "http://shop.example/wap.php";
	private Intent launch;
	private MainActivity activity;
	private WebView web;
	private WebViewClient client;

	@Before
	public void start() {
		Context context = RuntimeEnvironment.getApplication();
		launch = context.getPackageManager().getLaunchIntentForPackage("com.e5e.guanglian");
		// setup() runs the activity through create, start and resume, so its views and WebView
		// settings exist before findViewById.
		activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		web = activity.findViewById(R.id.mcbView);
		// This is the client the activity installed on the WebView, so calling its callbacks runs
		// the activity's own page and link handling.
		client = shadowOf(web).getWebViewClient();
	}

	@Test
	public void startsFromTheLauncher() {
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals("示例交易市场", activity.getSupportActionBar().getTitle());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container)
				instanceof MainActivity.PlaceholderFragment);
		WebSettings settings = web.getSettings();
		assertTrue(settings.getJavaScriptEnabled() && settings.getAllowFileAccess() && settings.supportZoom());
		assertEquals(SHOP, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void firstPageLoadShowsLoadingPicture() {
		View pic = activity.findViewById(R.id.mypic);
		// Only the first page start hides the WebView behind the loading picture. After the first
		// finish, later starts leave the WebView showing.
		client.onPageStarted(web, SHOP, null);
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, pic.getVisibility());
		client.onPageFinished(web, SHOP);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, pic.getVisibility());
		client.onPageStarted(web, SHOP, null);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, pic.getVisibility());
	}

	@Test
	public void linksLoadInPlaceAndTelOpensDialler() {
		// true means the activity handled the URL itself: http links load in the same WebView,
		// while tel: links start an ACTION_VIEW intent for the dialler.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://shop.example/item.php"));
		assertEquals("http://shop.example/item.php", shadowOf(web).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
	}

	@Test
	public void backGoesBackThenAsksBeforeExit() {
		// View has no public getter for its key listener, so it is read from View's internal
		// listener fields.
		View.OnKeyListener keys = ReflectionHelpers.getField(
				ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Two history entries let the first back press go back one page without showing a toast.
		shadowOf(web).pushEntryToHistory(SHOP);
		shadowOf(web).pushEntryToHistory("http://shop.example/item.php");
		assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(0, ShadowToast.shownToastCount());
		// With no history left, the first press only warns with a toast and consumes the key. The
		// next press returns false, so the key reaches the activity.
		assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次，退出示例交易市场", ShadowToast.getTextOfLatestToast());
		assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
		// Both the down and the up event go through the activity so that its normal back handling
		// finishes it.
		activity.dispatchKeyEvent(back);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuKeyIsSwallowedAndSettingsTaken() {
		// true shows the activity consumes the menu key instead of opening the options menu.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}

	@Test
	public void favouritesAreSavedAndListed() throws Exception {
		// The interface reads and adds favourites only after a page start on the shop URL. An
		// empty table gives an empty JSON array.
		client.onPageStarted(web, SHOP, null);
		assertEquals("{\"favorite\":[]}", api("getList"));
		api("Add", "1", "2", "店", "石", "9.5", "a.jpg");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		api("Add", "3", "4", "店2", "石2", "10", "b.jpg");
		// Each successful Add shows exactly one toast. The list keeps insertion order and leaves
		// out id and times.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("{\"favorite\":["
				+ "{\"csid\":\"1\",\"cid\":\"2\",\"csname\":\"店\",\"cname\":\"石\",\"price\":\"9.5\",\"pic\":\"a.jpg\"},"
				+ "{\"csid\":\"3\",\"cid\":\"4\",\"csname\":\"店2\",\"cname\":\"石2\",\"price\":\"10\",\"pic\":\"b.jpg\"}]}",
				api("getList"));
		// After a start on a different URL, Add does nothing, with no toast, and getList returns
		// null.
		client.onPageStarted(web, "http://other.example/wap.php", null);
		api("Add", "5", "6", "店3", "石3", "1", "c.jpg");
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(null, api("getList"));
	}

	@Test
	public void failedInsertSaysSo() throws Exception {
		// Dropping the table in the "mcb" database makes the next insert fail. This relies on the
		// activity using that database name.
		new DatabaseHelper(activity, "mcb").getWritableDatabase().execSQL("DROP TABLE acb_favorite");
		client.onPageStarted(web, SHOP, null);
		api("Add", "1", "2", "店", "石", "9.5", "a.jpg");
		assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Invokes an interface method by name through reflection, with one String parameter per
	 * argument. The method's result is returned, or null for a void method.
	 */
	private Object api(String method, String... args) throws Exception {
		Object api = shadowOf(web).getJavascriptInterface("e5eapi");
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		return api.getClass().getMethod(method, types).invoke(api, (Object[]) args);
	}
}
