/*
 * Declares two Retrofit calls to the server's MobileAPI. The first reads personal data as Gson
 * JSON by ident and pwd; the second posts a body string and returns the reply as text.
 */
package com.valnerix.retrofit;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IRequest {
    @GET("MobileAPI/GetPersonalDataByIdent.ashx?")
    Call<JsonObject> getPersonalData(@Query("ident") String ident, @Query("pwd") String login);




    @POST("MobileAPI/AddPersonalData.ashx?")
    Call<String> addPersonalData(@Query("ident") String ident, @Query("pwd") String login, @Body String dataToAdd);

}
