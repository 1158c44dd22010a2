/*
 * Loads an RSS feed from the URL given in the "rss_url" extra, turns its items into a JSON array
 * and lists them. onCreate asks RSSModel for the feed and acts only on the first callback. That
 * callback passes the XML text to handleRSSFeed, which pull-parses it into article objects and
 * hands them to buildView. buildView shows the array through RSSAdapter and opens a tapped
 * article's "link" in WebViewerActivity. manageToolBar gives the toolbar a fixed dark background
 * and makes its navigation button close the screen.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.phramacomm.ctu.Adapters.RSSAdapter;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.RSSModel;
import com.example.phramacomm.ctu.R;

import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RssActivity extends AppCompatActivity {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private Activity activity;
    private RSSModel rssModel;
    private ListView list_view;
    private Toolbar mToolbar;
    /**
     * Counts callback calls, and onCreate resets it to 0 so each creation handles one result.
     */
    int count;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss);
        activity = this;

        rssModel = new RSSModel(activity);
        list_view = (ListView)findViewById(R.id.list_view);

        count = 0;
        // getExtras() returns null when the launching intent carries no extras, and this line then
        // throws.
        String url = getIntent().getExtras().getString("rss_url");
        rssModel.getRssFeed(url, new RSSModel.VolleyCallback() {
            @Override
            public void onSuccess(String result, VolleyError error) {
                // Only the first call is acted on, even when it carries an error, and later calls
                // only raise count. For example, with an error followed by a success, the error is
                // printed and the success is ignored.
                if(count==0)
                {
                    if (error == null) {
                        System.out.println("RSS Result: " + result);
                        handleRSSFeed(result);
                    } else {
                        System.out.println("RSS Error: " + error);
                    }
                }

                count ++;
            }
        });

        manageToolBar();

    }

    private void handleRSSFeed(String result) {
        try {
            //code to read the rss
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(result));
            boolean insideItem = false;
            JSONArray rssArticles = new JSONArray();

            int eventType = xpp.getEventType();
            JSONObject rssObject = new JSONObject();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {

                    // insideItem keeps the channel's own title, link and description tags, which
                    // come before any item, out of the articles.
                    if (xpp.getName().equalsIgnoreCase("item")) {
                        insideItem = true;
                    } else if (xpp.getName().equalsIgnoreCase("title")) {
                        if (insideItem) {
                            //add to rssObject
                            rssObject = new JSONObject();
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so next() then moves past that tag.
                            String title = xpp.nextText();
                            rssObject.put("title",title);
                        }

                    } else if (xpp.getName().equalsIgnoreCase("link")) {
                        if (insideItem) {
                            String link = xpp.nextText();
                            rssObject.put("link",link);
                        }
                    }
                    else if (xpp.getName().equalsIgnoreCase("description")) {
                        if (insideItem) {
                            String description = xpp.nextText();
                            rssObject.put("description",description);
                        }
                    }
                    else if (xpp.getName().equalsIgnoreCase("category")) {
                        if (insideItem) {
                            String category = xpp.nextText();
                            rssObject.put("category",category);
                        }
                    }

                    else if (xpp.getName().equalsIgnoreCase("pubDate")) {
                        if (insideItem) {
                            String pubDate = xpp.nextText();
                            rssObject.put("pubDate", pubDate);
                            //once we are done gathering all the rss info into one object
                            //add that object to al larger json array
                            rssArticles.put(rssObject);
                        }
                    }


                } else if (eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("item")) {
                    // Clearing the flag at the closing item tag stops later tags from being read
                    // into the last article.
                    insideItem = false;
                }

                eventType = xpp.next(); //move to next element
            }

            System.out.println("RSS Articles: "+rssArticles);
            //lets now build the view
            buildView(rssArticles);

        } catch (Exception e) {
            // A parse error lands here before buildView runs, so nothing is shown, not even the
            // items already read.
            e.printStackTrace();
        }
    }

    private void buildView(final JSONArray items) {

        RSSAdapter rssAdapter = new RSSAdapter(activity,items);
        list_view.setAdapter(rssAdapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The tap position indexes the same array given to the adapter. An article
                    // without a "link" throws, the exception is caught, and the tap does nothing.
                    JSONObject selected = items.getJSONObject(position);
                    Intent intent = new Intent(activity, WebViewerActivity.class);
                    intent.putExtra(FrameworkActivity.URL,selected.getString("link"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    private void manageToolBar()
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        // The background color is fixed here rather than taken from AppStyleModel, while the text
        // color still comes from AppStyleModel.
        mToolbar.setBackgroundColor(Color.parseColor("#494949"));
        TextView toolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_text);
        toolbarText.setTextColor(Color.parseColor(AppStyleModel.toolbar_text_color));
        toolbarText.setText("RSS Feed");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
