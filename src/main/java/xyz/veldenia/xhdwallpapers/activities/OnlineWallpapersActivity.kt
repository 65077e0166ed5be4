/*
 * Shows four wallpaper tabs in a ViewPager and keeps a bottom navigation bar in step with them.
 * onCreate builds the view model, sends the user's info through it, wires the back button and both
 * listeners, and only then fills the pager. A tab tap moves the pager by index, and a swipe checks
 * the matching menu item. The two when blocks and the order of the addFragment calls must agree (0
 * Recent, 1 Random, 2 Popular, 3 Category). Views are looked up by id on each call, not cached.
 */
package xyz.veldenia.xhdwallpapers.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationView

import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.adapters.ViewPagerAdapter
import xyz.veldenia.xhdwallpapers.apis.APIHelper
import xyz.veldenia.xhdwallpapers.apis.MainViewModel
import xyz.veldenia.xhdwallpapers.apis.RetrofitBuilder
import xyz.veldenia.xhdwallpapers.apis.ViewModelFactory
import xyz.veldenia.xhdwallpapers.base.BaseActivity
import xyz.veldenia.xhdwallpapers.fragments.CategoryFragment
import xyz.veldenia.xhdwallpapers.fragments.PopularWallpaperFragment
import xyz.veldenia.xhdwallpapers.fragments.RandomWallpaperFragment
import xyz.veldenia.xhdwallpapers.fragments.RecentWallpaperFragment
import xyz.veldenia.xhdwallpapers.utils.APIUtils

class OnlineWallpapersActivity : BaseActivity(), View.OnClickListener, ViewPager.OnPageChangeListener,
    BottomNavigationView.OnNavigationItemSelectedListener {

    private lateinit var viewModel: MainViewModel
    private lateinit var viewPagerAdapter: ViewPagerAdapter

    companion object {
        /**
         * Only builds the Intent; the caller has to pass it to startActivity.
         */
        fun launchActivity(context: Context): Intent {
            return Intent(context, OnlineWallpapersActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_wallpapers)
        // initViews runs first, so the page-change listener is registered before the adapter is
        // attached in setUpViewPager.
        initViews()
        setUpViewPager()
    }

    /**
     * Method to initialize views
     */
    private fun initViews() {
        //Initialize API helper
        val apiHelper = APIHelper(RetrofitBuilder.getApiService(this))

        //Init retrofit view model
        viewModel = ViewModelProvider(
            this,
            ViewModelFactory(apiHelper)
        ).get(MainViewModel::class.java)

        //Add or update user information
        viewModel.addUpdateUserInfoAPI(this, APIUtils.getUserInfo(this)).observe(this, {

        })

        /**
         * Set on click listener for back button
         */
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener(this)

        /**
         * To listen bottom navigation view tab selection
         */
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).setOnNavigationItemSelectedListener(this)

        /*
        * To listen view pager page changes
        * */
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(this)
    }

    /**
     * Method to set view pager
     */
    private fun setUpViewPager() {
        // Any exception while building the pager is printed and swallowed. If it is thrown before
        // the adapter is set, the activity stays open with an empty pager.
        try {
            // Set up the ViewPager with the sections adapter.
            viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
            // The order of these calls fixes the page indices used by onNavigationItemSelected and
            // onPageSelected, so reordering them means updating both.
            viewPagerAdapter.addFragment(RecentWallpaperFragment(), "Recent")
            viewPagerAdapter.addFragment(RandomWallpaperFragment(), "Random")
            viewPagerAdapter.addFragment(PopularWallpaperFragment(), "Popular")
            viewPagerAdapter.addFragment(CategoryFragment(), "Category")
            // The limit equals the page count (4), so once a page is created, every other page
            // stays retained instead of being rebuilt when the user swipes away.
            findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = viewPagerAdapter.count
            findViewById<ViewPager>(R.id.viewPager).adapter = viewPagerAdapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Maps a menu id to a page index. For example, navigation_popular sets page 2. Any id not
     * listed falls back to page 0.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.navigation_recent -> {
                findViewById<ViewPager>(R.id.viewPager).currentItem = 0
            }

            R.id.navigation_random -> {
                findViewById<ViewPager>(R.id.viewPager).currentItem = 1
            }

            R.id.navigation_popular -> {
                findViewById<ViewPager>(R.id.viewPager).currentItem = 2
            }

            R.id.navigation_category -> {
                findViewById<ViewPager>(R.id.viewPager).currentItem = 3
            }

            else -> {
                findViewById<ViewPager>(R.id.viewPager).currentItem = 0
            }
        }
        // Returning true lets the BottomNavigationView show the tapped item as selected.
        return true
    }

    /**
     * Empty bodies required by ViewPager.OnPageChangeListener; only onPageSelected is used.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Reverse of onNavigationItemSelected: a swipe to position 3 checks navigation_category, and
     * an out-of-range position checks Recent. Setting isChecked only updates the menu state, so it
     * does not call onNavigationItemSelected again.
     */
    override fun onPageSelected(position: Int) {
        when (position) {
            0 -> {
                findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.findItem(R.id.navigation_recent).isChecked = true
            }
            1 -> {
                findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.findItem(R.id.navigation_random).isChecked = true
            }
            2 -> {
                findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.findItem(R.id.navigation_popular).isChecked = true
            }
            3 -> {
                findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.findItem(R.id.navigation_category).isChecked = true
            }
            else -> {
                findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.findItem(R.id.navigation_recent).isChecked = true
            }
        }
    }

    /**
     * A null view or any id other than ivBack does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
        }
    }
}
