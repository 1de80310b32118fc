/*
 * Shows a barcode passed in as an extra and loads a payment web page in a JavaScript-enabled
 * WebView. Each time a page finishes loading, a script writes the escaped barcode into the
 * 'codibarres' field and clicks the first element with class 'first'. On API 19 and later, the
 * callback of that script queues a second click delayed by 900 ms through run.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class CaixaActivity extends Activity {

	private Button fab;
	private WebView webView;
	private TextView tv_webview;
	private String code_barres;
	private String js;
	private String js1;
	private String js2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caixa);

		Intent i = getIntent();
		// getExtras returns null when no extras were passed, so this screen must be started with
		// some; if "code_barres" is absent, it stays null and String.valueOf below yields "null".
		if(!i.getExtras().isEmpty()){
			code_barres = i.getExtras().getString("code_barres");
		}

		tv_webview = (TextView) findViewById(R.id.tv_webview);
		tv_webview.setText(code_barres);


		// The value is escaped so that quotes or other symbols in the barcode cannot end the
		// single-quoted JavaScript string early.
		js = 	"javascript:" +
				"document.getElementById('codibarres').value = '"+escapeJs(String.valueOf(code_barres))+"';" +
				"document.getElementsByClassName('first')[0].click();" +
				"";

		js1 = "javascript:" +
				"document.getElementsByClassName('first')[0]" +
					"setTimeout(function(){" +
						"document.getElementsByClassName('first')[0].value ='MERDA';" +
					"},2500);" +
			";";


		// No "javascript:" prefix here, because run adds it.
		js2 = "setTimeout(function(){document.getElementsByClassName('first')[0].click();},900);";

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.loadUrl("https://www3.caixabank.es/apl/pagos/codigoBarras_es.html");

		fab = (Button) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});


		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// evaluateJavascript exists from KitKat on; older devices load the script as a
				// javascript: URL and get no follow-up click.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					view.evaluateJavascript(js, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {
							run(js2);
						}
					});
				}
				else {
					view.loadUrl(js);
				}
			}
		});

	}

	private static String escapeJs(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int k = 0; k < value.length(); k++) {
			char c = value.charAt(k);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Posts to the WebView's thread so loadUrl runs there, even when called from a callback.
	 */
	public void run(String scriptSrc){
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:"+scriptSrc);
			}
		});
	}

	/**
	 * Logs the page URL two seconds after being called.
	 */
	public void inform() {
		webView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d("CaixaActivity - ", webView.getUrl());
			}
		}, 2000);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	private class MyWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return true;
		}
	}
}
