package com.ixlanix.ispy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the member-join page whose address the login popup passes as the "url" extra.
 */
public class lo_create_account extends Activity
{
	/**
	 * JavaScript is on for every page shown here, including those reached through the join page's
	 * links.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lo_create_account);
		
		Intent intent = getIntent();
		// The page is whatever address the caller passed; this screen does not check it.
		String url = intent.getStringExtra("url");
		
		WebView webview = (WebView)findViewById(R.id.lo_create_account_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Keeps the join form's own links and redirects inside this screen instead of the browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);
	}
}
