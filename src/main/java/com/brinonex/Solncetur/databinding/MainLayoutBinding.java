/*
 * Inflates main_layout once and looks up its page web view, menu web view, loading image and
 * offline view, so callers use these fields instead of repeated findViewById calls; inflate is the
 * only way to build one, and getRoot gives the inflated view to place on screen.
 */
package com.brinonex.Solncetur.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinonex.Solncetur.R;

public final class MainLayoutBinding {
    private final FrameLayout rootView;
    public final WebView webView;
    public final WebView menuWebView;
    public final ImageView loadingImage;
    public final FrameLayout noConnectionView;

    private MainLayoutBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.webView = rootView.findViewById(R.id.webView);
        this.menuWebView = rootView.findViewById(R.id.menuWebView);
        this.loadingImage = rootView.findViewById(R.id.loadingImage);
        this.noConnectionView = rootView.findViewById(R.id.noConnectionView);
    }

    public static MainLayoutBinding inflate(LayoutInflater inflater) {
        // The cast needs main_layout's root to be a FrameLayout; with no parent given, the root
        // comes back unattached.
        return new MainLayoutBinding((FrameLayout) inflater.inflate(R.layout.main_layout, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
