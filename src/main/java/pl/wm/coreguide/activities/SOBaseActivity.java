package pl.wm.coreguide.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the activities that live outside the drawer (login, gallery, event program, notes).
 * Each of them sets up its own toolbar and fragments.
 */
public abstract class SOBaseActivity extends AppCompatActivity {
}
