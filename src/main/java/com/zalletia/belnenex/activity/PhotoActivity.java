/*
 * Registers itself as the static instance, starts the storage search in initData and fills the
 * album list once the searcher reports completion. Opening an album replaces photoList and swaps
 * the album list for a three-column grid; back returns from the grid to the albums first and
 * finishes only when the albums show. A photo tap passes only its position in photoList as an
 * extra.
 */
package com.zalletia.belnenex.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.AlbumAdapter;
import app.ui.adapter.PhotoGridAdapter;

import com.zalletia.belnenex.R;
import com.zalletia.belnenex.bean.AlbumItem;
import com.zalletia.belnenex.bean.PhotoItem;
import com.zalletia.escreen.util.FileSearcher;
import com.zalletia.escreen.util.SearchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's photos by album, as the storage search finds them: an album opens its photos in a
 * grid, and a photo opens ImageActivity, which pages through this album's photoList on the box.
 */
public class PhotoActivity extends BaseActivity implements SearchListener {
    /**
     * Set in initView, so getInstance returns the most recently created screen.
     */
    private static PhotoActivity instance;
    /** The photos of the open album. */
    public List<PhotoItem> photoList = new ArrayList<>();
    private final List<AlbumItem> albums = new ArrayList<>();
    private RecyclerView albumView, photoView;

    public static PhotoActivity getInstance() {
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo;
    }

    @Override
    protected void initView() {
        instance = this;
        findViewById(R.id.ivLeft).setOnClickListener(this);
        albumView = (RecyclerView) findViewById(R.id.rv_album);
        albumView.setLayoutManager(new LinearLayoutManager(this));
        photoView = (RecyclerView) findViewById(R.id.rv_photo);
        photoView.setLayoutManager(new GridLayoutManager(this, 3));
    }

    @Override
    protected void initData() {
        FileSearcher.getInstance().startSearch(this);
    }

    @Override
    protected void initListener() {
        AlbumAdapter albumAdapter = new AlbumAdapter(this, albums);
        // The adapter shares albums, so refilling that list and notifying is how search results
        // reach the view.
        albumAdapter.setOnItemClickListener((adapter, position) -> openAlbum(albums.get(position)));
        albumView.setAdapter(albumAdapter);
    }

    @Override
    public void onSearchComplete() {
        albums.clear();
        // Iterates a copy of the searcher's folders, so the loop runs over a fixed snapshot.
        for (Object folder : new ArrayList<Object>(FileSearcher.getInstance().getFolders())) {
            List<?> images = FileSearcher.getInstance().getImagesIn((File) folder);
            // The folder's first image becomes the album cover, so each folder must hold at least
            // one image.
            AlbumItem album = new AlbumItem((File) folder, ((File) images.get(0)).getAbsolutePath());
            album.setPhotoCount(images.size());
            albums.add(album);
        }
        albumView.getAdapter().notifyDataSetChanged();
    }

    private void openAlbum(AlbumItem album) {
        // A new list rather than clear(), so a list handed out for an earlier album is left as it
        // was.
        photoList = new ArrayList<>();
        for (Object image : FileSearcher.getInstance().getImagesIn(new File(album.getPathName()))) {
            photoList.add(new PhotoItem((File) image));
        }
        PhotoGridAdapter photoAdapter = new PhotoGridAdapter(this, photoList);
        photoAdapter.setOnItemClickListener((adapter, position) -> startActivity(new Intent(this, ImageActivity.class)
                .putExtra("com.belnenex.optoma.extra.PHOTO_INDEX", position)));
        photoView.setAdapter(photoAdapter);
        albumView.setVisibility(View.GONE);
        photoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Back first leaves the grid for the album list; only from the album list does it close
        // the screen.
        if (v.getId() == R.id.ivLeft && photoView.getVisibility() == View.VISIBLE) {
            photoView.setVisibility(View.GONE);
            albumView.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.ivLeft) {
            finish();
        }
    }
}
