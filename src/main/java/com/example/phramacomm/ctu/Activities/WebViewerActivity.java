/*
 * The WebView is set up and loads the URL from the launching intent before the toolbar is styled
 * with AppStyleModel's colour and given no title. The two ways out differ. Back first walks the
 * WebView's own history, while the toolbar's navigation icon closes the screen at once.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.R;

/**
 * Loads the page named by the FrameworkActivity.URL extra in a WebView. Links opened from the
 * page load in the same WebView.
 */
public class WebViewerActivity extends AppCompatActivity {

    private Activity activity;
    private Toolbar mToolbar;
    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_viewer);

        activity = this;
        FrameworkActivity.ACTIVE_ACTIVITY = activity;

        web_view = (WebView) findViewById(R.id.web_view);
        // Pages that build their content with scripts need JavaScript enabled to render.
        web_view.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, a tapped link would open in another app instead of here.
        web_view.setWebViewClient(new WebViewClient());
        // The URL extra is read once, and later navigation comes only from the page itself.
        web_view.loadUrl(getIntent().getStringExtra(FrameworkActivity.URL));

        handleToolbar();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages opened inside the viewer before leaving it.
        if (web_view.canGoBack()) {
            web_view.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void handleToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mToolbar.setBackgroundColor(Color.parseColor(AppStyleModel.toolbar_color));
        // Unlike Back, this skips the page history and leaves immediately.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
