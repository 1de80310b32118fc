/*
 * Shows an HTML document in a WebView, taken from the CONTENT_XML intent extra or, failing that,
 * from the DGT held in SingletonDgt.
 */
package com.android.SOM_PDA.DGT;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.SOM_PDA.R;

public class VisualizadorHtmlActivity extends Activity {
    /**
     * DadesDGT and DadesDGTdni use this same extra key to read the document.
     */
    public static String CONST_CONTENT_XML = "CONTENT_XML";

    private WebView xmlWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visualizador_html_activity_layout);
        // The XML the caller passes; without it, the one kept with the current DGT answer.
        String xml = getIntent().getStringExtra(CONST_CONTENT_XML);
        if ((xml == null || xml.isEmpty()) && SingletonDgt.getInstance().getDgt() != null)
            xml = SingletonDgt.getInstance().getDgt().getXml();

        xmlWebView = (WebView) findViewById(R.id.visualizador_html_activity_webview);
        // With no XML from either source, the WebView is left blank; otherwise the string is
        // loaded as HTML with scripts allowed and no base URL.
        if (xml != null) {
            xmlWebView.getSettings().setJavaScriptEnabled(true);
            xmlWebView.setWebChromeClient(new WebChromeClient());
            xmlWebView.loadDataWithBaseURL(null, xml, "text/html", "utf-8", null);
        }
    }

}
