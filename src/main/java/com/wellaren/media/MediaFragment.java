/*
 * Shows a three-column grid of media entries for the module whose id arrives in the fragment
 * arguments, and opens a tapped entry in an image viewer, an audio player or a video player
 * depending on its type. onCreate picks a thumbnail decode size from the screen width.
 * onViewCreated loads the module and builds an in-memory MediaGroup chosen by the module's name.
 * onActivityCreated then wires the views, the ad slot and the adapter to that group's item list. A
 * blank header view about the height of the action bar sits above the grid, so grid positions are
 * offset by one row of header cells, while the scroll callbacks hide or show the host activity's
 * toolbar. A pull-to-refresh gesture reloads nothing: it only stops the spinner after one second.
 */
package com.wellaren.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.HeaderStateProvider;
import com.wellaren.activity.ImageViewerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.context.AdConfig;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.entity.media.MediaGroup;
import com.wellaren.entity.media.MediaItem;
import com.wellaren.manager.AdManager;
import com.wellaren.manager.ConfigurationManager;
import com.wellaren.util.DisplayHelper;
import com.wellaren.util.HashHelper;
import com.wellaren.util.Logger;
import com.wellaren.view.MultiSwipeRefreshLayout;
import com.wellaren.view.ObservableHeaderGridView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.egyptrail2.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;

import java.util.ArrayList;

import tr.xip.errorview.ErrorView;

/**
 * The fragment is its own refresh listener and scroll-callback target, and it answers the
 * HeaderStateProvider query with a constant false.
 */
public final class MediaFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, HeaderStateProvider, ObservableScrollViewCallbacks {
    /**
     * Application object cast from the activity's application context in onCreate; it supplies
     * module state, theme settings, the database manager, analytics, the shared media player and
     * the shared list state used below.
     */
    protected ApplicationContext appContext;
    /**
     * Read from the "ModuleId" argument in onViewCreated; Bundle.getLong yields 0 when the key is
     * absent.
     */
    private long moduleId;
    private Module module;
    /**
     * Assigned in onActivityCreated to the very same list the adapter holds, so a click position
     * maps onto the same entry the grid drew.
     */
    private ArrayList<MediaItem> items;

    private ViewGroup adContainer;
    /**
     * Created once per fragment instance and reused if onActivityCreated runs again for the same
     * instance.
     */
    private AdManager adHelper;

    private MediaGridAdapter adapter;
    /**
     * Placeholder image from the app's assets, shown when an entry has no http thumbnail or when
     * building its image requests throws.
     */
    protected static final Uri PIXEL_URI = Uri.parse("asset:///html/pixel.png");

    /**
     * Spacer view added as the grid header so the first row starts below the action bar; its
     * height is set here and again in onConfigurationChanged.
     */
    private View headerView;
    private ErrorView errorView;
    private MultiSwipeRefreshLayout swipeRefresh;
    ObservableHeaderGridView gridView;


    /**
     * Set in onAttach, which throws if the host activity does not implement MediaCallbacks.
     */
    private MediaCallbacks listener;
    /**
     * Decode size applied to both image requests of every cell; it is fixed in onCreate, before
     * any adapter exists.
     */
    private ResizeOptions imageSize;

    /**
     * Created when the fragment object is constructed, so the delayed refresh-stop in onRefresh
     * runs on that thread's looper.
     */
    final Handler handler = new Handler();
    /**
     * These two flags round-trip through the saved-instance bundle under the STATE_PAUSE_ON_SCROLL
     * and STATE_PAUSE_ON_FLING keys.
     */
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;
    /**
     * -1 until onActivityCreated records the real orientation; onConfigurationChanged keeps it
     * current.
     */
    private int orientation = -1;
    private MainActivity mainActivity;

    /**
     * Null until onViewCreated runs, and it stays null for any module name other than the three
     * that method matches.
     */
    private MediaGroup mediaList;

    /**
     * Declares no methods; onAttach only uses it to require that the host activity implements it.
     */
    public interface MediaCallbacks {

    }

    /**
     * Resolves the theme attribute actionBarSize to whole pixels, or -1 when the attribute has no
     * value. The TypedValue is fresh, so its data field is 0 and no extra style is layered over
     * the activity theme. Every call does a fresh lookup, so after a rotation it returns the
     * height for the new configuration.
     */
    private int actionBarHeight() {
        TypedValue tv = new TypedValue();

        int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
        TypedArray a = getActivity().obtainStyledAttributes(tv.data, actionBarSizeAttr);
        int actionBarHeight = a.getDimensionPixelSize(0, -1);
        // The value is read before recycle, because a recycled TypedArray must not be accessed
        // again.
        a.recycle();

        return actionBarHeight;
    }


    /**
     * Runs before any view exists and assumes the host is a MainActivity and the application is an
     * ApplicationContext; both casts throw otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = (ApplicationContext) getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();
        setHasOptionsMenu(true);

        // The metrics are in pixels for the current orientation, so a rotation after onCreate does
        // not change imageSize.
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        // Null checks come before equals, so a missing module or layout falls through to the
        // third-width size.
        if (appContext.moduleState.module != null && appContext.moduleState.module.getLayout() != null && appContext.moduleState.module.getLayout().equals("CARD_MAGAZINE")) {
            // The CARD_MAGAZINE layout decodes square images at full screen width, for example
            // 1080 x 1080 on a 1080 px wide screen.
            imageSize = new ResizeOptions(screenWidth, screenWidth);
        } else {
            // Otherwise each cell gets a third of the width, matching the three grid columns;
            // integer division gives 360 for both 1080 and 1081 px.
            imageSize = new ResizeOptions(screenWidth / 3, screenWidth / 3);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // No parent is passed; the fragment manager attaches the returned view to its container
        // itself.
        return inflater.inflate(R.layout.media, null);
    }

    /**
     * Loads the module named by the arguments and builds the entry list from fixed data chosen by
     * a case-sensitive match on the module's name. The three if blocks compare distinct names, so
     * at most one of them fills mediaList.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        moduleId = getArguments().getLong("ModuleId");
        module = appContext.dbManager.getModule(moduleId);
        // The module returned by the database manager is dereferenced at once, so a missing module
        // id fails here.
        mainActivity.getSupportActionBar().setTitle(module.getName());

        // Gallery entries are all of type "image", and their thumbnail string doubles as the full
        // image link later handed to the image viewer.
        if(module.getName().equals("Image Gallery")) {
            mediaList = new MediaGroup();
            mediaList.name = "Audio";
            {
                MediaItem item;

                // Top-level entries are built with a null argument, while the child entries
                // further down pass the entry that contains them.
                item = new MediaItem(null);
                item.thumbnail =
                        "http://webneel.com/sites/default/files/images/project/best-portrait-photography-regina-pagles%20(10).jpg";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "http://tickabout.com/wp-content/uploads/2018/04/expert-photographers-share-their-best-portrait-photography-tips-1523519355lc84p.jpg";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://1x.com/quickimg/52d8d8f5ba3c4172b91c011de399cfb9.jpg";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "http://webneel.com/daily/sites/default/files/images/daily/06-2013/10-best-portrait-photography.jpg";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://static.boredpanda.com/blog/wp-content/uploads/2014/12/Top-10-photographers-for-travel-portraits__700.png";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcTS50Cd0X2mgB0YuLNT6_oOfKzOOH539TokUF1eMqgSHePAZM4p";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "http://www.new2apps.com/wp-content/uploads/2015/07/08.jpg";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://i.ytimg.com/vi/z4vtAuumZn8/maxresdefault.jpg";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://iso.500px.com/wp-content/uploads/2016/03/stock-photo-141092249-1500x1000.jpg";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "http://resourcemagonline.com/wp-content/uploads/2015/06/Rehann.jpg";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "http://static1.squarespace.com/static/5079ad55e4b0954f51d15963/5079b398e4b050943a80e2a7/5079b39be4b050943a80ea3b/1350320367139/?format=1000w";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://i.pinimg.com/originals/41/7a/f2/417af249516a182cec4b6c098b09fa86.jpg";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "http://static.hdw.eweb4.com/media/wallpapers_1920x1080/girls/1/1/beautiful-portrait-girl-hd-wallpaper-1920x1080-1966.jpg";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://iso.500px.com/wp-content/uploads/2016/03/stock-photo-141092249.jpg";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://iso.500px.com/wp-content/uploads/2014/04/5-1-1170x1000.jpg";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://photogrist.com/wp-content/uploads/2017/02/Andre-Nguyen.jpg";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://media.istockphoto.com/photos/studio-shot-of-young-beautiful-woman-picture-id481722176?k=6&m=481722176&s=612x612&w=0&h=4zkClqK5V_lQWsAUe0qyVzIWItJDHXjmJj2WUcigqVo=";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://i.pinimg.com/originals/a3/85/45/a385459805c893c0f368c6e1b5977611.jpg";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://iso.500px.com/wp-content/uploads/2016/02/stock-photo-140593379-1500x1000.jpg";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://i.ytimg.com/vi/rFu4UOfcC2A/maxresdefault.jpg";
                item.title = "Hourly News";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://iso.500px.com/wp-content/uploads/2015/01/sam1_cover.jpg";
                item.title = "Sam Cover";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://s-media-cache-ak0.pinimg.com/736x/ee/bb/50/eebb5059803dbddbe56a199309109b70--marc-hayden-california-dreamin.jpg";
                item.title = "Marc Hayden California Dreaming";
                item.type = "image";
                mediaList.addItem(item);
                // The two child entries are attached to this entry through addChild rather than to
                // the group, so the grid, which draws only mediaList.items, shows one cell for the
                // three of them.
                MediaItem item1 = new MediaItem(item);
                item1.thumbnail = "https://s-media-cache-ak0.pinimg.com/736x/ee/bb/50/eebb5059803dbddbe56a199309109b70--marc-hayden-california-dreamin.jpg";
                item1.title = "Marc Hayden California Dreaming";
                item1.type = "image";
                item.addChild(item1);
                MediaItem item2 = new MediaItem(item);
                item2.thumbnail = "https://s-media-cache-ak0.pinimg.com/736x/ee/bb/50/eebb5059803dbddbe56a199309109b70--marc-hayden-california-dreamin.jpg";
                item2.title = "Marc Hayden California Dreaming";
                item2.type = "image";
                item.addChild(item2);

                item = new MediaItem(null);
                item.thumbnail = "https://iso.500px.com/wp-content/uploads/2015/09/freckles_cover.jpeg";
                item.title = "Frecles Cover";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://iso.500px.com/wp-content/uploads/2015/09/popular17_cover.jpeg";
                item.title = "Popular Cover";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "http://www.tokkoro.com/picsup/1165657-anastasia-shcheglova.jpg";
                item.title = "Anastasia Shcheglova";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://iso.500px.com/wp-content/uploads/2017/05/Agata-Serge-Bokeh-500px-Class-166113405.jpg";
                item.title = "Learn \"How to Bokeh\" with Agata Serge";
                item.type = "image";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://iso.500px.com/wp-content/uploads/2015/05/dani_cover.jpeg";
                item.title = "Dani Diamond";
                item.type = "image";
                mediaList.addItem(item);

                Gson gson = new Gson();
                gson.toJson(mediaList);
            }
        }

        // Audio entries carry the stream address in url, which the click handler passes to the
        // shared media player; link is not read anywhere in this class.
        if(module.getName().equals("Audio Streaming")) {
            mediaList = new MediaGroup();
            mediaList.name = "Audio";
            {
                MediaItem item;

                item = new MediaItem(null);
                item.thumbnail = "https://yt3.ggpht.com/a-/ACSszfEbrB5DBpoGWTVz9PZLltebghD683Y1DmcTGQ=s900-mo-c-c0xffffffff-rj-k-no";
                item.link = "http://podcast.cbc.ca";
                item.url = "http://podcast.cbc.ca/mp3/hourlynews.mp3";
                item.title = "CBC Hourly News";
                item.type = "audio";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcRVhoUBfve01Kp4mkiY_K_xMFlKhwUSnjpn3-hTAoaxe0LvpydZ";
                item.link = "http://podcast.cbc.ca";
                item.url = "http://streams.blindy.tv:8000/comedy.mp3";
                item.title = "Comedy";
                item.type = "audio";
                mediaList.addItem(item);

                Gson gson = new Gson();
                gson.toJson(mediaList);
            }
        }

        // Video entries carry a playable address in url plus a title, both sent to the video
        // player activity; the last entry points at an HLS playlist rather than a single file.
        if(module.getName().equals("Movie & TV")) {
            mediaList = new MediaGroup();
            mediaList.name = "Audio";
            {
                MediaItem item;
                item = new MediaItem(null);
                item.thumbnail = "https://trailers.apple.com/ca/universal/the-grinch/images/thumbnail_source_6859.jpg";
                item.link = "http://podcast.cbc.ca";
                item.url = "http://trailers.apple.com/movies/universal/the-grinch/the-grinch-trailer-2_h720p.mov";
                item.title = "The Grinch Trailer";
                item.type = "video";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "http://oyster.ignimgs.com/wordpress/stg.ign.com/2018/04/incredibles.jpg";
                item.link = "http://podcast.cbc.ca";
                item.url = "http://movietrailers.apple.com/movies/pixar/incredibles-2/incredibles-2-trailer-2_h720p.mov";
                item.title = "Incredibles 2";
                item.type = "video";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "http://www.joblo.com/posters/images/full/Deadpool-poster-8.jpg";
                item.link = "";
                item.url = "http://movietrailers.apple.com/movies/fox/deadpool-2/deadpool-2-trailer-2_h720p.mov";
                item.title = "Deadpool";
                item.type = "video";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://images-na.ssl-images-amazon.com/images/I/A1t8xCe9jwL._SY679_.jpg";
                item.link = "";
                item.url = "http://movietrailers.apple.com/movies/marvel/avengers-infinity-war/avengers-infinity-war-trailer-2_h720p.mov";
                item.title = "Avengers: Infinity War";
                item.type = "video";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://images-na.ssl-images-amazon.com/images/I/71YwMxOTQXL._SY679_.jpg";
                item.link = "";
                item.url = "http://movietrailers.apple.com/movies/lucasfilm/starwarstheforceawakens/starwars-tvspot_h720p.mov";
                item.title = "Star Wars: The Force Awakens";
                item.type = "video";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://image.tmdb.org/t/p/original/5UYmMCSph2OLuqNZP5KKlKJabxP.jpg";
                item.link = "";
                item.url = "http://videos.hd-trailers.net/San_Andreas_2015_International_Trailer_3_5.1-720p-HDTN.mp4";
                item.title = "San Andreas";
                item.type = "video";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://i0.wp.com/f4umovies.com/wp-content/uploads/2017/03/z2sJd1OvAGZLxgjBdSnQoLCfn3M.jpg?fit=1200%2C1800";
                item.link = "";
                item.url = "http://movietrailers.apple.com/movies/paramount/missionimpossibleroguenation/missionimpossibleroguenation-tlr2_h720p.mov";
                item.title = "Mission: Impossible Rogue Nation";
                item.type = "video";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://s-media-cache-ak0.pinimg.com/originals/a6/eb/24/a6eb24368c8918d0cf0f13b20ac89ca1.jpg";
                item.link = "";
                item.url = "http://movietrailers.apple.com/movies/independent/darkwasthenight/darkwasthenight-tlr1_h720p.mov";
                item.title = "Dark Was the Night";
                item.type = "video";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://static1.squarespace.com/static/51b3dc8ee4b051b96ceb10de/t/5a85da1c9140b76f99954ff3/1518721566279/DWCIq9KUQAABqCw.jpg?format=750w";
                item.link = "";
                item.url = "http://movietrailers.apple.com/movies/wb/teen-titans-go-to-the-movies/teen-titans-go-to-the-movies-trailer-2_h720p.mov";
                item.title = "Teen Titans Go! To The Movies";
                item.type = "video";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://vignette.wikia.nocookie.net/disney/images/a/a7/Dumbo-1941-poster.jpg/revision/latest?cb=20140629032112";
                item.link = "";
                item.url = "http://movietrailers.apple.com/movies/disney/dumbo/dumbo-trailer-1_h720p.mov";
                item.title = "Dumbo";
                item.type = "video";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "https://vignette.wikia.nocookie.net/missionimpossible/images/c/cf/Mission_Impossible_Fallout_poster.jpg/revision/latest?cb=20180202011058";
                item.link = "";
                item.url = "http://movietrailers.apple.com/movies/paramount/mission-impossible-fallout/mission-impossible-fallout-trailer-2_h720p.mov";
                item.title = "Mission: Impossible - Fallout";
                item.type = "video";
                mediaList.addItem(item);

                item = new MediaItem(null);
                item.thumbnail = "http://www.urbanbees.eu/sites/default/files/5672/1539097700001_5298835104001_5240544495001-vs_3.jpg";
                item.link = "";
                item.url = "https://livehlsdai-i.akamaihd.net/hls/live/571640/telecinco/bitrate_2.m3u8";
                item.title = "M3U8 Test1";
                item.type = "video";
                mediaList.addItem(item);

                Gson gson = new Gson();
                gson.toJson(mediaList);
            }
        }
    }

    /**
     * All view wiring happens inside one try block, so the first exception is logged and every
     * later step is skipped; for example, when mediaList is null the adapter and the real click
     * listener are never set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // getView is non-null here because onCreateView returned a view and onViewCreated has
            // already run.
            final View view = getView();

            errorView = view.findViewById(R.id.error_view);
            gridView = view.findViewById(R.id.media_grid);

            // Spacer height is the action bar height minus 8 dp, with the full bar height as its
            // minimum; for a 168 px bar at density 3 that is 168 - 24 = 144 px, with a minimum of
            // 168 px.
            headerView = new View(getActivity());
            headerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight() - DisplayHelper.dpToPx(appContext, 8)));
            headerView.setMinimumHeight(actionBarHeight());
            headerView.setClickable(true);

            // The header is added before the adapter is set further down.
            gridView.addHeaderView(headerView);
            // Routes motion events to onUpOrCancelMotionEvent, which hides or shows the toolbar.
            gridView.setScrollViewCallbacks(this);
            gridView.setVerticalFadingEdgeEnabled(false);

            gridView.setVisibility(View.VISIBLE);
            // Three columns match the third-of-width decode size, and the click handler subtracts
            // getNumColumns to skip the header row.
            gridView.setNumColumns(3);

            // Any theme value other than exactly "DARK" takes the light footer colour; a null
            // PrimaryBgColor throws and ends setup through the catch.
            if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                errorView.setSubtitleColor(getResources().getColor(R.color.theme_dark_footer));
            } else {
                errorView.setSubtitleColor(getResources().getColor(R.color.theme_light_footer));
            }

            // A transparent cache colour hint lets the grid draw over the theme background while
            // scrolling.
            gridView.setCacheColorHint(Color.TRANSPARENT);

            swipeRefresh = view.findViewById(R.id.swipe_container);
            swipeRefresh.setOnRefreshListener(this);
            swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                    android.R.color.holo_orange_light, android.R.color.holo_green_light);

            // The spinner offsets are shifted down by the action bar height so the spinner appears
            // below the bar; with margins of 10 and 40 px and a 168 px bar it travels from 178 to
            // 208 px.
            int swipeRefreshTopProgressBarStart = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
            int swipeRefreshTopProgressBarEnd = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);

            int actionbarHeight = actionBarHeight();
            swipeRefresh.setProgressViewOffset(false, swipeRefreshTopProgressBarStart + actionbarHeight, actionbarHeight + swipeRefreshTopProgressBarEnd);

            // Only these two child views may start a pull-to-refresh gesture.
            swipeRefresh.setSwipeableChildren(R.id.media_grid, R.id.media_empty_container);

            // Each flag is restored only when its key was saved; otherwise the field keeps its
            // initial value.
            if (savedInstanceState != null && savedInstanceState.containsKey("STATE_PAUSE_ON_SCROLL")) {
                pauseOnScroll = savedInstanceState.getBoolean("STATE_PAUSE_ON_SCROLL", false);
            }

            if (savedInstanceState != null && savedInstanceState.containsKey("STATE_PAUSE_ON_FLING")) {
                pauseOnFling = savedInstanceState.getBoolean("STATE_PAUSE_ON_FLING", true);
            }

            // Placeholder listener: an AdapterView holds a single item-click listener, so the one
            // set after the adapter replaces it, and taps do nothing if setup fails in between.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });

            // Long presses on grid cells go through the fragment's context-menu callbacks.
            registerForContextMenu(gridView);

            appContext.analytics.trackScreen("FeedArticleList");

            // Recorded so that onConfigurationChanged can compare against the orientation in use
            // at creation.
            orientation = getActivity().getResources().getConfiguration().orientation;

            adContainer = getView().findViewById(R.id.admob_media);
            if (adHelper == null) {
                adHelper = new AdManager(getActivity());
            }
            // The ad is placed in the media slot each time the activity is created, reusing the
            // same AdManager.
            adHelper.showAd(adContainer, AdConfig.Placement.MEDIA);

            // Aliases the group's list rather than copying it, so the adapter, the click lookup
            // and the viewer link list all see the same order.
            items = mediaList.items;

            if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                // The row layout follows the theme; both variants must provide media_item_thumb
                // and media_item_title views for the adapter.
                adapter = new MediaGridAdapter(getContext(), mediaList.items, R.layout.media_grid_item2_dark);
            } else {
                adapter = new MediaGridAdapter(getContext(), mediaList.items, R.layout.media_grid_item2_light);
            }

            gridView.setAdapter(adapter);

            // Grid positions count the header cells first, so with 3 columns a tap on the first
            // entry reports position 3 and maps to index 0, while position 7 maps to index 4.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // the header row takes one position per column
                    MediaItem item = items.get(position - gridView.getNumColumns());
                    // Type checks are separate exact-string ifs; an entry whose type matches none
                    // of them is ignored on tap.
                    if (item.type.equals("image")) {
                        ArrayList<String> imageLinks = new ArrayList<String>();

                        // Every entry's thumbnail is collected in list order, so SELECTED_POSITION
                        // indexes the tapped entry within IMAGE_LINKS.
                        for (int i = 0; i < mediaList.items.size(); i++) {
                            imageLinks.add(mediaList.items.get(i).thumbnail);
                        }

                        Intent intent = new Intent(appContext, ImageViewerActivity.class);
                        intent.putExtra("SHARE_TITLE", "");
                        intent.putExtra("SHARE_URL", "");
                        intent.putExtra("SHOW_GALLERY_BUTTON", false);
                        intent.putExtra("SELECTED_POSITION", position - gridView.getNumColumns()); // - header
                        intent.putStringArrayListExtra("IMAGE_LINKS", imageLinks);
                        // The request code identifies this viewer launch in any result returned to
                        // the fragment.
                        startActivityForResult(intent, 10013);
                    }

                    // The audio player activity gets no extras: the source travels through the
                    // shared appContext.mediaPlayer, which is given the url twice and set not to
                    // be playing before the screen opens.
                    if (item.type.equals("audio")) {
                        appContext.mediaPlayer.setSource(item.url, item.url);
                        appContext.mediaPlayer.setPlaying(false);
                        Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                        startActivity(intent);
                    }

                    // Unlike the audio path, the video path passes the address and title as intent
                    // extras.
                    if (item.type.equals("video")) {
                        Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
                        intent.putExtra("URL", item.url);
                        intent.putExtra("TITLE", item.title);
                        startActivity(intent);
                    }
                }
            });

            // The error view is hidden only when every earlier step has succeeded.
            errorView.setVisibility(View.GONE);
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    /**
     * Enables pull-to-refresh only when the grid is scrolled to its very top, so a downward drag
     * in the middle of the list scrolls it instead of refreshing.
     */
    private final class GridScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // An empty or absent list counts as top 0, leaving the decision to firstVisibleItem
            // alone.
            int topRowVerticalPosition =
                    (view == null || view.getChildCount() == 0) ?
                            0 : view.getChildAt(0).getTop();
            // Both conditions are required: with first item 0 and its top at -12 px the refresh
            // stays disabled, and at 0 px it is enabled.
            swipeRefresh.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The grid's adapter is detached after super, and any exception from that is logged instead of
     * thrown.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        try {
            if (gridView != null) {
                gridView.setAdapter(null);
            }
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    /**
     * Only the two pause flags are saved; the entry list is rebuilt from the module name on
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("STATE_PAUSE_ON_SCROLL", pauseOnScroll);
        outState.putBoolean("STATE_PAUSE_ON_FLING", pauseOnFling);
    }


    /**
     * Uses the Activity overload of onAttach; the cast fails fast and the rethrown exception names
     * the activity that lacks MediaCallbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (MediaCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement MediaCallbacks");
        }
    }

    /**
     * Marks the list inactive in the shared state and, when that state has a source, stores the
     * entry at the grid's first visible position as topItem.
     */
    @Override
    public void onPause() {

        super.onPause();

        appContext.listActive = false;

        if (appContext.listState.source != null) {
            int index = gridView.getFirstVisiblePosition();

            // topItem is set only for an index above 0 and below the list size; with 10 shared
            // items, index 4 stores item 4, while index 0 or 12 stores null.
            if (gridView != null && index > 0 && appContext.listState.items != null &&  appContext.listState.items.size() > 0 && index < appContext.listState.items.size()) {
                appContext.listState.topItem = appContext.listState.items.get(index);
            } else {
                appContext.listState.topItem = null;
            }
        }
    }

    /**
     * Shows the toolbar if a previous scroll hid it, then installs a fresh scroll listener on each
     * resume, replacing the one set before.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mainActivity.isToolbarHidden()) {
            mainActivity.showToolbar(0, false);
        }

        gridView.setOnScrollListener(new GridScrollListener());
    }

    /**
     * An UP scroll hides a shown toolbar and a DOWN scroll shows a hidden one; other states leave
     * it as it is.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            if (mainActivity.isToolbarShown()) {
                mainActivity.hideToolbar();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!mainActivity.isToolbarShown()) {
                mainActivity.showToolbar(0, true);
            }
        }
    }

    /**
     * No data is reloaded: the spinner is only stopped one second later through the handler.
     */
    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 1000);
    }

    /**
     * Binds MediaItem entries to grid cells, reusing recycled cells through a ViewHolder stored as
     * the view tag.
     */
    public final class MediaGridAdapter extends ArrayAdapter<MediaItem> {
        private int layoutResId;
        private LayoutInflater inflater;
        private int padding = 0;
        private ApplicationContext appContext;

        public MediaGridAdapter(Context context, ArrayList<MediaItem> items, int layoutResId) {
            // The resource given to super is never inflated by this adapter, because its getView
            // inflates layoutResId instead.
            super(context, R.layout.media, items);
            this.appContext = (ApplicationContext) context.getApplicationContext();
            this.layoutResId = layoutResId;
            // Rows are inflated through the application context, so they take the application
            // theme rather than the activity's.
            this.inflater = (LayoutInflater) this.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            padding = DisplayHelper.dpToPx(context, 6);
        }

        /**
         * A recycled view reuses its tagged holder, and a new view is inflated and tagged once.
         * Image failures fall back to the pixel placeholder, and any other failure is logged and
         * the view is returned as it is.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            try {
                ViewHolder viewHolder;
                if (view != null) {
                    viewHolder = (ViewHolder) view.getTag();
                } else {
                    view = inflater.inflate(layoutResId, null, false);
                    viewHolder = new ViewHolder();

                    viewHolder.thumbnail = view.findViewById(R.id.media_item_thumb);
                    viewHolder.title = view.findViewById(R.id.media_item_title);

                    view.setTag(viewHolder);
                }

                MediaItem item = getItem(position);
                {

                    try {
                        viewHolder.thumbnail.setVisibility(View.VISIBLE);
                        // Only values starting with "http" (which includes https) are loaded; null
                        // or other values show the placeholder.
                        if ((item.thumbnail != null) && (item.thumbnail.startsWith("http"))) {

                            final Uri uri = Uri.parse(item.thumbnail);

                            String thumbnailHash = null;
                            // The hash is computed on the first bind and cached on the entry, so
                            // later binds reuse it.
                            if (item.thumbnailHash == null) {
                                if (item.thumbnail != null) {
                                    item.thumbnailHash = HashHelper.hash(item.thumbnail);
                                    thumbnailHash = item.thumbnailHash;
                                }
                            } else {
                                thumbnailHash = item.thumbnailHash;
                            }

                            // the cached copy is tried before the original
                            ImageRequestBuilder cachedBuilder = ImageRequestBuilder.newBuilderWithSource(appContext.imageCache.getCacheUri(thumbnailHash));
                            // Both requests share the same settings and imageSize, so a cached hit
                            // and the network image decode at the same size.
                            cachedBuilder.setLocalThumbnailPreviewsEnabled(false);
                            cachedBuilder.setProgressiveRenderingEnabled(false);
                            cachedBuilder.setResizeOptions(imageSize);
                            ImageRequest requestCached = cachedBuilder.build();

                            ImageRequestBuilder realBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
                            realBuilder.setLocalThumbnailPreviewsEnabled(false);
                            realBuilder.setProgressiveRenderingEnabled(false);
                            realBuilder.setResizeOptions(imageSize);
                            ImageRequest requestReal = realBuilder.build();

                            // Fresco shows the first of the listed requests that is available,
                            // which here is the cached copy from appContext.imageCache, before
                            // falling back to the original address.
                            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                                    .setFirstAvailableImageRequests(new ImageRequest[]{requestCached, requestReal});
                            // Animated images start playing as soon as they load.
                            controllerBuilder.setAutoPlayAnimations(true);
                            // Passing the cell's current controller lets Fresco reuse it when a
                            // recycled cell is rebound.
                            AbstractDraweeController controller = controllerBuilder
                                    .setOldController(viewHolder.thumbnail.getController())
                                    .build();
                            viewHolder.thumbnail.setController(controller);

                        } else {
                            viewHolder.thumbnail.setImageURI(PIXEL_URI);
                        }
                    } catch (Exception ex) {
                        // Any exception while building the image requests leaves the cell showing
                        // the placeholder instead of a stale image.
                        viewHolder.thumbnail.setImageURI(PIXEL_URI);
                        Logger.log(ex);
                    }

                    // The title is bound whether or not the image succeeded.
                    bindTitle(viewHolder, item);
                }

            } catch (Exception ex) {
                Logger.log(ex);
            }
            return view;
        }
    }

    /**
     * Caches a cell's image and title views so a recycled cell is rebound without repeating
     * findViewById.
     */
    public final class ViewHolder {
        public SimpleDraweeView thumbnail;
        public TextView title;
    }


    /**
     * Static so it can be called with any holder; a null title in the entry clears the text view.
     */
    public static void bindTitle(ViewHolder viewHolder, MediaItem item) {
        viewHolder.title.setText(item.title);
    }

    /**
     * Called only when the activity handles configuration changes itself, so the fragment survives
     * rotation and has to resize the spacer for the new action bar height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ConfigurationManager.apply(getActivity());
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
        }
        // Both orientations compute the same spacer height from a fresh actionBarHeight lookup; an
        // undefined orientation leaves the spacer unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            headerView.getLayoutParams().height = actionBarHeight() - DisplayHelper.dpToPx(appContext, 8);
            headerView.setMinimumHeight(actionBarHeight());
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            headerView.getLayoutParams().height = actionBarHeight() - DisplayHelper.dpToPx(appContext, 8);
            headerView.setMinimumHeight(actionBarHeight());
        }
    }

    /**
     * Required by ObservableScrollViewCallbacks; down presses need no handling here.
     */
    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Scroll offsets are not tracked; toolbar visibility is driven only by
     * onUpOrCancelMotionEvent.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }


    /**
     * Always reports the header as hidden to HeaderStateProvider callers.
     */
    @Override
    public boolean isHeaderVisible() {
        return false;
    }
}
