/*
 * Shares mutable static strings that start with fixed text, an ENTITY_ID that starts empty, and a
 * UUID field that stays null until something assigns it.
 */
package com.example.phramacomm.ctu.Framwork;

import java.util.UUID;

public class StringStatics {
    public static String PREFS="MY_PREFS";
    public static String REMEMBER="remember";
    public static String TUTORIAL_COMPLETE="tut_complete";
    public static String FULL_NAME="full_name";
    public static String CELL_NUMBER="cell_num";
    public static String IS_AGENT="is_agent";
    public static String PIN="pin";
    public static String ID_NUMBER="idNumber";
    public static String AGENT_VALUE="AGENT_VALUE";
    public static String ENTITY_ID="";
    public static UUID uuid;
}
