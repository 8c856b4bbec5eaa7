/*
 * Displays bundled HTML help in a WebView, taking the page name from the intent extras and
 * defaulting to index.html. The page comes from a language folder under assets, chosen by the app
 * locale with English as the fallback. The WebView history is saved with the instance state and
 * restored on recreation instead of reloading the start page. The back key walks that history
 * before leaving. File links stay in the WebView while other links open in an external viewer, and
 * each finished load updates the subtitle from the page title.
 */
package com.ixdatia.gui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.activities.base.BaseActivity;
import com.ixdatia.hunting.R;

import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public class HelpActivity extends BaseActivity
{
   /**
    * Extras key for a page file name relative to the language folder; HELP_PAGE_GROUPS is one such
    * page, used by showHelpForGroups.
    */
   public static final String HELP_PAGE_KEY = "help_page_key";
   /**
    * Written only when saveState actually ran, so onCreate knows the bundle holds WebView state.
    */
   private static final String WEBVIEW_STATE_PRESENT = "webview_state_present";
   public static final String HELP_PAGE_GROUPS = "groups.html";
   
   /**
    * Used when the locale's folder is missing, has no index.html or cannot be listed.
    */
   private static final String DEFAULT_LANGUAGE = "en";
   /**
    * The URL form and the asset check in getPageUrl name the same folder, help/html-%s.
    */
   private static final String BASE_URL_FORMAT = "file:///android_asset/help/html-%s/";
   private static final String BASE_PATH_FORMAT = "help/html-%s";
   private static final String DEFAULT_PAGE = "index.html";
   
   private WebView web_view;
   
   @Override
   public AppActivityTypes getActivityType()
   {
      return AppActivityTypes.HELP;
   }
   
   @Override
   public String getActivityTitle()
   {
      return App.instance().getString( R.string.menu_help );
   }
   
   @Override
   public String getActivitySubtitle()
   {
      // Called again through updateSubtitle after each page load, so the subtitle follows the
      // current page.
      String title = this.web_view.getTitle();
      if( StringUtils.isEmpty( title ) )
      {
         title = null;
      }
      return title;
   }
   
   @Override
   protected void onCreate( Bundle savedInstanceState )
   {
      Log.d( "BaseActivity", "onCreate()" );
      super.onCreate( savedInstanceState );
      setContentView( R.layout.activity_help );
      
      this.web_view = (WebView)findViewById( R.id.help_content );
      this.web_view.setScrollBarStyle( WebView.SCROLLBARS_INSIDE_OVERLAY );
      this.web_view.setWebViewClient( new HelpWebViewClient() );
      
      // Restores history only when the flag is set; a first start, or a bundle without the flag,
      // loads the requested page instead.
      if( savedInstanceState != null && savedInstanceState.getBoolean( WEBVIEW_STATE_PRESENT, false ) )
      {
         this.web_view.restoreState( savedInstanceState );
      }
      else
      {
         String page = null;
         
         final Bundle extras = getIntent().getExtras();
         if( extras != null )
         {
            page = extras.getString( HELP_PAGE_KEY );
         }
         // A null page, when there are no extras or no key, resolves to index.html in getPageUrl.
         this.web_view.loadUrl( getPageUrl( page ) );
      }
   }
   
   @Override
   protected void onSaveInstanceState( Bundle state )
   {
      Log.d( "BaseActivity", "onSaveInstanceState()" );
      String url = this.web_view.getUrl();
      // WebView state is saved only once a URL has loaded, and the flag is written with it.
      if( url != null && url.length() > 0 )
      {
         this.web_view.saveState( state );
         state.putBoolean( WEBVIEW_STATE_PRESENT, true );
      }
   }
   
   @Override
   public boolean onKeyDown( int keyCode, KeyEvent event )
   {
      Log.d( "BaseActivity", "onKeyDown()" );
      boolean result;
      // Back steps through the WebView history; on the first page it falls through to the default
      // handling.
      if( keyCode == KeyEvent.KEYCODE_BACK && this.web_view.canGoBack() )
      {
         this.web_view.goBack();
         result = true;
      }
      else
      {
         result = super.onKeyDown( keyCode, event );
      }
      
      return result;
   }
   
   private String getPageUrl( String page )
   {
      String lang = App.instance().getSettings().getLocale().getLanguage();
      try
      {
         // For example, language "de" lists assets in "help/html-de"; if index.html is there the
         // URL is built for "de", otherwise the "en" URL is used.
         String[] list = getResources().getAssets().list( String.format( BASE_PATH_FORMAT, lang ) );
         if( Arrays.asList( list ).contains( DEFAULT_PAGE ) )
         {
            return getPageUrl( lang, page );
         }
      } catch( IOException e )
      {
         e.printStackTrace();
      }
      return getPageUrl( DEFAULT_LANGUAGE, page );
   }
   
   private String getPageUrl( String lang, String page )
   {
      return String.format( BASE_URL_FORMAT, lang ) + ( ( page == null ) ? DEFAULT_PAGE : page );
   }
   
   private final class HelpWebViewClient extends WebViewClient
   {
      @Override
      public void onPageFinished( WebView view, String url )
      {
         Log.d( "BaseActivity", "onPageFinished()" );
         HelpActivity.this.updateSubtitle();
      }
      
      @Override
      public boolean shouldOverrideUrlLoading( WebView view, String url )
      {
         Log.d( "BaseActivity", "shouldOverrideUrlLoading()" );
         // Bundled pages use the file scheme; returning false lets the WebView load them itself.
         if( url.startsWith( "file" ) )
         {
            return false;
         }
         
         // Any other scheme goes to an ACTION_VIEW intent, and returning true keeps the WebView
         // from loading it.
         HelpActivity.this.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
         return true;
      }
   }
   
   public static void showHelpForGroups()
   {
      final Bundle extras = new Bundle();
      extras.putString( HelpActivity.HELP_PAGE_KEY, HelpActivity.HELP_PAGE_GROUPS );
      AppGui.instance().showActivity( AppActivityTypes.HELP, extras );
   }
}
