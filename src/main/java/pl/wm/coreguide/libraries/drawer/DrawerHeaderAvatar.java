package pl.wm.coreguide.libraries.drawer;

/**
 * Told when the avatar in the drawer header is clicked.
 */
public interface DrawerHeaderAvatar {

    void onAvatarClicked();
}
