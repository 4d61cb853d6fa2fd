/*
 * Shows a grid of video sites built from three sources. The first is a built-in table of sites
 * with icons. The second is a default list parsed from online_video.xml, using a saved file when
 * one exists and the bundled asset otherwise. The third is the user's added URLs from the bookmark
 * store. loadSites fills defaultItems and attaches the grid adapter. refreshItems, which runs on
 * every resume, rebuilds allItems as defaultItems followed by bookmarkItems and notifies the
 * adapter. When the locale's language does not end in "zh", the parsed list is replaced by a
 * single YouTube entry.
 */
package com.zalletia.ecloudbrowser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalletia.bookmark.BookmarkConfig;
import com.zalletia.bookmark.BookmarkItem;
import com.zalletia.bookmark.BookmarkManager;
import com.zalletia.escreen.util.Logger;
import com.zalletia.belnenex.R;
import com.zalletia.common.WebVideoItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SitesFragment extends Fragment {

    private Button leftButton = null;

    private Button rightButton = null;

    boolean editMode;

    /**
     * The built-in site table. It is used only to give parsed entries an icon by matching names.
     */
    private List sites = new ArrayList();

    /**
     * The entries filled by loadSites; they always come first in allItems.
     */
    List defaultItems = new ArrayList();

    private List bookmarkItems = new ArrayList();

    /**
     * Rebuilt by every refreshItems call: defaultItems first, then bookmarkItems.
     */
    List allItems = new ArrayList();

    extendGridview sitesGridview = null;

    /**
     * Created in a field initialiser, before any view exists. loadSites attaches it to the grid,
     * and the same instance is reused on every load.
     */
    SitesGridAdapter gridAdapter = new SitesGridAdapter(this);

    private String pendingUrl = null;

    private View rootView;

    /**
     * Compares the language code with endsWith, so any Chinese region counts.
     */
    private boolean isChineseLocale() {
        return getResources().getConfiguration().locale.getLanguage().endsWith("zh");
    }

    /**
     * Must run after rootView is inflated, and before loadSites, which uses sitesGridview.
     */
    public void initGridView() {
        this.sitesGridview = (extendGridview) this.rootView.findViewById(R.id.sites_gridview);
        this.sitesGridview.setOnTouchBlankPositionListener(new GridBlankTouchHandler(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.choose, container, false);
        // Each entry pairs a display name with a URL and an icon. loadSites compares the name with
        // each parsed entry's name, ignoring case.
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_iqiyi), "http://www.iqiyi.com", R.drawable.qiyi));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_youku), "http://www.youku.com", R.drawable.youku));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_tudou), "http://www.tudou.com", R.drawable.tudou));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_fengxing), "http://www.funshion.com", R.drawable.fengxing));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_pptv), "http://v.pptv.com", R.drawable.pptv));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_tencent), "http://v.qq.com", R.drawable.tengxun));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_sohu), "http://tv.sohu.com", R.drawable.sohu));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_baidu), "http://video.baidu.com", R.drawable.baidu));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_sina), "http://video.sina.com.cn", R.drawable.sina));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_m1905), "http://www.m1905.com", R.drawable.dianyingwang));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_56), "http://www.56.com", R.drawable.v56));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_letv), "http://www.letv.com", R.drawable.leshi));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_kumi), "http://ipad.kumi.cn", R.drawable.kumi));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_bilibili), "http://bilibili.smgbb.cn", R.drawable.bilibili));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_yinyuetai), "http://www.yinyuetai.com", R.drawable.yinyuetai));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_ifeng), "http://v.ifeng.com", R.drawable.ifeng));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_ku6), "http://www.ku6.com", R.drawable.ku6));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_163), "http://open.163.com", R.drawable.open163));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_soku), "http://www.soku.com/channel/index______1.html", R.drawable.soku));
        sites.add(new SiteEntry(this, getResources().getString(R.string.text_youtube), "http://www.youtube.com", R.drawable.youtube));
        // The grid view must be looked up here before loadSites attaches the adapter to it.
        initGridView();
        loadSites();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshItems();
    }

    public void loadSites() {
        BookmarkXmlParser bookmarkXmlParser = new BookmarkXmlParser();
        try {
            File savedFile = new File(getActivity().getFilesDir().getPath() + "online_video.xml");
            ArrayList video_list;
            // A saved file at this path is used ahead of the bundled asset of the same name.
            if (savedFile.exists()) {
                Logger.error("if xml path is " + savedFile.getAbsolutePath());
                video_list = bookmarkXmlParser.parseBookmarks(new FileInputStream(savedFile));
            } else {
                Logger.error("else xml path is " + savedFile.getAbsolutePath());
                video_list = bookmarkXmlParser.parseBookmarks(getResources().getAssets().open("online_video.xml"));
            }
            // Each parsed entry gets the icon of any built-in site whose name matches, ignoring
            // case; unmatched entries keep the image id the parser gave them. If parsing returns
            // null, matching is skipped, but the addAll below then throws. The empty catch absorbs
            // that, leaving defaultItems empty and the adapter not attached.
            if (video_list != null) {
                Iterator iterator = video_list.iterator();
                while (iterator.hasNext()) {
                    WebVideoItem item = (WebVideoItem) iterator.next();
                    Iterator siteIterator = sites.iterator();
                    while (siteIterator.hasNext()) {
                        SiteEntry site = (SiteEntry) siteIterator.next();
                        if (item.getName().equalsIgnoreCase(site.name)) {
                            item.setImageResId(site.iconResId);
                        }
                    }
                }
            }
            // Cleared first, so repeated loads (the update handler calls loadSites again) do not
            // duplicate entries.
            defaultItems.clear();
            if (isChineseLocale()) {
                defaultItems.addAll(video_list);
            } else {
                defaultItems.add(new WebVideoItem(getString(R.string.text_youtube), "http://www.youtube.com", R.drawable.youtube));
            }
            // Attached only after defaultItems is filled. Any exception earlier in the method
            // skips this step, because the catch is empty.
            sitesGridview.setAdapter(gridAdapter);
            Logger.error("init data");
        } catch (Exception e) {
        }
    }

    public void refreshItems() {
        allItems.clear();
        bookmarkItems.clear();
        // Reads the user-added URL table, not the table the bookmark list uses. Each row becomes a
        // WebVideoItem with the generic web-video icon.
        List data = BookmarkManager.getInstance(getActivity()).queryBookmarks(BookmarkConfig.urlAddTable);
        int size = data.size();
        for (int i = 0; i < size; i++) {
            bookmarkItems.add(new WebVideoItem(((BookmarkItem) data.get(i)).getTitle(), ((BookmarkItem) data.get(i)).getUrl(), R.drawable.webvideo_default));
        }
        // Defaults come first, then the user's URLs. Example: with 20 defaults and 2 added URLs,
        // allItems indexes 20 and 21 hold the user's entries.
        allItems.addAll(defaultItems);
        allItems.addAll(bookmarkItems);
        gridAdapter.notifyDataSetChanged();
    }
}
