/*
 * Shared static configuration strings: a service base URL, a config file URL, the app id sent in
 * requests, and an invitation link.
 */
package com.gardelia.oye.pashto.model;

public class Constants {

    public static String testUrl = "http://203.0.113.10:8080/OyeAPICall/";


    public static String baseUrll = "http://app.example/config.json";


    public static String appId = "2";

    String AppUrl;

    public static String invit_url="https://play.google.com/store/apps/details?id=com.example.app&hl=en_GB";
}
