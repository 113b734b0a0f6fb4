package pl.wm.coreguide.libraries.eventbus;

/**
 * Posted on the default EventBus when the user logs in (true) or out (false); subscribers only
 * hear that the login state changed.
 */
public class LoginEvent {

    public LoginEvent(boolean loggedIn) {
    }
}
