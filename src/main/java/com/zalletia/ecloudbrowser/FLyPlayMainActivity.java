/*
 * A tabbed main screen: a ViewPager shows one fragment for each enabled section, and four radio
 * buttons jump the pager to the page holding their section's fragment type. onCreate loads the app
 * config, binds the radios, builds the fragment list from the show flags, and then attaches the
 * adapter, an update handler and a background update check. Back presses go first to an
 * OnlineVideoFragment on the current page when there is one.
 */
package com.zalletia.ecloudbrowser;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.R;
import com.zalletia.update.ProgramUpdater;

import java.util.ArrayList;

public class FLyPlayMainActivity extends FragmentActivity implements View.OnClickListener 
{

	RadioButton videoRadio;
	RadioButton gamesRadio;
	RadioButton fmRadio;
	RadioButton bookmarkRadio;
	Fragment videoFragment;
	private Fragment gamesFragment;
	private Fragment fmFragment;
	private Fragment bookmarkFragment;
	private ViewPager pager;
	private FragmentPagerAdapter pagerAdapter;
	Handler handler;
	private ContextApp app;
	/**
	 * Section switches read by initFragments; with these values the list holds the sites, games
	 * and bookmark fragments in that order, and the fm radio is hidden.
	 */
	private boolean showVideo = true;
	private boolean showGames = true;
	private boolean showFm = false;
	private boolean showBookmark = true;
	/**
	 * Page order of the pager; it is a raw ArrayList, so onClick finds a page by instanceof checks
	 * on its entries.
	 */
	ArrayList fragments = new ArrayList();

	private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);
	/**
	 * Finds a page by the tag FragmentPagerAdapter gives its fragments, built from the pager id
	 * and the item id; it returns null until that page has been created.
	 */
	private Fragment getPagerFragment(int itemId)
	{
		
		return getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + itemId);
		
	}
	
	
	@Override
	public void onBackPressed()
	{
		// Only an OnlineVideoFragment page lets its goBack decide: true passes the press to the
		// activity, and false lets the fragment keep it.
		if(getPagerFragment(pager.getCurrentItem()) instanceof OnlineVideoFragment)
        {
                if(((OnlineVideoFragment)getPagerFragment(pager.getCurrentItem())).goBack())
                        super.onBackPressed();
        }       
		else
			super.onBackPressed();
	}

	void initFragments()
	{
		// Clearing first means a repeat call rebuilds the pages instead of adding duplicates.
		fragments.clear();
		
		if(!showVideo)
		{
			videoRadio.setVisibility(View.GONE);
		}
		else
		{
			videoFragment = new SitesFragment();
			fragments.add(videoFragment);
			
		}
		
		if(!showGames)
		{
			gamesRadio.setVisibility(View.GONE);
		}
		else
		{
			gamesFragment = new GamesFragment();
			fragments.add(gamesFragment);
		}
		
		if(!showFm)
		{
			fmRadio.setVisibility(View.GONE);
		}
		else
		{
			fmFragment = new OnlineVideoFragment();
			fragments.add(new OnlineVideoFragment());
		}
		
		if(!showBookmark)
		{
			bookmarkRadio.setVisibility(View.GONE);
		}
		else
		{
			bookmarkFragment = new BookmarkFragment();
			fragments.add(new BookmarkFragment());
		}
	}
	
	FragmentPagerAdapter createPagerAdapter()
	{
		return new FragmentPagerAdapterImpl(this, getSupportFragmentManager());
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		// Each case scans the whole list; if several entries match, the last match becomes the
		// current page.
		case R.id.online_video:
			for(int i = 0; i < fragments.size(); i++)
			{
				if(fragments.get(i) instanceof SitesFragment)
				{
					pager.setCurrentItem(i);
				}
			}
			break;
		case R.id.online_fm:
			for(int i = 0; i < fragments.size(); i++)
			{
				if(fragments.get(i) instanceof OnlineVideoFragment)
				{
					pager.setCurrentItem(i);
				}
			}
			break;
		case R.id.online_games:
			for(int i =0; i < fragments.size(); i++)
			{
				if(fragments.get(i) instanceof GamesFragment)
				{
					pager.setCurrentItem(i);
				}
			}
			break;
		case R.id.online_bookmark:
			for(int i =0; i < fragments.size(); i++)
			{
				if(fragments.get(i) instanceof BookmarkFragment)
				{
					pager.setCurrentItem(i);
				}
			}
			break;
		}
		
		
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_pager);
		
		app = (ContextApp)getApplication();
		app.loadConfig();
		
		pager = (ViewPager) findViewById(R.id.pager);


		
		videoRadio = (RadioButton)findViewById(R.id.online_video);
		gamesRadio = (RadioButton)findViewById(R.id.online_games);
		fmRadio = (RadioButton)findViewById(R.id.online_fm);
		bookmarkRadio = (RadioButton)findViewById(R.id.online_bookmark);
		
		videoRadio.setOnClickListener(this);
		gamesRadio.setOnClickListener(this);
		fmRadio.setOnClickListener(this);
		bookmarkRadio.setOnClickListener(this);
		
		pager.setOnPageChangeListener(pageChangeListener);
		


		// Needs the radio buttons bound above, since it may hide them, and runs before the adapter
		// is created.
		initFragments();

		pagerAdapter = createPagerAdapter();
		pager.setAdapter(pagerAdapter);
		
		handler = new UpdateHandler(this);
		
		// The update location comes from a system property, with the built-in default used when
		// the property is not set.
		ProgramUpdater update = new ProgramUpdater(this, System.getProperty("belnenex.program.update.url", "http://updates.example/app/update/flyplay/flyplay_update.xml"));
		update.checkInBackground();
		update.setListener(new SourceUpdateListener(this));
		
	}

	@Override
	public void onPause()
	{
		super.onPause();
		com.a.a.d.b(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		com.a.a.d.a(this);
	}
}
