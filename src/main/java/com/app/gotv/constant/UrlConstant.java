/*
 * Endpoint URLs, each built by appending a path to BASE_URL, plus status codes, timeouts and
 * image-type numbers. Several constants resolve to the same path string, such as the three citizen
 * URLs and the two voter URLs.
 */
package com.app.gotv.constant;

/**
 * Interface : UrlConstant
 * UrlConstant interface containing server URLs and related constants
 */

public interface UrlConstant {

    /**
     * STAND_BY and VOTED correspond to the status strings "1" and "2" that the citizen adapter
     * turns into labels.
     */
    int STAND_BY = 1,
            VOTED = 2,
            CONNECTION_TIME_OUT = 20,
            SOCKET_TIME_OUT = 25,
            IMAGE_TYPE_FIRST = 1,
            IMAGE_TYPE_SECOND = 2;

    String BASE_URL = "http://203.0.113.10:8956/";

    String URL_LOGIN = BASE_URL + "login";
    String URL_SIGN_UP = BASE_URL + "members";
    String URL_LOGOUT = BASE_URL + "users/logout";
    String URL_POST_RESET_PASSWORD = BASE_URL + "reset-password";

    /**
     * Token refresh points at the same path as login.
     */
    String URL_REFRESH_TOKEN = BASE_URL + "login";

    //Citizen
    String URL_POST_ADD_CITIZEN = BASE_URL + "citizens";
    String URL_GET_ALL_CITIZEN = BASE_URL + "citizens";
    String URL_PUT_VOTED_OR_STAND_BY_CITIZEN = BASE_URL + "citizens";

    String URL_GET_ALL_CITIZEN_NEW = BASE_URL + "voters";
    String URL_GET_ALL_CITIZEN_NEW_SEARCH = BASE_URL + "voters";
    String URL_GET_ADVOCATION = BASE_URL + "advocations";

    //Other URLs
    String URL_GET_ALL_MY_INCIDENT = BASE_URL + "incidents";
    String URL_GET_ALL_INCIDENT_CATEGORY = BASE_URL + "categories";

    String URL_GET_CONSTITUENCIES = BASE_URL + "constituencies";
    String URL_GET_ELECTORAL = BASE_URL + "electoral-area";
    String URL_GET_REGIONS = BASE_URL + "regions";
    String URL_GET_BRANCH_NAME = BASE_URL + "branch-names";
    String URL_POST_ADD_INCIDENT = BASE_URL + "incidents";

}
