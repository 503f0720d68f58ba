/*
 * Base for drawer-style screens: it wires the toolbar, drawer toggle and navigation menu, fills
 * the menu with table-of-contents entries and an "about" submenu, and gives subclasses helpers for
 * starting activities, opening links, sharing, dialogs and toasts. AndroidAnnotations calls
 * initializeServices after bean injection and wireDrawerViews after the layout is set, so the TOC
 * service has its assets before getToc runs. Menu item listeners return false, so each tap also
 * reaches onNavigationItemSelected, which closes the drawer. Shares go out through
 * startActivityForResult with REQUEST_INVITE, and the outcome comes back to onShareMenuItemResult,
 * which logs it to Firebase Analytics.
 */
package com.selrirel.android.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.selrirel.app.activity.CourseCollections_;
import com.selrirel.app.activity.R;
import com.selrirel.app.dao.TableOfContentsService;
import com.selrirel.app.dao.TocMenu;
import com.selrirel.app.utils.LangUtil;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.res.StringRes;
import org.apache.commons.lang3.StringUtils;

/**
 * Common display and functionality of activities with a navigation drawer.
 * Includes common navigation menu, app bar items, sharing, etc.
 */
@EActivity
public abstract class AbstractDrawerActivity extends AppCompatActivity
	implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Extra keys shared by the startActivity and wireActivityStart helpers; receiving activities
	 * read the passed value and the viewer class under these names.
	 */
	public final static String COMMON_INTENT_HOLDER_KEY = "COMMON_INTENT_HOLDER_KEY";
	public final static String COMMON_INTENT_VIEWER_ACTIVITY = "COMMON_INTENT_VIEWER_ACTIVITY";

	/**
	 * Prefixes that the package name is appended to: the web store page for sharing and fallback,
	 * and the market scheme for the store app.
	 */
	public final static String APP_PLAY_URL = "http://play.google.com/store/apps/details?id=";
	public final static String APP_MARKET = "market://details?id=";

	/**
	 * Generic name for logging purpose
	 */
	protected final String TAG = this.getClass().getSimpleName();

	/**
	 * Set in wireDrawerViews; it stays null until then, so onShareMenuItemResult checks it before
	 * logging.
	 */
	protected FirebaseAnalytics firebaseAnalytics;

	/**
	 * Reference to ActionBar-Drawer UI
	 */
	protected NavigationView navigationView;

	@StringRes(R.string.app_name)
	protected String appName;
	@StringRes(R.string.app_micro_title)
	protected String appMicroTitle;

	@StringRes(R.string.share_menu_label)
	protected String shareCourseInvite;

	/**
	 * Injected by AndroidAnnotations; it needs setAssets before getToc is used.
	 */
	@Bean
	protected TableOfContentsService tocSrvc;

	@AfterInject
	protected void initializeServices() {
		Log.i(TAG, "-> initialize Services");

		// Runs before wireDrawerViews, so the service can read the assets when injectTOC asks for
		// the TOC.
		tocSrvc.setAssets(super.getAssets());
	}

    @AfterViews
    protected void wireDrawerViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(getDrawerLayout());
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        );
        // The toggle listens to drawer open and close, and syncState sets the hamburger icon to
        // match the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // TOC entries are added before the submenu so they sit above it, and the selection
        // listener is set once both are added.
        injectTOC();
		injectSelriRelMenu();
		navigationView.setNavigationItemSelectedListener(this);

		/**
		 * Inject Firebase Analytics
		 */
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Called last so that an ad subclass runs after the toolbar, menu and analytics are ready.
		requestAdDisplay();
	}

    /**
	 * Hook for subclasses that display ads.
	 */
	protected void requestAdDisplay() {
	}

	/**
	 * Subclasses return the id of the DrawerLayout in their layout; the drawer, back and selection
	 * code looks it up each time.
	 */
	protected abstract @IdRes int getDrawerLayout();

	/**
	 * Adds one plain menu item per TOC entry, titled by the entry, that opens the course
	 * collection screen for that entry's id.
	 */
	void injectTOC() {
        Menu navMenu = navigationView.getMenu();
        final List<TocMenu> toc = tocSrvc.getToc();
        // Items are added only when sizeOf reports at least one entry.
        if(LangUtil.sizeOf(toc) > 0) {
        	for(final TocMenu tocMenu : toc) {
        		MenuItem menuItem = navMenu.add(tocMenu.title);
        		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Finishing first keeps this screen out of the back stack; finish only
						// schedules the close, so the following start still runs.
						AbstractDrawerActivity.super.finish();
						startActivity(CourseCollections_.class, "CONTENT_ID_EXTRA", tocMenu.id);
						// Returning false lets the navigation menu's own handler run too, which
						// closes the drawer.
						return false;
					}
				});

			}
		}
	}
	/**
	 * Builds the "about" submenu in a fixed order: rate, website, terms, contact, share and
	 * donate. Every item returns false so the drawer also closes.
	 */
	void injectSelriRelMenu() {
		Menu navMenu = navigationView.getMenu();
		SubMenu subMenu = navMenu.addSubMenu("About CourseSite.example");

		MenuItem rateMenuItem = subMenu.add(R.string.rate_this_app);
		rateMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				rateThisApp();
				return false;
			}
		});
		addMenuItem(subMenu, R.string.visit_selrirel_com_website, "https://www.coursesite.example");
		addMenuItem(subMenu, R.string.selrirel_terms_of_use, "https://www.coursesite.example/public/termsOfUse.xhtml");
		addMenuItem(subMenu, R.string.contact_us_online, "https://www.coursesite.example/public/contactUs.xhtml");

		// The share label is a format string that gets the short app title; String.format ignores
		// the title if the label has no placeholder.
		String invitePrompt = String.format(shareCourseInvite, appMicroTitle);
		MenuItem menuItem = subMenu.add(invitePrompt);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				onShareMenuItem();
				return false;
			}
		});

		addMenuItem(subMenu, R.string.donate_openstax, "https://openstax.org/give?utm_source=coursesite.example");
	}
	/**
	 * Opens this app's store listing. The market scheme is tried first, and the web URL is the
	 * fallback when no app handles it.
	 */
	public void rateThisApp() {
		Uri uri = Uri.parse(APP_MARKET + super.getApplicationContext().getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// NO_HISTORY keeps the store page out of this app's back stack, and NEW_DOCUMENT with
		// MULTIPLE_TASK opens it as its own task.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// With no store app installed, the market URI throws ActivityNotFoundException, and the
		// same listing opens by web URL instead.
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Uri playStore = Uri.parse(APP_PLAY_URL + super.getApplicationContext().getPackageName());
			Intent playStoreIntent = new Intent(Intent.ACTION_VIEW,playStore);
			startActivity(playStoreIntent);
		}
	}

	/**
	 * Adds a submenu item with the given title resource that opens the uri in a browser when
	 * tapped.
	 */
	void addMenuItem(SubMenu subMenu, int title, String uri) {
		MenuItem menuItem = subMenu.add(title);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				openBrowser(uri);
				return false;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}
	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    /**
     * The platform's getReferrer exists from API 22, so older devices read the referrer from the
     * launch intent's extras instead.
     */
    @Override
    public Uri getReferrer() {
        Uri referrer;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            Intent intent = this.getIntent();
            Bundle extras = intent.getExtras();
            referrer = extras != null ? (Uri) extras.get(Intent.EXTRA_REFERRER) : null;

            if (referrer == null) {
                String referrer_name = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);

                // If the Uri extra is missing, a non-blank referrer name is parsed into a Uri; a
                // parse failure is logged and reported, and the method returns null.
                if (StringUtils.isNotBlank(referrer_name)) {
                    try {
                        return Uri.parse(referrer_name);
                    }
                    catch (Throwable ex) {
                        Log.e(TAG, "getReferrer crashed " + referrer_name, ex);
                        FirebaseCrash.report(ex);
                    }
                }
            }
        }
        else
        {
            referrer = super.getReferrer();
        }
        return referrer;
    }

	/**
	 * Reached after a menu item's own listener returns false. Returning true marks the item as
	 * handled.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		Log.i(TAG, "-> onNavigationItemSelected: " + item);
		DrawerLayout drawer = (DrawerLayout) findViewById(getDrawerLayout());
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * No-op listener for dialog buttons; AlertDialog still dismisses after the button is pressed.
	 */
	public static class EmptyClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
		}
	}

	/**
	 * Hands the uri to whatever app handles ACTION_VIEW, usually a browser.
	 */
	public void openBrowser( final String open_uri ) {
		Uri uri = Uri.parse( open_uri);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		super.startActivity(intent);
	}

	/**
	 * Request code that links the chooser started in onShareMenuItem to onShareMenuItemResult.
	 */
	static final int REQUEST_INVITE = 1;

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer, and only when the drawer is closed does it leave the
		// screen.
		DrawerLayout drawer = (DrawerLayout) findViewById(getDrawerLayout());
		if(drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Bound both to the app bar invite action and to the share item in the drawer submenu. It
	 * shares the store web link as plain text through the system chooser.
	 */
	@OptionsItem(R.id.action_invite)
    protected void onShareMenuItem() {
        String playStoreAppUrl = APP_PLAY_URL + super.getApplicationContext().getPackageName();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, playStoreAppUrl);
        Intent chooser = Intent.createChooser(sendIntent, "Share this course with your friends!");
        // see onShareMenuItemResult for callback
        startActivityForResult(chooser, REQUEST_INVITE);
    }

	/**
	 * A result of RESULT_OK logs "share_popup_not_dismissed", and any other code, such as a
	 * cancel, logs "share_popup_dismissed", under the "share" event.
	 */
	@OnActivityResult(REQUEST_INVITE)
    protected void onShareMenuItemResult(int resultCode, Intent data) {
        Log.i(TAG, "-> onInviteResult resultCode: " + resultCode);
        Log.i(TAG, "-> onInviteResult data: " + data);
        if( firebaseAnalytics != null ) {
            Bundle payload = new Bundle();
            payload.putString("value", resultCode == RESULT_OK ? "share_popup_not_dismissed" : "share_popup_dismissed" );
            firebaseAnalytics.logEvent("share", payload );
        }
	}

	/**
	 * wire a view click to start an activity.
	 */
	protected void wireActivityStart(int viewId, Class activity) {
		wireActivityStart(viewId, activity, null, null);
	}

	/**
	 * wire a view click to start an activity and pass a value.
     */
	protected void wireActivityStart(int viewId, Class activity, java.io.Serializable passValue) {
		wireActivityStart(viewId, activity, null, passValue);
	}
	/**
	 * viewId must be the id of a view in the current layout. Each extra is added only when its value
	 * is non-null.
	 */
	protected void wireActivityStart(int viewId, Class activity, final Class<?> viewerActivity, final java.io.Serializable passValue ) {
		// A viewId missing from the current layout gives null here, and setOnClickListener then
		// throws.
		final View view = super.findViewById(viewId);
		final View.OnClickListener startListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), activity);
				if (passValue != null)
					intent.putExtra(COMMON_INTENT_HOLDER_KEY, passValue);
				if (viewerActivity != null)
					intent.putExtra(COMMON_INTENT_VIEWER_ACTIVITY, viewerActivity);
				AbstractDrawerActivity.super.startActivity(intent);
			}
		};
		view.setOnClickListener(startListener);
	}
	protected void startActivity(Class<?> aClass, java.io.Serializable passValue) {
		startActivity(aClass, passValue, null);
	}
	/**
	 * Unlike wireActivityStart, both extras are always put, even when null.
	 */
	protected void startActivity(Class<?> aClass, java.io.Serializable passValue, final Class<?> viewerActivity) {
		Intent intent = new Intent(super.getApplicationContext(), aClass);
		intent.putExtra(COMMON_INTENT_HOLDER_KEY, passValue);
		intent.putExtra(COMMON_INTENT_VIEWER_ACTIVITY, viewerActivity);
		super.startActivity(intent);
	}
	/**
	 * Puts the value under the caller's key instead of the shared holder key; the TOC items use
	 * this form with "CONTENT_ID_EXTRA".
	 */
	protected void startActivity(Class<?> aClass, String passKey, java.io.Serializable passValue) {
		Intent intent = new Intent(super.getApplicationContext(), aClass);
		intent.putExtra(passKey, passValue);
		super.startActivity(intent);
	}
	protected void startActivity(Class<?> aClass) {
		Intent intent = new Intent(super.getApplicationContext(), aClass);
		super.startActivity(intent);
	}
	/**
	 * Turns the text view into a visible red banner with white text.
	 */
	protected void showError(TextView textView, String msg) {
		textView.setText(msg);
		textView.setBackgroundColor(Color.RED);
		textView.setTextColor(Color.WHITE);
		textView.setVisibility(View.VISIBLE);
	}

    /**
     * Returns the path of a website link that opened this activity, or null if it was not opened
     * by ACTION_VIEW or the data is blank.
     */
    @Nullable
    protected String extractActionViewData() {
        String data = null;

		Intent intent = getIntent();
        String action = intent.getAction();

		// If opened by App WebSite Link, get the URI
		if (Intent.ACTION_VIEW.equals(action)) {
			String intentUri = intent.getDataString();
			if(!StringUtils.isBlank(intentUri) ) {
				if( intentUri.trim().startsWith( "https://" ) ) {
					// For example, "<https site prefix>/course/5" gives "/course/5". An https link
					// to another host gives "" from substringAfter, and trimToNull turns that into
					// null.
					String intentPath = StringUtils.substringAfter( intentUri, "https://www.coursesite.example" );
					data = StringUtils.trimToNull(intentPath);
				} else if( intentUri.trim().startsWith( "http://" ) ) {
					String intentPath = StringUtils.substringAfter( intentUri, "http://www.coursesite.example" );
					data = StringUtils.trimToNull(intentPath);
				} else {
					// Other schemes are returned whole, only trimmed.
					data = StringUtils.trimToNull(intentUri);
				}
			}
		}

        return data;
    }

	/**
	 * Create a dialog for use by extending activities.
	 */
	protected AlertDialog createAlertDialog(Activity activity, String title, int layout) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		dialogBuilder.setTitle(title);
		dialogBuilder.setView(inflater.inflate(layout, null));
		// "Save" closes the dialog and does nothing else; callers that need an action must set
		// their own handling for this button.
		dialogBuilder.setPositiveButton("Save", new EmptyClickListener());
		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return dialogBuilder.create();
	}

	/**
	 * The generated subclass posts the call to the main thread, so background code can call it.
	 * Blank or null text shows no toast.
	 */
	@UiThread
	protected void shortToast( String text ) {
		if( StringUtils.isNotBlank(text) ) {
			Toast.makeText( super.getApplicationContext(), text, Toast.LENGTH_SHORT ).show();
		}
	}

	@UiThread
	protected void longToast( String text ) {
		if( StringUtils.isNotBlank(text) ) {
			Toast.makeText( super.getApplicationContext(), text, Toast.LENGTH_LONG ).show();
		}
	}

}
