/*
 * Hosts one media fragment at a time under a toolbar. Modules are read from the database on every
 * call. On a fresh start the first module opens, the menu lists all modules by id, and choosing
 * one records it as the shared current module before the fragment is replaced. The hide, show and
 * state methods move the toolbar by its vertical translation.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.egyptrail2.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.manager.ConfigurationManager;
import com.wellaren.media.MediaFragment;

import java.util.List;

/**
 * The app's start: a toolbar over the module on screen, with one menu item a module.
 */
public class MainActivity extends AppCompatActivity implements MediaFragment.MediaCallbacks {
    private ApplicationContext appContext;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        // This runs before setContentView so that the layout inflates with the language from the
        // settings.
        ConfigurationManager.apply(this);
        setContentView(R.layout.main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            List<Module> modules = appContext.dbManager.getModules();
            if (!modules.isEmpty()) {
                // Modules come in id order, so this is the lowest id; with no modules the
                // container stays empty.
                openModule(modules.get(0));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (Module module : appContext.dbManager.getModules()) {
            // The module id, cast to int, doubles as the menu item id that onOptionsItemSelected
            // looks up.
            menu.add(Menu.NONE, (int) module.getId(), Menu.NONE, module.getName());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Module module = appContext.dbManager.getModule(item.getItemId());
        if (module == null) {
            return super.onOptionsItemSelected(item);
        }
        openModule(module);
        return true;
    }

    private void openModule(Module module) {
        // This is recorded before the fragment is built, so the shared state already names the new
        // module.
        appContext.moduleState.module = module;
        Bundle arguments = new Bundle();
        arguments.putLong("ModuleId", module.getId());
        MediaFragment fragment = new MediaFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public boolean isToolbarShown() {
        return toolbar.getTranslationY() == 0;
    }

    public boolean isToolbarHidden() {
        // Only the exact end position counts: mid-animation the toolbar is neither shown nor
        // hidden. A 56 px toolbar is hidden at -56.
        return toolbar.getTranslationY() == -toolbar.getHeight();
    }

    /**
     * Moves the toolbar up out of sight.
     */
    public void hideToolbar() {
        toolbar.animate().cancel();
        // The zero delay clears any delay left by showToolbar, because the view's animator keeps
        // that setting between runs.
        toolbar.animate().translationY(-toolbar.getHeight()).setStartDelay(0).start();
    }

    public void showToolbar(int delay, boolean animate) {
        toolbar.animate().cancel();
        if (animate) {
            toolbar.animate().translationY(0).setStartDelay(delay).start();
        } else {
            // Cancelling first stops a running hide from moving the toolbar back after this jump.
            toolbar.setTranslationY(0);
        }
    }
}
