/*
 * Account header builder that adds an avatar click callback and, on pre-Lollipop devices, paints
 * the header text section with the toolbar color. withAvatarOnClick stores the callback, which
 * buildProfiles wires to the current profile view during the parent build.
 */
package pl.wm.coreguide.libraries.drawer;

import android.os.Build;
import android.view.View;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;

import pl.wm.coreguide.R;

public class CustomAccountHeaderBuilder extends AccountHeaderBuilder {
    protected DrawerHeaderAvatar drawerHeaderAvatarListener;

    /**
     * Must be called before the header is built and clicked, because the click handler
     * dereferences the stored listener without a null check.
     */
    public AccountHeaderBuilder withAvatarOnClick(DrawerHeaderAvatar drawerHeaderAvatarListener) {
        this.drawerHeaderAvatarListener = drawerHeaderAvatarListener;

        return this;
    }

    @Override
    protected void buildProfiles() {
        super.buildProfiles();
        // Only devices below Lollipop get the explicit toolbar-colored background on the text
        // section.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.mAccountHeaderTextSection.setBackgroundResource(R.color.toolbar_color);
        }

        this.mCurrentProfileView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            drawerHeaderAvatarListener.onAvatarClicked();
                                                        }
                                                    }
        );

    }

    @Override
    public AccountHeader build() {
        AccountHeader accountHeader = super.build();
        // Reapplied after the parent build returns so the pre-Lollipop background is in place on
        // the finished header.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.mAccountHeaderTextSection.setBackgroundResource(R.color.toolbar_color);
        }

        return accountHeader;
    }

}
