/*
 * Builds a screen with a side drawer, a content frame that holds one page at a time, and a bottom
 * banner. onCreate inflates the layout, ties the toolbar toggle to the drawer, makes this activity
 * the drawer item listener, creates Billing and asks Ecpm for a mediation order to build the
 * banner from. Pages go into the content frame through openFragment, and getActiveFragment reads
 * back whichever page is there, so onKeyDown can offer the back key to that page first. The base
 * onNavigationItemSelected only closes the drawer and returns false. The BillingListener methods
 * here only log.
 */
package mobi.ixlarel.library.core.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.Queue;

import mobi.ixlarel.library.core.Iab.Purchase;
import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.ads.AdBanner;
import mobi.ixlarel.library.core.ads.AdUnit;
import mobi.ixlarel.library.core.ads.Ecpm;
import mobi.ixlarel.library.core.component.Billing;
import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.library.core.fragment.BaseListFragment;
import mobi.ixlarel.library.core.utils.Utils;

/**
 * An activity with a drawer menu, one page at a time in the content frame, and a banner at the
 * bottom. A page that is opened onto the back stack is popped by the back key.
 */
public abstract class BaseDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, Billing.BillingListener {

    /**
     * Set before super.onCreate to hide the system bars.
     */
    protected boolean _immersiveMode;
    /**
     * Protected so subclasses can start purchases with it; it stays null until onCreate runs.
     */
    protected Billing _billing;

    private DrawerLayout _drawerLayout;
    private NavigationView _navigationView;
    /**
     * Stays null until Ecpm delivers a result while the activity is still alive, so onDestroy
     * checks it before use.
     */
    private AdUnit _adBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        _drawerLayout = findViewById(R.id.drawerLayout);
        // The toggle puts the drawer icon on the toolbar and opens or closes the drawer on tap;
        // syncState makes the icon match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, _drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        _drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        _navigationView = findViewById(R.id.navigationView);
        _navigationView.setNavigationItemSelectedListener(this);

        // Billing starts connecting to the store at once and, if the connection succeeds,
        // refreshes the owned skus it keeps on the device.
        _billing = new Billing(this);

        // No mediation order comes for an ads-free owner, so no banner is made.
        final ViewGroup banner = findViewById(R.id.bannerAdBottom);
        // The isDestroyed check stops a banner from being built after onDestroy has run, because
        // nothing would destroy that banner afterwards.
        Ecpm.getResult(this, new Ecpm.EcpmListener() {
            @Override
            public void onEcpmDataReady(Queue<String> ecpmQueueBanner, Queue<String> ecpmQueueRec, int reloadSeconds) {
                if (!isDestroyed())
                    _adBanner = new AdBanner(BaseDrawerActivity.this, banner, ecpmQueueBanner, reloadSeconds, new AdUnit.AdUnitListener() {
                        @Override
                        public void onNoAdToShow() {
                            AdUnit.adLog("Banner", "no ad to show");
                        }
                    });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending reload and releases the current network's ad.
        if (_adBanner != null)
            _adBanner.destroy();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Set again on every focus gain because the flags can be cleared while another window has
        // focus; the LAYOUT flags keep the content sized as if the bars were hidden.
        if (hasFocus && _immersiveMode)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * The back key goes first to the active page; only a key the page does not use reaches
     * onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is routed to the page; every other key goes straight to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getActiveFragment();
            // Both page base classes declare their own onBackKeyPressed, so both are checked; true
            // consumes the key, and a page of any other type, or no page, falls through to super.
            if ((fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackKeyPressed())
                    || (fragment instanceof BaseListFragment && ((BaseListFragment) fragment).onBackKeyPressed()))
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning false leaves the item unselected in the drawer; an override that handles an
        // item returns true, which also makes doMenuClick select it.
        closeDrawer();
        return false;
    }

    /**
     * Acts as a tap on the drawer item with this id; the item shows as selected when its handler
     * returns true.
     */
    public void doMenuClick(int id) {
        // Goes through the same handler as a tap, so the drawer closes as well; setCheckedItem is
        // called here because a direct call does not select the item by itself.
        if (onNavigationItemSelected(_navigationView.getMenu().findItem(id)))
            _navigationView.setCheckedItem(id);
    }

    public void setMenuVisible(int id, boolean visible) {
        _navigationView.getMenu().findItem(id).setVisible(visible);
    }

    public void openDrawer() {
        _drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        _drawerLayout.closeDrawer(GravityCompat.START);
    }

    public boolean isDrawerOpen() {
        return _drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public Fragment getActiveFragment() {
        // Null when no page has been committed yet; commit runs later, so a call right after
        // openFragment can still return the previous page.
        return getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    public void clearBackStack() {
        // Pops every back-stack entry, which leaves the last page opened without addToBackStack in
        // the frame; like commit, this takes effect later.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Defaults to adding the page to the back stack, with fades.
     */
    public void openFragment(Fragment fragment) {
        openFragment(fragment, true);
    }

    /**
     * Defaults to fading.
     */
    public void openFragment(Fragment fragment, boolean addToBackStack) {
        openFragment(fragment, addToBackStack, true);
    }

    /**
     * Replaces the page in the content frame.
     */
    public void openFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop enter and pop exit, so a back-key pop fades as
        // well.
        if (animate)
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(R.id.contentFrame, fragment);
        // Without a back-stack entry, back cannot return to the replaced page, which is removed
        // for good.
        if (addToBackStack)
            transaction.addToBackStack(null);
        // Commit is asynchronous, and it throws if called after the activity's state has been
        // saved.
        transaction.commit();
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        // Only logs; a subclass overrides this to react when the sku it bought becomes owned.
        Utils.log(this, "purchased " + purchase.getSku());
    }

    @Override
    public void onConsumeSuccess(Purchase purchase) {
        Utils.log(this, "consumed " + purchase.getSku());
    }
}
