package pl.wm.mobilneapi.network;

/**
 * EventBus event posted by MBaseCallback after the server marked the token invalid and the stored
 * user was logged out. It carries no data.
 */
public class InvalidTokenPost {
}
