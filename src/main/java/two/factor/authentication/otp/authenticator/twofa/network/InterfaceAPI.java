/*
 * Retrofit endpoints resolved against the client's base URL. get2FAGuide posts title and
 * account_name as form-encoded fields and parses a ModelGuide. getAllSocialList issues a plain GET
 * and parses a ModelAppList.
 */
package two.factor.authentication.otp.authenticator.twofa.network;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import two.factor.authentication.otp.authenticator.twofa.model.ModelAppList;
import two.factor.authentication.otp.authenticator.twofa.model.ModelGuide;

public interface InterfaceAPI {

    @FormUrlEncoded
    @POST("get2faguide.php")
    Call<ModelGuide> get2FAGuide(@Field("title") String title, @Field("account_name") String account_name);

    @GET("getallsocial.php")
    Call<ModelAppList> getAllSocialList();
}
