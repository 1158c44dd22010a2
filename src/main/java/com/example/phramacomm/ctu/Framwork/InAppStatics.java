/*
 * Holds mutable static values shared across the app: fixed profile and contact text, a buy choice
 * and selected date that start empty, and delay and animation-duration numbers.
 */
package com.example.phramacomm.ctu.Framwork;

public class InAppStatics {
    public static String NAME = "NAME";
    public static String NUMBER = "NUMBER";
    public static String COMPANY = "Acme Vendors Ltd";
    public static String ADDRESS_1 = "1 Sample Road, Exampleville, 0000";
    public static String ADDRESS_2 = "Beside the main entrance";
    public static String AVAILABLITY = "Unavailable";
    public static String BUY_CHOICE = "";
    public static String SELECTED_DATE = "";
    public static int ITEM_DELAY = 0;
    public static int STARTUP_DELAY = 0;
    public static int ANIM_ITEM_DURATION = 500;
}
