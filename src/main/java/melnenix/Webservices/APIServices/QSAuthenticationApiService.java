package melnenix.Webservices.APIServices;

import melnenix.Webservices.ApiResponse.GenericApiResponse;
import melnenix.Webservices.ApiResponse.QSResponseBody;
import melnenix.Webservices.QSAppUserWithToken;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Device, portal and app-user sign-in and sign-out. Null fields are left out of the form. */
public interface QSAuthenticationApiService {

    /** Content {"token","is_app_authenticated","is_portal_authenticated","server_choice_policy"?}. */
    @FormUrlEncoded
    @POST("authenticate")
    Call<GenericApiResponse> authenticate(@Field("uuid") String uuid, @Field("os") String os,
                                          @Field("model") String model, @Field("os_version") String osVersion,
                                          @Field("brand") String brand, @Field("device") String device,
                                          @Field("user_agent") String userAgent, @Field("product") String product);

    /** Content {"token","team"}; 401 for a wrong pair. */
    @FormUrlEncoded
    @POST("portal/authenticate")
    Call<GenericApiResponse> portalAuthenticate(@Field("team") String team, @Field("secret") String secret);

    /** Content {"token"}. */
    @POST("portal/disconnect")
    Call<GenericApiResponse> disconnectFromPortal();

    /** Content the user and {"token"}; 401 for a wrong pair. */
    @FormUrlEncoded
    @POST("appuser/authenticate")
    Call<QSResponseBody<QSAppUserWithToken>> appAuthenticate(@Field("email") String email, @Field("password") String password);

    /** Creates and signs in; content the user and {"token"}; 409 when the e-mail is taken. */
    @FormUrlEncoded
    @POST("appuser")
    Call<GenericApiResponse> appUserCreate(@Field("email") String email, @Field("password") String password,
                                           @Field("username") String username, @Field("first_name") String firstName,
                                           @Field("last_name") String lastName, @Field("social_id") String socialId);

    /** Content {"token"}. */
    @POST("appuser/disconnect")
    Call<GenericApiResponse> disconnectFromApp();

    /** Content {"email","reset_code","reset_url"}; 404 for an unknown e-mail. */
    @FormUrlEncoded
    @POST("appuser/reset")
    Call<GenericApiResponse> resetPassword(@Field("email") String email, @Field("url") String url);
}
