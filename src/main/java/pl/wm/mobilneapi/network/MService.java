/*
 * Declares the app's HTTP API as a Retrofit interface, where each method maps to one relative
 * endpoint path that is resolved against the base URL of the Retrofit instance that implements it.
 * Each method returns a Call that the caller runs and hands to a Callback, usually one of the
 * MBaseCallback subclasses, whose type parameter matches the wrapper type here. Path placeholders
 * such as {mode} and {id} are filled from @Path arguments by annotation name, not by position.
 * Bodies are sent in three ways: form fields (@FormUrlEncoded), converter-serialized objects
 * (@Body), or multipart parts (@Multipart).
 */
package pl.wm.mobilneapi.network;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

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
import pl.wm.mobilneapi.network.models.PollResponse;
import pl.wm.mobilneapi.network.models.ResolutionResponse;
import pl.wm.mobilneapi.network.request.ChangeContractorsRequest;
import pl.wm.mobilneapi.network.request.ChangeStatusRequest;
import pl.wm.mobilneapi.network.request.CommentsRequest;
import pl.wm.mobilneapi.network.request.SendNotifyRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface MService {
    /**
     * Fetches events for the local database; takes no parameters, so the server decides what to
     * return.
     */
    @GET("api/db/events")
    Call<MEventsWrapper> updateDatabaseWithEvents();

    /**
     * Sends the list id and element id as form fields named list and element; the MVotes reply is
     * meant for MVotesCallback, which treats an error reply as a result too.
     */
    @POST("api/db/list-vote")
    @FormUrlEncoded
    Call<MVotes> postVote(@Field("list") long listId, @Field("element") long elementId);

    @GET("api/user/info")
    Call<MAuth> authorizeUser();

    /**
     * Both ids are boxed Integers sent as form fields id and code; a successful MUser reply is
     * stored by MUserCallback.
     */
    @POST("api/user/sign-in")
    @FormUrlEncoded
    Call<MUser> signInHomeManager(@Field("id") Integer flatId,
                                  @Field("code") Integer accessCode);

    /**
     * The returned db version is compared with the bundled database by MVersionCallback.
     */
    @GET("api/db/check")
    Call<MDbVersion> checkDatabaseVersion();

    @GET("api/extra/account")
    Call<MUserExtra> getAccount();

    /**
     * Mode fills the first path segment, so getStatus("tasks") requests api/tasks/status; the same
     * {mode} scheme is shared by the comment, contractor, notify and status-change endpoints.
     */
    @GET("api/{mode}/status")
    Call<MStatus> getStatus(@Path("mode") String mode);

    /**
     * Overloaded with the method below; this form takes a mode and an item id and returns
     * LMComments rather than MComments.
     */
    @GET("api/{mode}/{id}/comments")
    Call<LMComments> getComments(@Path("mode") String mode, @Path("id") long id);

    /**
     * All four values become path segments, so getComments("x", 5, 0, 1) requests
     * api/db/comments/mod/x/item/5/time/0/live/1.
     */
    @GET("api/db/comments/mod/{module}/item/{item_id}/time/{time}/live/{live}")
    Call<MComments> getComments(@Path("module") String module,
                                @Path("item_id") long itemId,
                                @Path("time") long time,
                                @Path("live") int live);

    /**
     * Same URL as the GET above, but it posts an MComments object as the converter-serialized body
     * and gets MComments back.
     */
    @POST("api/db/comments/mod/{module}/item/{item_id}/time/{time}/live/{live}")
    Call<MComments> postComments(@Path("module") String module,
                                 @Path("item_id") long itemId,
                                 @Path("time") long time,
                                 @Path("live") int live,
                                 @Body MComments comments);

    @GET("api/db/list-elements/list/{list_id}")
    Call<MListsElements> getElements(@Path("list_id") long listId);

    @GET("api/{mode}/{id}/contractors/assign")
    Call<MContractors> getContractors(@Path("mode") String mode, @Path("id") long id);

    /**
     * The id parameter comes before mode here, unlike the other {mode}/{id} methods; the URL is
     * still built correctly because binding goes by annotation name, but callers must pass
     * arguments in this order.
     */
    @GET("api/{mode}/{id}/notify")
    Call<MNotify> getNotify(@Path("id") long id, @Path("mode") String mode);

    /**
     * Posts a CommentsRequest body to the same path as addImageComment.
     */
    @POST("api/{mode}/{id}/comments/add")
    Call<MBase> addComment(@Path("mode") String mode, @Path("id") long id, @Body CommentsRequest commentsRequest);

    @Multipart
    @POST("api/{mode}/{id}/comments/add")
    Call<MBase> addImageComment(@Path("mode") String mode, @Path("id") long id,
                                @Part("comment") RequestBody comment,
                                @Part MultipartBody.Part file);

    @POST("api/{mode}/{id}/notify")
    Call<MBase> sendNotify(@Path("mode") String mode, @Path("id") long id, @Body SendNotifyRequest request);

    /**
     * Form-encoded contact message; sendRaport posts a multipart request to the same path.
     */
    @FormUrlEncoded
    @POST("api/user/contact")
    Call<MBase> postContact(@Field("author") String author,
                            @Field("title") String title,
                            @Field("text") String text,
                            @Field("item") String item,
                            @Field("item_id") long itemId);

    /**
     * Multipart form of the contact endpoint: text fields and coordinates go as RequestBody parts,
     * and up to four images go as self-named MultipartBody.Part values.
     */
    @Multipart
    @POST("api/user/contact")
    Call<MBase> sendRaport(@Part("author") RequestBody author,
                           @Part("title") RequestBody title,
                           @Part("text") RequestBody text,
                           @Part("contact") RequestBody contact,
                           @Part("block_id") RequestBody blockId,
                           @Part("flat_id") RequestBody flatId,
                           @Part("latitude") RequestBody lat,
                           @Part("longitude") RequestBody lon,
                           @Part MultipartBody.Part img1,
                           @Part MultipartBody.Part img2,
                           @Part MultipartBody.Part img3,
                           @Part MultipartBody.Part img4);

    @GET("api/user/contact/{mode}")
    Call<MHtml> getHtml(@Path("mode") String mode);

    @GET("api/user/badge")
    Call<MBadge> getBadge();

    /**
     * Confirms a push by id through the path; the reply is only the base status wrapper.
     */
    @GET("api/push/commit/id/{id}")
    Call<MBase> commitPush(@Path("id") long pushId);

    /**
     * Gauge readings are sent as strings, so the client does no numeric formatting here.
     */
    @FormUrlEncoded
    @POST("api/user/gauges")
    Call<MBase> sendGaugeValues(@Field("flat_id") long flatId,
                                @Field("read1") String read1,
                                @Field("read2") String read2,
                                @Field("read3") String read3);

    /**
     * Districts come from the {mode}/shares endpoint; their ids feed the district_id of
     * getTaskExecutors.
     */
    @GET("api/{mode}/shares")
    Call<MDistrict> getDistricts(@Path("mode") String mode);

    /**
     * Tasks and reports share the MTasks wrapper, both for the list calls here and for the
     * single-item calls getTask and getReport.
     */
    @GET("api/tasks/lists")
    Call<MTasks> getTasks();

    @GET("api/reports/lists")
    Call<MTasks> getReports();

    /**
     * Looks up contractors for one district id under the given mode.
     */
    @GET("api/{mode}/contractors/share/{district_id}")
    Call<MTaskExecutors> getTaskExecutors(@Path("mode") String mode, @Path("district_id") long district_id);

    @GET("api/tasks/show/{id}")
    Call<MTasks> getTask(@Path("id") long id);

    @GET("api/reports/show/{id}")
    Call<MTasks> getReport(@Path("id") long id);

    /**
     * The reply is typed as Object, so it cannot be handled by MBaseCallback or SMBaseCallback,
     * which both require a subtype of MBase.
     */
    @FormUrlEncoded
    @POST("api/push/register")
    Call<Object> registerPushNotification(@Field("uid") String uid,
                                          @Field("type") String type,
                                          @Field("active") String active,
                                          @Field("appId") String appId,
                                          @Field("categories") String categories,
                                          @Field("application") String application,
                                          @Field("registrationId") String registrationId);

    /**
     * Resolution endpoints put the application id in the path; poll endpoints below take no app
     * id.
     */
    @GET("api/db/resolutions/app/{app_id}")
    Call<MResolutions> getResolutions(@Path("app_id") long appId);

    @GET("api/db/resolution/id/{id}/app/{app_id}")
    Call<MResolution> getResolution(@Path("id") long id, @Path("app_id") long appId);

    /**
     * Posts the ResolutionResponse as the body and returns the results wrapper.
     */
    @POST("api/db/resolution-result/app/{app_id}")
    Call<MResolutionResults> sendResolution(@Path("app_id") long appId, @Body ResolutionResponse resolutionResponse);

    /**
     * Multipart report: the ids and the category are sent as RequestBody text parts next to up to
     * four file parts.
     */
    @Multipart
    @POST("api/reports/send")
    Call<MBase> sendReport(@Part("share_id") RequestBody shareId,
                           @Part("flat_id") RequestBody flatId,
                           @Part("content") RequestBody content,
                           @Part("contact") RequestBody contact,
                           @Part("category_id") RequestBody categoryId,
                           @Part MultipartBody.Part file1,
                           @Part MultipartBody.Part file2,
                           @Part MultipartBody.Part file3,
                           @Part MultipartBody.Part file4);

    /**
     * Posts a ChangeStatusRequest to {mode}/status/change; the reply carries one status.
     */
    @POST("api/{mode}/status/change")
    Call<MSingleStatus> changeStatus(@Path("mode") String mode, @Body ChangeStatusRequest changeStatusRequest);

    /**
     * Stores the contractor assignment for item id; it pairs with getContractors, which reads the
     * same {mode}/{id}/contractors/assign prefix.
     */
    @POST("api/{mode}/{id}/contractors/assign/store")
    Call<MBase> changeContractors(@Path("mode") String mode, @Path("id") long id, @Body ChangeContractorsRequest changeContractorsRequest);

    /**
     * Multipart task creation with share, user and flat ids, title, content and date as text parts
     * plus up to four files.
     */
    @Multipart
    @POST("api/tasks/send")
    Call<MBase> sendTask(@Part("share_id") RequestBody shareId,
                           @Part("user_id") RequestBody userId,
                           @Part("flat_id") RequestBody flatId,
                           @Part("title") RequestBody title,
                           @Part("content") RequestBody content,
                           @Part("date") RequestBody date,
                           @Part MultipartBody.Part file1,
                           @Part MultipartBody.Part file2,
                           @Part MultipartBody.Part file3,
                           @Part MultipartBody.Part file4);

    @GET("api/db/polls")
    Call<MPolls> getPolls();

    @GET("api/db/poll/id/{id}")
    Call<MPoll> getPoll(@Path("id") long id);

    /**
     * Sends the whole PollResponse as the body.
     */
    @POST("api/db/poll-result")
    Call<MPollResults> sendPoll(@Body PollResponse pollResponse);

    /**
     * Uploads one self-named file part as the new avatar.
     */
    @Multipart
    @POST("api/user/avatar")
    Call<MBase> changeAvatar(@Part MultipartBody.Part file1);
}
