/*
 * newInstance keeps the URL in the fragment's arguments, which outlive re-creation of the
 * fragment. Every onCreateView builds a fresh WebView with JavaScript on and loads that URL.
 */
package com.cynorio.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web app of the company in a WebView.
 */
public class WebAppFragment extends BaseFragment {
    private static final String ARG_URL = "arg_url";

    public static WebAppFragment newInstance(String url) {
        WebAppFragment fragment = new WebAppFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps navigation to other pages inside this WebView rather
        // than handing those URLs to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }
}
