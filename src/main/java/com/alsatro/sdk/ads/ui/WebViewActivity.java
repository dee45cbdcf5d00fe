/*
 * Shows the page named by the "web_url" intent extra in a WebView, with a back button, a loading
 * overlay and an error placeholder with back and retry buttons. onCreate builds the views, then
 * configures and loads the WebView, then wires the clicks, and any escaping failure closes the
 * activity. The shared webViewClient moves the screen between states: a page start shows loading
 * and clears the error view, a page finish sets the title and hides loading, and a main-frame
 * error swaps the content container for the error layout. It also routes each navigation to Google
 * Play, to this WebView, to an external browsable activity or to an external link handler. finish
 * destroys the WebView and clears the URL, and resume and pause are forwarded to the WebView.
 */
package com.alsatro.sdk.ads.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alsatro.sdk.support.ClickListener;
import com.alsatro.sdk.support.ImageLoader;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.common.base.BaseActivity;
import com.alsatro.sdk.helper.AdViewHelper;
import com.alsatro.sdk.helper.WebViewHelper;
import com.safedk.android.utils.Logger;

/**
 * WebView 打开落地页
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Made visible in initView; it and errorBackButton both just call finish.
     */
    public ImageView backButton; //返回按钮
    public TextView titleView; // 标题
    public WebView webView; // WebView
    /**
     * Set only from the intent extra in initData and reused by the retry button; finish nulls it,
     * so a retry after finishing does nothing.
     */
    public String webUrl; // 需要打开的URL


    public ImageView loadingImage; // 加载图片
    public LinearLayout loadingLayout; // 加载背景
    /**
     * errorLayout and parentLayout are toggled opposite ways: onReceivedError shows the first and
     * hides the second, and onPageStarted restores parentLayout.
     */
    public LinearLayout errorLayout; // 错误占位空间
    public LinearLayout parentLayout; // 父级容器

    public ImageView errorImage; // 错误图片
    public TextView errorText; // 错误文案
    public Button errorBackButton; // 错误返回按钮
    public Button errorRetryButton; // 错误重试按钮


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: initView must run first because initData and initEvents use the
        // views it looks up. Any failure that escapes closes the page.
        try{
            // 初始化view
            initView();

            // 初始化数据
            initData();

            // 初始化事件
            initEvents();

        }catch (Throwable error){
            SdkLogger.error("WebViewActivity 页面打开异常,直接关闭: "+error);
            finish();
        }
    }

    // 初始化view
    private void initView() {
        try {
            setContentView(R.layout.bx_ads_webview);

            parentLayout = findViewById(R.id.bx_ads_web_parent);

            backButton = findViewById(R.id.bx_ads_web_back);
            ViewVisibility.show(backButton);

            titleView = findViewById(R.id.bx_ads_web_title);
            webView = findViewById(R.id.bx_ads_web_view);

            loadingLayout = findViewById(R.id.bx_ads_web_loading_parent);
            loadingImage = findViewById(R.id.bx_ads_web_loading);
            // The loading animation starts before any page loads; loadingLayout hides it only when
            // onPageFinished runs.
            ImageLoader.loadLoadingAnimation(mContext, loadingImage);

            errorLayout = findViewById(R.id.bx_ads_web_error_parent);
            errorImage = findViewById(R.id.bx_ads_web_error_img);
            errorText = findViewById(R.id.bx_ads_web_error_text);
            errorBackButton = findViewById(R.id.bx_ads_web_error_back);
            errorRetryButton = findViewById(R.id.bx_ads_web_error_retry);
        }catch (Throwable error){
            SdkLogger.error("WebViewActivity initView 异常: "+error);
            finish();
        }
    }


    // 初始化数据
    private void initData(){
        try {
            Intent intent = getIntent();
            // Without the extra the activity finishes and the WebView is never configured; a
            // present extra is used as is.
            if(intent != null && intent.hasExtra("web_url")){

                webUrl = intent.getStringExtra("web_url");
                WebSettings webSettings = webView.getSettings();
                // JavaScript, DOM storage and database storage are enabled so pages that rely on
                // scripts and web storage can run.
                webSettings.setJavaScriptEnabled(true);
                webView.setHorizontalScrollBarEnabled(false);
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabaseEnabled(true);
                // A fixed text zoom of 100 keeps page text at its own size whatever the system
                // font scale is.
                webSettings.setTextZoom(100);

                // Overview mode with a wide viewport fits the page to the screen width, and zoom
                // is turned off entirely.
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);   // 不允许file协议页面跨域访问
                webSettings.setAllowFileAccessFromFileURLs(false);
                // The client is attached before loadUrl so the first navigation already goes
                // through onPageStarted and the routing in shouldOverrideUrlLoading.
                webView.setWebViewClient(webViewClient);
                webView.loadUrl(webUrl);
            }else{
                finish();
            }
        }catch (Throwable error){
            SdkLogger.error("WebViewActivity initData()异常: "+error);
            finish();
        }
    }


    @Override
    public void finish() {
        try {
            // The field takes whatever WebViewHelper.destroy returns, and onResume, onPause and
            // retry later use that value; super.finish still runs if this cleanup throws, because
            // errors are only reported.
            webView = WebViewHelper.destroy(webView);
            if(!TextUtils.isEmpty(webUrl)){
                webUrl = null;
            }
        }catch (Throwable error){
            ErrorReporter.report("WebViewActivity finish() 异常: ",error);
        }
        super.finish();
    }


    // 初始化事件
    private void initEvents(){
        try {
            backButton.setOnClickListener(new ClickListener()
            {
                @Override
                public void onViewClick(View view) {
                    finish();
                }
            });


            errorBackButton.setOnClickListener(new ClickListener()
            {
                @Override
                public void onViewClick(View view) {
                    finish();
                }
            });

            errorRetryButton.setOnClickListener(new ClickListener()
            {
                @Override
                public void onViewClick(View view) {
                    try {
                        // Retry reloads the original webUrl, not a later page navigated to inside
                        // the WebView; the resulting onPageStarted hides the error view again.
                        if(webView != null && !TextUtils.isEmpty(webUrl)){
                            SdkLogger.debug("WebViewActivity->重新加载Url: "+webUrl);
                            webView.loadUrl(webUrl);
                        }
                    }catch (Throwable error){
                        ErrorReporter.report("WebViewActivity 重试 异常: ",error);
                        finish();
                    }
                }
            });

        }catch (Throwable error){
            SdkLogger.error("WebViewActivity initEvent() 出现异常: "+error);
            finish();
        }
    }


    /**
     *  WebView 事件
     */
    public WebViewClient webViewClient = new WebViewClient(){
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            try {
                // Every navigation start resets to the loading state, which brings back
                // parentLayout after an earlier error so a retry can recover the display.
                ViewVisibility.hide(errorLayout);
                ViewVisibility.show(loadingLayout);
                ViewVisibility.show(parentLayout);


            }catch (Throwable error){
                ErrorReporter.report("WebViewActivity onPageStarted 异常: ",error);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            try {
                // The title changes only when the page reports a non-empty title; otherwise the
                // previous text stays.
                if (view != null) {
                    String pageTitle = view.getTitle();
                    if (titleView != null && !TextUtils.isEmpty(pageTitle)) {
                        titleView.setText(pageTitle);
                    }
                }

                // Loading is hidden even after an error, leaving the error layout shown on its
                // own.
                ViewVisibility.hide(loadingLayout);

            }catch (Throwable error){
                ErrorReporter.report("WebViewActivity onPageFinished异常: ",error);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            try {
                // 子资源（图片、脚本等）加载失败不替换已加载的页面
                if(request != null && !request.isForMainFrame()){
                    return;
                }
                if(error != null){
                    // For example a DNS failure gives ERROR_HOST_LOOKUP and sets the network image
                    // and message; another code such as ERROR_FILE_NOT_FOUND leaves whatever the
                    // error views last showed.
                    int errorCode = error.getErrorCode();
                    // Concatenating with an empty string turns the CharSequence into a String, and
                    // a null description becomes the text "null".
                    String errorMsg = error.getDescription()+"";
                    // 忽略被ORB拦截的资源错误
                    if(errorCode == -1 && !TextUtils.isEmpty(errorMsg) && errorMsg.contains("ERR_BLOCKED_BY_ORB")){
                        return;
                    }

                    SdkLogger.error("WebViewActivity->加载页面出现错误: "+errorCode+" ,msg: "+(!TextUtils.isEmpty(errorMsg)?errorMsg:""));

                    // These constants come from WebViewClient, which this anonymous class extends.
                    if(errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT){
                        if(mContext != null && errorImage != null){
                            ImageLoader.loadImage(mContext,R.drawable.bx_ads_img_network_error,errorImage);
                        }
                        if(errorText != null){
                            errorText.setText("Network connection failed，Please check your network and try again");
                        }
                    }
                }

                // This runs even when error is null, so any main-frame error except the ORB case
                // switches to the error view.
                ViewVisibility.show(errorLayout);
                ViewVisibility.hide(parentLayout);
            }catch (Throwable catchError){
                ErrorReporter.report("WebViewActivity onReceivedError 异常: ",catchError);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            String errorMessage = "";
            try {
                if(TextUtils.isEmpty(url)){
                    errorMessage = "WebViewActivity->页面重定向,url为空";
                }else{

                    SdkLogger.debug("WebViewActivity->页面重定向,url : "+url);

                    String host = "play.google.com";
                    // 处理跳转到 Google Play 的链接
                    if(host.equals(Uri.parse(url).getHost())){
                        AdViewHelper.openGooglePlay(mActivity, url,null,null); // 打开Google Play 页面
                        return true;
                    }

                    String httpUrl = "http://";
                    String httpsUrl = "https://";
                    // Every handled branch returns true, so the WebView never loads a URL by
                    // itself; http(s) pages are reloaded into this view explicitly.
                    if(url.startsWith(httpUrl) || url.startsWith(httpsUrl)){
                        // http(s) 链接在当前WebView中加载
                        if(view != null){
                            view.loadUrl(url);
                        }
                        return true;
                    }else if(url.startsWith("intent://")){
                        try {
                            Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
                            // 网页传入的intent只允许打开可浏览的外部页面
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            // A null result means nothing can handle the intent; the request is
                            // still consumed and the current page stays.
                            ComponentName componentName = intent.resolveActivity(getPackageManager());
                            if(componentName != null){
                                startIntentActivity(WebViewActivity.this,intent);
                                // The activity closes once it has handed the intent to another
                                // app.
                                WebViewActivity.this.finish();
                            }else{
                                SdkLogger.error("WebViewActivity->页面重定向调转应用,应用不存在");
                            }
                            return true;
                        }catch (Throwable e){
                            errorMessage = "WebViewActivity->页面重定向调转应用异常 : "+e;
                        }
                    }else{
                        // 其他协议交给外部处理
                        AdViewHelper.openLink(mActivity, url,null,null);
                        return true;
                    }
                }
                SdkLogger.error(errorMessage);
            }catch (Throwable error){
                ErrorReporter.report("WebViewActivity->页面重定向出现异常 : ",error);
            }
            // Reached after the empty-url case, a failed intent parse or an exception, so those
            // navigations are dropped too.
            return true;
        }
    };

    /**
     * A null intent is ignored; the caller passes this activity as the context, so no new-task
     * flag is added.
     */
    private static void startIntentActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }

        @Override
    public void onBackPressed() {
        // Back closes the page at once instead of stepping back through the WebView history.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are forwarded to WebViewHelper after the base call, with whatever value
        // the webView field holds at that time.
        WebViewHelper.resume(webView);
    }

    @Override
    public void onPause() {
        super.onPause();
        WebViewHelper.pause(webView);
    }
}
