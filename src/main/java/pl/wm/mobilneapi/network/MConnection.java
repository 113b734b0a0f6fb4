/*
 * Wraps the app's Retrofit service in one shared object that turns plain Java arguments into
 * service calls and queues them on the callbacks the caller gives. init must run before get,
 * because get only returns the stored instance, and that instance keeps the Context and the
 * MClient used by every call. Most methods build one Call and enqueue it. Some first convert
 * strings, ids and image files into multipart parts, map a tasks/reports flag to a path word, or
 * fill in the app id from a fresh Configuration. The comment methods also fall back from posting
 * to fetching, and push-token registration only logs its outcome.
 */
package pl.wm.mobilneapi.network;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pl.wm.database.lists_elements;
import pl.wm.localdatabase.local_comments;
import pl.wm.mobilneapi.Configuration;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.network.callbacks.MAuthCallback;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.MCommentsCallback;
import pl.wm.mobilneapi.network.callbacks.MEventsCallback;
import pl.wm.mobilneapi.network.callbacks.MListsElementsCallback;
import pl.wm.mobilneapi.network.callbacks.MUserCallback;
import pl.wm.mobilneapi.network.callbacks.MVersionCallback;
import pl.wm.mobilneapi.network.callbacks.MVotesCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.LMComments;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBadge;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;
import pl.wm.mobilneapi.network.callbacks.wrapers.MContractors;
import pl.wm.mobilneapi.network.callbacks.wrapers.MDbVersion;
import pl.wm.mobilneapi.network.callbacks.wrapers.MDistrict;
import pl.wm.mobilneapi.network.callbacks.wrapers.MEventsWrapper;
import pl.wm.mobilneapi.network.callbacks.wrapers.MHtml;
import pl.wm.mobilneapi.network.callbacks.wrapers.MListsElements;
import pl.wm.mobilneapi.network.callbacks.wrapers.MNotify;
import pl.wm.mobilneapi.network.callbacks.wrapers.MPoll;
import pl.wm.mobilneapi.network.callbacks.wrapers.MPollResults;
import pl.wm.mobilneapi.network.callbacks.wrapers.MPolls;
import pl.wm.mobilneapi.network.callbacks.wrapers.MResolution;
import pl.wm.mobilneapi.network.callbacks.wrapers.MResolutionResults;
import pl.wm.mobilneapi.network.callbacks.wrapers.MResolutions;
import pl.wm.mobilneapi.network.callbacks.wrapers.MSingleStatus;
import pl.wm.mobilneapi.network.callbacks.wrapers.MStatus;
import pl.wm.mobilneapi.network.callbacks.wrapers.MTaskExecutors;
import pl.wm.mobilneapi.network.callbacks.wrapers.MTasks;
import pl.wm.mobilneapi.network.callbacks.wrapers.MUser;
import pl.wm.mobilneapi.network.callbacks.wrapers.MUserExtra;
import pl.wm.mobilneapi.network.callbacks.wrapers.MVotes;
import pl.wm.mobilneapi.network.fcm.MDeviceSettings;
import pl.wm.mobilneapi.network.models.PollResponse;
import pl.wm.mobilneapi.network.models.ResolutionResponse;
import pl.wm.mobilneapi.network.request.ChangeContractorsRequest;
import pl.wm.mobilneapi.network.request.ChangeStatusRequest;
import pl.wm.mobilneapi.network.request.SendNotifyRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MConnection {

    /**
     * Set once by init and then shared. It stays null until init runs, so get returns null before
     * that.
     */
    private static MConnection INSTANCE;

    protected MClient mClient;
    protected Context context;

    /**
     * Private so that instances come only from init. The MClient built here serves every request
     * this object makes.
     */
    private MConnection(Context context) {
        this.context = context;
        this.mClient = new MClient(context);
    }

    /**
     * Double-checked so that concurrent first calls create a single instance. Only the first
     * caller's Context is kept, and the context passed on any later call is ignored.
     */
    public static MConnection init(Context context) {
        if (INSTANCE == null) {
            synchronized (MConnection.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MConnection(context);
                }
            }
        }
        return INSTANCE;
    }

    public static MConnection get() {
        return INSTANCE;
    }

    /**
     * A null string stays null, so the matching service part receives null instead of an empty
     * text body. Any other string becomes a text/plain body.
     */
    private static RequestBody get(String s) {
        return s == null ? null : RequestBody.create(MediaType.parse("text/plain"), s);
    }

    private static MultipartBody.Part get(File f, String name) {
        if (f == null) return null;
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), f);
        return MultipartBody.Part.createFormData(name, f.getName(), requestFile);
    }

    /**
     * Builds a new Configuration on every call and caches nothing. Each request that needs the app
     * id reads it freshly.
     */
    protected Configuration getConfiguration() {
        return new Configuration.Builder(context).create();
    }

    public void checkDatabaseVersion(MVersionCallback<MDbVersion> callback) {
        Call<MDbVersion> call = mClient.getService().checkDatabaseVersion();
        call.enqueue(callback);
    }

    public void updateDatabaseWithEvents(MEventsCallback<MEventsWrapper> callback) {
        Call<MEventsWrapper> call = mClient.getService().updateDatabaseWithEvents();
        call.enqueue(callback);
    }

    public MDownloadManager getDownloadManager(int version) {
        return new MDownloadManager(context, version);
    }

    /**
     * Picks the download manager from the server's version reply. With no font info it downloads
     * only the database at db.version. Otherwise it also passes the font version and URL, and that
     * manager then decides whether a font download follows the database.
     */
    public MDownloadManager getDownloadManager(MDbVersion dbVersion) {
        return (dbVersion.getFont() == null) ?
                getDownloadManager(dbVersion.getDb().getVersion()) :
                new MDownloadManager(
                        context,
                        dbVersion.getDb().getVersion(),
                        dbVersion.getFont().getVersion(),
                        dbVersion.getFont().getUrl()
                );
    }

    /**
     * Uploads every locally stored comment in one batch. The batch is addressed to the module and
     * item of the first stored comment, with dateTime and type both 0. An empty or null local list
     * sends nothing. On success the server's reply is saved before the local rows are deleted, so
     * local comments are kept whenever the request does not succeed.
     */
    public void syncComments() {
        List<local_comments> list = UserDatabaseObjects.getComments();
        if (list == null || list.size() == 0) return;
        MComments comments = new MComments();
        comments.setListFromLocal(list);
        postComments(list.get(0).getModule(), list.get(0).getItem_id(), 0, 0, comments, new MCommentsCallback<MComments>() {
            @Override
            protected void onMSuccess(MComments mComments) {
                saveComments(mComments);
                deleteAllLocal();
            }
        });

    }

    /**
     * Same as the longer overload with dateTime 0 and type 0.
     */
    public void getComments(String mode, long id, MCommentsCallback<MComments> callback) {
        Call<MComments> call = mClient.getService().getComments(mode, id, 0, 0);
        call.enqueue(callback);
    }

    public void getComments(String mode, long id, long dateTime, int type, MCommentsCallback<MComments> callback) {
        Call<MComments> call = mClient.getService().getComments(mode, id, dateTime, type);
        call.enqueue(callback);
    }

    /**
     * With nothing to post, it fetches the comments instead, so the callback still receives the
     * server's list for this mode and id.
     */
    public void postComments(String mode, long id, MComments comments, MCommentsCallback<MComments> callback) {
        if(comments.commentsList== null || comments.commentsList.size() == 0){
            getComments(mode, id, callback);
            return;
        }
        Call<MComments> call = mClient.getService().postComments(mode, id, 0, 0, comments);
        call.enqueue(callback);
    }

    /**
     * The longer overload follows the same rule. An empty or null commentsList turns into a
     * getComments call with the same dateTime and type, and otherwise the comments are posted with
     * those values.
     */
    public void postComments(String mode, long id, long dateTime, int type, MComments comments, MCommentsCallback<MComments> callback) {
        if(comments.commentsList== null || comments.commentsList.size() == 0){
            getComments(mode, id, dateTime, type, callback);
            return;
        }
        Call<MComments> call = mClient.getService().postComments(mode, id, dateTime, type, comments);
        call.enqueue(callback);
    }

    public void getElements(long id, MListsElementsCallback<MListsElements> callback) {
        Call<MListsElements> call = mClient.getService().getElements(id);
        call.enqueue(callback);
    }

    public void getDistricts(String mode, MBaseCallback<MDistrict> callback){
        Call<MDistrict> call = mClient.getService().getDistricts(mode);
        call.enqueue(callback);
    }

    public void getTasks(MBaseCallback<MTasks> callback) {
        Call<MTasks> call = mClient.getService().getTasks();
        call.enqueue(callback);
    }

    public void getReports(MBaseCallback<MTasks> callback) {
        Call<MTasks> call = mClient.getService().getReports();
        call.enqueue(callback);
    }

    public void getTask(long id,  MBaseCallback<MTasks> callback) {
        Call<MTasks> call = mClient.getService().getTask(id);
        call.enqueue(callback);
    }

    public void getReport(long id, MBaseCallback<MTasks> callback) {
        Call<MTasks> call = mClient.getService().getReport(id);
        call.enqueue(callback);
    }

    /**
     * Sends a new task as multipart. The numeric ids are sent as text. A flatId of -1 means no
     * flat and sends a null part. files must have at least four slots, any of which may be null,
     * mapped to image1..image4. For example, flatId 12 gives a part "12", and flatId -1 gives
     * null.
     */
    public void sendTask(long sharedId, long contractorId, long flatId, String title, String content, String date, File[] files, MBaseCallback<MBase> callback) {
        Call<MBase> call = mClient.getService().sendTask(
                get(String.valueOf(sharedId)),
                get(String.valueOf(contractorId)),
                flatId == -1 ? null : get(String.valueOf(flatId)),
                get(title),
                get(content),
                get(date),
                get(files[0], "image1"),
                get(files[1], "image2"),
                get(files[2], "image3"),
                get(files[3], "image4")
        );
        call.enqueue(callback);
    }

    /**
     * files follows the same four-slot rule as sendTask. Here flatId is always sent, even when it
     * is -1. categoryId is passed to the service after phone, so the argument order here differs
     * from the service's parameter order.
     */
    public void sendReport(long sharedId, long flatId, long categoryId, String content, String phone, File[] files, MBaseCallback<MBase> callback) {
        Call<MBase> call = mClient.getService().sendReport(
                get(String.valueOf(sharedId)),
                get(String.valueOf(flatId)),
                get(content),
                get(phone),
                get(String.valueOf(categoryId)),
                get(files[0], "image1"),
                get(files[1], "image2"),
                get(files[2], "image3"),
                get(files[3], "image4")
        );
        call.enqueue(callback);
    }

    /**
     * The same true → "tasks", false → "reports" mapping is used by the other isItForTasks methods
     * below, to pick the path segment the service is called with.
     */
    public void getStatus(boolean isForTasks, MBaseCallback<MStatus> callback) {
        Call<MStatus> call = mClient.getService().getStatus(isForTasks? "tasks" : "reports");
        call.enqueue(callback);
    }

    public void getNotify(long id, boolean isItForTasks, MBaseCallback<MNotify> callback){
        Call<MNotify> call = mClient.getService().getNotify(id, isItForTasks ? "tasks" : "reports");
        call.enqueue(callback);
    }

    public void changeStatus(boolean isItForTasks, ChangeStatusRequest request, MBaseCallback<MSingleStatus> callback){
        Call<MSingleStatus> call = mClient.getService().changeStatus(isItForTasks ? "tasks" : "reports", request);
        call.enqueue(callback);
    }

    public void getContractors(boolean isItForTasks, long worksId, MBaseCallback<MContractors> callback) {
        Call<MContractors> call = mClient.getService().getContractors(isItForTasks ? "tasks" : "reports", worksId);
        call.enqueue(callback);
    }

    public void changeContractors(boolean isItForTasks, long itemId, ChangeContractorsRequest request, MBaseCallback<MBase> callback) {
        Call<MBase> call = mClient.getService().changeContractors(isItForTasks ? "tasks" : "reports", itemId, request);
        call.enqueue(callback);
    }

    /**
     * Overloads getComments by parameter types. A boolean first argument selects this
     * tasks/reports variant, which returns LMComments rather than the mode/id variant's MComments.
     */
    public void getComments(boolean isItForTasks, long worksId, MBaseCallback<LMComments> callback){
        Call<LMComments> call = mClient.getService().getComments(isItForTasks ? "tasks" : "reports", worksId);
        call.enqueue(callback);
    }

    public void getBadge(MBaseCallback<MBadge> callback){
        Call<MBadge> call = mClient.getService().getBadge();
        call.enqueue(callback);
    }

    public void getTaskExecutors(String type, long id, MBaseCallback<MTaskExecutors> callback){
        Call<MTaskExecutors> call = mClient.getService().getTaskExecutors(type, id);
        call.enqueue(callback);
    }

    /**
     * A null token sends nothing. Otherwise the device identifier, platform "android", active as
     * "1"/"0", the app id as text, the categories, the package name and the token are sent. No
     * result reaches the caller: both outcomes are only logged.
     */
    public void registerGCM(final String token, boolean active, String categories) {
        if (token != null) {
            Log.d("tokenFCM", token);
            Call<Object> call = mClient.getService()
                    .registerPushNotification(
                            MDeviceSettings.getInstance().getDeviceIdentifier(),
                            "android",
                            active ? "1" : "0",
                            Integer.toString(getConfiguration().getAppId()),
                            categories,
                            context.getPackageName(),
                            token
                    );
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    Log.i("registerGCM", "onResponse");
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    Log.e("registerGCM", "onFailure");
                }
            });
        }
    }

    /**
     * Uses the push-enabled flag stored in MDeviceSettings and an empty category string.
     */
    public void registerGCM(String token) {
        registerGCM(token, MDeviceSettings.getInstance().isPushEnable(), "");
    }

    public void postVote(long listId, long elementId, MVotesCallback<MVotes> callback) {
        Call<MVotes> call = mClient.getService().postVote(listId, elementId);
        call.enqueue(callback);
    }

    /**
     * Votes using the element's list id and its own id, so a stored list element can be passed
     * directly.
     */
    public void postVote(lists_elements e, MVotesCallback<MVotes> callback) {
        postVote(e.getList_id(), e.getId(), callback);
    }

    public void postContact(String name, String email, String text, String link, long unit_id, MBaseCallback<MBase> callback) {
        Call<MBase> call = mClient.getService().postContact(name, email, text, link, unit_id);
        call.enqueue(callback);
    }

    public void sendAvatar(File file, MBaseCallback<MBase> callback) {
        Call<MBase> call = mClient.getService().changeAvatar(get(file, "image"));
        call.enqueue(callback);
    }

    public void authorizeUser(MAuthCallback<MAuth> callback) {
        Call<MAuth> call = mClient.getService().authorizeUser();
        call.enqueue(callback);
    }

    /**
     * This and the other resolution calls add the app id from a fresh Configuration, which callers
     * never pass themselves.
     */
    public void getResolution(long id, MBaseCallback<MResolution> callback) {
        Call<MResolution> call = mClient.getService().getResolution(id, getConfiguration().getAppId());
        call.enqueue(callback);
    }

    public void getResolutions(MBaseCallback<MResolutions> callback) {
        Call<MResolutions> call = mClient.getService().getResolutions(getConfiguration().getAppId());
        call.enqueue(callback);
    }

    public void getHtml(String module, MBaseCallback<MHtml> callback) {
        Call<MHtml> call = mClient.getService().getHtml(module);
        call.enqueue(callback);
    }

    public void sendResolution(ResolutionResponse response, MBaseCallback<MResolutionResults> callback) {
        Call<MResolutionResults> call = mClient.getService().sendResolution(getConfiguration().getAppId(), response);
        call.enqueue(callback);
    }

    public void getPoll(long pollId, MBaseCallback<MPoll> callback) {
        Call<MPoll> call = mClient.getService().getPoll(pollId);
        call.enqueue(callback);
    }

    public void getPolls(MBaseCallback<MPolls> callback) {
        Call<MPolls> call = mClient.getService().getPolls();
        call.enqueue(callback);
    }

    public void sendPoll(PollResponse response, MBaseCallback<MPollResults> callback) {
        Call<MPollResults> call = mClient.getService().sendPoll(response);
        call.enqueue(callback);
    }

    /**
     * The final modifier has no effect on the call. The id is passed straight to the service.
     */
    public void commitPush(final long pushId, MBaseCallback<MBase> callback) {
        Call<MBase> call = mClient.getService().commitPush(pushId);
        call.enqueue(callback);
    }

    /**
     * Fire-and-forget variant: both the success and error handlers are empty, so the outcome is
     * dropped.
     */
    public void commitPush(final long pushId) {
        Call<MBase> call = mClient.getService().commitPush(pushId);
        call.enqueue(new MBaseCallback<MBase>() {
            @Override
            protected void onMSuccess(MBase mBase) {

            }
            @Override
            public void onMError(String message) {

            }
        });
    }

    public void getAccount(MBaseCallback<MUserExtra> callback) {
        Call<MUserExtra> call = mClient.getService().getAccount();
        call.enqueue(callback);
    }

    /**
     * Both values are boxed Integers and are passed on unchanged.
     */
    public void signInHomeManager(Integer instalation_id, Integer code, MUserCallback<MUser> callback) {
        Call<MUser> call = mClient.getService().signInHomeManager(instalation_id, code);
        call.enqueue(callback);
    }

    /**
     * blockId and flatId must be non-null, since toString() on null throws. lat, lng and
     * entries in images may be null and are then left out. images needs at least four entries.
     */
    public void sendRaport(String author, String title, String text, String contact, Long blockId, Long flatId, Double lat, Double lng, File[] images, MBaseCallback<MBase> callback) {
        // Coordinates become decimal text, e.g. 52.2297 → "52.2297". A null coordinate stays null
        // and is omitted by the rule above.
        String latitude = lat != null ? lat.toString() : null;
        String longitude = lng != null ? lng.toString() : null;

        // Unlike sendTask and sendReport, image parts here are named image_0..image_3.
        Call<MBase> call = mClient.getService().sendRaport(
                get(author),
                get(title),
                get(text),
                get(contact),
                get(blockId.toString()),
                get(flatId.toString()),
                get(latitude),
                get(longitude),
                get(images[0], "image_0"),
                get(images[1], "image_1"),
                get(images[2], "image_2"),
                get(images[3], "image_3")
        );
        call.enqueue(callback);
    }

    /**
     * The readings are passed as the caller's strings without any parsing or validation here.
     */
    public void sendGaugeValues(long flatId, String electric, String gas, String water, MBaseCallback<MBase> callback) {
        Call<MBase> call = mClient.getService().sendGaugeValues(flatId, electric, gas, water);
        call.enqueue(callback);
    }

    /**
     * A null comment or image becomes a null part through the helpers above, so either may be left
     * out.
     */
    public void addComment(boolean isItForTasks, long id, String comment, File image, MBaseCallback<MBase> callback){
        Call<MBase> call = mClient.getService().addImageComment(isItForTasks ? "tasks" : "reports", id, get(comment), get(image, "image"));
        call.enqueue(callback);
    }

    public void sendNotify(boolean isItForTasks, long id, SendNotifyRequest request, MBaseCallback<MBase> callback) {
        Call<MBase> call = mClient.getService().sendNotify(isItForTasks ? "tasks" : "reports", id, request);
        call.enqueue(callback);
    }
}
