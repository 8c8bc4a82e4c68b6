/*
 * Base activity that makes a Toolbar the support action bar and, when the layout holds a
 * DrawerLayout, ties a drawer toggle to it. Both views are looked up in onContentChanged, toolbar
 * first. Both setToolbar and that lookup rebuild the toggle, which needs the layout and the
 * current toolbar. The home item opens the drawer or navigates up, Back closes an open drawer
 * first, and expanding the search item hides the other items of the menu kept from
 * onCreateOptionsMenu.
 */
package com.talnemex.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.talnemex.smartphone.StringIds;
import com.talnemex.smartphone.ViewIds;

public class DrawerActivity
  extends TvBaseActivity
{
  /**
   * Protected so subclasses can post work to it; it is null before onCreate.
   */
  protected Handler handler;
  private Toolbar defaultToolbar;
  /**
   * The toolbar currently used as the action bar: either the default one or one passed to
   * setToolbar.
   */
  private Toolbar toolbar;
  private DrawerLayout drawerLayout;
  private DrawerToggle drawerToggle;
  private Menu optionsMenu;
  
  private void setupDrawerToggle()
  {
    if ((this.drawerLayout != null) && (this.toolbar != null))
    {
      // The old toggle is kept so its indicator setting can carry over to the new one.
      ActionBarDrawerToggle previousDrawerToggle = this.drawerToggle;
      this.drawerToggle = createDrawerToggle(this.drawerLayout, this.toolbar);
      this.drawerLayout.addDrawerListener(this.drawerToggle);
      // ActionBarDrawerToggle calls this listener when its drawer indicator is disabled, so the
      // toolbar button then navigates up.
      this.drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          DrawerActivity.this.navigateUp();
        }
      });
      // This must follow the assignment above, because setDrawerIndicatorEnabled acts on the
      // current toggle. A first toggle starts with the indicator off.
      if (previousDrawerToggle != null)
      {
        this.drawerLayout.removeDrawerListener(previousDrawerToggle);
        setDrawerIndicatorEnabled(previousDrawerToggle.isDrawerIndicatorEnabled());
      }
      else
      {
        setDrawerIndicatorEnabled(false);
      }
      // Brings the indicator in line with whether the drawer is open.
      this.drawerToggle.syncState();
    }
  }
  
  private void findDrawerLayout()
  {
    View view = findViewById(ViewIds.drawerLayout);
    // A view with this id that is not a DrawerLayout is ignored, leaving the activity without a
    // drawer.
    if ((view != null) && ((view instanceof DrawerLayout)))
    {
      this.drawerLayout = ((DrawerLayout)view);
      
      setupDrawerToggle();
    }
  }
  
  protected void collapseSearchView()
  {
    // Does nothing until onCreateOptionsMenu has stored the menu.
    if (this.optionsMenu != null)
    {
      MenuItem menuItem = this.optionsMenu.findItem(ViewIds.searchMenuItem);
      if (menuItem != null) {
        MenuItemCompat.collapseActionView(menuItem);
      }
    }
  }
  
  /**
   * Subclasses can override this to supply their own toggle; it is called again each time
   * setupDrawerToggle runs.
   */
  protected DrawerToggle createDrawerToggle(DrawerLayout drawerLayout, Toolbar toolbar)
  {
    return new DrawerToggle(this, drawerLayout, toolbar);
  }
  
  protected final Bundle getIntentExtras()
  {
    // Never returns null: a new empty Bundle is returned when there is no intent or no extras.
    return (getIntent() != null) && (getIntent().getExtras() != null) ? getIntent().getExtras() : new Bundle();
  }
  
  protected final String getIntentStringExtra(String name)
  {
    return getIntent() == null ? null : getIntent().getStringExtra(name);
  }
  
  public void closeDrawer()
  {
    if (this.drawerLayout != null) {
      this.drawerLayout.closeDrawer(8388611);
    }
  }
  
  protected final void findToolbar()
  {
    this.defaultToolbar = ((Toolbar)findViewById(ViewIds.toolbar));
    // A toolbar already chosen through setToolbar is kept; otherwise the default one is used.
    if (this.toolbar == null) {
      setToolbar(null);
    }
  }
  
  public void openDrawer()
  {
    if (this.drawerLayout != null) {
      // Only changes the lock mode, on the same edge that closeDrawer uses; it does not move the
      // drawer.
      this.drawerLayout.setDrawerLockMode(0, 8388611);
    }
  }
  
  public void navigateUp()
  {
    Intent upIntent = NavUtils.getParentActivityIntent(this);
    // With a parent that needs a new task, it navigates up to that parent. In every other case,
    // including no parent, it just finishes.
    if ((upIntent != null) && (NavUtils.shouldUpRecreateTask(this, upIntent))) {
      NavUtils.navigateUpTo(this, upIntent);
    } else {
      finish();
    }
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Created with no looper argument, so it uses the looper of the thread running onCreate.
    this.handler = new Handler();
  }
  
  @Override
  public void onContentChanged()
  {
    super.onContentChanged();
    
    // Runs after each setContentView. The toolbar is found first so the drawer lookup can build
    // its toggle against it.
    findToolbar();
    findDrawerLayout();
  }
  
  protected void setupActionBar(ActionBar actionBar)
  {
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayShowHomeEnabled(true);
  }
  
  protected void setupActionBarHome(Toolbar toolbar)
  {
    // The action bar exists only after setSupportActionBar, which setToolbar calls just before
    // this.
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      setupActionBar(actionBar);
    }
  }
  
  public void setDrawerIndicatorEnabled(boolean enable)
  {
    if (this.drawerToggle != null) {
      this.drawerToggle.setDrawerIndicatorEnabled(enable);
    }
  }
  
  @Override
  public void setTitle(CharSequence title)
  {
    super.setTitle(title);
    // Also puts the title on the toolbar in use, if there is one.
    if (this.toolbar != null) {
      this.toolbar.setTitle(title);
    }
  }
  
  @Override
  protected void onPostCreate(Bundle savedInstanceState)
  {
    super.onPostCreate(savedInstanceState);
    
    if (this.drawerToggle != null) {
      // Syncing after a restore makes the indicator match a drawer that was left open.
      this.drawerToggle.syncState();
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
  {
    super.onSaveInstanceState(outState, outPersistentState);
  }
  
  @Override
  public void onBackPressed()
  {
    // Back closes an open drawer instead of leaving the screen.
    if ((this.drawerLayout != null) && (this.drawerLayout.isDrawerOpen(8388611)))
    {
      this.drawerLayout.closeDrawer(8388611);
    }
    else
    {
      super.onBackPressed();
    }
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
  }
  
  /**
   * Passing null selects the default toolbar and shows it; passing another toolbar hides the
   * default. Setup runs only when the chosen toolbar differs from the current one or there is no action bar,
   * so repeat calls with the same toolbar do nothing.
   */
  public void setToolbar(Toolbar toolbar)
  {
    // without a toolbar of its own the screen shows the default one
    if (this.defaultToolbar != null) {
      if (toolbar == null)
      {
        this.defaultToolbar.setVisibility(0);
        toolbar = this.defaultToolbar;
      }
      else
      {
        this.defaultToolbar.setVisibility(8);
      }
    }
    // Nothing happens when null is passed and there is no default toolbar, since toolbar stays
    // null.
    if ((toolbar != null) && ((getSupportActionBar() == null) || (this.toolbar != toolbar)))
    {
      this.toolbar = toolbar;
      // Order matters: the action bar must exist before setupActionBarHome, and the toggle is
      // rebuilt because each toggle is bound to one toolbar.
      setSupportActionBar(this.toolbar);
      
      setupActionBarHome(this.toolbar);
      
      setupDrawerToggle();
    }
  }
  
  public void lockDrawerClosed()
  {
    if (this.drawerLayout != null) {
      // Uses a different lock mode from openDrawer, on the same edge.
      this.drawerLayout.setDrawerLockMode(1, 8388611);
    }
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    // For this one item id, the drawer opens if a layout exists, or up navigation runs otherwise;
    // the event is always reported as consumed.
    if (itemId == 16908332)
    {
      if (this.drawerLayout != null) {
        this.drawerLayout.openDrawer(8388611);
      } else {
        navigateUp();
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem itemSearch = menu.findItem(ViewIds.searchMenuItem);
    if (itemSearch != null) {
      // The listener is set again on every prepare, replacing the previous one.
      MenuItemCompat.setOnActionExpandListener(itemSearch, new MenuItemCompat.OnActionExpandListener()
      {
        @Override
        public boolean onMenuItemActionCollapse(MenuItem item)
        {
          // Asks for the menu to be built again, which is how the items hidden on expand can come
          // back.
          DrawerActivity.this.supportInvalidateOptionsMenu();
          return true;
        }
        
        @Override
        public boolean onMenuItemActionExpand(MenuItem item)
        {
          // only the expanded search item stays visible
          for (int i = 0; i < DrawerActivity.this.optionsMenu.size(); i++)
          {
            // Reads the menu stored in onCreateOptionsMenu, not the one passed to
            // onPrepareOptionsMenu.
            MenuItem menuItem = DrawerActivity.this.optionsMenu.getItem(i);
            if (menuItem != item) {
              menuItem.setVisible(false);
            }
          }
          return true;
        }
      });
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Stored for collapseSearchView and the search expand listener.
    this.optionsMenu = menu;
    return super.onCreateOptionsMenu(menu);
  }
  
  public static class DrawerToggle
    extends ActionBarDrawerToggle
  {
    private final DrawerActivity activity;
    private final Drawable navigationIcon;
    
    public DrawerToggle(DrawerActivity activity, DrawerLayout drawerLayout, Toolbar toolbar)
    {
      super(activity, drawerLayout, toolbar, StringIds.drawerOpenDescription, StringIds.drawerCloseDescription);
      this.activity = activity;
      this.navigationIcon = toolbar.getNavigationIcon();
    }
    
    @Override
    public void onDrawerOpened(View drawerView)
    {
      super.onDrawerOpened(drawerView);
      
      // hide the soft keyboard
      InputMethodManager inputMethodManager = (InputMethodManager)this.activity.getSystemService("input_method");
      // When no view has focus, there is no keyboard to hide.
      View focusedView = this.activity.getCurrentFocus();
      if (focusedView != null) {
        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
      }
    }
  }
}
