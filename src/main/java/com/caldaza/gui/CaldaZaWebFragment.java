/*
 * Hosts a custom WebView inside a fragment with swipe-to-refresh. URLs accepted by Utils.isPlfUrl
 * are loaded with stored cookies plus token, area and role headers, or posted with a form-encoded
 * body; other URLs are loaded or posted plainly. Until the fragment is added, load and post
 * requests are parked in the args bundle, and initWebView replays them once the view exists;
 * onSaveInstanceState carries that bundle across recreation. Started pages feed a URL stack that
 * drives canGoBack and goBack, and WebView callbacks are passed on to an optional EventListener. A
 * local broadcast receiver, registered only between onResume and onPause, reloads the page on
 * request.
 */
package com.caldaza.gui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.game.sdk.comon.config.AuthenConfigs;
import com.game.sdk.comon.js.JsHandler;
import com.game.sdk.comon.sharePref.PrefManager;
import com.game.sdk.comon.utils.DeviceUtils;
import com.game.sdk.comon.utils.Utils;
import com.game.sdk.comon.utils.WvUtil;
import com.caldaza.R;
import com.caldaza.api.PostTask;
import com.caldaza.gui.view.MobSwipRefreshLayout;
import com.caldaza.model.MUrl;
import com.caldaza.utils.Preference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ExecutionException;

public class CaldaZaWebFragment extends Fragment {
    /**
     * Static, so it is shared by all instances, and every constructor replaces it with a new empty
     * map; the String post overload only reads it, falling back to a new MUrl when the key is
     * absent.
     */
    private static HashMap<String,MUrl> cachedUrls;
    private final String TAG = "CaldaZaWebFragment";
    /**
     * Sent as the string "id" extra of the swipe-refresh broadcast; stays 0 unless a constructor
     * sets it.
     */
    private int ntfId = 0;
    private String js = "";
    private CaldaZaWebView webView;

    private JsHandler jsHandler;
    private EventListener eventListener;
    private MobSwipRefreshLayout mSwipeRefreshLayout;

    /**
     * URL held back until loadUrlToLoadIfHave is called; the empty string means nothing is
     * pending.
     */
    private String urlToLoad ="";
    /**
     * When true, the swipe layout is disabled and every setRefreshing call in the page callbacks
     * is skipped.
     */
    private boolean isHideSwipe = false;
    /**
     * Last failing URL recorded by onReceivedError, so reload can request the real page again
     * instead of the error page.
     */
    private String urlLoadFail = "";
    public static final String HIDE_SWIPE = "hideSwipe";
    /**
     * Holds the pending URL, post params and WebView tag while there is no view; it is saved in
     * onSaveInstanceState and read back in onViewCreated.
     */
    private Bundle args = new Bundle();
    private static final String KEY_URL = "url";
    private static final String KEY_POST_PARAMS = "post_params";
    private static final String KEY_ID = "id";
    private static final String KEY_WEBVIEW_TAG = "fragment_web";
    private static final String KEY_ARGS = "args";
    /**
     * URLs of started pages, with at most one entry per run of pages that share a path; canGoBack
     * needs two entries, one to drop and one to load.
     */
    private  Stack<String> historyBackstack = new Stack<>();

    /**
     * The arguments bundle set here stays empty; the URL reaches the page because the constructor
     * queues it in the args field while the fragment is not yet added.
     */
    public static CaldaZaWebFragment newInstance(String url) {
        Bundle args = new Bundle();
        CaldaZaWebFragment fragment = new CaldaZaWebFragment(url);
        fragment.setArguments(args);
        return fragment;
    }

    public CaldaZaWebFragment(){
        cachedUrls = new HashMap();
    }


    /**
     * The fragment is not added yet, so this call only stores the URL in args under KEY_URL, and
     * initWebView loads it once the view exists.
     */
    public CaldaZaWebFragment(String url){
        cachedUrls = new HashMap();
        loadUrlWithMobHeaders(url);
    }

    public CaldaZaWebFragment(String url , int ntfId){
        cachedUrls = new HashMap();
        loadUrlWithMobHeaders(url);
        this.ntfId=ntfId;
    }


    /**
     * With urlToLoadFragment true, the URL waits in urlToLoad until loadUrlToLoadIfHave is called;
     * with false, it is queued in args and loaded during view setup.
     */
    public CaldaZaWebFragment(String url , boolean urlToLoadFragment, int ntfId){
        cachedUrls = new HashMap();
        if(urlToLoadFragment) urlToLoad = url;
        else loadUrlWithMobHeaders(url);
        this.ntfId=ntfId;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            mSwipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.green);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            webView = view.findViewById(R.id.webview);
            // A fragment recreated after rotation or process death gets back the page it was given.
            if (savedInstanceState != null && savedInstanceState.getBundle(KEY_ARGS) != null) args = savedInstanceState.getBundle(KEY_ARGS);
            // Runs after args may have been restored from savedInstanceState, so that a saved URL
            // or post is replayed rather than the one from construction.
            initWebView();

            if(!isHideSwipe) {
                mSwipeRefreshLayout.setEnabled(true);
                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Reloads first, then announces the refresh on the same action this
                        // fragment's receiver listens to; the receiver reacts only to
                        // category_from_bug "refresh_from_bug", so this "swipe_refresh" broadcast
                        // does not cause a second reload here.
                        reload();
                        Log.d(TAG, "onRefresh: ntf id="+ntfId);

                        Intent intent = new Intent("com.caldaza.broadcast");
                        intent.putExtra("category", "swipe_refresh");
                        intent.putExtra("id", String.valueOf(ntfId));
                        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                    }

                });
            }
            else{
                mSwipeRefreshLayout.setEnabled(false);
            }

        } catch (Exception e) {
            // Any failure during setup is printed and swallowed, leaving the fragment with
            // whatever parts were already set up.
            e.printStackTrace();
        }
    }

    public void setEventListener(EventListener eventListener){
        this.eventListener = eventListener;
    }

    /**
     * Loads without the custom headers; platform URLs still get the stored cookies first. When the
     * fragment is not added, the URL is only queued in args.
     */
    private void loadUrl(String url) {
        try {
            if(isAdded()) {
                webView.stopLoading();
                if (Utils.isPlfUrl(url)) {
                    setCookieToURLWebview(webView.getContext(), url);
                }
                webView.loadUrl(url);
            }
            else {
                args.putString(KEY_URL, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only platform URLs get headers; any other URL goes through loadUrl. Each header is left out
     * when its value is empty: with token "abc", area "3" and an empty role, the request carries
     * "Authorization: Bearer abc" and "area-id: 3".
     */
    public void loadUrlWithMobHeaders(String url) {
        try {
            if(isAdded()) {
                if (Utils.isPlfUrl(url)) {

                    Context context = getActivity().getApplicationContext();

                    Uri uri = Uri.parse(url);
                    setCookieToURLWebview(webView.getContext(), url);
                    Map<String, String> headers = new HashMap<>();
                    // load token
                    String token = AuthenConfigs.getInstance().getAccessToken();
                    if (token != null && !TextUtils.isEmpty(token)) {
                        headers.put("Authorization", "Bearer " + token);
                    }
                    String area = PrefManager.getString(context, "MOB_AREA_ID", "");
                    String role = PrefManager.getString(context, "MOB_ROLE_ID", "");
                    if (!TextUtils.isEmpty(area)) {
                        headers.put("area-id", area);
                    }
                    if (!TextUtils.isEmpty(role)) {
                        headers.put("charactor-id", role);
                    }
                    // Cancels the load in progress so it cannot finish after the new request.
                    webView.stopLoading();
                    webView.loadUrl(uri.toString(), headers);

                }
                else {
                    loadUrl(url);
                }
            }
            else args.putString(KEY_URL, url);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postUrl(MUrl mUrl) {
        postUrl(mUrl.getPath());
    }

    /**
     * Posts with no body; it is reached only for URLs that are not platform URLs.
     */
    private void postUrl(String url){
        try{
            webView.postUrl(url,null);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    public void postUrlWithMobHeaders(String url, HashMap<String,String> params) throws InterruptedException, ExecutionException, UnsupportedEncodingException {

        postUrlWithMobHeaders( url, params,null);
    }

    public void postUrlWithMobHeaders(String url, HashMap<String,String> params, PostTask.Callback callback) throws InterruptedException, ExecutionException, UnsupportedEncodingException {
        // A cached MUrl for this exact string is reused when present; otherwise a fresh one is
        // built from the URL.
        MUrl mUrl= cachedUrls.get( url );
        if(mUrl==null) mUrl = new MUrl(url);
        postUrlWithMobHeaders(mUrl,params,callback);
    }


    public void postUrlWithMobHeaders(MUrl mUrl, HashMap<String,String> params) throws InterruptedException, ExecutionException, UnsupportedEncodingException {

        postUrlWithMobHeaders( mUrl, params,null);
    }

    /**
     * When not added, the path and params are queued in args, and initWebView later posts them
     * through the String overload. Params are sent only for platform URLs; any other URL is posted
     * with no body.
     */
    public void postUrlWithMobHeaders(MUrl mUrl, HashMap<String,String> params, PostTask.Callback callback) throws InterruptedException, ExecutionException, UnsupportedEncodingException {
            if (isAdded()) {

                    if (Utils.isPlfUrl(mUrl)) {

                        String baseUrl = mUrl.toUri().toString();
                        // The body always starts with "hl=en", and each param is appended with its
                        // value URL-encoded as UTF-8 while its key is appended as is; for example,
                        // {name: "a b"} gives "hl=en&name=a+b". Param order follows HashMap
                        // iteration.
                        String urlParameters = "hl=en";

                        for (String key : params.keySet()) {
                            urlParameters += "&" + key + "=" + URLEncoder.encode(params.get(key), "UTF-8");

                        }

                        setCookieToURLWebview(webView.getContext(), baseUrl);
                        webView.postUrl(baseUrl, urlParameters.getBytes());
                    } else {
                        postUrl(mUrl);
                    }

            }
            else{
                args.putString(KEY_URL, mUrl.getPath());
                args.putSerializable(KEY_POST_PARAMS, params);

            }
    }

    /**
     * When the WebView is showing WvUtil.ERROR_PAGE_URL, a plain reload would only show the error
     * page again, so the URL saved by onReceivedError is requested again with headers.
     */
    public void reload() {
        try {

            if(webView!=null) {
                if(webView.getUrl()!=null){
                    Log.d(TAG, "reload: url="+webView.getUrl());
                    if(webView.getUrl().equalsIgnoreCase(WvUtil.ERROR_PAGE_URL)){
                        loadUrlWithMobHeaders(urlLoadFail);
                    }
                    else{
                        webView.reload();
                    }

                }
                else Log.d(TAG, "reload: webview url null, cannot reload!");
            }
            else Log.d(TAG, "reload: webview null, cannot reload!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the script through the javascript: scheme in the current page; webView must already
     * exist.
     */
    public void invokeJavascript(String js) {
        webView.loadUrl("javascript:"+js);
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    /**
     * Drops the current URL and loads the new top of the stack, skipping a payment wallet entry as
     * well. With stack [A, W, B], where W is a wallet page, B and then W are popped and A is
     * loaded. A's own start then matches the top path, so it is not pushed again. On a stack of
     * one entry, the pop leaves it empty and the peek throws, which is caught.
     */
    public void goBack(){
        try {
            historyBackstack.pop();
            String prevUrl = historyBackstack.peek();
            if( prevUrl.contains("PaymentWallets/showPaymentWallet") ) {
                historyBackstack.pop();
                prevUrl = historyBackstack.peek();
            }
            loadUrlWithMobHeaders( prevUrl );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean canGoBack() {
        return historyBackstack.size()>1 ;
    }

    public String getTitle(){
        // Returns "_" while the view has not been created.
        if( webView!=null ) return webView.getTitle();
        else return "_";
    }

    public String getUrl() {
        if( webView!=null ) return webView.getUrl();
        else return "_";
    }


    public WebView getWebView(){
        return this.webView;
    }

    public void setWebViewTag(String tag){
        try{
            // The tag is stored in args even when there is no view, so initWebView can apply it
            // later.
            if(isAdded()) webView.setTag(tag);
            args.putString(KEY_WEBVIEW_TAG, tag);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getWebViewTag(){
        try{
            // Reads args rather than the view, so it works before the view exists.
            return args.getString(KEY_WEBVIEW_TAG);
        }
        catch (Exception e){e.printStackTrace();}
        return "_";
    }
    public int getScrollX(){
        if( webView!=null ){
            // Returns 0 when there is no view.
            return webView.getScrollX();
        }else Log.d(TAG, "webview is null");
        return 0;
    }
    public int getScrollY(){
        if( webView!=null ){
            return webView.getScrollY();
        }else Log.d(TAG, "webview is null");
        return 0;
    }
    public int computeVerticalScrollRange(){
        return webView.computeVerticalScrollRange();
    }
    /**
     * Configures the WebView, connects its clients and the JS bridge, then replays any request
     * queued in args; it runs on every view creation and clears the cache each time.
     */
    private void initWebView() {
        try {
            webView.clearCache(true);
            // scale
            webView.setInitialScale((int) DeviceUtils.getDensity(getActivity()));
            webView.setBackgroundColor(Color.parseColor("#000000"));
            webView.requestFocus(View.FOCUS_DOWN);

            WebSettings wSet = webView.getSettings();
            wSet.setJavaScriptEnabled(true);
            wSet.setDomStorageEnabled(true);
            wSet.setBuiltInZoomControls(false);
            wSet.setAllowFileAccess(true);
            wSet.setDatabaseEnabled(true);
            wSet.setCacheMode(WebSettings.LOAD_DEFAULT);
            wSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            wSet.setDomStorageEnabled(true);
            wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

            wSet.setUseWideViewPort(true);
            wSet.setSaveFormData(true);
            wSet.setLoadWithOverviewMode(true);
            wSet.setLoadsImagesAutomatically(true);
            WebView.setWebContentsDebuggingEnabled(false);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if(eventListener!=null) eventListener.onProgressChanged(view, newProgress);
                }
            });


            webView.setWebViewClient(new WebViewClient() {


                // Returns true in both branches, so a link is never followed by the WebView
                // itself. Platform URLs are reloaded through loadUrlWithMobHeaders so that they
                // carry the headers, and others go to an ACTION_VIEW intent.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (Utils.isPlfUrl(url)) {
                        loadUrlWithMobHeaders(url);
                        return true;
                    }
                    // Outside sites open in the browser, away from the page bridge (JsHandler).
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        // Thrown, for example, when no app can handle the intent; the link is then
                        // dropped.
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Recorded before the listener is told, so a listener checking canGoBack sees
                    // the new page.
                    addToBackstack(url);
                    Log.d(TAG, "TROI OI : "+url);
                    String eventName = Utils.getResultCompareUrl(url);

                    // Every case, empty name included, does nothing beyond one log line.
                    switch (eventName) {
                        case "":
                            break;
                        case "MENU":
                            break;
                        case "EMAIL_LOGIN":
                            Log.d(TAG, "event name : " + "Login Email");
                            break;
                        case "NEWS":
                            break;
                        case "REPORTS":
                            break;
                        case "EVENTS":
                            break;
                    }

                    // The spinner is stopped as soon as the next page starts, not when it
                    // finishes.
                    if(!isHideSwipe) mSwipeRefreshLayout.setRefreshing(false);
                    if(eventListener!=null) eventListener.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Saved for reload before the error page replaces the view's URL.
                    urlLoadFail = failingUrl;
                    WvUtil.showErrorPage(getContext(),view,failingUrl);
                    if(!isHideSwipe) mSwipeRefreshLayout.setRefreshing(false);
                }




                @Override
                public void onPageFinished(WebView view, String url) {
                    String title = "" + view.getTitle();
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put( "TITLE_WEBVIEW", title );

                    // The title map above is not passed on; the listener receives only the view
                    // and the URL.
                    if(eventListener!=null) eventListener.onPageFinished(view,url);
                }

            });

            // Scroll and size changes from the custom view are forwarded with webView as the
            // source.
            webView.setOnScrollChangedListener(new CaldaZaWebView.OnPropertyChangedListener() {
                @Override
                public void onScroll(int l, int t, int oldl, int oldt) {
                    if(eventListener!=null) eventListener.onScrollChanged(webView,l,t,oldl,oldt);
                }

                @Override
                public void onSizeChanged(int w, int h, int ow, int oh) {
                    if(eventListener!=null) eventListener.onSizeChanged(webView,w,h,ow,oh);
                }
            });

            // The handler gets this fragment so calls from page scripts can act on it; the bridge
            // is exposed to pages as the "JsHandler" object.
            jsHandler = new JsHandler( getActivity(), CaldaZaWebFragment.this );
            webView.addJavascriptInterface(jsHandler, "JsHandler");
            jsHandler.mobAppSDKexecute("mobGetError","");

            // Replays the queued request: with params, a POST through the String overload, which
            // also consults cachedUrls; otherwise a GET with headers. Nothing loads when no URL
            // was queued.
            String url = args.getString(KEY_URL);
            args.getInt(KEY_ID);
            HashMap<String,String> params = (HashMap<String, String>) args.getSerializable(KEY_POST_PARAMS);
            String webViewTag = args.getString(KEY_WEBVIEW_TAG);
            if (url != null) {
                if(params==null) loadUrlWithMobHeaders(url);
                else
                    if(params!=null){
                    try {
                        postUrlWithMobHeaders(url, params);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Applies the queued tag, which is null if none was ever set.
            webView.setTag(webViewTag);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToBackstack(String url){
        try {
            if(url.equalsIgnoreCase("about:blank")) return;
            if(historyBackstack.isEmpty() ){
                if(url!=null) historyBackstack.push(url);
            }else {
                Uri uPreviousUrl = Uri.parse(historyBackstack.peek());
                Uri uCurrentUrl = Uri.parse(url);
                // An entry without a path is dropped, and the URL is then tried against the next
                // entry down.
                if(uPreviousUrl.getPath()==null){
                    historyBackstack.pop();
                    addToBackstack( url );
                }
                else if(!uPreviousUrl.getPath().equalsIgnoreCase(uCurrentUrl.getPath())) {
                    if(url!=null) {
                        if( isRedirectUrl(url) ){
                            historyBackstack.pop();
                        }
                        historyBackstack.push( url );
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean isRedirectUrl(String url) {
        // Either value marks the URL as a redirect target.
        return url.contains("isRedirect=true") || url.contains("isRedirect=1");
    }


    /**
     * Set the stored cookies for the given URL
     *
     * @param context Context
     * @param url Url
     */
    public static void setCookieToURLWebview(Context context, String url) {

        try {
            Set<String> cookieSet = Preference.getStringSet(context, "game_shared_pref_cookies", new HashSet<String>());
            // createInstance must run before CookieSyncManager.getInstance, which fails without
            // it.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Each saved cookie string is set on this URL; an empty set only turns on cookie
            // acceptance.
            for (String cookie : cookieSet) {
                cookieManager.setCookie(url, cookie);
            }
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts are handled only while the
     * fragment is resumed.
     */
    BroadcastReceiver broadcastReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            Log.i(TAG, "reloadFromIntent");
            String categoryBug = i.getStringExtra("category_from_bug");
            if("refresh_from_bug".equals(categoryBug)){
                reload();
            }
        }
    };

    /**
     * All callbacks are optional, since each call site checks the listener for null first.
     */
    public interface EventListener{
        void onPageStarted(WebView view, String url, Bitmap favicon);
        void onPageFinished(WebView view, String url);
        void onProgressChanged(WebView view, int progress);
        void onScrollChanged(WebView view, int sx, int sy, int ox, int oy);
        void onSizeChanged(WebView view, int w, int h, int ow, int oh);
    }

    /**
     * Clears urlToLoad after loading, so repeated calls do not load again; if the fragment is not
     * added yet, the URL moves into args instead.
     */
    public void loadUrlToLoadIfHave() {
        try{
            if(!urlToLoad.isEmpty()) {
                loadUrlWithMobHeaders(urlToLoad);
                urlToLoad = "";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending URL, params and tag for onViewCreated to restore.
        outState.putBundle(KEY_ARGS, args);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.d(TAG, "onPause");
            // Pairs with the registration in onResume; an unregister without a registration is
            // caught.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.d(TAG, "onResume");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.caldaza.broadcast"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDestroy();

    }
}
