/*
 * Hosts the main equalizer screen. It applies the theme, opens an effect session for either a
 * player's audio session or the global session, starts the service, and builds tabs whose count
 * depends on whether the device is a tablet. The options-menu switch and the menu items call
 * EffectManager directly, and the floating add-profile button is shown only on the last tab. On
 * first creation it may warn about other receivers of effect-session broadcasts, and it creates
 * and releases the ad and consent helpers across the lifecycle. Pausing sends a widget update so
 * that LargeWidget reflects changes made here.
 */
package com.belvotro.equalizer.free;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.adapter.pager.BaseTabPagerAdapter;
import com.belvotro.equalizer.free.adapter.pager.ThreeTabPagerAdapter;
import com.belvotro.equalizer.free.adapter.pager.TwoTabPagerAdapter;
import com.belvotro.equalizer.free.dialogs.ProfileEditDialog;
import com.belvotro.equalizer.free.dialogs.ThirdAppsDialog;
import com.belvotro.equalizer.free.library.ComponentHelper;
import com.belvotro.equalizer.free.library.ContentSwitcher;
import com.belvotro.equalizer.free.library.EqualizerBinder;
import com.belvotro.equalizer.free.library.ServiceStarter;
import com.belvotro.equalizer.free.library.ThemeApplier;
import com.belvotro.equalizer.free.library.effects.EffectCapabilities;
import com.belvotro.equalizer.free.library.effects.EffectManager;
import com.belvotro.equalizer.free.model.AppSettings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class MainActivity extends AppCompatActivity implements EqualizerBinder.StateCallback {

    private FloatingActionButton addProfileButton;
    private BaseTabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ContentSwitcher adManager;
    private EqualizerBinder consentManager;

    /**
     * Enables the given component with DONT_KILL_APP, so changing its state does not stop the
     * running app process.
     */
    protected void setComponentEnabled(ComponentName component) {
        PackageManager pm = getPackageManager();
        int status = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        int flags = PackageManager.DONT_KILL_APP;
        pm.setComponentEnabledSetting(component, status, flags);
    }

    /**
     * The switch is set to the current global state before the listener is attached, so this first
     * setChecked does not call setGlobalEnabled. Later user changes set the global flag and then
     * call ServiceStarter.start.
     */
    protected void bindServiceSwitch(SwitchCompat toggleSwitch) {
        EffectCapabilities capabilities = EffectCapabilities.getInstance();
        toggleSwitch.setChecked(capabilities.isEnabled(getApplicationContext()));
        CompoundButton.OnCheckedChangeListener callback = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EffectManager.setGlobalEnabled(getApplicationContext(), isChecked);
                ServiceStarter.start(getApplicationContext());
            }
        };
        toggleSwitch.setOnCheckedChangeListener(callback);
    }

    protected void showThirdAppsDialog() {
        // Does nothing once the hide_warning setting is true.
        if (AppSettings.getBoolean("hide_warning", AppSettings.DEFAULT_HIDE_WARNING, getApplicationContext())) return;
        ThirdAppsDialog dialog = (ThirdAppsDialog) Fragment.instantiate(
                this, ThirdAppsDialog.class.getName());
        dialog.show(getSupportFragmentManager(), "third_apps_dialog");
    }

    protected boolean hasConflictingEffects() {
        PackageManager packageManager = getPackageManager();
        Intent effectControlIntent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        // Collects the broadcast receivers that accept the open-effect-session action, using
        // MATCH_ALL so the platform does not filter the results. Two or more receivers count as a
        // conflict; one does not.
        List<ResolveInfo> potentiallyEffectControllers = packageManager.queryBroadcastReceivers(effectControlIntent, PackageManager.MATCH_ALL);
        // Besides the check, this enables MainActivity and EqualizerReceiver unless the foreground
        // workaround applies. The query above runs first, so it sees the components as they were
        // on entry.
        if (!ComponentHelper.needsForegroundWorkaround()) {
            setComponentEnabled(new ComponentName(getPackageName(), MainActivity.class.getName()));
            setComponentEnabled(new ComponentName(getPackageName(), EqualizerReceiver.class.getName()));
        }
        return (potentiallyEffectControllers.size() > 1);
    }

    protected void initAds() {
        FrameLayout baseAdView = findViewById(R.id.ad_view);
        FrameLayout topAdView = findViewById(R.id.ad_top_view);
        adManager = new ContentSwitcher(baseAdView, topAdView, getApplicationContext());
    }
    
    @Override
    public void onStateChanged(boolean targetState) {
    	
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme is in place before the window and layout are
        // created.
        ThemeApplier.applyTheme(getDelegate(), getApplicationContext());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        FirebaseAnalytics.getInstance(getApplicationContext());
        initAds();

        setSupportActionBar(findViewById(R.id.toolbar));

        // Session 0 is the global output mix. A player that launches this screen with
        // EXTRA_AUDIO_SESSION replaces it with its own session and also gets an up arrow, which
        // onOptionsItemSelected handles by finishing.
        int audioSession = 0;
        Intent launchIntent = getIntent();
        if (launchIntent != null && launchIntent.hasExtra(AudioEffect.EXTRA_AUDIO_SESSION)) {
            audioSession = launchIntent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSession);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        EffectManager.openSession(getApplicationContext(), audioSession, null);
        ServiceStarter.start(getApplicationContext());

        // Tablets get two tabs and phones get three. The adapter's isLastPage decides where the
        // add-profile button appears.
        if (getResources().getBoolean(R.bool.isTablet)) {
            pagerAdapter = new TwoTabPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        } else {
            pagerAdapter = new ThreeTabPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        }

        addProfileButton = findViewById(R.id.add_profile_button);
        addProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileEditDialog dialog = (ProfileEditDialog) Fragment.instantiate(
                        MainActivity.this, ProfileEditDialog.class.getName());
                dialog.show(getSupportFragmentManager(), "edit_profile_dialog");
            }
        });

        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // The listener fires only on page changes, so until the first change the button keeps the
        // state it was inflated with.
        viewPager.addOnPageChangeListener(new PageChangeListener());

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // only on a fresh start, not when restored from saved state
        if (hasConflictingEffects() && (savedInstanceState == null)) {
           // hasConflictingEffects is evaluated before the saved-state test, so its component
           // enabling runs on every creation, including restored ones. Only the dialog is limited
           // to fresh starts.
           showThirdAppsDialog();
        }

        consentManager = new EqualizerBinder(this, this);
        // If the consent helper fails to start, the error is logged and ignored, so it cannot stop
        // the screen from being created.
        try {
            consentManager.onStart();
        } catch(Exception ex) {
            Log.e("err", "exception on check consent");
        }
        // attach runs only on a fresh start, while initAds rebuilds the helper itself on every
        // creation.
        if (savedInstanceState == null) {
            adManager.attach(getApplicationContext());
        }
   }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem toggleItem = menu.findItem(R.id.action_service_switch);
        View actionView = toggleItem.getActionView();
        SwitchCompat switchCompat = actionView.findViewById(R.id.actionbar_switch);
        // The switch is bound again each time the menu is built, so it picks up the current global
        // state.
        bindServiceSwitch(switchCompat);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Both helpers are released and set to null; onPause and onResume check for null before
        // using the ad helper.
        if(adManager!=null) {
            adManager.release();
            adManager = null;
        }
        if(consentManager!=null) {
            consentManager.release();
            consentManager = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_settings:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                return true;
            case R.id.reset_profile:
                EffectManager.restoreSavedSettings(getApplicationContext(), true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // No widget ids are attached, so LargeWidget.onReceive redraws every instance through
        // refreshWidgets and picks up changes made while this screen was open.
        Intent intent = new Intent(getApplicationContext(), LargeWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        getApplicationContext().sendBroadcast(intent);
        if(adManager!=null) {
            adManager.hide();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adManager!=null) {
            adManager.reset();
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i2) {}
        @Override
        public void onPageScrollStateChanged(int i) {}

        @Override
        public void onPageSelected(int i) {
            // The button is hidden first and shown again only when the selected page is the last
            // one, so every other tab ends up without it.
            addProfileButton.hide();
            if (pagerAdapter.isLastPage(i)) {
                addProfileButton.show();
            }
        }
    }
}
