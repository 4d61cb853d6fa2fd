/*
 * Hosts an in-app WebView browser linked to a remote-playback client. onCreate decrypts two URL
 * strings, binds the views, and then configures the WebView, its clients, a JavaScript bridge and
 * the toolbar listeners, loading the URL passed in the intent. Package-visible fields are shared
 * state that BrowserWebViewClient, BrowserChromeClient, ConnectionPoller and the click listeners
 * read and write. While the activity is resumed, a ConnectionPoller chain ticks on the handler.
 * Volume keys go to the remote client, and back steps through WebView history.
 */
package com.zalletia.ecloudbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalletia.common.RemoteControlClient;
import com.zalletia.util.DesCipher;
import com.zalletia.escreen.util.Logger;
import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.R;
import com.zalletia.belnenex.VideoPlayerActivity;

import java.net.URL;

@SuppressLint("NewApi")
public class EcloudBrowserActivity extends Activity {

	private ImageView nextButton;

	private ImageView prevButton;

	private ImageView homeButton;

	private ImageView bookmarkButton;

	private RelativeLayout rootLayout;

	/**
	 * BrowserChromeClient sets its progress; BrowserWebViewClient shows it on page start and hides
	 * it on page finish.
	 */
	ProgressBar progressBar;

	private ImageView connectionFlag;

	private Button spareButton = null;
	
	private Button spareButton2 = null;

	private String unusedText1 = null;

	private String unusedText2 = null;

	ContextApp appContext;
	/**
	 * Created in initWebView; getPlayPosition calls it without a null check, so it must exist
	 * before the first poll, which runs two seconds after onResume.
	 */
	RemoteControlClient dataManager;
	ImageView sendTvButton;
	ImageView playButton;
	
	WebView webView = null;

	/**
	 * Set from the first decrypted string in onCreate and loaded by ConnectionPoller and
	 * BrowserWebViewClient; it stays null if decryption throws.
	 */
	String homeUrl = null;

	private String secondaryUrl = null;
	int idleCount = 0;
	/**
	 * Set on page start and in initWebView, cleared on page finish, and read by ConnectionPoller
	 * to decide whether to load homeUrl; volatile so each write is seen by later reads.
	 */
	volatile boolean needsReload = false;

	/**
	 * Built on the thread that constructs the activity, the main thread, so posted polls run there
	 * and can touch views.
	 */
	Handler handler = new Handler();
	
	/**
	 * Set in onPause and cleared in onResume; ConnectionPoller checks it to end its chain.
	 */
	boolean paused = false;
	
	/**
	 * Must run after bindViews, because every view field used here is assigned there; chromeClient
	 * already exists from field initialisation.
	 */
	private void initWebView() {
		appContext = (ContextApp) getApplication();
		dataManager = new RemoteControlClient(appContext);
		
		progressBar.setMax(100);

		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptEnabled(true);
		// Catching NoSuchMethodError lets setup go on where one of these setters is missing; the
		// zoom settings then stay partly unset.
		try
		{
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
		}
		catch(NoSuchMethodError err)
		{
			
		}
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

		// Exposes InJavaScriptLocalObj to page scripts as local_obj; on platforms that enforce the
		// annotation, only showSource is callable from JavaScript.
		webView.addJavascriptInterface(new InJavaScriptLocalObj(this), "local_obj");
		webView.setWebViewClient(new BrowserWebViewClient(this));

		webView.setWebChromeClient(chromeClient);
		prevButton.setOnClickListener(new BackClickListener(this));
		nextButton.setOnClickListener(new ForwardClickListener(this));
		homeButton.setOnClickListener(new ClearHistoryClickListener(this));
		playButton.setOnClickListener(new ShowControlsClickListener(this));
		sendTvButton.setOnClickListener(new PlayVideoClickListener(this));
		bookmarkButton.setOnClickListener(new BookmarkClickListener(this));
		// needsReload starts true so the first poll loads homeUrl even before any page has
		// finished.
		hasContent = false;
		needsReload = true;
		webView.requestFocus();

		String urlStr = getIntent().getStringExtra("URL");

		if(urlStr != null)
		{
			Logger.error("browser load " + urlStr);
			webView.loadUrl(urlStr);
		}
		
		// currentUrl is the intent's URL, or null when none was passed.
		currentUrl = urlStr;

	}

	private void bindViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.main_layout);
		webView = (WebView) findViewById(R.id.openNetworkWebView);
		prevButton = (ImageView) findViewById(R.id.web_prev);
		nextButton = (ImageView) findViewById(R.id.web_next);
		homeButton = (ImageView) findViewById(R.id.web_home);
		bookmarkButton = (ImageView) findViewById(R.id.web_bookmark);
		progressBar = (ProgressBar) findViewById(R.id.opennetwork_progressbar);
		connectionFlag = (ImageView) findViewById(R.id.connection_flag2);
		playButton = (ImageView) findViewById(R.id.btn_opennetwork_web_play);
		sendTvButton = (ImageView) findViewById(R.id.btn_sendtv);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browser_webview);
		// Both URLs come from encrypted strings; any exception is swallowed, leaving them null
		// while the activity still builds.
		try {
			DesCipher cipher = new DesCipher();
			homeUrl = cipher
					.decryptString("3f90a16e7d7b6e177b37dd707c786c846e6a538e3f2a09c7b62fe50b2755ed3502bfae6ca6bd2b64ff545c3119f8d9a0db931df23ed924a933e0b1a7893b974b2272ec23e5db11d037c239181d1b5dc4c9f06f046dcf6b2fc8a07e1e6310f233b1306ad43d2e2c2ae8ca6eb8d091465baee81ef0b7a9bd8aaf899096d7eb0a0522dedc6a58509734d2efc60b4a0afb5518bc095251f82b358ae8ae036c6a5ea176d32455fb303b75031620e41c467913b9bf773db8854e2a40b42977f41579ebb197a60903a5df394c99644a917befd4b4efd37def7bc5efb1306ad43d2e2c2aaee81ef0b7a9bd8a4b03c063b0f727ed7ee77d1743acf5ce14191096839fa77dc3bcbdb679a9ed1c67b062af6d84a2540bbd43e82b3e73a1e875fe750c6b6c02a732e72067b4c880d5639b8e67ae65d15030fda67d6cfb75b8561ece1ab7fdc1c3d04f37405e7cba9adbb298ee6e7be81f128defc9ddd4c3191e5f166a0e51d66654d91c5221a059d5eb5c1656b22520f1f97159e67ca8f7dfa04d054cd4f5b0e0ed4bab680a7cf611b09e3e566667f42912f7255dcde5512c5d32d43ac5b61106e1d2fcd28a0e3256088c04a1b8e0739f8a4ba75538426083894873d47a785ac067f56f95c9a26b3668c631c2592bb1d6ab112c12d0a6acfe73e1e57441076832690d1ef142c26ff94e62e5fae10aef1cb8ceb3850d585fa5af7195ff60e3a4c98445143b7ed3b99adbb298ee6e7be8646759e9047deb2fdcae57d53a63268b14e7914284af8cc055b3179624d0dbfeff7a46b120c952b9875e4e247934f56cd1c8a0feecd8c5dc71e9a3bf983e71d7c35bb8fbb55d64ad06dd8248c3a03b25bf19663cb827a7264d56735fb93b52f426bcca5ddfc06f5123976e936f026897b0e73c9b245bb34f6377a2960b77c8ac92c7769afdf0e814d1da3e33f4831dcec198c2d31c3814d63963e343209cd4a017576b135a34d445ec8cf510030b7cc2db2e912c484d4e2be35320a8f75d9959aa5adc1870d9899aafec0e4c6a95a2eaf0a5b85e65000ec66bb0b11f4ed302a0e56cf490e23b4aa7");

			secondaryUrl = cipher
					.decryptString("14b80b2512df3dec2ae27b86e0faa2307262dfbfc76d9e8743ee5be153dd7a54fbb650a79769c0c7961ff9c875a88f6e16490b7d80dfd142715479f8c3c1c5c55f9365431907205d353ded1eaa3936359bb4c7c2ef142fa87d8ed29efb326ee3acee9a82cc216366198446265b8a250219f42be4ff3f864b0a045de2d79aee0c");
		} catch (Exception e) {

		}

		// bindViews must run first, because initWebView uses every view it assigns.
		bindViews();
		initWebView();
	}

	@Override
	public void onDestroy() {
		// Clears cache and history, blanks the page with the call the API level supports, detaches
		// the WebView from its parent, and only then destroys it.
		if (webView != null) {
			webView.clearCache(false);
			webView.clearHistory();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
				webView.loadUrl("");
			else
				webView.clearView();
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
				webView.freeMemory();
			final ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rst = false;
		// Volume keys are forwarded to the connected device
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (dataManager != null) {
				dataManager.sendKeyEvent(keyCode);
			}
			// Returning true consumes volume keys so the phone's own volume does not change; they
			// are consumed even with no dataManager.
			rst = true;
		} else {
			rst = super.onKeyDown(keyCode, event);
		}
		return rst;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean rst = false;
		// Back is handled on key up: with history it goes back and consumes the key; otherwise the
		// default handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			rst = true;
		} else {
			rst = super.onKeyUp(keyCode, event);
		}
		return rst;
	}

	/**
	 * Delegates to the remote client; ConnectionPoller treats any value above zero as content
	 * playing.
	 */
	final int getPlayPosition() {
		return dataManager.getCurrentPosition();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// A poll still pending from before the pause is dropped, so only one chain runs.
		handler.removeCallbacks(pollTask);
		// The first tick waits two seconds after resume; after that ConnectionPoller reposts
		// itself every second.
		handler.postDelayed(pollTask, 2000);
	}

	/**
	 * Bridge object handed to the WebView; it holds the activity so calls from page scripts can
	 * reach the WebView and the UI thread.
	 */
	final class InJavaScriptLocalObj {
		final EcloudBrowserActivity activity;

		InJavaScriptLocalObj(EcloudBrowserActivity activity) {
			this.activity = activity;
		}

		/**
		 * A URL counts as reachable when opening its stream succeeds; any exception, including a
		 * malformed URL, gives false. It blocks on the network on whichever thread calls it.
		 */
		boolean isUrlReachable(String url) {
			boolean rst = false;

			try {
				URL u = new URL(url);
				u.openStream();
				rst = true;
			} catch (Exception e) {

			}
			return rst;
		}

		/**
		 * Bridge calls arrive on a WebView background thread, so the page HTML and content URL are
		 * handed to ResolveUrlTask on the UI thread.
		 */
		@JavascriptInterface
		public void showSource(final String html, final String contentUrl) {
			if (activity.webView != null)
				activity.runOnUiThread(new ResolveUrlTask(this, html, contentUrl));
		}

	}

	/**
	 * BrowserWebViewClient clears videoTitle and pageUrl on each page start; openVideoPlayer
	 * passes videoTitle to the player.
	 */
	String videoTitle = null;
	String pageUrl = null;
	String pendingUrl = null;
	String currentUrl = null;

	String pageTitle = null;
	/**
	 * ConnectionPoller sets this on each tick: true when the play position is above zero.
	 */
	boolean hasContent = false;

	/**
	 * Starts VideoPlayerActivity as a new task, clearing any activities above it, with the current
	 * videoTitle and online_video set to true.
	 */
	final void openVideoPlayer() {
		Intent intent = new Intent(this, VideoPlayerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("Title", videoTitle);
		intent.putExtra("online_video", true);
		startActivity(intent);
	}

	/**
	 * Created once, so onResume can remove and repost the same instance; removeCallbacks only
	 * matches this exact object.
	 */
	private Runnable pollTask = new ConnectionPoller(this);

	private WebChromeClient chromeClient = new BrowserChromeClient(this);

	/**
	 * Tracks whether network images are blocked so BrowserChromeClient changes the setting only on
	 * a transition; it starts false.
	 */
	boolean imagesBlocked;
	/**
	 * loading and pageLoaded are written by BrowserWebViewClient on page start and finish.
	 */
	boolean pageLoaded = false;
	boolean loading = false;

	private String lastLoadUrl = null;
}
