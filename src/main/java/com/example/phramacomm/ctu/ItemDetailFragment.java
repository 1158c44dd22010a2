/*
 * Shows one article's detail screen. onCreate requests the article by id through
 * ArticleDetailModel, and the callback stores the reply's "data" object in ARTICLE_DETAIL_OBJ and
 * calls buildViewWithData. That method fills the title, category, price and icon image, schedules
 * the banner pager, renders the HTML body and wires the optional buttons. When the body is empty,
 * checkForSingleItem instead opens the single item directly (a stream, feed, link, video,
 * document, gallery or form) and finishes the hosting activity. Several buttons pass the chosen
 * item to other screens through static fields on the model classes. onCreateView must have run
 * before the reply arrives, because the build methods use the views it caches.
 */
package com.example.phramacomm.ctu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.phramacomm.ctu.Activities.AssessmentActivity;
import com.example.phramacomm.ctu.Activities.CameraActivity;
import com.example.phramacomm.ctu.Activities.FormsActivity;
import com.example.phramacomm.ctu.Activities.GalleryActivity;
import com.example.phramacomm.ctu.Activities.LiveStreamActivity;
import com.example.phramacomm.ctu.Activities.RssActivity;
import com.example.phramacomm.ctu.Activities.VideoPlayerActivity;
import com.example.phramacomm.ctu.Activities.WebViewerActivity;
import com.example.phramacomm.ctu.Adapters.BannerAdapter;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Dialogs.AssessmentListDialog;
import com.example.phramacomm.ctu.Dialogs.AttachmentDialog;
import com.example.phramacomm.ctu.Dialogs.FormsDialog;
import com.example.phramacomm.ctu.Framwork.AddToCart;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.ArticleDetailModel;
import com.example.phramacomm.ctu.Models.ArticleListModel;
import com.example.phramacomm.ctu.Models.AssessmentModel;
import com.example.phramacomm.ctu.Models.AttachmentsModel;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.Models.FormsModel;
import com.example.phramacomm.ctu.Models.ImagesModel;
import com.example.phramacomm.ctu.Utilities.MyTextview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetailFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Null until the detail request succeeds. Every build method reads its keys, and a missing key
     * makes the getter throw JSONException, which each section catches on its own.
     */
    private JSONObject ARTICLE_DETAIL_OBJ;
    /**
     * Self-reference so that anonymous callbacks and the Glide request can name the fragment.
     */
    private ItemDetailFragment fragment;
    private ImageView share_image,video_image,gallery_image,attachments_image,assessment_image,forms_image;
    /**
     * URL of the last icon image loaded. It stays empty until an image flagged isIcon is found,
     * and it is passed to AddToCart when the cart icon is tapped.
     */
    private String image_url = "";
    private ImageView article_image,cart_image,camera_btn;
    private JSONArray article_images;
    private TextView article_title,article_cat,product_price,navigate_text,event_date_text;
    private WebView article_webview;
    /**
     * Starts as an empty array rather than null, so the issuuUrl branch in handleBottomMenu can
     * still prepend its link when documentList is absent.
     */
    private JSONArray attachmentsArray = new JSONArray();
    private JSONArray assessmentsArray = new JSONArray();
    private Boolean showVideo = false, showInteract = false, showGallery = false, showForms = false;
    private View rootView;
    private ViewPager viewPager;
    private LinearLayout forms_layout;
    /**
     * currentItem holds the banner page last reported by scrolling and seeds the auto-advance.
     * count makes buildViewWithData build only on alternate calls: at 0 it builds and becomes 1,
     * and at 1 it just resets to 0.
     */
    private int currentItem = 0,count = 0;
    /**
     * Shared by changeBanner, so each new post cancels the previous auto-advance. It is cleared in
     * onDestroy.
     */
    private Handler bannerHandler = new Handler();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = this;
        String article_id = "";

        // The intent-extras path is tried first. If the activity has no extras, getExtras returns
        // null and getString throws NullPointerException, which sends control to the catch that
        // reads the fragment arguments instead. An extras bundle that lacks the id does not throw,
        // so in that case the fallback is skipped and the request is made with a null id.
        try {
            Bundle arguments = getActivity().getIntent().getExtras();
            article_id = arguments.getString(FrameworkActivity.ARTICLE_ID);

            ArticleDetailModel articleDetailModel = new ArticleDetailModel(fragment,article_id);
            // The reply arrives later through this callback. buildViewWithData runs only if the
            // body parses and contains a "data" object; otherwise the exception is printed and the
            // screen stays empty.
            articleDetailModel.getArticleDetail(getActivity(), new ArticleDetailModel.VolleyCallback() {
                @Override
                public void onSuccess(String result, VolleyError error) {
                    try {
                        JSONObject data = new JSONObject(result);
                        ARTICLE_DETAIL_OBJ = data.getJSONObject("data");
                        buildViewWithData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception ex){
            Log.wtf("Exception:","");
            ex.printStackTrace();
            // Same request as above, keyed by the fragment's argument bundle. With no arguments at
            // all, no request is made.
            Bundle arguments = getArguments();
            if (arguments != null) {
                article_id = arguments.getString(FrameworkActivity.ARTICLE_ID);
                ArticleDetailModel articleDetailModel = new ArticleDetailModel(fragment,article_id);
                articleDetailModel.getArticleDetail(getActivity(), new ArticleDetailModel.VolleyCallback() {
                    @Override
                    public void onSuccess(String result, VolleyError error) {
                        try {
                            JSONObject data = new JSONObject(result);
                            ARTICLE_DETAIL_OBJ = data.getJSONObject("data");
                            buildViewWithData();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout and caches the views. Content is filled in later by
        // buildViewWithData, which depends on these fields being set before the network reply
        // comes back.
        rootView = inflater.inflate(R.layout.fragment_item_detail, container, false);

        article_image = (ImageView) rootView.findViewById(R.id.article_image);
        article_title = (TextView) rootView.findViewById(R.id.article_title);
        article_cat = (TextView) rootView.findViewById(R.id.article_category);
        article_webview = (WebView) rootView.findViewById(R.id.article_content);
        product_price = (TextView) rootView.findViewById(R.id.price_text);
        cart_image = (ImageView) rootView.findViewById(R.id.cart_img);
        navigate_text = (TextView) rootView.findViewById(R.id.navigate_text);
        event_date_text = (TextView) rootView.findViewById(R.id.calender_text);
        camera_btn = (ImageView) rootView.findViewById(R.id.camera_btn);
        forms_layout = (LinearLayout) rootView.findViewById(R.id.forms_layout);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending banner auto-advance so it cannot move the pager after destruction.
        // The one-off 500 ms banner post in buildViewWithData uses its own Handler and relies on
        // the getActivity() check in handleBanners instead.
        bannerHandler.removeCallbacksAndMessages(null);
    }

    public void buildViewWithData(){
        // Entered from the network callback. A first call builds everything and sets count to 1, a
        // second call only resets count to 0, and a third call builds again.
        if(count==0) {
            try {
                Log.wtf("Article Detail: ", "" + ARTICLE_DETAIL_OBJ);
                try {
                    // The price and cart icon appear only for contentType PRODUCT. A missing
                    // contentType or price is caught here without stopping the rest. The price is
                    // printed by double concatenation, so 12.5 shows as "R 12.5" and 10 as "R
                    // 10.0".
                    if (ARTICLE_DETAIL_OBJ.getString("contentType").equalsIgnoreCase("PRODUCT")) {
                        product_price.setVisibility(View.VISIBLE);
                        product_price.setText("R " + ARTICLE_DETAIL_OBJ.getDouble("price"));
                        cart_image.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                article_title.setText(ARTICLE_DETAIL_OBJ.getString("title"));

                article_cat.setText(ARTICLE_DETAIL_OBJ.getString("categoryName"));

                // getJSONArray throws when "images" is absent, as getString does for a missing
                // title or categoryName. That jumps to the outer catch and skips the banners and
                // the article body, though handleExtras below still runs.
                if (ARTICLE_DETAIL_OBJ.getJSONArray("images") != null && ARTICLE_DETAIL_OBJ.getJSONArray("images").length() > 0) {
                    article_images = ARTICLE_DETAIL_OBJ.getJSONArray("images");

                    for (int i = 0; i < article_images.length(); i++) {
                        JSONObject image_object = article_images.getJSONObject(i);

                        // Every image flagged isIcon is loaded into the same view, so with several
                        // such images the last one ends up in image_url. replace removes every
                        // occurrence of "thumb" from the location; for example, "img/thumb_a.jpg"
                        // becomes "img/_a.jpg".
                        if (image_object.getBoolean("isIcon")) {
                            article_image.setVisibility(View.VISIBLE);
                                String image_location = image_object.getString("imageLocation").replace("thumb", "");
                                image_url = image_location;

                                // Used only for logging. Returning false lets Glide continue with
                                // its default handling of the result or the error.
                                RequestListener<String, GlideDrawable> listener = new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        Log.i("PRODUCT_IMAGE", "Exception: "+e);
                                        Log.i("PRODUCT_IMAGE", "String: "+model);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        Log.i("PRODUCT_IMAGE", "String: "+model);
                                        return false;
                                    }
                                };

                                // Caches both source and resized data on disk, and shows the logo
                                // drawable until the load completes.
                                Glide.with(fragment).load(image_url).listener(listener).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(fragment.getResources().getDrawable(R.drawable.logo)).into(article_image);

                        }
                    }
                }
                // The banners are set up half a second later on a throwaway Handler. handleBanners
                // sizes the pager from rootView.getWidth(), which is zero until the view has been
                // laid out.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleBanners();
                    }
                }, 500);
                // Renders the body, and in turn wires the bottom menu. handleExtras runs outside
                // this try, so it runs even if an earlier key was missing.
                handleArticleDetail();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            handleExtras();
            count++;
        }else{
            count =0;
        }
    }

    /** Banner Handler **/
    private void handleBanners(){
        // Does nothing once the fragment is detached, since this delayed call can fire after the
        // user has left the screen.
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // A missing "banners" key throws JSONException, and the pager stays
                        // hidden.
                        final JSONArray bannerArray = ARTICLE_DETAIL_OBJ.getJSONArray("banners");
                        if(bannerArray!=null && bannerArray.length()>0){
                            /** Viewpager **/
                            BannerAdapter bannerAdapter = new BannerAdapter(getActivity(),bannerArray);
                            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
                            viewPager.setVisibility(View.VISIBLE);
                            // Keeps up to five pages on each side of the current page alive, so
                            // short banner lists are not rebuilt while they cycle.
                            viewPager.setOffscreenPageLimit(5);
                            viewPager.setAdapter(bannerAdapter);
                            // The height uses integer division before multiplying. For a width of
                            // 1080 px, 1080/42 is 25, so the height is 225 px.
                            viewPager.setLayoutParams(new RelativeLayout.LayoutParams(rootView.getWidth(), rootView.getWidth()/42*9));
                            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                    // Every scroll callback records the page and restarts the
                                    // auto-advance timer, so a manual swipe delays the next
                                    // automatic change by a full interval.
                                    currentItem = position;
                                    changeBanner(position, viewPager,bannerArray.length());
                                }
                                @Override
                                public void onPageSelected(int position) {
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });
                            // Starts the first auto-advance from the remembered page, which is 0
                            // on first display.
                            changeBanner(currentItem, viewPager,bannerArray.length());
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Cancels every pending message on bannerHandler, then schedules one move to the next page
     * after FrameworkActivity.PAGER_INTERVAL, wrapping at the end. With 3 banners, page 2 goes to
     * 0 and page 0 goes to 1. The move triggers the pager's scroll callback, which calls this
     * method again and keeps the cycle going.
     */
    private void changeBanner(final int currentItem, final ViewPager viewPager, final int bannerCount) {
        bannerHandler.removeCallbacksAndMessages(null);
        bannerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int newItem = currentItem + 1;
                if(currentItem == bannerCount-1){
                    newItem = 0;
                }
                viewPager.setCurrentItem(newItem);
            }
        }, FrameworkActivity.PAGER_INTERVAL);
    }

    /**
     * An empty detailArticle marks a single-item article, which checkForSingleItem opens directly,
     * usually finishing the activity. Otherwise the HTML is shown in the WebView. handleBottomMenu
     * runs in either case, including after an exception here.
     */
    private void handleArticleDetail() {
        try {
            String detailArticle = ARTICLE_DETAIL_OBJ.getString("detailArticle");

            if(detailArticle.length()==0){ //Possible single item
                checkForSingleItem();
            }else{
                String header = "<!DOCTYPE html>" +
                        "<html>" +
                        "<head>" +
                        "<script src=\"http://code.jquery.com/jquery-1.5.js\"></script>" +
                        "<script>" +
                        "function countChar(val) {" +
                        "var len = val.value.length;" +
                        "if (len >= 1500) {" +
                        "val.value = val.value.substring(0, 1500);" +
                        "} else {" +
                        "$('#charNum').text((1500 - len) + \" characters remaining\");" +
                        "$('#commentContent').text(val.value);" +
                        "$('#submitCommentDiv').empty();" +
                        "if(len > 0)" +
                        "$('#submitCommentDiv').append(\"<font face='Oswald' color='black' size='1'><a href='commenttoadd:\" + val.value + \"'>SUBMIT</a></font>\");" +
                        "}" +
                        "};" +
                        "</script>";

                if (getResources().getString(R.string.company_name).contains("Brescia")) {
                    header = header + "<style type='text/css'>img{max-width:100%; width:auto; height: auto;}" +
                            " @font-face {\n" +
                            "    font-family: 'OpenSans';\n" +
                            "    src: url('font/opensanregular.ttf');\n" +
                            "}\n" +
                            "\n" +
                            "body {font-family: 'OpenSans';}</style></head>";
                } else {
                    header = header + "<style> @font-face {\n" +
                            "                    font-family: \\\"MyFont\\\";\\n\" +\n" +
                            "                    \"                    src: url('http:///trade-gothic-condensed.ttf');\n" +
                            "                }p1 { font-family:\"MyFont\"}</style></head>";
                }

                String footer = "</html>";


                // Enables JavaScript in the page. The SINGLE_COLUMN layout fits the content to the
                // WebView's width.
                article_webview.getSettings().setJavaScriptEnabled(true);
                article_webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                article_webview.getSettings().setStandardFontFamily("Arial");
                article_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                String html = header + "<font size=2px color=#909090></font><div align=left style=\"margin-left:3px;margin-right:3px;\">" + detailArticle + "</div></div><br />" + footer;
                String htmlTextToShow = "<div align=left style=\"margin-left:3px;margin-right:3px;\">" + detailArticle + "</div></div><br/><br/><br/>";
                // Each replace removes only that exact inline font text. Any other spelling or
                // spacing of the same style stays in the body and still overrides the head
                // stylesheet.
                htmlTextToShow = htmlTextToShow.replace("style=\"font-family: Tahoma;\"", "");
                htmlTextToShow = htmlTextToShow.replace("font-family: Tahoma;", "");
                htmlTextToShow = htmlTextToShow.replace("font-family:Times;mso-bidi-font-family:Times", "");
                htmlTextToShow = htmlTextToShow.replace("font-family: Arial, Verdana;", "");
                htmlTextToShow = htmlTextToShow.replace("face=\\\"Tahoma\\\"", "");
                htmlTextToShow = htmlTextToShow.replace("font-family: Merriweather, Georgia, 'Times New Roman', Times, serif;", "");

                // The WebView loads htmlTextToShow wrapped by getHtmlData. The asset base URL lets
                // relative paths such as font/opensanregular.ttf resolve inside the app's assets.
                article_webview.loadDataWithBaseURL("file:///android_asset/", getHtmlData(htmlTextToShow), "text/html", "utf-8", null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        handleBottomMenu();
    }

    /**
     * Chooses one destination in a fixed priority and finishes the hosting activity after
     * launching it. The order is: issuuUrl, then a playable youtubeUrl, then the first document,
     * then a gallery of more than one image, then the first form. When none of these applies, the
     * activity stays open with an empty body. A missing issuuUrl or youtubeUrl key throws
     * JSONException into the outer catch, and nothing is opened.
     */
    private void checkForSingleItem(){

        try{

            String issuuUrl = ARTICLE_DETAIL_OBJ.getString("issuuUrl");
            if(!issuuUrl.isEmpty()){
                // URLs starting with rtmp go to the live stream screen, and URLs ending in
                // "type=rss" go to the feed reader. Anything else goes to whichever app handles
                // ACTION_VIEW for that URI.
                if (issuuUrl.startsWith("rtmp")) {
                    Intent liveIntent = new Intent(getActivity(),LiveStreamActivity.class);
                    liveIntent.putExtra("live_stream", issuuUrl);
                    startActivity(liveIntent);
                    getActivity().finish();
                } else if (issuuUrl.endsWith("type=rss")) {
                    Intent intent = new Intent(getActivity(), RssActivity.class);
                    intent.putExtra("rss_url", issuuUrl);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(issuuUrl));
                    startActivity(browserIntent);
                    getActivity().finish();
                }

            }else{
                String youTubeUrl = ARTICLE_DETAIL_OBJ.getString("youtubeUrl");
                // The literal text "null" counts as empty, and URLs ending in m3u8 are not sent to
                // the player.
                if (youTubeUrl != null && !youTubeUrl.isEmpty() && !youTubeUrl.equalsIgnoreCase("null") && !youTubeUrl.endsWith("m3u8")) {
                    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                    intent.putExtra(FrameworkActivity.VIDEO_URL_KEY, youTubeUrl);
                    startActivity(intent);
                    getActivity().finish();
                }else{

                    try{
                        // getJSONObject(0) throws on an empty documentList, and the catch below
                        // then falls through to the images check. Only a list with at least one
                        // document reaches the finish and return.
                        JSONArray docArray = ARTICLE_DETAIL_OBJ.getJSONArray("documentList");
                        if(docArray!=null) {
                            AttachmentsModel.SELECTED_ATTACHMENT = docArray.getJSONObject(0);
                            String url = AttachmentsModel.SELECTED_ATTACHMENT.getString("url");
                            // A PDF URL is percent-escaped through FrameworkActivity before
                            // parsing and sent with an explicit application/pdf type. If no app
                            // handles it, a toast is shown, but the activity still finishes below.
                            if (".pdf".equals(fileExt(url))) {
                                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                                String urlString = FrameworkActivity.stringByAddingPercentEscapesUsingEncoding(url);
                                Uri uri = Uri.parse(urlString);
                                newIntent.setDataAndType(uri, "application/pdf");
                                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                try {
                                    getActivity().startActivity(newIntent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getActivity(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                                }
                            }else{
                                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                                // Any other file is opened with ACTION_VIEW, using whatever type
                                // MimeTypeMap reports for fileExt's result, and starts in a new
                                // task.
                                String mimeType = myMime.getMimeTypeFromExtension(fileExt(url));
                                newIntent.setDataAndType(Uri.parse(url),mimeType);
                                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    getActivity().startActivity(newIntent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getActivity(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                                }
                            }

                            getActivity().finish();
                            return;
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    // Reached only when no document was opened. A missing "images" key throws into
                    // the outer catch.
                    JSONArray imagesArray = ARTICLE_DETAIL_OBJ.getJSONArray("images");
                    // A gallery needs at least two images. The array is handed to the next screen
                    // through the static ImagesModel.IMAGES_ARRAY rather than through the intent.
                    if(imagesArray!=null && imagesArray.length()>1){
                        ImagesModel.IMAGES_ARRAY = imagesArray;
                        Intent intent = new Intent(getActivity(),GalleryActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }else{
                        try{
                            // Only the first form is preselected. If the forms key is missing or
                            // the list is empty, nothing is launched.
                            JSONArray formsArray = ARTICLE_DETAIL_OBJ.getJSONArray("forms");
                            if(formsArray!=null && formsArray.length()>0){
                                try {
                                    FormsModel.SELECTED_FORM = formsArray.getJSONObject(0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(getActivity(), FormsActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the lower-cased extension including its leading dot, or null when the URL has no
     * dot. The query is dropped first, then anything from a "%" or a later "/" is cut. So
     * "files/Report.PDF?v=2" gives ".pdf", "a/b.docx%20x" gives ".docx", and "dir.v2/file" gives
     * ".v2". Callers compare with ".pdf".equals, so a null result simply counts as not a PDF.
     */
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        String result;
        if (url.lastIndexOf(".") == -1) {
            result = null;
        } else {
            String ext = url.substring(url.lastIndexOf("."));
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            result = ext.toLowerCase();

        }
        return result;
    }
    /**
     * Wires the bottom icons, each inside its own try so that a missing key hides only that icon.
     * Later sections can replace listeners set earlier: an rtmp issuuUrl replaces the video icon's
     * YouTube listener, and any other non-empty issuuUrl replaces the attachments icon's listener.
     */
    private void handleBottomMenu() {

        try {
            final String youTubeUrl = ARTICLE_DETAIL_OBJ.getString("youtubeUrl");
            // Uses the same test as checkForSingleItem: the URL must be non-empty, not the literal
            // text "null", and not end in m3u8.
            if (youTubeUrl != null && !youTubeUrl.isEmpty() && !youTubeUrl.equalsIgnoreCase("null") && !youTubeUrl.endsWith("m3u8")) {

                video_image = (ImageView) rootView.findViewById(R.id.video_img);
                video_image.setVisibility(View.VISIBLE);
                video_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                        intent.putExtra(FrameworkActivity.VIDEO_URL_KEY, youTubeUrl);
                        startActivity(intent);
                    }
                });
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            final JSONArray imagesArray = ARTICLE_DETAIL_OBJ.getJSONArray("images");
            // Needs more than one image, as in checkForSingleItem. The static
            // ImagesModel.IMAGES_ARRAY is set here while the icon is wired, not when it is tapped.
            if(imagesArray!=null && imagesArray.length()>1){
                ImagesModel.IMAGES_ARRAY = imagesArray;
                gallery_image = (ImageView) rootView.findViewById(R.id.gallery_img);
                gallery_image.setVisibility(View.VISIBLE);
                gallery_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getActivity(),GalleryActivity.class);
                        startActivity(intent);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }



        // When company_name contains one of these substrings, the forms become a column of
        // full-width text buttons in forms_layout, one per form, and the interact icon is hidden.
        // All other builds use the icon, which opens a dialog or the single form.
        if (getResources().getString(R.string.company_name).contains("ITBF")
                || getResources().getString(R.string.company_name).contains("Affies")
                || getResources().getString(R.string.company_name).contains("Bellville")
                || getResources().getString(R.string.company_name).contains("Centurion")
                || getResources().getString(R.string.company_name).contains("TBE")
                || getResources().getString(R.string.company_name).contains("Vuleka")) {

            try{
                final JSONArray formsArray = ARTICLE_DETAIL_OBJ.getJSONArray("forms");
                if(formsArray!=null && formsArray.length()>0){

                    forms_image = (ImageView) rootView.findViewById(R.id.interact_img);
                    forms_image.setVisibility(View.GONE);

                    // Each button captures its own index, so a tap selects that form. A malformed
                    // AppStyleModel.toolbar_color makes Color.parseColor throw, and a missing
                    // buttonName makes getString throw. Either one is caught below and stops the
                    // remaining buttons from being added.
                    for(int i=0;i<formsArray.length();i++){

                        JSONObject formObject = formsArray.getJSONObject(i);
                        String buttonName = formObject.getString("buttonName");

                        MyTextview textView = new MyTextview(getActivity());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        textView.setPadding(25,25,25,25);
                        textView.setTextSize(18);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(Color.WHITE);
                        layoutParams.setMargins(0,30,0,0);
                        textView.setText(buttonName);
                        textView.setBackgroundColor(Color.parseColor(AppStyleModel.toolbar_color));
                        textView.setLayoutParams(layoutParams);
                        final int finalI = i;
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    FormsModel.SELECTED_FORM = formsArray.getJSONObject(finalI);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(getActivity(), FormsActivity.class);
                                startActivity(intent);
                            }
                        });
                        forms_layout.addView(textView);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        } else {

            try{
                final JSONArray formsArray = ARTICLE_DETAIL_OBJ.getJSONArray("forms");
                if(formsArray!=null){
                    // Several forms open a chooser dialog. Exactly one form opens FormsActivity
                    // directly after being stored in FormsModel.SELECTED_FORM. With an empty list,
                    // the icon keeps its layout visibility.
                    if (formsArray.length() > 1) {
                        forms_image = (ImageView) rootView.findViewById(R.id.interact_img);
                        forms_image.setVisibility(View.VISIBLE);
                        forms_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                FormsDialog formsDialog = new FormsDialog(getActivity(),formsArray);
                                formsDialog.showDialog();
                            }
                        });
                    } else if(formsArray.length() == 1){
                        forms_image = (ImageView) rootView.findViewById(R.id.interact_img);
                        forms_image.setVisibility(View.VISIBLE);
                        forms_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                try {
                                    FormsModel.SELECTED_FORM = formsArray.getJSONObject(0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Intent intent = new Intent(getActivity(), FormsActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        share_image = (ImageView) rootView.findViewById(R.id.share_img);
        // The share text is built at tap time from the displayed title and the
        // WebServiceUrls.shareArticleUrl link for the article id, with "&logo=true" appended, and
        // is sent through the system chooser.
        share_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String sharePath = "Click on the following link to view " + article_title.getText() + " : " + WebServiceUrls.shareArticleUrl(ARTICLE_DETAIL_OBJ.getString("id")) + "&logo=true";
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, sharePath);
                    getActivity().startActivity(Intent.createChooser(sharingIntent, "Share using"));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        try {
            // Reassigns the field. If documentList is missing, the earlier empty array remains for
            // the issuuUrl merge further down.
            attachmentsArray = ARTICLE_DETAIL_OBJ.getJSONArray("documentList");
            if(attachmentsArray!=null){
                // More than one document opens AttachmentDialog. A single document opens straight
                // away on tap: a PDF goes to an external viewer, and anything else loads in
                // WebViewerActivity.
                if (attachmentsArray.length() > 1) {
                    attachments_image = (ImageView) rootView.findViewById(R.id.attachments_img);
                    attachments_image.setVisibility(View.VISIBLE);
                    attachments_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AttachmentDialog attachmentDialog = new AttachmentDialog(getActivity(),attachmentsArray);
                            attachmentDialog.showDialog();
                        }
                    });
                }
                else if(attachmentsArray.length() == 1){
                    attachments_image = (ImageView) rootView.findViewById(R.id.attachments_img);
                    attachments_image.setVisibility(View.VISIBLE);
                    attachments_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            try {
                                AttachmentsModel.SELECTED_ATTACHMENT = attachmentsArray.getJSONObject(0);
                                String url = AttachmentsModel.SELECTED_ATTACHMENT.getString("url");
                                if (".pdf".equals(fileExt(url))) {
                                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                                    String urlString = FrameworkActivity.stringByAddingPercentEscapesUsingEncoding(url);
                                    Uri uri = Uri.parse(urlString);
                                    newIntent.setDataAndType(uri, "application/pdf");
                                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    try {
                                        getActivity().startActivity(newIntent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(getActivity(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                                    }
                                }else{
                                    Intent intent = new Intent(getActivity(),WebViewerActivity.class );
                                    intent.putExtra(FrameworkActivity.URL,AttachmentsModel.SELECTED_ATTACHMENT.getString("url"));
                                    startActivity(intent);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    });
                }
            }


        } catch (Exception e1) {
            e1.printStackTrace();
        }


        try {

                // This try also encloses the assessment block below, so a missing issuuUrl key
                // skips the assessment icon as well.
                final String issuuUrl = ARTICLE_DETAIL_OBJ.getString("issuuUrl");
            if (!issuuUrl.isEmpty()) {
                if (issuuUrl.startsWith("rtmp")) {
                    video_image = (ImageView) rootView.findViewById(R.id.video_img);
                    video_image.setVisibility(View.VISIBLE);
                    video_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(getActivity(),LiveStreamActivity.class);
                            intent.putExtra("live_stream", issuuUrl);
                            startActivity(intent);
                        }
                    });
                } else if (issuuUrl.endsWith("type=rss")) {
                    // A feed link reuses the attachments icon. Unlike the other buttons, tapping
                    // it opens the feed and also finishes the hosting activity.
                    attachments_image = (ImageView) rootView.findViewById(R.id.attachments_img);
                    attachments_image.setVisibility(View.VISIBLE);
                    attachments_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(getActivity(), RssActivity.class);
                            intent.putExtra("rss_url", issuuUrl);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    });
                } else {
                    // Any other issuuUrl is wrapped as an entry with url and fileName keys, so the
                    // dialog and the single-item path below can treat it like a document.
                    JSONObject issuuObj = new JSONObject();
                    issuuObj.put("url", issuuUrl);
                    issuuObj.put("fileName", "Issuu link");
                    // The link goes before the article's documents, which all stay.
                    JSONArray linkAndDocuments = new JSONArray().put(issuuObj);
                    for (int i = 0; i < attachmentsArray.length(); i++) {
                        linkAndDocuments.put(attachmentsArray.get(i));
                    }
                    attachmentsArray = linkAndDocuments;

                    // The merged list always has at least one entry. With two documents it holds
                    // three and opens the dialog. With no documents it holds only the link, which
                    // opens on tap, in WebViewerActivity unless its extension is .pdf.
                    if (attachmentsArray.length() > 1) {
                        attachments_image = (ImageView) rootView.findViewById(R.id.attachments_img);
                        attachments_image.setVisibility(View.VISIBLE);
                        attachments_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AttachmentDialog attachmentDialog = new AttachmentDialog(getActivity(), attachmentsArray);
                                attachmentDialog.showDialog();
                            }
                        });
                    }else if(attachmentsArray.length() == 1){
                        attachments_image = (ImageView) rootView.findViewById(R.id.attachments_img);
                        attachments_image.setVisibility(View.VISIBLE);
                        attachments_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    AttachmentsModel.SELECTED_ATTACHMENT = attachmentsArray.getJSONObject(0);
                                    String url = AttachmentsModel.SELECTED_ATTACHMENT.getString("url");
                                    if (".pdf".equals(fileExt(url))) {
                                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                                        String urlString = FrameworkActivity.stringByAddingPercentEscapesUsingEncoding(url);
                                        Uri uri = Uri.parse(urlString);
                                        newIntent.setDataAndType(uri, "application/pdf");
                                        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try {
                                            getActivity().startActivity(newIntent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(getActivity(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                                        }
                                    }else{
                                        Intent intent = new Intent(getActivity(),WebViewerActivity.class );
                                        intent.putExtra(FrameworkActivity.URL,AttachmentsModel.SELECTED_ATTACHMENT.getString("url"));
                                        startActivity(intent);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }

            }
            try {

                // The array is kept both in the field and in AssessmentModel.ASSESSMENTS_ARRAY.
                // The click handler reads the field: one assessment opens AssessmentActivity
                // directly, and several open AssessmentListDialog.
                assessmentsArray = ARTICLE_DETAIL_OBJ.getJSONArray("assessmentForms");
                    if(assessmentsArray.length()>0){
                        AssessmentModel.ASSESSMENTS_ARRAY = assessmentsArray;
                        assessment_image = (ImageView) rootView.findViewById(R.id.assessment_img);
                        assessment_image.setVisibility(View.VISIBLE);
                        assessment_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            if(assessmentsArray.length()==1){
                                try {
                                    AssessmentModel.SELECTED_ASSESSMENT = assessmentsArray.getJSONObject(0);
                                    Intent assessmentIntent = new Intent(getActivity(),AssessmentActivity.class);
                                    startActivity(assessmentIntent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }else{
                                AssessmentListDialog assessmentListDialog = new AssessmentListDialog(getActivity(),assessmentsArray);
                                assessmentListDialog.showDialog();
                            }


                            }
                        });
                    }
                }catch (Exception e){
                e.printStackTrace();
                }


        }catch(Exception e){
            e.printStackTrace();
        }

        // The listener is attached for every article, but cart_image is made visible only for
        // PRODUCT content in buildViewWithData. The toast is shown before AddToCart is called,
        // whatever its outcome.
        cart_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(),"Added to cart",Toast.LENGTH_LONG).show();
                AddToCart.addToCart(getActivity(),image_url,ARTICLE_DETAIL_OBJ);
            }
        });
    }


    /**
     * Wraps a body fragment in a complete html document. The head's stylesheet depends on whether
     * the company_name string resource contains a particular substring. Both variants cap images
     * at 100% width, so wide images scale down to fit the WebView.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<head>";

        if (getResources().getString(R.string.company_name).contains("Brescia")) {
            head = head + "<style type='text/css'>img{max-width:100%; width:auto; height: auto;} " +
                    " @font-face {\n" +
                    "    font-family: 'OpenSans';\n" +
                    "    src: url('font/opensanregular.ttf');\n" +
                    "}\n" +
                    "\n" +
                    "body {font-family: 'OpenSans';}</style></head>";
        } else {
            head = head + "<style>img{max-width: 100%; width:auto; height: auto;} " +
                    " @font-face {\n" +
                    "                    font-family: \\\"MyFont\\\";\\n\" +\n" +
                    "                    \"                    src: url('http:///trade-gothic-condensed.ttf');\n" +
                    "                }p1 { font-family:\"MyFont\"}</style></head>";
        }
        String returnString = "<html>" + head + "<body>" + bodyHTML + "</body></html>";
        return returnString;
    }

    /**
     * Shows the optional extras. Each one sits in its own try, so a failure in one does not hide
     * the others.
     */
    private void handleExtras(){

        //google maps
        try {
            // Both coordinates must read as numbers; a missing or non-numeric value throws, and
            // the navigate text stays hidden. A tap builds a navigation URI from the captured
            // values, for example q=-33.9,18.4.
            final double latitude = ARTICLE_DETAIL_OBJ.getDouble("latitude");
            final double longitude = ARTICLE_DETAIL_OBJ.getDouble("longitude");

            navigate_text.setVisibility(View.VISIBLE);
            navigate_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Create a Uri from an intent string. Use the result to create an Intent.
                    String navigate = "google.navigation:q="+latitude+","+longitude;
                    Uri gmmIntentUri = Uri.parse(navigate);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(mapIntent);
                }
            });

        }catch (Exception ex){
            ex.printStackTrace();
        }


        //event calender
        try{
            // The event date comes from the static ArticleListModel.SELECTED_ARTICLE, not from the
            // detail JSON. If that object is null or has no eventDate, the exception is caught and
            // the calendar text stays hidden.
            final long eventDate = ArticleListModel.SELECTED_ARTICLE.getLong("eventDate");
            event_date_text.setVisibility(View.VISIBLE);
            event_date_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A calendar-event intent identified by MIME type only. Title and category are
                    // added as title and description, and any field that fails to read is simply
                    // left out. The event is marked all-day and starts at eventDate.
                    Intent intent = new Intent();
                    intent.setType("vnd.android.cursor.item/event");

                    try {
                        intent.putExtra("title", ARTICLE_DETAIL_OBJ.getString("title"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        intent.putExtra("description", ARTICLE_DETAIL_OBJ.getString("categoryName"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        intent.putExtra("eventLocation", ArticleListModel.SELECTED_ARTICLE.getString("address"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    intent.putExtra("beginTime", eventDate);
                    intent.putExtra("allDay", true);

                    startActivity(intent);

                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }

        //Camera Class
        try {
            // The camera button appears only when the static CategoriesModel.SELECTED_CATEGORY is
            // named "Brag Button", ignoring case. A null category or a missing name is caught, and
            // the button stays hidden.
            if (CategoriesModel.SELECTED_CATEGORY.getString("name").equalsIgnoreCase("Brag Button")) {

                camera_btn.setVisibility(View.VISIBLE);
                camera_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getActivity(), CameraActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
