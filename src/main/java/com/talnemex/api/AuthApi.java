/*
 * Declares the Retrofit endpoints for account registration, confirmation codes, password reset and
 * OAuth token exchange, plus device registration. Most methods return an RxJava Observable or
 * Single, which runs the request when subscribed; refreshAccessToken and registerDevice return a
 * plain Call that the caller executes or enqueues. Form-encoded methods send their @Field values
 * as the request body, while @QueryMap entries are appended to the URL as extra query parameters.
 * Paths that start with a slash resolve against the host of the base URL, replacing any path it
 * carries.
 */
package com.talnemex.api;

import com.talnemex.api.util.BaseServerResponse;
import com.talnemex.api.util.Device;
import com.talnemex.api.util.OneItemResponse;
import com.talnemex.data.CodeValidity;
import com.talnemex.data.meta.AccessTokenResponse;
import com.talnemex.data.meta.DeviceToken;
import com.talnemex.v3.dto.PasswordResetWithoutConfirmationStatusDto;
import com.talnemex.v3.dto.UserAvailabilityDto;
import com.talnemex.v3.dto.UserConfirmationStatusDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;
import rx.Single;

public interface AuthApi{

    @FormUrlEncoded
    @POST("/v1/users/confirmations/codes")
    public Observable<BaseServerResponse> requestConfirmationCode(
            @QueryMap() Map<String, String> args,
            @Field("username") String username);

    /**
     * Takes the full token URL from the caller instead of a fixed path, so the same form can be
     * posted to any token endpoint.
     */
    @FormUrlEncoded
    @POST
    Single<AccessTokenResponse> requestAccessToken(@Url String url,
                                                   @Field("client_id") String clientId,
                                                   @Field("client_secret") String clientSecret,
                                                   @Field("grant_type") String grantType,
                                                   @Field("assertion_type") String assertionType);


    @GET("/v1/users/confirmation_status")
    Observable<OneItemResponse<UserConfirmationStatusDto>> getConfirmationStatus(
            @QueryMap Map<String, String> args,
            @Query("username") String username);

    /**
     * agree is sent as the text true or false in the allow_notifications field.
     */
    @FormUrlEncoded
    @POST("/v1/users")
    Observable<BaseServerResponse> registerUser(@QueryMap Map<String, String> args,
                                                @Field("username") String username,
                                                @Field("password") String password,
                                                @Field("allow_notifications") boolean agree);

    @FormUrlEncoded
    @POST("/v1/users/passwords")
    Observable<BaseServerResponse> requestPasswordReset(
            @QueryMap Map<String, String> args,
            @Field("username") String username);


    /**
     * The grant type rides in the query string while the username, password and client credentials
     * go in the form body.
     */
    @FormUrlEncoded
    @POST("/oauth/token?grant_type=password")
    Observable<AccessTokenResponse> loginWithPassword(@Field("username") String username,
                                                      @Field("password") String password,
                                                      @Field("client_id") String clientId,
                                                      @Field("client_secret") String clientSecret);


    /**
     * Parameter names differ from the wire fields: password is sent as assertion and username as
     * user_id.
     */
    @FormUrlEncoded
    @POST("/oauth/token?grant_type=assertion&assertion_type=msisdn")
    Observable<AccessTokenResponse> loginByMsisdn(@Field("client_id") String clientId,
                                                  @Field("client_secret") String clientSecret,
                                                  @Field("assertion") String password,
                                                  @Field("user_id") String username);

    @FormUrlEncoded
    @POST("/oauth/token?grant_type=assertion&assertion_type=same_account")
    Observable<AccessTokenResponse> loginBySameAccount(@QueryMap Map<String, String> args,
                                                       @Field("user_id") String userId,
                                                       @Field("client_id") String clientId,
                                                       @Field("client_secret") String clientSecret,
                                                       @Field("assertion") String assertion);

    /**
     * Returns a Call rather than an Observable, so the caller decides whether to execute it
     * synchronously or enqueue it.
     */
    @FormUrlEncoded
    @POST("/oauth/token?grant_type=refresh_token")
    Call<AccessTokenResponse> refreshAccessToken(@Field("client_id") String clientId,
                                                 @Field("client_secret") String clientSecret,
                                                 @Field("refresh_token") String refreshToken);

    /**
     * Not form-encoded: the Device is serialized as the request body by the Gson converter
     * configured in RetrofitApiClient.
     */
    @POST("/v1/devices.json")
    Call<OneItemResponse<DeviceToken>> registerDevice(@Body Device device);

    /**
     * The fixed out-of-band redirect URI means no redirect takes place; the authorization code is
     * passed directly in the code field.
     */
    @FormUrlEncoded
    @POST("/oauth/token?grant_type=authorization_code&redirect_uri=urn:ietf:wg:oauth:2.0:oob")
    Observable<AccessTokenResponse> getAccessTokenByAuthorizationCode(@Field("client_id") String clientId,
                                                                      @Field("client_secret") String clientSecret,
                                                                      @Field("code") String code);

    /**
     * Same PUT path as confirmPasswordReset; this variant sends no code field.
     */
    @FormUrlEncoded
    @PUT("/v1/users/passwords")
    Observable<BaseServerResponse> setPassword(
            @QueryMap Map<String, String> args,
            @Field("username") String mMsisdn,
            @Field("password") String mPassword);

    @FormUrlEncoded
    @PUT("/v1/users/passwords")
    Observable<BaseServerResponse> confirmPasswordReset(@QueryMap Map<String, String> args,
                                                        @Field("username") String msisdn,
                                                        @Field("code") String code,
                                                        @Field("password") String password);

    /**
     * Sent as a GET, so username and code travel in the query string instead of a body.
     */
    @GET("/v1/users/passwords/codes/validity")
    Observable<OneItemResponse<CodeValidity>> checkPasswordResetCodeValidity(
            @QueryMap Map<String, String> args,
            @Query("username") String userName,
            @Query("code") String code);

    @FormUrlEncoded
    @POST("/v1/users/confirmations")
    Observable<BaseServerResponse> confirmRegistration(@QueryMap Map<String, String> args,
                                                       @Field("username") String userName,
                                                       @Field("code") String code);

    @FormUrlEncoded
    @POST("/v1/users/passwords/codes")
    Observable<BaseServerResponse> requestPasswordResetCode(@QueryMap Map<String, String> args,
                                                            @Field("username") String mMsisdn);

    @GET("/v1/users/password_reset_without_confirmation_status")
    Observable<OneItemResponse<PasswordResetWithoutConfirmationStatusDto>> getPasswordResetWithoutConfirmationStatus(
            @QueryMap Map<String, String> args,
            @Query("username") String username);

    @GET("/v1/users/username_availability")
    Observable<OneItemResponse<UserAvailabilityDto>> checkUsernameAvailability(@QueryMap Map<String, String> args);
}
