/*
 * Entry activity for signing in. It inflates the layout, binds the toolbar, makes it the action
 * bar with an arrow icon that acts as Back, and then either shows the login fragment or, when a
 * user is already stored, goes straight to LActivity. The fragment reports a successful sign-in
 * through LoginCallback, which also opens LActivity.
 */
package pl.wm.luxdom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.balysv.materialmenu.MaterialMenuDrawable;

import pl.wm.coreguide.activities.SOBaseActivity;
import pl.wm.coreguide.libraries.drawer.CustomMaterialMenuDrawable;
import pl.wm.mobilneapi.data.user.UserPreferences;

public class LLaunchLoginActivity extends SOBaseActivity implements LLaunchLoginFragment.LoginCallback, View.OnClickListener {

    protected Toolbar toolbar;

    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // bind must run before setupDrawer, which uses the toolbar it finds.
        bind();
        setupDrawer();
        showLogin();
    }

    private void bind() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
    }

    protected void setupDrawer() {
        setSupportActionBar(toolbar);

        CustomMaterialMenuDrawable materialMenu =
                new CustomMaterialMenuDrawable(this, ContextCompat.getColor(this, R.color.toolbar_menu_default),
                        MaterialMenuDrawable.Stroke.THIN, MaterialMenuDrawable.IconState.ARROW);

        getToolbar().setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color));
        toolbar.setNavigationIcon(materialMenu);
        // Tapping the navigation icon goes to onClick, which presses Back.
        toolbar.setNavigationOnClickListener(this);
    }


    /**
     * Shows the login form only when no user is stored; otherwise the login step is treated as
     * completed at once.
     */
    public void showLogin() {
        if (!UserPreferences.getInstance().hasUser()) {
            attachFragment(LLaunchLoginFragment.newInstance(), LLaunchLoginFragment.TAG);
        } else {
            onLoginCompleted();
        }
    }

    /**
     * replace swaps out whatever fragment fills the container and adds no back-stack entry.
     */
    public void attachFragment(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .replace(getFragmentContainerId(), fragment, tag)
                .commit();
    }


    protected int getFragmentContainerId() {
        return R.id.content;
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onLoginCompleted() {
        startActivity(new Intent(this, LActivity.class));
    }
}
