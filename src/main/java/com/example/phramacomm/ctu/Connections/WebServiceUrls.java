/*
 * Builds the relative paths, and one full address, for the app's web service calls, many of which
 * carry the company name from getCompanyName. That name is picked from string resources by the
 * stored isMember flag, then falls back to a stored company name and then to the company_name
 * resource, and is finally URL-encoded. Resources and preferences come from
 * FrameworkActivity.ACTIVE_ACTIVITY when it is set and from mContext otherwise, so one of them
 * must be set before any method that uses the company name is called. Several paths end in "?"
 * with no parameters.
 */
package com.example.phramacomm.ctu.Connections;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebServiceUrls {

    /**
     * Public and not final, so any code can replace it at run time.
     */
    public static String SHOP_URL = "http://shop.example/";

    /**
     * Read for resources and preferences only while FrameworkActivity.ACTIVE_ACTIVITY is null, and
     * it must be set by then.
     */
    public static Context mContext;
    /**
     * Resolves the URL-encoded company name, falling back to the stored name and then the default resource.
     */
    public static String getCompanyName() {

        String companyName = "";

        // Members get company_name and others get company_name2. isMember defaults to false, so a
        // flag that was never stored selects company_name2.
        if(FrameworkActivity.ACTIVE_ACTIVITY != null) {
            SharedPreferences preferences = FrameworkActivity.ACTIVE_ACTIVITY.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
            boolean member = preferences.getBoolean("isMember", false);

            if (member) {
                companyName = FrameworkActivity.ACTIVE_ACTIVITY.getResources().getString(R.string.company_name);
            } else {
                companyName = FrameworkActivity.ACTIVE_ACTIVITY.getResources().getString(R.string.company_name2);
            }
        }else{
            SharedPreferences preferences = mContext.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
            boolean member = preferences.getBoolean("isMember", false);

            if (member) {
                companyName = mContext.getResources().getString(R.string.company_name);
            } else {
                companyName = mContext.getResources().getString(R.string.company_name2);
            }
        }

        // The name stored under COMPANY_NAME is used only when the chosen resource is empty.
        if(companyName.equalsIgnoreCase("")) {
            if(FrameworkActivity.ACTIVE_ACTIVITY != null) {
                SharedPreferences preferences = FrameworkActivity.ACTIVE_ACTIVITY.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
                companyName = preferences.getString(FrameworkActivity.COMPANY_NAME, "");
            }else{
                SharedPreferences preferences = mContext.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
                companyName = preferences.getString(FrameworkActivity.COMPANY_NAME, "");
            }
        }

        // As a last resort company_name is used, even for non-members. So an empty company_name2
        // with no stored name ends up with the member resource.
        if(companyName.equalsIgnoreCase("")){
            if(FrameworkActivity.ACTIVE_ACTIVITY != null) {
                companyName = FrameworkActivity.ACTIVE_ACTIVITY.getResources().getString(R.string.company_name);
            }else{
                companyName = mContext.getResources().getString(R.string.company_name);
            }
        }

        try {
            // Form encoding in UTF-8 turns spaces into "+" and escapes other reserved characters,
            // so "A B&C" becomes "A+B%26C".
            companyName = URLEncoder.encode(companyName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch would only return the name
            // unencoded if that charset were missing.
            e.printStackTrace();
        }

        return companyName;
    }

    public static String getPushNotificationRegUrl(String user_email, String regid, String oldregid) {

        // "na", in any case, stands for no email and is sent as an empty email parameter.
        if(user_email.equalsIgnoreCase("na"))
            user_email = "";

        // The company name and email are encoded. The registration ids are inserted exactly as
        // given.
        return "/users/andriod/regupdate?company=" + getCompanyName() + "&email=" + Uri.encode(user_email) + "&regid=" + regid + "&oldregid=" + oldregid;
    }

    public static String getCategories() {
        return "/common/categories?";
    }

    public static String getArticleList() {

        return "/articles/gettitles?";
    }

    public static String getArticleById(String articleId) {

        return "/articles/getarticlebyid?contentid=" + articleId;
    }

    public static String getRegistrationForm() {

        return "/users/registration/get?";
    }

    public static String submitRegistrationForm() {

        return "/users/registration/submit";
    }

    public static String submitVerificationCode() {

        return "/users/registration/verify?";
    }

    public static String getFormForId() {

        return "/interaction/getformforid?";
    }

    /**
     * Gets the forms of the company
     * @param vercode
     * @param email
     * @return
     */
    public static String getFormsList(String vercode, String email){

        // The vercode and email are appended as given, without encoding; only the company name is
        // encoded.
        return "/interaction/get?company=" + getCompanyName() + "&vercode=" + vercode + "&email=" + email;
    }

    public static String verifyFormUrl() {

        return "/interaction/verify?";
    }

    public static String submitFormUrl(){

        return "/interaction/submit?";
    }

    public static String getCompanyTheme() {

        return "/company/devicePreference?company=" + getCompanyName();
    }

    public static String shareArticleUrl(String contentId) {

        // Unlike the other methods this returns a full address: server_address, a colon,
        // server_port, then so_services and the path. It reads only ACTIVE_ACTIVITY and never
        // mContext, so it needs an active activity.
        return FrameworkActivity.ACTIVE_ACTIVITY.getResources().getString(R.string.server_address) +
                ":" +
                FrameworkActivity.ACTIVE_ACTIVITY.getResources().getString(R.string.server_port) +
                FrameworkActivity.ACTIVE_ACTIVITY.getResources().getString(R.string.so_services) +
                "/articles/generate/html?id=" + contentId + "&company=" + getCompanyName();
    }

    public static String generateFileName() {

        return "/interaction/generatefilename";
    }

    public static String uploadFiles(String formId){

        // formId is inserted as given, and only the company name is encoded.
        return "/interaction/upload?formid="+ formId +"&company=" + getCompanyName();
    }

    public static String registerCompany(String soname){

        // soname is appended as given, as the so_id parameter.
        return "/company/register" + "?so_id=" + soname;
    }

    public static String assessmentGetReq(String assessmentId, String vercode, String email){

        // The vercode and email go through Uri.encode, but the assessment id does not.
        return "/assessment/getformforid?formid="+ assessmentId +"&vercode="+ Uri.encode(vercode) +"&company="+getCompanyName()+"&email="+Uri.encode(email);
    }

    public static String submitAssessment(){

        return "/assessment/submit";
    }

    public static String submitShopRequest(String email){

        // The email is escaped with Uri.encode, and the company name is already URL-encoded.
        return "/shop/request?company="+ getCompanyName() + "&email="+ Uri.encode(email);
    }

    public static String getallEvents(){

        return "/events/gettitles?company=" + getCompanyName();
    }

    public static String getallMaps(){

        return "/maps/gettitles?company=" + getCompanyName();
    }

    public static String getAllTitles(){
        return "/articles/getalltitles?";
    }

    public static String getWalletInfo() {

        return "/wallet/get?";
    }

    public static String getWalletReport() {

        return "/transaction/report/consumer?";
    }

    public static String redeemVoucher() {

        return "/transaction/voucher?";
    }

    public static String purchaseItem() {

        return "/transaction/purchase?";
    }

    public static String getSubscription() {

        return "/category/notifcation/ignore/list?";
    }

    public static String putSubscription() {

        return "/category/notifcation/ignore/put?";
    }

    public static String sendNotifications() {

        return "/notification/publish?";
    }

}
